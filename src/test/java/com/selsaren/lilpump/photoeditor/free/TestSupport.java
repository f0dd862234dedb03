/*
 * Gives Robolectric tests one set of static helpers over the current test's Application, which
 * app() fetches again on each call. startServer and the Server rule run a StubServer over the
 * stubs/stubserver/www folder and write its URLs into three app settings through AppUtils, so they
 * must run before any screen reads those settings. Results that background threads post to the
 * main looper arrive only when waitFor or idle runs that looper; click and swipe run it
 * themselves. The Scanner shadow takes over MediaScannerConnection.scanFile once a test's
 * Robolectric config lists it. It holds each scan's callback until complete is called, and its
 * static lists are reset the first time it sees a new Application.
 */
package com.selsaren.lilpump.photoeditor.free;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.selsaren.lilpump.photoeditor.free.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.selsaren.lilpump.photoeditor.free.CommonDataUtils.stickerview.progressview.ProgressView;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import stubserver.StubServer;

/** What the tests share: the stand-in server, waiting for the app's background work, storage, network, photos, starting
 *  screens and clicking, the media scanner. */
public final class TestSupport {

    private TestSupport() {
    }

    public static Application app() {
        // Robolectric builds a new Application for each test, so the result is only valid within
        // the current test; Scanner uses a change in this object to tell that a new test has
        // begun.
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the stand-in server on a free port and points the app's three server settings at it. */
    public static StubServer startServer() throws Exception {
        // Port 0 lets the server take any free port, which baseUrl() reports. The www folder is a
        // relative path, so it resolves against the JVM's working directory, and the tests must
        // run from the folder that holds stubs.
        StubServer server = StubServer.start(new File("stubs/stubserver/www"), 0);
        // The three URLs are stored in the current test's Application, so they vanish with it.
        // They must be written again in each test before a screen reads them, which the Server
        // rule does in before().
        AppUtils.putString(app(), "more_apps_list_url", server.baseUrl() + "/moreapps/list.php");
        AppUtils.putString(app(), "more_apps_url", server.baseUrl() + "/moreapps/apps.php");
        AppUtils.putString(app(), "idea_content_url", server.baseUrl() + "/idea/");
        return server;
    }

    /** Runs the stand-in server (see startServer) around each test: {@code @Rule public Server server = new Server();} */
    public static final class Server extends ExternalResource {
        /**
         * Set in before(), so it is null and baseUrl() fails until the rule has run.
         */
        private StubServer server;

        @Override
        protected void before() throws Exception {
            server = startServer();
        }

        @Override
        protected void after() {
            // JUnit's ExternalResource calls after() even when the test fails, so the server's
            // port is released after every test.
            server.stop();
        }

        public String baseUrl() {
            return server.baseUrl();
        }
    }

    /** Runs the main looper until the condition holds (background threads post their results there); fails after 10 s. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 400 rounds of 25 ms sleep give the 10 s limit, not counting the time spent running
        // tasks.
        for (int i = 0; i < 400; i++) {
            // Runs the tasks already posted and due before checking, so a result that a background
            // thread posted during the previous sleep is delivered first.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(25);
        }
        // One last check after the final sleep, so a condition that became true during it still
        // passes; otherwise the test fails with the message timed out.
        assertTrue("timed out", condition.getAsBoolean());
    }

    public static void idle() {
        // Runs only the main-looper tasks due at the current clock time; tasks posted with a delay
        // stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void grantStorage() {
        // Grants both storage permissions to this test's Application only; the next test's new
        // Application starts without them.
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    public static void goOffline() {
        ConnectivityManager manager = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network set, getActiveNetworkInfo() returns null for the rest of this
        // test.
        shadowOf(manager).setActiveNetworkInfo(null);
    }

    /** As on a device, public Pictures lies under the external storage root (FileProvider's external-path), so saved
     *  pictures can be shared; FileProvider forgets the roots it cached in an earlier test. */
    public static void shareablePictures() {
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    /** Makes an app with this package look installed. */
    public static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // Once registered with the shadow package manager, a getPackageInfo lookup of this name
        // succeeds instead of throwing NameNotFoundException.
        shadowOf(app().getPackageManager()).installPackage(info);
    }

    /** Writes the bitmap as a PNG and returns the file. */
    public static File png(Bitmap bitmap, File file) throws Exception {
        // Creates any missing parent folders; if that fails, the FileOutputStream below throws
        // FileNotFoundException.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 plays no part.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Writes a PNG of the given size and colour and returns the file. */
    public static File photo(File file, int width, int height, int color) throws Exception {
        // ARGB_8888 keeps a full alpha channel, so eraseColor stores the colour, alpha included,
        // in every pixel.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return png(bitmap, file);
    }

    public static File photo(String name) throws Exception {
        // A 120 by 80 red picture in the app's private files folder; for example, photo("a.png")
        // writes files/a.png there.
        return photo(new File(app().getFilesDir(), name), 120, 80, Color.RED);
    }

    /** Pixels of the bitmap in the colour (0: all pixels that are not fully transparent). */
    public static int count(Bitmap b, int color) {
        // All pixels are copied into one array of width times height entries, for example 9600 for
        // a 120 by 80 picture.
        int w = b.getWidth(), h = b.getHeight(), n = 0, px[] = new int[w * h];
        b.getPixels(px, 0, w, 0, 0, w, h);
        // Because 0 selects the any-visible mode, fully transparent black itself cannot be
        // counted; any other colour must match all four ARGB channels exactly.
        for (int p : px) if (color == 0 ? Color.alpha(p) > 0 : p == color) n++;
        return n;
    }

    /** A finger put down at (x, y), moved to (x2, y2) and lifted there; then the main looper runs. */
    public static void swipe(View v, float x, float y, float x2, float y2) {
        // All three events share down time and event time 0 and are not recycled. The single MOVE
        // jumps straight to the end point, so code that reads intermediate points sees only that
        // one step.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x2, y2, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x2, y2, 0));
        idle();
    }

    /** Clicks the view (checking that it is shown and enabled) and runs the main looper. */
    public static void click(View root, int id) {
        // The idle afterwards lets work that the click handler posts to the main looper finish
        // before the caller checks the result.
        shadowOf((View) root.findViewById(id)).checkedPerformClick();
        idle();
    }

    public static void click(Activity a, int id) {
        // Searching from the decor view finds ids anywhere in the activity's window, not only
        // inside the content view.
        click(a.getWindow().getDecorView(), id);
    }

    /** Whether the app's busy indicator (a ProgressView on the content) shows. */
    public static boolean spinning(Activity a) {
        ViewGroup content = a.findViewById(android.R.id.content);
        // Only direct children of the content frame are checked, so a ProgressView nested inside a
        // layout is not seen.
        for (int i = 0; i < content.getChildCount(); i++) if (content.getChildAt(i) instanceof ProgressView) return true;
        return false;
    }

    /** Builds, starts and resumes the activity with the intent. */
    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        // setup() runs create, start, postCreate, resume and visible, so the window is attached
        // and the shown check in click can pass.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Builds, starts and resumes the activity with the string extras given as name, value pairs. */
    public static <T extends Activity> T launch(Class<T> type, String... extras) {
        Intent intent = new Intent(app(), type);
        // Names and values alternate: launch(X.class, "path", "/a.png") adds one extra, and an odd
        // count throws ArrayIndexOutOfBoundsException on the last name.
        for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        return launch(type, intent);
    }

    /** Builds and starts the activity that the given one started last, with the intent it used. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        // The shadow removes the intent from its record as it returns it, so a second call yields
        // a different intent or null.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails when nothing was started, when the intent is implicit and has no component, or
        // when it names a different class.
        assertTrue("expected " + type.getSimpleName() + " but got " + intent,
                intent != null && intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName()));
        // The recorded intent, extras included, reaches the new activity unchanged.
        return launch(type, intent);
    }

    /**
     * The media scanner: records the scanned paths and the scans waiting for an answer (both start afresh in each
     * test); each file gets a MediaStore Uri whose stream reads it.
     */
    @Implements(MediaScannerConnection.class)
    public static class Scanner {
        /**
         * Static because the shadowed scanFile is static; scanned() empties both lists whenever
         * the test's Application has changed.
         */
        private static final List<String> scanned = new ArrayList<>();
        private static final List<Consumer<Uri>> pending = new ArrayList<>();
        /**
         * The Application these lists belong to; a different one means a new test has started.
         */
        private static Application owner;

        public static List<String> scanned() {
            // Every entry point goes through scanned(), so leftovers from an earlier test are
            // dropped before they can be read or answered.
            if (owner != app()) {
                owner = app();
                scanned.clear();
                pending.clear();
            }
            return scanned;
        }

        public static String last() {
            // Throws IndexOutOfBoundsException when nothing has been scanned in this test.
            return scanned().get(scanned.size() - 1);
        }

        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] types, MediaScannerConnection.OnScanCompletedListener listener) {
            for (String path : paths) {
                scanned().add(path);
                // The id is the count after adding, so the first path of a test gets .../media/1
                // and the second .../media/2, across all calls in that test.
                Uri media = Uri.parse("content://media/external/images/media/" + scanned.size());
                // The file is opened each time the Uri is read, so a reader sees the file's
                // content at that moment, and a missing file gives a null stream.
                shadowOf(context.getContentResolver()).registerInputStreamSupplier(media, () -> {
                    try {
                        return new FileInputStream(path);
                    } catch (FileNotFoundException e) {
                        return null;
                    }
                });
                // Scans with no listener are recorded but never queued; a queued answer falls back
                // to the file's own media Uri when complete() passes null.
                if (listener != null) pending.add(uri -> listener.onScanCompleted(path, uri == null ? media : uri));
            }
        }

        /** Answers the waiting scans with the Uri on this thread, or (null) each from its own thread with its MediaStore Uri. */
        public static void complete(Uri uri) {
            // Resets state first, so answers queued in an earlier test are dropped, not run.
            scanned();
            for (Consumer<Uri> answer : pending) {
                // Each null answer runs on its own new thread, so a test then needs waitFor for
                // anything those threads post to the main looper.
                if (uri == null) new Thread(() -> answer.accept(null)).start();
                else answer.accept(uri);
            }
            // Cleared after the loop: each answer has already run or been handed to its thread, so
            // none can run twice.
            pending.clear();
        }
    }
}
