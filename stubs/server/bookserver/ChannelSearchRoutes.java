// Stand-in for the book server (see BookServer): channel lists and pages, hot keywords, related
// books, search, speech entries, topic pages and user info.
package bookserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class ChannelSearchRoutes {

    /** Books per channel page; the channel page request names no size. */
    static final int CHANNEL_PAGE_SIZE = 20;

    static void register(BookServer s) {
        List<Map<String, Object>> speeches = new ArrayList<>();

        // The lists of a channel by actiontype (1 boy, 2 girl, 3 all, 4 published).
        String[][] lists = {{"channel/hot", "hot"}, {"channel/hotnovel", "hotnovel"}, {"channel/newupdate", "newupdate"},
                {"channel/recommend", "recommend"}, {"channel/toprecommend", "toprecommend"}};
        for (String[] list : lists) {
            s.route(list[0], q -> {
                JsonObject channel = s.data.getAsJsonObject("channels").getAsJsonObject(String.valueOf(q.get("actiontype")));
                if (channel == null) return BookServer.fail("no channel " + q.get("actiontype"));
                return BookServer.ok(books(s, channel.getAsJsonArray(list[1])));
            });
        }
        // A page of the boy channel's books with is_boy=1, of the girl channel's otherwise.
        s.route("channel/page", q -> {
            JsonArray ids = s.data.getAsJsonObject("channels").getAsJsonObject("1".equals(q.get("is_boy")) ? "1" : "2").getAsJsonArray("books");
            return BookServer.ok(page(books(s, ids), Integer.parseInt(q.get("pn")), CHANNEL_PAGE_SIZE));
        });
        s.route("search/hotkey", q -> {
            JsonArray data = new JsonArray();
            for (JsonElement name : s.array("hot_keywords")) {
                JsonObject hvalue = new JsonObject();
                hvalue.add("BookName", name);
                JsonObject item = new JsonObject();
                item.add("hvalue", hvalue);
                data.add(item);
            }
            JsonObject reply = new JsonObject();
            reply.add("data", data);
            return BookServer.ok(reply);
        });
        s.route("book/related", q -> {
            JsonArray ids = s.data.getAsJsonObject("related").getAsJsonArray(q.get("bookid"));
            return ids == null ? BookServer.fail("no book " + q.get("bookid")) : BookServer.ok(books(s, ids));
        });
        // Books whose name or author holds the key, page bookid of size chaptercount. With
        // trancoding=1 a page that is not full goes on with transcoded books, from the tCount-th
        // match on (tCount: the transcoded books the client already has).
        s.route("search/list", q -> {
            String key = q.get("key");
            int size = Integer.parseInt(q.get("chaptercount"));
            List<JsonObject> found = page(matches(books(s, s.array("books")), key), Integer.parseInt(q.get("bookid")), size);
            if ("1".equals(q.get("trancoding"))) {
                List<JsonObject> more = matches(books(s, s.array("transcoded_books")), key);
                int from = Integer.parseInt(q.get("tCount"));
                for (int i = from; i < more.size() && found.size() < size; i++) found.add(more.get(i));
            }
            return BookServer.ok(found);
        });
        // Stores the posted (URL-encoded) text for the book, or the uploaded voice file's name and
        // size, and answers the stored entry.
        s.route("speech/upload", q -> {
            if (q.get("content") == null && q.get("voice") == null) return BookServer.fail("no content");
            synchronized (speeches) {
                Map<String, Object> entry = new LinkedHashMap<>();
                entry.put("id", speeches.size() + 1);
                entry.put("bookid", q.get("bookid"));
                entry.put("ggid", q.get("ggid"));
                entry.put("content", q.get("content") != null ? URLDecoder.decode(q.get("content"), "UTF-8")
                        : q.get("voice") + " (" + q.get("voice_size") + " bytes)");
                speeches.add(entry);
                return BookServer.ok(entry);
            }
        });
        s.route("topic/list", q -> {
            JsonObject topic = s.data.getAsJsonObject("topics").getAsJsonObject(String.valueOf(q.get("topic_id")));
            if (topic == null) return BookServer.fail("no topic " + q.get("topic_id"));
            return BookServer.ok(page(books(s, topic.getAsJsonArray("books")), Integer.parseInt(q.get("pn")), Integer.parseInt(q.get("ps"))));
        });
        // The server keeps no user cache of its own, so delcache changes nothing.
        s.route("user/info", q -> {
            for (JsonElement user : s.array("user_info")) {
                if (user.getAsJsonObject().get("ggid").getAsString().equals(q.get("ggid"))) return BookServer.ok(user);
            }
            return BookServer.fail("no user " + q.get("ggid"));
        });
    }

    /** The books of a list of ids (or of book objects) without their chapters. */
    static List<JsonObject> books(BookServer s, JsonArray items) {
        List<JsonObject> books = new ArrayList<>();
        for (JsonElement e : items) {
            JsonObject book = e.isJsonObject() ? e.getAsJsonObject().deepCopy() : s.book(e.getAsString()).deepCopy();
            book.remove("chapters");
            books.add(book);
        }
        return books;
    }

    static List<JsonObject> matches(List<JsonObject> books, String key) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject b : books) {
            if (b.get("BookName").getAsString().contains(key) || b.get("Author").getAsString().contains(key)) found.add(b);
        }
        return found;
    }

    /** Page pn (from 1) of the given size. */
    static List<JsonObject> page(List<JsonObject> all, int pn, int size) {
        int from = Math.max(0, (pn - 1) * size);
        return new ArrayList<>(all.subList(Math.min(from, all.size()), Math.min(from + size, all.size())));
    }
}
