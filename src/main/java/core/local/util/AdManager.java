/*
 * Runs the game's AdMob ads from one lazily created manager: banners and the native ad sit in a
 * transparent full-screen layout added to the game activity's root view, while interstitial and
 * rewarded video ads show on their own. Interstitial and rewarded ads are loaded again each time
 * one closes, so a later show can find one ready. Rewarded outcomes go to NativeHelper.putData
 * under code 1035. Banners are cached per ad unit id and switched by visibility, never removed.
 * initAds must run before showRewardedVideo or showInterstitial, because those dereference the ad
 * objects it creates.
 */
package core.local.util;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import core.global.util.NativeHelper;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AdManager {

    private static AdManager instance = null;

    /**
     * Null until initAds runs; after that it is reused for every load and show.
     */
    InterstitialAd interstitialAd;

    /**
     * Keyed by ad unit id; each value is also a child of bannerContainer, so an id maps to exactly
     * one view on screen.
     */
    HashMap<String, AdView> bannerViews = new HashMap<>();

    /**
     * Created by the first showNativeAd call and kept afterwards; hideNativeAd checks it for null.
     */
    private RelativeLayout nativeAdContainer = null;
    /**
     * The last task posted by showNativeAd, kept so that the next call can cancel it before it
     * builds an ad.
     */
    private Runnable nativeAdTask;

    /**
     * Holds every banner, anchored bottom-centre, and the native ad container, which is placed by
     * margins.
     */
    RelativeLayout bannerContainer = null;

    private RewardedVideoAd rewardedVideoAd;

    /**
     * Recorded by showRewardedVideo and echoed as "id" in the reward payload, which lets the
     * caller match a reward to its request.
     */
    private int pendingRewardId;

    /**
     * The cast requires the activity's root view to be a RelativeLayout; any other type throws
     * ClassCastException here, on the first getInstance call.
     */
    AdManager() {
        bannerContainer = new RelativeLayout(GameActivity.instance);
        bannerContainer.setBackgroundColor(Color.TRANSPARENT);
        RelativeLayout root = (RelativeLayout) GameActivity.instance.getRootView();
        root.addView(bannerContainer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * The first call also builds the banner layout and attaches it to the activity, so it must
     * come after GameActivity.instance and its root view exist.
     */
    public static AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }
    public void initAds() {
        MobileAds.initialize(GameActivity.instance, "YOUR_ADMOB_APP_ID");
        interstitialAd = new InterstitialAd(GameActivity.instance);
        interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        // Reloading on close means each interstitial is shown at most once, and another is fetched
        // right away for the next showInterstitial.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                loadInterstitial();
            }
        });
        loadInterstitial();

        // Loaded once here and then again on every close; a failed load is not retried, so
        // isLoaded stays false until some later load succeeds.
        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(GameActivity.instance);
        rewardedVideoAd.loadAd("YOUR_REWARDED_VIDEO_AD_UNIT_ID", new AdRequest.Builder().build());
        rewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded(){}
            @Override
            public void onRewardedVideoAdOpened(){}
            @Override
            public void onRewardedVideoStarted(){}
            @Override
            public void onRewardedVideoAdClosed(){
                rewardedVideoAd.loadAd("YOUR_REWARDED_VIDEO_AD_UNIT_ID", new AdRequest.Builder().build());
            }
            @Override
            public void onRewarded(RewardItem reward) {
                // For pendingRewardId 7 the payload is {"id":7,"done":true,"ec":0}.
                JSONObject data = new JSONObject();
                try {
                    data.put("id",pendingRewardId);
                    data.put("done",true);
                    data.put("ec",0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                NativeHelper.putData(ActionDispatcher.ERROR_CODE_1035, data.toString());
            }
            @Override
            public void onRewardedVideoAdLeftApplication(){}
            @Override
            public void onRewardedVideoAdFailedToLoad(int errorCode) {}
        });
    }

    /**
     * Reports a missing ad at once as {"ec":1}, with no id, under the same code 1035 that the
     * reward uses.
     */
    public void showRewardedVideo(int id) {
        if(rewardedVideoAd.isLoaded())
        {
            rewardedVideoAd.show();
            pendingRewardId = id;
        }else{
            JSONObject result = new JSONObject();
            try {
                result.put("ec",1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            NativeHelper.putData(ActionDispatcher.ERROR_CODE_1035, result.toString());
        }
    }

    /**
     * Shows only the banner for id. For example, with "a" and "b" cached, showBanner("b") sets "a"
     * to GONE and "b" to VISIBLE, creating "b" first if needed.
     */
    public void showBanner(String id) {
        loadBanner(id);
        for (String key : bannerViews.keySet()) {
            bannerViews.get(key).setVisibility(key.equals(id) ? AdView.VISIBLE : AdView.GONE);
        }
    }

    /**
     * Banners stay cached and attached, so showBanner later shows them again without a new
     * request.
     */
    public void hideBanners() {
        for (String key : bannerViews.keySet()) {
            bannerViews.get(key).setVisibility(AdView.GONE);
        }
    }

    /**
     * Does nothing when no ad has loaded yet; the caller gets no signal.
     */
    public void showInterstitial() {
        if(interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    /**
     * Creates and requests a banner only the first time an id is seen; later calls neither reload
     * nor refresh it.
     */
    public void loadBanner(String id) {
        if(!bannerViews.containsKey(id)){
            AdView bannerAd = new AdView(GameActivity.instance);
            bannerAd.setAdUnitId(id);
            bannerAd.setAdSize(AdSize.SMART_BANNER);
            bannerAd.loadAd(new AdRequest.Builder().build());

            bannerContainer.addView(bannerAd);
            bannerViews.put(id, bannerAd);

            // The cast relies on addView above, which gives the view RelativeLayout.LayoutParams;
            // reading the params before addView would not give that type.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bannerAd.getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            bannerAd.setLayoutParams(params);
        }
    }

    private void loadInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    /**
     * Reuses one container, cleared on every call and positioned by pixel margins; fractional
     * values are truncated. The ad view is built 100 ms later, posted on the container; a call
     * in between replaces it, and a cleared ad is destroyed. Both loading and opening send code
     * 1037.
     */
    public void showNativeAd(float x, float y, float width, float height,boolean isContent,String id){
        // Raises the overlay above the root view's other children so the native ad is drawn on
        // top.
        bannerContainer.bringToFront();
        if(nativeAdContainer==null){
            nativeAdContainer = new RelativeLayout(GameActivity.instance);
            // The size is overwritten just below.
            bannerContainer.addView(nativeAdContainer, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            nativeAdContainer.bringToFront();
        }
        // Cancels a build still waiting from an earlier call, so at most one ad view is created
        // per pending show.
        nativeAdContainer.removeCallbacks(nativeAdTask);
        // The cast holds because the posted task adds only NativeExpressAdView children to this
        // container.
        for (int i = 0; i < nativeAdContainer.getChildCount(); i++)
            ((NativeExpressAdView) nativeAdContainer.getChildAt(i)).destroy();
        nativeAdContainer.removeAllViews();
        nativeAdContainer.setVisibility(View.VISIBLE);
        // The cast works because the container's parent is a RelativeLayout, whose layout params
        // extend MarginLayoutParams.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) nativeAdContainer.getLayoutParams();
        params.leftMargin = (int)x;
        params.topMargin = (int)y;
        params.width = (int) width;
        params.height = (int)height;
        nativeAdContainer.setLayoutParams(params);
        nativeAdContainer.postDelayed(nativeAdTask = new Runnable() {
            @Override
            public void run() {
                // Runs on the main thread, and the width, height and id captured here are the
                // values from the call that posted it.
                NativeExpressAdView adView = new NativeExpressAdView(GameActivity.instance);
                adView.setAdSize(new AdSize((int)width,(int)height));
                adView.setAdUnitId(id);
                AdRequest.Builder builder = new AdRequest.Builder();
                nativeAdContainer.addView(adView);
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                        NativeHelper.putData(ActionDispatcher.ERROR_CODE_1037);
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        // A failed load sends nothing, so the caller hears no code 1037 in that
                        // case.
                        super.onAdFailedToLoad(errorCode);
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        NativeHelper.putData(ActionDispatcher.ERROR_CODE_1037);
                    }
                });
                adView.loadAd(builder.build());
            }
        },100);
    }
    /**
     * Hides the container without cancelling a pending task, so that ad is still built into the
     * hidden container; the next showNativeAd destroys it.
     */
    public void hideNativeAd(){
        if(nativeAdContainer!=null){
            nativeAdContainer.setVisibility(View.GONE);
        }
    }
}
