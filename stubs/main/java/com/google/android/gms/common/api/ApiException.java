// Stand-in for com.google.android.gms.common.api.ApiException (play-services-base is not served by
// any registry here): a failed Google API call and its status code.
package com.google.android.gms.common.api;

public class ApiException extends Exception {
    private final int statusCode;

    public ApiException(int statusCode) {
        super(statusCode + ": ");
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
