/*
 * Runs a client screen that connects to a server over a socket, exchanges JSON messages, and shows
 * antenna and function buttons and rotators for one or two radios. onCreate reads the preferences
 * and starts ReadThread and WriteThread. ReadThread connects through NetworkIo and posts
 * CONNECTED, then one JSON message per value read, to mHandler on the UI thread. There connected()
 * sends a hello, and json() routes each message by its "Message" field to the handlers that build
 * configurations, state and rotators. Outgoing commands are queued on WriteThread's looper.
 * mThreadInstance lets both threads tell whether the activity that started them has since been
 * destroyed.
 */
package org.daldeto.AntennaSwitch;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

public class MainActivity extends SherlockFragmentActivity {
	public final static String TAG = "Antenna Switch";
	public final static int THEME = R.style.Theme_Sherlock;
	/**
	 * Request code for the preferences screen; onActivityResult restarts only when that screen
	 * returns RESULT_OK.
	 */
	private static final int PREFS_DONE = 1;
	private SharedPreferences mPreferences;
	private TextFragment mTextFragment;
	private Protocol mProtocol;
	private ReadThread mReadThread;
	WriteThread mWriteThread;
	private Handler mHandler;
	private NetworkIo mIo;
	private boolean mConnected;
	/**
	 * Set when a configuration for radio 1 or radio 2 arrives; with a single radio both flags are
	 * set by radio 1's configuration. CONFIGURING shows the waiting text only while either flag is
	 * false.
	 */
	private boolean mConfigured1;
	private boolean mConfigured2;
	private Rotators mRotators;
	private int mRows;
	private int mColumns;
	/**
	 * Grid size offered to the server in the hello; connected() swaps rows and columns after
	 * sending when mTranspose is set.
	 */
	private int mProposedRows;
	private int mProposedColumns;
	private boolean mVertical;
	boolean mTranspose;
	/**
	 * Generation counter: each thread copies it when it starts, and onDestroy increments it, so
	 * errors from a destroyed instance's threads are not shown.
	 */
	private int mThreadInstance;
	/**
	 * Radio numbers from the preferences; mRadio2 is -1 when only one radio is used.
	 */
	int mRadio1;
	int mRadio2;
	private Config mRadio1Configuration;
	private Config mRadio2Configuration;
	private StationFragment mStationFragment;
	/**
	 * TX and RX toggles; the menu handlers keep at most one of them pressed.
	 */
	private boolean mTXPressed;
	private MenuItem mTXMenu;
	private MenuItem mRXMenu;
	private boolean mRXPressed;
	/**
	 * Set by the first alert and not cleared here, so later errors in the same instance open no
	 * second dialog.
	 */
	private boolean mAlerting;
	private RotatorControlFragment mRotatorControlFragment;
	private DebugLog mDebugLog;

