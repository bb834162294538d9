/*
 * Runs the screen for a voice call placed through the CallHelper singleton. onCreate creates the
 * helper and installs a listener that shows each step of the call in textTime, starts the call
 * timer, closes the screen when the call ends and offers a retry on error. The mute and speaker
 * buttons flip a flag, change their icon and pass the new state to the helper. While resumed, a
 * headset-plug receiver is registered and the audio mode is set for communication. onDestroy
 * notifies eventListener and puts the audio mode back to normal.
 */
package com.prisator.frgmnt;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisator.CallHelper;
import com.prisator.HeadsetPlugReceiver;
import com.prisator.PrisaTor;
import com.prisator.R;

public class FrgmtDial extends FrgmtBaseCall {

    // Dialog - Call
    private CallHelper callHelper;
    private ImageView imageMute;
    private ImageView imageSpeaker;
    // Call State
    private boolean isMute = false;

    /**
     * Set by the caller and told through onSDKClosed when this fragment is destroyed.
     */
    public PrisaTor.VideoCallSDKEventListener eventListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set up call helper
        setupCallHelper();
        // Read only after setupCallHelper, because CallHelper.create there builds the instance
        // getInstance returns.
        callHelper = CallHelper.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return createViews(R.layout.frgmt_customer_dial_sdk, inflater, container);
    }

    private View createViews(int layoutId, LayoutInflater inflater, ViewGroup container) {
        final View mView = inflater.inflate(layoutId, container, false);
        textTime = mView.findViewById(R.id.textTime);
        imageMute = mView.findViewById(R.id.imageMuteCall);
        imageSpeaker = mView.findViewById(R.id.imageSpeaker);
        ImageView imageEndCall = mView.findViewById(R.id.imageEndCall);
        imageEndCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doEndCall();
            }
        });
        imageMute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doMute();
            }
        });

        imageSpeaker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doSpeaker();
            }
        });

        return mView;
    }

    @Override
    // workaround implement to check the phone plug or unplug since broadcastreceiver for notification only invoked when
    // the broadcast was sent when it was registed. What if we go to backgroud and the state changed ?
    // hence, we have to use this check in onResume.
    public void onResume() {
        super.onResume();
        isOnResume = true;
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        // Registered again on each resume and removed in onPause, so register and unregister stay
        // paired.
        getActivity().registerReceiver(headsetPlugReceiver, intentFilter);
        AudioManager audioManager = (AudioManager) getActivity().getSystemService(Activity.AUDIO_SERVICE);
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(headsetPlugReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (eventListener != null) {
            eventListener.onSDKClosed();
        }

        AudioManager audioManager = (AudioManager) getActivity().getSystemService(Activity.AUDIO_SERVICE);
        audioManager.setMode(AudioManager.MODE_NORMAL);
    }

    @Override
    protected void connectToCallService() {
        // Passes the SIP and audio-recording permissions the call needs to the base class's
        // connect step.
        super.connectToCallServiceWithPemission(new String[]{Manifest.permission.USE_SIP, Manifest.permission.RECORD_AUDIO});
    }

    private void setupCallHelper() {
        CallHelper.create(getActivity(), false);
        CallHelper.getInstance().setCallListener(new CallHelper.CallListener() {
            @Override
            public void onStartRegister() {
                textTime.setText(getString(R.string.chat_dial_message_call_connecting_ipcc));
            }

            @Override
            public void onRegisterDone() {
                textTime.setText(getString(R.string.chat_dial_message_call_connected_ipcc));
            }

            @Override
            public void onCallConnected() {
                textTime.setText(getString(R.string.chat_dial_message_call_calling_ipcc));

            }

            @Override
            public void onStartCall() {
                // Shows "00:00" as the start value of the timer.
                textTime.setText(String.format("%02d:%02d", 0, 0));
                startCountCallTime();
            }

            @Override
            public void onEndCall() {
                // Ends the call on the helper before the dialog closes.
                callHelper.endCall();
                doCloseDialog();
            }

            @Override
            public void onCallError() {
                showTryAgainDialog();
            }
        });
    }

    /**
     * Flips isSpeakerOn, shows the matching icon and applies it; for example, false becomes true,
     * shows the speaker icon and turns the speaker on.
     */
    private void doSpeaker() {
        if (isSpeakerOn) {
            isSpeakerOn = false;
            imageSpeaker.setImageResource(R.drawable.ic_state_dial_not_spkear);
        } else {
            isSpeakerOn = true;
            imageSpeaker.setImageResource(R.drawable.ic_state_dial_speaker);
        }
        callHelper.enableSpeaker(isSpeakerOn);
    }

    /**
     * Flips isMute, swaps the icon and passes the new state to the helper.
     */
    private void doMute() {
        if (isMute) {

            isMute = false;
            imageMute.setImageResource(R.drawable.ic_state_dial_mute);

        } else {
            isMute = true;
            imageMute.setImageResource(R.drawable.ic_state_dial_unmute);
        }
        callHelper.mute(isMute);
    }

    /**
     * ACTION_HEADSET_PLUG is a sticky broadcast, so one delivery comes right after registering in
     * onResume; isOnResume skips that one. On later changes, isSpeakerOn is set to the plug state
     * and doSpeaker flips it, so plugging in (true) turns the speaker off and unplugging turns it
     * on.
     */
    HeadsetPlugReceiver headsetPlugReceiver = new HeadsetPlugReceiver(new HeadsetPlugReceiver.Listener() {
        @Override
        public void onHeadPhonePlugged(boolean isHeadPhoneOn) {
            if (isOnResume) {
                isOnResume = false;
                return;
            }

            isSpeakerOn = isHeadPhoneOn;
            doSpeaker();
        }
    });

}
