/*
 * Robolectric tests that drive MagicActivity, the editor CropActivity opens, on a solid 160x80 PNG
 * the test writes to app storage and passes as the "image_uri" extra. Each test calls open first,
 * which sets the shared fields m and bg; every helper below reads those two fields, so it must run
 * after open. Colours are checked two ways: on the background's own bitmap, which holds only
 * baked-in changes, and on a rendered snapshot of a view, which also shows a live colour filter or
 * overlay. Results from other screens (stickers, text, picked photos) are fed back with the shadow
 * activity's receiveResult.
 */
package com.selsaren.lilpump.photoeditor.free;

import static android.view.MotionEvent.*;
import static com.selsaren.lilpump.photoeditor.free.R.id.*;
import static org.junit.Assert.*;
import static android.app.Activity.*;
import static com.selsaren.lilpump.photoeditor.free.TestSupport.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.*;
import android.graphics.*;
import android.graphics.drawable.*;
import android.net.*;
import android.os.*;
import android.support.v4.content.*;
import android.support.v7.app.*;
import android.support.v7.widget.*;
import android.view.*;
import android.widget.*;

import com.selsaren.lilpump.photoeditor.free.Activity.*;
import com.selsaren.lilpump.photoeditor.free.CommonDataUtils.stickerview.StaticUitls.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.*;

