/*
 * A base call screen that fetches SIP credentials from a REST service and hands them to
 * CallHelper. The constructor reads the PrisaTor config: an empty accountId selects the video
 * flow, which posts to getDeviceIdPost and fails over along the baseUrl list. Otherwise the audio
 * flow looks up, and if needed creates, a device under that account. onCreate or
 * checkNetWorkConnection starts the flow once, guarded by isCalling. Successful responses fill
 * userName and password and call the empty connectToCallService hook. Errors lead to retry, close
 * or token-invalid dialogs, and a Timer shows elapsed call time in textTime.
 */
package com.prisator.frgmnt;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.TextView;

import com.prisator.CallHelper;
import com.prisator.PrisaTor;
import com.prisator.R;
import com.prisator.api.DeviceRequestData;
import com.prisator.api.DeviceRequestDataSip;
import com.prisator.api.DeviceRequestParams;
import com.prisator.api.DeviceRequestParamsSip;
import com.prisator.api.IRequestAccountAPIService;
import com.prisator.api.Sip;
import com.prisator.dialog.CustomDialog;
import com.prisator.model.GetDeviceModel;
import com.prisator.util.Const;
import com.prisator.util.LogUtil;
import com.prisator.util.SecurityUtils;
import com.nabinbhandari.android.permissions.PermissionHandler;
import com.nabinbhandari.android.permissions.Permissions;

