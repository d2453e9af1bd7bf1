// Stand-in for the TT (Pangle / 穿山甲) ad SDK's TTAdConstant: the constants AdActivity names.
package com.bytedance.sdk.openadsdk;

public interface TTAdConstant {

    int INTERACTION_TYPE_DOWNLOAD = 4;

    int VERTICAL = 1;

    enum RitScenes {
        HOME_GIFT_BONUS,
        GAME_GIFT_BONUS
    }
}
