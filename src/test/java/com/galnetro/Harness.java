/*
 * Test base class. Before each test it copies stubs/content into a temporary folder, serves it and
 * points Constant.BASE_URL there, so a test may delete or rewrite files freely; after each test it
 * tears down the activity, the server, the database singleton and Glide. Its helpers drive
 * Robolectric's paused main looper in small steps while sleeping in real time, so background
 * threads such as Retrofit and Room calls can finish and post their results.
 */
package com.galnetro;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.galnetro.bean.QApp;
import com.galnetro.db.RoomDB;
import com.galnetro.until.Constant;

import contentserver.ContentServer;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Serves a copy of stubs/content/ for each test and starts the app against it. */
abstract class Harness {
    /**
     * A condition for waitFor; it may throw, so it can query the database through bg.
     */
    interface Check {
        boolean ok() throws Exception;
    }

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    Path content;
    ContentServer server;
    ActivityController<MainActivity> controller;
    MainActivity activity;

    @Before
    public void serve() throws Exception {
        content = tmp.getRoot().toPath();
        Path from = Paths.get("stubs/content");
        try (Stream<Path> files = Files.walk(from)) {
            for (Path f : (Iterable<Path>) files::iterator) {
                // Resolved by the relative string so that the root itself maps to content.
                // Files.walk yields each directory before its files, so targets exist before they
                // are copied into.
                Path to = content.resolve(from.relativize(f).toString());
                if (Files.isDirectory(f)) Files.createDirectories(to);
                else Files.copy(f, to);
            }
        }
        server = ContentServer.start(content);
        // Set before the activity starts, because createRetrofit reads this value when it builds.
        Constant.BASE_URL = server.url();
    }

    @After
    public void stop() throws Exception {
        // Tests that press exit have already finished the activity, so only a running one is
        // driven through pause, stop and destroy.
        if (controller != null && !activity.isFinishing()) controller.pause().stop().destroy();
        server.close();
        Field field = RoomDB.class.getDeclaredField("instance");
        field.setAccessible(true);
        RoomDB db = (RoomDB) field.get(null);
        if (db != null) db.close();
        // Closing and clearing the private singleton makes the next test's getInstance build a new
        // database instead of reusing a closed one.
        field.set(null, null);
        Glide.tearDown();
    }

    void write(String path, String text) throws Exception {
        Files.writeString(content.resolve(path), text);
    }

    /**
     * The database is opened first: MainActivity's two app data threads race (as its comments
     * say), and a database created on the first read lets the server's reply win that race.
     */
    MainActivity start() throws Exception {
        bg(() -> db().getOpenHelper().getWritableDatabase());
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        return activity;
    }

    static QApp app() {
        return (QApp) RuntimeEnvironment.getApplication();
    }

    static RoomDB db() {
        return RoomDB.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Runs database work off the main thread, as Room asks. */
    static <T> T bg(Callable<T> work) throws Exception {
        // A new executor for each call; waiting longer than 10 seconds throws TimeoutException.
        return Executors.newSingleThreadExecutor().submit(work).get(10, TimeUnit.SECONDS);
    }

    static void idle(long ms) throws Exception {
        // Advances the main looper in 50 ms steps, so idle(500) runs 10 steps and sleeps about 100
        // ms of real time.
        for (long t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    static void waitFor(Check check) throws Exception {
        long deadline = System.currentTimeMillis() + 20000;
        while (!check.ok()) {
            // Fails the test after 20 seconds of real time.
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    NavController nav() {
        return Navigation.findNavController(activity, R.id.nav_host_fragment_activity_main);
    }

    Fragment current() {
        // The nav host's primary navigation fragment is the destination currently shown.
        return activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment_activity_main)
                .getChildFragmentManager().getPrimaryNavigationFragment();
    }

    <T extends View> T view(int id) {
        return current().requireView().findViewById(id);
    }

    /** The read tab's grid of the shown channel, once it holds laid out items. */
    RecyclerView grid() throws Exception {
        waitFor(() -> {
            RecyclerView grid = view(R.id.recycler_view);
            return grid != null && grid.isShown() && grid.getChildCount() > 0;
        });
        return view(R.id.recycler_view);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static View child(ViewGroup group, Class<?> type) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (type.isInstance(group.getChildAt(i))) return group.getChildAt(i);
        }
        // Checks direct children only; returns null when none has the type.
        return null;
    }
}
