/*
 * Encrypts and decrypts strings with a chain of DES keys derived from a key string. The key's
 * bytes are split into 8-byte chunks, each becoming one DES key. encodes applies the keys in order
 * and hex-encodes the result, while decodes parses the hex and applies the keys in reverse. One
 * Cipher and one SecretKeyFactory are created in the static block and reinitialised by every call,
 * so all calls share their state.
 */
package com.dratavik.ringtoneclip.util;

import android.util.Log;

import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.apache.http.impl.auth.UnsupportedDigestAlgorithmException;

public final class DES {
	private static final String ALGORITHM = "DES";
	private static final String LOG_TAG = "DES";

	private static Cipher sCipher;
	private static SecretKeyFactory sKeyFactory;

	static {
		try {
			sCipher = Cipher.getInstance(ALGORITHM);
			sKeyFactory = SecretKeyFactory.getInstance(ALGORITHM);
		} catch (NoSuchAlgorithmException e) {
			Log.e(LOG_TAG, "Get DES Digest failed.");
			throw new UnsupportedDigestAlgorithmException(ALGORITHM, e);
		} catch (NoSuchPaddingException e) {
			Log.e(LOG_TAG, "Get DES Digest failed.");
			throw new IllegalArgumentException(ALGORITHM, e);
		}
	}

	private DES() {
	}

	private static Key[] generateKeys(String keySource) {
		byte[] keys = keySource.getBytes();

		// Chunk count rounds up: a 10-byte key gives m = 2 and n = 2, and the second key is bytes
		// 8 and 9 followed by six '0' characters.
		int m = keys.length % 8;
		int n = (keys.length / 8) + (m > 0 ? 1 : 0);

		Key[] result = new Key[n];

		byte[] key = new byte[8];
		for (int i = 0, index = 0; i < n; i++) {
			for (int j = 0; j < 8; j++) {
				if (index < keys.length) {
					key[j] = keys[index];
				} else {
					key[j] = '0';
				}

				index++;
			}

			try {
				DESKeySpec keySpec = new DESKeySpec(key);

				result[i] = sKeyFactory.generateSecret(keySpec);
			} catch (Exception e) {
				// A chunk that cannot become a key is stored as null and skipped by encodes and
				// decodes.
				Log.e(LOG_TAG, "Get key failed. Use NULL.");
				result[i] = null;
			}
		}

		return result;
	}

	public static String encodes(String key, String source){
		Key[] keys = generateKeys(key);

		// getBytes() and new String() use the platform default charset, so both ends must share
		// it.
		byte[] result = source.getBytes();

		for (int i = 0; i < keys.length; ++i) {
			Key secretKey = keys[i];

			if (null != secretKey) {
				result = encode(secretKey, result);
			}
		}

		return PlatformUtil.hexString(result);
	}

	private static byte[] encode(Key key, byte[] source) {
		byte[] result;

		try {
			sCipher.init(Cipher.ENCRYPT_MODE, key);

			result = sCipher.doFinal(source);
		} catch (Exception e) {
			// On failure the input passes through unchanged, so that round is simply left out.
			Log.e(LOG_TAG, "Encoding failed, use source to instead." );

			result = source;
		}

		return result;
	}

	public static String decodes(String key, String source){
		Key[] keys = generateKeys(key);

		byte[] result = hexToByte(source);

		// Keys are applied last-to-first to undo the order used by encodes.
		for (int i = keys.length - 1; i >= 0; --i) {
			Key secretKey = keys[i];

			if (null != secretKey) {
				result = decode(secretKey, result);
			}
		}

		return new String(result);
	}

	private static byte[] decode(Key key, byte[] source) {
		byte[] result;

		try {
			sCipher.init(Cipher.DECRYPT_MODE, key);

			result = sCipher.doFinal(source);
		} catch (Exception e) {
			Log.e(LOG_TAG, "Decoding failed, use source to instead." );

			result = source;
		}

		return result;
	}

	private static byte[] hexToByte(String source) {
		// Null or odd-length input cannot be hex pairs; lower-casing then lets upper-case digits
		// through.
		if ((null == source) || ((source.length() % 2) != 0)) {
			throw new NumberFormatException();
		}

		source = source.toLowerCase();

		int size = source.length();

		byte[] bytes = new byte[size / 2];

		for (int i = 0, index = 0; i < size; i += 2) {
			char c0 = source.charAt(i);
			char c1 = source.charAt(i + 1);

			// Each pair forms one byte, high digit first: "3f" gives (3 << 4) | 15 = 0x3F.
			bytes[index++] = (byte) (((charToInt(c0) << 4) & 0xF0) | (charToInt(c1) & 0x0F));
		}

		return bytes;
	}

	private static int charToInt(char c) {
		int result;

		if ((c >= '0') && (c <= '9')) {
			result = c - '0';
		} else if ((c >= 'a') && (c <= 'f')) {
			result = c - 'a' + 10;
		} else {
			throw new NumberFormatException();
		}

		return result;
	}
}
