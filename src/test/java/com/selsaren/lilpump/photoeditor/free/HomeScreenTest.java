/*
 * Robolectric tests that drive SplashActivity, the home screen, and ExitMoreApp through taps,
 * dialogs, menus, permission callbacks and activity results. Each test launches home with home(),
 * which stores the activity in the field that tap, pick, started and menu all read, so home() must
 * run before them. Launched intents are checked in start order through the shadow activity's
 * queue, and results are fed back with receiveResult to continue a flow such as camera to editor.
 * A stub server rule supplies the network responses for the featured-app lists and a test's ideas.
 */
package com.selsaren.lilpump.photoeditor.free;

import static android.app.Activity.RESULT_OK;
import static com.selsaren.lilpump.photoeditor.free.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.database.*;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.*;
import android.view.*;
import android.widget.*;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selsaren.lilpump.photoeditor.free.Activity.*;
import com.selsaren.lilpump.photoeditor.free.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.selsaren.lilpump.photoeditor.free.Idea.ideaGrid;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;

import java.io.*;
import java.util.*;

/** The home screen (SplashActivity) and the exit screen, run as a user would. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeScreenTest {
    /**
     * DAY is the format in which the last_user_update preference date is stored; OFFLINE is the
     * exact toast text expected when there is no network.
     */
    private static final String CAPTURE = MediaStore.ACTION_IMAGE_CAPTURE, PICK = Intent.ACTION_GET_CONTENT, VIEW = Intent.ACTION_VIEW,
            STORE = "https://play.google.com/store/apps/details?id=", OFFLINE = "Please cheked your internet connection!!", DAY = "dd-MM-yyyy";
    @Rule
    public final Server server = new Server();
    private SplashActivity home;

    /**
     * Runs before every test so shared picture files are ready for the share and save flows.
     */
    @Before
    public void start() { shareablePictures(); }

    private SplashActivity home() { return home = launch(SplashActivity.class); }

    private static RecyclerView list(Activity a) { return a.findViewById(R.id.recyclerView); }

    private void tap(int id) { click(home, id); }

    /**
     * Clicks a view inside the most recent dialog, for the picker and category dialogs home opens.
     */
    private static void row(int id) { click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), id); }

    private void pick(int button, int row) {
        tap(button);
        row(row);
    }

    private static String toast() { return ShadowToast.getTextOfLatestToast(); }

    private static String name(Intent i) { return i.getComponent().getClassName(); }

    /** The last activity home started for a result, action and request code checked. */
    private Intent started(String action, int code) {
        // Takes the next queued request, so calls must follow the order home started activities.
        ShadowActivity.IntentForResult r = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(action, r.intent.getAction());
        assertEquals(code, r.requestCode);
        return r.intent;
    }

    /** Taps the home menu's item at position; returns what it started. */
    private Intent menu(int position, String action) {
        // The menu is a popup window, so the newest window root is searched by first child down to
        // its list and the item is clicked by position.
        tap(R.id.imgMenu);
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        View v = windows.get(windows.size() - 1);
        while (!(v instanceof AbsListView)) v = ((ViewGroup) v).getChildAt(0);
        ((AbsListView) v).performItemClick(null, position, position);
        idle();
        // Position 2 is expected with request code 111 and the others with 112; a null action
        // means nothing should have started, so nothing is read from the queue.
        return action == null ? null : started(action, position == 2 ? 111 : 112);
    }

    /**
     * The share button has no id used here, so it is found as the fifth child of the menu button's
     * parent.
     */
    private View shareIcon() { return ((ViewGroup) home.findViewById(R.id.imgMenu).getParent()).getChildAt(4); }

    @Test
    public void featuredAppsStrip() throws Exception {
        RecyclerView strip = list(home());
        // The stub list holds two apps; the second card's title and thumbnail are checked after
        // Glide has loaded it.
        waitFor(() -> strip.getChildCount() == 2);
        assertEquals("Sample App Two", ((TextView) strip.getChildAt(1).findViewById(R.id.title)).getText());
        ImageView thumb = strip.getChildAt(1).findViewById(R.id.thumbnail);
        waitFor(() -> thumb.getDrawable() instanceof GlideDrawable);
        thumb.performClick();
        assertEquals(STORE + "com.example.app2", shadowOf(home).getNextStartedActivity().getDataString());
    }

    @Test
    public void responseWithoutTheArrayLeavesTheStripEmpty() throws Exception {
        // stdout is captured because the only sign of the missing array is the printed line
        // "jsonArray -->  null"; the finally block restores it even when the wait fails.
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true));
        try {
            AppUtils.putString(app(), "more_apps_list_url", server.baseUrl() + "/moreapps/apps.php");
            home();
            waitFor(() -> log.toString().contains("jsonArray -->  null"));
            assertNull(list(home).getAdapter());
        } finally {
            System.setOut(out);
        }
    }

    @Test
    public void backOpensTheExitScreen() throws Exception {
        // Back finishes home and starts the exit screen instead of leaving the app.
        home().onBackPressed();
        assertTrue(home.isFinishing());
        ExitMoreApp exit = TestSupport.next(home, ExitMoreApp.class);
        RecyclerView grid = list(exit);
        waitFor(() -> grid.getChildCount() == 3);
        View third = grid.getChildAt(2);
        // 3 columns, inline_padding apart
        assertEquals(exit.getResources().getDimensionPixelSize(R.dimen.inline_padding), third.getLeft() - grid.getChildAt(1).getRight());
        assertEquals("Sample App Five", ((TextView) third.findViewById(R.id.title)).getText());
        third.findViewById(R.id.thumbnail).performClick();
        assertEquals(STORE + "com.example.app5", shadowOf(exit).getNextStartedActivity().getDataString());
        exit.onBackPressed();
        // No on the exit screen starts home again without finishing the exit screen; Yes then
        // finishes it.
        click(exit, R.id.tvNo);
        assertEquals(SplashActivity.class.getName(), name(shadowOf(exit).getNextStartedActivity()));
        assertFalse(exit.isFinishing());
        click(exit, R.id.tvYes);
        assertTrue(exit.isFinishing());
    }

    @Test
    public void menuAndButtonsShareRateAndMoreApps() {
        home();
        // The share chooser wraps a send whose text is the store link for this package.
        Intent share = menu(0, Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(STORE + home.getPackageName(), share.getStringExtra(Intent.EXTRA_TEXT));
        String rate = menu(1, VIEW).getDataString(), more = menu(2, VIEW).getDataString();
        assertEquals("market://details?id=" + home.getPackageName(), rate);
        assertTrue(more.startsWith("market://search?q="));
        shareIcon().performClick();
        // The share icon reuses request code 112, as do rate and menu positions 0 and 1, while
        // more apps uses 111.
        started(Intent.ACTION_CHOOSER, 112);
        tap(R.id.img_more_app);
        assertEquals(more, started(VIEW, 111).getDataString());
        tap(R.id.img_rate_us);
        assertEquals(rate, started(VIEW, 112).getDataString());
        // With activity checking on, intents nothing can resolve fail to start, so the rate entry
        // falls back to a toast.
        shadowOf(app()).checkActivities(true); // no store app
        menu(1, null);
        assertEquals("Unable to find market app", toast());
    }

    @Test
    public void pickPhotoFromCameraOrGallery() throws Exception {
        grantStorage();
        home();
        // Without the camera feature, the camera row only toasts; with it, the capture request
        // uses code 191.
        pick(R.id.imgStart, R.id.ll_select_from_camera);
        assertEquals(home.getString(R.string.camera_not_found), toast());
        shadowOf(home.getPackageManager()).setSystemFeature("android.hardware.camera.any", true);
        pick(R.id.imgStart, R.id.ll_select_from_camera);
        // A camera result with no file written leads to the missing-picture toast instead of the
        // editor.
        shadowOf(home).receiveResult(started(CAPTURE, 191), RESULT_OK, null); // nothing written
        assertEquals(home.getString(R.string.Picture_not_exist_in_memory_card), toast());
        pick(R.id.imgStart, R.id.ll_select_from_camera);
        Intent camera = started(CAPTURE, 191);
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output Uri comes from the app's FileProvider, whose authority is the package name
        // plus ".provider".
        assertEquals(home.getPackageName() + ".provider", out.getAuthority());
        home.getContentResolver().openOutputStream(out).close(); // the camera app writes the file
        shadowOf(home).receiveResult(camera, RESULT_OK, null);
        Intent editor = started(null, 9824);
        assertEquals(Edit_photo.class.getName(), name(editor));
        // The editor gets the path of that same captured file as "image_uri", under request code
        // 9824.
        assertEquals(out.getLastPathSegment(), new File(editor.getStringExtra("image_uri")).getName());
        shadowOf(home).receiveResult(editor, Activity.RESULT_CANCELED, null);
        // A cancelled editor leaves home open; the RESULT_OK at the end of the test finishes it.
        assertFalse(home.isFinishing());

        File picked = photo("picked.png");
        // A fake media store answers the _data query with the picked file only for id 7, so id 8
        // returns an empty cursor.
        ShadowContentResolver.registerProviderInternal("media", new FileProvider() { // the media store
            public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
                MatrixCursor c = new MatrixCursor(new String[]{"_data"});
                if (u.getLastPathSegment().equals("7")) c.addRow(new Object[]{picked.getPath()});
                return c;
            }
        });
        ShadowToast.reset();
        // After the reset the earlier camera file must not be reused: the empty cursor gives the
        // toast and no editor starts.
        pick(R.id.img_lets_start, R.id.ll_select_from_gallery); // no path behind it: not the camera's photo again
        shadowOf(home).receiveResult(started(PICK, 292), RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/8")));
        assertNull(shadowOf(home).getNextStartedActivityForResult());
        assertEquals(home.getString(R.string.Picture_not_exist_in_memory_card), toast());
        pick(R.id.img_lets_start, R.id.ll_select_from_gallery);
        shadowOf(home).receiveResult(started(PICK, 292), RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        editor = started(null, 9824);
        assertEquals(picked.getPath(), editor.getStringExtra("image_uri"));
        shadowOf(home).receiveResult(editor, RESULT_OK, null);
        assertTrue(home.isFinishing());
    }

    /** The system picker answers with a media documents Uri, read as the media store's image of that id. */
    @Test
    public void galleryPickOfMediaDocumentOpensEditorOnIt() throws Exception {
        grantStorage();
        home();
        File picked = photo("document.png");
        // The fake store answers only a query on the external images Uri with selection "_id=?"
        // and argument 77, the id taken from the document Uri's "image:77" part.
        ShadowContentResolver.registerProviderInternal("media", new FileProvider() { // the media store holds image 77
            public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
                MatrixCursor c = new MatrixCursor(p);
                if (u.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI) && "_id=?".equals(s) && a[0].equals("77")) c.addRow(new Object[]{picked.getPath()});
                return c;
            }
        });
        pick(R.id.imgStart, R.id.ll_select_from_gallery);
        shadowOf(home).receiveResult(started(PICK, 292), RESULT_OK,
                new Intent().setData(Uri.parse("content://com.android.providers.media.documents/document/image%3A77")));
        Intent editor = started(null, 9824);
        assertEquals(picked.getPath(), editor.getStringExtra("image_uri"));
        ImageView shown = launch(Edit_photo.class, editor).findViewById(R.id.img_main);
        waitFor(() -> shown.getDrawable() != null);
        // The editor launched with that path must show the picked image's red at the centre of its
        // main view.
        assertEquals(android.graphics.Color.RED, AppUtils.getBitmapFromView(shown).getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
    }

    @Test
    public void storagePermissionBranches() throws Exception {
        ShadowActivity shadow = shadowOf(home());
        ShadowPackageManager pm = shadowOf(home.getPackageManager());
        String[] both = {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};
        // Without a grant, the first tap asks for both storage permissions with code 202 and
        // clears the firstTimePermission flag.
        tap(R.id.img_save_photo);
        assertEquals(202, shadow.getLastRequestedPermission().requestCode);
        assertArrayEquals(both, shadow.getLastRequestedPermission().requestedPermissions);
        assertFalse(AppUtils.getBoolean(home, "firstTimePermission", true));
        for (String permission : both) {
            // When the system wants a rationale for one permission, the tap re-asks for that
            // permission alone.
            pm.setShouldShowRequestPermissionRationale(permission, true);
            tap(R.id.imgSavedPhoto);
            assertArrayEquals(new String[]{permission}, shadow.getLastRequestedPermission().requestedPermissions);
            pm.setShouldShowRequestPermissionRationale(permission, false);
        }
        // With no rationale requested and the first time past, the tap shows an explanation dialog
        // instead of a request.
        tap(R.id.img_save_photo);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertTrue(message.getText().toString().startsWith("Storage permission is needed"));

        grantStorage(); // a grant resumes My Works, gallery, camera, ideas
        // Zero is PERMISSION_GRANTED; each request code resumes its own action: 202 My Works, 203
        // gallery, 204 camera, 201 the ideas dialog.
        int[] granted = {0, 0};
        home.onRequestPermissionsResult(202, both, granted);
        assertEquals(MyWorksActivity.class.getName(), name(started(null, 202)));
        home.onRequestPermissionsResult(203, both, granted);
        started(PICK, 292);
        home.onRequestPermissionsResult(204, both, granted);
        started(CAPTURE, 191);
        home.onRequestPermissionsResult(201, both, granted);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.ll_love));
    }

    @Test
    public void myWorksAndIdeasButtons() throws Exception {
        grantStorage();
        home();
        tap(R.id.img_save_photo);
        assertEquals(MyWorksActivity.class.getName(), name(started(null, 202)));
        // The flow continues once the interstitial has failed, so the test waits for the category
        // dialog.
        tap(R.id.img_ideas); // after the interstitial, which never fills
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        row(R.id.ll_hug);
        Intent ideas = started(null, 201);
        assertEquals(ideaGrid.class.getName(), name(ideas));
        assertEquals("hug", ideas.getStringExtra("url_path"));
    }

    @Test
    public void weeklyCacheClearAfterMoreThanSevenDays() throws Exception {
        ImageLoader loader = ImageLoader.getInstance();
        // Seven days ago is not yet enough to clear the caches; eight days is, and then the stored
        // date is rewritten to today.
        for (int days : new int[]{7, 8}) {
            Calendar then = Calendar.getInstance();
            then.add(Calendar.DATE, -days);
            String stored = AppUtils.formatDate(then.getTimeInMillis(), DAY);
            AppUtils.putString(app(), "last_user_update", stored);
            Bitmap pixel = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            loader.getMemoryCache().put("k", pixel);
            loader.getDiskCache().save("k", pixel);
            home();
            boolean cleared = days > 7;
            // When nothing is cleared the stored date is left as it was.
            assertEquals(cleared ? AppUtils.formatDate(System.currentTimeMillis(), DAY) : stored,
                    AppUtils.getString(home, "last_user_update", ""));
            assertEquals(cleared, loader.getMemoryCache().get("k") == null);
            // The disk cache still returns a File for the key; clearing shows up as that file no
            // longer existing.
            assertEquals(cleared, !loader.getDiskCache().get("k").exists());
        }
    }

    @Test
    public void notifyOpenFlag() {
        AppUtils.putInt(app(), "notification_open", 5);
        // No intent leaves the stored flag at 5; notify_open true sets it to 1, and any other
        // intent sets 0.
        assertEquals(5, notifyFlag(null));
        assertEquals(1, notifyFlag(new Intent().putExtra("notify_open", true)));
        assertEquals(0, notifyFlag(new Intent().putExtra("other", 1)));
    }

    private static int notifyFlag(Intent intent) {
        launch(SplashActivity.class, intent);
        return AppUtils.getInt(app(), "notification_open", 0);
    }

    @Test
    public void offlineHomeAndExitScreen() {
        goOffline();
        home();
        assertEquals(OFFLINE, toast());
        // Offline, the advertising label is hidden and each of the three buttons toasts
        // connection_not_available instead of starting anything.
        assertEquals(View.GONE, home.findViewById(R.id.tvAdvertising).getVisibility());
        for (View button : new View[]{shareIcon(), home.findViewById(R.id.img_more_app), home.findViewById(R.id.img_rate_us)}) {
            ShadowToast.reset();
            button.performClick();
            assertEquals(home.getString(R.string.connection_not_available), toast());
        }
        // Offline, back finishes home without starting the exit screen.
        home.onBackPressed();
        assertTrue(home.isFinishing());
        assertNull(shadowOf(home).getNextStartedActivity());
        ExitMoreApp exit = launch(ExitMoreApp.class);
        assertEquals(OFFLINE, toast());
        assertNull(list(exit).getAdapter());
    }
}
