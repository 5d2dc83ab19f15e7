package unnamed;

import android.content.Context;

/**
 * Ad events (a request "ad_requst", its failed result "ad_requst_re", a show "f000", a click
 * "a000") of one ad network, slot and code id, recorded through StatisticsUtil.
 */
public class StatsUtil {

	public static void report(Context context, String network, String event, int slot, String codeId) {
		// Network "n", slot 3 and code "c" give the label "n_3_c"; the form below adds "_" +
		// result.
		StatisticsUtil.onEvent(context, event, network + "_" + slot + "_" + codeId);
	}

	public static void report(Context context, String network, String event, int slot, String codeId,
			String result) {
		StatisticsUtil.onEvent(context, event, network + "_" + slot + "_" + codeId + "_" + result);
	}
}