import java.security.SignatureException;
import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class FrgmtBaseCall extends BaseFrgmt {

    private IRequestAccountAPIService apiService;
    /**
     * Server used for API calls; baseUrlIndex is its position in the config baseUrl array, starts
     * at 0 and only grows, in setupNewWs.
     */
    private String baseUrl;
    private int baseUrlIndex = 0;
    protected String userName;
    protected String password;
    protected String proxy;
    protected String domain;
    protected String callFlow;
    protected String videoCallFlow;
    protected String apiAccountId;
    /**
     * Name sent and signed in device requests; it is set only through setApiUserName, so it must
     * be set before onCreate starts the flow or null is sent.
     */
    protected String apiUserName;

    protected boolean isOnResume = true;
    protected boolean isSpeakerOn = false;
    private final boolean requestAccountSuccess = false;

    protected Timer timer;
    /**
     * Set once a device request flow starts, so the onCreate and onStart paths never start a
     * second one; doEndCall clears it.
     */
    protected boolean isCalling = false;
    /**
     * Fixed in the constructor; selects the device request used by onCreate,
     * checkNetWorkConnection and doTryAgain.
     */
    private boolean isVideoCalling = true;

    /**
     * Elapsed call seconds, incremented on the Timer thread and reset to 0 by stopCountCallTime.
     */
    private int second = 0;

    protected TextView textTime;

    public FrgmtBaseCall() {
        if (PrisaTor.instance.getConfig() == null) {
            if (isCalling)
                doEndCall();
            goBack();
        }
        // An empty accountId means the video flow, whose proxy is picked later from the SBC list.
        // A non-empty one is kept for the account-scoped endpoints, with sipProxy preset as the
        // proxy.
        String accountId = PrisaTor.instance.getConfig().accountId;
        if (accountId.isEmpty()) {//Video call
            this.baseUrl = PrisaTor.instance.getConfig().baseUrl[0];
            this.baseUrlIndex = 0;
            this.domain = PrisaTor.instance.getConfig().sipDomain;
            this.callFlow = PrisaTor.instance.getConfig().callFlow;
            this.videoCallFlow = PrisaTor.instance.getConfig().videoCallFlow;
            this.isVideoCalling = true;
        } else {// Audio call
            this.apiAccountId = accountId;
            this.baseUrl = PrisaTor.instance.getConfig().baseUrl[0];
            this.domain = PrisaTor.instance.getConfig().sipDomain;
            this.proxy = PrisaTor.instance.getConfig().sipProxy;
            this.callFlow = PrisaTor.instance.getConfig().callFlow;
            this.isVideoCalling = false;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The call screen ignores the rotation sensor for its orientation.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        // The flow starts here only when online. Because onCreate runs before onStart, the network
        // check in onStart then sees isCalling set and skips; when offline, that check shows the
        // dialog instead.
        if (isNetworkConnected()) {
            if (!isCalling) {
                initApiService();
                if (isVideoCalling)
                    getDeviceId();
                else
                    getDeviceIdWithAccountId();
                isCalling = true;
            }
        }
    }

    @Override
    protected void checkNetWorkConnection() {
        // Offline shows the dialog whose retry calls this method again; once online, the flow
        // starts only if isCalling is still false.
        if (!isNetworkConnected())
            showNotConnectNetworkDialog();
        else {
            if (!isCalling) {
                initApiService();
                if (isVideoCalling)
                    getDeviceId();
                else
                    getDeviceIdWithAccountId();
                isCalling = true;
            }
        }
    }

    @Override
    protected void showNotConnectNetworkDialog() {
        try {
            CustomDialog dialog = new CustomDialog(getActivity())
                    .setTitle("")
                    .setMess(getString(R.string.message_error_rconnect_network_ipcc))
                    .setButtonPositive(getString(R.string.label_btn_try_again_ipcc), null)
                    .setButtonNegative(getString(R.string.label_btn_close_ipcc), null);
            dialog.setListener(new CustomDialog.Listener() {
                @Override
                public void onOK(CustomDialog dialog) {
                    dialog.dismiss();
                    checkNetWorkConnection();
                }

                @Override
                public void onCancel(CustomDialog dialog) {
                    super.onCancel(dialog);
                    doCloseDialog();
                }

                @Override
                public void onClose(CustomDialog d) {
                    super.onClose(d);
                    doCloseDialog();
                }
            }).show();
        } catch (Exception e) {
            LogUtil.d("", e);
        }
    }

    @Override
    protected boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null;
    }


    @Override
    public void onResume() {
        super.onResume();
        // While the screen is resumed, the hardware volume keys adjust the voice-call stream.
        getActivity().setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
    }

    /**
     * Builds a fresh client for the current baseUrl, so it must run again whenever baseUrl
     * changes, as setupNewWs does. Retrofit's baseUrl throws if the URL does not end in a slash.
     */
    protected void initApiService() {
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        interceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);

        OkHttpClient.Builder client = new OkHttpClient().newBuilder();
        client.addInterceptor(interceptor);

        Retrofit retrofit = new Retrofit.Builder().baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .client(client.build())
                .build();
        this.apiService = retrofit.create(IRequestAccountAPIService.class);
    }

    /**
     * Video flow: posts the SIP username and domain with a signature built from the config
     * hashingKey. A 200 with data and at least one SBC stores the credentials, picks a random SBC
     * as proxy and calls connectToCallService.
     */
    protected void getDeviceId() {
        DeviceRequestData deviceRequestData = new DeviceRequestData();
        deviceRequestData.sipUsername = apiUserName;
        deviceRequestData.realm = domain;

        DeviceRequestParams requestParams = new DeviceRequestParams();
        requestParams.data = deviceRequestData;
        requestParams.requestedBy = PrisaTor.instance.getConfig().requestedBy+ "-android-sdk-v2.2";
        try {
            requestParams.hashing = SecurityUtils.hmac(deviceRequestData.sipUsername, PrisaTor.instance.getConfig().hashingKey);
            Call<GetDeviceModel> callGetDeviceId = apiService.getDeviceIdPost(requestParams);
            callGetDeviceId.enqueue(new Callback<GetDeviceModel>() {
                @Override
                public void onResponse(Call<GetDeviceModel> call, Response<GetDeviceModel> response) {
                    // 401 is checked first and ends the flow through the token-invalid dialog; any
                    // other non-200 code offers a retry.
                    if (response.code() == 401) {
                        showCloseDialog();
                        return;
                    }
                    GetDeviceModel getDeviceModel = response.body();
                    if (response.code() != 200) {
                        showTryAgainDialog();
                        return;
                    }
                    if (getDeviceModel != null && getDeviceModel.data != null) {
                        // A missing body, missing data or empty SBC list only writes a log line;
                        // no dialog is shown and the flow stops there.
                        if (getDeviceModel.sbcs.length > 0) {
                            userName = getDeviceModel.data.sipUsername;
                            password = getDeviceModel.data.sipPassword;
                            proxy = getSbc(getDeviceModel.sbcs);
                            // Null credentials become empty strings before they reach
                            // CallHelper.create.
                            if (userName == null) {
                                userName = "";
                            }
                            if (password == null) {
                                password = "";
                            }
                            connectToCallService();
                        } else {
                            LogUtil.e("");
                            Log.d(Const.VIETTEL_TAG, "DeviceInfoReceived: null or has no sbcs");
                        }
                    } else {
                        LogUtil.e("");
                        Log.d(Const.VIETTEL_TAG, "DeviceInfoReceived: null or has no sbcs");
                    }
                }

                @Override
                public void onFailure(Call<GetDeviceModel> call, Throwable t) {
                    Log.d(Const.VIETTEL_TAG, "get device error: " + t.getLocalizedMessage());
                    // Transport failures move to the next base URL, while HTTP errors go straight
                    // to the retry dialog.
                    setupNewWs();
                }
            });
        } catch (SignatureException e) {
            e.printStackTrace();
            org.linphone.mediastream.Log.e(e);
            setupNewWs();
        } catch (Exception e){
            setupNewWs();
        }
    }

    /**
     * Audio flow: looks up the account's device by the signed name. A 200 without sip data is
     * taken to mean no device exists yet, so one is created with the same params.
     */
    protected void getDeviceIdWithAccountId() {
        DeviceRequestDataSip dataSip = new DeviceRequestDataSip();
        dataSip.name = apiUserName;
        dataSip.sip = new Sip();
        DeviceRequestParamsSip requestParams = new DeviceRequestParamsSip();
        requestParams.data = dataSip;
        try{
            requestParams.hashing = SecurityUtils.hmac(apiUserName, PrisaTor.instance.getConfig().hashingKey);
            Call<GetDeviceModel> callGetDeviceId = apiService.getDeviceIdWithAccountId(apiAccountId, requestParams);
            callGetDeviceId.enqueue(new Callback<GetDeviceModel>() {
                @Override
                public void onResponse(Call<GetDeviceModel> call, Response<GetDeviceModel> response) {
                    if (response.code() == 401) {
                        showCloseDialog();
                        return;
                    }
                    GetDeviceModel getDeviceModel = response.body();
                    if (response.code() == 200) {
                        if (getDeviceModel != null && getDeviceModel.sip != null) {
                            userName = getDeviceModel.sip.username;
                            password = getDeviceModel.sip.password;
                            if (userName == null)
                                userName = "";

                            if (password == null)
                                password = "";
                            connectToCallService();
                        } else {
                            createNewDeviceWithAccountId(requestParams);
                        }
                    } else {
                        showTryAgainDialog();
                    }
                }

                @Override
                public void onFailure(Call<GetDeviceModel> call, Throwable t) {
                    // A transport failure offers the same retry as an error status.
                    Log.d(Const.VIETTEL_TAG, "get device error");
                    showTryAgainDialog();
                }
            });
        } catch (SignatureException e){
            e.printStackTrace();
            org.linphone.mediastream.Log.e(e);
            doTryAgain();
        }
    }

    /**
     * Handles the response like the lookup does, except that a 200 without sip data now offers a
     * retry instead of creating again.
     */
    private void createNewDeviceWithAccountId(DeviceRequestParamsSip requestParams) {
        Call<GetDeviceModel> callGetDeviceId = apiService.createNewDeviceWithAccountId(apiAccountId, requestParams);
        callGetDeviceId.enqueue(new Callback<GetDeviceModel>() {
            @Override
            public void onResponse(Call<GetDeviceModel> call, Response<GetDeviceModel> response) {
                if (response.code() == 401) {
                    showCloseDialog();
                    return;
                }
                GetDeviceModel getDeviceModel = response.body();
                if (response.code() == 200) {
                    if (getDeviceModel != null && getDeviceModel.sip != null) {
                        userName = getDeviceModel.sip.username;
                        password = getDeviceModel.sip.password;
                        if (userName == null)
                            userName = "";

                        if (password == null)
                            password = "";
                        connectToCallService();
                    } else
                        showTryAgainDialog();
                } else {
                    showTryAgainDialog();
                }
            }

            @Override
            public void onFailure(Call<GetDeviceModel> call, Throwable t) {
                Log.d(Const.VIETTEL_TAG, "get device error");
                showTryAgainDialog();
            }
        });
    }

    /**
     * For example, with three base URLs, failures at indexes 0 and 1 move to 1 and 2 and rerun
     * getDeviceId, and a failure at index 2 shows the retry dialog. The index is never reset, so
     * later retries keep using the last URL.
     */
    protected void setupNewWs() {
        if(baseUrlIndex == PrisaTor.instance.getConfig().baseUrl.length - 1)
            showTryAgainDialog();
        else{
            baseUrlIndex++;
            baseUrl = PrisaTor.instance.getConfig().baseUrl[baseUrlIndex];
            initApiService();
            getDeviceId();
        }
    }

    /**
     * Picks one SBC uniformly at random; nextInt throws on an empty array, which getDeviceId rules
     * out by checking the length first.
     */
    public String getSbc(String[] sbcs) {
        Random random = new Random();
        int randomIdx = random.nextInt(sbcs.length);
        return sbcs[randomIdx];
    }

    /**
     * Returns silently when detached. Once all permissions are granted, it creates the CallHelper
     * session with the stored credentials, domain, proxy and flows and registers it; any exception
     * restarts the device request.
     */
    protected void connectToCallServiceWithPemission(String[] permission) {
        if (getActivity() == null || !isAdded()) {
            return;
        }
        Permissions.check(getActivity(),//context
                permission,//permissions
                null,
                null,
                new PermissionHandler() {
                    @Override
                    public void onGranted() {
                        Log.e(Const.VIETTEL_TAG, "connectToCallService");
                        try {
                            CallHelper.getInstance().create(userName, password, domain, proxy, callFlow, videoCallFlow);
                            CallHelper.getInstance().register();
                        } catch (Exception e) {
                            org.linphone.mediastream.Log.e(e);
                            Log.e(Const.VIETTEL_TAG, String.valueOf(e.getMessage()));
                            doTryAgain();
                        }
                    }

                    @Override
                    public void onDenied(Context context, ArrayList<String> deniedPermissions) {
                        showNotiPermissionDialog();
                    }

                    @Override
                    public boolean onBlocked(Context context, ArrayList<String> blockedList) {
                        showNotiPermissionDialog();
                        // Returning true reports the blocked case as handled here, after the
                        // close-only permission dialog is shown.
                        return true;
                    }
                });
    }

    /**
     * Hook called once credentials are stored; it is empty here, so subclasses decide how to
     * connect.
     */
    protected void connectToCallService(){

    }

    /**
     * Try again reruns the current flow's device request through doTryAgain; close or cancel goes
     * through doCloseDialog.
     */
    protected void showTryAgainDialog() {
        try {
            CustomDialog dialog = new CustomDialog(getActivity())
                    .setTitle("")
                    .setMess(getString(R.string.message_error_create_video_call_ipcc))
                    .setButtonNegative(getString(R.string.label_btn_close_ipcc), null)
                    .setButtonPositive(getString(R.string.label_btn_try_again_ipcc), null);
            dialog.setListener(new CustomDialog.Listener() {
                @Override
                public void onOK(CustomDialog dialog) {
                    dialog.dismiss();
                    doTryAgain();
                }

                @Override
                public void onClose(CustomDialog d) {
                    super.onClose(d);
                    doCloseDialog();
                }

                @Override
                public void onCancel(CustomDialog dialog) {
                    super.onCancel(dialog);
                    doCloseDialog();
                }
            }).show();
        } catch (Exception e) {
            LogUtil.d("", e);
        }
    }

    /**
     * Retries reuse the current baseUrl and apiService; they do not go back to the first URL.
     */
    private void doTryAgain() {
        if(isVideoCalling)
            getDeviceId();
        else
            getDeviceIdWithAccountId();
    }

    /**
     * Offers only a close button; both that button and cancelling end the screen.
     */
    protected void showNotiPermissionDialog() {
        try {
            CustomDialog dialog = new CustomDialog(getActivity())
                    .setTitle("")
                    .setMess(getString(R.string.message_error_request_permission_ipcc))
                    .hideButtonNegative()
                    .setButtonPositive(getString(R.string.label_btn_close_ipcc), null);
            dialog.setListener(new CustomDialog.Listener() {
                @Override
                public void onOK(CustomDialog dialog) {
                    dialog.dismiss();
                    doCloseDialog();
                }

                @Override
                public void onCancel(CustomDialog dialog) {
                    super.onCancel(dialog);
                    doCloseDialog();
                }
            }).show();
        } catch (Exception e) {
            LogUtil.d("", e);
        }
    }

    /**
     * Resets the count and updates textTime once per second, starting after one second. The tick
     * runs on the Timer thread, so the text change is posted to the main thread, and errors such
     * as a detached activity are logged. For example, second 75 shows 01:15.
     */
    protected void startCountCallTime() {
        stopCountCallTime();
        timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                second++;
                try {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        textTime.setText(String.format("%02d:%02d", second / 60, second % 60));
                                    }
                                });
                            } catch (Exception e) {
                                LogUtil.d("", e);
                            }
                        }
                    });
                } catch (Exception e) {
                    LogUtil.d("", e);
                }
            }
        }, 1000, 1000);
    }

    protected void stopCountCallTime() {
        // A cancelled Timer cannot be scheduled again, which is why startCountCallTime creates a
        // new one each time.
        if (timer != null)
            timer.cancel();
        second = 0;
    }

    protected void doEndCall() {
        // isCalling is cleared first so a later start can begin a new flow; then the CallHelper
        // session is destroyed, the timer stopped and the screen closed.
        isCalling = false;
        CallHelper.destroy();
        stopCountCallTime();
        goBack();
    }

    /**
     * Shown on a 401: closing or cancelling ends the screen and then reports an invalid token to
     * PrisaTor.
     */
    private void showCloseDialog() {
        try {
            CustomDialog dialog = new CustomDialog(getActivity())
                    .setTitle("")
                    .setMess(getString(R.string.error_create_dial_call_ipcc))
                    .hideButtonNegative()
                    .setButtonPositive(getString(R.string.label_btn_close_ipcc), null);
            dialog.setListener(new CustomDialog.Listener() {
                @Override
                public void onOK(CustomDialog dialog) {
                    dialog.dismiss();
                    doCloseDialog();
                    PrisaTor.instance.triggerTokenInvalid();
                }

                @Override
                public void onCancel(CustomDialog dialog) {
                    super.onCancel(dialog);
                    doCloseDialog();
                    PrisaTor.instance.triggerTokenInvalid();
                }
            }).show();
        } catch (Exception e) {
            LogUtil.d("", e);
        }
    }

    /**
     * Counts as speaker whenever no wired headset is plugged in; other audio outputs are not
     * checked.
     */
    protected boolean isOnSpeaker(){
        return !((AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE)).isWiredHeadsetOn();
    }

    public void setApiUserName(String apiUserName) {
        this.apiUserName = apiUserName;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Uses the theme set in onCreate; the empty onBackPressed leaves the screen to close only
        // through goBack or other dismiss calls.
        return new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                // back key is ignored while the call screen is shown
            }
        };
    }
}
