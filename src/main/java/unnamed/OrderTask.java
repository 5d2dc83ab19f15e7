/*
 * Runs one order action in the background, chosen by the first String argument: the vipinfo item
 * list, the down_info item list, or placing an order. runTask stores in messageType the Handler
 * message the result should go out as, and onPostExecute posts the result under that message. A
 * successful order also starts a BookDownloader on the same Handler, so download messages may
 * follow the 1004 reply.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

public class OrderTask extends BaseTask<String, Void, Object> {
	private final String tag = "parse_json";
	private Handler handler;
	private Context context;
	private Gson gson = new GsonBuilder().create();
	/**
	 * Set by runTask in the background for this task's action and read by onPostExecute.
	 */
	public int messageType = 1003;
	public OrderTask(Context context,Handler handler,BookItem book){
	   	this.handler = handler;
	   	this.context = context;
	}
	
	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		handler.obtainMessage(messageType, result).sendToTarget();
	}
	
	@Override
	protected Object doInBackground(String... params) {
		return runTask(params);
	}
	
	protected Object runTask(final String... models){
		Object result = null;
		// vipinfo and down_info need five arguments and order needs seven; an unknown action posts
		// null as 1003.
		if(models[0].equals("vipinfo")){
			messageType = 1003;
			result = getVipInfo(models[1], models[2], models[3],models[4]);
		}else if(models[0].equals("order")){
			messageType = 1004;
			result = purchaseBook(models[1],models[2], models[3], models[4], models[5], models[6]);
			// A cancelled task returns null, but by then the order request and any download it
			// started have already gone out.
			if(isCancelled())
				return null;
		}else if(models[0].equals("down_info")){
			messageType = 1003;
			result = getDownInfo(models[1],models[2],models[3],models[4]);
		}
		return result;
	}
	
	/**
	 * 会员信息
	 * */
	public List<OrderItem> getVipInfo(final String ggid,final String bookID,final String menuID,
			final String isDown){
		// GETs ORDER with the four values and parses the reply as a JSON list of OrderItem. A
		// missing reply returns null, and a parse failure is logged and also returns null.
		ApiResponse res; 
		List<OrderItem> vipItems = null;
		Map<String, Object> data = ApiClient.newParams();
    	data.put("ggid", ggid);
    	data.put("book_id", bookID);
    	data.put("menu_id", menuID);
    	data.put("isDown", isDown);
    	if((res = ApiClient.get(ApiPath.ORDER, data, false,null)) == null)
    		return null;
    	Log.i("order", res.Content);
    	// 从内容解析信息封装成列表
		try
    	{
    		Type typeOfEnds = new TypeToken<List<OrderItem>>(){}.getType();
    		vipItems = gson.fromJson(res.Content, typeOfEnds);
    	}
    	catch (Exception e)
    	{
    		ErrorLogger.log(e);
    		Log.e(tag, "获取信息 -->"+e.toString());
    	}
		return vipItems;
	}
	
	/**
	 * 获取下载信息
	 * */
	public List<OrderItem> getDownInfo(final String ggid,final String bookID,final String menuID,
			final String isDown) {
		// Follows the same flow as getVipInfo, but against the DOWN_INFO endpoint.
		ApiResponse res; 
		List<OrderItem> vipItems = null;
		Map<String, Object> data = ApiClient.newParams();
    	data.put("ggid", ggid);
    	data.put("book_id", bookID);
    	data.put("menu_id", menuID);
    	data.put("isDown", isDown);
    	
    	if((res = ApiClient.get(ApiPath.DOWN_INFO, data, false,null)) == null)
    		return null;
    	Log.i("down", res.Content);
    	// 从内容解析信息封装成列表
		try
    	{
    		Type typeOfEnds = new TypeToken<List<OrderItem>>(){}.getType();
    		vipItems = gson.fromJson(res.Content, typeOfEnds);
    	}
    	catch (Exception e)
    	{
    		ErrorLogger.log(e);
    		Log.e(tag, "获取信息 -->"+e.toString());
    	}
    	
		return vipItems;
	}
	
	/***
	 * 下单/购买
	 */
	public ApiResponse purchaseBook(final String ggid,final String bookId,final String menuId,
			final String type,final String quantity,final String ticketid) {
        ApiResponse resp;
        Map<String, Object> data = ApiClient.newParams();
    	data.put("ggid", ggid);
    	data.put("book_id", bookId);
    	data.put("menu_id",menuId);
    	data.put("type", type);
    	// The quantity argument is sent under the key doudou.
    	data.put("doudou", quantity);
    	data.put("ticketid", ticketid);
    	if((resp = ApiClient.post(ApiPath.PURCHASE, data, false,null)) == null)
    		return null;
		// Only a successful reply starts the downloader. bookId must parse as an integer here, or
		// Integer.valueOf throws.
		if (resp != null && resp.Success){
			BookDownloader bk = new BookDownloader(context,Integer.valueOf(bookId),handler, true);
			bk.start();
		}
			
		return resp;
	}
	
}
