package unnamed;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit services of the book server at ApiPath.domain, read with Gson and returned as
 * Observables.
 */
public class ServiceFactory {

	public static <T> T create(Class<T> service) {
		// A new Retrofit each call; Retrofit rejects a base URL that does not end in "/".
		return new Retrofit.Builder()
				.baseUrl(ApiPath.domain)
				.addConverterFactory(GsonConverterFactory.create())
				.addCallAdapterFactory(RxJava2CallAdapterFactory.create())
				.build()
				.create(service);
	}
}
