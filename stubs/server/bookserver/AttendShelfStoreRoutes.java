// Stand-in for the book server (see BookServer): sign-in info, calendar and tip, phone binding,
// bookshelf lists, the store's sections, boutique lists and classify bar, recommendations and the
// start-up data fetch.
package bookserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Registers the sign-in, phone-binding, bookshelf, store and start-up routes on the given server
 * and answers them from its loaded data. Sign-in days and phone bindings live only in memory, in
 * maps made inside register. A binding's picture and SMS codes are checked only for their form.
 * Book references in the shelf and store lists are expanded into whole book objects by items and
 * item.
 */
class AttendShelfStoreRoutes {

    static void register(BookServer s) {
        Map<String, Set<String>> signed = new ConcurrentHashMap<>();
        Map<String, Map<String, String>> phones = new ConcurrentHashMap<>();
        JsonObject attend = s.data.getAsJsonObject("attend");
        JsonObject shelf = s.data.getAsJsonObject("bookshelf");

        // Asking for the sign-in info signs the user in for today.
        s.route("attend/info", q -> {
            String ggid = q.get("ggid");
            if (missing(ggid)) return BookServer.fail("no ggid");
            LocalDate today = LocalDate.now();
            CoreRoutes.shelf(signed, ggid).add(today.toString());
            JsonObject info = new JsonObject();
            for (String key : new String[]{"banner", "gift", "resign"}) info.add(key, attend.get(key));
            info.addProperty("month", YearMonth.from(today).toString());
            JsonArray days = calendar(attend, CoreRoutes.shelf(signed, ggid), YearMonth.from(today));
            int count = 0;
            for (JsonElement d : days) count += d.getAsJsonObject().get("is_sign").getAsInt();
            info.addProperty("sign_time", count);
            info.add("calendar", days);
            return BookServer.ok(info);
        });
        // date is yyyy-MM-dd or yyyy-MM; the days of its month with the user's sign-ins.
        s.route("attend/calendar", q -> {
            String date = String.valueOf(q.get("date"));
            if (missing(q.get("ggid"))) return BookServer.fail("no ggid");
            if (!date.matches("\\d{4}-\\d{2}(-\\d{2})?")) return BookServer.fail("bad date " + date);
            return BookServer.ok(calendar(attend, CoreRoutes.shelf(signed, q.get("ggid")), YearMonth.parse(date.substring(0, 7))));
        });
        s.route("attend/tip", q -> BookServer.ok(attend.get("tip").getAsString()));

        // A binding needs an 11-digit mobile starting with 1, a 4-character picture code and a
        // 6-digit SMS code; it is kept for the ggid.
        s.route("user/phone/check", q -> {
            String ggid = q.get("ggid"), mobile = q.get("mobile");
            if (missing(ggid)) return BookServer.fail("请先登录");
            if (missing(mobile) || !mobile.matches("1\\d{10}")) return BookServer.fail("手机号格式不正确");
            if (missing(q.get("checkCode")) || !q.get("checkCode").matches("[0-9A-Za-z]{4}")) return BookServer.fail("图片验证码不正确");
            if (missing(q.get("mobileCode")) || !q.get("mobileCode").matches("\\d{6}")) return BookServer.fail("短信验证码不正确");
            Map<String, String> binding = new LinkedHashMap<>();
            binding.put("ggid", ggid);
            binding.put("mobile", mobile);
            phones.put(ggid, binding);
            return BookServer.ok(binding);
        });

        s.route("bookshelf/top", q -> BookServer.ok(items(s, shelf.getAsJsonArray("top"))));
        s.route("bookshelf/bottom", q -> BookServer.ok(items(s, shelf.getAsJsonArray("bottom"))));
        s.route("bookshelf/recommend", q -> BookServer.ok(items(s, shelf.getAsJsonArray("recommend"))));

        // Sections and lists come in pages, the first being 1; a page past the last is empty.
        JsonObject boutique = s.data.getAsJsonObject("boutique");
        s.route("boutique/index", q -> page(s, boutique.getAsJsonArray("index"), q.get("page")));
        s.route("boutique/list", q -> page(s, boutique.getAsJsonArray("1".equals(q.get("is_boy")) ? "boy" : "girl"), q.get("page")));
        s.route("boutique/original", q -> page(s, boutique.getAsJsonArray("original"), q.get("page")));
        s.route("boutique/classify", q -> BookServer.ok(boutique.get("classify")));

        s.route("recommend/apps", q -> BookServer.ok(s.data.get("recommend_apps")));
        s.route("data/fetch", q -> {
            JsonObject data = s.data.getAsJsonObject("fetch_data").deepCopy();
            data.addProperty("time", LocalDateTime.now().withNano(0).toString());
            return BookServer.ok(data);
        });
    }

    static boolean missing(String value) {
        return value == null || value.isEmpty() || value.equals("null");
    }

    static JsonArray calendar(JsonObject attend, Set<String> signedDays, YearMonth month) {
        JsonArray days = new JsonArray();
        for (int d = 1; d <= month.lengthOfMonth(); d++) {
            LocalDate date = month.atDay(d);
            JsonObject day = new JsonObject();
            day.addProperty("date", date.toString());
            day.addProperty("weekday", String.valueOf(date.getDayOfWeek().getValue() % 7));
            day.addProperty("is_sign", signedDays.contains(date.toString()) ? 1 : 0);
            day.addProperty("is_gift", attend.getAsJsonArray("gift_days").contains(new JsonPrimitive(d)) ? 1 : 0);
            days.add(day);
        }
        return days;
    }

    static Map<String, Object> page(BookServer s, JsonArray pages, String page) {
        if (page == null || !page.matches("\\d+") || Integer.parseInt(page) < 1) return BookServer.fail("bad page " + page);
        int index = Integer.parseInt(page) - 1;
        return BookServer.ok(index < pages.size() ? items(s, pages.get(index).getAsJsonArray()) : new JsonArray());
    }

    static JsonArray items(BookServer s, JsonArray refs) {
        JsonArray out = new JsonArray();
        for (JsonElement ref : refs) out.add(item(s, ref));
        return out;
    }

    /**
     * A book id, or an object (a section or a store entry) whose BookId brings in that book's
     * fields and whose list is expanded in turn.
     */
    static JsonObject item(BookServer s, JsonElement ref) {
        JsonObject own = ref.isJsonObject() ? ref.getAsJsonObject() : new JsonObject();
        JsonElement id = ref.isJsonObject() ? own.get("BookId") : ref;
        JsonObject book = id == null ? null : s.book(id.getAsString());
        JsonObject item = new JsonObject();
        if (book != null) {
            for (Map.Entry<String, JsonElement> e : book.entrySet()) {
                if (!e.getKey().equals("chapters")) item.add(e.getKey(), e.getValue());
            }
        }
        for (Map.Entry<String, JsonElement> e : own.entrySet()) {
            item.add(e.getKey(), e.getKey().equals("list") ? items(s, e.getValue().getAsJsonArray()) : e.getValue());
        }
        return item;
    }
}
