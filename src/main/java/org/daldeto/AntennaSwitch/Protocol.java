/*
 * Builds outgoing protocol messages as JSON text, and offers lenient readers for fields of
 * incoming messages that have already been parsed into maps. The static get* readers do not throw
 * on a missing key or a value of the wrong type. They fall back to a default, an empty list or
 * null instead. Each make* method stamps its message with the next value of one shared
 * per-instance counter, so a single Protocol object numbers everything it builds in order.
 */
package org.daldeto.AntennaSwitch;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Protocol 
{
  /**
   * Status codes for an entry; Rotator.updateState counts any value other than UNAVAILABLE as
   * active.
   */
  public static final int ANTENNA_STATUS_UNAVAILABLE	= 0;
  public static final int ANTENNA_STATUS_AVAILABLE		= 1;
  public static final int ANTENNA_STATUS_SELECTED		= 2;
  
  public static final int FUNCTION_CHANGE_NO_OPERATION		= 0;
  public static final int FUNCTION_CHANGE_SELECT			= 1;
  public static final int FUNCTION_CHANGE_DESELECT			= 2;
  public static final int FUNCTION_CHANGE_ALTERNATE			= 3;
  
  /**
   * Codes for the TX and RX fields of an Antenna message; NO_OPERATION on a side leaves that side
   * out.
   */
  public static final int ANTENNA_CHANGE_NO_OPERATION		= 0;
  public static final int ANTENNA_CHANGE_EXCLUSIVE_SYSTEM	= 1;
  public static final int ANTENNA_CHANGE_EXCLUSIVE_ALL		= 2;
  public static final int ANTENNA_CHANGE_ADDITIVE_SELECT	= 3;
  public static final int ANTENNA_CHANGE_ADDITIVE_DESELECT	= 4;
  public static final int ANTENNA_CHANGE_RELATIVE_NUMBER	= 5;
  public static final int ANTENNA_CHANGE_NEXT_RELATIVE		= 6;
  public static final int ANTENNA_CHANGE_PREVIOUS_RELATIVE	= 7;
  public static final int ANTENNA_CHANGE_SAME_AS_TX         = 99;
  /**
   * Incremented once per built message; a make* call that returns null does not consume a number.
   */
  int mSequence = 0;
  
  /**
   * A missing key yields null, and unboxing it throws NullPointerException; a non-Integer value
   * throws ClassCastException. Both are caught, so dflt comes back, and the same happens for a
   * null map.
   */
  public static int getInt(Map<Object, Object> r, String key, int dflt)
  {
    int val = dflt;
    
    try
    {
      val = (Integer) r.get(key);
    }
    catch (Exception e)
    {
    }
    
    return val;
  }
  
  public static String getString(Map<Object, Object> r, String key, String dflt)
  {
    String val = dflt;
    
    try
    {
      val = (String) r.get(key);
    }
    catch (Exception e)
    {
    }
    
    return val;
  }
  
  /**
   * Follows the getInt pattern: a missing or non-Boolean value ends in a caught exception, and
   * dflt is returned.
   */
  public static boolean getBoolean(Map<Object, Object> r, String key, boolean dflt)
  {
    boolean val = dflt;
    
    try
    {
      val = (Boolean) r.get(key);
    }
    catch (Exception e)
    {
    }
    
    return val;
  }
  
  /**
   * Never returns null. A missing key or a non-List value gives a new empty list, so callers can
   * iterate at once. The cast checks only that the value is a List, not its element types.
   */
  public static List<Object> getList(Map<Object, Object> r, String key)
  {
    List<Object> list = null;
    
    try
    {
      list = (List<Object>) r.get(key);
      if (list == null)
        list = new ArrayList<Object>();
    }
    catch (Exception e)
    {
      list = new ArrayList<Object>();
    }
    
    return list;
  }
  
  /**
   * Returns null when the key is missing or the value is not a Map.
   */
  public static Map<Object, Object> getMap(Map<Object, Object> r, String key)
  {
    Map<Object, Object> map = null;
    
    try
    {
      map = (Map<Object, Object>) r.get(key);
    }
    catch (Exception e)
    {
    }
    
    return map;
  }
  
  /**
   * Casts one list element to a map, giving null for null or for a non-Map; Rotators uses that
   * null to skip the entry.
   */
  public static Map<Object, Object> getMap(Object r)
  {
    Map<Object, Object> map = null;
    
    try
    {
      map = (Map<Object, Object>) r;
    }
    catch (Exception e)
    {
    }
    
    return map;
  }
  
  String makeHello(int stationId, int radioId1, int radioId2, int rows, int columns)
  {
    String msg = "{" +
                 "    \"Message\" : \"Hello\"," +
                 "    \"Sequence\" : " + mSequence++ + "," +
                 "    \"Version\": 1," +
                 "    \"Parameters\" : {" +
                 "        \"Protocol\" : \"OASP\"," +
                 "        \"Name\" : \"Android Client\"," +
                 "        \"Bidirectional\" : true," +
                 "        \"Radios\": [" +
                 "            {\"Station\" : " + stationId + ", \"Radio\" : " + radioId1 + "}";
    // For example, station 1 with radios 2 and -1 gives a Radios array holding only Station 1,
    // Radio 2.
    if (radioId2 != -1)
      msg += ",            {\"Station\" : " + stationId + ", \"Radio\" : " + radioId2 + "}";
    msg += "        ]," +
           "        \"Rows\" : " + rows + "," +
           "        \"Columns\" : " + columns + "" +
           "    }" +
           "}";
    
    return msg;
  }
  
  /**
   * When both changes are set, the TX and RX entries are joined by a comma and name the same
   * antenna. For example, txChange 1, rxChange 0 and id 3 give only TX 1, Antenna 3.
   */
  public String makeAntenna(int stationId, int radioId, int id, int txChange, int rxChange)
  {
    if ((txChange == ANTENNA_CHANGE_NO_OPERATION) && (rxChange == ANTENNA_CHANGE_NO_OPERATION))
      return null;
    
    String msg = "{" +
                 " \"Message\" : \"Antenna\"," +
                 " \"Sequence\" : " + mSequence++ + "," +
                 " \"Version\": 1," +
                 " \"Parameters\" : {" +
                 " \"Station\" : " + stationId + "," +
                 " \"Radio\" : " + radioId + "," +
                 " \"Antennas\" : [";

    if (txChange != ANTENNA_CHANGE_NO_OPERATION)
      msg += " {\"TX\" : " + txChange + ", \"Antenna\" : " + id + " }";
    if (rxChange != ANTENNA_CHANGE_NO_OPERATION)
    {
      if (txChange != ANTENNA_CHANGE_NO_OPERATION)
        msg += ", ";
      msg +=  " {\"RX\" : " + rxChange + ", \"Antenna\" : " + id + " }";
    }
    msg += " ] } "+
           "}";
    
    return msg;
  }
  
  public String makeFunction(int stationId, int radioId, int id, int change)
  {
    if (change == FUNCTION_CHANGE_NO_OPERATION)
      return null;
    
    String msg = "{ " +
                 "\"Message\" : \"Function\"," +
                 "    \"Sequence\" : " + mSequence++ + "," +
                 " \"Version\": 1," +
                 " \"Parameters\" : {" +
                 " \"Station\" : " + stationId + "," +
                 " \"Radio\" : " + radioId + "," +
                 " \"Function\" : " + id + "," +
                 " \"State\" : " + change +
                 "} }";
    
    return msg;
 }

  public String makeDirection(int rotatorId, int direction, boolean stop)
  {
    String msg = "{" +
                 " \"Message\" : \"Direction\"," +
                 "    \"Sequence\" : " + mSequence++ + "," +
                 " \"Version\": 1," +
                 " \"Parameters\" : { " +
                 "\"Rotator\" : " + rotatorId + ",";
    // Stop and Direction are exclusive, so the direction argument is ignored when stop is true.
    if (stop)
      msg += " \"Stop\" : true";
    else
      msg += " \"Direction\" : " + direction;
    
    msg += "} }";
    
    return msg;
  }
}
