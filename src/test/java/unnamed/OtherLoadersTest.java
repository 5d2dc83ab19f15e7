/*
 * Runs SpeechTask, TopicListTask and UserInfoTask through TaskTestBase.run, which executes a task,
 * waits for it and delivers its messages. The tests check what each task posts, which cache
 * entries it writes or reads, and what happens on a failed reply or with no network.
 */
package unnamed;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;

public class OtherLoadersTest extends TaskTestBase {

	@Test
	public void speechPostsTheStoredEntryOfATextOrAVoiceFile() throws Exception {
		// The text is posted back unchanged, "&" included, with the book id it was sent for.
		run(new SpeechTask(handler, "101", "100001", "好看 & 感人"), new Void[0]);
		assertEquals(1, take().size());
		SpeechResult result = (SpeechResult) objs.get(0);
		assertEquals("好看 & 感人", result.content);
		assertEquals("101", result.bookid);

		// A 1234-byte file comes back as its name and size.
		File voice = new File(context.getCacheDir(), "voice.amr");
		FileOutputStream out = new FileOutputStream(voice);
		out.write(new byte[1234]);
		out.close();
		run(new SpeechTask(handler, "102", "100001", voice), new Void[0]);
		assertEquals(1, take().size());
		result = (SpeechResult) objs.get(0);
		assertEquals("voice.amr (1234 bytes)", result.content);
		assertEquals("102", result.bookid);

		// This route answers ok("busy") instead of a stored entry, and the task then posts 10004
		// with null.
		server.route("busy/speech/upload", q -> bookserver.BookServer.ok("busy"));
		ApiPath.domain = server.url() + "busy/";
		run(new SpeechTask(handler, "101", "100001", "x"), new Void[0]);
		assertEquals(asList("10004:null"), take());
	}

	@Test
	public void topicPagesAreFetchedAndKept() throws Exception {
		// The arguments are topic id, page and page size. The cache key joins them, so 7, 1, 2 is
		// kept as book_topics_list_7_1_2.
		run(new TopicListTask(context, handler, "7", 1, 2), new String[0]);
		run(new TopicListTask(context, handler, "7", 2, 2), new String[0]);
		assertEquals(asList("10002:[103, 101]", "10002:[102]"), take());
		assertEquals("103", show(new com.google.gson.Gson().fromJson(cache.getString("book_topics_list_7_1_2"), TopicItem[].class)[0]));
	}

	@Test
	public void topicFallsBackToCacheOnFailureAndOffline() throws Exception {
		cache.putString("book_topics_list_8_1_2", "[{\"BookId\":555}]");
		run(new TopicListTask(context, handler, "8", 1, 2), new String[0]);
		// Topic 8 has a cached list, so a failure falls back to it. Page 3 of topic 7 has no
		// cache, so a failure posts null. Offline, topic 8 again gives its cache.
		run(new TopicListTask(context, handler, "7", 3, 2), new String[0]);
		offline();
		run(new TopicListTask(context, handler, "8", 1, 2), new String[0]);
		assertEquals(asList("10002:[555]", "10002:null", "10002:[555]"), take());
	}

	@Test
	public void userInfoPostsCacheThenServerAndKeepsIt() throws Exception {
		// With only the user id, one message with the server's user info is posted.
		run(new UserInfoTask(context, handler, false), new String[]{"100001"});
		assertEquals(1, take().size());
		assertEquals("读者一号", ((UserInfo) objs.get(0)).last_name);
		cache.putString(UserInfoTask.CACHE_KEY, "{\"ggid\":\"100001\",\"last_name\":\"旧名\"}");
		// The extra "cacheRefresh" argument posts the cached user first, then the server's.
		run(new UserInfoTask(context, handler, false), new String[]{"100001", "cacheRefresh"});
		assertEquals(2, take().size());
		assertEquals("旧名", ((UserInfo) objs.get(0)).last_name);
		assertEquals("读者一号", ((UserInfo) objs.get(1)).last_name);
		PrefsUtil.putBoolean(context, "usercenter", "exit", true);
		cache.putString(UserInfoTask.CACHE_KEY, "{}");
		// With the exit flag set and true passed to the constructor, the task posts 1001 with null
		// and leaves the cached "{}" as it was.
		run(new UserInfoTask(context, handler, true), new String[]{"999"});
		assertEquals(asList("1001:null"), take());
		assertEquals("{}", cache.getString(UserInfoTask.CACHE_KEY));
	}
}
