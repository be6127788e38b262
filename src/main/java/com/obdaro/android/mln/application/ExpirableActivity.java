/*
 * Subclasses call super.onCreate first and then check isExpiring() before using anything the
 * loading screen provides, because the flag is set only inside this onCreate.
 */
package com.obdaro.android.mln.application;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.obdaro.android.mln.application.loading.AppLoadingActivity;

/**
 * An activity that needs the app to have loaded. Created before loading completed (the process
 * was restarted under it), it expires: it hands its intent to the loading screen and finishes, and
 * screens skip their work while {@link #isExpiring()}.
 */
public abstract class ExpirableActivity extends AppCompatActivity {
    private boolean expiring;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!MobileLocalNews.isLoadingComplete()) {
            expiring = true;
            // Copying the intent keeps its action, data and extras while setClass retargets it, so
            // the loading screen receives the request this activity was started with.
            startActivity(new Intent(getIntent()).setClass(this, AppLoadingActivity.class));
            finish();
        }
    }

    public boolean isExpiring() {
        return expiring;
    }
}
