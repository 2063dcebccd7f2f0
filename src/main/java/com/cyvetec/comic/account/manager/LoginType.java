package com.cyvetec.comic.account.manager;

/**
 * How an account signs in: by phone, or through a third-party platform. The user type is what the
 * server records as the account's reg_type.
 */
public enum LoginType {
    PHONE("phone", null),
    WEIBO("weibo", "SinaWeibo"),
    QQ("qq", "QQ"),
    WECHAT("wechat", "Wechat");

    private final String userType;
    private final String platformName;

    LoginType(String userType, String platformName) {
        this.userType = userType;
        this.platformName = platformName;
    }

    public String getUserType() {
        return userType;
    }

    /**
     * The type for a ThirdPlatOauthManager platform name; null for a name no type has.
     */
    public static LoginType fromPlatformName(String platformName) {
        for (LoginType type : values()) {
            if (type.platformName != null && type.platformName.equals(platformName)) {
                return type;
            }
        }
        return null;
    }
}
