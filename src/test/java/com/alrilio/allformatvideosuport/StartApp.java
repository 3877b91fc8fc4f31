package com.alrilio.allformatvideosuport;

import android.app.Activity;

import com.alrilio.allformatvideosuport.My_guide.My_App;
import com.alrilio.allformatvideosuport.My_guide.Snaptube_Model;
import com.alrilio.allformatvideosuport.My_guide.Splash_Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import standin.AdServiceStandIn;

/**
 * The app's start on Robolectric, its host here (not a test: the README's start command runs it
 * by name). It runs the ad service stand-in, puts sample media on the device, grants the
 * permissions, reports a fast network, opens the splash and follows every screen the app opens,
 * printing each screen's texts and saving its picture under target/screens. A user's actions can
 * follow with -Dsteps="click:Start;click:Folders;longClick:Holiday.mp4;type:bir;back", one per
 * screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Started before the splash so its config request finds the service.
        AdServiceStandIn adService = new AdServiceStandIn(new File("stubs/host/ads")).start();
        try {
            AppDriver.prepareHost(true);
            AppDriver.addSampleMedia();
            AppDriver driver = new AppDriver();
            driver.start(Splash_Screen.class);
            show(driver, 0, "start");
            // the splash's timers, the config request and the ad's notice take up to about 8 s
            Activity splash = driver.top();
            // The splash is captured first, so the wait ends as soon as any other screen replaces
            // it.
            driver.runUntil(() -> driver.top() != splash, 15000);
            // 3000 ms more lets the opened screen finish loading before it is recorded.
            driver.run(3000);
            for (Snaptube_Model config : My_App.t2s_downloader_data)
                System.out.println("ad config read: check_ad_splash=" + config.check_ad_splash);
            show(driver, 1, "opened");
            // Without the steps property the split gives one empty string, which is skipped below.
            String[] steps = System.getProperty("steps", "").split(";");
            for (int i = 0; i < steps.length; i++) {
                if (steps[i].isBlank())
                    continue;
                // A limit of 2 keeps any colons inside the step's text.
                String[] step = steps[i].split(":", 2);
                switch (step[0].trim()) {
                    case "click": driver.click(step[1]); break;
                    case "longClick": driver.longClick(step[1]); break;
                    case "type": driver.type(step[1]); break;
                    case "back": driver.back(); break;
                    case "wait": driver.run(Long.parseLong(step[1])); break;
                    // An unknown step stops the run instead of being skipped.
                    default: throw new IllegalArgumentException("Unknown step " + steps[i]);
                }
                // Each step gets one second to settle before its screen is recorded.
                driver.run(1000);
                // Numbering starts at 2 because 00 is the splash and 01 the screen it opened.
                show(driver, i + 2, steps[i]);
            }
        } finally {
            adService.stop();
        }
    }

    private static void show(AppDriver driver, int number, String step) throws Exception {
        // %02d keeps the pictures in step order when sorted by name, up to 99 screens.
        String name = String.format("%02d-%s", number, driver.top().getClass().getSimpleName());
        System.out.println("== Screen " + name + " after " + step);
        System.out.print(driver.screenText());
        // Draining the list reports each outside start once, under the screen where it happened.
        while (!driver.externalIntents.isEmpty())
            System.out.println("  started outside the app: " + driver.externalIntents.remove(0));
        File picture = new File("target/screens/" + name + ".png");
        driver.savePicture(picture);
        System.out.println("  picture: " + picture);
    }
}
