/*
 * Receives the outcomes of VerifyApi requests: the login token, the VIP status, and failures.
 */
package app.auth.callback;

import app.auth.model.AccessToken;

public interface AuthCallback {

    void onVerifyFailed(Exception e);

    void onVipStatus(boolean isVip);

    void onProductsFailed(Exception e);

    void onLoginSuccess(AccessToken token);

}
