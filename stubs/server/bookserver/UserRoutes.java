// Stand-in for the book server (see BookServer): the user centre's user of a device, with the
// phone number last bound for its ggid.
package bookserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class UserRoutes {

    static void register(BookServer s) {
        Map<String, String> mobiles = new ConcurrentHashMap<>();
        // The phone check as AttendShelfStoreRoutes answers it; a binding it accepts becomes the
        // mobile.
        BookServer.Route check = s.routes.get("user/phone/check");
        s.route("user/phone/check", q -> {
            Object reply = check.handle(q);
            if (Boolean.TRUE.equals(((Map<?, ?>) reply).get("Success"))) mobiles.put(q.get("ggid"), q.get("mobile"));
            return reply;
        });
        // Read by Retrofit straight into the bean, so no envelope: the user of the device's ggid
        // from the user_info data, or a new user with that ggid alone.
        s.route("user/center", q -> {
            String ggid = s.ggidFor(q.get("deviceid"));
            JsonObject user = new JsonObject();
            for (JsonElement e : s.array("user_info")) {
                if (e.getAsJsonObject().get("ggid").getAsString().equals(ggid)) user = e.getAsJsonObject().deepCopy();
            }
            user.addProperty("ggid", ggid);
            if (mobiles.containsKey(ggid)) user.addProperty("mobile", mobiles.get(ggid));
            return BookServer.GSON.toJson(user);
        });
    }
}
