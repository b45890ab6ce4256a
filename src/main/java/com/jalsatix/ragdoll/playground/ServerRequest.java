/*
 * Mutable holder pairing a base URL, fixed at construction, with a data string that can be
 * replaced later.
 */
package com.jalsatix.ragdoll.playground;

public class ServerRequest {
    private String baseURL;
    private String data;

    public ServerRequest(String baseURL, String data) {
        this.baseURL = baseURL;
        this.data = data;
    }

    public String getBaseURL() {
        return this.baseURL;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getData() {
        return this.data;
    }
}
