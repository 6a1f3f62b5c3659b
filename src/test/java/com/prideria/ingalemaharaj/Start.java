/*
 * Prints the launched app's heading, its numbered kirtan titles, the drawer rows and any open
 * dialogs to standard output. No policy flag is stored, so the first-start dialogs are printed
 * too.
 */
package com.prideria.ingalemaharaj;

import android.app.Dialog;
import android.content.Context;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app under Robolectric as the launcher does, after the host's part, and prints what
 * the screen shows. Run by the README's start command; the test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Context context = Host.boot();
        // Uses the same boot and launch as the tests, so the screen matches theirs.
        MainActivity activity = Host.launch(context);

        System.out.println("== " + ((TextView) activity.findViewById(R.id.Activity_title)).getText());
        ListView list = activity.findViewById(R.id.listAbhang);
        // Numbers start at 1 for reading.
        for (int i = 0; i < list.getCount(); i++) {
            System.out.println((i + 1) + ". " + list.getItemAtPosition(i));
        }
        System.out.println("== Drawer");
        for (int i = 0; i < activity.navView.getAdapter().getCount(); i++) {
            // The header was added with no data, so its row's item is null.
            Object row = activity.navView.getAdapter().getItem(i);
            System.out.println(row == null ? "[header]" : row);
        }
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Dialogs already dismissed are skipped.
            if (dialog.isShowing()) {
                System.out.println("== Dialog\n" + Host.texts(dialog.getWindow().getDecorView()).trim());
            }
        }
    }
}
