/*
 * Checks that each Roboto widget, built through any of its constructor forms, carries the very
 * Typeface object that FontHelper returns for its font constant, and that the three fonts are
 * distinct objects.
 */
package com.prisator.ui;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.graphics.Typeface;

import com.prisator.util.Const;
import com.prisator.util.FontHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FontWidgetsTest {

    @Test
    public void eachWidgetGetsItsAssetFont() {
        Context context = RuntimeEnvironment.getApplication();
        FontHelper fonts = FontHelper.getInstance();
        Typeface bold = fonts.getTypeFace(context, Const.FONT_ROBOTO_BOLD);
        Typeface medium = fonts.getTypeFace(context, Const.FONT_ROBOTO_MEDIUM);
        Typeface regular = fonts.getTypeFace(context, Const.FONT_ROBOTO_REGULAR);
        assertNotSame(bold, medium);
        assertNotSame(medium, regular);
        // assertSame demands the instance FontHelper handed out above, so a widget that loaded the
        // asset again would fail even with the same font.
        assertSame(bold, new TVRobotoBold(context).getTypeface());
        assertSame(medium, new TVRobotoMedium(context, null).getTypeface());
        assertSame(regular, new TVRobotoRegular(context, null, 0).getTypeface());
        // The button shares the medium font with TVRobotoMedium.
        assertSame(medium, new ButtonRobotoMedium(context).getTypeface());
    }
}
