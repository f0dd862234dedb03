/*
 * Robolectric tests that drive the app's screens and check the ad behaviour through the adLayout
 * container and the counters AdBaseActivity keeps in AppUtils preferences. setUp clears static ad
 * state that would otherwise leak between tests in the same JVM. Timed steps are run by advancing
 * the main looper's clock with later. The tests cover the banner delay and its gates, the provider
 * fallback order, attaching the shared banner and hiding it on rotation, interstitial counting
 * while navigating, the daily limit on direct interstitials, and the save progress view.
 */
package com.selsaren.lilpump.photoeditor.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static com.selsaren.lilpump.photoeditor.free.TestSupport.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.google.android.gms.ads.AdListener;
import com.selsaren.lilpump.photoeditor.free.Activity.AdBaseActivity;
import com.selsaren.lilpump.photoeditor.free.Activity.CropActivity;
import com.selsaren.lilpump.photoeditor.free.Activity.MagicActivity;
import com.selsaren.lilpump.photoeditor.free.Activity.MyWorksActivity;
import com.selsaren.lilpump.photoeditor.free.Activity.SplashActivity;
import com.selsaren.lilpump.photoeditor.free.Activity.StickerActivity;
import com.selsaren.lilpump.photoeditor.free.Activity.TextActivity;
import com.selsaren.lilpump.photoeditor.free.CommonDataUtils.stickerview.StaticUitls.AdHelper;
import com.selsaren.lilpump.photoeditor.free.CommonDataUtils.stickerview.StaticUitls.AdUtils;
import com.selsaren.lilpump.photoeditor.free.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.selsaren.lilpump.photoeditor.free.CommonDataUtils.stickerview.progressview.ProgressView;
import com.selsaren.lilpump.photoeditor.free.Idea.ideaGrid;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

