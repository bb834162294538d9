package com.prisator;

import android.content.res.Resources;

public class UIHelper {

    /**
     * Converts dp to pixels by the display density, e.g. 8 dp at density 2.0 gives 16 px.
     */
    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
