package com.dorroza.quickkey.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * String values kept in the SharedPreferences of the given name, encrypted with AES under a key
 * derived (SHA-256) from the given secure key.
 * Values get a random IV, stored in front of the cipher text. Keys, when encrypted, use an IV
 * derived from the secure key, so the same key always maps to the same stored name and lookups
 * work.
 */
public class SecurePreferences {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final int IV_LENGTH = 16;

    private final SharedPreferences preferences;
    private final boolean encryptKeys;
    private final SecretKeySpec secretKey;
    private final IvParameterSpec keyIv;
    private final SecureRandom random = new SecureRandom();

    public SecurePreferences(Context context, String preferenceName, String secureKey, boolean encryptKeys) {
        this.preferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        this.encryptKeys = encryptKeys;
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] keyBytes = digest.digest(secureKey.getBytes(UTF8));
            this.secretKey = new SecretKeySpec(keyBytes, "AES");
            // The IV for keys is fixed per secure key and differs from the key bytes.
            byte[] ivBytes = MessageDigest.getInstance("SHA-256").digest(keyBytes);
            this.keyIv = new IvParameterSpec(Arrays.copyOf(ivBytes, IV_LENGTH));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Cannot set up the preference cipher", e);
        }
    }

    /**
     * Stores the value encrypted. A null value removes the key.
     */
    public void put(String key, String value) {
        String storedKey = toKey(key);
        if (value == null) {
            preferences.edit().remove(storedKey).apply();
        } else {
            preferences.edit().putString(storedKey, encryptValue(value)).apply();
        }
    }

    /**
     * Returns the decrypted value, or null when the key is absent or its value cannot be read.
     */
    public String getString(String key) {
        String stored = preferences.getString(toKey(key), null);
        if (stored == null) {
            return null;
        }
        return decryptValue(stored);
    }

    private String toKey(String key) {
        if (!encryptKeys) {
            return key;
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, keyIv);
            return Base64.encodeToString(cipher.doFinal(key.getBytes(UTF8)), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Cannot encrypt a preference key", e);
        }
    }

    private String encryptValue(String value) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            random.nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, new IvParameterSpec(iv));
            byte[] cipherText = cipher.doFinal(value.getBytes(UTF8));
            byte[] stored = new byte[IV_LENGTH + cipherText.length];
            System.arraycopy(iv, 0, stored, 0, IV_LENGTH);
            System.arraycopy(cipherText, 0, stored, IV_LENGTH, cipherText.length);
            return Base64.encodeToString(stored, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Cannot encrypt a preference value", e);
        }
    }

    private String decryptValue(String stored) {
        try {
            byte[] bytes = Base64.decode(stored, Base64.NO_WRAP);
            if (bytes.length <= IV_LENGTH) {
                return null;
            }
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(bytes, 0, IV_LENGTH));
            return new String(cipher.doFinal(bytes, IV_LENGTH, bytes.length - IV_LENGTH), UTF8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }
}
