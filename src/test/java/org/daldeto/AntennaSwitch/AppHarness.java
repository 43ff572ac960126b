/*
 * Drives MainActivity under Robolectric against a ServerSocket on the loopback address. The
 * constructor writes the address, the port and any extra settings into the default shared
 * preferences, so it must run before start. start then builds the activity, accepts its connection
 * and starts a daemon thread that parses each JSON object the app writes into the received queue.
 * Tests read messages with next, push server text with send, and find views by their text. send,
 * next, find and idle all advance the paused main looper in 10 ms steps, so work the app posts
 * runs while the test thread waits.
 */
package org.daldeto.AntennaSwitch;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.stringtree.json.JSONReader;

/**
 * Starts MainActivity against a ServerSocket on 127.0.0.1 that stands in for the server: it
 * collects what the app sends and writes server messages to it.
 */
class AppHarness
{
    /**
     * Several JSON objects joined with no separator: a 2 by 3 server grid, rotators R7 (long name,
     * stop) and R8, radio 1's configuration with a Yagi placed at row 1 column 2 and tied to
     * rotator 7, an unplaced additive Vert, a momentary and an alternate function, then rotator 7
     * at Position 100 with CCWLimit 10, which the app shows as 100 - 10 = 90°.
     */
    static final String STATION = "{\"Message\":\"Server\",\"Parameters\":{\"Name\":\"S\",\"Rows\":2,\"Columns\":3}}"
            + "{\"Message\":\"Rotators\",\"Parameters\":{\"Rotators\":[{\"Rotator\":7,\"ShortName\":\"R7\","
            + "\"LongName\":\"Rotator seven\",\"HasStop\":true},{\"Rotator\":8,\"ShortName\":\"R8\"}]}}"
            + "{\"Message\":\"Configuration\",\"Parameters\":{\"Station\":1,\"Radio\":1,\"LowerFrequency\":14000,"
            + "\"UpperFrequency\":14350,\"Antennas\":[{\"Antenna\":1,\"ShortName\":\"Yagi\",\"Row\":1,\"Column\":2,"
            + "\"Description\":[{\"Rotator\":7,\"Offset\":0}]},{\"Antenna\":2,\"ShortName\":\"Vert\",\"Additive\":true}],"
            + "\"Functions\":[{\"Function\":1,\"ShortName\":\"Amp\",\"Momentary\":true},"
            + "{\"Function\":2,\"ShortName\":\"Filt\",\"Alternate\":true}]}}"
            + "{\"Message\":\"Rotation\",\"Parameters\":{\"Rotator\":7,\"Position\":100,\"CCWLimit\":10,\"Rotation\":360}}";

    /**
     * Filled by the reader thread and drained by next; the blocking queue lets the two threads
     * share it without further locking.
     */
    final LinkedBlockingQueue<Map<Object, Object>> received = new LinkedBlockingQueue<Map<Object, Object>>();
    /** Counted down when the app's connection ends. */
    final CountDownLatch ended = new CountDownLatch(1);
    ActivityController<MainActivity> controller;
    MainActivity activity;
    private ServerSocket mListener;
    /**
     * Stays null until start accepts a connection, which is why close checks it.
     */
    private Socket mSocket;
    private Writer mOut;

    /** Settings as key, value pairs; booleans as Boolean. */
    AppHarness(Object... settings) throws Exception
    {
        // Port 0 lets the system pick a free port, and a backlog of 1 is enough for the app's
        // single connection.
        mListener = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        // The port is stored as a string preference, so extra settings passed as strings use the
        // same form.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("server_address", "127.0.0.1")
                .putString("server_port", "" + mListener.getLocalPort());
        // Settings come in key, value pairs: an odd count throws ArrayIndexOutOfBoundsException on
        // the last key, and a value that is neither Boolean nor String throws ClassCastException.
        for (int i = 0; i < settings.length; i += 2)
            if (settings[i + 1] instanceof Boolean)
                editor.putBoolean((String) settings[i], (Boolean) settings[i + 1]);
            else
                editor.putString((String) settings[i], (String) settings[i + 1]);
        // commit writes synchronously, so the values are there when start builds the activity.
        editor.commit();
    }

