/*
 * Manages the app's ads through one banner slot and one interstitial pair. The banner slot holds
 * three stacked views: an AdMob banner, a Facebook banner, and the app's own promo image. Each
 * load callback shows at most one of them. A failed AdMob load falls through to Facebook, and a
 * Facebook error falls through to a rotating promo image. Interstitials follow the same order,
 * AdMob first and then Facebook. setupAdBanner must run before showBanner, and setupInterstitial
 * before showInterstitial, because those methods use the views those setups create. The consent
 * form stores the user's choice in ConsentAppSharedPreference, and createAdRequest reads it back
 * for every AdMob request.
 */
package com.eldalia.dragonphotowallpapers;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAdListener;
import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.InterstitialAd;
import com.squareup.picasso.Picasso;
import com.eldalia.util.Utils;

import java.net.MalformedURLException;
import java.net.URL;

public class AdHelper {

    /**
     * Facebook placement ids, always passed through FlickrHelper.Decode before use; the decoded
     * main, detail and inter values are also placed in front of the matching AdMob unit id parts
     * below.
     */
    public static final String fanDetail = "";
    public static final String fanInter = "";
    public static final String fanMain = "";

    /**
     * AdMob unit id parts, appended after the decoded Facebook id when the AdMob views are built.
     * A value changed after setupAdBanner or setupInterstitial does not reach views that already
     * exist.
     */
    public static String B_MAIN = ""; //admob id
    public static String B_DETAIL = ""; //admob detail
    public static String A_INTE = ""; //admob interstitial

    public static boolean ONLY_ADMOB = true;
    public static boolean PRIORITY_FAN = false;

    public static boolean ONLY_FAN = false;

    private com.google.android.gms.ads.AdView mAdViewAdMob;

    private com.facebook.ads.InterstitialAd mInterstitialAdFacebook;
    private com.google.android.gms.ads.InterstitialAd mInterstitialAdAdmob;

    private AdView adViewFaceBook;

    /**
     * Once setOnBackPress sets this, closed interstitials are no longer reloaded; nothing in this
     * class sets it back to false.
     */
    private boolean onBackPress=false;
    /**
     * Picks the network showBanner asks first: when true the Facebook banner loads directly and
     * AdMob is skipped.
     */
    private boolean FANBUILD=false;
    private Context mContext;

    /**
     * The handler and runnable are created by rotateOwnBanner. Every banner load callback and
     * destroy cancel them, so a network fill that arrives later stops the promo rotation.
     */
    private Handler handler;
    private Runnable runRequestAds;

    private ImageView imageView;
    /**
     * Index into FlickrHelper.listBanner of the promo now shown. The click handler reads it to
     * build the store link, so it must stay within that list's bounds.
     */
    private int CurrentAd = 0;

    /**
     * Built by LoadConsentForm; ShowConsentForm dereferences it, so LoadConsentForm has to run
     * first.
     */
    private ConsentForm form;

    public AdHelper(Context context) {this.mContext = context;}

