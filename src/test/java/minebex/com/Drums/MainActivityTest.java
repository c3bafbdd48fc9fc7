/*
 * Robolectric tests that drive the drum screen through touches, clicks and dialog picks, then
 * check its images, the samples it plays, the dialogs it shows, the background it saves and the
 * store links it opens. Every test gets a fresh activity from startDrums and reaches its sound
 * pool through the StreamSoundPool shadow, which hands out stream numbers and records stops and
 * releases. Dialog choices go through pick and cancel, which run the main looper so posted work
 * finishes before assertions. Saved backgrounds are read back from the same preferences file the
 * activity writes.
 */
package minebex.com.Drums;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool;

/**
 * The Config line installs StreamSoundPool for every SoundPool created during these tests, which
 * is what lets Shadow.extract in startDrums cast the activity's pool to it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainActivityTest.StreamSoundPool.class)
public class MainActivityTest {

    /** SoundPool's shadow, also giving each play() its own stream and recording stop() and release(). */
    @Implements(SoundPool.class)
    public static class StreamSoundPool extends ShadowSoundPool {
        /**
         * Each play returns one more than the last, so the first play gives 101 and the next 102;
         * reading this field right after a touch yields that touch's stream.
         */
        int lastStream = 100;
        /**
         * Stream numbers in the order stop was called, so a duplicate or extra stop shows up in a
         * list comparison.
         */
        final List<Integer> stopped = new ArrayList<>();
        boolean released;

        /**
         * Calling super keeps the base shadow's record of played sounds, which wasResourcePlayed
         * and clearPlayed read; only the returned stream number changes.
         */
        @Implementation
        protected int _play(int soundID, float left, float right, int priority, int loop, float rate) {
            super._play(soundID, left, right, priority, loop, rate);
            return ++lastStream;
        }

        @Implementation
        protected void stop(int streamID) {
            stopped.add(streamID);
        }

        @Implementation
        protected void release() {
            released = true;
        }
    }

    private MainActivity activity;
    private StreamSoundPool sounds;

    @Before
    public void startDrums() {
        // setup runs the lifecycle up to a resumed, visible screen, so touch listeners and the
        // starting background are in place.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Each test's assertions on sounds only see plays, stops and releases on this activity's
        // pool.
        sounds = Shadow.extract(activity.ourSounds);
    }

    @Test
    public void startsOnTheDrumScreenWithTheLightBackground() {
        for (int id : new int[] {R.id.btn_crash, R.id.btn_ride, R.id.btn_hhopen, R.id.btn_hhclose,
                R.id.btn_snare, R.id.btn_htom, R.id.btn_mtom, R.id.btn_ftom, R.id.btn_bass}) {
            assertNotNull(activity.findViewById(id));
        }
        // The Light style's image, the same one chooseBackground(1) sets later, is what a first
        // start with nothing saved shows.
        assertEquals(R.drawable.fondocoloreslow, imageOf(activity.layoutbg));

        // Turning the screen recreates it, and the old screen's samples are released.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        StreamSoundPool oldSounds = Shadow.extract(screen.get().ourSounds);
        screen.recreate();
        assertTrue(oldSounds.released);
    }

    @Test
    public void eachPadShowsItsPressedImageAndPlaysItsOwnSample() {
        // Each row holds the pad's view id, its pressed image, its released image and the raw
        // sample it must play; both hi-hats are covered by their own test.
        int[][] pads = {
                {R.id.btn_crash, R.drawable.crash_on, R.drawable.crash_off, R.raw.chash},
                {R.id.btn_ride, R.drawable.ride_on, R.drawable.ride_off, R.raw.ride},
                {R.id.btn_snare, R.drawable.snare_on, R.drawable.snare_off, R.raw.snare},
                {R.id.btn_htom, R.drawable.htom_on, R.drawable.htom_off, R.raw.htom},
                {R.id.btn_mtom, R.drawable.mtom_on, R.drawable.mtom_off, R.raw.mtom},
                {R.id.btn_ftom, R.drawable.ftom_on, R.drawable.ftom_off, R.raw.ftom},
                {R.id.btn_bass, R.drawable.bass_on, R.drawable.bass_off, R.raw.bass}};
        for (int[] pad : pads) {
            View button = activity.findViewById(pad[0]);
            // Clearing before each pad means wasResourcePlayed only sees this pad's sample, not
            // one left from an earlier row.
            sounds.clearPlayed();
            touch(button, MotionEvent.ACTION_DOWN);
            assertEquals(pad[1], imageOf(button));
            assertTrue(sounds.wasResourcePlayed(pad[3]));
            // onTouch left the touch to the Button, which took it as a press.
            assertTrue(button.isPressed());
            touch(button, MotionEvent.ACTION_UP);
            assertEquals(pad[2], imageOf(button));
        }
    }

    @Test
    public void hiHatPedalChokesTheOpenCymbalAndClosesItWhileHeld() {
        View open = activity.btn_hhopen;
        View pedal = activity.btn_hhclose;

        touch(open, MotionEvent.ACTION_DOWN);
        // The stream handed out for the open hi-hat, for example 101 if the pool last gave 100;
        // the pedal must stop exactly this stream.
        int openStream = sounds.lastStream;
        assertEquals(R.drawable.openhh_on, imageOf(open));
        assertTrue(sounds.wasResourcePlayed(R.raw.openhh));
        touch(open, MotionEvent.ACTION_UP);
        assertEquals(R.drawable.openhh_off, imageOf(open));

        sounds.clearPlayed();
        // Pressing the pedal must stop the open stream once, swap the open cymbal to its closed
        // image and play the closed sample.
        touch(pedal, MotionEvent.ACTION_DOWN);
        assertEquals(R.drawable.pedal_close, imageOf(pedal));
        assertEquals(R.drawable.openhh_close, imageOf(open));
        assertEquals(Collections.singletonList(openStream), sounds.stopped);
        assertTrue(sounds.wasResourcePlayed(R.raw.closehh));

        sounds.clearPlayed();
        // While the pedal is held, hitting the open cymbal plays the closed sample instead and
        // keeps the closed image even after release.
        touch(open, MotionEvent.ACTION_DOWN);
        touch(open, MotionEvent.ACTION_UP);
        assertTrue(sounds.wasResourcePlayed(R.raw.closehh));
        assertFalse(sounds.wasResourcePlayed(R.raw.openhh));
        assertEquals(R.drawable.openhh_close, imageOf(open));

        // Lifting the pedal restores both the pedal image and the open cymbal's released image.
        touch(pedal, MotionEvent.ACTION_UP);
        assertEquals(R.drawable.pedal_open, imageOf(pedal));
        assertEquals(R.drawable.openhh_off, imageOf(open));
    }

    @Test
    public void optionsButtonShowsTheOptionsAndCancelClosesThem() {
        AlertDialog options = openOptions();
        assertEquals("OPTIONS (DRUMS v1.4)", titleOf(options));
        // The item order fixes the indices pick uses: 0 opens the background styles, 1 rates and 2
        // opens more apps.
        assertEquals(Arrays.asList("Background", "Rate this App", "More Apps fron author"), itemsOf(options));

        cancel(options);
        assertFalse(options.isShowing());
    }

    @Test
    public void backgroundChoiceShowsAtOnceIsSavedAndComesBackOnTheNextStart() {
        pick(openOptions(), 0);
        AlertDialog styles = latestDialog();
        assertEquals("Background Style", titleOf(styles));
        assertEquals(Arrays.asList("White", "Light", "Dark", "Black"), itemsOf(styles));

        // Styles 0 and 3 set plain colors, styles 1 and 2 set images, and each choice is saved as
        // its index under prefbg.
        pick(styles, 0);
        assertEquals(Color.WHITE, colorOf(activity.layoutbg));
        assertEquals(0, savedBackground());
        chooseBackground(3);
        assertEquals(Color.rgb(21, 21, 21), colorOf(activity.layoutbg));
        assertEquals(3, savedBackground());
        chooseBackground(1);
        assertEquals(R.drawable.fondocoloreslow, imageOf(activity.layoutbg));
        assertEquals(1, savedBackground());
        chooseBackground(2);
        assertEquals(R.drawable.fondoazullow, imageOf(activity.layoutbg));
        assertEquals(2, savedBackground());

        // Cancelling the styles dialog must leave both the shown background and the saved index
        // unchanged.
        pick(openOptions(), 0);
        cancel(latestDialog());
        assertEquals(R.drawable.fondoazullow, imageOf(activity.layoutbg));
        assertEquals(2, savedBackground());

        MainActivity restarted = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(R.drawable.fondoazullow, imageOf(restarted.layoutbg));
    }

    @Test
    public void savedBackgroundOutsideTheFourStylesLeavesTheScreenAsItIs() {
        // commit writes at once, so the new activity reads 4, an index past the last style.
        preferences().edit().putInt("prefbg", 4).commit();
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class).setup().get();
        // No background is set at all, unlike a start with nothing saved, which shows the Light
        // image.
        assertNull(restarted.layoutbg.getBackground());
    }

    @Test
    public void rateOpensThisAppsStorePageOutsideTheAppsHistory() {
        pick(openOptions(), 1);
        Intent market = nextViewOf("market://details?id=minebex.com.drums");
        // The flags must equal exactly these three, so any extra flag fails the test.
        assertEquals(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT
                | Intent.FLAG_ACTIVITY_MULTIPLE_TASK, market.getFlags());
    }

    @Test
    public void rateOpensTheWebStoreWhenNoAppTakesTheMarketLink() {
        String web = "http://play.google.com/store/apps/details?id=minebex.com.drums";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // Only the web address is resolvable; the market link has no matching activity.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        // With checking on, starting an intent nothing resolves throws, so the market attempt
        // fails and the next started activity must be the web address.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        pick(openOptions(), 1);
        nextViewOf(web);
    }

    @Test
    public void moreAppsOpensTheDevelopersPage() {
        pick(openOptions(), 2);
        nextViewOf("https://play.google.com/store/apps/developer?id=SampleDeveloper");
    }

    private static void touch(View view, int action) {
        // Coordinates, times and meta state are all zero; only the action differs between calls.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
    }

    private static int imageOf(View view) {
        // Gives the resource id the background drawable was loaded from, so it only fits image
        // backgrounds; colorOf covers plain colors.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    private static int colorOf(View view) {
        // The cast fails if the background is an image rather than a ColorDrawable.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    private AlertDialog openOptions() {
        activity.findViewById(R.id.btn_opt).performClick();
        return latestDialog();
    }

    private void chooseBackground(int style) {
        pick(openOptions(), 0);
        pick(latestDialog(), style);
    }

    private static AlertDialog latestDialog() {
        // The most recently shown dialog, so after a pick that opens a second dialog this returns
        // the second one.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String titleOf(AlertDialog dialog) {
        // The title is read from the appcompat alertTitle view inside the dialog.
        return ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString();
    }

    private static List<String> itemsOf(AlertDialog dialog) {
        ListView list = dialog.getListView();
        List<String> items = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            items.add(list.getAdapter().getItem(i).toString());
        }
        return items;
    }

    private static void pick(AlertDialog dialog, int item) {
        // Position and id are both the item index, and idling the main looper lets the dismissal
        // and any dialog shown by the choice happen before the caller asserts.
        dialog.getListView().performItemClick(null, item, item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void cancel(AlertDialog dialog) {
        // Clicks the negative button, then idles the looper so the dismissal is done before
        // isShowing is checked.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next activity started, which must be a VIEW of the given address. */
    private Intent nextViewOf(String uri) {
        // Takes the oldest activity start recorded by the shadow and removes it from the queue.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse(uri), intent.getData());
        return intent;
    }

    private SharedPreferences preferences() {
        // The preferences file name the tests rely on for the saved background.
        return activity.getSharedPreferences("datos", Activity.MODE_PRIVATE);
    }

    private int savedBackground() {
        // Falls back to -1 so a missing value cannot be mistaken for a saved White style, whose
        // index is 0.
        return preferences().getInt("prefbg", -1);
    }
}
