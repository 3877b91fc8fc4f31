/*
 * Drives Splash_Screen under Robolectric through the ways its ad config request can end, and
 * checks that each one ends on StartActivity_ads. Each test writes a JSON config into a temporary
 * folder, serves it with AdServiceStandIn, starts the splash with AppDriver and polls until the
 * start screen is on top. The config the app parsed is read back from the static list
 * My_App.t2s_downloader_data. That list and the InterstitialAd fill flag are static and outlive a
 * test, so they are reset around each test to keep the tests independent.
 */
package com.alrilio.allformatvideosuport.My_guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.view.View;

import com.alrilio.allformatvideosuport.AppDriver;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import standin.AdServiceStandIn;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SplashTest {

    /**
     * Root folder that the served config is written under; JUnit deletes it after each test, so
     * each test's service sees only its own file.
     */
    @Rule
    public TemporaryFolder adData = new TemporaryFolder();
    /**
     * The looping tests replace this on each pass, so every splash starts with a fresh driver.
     */
    AppDriver driver = new AppDriver();

    @Before
    public void clearConfig() {
        // Parsed configs build up in this static list across tests; clearing it lets the isEmpty
        // and get(0) checks see only this test's result.
        My_App.t2s_downloader_data.clear();
    }

    @After
    public void noFill() {
        // The fill flag is static; turning it off keeps a later test's interstitials unfilled
        // unless that test turns them on.
        com.google.android.gms.ads.InterstitialAd.setFillForTests(false);
    }

    private boolean reachesStartScreen() {
        // Polls for up to 15000 ms of run time and returns false instead of throwing, so each
        // caller wraps it in assertTrue.
        return driver.runUntil(() -> driver.top() instanceof StartActivity_ads, 15000);
    }

    /** The ad service answers with the sample config, its check_ad_splash set to network. */
    private AdServiceStandIn adService(String network) throws Exception {
        // The sample config is read from the stubs folder, relative to the directory the tests run
        // in.
        String config = new String(Files.readAllBytes(new File("stubs/host/ads/config/com.alrilio.allformatvideosuport.json").toPath()), StandardCharsets.UTF_8);
        // Only the exact text "check_ad_splash":"admob" is replaced, with no spaces; if the sample
        // is laid out differently it is served unchanged and the network checks fail.
        return serve(config.replace("\"check_ad_splash\":\"admob\"", "\"check_ad_splash\":\"" + network + "\""));
    }

    private AdServiceStandIn serve(String config) throws Exception {
        new File(adData.getRoot(), "config").mkdirs();
        Files.write(new File(adData.getRoot(), "config/com.alrilio.allformatvideosuport.json").toPath(), config.getBytes(StandardCharsets.UTF_8));
        // Callers stop the returned service in a finally block so that the next pass can serve its
        // own config.
        return new AdServiceStandIn(adData.getRoot()).start();
    }

    @Test
    public void slowNetworkOpensStartScreenWithoutConfig() {
        // With prepareHost(false) the splash still reaches the start screen, but the list stays
        // empty, so no config was parsed.
        AppDriver.prepareHost(false);
        driver.start(Splash_Screen.class);
        assertTrue(reachesStartScreen());
        assertTrue(My_App.t2s_downloader_data.isEmpty());
    }

    @Test
    public void onlineConfigPicksTheSplashAd() throws Exception {
        AppDriver.prepareHost(true);
        // The values are served in turn, and fill is on only for admob, so off and fb go straight
        // on to the start screen; on every pass the parsed value must equal the value served.
        for (String network : new String[]{"off", "fb", "admob"}) {
            My_App.t2s_downloader_data.clear();
            com.google.android.gms.ads.InterstitialAd.setFillForTests(network.equals("admob"));
            AdServiceStandIn service = adService(network);
            try {
                driver = new AppDriver();
                Splash_Screen splash = driver.start(Splash_Screen.class);
                if (network.equals("admob")) {
                    // a filled AdMob ad: the notice shows for 5 s, then the ad, then the start screen
                    assertTrue(driver.runUntil(() -> splash.showingAd.getVisibility() == View.VISIBLE, 10000));
                    // After a further 3000 ms the splash is still on top, because the notice and
                    // then the ad hold it there.
                    driver.run(3000);
                    assertTrue(driver.top() == splash);
                }
                assertTrue(network, reachesStartScreen());
                // The assertion message is the network value, so a failure names the pass that
                // broke.
                assertEquals(network, My_App.t2s_downloader_data.get(0).check_ad_splash);
            } finally {
                service.stop();
            }
        }
    }

    @Test
    public void unusableConfigOpensStartScreen() throws Exception {
        AppDriver.prepareHost(true);
        // refused, no entries, an entry without its fields
        for (String config : new String[]{"{\"success\":0}", "{\"success\":1,\"data\":[]}", "{\"success\":1,\"data\":[{}]}"}) {
            // Each of these configs is served on a fresh service and a fresh driver, and none of
            // them may leave an entry in the list.
            AdServiceStandIn service = serve(config);
            try {
                driver = new AppDriver();
                driver.start(Splash_Screen.class);
                assertTrue(config, reachesStartScreen());
                assertTrue(My_App.t2s_downloader_data.isEmpty());
            } finally {
                service.stop();
            }
        }
    }

    @Test
    public void backHidesTheAdNotice() throws Exception {
        AppDriver.prepareHost(true);
        com.google.android.gms.ads.InterstitialAd.setFillForTests(true);
        AdServiceStandIn service = adService("admob");
        try {
            Splash_Screen splash = driver.start(Splash_Screen.class);
            assertTrue(driver.runUntil(() -> splash.showingAd.getVisibility() == View.VISIBLE, 10000));
            // Back is pressed while the notice is visible, and the notice must be gone at once,
            // checked without running the clock.
            splash.onBackPressed();
            assertEquals(View.GONE, splash.showingAd.getVisibility());
        } finally {
            service.stop();
        }
    }

    @Test
    public void failedConfigRequestOpensStartScreen() {
        // no ad service is running, so the request fails
        AppDriver.prepareHost(true);
        // The host is prepared as online, yet the request has nowhere to go.
        driver.start(Splash_Screen.class);
        assertTrue(reachesStartScreen());
    }

    @Test
    public void refusedPermissionsFinishTheApp() {
        Splash_Screen splash = driver.start(Splash_Screen.class);
        // Running 1200 ms lets the splash ask for its permissions before the request is read back.
        driver.run(1200);
        // The splash asks for three permissions in a single request.
        assertEquals(3, shadowOf(splash).getLastRequestedPermission().requestedPermissions.length);
        // The test answers with request code 1 and all three permissions denied.
        splash.onRequestPermissionsResult(1, shadowOf(splash).getLastRequestedPermission().requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertTrue(splash.isFinishing());
        // The splash finishes and starts no other activity, so the app stops here instead of
        // moving on.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() == null);
    }
}
