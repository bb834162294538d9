/*
 * Exercises ObserverManager's static registry. Only declared ObserverId values are accepted as
 * keys. notifyOne reaches the observer under one id, notifyAll reaches each registered observer,
 * and unregistering stops delivery. A second test calls notifyAll in a loop while another thread
 * registers and unregisters one id a million times; it fails if notifyAll throws on the main
 * thread meanwhile.
 */
package com.prisator.observer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.prisator.observer.ObserverManager.ObserverId;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ObserverManagerTest {

    @Test
    public void declaredIdsOnlyAndNotifications() {
        final List<String> heard = new ArrayList<String>();
        ObserverManager.register(data -> heard.add("main:" + data[0]), ObserverId.ACTIVITY_MAIN);
        ObserverManager.register(data -> heard.add("home:" + data[0]), ObserverId.ACTIVITY_HOME);
        try {
            // A string that is not one of the ObserverId values must be rejected with
            // IllegalArgumentException.
            ObserverManager.register(data -> heard.add("other"), "OTHER");
            fail();
        } catch (IllegalArgumentException expected) {
        }
        ObserverManager.notifyOne(ObserverId.ACTIVITY_HOME, "a");
        // Nothing is registered under ACTIVITY_APPS, so "b" reaches no one and must not appear
        // below.
        ObserverManager.notifyOne(ObserverId.ACTIVITY_APPS, "b");
        ObserverManager.notifyAll("c");
        ObserverManager.unregister(ObserverId.ACTIVITY_MAIN);
        ObserverManager.unregister(ObserverId.ACTIVITY_HOME);
        // Both observers are gone, so "d" is heard by none.
        ObserverManager.notifyAll("d");
        // Sorting makes the check independent of the order in which notifyAll visits observers.
        heard.sort(null);
        assertEquals(Arrays.asList("home:a", "home:c", "main:c"), heard);
    }

    @Test
    public void notifyAllWhileAnotherThreadRegisters() throws Exception {
        ObserverManager.register(data -> { }, ObserverId.ACTIVITY_MAIN);
        ObserverManager.register(data -> { }, ObserverId.ACTIVITY_APPS);
        Thread registering = new Thread(() -> {
            for (int i = 0; i < 1000000; i++) {
                ObserverManager.register(data -> { }, ObserverId.ACTIVITY_HOME);
                ObserverManager.unregister(ObserverId.ACTIVITY_HOME);
            }
        });
        registering.start();
        try {
            while (registering.isAlive()) {
                ObserverManager.notifyAll("x");
            }
        } finally {
            // The registry is static and outlives this test, so both observers are removed even
            // when the loop throws.
            registering.join();
            ObserverManager.unregister(ObserverId.ACTIVITY_MAIN);
            ObserverManager.unregister(ObserverId.ACTIVITY_APPS);
        }
    }
}
