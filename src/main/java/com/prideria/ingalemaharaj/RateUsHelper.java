/*
 * Counts launches in private preferences and shows a rate dialog once there have been enough
 * launches over enough days. Each call to showRateDialogIfNeeded counts as one launch: it
 * increments launch_count, records the time of the first launch, and passes its editor to
 * showRateDialog so the Stop Bugging button can store the dontshowagain flag. Once that flag is
 * saved, later calls return at once without counting.
 */
package com.prideria.ingalemaharaj;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

public class RateUsHelper {

    /**
     * Each call increments launch_count and saves it with apply at the end, even when no dialog is
     * shown. For example, the sixth call made three or more days after the first launch shows the
     * dialog. Every later call shows it too until Stop Bugging is chosen, because the count is
     * never reset.
     */
    public static void showRateDialogIfNeeded(Context context) {
        final SharedPreferences pref = context.getSharedPreferences("rateus", Context.MODE_PRIVATE);
        if (pref.getBoolean("dontshowagain", false)) {
            return;
        }

        // Increment launch counter
        SharedPreferences.Editor editor = pref.edit();
        long launch_count = pref.getLong("launch_count", 0) + 1;
        editor.putLong("launch_count", launch_count);

        // Get date of first launch
        Long date_firstLaunch = pref.getLong("date_firstlaunch", 0);
        // 0 means no first launch has been stored yet; from the first call onward, the stored time
        // stays fixed.
        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong("date_firstlaunch", date_firstLaunch);
        }

        // Show a dialog after 6 launches once 3 days have passed since the first launch
        //change condition for launch_count as per need
        if (launch_count >= 6 && (System.currentTimeMillis() >= date_firstLaunch +
                (3 * 24 * 60 * 60 * 1000) //3 : Day , 24 : Hours 60 : Minutes 60 :Second  1000 : Milisecond (So for 3 Days)
        )) {
            showRateDialog(context, editor);
        }

        // show does not block, so this apply saves the count and first-launch time while the
        // dialog is still open; the buttons' handlers run later.
        editor.apply();
    }


    @SuppressLint("SetTextI18n")
    private static void showRateDialog(final Context context, final SharedPreferences.Editor editor) {

        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setMessage("\nIf you like Babasaheb Maharaj Ingale Kirtan App,\n\n\t\t Please share your feedback & Rate us. \n\n\t\t\t Thank You For Rating Us...!").setCancelable(false);

        TextView tv = new TextView(context);
        tv.setText("⭐⭐⭐Rate Us⭐⭐⭐");
        tv.setBackgroundColor(Color.DKGRAY);//customise popup Color
        tv.setPadding(20, 20, 20, 20);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.WHITE);//customise Text Color
        tv.setTextSize(20);

        dialog.setCustomTitle(tv).setCancelable(false).setNegativeButton(
                "Remind Later", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Remind Later only closes the dialog; the count keeps rising, so the
                        // dialog appears again on the next call.
                        dialog.dismiss();
                    }
                }).setPositiveButton("Stop Bugging", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {
                // commit writes the flag synchronously, so the next call to showRateDialogIfNeeded
                // returns at its first check.
                if (editor != null) {
                    editor.putBoolean("dontshowagain", true);
                    editor.commit();
                }
                dialog.dismiss();
            }
        }).setNeutralButton("Rate Now", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                try {
                    // The market: URI needs an app that handles it; if none is installed,
                    // startActivity throws ActivityNotFoundException and a toast is shown instead.
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.prideria.ingalemaharaj")));
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(context, "No app can open the store", Toast.LENGTH_LONG).show();
                }
                //change app id according to app name/detail (Id taken from Playstore Url/Link)
                dialog.dismiss();
            }
        });

        final AlertDialog alertDialog = dialog.create();
        alertDialog.show();
        // getButton returns the buttons only after show, which is why the styling comes after it;
        // setAllCaps(false) keeps the labels in the case they were given.
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(false);
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setAllCaps(false);
        alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setAllCaps(false);
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setGravity(Gravity.CENTER);
        alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setGravity(Gravity.START);
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setGravity(Gravity.END);

    }
}
