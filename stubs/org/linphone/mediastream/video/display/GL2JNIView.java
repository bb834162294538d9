// Stand-in for the Linphone media streamer's OpenGL render view (not served by Maven Central,
// Debian or npm): a GLSurfaceView that a layout can inflate; nothing is drawn into it here.
package org.linphone.mediastream.video.display;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

public class GL2JNIView extends GLSurfaceView {

    public GL2JNIView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
