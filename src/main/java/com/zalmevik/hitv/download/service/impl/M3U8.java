/*
 * Holds a parsed m3u8 playlist: the base path that segment entries are relative to and the segment
 * names in playlist order, as filled by M3u8Util.
 */
package com.zalmevik.hitv.download.service.impl;

import java.util.ArrayList;
import java.util.List;

/** m3u8 播放列表：分片所在目录与分片列表 */
public class M3U8 {

	private String basepath;
	private final List<Ts> tsList = new ArrayList<Ts>();

	public String getBasepath() {
		return basepath;
	}

	public void setBasepath(String basepath) {
		this.basepath = basepath;
	}

	public List<Ts> getTsList() {
		return tsList;
	}

	public void addTs(Ts ts) {
		tsList.add(ts);
	}

	public static class Ts {

		private final String file;

		public Ts(String file) {
			this.file = file;
		}

		public String getFile() {
			return file;
		}
	}
}
