/*
 * Checked exception carrying a message, thrown when SDK calls come before setup.
 */
package com.prisator;

public class InitSDKExeption extends Exception {
    public InitSDKExeption(String errorMessage) {
        super(errorMessage);
    }
}
