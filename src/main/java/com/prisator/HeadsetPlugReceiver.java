/*
 * Whenever it receives a broadcast, asks AudioManager whether a wired headset is connected and
 * passes that answer to the listener given at construction.
 */
package com.prisator;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

public class HeadsetPlugReceiver extends BroadcastReceiver {
    private Listener listener;


    public HeadsetPlugReceiver(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Reports the current audio state rather than reading the intent's extras.
        listener.onHeadPhonePlugged(audioManager.isWiredHeadsetOn());
    }

    public interface Listener {

        void onHeadPhonePlugged(boolean plugged);
    }
}
