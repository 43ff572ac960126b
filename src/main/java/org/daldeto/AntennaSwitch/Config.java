/*
 * Turns one configuration map into a station and radio number, a frequency range, and a list of
 * AntFuncs with all antennas first and then all functions, each in list order. That order is what
 * getAntFunc indexes and what ButtonsFragment walks when placing buttons. Missing keys fall back
 * to station 1, radio 1 and a range of 0 to Integer.MAX_VALUE. clear and checkRotator simply apply
 * the same call to every entry.
 */
package org.daldeto.AntennaSwitch;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Config
{
    int mStation;
    int mRadio;
    
    int mLowerFrequency;
    int mUpperFrequency;
    ArrayList<AntFunc> mAntFuncs = new ArrayList<AntFunc>();

    public Config(Map<Object, Object> cfg)
    {
        mStation = Protocol.getInt(cfg, "Station", 1);
        mRadio = Protocol.getInt(cfg, "Radio", 1);
        mLowerFrequency = Protocol.getInt(cfg, "LowerFrequency", 0);
        mUpperFrequency = Protocol.getInt(cfg, "UpperFrequency",
                Integer.MAX_VALUE);

        List<Object> cfgAntennas = Protocol.getList(cfg, "Antennas");
        for (Object o : cfgAntennas)
        {
            // Entries that Protocol.getMap does not turn into a map are skipped, so size() can be
            // smaller than the list.
            Map<Object, Object> af = Protocol.getMap(o);
            if (af != null)
            {
                AntFunc antenna = new AntFunc(this, af, true);
                mAntFuncs.add(antenna);
            }
        }

        List<Object> cfgFunctions = Protocol.getList(cfg, "Functions");
        for (Object o : cfgFunctions)
        {
            Map<Object, Object> af = Protocol.getMap(o);
            if (af != null)
            {
                AntFunc function = new AntFunc(this, af, false);
                mAntFuncs.add(function);
            }
        }
    }

    int getStation()
    {
        return mStation;
    }
    
    int getRadio()
    {
        return mRadio;
    }
    
    int size()
    {
        return mAntFuncs.size();
    }
    
    void clear()
    {
        for(int i = 0; i < mAntFuncs.size(); i++)
        {
            mAntFuncs.get(i).clear();
        }
    }
    
    public AntFunc getAntFunc(int i)
    {
        return mAntFuncs.get(i);
    }

    public int getLowerFrequency()
    {
        return mLowerFrequency;
    }

    public int getUpperFrequency()
    {
        return mUpperFrequency;
    }
    
    /**
     * True as soon as any entry is linked to the rotator; false when none is, or before
     * setRotators has run on them.
     */
    public boolean checkRotator(int rotatorId)
    {
        for(int i = 0; i < mAntFuncs.size(); i++)
            if(mAntFuncs.get(i).checkRotator(rotatorId))
                return true;
        return false;
    }
}
