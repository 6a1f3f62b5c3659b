/*
 * Plays a list of audio streams whose titles, paths and header are read from static fields when
 * the view is built. A list tap enables the controls and calls playSongWithDelay, which shows a
 * dialog and one second later runs playSong. playSong replaces the shared static MediaPlayer,
 * prepares it synchronously, starts it and begins updateSeekProgress, which re-posts itself on the
 * seek bar for as long as playback continues. When a song completes, the next play is scheduled
 * through the same handler. Audio focus changes pause and resume the player, and onDestroy gives
 * up focus, drops pending plays and tears down the ad and playback.
 */
package com.prideria.ingalemaharaj;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.snackbar.Snackbar;

import java.io.IOException;
import java.util.Objects;

/**
 * Player screen for the static songTitles/songPaths lists. playIndex drives auto-advance on
 * completion, while selectedIndex drives the list, Next and Previous buttons. The two move
 * together: each play copies the index that chose it into the other.
 */
public class KirtanPlayerFragment extends Fragment implements AudioManager.OnAudioFocusChangeListener, MediaPlayer.OnBufferingUpdateListener {

    /**
     * This class reads these arrays but never assigns them. They are indexed in parallel, so each
     * title must sit at the same index as its path.
     */
    public static String[] songTitles = {};
    public static String[] songPaths = {};
    public static String sectionTitle;
    /**
     * Set to 1 the first time the user resumes with the pause button; this class never reads it
     * back.
     */
    public static int playStarted;

    /**
     * Static, so every instance of this fragment shares one player; playSong releases the previous
     * player before it creates the next.
     */
    private static MediaPlayer mediaPlayer;
    private AudioManager audioManager;
    /**
     * Length in ms of the current song, used as the divisor for the seek bar percentage.
     */
    private int duration;
    /**
     * 1 while playing or meant to play, 0 after the user pauses; the Pause button and focus regain
     * branch on it.
     */
    int playState = 1;
    int playIndex = 0;
    int selectedIndex;
    //TextView
    TextView elapsedTimeView;
    TextView totalTimeView;
    TextView songNameView;
    //Button
    Button pauseButton;
    Button previousButton;
    Button nextButton;
    //double
    private double totalDuration;
    private double currentPosition;
    //SeekBar
    private SeekBar seekBar;
    //ProgresbsarDialog
    ProgressDialog progressDialog;
    //Adview
    private AdView adView;
    // Runs the delayed plays; onDestroy drops the ones still waiting.
    private final Handler handler = new Handler();

