// Stand-in for the book server (see BookServer): the start's calls, the device's ggid and the ad
// configs by key.
package bookserver;

import com.google.gson.JsonElement;

import java.util.Collections;

class StartRoutes {

    static void register(BookServer s) {
        // Read by Retrofit straight into the bean, so no envelope: one ggid per device id.
        s.route("user/ggid", q -> Collections.singletonMap("ggid", s.ggidFor(q.get("deviceid"))));
        s.route("ad/config", q -> {
            JsonElement config = s.data.getAsJsonObject("ad_configs").get(String.valueOf(q.get("key")));
            return config == null ? BookServer.fail("no ad config " + q.get("key")) : BookServer.ok(config);
        });
    }
}
