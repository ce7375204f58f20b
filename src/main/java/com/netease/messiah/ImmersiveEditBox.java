package com.netease.messiah;

import android.content.Context;
import android.widget.EditText;

/**
 * The edit box that ImmersiveEditText places over the game at the engine's coordinates.
 */
public class ImmersiveEditBox extends EditText {
    public ImmersiveEditBox(Context context) {
        super(context);
    }
}