    /**
     * Replaces the player with a new one for path, prepares it on the calling thread and starts
     * it. Each stage has its own catch, so a failure in setDataSource or prepare is reported and
     * the next stage is still attempted; errors from start or the progress update land in the last
     * catch. The caller must already have put a dialog in progressDialog, because every exit path
     * dismisses it.
     */
    private void playSong(String path) {

        // Releases the player left from the previous song, whichever instance of this fragment
        // created it.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer arg0) {
                    try {
                        // After the last song, playback wraps to song 0.
                        // Any IndexOutOfBounds from the indexing below falls to the catch, which
                        // restarts at song 0.
                        if (playIndex == songPaths.length - 1) {
                            playIndex = 0;
                            progressDialog = new ProgressDialog(getContext());
                            progressDialog.setMessage("⏳⏳⏳ Playing...! ⏳⏳⏳");
                            progressDialog.show();
                            progressDialog.setCancelable(false);
                            // The title is updated straight away, but the play waits one second on
                            // the handler, so onDestroy can still drop it.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        playSong(songPaths[playIndex]);
                                    } catch (WindowManager.BadTokenException e) {
                                    }
                                }
                            }, 1000);
                            songNameView.setText(songTitles[playIndex]);
                        } else {
                            playIndex = playIndex + 1;
                            progressDialog = new ProgressDialog(getContext());
                            progressDialog.setMessage("⏳⏳⏳ Playing...! ⏳⏳⏳");
                            progressDialog.show();
                            progressDialog.setCancelable(false);
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        playSong(songPaths[playIndex]);
                                    } catch (WindowManager.BadTokenException e) {

                                    }
                                }
                            }, 1000);
                            songNameView.setText(songTitles[playIndex]);

                        }
                    } catch (ArrayIndexOutOfBoundsException e) {
                        playIndex = 0;
                        progressDialog = new ProgressDialog(getContext());
                        progressDialog.setMessage("⏳⏳⏳ Playing...! ⏳⏳⏳");
                        progressDialog.show();
                        progressDialog.setCancelable(false);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    playSong(songPaths[playIndex]);
                                } catch (WindowManager.BadTokenException e) {

                                }
                            }
                        }, 1000);
                        songNameView.setText(songTitles[playIndex]);
                    }
                    // After a wrap from the last song to 0, selectedIndex is also 0, so Previous
                    // then shows its "first song" snackbar.
                    selectedIndex = playIndex;
                }
            });

            // A null path shows the error dialog, closes the progress dialog and plays nothing.
            if (path == null) {
                showConnectionError();
                progressDialog.dismiss();
                return;
            } else {
                // reset returns the new player to its idle state before setDataSource; a path the
                // player cannot use raises one of the exceptions caught below.
                mediaPlayer.reset();
                mediaPlayer.setDataSource(path);
            }


        } catch (IllegalArgumentException e) {
            Toast.makeText(getContext(), e.toString(), Toast.LENGTH_LONG).show();
        } catch (SecurityException e) {
            Toast.makeText(getContext(), e.toString(), Toast.LENGTH_LONG).show();
        } catch (IllegalStateException e) {
            Toast.makeText(getContext(), e.toString(), Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            e.printStackTrace();
        } catch(Exception e){
            // Log.e rejects a null message, so a fixed text is logged when the exception carries
            // none.
            String message = e.getMessage() == null ? "SD Card failed" : e.getMessage();
            Log.e("sdcard-err2:", message);
        }

        try {
            // prepare still runs if setDataSource failed; the player is then not in a preparable
            // state, and the exception it throws is shown as a toast.
            mediaPlayer.prepare();
        } catch (IllegalStateException e) {
            Toast.makeText(getContext(), e.toString(), Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            Toast.makeText(getContext(), e.toString(), Toast.LENGTH_LONG).show();
        } catch(Exception e){
            String message = e.getMessage() == null ? "SD Card failed" : e.getMessage();
            Log.e("sdcard-err2:", message);
        }

        try {
            // duration has to be set before updateSeekProgress, which divides the current position
            // by it.
            duration = mediaPlayer.getDuration();
            mediaPlayer.start();
            mediaPlayer.getDuration();
            mediaPlayer.getCurrentPosition();

            updateSeekProgress();
        } catch (Exception e) {
            String message = e.getMessage() != null ? e.getMessage() : "SD Card failed";
            Log.e("sdcard-err2:", message);
        } finally {
            // Dismisses whichever dialog is in the field now, also when the song failed to start.
            progressDialog.dismiss();
        }
    }

    /**
     * Sets the bar to position divided by duration as a whole percent: 45000 ms of 180000 ms gives
     * 0.25 × 100 = 25. While the player is playing, it posts a runnable that calls this method
     * again and then refreshes the elapsed time. The chain ends on its own once isPlaying turns
     * false after a pause, a completion or a release, so each resume has to start it again.
     */
    private void updateSeekProgress() {

        seekBar.setProgress((int) (((float) mediaPlayer.getCurrentPosition() / duration) * 100));

        if (mediaPlayer.isPlaying()) {

            Runnable progressUpdate = new Runnable() {

                public void run() {
                    updateSeekProgress();
                    // Shows the elapsed time. formatElapsedTime takes
                    // seconds, so 75000 ms becomes 75, shown as "01:15".
                    elapsedTimeView.setText(DateUtils.formatElapsedTime(mediaPlayer.getCurrentPosition() / 1000));
                }
            };

            // post queues the runnable on the UI thread with no delay, so the bar refreshes on
            // every pass through the message queue, not on a timer.
            seekBar.post(progressUpdate);
        }
    }

    /**
     * Inflates the player layout, requests audio focus, loads the banner ad and wires up the list,
     * the seek bar and the three control buttons. The host activity is cast to MainActivity to
     * reach its drawer, so any other host makes the cast throw. The buttons start disabled and
     * only a list tap enables them, so the controls stay inert until a song has been chosen.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //View
        View v = inflater.inflate(R.layout.first_activity_content, null, false);

        // Navigation Listeners
        ImageView navIcon = v.findViewById(R.id.navIcon);
        TextView activityTitle = v.findViewById(R.id.Activity_title);

        final MainActivity mainActivity = (MainActivity) getActivity();
        navIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mainActivity.drawerLayout.openDrawer(mainActivity.navView, true);
            }
        });

        //AudioManager
        audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        // Focus changes arrive in onAudioFocusChange. onDestroy releases the focus requested here.
        audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);


        //activityTitle
        activityTitle.setText(sectionTitle);

        //Ads
        MobileAds.initialize(getContext(), this.getString(R.string.app_id));

        adView = (AdView) v.findViewById(R.id.ad_view);

        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        adRequestBuilder.addTestDevice("TEST_DEVICE_ID_PLACEHOLDER");
        AdRequest adRequest = adRequestBuilder.build();

        adView.loadAd(adRequest);


        songNameView = (TextView) v.findViewById(R.id.textview);

        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.translate);
        songNameView.startAnimation(animation);

        totalTimeView = (TextView) v.findViewById(R.id.total_time);
        elapsedTimeView = (TextView) v.findViewById(R.id.remaining_time);

        //ListViee
        ArrayAdapter<String> adapt = new ArrayAdapter<>(getContext(), R.layout.listlayout, songTitles);
        final ListView listView = (ListView) v.findViewById(R.id.listAbhang);
        // The adapter wraps the songTitles array as it stands now; assigning a new array to the
        // static field later does not change this list until the view is built again.
        listView.setAdapter(adapt);

        //SeekBar
        seekBar = (SeekBar) v.findViewById(R.id.seekbar);
        // Progress is computed as 0 to 100 while the maximum is 99, so a value of 100 at the very
        // end of a song is clamped to the end of the bar.
        seekBar.setMax(99);
        // Consuming every touch stops the user from dragging the bar, so it only displays progress
        // and never seeks.
        seekBar.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
       //SeekBarChangeListener
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            public void onProgressChanged(SeekBar seekBar,
                                          int progress, boolean fromUser) {

            }

            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // Any position below 30 is raised to 30; this only moves the bar and does not change
            // the player's position.
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                if (progress < 30) {
                    progress = 30;
                }
                seekBar.setProgress(progress);
            }
        });

        //ButtonENable
        previousButton = (Button) v.findViewById(R.id.p);
        nextButton = (Button) v.findViewById(R.id.n);
        pauseButton = (Button) v.findViewById(R.id.Pause);

        // Enabled only in the list item click handler further down.
        previousButton.setEnabled(false);
        nextButton.setEnabled(false);
        pauseButton.setEnabled(false);



        //PauseButtonListener
        pauseButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // playState 0 means paused by the user. Resuming restarts the seek bar loop, which
                // stopped when the player paused, and swaps the icon back to stop.
                if (playState == 0) {
                    playState = 1;
                    mediaPlayer.start();
                    updateSeekProgress();
                    pauseButton.setBackgroundResource(R.drawable.stop);
                    Toast.makeText(getContext(), "Playing sound", Toast.LENGTH_SHORT).show();

                    totalDuration = mediaPlayer.getDuration();
                    currentPosition = mediaPlayer.getCurrentPosition();
                    if (playStarted == 0) {
                        playStarted = 1;
                    }
                } else {
                    playState = 0;
                    mediaPlayer.pause();
                    pauseButton.setBackgroundResource(R.drawable.play);
                    Toast.makeText(getContext(), "Pausing sound", Toast.LENGTH_SHORT).show();
                }
            }
        });


        //NextbuttonListener
        nextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    // Next works from selectedIndex and stops at the last song with a snackbar,
                    // whereas auto-advance on completion wraps back to 0.
                    if (selectedIndex == songPaths.length - 1) {
                        Snackbar snackbar = Snackbar
                                .make(Objects.requireNonNull(getActivity()).findViewById(android.R.id.content), "This is Last Song",
                                        Snackbar.LENGTH_LONG);
                        View sbView = snackbar.getView();
                        sbView.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
                        textView.setTextColor(getResources().getColor(R.color.textColorPrimary));
                        snackbar.show();
                    } else {
                        selectedIndex = selectedIndex + 1;
                        playSongWithDelay();
                        // The title changes at once, although the song itself starts one second
                        // later in playSongWithDelay.
                        songNameView.setText(songTitles[selectedIndex]);
                    }
                } catch (WindowManager.BadTokenException ignored) {

                }
            }
        });

        //PreviousbuttonListener
        previousButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    // At index 0 it shows a snackbar and plays nothing, so Previous never wraps to
                    // the end.
                    if (selectedIndex == 0) {
                        Snackbar snackbar = Snackbar
                                .make(Objects.requireNonNull(getActivity()).findViewById(android.R.id.content), "This is First Song",
                                        Snackbar.LENGTH_LONG);
                        View sbView = snackbar.getView();
                        sbView.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                        TextView textView = sbView.findViewById(R.id.snackbar_text);
                        textView.setTextColor(getResources().getColor(R.color.textColorPrimary));
                        snackbar.show();
                    } else {
                        selectedIndex = selectedIndex - 1;
                        playSongWithDelay();
                        songNameView.setText(songTitles[selectedIndex]);
                    }
                } catch (WindowManager.BadTokenException ignored) {

                }
            }
        });


        //ListItemClickListener
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(final AdapterView<?> arg0, View view, int position,
                                    long id) {
                @SuppressLint("StaticFieldLeak")
                String item = String.valueOf(arg0.getItemAtPosition(position));
                songNameView.setText(item);
                previousButton.setEnabled(true);
                nextButton.setEnabled(true);
                pauseButton.setEnabled(true);
                playIndex = position;
                selectedIndex = position;

                playSongWithDelay();
            }
        });

        return v;
    }

    /**
     * Gives up audio focus and stops playback if it is running, before calling super.
     * The delayed plays still waiting are dropped first.
     */
    @Override
    public void onDestroy() {
         audioManager.abandonAudioFocus(this);
        handler.removeCallbacksAndMessages(null);
        if (adView != null)
            adView.destroy();
        // The isPlaying guard means a player that is paused or already completed is left as it is.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }

        super.onDestroy();
    }

    /**
     * Shows a non-cancelable dialog, waits one second, then plays songPaths[selectedIndex].
     * playSong dismisses the dialog once playback starts or fails.
     */
    void playSongWithDelay() {
        // Syncing playIndex here lets auto-advance continue from whichever song the list, Next or
        // Previous chose.
        playIndex = selectedIndex;
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setTitle("⏳Playing...!⏳");
        progressDialog.setMessage("आपल्या नेटवर्कच्या गतीनुसार वेळ लागेल...!");
        progressDialog.show();
        progressDialog.setCancelable(false);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (songPaths == null) {
                        progressDialog.dismiss();
                    } else {
                        playSong(songPaths[selectedIndex]);
                    }
                    // This runs after playSong returns, so getDuration reads the song that was
                    // just prepared; formatElapsedTime takes seconds, so 240500 ms gives 240,
                    // shown as "04:00".
                    totalTimeView.setText(DateUtils.formatElapsedTime(mediaPlayer.getDuration() / 1000));
                    updateSeekProgress();
                    pauseButton.setBackgroundResource(R.drawable.stop);
                    // A song chosen while paused counts as playing again, so the Pause button and
                    // focus regain both treat it as running.
                    playState = 1;
                } catch (WindowManager.BadTokenException ignored) {

                }
            }
        }, 1000);
    }

    public void onAudioFocusChange(int focusChange) {

        // Focus gain constants are positive and loss constants negative, so this resumes on any
        // gain. playState is not changed here.
        // Only a pause by the user (playState 0) stays paused when focus comes back.
        if (focusChange > 0) {
            if (mediaPlayer == null || playState == 0)
                return;
            mediaPlayer.start();
            updateSeekProgress();
            pauseButton.setBackgroundResource(R.drawable.stop);
        } else if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            pauseButton.setBackgroundResource(R.drawable.play);
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // percent is how much of the stream has buffered, drawn as the bar's secondary track on
        // the same scale, so 100 fills the bar.
        seekBar.setSecondaryProgress(percent);
    }

    @Override
    public void onPause() {
        // Paired with resume in onResume, so the banner does no ad work while the fragment is
        // paused.
        if (adView != null)
            adView.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null)
            adView.resume();

    }

    /**
     * Non-cancelable. OK builds an intent for MainActivity and hands it to startActivity.
     */
    @SuppressLint({"ResourceAsColor", "SetTextI18n"})
    public void showConnectionError() {

        AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
        dialog.setMessage("\nPlease Check Your Internet Connection and Try Again. \n Seems like your Internet Connection is Slow");
        // A TextView used as the custom title gives the header its own coloured, centred band in
        // place of the default title.
        TextView tv = new TextView(getContext());
        tv.setText("Error");
        tv.setBackgroundColor(getResources().getColor(R.color.colorAccent));
        tv.setPadding(20, 20, 20, 20);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(20);
        dialog.setCustomTitle(tv).setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Starts a new MainActivity on top of the current one; this fragment and
                        // its activity are not finished here.
                        Intent intent = new Intent(getContext(), MainActivity.class);
                        startActivity(intent);
                    }
                }).show();
    }
}
