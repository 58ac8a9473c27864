// Plain stand-in for the Firebase com.google.firebase.iid.InstanceIdResult: it holds the token made on the device.
package com.google.firebase.iid;

/**
 * The library's type is an interface that also has getId.
 */
public class InstanceIdResult {

    private final String token;

    InstanceIdResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
