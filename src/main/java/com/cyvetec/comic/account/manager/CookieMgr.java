package com.cyvetec.comic.account.manager;

import android.content.Context;
import android.text.TextUtils;

import com.cyvetec.comic.KKMHApp;
import com.cyvetec.comic.storage.AccountSharePrefUtil;
import com.cyvetec.comic.util.LogUtil;
import com.youzan.sdk.YouzanSDK;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Headers;
import okhttp3.Response;

/**
 * 保存用户登录的cookie信息,加入YouZan的接入数据。
 */
public class CookieMgr {

    private static final String TAG = CookieMgr.class.getSimpleName();
    private static final String[] ESSENTIAL_COOKIE_NAMES = {"uid", "session"};
    public static final String[] PROTECTED_ATTRIBUTES = {"session", "Domain", "Expires", "Path"};

    private CookieMgr() {
    }

    private static class SingletonInstance {
        private static final CookieMgr instance = new CookieMgr();
    }

    public static CookieMgr getInstance() {
        return CookieMgr.SingletonInstance.instance;
    }

    /**
     * Returns only uid and session, in that order. Names that are missing or have an empty value
     * are skipped, so an empty stored cookie gives an empty list.
     */
    public List<CookieNameValue> getCookieNameValues() {
        Map<String, CookieNameValue> map = parseCookies(getCurrentCookie());

        List<CookieNameValue> cookies = null == map ? null : new ArrayList<>();
        if (null == map) {
            return cookies;
        }

        for (String name : ESSENTIAL_COOKIE_NAMES) {
            if (map.containsKey(name) && !TextUtils.isEmpty(map.get(name).value)) {
                cookies.add(new CookieNameValue(name, map.get(name).value));
            }
        }

        return cookies;
    }

    public String getCurrentCookie() {
        return AccountSharePrefUtil.getCookie(KKMHApp.getInstance());
    }

    /**
     * Builds the stored cookie with Domain set to the last two host labels and Path set to "/".
     * For example, "x.a.b.cn" gives ".b.cn". A two-label host such as "b.cn" is kept as is, with
     * no leading dot.
     */
    public String buildDomainCookie(String host) {
        String cookie = AccountSharePrefUtil.getCookie(KKMHApp.getInstance());
        LinkedHashMap<String, CookieNameValue> map = parseCookies(cookie);

        //取主域名，如：x.a.b.cn 得到 .b.cn
        if (!TextUtils.isEmpty(host)) {
            String[] domains = host.split("\\.");
            if (domains.length > 2) {
                host = "." + domains[domains.length - 2] + "." + domains[domains.length - 1];
            }
        }

        // Putting a key that is already stored keeps its original position in the LinkedHashMap.
        // New keys are added at the end.
        map.put("Domain", new CookieNameValue("Domain", host));
        map.put("Path", new CookieNameValue("Path", "/"));

        return CookieMgr.toCookieString(map);
    }

    public String getSavedCookie(Context context) {
        return AccountSharePrefUtil.getCookie(context);
    }

    /**
     * 如果cookie里面的uid有变化，更新保存的cookie。
     */
    public void updateUid(Context context, String uid) {
        // An empty uid leaves the stored cookie untouched.
        if (!TextUtils.isEmpty(uid)) {
            String existedCookie = getSavedCookie(context);
            Map<String, CookieNameValue> map = parseCookies(existedCookie);

            LinkedHashMap<String, CookieNameValue> finalMap = new LinkedHashMap<>();
            boolean needUpdate = false;

            // A missing uid is put first, ahead of the existing entries. A differing uid is
            // replaced where it already sits. When the uid already matches, nothing is written.
            if (!map.containsKey("uid")) {
                finalMap.put("uid", new CookieNameValue("uid", uid));
                finalMap.putAll(map);
                needUpdate = true;
            } else if (!TextUtils.equals(map.get("uid").value, uid)) {
                map.put("uid", new CookieNameValue("uid", uid));
                finalMap.putAll(map);
                needUpdate = true;
            }

            if (needUpdate) {
                //update Cookie
                String newCookie = CookieMgr.toCookieString(finalMap);
                LogUtil.log(TAG, "updateCookie case uid change");
                AccountSharePrefUtil.saveCookie(context, newCookie);
            }
        }
    }

