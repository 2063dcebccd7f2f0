/*
 * Downloads key/value settings from the server, keeps only keys defined by ConfigType, and saves
 * them through ConfigSharePrefUtil so that later getConfig calls read the stored string or the
 * enum's default. fetchConfigs starts two independent asynchronous requests. Each successful body
 * goes through applyConfig, either directly or via applyConfigList for the list response.
 * applyConfig drops null entries and unknown keys before storeValue writes the rest. Stored values
 * persist between fetches, so a failed or rejected fetch leaves earlier values in effect, and a
 * key missing from every response keeps falling back to its default.
 */
package com.cyvetec.comic.manager;

import android.content.Context;
import android.text.TextUtils;

import com.cyvetec.comic.rest.APIRestClient;
import com.cyvetec.comic.rest.model.API.GameCenterConfigResponse;
import com.cyvetec.comic.rest.model.API.KKConfigResponse;
import com.cyvetec.comic.rest.model.KKConfig;
import com.cyvetec.comic.storage.ConfigSharePrefUtil;
import com.cyvetec.comic.util.RetrofitErrorUtil;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * K V 配置管理 manager   配置由服务器下发
 * 单例
 */
public class KKConfigManager {

    private static final String logTag = "APP" + KKConfigManager.class.getSimpleName();
    private static KKConfigManager instance = null;

    private KKConfigManager() {
    }

    /**
     * Lazily creates the single instance. The method is already synchronized, so the inner check
     * under the class lock repeats the same guard, and the object is built at most once.
     */
    public static synchronized KKConfigManager getInstance() {
        if(instance == null) {
            synchronized (KKConfigManager.class) {
                if(instance == null)
                    instance = new KKConfigManager();
            }
        }
        return instance;
    }

    /**
     * 同时获取游戏 kv 和统一的kv
     * @param context
     */
    public void fetchConfigs(final Context context) {
        // The two requests are not chained, so either may finish first or fail alone. Both write
        // to the same store, so if both deliver the same key, the response handled last wins.
        APIRestClient.getInstance().getGameSwitchConfig(new Callback<GameCenterConfigResponse>() {

            @Override
            public void onResponse(Call<GameCenterConfigResponse> call,Response<GameCenterConfigResponse> response) {
                // Any of these conditions ends the callback with nothing stored. The verdict of
                // isResponseError, called with the context and true, decides whether the body is
                // used at all.
                if (response == null || context == null || RetrofitErrorUtil.isResponseError(context, response, true)) {
                    return;
                }

                GameCenterConfigResponse responseValue = response.body();
                if (responseValue == null)
                    return;

                // The game-center response becomes a single KKConfig under the
                // isShowGameCenterInReview key, which then passes the same known-key filter as the
                // list entries.
                applyConfig(responseValue.parseToKKConfig(ConfigType.IS_SHOW_GAME_CENTER_IN_REVIEW.getKey()));
            }

            // Network failures are ignored, so values saved by an earlier fetch stay in effect.
            @Override
            public void onFailure(Call<GameCenterConfigResponse> call,Throwable t) {

            }
        });

        APIRestClient.getInstance().getKKConfig(new Callback<KKConfigResponse>() {

            @Override
            public void onResponse(Call<KKConfigResponse> call,Response<KKConfigResponse> response) {
                if (response == null || context == null || RetrofitErrorUtil.isResponseError(context, response, true)) {
                    return;
                }

                KKConfigResponse responseValue = response.body();
                if (responseValue == null) {
                    return;
                }

                applyConfigList(responseValue.getList());
            }

            @Override
            public void onFailure(Call<KKConfigResponse> call,Throwable t) {

            }
        });

    }

    /**
     * 应用设置 配置
     * @param configList
     */
    private void applyConfigList(List<KKConfig> configList) {
        if (configList == null)
            return;
        // Entries are applied in list order, so when a key appears twice, the later entry's value
        // is the one left stored.
        for (KKConfig config : configList) {
            applyConfig(config);
        }
    }

    /**
     * 应用配置
     * @param config
     */
    private void applyConfig(KKConfig config) {
        if (config == null)
            return;
        String key = config.getKey();
        // Keys that match no ConfigType are discarded, including null or empty ones, which fromKey
        // rejects. The store therefore holds only keys that getConfig can later ask for.
        if (!isKnownKey(key)) {
            return;
        }
        // The value is stored as received without parsing or checks; callers of getConfig
        // interpret the string.
        String value = config.getValue();
        storeValue(key, value);
    }

    /**
     * 是否为 平台后台 配置的 Key
     * @param key
     * @return
     */
    private boolean isKnownKey(String key) {
        return ConfigType.fromKey(key) != null;
    }

    /**
     * 保存 value
     * @param key
     * @param value
     */
    private void storeValue(String key, String value) {
        ConfigSharePrefUtil.putString(key, value);
    }

    /**
     * 获取配置值
     * @param type
     * @return
     */
    public String getConfig(ConfigType type) {
        // A null type yields an empty string, not a default.
        if (type == null){
            return "";
        }

        // Hands the type's default to ConfigSharePrefUtil.getString as the fallback. For example,
        // NICK_NAME_MAX_LENGTH reads "16" until the server sends nickNameMaxLength.
        return ConfigSharePrefUtil.getString(type.getKey(), type.getDefaultValue());
    }

    /**
     * Each constant pairs the key the server sends with a default string. The key strings, not the
     * constant names, are what match, e.g. MALL_NAME uses "mallTitle".
     */
    public enum ConfigType {
        /**
         * 阀值,wifi环境下
         */
        THRESHOLD_WIFI("thresholdWifi", ""),

