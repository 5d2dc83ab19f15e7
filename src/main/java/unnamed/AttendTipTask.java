/*
 * Supplies a tip text: any cached copy is shown first, and a new one is fetched from the network
 * when the copy is missing or past the 1440 limit given to isExpired. fetchAttendTip posts the
 * cached copy as message 1013 directly from the background thread. It then returns the freshly
 * fetched tip, which onPostExecute posts as message 1013 again.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import java.io.IOException;
import java.util.Map;

public class AttendTipTask extends AsyncTask
{
	private Handler handler;
	
    private CacheManager cache = CacheManager.getInstance();
    
    public AttendTipTask(Context context, Handler hand)
    {
        handler = hand;
    }

    @Override
    protected Object doInBackground(Object[] params)
    {
    	return this.fetchAttendTip();
    }
    
    protected String fetchAttendTip(String... paras)
    {
		String tipString = null;
		String cacheKey = "attend_tip_3_6_";
		String tip_Cache = cache.getString(cacheKey);
		
		if (!StringUtil.isEmpty(tip_Cache))
		{
			handler.obtainMessage(1013, tip_Cache).sendToTarget();
		}
		
		// When the cache is still fresh nothing is fetched and null is returned, so showTip posts
		// 1013 a second time with null.
		if (StringUtil.isEmpty(tip_Cache) || cache.isExpired(cacheKey, 1440))
		{
			ApiResponse res;
			Map<String, Object> data = ApiClient.newParams();
        	
        	if ((res = ApiClient.get(ApiPath.ATTEND_TIP, data, true, "attend_tip_3_6_")) == null)
				return null;
        	else if (StringUtil.isEmpty(res.Content))
        		return null;
        	else 
        		tipString = res.Content;
	        try {
	            cache.putString(cacheKey, res.Content);
	        } catch (IOException e) {
	        	ErrorLogger.log(e);
	        }
		}
        
        return tipString;
    }
    
    @Override
    protected void onPostExecute(Object result)
    {
    	showTip((String) result);
    }
    
    protected void showTip(String result)
    {
        super.onPostExecute(result);
        handler.obtainMessage(1013, result).sendToTarget();
    }
}
