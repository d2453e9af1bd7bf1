/*
 * Closes itself as soon as it is created, so it shows no content.
 */
package com.quanevik.hidemaster.ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class TransparentUI extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
