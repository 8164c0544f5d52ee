/*
 * Told whether a login request succeeded or failed, without further detail.
 */
package com.talrimex.mbedriftsnett.service.login;

public interface LoginServiceCallBack {
    void loginOk();
    void loginFailed();
}
