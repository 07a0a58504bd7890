/*
 * Carries the message of a failed request to the screen that shows it.
 */
package com.elrotro.freight.network;

public class ServerError {

    private String mErrorMsg;

    public ServerError(String errorMsg) {
        mErrorMsg = errorMsg;
    }

    public String getErrorMsg() {
        return mErrorMsg;
    }
}
