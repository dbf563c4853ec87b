package acr.browser.lightning.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import com.amazon.device.ads.DTBAdBannerListener;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.amazon.device.ads.DTBAdUtil;
import com.amazon.device.ads.DTBAdView;

import app.core.AppUtils;
import app.core.PromoOffer;
import app.core.RuntimeAnnotation;

import idm.internet.download.manager.amazon.AmazonService;
import idm.internet.download.manager.DownloadUtils;

import io.presage.R;

/**
 * A FrameLayout that shows BannerManager's current promo offer. It uses an Amazon APS banner when
 * a backfill response is ready, and otherwise its own icon, title and action button colored from
 * the offer. Child views are looked up once when inflation finishes, and the current offer is then
 * applied through setAd. It hides itself when any network ad is showing or when asked to clear,
 * and does nothing for ad-free users. As the APS view's listener, it asks BannerManager to repost
 * the current offer when that ad fails.
 */
public class BannerView extends FrameLayout implements DTBAdBannerListener {


        private static final String TAG = "DefaultBannerView";

        /**
         * These defaults apply whenever an offer's color value is 0. An offer therefore cannot ask
         * for the color whose packed int is 0.
         */
        private static final int DEFAULT_BACKGROUND_COLOR = Color.argb(255, 204, 204, 204);
        private static final int DEFAULT_ACTION_BACKGROUND_COLOR = Color.argb(255, 9, 105, 155);
        private static final int DEFAULT_TITLE_TEXT_COLOR = Color.argb(255, 0, 0, 0);
        private static final int DEFAULT_ACTION_TEXT_COLOR = Color.argb(255, 255, 255, 255);
        /**
         * Set once the child views have been looked up. volatile makes the change visible to other
         * threads.
         */
        private volatile boolean initialized = false;

        /**
         * Null until setupAdView finds them in the inflated layout. setAd returns early if icon,
         * title or action is missing.
         */
        private View default_banner;
        private ImageView icon;
        private TextView title;
        private Button action;
        private ViewGroup aps_banner;

        public BannerView(Context context) {
            super(context);
        }

