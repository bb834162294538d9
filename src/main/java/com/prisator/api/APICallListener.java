package com.prisator.api;

/**
 * Callback for an API request; exactly which method fires depends on each caller.
 */
public interface APICallListener<T> {
    /**
     * method called when calling api is success
     *
     * @param response
     */
    void onSuccess(T response);

    /**
     * On Error call this event
     * can be handled depend on each function
     */
    void onError();
}
