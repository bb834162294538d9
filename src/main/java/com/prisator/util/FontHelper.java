package com.prisator.util;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * Makes each asset font once and keeps it, so views sharing a font share one Typeface.
 */
public class FontHelper {
    private static FontHelper instance;
    private final HashMap<String, Typeface> typefaces = new HashMap<String, Typeface>();

    private FontHelper() {
    }

    public static FontHelper getInstance() {
        if (instance == null) {
            instance = new FontHelper();
        }
        return instance;
    }

    public Typeface getTypeFace(Context context, String name) {
        Typeface typeface = typefaces.get(name);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), name);
            typefaces.put(name, typeface);
        }
        return typeface;
    }
}
