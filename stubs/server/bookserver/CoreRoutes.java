// Stand-in for the book server (see BookServer): favourites, chapters, catalogue and billing.
// Ownership is kept per chapter ("bookId/menuId" per ggid).
package bookserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

class CoreRoutes {

    static void register(BookServer s) {
        Map<String, Set<String>> favourites = new ConcurrentHashMap<>();
        Map<String, Set<String>> owned = new ConcurrentHashMap<>();

        s.route("book/favorite/add", q -> {
            for (String id : q.get("book_id").split(",")) {
                if (s.book(id) == null) return BookServer.fail("no book " + id);
                shelf(favourites, q.get("ggid")).add(id);
            }
            return BookServer.ok(shelf(favourites, q.get("ggid")));
        });
        s.route("book/favorite/delete", q -> {
            for (String id : q.get("book_id").split(",")) shelf(favourites, q.get("ggid")).remove(id);
            return BookServer.ok(shelf(favourites, q.get("ggid")));
        });
        // The server keeps no per-book cache of its own: dropping it always succeeds.
        s.route("book/cache/delete", q -> BookServer.ok(""));
        s.route("book/catalog", q -> {
            JsonObject book = s.book(q.get("book_id"));
            if (book == null) return BookServer.fail("no book");
            List<Map<String, Object>> menu = new ArrayList<>();
            for (JsonElement c : book.getAsJsonArray("chapters")) {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("menu_id", c.getAsJsonObject().get("menu_id").getAsInt());
                item.put("menu_name", c.getAsJsonObject().get("menu_name").getAsString());
                menu.add(item);
            }
            return BookServer.ok(menu);
        });
        s.route("book/chapter", q -> {
            JsonObject book = s.book(q.get("bookid"));
            if (book == null) return BookServer.fail("no book");
            String sign = md5(q.get("bookid") + q.get("menuid") + q.get("channel") + q.get("appversion") + "3gbook");
            if (!sign.equals(q.get("sign"))) return BookServer.fail("bad sign");
            if (price(book) > 0 && !shelf(owned, q.get("ggid")).contains(q.get("bookid") + "/" + q.get("menuid"))) return BookServer.fail("unpaid");
            JsonObject chapter = chapter(book, Integer.parseInt(q.get("menuid")));
            return chapter == null ? BookServer.fail("no chapter") : BookServer.ok(chapter.get("content").getAsString());
        });
        // A download ticket: the covered chapters not owned yet are paid from the balance when it
        // covers their price, and refused otherwise (free or owned ones cost nothing).
        s.route("book/ticket", q -> {
            JsonObject book = s.book(q.get("book_id"));
            if (book == null) return BookServer.fail("no book");
            return pay(s, owned, q.get("ggid"), book, covered(book, q));
        });
        s.route("order/vipinfo", q -> orders(s, q.get("book_id"), q.get("menu_id")));
        s.route("order/downinfo", q -> orders(s, q.get("book_id"), q.get("menu_id")));
        s.route("order/purchase", q -> {
            JsonObject book = s.book(q.get("book_id"));
            if (book == null) return BookServer.fail("no book");
            return pay(s, owned, q.get("ggid"), book, covered(book, q));
        });
    }

    static Set<String> shelf(Map<String, Set<String>> byUser, String ggid) {
        return byUser.computeIfAbsent(String.valueOf(ggid), g -> new LinkedHashSet<>());
    }

    static int price(JsonObject book) {
        return book.has("price") ? book.get("price").getAsInt() : 0;
    }

    static int chapters(JsonObject book) {
        return book.getAsJsonArray("chapters").size();
    }

    /** The chapters ("bookId/menuId") an order covers: all for type "all", else doudou from menu_id on. */
    static List<String> covered(JsonObject book, Map<String, String> q) {
        boolean all = "all".equals(q.get("type"));
        int count = all ? chapters(book) : Integer.parseInt(q.get("doudou"));
        List<String> keys = new ArrayList<>();
        for (JsonElement c : book.getAsJsonArray("chapters")) {
            String menuId = c.getAsJsonObject().get("menu_id").getAsString();
            if ((all || !keys.isEmpty() || menuId.equals(q.get("menu_id"))) && keys.size() < count) {
                keys.add(q.get("book_id") + "/" + menuId);
            }
        }
        return keys;
    }

    static JsonObject chapter(JsonObject book, int menuId) {
        for (JsonElement c : book.getAsJsonArray("chapters")) {
            if (c.getAsJsonObject().get("menu_id").getAsInt() == menuId) return c.getAsJsonObject();
        }
        return null;
    }

    /**
     * Billing: the covered chapters not owned yet are charged and recorded only when the balance
     * covers them; nothing is paid otherwise. Answers the cost actually charged.
     */
    static synchronized Map<String, Object> pay(BookServer s, Map<String, Set<String>> owned, String ggid, JsonObject book, List<String> chapters) {
        chapters.removeAll(shelf(owned, ggid));
        int cost = price(book) * chapters.size();
        if (cost > 0) {
            int balance = s.balances.getOrDefault(String.valueOf(ggid), 0);
            if (balance < cost) return BookServer.fail("unpaid: balance " + balance + " < " + cost);
            s.balances.put(ggid, balance - cost);
        }
        shelf(owned, ggid).addAll(chapters);
        Map<String, Object> paid = new LinkedHashMap<>();
        paid.put("book_id", book.get("BookId").getAsString());
        paid.put("cost", cost);
        paid.put("balance", s.balances.getOrDefault(String.valueOf(ggid), 0));
        return BookServer.ok(paid);
    }

    /** The price lines of a book from a chapter on: that chapter, or all chapters. */
    static Map<String, Object> orders(BookServer s, String bookId, String menuId) {
        JsonObject book = s.book(bookId);
        if (book == null) return BookServer.fail("no book");
        JsonArray items = new JsonArray();
        items.add(item("single", "menu " + menuId, price(book)));
        items.add(item("all", book.get("BookName").getAsString(), price(book) * chapters(book)));
        return BookServer.ok(items);
    }

    static JsonObject item(String type, String name, int price) {
        JsonObject o = new JsonObject();
        o.addProperty("type", type);
        o.addProperty("name", name);
        o.addProperty("price", price);
        return o;
    }

    static String md5(String text) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
        return String.format("%032x", new BigInteger(1, d));
    }
}
