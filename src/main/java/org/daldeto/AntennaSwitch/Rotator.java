/*
 * Tracks one rotator from a server description together with its latest reported position,
 * counter-clockwise limit and rotation span. It turns these into a 0–359 heading shown on an
 * attached button. The setters ignore Integer.MAX_VALUE, so a partial status report changes only
 * the fields it carries. The active and selected flags are raised by updateState and cleared by
 * clear or setInactive.
 */
package org.daldeto.AntennaSwitch;

import java.util.Map;

public class Rotator
{
  /**
   * Positions at or above this value count as unknown, which includes the Integer.MAX_VALUE
   * default used before any report arrives.
   */
  private static final int MAX_POSITION = 10000;
  private int mId;
  private String mShortName;
  private String mLongName;
  private boolean mHasStop = false;
  /**
   * Starts unknown, so the button shows only the name until a position is set.
   */
  private int mPosition = Integer.MAX_VALUE;
  private int mCcwLimit = 0;
  private int mRotation = 360;
  private AFRButton mButton = null;
  private boolean mSelected = false;
  private boolean mActive = false;
  private int mDirection = Integer.MAX_VALUE;

  public Rotator(Map<Object, Object> r)
  {
    mId = Protocol.getInt(r, "Rotator", -1);
    mShortName = Protocol.getString(r,  "ShortName", "");
    mLongName = Protocol.getString(r,  "LongName", "");
    mHasStop = Protocol.getBoolean(r,  "HasStop", false);
  }
  
  public int getId()
  {
    return mId;
  }
  
  public String getShortName()
  {
    return mShortName;
  }
  
  public int getPosition()
  {
    return mPosition;
  }
  
  public boolean isActive()
  {
    return mActive;
  }
  
  public boolean isSelected()
  {
    return mSelected;
  }
  
  public void setPosition(int position)
  {
    if (position != Integer.MAX_VALUE)
      mPosition = position;
  }
  
  public void setRotation(int rotation)
  {
    if (rotation != Integer.MAX_VALUE)
      mRotation = rotation;
  }
  
  public void setCcwLimit(int ccwLimit)
  {
    if (ccwLimit != Integer.MAX_VALUE)
      mCcwLimit = ccwLimit;
  }
  
  /**
   * Refreshes the text at once, so a newly attached button shows the current heading.
   */
  public void setButton(AFRButton button)
  {
    mButton = button;
    setButtonText();
  }
  
  public void clear()
  {
    if (mButton != null)
      mButton.clear();
    mButton = null;
    mSelected = false;
    mActive = false;      
  }
  
  public void setInactive()
  {
    mSelected = false;
    mActive = false;
    if (mButton != null)
      mButton.invalidate();
  }
  
  public void updateState(int state)
  {
    // These flags are only ever set here; clear() and setInactive() reset them.
    if (state != Protocol.ANTENNA_STATUS_UNAVAILABLE)
    {
      mActive = true;
      if (state == Protocol.ANTENNA_STATUS_SELECTED)
        mSelected = true;
    }       
  }

  /**
   * The heading is position minus ccwLimit, wrapped into 0–359. For example, 450 - 0 gives 90, and
   * 10 - 30 = -20 gives ((-20 % 360) + 360) % 360 = 340. When the raw value equals the stored
   * heading it is already in range, so the wrap is skipped.
   */
  public void setButtonText()
  {
    int direction;
    
    if (mPosition < MAX_POSITION)
    {
      direction = mPosition - mCcwLimit;
      if (direction != mDirection)
      {
        if (direction < 0)
          direction = ((direction % 360) + 360) % 360;
        else
          direction = direction % 360;
      }
    }
    else
      direction = Integer.MAX_VALUE;
    
    mDirection = direction;
        
    if (mButton != null)
    {
      // An unknown heading still writes a newline, so the name stays on the first of two lines.
      if (direction == Integer.MAX_VALUE)
        mButton.setText(this.getShortName() + "\n");
      else
        mButton.setText(this.getShortName() + "\n" + direction + "\u00B0");
    }
  }
  
  String getLongName()
  {
    return mLongName;
  }
  
  int getRotation()
  {
    return mRotation;
  }
  
  int getDirection()
  {
    return mDirection;
  }
  
  int getCcwLimit()
  {
    return mCcwLimit;
  }
  
  /**
   * For example, ccwLimit 0 and rotation 360 give 360.
   */
  int getCwLimit()
  {
    return mCcwLimit + mRotation;
  }
  
  boolean getHasStop()
  {
    return mHasStop;
  }
}
