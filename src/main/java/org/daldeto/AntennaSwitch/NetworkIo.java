/*
 * Wraps one socket connection: start() opens it with UTF-8 reader and writer, readJson() parses
 * one JSON value per call, and write() and sendCommand() send text. Connection failures are
 * reported to the owning handler as ERROR messages that carry a string resource id in arg1 and the
 * exception text in obj. Any partly opened streams are closed before start() returns false.
 */
package org.daldeto.AntennaSwitch;

import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.nio.channels.UnresolvedAddressException;
import java.nio.channels.UnsupportedAddressTypeException;

import org.stringtree.json.JSONReader;

public class NetworkIo {
	private Socket mSocket;
    private BufferedReader mIn;
    private BufferedWriter mOut;
    private Handler mHandler;
    /**
     * One reader instance is reused for every readJson call.
     */
    private JSONReader mReader = new JSONReader();

	public NetworkIo(Handler handler) {
		mHandler = handler;
	}

	public boolean start(String host, int port) {
		// Keep opening the socket until it reports being connected
		do {
			try {
				mSocket = new Socket(host, port);
				// Both directions use UTF-8.
				mIn = new BufferedReader(new InputStreamReader(mSocket.getInputStream(), "UTF-8"));
				mOut = new BufferedWriter(new OutputStreamWriter(mSocket.getOutputStream(), "UTF-8"));
			}  catch(UnresolvedAddressException e) {
				close();
				sendUI(Messages.ERROR, R.string.could_not_resolve_server_address, e);
				return false;
			} catch(UnsupportedAddressTypeException e) {
				close();
				sendUI(Messages.ERROR, R.string.unsupported_server_address_type, e);
				return false;
			} catch(IOException e) {
				close();
				sendUI(Messages.ERROR, R.string.io_error_connecting_to_server, e);
				return false;
			} catch(Exception e) {
				sendUI(Messages.ERROR, R.string.unexpected_error, e);
				close();
				return false;
			}
		} while(!mSocket.isConnected());
		return true;
	}

	public BufferedReader getInputStream() {
		return mIn;
	}

	public BufferedWriter getOutputStream() {
		return mOut;
	}

	/**
	 * Adds a line break after the command and flushes; write() sends no line break.
	 */
	public void sendCommand(String command) throws IOException {
		BufferedWriter out = getOutputStream();
		out.write(command);
		out.newLine();
		out.flush();
	}

	/**
	 * Each close has its own try, so one failure does not skip the rest; the fields are cleared,
	 * so getOutputStream returns null afterwards.
	 */
	private void close() {
		try {
			if(mIn != null) {
				mIn.close();
				mIn = null;
			}
		} catch(Exception e) {
		}
		try {
			if(mOut != null) {
				mOut.close();
				mOut = null;
			}
		} catch(Exception e) {
		}
		try {
			if(mSocket != null) {
				mSocket.close();
				mSocket = null;
			}
		} catch(Exception e) {
		}
	}

	/**
	 * Blocks until a whole JSON value has been parsed from the input, and throws IOException when
	 * the stream fails.
	 */
	public Object readJson() throws IOException {
		return mReader.read(mIn);
	}

	void sendUI(int what, int textId, Throwable e) {
		Message msg = new Message();
		msg.what = what;
		msg.arg1 = textId; 
		// The leading space separates the detail from the resource text in the alert; obj stays
		// null when the exception has no message.
		if(e.getLocalizedMessage() != null)
			msg.obj = " " + e.getLocalizedMessage();
		else if(e.getMessage() != null)
			msg.obj = " " + e.getMessage();
		mHandler.sendMessage(msg);
	}

	public void write(String message) throws IOException {
	    mOut.write(message);
	    // Flushes at once, so each message goes out without waiting for the buffer to fill.
	    mOut. flush();
	}
}
