package com.jalteren.sdk;

/**
 * Handle of an operation in progress that the caller may cancel.
 */
public interface ICancellable {
    /**
     * Cancels the operation; its listeners are not called afterwards.
     */
    public void cancel();
}
