/*
 * Runs tasks that post the server's reply through TaskTestBase. The phone check is tried with good
 * and bad input, and FetchDataTask is run. RecommendLoader is checked for what it posts per
 * message type, for how it uses cache older or younger than a day, and for what it does on a
 * failed reply.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Arrays;
import java.util.Map;

public class OtherTasksTest extends TaskTestBase {

	@Test
	public void phoneCheckAcceptsOnlyAWellFormedBinding() throws Exception {
		// The arguments are phone, a second value and the SMS code. A 10-digit phone and an empty
		// code each fail with their own message, and only two arguments gives a null result.
		ApiResponse ok = run(new PhoneCodeCheckTask(context, handler), new String[]{"13800138000", "a1B2", "123456"});
		assertTrue(ok.Success);
		assertTrue(ok.Content.contains("13800138000"));
		ApiResponse bad = run(new PhoneCodeCheckTask(context, handler), new String[]{"1380013800", "a1B2", "123456"});
		assertFalse(bad.Success);
		assertEquals("手机号格式不正确", bad.ErrorMsg);
		assertEquals("短信验证码不正确", ((ApiResponse) run(new PhoneCodeCheckTask(context, handler), new String[]{"13800138000", "a1B2", ""})).ErrorMsg);
		assertNull(run(new PhoneCodeCheckTask(context, handler), new String[]{"13800138000", "a1B2"}));
		// All four runs post type 25, including the one whose result was null.
		assertEquals(Arrays.asList(25, 25, 25, 25), whats);
	}

	@Test
	public void fetchDataPostsTheReply() throws Exception {
		ApiResponse res = run(new FetchDataTask(context, handler), new Void[0]);
		assertEquals(Arrays.asList(1006), whats);
		assertTrue(res.Success);
		assertTrue(res.Content.contains("\"time\""));
		// As execute() with no arguments passes them on the raw type.
		assertTrue(((ApiResponse) run(new FetchDataTask(context, handler), new Object[0])).Success);
	}

	@Test
	public void recommendLoaderPostsTopItemOrAllAndKeepsThemForADay() throws Exception {
		// Type 48 posts just the top item as a map, while 49 posts the whole RecommendData.
		new RecommendLoader(context, handler).load(48);
		Map<String, String> top = idle();
		assertEquals("有声书", top.get("name"));
		clear();
		new RecommendLoader(context, handler).load(49);
		assertEquals("有声书", ((RecommendData) idle()).top_item.get("name"));
		assertEquals(Arrays.asList(49), whats);
		// At 1441 minutes the entry is just over a day old, so the cached item is posted first and
		// the server's second.
		cache("recommends", "{\"top_item\":{\"name\":\"old\"}}", 1441);
		clear();
		new RecommendLoader(context, handler).load(48);
		idle();
		assertEquals("old", ((Map) objs.get(0)).get("name"));
		assertEquals("有声书", ((Map) objs.get(1)).get("name"));
		// A failed reply posts null and keeps the cached data.
		serverDown();
		// The route under down/ answers with a failure, so two 48 messages come: the cached one,
		// then null.
		server.route("down/recommend/apps", q -> bookserver.BookServer.fail("busy"));
		cache("recommends", "{\"top_item\":{\"name\":\"old\"}}", 1441);
		clear();
		new RecommendLoader(context, handler).load(48);
		idle();
		assertEquals(Arrays.asList(48, 48), whats);
		assertNull(objs.get(1));
		assertTrue(cache.getString("recommends").contains("old"));
	}
}