    /**
     * Each Set-Cookie header is merged and saved on its own, so later headers are merged against
     * the result of earlier ones.
     */
    public void saveCookies(Context context, Response response, boolean isRefreshSession) {
        if (null == response || null == response.headers()) {
            return;
        }

        Headers headers = response.headers();

        for (int i = 0; i < headers.size(); i++) {
            if ("Set-Cookie".equalsIgnoreCase(headers.name(i))) {
                mergeCookies(context, headers.value(i), isRefreshSession);
            }
        }
    }

    /**
     * 合并cookie，返回是否刷新了session
     */
    public boolean mergeCookies(Context context, String newCookie, boolean isRefreshSession) {
        // Merge rules: uid, Domain and Path from the server are never taken. Session is taken only
        // when isRefreshSession is set. A new name is added unless its value is blank, but
        // flag-only names are always added. For a stored name, flag-only entries are ignored, a
        // blank value deletes it, and a changed value replaces it. Protected names change only
        // under updateNewSession.
        boolean isRefreshSessionResultCookie = false;

        if (TextUtils.isEmpty(newCookie)) {
            return isRefreshSessionResultCookie;
        }

        LinkedHashMap<String, CookieNameValue> newCookieMap = parseCookies(newCookie);
        LinkedHashMap<String, CookieNameValue> existedCookieMap = parseCookies(getSavedCookie(context));
        LinkedHashMap<String, CookieNameValue> finalMap = new LinkedHashMap<>();

        // Protected names (session, Domain, Expires, Path) may be overwritten only when this batch
        // carries session during a refresh.
        boolean updateNewSession = newCookieMap.containsKey("session") && isRefreshSession;

        for (Map.Entry<String, CookieNameValue> newCookieEntry : newCookieMap.entrySet()) {
            String key = newCookieEntry.getKey();
            String newValue = newCookieEntry.getValue().value;

            //不处理uid,Domain,Path
            if ("uid".equalsIgnoreCase(key.trim())) {
                continue;
            }

            if ("Domain".equalsIgnoreCase(key.trim())) {
                continue;
            }
            if ("Path".equalsIgnoreCase(key.trim())) {
                continue;
            }

            //不处理非登陆刷新的session
            if ("session".equalsIgnoreCase(key) && !isRefreshSession) {
                continue;
            }

            if (!existedCookieMap.containsKey(newCookieEntry.getKey())) {
                if (newCookieEntry.getValue().single || !isBlankValue(newValue)) {
                    finalMap.put(newCookieEntry.getKey(), newCookieEntry.getValue());
                    if ("session".equalsIgnoreCase(key)) {
                        isRefreshSessionResultCookie = true;
                    }
                }
            } else {
                //single model
                if (newCookieEntry.getValue().single) {
                    continue;
                }

                // A blank value, including "" or '', removes the stored cookie instead of storing
                // an empty value.
                if (isBlankValue(newValue)) {
                    existedCookieMap.remove(key);
                    continue;
                }

                if (!TextUtils.equals(existedCookieMap.get(key).value, newCookieEntry.getValue().value)) {
                    if (containsIgnoreCase(key, PROTECTED_ATTRIBUTES)) {
                        if (updateNewSession) {
                            existedCookieMap.put(newCookieEntry.getKey(), newCookieEntry.getValue());
                            isRefreshSessionResultCookie = true;
                        }
                    } else {
                        existedCookieMap.put(newCookieEntry.getKey(), newCookieEntry.getValue());
                    }
                }
            }
        }

        // Newly added names come before the stored ones in the saved string.
        finalMap.putAll(existedCookieMap);

        String resultCookie = CookieMgr.toCookieString(finalMap);

        LogUtil.log(TAG, "isRefreshSession=" + isRefreshSessionResultCookie + ",update cookie");
        // The cookie is saved even when nothing changed.
        AccountSharePrefUtil.saveCookie(context, resultCookie);

        // Any session change logs the YouZan SDK user out, so its login state does not outlive the
        // old session.
        if (isRefreshSessionResultCookie) {
            YouzanSDK.userLogout(context);
        }

        return isRefreshSessionResultCookie;
    }

