/*
 * Sends debug, warn and error messages to logcat and also appends them to a log file on the
 * device. The file is opened lazily on the first write and named from the current timestamp.
 * closeLogFile hands the file back and clears the shared state, so the next write starts a new
 * file. All access to logStream and logFile happens inside a synchronized block on tag. Write
 * failures are printed and swallowed, so logging calls never throw to their callers.
 */
package com.callatec.util;

import android.util.Log;

import com.callatec.OpentachApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class FileLogger {
	/**
	 * Also serves as the lock object for every block that reads or replaces logStream or logFile.
	 */
	private static String tag= "Opentach";
   
    private static PrintStream logStream;
    private static File logFile;

    
    private static void openLogFile() throws IOException {
        synchronized (tag) {
            if (logStream == null) {
            	Log.i(tag, "creando fichero ");
                DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
                Log.i(tag, "creando fichero "+getLogDirectory()+"/"+dateFormat.format(new Date()) + ".log" );
                // The name has seconds resolution; reopening within the same second reuses the
                // name and appends to that file, so a log just closed for sending keeps its lines.
                logFile = new File(getLogDirectory(), dateFormat.format(new Date()) + ".log");
                if (!logFile.exists()) {
                	boolean created = logFile.createNewFile();
                	Log.i(tag, "creado "+created );
                }
                // Opens in append mode, so a file that already has this name is extended rather
                // than truncated.
                logStream = new PrintStream(new FileOutputStream(logFile, true));
            } else {
                // When the stream is already open, output written so far is flushed and nothing
                // else changes.
                logStream.flush();
            }
        }
    }

    private static void writeLog(int type, String message) {
        try {
            // Under the lock of closeLogFile, so the stream cannot be closed between the two.
            synchronized (tag) {
                openLogFile();
                logStream.printf("%s\n", message);
            }
        } catch (Throwable e) {
            // Catching Throwable means a full disk or missing directory never propagates into the
            // code that was only trying to log.
            e.printStackTrace();
        }
    }
    
    public static void debug(String message) {
            Log.d(tag, message);
            writeLog(Log.DEBUG,message);
    }

    /**
     * The stack trace of t is written to the file on the lines after the message.
     */
    public static void error(String message,
                      Throwable t) {
	        Log.e(tag, message, t);
	        writeLog(Log.ERROR, message
                    + "\n"
                    + android.util.Log.getStackTraceString(t));
    }

    /**
     * Closes the current log file and returns it, or null when there is none or it is empty.
     */
    public static File closeLogFile() {
        synchronized(tag) {
                File fileToReturn = null;
                try {
                        if (logStream == null)
                                return null;

                        logStream.flush();
                        logStream.close();
                        // Clearing both fields makes the next openLogFile create a new timestamped
                        // file instead of reusing the closed stream.
                        logStream = null;
                        fileToReturn = logFile;
                        logFile = null;
                        // An empty file is not returned, but it stays on disk.
                        if (fileToReturn.length() == 0) {
                            return null;
                        }
                } catch (Throwable e) {
                        return null;
                }
                return fileToReturn;
        }
    }

    public static void warn(String message) {
            Log.w(tag, message);
            writeLog(Log.WARN, message);
    }

    public static File getLogDirectory() {
        // getExternalFilesDir returns null when shared storage is unavailable; internal storage is
        // used in that case.
        File file = OpentachApplication.getInstance().getExternalFilesDir(null);
        if (file == null) {
            file = OpentachApplication.getInstance().getFilesDir();
        }
        return file;
    }
}
