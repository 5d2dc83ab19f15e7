package unnamed;

import java.util.Map;

import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

/**
 * The user centre's calls made through Retrofit.
 */
public interface UserApi {

	/** The user of this device (the device id is among the params). */
	@GET(ApiPath.USER_CENTER)
	Observable<UserBean> getUserInfo(@QueryMap Map<String, Object> params);
}
