/*
 * Encrypts text with AES in CBC mode under a key and IV fixed in the class, and turns bytes into
 * lowercase hex for sending. encrypt does its own padding, which is why the cipher is created with
 * NoPadding, and each call gets a fresh Cipher, so one instance can serve several calls.
 */
package util;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC加密，用于提交密码和手机号。UTF-8文本以0补足整块后加密，服务器用同一密钥和IV解密
 */
public class MCrypt {

	private static final String KEY = "dalretra-qzt-key";
	private static final String IV = "qzt-iv-20150601!";
	private static final char[] HEX = "0123456789abcdef".toCharArray();

	private SecretKeySpec keyspec;
	private IvParameterSpec ivspec;

	public MCrypt() {
		keyspec = new SecretKeySpec(KEY.getBytes(), "AES");
		ivspec = new IvParameterSpec(IV.getBytes());
	}

	public byte[] encrypt(String text) throws Exception {
		byte[] plain = text.getBytes("UTF-8");
		// Rounds up to a multiple of the 16-byte block; the new array's extra bytes are zero. For
		// example, 20 bytes become 32, and an empty string gives a zero-length input.
		byte[] padded = new byte[(plain.length + 15) / 16 * 16];
		System.arraycopy(plain, 0, padded, 0, plain.length);
		Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
		cipher.init(Cipher.ENCRYPT_MODE, keyspec, ivspec);
		return cipher.doFinal(padded);
	}

	public static String bytesToHex(byte[] data) {
		if (data == null)
			return null;
		char[] out = new char[data.length * 2];
		for (int i = 0; i < data.length; i++) {
			// Masking after the shift drops sign extension: the byte 0xAB (-85) gives 'a' then
			// 'b'.
			out[i * 2] = HEX[(data[i] >> 4) & 0xf];
			out[i * 2 + 1] = HEX[data[i] & 0xf];
		}
		return new String(out);
	}
}