        /**
         * 阀值,非wifi环境 (手机流量) 下
         */
        THRESHOLD_DATA("thresholdData", ""),

        /**
         * 是否允许加速器启动
         */
        IS_ACCELERATOR_ALLOWED("isAcceleratorAllowed", ""),

        /**
         * 加速器 列表 (maa)
         */
        MAA_ACCELERATOR_LIST("maaAcceleratorList", ""),

        /**
         * 加速器 列表 (mca)
         */
        MCA_ACCELERATOR_LIST("mcaAcceleratorList", ""),

        /**
         * 是否显示推送开关
         */
        IS_PUSH_SWITCH_VISIBLE("isPushSwitchVisible", ""),

        /**
         * 首选加速器类型
         */
        FIRST_ACCELERATOR_TYPE("firstAcceleratorType", ""),

        /**
         * 是否需要启动次加速器（首选加速器—>次加速器）
         */
        NEED_SECOND_ACCELERATOR("needSecondAccelerator", ""),

        /**
         * 次阈值,wifi环境下
         */
        SECOND_THRESHOLD_WIFI("secondThresholdWifi", ""),

        /**
         * 次阈值,非wifi环境 (手机流量) 下
         */
        SECOND_THRESHOLD_DATA("secondThresholdData", ""),

        /**
         * 首页商城tab是否隐藏
         */
        IS_MALL_HIDDEN("isMallHidden", ""),

        /**
         * 开屏广告超时时间
         */
        ADS_ALIVE_TIME("adsAliveTime", ""),

        /**
         * 域名与多个IP对应关系map
         */
        IP_MAP("ipMap", ""),

        /**
         * 是否隐藏专辑浏览人次
         */
        HIDE_BROWSE_COUNT("hideBrowseCount", ""),

        /**
         * 是否启用https
         */
        USE_HTTPS("useHttps", "1"),

        /**
         * 专辑浏览次数文案
         */
        ALBUM_BROWSE_TEXT("albumBrowseText", ""),

        /**
         * 是否隐藏我的订单入口
         */
        IS_MY_ORDER_HIDDEN("isMyOrderHidden", ""),

        /**
         * 商城标题
         */
        MALL_NAME("mallTitle", ""),

        /**
         * 硬解支持开关
         */
        IS_HARDWARE_ENABLE("isHardwareEnable", ""),

        /**
         *app在后台距离弹出广告 时 的时间间隔
         */
        BACKGROUND_ADV_TIME("backgroundAdvTime", ""),

        /**
         * 后台请求广告 的时间间隔
         */
        BACKGROUND_ADV_REQUEST_TIME("backgroundAdvRequestTime", ""),

        /**
         * 后台广告最多展示的次数
         */
        BACKGROUND_ADV_SHOW_TIMES("backgroundAdvShowTimes", ""),

        /**
         * 游戏入口 开关
         */
        IS_SHOW_GAME_CENTER("isShowGameCenter", ""),

        /**
         * 昵称最大长度
         */
        NICK_NAME_MAX_LENGTH("nickNameMaxLength", "16"),

        /**
         * CDN检测 开关
         * 默认为开启
         */
        CDN_TRACK_ENABLE("cdnTrackEnable", "1"),

        /**
         * CDN域名上报时间间隔
         */
        CDN_TRACK_INTERVAL_TIME("cdnTrackIntervalTime", String.valueOf(30 * 60)),

        /**
         * 需要上报的 HTTP 状态码 默认 0
         */
        CDN_TRACK_HTTP_CODE("cdnTrackHttpCode", "0"),

        /**
         * 需要上报的 链接
         */
        CDN_TRACK_URL("cdnTrackUrl", "cdn1.example,cdn2.example"),

        /**
         * SA https 开关
         */
        USE_SA_HTTPS("useSaHttps", "1"),

        /**
         * 审核期间游戏中心显示 开关
         */
        IS_SHOW_GAME_CENTER_IN_REVIEW("isShowGameCenterInReview", 1),

        /**
         * 钱包是否显示
         */
        IS_MY_WALLET_VISIBLE("isMyWalletVisible", "0");

        /**
         * Keys must be unique across constants, because fromKey returns the first match in
         * declaration order.
         */
        private String key;

        private String defaultValue;

        /**
         * String defaults are kept as given. CDN_TRACK_INTERVAL_TIME passes String.valueOf(30 *
         * 60), so its default is "1800".
         */
        ConfigType(String key, String defaultValue) {
            this.key = key;
            this.defaultValue = defaultValue;
        }

        /**
         * Int defaults are turned into strings once here, so IS_SHOW_GAME_CENTER_IN_REVIEW's
         * default 1 becomes "1" and getDefaultValue always returns a String.
         */
        ConfigType(String key, int defaultValue) {
            this.key = key;
            this.defaultValue = String.valueOf(defaultValue);
        }

        public String getKey() {
            return this.key;
        }

        public String getDefaultValue() {
            return this.defaultValue;
        }

        /**
         * Linear scan over values() using exact, case-sensitive equals. Null or empty input
         * returns null without scanning, and so does a key with no match.
         */
        public static ConfigType fromKey(String key) {
            if (!TextUtils.isEmpty(key)) {
                for (ConfigType type : values()) {
                    if (type.getKey().equals(key)) {
                        return type;
                    }
                }
            }
            return null;
        }
    }

}
