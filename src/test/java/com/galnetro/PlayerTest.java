/*
 * Robolectric tests of the player screen that opens when a cover in the read tab's grid is tapped.
 * Most tests start the activity, open the first novel through openFirstNovel and then check either
 * the bookmark row that the DAO holds for channel "Novels" and key "001" (read through row), or
 * the speed dial's actions, which actions and label find by class and position. The tests also
 * cover full screen, orientation, the toolbar's up arrow and leaving the player while its download
 * is held open by a local HTTP server. They rely on Harness state (activity, controller, the
 * served content folder) and poll with waitFor, because loads and database writes finish on other
 * threads.
 */
package com.galnetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;

import com.galnetro.db.RoomDB;
import com.galnetro.db.tbl.BookmarkTbl;
import com.galnetro.ui.bookmark.BookmarkFragment;
import com.galnetro.ui.common.PlayFragment;
import com.galnetro.ui.common.SpeedDialView;
import com.galnetro.ui.kanshu.KanshuFragment;
import com.galnetro.until.Constant;
import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest extends Harness {

    /**
     * Each call runs a fresh query through bg, so tests can poll it inside waitFor; null means no
     * row has been stored for that item yet.
     */
    static BookmarkTbl row() throws Exception {
        return bg(() -> db().bookmarkDao().getOneByKey("Novels", "001"));
    }

    /** Opens the first novel from the read tab and waits until its first page is saved. */
    void openFirstNovel(boolean saved) throws Exception {
        // Taps the cover of the first grid child, which is "The Lighthouse Keeper" with key "001"
        // in the default content.
        grid().getChildAt(0).findViewById(R.id.item_image).performClick();
        waitFor(() -> current() instanceof PlayFragment);
        // With saved false the method returns as soon as the player is current, which suits tests
        // whose download fails, is held back or does not matter.
        if (saved) waitFor(() -> row() != null && row().getLastReadTime() != null);
    }

    /** The speed dial's action buttons (bookmark, rotate, full screen) and then their labels. */
    List<View> actions(Class<?> type) {
        // Buttons and labels are both direct children of the dial, so the class passed in picks
        // between them; passing View.class returns both.
        SpeedDialView dial = view(R.id.speedDialView);
        List<View> views = new ArrayList<>();
        for (int i = 0; i < dial.getChildCount(); i++) {
            View child = dial.getChildAt(i);
            // The main button is left out, so index 0 is the first action (bookmark), 1 is rotate
            // and 2 is full screen.
            if (type.isInstance(child) && child.getId() != R.id.main_fab) views.add(child);
        }
        return views;
    }

    String label(int index) {
        // Depends on the labels being the only TextView children of the dial, kept in the same
        // order as their buttons.
        return ((TextView) actions(TextView.class).get(index)).getText().toString();
    }

    @Test
    public void playerDownloadsThePdfAndSavesTheReadPosition() throws Exception {
        // Adds a bookmarked second item, "002", with no read time yet, so the bookmark tab has a
        // row to open and a later read of it can be detected by its read time becoming non-null.
        bg(() -> { db().bookmarkDao().insert(new BookmarkTbl("Novels", "002", "1", new Date(), 1, null, "Winter Orchard", 2)); return null; });
        start();
        grid();
        // The banner checks further down need the app's show-ad flag to be loaded before the
        // player is built.
        waitFor(() -> "1".equals(app().getShowAd()));
        openFirstNovel(true);
        BookmarkTbl row = row();
        // Opening the novel stores index 1 and a count of 3 but leaves it unbookmarked (mark "0",
        // no mark time); the title comes from the channel item.
        assertEquals(1, row.getLastReadIndex());
        assertEquals(3, row.getCount());
        assertEquals("0", row.getMark());
        assertNull(row.getMarkTime());
        assertEquals("The Lighthouse Keeper", row.getTitle());
        // The download is cached as novel_<id>.pdf in the cache directory, so "001" gives
        // novel_001.pdf, which must begin with the PDF header.
        File pdf = new File(activity.getCacheDir(), "novel_001.pdf");
        assertTrue(new String(Files.readAllBytes(pdf.toPath())).startsWith("%PDF-"));
        assertEquals(View.GONE, view(R.id.progressBar).getVisibility());
        assertEquals("The Lighthouse Keeper", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        ViewGroup slot = view(R.id.ad_view_container);
        assertEquals(View.VISIBLE, slot.getVisibility());
        assertTrue(slot.getChildAt(0) instanceof AdView);

        // The first player stays on the back stack while the bookmarks open another item.
        activity.findViewById(R.id.navigation_bookmark).performClick();
        waitFor(() -> current() instanceof BookmarkFragment);
        RecyclerView list = view(R.id.recycler_view);
        // The first item's row has mark "0", so only the bookmarked "Winter Orchard" entry is
        // expected here.
        waitFor(() -> list.getChildCount() == 1 && text(list.getChildAt(0), R.id.item_title).equals("Winter Orchard"));
        list.getChildAt(0).performClick();
        // Opening an item from the bookmark list also stamps its read time, just as opening it
        // from the read tab does.
        waitFor(() -> bg(() -> db().bookmarkDao().getOneByKey("Novels", "002")).getLastReadTime() != null);
        assertEquals(2, bg(() -> db().bookmarkDao().getOneByKey("Novels", "002")).getCount());
        // The first navigateUp leaves the second player for the bookmark list, and the second
        // returns to the first player, which must resume with its banner still attached.
        nav().navigateUp();
        waitFor(() -> current() instanceof BookmarkFragment);
        nav().navigateUp();
        waitFor(() -> current() instanceof PlayFragment && current().isResumed());
        assertTrue(((ViewGroup) view(R.id.ad_view_container)).getChildAt(0) instanceof AdView);
        activity.findViewById(R.id.exit_button).performClick();
        // The exit button finishes the whole activity, not just the fragment.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bookmarkActionMarksAndUnmarksKeepingTheReadPosition() throws Exception {
        start();
        openFirstNovel(true);
        // Kept so the test can show that toggling the bookmark leaves the read time and index as
        // they were.
        Date read = row().getLastReadTime();
        actions(FloatingActionButton.class).get(0).performClick();
        waitFor(() -> "1".equals(row().getMark()));
        assertNotNull(row().getMarkTime());
        assertEquals(1, row().getLastReadIndex());
        assertEquals(read, row().getLastReadTime());
        // The first label reads "Add bookmark" until the row is marked, then switches to "Remove
        // bookmark", and back again on the next tap.
        waitFor(() -> label(0).equals("Remove bookmark"));
        actions(FloatingActionButton.class).get(0).performClick();
        waitFor(() -> "0".equals(row().getMark()) && label(0).equals("Add bookmark"));
        assertEquals(1, row().getLastReadIndex());
    }

    @Test
    public void failedDownloadShowsTheToastAndBookmarkInsertsTheRow() throws Exception {
        // With the served PDF removed, the download fails, and the player must report it through a
        // toast and hide its spinner.
        Files.delete(content.resolve("single/novel/001.pdf"));
        start();
        openFirstNovel(false);
        waitFor(() -> "加载 PDF 文件失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, view(R.id.progressBar).getVisibility());
        // A failed download stores no read position.
        assertNull(row());
        // Bookmarking without a saved read inserts a new row: mark "1", index 0, no read time, and
        // a count of 3 even though no PDF was loaded.
        actions(FloatingActionButton.class).get(0).performClick();
        waitFor(() -> row() != null);
        assertEquals("1", row().getMark());
        assertEquals(0, row().getLastReadIndex());
        assertNull(row().getLastReadTime());
        assertEquals(3, row().getCount());
    }

    @Test
    public void readingKeepsAnExistingBookmark() throws Exception {
        Date marked = new Date(1000);
        // Pre-existing bookmark with a fixed mark time of 1000 ms, so the test can check that
        // opening the item keeps that exact time.
        bg(() -> { db().bookmarkDao().insert(new BookmarkTbl("Novels", "001", "1", marked, 3, null, "The Lighthouse Keeper", 3)); return null; });
        start();
        // The bookmark lookup is held until the player's view is made.
        synchronized (RoomDB.class) {
            // Holding the RoomDB class monitor makes any other thread that synchronizes on
            // RoomDB.class wait until the player's view exists, so the bookmark state reaches a
            // view that is already built.
            grid().getChildAt(0).findViewById(R.id.item_image).performClick();
            waitFor(() -> current() instanceof PlayFragment && current().getView() != null);
        }
        // The label must reflect the stored mark, and saving the read position must keep mark "1"
        // and its original time while setting index 1.
        waitFor(() -> label(0).equals("Remove bookmark"));
        waitFor(() -> row().getLastReadTime() != null);
        assertEquals(1, row().getLastReadIndex());
        assertEquals("1", row().getMark());
        assertEquals(marked, row().getMarkTime());
    }

    @Test
    public void speedDialOpensAndClosesItsActions() throws Exception {
        start();
        openFirstNovel(false);
        View main = view(R.id.main_fab);
        assertEquals(View.GONE, actions(FloatingActionButton.class).get(0).getVisibility());
        main.performClick();
        // Gives the open and close animations time to finish before visibility and rotation are
        // read.
        idle(500);
        for (View v : actions(View.class)) assertEquals(View.VISIBLE, v.getVisibility());
        // Labels read in button order; the first reads "Add bookmark" because the row has no mark.
        assertEquals(List.of("Add bookmark", "Rotate", "Full screen"), List.of(label(0), label(1), label(2)));
        // An open dial turns the main button 45 degrees; closing it turns it back to 0.
        assertEquals(45f, main.getRotation(), 0.01f);
        main.performClick();
        idle(500);
        for (View v : actions(View.class)) assertEquals(View.GONE, v.getVisibility());
        assertEquals(0f, main.getRotation(), 0.01f);
        main.performClick();
        idle(500);
        // Tapping an action (full screen here) also closes the dial.
        actions(FloatingActionButton.class).get(2).performClick();
        idle(500);
        for (View v : actions(View.class)) assertEquals(View.GONE, v.getVisibility());
        assertEquals(0f, main.getRotation(), 0.01f);
    }

    @Test
    public void leavingDuringTheDownloadDoesNotCrash() throws Exception {
        // Collects exceptions that reach the default handler from any thread; a thread-safe list
        // is used because the crash can come from a background thread.
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        CountDownLatch asked = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        byte[] pdf = Files.readAllBytes(content.resolve("single/novel/001.pdf"));
        // Port 0 lets the system pick a free port, which is read back when the base URL is built.
        HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        slow.createContext("/", exchange -> {
            // The handler signals that the request arrived, then blocks for up to 10 seconds
            // before sending the PDF, so the download stays open while the test leaves the player.
            asked.countDown();
            try (OutputStream out = exchange.getResponseBody()) {
                release.await(10, TimeUnit.SECONDS);
                exchange.sendResponseHeaders(200, pdf.length);
                out.write(pdf);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        slow.start();
        try {
            start();
            grid();
            // Set after the grid has loaded, so only the PDF download goes to the slow server.
            Constant.BASE_URL = "http://127.0.0.1:" + slow.getAddress().getPort() + "/";
            openFirstNovel(false);
            assertTrue(asked.await(10, TimeUnit.SECONDS));
            // Leaves the player while its request is still blocked in the handler.
            nav().navigateUp();
            waitFor(() -> current() instanceof KanshuFragment);
            // Lets the response through after the player is gone and waits 1.5 s for the late
            // result to be delivered; any exception it raises ends up in crashes.
            release.countDown();
            idle(1500);
            assertEquals(List.of(), crashes);
        } finally {
            // Restores the previous handler and stops the server even when an assertion fails.
            Thread.setDefaultUncaughtExceptionHandler(handler);
            slow.stop(0);
        }
    }

    @Test
    public void rotateRecreatesThePlayerWithItsToolbar() throws Exception {
        start();
        openFirstNovel(false);
        // The rotate action only requests landscape; Robolectric does not change the configuration
        // by itself, so the change is applied through the controller.
        actions(FloatingActionButton.class).get(1).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        Configuration land = new Configuration(activity.getResources().getConfiguration());
        land.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(land);
        // The configuration change recreates the activity, so the field is pointed at the new
        // instance before views are looked up.
        activity = controller.get();
        waitFor(() -> current() instanceof PlayFragment && current().getView() != null);
        assertEquals("The Lighthouse Keeper", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        actions(FloatingActionButton.class).get(1).performClick();
        // A second tap on rotate asks for portrait again.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        activity.findViewById(R.id.exit_button).performClick();
        assertTrue(activity.isFinishing());
        // Finishing only marks the activity under Robolectric, so its views still take clicks; the
        // first ImageButton in the toolbar is its up arrow, which must still lead back to the read
        // tab.
        child(activity.findViewById(R.id.toolbar), ImageButton.class).performClick();
        waitFor(() -> current() instanceof KanshuFragment);
    }

    @Test
    public void fullScreenHidesTheBarsAndBringsThemBack() throws Exception {
        start();
        openFirstNovel(true);
        View content = view(R.id.play_container);
        actions(FloatingActionButton.class).get(2).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.nav_view).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.toolbar).getVisibility());
        assertEquals(View.GONE, view(R.id.ad_view_container).getVisibility());
        // In full screen the player's container loses its bottom margin, and the system bars are
        // hidden through the decor view's flags.
        assertEquals(0, ((ViewGroup.MarginLayoutParams) content.getLayoutParams()).bottomMargin);
        assertEquals(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN,
                activity.getWindow().getDecorView().getSystemUiVisibility());
        assertEquals("Exit full screen", label(2));
        actions(FloatingActionButton.class).get(2).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.nav_view).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.toolbar).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.ad_view_container).getVisibility());
        float density = activity.getResources().getDisplayMetrics().density;
        // Leaving full screen puts back a 55 dp margin in pixels, truncated to an int: at density
        // 2.0 that is 110.
        assertEquals((int) (55 * density), ((ViewGroup.MarginLayoutParams) content.getLayoutParams()).bottomMargin);
        assertEquals(0, activity.getWindow().getDecorView().getSystemUiVisibility());
        assertEquals("Full screen", label(2));
    }

    @Test
    public void backArrowReturnsToTheReadTab() throws Exception {
        start();
        openFirstNovel(false);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The up arrow is the toolbar's ImageButton child; tapping it must return to the read
        // tab's destination, not just pop some fragment.
        child(toolbar, ImageButton.class).performClick();
        waitFor(() -> current() instanceof KanshuFragment);
        assertEquals(R.id.navigation_kanshu, nav().getCurrentDestination().getId());
    }
}
