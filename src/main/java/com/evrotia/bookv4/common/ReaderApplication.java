/*
 * Holds the app-wide state: onCreate records the instance, builds the domain list from the
 * api_domains array and points ApiPath at its first entry. getInstance returns null until onCreate
 * has run. The class also makes the WeChat API, checks whether the transcoding plug-in is
 * installed and keeps the ids of the books that are downloading.
 */
package com.evrotia.bookv4.common;

import android.app.Application;
import android.content.pm.PackageManager;

import com.evrotia.bookv4.R;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import unnamed.ApiPath;
import unnamed.GgidEntity;
import unnamed.UserBean;

public class ReaderApplication extends Application {
    public static final String WX_APP_ID = "YOUR_WX_APP_ID";

    private static ReaderApplication instance;

    /** The API domains of the setting, tried in turn when one fails. */
    public static List<Domain> domains;
    /**
     * Index into domains of the domain in use; onCreate sets it to 0 to match ApiPath.domain.
     */
    public static int domainIndex;
    public static boolean isFirstLaunch;

    public GgidEntity ggidEntity;
    /** The signed-in user, once fetched. */
    public UserBean userBean;

    /**
     * Threads can add and remove ids through this synchronized wrapper at the same time, but
     * iterating over it still needs a lock on the set.
     */
    private final Set<String> downloadingBooks = Collections.synchronizedSet(new HashSet<String>());

    public static class Domain {
        public String domain_name;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        domains = new ArrayList<>();
        for (String name : getResources().getStringArray(R.array.api_domains)) {
            Domain domain = new Domain();
            domain.domain_name = name;
            domains.add(domain);
        }
        domainIndex = 0;
        // Needs at least one entry in api_domains; with an empty array get(0) throws and onCreate
        // fails.
        ApiPath.domain = domains.get(0).domain_name;
    }

    public static ReaderApplication getInstance() {
        return instance;
    }

    public static IWXAPI getPayApi() {
        // Each call creates and registers a new IWXAPI for WX_APP_ID, with signature checking
        // turned on by the true argument.
        IWXAPI api = WXAPIFactory.createWXAPI(instance, WX_APP_ID, true);
        api.registerApp(WX_APP_ID);
        return api;
    }

    /** True when the transcoding plug-in is installed. */
    public boolean isTranscodeEnabled() {
        try {
            // Flags 0 only asks whether the package exists; a missing package throws
            // NameNotFoundException, which becomes false.
            getPackageManager().getPackageInfo("com.evrotia.transcodingplugin", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Ids of the books whose chapters are downloading. */
    public Set<String> getDownloadingBooks() {
        return downloadingBooks;
    }
}
