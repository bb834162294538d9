/*
 * Drives CustomDialog through real clicks on a Robolectric activity and records each Listener
 * callback, in order, in heard. The first test expects positive to report ok and leave the dialog
 * open, negative to report cancel and close it, and both the close button and back to report
 * close. The second test expects a click handler passed to setButtonPositive to take the place of
 * the Listener's onOK, and hideButtonNegative to remove the negative button from the layout.
 */
package com.prisator.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.prisator.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomDialogTest {
    /**
     * A new activity and a new heard list are made for each test instance, so recorded callbacks
     * never carry over between tests.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> heard = new ArrayList<String>();

    private CustomDialog dialog() {
        return new CustomDialog(activity).setMess("Message").setButtonPositive("Yes", null).setButtonNegative("No", null)
                .setListener(new CustomDialog.Listener() {
                    @Override
                    public void onOK(CustomDialog dialog) {
                        heard.add("ok");
                    }

                    @Override
                    public void onCancel(CustomDialog dialog) {
                        heard.add("cancel");
                        // Runs the Listener's own onCancel after recording. The test expects the
                        // dialog closed after negative, with only "cancel" recorded for that tap.
                        super.onCancel(dialog);
                    }

                    @Override
                    public void onClose(CustomDialog dialog) {
                        heard.add("close");
                    }
                });
    }

    private static String text(CustomDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void buttonsCloseAndBackReachTheListener() {
        CustomDialog dialog = dialog().setTitle("Title");
        dialog.show();
        assertEquals("Title", text(dialog, R.id.title));
        assertEquals("Message", text(dialog, R.id.tv_message));
        assertEquals("Yes", text(dialog, R.id.btn_positive));
        assertEquals("No", text(dialog, R.id.btn_negative));
        dialog.findViewById(R.id.btn_positive).performClick();
        // Positive without its own handler reaches onOK but does not dismiss, so closing is left
        // to the listener.
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btn_negative).performClick();
        assertFalse(dialog.isShowing());

        CustomDialog closed = dialog();
        closed.show();
        // Without setTitle, the title view holds empty text.
        assertEquals("", text(closed, R.id.title));
        closed.findViewById(R.id.btn_close).performClick();
        assertFalse(closed.isShowing());

        CustomDialog back = dialog();
        back.show();
        back.onBackPressed();
        // Idles the main looper before checking, so any work posted by the back press has run.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(back.isShowing());
        // The order spans three dialogs: ok and cancel from the first, then one close from the
        // close button and one from back.
        assertEquals(java.util.Arrays.asList("ok", "cancel", "close", "close"), heard);
    }

    @Test
    public void ownClickHandlerWinsAndNegativeCanBeHidden() {
        final boolean[] clicked = {false};
        // hideButtonNegative sets the button to GONE rather than INVISIBLE, and the lambda
        // replaces the null handler given in dialog().
        CustomDialog dialog = dialog().hideButtonNegative().setButtonPositive("Yes", v -> clicked[0] = true);
        dialog.show();
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_negative).getVisibility());
        dialog.findViewById(R.id.btn_positive).performClick();
        assertTrue(clicked[0]);
        // Nothing was recorded, so onOK did not run once the button had its own handler.
        assertTrue(heard.isEmpty());
    }
}
