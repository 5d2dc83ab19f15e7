/*
 * Drives MainActivity under Robolectric and checks three things. The bookshelf list shows only the
 * books saved for the user id stored under "ggid". A pause and resume reloads that list only when
 * the "refresh_bookrack" flag is set, and the flag is then reset. The last check is which of the
 * three panels is visible for the default tab, after a user-tab click, and when the activity is
 * started with an "index" extra of 1. Books are seeded through BookCollectionTask before the
 * activity is built, so its first load already sees them.
 */
package com.evrotia.bookv4.ui;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.evrotia.bookv4.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import unnamed.BookCollectionTask;
import unnamed.BookItem;
import unnamed.PrefsUtil;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Robolectric's application, shared by the seeding helper and the preference calls so the
     * activity reads the same storage they write.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Saves one book, with only its id and name set, into the collection keyed by user. A book
     * saved under the wrong user would show up as an extra name in the list.
     */
    private void save(String user, int id, String name) {
        BookItem book = new BookItem();
        book.BookId = id;
        book.BookName = name;
        new BookCollectionTask(app, user).saveBooks(asList(book));
    }

    /**
     * Reads the bookshelf rows back through String.valueOf on each adapter item. The assertions
     * expect each item's string form to be its book name.
     */
    private static List<String> names(MainActivity activity) {
        ListAdapter adapter = ((ListView) activity.findViewById(R.id.lv_bookshelf)).getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) names.add(String.valueOf(adapter.getItem(i)));
        return names;
    }

    /**
     * Returns the visibility of the bookshelf list, the store recycler and the user frame, in that
     * order, so one list comparison shows which single panel is on screen.
     */
    private static List<Integer> shown(MainActivity activity) {
        return asList(activity.findViewById(R.id.lv_bookshelf).getVisibility(),
                activity.findViewById(R.id.rv_store).getVisibility(),
                activity.findViewById(R.id.fl_user).getVisibility());
    }

    @Test
    public void bookshelfListsTheGgidsBooksAndReloadsOnFlag() {
        // Saved before "ggid" is set. Its absence from the list shows that the shelf is read for
        // the stored ggid, not for "tourist".
        save("tourist", 103, "青石巷");
        PrefsUtil.putString(app, "ggid", "555");
        save("555", 101, "山河故人");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        assertEquals(asList("山河故人"), names(main));
        assertEquals(asList(View.VISIBLE, View.GONE, View.GONE), shown(main));

        // Saved after the first load, so it stays hidden through the plain pause/resume just
        // below, which shows that resuming alone does not re-read.
        save("555", 102, "星海行者");
        controller.pause().resume();
        assertEquals(asList("山河故人"), names(main));
        PrefsUtil.putBoolean(app, "bookrack", "refresh_bookrack", true);
        controller.pause().resume();
        // After the flagged resume the newer book comes first, and the flag reads false again, so
        // the activity resets it once it has reloaded.
        assertEquals(asList("星海行者", "山河故人"), names(main));
        assertFalse(PrefsUtil.getBoolean(app, "bookrack", "refresh_bookrack"));

        main.findViewById(R.id.tab_user).performClick();
        assertEquals(asList(View.GONE, View.GONE, View.VISIBLE), shown(main));
        // A separate activity started with "index" 1 opens on the store panel instead of the
        // bookshelf.
        MainActivity store = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("index", 1)).setup().get();
        assertEquals(asList(View.GONE, View.VISIBLE, View.GONE), shown(store));
    }
}
