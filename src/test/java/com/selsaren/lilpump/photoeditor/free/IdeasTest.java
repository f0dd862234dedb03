/*
 * Robolectric tests for the ideas feature: the category dialog on the home screen, the six-slot
 * ideaGrid with paging, and the IdeaWall full image with download, delete, wallpaper and share.
 * Most tests reach a screen through grid(i) and wall(i), which launch home, grant storage and
 * follow the real intents, so they need the stub server rule serving the love category's numbered
 * images. Images are compared by one sampled pixel against the served files, and loading is judged
 * by the progress bars turning GONE. Downloads are checked against the app's save directory and
 * byte-compared with the served file.
 */
package com.selsaren.lilpump.photoeditor.free;

import static org.junit.Assert.*;
import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static com.selsaren.lilpump.photoeditor.free.TestSupport.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.cache.MemoryCache;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.selsaren.lilpump.photoeditor.free.Activity.SplashActivity;
import com.selsaren.lilpump.photoeditor.free.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.selsaren.lilpump.photoeditor.free.Idea.IdeaWall;
import com.selsaren.lilpump.photoeditor.free.Idea.ideaGrid;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

/** Ideas: category dialog, six-image grid and paging, full image with download, delete, wallpaper, share. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IdeasTest {
    /**
     * SLOTS and BARS pair by index: BARS[i] is the progress bar of grid slot SLOTS[i].
     */
    private static final int[] SLOTS = {R.id.frmImage01, R.id.frmImage02, R.id.frmImage03, R.id.frmImage04, R.id.frmImage05, R.id.frmImage06};
    private static final int[] BARS = {R.id.progressBar01, R.id.progressBar02, R.id.progressBar03, R.id.progressBar04, R.id.progressBar05, R.id.progressBar06};
    /**
     * Category rows in dialog order, whose url_path values are love, English, hug and Hindi.
     */
    private static final int[] ROWS = {R.id.ll_love, R.id.ll_english, R.id.ll_hug, R.id.ll_hindi};
    @Rule
    public final Server server = new Server();

    private static Dialog ideaDialog(SplashActivity home, int button) throws Exception {
        // The previous dialog is remembered so the wait ends only when a different dialog has
        // appeared.
        Dialog before = ShadowDialog.getLatestDialog();
        home.findViewById(button).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != before);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** Home screen, ideas button, category i of the dialog. */
    private static ideaGrid grid(int i) throws Exception {
        grantStorage();
        SplashActivity home = launch(SplashActivity.class);
        ideaDialog(home, R.id.img_ideas).findViewById(ROWS[i]).performClick();
        return next(home, ideaGrid.class);
    }

    private static int vis(Activity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    /**
     * Waits until every given progress bar is GONE, meaning all their images finished loading or
     * failed.
     */
    private static void waitLoaded(Activity a, int... bars) throws Exception {
        waitFor(() -> {
            for (int bar : bars) if (vis(a, bar) != GONE) return false;
            return true;
        });
    }

    /** The image number slot i holds, from the IdeaWall intent its click starts. */
    private static int slot(ideaGrid grid, int i) {
        grid.findViewById(SLOTS[i]).performClick();
        // Returns -1 when the started intent carries no "imgposition".
        return shadowOf(grid).getNextStartedActivity().getIntExtra("imgposition", -1);
    }

    private static ImageView image(ideaGrid grid, int i) {
        return (ImageView) ((ViewGroup) grid.findViewById(SLOTS[i])).getChildAt(0);
    }

    private static void page(ideaGrid grid, int button, int times) {
        for (int i = 0; i < times; i++) grid.findViewById(button).performClick();
    }

    private static File served(int n) {
        // Image n of the love category as the stub server stores it, named "1 (n).jpg".
        return new File("stubs/stubserver/www/idea/love/1 (" + n + ").jpg");
    }

    /** Whether the view shows served image n (solid colours, RGB 565 in Glide). */
    private static boolean shows(ImageView view, int n) {
        Drawable d = view.getDrawable();
        // Glide may wrap the result in a cross-fade TransitionDrawable; layer 1 is the image being
        // faded in.
        if (d instanceof TransitionDrawable) d = ((TransitionDrawable) d).getDrawable(1);
        if (!(d instanceof GlideBitmapDrawable)) return false;
        int a = ((GlideBitmapDrawable) d).getBitmap().getPixel(8, 8);
        int b = BitmapFactory.decodeFile(served(n).getPath()).getPixel(8, 8);
        // Compares blue, green and red at pixel 8,8 with a tolerance of 12 per channel and ignores
        // alpha; a 565 bitmap keeps 5 or 6 bits per channel, so exact equality would fail.
        for (int i = 0; i < 24; i += 8) if (Math.abs((a >> i & 255) - (b >> i & 255)) > 12) return false;
        return true;
    }

    /** The full image of grid slot i (image i + 1). */
    private static IdeaWall wall(int i) throws Exception {
        ideaGrid grid = grid(0);
        grid.findViewById(SLOTS[i]).performClick();
        IdeaWall wall = next(grid, IdeaWall.class);
        waitLoaded(wall, R.id.progress);
        return wall;
    }

    /** Clicks a button that downloads image 1; returns the new file. */
    private static File download(IdeaWall wall, int button) throws Exception {
        File dir = new File(AppUtils.getSaveDirectory(wall, true));
        // The file count is taken before the click so the check can require exactly one new file.
        int n = dir.list().length;
        wall.findViewById(button).performClick();
        assertEquals(VISIBLE, vis(wall, R.id.progress00));
        waitLoaded(wall, R.id.progress00);
        assertEquals(n + 1, dir.list().length);
        assertEquals(wall.getString(R.string.Downloaded_successfully), ShadowToast.getTextOfLatestToast());
        // The saved name ends in "_01.jpg" for image 1, and its bytes must equal the served file.
        File file = dir.listFiles((d, name) -> name.endsWith("_01.jpg"))[0];
        assertArrayEquals(Files.readAllBytes(served(1).toPath()), Files.readAllBytes(file.toPath()));
        return file;
    }

    @Test
    public void ideaDialogAfterStorageOpensCategories() throws Exception {
        SplashActivity home = launch(SplashActivity.class);
        home.findViewById(R.id.img_ideas).performClick();
        // Without storage, the ideas button first asks for permission with code 201; the grant
        // result then opens the dialog.
        waitFor(() -> shadowOf(home).getLastRequestedPermission() != null);
        assertEquals(201, shadowOf(home).getLastRequestedPermission().requestCode);
        grantStorage();
        home.onRequestPermissionsResult(201, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{0});
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.iv_close_dialog).performClick();
        assertFalse(dialog.isShowing());
        String[] paths = {"love", "English", "hug", "Hindi"};
        for (int i = 0; i < 4; i++) {
            // The ideas and WhatsDp buttons open the same dialog; even rounds use one and odd
            // rounds the other.
            dialog = ideaDialog(home, i % 2 == 0 ? R.id.img_ideas : R.id.imgWhatsDp);
            dialog.findViewById(ROWS[i]).performClick();
            assertFalse(dialog.isShowing());
            Intent intent = shadowOf(home).getNextStartedActivityForResult().intent;
            assertEquals(ideaGrid.class.getName(), intent.getComponent().getClassName());
            assertEquals(paths[i], intent.getStringExtra("url_path"));
        }
    }

    @Test
    public void gridPagesOpensWallBackClearsMemory() throws Exception {
        ideaGrid grid = grid(0);
        waitLoaded(grid, BARS);
        for (int i = 0; i < 6; i++) assertTrue(shows(image(grid, i), i + 1));
        page(grid, R.id.frm_next, 1);
        // While the next page loads, bars 2 to 6 are visible.
        for (int i = 1; i < 6; i++) assertEquals(VISIBLE, vis(grid, BARS[i]));
        waitLoaded(grid, BARS);
        assertTrue(shows(image(grid, 0), 7));
        // On page two only slot 1 gets an image (7); the other slots stay empty.
        for (int i = 1; i < 6; i++) assertNull(image(grid, i).getDrawable());
        grid.findViewById(R.id.frmImage03).performClick();
        Intent intent = shadowOf(grid).getNextStartedActivity();
        assertEquals(IdeaWall.class.getName(), intent.getComponent().getClassName());
        // Page two starts at image 7, so its third slot is image 9.
        assertEquals(9, intent.getIntExtra("imgposition", 0));
        // The wall receives the URL prefix up to "1%20(", the image number is not part of it.
        assertEquals(server.baseUrl() + "/idea/love/1%20(", intent.getStringExtra("imgurl_name"));
        // Glide's memory cache is read by reflection so the test can see back clear it.
        MemoryCache cache = ReflectionHelpers.getField(Glide.get(grid), "memoryCache");
        assertTrue(cache.getCurrentSize() > 0);
        grid.onBackPressed();
        assertEquals(0, cache.getCurrentSize());
    }

    @Test
    public void pagingLastPageWrapAroundMaxima() throws Exception {
        ideaGrid grid = grid(0);
        page(grid, R.id.frm_next, 14);
        // Fourteen nexts from page one reach page fifteen, whose last slot is 15 x 6 = 90, the
        // last love image.
        assertEquals(90, slot(grid, 5));
        waitLoaded(grid, BARS);
        // Next on the last page wraps to image 1, and previous from page two returns there.
        page(grid, R.id.frm_next, 1);
        assertEquals(1, slot(grid, 0));
        waitLoaded(grid, BARS);
        assertTrue(shows(image(grid, 0), 1));
        page(grid, R.id.frm_next, 1);
        assertEquals(7, slot(grid, 0));
        page(grid, R.id.frm_previous, 1);
        assertEquals(1, slot(grid, 0));

        // Last image per category in ROWS order; previous from page one wraps to the last page,
        // whose slots run from max - 5 to max, e.g. 85 to 90 for love.
        int[] maxima = {90, 144, 144, 60};
        for (int i = 0; i < 4; i++) {
            grid = grid(i);
            waitLoaded(grid, BARS);
            page(grid, R.id.frm_previous, 1);
            assertEquals(VISIBLE, vis(grid, R.id.progressBar01));
            assertEquals(maxima[i] - 5, slot(grid, 0));
            assertEquals(maxima[i], slot(grid, 5));
            page(grid, R.id.frm_next, 1);
            assertEquals(1, slot(grid, 0));
        }
    }

    @Test
    public void wallShowsImageAndSteps() throws Exception {
        IdeaWall wall = wall(1);
        ImageView photo = wall.findViewById(R.id.imgFullPhoto);
        assertTrue(shows(photo, 2));
        wall.findViewById(R.id.img_next).performClick();
        // Stepping shows the progress bar until the new image arrives; next and previous move by
        // one image.
        assertEquals(VISIBLE, vis(wall, R.id.progress));
        waitLoaded(wall, R.id.progress);
        assertTrue(shows(photo, 3));
        wall.findViewById(R.id.img_previous).performClick();
        waitLoaded(wall, R.id.progress);
        assertTrue(shows(photo, 2));
    }

    @Test
    public void downloadThenDeleteLeavesNoFile() throws Exception {
        IdeaWall wall = wall(0);
        File file = download(wall, R.id.frmDownload);
        // After a download the download button hides and delete shows; delete removes the file and
        // swaps them back.
        assertEquals(GONE, vis(wall, R.id.frmDownload));
        assertEquals(VISIBLE, vis(wall, R.id.frmdelete));
        wall.findViewById(R.id.frmdelete).performClick();
        assertFalse(file.exists());
        assertEquals(VISIBLE, vis(wall, R.id.frmDownload));
        assertEquals(GONE, vis(wall, R.id.frmdelete));
        assertEquals(wall.getString(R.string.Deleted_successfully), ShadowToast.getTextOfLatestToast());
        // Previous from image 1 wraps to the last image; its download fails, so the toast reports
        // failure and the buttons stay as they were.
        wall.findViewById(R.id.img_previous).performClick(); // the last image, which the server lacks
        wall.findViewById(R.id.frmDownload).performClick();
        waitLoaded(wall, R.id.progress00);
        assertEquals(wall.getString(R.string.failed_to_save), ShadowToast.getTextOfLatestToast());
        assertEquals(VISIBLE, vis(wall, R.id.frmDownload));
        assertEquals(GONE, vis(wall, R.id.frmdelete));
    }

    @Test
    @Config(shadows = TestSupport.Scanner.class)
    public void setAsWallpaperAfterScan() throws Exception {
        IdeaWall wall = wall(0);
        File file = download(wall, R.id.frmSetAsWallpaper);
        // The downloaded file is handed to the scanner, and no activity starts until the scan
        // completes.
        assertEquals(file.getPath(), Scanner.last());
        assertNull(shadowOf(wall).getNextStartedActivity());
        Uri uri = Uri.parse("content://media/7");
        // Completing the scan with a content Uri starts a "Set as:" chooser for ACTION_ATTACH_DATA
        // on that Uri.
        Scanner.complete(uri);
        Intent chooser = shadowOf(wall).getNextStartedActivity();
        assertEquals("Set as:", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE));
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals(uri, attach.getData());
    }

    @Test
    public void shareDownloadsThenSharesFile() throws Exception {
        shareablePictures();
        IdeaWall wall = wall(0);
        File file = download(wall, R.id.action_bar_icon_downloand);
        // Share downloads first, then starts a chooser for a result whose wrapped send has the
        // file name as subject and a stream Uri that reads back the same bytes.
        Intent send = shadowOf(wall).getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(file.getName(), send.getStringExtra(Intent.EXTRA_SUBJECT));
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertArrayEquals(Files.readAllBytes(file.toPath()),
                wall.getContentResolver().openInputStream(stream).readAllBytes());
    }

    @Test
    public void offlineShowsConnectionDialog() throws Exception {
        IdeaWall wall = wall(0);
        goOffline();
        // Going offline after the wall has loaded; none of the three buttons may add a file, even
        // after the looper drains.
        int files = new File(AppUtils.getSaveDirectory(wall, true)).list().length;
        for (int button : new int[]{R.id.frmDownload, R.id.frmSetAsWallpaper, R.id.action_bar_icon_downloand}) {
            wall.findViewById(button).performClick();
            assertConnectionDialog();
        }
        idle();
        assertEquals(files, new File(AppUtils.getSaveDirectory(wall, true)).list().length);
        // An ideas grid opened offline shows the same dialog and loads no image into its first
        // slot.
        ideaGrid grid = grid(0);
        assertConnectionDialog();
        idle();
        assertNull(image(grid, 0).getDrawable());
    }

    private static void assertConnectionDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("No connection", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        // Dismissing matters: a later check on the latest dialog then passes only if a new dialog
        // was shown.
        dialog.dismiss();
    }
}
