/*
 * Gives every screen that extends it a receiver that calls close() when a broadcast with the
 * action close_activitys arrives; close() finishes the activity, and a subclass may override it to
 * do more first.
 */
package com.alteto.jccube;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * A screen that closes when the user is logged out: MyAsyncTask broadcasts close_activitys.
 */
public class BaseActivity extends AppCompatActivity {

    private final BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            close();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate rather than onResume, so screens lower in the back stack also
        // close on the broadcast.
        registerReceiver(closeReceiver, new IntentFilter("close_activitys"));
    }

    @Override
    protected void onDestroy() {
        // Must pair with the registration in onCreate, or the receiver would keep the destroyed
        // activity alive.
        unregisterReceiver(closeReceiver);
        super.onDestroy();
    }

    public void close() {
        finish();
    }
}
