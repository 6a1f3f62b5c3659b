/*
 * Robolectric tests of the main screen from launch onward. They cover the first-start policy
 * dialogs and their stored flag, the network check, the forced update driven by remote config, the
 * rate dialog driven by launch counts and dates, the exit question, and the drawer with its rows
 * and screens. Each test boots a fresh host, and most store the policy flag first so that the
 * dialog under test is the only one on screen. Dialogs are found by their text and answered by
 * clicking a button label, and then the test reads preferences, toasts or the next started
 * activity.
 */
package com.prideria.ingalemaharaj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Remote config that asks for another version from the store. */
    private static final Map<String, Object> UPDATE_REQUIRED = Map.of("force_update_required_ingalemaharaj", true,
            "force_update_current_version_ingalemaharaj", "2.0",
            "force_update_store_url_ingalemaharaj", "https://store.example/ingalemaharaj");

    private Context context;

    @Before
    public void setUp() {
        // No policy flag is stored here, so tests that skip Host.agreed see both first-start
        // dialogs.
        context = Host.boot();
    }

    @Test
    public void startShowsKirtanListDrawerAndFirstStartDialogs() throws Exception {
        MainActivity activity = Host.launch(context);

        ListView list = activity.findViewById(R.id.listAbhang);
        // The list holds all 17 kirtan titles, with the last at index 16.
        assertEquals(17, list.getCount());
        assertEquals(MainActivity.trackTitles[16], list.getItemAtPosition(16));
        assertEquals(context.getString(R.string.app_name), ((TextView) activity.findViewById(R.id.Activity_title)).getText());
        // ListView counts its header too: one header plus three titles.
        assertEquals(4, activity.navView.getCount());
        assertEquals(context.getString(R.string.ad_unit_id), ((AdView) activity.findViewById(R.id.ad_view)).getAdUnitId());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertNotNull(Host.dialog("Privacy Policy"));
        assertNotNull(Host.dialog("Show this message again"));
        // The launch counter starts at 1 on the first start.
        assertEquals(1, context.getSharedPreferences("rateus", 0).getLong("launch_count", 0));
    }

    @Test
    public void agreeStoresThePolicyFlagAndNoDialogShowsOnTheNextStart() throws Exception {
        Host.launch(context);
        assertTrue(Host.click(Host.dialog("Privacy Policy"), "Agree"));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.version), false));

        Host.launch(context);
        // Shown dialogs add up over the test: the 2 are from the first start and none come from
        // the second.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void noInThePolicyDialogExits() throws Exception {
        MainActivity activity = Host.launch(context);
        Host.click(Host.dialog("Privacy Policy"), "No");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void newDialogStoresTheFlagOnNoOnly() throws Exception {
        MainActivity activity = Host.launch(context);
        String flag = context.getString(R.string.version);
        Host.click(Host.dialog("Show this message again"), "Yes");
        assertNull(Host.dialog("Show this message again"));
        // Yes closes the dialog without writing the flag at all.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(context).contains(flag));

        Host.launch(context);
        Host.click(Host.dialog("Show this message again"), "No");
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getBoolean(flag, false));
        // activity is still the one from the first launch, which No leaves running.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void noNetworkShowsNetworkErrorAndOkExits() throws Exception {
        ShadowConnectivityManager connectivity = shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        // With neither mobile nor wifi info, the device looks offline.
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        Host.agreed(context);
        MainActivity activity = Host.launch(context);

        Dialog dialog = Host.dialog("Network Error");
        assertTrue(Host.texts(dialog.getWindow().getDecorView()).contains("Internet Connection Required"));
        Host.click(dialog, "OK");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void forceUpdateAsksForTheStoreVersion() throws Exception {
        Host.remoteConfig(UPDATE_REQUIRED);
        Host.agreed(context);
        MainActivity activity = Host.launch(context);

        Dialog dialog = Host.dialog("Update Required");
        assertTrue(Host.click(dialog, "Update"));
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // Update opens the store link from remote config as a view intent.
        assertEquals("https://store.example/ingalemaharaj", store.getDataString());

        Host.launch(context);
        Host.click(Host.dialog("Update Required"), "No, thanks");
        // No, thanks only closes the dialog.
        assertNull(Host.dialog("Update Required"));
    }

    @Test
    public void storeLinksWithoutAnAppToOpenThemShowAMessage() throws Exception {
        Host.remoteConfig(UPDATE_REQUIRED);
        // Nine earlier starts and a first start 1 ms after the epoch make the rate dialog due on
        // this launch.
        context.getSharedPreferences("rateus", 0).edit().putLong("launch_count", 9).putLong("date_firstlaunch", 1).commit();
        Host.agreed(context);
        // With this on, starting an activity that nothing resolves throws, as on a device without
        // a store app.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Host.launch(context);

        Host.click(Host.dialog("Update Required"), "Update");
        assertEquals("No app can open the store", ShadowToast.getTextOfLatestToast());
        // Cleared so the next toast check can't pass on the first toast.
        ShadowToast.reset();
        Host.click(Host.dialog("Rate Us"), "Rate Now");
        assertEquals("No app can open the store", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void forceUpdateNeedsTheFlagAndAnotherVersion() throws Exception {
        List<String> urls = new ArrayList<>();
        ForceUpdateChecker.Builder checker = ForceUpdateChecker.with(context).onUpdateNeeded(urls::add);
        Host.remoteConfig(Map.of("force_update_required_ingalemaharaj", false,
                "force_update_current_version_ingalemaharaj", "2.0"));
        checker.check();
        Host.remoteConfig(Map.of("force_update_required_ingalemaharaj", true,
                "force_update_current_version_ingalemaharaj", "1.0"));
        checker.check();
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).versionName = "1.0-beta";
        checker.check();
        // None of the three checks calls back: the flag off with 2.0, the flag on with 1.0, and
        // the flag on with 1.0 against an installed name of 1.0-beta.
        assertTrue(urls.isEmpty());
    }

    @Test
    public void rateDialogFromTheSixthStartAfterThreeDays() throws Exception {
        Host.agreed(context);
        MainActivity activity = Host.launch(context);
        for (int start = 2; start <= 5; start++) {
            // The launch made the count 1, and these four calls take it to 5.
            RateUsHelper.showRateDialogIfNeeded(activity);
        }
        assertNull(Host.dialog("Rate Us"));
        // The sixth start is counted, but less than three days have passed, so there is still no
        // dialog.
        RateUsHelper.showRateDialogIfNeeded(activity);
        assertNull(Host.dialog("Rate Us"));

        // The helper reads the real clock: the first start is moved three days back instead.
        SharedPreferences rateUs = context.getSharedPreferences("rateus", 0);
        long firstLaunch = rateUs.getLong("date_firstlaunch", 0);
        // Only the date is moved; the next call is the seventh start and finds three days have
        // passed.
        rateUs.edit().putLong("date_firstlaunch", firstLaunch - Duration.ofDays(3).toMillis()).commit();
        RateUsHelper.showRateDialogIfNeeded(activity);
        Host.click(Host.dialog("Rate Us"), "Rate Now");
        // Rate Now opens the store's details page for the app's package.
        assertEquals("market://details?id=com.prideria.ingalemaharaj", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void remindLaterKeepsTheRateDialogAndStopBuggingEndsIt() throws Exception {
        SharedPreferences rateUs = context.getSharedPreferences("rateus", 0);
        // These counts and this date make the dialog due at once on launch.
        rateUs.edit().putLong("launch_count", 9).putLong("date_firstlaunch", 1).commit();
        Host.agreed(context);
        MainActivity activity = Host.launch(context);
        Host.click(Host.dialog("Rate Us"), "Remind Later");
        assertNull(Host.dialog("Rate Us"));

        // After Remind Later, the dialog is due again at the next check.
        RateUsHelper.showRateDialogIfNeeded(activity);
        Host.click(Host.dialog("Rate Us"), "Stop Bugging");
        assertTrue(rateUs.getBoolean("dontshowagain", false));
        // With dontshowagain set, no further check shows the dialog.
        RateUsHelper.showRateDialogIfNeeded(activity);
        assertNull(Host.dialog("Rate Us"));
    }

    @Test
    public void backAsksBeforeExiting() throws Exception {
        Host.agreed(context);
        MainActivity activity = Host.launch(context);
        activity.onBackPressed();
        Host.click(Host.dialog("Are you sure! you want to exit?"), "Cancel");
        // Cancel closes the question and keeps the activity.
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        Host.click(Host.dialog("Are you sure! you want to exit?"), "OK");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void navIconOpensTheDrawerAndShiftsTheContent() throws Exception {
        Host.agreed(context);
        MainActivity activity = Host.launch(context);
        activity.findViewById(R.id.navIcon).performClick();
        // 60 frames of 16 ms give the drawer 960 ms to settle open.
        for (int frame = 0; frame < 60; frame++) {
            // Robolectric draws no frames: this is the scroll step of each frame's draw.
            activity.drawerLayout.computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        assertTrue(activity.drawerLayout.isDrawerOpen(activity.navView));
        // The content, child 0, is shifted by the drawer's width, within half a pixel.
        assertEquals(activity.navView.getWidth(), activity.drawerLayout.getChildAt(0).getTranslationX(), 0.5f);
    }

    /** Taps a drawer row (row 0 is the header) and gives back the activity it started. */
    private Intent select(MainActivity activity, int row) {
        View title = activity.navView.getChildAt(row);
        activity.navView.performItemClick(title, row, row);
        shadowOf(Looper.getMainLooper()).idle();
        // The tapped row takes the accent colour as its selection background.
        assertEquals(context.getColor(R.color.colorAccent), ((ColorDrawable) title.getBackground()).getColor());
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void drawerRowsShowTheirListsThenTheAdScreen() throws Exception {
        Host.agreed(context);
        MainActivity activity = Host.launch(context);
        ListView list;

        Intent ad = select(activity, 2);
        list = activity.findViewById(R.id.listAbhang);
        // Row 2 fills the list with its two titles and sets its own heading.
        assertEquals(List.of("काकडा अभंग", "काकडा आरती"), List.of(list.getItemAtPosition(0), list.getItemAtPosition(1)));
        assertEquals(2, list.getCount());
        assertEquals(" काकडा अभंग ", ((TextView) activity.findViewById(R.id.Activity_title)).getText());
        // The ad screen is the activity each selection starts.
        assertEquals(Ad.class.getName(), ad.getComponent().getClassName());

        select(activity, 1);
        assertEquals(17, ((ListView) activity.findViewById(R.id.listAbhang)).getCount());
        assertEquals(" इंगळे महाराज कीर्तन ", ((TextView) activity.findViewById(R.id.Activity_title)).getText());
        // Selecting a row also closes the drawer.
        assertFalse(activity.drawerLayout.isDrawerOpen(activity.navView));

        ActivityController<Ad> adScreen = Robolectric.buildActivity(Ad.class, ad).setup();
        assertTrue(adScreen.get().findViewById(R.id.ad_view) instanceof AdView);
        // Back finishes the ad screen.
        adScreen.get().onBackPressed();
        assertTrue(adScreen.get().isFinishing());
    }

    @Test
    public void aboutRowOpensAboutUsInPlaceOfTheList() throws Exception {
        Host.agreed(context);
        MainActivity activity = Host.launch(context);
        activity.navView.performItemClick(activity.navView.getChildAt(3), 3, 3);
        // Row 3 starts the ad screen first and AboutUs second, and closes the main screen.
        assertEquals(Ad.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        Intent about = shadowOf(activity).getNextStartedActivity();
        assertTrue(activity.isFinishing());

        AboutUs aboutUs = Robolectric.buildActivity(AboutUs.class, about).setup().get();
        // The about screen shows only the about text.
        assertEquals(context.getString(R.string.about), Host.texts(aboutUs.findViewById(android.R.id.content)).trim());
    }
}
