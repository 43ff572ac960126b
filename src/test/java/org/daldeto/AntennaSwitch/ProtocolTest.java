/*
 * Checks Protocol's message builders and its lenient getters, and the Config, State, Rotators and
 * Rotator models, on JSON parsed by the same JSONReader the harness uses, with no activity or
 * socket involved. json parses one object from a string, and antennas pulls the Antennas list out
 * of its Parameters. Each test feeds missing, wrongly typed or non-object values to show the
 * fallback the models use.
 */
package org.daldeto.AntennaSwitch;

import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.stringtree.json.JSONReader;

/**
 * The messages the app writes and the rules it reads server messages by.
 */
public class ProtocolTest
{
    @SuppressWarnings("unchecked")
    static Map<Object, Object> json(String text) throws Exception
    {
        return (Map<Object, Object>) new JSONReader().read(new BufferedReader(new StringReader(text)));
    }

    private static List<?> antennas(String message) throws Exception
    {
        return (List<?>) AppHarness.params(json(message)).get("Antennas");
    }

    @Test
    public void antennaMessagesListOnlyTheSidesThatChange() throws Exception
    {
        Protocol protocol = new Protocol();
        // With both sides 0 there is nothing to send and null comes back. That call used no
        // sequence number: the next message from this fresh Protocol still carries Sequence 0.
        assertNull(protocol.makeAntenna(1, 2, 5, 0, 0));
        String txOnly = protocol.makeAntenna(1, 2, 5, 3, 0);
        assertEquals(0, json(txOnly).get("Sequence"));
        assertEquals(1, antennas(txOnly).size());
        assertEquals(3, ((Map<?, ?>) antennas(txOnly).get(0)).get("TX"));
        List<?> rxOnly = antennas(protocol.makeAntenna(1, 2, 5, 0, 4));
        assertEquals(1, rxOnly.size());
        assertEquals(4, ((Map<?, ?>) rxOnly.get(0)).get("RX"));
        // With both sides nonzero the TX entry comes first and the RX entry second, and each names
        // the antenna given as the third argument, here 5.
        List<?> both = antennas(protocol.makeAntenna(1, 2, 5, 1, 1));
        assertEquals(2, both.size());
        assertEquals(5, ((Map<?, ?>) both.get(1)).get("Antenna"));
    }

    @Test
    public void functionAndDirectionMessages() throws Exception
    {
        Protocol protocol = new Protocol();
        // A no-operation change builds no message; otherwise the second argument becomes Radio and
        // the fourth State.
        assertNull(protocol.makeFunction(1, 1, 2, Protocol.FUNCTION_CHANGE_NO_OPERATION));
        Map<Object, Object> function = AppHarness.params(json(protocol.makeFunction(1, 3, 2, 3)));
        assertEquals(3, function.get("Radio"));
        assertEquals(3, function.get("State"));
        // A stop message omits Direction, and a turn omits Stop.
        Map<Object, Object> stop = AppHarness.params(json(protocol.makeDirection(7, 123, true)));
        assertEquals(true, stop.get("Stop"));
        assertFalse(stop.containsKey("Direction"));
        Map<Object, Object> turn = AppHarness.params(json(protocol.makeDirection(7, 123, false)));
        assertEquals(123, turn.get("Direction"));
        assertFalse(turn.containsKey("Stop"));
    }

    @Test
    public void helloListsASecondRadioOnlyWhenThereIsOne() throws Exception
    {
        Protocol protocol = new Protocol();
        // A second radio of -1 lists one radio. makeHello(4, 1, 2, 3, 20) adds radio 2 on station
        // 4 and sends Columns 20, so the last two arguments are rows then columns, as in Hello's
        // 20 by 3 default.
        assertEquals(1, ((List<?>) AppHarness.params(json(protocol.makeHello(1, 1, -1, 20, 3))).get("Radios")).size());
        Map<Object, Object> two = AppHarness.params(json(protocol.makeHello(4, 1, 2, 3, 20)));
        assertEquals(2, ((Map<?, ?>) ((List<?>) two.get("Radios")).get(1)).get("Radio"));
        assertEquals(4, ((Map<?, ?>) ((List<?>) two.get("Radios")).get(1)).get("Station"));
        assertEquals(20, two.get("Columns"));
    }

    @Test
    public void gettersFallBackOnMissingOrWrongValues() throws Exception
    {
        // Every getter returns its default for a missing key or a wrongly typed value: "x" read as
        // an int gives 9, a number read as a string gives "d", getBoolean on "x" keeps its
        // default, getList gives an empty list rather than null, and getMap on a list or a string
        // gives null.
        Map<Object, Object> map = json("{\"n\":\"x\",\"s\":1,\"b\":true,\"m\":[]}");
        assertEquals(9, Protocol.getInt(map, "n", 9));
        assertEquals(9, Protocol.getInt(map, "missing", 9));
        assertEquals("d", Protocol.getString(map, "s", "d"));
        assertTrue(Protocol.getBoolean(map, "b", false));
        assertTrue(Protocol.getBoolean(map, "n", true));
        assertTrue(Protocol.getList(map, "missing").isEmpty());
        assertTrue(Protocol.getList(map, "s").isEmpty());
        assertNull(Protocol.getMap(map, "m"));
        assertNull(Protocol.getMap("text"));
    }

