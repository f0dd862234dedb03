/*
 * Starts SplashActivity the way the launcher would and checks its home screen. It waits until the
 * recycler strip holds items from the server and its first thumbnail has a drawable, then lays out
 * the whole window, prints the visible view tree, writes a PNG snapshot and checks that the main
 * buttons are shown. describe walks the hierarchy for the printout.
 */
package com.selsaren.lilpump.photoeditor.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selsaren.lilpump.photoeditor.free.Activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.StubServer;

/** The app's start: SplashActivity comes up through the manifest, talks to the stand-in server and shows its buttons. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class AppStartTest {

    @Test
    public void homeScreenStarts() throws Exception {
        // The server is stopped in finally, so a failed wait still releases it.
        StubServer server = TestSupport.startServer();
        try {
            // setup() runs create, start and resume and makes the window visible, which isShown
            // needs later.
            SplashActivity home = Robolectric.buildActivity(SplashActivity.class).setup().get();
            RecyclerView strip = home.findViewById(R.id.recyclerView);
            // The items arrive asynchronously, so the test polls instead of checking once.
            TestSupport.waitFor(() -> strip.getAdapter() != null && strip.getAdapter().getItemCount() > 0);
            ImageView firstThumbnail = strip.getChildAt(0).findViewById(R.id.thumbnail);
            TestSupport.waitFor(() -> firstThumbnail.getDrawable() != null);
            View root = home.getWindow().getDecorView();
            // 1080x1920 px is the configured 360x640 dp screen at xxhdpi's 3x, so the snapshot has
            // the device's size.
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            System.out.println("Home screen shows:");
            describe(home.findViewById(android.R.id.content), "  ");
            Bitmap shot = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
            root.draw(new android.graphics.Canvas(shot));
            // The path is relative to the working directory of the test run.
            File png = new File("target/home-screen.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                shot.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Picture of the home screen: " + png.getAbsolutePath());

            for (int id : new int[]{R.id.imgMenu, R.id.imgStart, R.id.img_lets_start, R.id.imgWhatsDp, R.id.imgSavedPhoto,
                    R.id.img_ideas, R.id.img_save_photo, R.id.img_more_app, R.id.img_rate_us}) {
                assertTrue(home.findViewById(id).isShown());
            }
            // Exactly two items are expected in the strip.
            assertEquals(2, strip.getAdapter().getItemCount());
        } finally {
            server.stop();
        }
    }

    /**
     * Prints one line per visible view, indented two more spaces per level. A view that is not
     * VISIBLE is skipped together with its whole subtree.
     */
    private static void describe(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        // Views without an id (NO_ID is -1) are printed without a name.
        String name = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + " " + name + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
