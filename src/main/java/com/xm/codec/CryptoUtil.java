/*
 * Encrypts a string with DES in CBC mode with PKCS5 padding and returns the ciphertext as Base64
 * text from Base64Codec. decrypt reverses both steps. Each call builds a new cipher from the key
 * string's bytes and the shared IV_BYTES.
 */
package com.xm.codec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 加解密工具类
 * 
 * 
 */
public final class CryptoUtil
{

    /**
     * 加解密向量
     */
    private static byte[] IV_BYTES = { 1, 2, 3, 4, 5, 6, 7, 8 };

    /**
     * Des算法加密
     * 
     * @param data 待加密数据
     * @param key 密钥
     * @return 加密后的字符串
     * @throws Exception 加密失败抛出异常
     */
    public static String encrypt(String data, String key) throws Exception
    {
        // getBytes here and in decrypt uses the platform default charset, so both ends must encode
        // key and text the same way.
        IvParameterSpec iv = new IvParameterSpec(IV_BYTES);
        SecretKeySpec spec = new SecretKeySpec(key.getBytes(), "DES");
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, spec, iv);

        byte[] encryptData = cipher.doFinal(data.getBytes());

        return Base64Codec.encode(encryptData);
    }

    /**
     * Des算法解密
     * 
     * @param data 待解密数据
     * @param key 密钥
     * @return 解密后的字符串
     * @throws Exception 解密失败抛出异常
     */
    public static String decrypt(String data, String key) throws Exception
    {
        // Malformed Base64 makes decode return null, which Cipher.doFinal rejects with an
        // exception.
        byte[] dataByte = Base64Codec.decode(data);

        IvParameterSpec iv = new IvParameterSpec(IV_BYTES);
        SecretKeySpec spec = new SecretKeySpec(key.getBytes(), "DES");

        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, spec, iv);
        return new String(cipher.doFinal(dataByte));
    }

}
