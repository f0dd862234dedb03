/*
 * Exercises the first editor, Edit_photo, and the screens that feed it stickers, under Robolectric
 * with native graphics. start() opens the editor from an image_uri extra and waits for its setup
 * to finish. Stickers reach the canvas through an "ACTION_DASH" broadcast carrying sticker_path,
 * or through the picker screens. added() records the canvasView child count before an action and
 * waits for one more child, the new StickerView. Position, selection and saved output are all
 * checked by rendering views to bitmaps and sampling pixels, so the coordinates below are canvas
 * pixels on the 1080 × 1632 canvas.
 */
package com.selsaren.lilpump.photoeditor.free;

import static org.junit.Assert.*;
import static com.selsaren.lilpump.photoeditor.free.TestSupport.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.graphics.*;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.*;
import android.view.*;
import android.widget.ImageView;

import com.selsaren.lilpump.photoeditor.free.Activity.*;
import com.selsaren.lilpump.photoeditor.free.CommonDataUtils.stickerview.StaticUitls.ShareUtils;
import com.selsaren.lilpump.photoeditor.free.CommonDataUtils.stickerview.sticker.StickerView;
import com.selsaren.lilpump.photoeditor.free.CommonDataUtils.stickerview.touch.StickerTouchListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.io.*;
import java.util.List;
import java.util.zip.*;

