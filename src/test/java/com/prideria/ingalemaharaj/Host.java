/*
 * Test helpers that stand in for what the device and its services do around the app. They prepare
 * Firebase and media, seed preferences and remote config, and launch the app through its manifest.
 * They then drive the main looper by hand and search dialogs and view trees for text. boot must
 * come first in each test, since it resets Firebase and installs the media durations that run and
 * the player tests rely on. The looper is never idled freely: run advances the shadow clock and
 * runs only the tasks that have come due.
 */
package com.prideria.ingalemaharaj;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

/** The host's part, which a device does before and around the app, and what the tests read back. */
class Host {

    /** Each track plays for a minute. */
    static final int TRACK_MS = 60000;

    /** Starts the providers that the manifest declares and gives every URL its media. */
    static Context boot() {
        // Clearing first lets each test's boot make a new default FirebaseApp instead of meeting
        // one left from an earlier test.
        FirebaseApp.clearInstancesForTest();
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        // Every data source reports a 60000 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(TRACK_MS, 0));
        return RuntimeEnvironment.getApplication();
    }

    /** The remote config values that the Firebase server would give. */
    static void remoteConfig(Map<String, Object> values) throws InterruptedException {
        Task<Void> task = FirebaseRemoteConfig.getInstance().setDefaultsAsync(values);
        // Polls until the defaults are stored, so the app sees them from its first read.
        while (!task.isComplete()) {
            Thread.sleep(5);
        }
    }

    /** Stores the first-start flag, as Agree does. */
    static void agreed(Context context) {
        // commit writes at once, so the flag is stored before the app launches.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(context.getString(R.string.version), true).commit();
    }

    /** Starts the activity that the manifest's launcher intent names. */
    static MainActivity launch(Context context) throws ClassNotFoundException {
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> main = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        // setup takes the activity through create, start and resume, so its start-up dialogs are
        // already shown when this returns.
        return (MainActivity) Robolectric.buildActivity(main, launcher).setup().get();
    }

    /**
     * Moves the clock on and runs what is due. While a song plays its progress loop posts itself
     * again at once, so the looper's idle() would never return.
     */
    static void run(long ms) {
        ShadowSystemClock.advanceBy(Duration.ofMillis(ms));
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // At most 200 tasks run per call, and a task due later than the moved clock stays queued,
        // so run(1000) runs only what falls within that second.
        for (int i = 0; i < 200 && looper.getNextScheduledTaskTime().toMillis() <= SystemClock.uptimeMillis(); i++) {
            looper.runOneTask();
        }
    }

    /** The shown dialog with that text, or null. */
    static Dialog dialog(String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && texts(dialog.getWindow().getDecorView()).contains(text)) {
                return dialog;
            }
        }
        return null;
    }

    /** Every text under view, a line each. */
    static String texts(View view) {
        if (view instanceof TextView) {
            // Buttons are TextViews too, so their labels are included.
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder texts = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts.toString();
    }

    /** Clicks the view under root that shows exactly that text. */
    static boolean click(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root.performClick();
        }
        // The search goes depth first, and the first match found is clicked before the search
        // stops.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            if (click(((ViewGroup) root).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** Clicks a dialog's button; the dialog acts on the click through the looper. */
    static boolean click(Dialog dialog, String button) {
        boolean clicked = click(dialog.getWindow().getDecorView(), button);
        // run(0) runs only what is due now, without moving the clock.
        run(0);
        return clicked;
    }

    /** The player that the fragments share. */
    static MediaPlayer player() throws ReflectiveOperationException {
        Field field = KirtanPlayerFragment.class.getDeclaredField("mediaPlayer");
        field.setAccessible(true);
        // The field is static, so there is no instance to read it from.
        return (MediaPlayer) field.get(null);
    }

    /** A device's MediaPlayer answers 0 for the duration of a player that has no source; the shadow throws. */
    @Implements(MediaPlayer.class)
    public static class DeviceMediaPlayer extends ShadowMediaPlayer {
        @Implementation
        @Override
        protected int getDuration() {
            // No media info means no source was set, so 0 is returned instead of the shadow's
            // exception.
            return getMediaInfo() == null ? 0 : super.getDuration();
        }
    }
}
