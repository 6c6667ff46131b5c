/*
 * Plain AppCompatActivity subclass that adds no behaviour of its own.
 */
package com.mimero.crypviser.cvuicommon;

import android.support.v7.app.AppCompatActivity;

public class CVBaseActivity extends AppCompatActivity {
}
