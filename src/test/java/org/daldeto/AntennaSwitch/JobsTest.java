/*
 * Runs each job the user can do from start to finish. Most tests build an AppHarness, let the app
 * receive STATION with the YAGI_RX state, then click, long-click or touch views and check the next
 * JSON message the app writes or what the views show. tearDown closes the harness so the listener
 * and socket of one test never reach the next. RulesTest shares touch and entry: touch delivers
 * one raw MotionEvent to a view, and entry reads one field of one list entry in a message's
 * Parameters.
 */
package org.daldeto.AntennaSwitch;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * One test for each job the app offers, through MainActivity as the app joins it.
 */
@RunWith(RobolectricTestRunner.class)
public class JobsTest
{
    /**
     * A state for radio 1: antenna 1 (Yagi) at TX 1 RX 2 and highlighted, antenna 2 (Vert) at TX 1
     * RX 1, function 1 (Amp) at state 1 and highlighted, function 2 (Filt) at state 1.
     * AppHarness.state joins it after the radio fields.
     */
    static final String YAGI_RX = "\"Antennas\":[{\"Antenna\":1,\"TX\":1,\"RX\":2,\"Highlight\":true},"
            + "{\"Antenna\":2,\"TX\":1,\"RX\":1}],\"Functions\":[{\"Function\":1,\"State\":1,\"Highlight\":true},{\"Function\":2,\"State\":1}]";
    private AppHarness mApp;

    @After
    public void tearDown() throws Exception
    {
        if (mApp != null)
            mApp.close();
    }