    @Test
    public void configurationAndItsEntriesDefault() throws Exception
    {
        // The bare 5 in Antennas is dropped, leaving 2 items, and antennas come before functions
        // even though Functions appears first in the text. Absent fields default to station 1,
        // radio 1, frequencies 0 to Integer.MAX_VALUE, row -1 and TX 0.
        Config config = new Config(json("{\"Functions\":[{\"Function\":3,\"Alternate\":true}],"
                + "\"Antennas\":[5,{\"Antenna\":1,\"Momentary\":true,\"Description\":[{\"Rotator\":2}]}]}"));
        assertEquals(1, config.getStation());
        assertEquals(1, config.getRadio());
        assertEquals(0, config.getLowerFrequency());
        assertEquals(Integer.MAX_VALUE, config.getUpperFrequency());
        assertEquals(2, config.size());
        AntFunc antenna = config.getAntFunc(0);
        assertTrue(antenna.isAntenna());
        assertTrue(antenna.isMomentary());
        assertFalse(antenna.isAdditive());
        assertEquals(-1, antenna.getRow());
        assertEquals(0, antenna.getTx());
        AntFunc function = config.getAntFunc(1);
        assertTrue(function.isFunction());
        assertEquals(3, function.getId());
        assertTrue(function.isAlternate());
        // checkRotator is false until the antenna has Rotators; then it is true only for rotator
        // 2, the one its Description names.
        assertFalse(config.checkRotator(2));
        antenna.setRotators(new Rotators(json("{\"Rotators\":[{\"Rotator\":1},{\"Rotator\":2}]}")));
        assertTrue(config.checkRotator(2));
        assertFalse(config.checkRotator(1));
    }

    @Test
    public void stateDefaultsLeaveLevelsUnchanged() throws Exception
    {
        // The "x" entry is dropped. A missing TX reads as -1, and a function entry without an id
        // reads as function -1.
        State state = new State(json("{\"Radio\":2,\"Antennas\":[{\"Antenna\":4,\"RX\":2},\"x\"],\"Functions\":[{}]}"));
        assertEquals(2, state.getRadio());
        assertEquals(1, state.getAntennaSize());
        assertEquals(-1, state.getAntenna(0).getTxState());
        assertFalse(state.getAntenna(0).getHighlight());
        assertEquals(-1, state.getFunction(0).getFunction());
        AntFunc antenna = new Config(json("{\"Antennas\":[{\"Antenna\":4}]}")).getAntFunc(0);
        antenna.setTx(2);
        // setTx(-1) leaves the level at 2, so a state that omits a side keeps the old level; RX 2
        // comes through.
        antenna.setTx(state.getAntenna(0).getTxState());
        antenna.setRx(state.getAntenna(0).getRxState());
        assertEquals(2, antenna.getTx());
        assertEquals(2, antenna.getRx());
    }

    @Test
    public void rotatorBearingIsMeasuredFromTheCcwLimit() throws Exception
    {
        // The bare 7 is dropped. Before any position the direction is Integer.MAX_VALUE.
        Rotators rotators = new Rotators(json("{\"Rotators\":[{\"Rotator\":3,\"HasStop\":true},7]}"));
        assertEquals(1, rotators.size());
        Rotator rotator = rotators.getRotator(0);
        assertTrue(rotator.getHasStop());
        rotator.setButtonText();
        assertEquals(Integer.MAX_VALUE, rotator.getDirection());
        // Position 30 less CCWLimit 90 is -60, which is 300; the clockwise limit is 90 + 360 =
        // 450.
        rotators.setDirection(3, 30, 90, Integer.MAX_VALUE);
        assertEquals(300, rotator.getDirection());
        assertEquals(450, rotator.getCwLimit());
        // The limit 90 is kept: 500 - 90 = 410, which is 50, and a Rotation of 270 puts the
        // clockwise limit at 90 + 270 = 360.
        rotators.setDirection(3, 500, Integer.MAX_VALUE, 270);
        assertEquals(50, rotator.getDirection());
        assertEquals(360, rotator.getCwLimit());
        // A position for rotator 4, which is not in the list, changes nothing.
        rotators.setDirection(4, 0, 0, 0);
        assertEquals(50, rotator.getDirection());
        // A position as far out as 10000 makes the direction unknown again.
        rotators.setDirection(3, 10000, Integer.MAX_VALUE, Integer.MAX_VALUE);
        assertEquals(Integer.MAX_VALUE, rotator.getDirection());
    }

    @Test
    public void rotatorStateComesFromTheLevels() throws Exception
    {
        Rotator rotator = new Rotator(json("{\"Rotator\":1}"));
        // Level 0 is inactive, 1 active, and 2 active and selected; setInactive clears both.
        rotator.updateState(0);
        assertFalse(rotator.isActive());
        rotator.updateState(1);
        assertTrue(rotator.isActive());
        assertFalse(rotator.isSelected());
        rotator.updateState(2);
        assertTrue(rotator.isSelected());
        rotator.setInactive();
        assertFalse(rotator.isActive() || rotator.isSelected());
    }
}