/** MagicActivity's tools, run as CropActivity opens it, on a photo the test makes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h480dp-mdpi")
public class EffectsTest {
    /**
     * PHOTO fills the test image, HANDLE is the colour the sticker's edit handles are looked for
     * in a screenshot, and RED is the colour expected from the third swatch of TextActivity's
     * colour grid.
     */
    static final int PHOTO = Color.rgb(100, 150, 200), HANDLE = 0xFFE53935, RED = 0xFFF44336;
    MagicActivity m;
    ImageView bg;

    /**
     * Storage is granted first so the activity can read the file; the photo loads asynchronously,
     * so this waits until the background ImageView has a drawable before any test reads bitmap().
     */
    void open(int color) throws Exception {
        grantStorage();
        String f = photo(new File(app().getFilesDir(), "crop.png"), 160, 80, color).getPath();
        m = launch(MagicActivity.class, "image_uri", f);
        bg = v(img_main_background);
        waitFor(() -> bg.getDrawable() != null);
    }

    <T extends View> T v(int id) {
        return m.findViewById(id);
    }

    void click(int id) {
        v(id).performClick();
        idle();
    }

    Bitmap bitmap() {
        return ((BitmapDrawable) bg.getDrawable()).getBitmap();
    }

    Bitmap shot(View v) {
        return AppUtils.getBitmapFromView(v);
    }

    /**
     * Reads the centre of the rendered 320x160 background, so a colour filter set on the ImageView
     * is included even though the bitmap itself is unchanged.
     */
    int drawn() {
        return shot(bg).getPixel(160, 80);
    }

    /**
     * Passes when the summed absolute difference of the three channels is at most 4, which absorbs
     * rounding in the colour-matrix maths; for example 151,199,250 still matches 150,200,250.
     */
    void rgb(int r, int g, int b, int c) {
        assertTrue(Math.abs(Color.red(c) - r) + Math.abs(Color.green(c) - g) + Math.abs(Color.blue(c) - b) <= 4);
    }

    void touch(View v, int action, float x, float y) {
        // Down time, event time and meta state are all 0; one call delivers a single event, so a
        // down with no up is enough where the code reacts to the press alone.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    IntentForResult sent() {
        return shadowOf(m).getNextStartedActivityForResult();
    }

    /**
     * Answers the emoji click's request with a 40x40 green PNG as "sticker_path" and returns the
     * request, so callers can check where the emoji button led.
     */
    IntentForResult addSticker() throws Exception {
        click(img_emoji);
        IntentForResult sent = sent();
        String f = photo(new File(m.getFilesDir(), "s.png"), 40, 40, Color.GREEN).getPath();
        shadowOf(m).receiveResult(sent.intent, RESULT_OK, new Intent().putExtra("sticker_path", f));
        idle();
        return sent;
    }

    @Test
    public void loadFitsScreenWidth() throws Exception {
        open(PHOTO);
        // The screen is 320 px wide (320dp at mdpi), so the 160x80 photo is scaled by 2 to
        // 320x160, keeping its aspect ratio.
        assertEquals("320x160", bitmap().getWidth() + "x" + bitmap().getHeight());
        assertEquals(PHOTO, bitmap().getPixel(300, 150));
    }

    @Test
    public void adjustFiltersCancelAndApply() throws Exception {
        open(PHOTO);
        click(img_adj);
        // Real time passes before the looper is drained, so work the click posts with a delay is
        // due when idle runs.
        SystemClock.sleep(200);
        idle();
        assertTrue(v(ll_adj).isShown());
        click(ll_img_brightness);
        SeekBar bar = v(seekbar_adjust);
        assertTrue(v(ll_adjustSeekbar).isShown());
        // Progress 100 is the neutral point for every slider, so a value of 150 means +50 on the
        // brightness scale: 100,150,200 becomes 150,200,250.
        assertEquals(100, bar.getProgress());
        bar.setProgress(150);
        rgb(150, 200, 250, drawn());
        // Cancel resets the slider to 100 and drops the live filter, leaving the photo as loaded.
        click(img_cancel);
        assertEquals(100, bar.getProgress());
        rgb(100, 150, 200, drawn());
        // Each row is tool, slider value, expected R, G, B; for instance saturation at 0 turns
        // 100,150,200 into the grey 143,143,143, and exposure at 200 doubles the channels,
        // clipping 300 and 400 to 255.
        int[][] cases = {{ll_img_contrast, 150, 86, 161, 236}, {ll_img_saturation, 0, 143, 143, 143},
                {ll_img_exposure, 200, 200, 255, 255}, {ll_img_hue, 200, 186, 136, 86}};
        for (int[] c : cases) {
            click(c[0]);
            bar.setProgress(c[1]);
            rgb(c[2], c[3], c[4], drawn());
            // Returning each slider to 100 must restore the exact original, which shows each
            // tool's filter is replaced rather than stacked on the last one.
            bar.setProgress(100);
            rgb(100, 150, 200, drawn());
        }
        // Temperature uses its own control and hides the shared SeekBar; a press at x=0 on that
        // control moves red and green down while blue stays at 200.
        click(ll_img_temp);
        View temp = v(seekbar_adjustTemp);
        assertFalse(bar.isShown());
        touch(temp, ACTION_DOWN, 0, 10);
        rgb(59, 112, 200, drawn());
        click(ll_img_brightness);
        // Progress 40 is 60 below neutral, so the saved pixel is 40,90,140 per the check below.
        bar.setProgress(40);
        // Saving bakes the filter into the bitmap and clears it from the ImageView, so the change
        // shows up in bitmap() rather than only in a snapshot.
        click(img_saveEffect);
        assertNull(bg.getColorFilter());
        rgb(40, 90, 140, bitmap().getPixel(5, 5));
        assertFalse(v(ll_adjustSeekbar).isShown());
    }

    @Test
    public void effectUsesLookupOfIndexMinusOne() throws Exception {
        int photo = Color.rgb(85, 170, 255);
        open(photo);
        click(img_effect);
        RecyclerView list = v(effects_layout);
        waitFor(() -> list.getChildCount() > 2);
        // The effect list has 21 entries; entry 0 is the one that restores the unfiltered photo,
        // as the last steps of this test show.
        assertEquals(21, list.getAdapter().getItemCount());
        // This colour is cell (21, 42) of tile 63 of the table (lookup2 differs there).
        int want = BitmapFactory.decodeResource(m.getResources(), R.drawable.lookup1).getPixel(469, 490);
        list.getChildAt(2).performClick();
        // Applying an effect is asynchronous, so the test waits until the corner pixel leaves the
        // photo colour before comparing it with the table entry.
        waitFor(() -> bitmap().getPixel(5, 5) != photo);
        rgb(Color.red(want), Color.green(want), Color.blue(want), bitmap().getPixel(5, 5));
        idle();
        // idle lets the adapter redraw so the selection mark appears on the clicked row.
        assertTrue(list.getChildAt(2).findViewById(iv_selected).isShown());
        list.getChildAt(0).performClick();
        waitFor(() -> bitmap().getPixel(5, 5) == photo);
    }

    @Test
    public void magicBrushPaintsAndUndoes() throws Exception {
        open(PHOTO);
        click(img_magic_brush);
        // The brush panel replaces the bottom menu while it is open, and Done swaps them back.
        assertTrue(v(ll_bursh).isShown() && !v(bottom_menu).isShown());
        RecyclerView list = v(brush_effects_layout);
        waitFor(() -> list.getChildCount() > 0);
        assertEquals(10, list.getAdapter().getItemCount());
        list.getChildAt(0).performClick();
        SystemClock.sleep(500);
        idle();
        View overlay = v(brushoverlay);
        // Two horizontal strokes at y=40 and y=120; the snapshot measure count(shot(overlay), 0)
        // must be positive after one, larger after two, back to the one-stroke value after undo
        // and zero after delete.
        swipe(overlay, 20, 40, 300, 40);
        int first = count(shot(overlay), 0);
        assertTrue(first > 0);
        swipe(overlay, 20, 120, 300, 120);
        assertTrue(count(shot(overlay), 0) > first);
        click(layMagicBrushUndo);
        assertEquals(first, count(shot(overlay), 0));
        click(layMagicBrushDelete);
        assertEquals(0, count(shot(overlay), 0));
        click(layMagicBrushDone);
        assertTrue(!v(ll_bursh).isShown() && v(bottom_menu).isShown());
        // Once the panel is closed with Done, a new swipe must leave the overlay untouched.
        swipe(overlay, 20, 40, 300, 40);
        assertEquals(0, count(shot(overlay), 0));
    }

    @Test
    public void textBecomesSticker() throws Exception {
        open(PHOTO);
        click(img_textplus);
        IntentForResult sent = sent();
        // TextActivity is launched by hand with the intent MagicActivity sent, since Robolectric
        // does not start it.
        TextActivity text = launch(TextActivity.class, sent.intent);
        ((EditText) text.findViewById(edt_text)).setText("Hi");
        GridView fonts = text.findViewById(grid_font), colors = text.findViewById(grid_color);
        // Font position 1 must match the second file listed under assets/fonts, which the width
        // check below relies on.
        fonts.performItemClick(fonts.getChildAt(1), 1, 1);
        colors.performItemClick(colors.getChildAt(2), 2, 2);
        text.findViewById(btn_done).performClick();
        assertEquals(RESULT_OK, shadowOf(text).getResultCode());
        Intent result = shadowOf(text).getResultIntent();
        Bitmap png = BitmapFactory.decodeFile(result.getStringExtra("text_path"));
        Paint p = new Paint();
        p.setTextSize(48);
        p.setTypeface(Typeface.createFromAsset(text.getAssets(), "fonts/" + text.getAssets().list("fonts")[1]));
        // The PNG is as wide as the text measured at size 48 in that font, rounded up, so it is
        // cropped to the text; its top-left corner stays transparent.
        assertEquals((int) Math.ceil(p.measureText("Hi")), png.getWidth());
        assertEquals(0, png.getPixel(0, 0));
        assertTrue(count(png, RED) > 0);
        // Passing TextActivity's own result back to MagicActivity puts the red text on the canvas
        // as a sticker.
        shadowOf(m).receiveResult(sent.intent, RESULT_OK, result);
        idle();
        assertTrue(count(shot(v(canvasView)), RED) > 0);
        // Done with no text entered finishes TextActivity with RESULT_CANCELED instead of writing
        // a file.
        TextActivity empty = launch(TextActivity.class, sent.intent);
        empty.findViewById(btn_done).performClick();
        assertTrue(empty.isFinishing());
        assertEquals(RESULT_CANCELED, shadowOf(empty).getResultCode());
    }

    @Test
    public void emojiLandsOnCanvas() throws Exception {
        open(PHOTO);
        IntentForResult sent = addSticker();
        assertEquals(StickerActivity.class.getName(), sent.intent.getComponent().getClassName());
        assertTrue(count(shot(v(canvasView)), Color.GREEN) > 0);
    }

    @Test
    public void addPhotoLoadsPick() throws Exception {
        open(PHOTO);
        click(img_add_photo);
        IntentForResult sent = sent();
        assertEquals(Intent.ACTION_PICK, sent.intent.getAction());
        File picked = photo(new File(m.getFilesDir(), "picked.png"), 50, 40, Color.BLUE);
        shadowOf(m).receiveResult(sent.intent, RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        waitFor(() -> bitmap().getPixel(5, 5) == Color.BLUE);
        // The picked 50x40 photo keeps its width of 50 instead of being scaled to the screen as
        // the first photo was.
        assertEquals(50, bitmap().getWidth());
        // The toast shadow is reset so the next assertion cannot pass on a toast raised earlier in
        // the test.
        ShadowToast.reset();
        shadowOf(m).receiveResult(sent.intent, RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/8"))); // no path
        assertEquals(m.getString(R.string.Picture_not_exist_in_memory_card), ShadowToast.getTextOfLatestToast());
        // A file Uri whose file is missing ends in the same toast as a Uri with no path.
        shadowOf(m).receiveResult(sent.intent, RESULT_OK, new Intent().setData(Uri.parse("file:///gone.png")));
        assertEquals(m.getString(R.string.Picture_not_exist_in_memory_card), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void removeRestoresOriginal() throws Exception {
        open(PHOTO);
        addSticker();
        click(img_adj);
        click(ll_img_brightness);
        ((SeekBar) v(seekbar_adjust)).setProgress(150);
        click(img_saveEffect);
        // Remove clears every sticker from the canvas and also drops the saved brightness change,
        // bringing back the loaded pixels.
        click(img_emojiremove);
        assertEquals(0, ((ViewGroup) v(canvasView)).getChildCount());
        assertEquals(PHOTO, bitmap().getPixel(5, 5));
    }

    @Test
    public void unlockedTouchEndsStickerEdit() throws Exception {
        open(PHOTO);
        addSticker();
        View frame = v(layout_main_frame);
        // A press near the top-left corner with the sticker just added shows its edit handles.
        touch(frame, ACTION_DOWN, 2, 2);
        assertTrue(count(shot(frame), HANDLE) > 0);
        // After the lock button is clicked, the same press removes the handles.
        click(img_lock);
        touch(frame, ACTION_DOWN, 2, 2);
        assertEquals(0, count(shot(frame), HANDLE));
    }

    @Test
    public void saveOpensShare() throws Exception {
        open(PHOTO);
        // shareablePictures and install come from TestSupport; only the share button of the
        // installed package should be visible on the share screen.
        shareablePictures();
        install("com.whatsapp");
        click(img_save);
        waitFor(() -> m.isFinishing());
        SharePhoto share = next(m, SharePhoto.class);
        String path = share.getIntent().getStringExtra("image_uri");
        // The saved file lies in the app's save directory and keeps the 320 px width, so pixel
        // 160,80 exists and holds the photo colour.
        assertTrue(path.startsWith(AppUtils.getSaveDirectory(m, false)));
        assertEquals(PHOTO, BitmapFactory.decodeFile(path).getPixel(160, 80));
        assertEquals(320, ((ImageView) share.findViewById(crop_photo)).getDrawable().getIntrinsicWidth());
        assertTrue(share.findViewById(share_whatup).isShown());
        assertFalse(share.findViewById(share_facebook).isShown());
        // That share button targets the installed package directly with ACTION_SEND, while
        // share_other wraps the send in a system chooser.
        share.findViewById(share_whatup).performClick();
        Intent send = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.whatsapp", send.getPackage());
        share.findViewById(share_other).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(share).getNextStartedActivity().getAction());
    }

    /**
     * Back with unsaved changes opens an AlertDialog; the chosen button is clicked and the looper
     * drained so any save finishes first.
     */
    void answerSaveDialog(int button) {
        m.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    @Test
    public void backAsksToSave() throws Exception {
        open(PHOTO);
        addSticker();
        // Negative discards: the editor finishes and no image is saved; the second open below uses
        // a fresh activity, then Positive saves exactly one image.
        answerSaveDialog(Dialog.BUTTON_NEGATIVE);
        assertTrue(m.isFinishing());
        assertEquals(0, AppUtils.getSavedImages().size());
        open(PHOTO);
        addSticker();
        answerSaveDialog(Dialog.BUTTON_POSITIVE);
        waitFor(() -> m.isFinishing());
        assertEquals(1, AppUtils.getSavedImages().size());
    }

    /**
     * Sends the JSON as a local broadcast whose action and extra key are both prefixed with the
     * package name, then returns the latest dialog, which is the old one if the broadcast showed
     * none.
     */
    Dialog update(String json) {
        String pkg = m.getPackageName();
        LocalBroadcastManager.getInstance(m).sendBroadcast(new Intent(pkg + ".UPDATE_ACTION").putExtra(pkg + ".SPLASH_DATA", json));
        idle();
        return ShadowDialog.getLatestDialog();
    }

    String message(Dialog d) {
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void updateBroadcastByStatus() throws Exception {
        open(PHOTO);
        AppUtils.putBoolean(m, ActionCode.SERVER_UPDATE, true);
        // Status 1 shows the message from updateInfo, sets ads from adStatus 0 to off and clears
        // the SERVER_UPDATE flag.
        Dialog dialog = update("{status:1,adStatus:0,updateInfo:{updateType:1,versionCode:2,message:'New'}}");
        assertFalse(AppUtils.isAdsEnabled(m) || AppUtils.getBoolean(m, ActionCode.SERVER_UPDATE, true));
        assertEquals("New", message(dialog));
        // Status 2 shows no new dialog but applies adStatus 1; status 4 shows none either and
        // leaves ads on despite adStatus 0.
        assertSame(dialog, update("{status:2,adStatus:1,updateInfo:{updateType:2,versionCode:1}}"));
        assertTrue(AppUtils.isAdsEnabled(m));
        assertSame(dialog, update("{status:4,adStatus:0}"));
        assertTrue(AppUtils.isAdsEnabled(m));
        // Status 3 sets the SERVER_UPDATE flag and shows the no-service message; its positive
        // button finishes the activity.
        dialog = update("{status:3}");
        assertTrue(AppUtils.getBoolean(m, ActionCode.SERVER_UPDATE, false));
        assertEquals(m.getString(R.string.no_service_available), message(dialog));
        ((AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(m.isFinishing());
    }
}
