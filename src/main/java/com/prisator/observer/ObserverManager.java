package com.prisator.observer;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Observer Manager, only use when need to notify (activity or fragment let say)
 * on Service or other thread. direct: UI registers listening -> Service to notify
 * to UI (notifyOne) indirect: UI is listening and invoke service, service nofity every
 * observer or a specified observer (notifyAll, notifyOne).
 */
public final class ObserverManager {

    /**
     * Created lazily by the first register, so every reader checks for null first. One observer
     * per key; every method that reads or changes the map holds the class's lock.
     */
    private static HashMap<String, ObserverObj> mObs;

    private ObserverManager() {
    }

    /**
     * register a new observable
     *
     * @param newObs new observer
     * @param key    new key identify
     */
    public static synchronized void register(ObserverObj newObs, String key) {
        // Keys not listed in ObserverId are rejected with IllegalArgumentException after the map
        // exists, so the map stays empty rather than null.
        if (mObs == null) {
            mObs = new HashMap<String, ObserverObj>();
        }
        if (!ObserverManager.existed(key)) {
            throw new IllegalArgumentException("The id " + key
                    + " must be declared in ObserverId class");
        }
        // Registering an existing key replaces the earlier observer; put alone would do the same,
        // so the remove has no further effect.
        if (mObs.containsKey(key))
            mObs.remove(key);
        mObs.put(key, newObs);
    }

    /**
     * unregister a obverver by key add
     *
     * @param key key was declared including in obverserId
     */
    public static synchronized void unregister(String key) {
        if (mObs != null) {
            if (mObs.containsKey(key))
                mObs.remove(key);
        }
    }

    /**
     * register a listener
     *
     * @param observ    instance of an observer, could be activity, fragment, or other classes
     * which implement ObserverObj interface
     * @param key       key to identify, pls check in ObserverId class
     * @param forceUnRe flag to unregister ins same id
     */
    public static void resgiter(ObserverObj observ, String key, boolean forceUnRe) {
        // With or without forceUnRe the result is the same, because register already replaces any
        // observer held under the key.
        if (forceUnRe)
            ObserverManager.unregister(key);
        ObserverManager.register(observ, key);
    }

    /**
     * Returns null both when nothing was ever registered and when the key is absent.
     */
    public static synchronized Object getObj(String key) {
        if (mObs != null) {
            if (mObs.containsKey(key))
                return mObs.get(key);
        }
        return null;
    }

    /**
     * a simple test of correct observer id
     */
    public static boolean existed(String id) {
        // A switch on a String throws NullPointerException for a null id, so register with a null
        // key fails here.
        switch (id) {
            case ObserverId.ACTIVITY_APPS:
            case ObserverId.ACTIVITY_HOME:
            case ObserverId.ACTIVITY_MAIN:
            case ObserverId.ACTIVITY_MORE:
            case ObserverId.ACTIVITY_SERVICES:
            case ObserverId.ACTIVITY_UTILITIES:
                return true;
            default:
                return false;
        }
    }

    /**
     * Notify all Obs which already registered
     *
     * @param data data must change to msg on notification
     */
    public static synchronized void notifyAll(Object... data) {
        // Calls observers in HashMap order, which is unspecified. Other threads wait for the loop;
        // an observer that itself registers or unregisters during it makes the iterator throw
        // ConcurrentModificationException.
        if (mObs == null)
            return;
        Set<Map.Entry<String, ObserverObj>> obs = mObs.entrySet();
        for (Map.Entry<String, ObserverObj> entry : obs) {
            ObserverObj observerObj = entry.getValue();
            observerObj.notification(data);
        }
    }

    /**
     * Notify an activity by its key
     *
     * @param key   pls declared in ObserverId
     * @param param data must change to msg on notification
     */

    public static synchronized void notifyOne(String key, Object... param) {
        // An unknown key is ignored silently, with no error and no notification.
        if (mObs != null) {
            if (mObs.containsKey(key)) {
                ObserverObj observerObj = mObs.get(key);
                observerObj.notification(param);
            }
        }
    }

    public interface ObserverObj {
        public void notification(Object... data);
    }

    /**
     * Inner, non-static class; only its constants are meant to be used, as case labels in existed.
     */
    public final class ObserverId {
        private ObserverId() {
        }

        // MQ constant
        // UI MQ
        public static final String ACTIVITY_MAIN = "ACTIVITY_MAIN";

        public static final String ACTIVITY_UTILITIES = "ACTIVITY_UTILITIES";

        public static final String ACTIVITY_APPS = "ACTIVITY_APPS";

        public static final String ACTIVITY_MORE = "ACTIVITY_MORE";

        public static final String ACTIVITY_HOME = "ACTIVITY_HOME";

        public static final String ACTIVITY_SERVICES = "ACTIVITY_SERVICES";
    }

}
