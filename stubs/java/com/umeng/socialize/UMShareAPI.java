// Stand-in for the UMeng share SDK's UMShareAPI. ShareAction hands each share to the platform's app at once and
// reports it then, so no share waits for an activity result here.
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public class UMShareAPI {

    private static UMShareAPI instance;

    private UMShareAPI() {
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    /**
     * Nothing waits for a result: the share was already reported when it was handed over.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
