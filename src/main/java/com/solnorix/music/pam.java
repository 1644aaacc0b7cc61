package com.solnorix.music;

import android.util.Base64;

import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

// Encrypts a request body for the x.sy endpoint: the JSON is AES-encrypted twice (with the fixed
// nonce, then a random key), and the random key, reversed, is RSA-encrypted to the endpoint's key.
public class pam {
    static String nonce = "0CoJUm6Qyw8W8jud";
    static String iv = "0102030405060708";
    static String pubKey = "010001";
    static String modulus = System.getProperty("pam.modulus",
            "00e0b509f6259df8642dbc35662901477df22677ec152b5ff68ace615bb7b725152b3ab17a876aea8a5aa76d2e417629ec4ee341f56135fccf695280104e0312ecbda92557c93870114af6c9d05c4f7f0c3685b7a46bee255932575cce10b424d813cfe4875d3e82047b97ddef52741d546b8e289dc6935b3ece0462db0a22b8e7");

    // the form body: x.f holds the encrypted JSON, x.p the encrypted key
    public static String get_params(String json) throws Exception {
        String chars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        SecureRandom random = new SecureRandom();
        StringBuffer secKey = new StringBuffer();
        for (int i = 0; i < 16; i++) {
            secKey.append(chars.charAt(random.nextInt(chars.length())));
        }
        String params = aes(aes(json, nonce), secKey.toString());
        BigInteger reversed = new BigInteger(1, secKey.reverse().toString().getBytes("UTF-8"));
        String encSecKey = String.format("%256s", reversed.modPow(new BigInteger(pubKey, 16), new BigInteger(modulus, 16))
                .toString(16)).replace(' ', '0');
        return x.f + "=" + URLEncoder.encode(params, "UTF-8") + "&" + x.p + "=" + encSecKey;
    }

    private static String aes(String text, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"),
                new IvParameterSpec(iv.getBytes("UTF-8")));
        return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
    }
}
