/*
 * Builds a Button with the given label, text color and background color and no padding;
 * setTextSize treats fontSize as scaled pixels.
 */
package com.dm.sdk.util;

import android.content.Context;
import android.widget.Button;

public class ButtonFactory {
    public static Button createButton(Context context, String text, float fontSize, int textColor, int backgroundColor) {
        Button button = new Button(context);
        button.setText(text);
        button.setTextColor(textColor);
        button.setTextSize(fontSize);
        button.setPadding(0, 0, 0, 0);
        button.setBackgroundColor(backgroundColor);

        return button;
    }
}
