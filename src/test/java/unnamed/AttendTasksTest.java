/*
 * Tests the attendance tasks against the local server through TaskTestBase's run, which returns a
 * task's result. The posted message codes collect in whats and the posted objects in objs.
 * AttendInfoTask signs today in and caches the month per ggid; a cached entry is used while it is
 * young enough, unless the task is built with the refresh flag. AttendCalendarTask returns the
 * days of a month. AttendTipTask posts its cached tip and then refetches once the entry is old.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.junit.Test;

import java.time.LocalDate;
import java.util.Arrays;

public class AttendTasksTest extends TaskTestBase {
	/**
	 * The gift value "cached" tells a cache hit apart from a fetch.
	 */
	static final String CACHED = "{\"banner\":\"b\",\"month\":\"m\",\"gift\":\"cached\",\"resign\":\"0\",\"sign_time\":5,\"calendar\":[]}";
	LocalDate today = LocalDate.now();

	@Test
	public void infoSignsTodayInAndIsCachedForTenMinutes() throws Exception {
		AttendInfo info = run(new AttendInfoTask(context, handler, false), new String[]{"g1"});
		assertEquals(Arrays.asList(1000), whats);
		// month is the yyyy-MM part of today's ISO date.
		assertEquals(today.toString().substring(0, 7), info.month);
		assertEquals(today.lengthOfMonth(), info.attendanceCalendars.size());
		// Days run from the first of the month, so today sits at index day-of-month minus one.
		AttendDay day = info.attendanceCalendars.get(today.getDayOfMonth() - 1);
		assertEquals(today.toString(), day.date);
		assertEquals("1", day.is_sign);
		assertTrue(day.visiable);
		// The seventh day, index 6, carries the gift flag, and one sign-in makes sign_time 1.
		assertEquals("1", info.attendanceCalendars.get(6).is_gift);
		assertEquals(1, info.sign_time);
		assertEquals(info.gift, ((AttendInfo) run(new AttendInfoTask(context, handler, false), new String[]{"g1"})).gift);

		// An entry aged 9 is used. The true flag on the next task skips it, and an entry aged 11
		// is replaced by a fetch whose result is written back to the cache.
		cache("attend_info_g1", CACHED, 9);
		assertEquals("cached", ((AttendInfo) run(new AttendInfoTask(context, handler, false), new String[]{"g1"})).gift);
		assertEquals(info.gift, ((AttendInfo) run(new AttendInfoTask(context, handler, true), new String[]{"g1"})).gift);
		cache("attend_info_g1", CACHED, 11);
		assertEquals(info.gift, ((AttendInfo) run(new AttendInfoTask(context, handler, false), new String[]{"g1"})).gift);
		assertTrue(CacheManager.getInstance().getString("attend_info_g1").contains(info.gift));
		// A null ggid gives a null result.
		assertNull(run(new AttendInfoTask(context, handler, false), new String[]{null}));
	}

	@Test
	public void offlineInfoComesOnlyFromAFreshCache() throws Exception {
		offline();
		// Offline with nothing cached, the result is null but code 1000 is still posted; once a
		// fresh entry exists, the result comes from it.
		assertNull(run(new AttendInfoTask(context, handler, false), new String[]{"g1"}));
		cache("attend_info_g1", CACHED, 1);
		assertEquals("cached", ((AttendInfo) run(new AttendInfoTask(context, handler, false), new String[]{"g1"})).gift);
		assertEquals(Arrays.asList(1000, 1000), whats);
	}

	@Test
	public void calendarShowsTheSignedDaysOfTheMonth() throws Exception {
		run(new AttendInfoTask(context, handler, true), new String[]{"g1"});
		// The info task runs first so today is marked signed. Its code is whats[0], and the
		// calendar's 1001 follows at index 1.
		ApiResponse res = run(new AttendCalendarTask(context, handler), new String[]{today.toString()});
		assertEquals(1001, (int) whats.get(1));
		JSONArray days = new JSONArray(res.Content);
		assertEquals(today.lengthOfMonth(), days.length());
		assertEquals(1, days.getJSONObject(today.getDayOfMonth() - 1).getInt("is_sign"));
		// A past month, here a leap February with 29 days, has no signed day.
		JSONArray feb = new JSONArray(((ApiResponse) run(new AttendCalendarTask(context, handler), new String[]{"2020-02-10"})).Content);
		assertEquals(29, feb.length());
		assertFalse(feb.toString().contains("\"is_sign\":1"));
		// A date that does not parse gives a failed response whose error text names the input.
		ApiResponse bad = run(new AttendCalendarTask(context, handler), new String[]{"today"});
		assertFalse(bad.Success);
		assertTrue(bad.ErrorMsg.contains("today"));
	}

	@Test
	public void tipIsPostedFromItsCacheAndRefreshedAfterADay() throws Exception {
		String tip = run(new AttendTipTask(context, handler), new String[0]);
		assertTrue(tip.contains("签到"));
		assertEquals(tip, CacheManager.getInstance().getString("attend_tip_3_6_"));
		clear();
		run(new AttendTipTask(context, handler), new String[0]);
		// Each run posts the cached tip and then the refreshed one. When the entry is fresh, the
		// second post is null.
		assertEquals(Arrays.asList(tip, null), objs);
		// An age of 1441 is one past the 1440 of a day, so "old" is posted first and then replaced
		// by the fetched tip.
		cache("attend_tip_3_6_", "old", 1441);
		clear();
		run(new AttendTipTask(context, handler), new String[0]);
		assertEquals(Arrays.asList("old", tip), objs);
		assertEquals(Arrays.asList(1013, 1013), whats);
	}
}
