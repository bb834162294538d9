/*
 * Checks PrisaTor's config switching, its user-info handling, and that every show method refuses
 * to run before init. Each test starts from a new singleton, so an init or config left by an
 * earlier test cannot make the refusals vanish.
 */
package com.prisator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;

import com.prisator.configs.LiveConfig;
import com.prisator.configs.SandboxConfig;
import com.prisator.model.UserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PrisaTorTest {

    @Before
    public void freshSdk() throws Exception {
        // reset() builds a new instance through the private constructor by reflection. Without it,
        // an earlier init would let the show calls succeed, and fail() would trip.
        TestSdk.reset();
    }

    @Test
    public void configChoiceAndUserInfo() {
        PrisaTor sdk = PrisaTor.instance;
        LiveConfig live = new LiveConfig(new String[]{"http://a/"}, "proxy", "domain", "app", "https://chat", "/c", "1", "2", "key", false);
        sdk.setLiveConfig(live);
        assertSame(live, sdk.getConfig());
        // The ten-argument LiveConfig takes no account id and leaves accountId as the empty
        // string.
        assertEquals("", live.accountId);
        sdk.setDefaultDomain("other.proxy");
        // setDefaultDomain rewrites sipProxy on the config currently in use.
        assertEquals("other.proxy", sdk.getConfig().sipProxy);

        SandboxConfig sandbox = new SandboxConfig(new String[]{"http://b/"}, "acc-1", "proxy", "https://chat", "/c", "1", "2", "key", true);
        sdk.setSanboxConfig(sandbox);
        // The sandbox constructor carries an account id, so switching configs exposes it through
        // getConfig.
        assertEquals("acc-1", sdk.getConfig().accountId);
        sdk.useDefaultSandBoxConfig();
        assertTrue(sdk.getConfig() instanceof SandboxConfig);
        sdk.useDefaultLiveConfig();
        assertTrue(sdk.getConfig() instanceof LiveConfig);

        UserInfo held = sdk.getUserInfo();
        sdk.setUserInfo("An", "an@example.com", "0901");
        // The held reference sees the new values, so the three-string setter mutates the existing
        // object rather than replacing it.
        assertSame(held, sdk.getUserInfo());
        assertEquals("An", held.getUsername());
        assertEquals("an@example.com", held.getEmail());
        assertEquals("0901", held.getPhoneNumber());
        UserInfo other = new UserInfo("B", "b@example.com", "0902");
        sdk.setUserInfo(other);
        assertSame(other, sdk.getUserInfo());
    }

    @Test
    public void showMethodsNeedInit() throws Exception {
        PrisaTor sdk = PrisaTor.instance;
        try {
            sdk.showChatView("t");
            fail();
        } catch (InitSDKExeption expected) {
        }
        try {
            sdk.showChatView("org", "t");
            fail();
        } catch (InitSDKExeption expected) {
        }
        try {
            sdk.showCallFragment("alice", null);
            fail();
        } catch (InitSDKExeption expected) {
        }
        try {
            sdk.showVideoCallFragment("alice", null);
            fail();
        } catch (InitSDKExeption expected) {
        }
        // Once init has a fragment manager and an activity, the same call that threw above returns
        // normally.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        sdk.init(activity.getFragmentManager(), activity);
        sdk.showChatView("t");
    }
}
