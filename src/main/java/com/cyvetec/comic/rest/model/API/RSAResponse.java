package com.cyvetec.comic.rest.model.API;

import com.cyvetec.comic.rest.model.BaseModel;
import com.cyvetec.comic.util.Coder;

/**
 * 版本更新业务数据: secret_key is an AES key wrapped by the server's RSA private key (Base64),
 * secret_value the AES-encrypted update JSON (Base64).
 */
public class RSAResponse extends BaseModel {

    /**
     * Public half (X.509, Base64) of the key pair whose private half wraps secret_key.
     */
    private static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDj0qvI1NO0GLGgj9fpeVA60I4EOiz6g+3OCOwv61M3isOX59DvQ56hxob5eWcnlk0jI9q1LxG1Na68MErdjsmjdtVMgBwTY0DtNVtAN675z70rh5qTemd39mTX3HNNs26OFPYOXbWtELBH6Q5IGFgVSx+N/lJOC9Dpsxq26+pNvQIDAQAB";

    private String secret_key;
    private String secret_value;

    public String getSecret_key() {
        return secret_key;
    }

    public String getSecret_value() {
        return secret_value;
    }

    /**
     * Unwraps a Base64 RSA value with the public key; null when it can't be unwrapped.
     */
    public static byte[] parseRSAValue(String value) {
        if (value == null) {
            return null;
        }
        return Coder.decrypt(PUBLIC_KEY, Coder.decodeBase64(value));
    }
}