        public BannerView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public BannerView(Context context, AttributeSet attrs, int defStyleAttr) {

            super(context, attrs, defStyleAttr);
        }

        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        public BannerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
        }

        private static void setVisibilityIfChanged(View view, int visibility) {
            if (visibility != view.getVisibility()) {
                view.setVisibility(visibility);
            }
        }

        private void setAd(Integer networkAdShowingForActivityHash, PromoOffer adItem) {

            try {

                if (icon == null || title == null || action == null) {
                    return;
                }

                // Ad-free users get no change at all, not even hiding.
                if (AppUtils.getSettings(getContext()).isAdFree()) {
                    return;
                }

                Activity activity = AppUtils.getActivity(getContext());

                // Hides the view when any activity has a network ad, or when no offer is given and
                // the call is not aimed at another activity. A null hash, an unresolvable activity
                // or a matching hash all hide it. Example: a null offer carrying another
                // activity's hash leaves this view as it is.
                if (BannerManager.getInstance().isNetworkAdShowing(activity) || (adItem == null && (networkAdShowingForActivityHash == null || activity == null || networkAdShowingForActivityHash.compareTo(activity.hashCode()) == 0))) {
                    setVisibilityIfChanged(this, View.GONE);
                    return;
                }

                if (adItem == null) {
                    return;
                }

                DTBAdResponse recentResponse = null;
                if (AmazonService.isInitialized()) {
                    recentResponse = AmazonService.getInstance(getContext()).getBannerBackfillAd("any");
                }
                if (recentResponse != null) {

                    // Drops any earlier APS view so repeated calls do not stack banners.
                    aps_banner.removeAllViews();
                    setBackgroundColor(Color.TRANSPARENT);
                    setVisibilityIfChanged(aps_banner, View.VISIBLE);
                    setVisibilityIfChanged(default_banner, View.GONE);

                    // Setting up the AMAZON Ad view
                    DTBAdView amazonAdView = new DTBAdView(getContext(), this);
                    // Renders the stored response directly instead of making a new ad request.
                    // This view gets the listener callbacks.
                    amazonAdView.fetchAd(recentResponse.getRenderingBundle(true));
                    DTBAdSize amazonAdSize = AmazonService.getInstance(getContext()).getBannerSize();
                    // APS sizes are in dp and are converted to pixels for the layout parameters.
                    aps_banner.addView(amazonAdView, DTBAdUtil.sizeToDevicePixels(amazonAdSize.getWidth()), DTBAdUtil.sizeToDevicePixels(amazonAdSize.getHeight()));

                    // Sets the current offer's remaining time to the banner runtime from settings,
                    // so rotation follows that setting while the APS ad shows.
                    BannerManager.getInstance().resetRuntimeForCurrentAd(AppUtils.getSettings(getContext()).getBannerRuntime());

                }else {

                    // DISPLAYING OUR DEFAULT AD
                    setVisibilityIfChanged(aps_banner, View.GONE);
                    setVisibilityIfChanged(default_banner, View.VISIBLE);
                    // The offer's background color applies only to the default banner; the APS
                    // branch uses a transparent background.
                    if (adItem.getBgColorValue() == 0) {
                        setBackgroundColor(DEFAULT_BACKGROUND_COLOR);
                    } else {
                        setBackgroundColor(adItem.getBgColorValue());
                    }


                }

                    // This content setup runs after both branches, so the icon, title and action
                    // are filled even when the APS banner is the one shown.
                    if (adItem.getBitmap() == null) {
                        setVisibilityIfChanged(icon, View.GONE);
                    } else {
                        icon.setImageBitmap(adItem.getBitmap());
                        setVisibilityIfChanged(icon, View.VISIBLE);
                    }
                    // A missing title hides its view rather than showing blank text.
                    if (TextUtils.isEmpty(adItem.getTitle())) {
                        setVisibilityIfChanged(title, View.GONE);
                    } else {
                        if (adItem.getTitleTextColorValue() == 0) {
                            title.setTextColor(DEFAULT_TITLE_TEXT_COLOR);
                        } else {
                            title.setTextColor(adItem.getTitleTextColorValue());
                        }
                        title.setText(adItem.getTitle());
                        setVisibilityIfChanged(title, View.VISIBLE);
                    }
                    if (TextUtils.isEmpty(adItem.getActionText())) {
                        setVisibilityIfChanged(action, View.GONE);
                    } else {
                        // Tinting the existing background drawable with SRC_IN keeps the button's
                        // shape. Only a button with no drawable gets a flat color.
                        if (adItem.getABgColorValue() == 0) {
                            Drawable drawable = action.getBackground();
                            if (drawable != null) {
                                drawable.setColorFilter(DEFAULT_ACTION_BACKGROUND_COLOR, PorterDuff.Mode.SRC_IN);
                                action.setBackgroundDrawable(drawable);
                            } else {
                                action.setBackgroundColor(DEFAULT_ACTION_BACKGROUND_COLOR);
                            }
                        } else {
                            Drawable drawable = action.getBackground();
                            if (drawable != null) {
                                drawable.setColorFilter(adItem.getABgColorValue(), PorterDuff.Mode.SRC_IN);
                                action.setBackgroundDrawable(drawable);
                            } else {
                                action.setBackgroundColor(adItem.getABgColorValue());
                            }

                        }
                        // As with the other colors, a value of 0 selects the default.
                        if (adItem.getActionTextColorValue() == 0) {
                            action.setTextColor(DEFAULT_ACTION_TEXT_COLOR);
                        } else {
                            action.setTextColor(adItem.getActionTextColorValue());
                        }
                        action.setText(adItem.getActionText());
                        setVisibilityIfChanged(action, View.VISIBLE);
                    }
                    // The listener captures this call's offer, so a click reports the offer shown
                    // at that moment.
                    setOnClickListener(v -> DownloadUtils.onBannerClick(getContext(), adItem));

                    // Shown last, after every child has its content.
                    setVisibilityIfChanged(this, View.VISIBLE);


            } catch (Throwable e) {
                e.printStackTrace();
            }

        }

        private void setupAdView() {
            try {
                // Stops repeated lookups.
                if (initialized) {
                    return;
                }

                icon = findViewById(R.id.icon);
                title = findViewById(R.id.title);
                action = findViewById(R.id.action);
                aps_banner = findViewById(R.id.aps_banner);
                default_banner = findViewById(R.id.default_banner);

                // Set before setAd, so an exception thrown there does not lead to another lookup.
                initialized = true;
                if (!AppUtils.getSettings(getContext()).isAdFree()) {
                    setAd(null, BannerManager.getInstance().getCurrentAd());
                }
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }

        /**
         * Child views exist only once inflation is done, so the lookups happen here and not in the
         * constructors.
         */
        @Override
        public void onFinishInflate() {
            super.onFinishInflate();
            setupAdView();
        }

        @Override
        public void onImpressionFired(View view) {

        }

        @Override
        public void onAdLoaded(View view) {

        }

        @Override
        public void onAdOpen(View view) {

        }

        @Override
        public void onAdClosed(View view) {

        }

        @Override
        public void onAdLeftApplication(View view) {

        }

        @Override
        public void onAdClicked(View view) {

        }

        @Override
        public void onAdFailed(View view) {

            // Reposting keeps the offer and its shown count (see repostAd) and sends it on the bus
            // again.
            if (!AppUtils.getSettings(getContext()).isAdFree()) {
                BannerManager.getInstance().repostAd();
            }
        }

        @RuntimeAnnotation
        public void onAdReceived(DefaultBannerCallback callback) {
        }
    }
