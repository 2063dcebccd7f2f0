package com.cyvetec.comic.util;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Hashes (MD5 as lower-case hex), Base64, and the two ciphers of the server's payloads: RSA with
 * a public key (PKCS#1 blocks) and AES/ECB/PKCS5Padding over Base64 text.
 */
public final class Coder {

    /**
     * MD5 of the UTF-8 bytes of text, as 32 lower-case hex digits; null for null text.
     */
    public static String encode(String text) {
        if (text == null) {
            return null;
        }
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            return toHex(md.digest(text.getBytes("UTF-8")));
        } catch (Exception e) {
            if (LogUtil.DEBUG) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * MD5 of the file's bytes, as 32 lower-case hex digits; null when the file can't be read.
     */
    public static String digest(File file) {
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) != -1) {
                md.update(buf, 0, len);
            }
            return toHex(md.digest());
        } catch (Exception e) {
            if (LogUtil.DEBUG) {
                e.printStackTrace();
            }
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                }
            }
        }
    }

    public static String fileDigest(File file) {
        return digest(file);
    }

    public static String computeMd5(File file) {
        return digest(file);
    }

    public static String computeHash(File file) {
        return digest(file);
    }

    public static byte[] decodeBase64(String text) {
        return Base64.decode(text, Base64.DEFAULT);
    }

    /**
     * Decrypts data with the RSA public key given as Base64 of its X.509 encoding, one key-sized
     * block at a time. Returns null when the key or the data is not valid.
     */
    public static byte[] decrypt(String publicKey, byte[] data) {
        try {
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(decodeBase64(publicKey)));
            int blockSize = (((RSAPublicKey) key).getModulus().bitLength() + 7) / 8;
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int offset = 0; offset < data.length; offset += blockSize) {
                out.write(cipher.doFinal(data, offset, Math.min(blockSize, data.length - offset)));
            }
            return out.toByteArray();
        } catch (Exception e) {
            if (LogUtil.DEBUG) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * The first length characters of secret, or null when it is shorter.
     */
    public static String getAesKey(String secret, int length) {
        if (secret == null || secret.length() < length) {
            return null;
        }
        return secret.substring(0, length);
    }

    /**
     * Decrypts Base64 text with AES/ECB/PKCS5Padding under the key's UTF-8 bytes; null on failure.
     */
    public static String decryptAes(String base64Text, String key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"));
            return new String(cipher.doFinal(decodeBase64(base64Text)), "UTF-8");
        } catch (Exception e) {
            if (LogUtil.DEBUG) {
                e.printStackTrace();
            }
            return null;
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString();
    }
}
