/*
 * Static helpers for an MD5 hex digest and for AES in CBC mode with PKCS5 padding, with ciphertext
 * exchanged as Base64 text. Both encrypt and decrypt go through encryptDecrypt, which fits the key
 * and IV strings to 32 and 16 bytes before it builds the cipher. Every checked failure is printed
 * and turned into an empty string returned to the caller.
 */
package com.ixleren.fanpoint.openapi.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtils {
	// get md5
	public static final String md5(String msg) {
		try {
			// Create MD5 Hash
			MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
			digest.update(msg.getBytes());
			byte messageDigest[] = digest.digest();

			// Create Hex String
			StringBuilder hexString = new StringBuilder();
			for (byte aMessageDigest : messageDigest) {
				// Masking with 0xFF keeps negative bytes from sign-extending. A byte of 0x0A
				// becomes "a" and the loop pads it to "0a", so the 16-byte digest always yields 32
				// hex characters.
				String hex = Integer.toHexString(0xFF & aMessageDigest);
				while (hex.length() < 2)
					hex = "0" + hex;
				hexString.append(hex);
			}
			return hexString.toString();

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return "";
	}

	private enum EncryptMode {
		ENCRYPT, DECRYPT
	}

	private static String encryptDecrypt(final String content, final String secretKey, EncryptMode mode, String iv)
			throws UnsupportedEncodingException, InvalidKeyException, InvalidAlgorithmParameterException,
			IllegalBlockSizeException, BadPaddingException, NoSuchPaddingException, NoSuchAlgorithmException {

		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding"); //transformation of the algorithm

		String result = "";
		// The key and IV buffers are fixed at 32 and 16 bytes, so the cipher always runs AES with
		// a 256-bit key, whatever the length of the key string.
		byte[] keyBytes = new byte[32];
		byte[] ivBytes = new byte[16];

		// The UTF-8 key is copied up to 32 bytes. A 40-byte key loses its last 8 bytes, while a
		// 10-byte key fills the first 10 and leaves the remaining 22 as zero.
		int len = secretKey.getBytes("UTF-8").length;

		if (secretKey.getBytes("UTF-8").length > keyBytes.length) {
			len = keyBytes.length;
		}

		int ivLen = iv.getBytes("UTF-8").length;
		if (iv.getBytes("UTF-8").length > ivBytes.length) {
			ivLen = ivBytes.length;
		}

		System.arraycopy(secretKey.getBytes("UTF-8"), 0, keyBytes, 0, len);
		System.arraycopy(iv.getBytes("UTF-8"), 0, ivBytes, 0, ivLen);

		SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");
		IvParameterSpec ivSpec = new IvParameterSpec(ivBytes);

		//encryption
		if (mode.equals(EncryptMode.ENCRYPT)) {
			cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
			byte[] encryptedByteArray = cipher.doFinal(content.getBytes("UTF-8"));
			// Ciphertext is returned as Base64 text, the same form that the decrypt branch
			// expects.
			result = Base64.encodeToString(encryptedByteArray, Base64.DEFAULT);
		}

		if (mode.equals(EncryptMode.DECRYPT)) {
			cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
			// This reverses the encrypt path: Base64 text goes back to bytes, then through AES.
			// The plaintext bytes become a String in the platform default charset.
			byte[] decryptedByteArray = cipher.doFinal(Base64.decode(content.getBytes(), Base64.DEFAULT));
			result = new String(decryptedByteArray);
		}
		return result;
	}

	public static String encrypt(String source, String key, String iv) {
		try {
			return encryptDecrypt(source, key, EncryptMode.ENCRYPT, iv);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (InvalidAlgorithmParameterException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		}
		return "";
	}

	public static String decrypt(String source, String key, String iv) {
		try {
			return encryptDecrypt(source, key, EncryptMode.DECRYPT, iv);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (InvalidAlgorithmParameterException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return "";
	}
}