    static void touch(View view, int action, float x, float y)
    {
        // The event is dispatched straight to the given view with down and event times of 0, so
        // hit testing in its parents is skipped and only the view's own coordinates matter.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    static Object entry(Map<Object, Object> message, String list, int index, String key)
    {
        // A message without the list, or with too few entries, throws instead of returning null,
        // so a wrong message fails the test.
        return ((Map<?, ?>) ((List<?>) AppHarness.params(message).get(list)).get(index)).get(key);
    }

    @Test
    public void firstStartWithNoServerShowsNoHost()
    {
        // No harness is built, so the settings hold no server address.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        String noHost = activity.getString(R.string.no_host);
        assertEquals(noHost, ShadowToast.getTextOfLatestToast());
        assertTrue(((android.widget.TextView) activity.findViewById(R.id.text)).getText().toString().equals(noHost));
        // Without a host the app never starts its write thread.
        assertNull(activity.mWriteThread);

        // A text set while the view is gone shows when the view is made again.
        android.support.v4.app.FragmentManager fm = activity.getSupportFragmentManager();
        TextFragment text = (TextFragment) fm.findFragmentByTag("beginning");
        fm.beginTransaction().detach(text).commit();
        fm.executePendingTransactions();
        // The text is set while the fragment has no view, and the assertion below checks that it
        // shows once the view is created again.
        text.setText("later");
        fm.beginTransaction().attach(text).commit();
        fm.executePendingTransactions();
        assertEquals("later", ((android.widget.TextView) activity.findViewById(R.id.text)).getText().toString());
    }

    @Test
    public void settingsOpenFromTheActionBarAndAChangeRelaunches()
    {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Clicking the item found by the description "Settings" starts Preferences for a result.
        AppHarness.menu(activity, "Settings").performClick();
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Preferences.class.getName(), intent.getComponent().getClassName());

        // Built from the same intent; one preference edit runs the listener, which sets RESULT_OK.
        Preferences preferences = Robolectric.buildActivity(Preferences.class, intent).setup().get();
        assertNotNull(preferences.findPreference("preset_6"));
        preferences.getPreferenceScreen().getSharedPreferences().edit().putString("server_address", "h").commit();
        assertEquals(Activity.RESULT_OK, shadowOf(preferences).getResultCode());

        // The hardware menu key opens the same Preferences screen.
        activity.onKeyDown(KeyEvent.KEYCODE_MENU, null);
        assertEquals(Preferences.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
        // Handing RESULT_OK back shows the prefs_changed toast and starts MainActivity again with
        // FLAG_ACTIVITY_CLEAR_TOP.
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, null);
        assertEquals(activity.getString(R.string.prefs_changed), ShadowToast.getTextOfLatestToast());
        Intent relaunch = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), relaunch.getComponent().getClassName());
        assertTrue((relaunch.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void connectSendsHelloThenWaits() throws Exception
    {
        mApp = new AppHarness().start(null);
        // With default settings Hello proposes 20 rows by 3 columns and lists one radio, station 1
        // radio 1.
        Map<Object, Object> hello = mApp.next();
        assertEquals("Hello", hello.get("Message"));
        assertEquals(20, AppHarness.params(hello).get("Rows"));
        assertEquals(3, AppHarness.params(hello).get("Columns"));
        assertEquals(1, entry(hello, "Radios", 0, "Station"));
        assertEquals(1, entry(hello, "Radios", 0, "Radio"));
        // Until a server message arrives the app shows the waiting text, and by default it keeps
        // the screen on.
        AppHarness.idle(600);
        mApp.find(mApp.activity.getString(R.string.waiting));
        assertTrue((mApp.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

        // Rotation or a relaunch destroys this instance: its connection and writer end with it.
        mApp.controller.destroy();
        // The harness reader sees the stream end within 2 seconds, then the write thread is joined
        // and must be gone.
        assertTrue(mApp.ended.await(2, TimeUnit.SECONDS));
        mApp.activity.mWriteThread.join(2000);
        assertFalse(mApp.activity.mWriteThread.isAlive());
    }

    @Test
    public void aRefusedConnectionShowsTheErrorAndOkRelaunches() throws Exception
    {
        mApp = new AppHarness();
        // Closing the harness before the activity starts leaves the saved port with nothing
        // listening, so the connection is refused.
        mApp.close();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHarness.idle(300);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.error), shadowOf(dialog).getTitle());
        // The message is the io_error_connecting_to_server text followed by a space and further
        // text.
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith(
                activity.getString(R.string.io_error_connecting_to_server) + " "));
        // Pressing the positive button starts MainActivity again.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHarness.idle(10);
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void stationScreenPlacesTheButtons() throws Exception
    {
        mApp = new AppHarness().station(YAGI_RX);
        // The heading is built from the configured radio and its LowerFrequency and
        // UpperFrequency.
        mApp.find("Radio 1 [ 14000 - 14350 ]");
        ButtonsFragment station = AppHarness.station1(mApp.activity);
        // The 2 by 3 grid gives 6 slots. Yagi's Row 1 Column 2 puts it at 1 * 3 + 2 = 5; the
        // unplaced Vert, Amp and Filt take slots 0, 1 and 2 in configuration order; slots 3 and 4
        // stay empty and invisible.
        assertEquals(6, station.mButtons.size());
        assertEquals("Vert", station.mButtons.get(0).getText());
        assertEquals("Amp", station.mButtons.get(1).getText());
        assertEquals("Filt", station.mButtons.get(2).getText());
        assertEquals("Yagi", station.mButtons.get(5).getText());
        assertEquals(View.INVISIBLE, station.mButtons.get(3).getVisibility());
    }

    /** Records what a button draws: fills, rectangles and lines, with their colours. */
    static class Recorder extends Canvas
    {
        final List<String> drawn = new ArrayList<String>();

        public void drawColor(int color)
        {
            drawn.add("fill " + Integer.toHexString(color));
        }

        public void drawRect(float left, float top, float right, float bottom, Paint paint)
        {
            drawn.add("rect " + (int) top + " " + Integer.toHexString(paint.getColor()));
        }

        public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint)
        {
            drawn.add("line " + (int) startY + " " + Integer.toHexString(paint.getColor()));
        }
    }

    @Test
    public void stateColoursTheButtonHalves() throws Exception
    {
        mApp = new AppHarness().station(YAGI_RX);
        AFRButton yagi = (AFRButton) mApp.find("Yagi");
        Recorder canvas = new Recorder();
        yagi.onDraw(canvas);
        // The list is in the order onDraw issues the calls, at Yagi's TX 1 RX 2 with Highlight.
        assertEquals(Arrays.asList("fill ff66cc99", "line 73 ffde1c18", "rect 0 ffffffff"), canvas.drawn);
        assertTrue(((AFRButton) mApp.find("Amp")).getAntFunc().getHighlight());

        // This state has no Highlight and moves Yagi to TX 0 RX 1; the line is gone from the
        // record and the fill and rectangle change.
        mApp.send(AppHarness.state("\"Antennas\":[{\"Antenna\":1,\"TX\":0,\"RX\":1}]"));
        canvas = new Recorder();
        yagi.onDraw(canvas);
        assertEquals(Arrays.asList("fill ffa4beeb", "rect 40 ff66cc99"), canvas.drawn);
    }

    @Test
    public void clickSelectsAnAntennaAndTxLimitsOnePress() throws Exception
    {
        mApp = new AppHarness().station(YAGI_RX);
        View yagi = mApp.find("Yagi");
        // From TX 1 RX 2 a click sends an Antenna message whose first entry sets TX 1 and whose
        // second entry sets antenna 1 to RX 1.
        yagi.performClick();
        Map<Object, Object> antenna = mApp.next();
        assertEquals("Antenna", antenna.get("Message"));
        assertEquals(1, entry(antenna, "Antennas", 0, "TX"));
        assertEquals(1, entry(antenna, "Antennas", 1, "RX"));
        assertEquals(1, entry(antenna, "Antennas", 1, "Antenna"));
        mApp.send(AppHarness.state("\"Antennas\":[{\"Antenna\":1,\"TX\":2,\"RX\":2}]"));
        assertEquals(2, ((AFRButton) yagi).getAntFunc().getTx());

        // The TX item limits the next press to the TX side: the long click sends one entry with TX
        // 2, and the long click after it sends both sides again.
        AppHarness.menu(mApp.activity, "TX").performClick();
        yagi.performLongClick();
        Map<Object, Object> txOnly = mApp.next();
        assertEquals(2, entry(txOnly, "Antennas", 0, "TX"));
        assertEquals(1, ((List<?>) AppHarness.params(txOnly).get("Antennas")).size());
        yagi.performLongClick();
        assertEquals(2, ((List<?>) AppHarness.params(mApp.next()).get("Antennas")).size());
    }

    @Test
    public void functionClicksSendTheirChanges() throws Exception
    {
        mApp = new AppHarness().station(YAGI_RX);
        // A click on Amp at state 1 sends State 1, and a long click on Filt, the alternate
        // function, sends State 3.
        mApp.find("Amp").performClick();
        Map<Object, Object> function = mApp.next();
        assertEquals("Function", function.get("Message"));
        assertEquals(1, AppHarness.params(function).get("Function"));
        assertEquals(1, AppHarness.params(function).get("State"));
        mApp.find("Filt").performLongClick();
        assertEquals(3, AppHarness.params(mApp.next()).get("State"));
    }

    @Test
    public void rotatorButtonsShowBearingAndSelection() throws Exception
    {
        mApp = new AppHarness().station(YAGI_RX);
        // Rotator 7 shows 100 - 10 = 90° under its short name. R8 has no Rotation message, so its
        // second line is empty.
        AFRButton r7 = (AFRButton) mApp.find("R7\n90\u00B0");
        // Rotator 7 is the one Yagi's description names; R8 is named by no antenna and stays
        // inactive.
        assertTrue(r7.getRotator().isActive());
        assertTrue(r7.getRotator().isSelected());
        AFRButton r8 = (AFRButton) mApp.find("R8\n");
        assertFalse(r8.getRotator().isActive());
    }

    @Test
    public void rotatorControlSendsDirectionsAndFollowsRotation() throws Exception
    {
        mApp = new AppHarness().station(YAGI_RX);
        // Clicking R7 opens the rotator control, which shows the long name.
        mApp.find("R7\n90\u00B0").performClick();
        mApp.find("Rotator seven");
        View ccw = mApp.find("CCW");
        // Pressing CCW sends a Direction equal to rotator 7's CCWLimit of 10, and releasing it
        // sends Stop.
        touch(ccw, MotionEvent.ACTION_DOWN, 1, 1);
        assertEquals(10, AppHarness.params(mApp.next()).get("Direction"));
        touch(ccw, MotionEvent.ACTION_UP, 1, 1);
        assertEquals(true, AppHarness.params(mApp.next()).get("Stop"));
        View compass = mApp.activity.findViewById(R.id.compass);
        // A press at the right edge of the compass, halfway down, sends bearing 90.
        touch(compass, MotionEvent.ACTION_DOWN, compass.getWidth(), compass.getHeight() / 2);
        assertEquals(90, AppHarness.params(mApp.next()).get("Direction"));

        // Position 200 less the CCWLimit of 10 kept from STATION shows as 190°.
        mApp.send("{\"Message\":\"Rotation\",\"Parameters\":{\"Rotator\":7,\"Position\":200}}");
        mApp.find("190\u00B0");
        // Back leaves the rotator control for the station screen, where Yagi shows again.
        mApp.activity.onBackPressed();
        AppHarness.idle(100);
        mApp.find("Yagi");
    }

    @Test
    public void debugSettingLogsToAFile() throws Exception
    {
        // With debug on, the app writes debug_log.txt in its files directory, and each event there
        // is a line ending in its name after a space.
        mApp = new AppHarness("debug", true).station(YAGI_RX);
        String log = new String(Files.readAllBytes(new File(mApp.activity.getFilesDir(), "debug_log.txt").toPath()));
        assertTrue(log.contains(" Reset\n"));
        assertTrue(log.contains(" Got state message\n"));
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "xhdpi")
    public void displaySettingsApply() throws Exception
    {
        // On this xhdpi screen, a height setting of "150" makes a 120 pixel button, and a
        // text_size of "200" gives twice the text size of a button built with 100.
        mApp = new AppHarness("screen_on", false, "text_size", "200", "height", "150").station(YAGI_RX);
        assertEquals(0, mApp.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        AFRButton yagi = (AFRButton) mApp.find("Yagi");
        assertEquals(120, yagi.getHeight());
        assertEquals(2 * new AFRButton(mApp.activity, 100).getTextSize(), yagi.getTextSize(), 0.01);
    }
}
