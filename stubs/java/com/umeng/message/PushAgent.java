// Stand-in for the UMeng push SDK's PushAgent. There is no push server here: register() always reports
// onFailure; tags are kept by the TagManager.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.tag.TagManager;

public class PushAgent {

    private static PushAgent instance;

    private final TagManager tagManager = new TagManager();

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    public void register(IUmengRegisterCallback callback) {
        if (callback != null) {
            callback.onFailure("-1", "no push server is reachable from this machine");
        }
    }

    public TagManager getTagManager() {
        return tagManager;
    }
}
