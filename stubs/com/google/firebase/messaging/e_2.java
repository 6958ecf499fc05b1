package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;

/** Stand-in for Firebase messaging's preference helper: its shared preferences file. */
public final class e_2 {
    public static SharedPreferences x(Context context) {
        return context.getSharedPreferences("com.google.firebase.messaging", Context.MODE_PRIVATE);
    }
}
