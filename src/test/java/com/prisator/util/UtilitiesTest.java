/*
 * Covers small helpers under Robolectric: the log tag and prefix format, HMAC-SHA1 and MD5 against
 * fixed expected values, the move-and-scale animation in its forward and reversed forms, and the
 * wired-headset receiver.
 */
package com.prisator.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;

import com.prisator.CallHelper;
import com.prisator.HeadsetPlugReceiver;

import java.security.SignatureException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {

    @Test
    public void logUtilPrefixesTheTag() {
        // Clearing first makes entries 0 and 1 the two lines logged here.
        ShadowLog.clear();
        LogUtil.d("net", "up");
        LogUtil.w("plain");
        // Every entry uses the MQLog tag; a tag passed in becomes a bracketed prefix of the
        // message, and the one-argument form writes the message alone.
        assertEquals("MQLog", ShadowLog.getLogs().get(0).tag);
        assertEquals("[net] up", ShadowLog.getLogs().get(0).msg);
        assertEquals("plain", ShadowLog.getLogs().get(1).msg);
    }

    @Test
    public void hmacAndMd5() throws Exception {
        assertEquals("3nybhbi3iqa8ino29wqQcBydtNk=", SecurityUtils.hmac("The quick brown fox jumps over the lazy dog", "key"));
        try {
            // A null key must surface as the checked SignatureException, not as an unchecked
            // exception.
            SecurityUtils.hmac("name", null);
            fail();
        } catch (SignatureException expected) {
        }
        // The expected digest is 32 lowercase hex characters.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", CallHelper.md5("abc"));
    }

    @Test
    public void moveViewWithScaleAndReverse() {
        // A quarter of the way through, the reversed curve reports three quarters; the tolerance
        // is zero.
        assertEquals(0.75f, new AnimationUtils.ReverseInterpolator().getInterpolation(0.25f), 0f);
        View view = new View(Robolectric.buildActivity(Activity.class).setup().get());
        AnimationUtils.MoveViewModel model = new AnimationUtils.MoveViewModel();
        model.setV(view);
        model.setFromWidthHeight(100, 200);
        model.setToWidthHeight(50, 50);
        model.setFromXAndY(8, 24);
        model.setToXAndY(0, 0);
        AnimationUtils.moveViewWithScale(model);
        Animation forward = view.getAnimation();
        // Forward runs 400 ms as a set of two animations; setting isReversed gives 300 ms with
        // ReverseInterpolator.
        assertEquals(400, forward.getDuration());
        assertEquals(2, ((AnimationSet) forward).getAnimations().size());
        model.isReversed = true;
        AnimationUtils.moveViewWithScale(model);
        assertEquals(300, view.getAnimation().getDuration());
        assertTrue(view.getAnimation().getInterpolator() instanceof AnimationUtils.ReverseInterpolator);
    }

    @Test
    public void headsetReceiverReportsTheWiredState() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The flag starts at null, so assertTrue fails by unboxing if the callback never runs.
        final Boolean[] plugged = {null};
        HeadsetPlugReceiver receiver = new HeadsetPlugReceiver(on -> plugged[0] = on);
        ((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE)).setWiredHeadsetOn(true);
        // The intent carries no extras, so the true expected below rests on the AudioManager flag
        // set just before.
        receiver.onReceive(activity, new Intent(Intent.ACTION_HEADSET_PLUG));
        assertTrue(plugged[0]);
    }
}
