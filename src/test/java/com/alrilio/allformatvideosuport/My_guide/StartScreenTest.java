/*
 * Checks StartActivity_ads. Its slider fills from the trending-app list the ad service serves, a
 * tapped entry opens its store listing, and Start opens MainActivity even when the fetch fails and
 * the slider stays empty. Store intents are read from the driver's externalIntents, so nothing
 * leaves the app.
 */
package com.alrilio.allformatvideosuport.My_guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.alrilio.allformatvideosuport.AppDriver;
import com.alrilio.allformatvideosuport.R;
import com.alrilio.allformatvideosuport.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import standin.AdServiceStandIn;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreenTest {

    AppDriver driver = new AppDriver();

    @Test
    public void sliderShowsTrendingAppsAndOpensTheirStoreListing() throws Exception {
        // Serves the stubs/host/ads folder as it is; the slider is expected to get three entries
        // from it.
        AdServiceStandIn service = new AdServiceStandIn(new File("stubs/host/ads")).start();
        try {
            StartActivity_ads start = driver.start(StartActivity_ads.class);
            ViewPager slider = start.findViewById(R.id.slider);
            // Waits for the adapter count to reach 3. Icons arrive later, so the first page's
            // image is polled separately until it holds a BitmapDrawable.
            assertTrue(driver.runUntil(() -> slider.getAdapter().getCount() == 3, 10000));
            ImageView icon = slider.getChildAt(0).findViewById(R.id.local_img);
            assertTrue(driver.runUntil(() -> icon.getDrawable() instanceof BitmapDrawable, 10000));

            // Jumps to page 1 without animation; the 100 ms run lets the page settle before its
            // text is clicked.
            slider.setCurrentItem(1, false);
            driver.run(100);
            driver.click("Music Studio");
            Intent store = driver.externalIntents.get(0);
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            // The listing opens as a market: URI built from the entry's package id, not as a web
            // link.
            assertEquals("market://details?id=com.example.musicstudio", store.getDataString());
        } finally {
            service.stop();
        }
    }

    @Test
    public void startOpensMainScreenEvenWithoutTrendingApps() {
        // no ad service is running: the fetch fails and the slider stays empty
        AppDriver.prepareHost(true);
        StartActivity_ads start = driver.start(StartActivity_ads.class);
        driver.run(1000);
        // With the fetch failed, the adapter exists but holds zero pages.
        assertEquals(0, ((ViewPager) start.findViewById(R.id.slider)).getAdapter().getCount());
        driver.click("Start");
        assertTrue(driver.top() instanceof MainActivity);
    }
}
