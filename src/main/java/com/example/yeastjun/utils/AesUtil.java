/*
 * Encrypts and decrypts strings with AES/CBC using the fixed KEY and IV constants. encrypt
 * produces Base64 text and decrypt reverses it, so a round trip works only while both use the same
 * ALGORITHM, KEY and IV.
 */
package com.example.yeastjun.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 加解密的工具类
 */
public class AesUtil {

    //加解密所需要的字符集
    private static final String CHARSET_NAME = "UTF-8";

    //加解密处理方式
    private static final String AES_NAME = "AES";

    //加解密的方式
    public static final String ALGORITHM = "AES/CBC/PKCS7Padding";

    //秘钥
    public static final String KEY = "YOUR_AES_KEY_16B";

    //偏移量
    public static final String IV = "IvZWSXEDCRFVTGBY";

    //AES-128加密
    public static String encrypt(String content) {
        byte[] code = null;
        try {
            // A new Cipher is created on each call, so calls share no cipher state.
            Cipher cipher = Cipher.getInstance(ALGORITHM);
            // The key bytes come from UTF-8 and must have a valid AES key length (16, 24 or 32
            // bytes).
            cipher.init(Cipher.ENCRYPT_MODE,
                    new SecretKeySpec(KEY.getBytes(CHARSET_NAME), AES_NAME),
                    new IvParameterSpec(IV.getBytes()));
            code = cipher.doFinal(content.getBytes(CHARSET_NAME));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Base64.DEFAULT inserts line breaks, so the output can contain newlines; decrypt uses the
        // same flag and accepts them.
        return Base64.encodeToString(code, Base64.DEFAULT);
    }

    //AES-128解密
    public static String decrypt(String content) {
        try {
            Cipher cipher = Cipher.getInstance(ALGORITHM);
            cipher.init(Cipher.DECRYPT_MODE,
                    new SecretKeySpec(KEY.getBytes(CHARSET_NAME), AES_NAME),
                    new IvParameterSpec(IV.getBytes()));
            // A wrong key or IV, or corrupted input, makes doFinal throw, and the catch below
            // handles it.
            byte[] decode = cipher.doFinal(Base64.decode(content.getBytes(), Base64.DEFAULT));
            return new String(decode, CHARSET_NAME);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Failure returns "", so callers cannot tell it apart from an empty plaintext.
        return "";
    }
}
