/*
 * A manual launch check rather than an assertion test. It serves stubs/content directly, starts
 * MainActivity, waits for the read tab's grid, then renders the window and prints the toolbar
 * title, the tab names and the grid item texts. It asserts nothing, so a slow start still ends at
 * the deadline and prints whatever is shown.
 */
package com.galnetro;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galnetro.until.Constant;
import com.google.android.material.tabs.TabLayout;

import contentserver.ContentServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as Android does, against the content server stand-in serving stubs/content/:
 * {@code mvn test -Dtest=Launch}. It prints what the screen shows and saves it as
 * target/launch.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void launch() throws Exception {
        // Serves stubs/content itself rather than a copy, since nothing here writes to it; the
        // server closes when the block ends.
        try (ContentServer server = ContentServer.start(Paths.get("stubs/content"))) {
            Constant.BASE_URL = server.url();
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            RecyclerView grid = activity.findViewById(R.id.recycler_view);
            long deadline = System.currentTimeMillis() + 20000;
            // Stops at the first laid-out child or after 20 seconds, without failing in the latter
            // case.
            while ((grid.getAdapter() == null || grid.getChildCount() == 0) && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(50);
            }
            for (int i = 0; i < 20; i++) { // let the covers arrive
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(50);
            }
            View screen = activity.getWindow().getDecorView();
            // NATIVE graphics mode makes this draw real pixels; the bitmap takes the decor view's
            // laid-out size.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            File png = new File("target/launch.png");
            try (OutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality of 100 is ignored.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }

            System.out.println("Toolbar: " + ((TextView) activity.findViewById(R.id.title)).getText());
            TabLayout tabs = activity.findViewById(R.id.tab_layout);
            for (int i = 0; i < tabs.getTabCount(); i++) {
                System.out.println("Tab: " + tabs.getTabAt(i).getText());
            }
            for (int i = 0; i < grid.getChildCount(); i++) {
                // Prints only the laid-out children, not every item the adapter holds.
                System.out.println("Item: " + ((TextView) grid.getChildAt(i).findViewById(R.id.item_text)).getText());
            }
            System.out.println("Screen saved: " + png.getAbsolutePath());
        }
    }
}
