/*
 * Checks MainActivity against real files in Robolectric's Download folder: which names are listed,
 * which path a tap sends, and that a missing folder gives an empty list.
 */
package com.pelvefen.newu.texttovoice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final File download = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

    static ListView list(MainActivity activity) {
        // The activity's content is a bare ListView, so it is the first child of
        // android.R.id.content.
        return (ListView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void listsThePdfsInDownloadAndOpensTheOneTapped() throws Exception {
        download.mkdirs();
        for (String name : new String[] {"a.pdf", "b.pdf", "notes.txt"}) {
            new File(download, name).createNewFile();
        }
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ListView list = list(activity);
        // notes.txt fails the .pdf filter; order is not asserted because listFiles gives no fixed
        // order.
        assertEquals(2, list.getCount());
        assertEquals(new HashSet<>(Arrays.asList("a.pdf", "b.pdf")),
                new HashSet<>(Arrays.asList(list.getItemAtPosition(0), list.getItemAtPosition(1))));
        list.performItemClick(null, 1, 1);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Main2Activity.class.getName(), started.getComponent().getClassName());
        assertEquals(new File(download, (String) list.getItemAtPosition(1)).getAbsolutePath(),
                started.getStringExtra("path"));
    }

    @Test
    public void missingDownloadFolderGivesEmptyList() {
        // File.delete removes only an empty folder, so this relies on the folder holding no files.
        download.delete();
        assertEquals(0, list(Robolectric.setupActivity(MainActivity.class)).getCount());
    }
}
