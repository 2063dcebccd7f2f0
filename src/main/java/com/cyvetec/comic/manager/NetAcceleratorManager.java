package com.cyvetec.comic.manager;

import android.text.TextUtils;

import com.cyvetec.comic.util.NetWorkUtil;

/**
 * Decides when the network accelerator would be used: the server switch (maa_switch) must be on
 * and the config must allow it (isAcceleratorAllowed), and it starts once an API request takes
 * longer than the config's threshold for the current network (thresholdWifi / thresholdData, in
 * ms). The accelerator type comes from firstAcceleratorType (1 MAA, 2 MCA).
 */
public class NetAcceleratorManager {
    /** no reason yet: the accelerator has not started */
    public static final int REASON_NONE = -1;
    /** started because a request was slower than the threshold */
    public static final int REASON_TIMEOUT = 0;

    private static final NetAcceleratorManager instance = new NetAcceleratorManager();

    private volatile boolean enabled;
    private volatile int reason = REASON_NONE;

    public static NetAcceleratorManager getInstance() {
        return instance;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (!enabled) {
            reason = REASON_NONE;
        }
    }

    public boolean isAccelerateEnabled() {
        return enabled && reason != REASON_NONE
                && "1".equals(KKConfigManager.getInstance().getConfig(KKConfigManager.ConfigType.IS_ACCELERATOR_ALLOWED));
    }

    /**
     * 1 for MAA, 2 for MCA, 0 when none is configured.
     */
    public int getAccelerateType() {
        return parse(KKConfigManager.getInstance().getConfig(KKConfigManager.ConfigType.FIRST_ACCELERATOR_TYPE));
    }

    public int getReason() {
        return reason;
    }

    public void addRequestDuration(long durationMillis) {
        if (!enabled || reason != REASON_NONE) {
            return;
        }
        KKConfigManager.ConfigType thresholdType = NetWorkUtil.isWifiConnected()
                ? KKConfigManager.ConfigType.THRESHOLD_WIFI : KKConfigManager.ConfigType.THRESHOLD_DATA;
        int threshold = parse(KKConfigManager.getInstance().getConfig(thresholdType));
        if (threshold > 0 && durationMillis > threshold) {
            reason = REASON_TIMEOUT;
        }
    }

    private static int parse(String value) {
        if (TextUtils.isEmpty(value)) {
            return 0;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
