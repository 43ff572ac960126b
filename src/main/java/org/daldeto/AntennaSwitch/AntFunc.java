/*
 * Holds one antenna or function read from a configuration map, together with its live TX/RX status
 * and highlight flag, the button that shows it, and the rotators its descriptions refer to. The
 * constructor reads every field with a default, so missing keys never fail. The status is pushed
 * in through setTx, setRx and setHighlight, and AFRButton reads it back when drawing. setRotators
 * must run before checkRotator or updateRotatorSelection can find anything, because until then the
 * linked-rotator list is empty.
 */
package org.daldeto.AntennaSwitch;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AntFunc
{
    private int mId;
    private boolean mIsAntenna;
    private String mShortName;
    private String mLongName;
    private int mRow;
    private int mColumn;
    private boolean mAdditive;
    private boolean mMomentary;
    private boolean mAlternate;
    private int mTx = 0;
    private int mRx = 0;
    private boolean mHighlight = false;
    private Config mConfiguration;
    private AFRButton mButton;
    private ArrayList<Description> mDescriptions = new ArrayList<Description>();
    private ArrayList<Rotator> mRotators = new ArrayList<Rotator>();

    /**
     * A description either gives a fixed direction or, when it names a rotator id, an offset from
     * that rotator; -1 (also the default when the key is missing) means no rotator.
     */
    public class Description
    {
        int mRotator;
        int mDirection;
        int mWidth;
        int mOffset;
        int mLobes;

        public Description(Map<Object, Object> desc)
        {
            mRotator = Protocol.getInt(desc, "Rotator", -1);
            if(mRotator == -1)
            {
                mDirection = Protocol.getInt(desc, "Direction", 0);
            }
            else
            {
                mOffset = Protocol.getInt(desc, "Offset", 0);
            }
            mWidth = Protocol.getInt(desc, "3dBWidth", 0);
        }
        
        int getRotator() { return mRotator; }
    }
    
    public AntFunc(Config configuration, Map<Object, Object> af,
            boolean isAntenna)
    {
        mConfiguration = configuration;
        if(isAntenna)
        {
            // The id comes from "Antenna" or "Function" depending on the kind, and is -1 when the
            // key is absent.
            mId = Protocol.getInt(af, "Antenna", -1);
        }
        else
        {
            mId = Protocol.getInt(af, "Function", -1);
        }
        mIsAntenna = isAntenna;
        mShortName = Protocol.getString(af, "ShortName", "");
        mLongName = Protocol.getString(af, "LongName", "");
        // Row and column default to -1, which ButtonsFragment treats as having no fixed cell, so
        // the entry goes into the first free button.
        mRow = Protocol.getInt(af, "Row", -1);
        mColumn = Protocol.getInt(af, "Column", -1);
        mAdditive = Protocol.getBoolean(af, "Additive", false);
        mMomentary = Protocol.getBoolean(af, "Momentary", false);
        mAlternate = Protocol.getBoolean(af, "Alternate", false);
        // Only list entries that Protocol.getMap turns into a map become descriptions; the others
        // are skipped.
        List<Object> descList = Protocol.getList(af, "Description");
        for (Object o : descList)
        {
            Map<Object, Object> desc = Protocol.getMap(o);
            if (desc != null)
            {
                Description description = new Description(desc);
                mDescriptions.add(description);
            }
        }
    }

    public int getStation()
    {
        return mConfiguration.getStation();
    }
    
    public int getRadio()
    {
        return mConfiguration.getRadio();
    }
    
    public int getId()
    {
        return mId;
    }

    public String getShortName()
    {
        return mShortName;
    }

    public String getLongName()
    {
        return mLongName;
    }

    public int getRow()
    {
        return mRow;
    }

    public int getColumn()
    {
        return mColumn;
    }

    public boolean isAdditive()
    {
        return mAdditive;
    }

    public boolean isMomentary()
    {
        return mMomentary;
    }

    public boolean isAlternate()
    {
        return mAlternate;
    }

    public int getTx()
    {
        return mTx;
    }
    
    public int getRx()
    {
        return mRx;
    }
    
    public boolean getHighlight()
    {
        return mHighlight;
    }
    
    /**
     * Only the button link is dropped; the status and linked rotators are kept.
     */
    public void clear()
    {
        mButton= null;
    }
    
    public void setButton(AFRButton button)
    {
        mButton = button;
    }
    
    public AFRButton getButton()
    {
        return mButton;
    }
    
    /**
     * -1 is treated as "no change", so setTx(-1) keeps the previous TX status.
     */
    public void setTx(int newTx)
    {
        if(newTx != -1)
            mTx = newTx;
    }
    
    public void setRx(int newRx)
    {
        if(newRx != -1)
            mRx = newRx;
    }
    
    public void setHighlight(boolean highlight)
    {
        mHighlight = highlight;
    }
    
    public boolean isAntenna()
    {
        return mIsAntenna;
    }
    
    public boolean isFunction()
    {
        return !mIsAntenna;
    }
    
    /**
     * Each description's rotator id is matched against the first rotator with that id, and ids
     * that are not found are skipped. Matches are appended, so calling this again adds the same
     * rotators a second time.
     */
    void setRotators(Rotators allRotators)
    {
        for(int i = 0; i < mDescriptions.size(); i++)
        {
            int id = mDescriptions.get(i).getRotator();
            if(id >= 0)
            {
                for(int j = 0; j < allRotators.size(); j++)
                {
                    Rotator rotator = allRotators.getRotator(j);
                    if(rotator.getId() == id)
                    {
                        mRotators.add(rotator);
                        break;
                    }
                }
            }
        }
    }
    
    void updateRotatorSelection()
    {
        for(int i = 0; i < mRotators.size(); i++)
        {
            Rotator rotator = mRotators.get(i);
            // Each linked rotator receives the TX status and then the RX status; what updateState
            // does with them is decided by Rotator.
            rotator.updateState(mTx);
            rotator.updateState(mRx);
        }
    }
    
    /**
     * Returns true if any linked rotator has this id; it is always false before setRotators.
     */
    public boolean checkRotator(int rotatorId)
    {
        for(int i = 0; i < mRotators.size(); i++)
        {
            if(mRotators.get(i).getId() == rotatorId)
                return true;
        }
        return false;
    }
}
