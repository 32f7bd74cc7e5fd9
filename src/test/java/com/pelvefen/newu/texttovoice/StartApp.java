package com.pelvefen.newu.texttovoice;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.File;
import java.nio.file.Files;

/**
 * The app's start on Robolectric, not a test: mvn -q test -Dtest=StartApp -Dpdf=FILE. It does the
 * device's part: puts FILE in the Download folder, launches MainActivity, taps FILE's row, launches
 * the Main2Activity that the tap asked for and presses Speak.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        File pdf = new File(System.getProperty("pdf"));
        File download = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        download.mkdirs();
        Files.copy(pdf.toPath(), new File(download, pdf.getName()).toPath());
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ListView list = MainActivityTest.list(main);
        for (int i = 0; i < list.getCount(); i++) {
            System.out.println("Listed: " + list.getItemAtPosition(i));
            if (pdf.getName().equals(list.getItemAtPosition(i))) {
                list.performItemClick(null, i, i);
            }
        }
        Main2Activity reader = Robolectric.buildActivity(Main2Activity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        reader.findViewById(R.id.speak).performClick();
        System.out.println("Spoken: " + shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
    }
}
