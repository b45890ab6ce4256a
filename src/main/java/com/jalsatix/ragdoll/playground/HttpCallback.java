/*
 * Two-outcome listener: onSuccess receives a response body, and onFailure signals that none
 * arrived.
 */
package com.jalsatix.ragdoll.playground;

public interface HttpCallback {
    public void onSuccess(String result);
    public void onFailure();
}