    //BANNER AD
    public void setupAdBanner(final FrameLayout adContainer, boolean isMain) {


        mAdViewAdMob = new com.google.android.gms.ads.AdView(mContext);
        mAdViewAdMob.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mAdViewAdMob.setAdSize(AdSize.SMART_BANNER);
        // With isMain true the unit id is Decode(fanMain) followed by B_MAIN; with false it is the
        // detail pair.
        mAdViewAdMob.setAdUnitId(isMain ? FlickrHelper.Decode(fanMain)+B_MAIN  :  FlickrHelper.Decode(fanDetail)+B_DETAIL);

        adViewFaceBook = new AdView(mContext, FlickrHelper.Decode(isMain ? fanMain : fanDetail), com.facebook.ads.AdSize.BANNER_HEIGHT_50);
        imageView = new ImageView(mContext);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.HEIGHT_BANNER));
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Opens the store app through the market scheme. If no activity handles that,
                    // the ActivityNotFoundException falls back to the https store page for the
                    // same package.
                    mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + FlickrHelper.listBanner.get(CurrentAd).getPackage())));
                } catch (ActivityNotFoundException e) {
                    mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + FlickrHelper.listBanner.get(CurrentAd).getPackage())));
                }
            }
        });
        adContainer.addView(imageView);
        adContainer.addView(adViewFaceBook);
        adContainer.addView(mAdViewAdMob);
        // All three views start GONE, so the container takes no space until a listener reports a
        // result.
        imageView.setVisibility(View.GONE);
        mAdViewAdMob.setVisibility(View.GONE);
        adViewFaceBook.setVisibility(View.GONE);
        mAdViewAdMob.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Stops any pending promo rotation so it does not keep swapping an image that is
                // now hidden.
                if (handler != null && runRequestAds != null) {
                    handler.removeCallbacks(runRequestAds);
                }
                imageView.setVisibility(View.GONE);
                adViewFaceBook.setVisibility(View.GONE);
                mAdViewAdMob.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                if (handler != null && runRequestAds != null) {
                    handler.removeCallbacks(runRequestAds);
                }
                imageView.setVisibility(View.GONE);
                adViewFaceBook.setVisibility(View.GONE);
                mAdViewAdMob.setVisibility(View.GONE);
                // Waterfall step: an AdMob failure starts the Facebook load, and the Facebook
                // listener below decides what shows next.
                adViewFaceBook.loadAd();
            }
        });

        adViewFaceBook.setAdListener(new com.facebook.ads.AdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                if (handler != null && runRequestAds != null) {
                    handler.removeCallbacks(runRequestAds);
                }
                imageView.setVisibility(View.GONE);
                adViewFaceBook.setVisibility(View.VISIBLE);
                mAdViewAdMob.setVisibility(View.GONE);
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // FlickrHelper.isAds gates the promo fallback; when it is false, the slot stays
                // empty after both networks fail.
                if (FlickrHelper.isAds) {
                    if (handler != null && runRequestAds != null) {
                        handler.removeCallbacks(runRequestAds);
                    }
                    imageView.setVisibility(View.VISIBLE);
                    adViewFaceBook.setVisibility(View.GONE);
                    mAdViewAdMob.setVisibility(View.GONE);
                    // The old runnable is removed just above, before rotateOwnBanner replaces the
                    // handler and runnable, so two rotations never run at once.
                    rotateOwnBanner(imageView);
                } else {
                    imageView.setVisibility(View.GONE);
                    mAdViewAdMob.setVisibility(View.GONE);
                    adViewFaceBook.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
    }

    /**
     * Shows the first promo after 100 ms, then picks again every 30000 ms. The runnable reposts
     * itself until a load callback or destroy removes it. A null or empty listBanner hides the
     * image and schedules nothing.
     */
    private void rotateOwnBanner(final ImageView imageView) {
        if (FlickrHelper.listBanner != null) {
            if(FlickrHelper.listBanner.size() > 0){
                handler = new Handler();
                runRequestAds = new Runnable() {
                    @Override
                    public void run() {
                        // The bounds 0 and size minus 1 match the valid indices; for example, with
                        // 4 banners the call is randInt(0, 3).
                        CurrentAd = Utils.randInt(0, FlickrHelper.listBanner.size() - 1);
                        // A null entry skips the image load, but the next pick is still scheduled.
                        if (FlickrHelper.listBanner.get(CurrentAd) != null)
                            Picasso.with(mContext).load(FlickrHelper.listBanner.get(CurrentAd).getLink()).fit().into(imageView);
                        handler.postDelayed(runRequestAds, 30000);
                    }
                };
                handler.postDelayed(runRequestAds, 100);
            } else {
                imageView.setVisibility(View.GONE);
            }
        } else {
            imageView.setVisibility(View.GONE);
        }

    }

    /**
     * Does nothing unless FlickrHelper.SHOW is set. The consent form's close handler also calls
     * this, so the banner loads once the choice is stored.
     */
    public void showBanner() {

        if(FlickrHelper.SHOW)
        {
            if(FANBUILD)
            {
                adViewFaceBook.loadAd();
            }
            else
            {
                // createAdRequest reads the stored consent at this moment, so a choice saved just
                // before is honoured.
                mAdViewAdMob.loadAd(createAdRequest());

            }
        }
    }

    //INTERSTITIAL AD
    public void setupInterstitial() {



        // AdMob is the first choice. Its failure loads the Facebook interstitial, and each network
        // reloads after its ad is closed.
        mInterstitialAdAdmob=new InterstitialAd(mContext);
        mInterstitialAdAdmob.setAdUnitId(FlickrHelper.Decode(fanInter)+A_INTE);


        mInterstitialAdFacebook= new com.facebook.ads.InterstitialAd(mContext,FlickrHelper.Decode(fanInter));

        mInterstitialAdAdmob.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdFailedToLoad(int i) {
                // Facebook is loaded only after an AdMob failure, so showInterstitial finds a
                // Facebook ad only in that case.
                mInterstitialAdFacebook.loadAd();
            }

            @Override
            public void onAdClosed() {
                // After setOnBackPress, a closed ad is not replaced with a new load.
                if(!onBackPress)
                {
                    mInterstitialAdAdmob.loadAd(createAdRequest());
                }
            }
        });

        mInterstitialAdFacebook.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                if(!onBackPress)
                {
                    mInterstitialAdFacebook.loadAd();
                }
            }

            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onAdLoaded(Ad ad) {

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });

        // If SHOW is false neither network loads, because the Facebook interstitial only loads
        // from the AdMob failure callback.
        if(FlickrHelper.SHOW)
        {
            mInterstitialAdAdmob.loadAd(createAdRequest());
        }
    }





    /**
     * Releases the Facebook interstitial and both banners and stops the promo rotation; null
     * checks let it run even if a setup method never ran.
     */
    public void destroy()
    {
        if(mInterstitialAdFacebook!=null) {
            mInterstitialAdFacebook.destroy();
        }
        if(adViewFaceBook!=null) {
            adViewFaceBook.destroy();
        }
        if(mAdViewAdMob!=null) {
            mAdViewAdMob.destroy();
        }
        if (handler != null && runRequestAds != null) {
            handler.removeCallbacks(runRequestAds);
        }

    }

    //SHOW INTERSTITIAL AD
    public void showInterstitial() {


        // Does nothing before setupInterstitial. It prefers a loaded AdMob ad, then a loaded
        // Facebook ad. If neither is ready it shows nothing and starts no load.
        if(mInterstitialAdAdmob!=null) {
            if (mInterstitialAdAdmob.isLoaded()) {
                mInterstitialAdAdmob.show();
            } else if (mInterstitialAdFacebook != null && mInterstitialAdFacebook.isAdLoaded()) {
                mInterstitialAdFacebook.show();
            }
        }
    }

    public void setOnBackPress()
    {
        onBackPress=true;
    }


    /**
     * Only the AdMob banner receives resume and pause; the Facebook banner and the promo rotation
     * are not touched.
     */
    public void resume()
    {
        if(mAdViewAdMob!=null) {
            mAdViewAdMob.resume();
        }
    }
    public void pause()
    {
        if(mAdViewAdMob!=null) {
            mAdViewAdMob.pause();
        }
    }




    public boolean checkLocationEEA(Context context) {
        return ConsentInformation.getInstance(context).isRequestLocationInEeaOrUnknown();
    }

    public void LoadConsentForm() {
        URL privacyUrl = null;
        try {
            privacyUrl = new URL("https://www.your.com/privacyurl");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        form = new ConsentForm.Builder(mContext, privacyUrl)
                .withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormLoaded() {

                    }

                    @Override
                    public void onConsentFormOpened() {

                    }

                    @Override
                    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                        // Maps the form result to the stored flag and then requests the banner.
                        // For example, a user outside the EEA who closes the form without choosing
                        // gets UNKNOWN; the location check returns false, the flag is stored as
                        // true, and personalized requests follow.
                        switch (consentStatus) {
                            case PERSONALIZED:
                                ConsentAppSharedPreference.setAllowConsent(mContext, true);
                                showBanner();
                                break;
                            case NON_PERSONALIZED:
                                ConsentAppSharedPreference.setAllowConsent(mContext, false);
                                showBanner();
                                break;
                            case UNKNOWN:
                                if (ConsentInformation.getInstance(mContext).isRequestLocationInEeaOrUnknown()) {
                                    ConsentAppSharedPreference.setAllowConsent(mContext, false);
                                    showBanner();
                                } else {
                                    ConsentAppSharedPreference.setAllowConsent(mContext, true);
                                    showBanner();
                                }
                                break;
                        }
                    }

                    @Override
                    public void onConsentFormError(String errorDescription) {

                    }
                })
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .build();
        // ShowConsentForm needs this form; the loaded callback above does not show it, so the
        // caller must call ShowConsentForm itself.
        form.load();
    }

    public void ShowConsentForm() {
        form.show();
    }

    /**
     * With nothing stored yet, getAllowConsent returns true, so the first requests are
     * personalized.
     */
    private AdRequest createAdRequest() {
        if (!ConsentAppSharedPreference.getAllowConsent(mContext))
            return requestAdNonPersonalized();
        else
            return requestAdPersonalized();
    }

    private AdRequest requestAdPersonalized() {
        return new AdRequest.Builder().addTestDevice("").build();
    }

    /**
     * AdRequest instance for non-personalized ads ONLY
     * To request non-personalized ads
     *
     * @return AdRequest non-personalized instance
     */
    private AdRequest requestAdNonPersonalized() {
        // The extras bundle, attached for AdMobAdapter, is the only difference from
        // requestAdPersonalized.
        Bundle extras = new Bundle();
        extras.putString("", "1");

        return new AdRequest.Builder()
                .addTestDevice("")
                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                .build();
    }
}
