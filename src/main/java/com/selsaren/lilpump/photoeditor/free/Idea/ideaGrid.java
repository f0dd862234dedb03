/*
 * Shows a paged, six-cell grid of remote images for the category named by the "url_path" extra,
 * and opens a tapped image in IdeaWall. onCreate sets the image count for that category, builds
 * the shared URL prefix, binds the views and loads the first page. The six position fields are the
 * one piece of page state. onClick moves them forward or back by a page, wrapping at either end,
 * and loadImages turns them into image URLs. Ads come in three forms: a banner, an interstitial
 * checked at start-up, and one reloaded on every fourth page load by loadInterstitialAdSafely.
 */
package com.selsaren.lilpump.photoeditor.free.Idea;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.selsaren.lilpump.photoeditor.free.R;
import com.selsaren.lilpump.photoeditor.free.Activity.AdBaseActivity;
import com.selsaren.lilpump.photoeditor.free.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.selsaren.lilpump.photoeditor.free.CommonDataUtils.stickerview.StaticUitls.LogUtils;

/**
 * One activity instance serves as the click listener for all eight frames, so onClick tells them
 * apart by view id.
 */
public class ideaGrid extends AdBaseActivity implements View.OnClickListener {
    ImageView imageView1, imageView2, imageView3, imageView4, imageView5, imageView6;
    FrameLayout nextFrame, previousFrame, imageFrame1, imageFrame2, imageFrame3, imageFrame4, imageFrame5, imageFrame6;
    /**
     * Image numbers shown in the six cells, always six consecutive values on one page. They start
     * at 1..6, move in steps of pageSize, and are sent unchanged to IdeaWall when a cell is
     * tapped.
     */
    int position1, position2, position3, position4, position5, position6;
    ProgressBar progressBar0, progressBar1, progressBar2, progressBar3, progressBar4, progressBar5, progressBar6;
    /**
     * Highest image number for the category; it stays at 90 when the extra names none of the four
     * known categories.
     */
    int maxImageCount = 90; //Variable to store Maximum Count of Images
    /**
     * First image number used when paging forward wraps around, so the first page is
     * startIndex..startIndex+5.
     */
    int startIndex = 1;
    /**
     * Step between pages, matching the six cells; the wrap checks in onClick compare positions
     * against it and against maxImageCount.
     */
    int pageSize = 6;
    public InterstitialAd facebookInterstitial;
    private TextView noMediaText;
    /**
     * Holds the raw category name at first, then the full URL prefix. Both loadImages and the
     * IdeaWall intents rely on the full form.
     */
    String imageUrlPrefix;
    /**
     * Counts calls to loadImages, including the first page load in onCreate, and drives the
     * interstitial cadence.
     */
    int loadCount = 0;