    /** Starts the app and takes its connection. */
    AppHarness start(String qualifiers) throws Exception
    {
        // Qualifiers such as "land" or "w800dp-h800dp" must be set before the activity is built,
        // because they choose the resources it inflates.
        if (qualifiers != null)
            RuntimeEnvironment.setQualifiers(qualifiers);
        // setup runs the activity through create, start and resume, during which the app opens its
        // connection.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // accept throws SocketTimeoutException if the app has not connected within 5 seconds.
        mListener.setSoTimeout(5000);
        final Socket socket = mSocket = mListener.accept();
        mOut = new OutputStreamWriter(socket.getOutputStream(), "UTF-8");
        Thread reader = new Thread()
        {
            @SuppressWarnings("unchecked")
            public void run()
            {
                try
                {
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
                    JSONReader json = new JSONReader();
                    // Reads until the stream ends or a parse fails; either exception leaves the
                    // loop and counts down ended, which tests await to see the connection close.
                    while (true)
                        received.add((Map<Object, Object>) json.read(in));
                }
                catch (Exception e)
                {
                    ended.countDown();
                }
            }
        };
        // A daemon thread, so a read still blocked at the end of a test cannot keep the test JVM
        // running.
        reader.setDaemon(true);
        reader.start();
        return this;
    }

    /** Starts the app, answers its Hello with STATION and a State. */
    AppHarness station(String state) throws Exception
    {
        start(null);
        // The first message is taken as the app's Hello without being checked, and STATION and the
        // State then go out in a single write.
        next();
        send(STATION + state(state));
        return this;
    }

    static String state(String antennasAndFunctions)
    {
        // state("") gives {"Message":"State","Parameters":{"Station":1,"Radio":1}} with no
        // trailing comma; any other text is joined after a comma.
        return "{\"Message\":\"State\",\"Parameters\":{\"Station\":1,\"Radio\":1"
                + (antennasAndFunctions.isEmpty() ? "" : ",") + antennasAndFunctions + "}}";
    }

    void send(String messages) throws Exception
    {
        mOut.write(messages);
        mOut.flush();
        // The 600 ms of idling gives the app time to read the message and apply it on the main
        // looper before the test looks.
        idle(600);
    }

    void close() throws Exception
    {
        // The listener closes first; closing the accepted socket then ends the app's stream, which
        // it reports as a read error.
        mListener.close();
        if (mSocket != null)
            mSocket.close();
    }

    /** The next message from the app, its Parameters under "Parameters". */
    Map<Object, Object> next() throws Exception
    {
        // 300 rounds of a 10 ms poll plus 10 ms of idling: about 6 seconds before the test fails.
        for (int i = 0; i < 300; i++)
        {
            Map<Object, Object> message = received.poll(10, TimeUnit.MILLISECONDS);
            if (message != null)
                return message;
            idle(10);
        }
        throw new AssertionError("The app sent nothing");
    }

    @SuppressWarnings("unchecked")
    static Map<Object, Object> params(Map<Object, Object> message)
    {
        return (Map<Object, Object>) message.get("Parameters");
    }

    static void idle(int ms) throws Exception
    {
        // Counts up in steps of 10 ms, so idle(5) runs one step and idle(0) none. Each step sleeps
        // in real time for the socket threads, then moves the paused main looper on by the same 10
        // ms.
        for (int i = 0; i < ms; i += 10)
        {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /** The action bar item with the given title. */
    static View menu(android.app.Activity activity, String title)
    {
        // Matches content descriptions instead of text, which is how action bar items such as
        // "Settings", "TX" and "RX" are found.
        return find(activity.getWindow().getDecorView(), title, true);
    }

    static ButtonsFragment station1(MainActivity activity)
    {
        // Throws ClassCastException if another fragment type holds R.id.station1_buttons, and
        // returns null if none does.
        return (ButtonsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.station1_buttons);
    }

    /** The visible view whose text is the given one. */
    View find(String text) throws Exception
    {
        // A short idle first lets pending layout and posted updates run before the search.
        idle(50);
        View view = find(activity.getWindow().getDecorView(), text, false);
        assertNotNull("no view shows " + text, view);
        return view;
    }

    static View find(View view, String text, boolean description)
    {
        // Depth-first, returning the first match in child order. Only shown TextViews count, so
        // invisible or hidden buttons are skipped, and a null content description compares as the
        // text "null".
        if (view instanceof android.widget.TextView && view.isShown()
                && text.equals(String.valueOf(description ? view.getContentDescription() : ((android.widget.TextView) view).getText())))
            return view;
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
            {
                View found = find(((android.view.ViewGroup) view).getChildAt(i), text, description);
                if (found != null)
                    return found;
            }
        return null;
    }
}
