// Stand-in for MobSDK ShareSDK (cn.sharesdk.framework.PlatformDb): the authorized account of one platform.
package cn.sharesdk.framework;

public class PlatformDb {

    private String userId;
    private String token;
    void put(String userId, String token) {
        this.userId = userId;
        this.token = token;
    }

    void clear() {
        put(null, null);
    }

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }
}
