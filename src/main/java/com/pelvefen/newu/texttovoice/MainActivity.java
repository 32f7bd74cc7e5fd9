/*
 * Lists each file ending in .pdf in the public Download folder as a plain one-line row, and on a
 * tap starts Main2Activity with that file's absolute path in the "path" extra. The names shown and
 * the files opened come from the same array, so a row's position picks its file directly.
 */
package com.pelvefen.newu.texttovoice;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.io.FilenameFilter;

public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView list = new ListView(this);
        setContentView(list);
        File download = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File[] found = download.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                // The match is case-sensitive, so a file named report.PDF is not listed.
                return name.endsWith(".pdf");
            }
        });
        // listFiles gives null where the Download folder is missing, and then the list is empty.
        final File[] pdfs = found == null ? new File[0] : found;
        String[] names = new String[pdfs.length];
        for (int i = 0; i < pdfs.length; i++) {
            names[i] = pdfs[i].getName();
        }
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MainActivity.this, Main2Activity.class);
                // position indexes pdfs directly, which holds because the adapter was built from
                // names filled in the same order.
                intent.putExtra("path", pdfs[position].getAbsolutePath());
                startActivity(intent);
            }
        });
    }
}
