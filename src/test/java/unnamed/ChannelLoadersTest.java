/*
 * Checks the channel loaders against the shared book server through TaskTestBase. Constructing a
 * loader with a context, a handler and a number is enough to start it. take() then turns the
 * posted messages into "what:book ids" strings. The tests cover which cache key each loader
 * writes, when a cached list is fresh enough to skip the server, how loaders answer with no
 * network, and what an unknown number posts.
 */
package unnamed;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ChannelLoadersTest extends TaskTestBase {

	@Test
	public void eachListLoaderPostsItsChannelListAndKeepsIt() {
		// The number picks the channel, as the cache keys below show: 1 gives boy, 2 girl, 3 all
		// and 4 public. So ChannelHotLoader with 1 writes channel_boy_hot, and
		// ChannelRecommendLoader with 4 writes channel_public_recommend_data.
		new ChannelHotLoader(context, handler, 1);
		new ChannelHotNovelLoader(context, handler, 2);
		new ChannelNewUpdateLoader(context, handler, 3);
		new ChannelRecommendLoader(context, handler, 4);
		new ChannelTopRecommendLoader(context, handler, 1);
		// Each loader posts under its own message type: hot 1023, hot novel 1033, new update 1043,
		// recommend 1013 and top recommend 1003. The messages arrive in the order the loaders were
		// built.
		assertEquals(asList("1023:[102, 101]", "1033:[103]", "1043:[103, 102, 101]", "1013:[101]", "1003:[102]"), take());
		assertTrue(cache.getString("channel_boy_hot").contains("星海行者"));
		assertTrue(cache.getString("channel_girl_hot_novel").contains("青石巷"));
		assertTrue(cache.getString("channel_all_new_update").contains("山河故人"));
		assertTrue(cache.getString("channel_public_recommend_data").contains("山河故人"));
		assertTrue(cache.getString("channel_boy_top_recommend").contains("星海行者"));
	}

	@Test
	public void channelPageIsPagedByGender() {
		// The arguments are gender, then page. Gender 0, page 1 gives books 101 and 102, and
		// gender 1, page 1 gives 103.
		new ChannelPageLoader(context, handler, 0, 1);
		new ChannelPageLoader(context, handler, 1, 1);
		new ChannelPageLoader(context, handler, 0, 2);
		// The empty page past the end comes as null.
		assertEquals(asList("1005:[101, 102]", "1005:[103]", "1005:null"), take());
	}

	@Test
	public void freshCacheIsUsedAndOldOneRefetched() throws Exception {
		// putString stamps the cache file with the current time, so the entry counts as fresh and
		// the loader posts it without asking the server.
		cache.putString("channel_girl_hot", "[{\"BookId\":555}]");
		new ChannelHotLoader(context, handler, 2);
		assertEquals(asList("1023:[555]"), take());
		// At 31 minutes old the entry is stale, so the loader fetches again and overwrites it. It
		// posts only the server list, not the stale one first.
		cache("channel_girl_hot", "[{\"BookId\":555}]", 31);
		new ChannelHotLoader(context, handler, 2);
		assertEquals(asList("1023:[103]"), take());
		assertTrue(cache.getString("channel_girl_hot").contains("青石巷"));
	}

	@Test
	public void offlineAnswersTheCacheOrNullAnd10023WithoutIt() throws Exception {
		// With no network and nothing cached, two messages come: 10023 first, then the loader's
		// own type with null.
		offline();
		new ChannelRecommendLoader(context, handler, 1);
		assertEquals(asList("10023:null", "1013:null"), take());
		for (String key : new String[]{"hot", "hot_novel", "new_update", "recommend_data", "top_recommend"}) {
			// Each entry is 500 minutes old, which is stale when online, yet offline each loader
			// still posts it, without the 10023 message.
			cache("channel_boy_" + key, "[{\"BookId\":555}]", 500);
		}
		new ChannelHotLoader(context, handler, 1);
		new ChannelHotNovelLoader(context, handler, 1);
		new ChannelNewUpdateLoader(context, handler, 1);
		new ChannelRecommendLoader(context, handler, 1);
		new ChannelTopRecommendLoader(context, handler, 1);
		assertEquals(asList("1023:[555]", "1033:[555]", "1043:[555]", "1013:[555]", "1003:[555]"), take());
	}

	@Test
	public void unknownActiontypeAnswersNullAndKeepsNothing() {
		// 9 is not one of the known numbers, so the loader posts null and writes no cache entry.
		new ChannelTopRecommendLoader(context, handler, 9);
		assertEquals(asList("1003:null"), take());
		assertNull(cache.getString("channel_top_recommend"));
	}
}
