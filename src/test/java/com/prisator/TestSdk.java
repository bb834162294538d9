package com.prisator;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.os.Looper;

import java.lang.reflect.Constructor;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import accountapi.AccountApiServer;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

/**
 * Gives each test a new PrisaTor inited on a new host Activity, as a freshly started host app has,
 * and waits for work that other threads post to the main looper.
 */
public final class TestSdk {
    private TestSdk() {
    }

    public static void reset() throws Exception {
        Constructor<PrisaTor> constructor = PrisaTor.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        PrisaTor.instance = constructor.newInstance();
    }

    /**
     * A new SDK inited on a new Activity that holds the given permissions.
     */
    public static Activity host(String... permissions) throws Exception {
        reset();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(permissions);
        PrisaTor.instance.init(activity.getFragmentManager(), activity);
        return activity;
    }

    /**
     * Runs the main looper, with its clock, until the condition holds; fails after ten seconds.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T shown(Activity activity, Class<T> type) {
        shadowOf(Looper.getMainLooper()).idle();
        List<Fragment> fragments = activity.getFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (type.isInstance(fragment)) {
                return (T) fragment;
            }
        }
        return null;
    }

    /**
     * Whether a line starting with this text went to android.util.Log.
     */
    public static boolean logged(String start) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.startsWith(start)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The account API replacement under the key "secret", on a free port for each test.
     */
    public static final class Api extends ExternalResource {
        private final String[] sbcs;
        public AccountApiServer server;

        public Api(String... sbcs) {
            this.sbcs = sbcs;
        }

        @Override
        protected void before() throws Throwable {
            server = AccountApiServer.start(0, "secret", sbcs);
        }

        @Override
        protected void after() {
            server.stop();
        }
    }
}
