/*
 * Loads one page of a channel list straight from the network inside the constructor, on the
 * calling thread, and sends the list to the handler as message 1005. No cache entry is read or
 * written, so an offline or failed request has no fallback.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

/**
 * 获取频道JSON数据
 */
public class ChannelPageLoader {
	private Handler handler;
	private Gson gson = new GsonBuilder().create();
	private DataCache cache = DataCache.getInstance();
	private boolean networkAvailable;
	private AppInfo appInfo;

	private int gender;// 0男生
	private int pageNumber;
	public ChannelPageLoader(Context context, Handler handler,int gender,int pageNumber) {
		this.handler = handler;
		this.gender =gender;
		this.pageNumber =pageNumber;
		this.appInfo = AppInfo.getInstance();
		this.networkAvailable = this.appInfo.isNetworkAvailable();
		List<BookItem> result = this.loadChannelPage();
		this.deliverResult(result);
	}

	/*
	 * 加载频道分页数据
	 */
	private List<BookItem> loadChannelPage() {
		Map<String, Object> rootMap = ApiClient.newParams();
		// Only gender 0 adds is_boy=1; any other value sends no gender flag. Example: gender 0
		// with page 3 sends is_boy=1 and pn=3.
		if(this.gender==0){
			rootMap.put("is_boy", 1);
		}
		
		rootMap.put("pn",pageNumber);
		ApiResponse response = null;
		try {
			response = HttpApiClient
					.getJson(ApiPath.CHANNEL_PAGE, rootMap, true,
							false);
		} catch (ApiException apiErr) {
			ErrorLogger.log(apiErr);
		}

		// A request error, an unsuccessful reply, a "[]" body and a parse error all deliver null,
		// so the receiver cannot tell an empty page from a failure.
		if (response == null) {
			return null;
		}
		if (response.Success && response.Content != null
				&& !response.Content.equals("[]")) {
			try {
				Type type = new TypeToken<List<BookItem>>(){}.getType();
				return gson.fromJson(response.Content, type);
			} catch (Exception e) {
				ErrorLogger.log(e);
			}
		}
		return null;
	}

	/**
	 * 传递结果
	 */
	private void deliverResult(List<BookItem> result) {
		Message msg = handler
				.obtainMessage(1005, result);
		msg.sendToTarget();
	}

}
