/*
 * Checks a phone verification code in the background and posts the server reply to a Handler as
 * message 25. verifyCode sends its first three arguments as mobile, checkCode and mobileCode,
 * together with the stored ggid.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;

import java.util.Map;

public class PhoneCodeCheckTask extends BaseTask {

	private Handler handler;
	private Context context;

	public PhoneCodeCheckTask(Context context,Handler handler) {
		this.handler = handler;
		this.context = context;
	}
	
    protected void deliverResult(ApiResponse res)
    {
    	super.onPostExecute(res);
        handler.obtainMessage(25, res).sendToTarget();
    }
	
	protected ApiResponse verifyCode(final String... models) {
		ApiResponse res; 
		// Fewer than three arguments skip the request, and null is still posted as message 25.
		if(models==null||models.length<3) return null;
		Map<String, Object> data = ApiClient.newParams();
		data.put("mobile", models[0]);
    	data.put("checkCode", models[1]);
    	data.put("mobileCode", models[2]);
    	data.put("ggid",PrefsUtil.getString(context,"ggid"));
    	if((res = ApiClient.post(ApiPath.PHONE_CODE_CHECK, data, false,null)) == null)
    		return null;
    	
		return res;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return verifyCode((String[])params);
	}

	@Override
	protected void onPostExecute(Object result) {
		this.deliverResult((ApiResponse)result);
	}
}
