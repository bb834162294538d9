/*
 * Text view that applies a bold font asset in every constructor by calling init after the
 * superclass constructor.
 */
package com.prisator.ui;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.prisator.util.Const;
import com.prisator.util.FontHelper;

public class TVRobotoBold extends AppCompatTextView {
    private static final String FONT_NAME = Const.FONT_ROBOTO_BOLD;

    public TVRobotoBold(Context context) {
        super(context);
        init();
    }

    public TVRobotoBold(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TVRobotoBold(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // The comparison is inclusive, so API 15 itself still gets FONT_PHET. Only later levels
        // load FONT_ROBOTO_BOLD through the FontHelper singleton.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
            setTypeface(FontHelper.getInstance().getTypeFace(getContext(), Const.FONT_PHET));
        else
            setTypeface(FontHelper.getInstance().getTypeFace(getContext(), FONT_NAME));
    }
}
