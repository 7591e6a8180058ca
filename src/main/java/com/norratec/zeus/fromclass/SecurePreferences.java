package com.norratec.zeus.fromclass;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Shared preferences whose values, and keys too when asked, are stored AES-encrypted with a key
 * made from the given secure key.
 */
public class SecurePreferences {

	private final SharedPreferences preferences;
	private final boolean encryptKeys;
	private final SecretKeySpec key;

	public SecurePreferences(Context context, String preferenceName, String secureKey, boolean encryptKeys) {
		this.preferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
		this.encryptKeys = encryptKeys;
		try {
			this.key = new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(secureKey.getBytes("UTF-8")), "AES");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public void put(String key, String value) {
		preferences.edit().putString(encryptKeys ? encrypt(key) : key, encrypt(value)).commit();
	}

	/** The same text always gives the same cipher text, so that an encrypted key is found again. */
	private String encrypt(String value) {
		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(new byte[16]));
			return Base64.encodeToString(cipher.doFinal(value.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
