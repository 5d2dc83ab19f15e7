/*
 * Tests the boutique store loaders and tasks against the local server. BoutiqueBookIndexLoader
 * starts its work from its constructor, and its result is read through idle; the list and classify
 * tasks go through run. Each returns sections with a type and a title and caches the page under a
 * key that includes the category or page number. Offline with no cache, each posts 10023 ahead of
 * its usual code and yields null.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BoutiqueTasksTest extends TaskTestBase {

	static List<String> titles(List<BoutiqueBook> sections) {
		List<String> titles = new ArrayList<>();
		for (BoutiqueBook section : sections) titles.add(section.type + ":" + section.title);
		return titles;
	}

	@Test
	public void indexLoaderPostsTheStoreSectionsOfAPage() throws Exception {
		// Page 1 yields four sections in server order, whose fields are checked below.
		new BoutiqueBookIndexLoader(context, handler, 0, 1, false);
		List<BoutiqueBook> sections = idle();
		assertEquals(Arrays.asList("banner:焦点推荐", "grid:热门精选", "limit_free:限时免费", "month_hot:包月热书"), titles(sections));
		BookItem banner = sections.get(0).list.get(0);
		assertEquals("0", banner.typeSort);
		assertEquals("青石巷", banner.list.get(1).BookName);
		assertEquals("1.2万人在读", sections.get(1).list.get(0).allordermoney);
		assertEquals("苏晚", sections.get(2).list.get(1).Author);
		// Page 2 is a separate one-section page, cached as boutique_book_index_2.
		new BoutiqueBookIndexLoader(context, handler, 0, 2, false);
		assertEquals(Arrays.asList("grid:猜你喜欢"), titles((List<BoutiqueBook>) idle()));
		assertEquals(Arrays.asList(12033, 12033), whats);
		assertTrue(CacheManager.getInstance().getString("boutique_book_index_2").contains("猜你喜欢"));
	}

	@Test
	public void listsComeByCategoryAndPage() throws Exception {
		// Categories 0, 1 and 2 each ask for a different list, and page 2 of category 1 is cached
		// as boutique_girl_2.
		assertEquals("grid:男生精品", titles((List<BoutiqueBook>) run(new BoutiqueBookListTask(context, handler, 0, 1, false), new Void[0])).get(0));
		assertEquals("month_hot:女生热读", titles((List<BoutiqueBook>) run(new BoutiqueBookListTask(context, handler, 1, 2, false), new Void[0])).get(0));
		assertEquals("limit_free:精品原创", titles((List<BoutiqueBook>) run(new BoutiqueBookListTask(context, handler, 2, 1, false), new Void[0])).get(0));
		assertTrue(CacheManager.getInstance().getString("boutique_girl_2").contains("女生热读"));
		// An unknown category is asked for like the girls' list, which sends no is_boy.
		assertEquals("grid:女生精品", titles((List<BoutiqueBook>) run(new BoutiqueBookListTask(context, handler, 5, 1, false), new Void[0])).get(0));
		assertEquals(Arrays.asList(110011, 110011, 110011, 110011), whats);
		// The classify task posts 120011 after the four list runs' codes.
		assertNotNull(run(new BoutiqueClassifyTask(context, handler), new Void[0]));
		assertEquals(120011, (int) whats.get(4));
		assertTrue(CacheManager.getInstance().getString("boutique_classify").contains("原创"));
	}

	@Test
	public void offlineWithoutCacheSends10023AndNull() throws Exception {
		offline();
		new BoutiqueBookIndexLoader(context, handler, 0, 1, false);
		assertNull(idle());
		assertNull(run(new BoutiqueBookListTask(context, handler, 1, 1, false), new Void[0]));
		assertNull(run(new BoutiqueClassifyTask(context, handler), new Void[0]));
		assertEquals(Arrays.asList(10023, 12033, 10023, 110011, 10023, 120011), whats);
		// With a classify entry cached, an offline run returns it and posts only its usual code,
		// without 10023.
		cache("boutique_classify", "{}", 60);
		clear();
		assertNotNull(run(new BoutiqueClassifyTask(context, handler), new Void[0]));
		assertEquals(Arrays.asList(120011), whats);
	}
}
