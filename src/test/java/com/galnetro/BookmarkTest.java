/*
 * Robolectric tests of the bookmarks and settings tabs. Rows are inserted into the bookmark table
 * before start, the app is started through Harness, and the tests read the list rows, the player's
 * arguments, the stored last read time and the loaded about text. openBookmarks waits for the
 * server's app data before switching tabs, so the bookmarks tab is built with showAd already 1.
 */
package com.galnetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galnetro.bean.ChannelDataBean;
import com.galnetro.db.tbl.BookmarkTbl;
import com.galnetro.ui.bookmark.BookmarkFragment;
import com.galnetro.ui.common.PlayFragment;
import com.galnetro.ui.setting.SettingFragment;
import com.google.android.gms.ads.AdView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BookmarkTest extends Harness {

    /**
     * A duplicate channel and id fails the insert, so each test uses distinct keys.
     */
    static void insert(BookmarkTbl row) throws Exception {
        bg(() -> { db().bookmarkDao().insert(row); return null; });
    }

    RecyclerView openBookmarks(int rows) throws Exception {
        start();
        waitFor(() -> "1".equals(app().getShowAd()));
        activity.findViewById(R.id.navigation_bookmark).performClick();
        waitFor(() -> current() instanceof BookmarkFragment);
        RecyclerView list = view(R.id.recycler_view);
        // Both counts must match, because the adapter may hold the rows before the list has laid
        // out its children.
        waitFor(() -> list.getAdapter().getItemCount() == rows && list.getChildCount() == rows);
        return list;
    }

    @Test
    public void bookmarksListTheMarkedRowsAndOpenThePlayerAtTheSavedPage() throws Exception {
        Date read = new Date(1700000000000L);
        insert(new BookmarkTbl("Novels", "003", "1", new Date(), 2, read, "A River of Glass", 3));
        insert(new BookmarkTbl("Comics", "101", "1", new Date(), 0, null, "Captain Teapot", 2));
        // Mark 0 keeps this row out of the list, so two of the three rows are shown.
        insert(new BookmarkTbl("Novels", "002", "0", null, 1, new Date(), "Winter Orchard", 2));
        RecyclerView list = openBookmarks(2);
        assertEquals("Bookmarks", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        View first = list.getChildAt(0);
        View second = list.getChildAt(1);
        assertEquals("A River of Glass", text(first, R.id.item_title));
        assertEquals("3 pages", text(first, R.id.item_count));
        assertEquals("Last read: page 2, " + new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(read), text(first, R.id.item_last_record));
        assertEquals("Captain Teapot", text(second, R.id.item_title));
        // A null last read time shows a dash instead of the page and time.
        assertEquals("-", text(second, R.id.item_last_record));

        first.performClick();
        waitFor(() -> current() instanceof PlayFragment);
        ChannelDataBean item = current().requireArguments().getParcelable("item");
        assertEquals("003", item.getItemId());
        assertEquals("A River of Glass", item.getItemTitle());
        assertEquals("Novels", current().requireArguments().getString("channel"));
        // The saved page 2 is one-based; the player receives it as index 1.
        assertEquals(1, current().requireArguments().getInt("index"));
        assertEquals(R.id.playFragment, nav().getCurrentDestination().getId());
        // Opening the player stores a new last read time, later than the inserted one, while the
        // saved page stays 2.
        waitFor(() -> bg(() -> db().bookmarkDao().getOneByKey("Novels", "003")).getLastReadTime().after(read));
        assertEquals(2, bg(() -> db().bookmarkDao().getOneByKey("Novels", "003")).getLastReadIndex());
        nav().navigateUp();
        waitFor(() -> current() instanceof BookmarkFragment && current().isResumed());
        // With showAd 1 from the server, the bookmarks tab puts an AdView first in its ad
        // container when it is shown again.
        assertTrue(((ViewGroup) view(R.id.ad_view_container)).getChildAt(0) instanceof AdView);
    }

    @Test
    public void noBookmarkedRowShowsTheNoDataRow() throws Exception {
        insert(new BookmarkTbl("Novels", "002", "0", null, 1, new Date(), "Winter Orchard", 2));
        RecyclerView list = openBookmarks(1);
        idle(500);
        assertEquals(1, list.getAdapter().getItemCount());
        // With no marked row, the adapter still reports one item: the No data row.
        assertEquals("No data", text(list.getChildAt(0), R.id.item_title));
        activity.findViewById(R.id.exit_button).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void settingsShowTheAboutText() throws Exception {
        start();
        waitFor(() -> "1.1".equals(app().getApVersion()));
        activity.findViewById(R.id.navigation_setting).performClick();
        waitFor(() -> current() instanceof SettingFragment);
        assertEquals("Settings", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        WebView web = view(R.id.webview);
        // This is the served aboutAd, not Constant.ABOUT_AD, because the wait for version 1.1
        // ensures the server data was applied first.
        assertEquals("<h3>About</h3><p>Galnetro reads the channels of this content server.</p>",
                shadowOf(web).getLastLoadDataWithBaseURL().data);
        activity.findViewById(R.id.exit_button).performClick();
        assertTrue(activity.isFinishing());
    }
}
