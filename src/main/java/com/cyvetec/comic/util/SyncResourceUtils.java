/*
 * Checks a resource directory against the digests listed in its config.json, and turns an encoded
 * response string into a typed object. checkResource reads config.json as a map from relative file
 * name to expected digest and compares each entry with Coder.digest of that file; it stops at the
 * first mismatch or unreadable file. parseSecureData Base64-decodes the input, passes it with a
 * fixed string constant to Coder.decrypt, cuts out the outermost JSON braces and hands them to
 * GsonUtil. Neither method throws: failures come back as false or null.
 */
package com.cyvetec.comic.util;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * 同步动漫资源工具类
 */
public class SyncResourceUtils {
    
    private SyncResourceUtils() {
        
    }
    
    /**
     * 校验资源正确性
     *
     * @return true 校验成功，false 校验失败
     */
    public static boolean checkResource(String resourcePath) {
        // The result starts as false, so a missing directory, an empty config or a config holding
        // only skipped keys all return false.
        boolean isSuccess = false;
        File file = new File(resourcePath);
        if (file.exists()) {
            LogUtil.startTrace("checkResource");
            final String configName = "config.json";
            File config = new File(resourcePath, configName);
            try {
                String configString = Utility.readString(config);
                if (!TextUtils.isEmpty(configString)) {
                    JSONObject configJson = new JSONObject(configString);
                    if (configJson != null && configJson.length() > 0) {
                        Iterator<String> iterator = configJson.keys();
                        while (iterator.hasNext()) {
                            String configKey = iterator.next();
                            // These entries are not file digests, so they are skipped; only
                            // .DS_Store is matched case-insensitively.
                            if (configName.equals(configKey) || "version".equals(configKey) || ".DS_Store".equalsIgnoreCase(configKey)) {
                                continue;
                            }
                            // Keys resolve against the resource directory, e.g. key "img/1.png"
                            // checks resourcePath/img/1.png.
                            File checkFile = new File(file, configKey);
                            if (checkFile.exists() && checkFile.canRead()) {
                                String checkKeyValue = Coder.digest(checkFile);
                                String configValue = configJson.getString(configKey);
                                // A match sets true, but the loop keeps going, and any later
                                // mismatch resets to false and breaks. With three files where the
                                // second differs, the result is false.
                                if (configValue != null && configValue.equals(checkKeyValue)) {
                                    isSuccess = true;
                                } else {
                                    if (LogUtil.DEBUG) {
                                        Log.d(SyncResourceUtils.class.getSimpleName(), "checkResource, key: " + configKey + ", value: " + configValue + " is failure.");
                                    }
                                    isSuccess = false;
                                    break;
                                }
                            } else {
                                // A listed file that is missing or unreadable fails the whole
                                // check.
                                isSuccess = false;
                                break;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                isSuccess = false;
                if (LogUtil.DEBUG) {
                    e.printStackTrace();
                }
            } catch (Throwable e) {
                // 错误不向外抛出，返回已校验的结果
            } finally {
                // Ends the trace on every way out of the try block, including exceptions.
                LogUtil.endTrace("checkResource", "cast: ");
            }
        } else {
            isSuccess = false;
        }
        return isSuccess;
    }
    
    /**
     * Returns null for empty input and for any failure in decoding, decryption or parsing.
     */
    public static <T> T parseSecureData(String dataSecretFromResponse, Class<T> type) {
        T t = null;
        if (!TextUtils.isEmpty(dataSecretFromResponse)) {
            try {
                byte[] bGetContentFromLineNumFunc = Coder.decrypt("MIICIjANBgkqhkiG9w0BAQEFAAOCAg8AMIICCgKCAgEAkkk1ax/5B4f2MWxZHsE6u9ma5b0Z0UHJKRIAUnLzYqrl8OlOa6S2PwUN/r1PYO3p4q8mPAZDOiffnXKdqyqTymfnEFAi1m8npvKoqizjOUBdge3dnjspTuZzgpulqfcECjD5xsWJQhY7vHhokK3TYtZcWjaYBFLlNkbqtP6QZHSNyYYtmtUB9PjI+UUKyWZJZobAURVyIDH1n8gO1PPns94uSvl+B5ZOXkWr5E9YAaVrvl09MMcfSfwqtlsIb6gHDieas8xItrzyMMDuGONcbG+SQV5VyM0zy5UxsTs/naa4sjX71SS0cm4lp8sq59xGULyWi05wsxUa/xVKwSOCEG4jTd7eQFNtmrdr7qQ8mcKG9iETJe6eFEgBCbUgV9OFeEiPDcUkXe9Gl+yj5P6oriEFD6bIMEQXS8fqxnt7A+7BGNK5E7lVccYqGBmV4QN/xif3i4eWs4oecDuU88wWZINXOwpNgsYMeBRcs296akrt/On7hao88mJKffbXwyna7zZgDRdmzfyXmP771PQvv+1gFd4U8KT3I/qASD9E8KLPwFMiTxmPIRXVbxmnhOUP32esBhABEQB9SUmsZAa2jA1fPkhUEEovgA1xlH3khs/OKdlRfppbUEoYpdcmVIVU720hnAZzrPZ5uAkmA0Vq2z1pIpponyT7GB0G5L5vajMCAwEAAQ==",
                        Coder.decodeBase64(dataSecretFromResponse));
                // Decodes the bytes with the platform default charset.
                String base64DecodeString = new String(bGetContentFromLineNumFunc);
                // 查找第一个{ 和最后一个} 截取Json串
                int start = base64DecodeString.indexOf("{");
                int end = base64DecodeString.lastIndexOf("}");
                // Text outside the first '{' and the last '}' is dropped, e.g. "xx{\"a\":1}yy"
                // becomes {"a":1}. With no braces, or with '}' before '{', t stays null.
                if (start >= 0 && end > start) {
                    String dataSecret = base64DecodeString.substring(start, end + 1);
                    if (LogUtil.DEBUG) {
                        Log.d(type.getSimpleName(), "dataSecret: " + dataSecret);
                    }
                    t = GsonUtil.fromJson(dataSecret, type);
                }
            } catch (Exception e) {
                if (LogUtil.DEBUG) {
                    e.printStackTrace();
                }
            } catch (Throwable e) {
                // 错误不向外抛出，返回null
            }
        }
        return t;
    }
}
