/*
 * Robolectric tests of CropActivity against a 400x200 photo whose pixels are all different, so a
 * crop can be matched pixel by pixel to the region it came from. loaded lets the media scan finish
 * and waits for the picture, and assertRegion checks a crop against the expected centred region.
 * The tests cover loading, a failed load, a missing path, each ratio button, saving with and
 * without storage permission or a usable folder, and returning the crop as a result to
 * MagicActivity.
 */
package com.selsaren.lilpump.photoeditor.free;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.selsaren.lilpump.photoeditor.free.TestSupport.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.ImageView;

import com.isseiaoki.simplecropview.CropImageView;
import com.selsaren.lilpump.photoeditor.free.Activity.CropActivity;
import com.selsaren.lilpump.photoeditor.free.Activity.MagicActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** CropActivity loads the photo at image_uri, crops it to the chosen ratio and hands the crop to MagicActivity. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi", shadows = TestSupport.Scanner.class)
public class CropTest {
    /**
     * The pixels every crop is compared against.
     */
    private Bitmap source;
    /**
     * The PNG written from source into filesDir, passed as image_uri.
     */
    private File photo;

    @Before
    public void photo() throws Exception {
        // Every pixel of the 400x200 photo has its own colour, so a crop shows which region it came from.
        source = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        // Red is x mod 256, green is y, and blue is 0 below x 256 and 200 from there on. So x=300,
        // y=50 is rgb(44,50,200), and no two pixels share a colour.
        for (int x = 0; x < 400; x++) for (int y = 0; y < 200; y++) source.setPixel(x, y, Color.rgb(x % 256, y, x / 256 * 200));
        photo = png(source, new File(app().getFilesDir(), "edited.png"));
    }

    private CropActivity open() {
        return launch(CropActivity.class, "image_uri", photo.getAbsolutePath());
    }

    private static CropImageView loaded(CropActivity crop) throws Exception {
        CropImageView view = crop.findViewById(R.id.cropimageview);
        // The indicator must already be up while the scan is pending. Only after Scanner.complete
        // does the drawable arrive and the indicator stop.
        assertTrue(spinning(crop));
        Scanner.complete(null);
        waitFor(() -> view.getDrawable() != null && !spinning(crop));
        return view;
    }

    /** The crop is the largest centred ratioX:ratioY region (whole photo for 0:0), pixel for pixel. */
    private void assertRegion(Bitmap crop, int ratioX, int ratioY) {
        // 16:9 gives round(200*16/9) = round(355.6) = 356 wide, 3:4 gives 150, 9:16 gives
        // round(112.5) = 113, and free (0) keeps all 400.
        int width = ratioX == 0 ? 400 : Math.round(200f * ratioX / ratioY);
        assertEquals(200, crop.getHeight());
        // A difference of one pixel is allowed for how the crop view rounds the width.
        assertTrue("width " + crop.getWidth(), Math.abs(crop.getWidth() - width) <= 1);
        // left centres the crop: a width of 356 gives (400-356)/2 = 22.
        int left = (400 - crop.getWidth()) / 2;
        // Every column is compared but only every seventh row, which still covers each x.
        for (int x = 0; x < crop.getWidth(); x++) for (int y = 0; y < 200; y += 7) assertEquals(source.getPixel(left + x, y), crop.getPixel(x, y));
    }

    @Test
    public void loadScansPhotoAndShowsItInCropView() throws Exception {
        CropActivity crop = open();
        // The photo's path is sent to the scanner as soon as the screen opens.
        assertEquals(List.of(photo.getAbsolutePath()), Scanner.scanned());
        CropImageView view = loaded(crop);
        assertFalse(crop.isFinishing());
        // With no ratio chosen the crop is the centred square, 200x200 starting at x=100.
        assertRegion(view.getCroppedBitmap(), 1, 1);
    }

    @Test
    public void failedLoadHidesIndicatorAndSaysSo() throws Exception {
        // Overwriting the file with text makes decoding fail.
        Files.write(photo.toPath(), "not a picture".getBytes());
        CropActivity crop = open();
        assertTrue(spinning(crop));
        Scanner.complete(null);
        waitFor(() -> !spinning(crop));
        assertEquals(crop.getString(R.string.Fail_to_load_image), ShadowToast.getTextOfLatestToast());
        assertNull(((CropImageView) crop.findViewById(R.id.cropimageview)).getDrawable());
    }

    @Test
    public void missingOrEmptyPathFinishes() {
        // No extra and an empty path both close the screen before anything is scanned.
        assertTrue(launch(CropActivity.class).isFinishing());
        assertTrue(launch(CropActivity.class, "image_uri", "").isFinishing());
        assertTrue(Scanner.scanned().isEmpty());
    }

    @Test
    public void modesGiveFrameOfTheirRatio() throws Exception {
        grantStorage();
        CropActivity crop = open();
        CropImageView view = loaded(crop);
        // Each row is a button id, ratioX and ratioY; free crop is 0:0 and yields the whole photo.
        int[][] modes = {{R.id.free_crop_btn, 0, 0}, {R.id.crop_43_btn, 4, 3}, {R.id.crop_169_btn, 16, 9},
                {R.id.crop_34_btn, 3, 4}, {R.id.crop_916_btn, 9, 16}, {R.id.crop_11_btn, 1, 1}};
        for (int[] mode : modes) {
            // The modes are switched in turn on the same loaded view, so each click must set the
            // frame fully on its own.
            crop.findViewById(mode[0]).performClick();
            assertRegion(view.getCroppedBitmap(), mode[1], mode[2]);
        }
    }

