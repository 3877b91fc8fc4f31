/*
 * Shows a full-screen splash screen. After one second it checks storage and camera permissions
 * (only where SDK_INT is above LOLLIPOP) and connection speed, then posts the app's package name
 * to a remote service for ad settings. Each parsed settings entry is appended to the static list
 * My_App.t2s_downloader_data. The list's first entry supplies the Mobile Ads app id and decides
 * whether an AdMob interstitial, a Facebook interstitial or no ad comes before StartActivity_ads.
 * A loaded ad shows the showingAd overlay for a few seconds before the interstitial appears. A
 * refused permission finishes the splash without opening the next screen.
 */
package com.alrilio.allformatvideosuport.My_guide;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alrilio.allformatvideosuport.R;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Splash_Screen extends AppCompatActivity {

    /**
     * Overlay shown while a loaded interstitial waits out its delay; the delayed Runnables hide it
     * again, and onBackPressed can hide it early.
     */
    LinearLayout showingAd;
    /**
     * Facebook interstitial, kept as a field because the delayed Runnable in onAdLoaded reads it
     * after FB_callsplash has returned.
     */
    private InterstitialAd interstitialAd;
    /**
     * Client for the ad-settings request made in getdata_Snaptube.
     */
    AsyncHttpClient client_snaptube = new AsyncHttpClient();
    /**
     * Last "success" value read from the settings response; only 1 lets the data array be used.
     */
    int success = 0;
    AsyncHttpClient client_updateImpression = new AsyncHttpClient();
    int success_impression = 0;
    /**
     * AdMob interstitial, created by Admob_callSplashAd, loaded by requestNewInterstitial and
     * shown later from a delayed Runnable, so all three reach it through this field.
     */
    public com.google.android.gms.ads.InterstitialAd mInterstitialAd;
    /**
     * Set to this activity in onCreate, so anonymous callbacks can pass a Context without their
     * own "this" getting in the way.
     */
    private Context mContext;
    /**
     * Request code checked in onRequestPermissionsResult to recognise the answer to
     * requestPermission.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or Android throws, so the title and
        // fullscreen setup stays above the layout call.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.t2s_splash);

        // Looked up here because the ad callbacks and onBackPressed all read this view.
        showingAd = findViewById(R.id.showingAd);
        mContext = Splash_Screen.this;

        // The route is chosen after a 1000 ms delay. With SDK_INT 21 (LOLLIPOP) the strict ">"
        // test fails, so only API 22 and above go through the permission check.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {

                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                        if (checkPermission()) {
                            // A fast link fetches ad settings. Otherwise a second 2000 ms delay
                            // runs before the next screen, so the splash stays up about 3000 ms in
                            // all.
                            if (Connectivity.isConnectedFast(Splash_Screen.this)) {
                                getdata_Snaptube();
                            } else {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        nextActivity();
                                    }
                                }, 2000);
                            }

                        } else {
                            // The answer arrives in onRequestPermissionsResult, which resumes this
                            // same connectivity branch.
                            requestPermission();
                        }
                    } else {
                        if (Connectivity.isConnectedFast(Splash_Screen.this)) {
                            getdata_Snaptube();
                        } else {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    nextActivity();
                                }
                            }, 2000);
                        }
                    }
                } catch (Exception e) {
                }
            }
        }, 1000);


    }


    /**
     * Posts a form with the single parameter "packagename". Each callback below either starts an
     * ad flow or calls nextActivity, except the FB and AdMob paths, which hand over to the ad
     * listeners.
     */
    private void getdata_Snaptube() {
        RequestParams params = new RequestParams();
        params.put("packagename", mContext.getPackageName());
        client_snaptube.post("https://ads-config.example/projectmanage/manage/adserviceapi.php", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.e("Response : ", response.toString());

                try {
                    // getInt and getString on this object throw JSONException when a key is
                    // missing or has the wrong type, and the catch below turns that into
                    // nextActivity.
                    JSONObject obj_main = new JSONObject(String.valueOf(response));
                    success = obj_main.getInt("success");
                    // Any success value other than 1, or an empty data array, leaves the list
                    // unchanged and opens the next screen without ads.
                    if (success == 1 && obj_main.getJSONArray("data").length() > 0) {
                        // Each array element becomes one Snaptube_Model. Nothing here clears the
                        // list first, so new entries go after any already present, and get(0)
                        // below reads whichever entry is first.
                        JSONArray jArray = obj_main.getJSONArray("data");

                        // Extract data from json and store into ArrayList as class objects
                        for (int i = 0; i < jArray.length(); i++) {

                            JSONObject obj = jArray.getJSONObject(i);
                            Log.i("ARRAY : ", "" + obj);

                            // Every key is required. A missing one throws mid-loop, so elements
                            // before it stay in the list while the splash moves on without ads.
                            String admob_appid = obj.getString("admob_appid");
                            String admob_interid = obj.getString("admob_interid");
                            String admob_splash_interid = obj.getString("admob_splash_interid");
                            String admob_nativeid = obj.getString("admob_nativeid");
                            String admob_banner = obj.getString("admob_banner");
                            String check_ad_banner = obj.getString("check_ad_banner");
                            String check_ad_native = obj.getString("check_ad_native");
                            String check_ad_splash = obj.getString("check_ad_splash");
                            String check_ad_getstarted = obj.getString("check_ad_getstarted");
                            String check_ad_tapto_start = obj.getString("check_ad_tapto_start");
                            String check_ad_adwv_ext = obj.getString("check_ad_adwv_ext");
                            String check_ad_main_act = obj.getString("check_ad_main_act");
                            String check_ad_insta = obj.getString("check_ad_insta");
                            String check_ad_vidlist_adapter = obj.getString("check_ad_vidlist_adapter");
                            String check_ad_audiolist_adapter = obj.getString("check_ad_audiolist_adapter");
                            String privacypolicy = obj.getString("privacypolicy");
                            String moreapps = obj.getString("moreapps");
                            String fb_inter1 = obj.getString("fb_inter1");
                            String native_banner1 = obj.getString("native_banner1");
                            String fb_native1 = obj.getString("fb_native1");
                            String gamezop_url = obj.getString("gamezop_url");
                            String check_gamezop_btn = obj.getString("check_gamezop_btn");


                            Snaptube_Model model = new Snaptube_Model();

                            model.setAdmob_appid(admob_appid);
                            model.setAdmob_interid(admob_interid);
                            model.setAdmob_splash_interid(admob_splash_interid);
                            model.setAdmob_nativeid(admob_nativeid);
                            model.setAdmob_banner(admob_banner);
                            model.setCheck_ad_banner(check_ad_banner);
                            model.setCheck_ad_native(check_ad_native);
                            model.setCheck_ad_splash(check_ad_splash);
                            model.setCheck_ad_getstarted(check_ad_getstarted);
                            model.setCheck_ad_tapto_start(check_ad_tapto_start);
                            model.setCheck_ad_adwv_ext(check_ad_adwv_ext);
                            model.setCheck_ad_main_act(check_ad_main_act);
                            model.setCheck_ad_insta(check_ad_insta);
                            model.setCheck_ad_vidlist_adapter(check_ad_vidlist_adapter);
                            model.setCheck_ad_audiolist_adapter(check_ad_audiolist_adapter);
                            model.setPrivacypolicy(privacypolicy);
                            model.setMoreapps(moreapps);
                            model.setFb_inter1(fb_inter1);
                            model.setNative_banner1(native_banner1);
                            model.setFb_native1(fb_native1);
                            model.setGamezop_url(gamezop_url);
                            model.setCheck_gamezop_btn(check_gamezop_btn);


                            // Appended to the static list on My_App, the same list this class
                            // later reads through get(0).
                            My_App.t2s_downloader_data.add(model);

                        }

                        // Mobile Ads is initialised with the first entry's app id before
                        // Admob_callSplashAd creates an interstitial.
                        MobileAds.initialize(Splash_Screen.this, My_App.t2s_downloader_data.get(0).admob_appid);


                        // Connectivity is checked again once the response arrives; if the link is
                        // no longer fast, the ad is skipped.
                        if (Connectivity.isConnectedFast(Splash_Screen.this)) {
                            // check_ad_splash is compared without case, so "FB" or "Fb" still
                            // picks Facebook. "off" and any other value, including an empty one,
                            // both open StartActivity_ads with no ad.
                            if (My_App.t2s_downloader_data.get(0).check_ad_splash.equalsIgnoreCase("admob")) {
                                Admob_callSplashAd();
                            } else if (My_App.t2s_downloader_data.get(0).check_ad_splash.equalsIgnoreCase("fb")) {
                                FB_callsplash();
                            } else if (My_App.t2s_downloader_data.get(0).check_ad_splash.equalsIgnoreCase("off")) {
                                // Same steps as nextActivity, written out inline.
                                Intent intent = new Intent(Splash_Screen.this, StartActivity_ads.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                startActivity(intent);
                                finish();

                            } else {
                                Intent intent = new Intent(Splash_Screen.this, StartActivity_ads.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                startActivity(intent);
                                finish();
                            }
                        } else {
                            // Settings were stored, but the slow link means no ad is attempted.
                            nextActivity();
                        }


                    } else {
                        nextActivity();
                    }

                } catch (JSONException e) {
                    // A missing or malformed field: the next screen opens without ads.
                    e.printStackTrace();
                    nextActivity();
                }

            }

            // Called when the failure body is plain text rather than JSON; the splash moves on
            // without ads.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                nextActivity();
                Log.e("Response : ", responseString);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // An unreachable host, or an error answer with no text body or a JSON one, ends here.
                nextActivity();
            }

            // Called when the error body is a JSON array; handled like every other failure.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                nextActivity();
            }

            // Adds nothing to the library's own finish handling.
            @Override
            public void onFinish() {
                super.onFinish();
            }

        });
    }


    /**
     * Opens StartActivity_ads with no transition animation. finish() removes the splash from the
     * back stack, so Back on the next screen does not return here.
     */
    private void nextActivity() {
        Intent intent = new Intent(Splash_Screen.this, StartActivity_ads.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        finish();
    }

    private void FB_callsplash1() {
        interstitialAd = new InterstitialAd(this, My_App.t2s_downloader_data.get(0).fb_inter1);

        interstitialAd.loadAd();
        try {
            interstitialAd.setAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDismissed(Ad ad) {
                    nextActivity();
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    nextActivity();
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    showingAd.setVisibility(View.VISIBLE);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showingAd.setVisibility(View.GONE);
                            interstitialAd.show();
                        }
                    }, 2000);
                }

                @Override
                public void onAdClicked(Ad ad) {


                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }

                @Override
                public void onInterstitialDisplayed(Ad ad) {

                }

            });
        } catch (Exception ignored) {
        }
    }

    private void Admob_callSplashAd1() {
        mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
        try {
            mInterstitialAd.setAdUnitId(My_App.t2s_downloader_data.get(0).admob_interid);
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    nextActivity();

                }

                @Override
                public void onAdImpression() {
                    super.onAdImpression();
                    Log.e("ResponseImpression : ", "response.toString()");

                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
                    boolean isImpression = prefs.getBoolean("adImpression", false);

                    if (!isImpression) {
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean("adImpression", true);
                        editor.apply();
                    }
                }

                @Override
                public void onAdLoaded() {
                    showingAd.setVisibility(View.VISIBLE);

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showingAd.setVisibility(View.GONE);
                            mInterstitialAd.show();
                        }
                    }, 5000);

                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    nextActivity();
                }

            });
            requestNewInterstitial();
        } catch (Exception ignored) {
        }
    }

    /**
     * Builds the Facebook interstitial from the first entry's fb_inter1 and starts loading it; the
     * listener then decides when to leave the splash.
     */
    private void FB_callsplash() {
        interstitialAd = new InterstitialAd(this, My_App.t2s_downloader_data.get(0).fb_inter1);

        interstitialAd.loadAd();

        try {
            interstitialAd.setAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDismissed(Ad ad) {
                    // Dismissing the ad leads to StartActivity_ads, the same way as nextActivity.
                    Intent intent = new Intent(Splash_Screen.this, StartActivity_ads.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);
                    finish();
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    // A load or display error goes straight to the next screen, so a broken ad
                    // never holds the splash open.
                    Intent intent = new Intent(Splash_Screen.this, StartActivity_ads.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);
                    finish();
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // After a successful load the overlay shows for 2000 ms, then the interstitial
                    // is shown; dismissing it triggers onInterstitialDismissed above.
                    showingAd.setVisibility(View.VISIBLE);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showingAd.setVisibility(View.GONE);
                            interstitialAd.show();
                        }
                    }, 2000);
                }

                // Clicks, impressions and display events need no action on this screen.
                @Override
                public void onAdClicked(Ad ad) {


                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }

                @Override
                public void onInterstitialDisplayed(Ad ad) {

                }

            });
        } catch (Exception ignored) {
        }
    }


    /**
     * Loads whatever interstitial mInterstitialAd holds, so the caller must first create it and
     * set its unit id and listener, as Admob_callSplashAd does before calling this.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
                .build();
        mInterstitialAd.loadAd(adRequest);
    }


    /**
     * Builds the AdMob interstitial from the first entry's admob_interid, attaches the listener
     * and then requests the ad. Closing the ad, or a failed load, opens the next screen.
     */
    private void Admob_callSplashAd() {
        mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
        try {
            mInterstitialAd.setAdUnitId(My_App.t2s_downloader_data.get(0).admob_interid);
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    // Closing the ad opens StartActivity_ads with FLAG_ACTIVITY_CLEAR_TOP rather
                    // than the no-animation flag that nextActivity uses.
                    Intent intent = new Intent(Splash_Screen.this, StartActivity_ads.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }

                @Override
                public void onAdImpression() {
                    super.onAdImpression();
                    Log.e("ResponseImpression : ", "response.toString()");

                    // Records the first impression in the default shared preferences. Once
                    // "adImpression" is true, later impressions read it and write nothing, and
                    // nothing here sets it back to false.
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
                    boolean isImpression = prefs.getBoolean("adImpression", false);

                    if (!isImpression) {
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean("adImpression", true);
                        editor.apply();
                    }
                }

                @Override
                public void onAdLoaded() {
                    // The overlay shows for 5000 ms before the AdMob interstitial, three seconds
                    // longer than the Facebook path's 2000 ms.
                    showingAd.setVisibility(View.VISIBLE);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showingAd.setVisibility(View.GONE);
                            mInterstitialAd.show();
                        }
                    }, 5000);
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    // A failed load skips the ad and opens the next screen with the same flag as
                    // onAdClosed.
                    super.onAdFailedToLoad(i);
                    Intent intent = new Intent(Splash_Screen.this, StartActivity_ads.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }
            });
            requestNewInterstitial();
        } catch (Exception ignored) {
        }
    }


    public void updateImpression() {

        RequestParams params = new RequestParams();
        params.put("packagename", mContext.getPackageName());
        client_updateImpression.post("https://ads-impression.example/localadservice/updateimpression.php", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.e("ResponseImpression : ", response.toString());

                try {
                    JSONObject obj_main = new JSONObject(String.valueOf(response));
                    success_impression = obj_main.getInt("success");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

            }

        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Back never closes the splash, because super is not called. It only hides the overlay when it
     * is visible and otherwise does nothing.
     */
    @Override
    public void onBackPressed() {
        if (showingAd.getVisibility() == View.VISIBLE) {
            showingAd.setVisibility(View.GONE);
        }
    }

    private boolean checkPermission() {
        // Each permission is checked on its own against mContext, so denying any one of the three
        // keeps the result false.
        int writeResult = ContextCompat.checkSelfPermission(mContext, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int readResult = ContextCompat.checkSelfPermission(mContext, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        int cameraResult = ContextCompat.checkSelfPermission(mContext, android.Manifest.permission.CAMERA);
        // Returns true only when all three permissions are granted, as onRequestPermissionsResult
        // requires; otherwise the splash asks for them.
        return writeResult == PackageManager.PERMISSION_GRANTED &&
                readResult == PackageManager.PERMISSION_GRANTED &&
                cameraResult == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * All three permissions are asked for in one request, in the order write, read, camera.
     * onRequestPermissionsResult relies on that order when it reads grantResults at indexes 0 to
     * 2.
     */
    private void requestPermission() {
        ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, PERMISSION_REQUEST_CODE);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {

            // Only a grant of all three resumes the fetch or the delayed move on. For example,
            // granting write and read but denying camera makes grantResults[2] fail, and the
            // splash finishes.
            case PERMISSION_REQUEST_CODE:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED
                        && grantResults[2] == PackageManager.PERMISSION_GRANTED) {

                    if (Connectivity.isConnectedFast(this)) {
                        getdata_Snaptube();
                    } else {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                nextActivity();
                            }
                        }, 2000);
                    }

                } else {
                    // Any refusal closes the splash without opening StartActivity_ads.
                    finish();
                }
                break;
        }
    }
}
