// Stand-in for the UMeng push SDK's IUmengRegisterCallback: the result of PushAgent.register.
package com.umeng.message;

public interface IUmengRegisterCallback {

    void onSuccess(String deviceToken);

    void onFailure(String errCode, String errDesc);
}
