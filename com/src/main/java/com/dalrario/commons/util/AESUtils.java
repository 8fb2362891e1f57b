package com.dalrario.commons.util;

import com.dalrario.commons.config.ConfigReader;
import com.dalrario.core.exception.RecordParsingException;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts field values with AES (ECB, PKCS5 padding) under the key in setting {@code aes.key}
 * (16, 24 or 32 characters), so equal values give equal stored bytes.
 */
public class AESUtils {

	/**
	 * @param value
	 *            the plain bytes
	 * @return the encrypted bytes
	 * @throws RecordParsingException
	 *             when the key is unset or not a valid AES key
	 */
	public byte[] encrypt(byte[] value) {
		String key = ConfigReader.getConfigurations().getConfiguration("aes.key");
		if (key == null || key.isEmpty()) {
			throw new RecordParsingException("Setting aes.key is not set");
		}
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE,
					new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
			return cipher.doFinal(value);
		} catch (GeneralSecurityException e) {
			throw new RecordParsingException("Unable to encrypt with setting aes.key: " + e);
		}
	}
}
