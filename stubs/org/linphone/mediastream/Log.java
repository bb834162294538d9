// Stand-in for the Linphone media streamer's Log (not served by Maven Central, Debian or npm):
// joins its arguments and writes them through android.util.Log.
package org.linphone.mediastream;

public final class Log {
    /**
     * Set by LinphoneCoreFactory.setDebugMode.
     */
    public static String tag = "Linphone";

    private Log() {
    }

    public static void d(Object... objects) {
        android.util.Log.d(tag, join(objects));
    }

    public static void e(Object... objects) {
        android.util.Log.e(tag, join(objects));
    }

    private static String join(Object... objects) {
        StringBuilder sb = new StringBuilder();
        for (Object o : objects) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(o);
        }
        return sb.toString();
    }
}
