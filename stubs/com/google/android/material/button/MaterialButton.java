package com.google.android.material.button;

import android.content.Context;
import android.widget.Button;

/** Stand-in for Material's MaterialButton: field w is its checked state. */
public class MaterialButton extends Button {
    public boolean w;

    public MaterialButton(Context context) {
        super(context);
    }
}
