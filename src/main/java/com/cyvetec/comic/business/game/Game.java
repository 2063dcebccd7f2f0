/*
 * Holds a Gson-parsed game notice that has one of two types: game center (0) or game update (1).
 * Each type is stored as JSON under its own SharedPreferences key. chooseNotice and
 * loadActiveNotice decide which stored notice is active. dismissNotice marks a notice handled and
 * also marks the stored notice of the other type handled. The handled flag is saved with the JSON,
 * so a dismissal survives a refetch of the same notice. The class also checks two config values to
 * decide whether the game center is shown at all.
 */
package com.cyvetec.comic.business.game;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.cyvetec.comic.manager.KKConfigManager;
import com.cyvetec.comic.storage.DefaultSharePrefUtil;
import com.cyvetec.comic.util.GsonUtil;

import java.io.Serializable;

public class Game implements Serializable {
    public static final String KEY_GAME_CENTER_INFO = "key_game_center_info";
    public static final String KEY_GAME_UPDATE_NOTICE_INFO = "key_game_update_notice_info";
    public static final int NOTICE_TYPE_GAME_CENTER = 0;
    public static final int NOTICE_TYPE_GAME_UPDATE = 1;

    @SerializedName("game_package")
    private String gamePackage;
    @SerializedName("is_expire")
    private boolean expired;
    /**
     * Has no SerializedName, so Gson saves it under its field name. This is how a dismissal
     * persists in the stored JSON.
     */
    private boolean handled;

    @SerializedName("update_begin")
    private long updateBegin;
    @SerializedName("update_end")
    private long updateEnd;

    @SerializedName("notice_id")
    private long noticeId;
    @SerializedName("game_version")
    private long gameVersion;
    @SerializedName("game_sig")
    private String gameSig;
    @SerializedName("notice_text")
    private String noticeText;
    @SerializedName("notice_image")
    private String noticeImage;
    /**
     * Defaults to 0, so a parsed notice counts as a center notice until setNoticeType changes it.
     * The value is saved with the JSON, so a reloaded notice keeps its type.
     */
    private int noticeType;

    public String getNoticeText() {
        return noticeText;
    }

    public String getNoticeImage() {
        return noticeImage;
    }

    public boolean isHandled() {
        return handled;
    }

    public void setHandled(boolean handled) {
        this.handled = handled;
    }

    public void setNoticeType(int noticeType) {
        this.noticeType = noticeType;
    }

    public String getGamePackage() {
        return gamePackage;
    }

    public boolean isExpired() {
        return expired;
    }

    /**
     * With begin 1000 and end 2000, a time of 1500 gives false, while 1000 or 2000 gives true.
     * When both bounds are 0, every current time lies outside the window.
     */
    public boolean isOutsideUpdateWindow() {
        long currentTimeMillis = System.currentTimeMillis();
        return currentTimeMillis <= updateBegin || currentTimeMillis >= updateEnd;
    }

    public void setExpired(boolean expired) {
        this.expired = expired;
    }

    public long getGameVersion() {
        return gameVersion;
    }

    public String getGameSig() {
        return gameSig;
    }

    public boolean isCenterType() {
        return noticeType == 0;
    }

    public boolean isUpdateNoticeType() {
        return noticeType == 1;
    }

    /**
     * Two notices are equal when their type and notice id match. For a non-Game argument, equality
     * falls back to identity.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Game) {
            Game other = (Game) obj;
            return other.noticeType == this.noticeType && other.noticeId == this.noticeId;
        } else {
            return super.equals(obj);
        }
    }

    public boolean hasNoticeId() {
        return noticeId > 0;
    }

    /**
     * All four values must be present. For example, an empty gameSig makes the notice incomplete
     * even when its id and version are set.
     */
    public boolean isComplete() {
        return this.noticeId > 0 && this.gameVersion > 0 && !TextUtils.isEmpty(this.gameSig) && !TextUtils.isEmpty(this.gamePackage);
    }

    /**
     * Saves this notice asynchronously, then marks the stored notice of the other type handled as
     * well. Dismissing either notice therefore clears both.
     */
    public void dismissNotice() {
        handled = true;
        saveNotice(this, false);
        switch(noticeType) {
            case NOTICE_TYPE_GAME_CENTER:
                dismissOtherType(1);
                break;
            case NOTICE_TYPE_GAME_UPDATE:
                dismissOtherType(0);
                break;
        }
    }

    private void dismissOtherType(int type) {
        Game other = loadNotice(type);
        if (other != null) {
            other.setHandled(true);
            saveNotice(other, false);
        }
    }

