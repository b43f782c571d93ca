package com.unity3d.player;

import android.app.Activity;
import android.content.Intent;

/** Stand-in for Unity's player activity (the engine is not here): keeps the newest intent, as Unity's does. */
public class UnityPlayerActivity extends Activity {
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }
}
