/*
 * Turns one decoded status map into a snapshot of a station: radio number, TX/RX names, and
 * ordered lists of antenna and function entries built from nested maps with the Protocol helpers.
 * Missing keys fall back to defaults rather than failing. Callers read the lists by index, using
 * the size getters for bounds.
 */
package org.daldeto.AntennaSwitch;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class State {
    private int mStation;
    private int mRadio;
    private String mTxShortName;
    private String mRxShortName;
    private String mTxLongName;
    private String mRxLongName;
    private ArrayList<Antenna> mAntennas = new ArrayList<Antenna>();
    private ArrayList<Function> mFunctions = new ArrayList<Function>();

    /**
     * One entry of the "Antennas" list; -1 marks a missing antenna id or TX/RX state, and a
     * missing highlight reads as false.
     */
    public class Antenna {
        private int mId;
        private int mTxState;
        private int mRxState;
        private boolean mHighlight;
        public Antenna(Map<Object,Object> ant) {
            mId = Protocol.getInt(ant,"Antenna",-1);
            mTxState = Protocol.getInt(ant,"TX",-1);
            mRxState = Protocol.getInt(ant,"RX",-1);
            mHighlight = Protocol.getBoolean(ant,"Highlight",false);
        }
        public int getAntenna() {return mId;}
        public int getTxState() {return mTxState;}
        public int getRxState() {return mRxState;}
        public boolean getHighlight() {return mHighlight;}
    }

    /**
     * One entry of the "Functions" list, read with the same defaults as Antenna; its fields are
     * package-private rather than private.
     */
    public class Function {
        int mId;
        int mState;
        boolean mHighlight;
        public Function(Map<Object,Object> func) {
            mId = Protocol.getInt(func,"Function",-1);
            mState = Protocol.getInt(func,"State",-1);
            mHighlight = Protocol.getBoolean(func,"Highlight",false);
        }
        public int getFunction() {return mId;}
        public int getState() {return mState;}
        public boolean getHighlight() {return mHighlight;}
    }

    /**
     * Station and Radio default to 1 and the four names to the empty string when their keys are
     * absent.
     */
    public State(Map<Object,Object> s) {
        mStation = Protocol.getInt(s,"Station",1);
        mRadio = Protocol.getInt(s,"Radio",1);
        mTxShortName = Protocol.getString(s,"TXShortName","");
        mRxShortName = Protocol.getString(s,"RXShortName","");
        mTxLongName = Protocol.getString(s,"TXLongName","");
        mRxLongName = Protocol.getString(s,"RXLongName","");
       // An entry for which getMap gives null is skipped, so indices count only kept entries: if
       // the second of three entries yields null, getAntennaSize is 2 and getAntenna(1) is the
       // third entry.
       List<Object> antList = Protocol.getList(s,"Antennas");
       for (Object o : antList) {
           Map<Object,Object> ant = Protocol.getMap(o);
           if (ant != null) {
               Antenna antenna = new Antenna(ant);
               mAntennas.add(antenna);
           }
       }
       List<Object> funcList = Protocol.getList(s,"Functions");
       for (Object o : funcList) {
           Map<Object,Object> func = Protocol.getMap(o);
           if (func != null) {
               Function function = new Function(func);
               mFunctions.add(function);
           }
       }
    }

    public int getRadio() {return mRadio;}
    public int getAntennaSize() {return mAntennas.size();}
    /**
     * index must lie in 0..getAntennaSize()-1, otherwise ArrayList.get throws
     * IndexOutOfBoundsException; getFunction has the same rule.
     */
    public Antenna getAntenna(int index) {return mAntennas.get(index);}
    public int getFunctionSize() {return mFunctions.size();}
    public Function getFunction(int index) {return mFunctions.get(index);}
}