/** AdBaseActivity's banner, interstitial and counter rules on the ad stand-ins (which never fill), through the app's screens. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * The preferences written through AppUtils on this application are the ones the screens read.
     */
    private final Application app = app();
    /**
     * A fresh picture made in setUp; crop() and the MagicActivity launch pass its absolute path as
     * image_uri.
     */
    private File photo;

    @Before
    public void setUp() throws Exception {
        // The app's statics outlive a test: drop the shared banner and the preloaded interstitial.
        AdHelper.cleanUp(app);
        // With the static cleared, the next navigation must request its own interstitial, which
        // the emoji and text test relies on when it compares successive values.
        ReflectionHelpers.setStaticField(AdBaseActivity.class, "preloadedInterstitialAd", null);
        // Storage is granted up front, so a Done tap saves instead of only asking for permission;
        // the progress view test needs this.
        grantStorage();
        photo = photo("ads.png");
    }

    /**
     * Advances the main looper's clock by ms and runs every task due by then, so the 1500 ms and
     * 3000 ms ad steps happen without real waiting.
     */
    private static void later(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** CropActivity as Edit_photo starts it: onCreate sets up the banner and the interstitial. */
    private CropActivity crop() {
        return launch(CropActivity.class, "image_uri", photo.getAbsolutePath());
    }

    @Test
    public void bannerLoads1500msLaterUnlessAGateReleasesIt() throws Exception {
        // The server is stopped in finally, so a failed assertion still releases it.
        StubServer server = startServer();
        try {
            // "" is no gate; its screen keeps polling the shared banner until offline, so offline comes last.
            for (String gate : new String[]{"is_purchased", "is_ads_removed", "is_ad_enabled", "", "offline"}) {
                // Each pass starts without a shared banner, so hasAdView reports only what this
                // pass created.
                AdHelper.cleanUp(app);
                // off is true only for is_ad_enabled, the one gate that blocks ads when false. It
                // is written false and restored to true at the end of the pass, while the other
                // gates are written true and restored to false.
                boolean off = gate.equals("is_ad_enabled");
                if (gate.isEmpty()) {
                    // t0 is read before the launch, so the idle below ends exactly 1499 ms after
                    // the launch started, even if launching moved the clock.
                    long t0 = SystemClock.uptimeMillis();
                    View ad = crop().findViewById(R.id.adLayout);
                    later(t0 + 1499 - SystemClock.uptimeMillis());
                    // There is still no banner 1 ms before the delay ends; the next 1 ms crosses
                    // it.
                    assertFalse(AdUtils.hasAdView(app));
                    later(1);
                    // reload_ad_view off: the shared banner is asked for and the container hidden until it loads.
                    assertTrue(AdUtils.hasAdView(app));
                    assertEquals(View.GONE, ad.getVisibility());
                    continue;
                }
                if (gate.equals("offline")) goOffline();
                else AppUtils.putBoolean(app, gate, !off);
                // With ads off CropActivity skips the banner; ideaGrid (ads guarded by network only) reaches the gate.
                Activity screen = off ? launch(ideaGrid.class, "url_path", "love") : crop();
                // For every gate the container is hidden at once, before any delay passes.
                assertEquals(gate, View.GONE, screen.findViewById(R.id.adLayout).getVisibility());
                // 3000 ms is twice the 1500 ms delay, so a banner that was only postponed would
                // have been requested by now.
                later(3000);
                assertFalse(gate, AdUtils.hasAdView(app));
                assertEquals(gate, 0, ((ViewGroup) screen.findViewById(R.id.adLayout)).getChildCount());
                // Restores the gate to its open value so the next pass tests only its own gate.
                AppUtils.putBoolean(app, gate, off);
            }
        } finally {
            server.stop();
        }
    }

    @Test
    public void bannerProviderOrderWithOneFallback() {
        // With reload_ad_view on, each screen goes through the provider order itself, unlike the
        // shared-banner path taken when it is off.
        AppUtils.putBoolean(app, "reload_ad_view", true);
        Class<?> google = com.google.android.gms.ads.AdView.class, facebook = com.facebook.ads.AdView.class;
        // Row provider-1 lists the AdView classes in the order they are added. Providers 1 and 3
        // start with the first class and provider 2 with the second, and each row has two entries
        // because the first request fails and one fallback follows.
        Object[][] order = {{google, facebook}, {facebook, google}, {google, facebook}};
        for (int provider = 1; provider <= 3; provider++) {
            AppUtils.putInt(app, "banner_ad_provider", provider);
            ViewGroup ad = crop().findViewById(R.id.adLayout);
            List<Object> shown = new ArrayList<>();
            // The listener is set right after launch, before the 1500 ms delay, so every child the
            // screen adds is recorded in order.
            ad.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
                public void onChildViewAdded(View parent, View child) {
                    shown.add(child.getClass());
                }

                public void onChildViewRemoved(View parent, View child) {
                }
            });
            // 10000 ms leaves room for the first request to fail and the fallback to be added.
            later(10000);
            assertEquals("provider " + provider, Arrays.asList(order[provider - 1]), shown);
        }
    }

    @Test
    public void sharedBannerIsAttachedOnceLoadedAndEveryThirdRotateHidesItFor3s() throws Exception {
        // A red 120x80 image is placed in the save directory, so MyWorksActivity has a saved photo
        // to show.
        photo(new File(AppUtils.getSaveDirectory(app, true), "saved.png"), 120, 80, Color.RED);
        MyWorksActivity works = launch(MyWorksActivity.class);
        View ad = works.findViewById(R.id.adLayout);
        // After the 1500 ms delay the banner has been requested but not loaded, so the container
        // stays hidden.
        later(1500);
        assertEquals(View.GONE, ad.getVisibility());
        // The network fills the shared banner (the stand-in never does): its listener hears so.
        View banner = AdUtils.getAdView(app);
        ReflectionHelpers.<AdListener>getField(banner, "adListener").onAdLoaded();
        later(1500);
        // 1500 ms after the load, the banner itself is the container's first child.
        assertSame(banner, ((ViewGroup) ad).getChildAt(0));
        later(3000);
        assertEquals(View.VISIBLE, ad.getVisibility());
        View previous = works.findViewById(R.id.frm_previous);
        // Six taps cover two full cycles: taps 3 and 6 hide the container, the others leave it
        // visible, and each time it is visible again 3000 ms later.
        for (int n = 1; n <= 6; n++) {
            previous.performClick();
            idle();
            assertEquals("rotate " + n, n % 3 == 0 ? View.GONE : View.VISIBLE, ad.getVisibility());
            later(3000);
            assertEquals(View.VISIBLE, ad.getVisibility());
        }
        // Every tap adds one to rotate_count, whether or not it hid the banner.
        assertEquals(6, AppUtils.getInt(app, "rotate_count", 0));
    }

    @Test
    public void emojiAndTextToolsOpenTheirScreensWhileNoAdFills() throws Exception {
        MagicActivity magic = launch(MagicActivity.class, "image_uri", photo.getAbsolutePath());
        idle();
        // asked holds the interstitial requested by the previous navigation, or null before the
        // first.
        Object asked = null;
        // show_progress is off until SplashActivity runs: navigations 1..4 stay below direct_position 5 (default),
        // the 5th reaches it with no ad loaded and still opens its screen.
        assertFalse(AppUtils.getBoolean(app, "show_progress", false));
        for (int n = 1; n <= 5; n++) {
            // Odd n taps emoji and even n taps text, so the five taps alternate, starting with
            // emoji.
            boolean emoji = n % 2 == 1;
            magic.findViewById(emoji ? R.id.img_emoji : R.id.img_textplus).performClick();
            IntentForResult next = shadowOf(magic).getNextStartedActivityForResult();
            Class<? extends Activity> type = emoji ? StickerActivity.class : TextActivity.class;
            assertEquals("navigation " + n, type.getName(), next.intent.getComponent().getClassName());
            assertEquals(emoji ? 333 : 444, next.requestCode);
            // While show_progress is off, interstitial_count rises by exactly one per navigation.
            assertEquals(n, AppUtils.getInt(app, "interstitial_count", 0));
            // Each navigation asks for a new interstitial, since the last one failed.
            assertNotSame(asked, asked = ReflectionHelpers.getStaticField(AdBaseActivity.class, "preloadedInterstitialAd"));
            idle();
            // The started intent is launched as well, to check that the target screen stays open.
            assertFalse(launch(type, next.intent).isFinishing());
        }
        // Once SplashActivity has set show_progress, the screen starts at once and nothing is counted.
        StubServer server = startServer();
        try {
            launch(SplashActivity.class);
        } finally {
            server.stop();
        }
        assertTrue(AppUtils.getBoolean(app, "show_progress", false));
        magic.findViewById(R.id.img_textplus).performClick();
        IntentForResult text = shadowOf(magic).getNextStartedActivityForResult();
        assertEquals(TextActivity.class.getName(), text.intent.getComponent().getClassName());
        assertEquals(444, text.requestCode);
        // The count stays at 5, so this tap was not counted.
        assertEquals(5, AppUtils.getInt(app, "interstitial_count", 0));
    }

    @Test
    public void directInterstitialsStopAtTheDailyLimitAndThePleaseWaitDialogCloses() {
        AppUtils.putBoolean(app, "show_progress", true); // as SplashActivity sets it: the dialog is shown
        String today = AppUtils.formatDate(System.currentTimeMillis(), "dd-MM-yyyy");
        AppUtils.putString(app, "last_user_ad_update_date", today);
        // Today's date with a count of 9 leaves one direct ad for today.
        AppUtils.putInt(app, "direct_ad_count", 9);
        crop();
        // The please-wait dialog has been made and already closed by the time launch returns.
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait instanceof ProgressDialog);
        assertFalse(wait.isShowing());
        assertEquals(10, AppUtils.getInt(app, "direct_ad_count", 0));
        // At a count of 10 no new dialog is made, so the latest dialog is still the first one,
        // although the count still rises to 11.
        crop();
        assertSame(wait, ShadowDialog.getLatestDialog());
        assertEquals(11, AppUtils.getInt(app, "direct_ad_count", 0));
        // An older date starts a new day: the count restarts at 1, the date becomes today, and a
        // fresh dialog is made and closed.
        AppUtils.putString(app, "last_user_ad_update_date", "01-01-2000");
        crop();
        assertNotSame(wait, ShadowDialog.getLatestDialog());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, AppUtils.getInt(app, "direct_ad_count", 0));
        assertEquals(today, AppUtils.getString(app, "last_user_ad_update_date", ""));
    }

    @Test
    public void progressViewShowsInTheThemeColourAndStops() throws Exception {
        CropActivity screen = crop();
        ViewGroup content = screen.findViewById(android.R.id.content);
        // With storage granted in setUp, Done starts the save, which puts a ProgressView on top of
        // the content.
        screen.findViewById(R.id.btn_done).performClick();
        View top = content.getChildAt(content.getChildCount() - 1);
        assertTrue(top instanceof ProgressView);
        assertTrue(top.isShown());
        // The spinner is the view's first child, and its indeterminate drawable must carry an
        // SRC_IN filter in #424242.
        ProgressBar bar = (ProgressBar) ((ViewGroup) top).getChildAt(0);
        assertEquals(new PorterDuffColorFilter(Color.parseColor("#424242"), PorterDuff.Mode.SRC_IN),
                bar.getIndeterminateDrawable().getCurrent().getColorFilter());
        // This passes once the view has been taken off the screen after the save ends.
        waitFor(() -> top.getParent() == null);
    }
}
