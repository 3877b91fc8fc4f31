package com.alrilio.allformatvideosuport;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.alrilio.allformatvideosuport.activities.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.MediaScannerStandIn;
import standin.MediaStoreProvider;

/**
 * Plays the host's part for the start and the tests, as a device and a user would: media files in
 * the media store, granted permissions, a network, and the activities the app starts, followed
 * one on top of the other, with taps by visible text.
 */
public class AppDriver {

    /**
     * Activity controllers, bottom first; the last one is the screen on top.
     */
    public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /**
     * Intents with no component, such as a share, are kept here for checks and not started.
     */
    public final List<Intent> externalIntents = new ArrayList<>();
    /** Where run() draws its frames; made once, at the screen's size. */
    private Canvas frame;

    /** Registers the media store and scanner stand-ins and grants what the splash asks for. */
    public static void prepareHost(boolean fastNetwork) {
        Application app = RuntimeEnvironment.getApplication();
        // Under the "media" authority, the app's MediaStore queries reach MediaStoreProvider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        app.registerReceiver(new MediaScannerStandIn(), MediaScannerStandIn.filter());
        // each run has its own external storage, whose root FileProvider would keep from the first
        try {
            // The field is private and static; if it is renamed the run ends with AssertionError.
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // Granted up front, so no permission prompt appears.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // Wi-Fi, which Connectivity counts as fast; false leaves the host's default network as it
        // is.
        if (fastNetwork) {
            ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        }
    }

    /**
     * Writes a media file under external storage and adds its row as the media scanner would; the
     * host's decoder is told its length and, for a video, its frame size.
     */
    public static File addMedia(boolean video, String folder, String name, int duration, String artist, String album) throws IOException {
        File dir = new File(Environment.getExternalStorageDirectory(), folder);
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The length grows with the duration, so sizes differ: 120000 ms gives 2048 + 1200 =
            // 3248 bytes.
            out.write(new byte[2048 + duration / 100]);
        }
        ContentValues row = new ContentValues();
        row.put(MediaStore.MediaColumns.DATA, file.getPath());
        row.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        // Taken from the written file, so the row and the file agree.
        row.put(MediaStore.MediaColumns.SIZE, file.length());
        row.put(MediaStore.MediaColumns.DURATION, duration);
        // Artist and album go into audio rows only.
        if (!video) {
            row.put(MediaStore.Audio.Media.ARTIST, artist);
            row.put(MediaStore.Audio.Media.ALBUM, album);
        }
        RuntimeEnvironment.getApplication().getContentResolver().insert(video
                ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, row);
        // Length in milliseconds and no preparation delay, so MediaPlayer.prepare() returns at
        // once with that duration.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(duration, 0));
        if (video) {
            ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1280");
            ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "720");
        }
        return file;
    }

    /** The media the start puts on the device: videos in two folders, and music. */
    public static void addSampleMedia() throws IOException {
        // Durations chosen so both formats appear: 120000 ms shows "02:00", 3725000 ms "01:02:05".
        addMedia(true, "Movies", "Holiday.mp4", 120000, null, null);
        addMedia(true, "Movies", "Birthday.mp4", 95000, null, null);
        addMedia(true, "DCIM/Camera", "Clip_01.mp4", 3725000, null, null);
        addMedia(false, "Music", "Morning Song.mp3", 200000, "The Stand-ins", "First Light");
        addMedia(false, "Music", "Evening Tune.mp3", 185000, "The Stand-ins", "Dusk");
        addMedia(false, "Music", "Night Beat.mp3", 240000, "Loopback", "Loopback");
    }

    /** The main screen over the sample media, as a user reaches it from the start screen. */
    public MainActivity startMainScreen() throws IOException {
        prepareHost(false);
        addSampleMedia();
        MainActivity main = start(MainActivity.class);
        // Gives queued work 300 ms on the looper's clock before returning.
        run(300);
        return main;
    }

    public <T extends Activity> T start(Class<T> activityClass) {
        // An explicit intent naming the class, as the app's own starts use.
        push(Robolectric.buildActivity(activityClass, new Intent(RuntimeEnvironment.getApplication(), activityClass)));
        return activityClass.cast(top());
    }

    public Activity top() {
        // Null before the first start and after the last activity has finished.
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /**
     * The order Android uses: the screen below is paused before the new one comes up and stopped
     * once it is visible; a finishing one is left to follow().
     */
    private void push(ActivityController<? extends Activity> controller) {
        ActivityController<? extends Activity> previous = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (previous != null && !previous.get().isFinishing())
            previous.pause();
        stack.add(controller);
        controller.setup();
        if (previous != null && !previous.get().isFinishing())
            previous.stop();
    }

    /**
     * Lets the given time pass on the main looper's clock, in frames of 20 ms, giving background
     * work a moment of each; opens each activity the app starts and closes each one that finishes.
     */
    public void run(long millis) {
        // Made once, on first use, at the screen's pixel size.
        if (frame == null) {
            DisplayMetrics display = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
            frame = new Canvas(Bitmap.createBitmap(display.widthPixels, display.heightPixels, Bitmap.Config.ARGB_8888));
        }
        for (long passed = 0; passed < millis; passed += 20) {
            // Advances the main looper's clock by 20 ms and runs every task due by then.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            follow();
            // a frame: scrolls and page changes move on as they are drawn
            for (View root : windows())
                root.draw(frame);
            try {
                // A real pause, so threads other than the main looper can post their results.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Runs until the condition holds; false after the time-out. */
    public boolean runUntil(BooleanSupplier condition, long timeoutMillis) {
        // The time-out is wall-clock time, unlike run(), which moves the looper's clock.
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                return false;
            run(40);
        }
        return true;
    }

    @SuppressWarnings("unchecked")
    void follow() {
        Intent intent;
        // Each activity the app started since the last call, in order.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            // No component means an implicit intent; it is recorded, not opened.
            if (intent.getComponent() == null) {
                externalIntents.add(intent);
                continue;
            }
            try {
                push(Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent));
            } catch (ClassNotFoundException e) {
                throw new RuntimeException(e);
            }
        }
        // Top down, so removing an entry leaves the lower indexes valid.
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = stack.get(i);
            if (!controller.get().isFinishing())
                continue;
            // Only when the top one finishes does the one below come back; a finishing one lower
            // down is just removed.
            boolean wasTop = i == stack.size() - 1;
            stack.remove(i);
            if (wasTop && !stack.isEmpty()) {
                controller.pause();
                // restart, resume, visible: the path a stopped activity takes back onto the
                // screen.
                stack.get(stack.size() - 1).restart().resume().visible();
            }
            controller.stop().destroy();
        }
    }

    /** The windows on screen, bottom first: the top activity's, then its dialogs and pop-ups. */
    public List<View> windows() {
        List<View> roots = new ArrayList<>();
        for (String name : WindowManagerGlobal.getInstance().getViewRootNames()) {
            View root = WindowManagerGlobal.getInstance().getRootView(name);
            // Windows made before the top activity's own belong to activities below it, so they
            // are dropped.
            if (top() != null && root == top().getWindow().getDecorView())
                roots.clear();
            roots.add(root);
        }
        return roots;
    }

    /** Shown and not scrolled or paged out of sight. */
    private static boolean visible(View view) {
        // getGlobalVisibleRect is false when the view is clipped out of its window entirely.
        return view.isShown() && view.getGlobalVisibleRect(new Rect());
    }

    /** The shown views, in the topmost window that has one, whose text or description is text. */
    public View find(String text) {
        List<View> roots = windows();
        // Topmost window first, so a dialog's text wins over the same text behind it.
        for (int i = roots.size() - 1; i >= 0; i--) {
            List<View> found = new ArrayList<>();
            collect(roots.get(i), text, found);
            // a button before a title with the same text
            for (View view : found)
                if (view.isClickable())
                    return view;
            if (!found.isEmpty())
                return found.get(0);
        }
        throw new AssertionError("Nothing on screen shows \"" + text + "\"");
    }

    public boolean shows(String text) {
        // find() reports that nothing was found by throwing AssertionError.
        try {
            find(text);
            return true;
        } catch (AssertionError nothing) {
            return false;
        }
    }

    private static void collect(View view, String text, List<View> found) {
        if (!visible(view))
            return;
        // contentEquals also matches styled text; the description counts for images and icons
        // without text.
        if ((view instanceof TextView && text.contentEquals(((TextView) view).getText()))
                || text.contentEquals(String.valueOf(view.getContentDescription())))
            found.add(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), text, found);
    }

    /** Taps the view showing text, or the nearest ancestor that takes taps. */
    public void click(String text) {
        click(find(text));
    }

    /** Taps what shows text in the same row as rowText, such as that row's options. */
    public void clickIn(String rowText, String text) {
        // Widens the search one ancestor at a time, so the match nearest to rowText wins.
        for (View row = find(rowText); row.getParent() instanceof View; row = (View) row.getParent()) {
            List<View> found = new ArrayList<>();
            collect(row, text, found);
            if (!found.isEmpty()) {
                click(found.get(0));
                return;
            }
        }
        throw new AssertionError("No \"" + text + "\" beside \"" + rowText + "\"");
    }

    private void click(View view) {
        while (!view.isClickable() && view.getParent() instanceof View) {
            // Rows of a list are not clickable themselves; the item click goes through the list so
            // its OnItemClickListener runs.
            if (view.getParent() instanceof AbsListView) {
                AbsListView list = (AbsListView) view.getParent();
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
                run(200);
                return;
            }
            view = (View) view.getParent();
        }
        view.performClick();
        // long enough for a page change to settle
        run(700);
    }

    public void longClick(String text) {
        View view = find(text);
        // Climbs to the nearest ancestor that takes long presses, as a row's layout does.
        while (!view.isLongClickable() && view.getParent() instanceof View)
            view = (View) view.getParent();
        view.performLongClick();
        run(200);
    }

    /** Types into the text field of the topmost window that has one (the search field too). */
    public void type(String text) {
        // setText fires the field's TextWatchers, so a search reacts as it would to typing.
        textField().setText(text);
        run(200);
    }

    public EditText textField() {
        List<View> roots = windows();
        for (int i = roots.size() - 1; i >= 0; i--) {
            EditText field = findTextField(roots.get(i));
            if (field != null)
                return field;
        }
        throw new AssertionError("No text field on screen");
    }

    private static EditText findTextField(View view) {
        if (view instanceof EditText && visible(view))
            return (EditText) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findTextField(((ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }

    public void back() {
        // Uses the top activity's own back handling; a finish it causes is followed up by run().
        top().onBackPressed();
        run(200);
    }

    /** The texts now on screen, a window a block. */
    public String screenText() {
        StringBuilder text = new StringBuilder();
        for (View root : windows()) {
            // Each block is headed by its window's title, or "window" when it has no window layout
            // parameters.
            text.append("  [").append(root.getLayoutParams() instanceof WindowManager.LayoutParams
                    ? ((WindowManager.LayoutParams) root.getLayoutParams()).getTitle() : "window").append("]\n");
            appendTexts(root, text);
        }
        return text.toString();
    }

    private static void appendTexts(View view, StringBuilder text) {
        if (!visible(view))
            return;
        // Empty text views are skipped; an image shows through its description in brackets.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            text.append("    ").append(((TextView) view).getText()).append('\n');
        else if (view instanceof ImageView && view.getContentDescription() != null)
            text.append("    (").append(view.getContentDescription()).append(")\n");
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                appendTexts(((ViewGroup) view).getChildAt(i), text);
    }

    /** Draws every window onto one picture: dialogs centred, pop-ups where they were placed. */
    public void savePicture(File file) throws IOException {
        // The bottom window sets the picture's size.
        View base = windows().get(0);
        // At least 1 by 1, since createBitmap rejects a zero size.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, base.getWidth()), Math.max(1, base.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        for (View root : windows()) {
            // A window that is not laid out yet has nothing to draw.
            if (root.getWidth() == 0)
                continue;
            canvas.save();
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) root.getLayoutParams();
            // Panels, such as a ListPopupWindow, carry their own x and y; other windows, dialogs
            // among them, are centred.
            if (root != base && lp.type == WindowManager.LayoutParams.TYPE_APPLICATION_PANEL)
                canvas.translate(lp.x, lp.y);
            else if (root != base)
                canvas.translate((bitmap.getWidth() - root.getWidth()) / 2f, (bitmap.getHeight() - root.getHeight()) / 2f);
            root.draw(canvas);
            canvas.restore();
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
