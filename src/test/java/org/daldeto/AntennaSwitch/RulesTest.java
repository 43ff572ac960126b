/*
 * Tests the placement, grid size, radio, click level and rotator rules that the jobs depend on,
 * through the running app. Tests start an AppHarness, take the Hello, and send a Server, Rotators
 * and Configuration built from server, CONFIG and antenna, or reuse AppHarness.STATION. They then
 * read fields of ButtonsFragment or the app's next message. index gives an item's slot in a
 * station's button list, or -1 when its button is not in that list.
 */
package org.daldeto.AntennaSwitch;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The rules and branches the jobs rest on, through the running app.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest
{
    /**
     * Left open after the radio fields, so each test appends its Antennas list and the two closing
     * braces.
     */
    private static final String CONFIG = "{\"Message\":\"Configuration\",\"Parameters\":{\"Station\":1,\"Radio\":1,";
    private AppHarness mApp;

    @After
    public void tearDown() throws Exception
    {
        if (mApp != null)
            mApp.close();
    }

    private static String server(int rows, int columns)
    {
        // The Server carries no name, and the Rotators message has empty parameters, so no
        // rotators are known.
        return "{\"Message\":\"Server\",\"Parameters\":{\"Rows\":" + rows + ",\"Columns\":" + columns + "}}"
                + "{\"Message\":\"Rotators\",\"Parameters\":{}}";
    }

    private static String antenna(int id, String place)
    {
        // place is appended as it stands, so it must be empty or start with a comma, as in
        // antenna(2, ",\"Row\":0,\"Column\":2").
        return "{\"Antenna\":" + id + ",\"ShortName\":\"A" + id + "\"" + place + "}";
    }

    private static int index(ButtonsFragment station, AntFunc item)
    {
        return station.mButtons.indexOf(item.getButton());
    }

    @Test
    public void fixedPlacesFirstThenFreePlacesInOrder() throws Exception
    {
        mApp = new AppHarness().start(null);
        mApp.next();
        // A 1 by 3 grid: antenna 2 takes its fixed slot 2 and antenna 1 the first free slot 0.
        // Antenna 3's Row 5 is past the only row and it ends in free slot 1. Antenna 4 finds no
        // slot left and gets no button.
        mApp.send(server(1, 3) + CONFIG + "\"Antennas\":[" + antenna(1, "") + "," + antenna(2, ",\"Row\":0,\"Column\":2")
                + "," + antenna(3, ",\"Row\":5,\"Column\":0") + "," + antenna(4, "") + "]}}");
        ButtonsFragment station = AppHarness.station1(mApp.activity);
        Config config = station.mConfig;
        assertEquals(0, index(station, config.getAntFunc(0)));
        assertEquals(2, index(station, config.getAntFunc(1)));
        assertEquals(1, index(station, config.getAntFunc(2)));
        assertNull(config.getAntFunc(3).getButton());
    }

    @Test
    public void transposeProposesSwappedAndSwapsThePlaces() throws Exception
    {
        // With transpose on, Hello proposes 3 rows by 20 columns instead of 20 by 3.
        mApp = new AppHarness("transpose", true).start(null);
        Map<Object, Object> hello = AppHarness.params(mApp.next());
        assertEquals(3, hello.get("Rows"));
        assertEquals(20, hello.get("Columns"));
        mApp.send(server(3, 20) + CONFIG + "\"Antennas\":[" + antenna(1, ",\"Row\":0,\"Column\":2") + "]}}");
        ButtonsFragment station = AppHarness.station1(mApp.activity);
        // The server's 3 by 20 grid is shown as 20 rows by 3 columns, and Row 0 Column 2 swaps to
        // Row 2 Column 0, slot 2 * 3 + 0 = 6.
        assertEquals(3, station.mColumns);
        assertEquals(20, station.mRows);
        assertEquals(6, index(station, station.mConfig.getAntFunc(0)));
    }

    @Test
    public void aWiderServerGridGetsMoreRowsOfTheProposedColumns() throws Exception
    {
        mApp = new AppHarness().start(null);
        mApp.next();
        // The server's 2 by 6 grid has 12 cells; at the proposed 3 columns that makes 4 rows, and
        // the antenna placed at Row 1 Column 5 lands in slot 0.
        mApp.send(server(2, 6) + CONFIG + "\"Antennas\":[" + antenna(1, ",\"Row\":1,\"Column\":5") + "]}}");
        ButtonsFragment station = AppHarness.station1(mApp.activity);
        assertEquals(4, station.mRows);
        assertEquals(12, station.mButtons.size());
        assertEquals(0, index(station, station.mConfig.getAntFunc(0)));
    }

    @Test
    public void landscapeProposesItsColumnsAndDoublesTheRotatorColumns() throws Exception
    {
        // In landscape, Hello proposes the horizontal_columns setting of 4 with 20 rows, and the
        // second radio comes from radio_two. The rotator grid has twice 4 = 8 columns in 1 row.
        mApp = new AppHarness("horizontal_columns", "4", "two_radios", true, "radio_two", "3").start("land");
        Map<Object, Object> hello = AppHarness.params(mApp.next());
        assertEquals(20, hello.get("Rows"));
        assertEquals(4, hello.get("Columns"));
        assertEquals(3, ((Map<?, ?>) ((List<?>) hello.get("Radios")).get(1)).get("Radio"));
        assertEquals(8, mApp.activity.getRotatorColumns());
        assertEquals(1, mApp.activity.getRotatorRows());
    }

    @Test
    public void secondRadioGoesToTheSecondStationInTheSwipePager() throws Exception
    {
        mApp = new AppHarness("swipe", true, "two_radios", true).station("");
        // A Configuration for radio 2 adds a page: the pager then holds 3 pages, and the second
        // station shows radio 2's frequency range.
        mApp.send(CONFIG.replace("\"Radio\":1", "\"Radio\":2") + "\"LowerFrequency\":7000,\"UpperFrequency\":7300,"
                + "\"Antennas\":[" + antenna(1, "") + "]}}");
        assertEquals(3, ((ViewPager) mApp.activity.findViewById(R.id.pager)).getAdapter().getCount());
        mApp.find("Radio 2 [ 7000 - 7300 ]");
    }

    @Test
    public void additiveClicksAddOrRemoveByLevel() throws Exception
    {
        // Vert is additive; at TX 2 RX 2 a click sends 4 on both sides.
        mApp = new AppHarness().station("\"Antennas\":[{\"Antenna\":2,\"TX\":2,\"RX\":2}]");
        View vert = mApp.find("Vert");
        vert.performClick();
        List<?> remove = (List<?>) AppHarness.params(mApp.next()).get("Antennas");
        assertEquals(4, ((Map<?, ?>) remove.get(0)).get("TX"));
        assertEquals(4, ((Map<?, ?>) remove.get(1)).get("RX"));
        // At TX 0 RX 1 a click sends one entry with RX 3, since a side at 0 is left out of the
        // message.
        mApp.send(AppHarness.state("\"Antennas\":[{\"Antenna\":2,\"TX\":0,\"RX\":1}]"));
        vert.performClick();
        assertEquals(3, JobsTest.entry(mApp.next(), "Antennas", 0, "RX"));
        // After the RX item, a click at TX 1 RX 2 sends the RX side only, with 4.
        AppHarness.menu(mApp.activity, "RX").performClick();
        mApp.send(AppHarness.state("\"Antennas\":[{\"Antenna\":2,\"TX\":1,\"RX\":2}]"));
        vert.performClick();
        Map<Object, Object> rxOnly = mApp.next();
        assertEquals(1, ((List<?>) AppHarness.params(rxOnly).get("Antennas")).size());
        assertEquals(4, JobsTest.entry(rxOnly, "Antennas", 0, "RX"));
    }

    @Test
    public void functionLevelsDecideWhatAClickSends() throws Exception
    {
        mApp = new AppHarness().station("\"Functions\":[{\"Function\":1,\"State\":2},{\"Function\":2,\"State\":0}]");
        mApp.find("Amp").performClick();
        mApp.find("Filt").performLongClick();
        mApp.send(AppHarness.state("\"Functions\":[{\"Function\":2,\"State\":2}]"));
        // The next message is Filt's, so the Amp click at state 2 and the Filt long click at state
        // 0 sent nothing; at state 2 a click on Filt sends State 2.
        mApp.find("Filt").performClick();
        Map<Object, Object> function = AppHarness.params(mApp.next());
        assertEquals(2, function.get("Function"));
        assertEquals(2, function.get("State"));
    }

    @Test
    public void shownRotatorsAreOnlyThoseTheAntennasName() throws Exception
    {
        // With "Shown", the rotator grid holds only rotator 7, the one Yagi names; the next slot
        // has a button without a rotator.
        mApp = new AppHarness("rotator_display", "Shown").station("");
        ButtonsFragment rotators = (ButtonsFragment) mApp.activity.getSupportFragmentManager()
                .findFragmentById(R.id.rotators_buttons);
        assertEquals(7, rotators.mButtons.get(0).getRotator().getId());
        assertNull(rotators.mButtons.get(1).getRotator());
    }

    @Test
    public void noRotatorsLeavesTheRotatorGridOut() throws Exception
    {
        // With "None", the rotator fragment is never added, while the station screen still shows
        // Yagi.
        mApp = new AppHarness("rotator_display", "None").station("");
        mApp.find("Yagi");
        assertNull(mApp.activity.getSupportFragmentManager().findFragmentById(R.id.rotators_buttons));
    }

    @Test
    public void largeControlPresetsAndCwSendTheirBearings() throws Exception
    {
        // Preset 1 is cleared and preset 2 is 45; the 800dp screen gives the large control with
        // preset views. No State is sent after STATION.
        mApp = new AppHarness("preset_1", "", "preset_2", "45");
        mApp.start("w800dp-h800dp");
        mApp.next();
        mApp.send(AppHarness.STATION);
        mApp.find("R7\n90\u00B0").performClick();
        // A cleared preset sends nothing.
        JobsTest.touch(mApp.activity.findViewById(R.id.rotator_preset1), MotionEvent.ACTION_DOWN, 1, 1);
        JobsTest.touch(mApp.find("45"), MotionEvent.ACTION_DOWN, 1, 1);
        assertEquals(45, AppHarness.params(mApp.next()).get("Direction"));
        // CW sends 369 for rotator 7, whose CCWLimit is 10 and Rotation 360, and Stop sends Stop.
        JobsTest.touch(mApp.find("CW"), MotionEvent.ACTION_DOWN, 1, 1);
        assertEquals(369, AppHarness.params(mApp.next()).get("Direction"));
        JobsTest.touch(mApp.find("Stop"), MotionEvent.ACTION_DOWN, 1, 1);
        assertEquals(true, AppHarness.params(mApp.next()).get("Stop"));
    }

    @Test
    public void smallControlHidesMovesOfARotatorWithoutStopAndTapsGiveBearings() throws Exception
    {
        // R8 has no stop, so the small control hides CCW, and that control has no preset views.
        mApp = new AppHarness().station("");
        mApp.find("R8\n").performClick();
        AppHarness.idle(50);
        assertEquals(View.INVISIBLE, mApp.activity.findViewById(R.id.rotator_ccw).getVisibility());
        assertNull(mApp.activity.findViewById(R.id.rotator_preset1));
        View compass = mApp.activity.findViewById(R.id.compass);
        // The left edge at half height sends 270 and the top left corner 315, to match the right
        // edge's 90 in JobsTest.
        JobsTest.touch(compass, MotionEvent.ACTION_DOWN, 0, compass.getHeight() / 2);
        assertEquals(270, AppHarness.params(mApp.next()).get("Direction"));
        JobsTest.touch(compass, MotionEvent.ACTION_DOWN, 0, 0);
        assertEquals(315, AppHarness.params(mApp.next()).get("Direction"));
    }

    @Test
    public void aClosedConnectionShowsOneReadErrorDialog() throws Exception
    {
        // Closing the server after the station loads makes the app's read fail and show the
        // read_error dialog.
        mApp = new AppHarness().station("");
        mApp.close();
        AppHarness.idle(300);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith(mApp.activity.getString(R.string.read_error)));
        // A later write_error alert does not replace the open dialog, so the latest dialog stays
        // the same one.
        mApp.activity.alert(R.string.write_error, null);
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }
}
