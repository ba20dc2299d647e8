/*
 * Reads up to the first eight bytes of a file and checks them against three known signatures in a
 * fixed order, bsdiff, then GDIFF, then gzip, returning the matching type name, or "" when none
 * match or the file cannot be opened or read.
 */
package com.zalmevik.cde.store.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Tells a file's type by its leading magic bytes.
 */
public class FileTypeUtil {
	private static final String BSDIFF = "bsdiff";
	private static final String DIFF = "diff";
	private static final String GZIP = "gzip";
	private static final String UNKNOWN = "";

	private static final byte[] BSDIFF_MAGIC = { 'B', 'S', 'D', 'I', 'F', 'F', '4', '0' };
	private static final byte[] GDIFF_MAGIC = { (byte) 0xD1, (byte) 0xFF, (byte) 0xD1, (byte) 0xFF };
	private static final byte[] GZIP_MAGIC = { 0x1F, (byte) 0x8B };

	/**
	 * Returns "bsdiff", "diff" (a GDIFF patch) or "gzip", or "" for anything else or an
	 * unreadable file.
	 */
	public static String getFileType(String filePath) {
		// Sized to the longest signature, the bsdiff one, so a single buffer serves all three
		// checks.
		byte[] head = new byte[BSDIFF_MAGIC.length];
		int len = 0;
		InputStream in = null;
		try {
			in = new FileInputStream(filePath);
			int read;
			// read may return fewer bytes than asked, so the loop continues until the buffer is
			// full or the stream ends; len then counts the bytes actually filled.
			while (len < head.length && (read = in.read(head, len, head.length - len)) > 0) {
				len += read;
			}
		} catch (IOException e) {
			// A missing file throws FileNotFoundException, which is an IOException, so it also
			// gives "".
			return UNKNOWN;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		if (startsWith(head, len, BSDIFF_MAGIC)) {
			return BSDIFF;
		}
		if (startsWith(head, len, GDIFF_MAGIC)) {
			return DIFF;
		}
		if (startsWith(head, len, GZIP_MAGIC)) {
			return GZIP;
		}
		return UNKNOWN;
	}

	private static boolean startsWith(byte[] head, int len, byte[] magic) {
		// A file shorter than the signature never matches, e.g. a 1-byte file fails even the
		// 2-byte gzip check.
		if (len < magic.length) {
			return false;
		}
		for (int i = 0; i < magic.length; i++) {
			if (head[i] != magic[i]) {
				return false;
			}
		}
		return true;
	}
}
