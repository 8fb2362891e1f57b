package com.dalrario.commons.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.InflaterInputStream;

/**
 * Compresses objects that travel between bolts: Java serialization, then the codec.
 */
public final class CompressionUtils {

	/**
	 * The codecs that a compression setting may name.
	 */
	public enum COMPRESSION_TYPE {
		GZIP, DEFLATE;

		/**
		 * @param name
		 *            the setting's value, in any case
		 * @return the codec, or null for an unset or unknown name (no compression)
		 */
		public static COMPRESSION_TYPE getCompressionType(String name) {
			if (name != null) {
				for (COMPRESSION_TYPE type : values()) {
					if (type.name().equalsIgnoreCase(name.trim())) {
						return type;
					}
				}
			}
			return null;
		}
	}

	private CompressionUtils() {
	}

	/**
	 * Serializes the object and compresses the bytes.
	 * 
	 * @param obj
	 *            a Serializable object
	 * @param type
	 *            the codec
	 * @return the compressed bytes
	 * @throws IOException
	 *             when the object cannot be written
	 */
	public static byte[] compress(Object obj, COMPRESSION_TYPE type) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		OutputStream out = type == COMPRESSION_TYPE.GZIP ? new GZIPOutputStream(bytes) : new DeflaterOutputStream(bytes);
		ObjectOutputStream objects = new ObjectOutputStream(out);
		try {
			objects.writeObject(obj);
		} finally {
			objects.close();
		}
		return bytes.toByteArray();
	}

	/**
	 * Decompresses the bytes and reads the object back.
	 * 
	 * @param data
	 *            bytes from {@link #compress(Object, COMPRESSION_TYPE)}
	 * @param type
	 *            the codec they were compressed with
	 * @return the object
	 * @throws IOException
	 *             when the bytes are not of that codec
	 * @throws ClassNotFoundException
	 *             when the object's class is missing
	 */
	public static Object deCompress(byte[] data, COMPRESSION_TYPE type) throws IOException, ClassNotFoundException {
		InputStream bytes = new ByteArrayInputStream(data);
		InputStream in = type == COMPRESSION_TYPE.GZIP ? new GZIPInputStream(bytes) : new InflaterInputStream(bytes);
		ObjectInputStream objects = new ObjectInputStream(in);
		try {
			return objects.readObject();
		} finally {
			objects.close();
		}
	}
}
