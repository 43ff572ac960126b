/*
 * Holds one rotator status report read from a message map. Any of the four fields that is missing
 * or not an integer is left as Integer.MAX_VALUE, the value that Rotator's setters ignore.
 */
package org.daldeto.AntennaSwitch;

import java.util.Map;

public class Rotation
{
  int mId;
  int mPosition;
  int mCcwLimit;
  int mRotation;
  
  public Rotation(Map<Object, Object> r)
  {
    mId = Protocol.getInt(r,  "Rotator", Integer.MAX_VALUE);
    mPosition = Protocol.getInt(r, "Position", Integer.MAX_VALUE);
    mCcwLimit = Protocol.getInt(r, "CCWLimit", Integer.MAX_VALUE);
    mRotation = Protocol.getInt(r, "Rotation", Integer.MAX_VALUE);
  }
  
  int getRotator()
  {
    return mId;
  }
  
  int getPosition()
  {
    return mPosition;
  }
  
  int getCcwLimit()
  {
    return mCcwLimit;
  }
  
  int getRotation()
  {
    return mRotation;
  }
}
