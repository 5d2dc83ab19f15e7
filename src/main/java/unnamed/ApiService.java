package unnamed;

import java.util.Map;

import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

/**
 * The book server's calls made through Retrofit.
 */
public interface ApiService {

	/** The ggid the server gives this device (the device id is among the params). */
	@GET(ApiPath.USER_GGID)
	Observable<GgidEntity> getGgid(@QueryMap Map<String, Object> params);
}
