/*
 * Encrypts a string with DES in CBC mode with PKCS5 padding, under a caller-supplied key and a
 * fixed IV, and returns the result as single-line Base64 text.
 */
package com.evtetra.studentloans.utils;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import android.util.Base64;

/**
 * DES加密（DES/CBC/PKCS5Padding，结果Base64）
 */
public class DES {

	private static final byte[] IV = { 1, 2, 3, 4, 5, 6, 7, 8 };

	public static String encryptDES(String encryptString, String encryptKey) throws Exception {
		// DESKeySpec uses the first 8 bytes of the key's UTF-8 form and throws InvalidKeyException
		// if there are fewer.
		DESKeySpec keySpec = new DESKeySpec(encryptKey.getBytes("UTF-8"));
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(keySpec),
				new IvParameterSpec(IV));
		byte[] encrypted = cipher.doFinal(encryptString.getBytes("UTF-8"));
		// NO_WRAP keeps line breaks out of the output, so the text can go straight into a request
		// field.
		return Base64.encodeToString(encrypted, Base64.NO_WRAP);
	}
}
