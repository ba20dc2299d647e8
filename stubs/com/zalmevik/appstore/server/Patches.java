/*
 * Stand-in for the store server's patch builder: an app's earlier build, made from today's file,
 * and the bsdiff patch ("BSDIFF40") from an earlier build to today's that the app's native
 * patcher applies. The diff is a plain one: control triples over the stretches that match the
 * old file block by block, the rest as extra bytes.
 */
package com.zalmevik.appstore.server;

import org.apache.commons.compress.compressors.bzip2.BZip2CompressorOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

final class Patches {

	private static final int BLOCK = 16;
	private static final int PAGE = 4096;

	private Patches() {
	}

	/** An earlier build: today's bytes with the head of each page taken from its own bytes. */
	static byte[] earlierBuild(byte[] today, byte[] own) {
		byte[] bytes = today.clone();
		for (int page = 0; page < bytes.length; page += PAGE) {
			System.arraycopy(own, page, bytes, page, Math.min(PAGE / 16, bytes.length - page));
		}
		return bytes;
	}

	/** A BSDIFF40 patch that rebuilds now from old. */
	static byte[] bsdiff(byte[] old, byte[] now) throws IOException {
		Map<Integer, Integer> blocks = new HashMap<Integer, Integer>();
		for (int i = 0; i + BLOCK <= old.length; i += BLOCK) {
			if (!blocks.containsKey(hash(old, i))) {
				blocks.put(hash(old, i), i);
			}
		}
		ByteArrayOutputStream ctrl = new ByteArrayOutputStream();
		ByteArrayOutputStream diff = new ByteArrayOutputStream();
		ByteArrayOutputStream extra = new ByteArrayOutputStream();
		// the last match: now[newAt, newAt + len) equals old[oldAt, oldAt + len)
		int newAt = 0;
		int oldAt = 0;
		int len = 0;
		int p = 0;
		while (true) {
			int q = -1;
			if (p == now.length) {
				q = oldAt + len;
			} else if (p + BLOCK <= now.length) {
				Integer at = blocks.get(hash(now, p));
				q = at != null && matching(old, at, now, p) >= BLOCK ? at : -1;
			}
			if (q < 0) {
				p++;
				continue;
			}
			int back = 0;
			while (p < now.length && p - back > newAt + len && q - back > 0 && now[p - back - 1] == old[q - back - 1]) {
				back++;
			}
			offtout(len, ctrl);
			offtout(p - back - newAt - len, ctrl);
			offtout(q - back - oldAt - len, ctrl);
			for (int i = 0; i < len; i++) {
				diff.write(now[newAt + i] - old[oldAt + i]);
			}
			extra.write(now, newAt + len, p - back - newAt - len);
			if (p == now.length) {
				break;
			}
			newAt = p - back;
			oldAt = q - back;
			len = back + matching(old, q, now, p);
			p = newAt + len;
		}
		byte[] c = bzip2(ctrl.toByteArray());
		byte[] d = bzip2(diff.toByteArray());
		ByteArrayOutputStream patch = new ByteArrayOutputStream();
		patch.write("BSDIFF40".getBytes("US-ASCII"));
		offtout(c.length, patch);
		offtout(d.length, patch);
		offtout(now.length, patch);
		patch.write(c);
		patch.write(d);
		patch.write(bzip2(extra.toByteArray()));
		return patch.toByteArray();
	}

	private static int hash(byte[] b, int from) {
		int h = 0;
		for (int i = from; i < from + BLOCK; i++) {
			h = h * 31 + b[i];
		}
		return h;
	}

	/** How many bytes from old[o] and now[n] on are the same. */
	private static int matching(byte[] old, int o, byte[] now, int n) {
		int k = 0;
		while (o + k < old.length && n + k < now.length && old[o + k] == now[n + k]) {
			k++;
		}
		return k;
	}

	/** An 8-byte sign-magnitude little-endian int, as bsdiff writes it. */
	private static void offtout(long x, OutputStream out) throws IOException {
		long y = Math.abs(x);
		for (int i = 0; i < 8; i++) {
			out.write((int) (y >>> (8 * i)) & 0xff | (i == 7 && x < 0 ? 0x80 : 0));
		}
	}

	private static byte[] bzip2(byte[] data) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		BZip2CompressorOutputStream out = new BZip2CompressorOutputStream(bytes);
		out.write(data);
		out.close();
		return bytes.toByteArray();
	}
}
