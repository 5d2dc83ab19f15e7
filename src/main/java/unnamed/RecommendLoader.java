/*
 * Loads recommendation data, serving a cached JSON copy first and fetching again from the network
 * when it is missing or past the 1440 limit given to isExpired. load runs on the calling thread.
 * params[0] is the message type, which sendResult uses to post either the top item (48) or the
 * whole data (49). A fresh cache gives one post; a stale one posts the cached data and then the
 * fetched data.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Map;

public class RecommendLoader {
	private static String TAG = "ark";
	
	private Handler handler;
	private CacheManager cache = CacheManager.getInstance();
	
	private Context context;
	public RecommendLoader(Context context,Handler handler) {
		this.context=context;
		this.handler = handler;
	}


	private RecommendData parseRecommends(String content) {
		try {
			Type type = new TypeToken<RecommendData>() {
			}.getType();
			return new GsonBuilder().create().fromJson(
					content, type);
		} catch (Exception e) {
			ErrorLogger.log(e);
		}
		return null;
	}
	
	
	private void sendResult(int msgType, RecommendData data) {
		// 48 posts only the top item (null with no data) and 49 posts the whole data; any other
		// type posts nothing.
		if(msgType == 48){
			handler.obtainMessage(48, data == null ? null : data.top_item).sendToTarget();
		}else if(msgType == 49){
			handler.obtainMessage(49, data).sendToTarget();
		}
	}
	
	public RecommendData load(Integer... params){
		
		String recommendAppJson = cache.getString("recommends");
		LogUtil.d(TAG, "推荐app 缓存:"+recommendAppJson);
		if (!TextUtils.isEmpty(recommendAppJson)) {
			RecommendData data = parseRecommends(recommendAppJson);
			if (data != null)
				sendResult(params[0], data);
			else{
				handler.obtainMessage(48, null).sendToTarget();
			}
		}
	
		if(StringUtil.isEmpty(recommendAppJson) ||cache.isExpired("recommends", 1440)){
        	ApiResponse res;
        	Map<String, Object> data = ApiClient.newParams();
        	data.put("ggid", PrefsUtil.getString(context,"ggid"));
        	// When no reply comes back, the method returns without posting anything further.
        	if((res = ApiClient.get(ApiPath.RECOMMEND,data,false,null))==null)
        		return null;
        	
        	RecommendData recData = parseRecommends(res.Content);
	        try {
	            // Only a reply that parsed is cached; otherwise sendResult gets null data.
	            if (recData != null)
	                cache.putString("recommends",res.Content);
	        } catch (IOException e) {
	        	ErrorLogger.log(e);
	        }
	        
	        sendResult(params[0], recData);
        }
		// Results are delivered only through the Handler, and null is always returned.
		return null;
	}
	
}