	public MainActivity() {
		mProtocol = new Protocol();
		// Created while the activity is constructed on the main thread, so handleMessage runs on
		// the UI thread, where fragments may be changed.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch(msg.what) {
				case Messages.ERROR:
					// sendUI leaves obj null when the exception has no message, so such errors
					// open no dialog.
					if(msg.obj != null)
						alert(msg.arg1, (String)msg.obj);
					break;
				case Messages.CONNECTING:
					// CONNECTING is posted 500 ms after the threads start, so the text appears
					// only if connecting takes longer than that.
					if(!mConnected)
						mTextFragment.setText(getString(R.string.connecting));
					break;
				case Messages.CONNECTED:
					connected();
					break;
				case Messages.CONFIGURING:
					if(!mConfigured1 || !mConfigured2)
						mTextFragment.setText(getString(R.string.waiting));
					break;
				case Messages.JSON:
					// JSON values are dropped until CONNECTED has been handled; ReadThread posts
					// CONNECTED first on the same queue.
					if(mConnected)
						json(msg.obj);
					break;
				}
			}
		};
		mThreadInstance = 0;
		mTXPressed = false;
		mRXPressed = false;
		mAlerting = false;
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		mTXMenu = menu.add("TX");
		mTXMenu.setIcon(R.drawable.tx);
		mTXMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		mTXMenu.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			public boolean onMenuItemClick(MenuItem item) {
				// Turning TX on also clears RX, so the two never stay pressed together.
				if(mTXPressed) { // turn tx off
					mTXPressed = false;
					mTXMenu.setIcon(R.drawable.tx);
				} else { // turn tx on
					mTXPressed = true;
					mTXMenu.setIcon(R.drawable.tx_selected);
					mRXPressed = false; // turn rx off
					mRXMenu.setIcon(R.drawable.rx);
				}
				return true;
			}
		});
		mRXMenu = menu.add("RX");
		mRXMenu.setIcon(R.drawable.rx);
		mRXMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		mRXMenu.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			public boolean onMenuItemClick(MenuItem item) {
				if(mRXPressed) { // turn rx off
					mRXPressed = false;
					mRXMenu.setIcon(R.drawable.rx);
				} else { // turn rx on
					mRXPressed = true;
					mRXMenu.setIcon(R.drawable.rx_selected);
					mTXPressed = false; // turn tx off
					mTXMenu.setIcon(R.drawable.tx);
				}
				return true;
			}
		});
		// Opening settings clears both toggles before leaving the screen.
		MenuItem prefs = menu.add("Settings");
		prefs.setIcon(R.drawable.action_settings);
		prefs.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		prefs.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			public boolean onMenuItemClick(MenuItem item) {
				mTXPressed = false;
				mTXMenu.setIcon(R.drawable.tx);
				mRXPressed = false;
				mRXMenu.setIcon(R.drawable.rx);
				Intent prefIntent = new Intent(MainActivity.this, Preferences.class);
				startActivityForResult(prefIntent, PREFS_DONE);
				return true;			
			}
		});
		return super.onCreateOptionsMenu(menu);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled;
		// The hardware menu key does the same as the Settings item; the menu items may not exist
		// yet, hence the null checks.
		if(keyCode == KeyEvent.KEYCODE_MENU) {
			handled = true;
			mTXPressed = false;
			if(mTXMenu != null)
				mTXMenu.setIcon(R.drawable.tx);
			mRXPressed = false;
			if(mRXMenu != null)
				mRXMenu.setIcon(R.drawable.rx);
			Intent prefIntent = new Intent(this, Preferences.class);
			startActivityForResult(prefIntent, PREFS_DONE);
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(THEME);
		// Passing null drops any saved state, so no old fragments are restored and each creation
		// starts from the text fragment and a fresh connection.
		super.onCreate(null);
		setContentView(R.layout.activity_main);
		mTextFragment = new TextFragment();
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.add(R.id.main, mTextFragment, "beginning");
		ft.commitAllowingStateLoss();
		// With false, the XML defaults are written only if they have not been applied before.
		PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
		mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		// Check that the host name has been set
		if(mPreferences.getString("server_address", "").matches("")) {
			// With no host set, no threads are started and mWriteThread stays null.
			Toast.makeText(this, getString(R.string.no_host), Toast.LENGTH_LONG).show();
			mTextFragment.setText(getString(R.string.no_host));
		} else {
			AFRButton.setColors(mPreferences.getInt("unavailable_color", 0xFFA4BEEB), 
					mPreferences.getInt("available_color", 0xFF66CC99), 
					mPreferences.getInt("selected_color", 0xFFDE1C18), 
					mPreferences.getInt("highlight_color", 0xFFFFFFFF));
			if(mPreferences.getBoolean("debug", false)) {
				try {
					// Appends to the same log across runs; if the file cannot be opened, logging
					// is off (null).
					FileOutputStream fileOut = openFileOutput("debug_log.txt", MODE_APPEND | MODE_WORLD_READABLE);
					mDebugLog = new DebugLog(fileOut);
					mDebugLog.log("Reset");
				} catch (FileNotFoundException e) {
					mDebugLog = null;
				}
			} else {
				mDebugLog = null;
			}
			// Try to set up a socket to the host
			mReadThread = new ReadThread();
			mReadThread.start();
			mWriteThread = new WriteThread();
			mWriteThread.start();
			// Connection progress reaches the screen through mHandler; CONNECTED may arrive before
			// this delayed message.
			mHandler.sendEmptyMessageDelayed(Messages.CONNECTING, 500);
			if(mPreferences.getBoolean("screen_on", true))
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			else
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == PREFS_DONE && resultCode == RESULT_OK) {
			Toast.makeText(this, getString(R.string.prefs_changed), Toast.LENGTH_SHORT).show();
			reset();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This instance's threads fall silent. Closing the writer closes the socket, which ends the
		// reader; the writer's looper quits, and the debug log is closed.
		mThreadInstance++;
		// mIo is null until ReadThread has created it, and its output is null after a failed
		// start, because close() clears it.
		if(mIo != null && mIo.getOutputStream() != null) {
			try {
				mIo.getOutputStream().close();
			} catch (IOException e) {
			}
		}
		// Quitting the looper lets WriteThread's Looper.loop() return and the thread end.
		if(mWriteThread != null && mWriteThread.mWriteHandler != null)
			mWriteThread.mWriteHandler.getLooper().quit();
		if(mDebugLog != null)
			mDebugLog.close();
	}

	/**
	 * Relaunches the app's own launch intent with FLAG_ACTIVITY_CLEAR_TOP; used after a settings
	 * change and from the error dialog's OK button.
	 */
	private void reset() {
		Intent i = getBaseContext().getPackageManager()
				.getLaunchIntentForPackage(getBaseContext().getPackageName() );
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
	}

	/**
	 * Sends the hello with the station number, both radio numbers and the proposed grid. Example:
	 * portrait with transpose and vertical_columns 3 sends 3 rows by 20 columns, after which
	 * mProposedRows is 20 and mProposedColumns is 3 for the local layout.
	 */
	private void connected() {
		mConnected = true;
		proposal();
		int station = Integer.valueOf(mPreferences.getString("station_number", "1"));
		mRadio1 = Integer.valueOf(mPreferences.getString("radio_one", "1"));
		// -1 marks "no second radio" for jsonConfiguration, jsonState and getRotatorColumns.
		mRadio2 = mPreferences.getBoolean("two_radios", false) ? Integer.valueOf(mPreferences.getString("radio_two", "2")) : -1;
		String msg = mProtocol.makeHello(station, mRadio1, mRadio2, mProposedRows, mProposedColumns);
		mWriteThread.write(msg);
		if(mTranspose) {
			int t = mProposedRows;
			mProposedRows = mProposedColumns;
			mProposedColumns = t;
		}
		// After 500 ms, shows the waiting text unless both configurations have arrived by then.
		mHandler.sendEmptyMessageDelayed(Messages.CONFIGURING, 500);
	}

	/**
	 * Landscape proposes 20 rows by horizontal_columns; portrait proposes 20 rows by
	 * vertical_columns, or the reverse when transpose is on. mTranspose is only updated in
	 * portrait.
	 */
	private void proposal() {
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			mVertical = false;
			mProposedRows = 20;
			mProposedColumns = Integer.valueOf(mPreferences.getString("horizontal_columns", "3"));
		} else {
			mVertical = true;
			mTranspose = mPreferences.getBoolean("transpose", false);
			if(mTranspose) {
				mProposedRows = Integer.valueOf(mPreferences.getString("vertical_columns", "3"));
				mProposedColumns = 20;
			} else {
				mProposedRows = 20;
				mProposedColumns = Integer.valueOf(mPreferences.getString("vertical_columns", "3"));
			}
		}
	}

	/**
	 * Builds the text from the optional string resource (0 means none) followed by detail, which
	 * sendUI starts with a space; OK restarts through reset().
	 */
	void alert(int msg, String detail) {
		if(!mAlerting) {
			mAlerting = true;
			AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.this).create();
			String text = "";
			alertDialog.setTitle(getString(R.string.error));
			if(msg != 0) text += getString(msg);
			if(detail != null) text += detail;
			alertDialog.setMessage(text);
			alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					reset();
				}
			});
			alertDialog.show();
		}	
	}

	@SuppressWarnings("unchecked")
	private void json(Object obj) {
		// getMap yields null for anything that is not a map; messages without Parameters and
		// unknown Message names are ignored.
		Map<Object, Object> msg = Protocol.getMap(obj);
		if(msg == null) return;
		String message = Protocol.getString(msg, "Message", null);
		Map<Object, Object> params = Protocol.getMap(msg, "Parameters");
		if(params == null) return;
		if(message.equals("Server"))
			jsonServer(params);
		else if(message.equals("Rotators"))
			jsonRotators(params);
		else if(message.equals("Configuration"))
			jsonConfiguration(params);
		else if(message.equals("State"))
			jsonState(params);
		else if(message.equals("Rotation"))
			jsonRotation(params);
	}

	/**
	 * Stores the server's actual grid, which getRows reflows into the proposed columns.
	 */
	private void jsonServer(Map<Object, Object> params) {
		Server server = new Server(params);
		mRows = server.getRows();
		mColumns = server.getColumns();
	}

	private void jsonRotators(Map<Object, Object> params) {
		mRotators = new Rotators(params);
	}

	/**
	 * Radio 1 is checked first, and configurations for any other radio are ignored. The first one
	 * accepted replaces the text fragment with the station fragment and hands it whatever
	 * mRotators holds at that moment.
	 */
	private void jsonConfiguration(Map<Object, Object> params) {
		Config configItem = new Config(params);
		int radio;
		if(configItem.getRadio() == mRadio1) {
			mRadio1Configuration = configItem;
			mConfigured1 = true;
			radio = 1;
			if(mRadio2 == -1)
				mConfigured2 = true;
		} else {
			if(mRadio2 == -1 || configItem.getRadio() != mRadio2)
				return;
			mRadio2Configuration = configItem;
			mConfigured2 = true;
			radio = 2;
		}
		if(mStationFragment == null) {
			mStationFragment = new StationFragment();
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.replace(R.id.main, mStationFragment);
			ft.commitAllowingStateLoss();
			// Runs the replace at once, so the fragment is attached before setRotators and
			// setConfiguration use it.
			fm.executePendingTransactions();
			mStationFragment.setRotators(mRotators);
		}
		mStationFragment.setConfiguration(configItem, radio);
		mStationFragment.updateRotators(mRadio1Configuration, mRadio2Configuration);
	}

	/**
	 * For each antenna and each function in the state, searches the radio's configuration linearly
	 * for the item with that id, copies the states and highlight, and invalidates its button so it
	 * redraws. Radios without a stored configuration are skipped.
	 */
	private void jsonState(Map<Object, Object> params) {
		if(mDebugLog != null)
			mDebugLog.log("Got state message");
		State state = new State(params);
		Config config;
		if(state.getRadio() == mRadio1)
			config = mRadio1Configuration;
		else if(state.getRadio() == mRadio2)
			config = mRadio2Configuration;
		else
			return;
		if(config == null)
			return;
		for(int i = 0; i < state.getAntennaSize(); ++i) {
			State.Antenna antenna = state.getAntenna(i);
			int id = antenna.getAntenna();
			for(int index = 0; index < config.size(); ++index) {		
				AntFunc item = config.getAntFunc(index);
				if(item.isAntenna() && item.getId() == id) {
					item.setTx(antenna.getTxState());
					item.setRx(antenna.getRxState());
					item.setHighlight(antenna.getHighlight());
					AFRButton button = item.getButton();
					if(button != null)
						button.invalidate();
					break;
				}
			}
		}
		for(int i = 0; i < state.getFunctionSize(); ++i) {
			State.Function function = state.getFunction(i);
			int id = function.getFunction();
			for(int index = 0; index < config.size(); ++index) {		
				AntFunc item = config.getAntFunc(index);
				if(item.isFunction() && item.getId() == id) {
					// Functions carry a single state, which is stored as the TX state.
					item.setTx(function.getState());
					item.setHighlight(function.getHighlight());
					AFRButton button = item.getButton();
					if(button != null)
						button.invalidate();
					break;
				}
			}
		}
		// config is non-null only after jsonConfiguration stored it, and that also created
		// mStationFragment.
		mStationFragment.updateRotators(mRadio1Configuration, mRadio2Configuration);
	}

	/**
	 * Uses mRotators directly, so it expects a Rotators message to have arrived first; the control
	 * fragment is refreshed only if it exists.
	 */
	private void jsonRotation(Map<Object, Object> params) {
		Rotation rotation = new Rotation(params);
		mRotators.setDirection(rotation.getRotator(), rotation.getPosition(), rotation.getCcwLimit(), rotation.getRotation());
		if(mRotatorControlFragment != null)
			mRotatorControlFragment.update(rotation.getRotator());
	}

	/**
	 * Reuses the control fragment embedded in the station fragment if there is one. Otherwise it
	 * adds a separate control fragment over the hidden station fragment on the back stack, so Back
	 * returns to the station view; that fragment is kept for later calls.
	 */
	public void setRotatorControl(Rotator rotator) {
		RotatorControlFragment fragment = mStationFragment.getRotatorControlFragment();
		if(fragment == null)
		{
			if(mRotatorControlFragment == null)
				mRotatorControlFragment = new RotatorControlFragment();
			mRotatorControlFragment.setRotator(rotator);
			FragmentTransaction ft;
			FragmentManager fm = getSupportFragmentManager();
			ft = fm.beginTransaction();
			ft.add(R.id.main, mRotatorControlFragment);
			ft.hide(mStationFragment);
			ft.show(mRotatorControlFragment);
			ft.addToBackStack(null);
			ft.commit();
			fm.executePendingTransactions();
		} 
		else 
			fragment.setRotator(rotator);
	}

	public SharedPreferences getPreferences() {
		return mPreferences;
	}

	public DebugLog getDebugLog() {
		return mDebugLog;
	}

	public boolean isRXPressed() {
		return mRXPressed;
	}

	public int getColumns() {
		return mProposedColumns;
	}

	/**
	 * When the server has more columns than fit, all its buttons are reflowed into the proposed
	 * columns, rounding up. Example: a server grid of 20 by 6 is 120 buttons; with 3 columns that
	 * gives (120+2)/3 = 40 rows.
	 */
	public int getRows() {
		int rows;
		if(mColumns > mProposedColumns) {
			int buttons = mRows * mColumns;
			rows = (buttons + mProposedColumns - 1)/ mProposedColumns;
		} else
			rows = mRows;
		return rows;
	}

	public int getRotatorColumns() {
		boolean swipe = mPreferences.getBoolean("swipe", false);
		// Landscape with two radios and swipe off doubles the columns, e.g. 3 becomes 6.
		return (!mVertical && (mRadio2 != -1) && !swipe) ? 2 * mProposedColumns : mProposedColumns;
	}

	public int getRotatorRows() {
		int cols = getRotatorColumns();
		int count = Integer.valueOf(mPreferences.getString("maximum_rotators", "5"));
		// Ceiling division: maximum_rotators 5 over 3 columns gives (5+2)/3 = 2 rows.
		return (count + cols - 1) / cols;
	}

	public Rotators getRotators() {
		return mRotators;
	}

	public boolean isTXPressed() {
		return mTXPressed;		
	}

	public void clearTxRxPressed() {
		mRXPressed = false;
		mTXPressed = false;
		if(mRXMenu != null)
			mRXMenu.setIcon(R.drawable.rx);
		 if(mTXMenu != null)
			mTXMenu.setIcon(R.drawable.tx);
	}

	/**
	 * Each send is queued on the write thread, so network writes leave the UI thread and go out in
	 * call order.
	 */
	void write(String message) {
		mWriteThread.write(message);
	}

	public void sendAntenna(int station, int radio, int id, int txState, int rxState) {
		String command = mProtocol.makeAntenna(station, radio, id, txState, rxState);
		mWriteThread.write(command);
	}

	public void sendFunction(int station, int radio, int id, int state) {
		String command = mProtocol.makeFunction(station, radio, id, state);
		mWriteThread.write(command);
	}

	public void sendDirection(int rotator, int position, boolean stop) {
		String command = mProtocol.makeDirection(rotator, position, stop);
		mWriteThread.write(command);
	}

	/**
	 * Connects, posts CONNECTED, then loops forever posting each JSON value read; it ends only
	 * through an IOException, such as when onDestroy closes the stream.
	 */
	public class ReadThread extends Thread {
		public void run() {
			super.run();
			int instance = mThreadInstance;
			// mIo is assigned on this thread, and the write thread and onDestroy use it from
			// there.
			mIo = new NetworkIo(mHandler);
			String host = mPreferences.getString("server_address", "");
			int port = Integer.valueOf(mPreferences.getString("server_port", "12059"));
			// Blocks until connected; on failure start() has already posted the error, and the
			// thread ends.
			boolean retval = mIo.start(host, port);
			if(retval) {
				// Posted before any JSON, so the handler marks the connection before the first
				// value arrives.
				mHandler.sendEmptyMessage(Messages.CONNECTED);
				try {
					// If the activity was destroyed while connecting, the connection is closed unread.
					if(instance != mThreadInstance)
						mIo.getOutputStream().close();
					while(true) {
						if(mDebugLog != null)
							mDebugLog.log("Reading message");
						Object obj = mIo.readJson();
						if(mDebugLog != null)
							mDebugLog.log("Got message");
						Message msg = new Message();
						msg.what = Messages.JSON;
						msg.obj = obj;
						mHandler.sendMessage(msg);
					}
				} catch (IOException e) {
					// Errors caused by closing the stream in onDestroy belong to an older
					// generation and are not reported.
					if(instance == mThreadInstance) {
						Log.w(TAG, "Read failure ", e);
						mIo.sendUI(Messages.ERROR, R.string.read_error, e);
					}
				}
			}
		}
	}

	/**
	 * Owns a looper whose handler writes one queued string at a time to the socket.
	 */
	public class WriteThread extends Thread {
		private Handler mWriteHandler;

		public void run() {
			super.run();
			// Copied into a final local so the handler can compare it with the current generation
			// when a write fails.
			final int instance = mThreadInstance;
			try {
				Looper.prepare(); 
				mWriteHandler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						try {
						    if(msg.obj != null) {
						    	if(mDebugLog != null)
									mDebugLog.log("Writing message");
						    	// Written and flushed as given, with no line break added.
						    	mIo.write((String) msg.obj);
						    	if(mDebugLog != null)
									mDebugLog.log("Sent message");
						    }
						} catch(Exception e) {
							if(instance == mThreadInstance) {
								Log.w(TAG, "Write failure ", e);
								mIo.sendUI(Messages.ERROR, R.string.write_error, e);
							}
						}
					}
				};
				// Blocks until onDestroy quits this looper.
				Looper.loop();
			} catch (Exception e) {
			}
		}

		/**
		 * Posts the string as obj with what 0; a null message is skipped by the handler.
		 */
		void write(String message) {
			Message msg = mWriteHandler.obtainMessage(0, message);
			mWriteHandler.sendMessage(msg);
		}
	}
}
