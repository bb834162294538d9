/*
 * A full-screen, frameless dialog fragment that is kept across activity recreation and gives
 * subclasses shared helpers for leaving, hiding the keyboard and handling a missing network.
 * onStart stretches the dialog window and then calls the checkNetWorkConnection hook, which does
 * nothing here. goBack hides the keyboard, clears focus and dismisses the fragment. The offline
 * dialog either reruns the network check or closes through doCloseDialog, which defaults to
 * goBack.
 */
package com.prisator.frgmnt;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.prisator.R;
import com.prisator.dialog.CustomDialog;
import com.prisator.util.Const;
import com.prisator.util.LogUtil;

public abstract class BaseFrgmt extends DialogFragment {
    protected static final String TAG = "BaseFrgmt";
    protected static final String SUCCESS_STATE = "success";

    /**
     * Root view that hideSoftKeyboard() uses for the window token; while it is null the keyboard
     * is left alone and only a log line is written.
     */
    protected View contentView;

    public BaseFrgmt() {
        // Retaining the instance keeps this object and its fields when the activity is recreated,
        // and onDestroyView checks this flag.
        this.setRetainInstance(true);
    }

    @Override
    public void onDestroyView() {
        Dialog dialog = getDialog();

        // Clearing the dismiss message stops a retained dialog from being dismissed when its view
        // is torn down during recreation, so it comes back after rotation.
        if ((dialog != null) && getRetainInstance())
            dialog.setDismissMessage(null);
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // The window exists only by onStart, so the match-parent layout is applied here to make
        // the dialog fill the screen.
        if (dialog != null)
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT
                    , WindowManager.LayoutParams.MATCH_PARENT);
        checkNetWorkConnection();
    }

    /**
     * Hook that runs on every onStart and on the offline dialog's retry; it is empty here, so
     * subclasses supply the actual check.
     */
    protected void checkNetWorkConnection() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.MY_DIALOG);
    }

    protected void goBack() {
        // The keyboard is hidden before dismiss, while contentView still has a window token.
        hideSoftKeyboard();
        dismiss();
        Log.d(Const.VIETTEL_TAG, "Dialog Fragment dismiss");
    }

    /*-- Hide keyboard --*/
    protected void hideSoftKeyboard(View view) {
        if (view == null) {
            LogUtil.v(TAG, "hideSoftKeyboard but view is null");
            return;
        }
        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /*-- Hide keyboard --*/
    protected void hideSoftKeyboard() {
        // Exceptions from the keyboard call, for example from getActivity(), are logged, and focus
        // is still cleared afterwards.
        try {
            // hide SoftKeyboard
            hideSoftKeyboard(contentView);
        } catch (Exception e) {
            LogUtil.d("", e);
        }
        // clear focus
        clearFocusView();
    }

    /*-- Clear focus view --*/
    protected void clearFocusView() {
        try {
            View view = getActivity().getWindow().getCurrentFocus();
            if (view != null) {
                view.clearFocus();
            }
        } catch (Exception e) {
            LogUtil.d("", e);
        }
    }

    /*-- Check network --*/
    protected boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Any active network counts as connected; reachability of the internet is not tested.
        return cm.getActiveNetworkInfo() != null;
    }

    /**
     * Try again reruns checkNetWorkConnection, so the dialog can come back until the network
     * returns. Close or dismissal goes through doCloseDialog, and errors while building the dialog
     * are only logged.
     */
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

    /**
     * Shared close path for every dialog here; subclasses can override it to add their own cleanup
     * before leaving.
     */
    protected void doCloseDialog() {
        goBack();
    }

}