    /**
     * Stores the new notice and returns the one to show; an unhandled update notice stays in front of a game center notice.
     */
    public static Game chooseNotice(Game active, Game newNotice, boolean synced) {
        // A null newNotice returns null and saves nothing. In both other branches, a stored notice
        // of the same type that is equal and handled passes its handled flag to newNotice, so a
        // dismissed notice that is fetched again stays dismissed.
        if (newNotice == null) {
            active = null;
        } else if (active != null && active.isUpdateNoticeType() && !active.handled && newNotice.isCenterType()) {
            Game storedCenter = loadNotice(newNotice.noticeType);
            if (newNotice.equals(storedCenter) && storedCenter.handled) {
                newNotice.handled = true;
            }
            saveNotice(newNotice, synced);
        } else {
            Game oldNotice = loadNotice(newNotice.noticeType);
            if (newNotice.equals(oldNotice) && oldNotice.handled) {
                newNotice.handled = true;
            }

            saveNotice(newNotice, synced);
            // The active notice is kept only when newNotice is a handled update and the active
            // notice is an unhandled center notice. In every other case newNotice becomes active.
            if (!newNotice.isUpdateNoticeType() || !newNotice.isHandled() || active == null || !active.isCenterType() || active.isHandled()) {
                active = newNotice;
            }
        }

        return active;
    }

    /**
     * Any type other than 0 is saved under the update key. A synced call uses putStringSync,
     * otherwise putString is used.
     */
    public static void saveNotice(Game notice, boolean synced) {
        String content = GsonUtil.toJson(notice);
        String tag;
        if (notice.isCenterType()) {
            tag = KEY_GAME_CENTER_INFO;
        } else {
            tag = KEY_GAME_UPDATE_NOTICE_INFO;
        }

        if (synced) {
            DefaultSharePrefUtil.putStringSync(tag, content);
        } else {
            DefaultSharePrefUtil.putString(tag, content);
        }

    }

    /**
     * Writing "" makes loadNotice return null for that type. Type values other than 0 and 1 do
     * nothing.
     */
    public static void clearNotice(int type) {
        if (type == 1) {
            DefaultSharePrefUtil.putString(KEY_GAME_UPDATE_NOTICE_INFO, "");
        } else if (type == 0) {
            DefaultSharePrefUtil.putString(KEY_GAME_CENTER_INFO, "");
        }

    }

    /**
     * An unknown type leaves str null, and the method returns null.
     */
    public static Game loadNotice(int type) {
        String str = null;
        switch(type) {
            case NOTICE_TYPE_GAME_CENTER:
                str = DefaultSharePrefUtil.getString(KEY_GAME_CENTER_INFO, "");
                break;
            case NOTICE_TYPE_GAME_UPDATE:
                str = DefaultSharePrefUtil.getString(KEY_GAME_UPDATE_NOTICE_INFO, "");
                break;
        }

        return TextUtils.isEmpty(str)? null: GsonUtil.fromJson(str,Game.class);
    }

    public static Game loadActiveNotice() {
        String gameUpdateStr = DefaultSharePrefUtil.getString(KEY_GAME_UPDATE_NOTICE_INFO, "");
        Game active;
        String centerStr;
        if (TextUtils.isEmpty(gameUpdateStr)) {
            centerStr = DefaultSharePrefUtil.getString(KEY_GAME_CENTER_INFO, "");
            if (TextUtils.isEmpty(centerStr)) {
                active = null;
            } else {
                active = GsonUtil.fromJson(centerStr,Game.class);
            }
        } else {
            active = GsonUtil.fromJson(gameUpdateStr,Game.class);
            // Falls back to the center notice when the update notice fails to parse, is not of
            // update type, is handled or is expired. The center notice is returned even if it is
            // handled.
            if (active == null || !active.isUpdateNoticeType() || active.handled || active.isExpired()) {
                centerStr = DefaultSharePrefUtil.getString(KEY_GAME_CENTER_INFO, "");
                if (TextUtils.isEmpty(centerStr)) {
                    active = null;
                } else {
                    active = GsonUtil.fromJson(centerStr,Game.class);
                }
            }
        }

        return active;
    }

    /**
     * The game center is visible only outside review and when IS_SHOW_GAME_CENTER equals "0".
     */
    public static boolean isGameCenterVisible() {
        return isNotInReview() && "0".equals(KKConfigManager.getInstance().getConfig(KKConfigManager.ConfigType.IS_SHOW_GAME_CENTER));
    }

    /**
     * Counts as not in review when the config is empty or differs from its type's default value.
     */
    private static boolean isNotInReview() {
        String defaultConfig = KKConfigManager.ConfigType.IS_SHOW_GAME_CENTER_IN_REVIEW.getDefaultValue();
        String config = KKConfigManager.getInstance().getConfig(KKConfigManager.ConfigType.IS_SHOW_GAME_CENTER_IN_REVIEW);
        return TextUtils.isEmpty(config) || !defaultConfig.equals(config);
    }
}
