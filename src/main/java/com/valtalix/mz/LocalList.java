/*
 * Lists the provider rows whose category and MMMFileType match the memoryType and fileType extras,
 * sorted by title ignoring case, each showing its title over its full path.
 */
package com.valtalix.mz;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.valtalix.mz.provider.ProviderConstants;

/** The indexed files of one storage (memoryType 0 phone, 1 SD card) and one file type, by name. */
public class LocalList extends Activity {
    private Cursor mCursor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.local_list);
        // A missing extra reads as 0, so a bare launch lists type 0 files of the phone.
        int memoryType = getIntent().getIntExtra("memoryType", 0);
        int fileType = getIntent().getIntExtra("fileType", 0);
        // _id is selected because the cursor adapter needs that column.
        mCursor = getContentResolver().query(ProviderConstants.CONTENT_URI,
                new String[] { "_id", "Title", "fullpath" }, "category = ? AND MMMFileType = ?",
                new String[] { String.valueOf(memoryType), String.valueOf(fileType) }, "UPPER(Title)");
        ((ListView) findViewById(R.id.local_list)).setAdapter(new SimpleCursorAdapter(this,
                android.R.layout.simple_list_item_2, mCursor, new String[] { "Title", "fullpath" },
                new int[] { android.R.id.text1, android.R.id.text2 }, 0));
    }

    @Override
    protected void onDestroy() {
        // The adapter reads the cursor while the screen lives, so it is closed only here; a null
        // query result is skipped.
        if (mCursor != null) mCursor.close();
        super.onDestroy();
    }
}
