/*
 * Shows the operation guide screen by inflating its layout, with no state, requests or click
 * handling.
 */
package com.example.xgx.qzparking;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class OperationguideActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_operationguide);
    }
}
