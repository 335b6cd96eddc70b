package com.fensatra.oemsearch.util;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 프리퍼런스 값 암복호화 (AES/GCM)
 * 저장 형식 : Base64( IV(12 byte) + 암호문 + 인증태그 )
 * 인증태그 때문에 암호화되지 않고 저장된 값은 복호화 시 예외가 발생한다.
 */
public class AESCipher {

	private static final Charset UTF8 			= Charset.forName("UTF-8");
	private static final String TRANSFORMATION 	= "AES/GCM/NoPadding";
	private static final int IV_LENGTH 			= 12;
	private static final int TAG_BITS 			= 128;
	private static final SecretKeySpec KEY 		= new SecretKeySpec("oemsearch.pref.k".getBytes(UTF8), "AES");

	/**
	 * 암호화
	 *
	 * @param value 평문
	 * @return Base64 문자열
	 * */
	public static String encrypt(String value) throws Exception {
		byte[] iv = new byte[IV_LENGTH];
		// A fresh random IV on every call, so encrypting the same value twice gives different
		// output.
		new SecureRandom().nextBytes(iv);

		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, KEY, new GCMParameterSpec(TAG_BITS, iv));
		byte[] encrypted = cipher.doFinal(value.getBytes(UTF8));

		// The layout is the 12-byte IV, then the ciphertext with its 16-byte tag. A 5-byte value
		// gives 12 + 5 + 16 = 33 bytes, which is 44 Base64 chars.
		byte[] out = new byte[IV_LENGTH + encrypted.length];
		System.arraycopy(iv, 0, out, 0, IV_LENGTH);
		System.arraycopy(encrypted, 0, out, IV_LENGTH, encrypted.length);
		return Base64.encodeToString(out, Base64.NO_WRAP);
	}

	/**
	 * 복호화
	 *
	 * @param value encrypt 로 만든 Base64 문자열
	 * @return 평문
	 * */
	public static String decrypt(String value) throws Exception {
		byte[] in = Base64.decode(value, Base64.NO_WRAP);
		// Shorter input cannot hold an IV. Input with an IV but a wrong tag fails later in
		// doFinal.
		if (in.length < IV_LENGTH) {
			throw new IllegalArgumentException("not an encrypted value");
		}

		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, KEY, new GCMParameterSpec(TAG_BITS, in, 0, IV_LENGTH));
		return new String(cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH), UTF8);
	}
}
