package com.umeng.message;

/**
 * Stand-in for the Umeng push SDK's IUmengRegisterCallback (the SDK isn't served by any
 * registry): the outcome of PushAgent.register.
 */
public interface IUmengRegisterCallback {
    void onSuccess(String deviceToken);

    void onFailure(String s, String s1);
}
