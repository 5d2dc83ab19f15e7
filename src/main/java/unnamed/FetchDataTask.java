/*
 * Requests the FETCH_DATA endpoint in the background, using only the parameters from
 * ApiClient.newParams, and posts the response to a Handler as message 1006. doInBackground ignores
 * its arguments, and a missing response is posted as null.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;

import java.util.Map;

public class FetchDataTask extends BaseTask {

	private Handler handler;

	public FetchDataTask(Context context, Handler handler) {
		this.handler = handler;
	}
	
    protected void deliverResult(ApiResponse res)
    {
    	super.onPostExecute(res);
        handler.obtainMessage(1006, res).sendToTarget();
    }
	
	protected ApiResponse fetchData(Void... models) {
		ApiResponse res;
		Map<String, Object> data = ApiClient.newParams();
    	if((res = ApiClient.get(ApiPath.FETCH_DATA, data, false,null)) == null)
    		return null;
		return res;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return fetchData();
	}

	@Override
	protected void onPostExecute(Object result) {
		this.deliverResult((ApiResponse)result);
	}
}
