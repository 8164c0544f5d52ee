/*
 * Two-method listener told only of success or failure, without details.
 */
package com.talrimex.mbedriftsnett.service.callforwarding;

public interface CallForwardingCallBack {

    public abstract void onSuccess();

    public abstract void onFailure();

}
