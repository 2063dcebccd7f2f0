package com.cyvetec.comic.rest.model.API;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.cyvetec.comic.business.game.Game;
import com.cyvetec.comic.rest.model.BaseModel;

/**
 * 游戏更新通知业务数据: a silent-update notice for an installed game, and the game center notice
 */
public class GameUpdateNoticeResponse extends BaseModel {

    private Notice notice;

    private Game game;

    public Notice getNotice() {
        return notice;
    }

    public Game getGame() {
        return game;
    }

    public static class Notice {
        @SerializedName("game_id")
        private int gameId;
        @SerializedName("game_package")
        private String gamePackage;
        @SerializedName("game_version")
        private long gameVersion;
        @SerializedName("game_sig")
        private String gameSig;
        @SerializedName("download_url")
        private String downloadUrl;
        private String title;
        private String content;

        public int getGameId() {
            return gameId;
        }

        public String getGamePackage() {
            return gamePackage;
        }

        public long getGameVersion() {
            return gameVersion;
        }

        public String getGameSig() {
            return gameSig;
        }

        public String getDownloadUrl() {
            return downloadUrl;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        /**
         * A notice can be acted on only with a package, a positive version, a signature to check
         * the installed game against and a download address.
         */
        public boolean isValidation() {
            return !TextUtils.isEmpty(gamePackage) && gameVersion > 0 && !TextUtils.isEmpty(gameSig)
                    && !TextUtils.isEmpty(downloadUrl);
        }
    }
}
