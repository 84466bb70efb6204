/*
 * A Timber debug tree that keeps normal log output and also appends each message to
 * MemoryZoneLog.txt in the app's files directory. Each appended line is "date time tag: message"
 * followed by a newline, with date and time formatted by DateFormatter. The throwable is not
 * written to the file.
 */
package com.valtalix.mz.utils;

import android.content.Context;

import com.valtalix.mz.BaseApp;
import com.valtalix.mz.ui.uiutils.DateFormatter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.io.IOUtils;

import timber.log.Timber;

public class FileLogger extends Timber.DebugTree {
  @Override
  protected void log(int priority, String tag, String message, Throwable t) {
    super.log(priority, tag, message, t);
    String currentLog =
        DateFormatter.getInstance().getDateForDisplayBackupListFormat(System.currentTimeMillis())
            + " "
            + DateFormatter.getInstance().getTime(System.currentTimeMillis())
            + " "
            + tag
            + ": "
            + message
            + "\n";
    File file = new File(BaseApp.getContext().getFilesDir(), "MemoryZoneLog.txt");
    // A missing log file is created first. If creation fails, the message is skipped for the file
    // and only logged normally.
    if (file.exists()) writeMessageIntoLogFile(currentLog);
    else {
      try {
        file.createNewFile();
        writeMessageIntoLogFile(currentLog);
      } catch (IOException io) {
        io.printStackTrace();
      }
    }
  }

  private void writeMessageIntoLogFile(String currentLog) {
    FileOutputStream outputStream = null;
    try {
      // Opens the file in append mode for each message, so earlier lines are kept. Text is encoded
      // with the platform default charset.
      outputStream = BaseApp.getContext().openFileOutput("MemoryZoneLog.txt", Context.MODE_APPEND);
      outputStream.write(currentLog.getBytes());

    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (outputStream != null) {
        try {
          outputStream.close();
        } catch (Exception e) {
          e.printStackTrace();
        }
        IOUtils.closeQuietly(outputStream);
      }
    }
  }
}
