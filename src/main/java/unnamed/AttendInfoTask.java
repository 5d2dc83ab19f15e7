/*
 * Loads the user's attendance summary and calendar days into an AttendInfo and posts it to a
 * Handler as message 1000. It prefers a cached JSON reply and falls back to the network.
 * doInBackground passes its String arguments to fetchAttendInfo. There the first argument only
 * forms the cache key, while the request itself sends the ggid read from preferences. A reply
 * fetched from the network is parsed and then written back to the cache; a cached reply is only
 * parsed. forceRefresh is fixed at construction and skips the cache read but not the cache write.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;

import com.evrotia.bookv4.common.ReaderApplication;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttendInfoTask extends BaseTask {

    private Context context;
    
    private Handler handler;
    
    private long startTime;
    
    /**
     * When true, the cached reply is ignored, so a result can only come from the network.
     */
    private boolean forceRefresh;
    
    private CacheManager cache = CacheManager.getInstance();

    public AttendInfoTask(Context context, Handler hand, boolean refresh)
    {
        this.context = context;
        forceRefresh = refresh;
        handler = hand;
    }
    
    @Override
    protected Object doInBackground(Object[] params)
    {
        return this.fetchAttendInfo((String[]) params);
    }
    
    @Override
    protected void onPostExecute(Object result)
    {
        this.deliverResult((AttendInfo) result);
    }
    
    protected AttendInfo fetchAttendInfo(String... params)
    {
        startTime = System.currentTimeMillis();
        ApiResponse res = null;
        String json = "";
        JSONObject jsonRoot = null;
        AttendInfo attendInfo = null;
        
        if (null != params && params.length > 0)
        {
            // An empty or null first parameter (no ggid stored yet) aborts; with no parameters at all
            // the method returns null without any lookup.
            if (StringUtil.isEmpty(params[0]))
                return null;          
            // Cache entries are kept per id, e.g. "attend_info_123" for params[0] "123".
            String key = "attend_info_" + params[0];
            try {
                // The expiry limit passed is 10. A cache read that throws is logged and treated
                // like a miss: json stays empty and the network branch runs.
                if (!cache.isExpired(key, 10) && !forceRefresh)
                    json = cache.getString(key);
            } catch (Exception e) {
            	ErrorLogger.log(e);
            }           
            // With no usable cache and no network, json stays empty and the method returns null
            // further down.
            if(StringUtil.isEmpty(json) && AppInfo.isNetworkAvailable(ReaderApplication.getInstance())){
            	Map<String, Object> param = ApiClient.newParams();
            	param.put("ggid", PrefsUtil.getString(context,"ggid"));
        		try {
        			res = HttpApiClient.getJson(ApiPath.ATTEND_INFO, param, true, false);
        		} catch (ApiException e) {
        			ErrorLogger.log(e);
        		}
        		if (res == null)
        			return null;       		
        		// A failed or empty reply returns null, so nothing is parsed or cached.
        		if (!res.Success || (res.Content == null) || res.Content.equals(""))
        		{
        			return null;
        		}else{
        			json = res.Content;
        		}
                
            }
            
            if(json!=null&&!json.equals("")){
            	try
                {
                	// Fields are read in order. A JSONException at any step is logged, the partly
                	// filled attendInfo is still returned, and a network reply is still cached.
                	jsonRoot = new JSONObject(json);
                	attendInfo = new AttendInfo();
                	attendInfo.banner = jsonRoot.get("banner").toString();
                	attendInfo.month = jsonRoot.get("month").toString();  
                	attendInfo.gift = jsonRoot.get("gift").toString();
                	attendInfo.resign = jsonRoot.get("resign").toString();
                	attendInfo.sign_time = jsonRoot.getInt("sign_time");
                	List<AttendDay> days = new ArrayList<AttendDay>();
                	JSONArray calendarDays=new JSONArray(jsonRoot.get("calendar").toString());
                	for(int k=0;k<calendarDays.length();k++){
                		AttendDay ad=new AttendDay();
                		ad.date=calendarDays.getJSONObject(k).getString("date");
                		ad.weekday=calendarDays.getJSONObject(k).getString("weekday");
                		ad.is_sign=calendarDays.getJSONObject(k).get("is_sign").toString();
                		ad.is_gift=calendarDays.getJSONObject(k).get("is_gift").toString(); 
                		ad.visiable=true;
                		days.add(ad);
                	}
                	attendInfo.attendanceCalendars=days;
                }
                catch (JSONException e)
                {
                	ErrorLogger.log(e);
                }        
            } else {
                return null;
            }
            // Only data fetched from the network is written to the cache.
            if(res != null){
                try
                {
                    cache.putString(key,json);
                }
                catch (IOException e)
                {
                	ErrorLogger.log(e);
                }
            }
        }

        return attendInfo;
    }
    
    /**
     * A null result from any failed step above is still posted as message 1000.
     */
    protected void deliverResult(AttendInfo attendance)
    {  	
    	super.onPostExecute(attendance);
        handler.obtainMessage(1000, attendance).sendToTarget();
    }
}
