/*
 * Robolectric tests of the read tab, which shows each channel as a tab with a grid of items loaded
 * from the served content, where lines of single/novel/novel.txt take the form id_title_count.
 * titles reads the adapter's list and shown reads what the grid lays out, so filtering is checked
 * against the grid while loading is checked against the adapter. Tests change the served files
 * with write or Files.delete before start or before a refresh, which pullToRefresh triggers by
 * calling the layout's listener directly. They also cover the search box, the scroll-to-top
 * button, the arguments passed to the player and whether the banner slot is shown.
 */
package com.galnetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galnetro.bean.ChannelDataBean;
import com.galnetro.ui.bookmark.BookmarkFragment;
import com.galnetro.ui.common.PlayFragment;
import com.galnetro.ui.common.TabAdapter;
import com.galnetro.ui.common.TabFragment;
import com.galnetro.ui.kanshu.KanshuFragment;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReadTabTest extends Harness {

    /** The titles that the shown channel's adapter holds. */
    List<String> titles() throws Exception {
        List<String> titles = new ArrayList<>();
        // getMList holds the items loaded for the shown channel, whether or not the search box
        // hides some of them in the grid.
        for (ChannelDataBean item : ((TabAdapter) grid().getAdapter()).getMList()) titles.add(item.getItemTitle());
        return titles;
    }

    /** The titles that the shown channel's grid lays out. */
    List<String> shown() {
        RecyclerView grid = view(R.id.recycler_view);
        List<String> titles = new ArrayList<>();
        // Only laid-out children are read, so with a long list this holds what is on screen, not
        // the whole channel.
        for (int i = 0; i < grid.getChildCount(); i++) titles.add(text(grid.getChildAt(i), R.id.item_text));
        return titles;
    }

    SwipeRefreshLayout pullToRefresh() throws Exception {
        SwipeRefreshLayout layout = view(R.id.swipe_refresh_layout);
        // Robolectric does not simulate the pull gesture, so the private listener is read by
        // reflection and called as a pull would call it; calling it does not turn the spinner on,
        // so the isRefreshing checks that follow test the app's own listener.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        return layout;
    }

    @Test
    public void readTabShowsEveryChannelWithItsGrid() throws Exception {
        start();
        TabLayout tabs = view(R.id.tab_layout);
        // The default content serves three channels, and the first one, Novels, holds six items.
        assertEquals(3, tabs.getTabCount());
        assertEquals("Novels", tabs.getTabAt(0).getText().toString());
        assertEquals("Comics", tabs.getTabAt(1).getText().toString());
        assertEquals("Essays", tabs.getTabAt(2).getText().toString());
        assertEquals(List.of("The Lighthouse Keeper", "Winter Orchard", "A River of Glass", "The Last Ferry",
                "Paper Lanterns", "North of the Salt Flats"), titles());
        RecyclerView grid = grid();
        assertTrue(grid.getLayoutManager() instanceof FlexboxLayoutManager);
        // Cover images load asynchronously, so the test waits for the first drawable to appear.
        waitFor(() -> ((ImageView) grid.getChildAt(0).findViewById(R.id.item_image)).getDrawable() != null);
        assertFalse(((SwipeRefreshLayout) view(R.id.swipe_refresh_layout)).isRefreshing());

        TextView title = activity.findViewById(R.id.title);
        assertEquals("Novels", title.getText().toString());

        // Waits for the show-ad flag before switching tabs, so the banner check at the end sees
        // the loaded setting.
        waitFor(() -> "1".equals(app().getShowAd()));
        tabs.getTabAt(1).select();
        // Finds the resumed page whose "param1" argument is "Comics" and waits until its adapter
        // holds that channel's 5 items.
        waitFor(() -> {
            for (Fragment f : current().getChildFragmentManager().getFragments()) {
                if (f.isResumed() && f instanceof TabFragment && f.getView() != null
                        && f.requireArguments().getString("param1").equals("Comics")) {
                    RecyclerView page = f.requireView().findViewById(R.id.recycler_view);
                    return page.getAdapter() != null && page.getAdapter().getItemCount() == 5;
                }
            }
            return false;
        });
        // Lets the pager settle before the toolbar title, which follows the selected tab, is
        // checked.
        idle(1000);
        assertEquals("Comics", title.getText().toString());

        grid().getChildAt(0).findViewById(R.id.item_text).performClick();
        waitFor(() -> current() instanceof PlayFragment);
        nav().navigateUp();
        waitFor(() -> current() instanceof KanshuFragment);
        grid();
        idle(1000);
        tabs = view(R.id.tab_layout);
        // After returning from the player, the title must match whichever tab is selected,
        // whatever tab was restored.
        assertEquals(tabs.getTabAt(tabs.getSelectedTabPosition()).getText().toString(), title.getText().toString());
        List<View> banners = new ArrayList<>();
        // Only the resumed page counts; exactly one banner is expected, and it must be an AdView.
        for (Fragment f : current().getChildFragmentManager().getFragments()) {
            if (f.isResumed()) banners.add(((ViewGroup) f.requireView().findViewById(R.id.ad_view_container)).getChildAt(0));
        }
        assertEquals(1, banners.size());
        assertTrue(banners.get(0) instanceof AdView);
    }

    @Test
    public void channelListLinesEmptyBodyAndCrlf() throws Exception {
        // An empty list body gives a single "No Data" item with id "001" and count 1.
        write("single/novel/novel.txt", "");
        start();
        assertEquals(List.of("No Data"), titles());
        ChannelDataBean item = ((TabAdapter) grid().getAdapter()).getMList().get(0);
        assertEquals("001", item.getItemId());
        assertEquals(1, item.getItemCount());

        // CRLF line ends are accepted: "7_Seven_4" gives title "Seven", and "8_Eight_12" gives
        // count 12.
        write("single/novel/novel.txt", "7_Seven_4\r\n8_Eight_12\r\n");
        pullToRefresh();
        waitFor(() -> titles().equals(List.of("Seven", "Eight")));
        assertEquals(12, ((TabAdapter) grid().getAdapter()).getMList().get(1).getItemCount());
    }

    @Test
    public void failedLoadsStopTheSpinnerAndKeepTheList() throws Exception {
        start();
        List<String> loaded = titles();
        // One unparsable line makes the whole refresh fail, so the old titles stay and only the
        // spinner stops.
        write("single/novel/novel.txt", "001_Fine_2\nbroken line\n");
        SwipeRefreshLayout layout = pullToRefresh();
        assertTrue(layout.isRefreshing());
        waitFor(() -> !layout.isRefreshing());
        assertEquals(loaded, titles());

        // A missing list file also fails the refresh, with the same result.
        Files.delete(content.resolve("single/novel/novel.txt"));
        pullToRefresh();
        assertTrue(layout.isRefreshing());
        waitFor(() -> !layout.isRefreshing());
        assertEquals(loaded, titles());
    }

    @Test
    public void searchFiltersByTitleAndATapClearsIt() throws Exception {
        start();
        grid();
        List<String> all = shown();
        EditText box = view(R.id.search_box);
        box.setText("Orchard");
        // The filter matches title text, and matching is case-sensitive: "Orchard" finds "Winter
        // Orchard" while "orchard" finds nothing.
        waitFor(() -> shown().equals(List.of("Winter Orchard")));
        // The end drawable (index 2) is the clear icon, which is present only while the box holds
        // text.
        assertNotNull(box.getCompoundDrawables()[2]);
        box.setText("orchard");
        waitFor(() -> shown().isEmpty());
        box.setText("");
        waitFor(() -> shown().equals(all));
        // Once the box is empty the grid shows every item again and the adapter still holds all
        // six.
        assertEquals(6, titles().size());
        assertNull(box.getCompoundDrawables()[2]);
        box.setText("Ferry");
        // A tap on the box clears the text and the icon, and the full list stays loaded.
        box.performClick();
        assertEquals("", box.getText().toString());
        assertNull(box.getCompoundDrawables()[2]);
        assertEquals(6, titles().size());
    }

    @Test
    public void scrollToTopShowsPastTheSixthItem() throws Exception {
        StringBuilder list = new StringBuilder();
        // Builds 40 lines "1_Item 1_2" to "40_Item 40_2", enough for the grid to scroll well past
        // the sixth item.
        for (int i = 1; i <= 40; i++) list.append(i).append("_Item ").append(i).append("_2\n");
        write("single/novel/novel.txt", list.toString());
        start();
        RecyclerView grid = grid();
        FloatingActionButton fab = view(R.id.fab_scroll_to_top);
        FlexboxLayoutManager layout = (FlexboxLayoutManager) grid.getLayoutManager();
        // Scrolling to position 5 (the sixth item) keeps the first visible position at 5 or less,
        // and the button stays hidden.
        grid.scrollToPosition(5);
        idle(300);
        assertTrue(layout.findFirstVisibleItemPosition() <= 5);
        assertFalse(fab.isOrWillBeShown());
        // Far down the list the button must appear; tapping it returns to position 0 and hides it
        // again.
        grid.scrollToPosition(30);
        waitFor(() -> fab.getVisibility() == View.VISIBLE);
        fab.performClick();
        waitFor(() -> layout.findFirstVisibleItemPosition() == 0 && fab.isOrWillBeHidden());
    }

    @Test
    public void tapOnTitleOrCoverOpensThePlayer() throws Exception {
        start();
        // Both the title and the cover of an item open the player.
        for (int id : new int[] {R.id.item_text, R.id.item_image}) {
            grid().getChildAt(1).findViewById(id).performClick();
            waitFor(() -> current() instanceof PlayFragment);
            assertEquals(R.id.playFragment, nav().getCurrentDestination().getId());
            // The player gets the whole item (here "002", "Winter Orchard"), the channel name and
            // an index of 0.
            ChannelDataBean item = current().requireArguments().getParcelable("item");
            assertEquals("002", item.getItemId());
            assertEquals("Winter Orchard", item.getItemTitle());
            assertEquals("Novels", current().requireArguments().getString("channel"));
            assertEquals(0, current().requireArguments().getInt("index"));
            nav().navigateUp();
            waitFor(() -> current() instanceof KanshuFragment);
        }
    }

    @Test
    public void bannerOnlyForShowAdOneWithACode() throws Exception {
        // Without appData.json, the test waits until a row with id 1 exists in the app data table
        // before it starts setting values.
        Files.delete(content.resolve("appData.json"));
        start();
        waitFor(() -> bg(() -> db().appDataDao().getOneById(1)) != null);
        grid();
        LinearLayout slot = null;
        // Three cases of show-ad flag and ad code: "0" with a code, "1" with an empty code, and
        // "1" with a code; only the last shows the slot, and the other two make it INVISIBLE
        // rather than GONE.
        for (String[] data : new String[][] {{"0", "ca-app-pub-1/2"}, {"1", ""}, {"1", "ca-app-pub-1/2"}}) {
            app().setShowAd(data[0]);
            app().setAdCode(data[1]);
            int shown = data[1].isEmpty() || data[0].equals("0") ? View.INVISIBLE : View.VISIBLE;
            // Switching to the bookmark tab and back makes each screen read the new setting while
            // it is built.
            activity.findViewById(R.id.navigation_bookmark).performClick();
            waitFor(() -> current() instanceof BookmarkFragment);
            assertEquals(shown, view(R.id.ad_view_container).getVisibility());
            activity.findViewById(R.id.navigation_kanshu).performClick();
            waitFor(() -> current() instanceof KanshuFragment);
            grid();
            idle(1000);
            slot = view(R.id.ad_view_container);
            assertEquals(shown, slot.getVisibility());
        }
        // After the last case the banner carries the ad code as its unit id.
        assertEquals("ca-app-pub-1/2", ((AdView) slot.getChildAt(0)).getAdUnitId());
    }
}