    /**
     * Null, empty, whitespace-only, and the quoted empties "" and '' all count as blank.
     */
    private boolean isBlankValue(String value) {
        return null == value || value.length() == 0
                || value.trim().length() == 0
                || value.equalsIgnoreCase("\"\"")
                || value.equalsIgnoreCase("''");
    }

    /**
     * Compares trimmed and ignoring case. The whole array is scanned even after a match.
     */
    private boolean containsIgnoreCase(String key, String[] containers) {
        boolean isContains = false;
        for (String container : containers) {
            if (container.trim().equalsIgnoreCase(key.trim())) {
                isContains = true;
            }
        }
        return isContains;
    }

    /**
     * Joins entries with ";" and no space, and writes flag-only entries as the bare name. For
     * example, {uid=5, secure} gives "uid=5;secure". A null map returns null; an empty map returns
     * "".
     */
    public static String toCookieString(Map<String, CookieNameValue> cookieMap) {
        if (null == cookieMap) {
            return null;
        }
        Set<Map.Entry<String, CookieNameValue>> entries = cookieMap.entrySet();
        StringBuilder resultBuilder = new StringBuilder();
        for (Map.Entry<String, CookieNameValue> entry : entries) {
            if (entry.getValue().single) {
                resultBuilder.append(entry.getKey().trim()).append(";");

            } else {
                resultBuilder.append(entry.getKey().trim()).append("=").append(entry.getValue().value).append(";");
            }
        }

        String cookieResult = resultBuilder.toString();
        //remove the last ";"
        if (cookieResult.length() > 1) {
            cookieResult = cookieResult.substring(0, cookieResult.length() - 1);
        }

        return cookieResult;
    }

    /**
     * Never returns null; empty input gives an empty map. Names are trimmed, values are not. Only
     * a part with exactly one "=" keeps its value. "a" and "a=" become flag-only, and "a=b=c" also
     * becomes flag "a", losing its value. A repeated name overwrites the earlier value but keeps
     * the first position.
     */
    public static LinkedHashMap<String, CookieNameValue> parseCookies(String cookies) {
        LinkedHashMap<String, CookieNameValue> cookieMap = new LinkedHashMap<>();
        if (TextUtils.isEmpty(cookies)) {
            return cookieMap;
        }

        String[] cookieArr = cookies.split(";");
        for (String cookie : cookieArr) {
            String[] nameValue = cookie.split("=");

            if (nameValue.length == 2) {
                cookieMap.put(nameValue[0].trim(), new CookieNameValue(nameValue[0].trim(), nameValue[1]));

            } else {
                cookieMap.put(nameValue[0].trim(), new CookieNameValue(nameValue[0].trim(), "", true));
            }
        }
        return cookieMap;

    }


    public static class CookieNameValue {
        public String name;//name=value中的name
        public String value;//name=value中的value

        public boolean single;//没有"="的单项cookie，只有name

        public CookieNameValue(String name, String value) {
            this.name = name;
            this.value = value;
        }

        public CookieNameValue(String name, String value, boolean single) {
            this.name = name;
            this.value = value;
            this.single = single;
        }

        @Override
        public String toString() {
            return "CookieNameValue{" +
                    "name='" + name + '\'' +
                    ", value='" + value + '\'' +
                    ", single= " + single +
                    '}';
        }
    }
}
