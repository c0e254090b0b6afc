/*
 * Wraps DES ciphers keyed from a password string and converts between raw bytes and lowercase hex.
 * This lets text be encrypted to a hex string with encryptToHex and recovered with decryptHex.
 * Both ciphers are created once in the constructor and reused for every call.
 */
package com.pelvorix.android.util;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * An example of using Java Cryptographic Extensions (JCE/JCA) to encrypt and
 * decrypt content.
 */
public class DesHexCipher {

	private Cipher encryptCipher = null;

	private Cipher decryptCipher = null;

	/**
	 * Converts a byte array to a hexadecimal string.
	 */
	public static String bytesToHex(byte[] data) throws Exception {
		int len = data.length;
		StringBuffer buffer = new StringBuffer(len * 2);
		int i = 0;
		while (i < len) {
			// Bytes are signed, so adding 256 maps negatives into 0..255, and values below 16 get
			// a leading zero to keep two digits per byte. Example: -1 becomes 255 and is written
			// "ff", while 10 is written "0a".
			int n = data[i];

			while (n < 0) {
				n += 256;
			}

			if (n < 16) {
				buffer.append("0");
			}

			buffer.append(Integer.toString(n, 16));
			i++;
		}
		return (buffer.toString());

	}

	private Key makeKey(byte[] byteKey) throws Exception {

		// Only the first 8 password bytes are used, and shorter input leaves the remaining key
		// bytes zero.
		byte[] desKey = new byte[8];

		for (int i = 0; i < byteKey.length && i < 8; i++) {
			desKey[i] = byteKey[i];
		}
		Key key = new SecretKeySpec(desKey, "DES");
		return key;
	}

	/**
	 * Converts a hexadecimal string to a byte array.
	 */
	public static byte[] hexToBytes(String hexValue) throws Exception {
		byte[] data = hexValue.getBytes();
		byte[] bytes = null;

		int size = data.length;

		int aSize = size / 2;
		bytes = new byte[aSize];

		// Each two characters form one byte, so the string needs an even length. With an odd final
		// character, the last two-character read runs past the end.
		for (int i = 0; i < size; i += 2) {
			String value = new String(data, i, 2);
			bytes[i / 2] = (byte) Integer.parseInt(value, 16);
		}
		return bytes;
	}

	/**
	 * Creates the encryption and decryption ciphers from a DES key built
	 * out of the first 8 bytes of the password.
	 */
	public DesHexCipher(String password) throws Exception {
		Key key = makeKey(password.getBytes());
		encryptCipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		encryptCipher.init(Cipher.ENCRYPT_MODE, key);
		decryptCipher = Cipher.getInstance("DES");
		decryptCipher.init(Cipher.DECRYPT_MODE, key);
	}

	public String decryptHex(String hexValue) throws Exception {
		return (new String(decrypt(hexToBytes(hexValue))));
	}

	/**
	 * Decrypt data.
	 */
	public byte[] decrypt(byte[] value) throws Exception {
		return (decryptCipher.doFinal(value));
	}

	/**
	 * Encrypt data.
	 */
	public String encryptToHex(String value) throws Exception {
		return bytesToHex(encrypt(value.getBytes()));
	}

	/**
	 * Encrypt data.
	 */
	public byte[] encrypt(byte[] value) throws Exception {
		return (encryptCipher.doFinal(value));
	}
}
