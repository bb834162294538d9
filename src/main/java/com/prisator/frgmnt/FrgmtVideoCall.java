/*
 * Runs a video call screen on top of the shared call helper: onCreate registers the call listener
 * and prepares video rendering, then view creation wires the end-call, mute and camera-switch
 * buttons and hands the render and capture surfaces to the helper. Helper callbacks update the
 * status text. Once the call starts, the timer runs, the speaker is set, and after a short delay
 * the capture preview shrinks into the top-left corner and is sized to the sent video's aspect
 * ratio. Resume and pause bind and unbind the video views and register or drop a headset receiver
 * that toggles the speaker. Destroy notifies the SDK listener and restores normal audio mode.
 */
package com.prisator.frgmnt;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prisator.CallHelper;
import com.prisator.HeadsetPlugReceiver;
import com.prisator.PrisaTor;
import com.prisator.R;
import com.prisator.UIHelper;
import com.prisator.util.AnimationUtils;
import com.prisator.util.Const;
import com.prisator.util.LogUtil;

import java.io.IOException;

import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCallParams;
import org.linphone.core.LinphoneCore;
import org.linphone.core.VideoSize;
import org.linphone.mediastream.Log;

public class FrgmtVideoCall extends FrgmtBaseCall  {
    private CallHelper callHelper;
    private SurfaceView surfaceRender;
    private SurfaceView surfaceCapture;
    private ImageView imageMicrophone;
    /**
     * is move capture view to conner
     */
    private boolean isMovePreviewToConner = false;
    private Camera mCamera;
    /**
     * Set once the corner animation ends, so later resumes re-apply the preview size that the
     * shrunken layout depends on.
     */
    private boolean needResetPreview = false;
    private int previewX;
    private int previewY;
    // state
    private boolean isMute = false;
    /**
     * Starts on the front camera and is flipped after each switch request.
     */
    private boolean isUseFrontCamera = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setupCallHelper must run before getInstance so the helper exists and already carries
        // this fragment's listener; the cached instance is then used when the views are built.
        setupCallHelper();
        callHelper = CallHelper.getInstance();
        callHelper.setupVideoRender(isOnSpeaker());
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return createViews(R.layout.frgmt_video_call_sdk, inflater, container);
    }

    private View createViews(int layoutId, final LayoutInflater inflater, final ViewGroup container) {
        View view = inflater.inflate(layoutId, container, false);
        textTime = view.findViewById(R.id.textTime);
        ImageView imageEndCall = view.findViewById(R.id.imageEndCall);
         imageEndCall.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 doEndCall();
             }
         });
         imageMicrophone = view.findViewById(R.id.imageMicrophone);
         imageMicrophone.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 doMute();
             }
         });
         ImageView imgSwitchCamera = view.findViewById(R.id.switchStateCamera);
         imgSwitchCamera.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 doSwitchCamera();
             }
         });
        setupVideoViews(view);
        // The surfaces must be found first, because the helper receives the fields that
        // setupVideoViews assigns.
        callHelper.setupVideoViews(surfaceRender, surfaceCapture);
        return view;
    }

    private void doSwitchCamera() {
        // The flag is passed before it is toggled, so the helper sees the facing that was in use
        // at the time of the tap.
        callHelper.switchCamera(surfaceCapture, isUseFrontCamera);
        isUseFrontCamera = !isUseFrontCamera;
    }

    private void doMute() {
        // While muted, the icon shows the unmute drawable, and it returns to the mute drawable
        // when unmuted.
        if (isMute) {
            isMute = false;
            imageMicrophone.setImageResource(R.drawable.ic_state_dial_mute);
        } else {
            isMute = true;
            imageMicrophone.setImageResource(R.drawable.ic_state_dial_unmute);
        }
        callHelper.mute(isMute);
        Log.e(TAG, "" + isMute);
    }

    private void moveCaptureView() {
        // Runs at most once per fragment instance; the flag is set before the activity check, so a
        // call made while detached still uses it up.
        if (isMovePreviewToConner) {
            return;
        }
        isMovePreviewToConner = true;
        DisplayMetrics dm = new DisplayMetrics();
        if (getActivity() != null) {
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            int height = dm.heightPixels;
            int width = dm.widthPixels;
            AnimationUtils.MoveViewModel moveViewModel = new AnimationUtils.MoveViewModel();
            moveViewModel.setV(surfaceCapture);
            moveViewModel.setFromWidthHeight(width, height);
            // The target size is the screen divided by 4.5, so a 1080x1920 screen gives 240x427.
            moveViewModel.setToWidthHeight(Math.round(width/4.5f), Math.round(height/4.5f));
            // The view starts at an offset of 8dp by 24dp, converted to pixels, and animates to
            // the origin.
            moveViewModel.setFromXAndY(UIHelper.dpToPx(8), UIHelper.dpToPx(8+16));
            moveViewModel.setToXAndY(0, 0);
            moveViewModel.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    android.util.Log.e(TAG, "onAnimationEnd");
                    // The flag is set before resizing, so onResume reapplies the size even if this
                    // attempt throws.
                    needResetPreview = true;
                    try {
                        setPreviewSize();
                    } catch (Exception e) {
                        LogUtil.d("", e);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            AnimationUtils.moveViewWithScale(moveViewModel);
        }
    }

    private void setPreviewSize() {
        LinphoneCore lc = callHelper.getLinphoneCore();
        // There is nothing to size without at least one call; when none is current, the first call
        // in the list is used.
        if (lc == null || lc.getCallsNb() <= 0) return;
        LinphoneCall call = lc.getCurrentCall();
        if (call == null)call = lc.getCalls()[0];
        if (call == null)return;
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // preview takes a quarter of the screen width
        int width = dm.widthPixels/4;
        LinphoneCallParams params = call.getCurrentParams();
        VideoSize sentVideoSize = params.getSentVideoSize();
        // A zero sent size means no video has gone out yet, so the core's preferred size is used
        // instead.
        if (sentVideoSize.width ==0 || sentVideoSize.height ==0){
            sentVideoSize = lc.getPreferredVideoSize();
        }
        int videoWidth =sentVideoSize.width;
        int videoHeight = sentVideoSize.height;
        Log.d("Video height is " + videoHeight + ", width is " + videoWidth);
        // The height keeps the video's aspect ratio: a 1080-pixel-wide screen gives width 270, and
        // a 640x480 video gives 270*480/640 = 202 after integer division.
        int height = width * videoHeight / videoWidth;
        if (surfaceCapture != null) {
            RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(width, height);
            // Pins the preview to the top-left, the same corner the animation moves it to.
            relativeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 1);
            relativeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 1);
            surfaceCapture.setLayoutParams(relativeParams);
            Log.d("Video preview size set to " + (width) + "x" + (height));
        } else {
            Log.e("surfaceCapture is null !");
        }
    }

    private void setupCaptureCameraPreview(View view) {
        surfaceCapture = view.findViewById(R.id.surfaceCapture);
        // Runs while the views are being built, so it returns early if no call exists yet.
        setPreviewSize();
        surfaceCapture.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    private void showPreview() {
        android.util.Log.e(Const.VIETTEL_TAG, "show Preview");
        int camId = getUseCameraId();
        try{
            mCamera = Camera.open(camId);
            mCamera.setDisplayOrientation(90);
        } catch (Exception ex) {
            try{
                mCamera = Camera.open();
                if (mCamera == null) return;
            } catch (Exception e) {
                Log.e(e);
                LogUtil.d("", ex);
            }
        }
        if (mCamera == null) return;
        try{
            if (surfaceCapture != null && surfaceCapture.getHolder() != null) {
                surfaceCapture.destroyDrawingCache();
                surfaceCapture.refreshDrawableState();
                callHelper.bindVideoView();
                mCamera.setPreviewDisplay(surfaceCapture.getHolder());
            }
            mCamera.startPreview();

        } catch (IOException e) {
            LogUtil.d("", e);
        }
    }

    private int getUseCameraId() {
        // Both finders return -1 when no camera faces the requested way.
        return isUseFrontCamera ? findFrontFacingCamera() : findBackFacingCamera();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(Const.VIETTEL_TAG, "onResume");
        AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        // Communication mode is set on every resume; onDestroy sets MODE_NORMAL again.
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        // Makes the headset receiver ignore the sticky plug broadcast that arrives right after
        // registering.
        isOnResume = true;
        IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        getActivity().registerReceiver(headsetPlugReceiver, filter);
        callHelper.bindVideoView();
        if (needResetPreview){
           // Needed only after the corner animation has run, since the layout params it sets
           // replace the animated size.
           setPreviewSize();
        }
    }
    @Override
    public void onPause() {
        LogUtil.e(Const.VIETTEL_TAG, "onPause");
        // Video views are unbound before the base pause, mirroring bindVideoView in onResume.
        CallHelper.getInstance().unBindVideoView();
        super.onPause();
        // Unregistered here so the receiver is registered only while the fragment is resumed.
        getActivity().unregisterReceiver(headsetPlugReceiver);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Tells the host app that the SDK screen has closed.
        if (eventListener != null) eventListener.onSDKClosed();
        AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        audioManager.setMode(AudioManager.MODE_NORMAL);
    }

    @Override
    protected void connectToCallService() {
        // The call needs camera and microphone for media, plus SIP, audio routing and network
        // access; the list goes to the base class for connecting.
        String[] permission = new String[]{
                Manifest.permission.CAMERA,
                Manifest.permission.USE_SIP,
                Manifest.permission.MODIFY_AUDIO_SETTINGS,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.INTERNET};
        super.connectToCallServiceWithPemission(permission);
    }

    private void setupCallHelper() {
        CallHelper.create(getActivity(), true);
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
                // Resets the display to 00:00 before counting starts.
                textTime.setText(String.format("%02d:%02d", 0,0));
                startCountCallTime();
                callHelper.enableSpeaker(isOnSpeaker());
                // The capture view is moved to the corner 300 ms after the call starts.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        moveCaptureView();
                    }
                }, 300);
            }

            @Override
            public void onEndCall() {
                // Ends the call in the helper before closing the screen.
                callHelper.endCall();
                doCloseDialog();
            }

            @Override
            public void onCallError() {
                // On an error, a new connection is set up through the base class.
                setupNewWs();
            }
        });
    }

    private void setupVideoViews(View view) {
        setupCaptureCameraPreview(view);
        surfaceRender = view.findViewById(R.id.surfaceRender);
    }

    /**
     * Set by the host and may be null, which onDestroy checks.
     */
    public PrisaTor.VideoCallSDKEventListener eventListener;

    private int findFrontFacingCamera() {
        // The first match in camera index order wins.
        int cameraId = -1;
        // Search for the front facing camera
        int numberOfCameras = Camera.getNumberOfCameras();
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                cameraId = i;
                break;
            }
        }
        return cameraId;
    }

    private int findBackFacingCamera() {
        int cameraId = -1;
        //Search for the back facing camera
        //get the number of cameras
        int numberOfCameras = Camera.getNumberOfCameras();
        //for every camera check
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                cameraId = i;
                break;
            }
        }
        return cameraId;
    }

    private HeadsetPlugReceiver headsetPlugReceiver = new HeadsetPlugReceiver(new HeadsetPlugReceiver.Listener(){

        @Override
        public void onHeadPhonePlugged(boolean headPhonePlugged) {
            // Skips the first broadcast after each resume, then turns the speaker off when
            // headphones are plugged in and on when they are unplugged.
            if (isOnResume){
                isOnResume=false;
                return;
            }
            if (callHelper!= null)callHelper.enableSpeaker(!headPhonePlugged);
        }
    });





}
