/*
 * Mirrors every Timber log call to logcat and appends a timestamped copy to a text file in the
 * app's private files directory. A static volatile flag, shared by all instances, pauses the file
 * writes while a background thread trims that file. During the trim, logged lines reach only
 * logcat. The trim copies the file's tail through file channels into a temporary file and then
 * swaps that file in for the original. The flag is cleared when the thread ends, whether or not a
 * trim took place.
 */
package app.backup2;

import android.content.Context;

import com.valtalix.mz.BaseApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

import app.util.DateFormatter;

import org.apache.commons.io.IOUtils;

import timber.log.Timber;

public class FileDebugTree extends Timber.DebugTree {
    /**
     * Static, so one trim pauses file output from every instance. Volatile, so logging threads see
     * the value the trim thread writes.
     */
    private static volatile boolean disabled = false;
    private String dateFormat = "yyyy/MM/dd HH:mm:ss a";

    static void setDisabled(boolean disabled) {
        FileDebugTree.disabled = disabled;
    }

    /**
     * Trims the log file in the background, keeping only its last 5 MB once it exceeds 15 MB.
     */
    public static void trimLogFile() {
        // Set before the thread starts, so file writes stop at once and stay off until the thread
        // clears the flag.
        disabled = true;
        Thread thread = new Thread() {
            @Override
            public void run() {
                FileInputStream fileInputStream = null;
                FileOutputStream outputStream = null;
                java.nio.channels.FileChannel outChannel = null;
                FileChannel inChannel = null;
                File inputFile = new File(BaseApp.getAppContext().getFilesDir(), "MemoryZoneLog.txt");
                if (inputFile.exists() && inputFile.length() > (1024 * 1024 * 15)) {
                    File outputFile = new File(BaseApp.getAppContext().getFilesDir(), "tempMemoryZoneLog.txt");
                    if (outputFile.exists()) {
                        outputFile.delete();
                    }
                    try {
                        fileInputStream = new FileInputStream(inputFile);
                        outputStream = new FileOutputStream(outputFile);

                        inChannel = fileInputStream.getChannel();
                        outChannel = outputStream.getChannel();
                        long size = inChannel.size();
                        // Start of the tail to keep. For a 20 MB file it is 15 MB, and the size
                        // check above keeps it positive.
                        long position = size - (5 * 1024 * 1024L);
                        // transferTo may move fewer bytes than asked, so the loop advances by each
                        // returned count until it reaches the end.
                        while (position < size)
                            position += inChannel.transferTo(position, size - position, outChannel);
                    } catch (IOException e) {
                        e.printStackTrace();
                        // Deleting the partial copy makes the swap below skip, so the original log
                        // is left untouched.
                        if (outputFile.exists()) {
                            outputFile.delete();
                        }
                    } finally {
                        IOUtils.closeQuietly(outChannel);
                        IOUtils.closeQuietly(outputStream);
                        IOUtils.closeQuietly(inChannel);
                        IOUtils.closeQuietly(fileInputStream);
                    }
                    // The original is replaced only when a finished copy exists.
                    if (outputFile.exists()) {
                        inputFile.delete();
                        outputFile.renameTo(inputFile);
                    }
                }
                // Also reached when the file was small or absent, so file logging resumes in every
                // case.
                FileDebugTree.setDisabled(false);
            }
        };
        thread.start();
    }

    private void append(String logLine) {
        FileOutputStream fileOutputStream = null;
        try {
            // MODE_APPEND adds to the end of the file instead of overwriting it.
            fileOutputStream = BaseApp.getAppContext().openFileOutput("MemoryZoneLog.txt", Context.MODE_APPEND);
            fileOutputStream.write(logLine.getBytes());
            fileOutputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            IOUtils.closeQuietly(fileOutputStream);
        }

    }

    @Override
    protected void log(int priority, String tag, String message, Throwable t) {
        message = "MemoryZoneLog " + message;
        // Called before the flag check, so logcat gets the line even while file writes are paused.
        super.log(priority, tag, message, t);
        if (disabled) {
            return;
        }
        // Each call writes one line: date, time, tag, a colon, then the prefixed message.
        String logLine = DateFormatter.getInstance().formatShortDate(System.currentTimeMillis()) + " " + DateFormatter.getInstance().formatTime(System.currentTimeMillis()) + " " + tag + ": " + message + "\n";
        File logFile = new File(BaseApp.getAppContext().getFilesDir(), "MemoryZoneLog.txt");
        if (logFile.exists()) {
            append(logLine);
        } else {
            try {
                // If creating the file fails, this line is dropped after the stack trace is
                // printed.
                logFile.createNewFile();
                append(logLine);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
