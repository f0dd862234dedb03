/*
 * Drives the saved-images grid and the full-screen viewer through the real home-screen navigation,
 * under Robolectric. save() writes solid-colour bitmaps through AppUtils.saveBitmap and gives them
 * modification times one second apart, so list index i is also the expected display position and
 * shows color(i). assertPage and show then tell which image a slot or the viewer holds by reading
 * one pixel and the slot's FrameImageInfo tag. The ImageLoader singleton is shared by every test.
 * Some tests pause it to catch the spinners and disabled buttons that appear before loading ends,
 * so setUp clears its memory cache and tearDown resumes it.
 */
package com.selsaren.lilpump.photoeditor.free;

import static org.junit.Assert.*;
import static com.selsaren.lilpump.photoeditor.free.TestSupport.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selsaren.lilpump.photoeditor.free.Activity.ImageViewsActivity;
import com.selsaren.lilpump.photoeditor.free.Activity.MyWorksActivity;
import com.selsaren.lilpump.photoeditor.free.Activity.SplashActivity;
import com.selsaren.lilpump.photoeditor.free.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.selsaren.lilpump.photoeditor.free.CommonDataUtils.stickerview.model.FrameImageInfo;
import com.selsaren.lilpump.photoeditor.free.CommonDataUtils.stickerview.uri.UriUtils;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.*;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** My Works and the saved-image viewer, reached from the home screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi", shadows = TestSupport.Scanner.class)
public class MyWorksTest {
    @Rule
    public final Server server = new Server();
    /**
     * Process-wide singleton, so a pause or a cached bitmap from one test would leak into the next
     * without setUp and tearDown.
     */
    private final ImageLoader uil = ImageLoader.getInstance();
    /**
     * Absolute paths in save order; paths.get(i) holds an image filled with color(i). A fresh list
     * per test because JUnit creates a new instance per test method.
     */
    private final List<String> paths = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        shareablePictures();
        grantStorage();
        // Forces each test's images to be decoded again rather than served from bitmaps cached by
        // an earlier test.
        uil.clearMemoryCache();
    }

    @After
    public void tearDown() {
        // Runs even when an assertion fails between pause() and resume(), so the next test never
        // starts with a paused loader.
        uil.resume();
    }

    /**
     * Opaque colour per index, e.g. i = 9 gives rgb(180, 75, 90). Color.rgb always sets full
     * alpha, so no image pixel can equal the 0 that shown() returns for an empty view.
     */
    private static int color(int i) {
        return Color.rgb(20 * i, 255 - 20 * i, 90);
    }

    /** Saves n images as the app does; saved order is list order (older mtime for later ones). */
    private void save(int n) {
        // Truncated to whole seconds so the one-second steps below stay distinct even where file
        // times are kept at second resolution. Image 0 gets t and image 2 gets t - 2000 ms, making
        // later images older.
        long t = System.currentTimeMillis() / 1000 * 1000;
        for (int i = 0; i < n; i++) {
            Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            b.eraseColor(color(i));
            // Names run p00, p01, …; the name is the tie-breaker that
            // savedImagesNewestFirstThenByName relies on.
            String p = AppUtils.saveBitmap(app(), b, String.format("p%02d", i), 100, "png");
            new File(p).setLastModified(t - i * 1000L);
            paths.add(p);
        }
    }

    private MyWorksActivity myWorks() {
        SplashActivity home = launch(SplashActivity.class);
        click(home, R.id.imgSavedPhoto);
        MyWorksActivity works = next(home, MyWorksActivity.class);
        idle();
        return works;
    }

    /**
     * Yields 0 when the view has no bitmap drawable yet, and otherwise pixel (1, 1), which for a
     * solid image is the image's colour.
     */
    private static int shown(ImageView v) {
        Bitmap b = v.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) v.getDrawable()).getBitmap() : null;
        return b == null ? 0 : b.getPixel(1, 1);
    }

    /**
     * Builds ids such as image01 or progressBar03 from a zero-based slot, so s = 0 gives
     * "image01". It only works for s below 9, which is all a page holds.
     */
    private static View slot(Activity a, String name, int s) {
        return a.findViewById(a.getResources().getIdentifier(name + "0" + (s + 1), "id", a.getPackageName()));
    }

    /** Slots show images first..first+count-1, the rest are empty, spinners are hidden. */
    private void assertPage(Activity a, String label, int first, int count) throws Exception {
        // Checks all nine slots: the first count show and are tagged with the matching image, and
        // the others are empty and untagged.
        for (int s = 0; s < 9; s++) {
            ImageView v = (ImageView) slot(a, "image", s);
            int want = s < count ? color(first + s) : 0;
            // Polled because thumbnails load asynchronously through the ImageLoader.
            waitFor(() -> shown(v) == want);
            FrameImageInfo tag = (FrameImageInfo) v.getTag();
            assertEquals(s < count ? paths.get(first + s) : null, tag == null ? null : tag.filePath);
            assertEquals(View.GONE, slot(a, "progressBar", s).getVisibility());
        }
        assertEquals(label, ((TextView) a.findViewById(R.id.txt_page)).getText().toString());
    }

    @Test
    public void savedImagesNewestFirstThenByName() throws Exception {
        save(3);
        // Gives image 2 the same time as image 0, so only the name can separate them: p00 before
        // p02, then the older p01.
        new File(paths.get(2)).setLastModified(new File(paths.get(0)).lastModified());
        new File(AppUtils.getSaveDirectory(app(), false), "notes.txt").createNewFile();
        List<FrameImageInfo> list = AppUtils.getSavedImages();
        assertEquals(3, list.size());  // notes.txt left out
        assertEquals(paths.get(0), list.get(0).filePath);
        assertEquals(paths.get(2), list.get(1).filePath);
        assertEquals(paths.get(1), list.get(2).filePath);
        assertEquals("file://" + paths.get(1), UriUtils.toFileUri(app(), list.get(2)));
    }

    /**
     * The memory cache is emptied so the full photo has to load again; with the loader paused, the
     * viewer then stays unloaded long enough to observe.
     */
    private ImageViewsActivity viewer(MyWorksActivity w, int s) {
        uil.clearMemoryCache();
        // Robolectric's checkedPerformClick fails the test instead of clicking when the slot
        // cannot be clicked.
        shadowOf(slot(w, "image", s)).checkedPerformClick();
        return next(w, ImageViewsActivity.class);
    }

    private static void show(ImageViewsActivity v, int c) throws Exception {
        waitFor(() -> shown(v.findViewById(R.id.imgFullPhoto)) == c);
    }

    /**
     * Counts how many of the three action buttons are enabled, from 0 to 3.
     */
    private static int enabled(Activity v) {
        int n = 0;
        for (int id : new int[]{R.id.frmShare, R.id.frmDownload, R.id.frmSetAsWallpaper}) n += v.findViewById(id).isEnabled() ? 1 : 0;
        return n;
    }

    /**
     * Builds one touch event carrying a pointer per x value. Pointer ids equal their index and
     * every pointer sits at y = 400, so only horizontal spread changes.
     */
    private static void touch(View v, int action, float... xs) {
        MotionEvent.PointerProperties[] p = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] c = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            p[i] = new MotionEvent.PointerProperties();
            p[i].id = i;
            c[i] = new MotionEvent.PointerCoords();
            c[i].x = xs[i];
            c[i].y = 400;
        }
        long t = SystemClock.uptimeMillis();
        // Down time and event time are both now; the event goes straight to the view's
        // dispatchTouchEvent.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, xs.length, p, c, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0));
    }

    @Test
    public void myWorksPagesOfNineOpenTheViewer() throws Exception {
        save(10);
        // Paused before the activity starts so all nine spinners can be seen before any thumbnail
        // arrives.
        uil.pause();
        MyWorksActivity w = myWorks();
        for (int s = 0; s < 9; s++) {
            assertEquals(View.VISIBLE, slot(w, "progressBar", s).getVisibility());
        }
        uil.resume();
        assertPage(w, "1", 0, 9);
        click(w, R.id.frm_next);
        // Ten images give a full page of nine and a second page holding only image 9; pressing
        // next again on the last page leaves it unchanged.
        assertPage(w, "2", 9, 1);
        click(w, R.id.frm_next);
        assertPage(w, "2", 9, 1);
        click(w, R.id.image01);
        // The viewer is started for a result with this request code. Its intent carries the
        // zero-based index, the total as strings, and the image as Gson JSON.
        assertEquals(555, shadowOf(w).peekNextStartedActivityForResult().requestCode);
        Intent open = shadowOf(w).peekNextStartedActivity();
        assertEquals("9", open.getStringExtra("start"));
        assertEquals("10", open.getStringExtra("total"));
        assertEquals(paths.get(9), new Gson().fromJson(open.getStringExtra("FrameCategory"), FrameImageInfo.class).filePath);
        ImageViewsActivity v = next(w, ImageViewsActivity.class);
        show(v, color(9));
        click(v, R.id.frmDownload);
        // frmDownload deletes the shown image, and the viewer moves to the previous one, image 8.
        show(v, color(8));
        v.onBackPressed();
        // After a cancelled result the grid is still expected to reload to the first page of the
        // nine remaining images.
        shadowOf(w).receiveResult(open, Activity.RESULT_CANCELED, null);
        idle();
        assertPage(w, "1", 0, 9);
        click(w, R.id.frm_previous);
        assertPage(w, "1", 0, 9);
    }

    @Test
    public void exactMultipleOfNineAndNoSavedImages() throws Exception {
        // No images are saved yet, so the no-media text shows, and next and slot clicks must start
        // nothing.
        MyWorksActivity empty = myWorks();
        TextView none = empty.findViewById(R.id.imgNoMedia);
        assertEquals(View.VISIBLE, none.getVisibility());
        assertEquals(empty.getString(R.string.no_download), none.getText().toString());
        click(empty, R.id.frm_next);
        click(empty, R.id.image01);
        assertNull(shadowOf(empty).getNextStartedActivity());
        // Eighteen images make exactly two full pages, so next on page 2 must not open an empty
        // third page.
        save(18);
        MyWorksActivity w = myWorks();
        click(w, R.id.frm_next);
        assertPage(w, "2", 9, 9);
        click(w, R.id.frm_next);
        assertPage(w, "2", 9, 9);
    }

    @Test
    public void viewerZoomsPagesAndEnablesActionsAfterLoad() throws Exception {
        save(3);
        MyWorksActivity w = myWorks();
        assertPage(w, "1", 0, 3);
        uil.pause();
        ImageViewsActivity v = viewer(w, 1);
        assertEquals(0, enabled(v));
        uil.resume();
        show(v, color(1));
        assertEquals(3, enabled(v));
        ImageView photo = v.findViewById(R.id.imgFullPhoto);
        touch(photo, MotionEvent.ACTION_DOWN, 500);
        // The pointer index 1 is packed into the action's high bits to signal a second finger
        // going down.
        touch(photo, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 500, 600);
        // The fingers start 100 px apart and spread to 800 and then 1000 px, which is expected to
        // switch the photo to matrix scaling.
        touch(photo, MotionEvent.ACTION_MOVE, 150, 950);
        touch(photo, MotionEvent.ACTION_MOVE, 50, 1050);
        assertEquals(ImageView.ScaleType.MATRIX, photo.getScaleType());
        click(v, R.id.frm_next);
        show(v, color(2));
        // Moving to another image resets the zoom to CENTER_INSIDE.
        assertEquals(ImageView.ScaleType.CENTER_INSIDE, photo.getScaleType());
        click(v, R.id.frm_next);
        show(v, color(2));
        click(v, R.id.frm_previous);
        click(v, R.id.frm_previous);
        show(v, color(0));
        // Paging stops at both ends: next on the last image and previous on the first leave the
        // view unchanged.
        click(v, R.id.frm_previous);
        show(v, color(0));
        // With only start and total extras, the viewer still shows image 2 from the saved list.
        show(launch(ImageViewsActivity.class, "start", "2", "total", "3"), color(2)); // no image in the extras
    }

    @Test
    public void deleteMovesToANeighbourAndClosesWhenNoneIsLeft() throws Exception {
        save(4);
        MyWorksActivity w = myWorks();
        assertPage(w, "1", 0, 4);
        ImageViewsActivity v = viewer(w, 0);
        show(v, color(0));
        click(v, R.id.frmDownload); // first: the next one slid into its place
        assertFalse(new File(paths.get(0)).exists());
        show(v, color(1));
        click(v, R.id.frm_next);
        show(v, color(2));
        click(v, R.id.frmDownload); // middle: back to the previous one
        show(v, color(1));
        click(v, R.id.frm_next);
        show(v, color(3));
        click(v, R.id.frmDownload); // last: back to the previous one
        assertFalse(new File(paths.get(3)).exists());
        show(v, color(1));
        click(v, R.id.frmDownload);
        // Deleting the only remaining image finishes the viewer and leaves no saved images.
        assertTrue(v.isFinishing());
        assertTrue(AppUtils.getSavedImages().isEmpty());
    }

    @Test
    public void setAsWallpaperOffersSetAsAfterTheMediaScan() throws Exception {
        save(2);
        MyWorksActivity w = myWorks();
        assertPage(w, "1", 0, 2);
        ImageViewsActivity v = viewer(w, 1);
        show(v, color(1));
        click(v, R.id.frmSetAsWallpaper);
        assertEquals(paths.get(1), Scanner.last());
        // Nothing starts until the media scan, intercepted by the Scanner shadow, reports its
        // content URI.
        assertNull(shadowOf(v).peekNextStartedActivity());
        Uri scanned = Uri.parse("content://media/7");
        Scanner.complete(scanned);
        Intent chooser = shadowOf(v).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Set as:", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA + scanned + "image/*", attach.getAction() + attach.getData() + attach.getType());
    }

    @Test
    public void shareShowsThePreviewInstalledTargetsAndOther() throws Exception {
        // Only this one share target is installed, so its button and "other" should show while the
        // other targets stay hidden.
        install("com.whatsapp");
        save(2);
        MyWorksActivity w = myWorks();
        assertPage(w, "1", 0, 2);
        ImageViewsActivity v = viewer(w, 0);
        show(v, color(0));
        click(v, R.id.frmShare);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        ImageView preview = d.findViewById(R.id.crop_photo);
        waitFor(() -> shown(preview) == color(0));
        assertEquals(View.VISIBLE, d.findViewById(R.id.share_whatup).getVisibility());
        assertEquals(View.VISIBLE, d.findViewById(R.id.share_other).getVisibility());
        for (int id : new int[]{R.id.share_facebook, R.id.share_instagram, R.id.share_gplus, R.id.share_twitter}) {
            assertEquals(View.GONE, d.findViewById(id).getVisibility());
        }
        d.findViewById(R.id.share_whatup).performClick();
        // Choosing a target dismisses the dialog and sends the image to that package alone.
        assertFalse(d.isShowing());
        Intent send = shadowOf(v).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.whatsapp", send.getPackage());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        click(v, R.id.frmShare);
        ShadowDialog.getLatestDialog().findViewById(R.id.share_other).performClick();
        Intent chooser = shadowOf(v).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent any = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertNull(any.getPackage());
        // The "other" path wraps a send intent with no package in a chooser and shares the same
        // stream URI.
        assertEquals(stream, any.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
