package com.evrotia.bookv4.ad;

import com.evrotia.bookv4.common.ReaderApplication;
import com.google.gson.Gson;

import java.util.Map;
import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import unnamed.ApiClient;
import unnamed.ApiException;
import unnamed.ApiPath;
import unnamed.ApiResponse;
import unnamed.PrefsUtil;

/**
 * Loads the ad configs from the server.
 */
public class AdUtils {

    /**
     * GETs the ad config named key on the io scheduler, keeps its JSON in prefs under key and
     * emits it as a bean of cls. No reply, or one without Success, ends in an error.
     */
    public static <T> Observable<T> loadApi(final Class<T> cls, final String key) {
        // Nothing is requested until subscription, and each subscriber makes its own request.
        return Observable.fromCallable(new Callable<T>() {
            @Override
            public T call() throws Exception {
                Map<String, Object> params = ApiClient.newParams();
                params.put("key", key);
                ApiResponse res = ApiClient.get(ApiPath.AD_CONFIG, params, false, key);
                if (res == null || !res.Success) {
                    throw new ApiException(res == null ? "no reply" : res.ErrorMsg, null);
                }
                // Stored before parsing, so the raw JSON is kept even when it does not fit cls.
                PrefsUtil.putString(ReaderApplication.getInstance(), key, res.Content);
                return new Gson().fromJson(res.Content, cls);
            }
        }).subscribeOn(Schedulers.io());
    }
}
