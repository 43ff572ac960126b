/*
 * Writes each message as one line with a millisecond timestamp in front. Logging and closing both
 * lock the PrintStream, so lines from different threads do not interleave and the shared
 * SimpleDateFormat, which is not thread-safe, is only used inside the lock.
 */
package org.daldeto.AntennaSwitch;

import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class DebugLog
{
    private PrintStream mLogFile;
    private SimpleDateFormat mSimpleDateFormat;

    public DebugLog(FileOutputStream fos)
    {
        mLogFile = new PrintStream(fos);
        mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS ",
                Locale.US);
    }
    
    void log(String s)
    {
        synchronized(mLogFile)
        {
            // The format pattern ends in a space, which separates the timestamp from the message.
            s = mSimpleDateFormat.format(System.currentTimeMillis()) + s;
            mLogFile.println(s);
        }
    }

    void close()
    {
        synchronized(mLogFile)
        {
            mLogFile.close();
        }
    }
}
