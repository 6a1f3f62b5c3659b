/*
 * Runs the app's main screen, a drawer layout whose main area holds a KirtanPlayerFragment. The
 * activity passes titles, audio URLs and a section heading to that fragment through its static
 * fields and sets them before each new fragment is committed. Picking a drawer row either swaps
 * those arrays and replaces the fragment, or opens AboutUs, and every pick also starts Ad.
 * Start-up runs, in order: a connectivity check, a rate prompt, a first-run policy dialog, an
 * update check that calls back into onUpdateRequired, and a second first-run dialog that uses the
 * same preference key as the policy dialog.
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
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;

public class MainActivity extends AppCompatActivity implements ForceUpdateChecker.UpdateListener, CustomNavigationView.OnNavigationItemSelectedListener {

    /**
     * Matched to trackUrls by index, and both arrays hold 17 entries, so a track must be added or
     * removed at the same position in both.
     */
    public static String[] trackTitles ={

             "आलिया भोगासी -  इंगळे महाराज भाग १",
            "आलिया भोगासी -  इंगळे महाराज भाग २",
            "बंधनाचा तोडू फासा - इंगळे महाराज",
            "चित्त तुझे पायी मुरो - इंगळे महाराज",
            "एक भाव चित्ती - इंगळे महाराज",
            "हरिने माझे हरिले चित्त - इंगळे महाराज भाग १",
            "हरिने माझे हरिले चित्त - इंगळे महाराज भाग २",
            "कथेची सामुग्री - इंगळे महाराज भाग १",
            "कथेची सामुग्री - इंगळे महाराज भाग २",
            "कृष्ण गोकुळी जन्मला - इंगळे महाराज",
             "मार्ग हा सोपा - इंगळे महाराज",
            "सारासार विचार करा - इंगळे महाराज भाग १",
            "सारासार विचार करा - इंगळे महाराज भाग २",
            "साठविला हरी - इंगळे महाराज",
            "तुझीये संगती - इंगळे महाराज",
            "ऐसे काहो ना करा काहीं - इंगळे महाराज",
            "आपुले आपण - इंगळे महाराज"

    };
    /**
     * Shown at start-up and whenever drawer row 0 is picked, in the same order as trackTitles.
     */
    public static String[] trackUrls = {

            "http://audio-library.example/audio/AndroidApps/com_prideria_ingalemaharaj/Aliya%20Bhogasi%20Ingale%20Maharaj%20Part%201.mp3",
            "http://audio-library.example/audio/AndroidApps/com_prideria_ingalemaharaj/Aliya Bhogasi Ingale Maharaj Part 2.mp3",
            "http://audio-library.example/audio/AndroidApps/com_prideria_ingalemaharaj/Bandhanacha Todu Fasa Ingale Maharaj.mp3",
            "http://audio-library.example/audio/AndroidApps/com_prideria_ingalemaharaj/Chitta Tujhe Payee Muro Ingale Maharaj.mp3",
            "http://audio-library.example/audio/AndroidApps/com_prideria_ingalemaharaj/Ek Bhav Chitti Ingale Maharaj.mp3",
            "http://audio-library.example/audio/AndroidApps/com_prideria_ingalemaharaj/Harine majhe Ingale Maharaj 1.mp3",
            "http://audio-library.example/audio/AndroidApps/com_prideria_ingalemaharaj/Harine majhe Ingale Maharaj 2.mp3",
            "http://audio-library.example/audio/AndroidApps/com_prideria_ingalemaharaj/Kathechi Samugri Ingale Maharaj 1.mp3",
            "http://audio-library.example/audio/AndroidApps/com_prideria_ingalemaharaj/Kathechi Samugri Ingale Maharaj 2.mp3",
            "http://audio-library.example/audio/AndroidApps/com_prideria_ingalemaharaj/Krushna Gokuli Janmala Ingale Maharaj.mp3",
            "http://audio-library.example/audio/AndroidApps/com_prideria_ingalemaharaj/Marg Ha Sopa Ingale Maharaj.mp3",
            "http://audio-library.example/audio/AndroidApps/com_prideria_ingalemaharaj/Sarasar Vichar Ingale Maharaj 1.mp3",
            "http://audio-library.example/audio/AndroidApps/com_prideria_ingalemaharaj/Sarasar Vichar Ingale Maharaj 2.mp3",
            "http://audio-library.example/audio/AndroidApps/com_prideria_ingalemaharaj/Sathvila Hari Ingale Maharaj.mp3",
            "http://audio-library.example/audio/AndroidApps/com_prideria_ingalemaharaj/Tujhiye Sangati Ingale Maharaj.mp3",
            "http://audio-library.example/audio/AndroidApps/com_prideria_ingalemaharaj/AISE KAHO NA KARA KAHIN-Ingle Maharaj.mp3",
            "http://audio-library.example/audio/AndroidApps/com_prideria_ingalemaharaj/Aapuli Aapan Ingale Maharaj 2.mp3"

    };

    ArrayList<String> listItems;
    ArrayAdapter<String> listAdapter;
    CustomNavigationView navView;
    DrawerLayout drawerLayout;
    FragmentTransaction fragmentTransaction;
    /**
     * Written by both isNetworkAvailable and onCreate; isNetworkAvailable returns this field
     * rather than a local value.
     */
    Boolean isConnected = false;

    /**
     * Indexed by drawer position to set the fragment's heading, so its three entries line up with
     * the three rows built in populateList.
     */
    String[] menuTitles =
    {
            " इंगळे महाराज कीर्तन ",
            " काकडा अभंग ",
            " आमची माहिती "

    };

    /**
     * Used for drawer row 1 and paired by index with menuLabels; both hold two entries.
     */
    String[] menuUrls =
            {
                    "https://audio-library.example/audio/AndroidApps/com_nd_mp3bhajan/KakadaAbhang/Kakada Bhajan.mp3",
                    "https://audio-library.example/audio/AndroidApps/com_nd_mp3bhajan/KakadaAbhang/KAKAD AARTI.mp3",

            };

    String[] menuLabels = {
            "काकडा अभंग",
            "काकडा आरती"
    };

    /**
     * Inflated with no parent and passed to navView.addHeaderView in onCreate; tapping the profile
     * image only writes a log line.
     */
    private View createHeaderView() {

        View view = getLayoutInflater().inflate(R.layout.header, null);
        ImageView imgBtn = view.findViewById(R.id.profile_image);
        imgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("header", "buttonClicked");
            }
        });
        return view;
    }


    /**
     * Row order sets the positions that onNavigationItemSelected switches on: 0 is the kirtan
     * list, 1 the kakada list and 2 the about screen. It must run before onCreate builds
     * listAdapter, which wraps this list.
     */
    private void populateList(){

        listItems = new ArrayList<>();
        listItems.add(" ⭕  इंगळे महाराज कीर्तन ");
        listItems.add(" ⭕  काकडा अभंग ");
        listItems.add(" ⭕  आमची माहिती ");


    }

    /**
     * NEW_TASK lets the viewer open in its own task. If no app can handle the URL, startActivity
     * throws ActivityNotFoundException, and a toast says so.
     */
    private void openUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "No app can open the store", Toast.LENGTH_LONG).show();
        }
    }


    @SuppressLint({"ResourceAsColor", "SetTextI18n"})
    public void showNetworkError()
    {

        AlertDialog.Builder newBuilder = new AlertDialog.Builder(this);

        newBuilder.setMessage("Internet Connection Required...! \nPlease Check Your Internet Connection and Try Again");
        TextView title = new TextView(this);
        title.setText("Network Error");
        title.setBackgroundColor(getResources().getColor(R.color.colorAccent));
        title.setPadding(20, 20, 20, 20);
        title.setGravity(Gravity.CENTER);
        title.setTextColor(Color.WHITE);
        title.setTextSize(20);
        newBuilder.setCustomTitle(title)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        MainActivity.this.finishAffinity();
                    }
                });

        newBuilder.show();
    }

    /**
     * Reports true if either the mobile or the Wi-Fi network is in the CONNECTED state; CONNECTING
     * and other states do not count.
     */
    public boolean isNetworkAvailable()
    {

        try
        {

            ConnectivityManager conManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            // Either network type may be missing on a device, e.g. no mobile radio on a Wi-Fi-only tablet
            NetworkInfo mobileInfo = conManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifiInfo = conManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if ((mobileInfo != null && mobileInfo.getState() == NetworkInfo.State.CONNECTED)
                    || (wifiInfo != null && wifiInfo.getState() == NetworkInfo.State.CONNECTED))
            {
                isConnected = true;
            }
        }
        catch(Exception ex)
        {
            // A failure such as a missing ConnectivityManager is only printed, and the method then
            // returns whatever the field already holds.
            ex.printStackTrace();
        }
        return isConnected;
    }

    @Override
    @SuppressLint({"ResourceAsColor", "SetTextI18n"})
    public void onUpdateRequired(final String url) {

        AlertDialog.Builder appUpdater = new AlertDialog.Builder(this);

        appUpdater.setMessage("Please, update app to new version to continue reposting.");
        TextView title = new TextView(this);
        title.setText("Update Required...❗");
        title.setBackgroundColor(getResources().getColor(R.color.colorAccent));
        title.setPadding(20, 20, 20, 20);
        title.setGravity(Gravity.CENTER);
        title.setTextColor(Color.WHITE);
        title.setTextSize(20);

        appUpdater.setCustomTitle(title)
                .setPositiveButton("Update",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                openUrl(url);
                            }
                        }).setNegativeButton("No, thanks",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).create();
        appUpdater.show();

    }



    @Override
    public void onNavigationItemSelected(View view, int position) {

        boolean tripFragment = false;

        switch (position)
        {
            case 0:
                KirtanPlayerFragment.songTitles = trackTitles;
                KirtanPlayerFragment.songPaths = trackUrls;
               tripFragment = false;
                break;
            case 1:
                KirtanPlayerFragment.songTitles = menuLabels;
                KirtanPlayerFragment.songPaths = menuUrls;
                tripFragment = false;
                break;
            case 2:
                // Row 2 starts AboutUs and finishes this activity, and tripFragment set to true
                // skips the fragment swap below.
                startActivity(new Intent(this, AboutUs.class));
                finish();
                tripFragment = true;
                break;
            default:
                tripFragment = false;
        }

        if(tripFragment == false)
        {
            // For example, position 1 sets the heading to menuTitles[1], the kakada entry, and
            // lists the two menuLabels tracks.
            KirtanPlayerFragment.sectionTitle = menuTitles[position];
            KirtanPlayerFragment kirtanPlayerFragment = new KirtanPlayerFragment();
            fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.mainContent, kirtanPlayerFragment);
            fragmentTransaction.commit();
            // The drawer is closed only after the fragment swap; it is not closed when row 2 is
            // picked.
            drawerLayout.closeDrawers();
        }
        // This runs for every position, including row 2 after finish() has been called.
        startActivity(new Intent(MainActivity.this, Ad.class));

    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onBackPressed()
    {
        androidx.appcompat.app.AlertDialog.Builder newAlert = new androidx.appcompat.app.AlertDialog.Builder(this);

        newAlert.setMessage("\n\nAre you sure! you want to exit?");
        TextView title = new TextView(this);
        title.setText("Exit");
        title.setBackgroundColor(Color.DKGRAY);
        title.setPadding(20, 20, 20, 20);
        title.setGravity(Gravity.CENTER);
        title.setTextColor(Color.WHITE);
        title.setTextSize(20);
        newAlert.setCustomTitle(title);
        newAlert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                MainActivity.this.finishAffinity();
            }
        });

        newAlert.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        newAlert.show();
    }

    @SuppressLint("ResourceAsColor")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView; calling it after content is
        // added throws an exception.
        requestWindowFeature(Window.FEATURE_NO_TITLE); // This Line Will Help Us To Remove TitleBar
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN , WindowManager.LayoutParams.FLAG_FULLSCREEN); // This Line Will Help Us To Hide The Status Bar
        setContentView(R.layout.activity_main);

        navView = findViewById(R.id.navView);
        drawerLayout = findViewById(R.id.activity_main);

        // The first fragment is added rather than replaced. commit only schedules the transaction,
        // so the static fields assigned later in this method are already set when the fragment
        // goes through its lifecycle.
        KirtanPlayerFragment kirtanPlayerFragment = new KirtanPlayerFragment();
        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.mainContent, kirtanPlayerFragment);
        fragmentTransaction.commit();

        populateList();



        // The result is stored back into the field; when it is false, showNetworkError offers to
        // close the app.
        isConnected = isNetworkAvailable();

        if (!isConnected)
        {
            showNetworkError();
        }

       RateUsHelper.showRateDialogIfNeeded(this);


        /**
         * Add Policy Dialog
         * */

        final SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(MainActivity.this);

        // A missing preference under the key held in the version string resource means a first
        // launch or cleared data. Agree stores true under that key, No closes the task, and
        // setCancelable(false) forces a choice.
        if (!prefs.contains(getString(R.string.version))
            )
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // Html.fromHtml renders the markup in the policy string as styled text inside the
            // dialog.
            builder.setMessage(Html.fromHtml(getString(R.string.policy)));
            builder.setCancelable(false);

            TextView title = new TextView(this);
            title.setText(getString(R.string.PrivacyPolicy));
            title.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
            title.setPadding(20, 20, 20, 20);
            title.setGravity(Gravity.CENTER);
            title.setTextColor(Color.WHITE);
            title.setTextSize(20);
            builder.setCustomTitle(title);
            builder.setPositiveButton("Agree", new  DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {

                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean(getString(R.string.version), true);
                    editor.apply();

                }
            });
            builder.setNegativeButton("No", new  DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    MainActivity.this.finishAffinity();
                }
            });
            builder.show();

        }

        // The adapter wraps the same listItems instance, so its rows appear in the order
        // populateList added them.
        listAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, listItems);
        navView.setAdapter(listAdapter);

        // Registers this activity as the UpdateListener; if an update is needed, the checker calls
        // onUpdateRequired with the store URL.
        ForceUpdateChecker.with(this).onUpdateNeeded(this).check();
        // This gives the first fragment the app name as its heading; drawer picks later overwrite
        // it with a menuTitles entry.
        KirtanPlayerFragment.sectionTitle = getString(R.string.app_name);
        navView.addHeaderView(createHeaderView(), 20);
        navView.setOnNavigationItemSelectedListner(this);
        navView.setScrollState(ViewGroup.LayoutParams.WRAP_CONTENT);
        navView.setSelectionBackGround(getResources().getColor(R.color.colorAccent));
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerStateChanged(int i) {

            }

            @Override
            public void onDrawerSlide(View view, float v) {
                // The slide offset v runs from 0 (closed) to 1 (open). Shifting child 0 by v times
                // the drawer width pushes the content aside instead of covering it: at v = 0.5
                // with a 300 px drawer, the content moves 150 px. This only works while the main
                // content stays the first child of the drawer layout.
                float contentOffset = v * view.getWidth();
                drawerLayout.getChildAt(0).setTranslationX(contentOffset);
                // Keeps the drawer drawn above the shifted content; requestLayout then lays out
                // the views again with the new order.
                drawerLayout.bringChildToFront(view);
                drawerLayout.requestLayout();
            }

            @Override
            public void onDrawerOpened(View view) {

            }

            @Override
            public void onDrawerClosed(View view) {

            }
        });

        final SharedPreferences preferences =
                PreferenceManager.getDefaultSharedPreferences(this);

        // Checks the same key as the policy dialog, so on a first launch both dialogs are queued.
        // Agree on the policy dialog or No here writes the key and hides both on later launches.
        // Yes writes nothing.
        if (!preferences.contains(getString(R.string.version))
                ) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.New);
            builder.setCancelable(false);

            TextView title = new TextView(this);
            title.setText(R.string.app_name);
            title.setBackgroundColor(getResources().getColor(R.color.colorAccent));
            title.setPadding(20, 20, 20, 20);
            title.setGravity(Gravity.CENTER);
            title.setTextColor(Color.WHITE);
            title.setTextSize(20);
            builder.setCustomTitle(title);

            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean(getString(R.string.version), true);
                    editor.apply();
                }
            });

            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });

            builder.show();
        }

        // Every creation of the activity resets the fragment to the kirtan list, whatever list was
        // chosen before.
        KirtanPlayerFragment.songTitles = trackTitles;
        KirtanPlayerFragment.songPaths = trackUrls;

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
