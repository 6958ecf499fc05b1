package com.google.firebase.messaging;

import android.content.Intent;

/** Stand-in for Firebase messaging's EnhancedIntentService: each service handles the intents sent to it. */
public abstract class h_2 {
    public abstract void handleIntent(Intent intent);
}
