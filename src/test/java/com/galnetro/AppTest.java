/*
 * Robolectric tests of the app shell through Harness. Each test starts MainActivity against a
 * fresh copy of the served content, then checks the bottom navigation, the read tab's toolbar, and
 * how the app data moves between the server's appData.json, row 1 of app_data and QApp. The app
 * data tests change one source before start, by deleting or rewriting appData.json or inserting
 * row 1, and then wait for the others to follow. The last test checks the R classes against the
 * resources Robolectric loaded.
 */
package com.galnetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galnetro.db.tbl.AppDataTbl;
import com.galnetro.ui.bookmark.BookmarkFragment;
import com.galnetro.ui.kanshu.KanshuFragment;
import com.galnetro.ui.setting.SettingFragment;
import com.galnetro.until.Constant;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppTest extends Harness {

    @Test
    public void opensOnTheReadTabWithToolbarAndThreeTabs() throws Exception {
        // grid() waits until the first channel's items are laid out, so the toolbar has been set
        // by the time it is checked.
        start();
        grid();
        assertTrue(activity.getApplication() instanceof com.galnetro.bean.QApp);
        assertEquals(R.id.navigation_kanshu, nav().getCurrentDestination().getId());
        assertTrue(current() instanceof KanshuFragment);
        assertEquals("Novels", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.exit_button).getVisibility());
        Menu menu = ((BottomNavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        assertEquals(3, menu.size());
        assertEquals(R.id.navigation_kanshu, menu.getItem(0).getItemId());
        assertEquals(R.id.navigation_bookmark, menu.getItem(1).getItemId());
        assertEquals(R.id.navigation_setting, menu.getItem(2).getItemId());
        activity.findViewById(R.id.exit_button).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bottomNavigationSwitchesTabsAndIgnoresTheCurrentOne() throws Exception {
        start();
        grid();
        activity.findViewById(R.id.navigation_bookmark).performClick();
        waitFor(() -> current() instanceof BookmarkFragment);
        activity.findViewById(R.id.navigation_setting).performClick();
        waitFor(() -> current() instanceof SettingFragment);
        Fragment settings = current();
        // Clicking the tab already shown must not navigate: idle gives any navigation time to run,
        // and the same fragment instance must remain.
        activity.findViewById(R.id.navigation_setting).performClick();
        idle(500);
        assertSame(settings, current());
        activity.findViewById(R.id.navigation_kanshu).performClick();
        waitFor(() -> current() instanceof KanshuFragment);
    }

    @Test
    public void firstRunStoresTheDefaultsInRowOneAndQApp() throws Exception {
        // Without appData.json the server fetch fails, so only the defaults path runs. Setting
        // stale first proves that QApp is written again during start, not left over from
        // Application.onCreate.
        Files.delete(content.resolve("appData.json"));
        app().setAboutAd("stale");
        start();
        waitFor(() -> bg(() -> db().appDataDao().getOneById(1)) != null && Constant.ABOUT_AD.equals(app().getAboutAd()));
        AppDataTbl row = bg(() -> db().appDataDao().getOneById(1));
        assertEquals(Constant.SHOW_AD, row.getShowAd());
        assertEquals(Constant.AD_CODE, row.getAdCode());
        assertEquals(Constant.AP_VERSION, row.getApVersion());
        assertEquals(Constant.STOP_OLD_VERSION, row.getStopOldVersion());
        assertEquals(Constant.SHOW_AD, app().getShowAd());
    }

    @Test
    public void laterRunLoadsRowOneIntoQApp() throws Exception {
        Files.delete(content.resolve("appData.json"));
        // Row 1 exists before start, and with no server file its values must reach QApp unchanged.
        bg(() -> { db().appDataDao().insert(new AppDataTbl(1, "1", "<p>saved</p>", "code-9", "2.0", "1")); return null; });
        start();
        waitFor(() -> "<p>saved</p>".equals(app().getAboutAd()));
        assertEquals("1", app().getShowAd());
        assertEquals("code-9", app().getAdCode());
        assertEquals("2.0", app().getApVersion());
        assertEquals("1", app().getStopOldVersion());
    }

    @Test
    public void serverAppDataReplacesRowOneAndQApp() throws Exception {
        start();
        // The served appData.json carries apVersion 1.1, unlike the default 1.0, so that value
        // shows the server reply has been applied.
        waitFor(() -> "1.1".equals(app().getApVersion()));
        AppDataTbl row = bg(() -> db().appDataDao().getOneById(1));
        assertEquals("1.1", row.getApVersion());
        assertEquals("1", row.getShowAd());
        assertEquals("ca-app-pub-0000000000000000/0000000000", row.getAdCode());
        assertEquals(row.getAboutAd(), app().getAboutAd());
        assertEquals("1", app().getShowAd());
    }

    @Test
    public void malformedServerAppDataLeavesRowOneAndQApp() throws Exception {
        // A JSON object cut off mid-value, so parsing fails; idle gives the fetch time to fail
        // before the test checks that row 1 and QApp still hold the inserted values.
        write("appData.json", "{\"showAd\": \"1\", \"aboutAd\": ");
        bg(() -> { db().appDataDao().insert(new AppDataTbl(1, "0", "<p>kept</p>", "", "1.0", "0")); return null; });
        start();
        grid();
        idle(2000);
        assertEquals("<p>kept</p>", app().getAboutAd());
        assertEquals("0", app().getShowAd());
        assertEquals("<p>kept</p>", bg(() -> db().appDataDao().getOneById(1)).getAboutAd());
    }

    /** Every number of the committed R classes names the resource that the build compiled. */
    @Test
    public void committedRClassesMatchTheCompiledResources() throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        int checked = 0;
        for (Class<?> r : new Class<?>[] {R.class, androidx.recyclerview.R.class}) {
            for (Class<?> type : r.getDeclaredClasses()) {
                // Styleable fields include attribute indexes, which are not resource ids and
                // cannot be looked up; anim is skipped as well.
                if (type.getSimpleName().equals("styleable") || type.getSimpleName().equals("anim")) continue;
                for (Field f : type.getDeclaredFields()) {
                    if (!Modifier.isStatic(f.getModifiers()) || f.getType() != int.class) continue;
                    int id = f.getInt(null);
                    String where = r.getName() + "." + type.getSimpleName() + "." + f.getName();
                    assertEquals(where, type.getSimpleName(), res.getResourceTypeName(id));
                    // Resource names with dots appear in R with underscores, so the entry name is
                    // mapped the same way before comparing; for example, a style named A.B is the
                    // field A_B.
                    assertEquals(where, f.getName(), res.getResourceEntryName(id).replace('.', '_'));
                    checked++;
                }
            }
        }
        // Pins the number of fields compared, so a field gained or lost in either R class fails
        // here even when every remaining one matches.
        assertEquals(121, checked);
    }
}
