/*
 * Codes the network threads put in msg.what for the activity's UI handler.
 */
package org.daldeto.AntennaSwitch;

public final class Messages {
	public static final int ERROR = 1;
	public static final int CONNECTING = 2;
	public static final int CONNECTED = 3;
	public static final int CONFIGURING = 4;
	public static final int JSON = 5;
}
