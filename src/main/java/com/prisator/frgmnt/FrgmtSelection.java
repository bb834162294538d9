/*
 * Shows a dialog with buttons for chat, voice call, video call and close, and passes the stored
 * API user name to the matching PrisaTor entry point. setApiUserName should be called before a
 * button is tapped, otherwise null is passed. isSelecting turns away any further taps until one
 * second after a tap is handled.
 */
package com.prisator.frgmnt;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.prisator.PrisaTor;
import com.prisator.R;
import com.prisator.util.LogUtil;

public class FrgmtSelection extends BaseFrgmt implements View.OnClickListener {

    private View mView;
    private boolean isSelecting;
    private String apiUserName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.MY_DIALOG);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Makes the dialog window's own background transparent so only the layout shows.
        getDialog().getWindow().setBackgroundDrawableResource(R.color.dialog_transparent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.selection_frgmt, container, false);
        initView();
        return mView;
    }

    private void initView() {
        ImageView mBtnCall, mBtnChat, mImageClose, mBtnCallVideo;
        mBtnCall = mView.findViewById(R.id.btn_call);
        mBtnCallVideo = mView.findViewById(R.id.btn_call_video);
        mBtnChat = mView.findViewById(R.id.btn_chat);
        mImageClose = mView.findViewById(R.id.iv_close);

        mBtnCall.setOnClickListener(this);
        mBtnCallVideo.setOnClickListener(this);
        mBtnChat.setOnClickListener(this);
        mImageClose.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Ignores taps while an earlier one is still inside its one-second guard.
        if (isSelecting) {
            return;
        }
        isSelecting = true;
        try {
            int id = v.getId();
            if (id == R.id.btn_chat) {
                PrisaTor.instance.showChatView(this.apiUserName);
            } else if (id == R.id.btn_call) {
                PrisaTor.instance.showCallFragment(this.apiUserName, new PrisaTor.VideoCallSDKEventListener() {
                    @Override
                    public void onSDKClosed() {

                    }
                });
            } else if (id == R.id.btn_call_video) {
                PrisaTor.instance.showVideoCallFragment(this.apiUserName, new PrisaTor.VideoCallSDKEventListener() {
                    @Override
                    public void onSDKClosed() {

                    }
                });
            } else if (id == R.id.iv_close) {
                dismiss();
            }
        } catch (Exception exp) {
            // A failure while opening a screen is logged and the dialog stays open.
            LogUtil.e("", exp);
        }
        // The guard is lifted 1000 ms later on the thread that handled the tap, including after a
        // logged exception.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                isSelecting = false;
            }
        }, 1000);
    }

    public void setApiUserName(String apiUserName) {
        this.apiUserName = apiUserName;
    }
}
