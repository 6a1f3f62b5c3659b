/*
 * Robolectric tests of the kirtan player as the user meets it: tapping a title in the main list,
 * using the player buttons, letting a track complete, changing audio focus and removing the player
 * fragment. Each test starts with the policy flag stored, so no first-start dialog is open, and
 * moves time only through Host.run. Playback begins one second after a tap, which is why play and
 * many other steps wait 1000 ms before checking the shared player.
 */
package com.prideria.ingalemaharaj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class KirtanPlayerFragmentTest {

    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        Context context = Host.boot();
        Host.agreed(context);
        activity = Host.launch(context);
    }

    private void tap(int row) {
        ListView list = activity.findViewById(R.id.listAbhang);
        // The clicked view is only the first visible child; the position and id passed are the row
        // that was tapped.
        list.performItemClick(list.getChildAt(0), row, row);
    }

    /** Taps a title and waits out the second before it plays. */
    private void play(int row) {
        tap(row);
        Host.run(1000);
    }

    private void assertPlaying(int track) throws Exception {
        assertTrue(Host.player().isPlaying());
        // Checks the source against the track's URL and the shown title against the track's title,
        // both by the same index.
        assertEquals(DataSource.toDataSource(MainActivity.trackUrls[track]), shadowOf(Host.player()).getDataSource());
        assertEquals(MainActivity.trackTitles[track], text(R.id.textview));
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void tappingATitlePlaysItsUrl() throws Exception {
        tap(2);
        // The progress dialog and an enabled pause button come before playback starts.
        assertNotNull(Host.dialog("Playing...!"));
        assertTrue(activity.findViewById(R.id.Pause).isEnabled());
        Host.run(1000);

        assertPlaying(2);
        assertNull(Host.dialog("Playing...!"));
        // Each track lasts 60000 ms, which shows as 01:00.
        assertEquals("01:00", text(R.id.total_time));
        Host.run(30000);
        assertEquals("00:30", text(R.id.remaining_time));
        // After 30000 of 60000 ms, 00:30 remains and the seek bar stands at 30000 / 60000 × 100 =
        // 50.
        assertEquals(50, ((SeekBar) activity.findViewById(R.id.seekbar)).getProgress());
    }

    @Test
    @Config(shadows = Host.DeviceMediaPlayer.class)
    public void aNullPathShowsTheConnectionErrorAndOkRestarts() throws Exception {
        // A single null path at row 0; the device-like shadow returns 0 for the duration instead
        // of throwing.
        KirtanPlayerFragment.songPaths = new String[] {null};
        play(0);
        Host.click(Host.dialog("Seems like your Internet Connection is Slow"), "OK");
        // The effect of OK is seen as the next activity the main activity starts.
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @Config(shadows = Host.DeviceMediaPlayer.class)
    public void anUnreachableStreamClosesTheProgressDialog() throws Exception {
        // setDataSource for that URL throws this IOException, as an unreachable stream would.
        ShadowMediaPlayer.addException(DataSource.toDataSource(MainActivity.trackUrls[1]), new IOException("unreachable"));
        play(1);
        assertNull(Host.dialog("Playing...!"));
    }

    @Test
    public void pauseAndResume() throws Exception {
        play(0);
        Button pause = activity.findViewById(R.id.Pause);
        pause.performClick();
        assertFalse(Host.player().isPlaying());
        assertEquals("Pausing sound", ShadowToast.getTextOfLatestToast());
        // The button's background switches between the play and stop drawables with each press.
        assertEquals(R.drawable.play, shadowOf(pause.getBackground()).getCreatedFromResId());

        pause.performClick();
        assertTrue(Host.player().isPlaying());
        assertEquals("Playing sound", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.stop, shadowOf(pause.getBackground()).getCreatedFromResId());
    }

    private String snackbar() {
        // Snackbars appear through posted work, so whatever is due runs first; null means no
        // snackbar is shown.
        Host.run(0);
        TextView text = activity.findViewById(R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    @Test
    public void nextAndPreviousStopAtTheEnds() throws Exception {
        play(0);
        activity.findViewById(R.id.p).performClick();
        // Row 0 has no previous song, so only the message shows.
        assertEquals("This is First Song", snackbar());
        activity.findViewById(R.id.n).performClick();
        Host.run(1000);
        assertPlaying(1);

        // Row 16 is the last of the 17 titles.
        play(16);
        activity.findViewById(R.id.n).performClick();
        assertEquals("This is Last Song", snackbar());
        assertEquals(MainActivity.trackTitles[16], text(R.id.textview));
        activity.findViewById(R.id.p).performClick();
        // Previous changes the shown title at once; no time is moved here, so only the title is
        // checked.
        assertEquals(MainActivity.trackTitles[15], text(R.id.textview));
    }

    @Test
    public void aCompletedSongIsFollowedByTheNextAndTheLastByTheFirst() throws Exception {
        play(3);
        // The first run reaches the track's end and the second covers the one-second wait before
        // the next track plays, so track 3 leads to track 4.
        Host.run(Host.TRACK_MS);
        Host.run(1000);
        assertPlaying(4);
        activity.findViewById(R.id.n).performClick();
        Host.run(1000);
        assertPlaying(5);
        Host.run(Host.TRACK_MS);
        Host.run(1000);
        assertPlaying(6);

        play(16);
        Host.run(Host.TRACK_MS);
        Host.run(1000);
        // From the last track, index 16, completion wraps to index 0, and the progress dialog is
        // gone again.
        assertPlaying(0);
        assertNull(Host.dialog("Playing...!"));
    }

    @Test
    public void audioFocusLossPausesAndGainResumes() throws Exception {
        play(0);
        AudioManager.OnAudioFocusChangeListener focus =
                shadowOf((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE)).getLastAudioFocusRequest().listener;
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertFalse(Host.player().isPlaying());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(Host.player().isPlaying());
    }

    @Test
    public void aDestroyedPlayerGivesUpFocusStopsPlayingAndStartsNoChosenSong() throws Exception {
        play(0);
        // This tap queues row 1 to play a second later; selecting drawer row 1 then replaces the
        // player fragment before that second passes.
        tap(1);
        Fragment player = activity.getSupportFragmentManager().findFragmentById(R.id.mainContent);
        activity.onNavigationItemSelected(null, 1);
        Host.run(1000);
        assertFalse(Host.player().isPlaying());
        // The fragment itself is the listener that gave up audio focus.
        assertEquals(player, shadowOf((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE)).getLastAbandonedAudioFocusListener());
    }
}
