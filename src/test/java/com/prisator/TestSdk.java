package com.prisator;

import java.lang.reflect.Constructor;

/**
 * Gives each test a new PrisaTor, as a freshly started host app has.
 */
public final class TestSdk {
    private TestSdk() {
    }

    public static void reset() throws Exception {
        Constructor<PrisaTor> constructor = PrisaTor.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        PrisaTor.instance = constructor.newInstance();
    }
}
