/*
 * Builds the list of rotators from a message's Rotators array, skipping entries that are not maps.
 * It routes status updates to the matching rotator by id, and resets or detaches all of them
 * together.
 */
package org.daldeto.AntennaSwitch;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Rotators
{
  ArrayList<Rotator> mRotators = new ArrayList<Rotator>();

  Rotators(Map<Object, Object> r)
  {
    List<Object> rlist = Protocol.getList(r, "Rotators");
    
    Iterator<Object> it = rlist.iterator();
    
    while (it.hasNext())
    {
      Map<Object, Object> rot = Protocol.getMap(it.next());
      if (rot != null)
      {
        Rotator rotator = new Rotator(rot);
        mRotators.add(rotator);
      }
    }
  }
  
  
  /**
   * Only the first rotator whose id matches is updated. Integer.MAX_VALUE arguments leave their
   * field unchanged, and the button text is then recomputed.
   */
  void setDirection(int id, int position, int ccwLimit, int rotation)
  {
    for (Rotator r:mRotators)
    {
      if (id != r.getId())
        continue;
      
      r.setPosition(position);
      r.setCcwLimit(ccwLimit);
      r.setRotation(rotation);
      r.setButtonText();
      
      break;
    }
  }
  
  Rotator getRotator(int index)
  {
    return mRotators.get(index);
  }
  
  int size()
  {
    return mRotators.size();
  }
  
  void clearButtons()
  {
    for (int i = 0; i < mRotators.size(); i++)
      mRotators.get(i).clear();
  }
  
  void setInactive()
  {
    for (int i = 0; i < mRotators.size(); i++)
      mRotators.get(i).setInactive();
  }
}