    @Test
    public void doneSavesCropAndOpensEffects() throws Exception {
        CropActivity crop = open();
        loaded(crop);
        crop.findViewById(R.id.btn_done).performClick();
        idle();
        // Without storage permission the tap only asks for it.
        assertTrue(List.of(shadowOf(crop).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(crop).getNextStartedActivity().getAction());
        // Apart from the permission request, no activity was started.
        assertNull(shadowOf(crop).getNextStartedActivity());
        assertFalse(crop.isFinishing() || spinning(crop));

        grantStorage();
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "SelsaRen Hair Photo Editor");
        folder.getParentFile().mkdirs();
        folder.createNewFile(); // a file where the folder goes: no public copy can be made
        crop.findViewById(R.id.btn_done).performClick();
        // The failed save stops the indicator, keeps the screen open and shows failed_to_save.
        waitFor(() -> !spinning(crop));
        assertFalse(crop.isFinishing());
        assertNull(shadowOf(crop).getNextStartedActivity());
        assertEquals(crop.getString(R.string.failed_to_save), ShadowToast.getTextOfLatestToast());
        folder.delete();
        // Any cropped_ file left in filesDir by the failed attempt is removed, so the count below
        // sees only the successful save.
        for (File f : app().getFilesDir().listFiles((d, n) -> n.startsWith("cropped_"))) f.delete();

        // 16:9 is chosen so the saved copy can be checked against that ratio.
        crop.findViewById(R.id.crop_169_btn).performClick();
        crop.findViewById(R.id.btn_done).performClick();
        // The indicator is up right after the tap, so the save completes only after the tap
        // returns.
        assertTrue(spinning(crop));
        waitFor(() -> !spinning(crop));
        assertTrue(crop.isFinishing());
        Intent next = shadowOf(crop).getNextStartedActivity();
        assertEquals(MagicActivity.class.getName(), next.getComponent().getClassName());
        File copy = new File(next.getStringExtra("image_uri"));
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // The copy handed to MagicActivity is in a folder of the public Pictures directory and is
        // named cropped_ followed by digits.
        assertEquals(new File(pictures, "SelsaRen Hair Photo Editor"), copy.getParentFile());
        assertTrue(copy.getName().matches("cropped_\\d+\\.png"));
        assertRegion(BitmapFactory.decodeFile(copy.getPath()), 16, 9);
        File[] saved = app().getFilesDir().listFiles((d, n) -> n.matches("cropped_\\d+\\.png"));
        assertEquals(1, saved.length);
        // The private file in filesDir and the public copy have identical bytes.
        assertArrayEquals(Files.readAllBytes(saved[0].toPath()), Files.readAllBytes(copy.toPath()));
        // The private file was also sent to the scanner.
        assertTrue(Scanner.scanned().contains(saved[0].getAbsolutePath()));
    }

    /** The crop tool crops the photo on screen and hands the crop back to the same editor. */
    @Test
    public void cropToolOfEffectsEditorOpensCropOnPickedPhoto() throws Exception {
        grantStorage();
        MagicActivity magic = launch(MagicActivity.class, "image_uri", photo.getAbsolutePath());
        ImageView shown = magic.findViewById(R.id.img_main_background);
        waitFor(() -> shown.getDrawable() != null);
        magic.findViewById(R.id.img_crop).performClick();
        IntentForResult sent = shadowOf(magic).getNextStartedActivityForResult();
        // The crop tool sends request code 393 with the photo's own path as image_uri.
        assertEquals(393, sent.requestCode);
        assertEquals(photo.getAbsolutePath(), sent.intent.getStringExtra("image_uri"));
        // Robolectric records startActivityForResult in both queues, so getNextStartedActivity
        // returns the same intent.
        assertEquals(sent.intent, shadowOf(magic).getNextStartedActivity());
        ActivityController<CropActivity> controller = Robolectric.buildActivity(CropActivity.class, sent.intent);
        // The calling activity is set before setup, and with it CropActivity returns its crop as a
        // result instead of starting MagicActivity.
        shadowOf(controller.get()).setCallingActivity(new ComponentName(magic, MagicActivity.class));
        CropActivity crop = controller.setup().get();
        loaded(crop);
        crop.findViewById(R.id.crop_11_btn).performClick();
        crop.findViewById(R.id.btn_done).performClick();
        waitFor(() -> !spinning(crop));
        assertTrue(crop.isFinishing());
        assertNull(shadowOf(crop).getNextStartedActivity());
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        Intent result = shadowOf(crop).getResultIntent();
        // cropp_path in the result points to the saved 1:1 crop.
        assertRegion(BitmapFactory.decodeFile(result.getStringExtra("cropp_path")), 1, 1);

        // Delivering the result back makes MagicActivity show the crop, which is square once it
        // appears.
        shadowOf(magic).receiveResult(sent.intent, Activity.RESULT_OK, result);
        waitFor(() -> {
            Bitmap b = ((BitmapDrawable) shown.getDrawable()).getBitmap();
            return b.getWidth() == b.getHeight();
        });
        // The square's centre is the photo's centre, scaled to the screen's width.
        Bitmap b = ((BitmapDrawable) shown.getDrawable()).getBitmap();
        int centre = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
        // The middle of the square is photo pixel (200,100), which is rgb(200,100,0); the
        // tolerance of 3 allows for resampling.
        assertTrue(Math.abs(Color.red(centre) - 200) <= 3 && Math.abs(Color.green(centre) - 100) <= 3);
        assertFalse(magic.isFinishing());
    }
}
