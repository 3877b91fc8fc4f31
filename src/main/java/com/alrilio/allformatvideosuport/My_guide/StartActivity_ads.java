/*
 * Fills the slider from an asynchronous POST while the Start button is already usable. onCreate
 * clears the shared static list and hands that same list object to the slider's adapter. Only then
 * does it start the request, whose success callback appends to the list and calls
 * notifyDataSetChanged on the stored adapter. The adapter must therefore exist before
 * getTrendingApps runs. The list and the adapter stay bound for the activity's lifetime.
 */
package com.alrilio.allformatvideosuport.My_guide;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.alrilio.allformatvideosuport.R;
import com.alrilio.allformatvideosuport.activities.MainActivity;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import cz.msebera.android.httpclient.Header;

/**
 * Start screen: a slider of trending apps fetched from the ad service, and the Start button that
 * opens the player's main screen.
 */
public class StartActivity_ads extends AppCompatActivity {

    /**
     * Read by SliderAdapterExample's page clicks, so the slider's adapter works on this list itself.
     */
    public static ArrayList<AdDataTrending> arrTrendingApps = new ArrayList<>();
    /**
     * The handler is created on the main thread, so its callbacks run there and can touch the
     * adapter directly.
     */
    AsyncHttpClient client_trending = new AsyncHttpClient();
    SliderAdapterExample sliderAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        // The static list outlives this activity, so without clearing it a second visit would add
        // every app again.
        arrTrendingApps.clear();
        // The adapter gets the very list that onSuccess fills, not a copy, so new entries appear
        // after notifyDataSetChanged.
        sliderAdapter = new SliderAdapterExample(this, arrTrendingApps);
        ViewPager slider = findViewById(R.id.slider);
        slider.setAdapter(sliderAdapter);

        findViewById(R.id.start_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(StartActivity_ads.this, MainActivity.class));
            }
        });
        // Runs last, because onSuccess uses sliderAdapter, which is assigned above.
        getTrendingApps();
    }

    /**
     * Posts the package name to the ad service, as the splash does for its config, and fills
     * arrTrendingApps from the "data" array; a failed request leaves the slider empty.
     */
    private void getTrendingApps() {
        RequestParams params = new RequestParams();
        params.put("packagename", getPackageName());
        client_trending.post("https://ads-config.example/projectmanage/manage/trendingapps.php", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // Any value other than 1 leaves the list and slider unchanged; a missing
                    // "success" key throws JSONException, caught below.
                    if (response.getInt("success") == 1) {
                        JSONArray jArray = response.getJSONArray("data");
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject obj = jArray.getJSONObject(i);
                            // getString throws when any of the three keys is absent, and the
                            // exception ends the loop at that entry.
                            arrTrendingApps.add(new AdDataTrending(obj.getString("app_name"), obj.getString("app_icon"), obj.getString("package_name")));
                        }
                        // One refresh after the whole array, not one per entry.
                        sliderAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // A failure is only logged; the slider keeps whatever the list already held.
                Log.e("TrendingApps : ", String.valueOf(throwable));
            }
        });
    }

    /**
     * The three strings of one trending app, kept as the response sent them and read back through
     * the getters.
     */
    public static class AdDataTrending {

        String app_name, app_icon, package_name;

        public AdDataTrending(String app_name, String app_icon, String package_name) {
            this.app_name = app_name;
            this.app_icon = app_icon;
            this.package_name = package_name;
        }

        public String getApp_name() {
            return app_name;
        }

        public String getApp_icon() {
            return app_icon;
        }

        public String getPackage_name() {
            return package_name;
        }
    }
}
