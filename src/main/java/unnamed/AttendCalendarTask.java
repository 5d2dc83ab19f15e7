/*
 * Posts the attendance calendar for one date in the background and hands the reply to a Handler as
 * message 1001. fetchCalendar sends the date and the stored ggid, and onPostExecute passes the
 * response, or null when none came back, to deliverResult.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;

import java.util.Map;

public class AttendCalendarTask extends BaseTask {

	private Handler handler;
	
	private Context context;

	public AttendCalendarTask(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}
	
    protected void deliverResult(ApiResponse res)
    {
    	super.onPostExecute(res);
        handler.obtainMessage(1001, res).sendToTarget();
    }
	
	protected ApiResponse fetchCalendar(final String... date) {
		ApiResponse res;
		Map<String, Object> params = ApiClient.newParams();
		
		// Only date[0] is sent. At least one argument must be given, and any extra ones are
		// ignored.
		params.put("date", date[0]);
		params.put("ggid", PrefsUtil.getString(context,"ggid"));
    	if((res = ApiClient.post(ApiPath.ATTEND_CALENDAR, params, false,null)) == null)
    		return null;
		return res;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return fetchCalendar((String[])params);
	}

	@Override
	protected void onPostExecute(Object result) {
		this.deliverResult((ApiResponse)result);
	}
}
