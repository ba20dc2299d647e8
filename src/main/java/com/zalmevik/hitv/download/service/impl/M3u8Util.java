/*
 * Fetches and parses an m3u8 playlist over HTTP into an M3U8, and concatenates downloaded segment
 * files into one output file.
 */
package com.zalmevik.hitv.download.service.impl;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class M3u8Util {

	/** 读取并解析 m3u8；分片地址相对 basepath */
	public static M3U8 getM3U8ByURL(URL url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		// Ten-second connect and read timeouts; any response other than 200 is thrown as an
		// IOException.
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		BufferedReader reader = null;
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("m3u8 response code:" + conn.getResponseCode());
			}
			reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			String path = url.toString();
			M3U8 m3u8 = new M3U8();
			// Keeps everything up to and including the last slash, so a playlist at
			// .../a/b/index.m3u8 gives .../a/b/.
			m3u8.setBasepath(path.substring(0, path.lastIndexOf('/') + 1));
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				// Blank lines and lines starting with #, the playlist tags, are skipped; every
				// other line is kept as a segment entry exactly as written.
				if (line.length() > 0 && !line.startsWith("#")) {
					m3u8.addTs(new M3U8.Ts(line));
				}
			}
			return m3u8;
		} finally {
			if (reader != null) {
				reader.close();
			}
			conn.disconnect();
		}
	}

	/** 按顺序把分片接成一个文件 */
	public static void mergeFiles(List<File> files, String resultPath) throws IOException {
		File result = new File(resultPath);
		// Creates or truncates the result file, then appends each input in list order through an 8
		// KB buffer.
		OutputStream out = new FileOutputStream(result);
		try {
			byte[] buffer = new byte[8192];
			for (File file : files) {
				InputStream in = new FileInputStream(file);
				try {
					int len;
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}
				} finally {
					in.close();
				}
			}
		} finally {
			out.close();
		}
	}
}
