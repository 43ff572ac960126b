/*
 * Holds a server's advertised name, grid size and TXRX flag. Rows and columns default to -1 when
 * absent, and TXRX defaults to true.
 */
package org.daldeto.AntennaSwitch;

import java.util.Map;

public class Server
{
  String mName;
  int mRows;
  int mColumns;
  boolean mTxrx;
  
  public Server(Map<Object, Object> srv)
  {
    mName = Protocol.getString(srv, "Name", "");
    mRows = Protocol.getInt(srv, "Rows", -1);
    mColumns = Protocol.getInt(srv, "Columns", -1);
    mTxrx = Protocol.getBoolean(srv, "TXRX", true);
  }
  
  int getRows()
  {
    return mRows;
  }

  int getColumns()
  {
    return mColumns;
  }
}