/** The first editor (canvas 1080 x 1632) and its stickers. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class StickersTest {

    private static <T extends View> T v(Activity a, int id) {
        return a.findViewById(id);
    }

    /** Opens the editor as SplashActivity does. */
    private static Edit_photo start() throws Exception {
        // The photo path goes in as a plain absolute path under the "image_uri" extra.
        Intent i = new Intent().putExtra("image_uri", photo("p.png").getAbsolutePath());
        ActivityController<Edit_photo> c = Robolectric.buildActivity(Edit_photo.class, i).create();
        Edit_photo ed = c.get();
        assertTrue(spinning(ed)); // while copying and unzipping
        c.start().postCreate(null).resume().visible();
        // Waits until the main image has a drawable and the spinner is gone, so setup must finish
        // before any test touches the canvas.
        waitFor(() -> ((ImageView) v(ed, R.id.img_main)).getDrawable() != null && !spinning(ed));
        return ed;
    }

    private static StickerView add(Edit_photo ed, int color) throws Exception {
        // A 100 × 100 sticker file in the cache, named after its colour value, so each colour gets
        // its own file.
        File f = photo(new File(ed.getCacheDir(), color + ".png"), 100, 100, color);
        return added(ed, () -> ed.sendBroadcast(new Intent("ACTION_DASH").putExtra("sticker_path", f.getPath())));
    }

    private static StickerView added(Activity a, Runnable action) throws Exception {
        ViewGroup canvas = v(a, R.id.canvasView);
        // Counted before the action because the sticker appears asynchronously and is appended at
        // index n.
        int n = canvas.getChildCount();
        action.run();
        waitFor(() -> canvas.getChildCount() == n + 1);
        return (StickerView) canvas.getChildAt(n);
    }

    private static void tap(View v, float x, float y) {
        // A tap is a swipe that starts and ends at the same point.
        swipe(v, x, y, x, y);
    }

    private static Bitmap draw(View v) {
        // Renders the view at its current laid-out size; Bitmap.createBitmap rejects a zero width
        // or height, so the view must already be measured.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    private static boolean blue(View v, int x, int y) {
        return draw(v).getPixel(x, y) == Color.BLUE;
    }

    private static int mid(Bitmap b) {
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    /** In edit mode the red delete handle is drawn. */
    private static boolean framed(View v) {
        return count(draw(v), Color.rgb(229, 57, 53)) > 0;
    }

    @Test
    public void editorStartsUnzipsInsideItsFolderAndLocks() throws Exception {
        Edit_photo ed = start();
        ImageView main = v(ed, R.id.img_main), lock = v(ed, R.id.img_lock);
        // The centre of the loaded photo is expected to draw red.
        assertEquals(Color.RED, mid(draw(main)));
        // Setup is expected to delete the sticker archive once it has been extracted into
        // sticker/.
        assertFalse(new File(ShareUtils.STORAGE_DIR + "sticker.zip").exists());
        assertTrue(new File(ShareUtils.STORAGE_DIR + "sticker/men/hair_style/2.png").isFile());
        // The first lock click shows the unlock icon and puts a StickerTouchListener on the main
        // image; the second click restores the lock icon and removes it.
        for (int icon : new int[]{R.drawable.btn_unlock, R.drawable.btn_lock}) {
            lock.performClick();
            assertEquals(icon, shadowOf(lock.getDrawable()).getCreatedFromResId());
            assertEquals(icon == R.drawable.btn_unlock, shadowOf(main).getOnTouchListener() instanceof StickerTouchListener);
        }
        // The archive holds an entry whose name climbs out with "../" next to a normal entry.
        File zip = new File(ed.getCacheDir(), "evil.zip"), dir = new File(ed.getCacheDir(), "out");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("../evil.txt"));
            out.putNextEntry(new ZipEntry("ok.txt"));
        }
        ed.unzip(zip.getPath(), dir.getPath());
        assertTrue(new File(dir, "ok.txt").isFile());
        // Only the normal entry may be written, and nothing may land beside the target folder.
        assertFalse(new File(ed.getCacheDir(), "evil.txt").exists());
    }

    @Test
    public void stickerMovesScalesSelectsOneAtATimeAndDeletes() throws Exception {
        Edit_photo ed = start();
        View frame = v(ed, R.id.layout_main_frame);
        StickerView s = add(ed, Color.BLUE);
        // fitted to half the canvas: 540 px from (270, 546)
        assertTrue(blue(s, 300, 816));
        // A newly added sticker starts selected.
        assertTrue(framed(s));
        // Dragging from the centre (540, 816) by 100 px moves the sticker to span x 370–910, so x
        // = 300 is no longer blue and x = 900 is.
        swipe(frame, 540, 816, 640, 816);
        assertFalse(blue(s, 300, 816));
        assertTrue(blue(s, 900, 816));
        // Dragging the bottom-right corner (910, 1086) to (1010, 1186) scales about the centre
        // (640, 816): the half-size grows from 270 to 370, so the sticker covers 270–1010 by
        // 446–1186.
        swipe(frame, 910, 1086, 1010, 1186);
        assertTrue(blue(s, 960, 1140));
        assertTrue(blue(s, 300, 500));
        // A tap on empty canvas clears the selection, and a tap inside the sticker restores it.
        tap(frame, 100, 100);
        assertFalse(framed(s));
        tap(frame, 640, 816);
        assertTrue(framed(s));
        // After the lock toggle the frame is hidden, and taps on the sticker do not bring it back.
        v(ed, R.id.img_lock).performClick();
        assertFalse(framed(s));
        tap(frame, 640, 816);
        tap(frame, 100, 100);
        assertFalse(framed(s));
        tap(frame, 640, 816);
        // Adding a second sticker moves the selection to it, so only one sticker shows its frame
        // at a time.
        StickerView b = add(ed, Color.GREEN);
        assertFalse(framed(s));
        assertTrue(framed(b));
        // (960, 600) lies inside the scaled first sticker but outside the green one at 270–810 by
        // 546–1086, so it selects the first.
        tap(frame, 960, 600);
        assertTrue(framed(s));
        assertFalse(framed(b));
        // (270, 446) is the scaled sticker's top-left corner, where its delete handle sits;
        // tapping it removes the sticker from both the canvas and the editor's stickerViews list.
        tap(frame, 270, 446);
        ViewGroup canvas = v(ed, R.id.canvasView);
        assertTrue(canvas.getChildCount() == 1 && canvas.getChildAt(0) == b);
        assertEquals(1, ReflectionHelpers.<List<?>>getField(ed, "stickerViews").size());
    }

    private static RecyclerView dialogGrid(Edit_photo ed) {
        // The sticker dialog opens from img_celebrity; its grid is read from the most recent
        // dialog.
        v(ed, R.id.img_celebrity).performClick();
        idle();
        return ShadowDialog.getLatestDialog().findViewById(R.id.recyclerViewEmojie);
    }

    @Test
    public void stickerDialogOpensStikerEditAndBackCloses() throws Exception {
        Edit_photo ed = start();
        RecyclerView grid = dialogGrid(ed);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Six stickers are expected, laid out in two columns.
        assertEquals(6, grid.getAdapter().getItemCount());
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        ImageView first = grid.getChildAt(0).findViewById(R.id.imageview);
        waitFor(() -> first.getDrawable() != null);
        // The second item opens StikerEdit with that sticker's asset path and closes the dialog.
        grid.getChildAt(1).performClick();
        Intent edit = shadowOf(ed).getNextStartedActivity();
        assertEquals(StikerEdit.class.getName(), edit.getComponent().getClassName());
        assertEquals("/android_asset/emoji1/e2.png", edit.getStringExtra("sticker_path"));
        assertFalse(dialog.isShowing());
        dialogGrid(ed);
        ShadowDialog.getLatestDialog().findViewById(R.id.imgBack).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void stikerEditSendsTheStickerToTheEditor() throws Exception {
        Edit_photo ed = start();
        // Broadcasts with no sticker_path, including one under a different key, must add nothing.
        ed.sendBroadcast(new Intent("ACTION_DASH"));
        ed.sendBroadcast(new Intent("ACTION_DASH").putExtra("path", "x"));
        idle();
        assertEquals(0, ((ViewGroup) v(ed, R.id.canvasView)).getChildCount());
        dialogGrid(ed).getChildAt(0).performClick();
        StikerEdit edit = next(ed, StikerEdit.class);
        assertNotNull(((ImageView) v(edit, R.id.img_sticker)).getDrawable());
        // Done in StikerEdit adds the sticker to the editor's canvas and finishes StikerEdit.
        StickerView s = added(ed, () -> v(edit, R.id.btn_done).performClick());
        assertTrue(edit.isFinishing());
        // The added sticker's centre pixel must match the first emoji asset it came from.
        assertEquals(mid(BitmapFactory.decodeStream(ed.getAssets().open("emoji1/e1.png"))), mid(draw(s)));
    }

    @Test
    public void categoryButtonsListTheirFoldersAndATapAddsTheSticker() throws Exception {
        Edit_photo ed = start();
        // A png outside the category folders must not change any category's count.
        photo(new File(ShareUtils.STORAGE_DIR + "NO/NO/NO/x.png"), 10, 10, Color.BLACK);
        // Expected counts per category, in the same order as the buttons.
        int[] ids = {R.id.img_men, R.id.img_women, R.id.img_other, R.id.img_kids}, sizes = {17, 18, 10, 2};
        StickerList list = null;
        for (int i = 0; i < ids.length; i++) {
            ed.findViewById(ids[i]).performClick();
            list = next(ed, StickerList.class);
            assertEquals(sizes[i], ((RecyclerView) v(list, R.id.recycler_sticker)).getAdapter().getItemCount());
        }
        RecyclerView grid = v(list, R.id.recycler_sticker);
        // Tapping the second item of the last list opened (kids) adds kids/2.png and finishes the
        // list.
        StickerView s = added(ed, () -> grid.getChildAt(1).performClick());
        assertEquals(mid(BitmapFactory.decodeFile(ShareUtils.STORAGE_DIR + "sticker/kids/2.png")), mid(draw(s)));
        assertTrue(list.isFinishing());
    }

    private static String page(StickerActivity p) throws Exception {
        // image01 receives its tag only after the page is filled, so its tag marks the page as
        // ready.
        waitFor(() -> v(p, R.id.image01).getTag() != null);
        StringBuilder b = new StringBuilder();
        for (int i = 1; i <= 12; i++) {
            // Reads the tags of image01 to image12 in slot order and skips empty slots.
            Object tag = p.findViewById(p.getResources().getIdentifier(String.format("image%02d", i), "id", p.getPackageName())).getTag();
            if (tag != null) b.append(tag).append(' ');
        }
        // Returns something like "symbols_1 symbols_2 symbols_3", the file names without ".png".
        return b.toString().replace(".png", "").trim();
    }

    @Test
    public void emojiPickerFromMagicPutsTheStickerOnItsCanvas() throws Exception {
        grantStorage();
        MagicActivity magic = launch(MagicActivity.class, "image_uri", photo("m.png").getAbsolutePath());
        v(magic, R.id.img_emoji).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(magic).getNextStartedActivityForResult();
        // The emoji picker is started for a result with this request code.
        assertEquals(333, pick.requestCode);
        StickerActivity picker = launch(StickerActivity.class, pick.intent);
        v(picker, R.id.frm_symbols_emoji).performClick();
        assertEquals("symbols_1 symbols_2 symbols_3", page(picker));
        v(picker, R.id.image02).performClick();
        Intent edit = shadowOf(picker).getNextStartedActivity();
        assertEquals("assets://emoji/symbols/symbols_2.png", edit.getStringExtra("sticker_path"));
        // The picker passes its result duty on to StikerEdit and finishes, so StikerEdit's result
        // goes straight back to MagicActivity.
        assertTrue((edit.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
        assertTrue(picker.isFinishing());
        ActivityController<StikerEdit> c = Robolectric.buildActivity(StikerEdit.class, edit);
        // The calling activity is set before setup, as the forwarded result would give it.
        shadowOf(c.get()).setCallingActivity(new ComponentName(magic, MagicActivity.class));
        StikerEdit editor = c.setup().get();
        v(editor, R.id.btn_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        // Delivering StikerEdit's result to MagicActivity is what adds the sticker to its canvas.
        StickerView s = added(magic, () -> shadowOf(magic).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(editor).getResultIntent()));
        assertEquals(mid(BitmapFactory.decodeStream(magic.getAssets().open("emoji/symbols/symbols_2.png"))), mid(draw(s)));
    }

    @Test
    public void pickerPagesAndCyclesCategoriesAtBothEnds() throws Exception {
        StickerActivity p = launch(StickerActivity.class);
        View next = v(p, R.id.frm_next), prev = v(p, R.id.frm_previous);
        // The picker opens on the first page of places, which holds 12 stickers; last is the final
        // page of places.
        String places = page(p), last = "places_8 places_9", smiley = "smiley_1 smiley_2 smiley_3";
        assertEquals(12, places.split(" ").length);
        // Next goes from the last places page into objects, and previous comes back to that last
        // page. Previous from the first places page goes to smiley, then nature, each shown at its
        // first page. Next then goes back through smiley to places.
        View[] clicks = {next, next, prev, prev, prev, prev, next, next};
        String[] pages = {last, "objects_1 objects_2 objects_3", last, places, smiley, "nature_1 nature_2 nature_3", smiley, places};
        for (int i = 0; i < clicks.length; i++) {
            clicks[i].performClick();
            assertEquals(pages[i], page(p));
        }
    }

    @Test
    public void nextSavesTheCanvasAndOpensCrop() throws Exception {
        Edit_photo ed = start();
        add(ed, Color.BLUE);
        v(ed, R.id.img_next).performClick();
        // The canvas is saved before CropActivity starts, so the test waits for the start.
        waitFor(() -> shadowOf(ed).peekNextStartedActivity() != null);
        Intent crop = shadowOf(ed).getNextStartedActivity();
        assertEquals(CropActivity.class.getName(), crop.getComponent().getClassName());
        String path = crop.getStringExtra("image_uri");
        assertTrue(path.endsWith(".png"));
        Bitmap saved = BitmapFactory.decodeFile(path);
        // The saved file has the full canvas size, not the screen size.
        assertEquals("1080x1632", saved.getWidth() + "x" + saved.getHeight());
        assertEquals(Color.BLUE, mid(saved));
        // (262, 538) lies just above and left of the sticker's corner (270, 546), where a delete
        // handle would be drawn. Red there shows the photo and no handle were saved.
        assertEquals(Color.RED, saved.getPixel(262, 538)); // photo, no delete handle
    }

    @Test
    public void backAsksToSaveOnlyAfterEdits() throws Exception {
        Edit_photo ed = start();
        // Without edits, back finishes at once with no dialog.
        ed.onBackPressed();
        assertTrue(ed.isFinishing());
        ed = start();
        // A click on the main image counts as an edit, so back then asks before leaving.
        v(ed, R.id.img_main).performClick();
        for (int button : new int[]{Dialog.BUTTON_POSITIVE, Dialog.BUTTON_NEGATIVE}) {
            assertFalse(ed.isFinishing());
            ed.onBackPressed();
            AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
            // The positive button only closes the dialog, which the next pass checks by asserting
            // the editor is still open; the negative button ends in finishing.
            d.getButton(button).performClick();
            idle();
            assertFalse(d.isShowing());
        }
        assertTrue(ed.isFinishing());
    }
}
