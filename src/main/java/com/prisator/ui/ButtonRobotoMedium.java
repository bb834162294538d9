/*
 * Button that sets its own typeface when it is created. Every constructor ends in init, which
 * loads a font asset by name through the FontHelper singleton.
 */
package com.prisator.ui;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.prisator.util.Const;
import com.prisator.util.FontHelper;

public class ButtonRobotoMedium extends AppCompatButton {

    private static final String FONT_NAME = Const.FONT_ROBOTO_MEDIUM;

    public ButtonRobotoMedium(Context context) {
        super(context);
        init();
    }

    public ButtonRobotoMedium(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ButtonRobotoMedium(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // On API 15 (ICE_CREAM_SANDWICH_MR1) or lower it uses FONT_PHET instead of FONT_NAME.
        // Since init runs after super, this replaces any typeface set by XML attributes.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
            setTypeface(FontHelper.getInstance().getTypeFace(getContext(), Const.FONT_PHET));
        else
            setTypeface(FontHelper.getInstance().getTypeFace(getContext(), FONT_NAME));
    }
}