    @Override
    protected void onCreate( Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.idea_grid);
        // The category is read only when the intent carries an extras bundle with this key;
        // otherwise the activity is finished.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("url_path")) {
            this.imageUrlPrefix = getIntent().getExtras().getString("url_path");
            // Each known category gets its own image count; all four are multiples of six, so
            // paging ends exactly on a full page.
            if (this.imageUrlPrefix.equals("English")) {
                this.maxImageCount = 144;
            } else if (this.imageUrlPrefix.equals("Hindi")) {
                this.maxImageCount = 60;
            } else if (this.imageUrlPrefix.equals("hug")) {
                this.maxImageCount = 144;
            } else if (this.imageUrlPrefix.equals("love")) {
                this.maxImageCount = 90;
            }
            // image URLs are built as prefix + number + ").jpg"
            this.imageUrlPrefix = AppUtils.getString(getHostContext(), "idea_content_url", "http://content.example/idea/") + this.imageUrlPrefix + "/1%20(";
        } else {
            finish();
        }
        // First page is images 1..6; these must be set before the first loadImages call below.
        this.position1 = 1;
        this.position2 = 2;
        this.position3 = 3;
        this.position4 = 4;
        this.position5 = 5;
        this.position6 = 6;
        this.noMediaText = (TextView) findViewById(R.id.imgNoMedia);
        this.nextFrame = (FrameLayout) findViewById(R.id.frm_next);
        this.previousFrame = (FrameLayout) findViewById(R.id.frm_previous);
        this.imageFrame1 = (FrameLayout) findViewById(R.id.frmImage01);
        this.imageFrame2 = (FrameLayout) findViewById(R.id.frmImage02);
        this.imageFrame3 = (FrameLayout) findViewById(R.id.frmImage03);
        this.imageFrame4 = (FrameLayout) findViewById(R.id.frmImage04);
        this.imageFrame5 = (FrameLayout) findViewById(R.id.frmImage05);
        this.imageFrame6 = (FrameLayout) findViewById(R.id.frmImage06);
        this.progressBar0 = (ProgressBar) findViewById(R.id.progressBar00);
        this.progressBar1 = (ProgressBar) findViewById(R.id.progressBar01);
        this.progressBar2 = (ProgressBar) findViewById(R.id.progressBar02);
        this.progressBar3 = (ProgressBar) findViewById(R.id.progressBar03);
        this.progressBar4 = (ProgressBar) findViewById(R.id.progressBar04);
        this.progressBar5 = (ProgressBar) findViewById(R.id.progressBar05);
        this.progressBar6 = (ProgressBar) findViewById(R.id.progressBar06);
        this.imageView1 = (ImageView) findViewById(R.id.image01);
        this.imageView2 = (ImageView) findViewById(R.id.image02);
        this.imageView3 = (ImageView) findViewById(R.id.image03);
        this.imageView4 = (ImageView) findViewById(R.id.image04);
        this.imageView5 = (ImageView) findViewById(R.id.image05);
        this.imageView6 = (ImageView) findViewById(R.id.image06);
        this.nextFrame.setOnClickListener(this);
        this.previousFrame.setOnClickListener(this);
        this.imageFrame1.setOnClickListener(this);
        this.imageFrame2.setOnClickListener(this);
        this.imageFrame3.setOnClickListener(this);
        this.imageFrame4.setOnClickListener(this);
        this.imageFrame5.setOnClickListener(this);
        this.imageFrame6.setOnClickListener(this);
        // Images load only when a network is available; otherwise a connection dialog is shown and
        // the cells stay empty until the user pages.
        if (AppUtils.isNetworkAvailable(getHostContext())) {
            loadImages(this.position1, this.position2, this.position3, this.position4, this.position5, this.position6);
        } else {
            permissionHelper.showDialog(getHostContext(), getString(R.string.connection_title), getString(R.string.connection_not_available));
        }
        // progressBar0 is only hidden here; the per-cell bars 1..6 are managed in loadImages.
        this.progressBar0.setVisibility(View.GONE);
        // Banner and interstitial setup are skipped entirely when offline.
        if (AppUtils.isNetworkAvailable(getHostContext())) {
            setupBannerAd(R.id.adLayout);
            this.maybeShowInterstitial();
        }
    }

    /**
     * Loads one page: for each cell it builds prefix + number + ").jpg", so number 7 gives the
     * prefix followed by "7).jpg". Each cell is requested separately, with a listener that hides
     * only that cell's progress bar.
     */
    private void loadImages(int imageNumber1, int imageNumber2, int imageNumber3, int imageNumber4, int imageNumber5, int imageNumber6) {
        this.loadCount++;
        // an interstitial is requested on every fourth page load
        if (this.loadCount % 4 == 0) {
            this.loadInterstitialAdSafely();
        }
        // All six spinners are shown before the requests start; each one is hidden by its own
        // listener once the image arrives or fails.
        this.progressBar1.setVisibility(View.VISIBLE);
        this.progressBar2.setVisibility(View.VISIBLE);
        this.progressBar3.setVisibility(View.VISIBLE);
        this.progressBar4.setVisibility(View.VISIBLE);
        this.progressBar5.setVisibility(View.VISIBLE);
        this.progressBar6.setVisibility(View.VISIBLE);
        // The application context ties the request to the app rather than to this activity, and
        // centerCrop fills the square cell.
        Glide.with(getApplicationContext()).load(this.imageUrlPrefix + imageNumber1 + ").jpg").centerCrop().listener(new RequestListener<String, GlideDrawable>() {
            public boolean onException( Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                progressBar1.setVisibility(View.GONE);
                // Returning false leaves Glide to handle the failure as usual; the listener only
                // hides the spinner.
                return false;
            }

            public boolean onResourceReady( GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                progressBar1.setVisibility(View.GONE);
                // Returning false lets Glide put the loaded image into imageView1 itself.
                return false;
            }
        }).into(this.imageView1);
        Glide.with(getApplicationContext()).load(this.imageUrlPrefix + imageNumber2 + ").jpg").centerCrop().listener(new RequestListener<String, GlideDrawable>() {
            public boolean onException( Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                progressBar2.setVisibility(View.GONE);
                return false;
            }

            public boolean onResourceReady( GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                progressBar2.setVisibility(View.GONE);
                return false;
            }
        }).into(this.imageView2);
        Glide.with(getApplicationContext()).load(this.imageUrlPrefix + imageNumber3 + ").jpg").centerCrop().listener(new RequestListener<String, GlideDrawable>() {
            public boolean onException( Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                progressBar3.setVisibility(View.GONE);
                return false;
            }

            public boolean onResourceReady( GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                progressBar3.setVisibility(View.GONE);
                return false;
            }
        }).into(this.imageView3);
        Glide.with(getApplicationContext()).load(this.imageUrlPrefix + imageNumber4 + ").jpg").centerCrop().listener(new RequestListener<String, GlideDrawable>() {
            public boolean onException( Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                progressBar4.setVisibility(View.GONE);
                return false;
            }

            public boolean onResourceReady( GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                progressBar4.setVisibility(View.GONE);
                return false;
            }
        }).into(this.imageView4);
        Glide.with(getApplicationContext()).load(this.imageUrlPrefix + imageNumber5 + ").jpg").centerCrop().listener(new RequestListener<String, GlideDrawable>() {
            public boolean onException( Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                progressBar5.setVisibility(View.GONE);
                return false;
            }

            public boolean onResourceReady( GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                progressBar5.setVisibility(View.GONE);
                return false;
            }
        }).into(this.imageView5);
        Glide.with(getApplicationContext()).load(this.imageUrlPrefix + imageNumber6 + ").jpg").centerCrop().listener(new RequestListener<String, GlideDrawable>() {
            public boolean onException( Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                progressBar6.setVisibility(View.GONE);
                return false;
            }

            public boolean onResourceReady( GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                progressBar6.setVisibility(View.GONE);
                return false;
            }
        }).into(this.imageView6);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Drops Glide's in-memory image cache when leaving, since every page has pulled in up to
        // six full images.
        Glide.get(getApplicationContext()).clearMemory();
        finish();
    }

    @Override
    public void onClick( View view) {
        // Tapping an image cell starts IdeaWall with that cell's current image number and the full
        // URL prefix. The next and previous frames change the page instead.
        switch (view.getId()) {
            case R.id.frmImage01:
                // "imgposition" is the absolute image number, not the cell index, so IdeaWall can
                // build the same URL.
                Intent intent = new Intent(getBaseContext(), IdeaWall.class);
                intent.putExtra("imgposition", this.position1);
                intent.putExtra("imgurl_name", this.imageUrlPrefix);
                startActivity(intent);
                return;
            case R.id.frmImage02:
                Intent intent2 = new Intent(getBaseContext(), IdeaWall.class);
                intent2.putExtra("imgposition", this.position2);
                intent2.putExtra("imgurl_name", this.imageUrlPrefix);
                startActivity(intent2);
                return;
            case R.id.frmImage03:
                Intent intent3 = new Intent(getBaseContext(), IdeaWall.class);
                intent3.putExtra("imgposition", this.position3);
                intent3.putExtra("imgurl_name", this.imageUrlPrefix);
                startActivity(intent3);
                return;
            case R.id.frmImage04:
                Intent intent4 = new Intent(getBaseContext(), IdeaWall.class);
                intent4.putExtra("imgposition", this.position4);
                intent4.putExtra("imgurl_name", this.imageUrlPrefix);
                startActivity(intent4);
                return;
            case R.id.frmImage05:
                Intent intent5 = new Intent(getBaseContext(), IdeaWall.class);
                intent5.putExtra("imgposition", this.position5);
                intent5.putExtra("imgurl_name", this.imageUrlPrefix);
                startActivity(intent5);
                return;
            case R.id.frmImage06:
                Intent intent6 = new Intent(getBaseContext(), IdeaWall.class);
                intent6.putExtra("imgposition", this.position6);
                intent6.putExtra("imgurl_name", this.imageUrlPrefix);
                startActivity(intent6);
                return;
            case R.id.frm_next:
                // Forward paging stops at the last page. Example with 90 images: the page 85..90
                // has position6 = 90, which is not < 90, so the code falls through to the
                // wrap-around.
                if (this.position6 < this.maxImageCount) {
                    // All six positions move together, so the page stays contiguous.
                    this.position1 += this.pageSize;
                    this.position2 += this.pageSize;
                    this.position3 += this.pageSize;
                    this.position4 += this.pageSize;
                    this.position5 += this.pageSize;
                    this.position6 += this.pageSize;
                    loadImages(this.position1, this.position2, this.position3, this.position4, this.position5, this.position6);
                    return;
                }
                // Wraps around to the first page, images 1 to 6.
                this.position1 = this.startIndex;
                // Positions are rebuilt from startIndex rather than reset one by one, so changing
                // startIndex shifts the whole first page.
                this.position2 = this.startIndex + 1;
                this.position3 = this.startIndex + 2;
                this.position4 = this.startIndex + 3;
                this.position5 = this.startIndex + 4;
                this.position6 = this.startIndex + 5;
                loadImages(this.position1, this.position2, this.position3, this.position4, this.position5, this.position6);
                return;
            case R.id.frm_previous:
                // Logs position1 before the move; with the two logs below this traces which branch
                // ran.
                LogUtils.log(TAG, "im1ooo-->" + this.position1);
                // Steps back while a page comes before this one; from 1..6 the branch below runs.
                if (this.position1 > this.pageSize) {
                    // Example: from 7..12 the page moves back to 1..6, and a further press takes
                    // the wrap branch.
                    this.position1 -= this.pageSize;
                    this.position2 -= this.pageSize;
                    this.position3 -= this.pageSize;
                    this.position4 -= this.pageSize;
                    this.position5 -= this.pageSize;
                    this.position6 -= this.pageSize;
                    loadImages(this.position1, this.position2, this.position3, this.position4, this.position5, this.position6);
                    LogUtils.log(TAG, "im1OUT-->" + this.position1);
                    return;
                }
                // Jumps to the last full page. Example: with 90 the positions become 85..90.
                this.position1 = this.maxImageCount - 5;
                // The last page is always maxImageCount-5 .. maxImageCount, which lines up with
                // forward paging only because each count is a multiple of six.
                this.position2 = this.maxImageCount - 4;
                this.position3 = this.maxImageCount - 3;
                this.position4 = this.maxImageCount - 2;
                this.position5 = this.maxImageCount - 1;
                this.position6 = this.maxImageCount;
                loadImages(this.position1, this.position2, this.position3, this.position4, this.position5, this.position6);
                LogUtils.log(TAG, "im1IN-->" + this.position1);
                return;
            default:
                return;
        }
    }

    /**
     * Each call destroys the previous facebookInterstitial and replaces it with a new instance, which
     * starts loading at once.
     */
    @Override
    public void loadInterstitialAdSafely() {

        // The old instance is destroyed before it is replaced, so a reload never leaves two
        // interstitials alive at once.
        if (facebookInterstitial != null) {
            facebookInterstitial.destroy();
        }
        // Created with this activity as its context, so the ad belongs to this screen.
        facebookInterstitial = new InterstitialAd(this, "");
        facebookInterstitial.setAdListener(new InterstitialAdListener() {
            // Only this callback acts, calling show() on the same instance; the other callbacks are
            // left empty.
            public void onAdLoaded( Ad ad) {
                facebookInterstitial.show();
            }

            public void onError( Ad ad,  AdError adError) {
            }

            public void onAdClicked( Ad ad) {
            }

            public void onLoggingImpression( Ad ad) {
            }

            public void onInterstitialDisplayed( Ad ad) {
            }

            public void onInterstitialDismissed( Ad ad) {
            }
        });
        // Loading starts only after the listener is attached, so the onAdLoaded callback that
        // calls show() is in place before the ad can arrive.
        facebookInterstitial.loadAd();
    }

    @Override
    protected void onDestroy() {
        // The interstitial is destroyed before super.onDestroy so that it is released while the
        // activity is still valid. The null check covers sessions where no fourth page load ever
        // happened.
        if (facebookInterstitial != null) {
            facebookInterstitial.destroy();
        }
        super.onDestroy();
    }
}
