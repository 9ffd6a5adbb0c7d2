/*
 * Text button whose text colors and background come from theme resources that are built once and
 * cached in static ThemeUtils fields, so later buttons reuse them.
 */
package com.fenbemex.widgets;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

import libs.IconRes;
import libs.ThemeUtils;
import libs.ViewUtils;

public class MiButton extends TextView {
    public MiButton(Context context) {
        this(context, null);
    }

    public MiButton(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        ColorStateList buttonTextColors = ThemeUtils.buttonTextColors;
        if (buttonTextColors == null) {
            int textNormalColor = ThemeUtils.getColor("TEXT_BUTTON", "#000000");
            int textActivatedColor = ThemeUtils.getColor("TEXT_BUTTON_INVERSE", "#000000");
            // The normal state uses TEXT_BUTTON and the other four states all use
            // TEXT_BUTTON_INVERSE; "#000000" is the fallback passed for both keys.
            buttonTextColors = ThemeUtils.createColorStates(textNormalColor, textActivatedColor, textActivatedColor, textActivatedColor, textActivatedColor);
            ThemeUtils.buttonTextColors = buttonTextColors;
        }
        setTextColor(buttonTextColors);
        StateListDrawable buttonBackgroundDrawable = ThemeUtils.falseState;
        if (buttonBackgroundDrawable == null) {
            buttonBackgroundDrawable = ThemeUtils.createStateList(ThemeUtils.getDrawable(IconRes.btn_dialog, false, false), ThemeUtils.getDrawable(IconRes.btn_dialog_pressed, true, false), null, null, true);
            ThemeUtils.falseState = buttonBackgroundDrawable;
        }
        // The cached drawable is shared by all buttons, so each view is given the result of
        // copyDrawable rather than the cached object itself.
        ViewUtils.setBackground(this, ThemeUtils.copyDrawable(buttonBackgroundDrawable));
    }
}
