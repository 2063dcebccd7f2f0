/*
 * Decodes "game_switch" and exposes it in two ways: as a boolean where 0 means open, and as a
 * KKConfig entry holding the raw number as text.
 */
package com.cyvetec.comic.rest.model.API;

import com.google.gson.annotations.SerializedName;
import com.cyvetec.comic.rest.model.BaseModel;
import com.cyvetec.comic.rest.model.KKConfig;

/**
 * 游戏中心开关配置业务数据
 */
public class GameCenterConfigResponse extends BaseModel {
    public static final int GAME_SWITCH_OPEN = 0;       // 游戏中心功能开启
    public static final int GAME_SWITCH_CLOSE = 1;      // 游戏中心功能关闭

    @SerializedName("game_switch")
    private int mGameSwitch;

    public boolean isGameSwitchOpen() {
        // Any value other than 0 counts as closed, not only 1, and a missing field leaves 0, which
        // means open.
        return mGameSwitch == GAME_SWITCH_OPEN;
    }

    /**
     * 将{@link GameCenterConfigResponse}转换为{@link KKConfig}
     */
    public KKConfig parseToKKConfig(String gameSwitchKey) {
        KKConfig config = new KKConfig();
        config.setKey(gameSwitchKey);
        config.setValue(String.valueOf(mGameSwitch));

        return config;
    }
}
