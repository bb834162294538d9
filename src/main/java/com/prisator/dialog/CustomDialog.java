/*
 * Message dialog with an optional title, a positive button, an optional negative button and a
 * close button. Builder-style setters store text, click handlers and a Listener. onCreate reads
 * them once, when the dialog is first shown, so later changes are not applied. A per-button click
 * handler takes priority over the Listener. Back and close dismiss the dialog and then call
 * Listener.onClose.
 */
package com.prisator.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisator.R;
import com.prisator.util.LogUtil;

public class CustomDialog extends Dialog {
    private final static String TAG = "CustomDialog";

    private String mess, title;

    private String buttonPositiveText = "";
    private String buttonNegativeText = "";

    private View.OnClickListener buttonPositiveOnclick;
    private View.OnClickListener buttonNegativeOnclick;
    private Listener listener;

    private boolean isHideButtonNegative = false;

    public CustomDialog(Context context) {
        super(context);
    }

    public CustomDialog hideButtonNegative() {
        isHideButtonNegative = true;
        return this;
    }

    public CustomDialog setButtonPositive(String text, View.OnClickListener listener) {
        buttonPositiveText = text;
        buttonPositiveOnclick = listener;
        return this;
    }

    public CustomDialog setMess(String mess) {
        this.mess = mess;
        return this;
    }

    /**
     * Overloads Dialog.setTitle with a String version that only stores the text for onCreate; the
     * window title itself is not set.
     */
    public CustomDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public CustomDialog setButtonNegative(String text, View.OnClickListener listener) {
        buttonNegativeText = text;
        buttonNegativeOnclick = listener;
        return this;
    }

    public CustomDialog setListener(Listener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Back still dismisses even though the dialog is made non-cancelable, and then reports
     * onClose.
     */
    @Override
    public void onBackPressed() {
        dismiss();
        if (listener != null) listener.onClose(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // kill title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Content is set after requestWindowFeature, which Android rejects once content exists.
        this.setContentView(R.layout.custom_dialog);

        // Blocks cancelling by outside touch; back is handled by the onBackPressed override.
        this.setCancelable(false);

        ((TextView) findViewById(R.id.tv_message)).setText(mess);
        // A null or empty title leaves the layout's title view and the default window width
        // unchanged; a non-empty title stretches the window to full width.
        if (title != null && title.length() > 0) {
            ((TextView) findViewById(R.id.title)).setText(title);
            getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        }

        Button btn_positive = findViewById(R.id.btn_positive);
        btn_positive.setText(buttonPositiveText);
        btn_positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A button-specific handler replaces Listener.onOK entirely; neither path
                // dismisses the dialog here.
                if (buttonPositiveOnclick != null)
                    buttonPositiveOnclick.onClick(v);
                else {
                    if (listener != null) listener.onOK(CustomDialog.this);
                    else LogUtil.w(TAG, "Positive button is clicked but there is no listener");
                }
            }
        });
        Button btn_negative = findViewById(R.id.btn_negative);
        // GONE removes the button from the layout space instead of only hiding it.
        if (isHideButtonNegative) btn_negative.setVisibility(View.GONE);
        btn_negative.setText(buttonNegativeText);
        btn_negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The default Listener.onCancel dismisses, so an override that skips dismiss keeps
                // the dialog open.
                if (buttonNegativeOnclick != null)
                    buttonNegativeOnclick.onClick(v);
                else {
                    if (listener != null) listener.onCancel(CustomDialog.this);
                    else LogUtil.w(TAG, "Negative button is clicked but there is no listener");
                }
            }
        });

        ImageButton btnClose = findViewById(R.id.btn_close);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (listener != null) listener.onClose(CustomDialog.this);
            }
        });
    }

    /**
     * Base class with defaults, so callers override only the callbacks they need; only onCancel
     * dismisses by default.
     */
    public static class Listener {
        public void onClose(CustomDialog dialog) {
        }

        public void onOK(CustomDialog dialog) {
        }

        public void onCancel(CustomDialog dialog) {
            dialog.dismiss();
        }
    }
}
