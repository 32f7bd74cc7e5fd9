/*
 * Shows the screen inflated from the activity_main4 layout and keeps no state of its own.
 */
package com.pelvefen.newu.texttovoice;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class Main4Activity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main4);
    }
}
