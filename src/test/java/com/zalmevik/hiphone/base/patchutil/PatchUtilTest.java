/*
 * Tests PatchUtil.processDiffFinishTask against patches built by hand. setUp reads an APK-shaped
 * archive as the new version and derives the installed version by changing 100 of its bytes. It
 * then writes that installed version where the package manager reports the app's source. Each test
 * writes its patch into a finished DownloadTask through patchTask. The happy path expects the
 * exact new bytes, with the patch and its unpacked copy removed. Two malformed patches expect a
 * failed task. The last test sends a bad patch down the whole report path, with a local HTTP
 * server serving the full APK, and waits until an install screen is started.
 */
package com.zalmevik.hiphone.base.patchutil;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.zalmevik.cde.store.log.LogUtil;
import com.zalmevik.hitv.download.bean.DownloadContext;
import com.zalmevik.hitv.download.bean.DownloadTask;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPOutputStream;

/**
 * A finished patch download (a gzipped GDIFF patch, or a bsdiff one for the native
 * patcher) is rebuilt into the new APK from the installed one, as HiAppBaseStore's LogService does
 * with PatchUtil.processDiffFinishTask.
 */
@RunWith(RobolectricTestRunner.class)
public class PatchUtilTest {

	/** The store updates itself: the new APK is the app's own resource package. */
	private static final String PKG = "com.zalmevik.hiphone.appstore";

	/**
	 * Holds the installed APK outside the app's files directory; JUnit deletes it after each test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * The bytes every rebuilt file must equal; the HTTP server in the fallback test also serves
	 * them.
	 */
	private byte[] newApk;
	/**
	 * newApk with offsets 1000 to 1099 changed, so a correct patch must replace exactly that
	 * stretch and may copy everything else.
	 */
	private byte[] oldApk;
	/**
	 * Holds both the patch file and the saved APK of each task from patchTask; the fallback test
	 * registers its free space with ShadowStatFs.
	 */
	private File dir;

	@Before
	public void setUp() throws Exception {
		// Runs any tasks already queued on the main looper before the files are set up.
		shadowOf(Looper.getMainLooper()).idle();
		// Must happen before any FileProvider lookup, or a root cached for an earlier test's files
		// directory would be used.
		forgetFileProviderRoots();
		// the new version: a real APK-shaped archive (the app's own resource package)
		newApk = Files.readAllBytes(new File(testConfig("android_resource_apk")).toPath());
		// the installed version differs from it in one stretch in the middle
		oldApk = newApk.clone();
		// XOR with a nonzero mask changes each byte at offsets 1000 to 1099 (100 bytes) and leaves
		// the rest equal; the archive must be longer than 1100 bytes for this loop and the later
		// copy from 1100 to work.
		for (int i = 1000; i < 1100; i++) {
			oldApk[i] ^= 0x5A;
		}
		// downloads are kept in the app's files directory (the FileProvider shares it with the installer)
		dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "patch");
		// Created here because patchTask opens a FileOutputStream in it, and that does not create
		// parent directories.
		dir.mkdirs();
		File installed = new File(folder.newFolder(), "base.apk");
		Files.write(installed.toPath(), oldApk);
		// Makes the package manager report oldApk's file as the source of PKG, so the installed
		// APK read for patching is oldApk.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(PKG).applicationInfo.sourceDir = installed.getAbsolutePath();
	}

	@Test
	public void gzippedGdiffPatchRebuildsTheNewApk() throws Exception {
		// A GDIFF stream: the 4-byte magic, version byte 4, then commands up to EOF.
		ByteArrayOutputStream gdiff = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(gdiff);
		out.writeInt(0xD1FFD1FF);
		out.write(4);
		// Old bytes 0 to 999 are copied unchanged.
		copy(out, 0, 1000);
		out.write(248); // DATA_INT
		out.writeInt(100);
		// The 100 changed bytes are sent as literal data from newApk, since the old copy holds
		// them XORed.
		out.write(newApk, 1000, 100);
		// The rest, from offset 1100 to the end, is equal in both versions; for a 5000-byte
		// archive this copies 3900 bytes.
		copy(out, 1100, newApk.length - 1100);
		out.write(0); // EOF
		// Gzipped, and the test later checks that the ".unzip" copy made while unpacking is gone.
		DownloadTask task = patchTask(gzip(gdiff.toByteArray()));

		PatchUtil.processDiffFinishTask(task);

		// Byte-for-byte equality with newApk shows that each of the four commands was applied at
		// the right offset.
		assertArrayEquals(newApk, Files.readAllBytes(task.getSaveFile().toPath()));
		assertEquals(DownloadContext.FINISHED, task.getState());
		// Both the downloaded patch and its unpacked copy beside it, with the .unzip suffix, must
		// be deleted after success.
		assertFalse(task.getPatchSaveFile().exists());
		assertFalse(new File(task.getPatchSaveFile().getAbsolutePath() + ".unzip").exists());
	}

	@Test
	public void corruptPatchFailsTheTaskForAFullDownload() throws Exception {
		// a bsdiff header for the new APK's size, then no bzip2 blocks
		ByteArrayOutputStream bsdiff = new ByteArrayOutputStream();
		// Header layout: 8-byte magic, two 8-byte block lengths (here both zero), then the 8-byte
		// size of the new file.
		bsdiff.write("BSDIFF40".getBytes("US-ASCII"));
		bsdiff.write(new byte[16]);
		// Writes the size little-endian, because write(int) keeps only the low 8 bits; a length of
		// 0x012345 gives bytes 45 23 01 00 00 00 00 00.
		for (int i = 0; i < 8; i++) {
			bsdiff.write(newApk.length >>> (8 * i));
		}
		bsdiff.write("no blocks".getBytes("US-ASCII"));
		DownloadTask task = patchTask(bsdiff.toByteArray());

		PatchUtil.processDiffFinishTask(task);

		assertEquals(DownloadContext.FAILED, task.getState());
		assertEquals(25, task.getErrorCode().intValue());
		// After the failure the task is turned into a plain download, and both the partial APK and
		// the patch file are removed.
		assertFalse(task.isPatchTask());
		assertFalse(task.getSaveFile().exists());
		assertFalse(task.getPatchSaveFile().exists());
		// the whole APK is to be fetched again, from its first byte
		assertEquals(1, task.getParts().size());
		// One part with begin 0 and a length of the APK size, e.g. 0 and 2,000,000 for a
		// 2,000,000-byte APK, with the downloaded count reset to 0.
		assertEquals(0, task.getParts().get(0).getBegin());
		assertEquals(newApk.length, task.getParts().get(0).getLength());
		assertEquals(0, task.getDownloadSize());
	}

	@Test
	public void patchThatUnpacksToNoKnownFormatFailsTheTask() throws Exception {
		// Valid gzip around text that begins with neither the GDIFF magic nor BSDIFF40; it ends
		// with the same failed state and code as the corrupt bsdiff patch.
		DownloadTask task = patchTask(gzip("no patch inside".getBytes("UTF-8")));

		PatchUtil.processDiffFinishTask(task);

		assertFalse(task.getSaveFile().exists());
		assertEquals(DownloadContext.FAILED, task.getState());
		assertEquals(25, task.getErrorCode().intValue());
	}

	@Test
	public void failedPatchFallsBackToTheFullDownloadAndInstall() throws Exception {
		// Records each request's Range header ("null" when absent) for the failure message;
		// copy-on-write since the server thread adds while the test thread reads.
		final List<String> ranges = new CopyOnWriteArrayList<String>();
		// Port 0 lets the system pick a free loopback port, read back through getAddress when the
		// URL is built.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/full.apk", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String range = exchange.getRequestHeaders().getFirst("Range");
				ranges.add(String.valueOf(range));
				int from = 0;
				int to = newApk.length - 1;
				// Answers "bytes=from-to" or an open-ended "bytes=from-" with 206, clamping the
				// end to the last byte: bytes=500- on a 2000-byte file gives Content-Range bytes
				// 500-1999/2000 and 1500 body bytes.
				if (range != null) {
					String[] r = range.substring("bytes=".length()).split("-");
					from = Integer.parseInt(r[0]);
					if (r.length > 1 && !r[1].isEmpty()) {
						to = Math.min(to, Integer.parseInt(r[1]));
					}
					exchange.getResponseHeaders().add("Content-Range",
							"bytes " + from + "-" + to + "/" + newApk.length);
					exchange.sendResponseHeaders(206, to - from + 1);
				} else {
					// With no Range header the whole file is sent with status 200.
					exchange.sendResponseHeaders(200, newApk.length);
				}
				OutputStream out = exchange.getResponseBody();
				out.write(newApk, from, to - from + 1);
				out.close();
			}
		});
		server.start();
		try {
			// Reports ample free space for the download directory, so a free-space check on it
			// passes.
			ShadowStatFs.registerStats(dir, 100000, 100000, 100000);
			// The patch passes the magic check but copies past the end of oldApk, so applying it
			// fails and the fallback begins.
			DownloadTask task = patchTask(gzip(copyPastTheEnd()));
			// Replaces the full-APK URL set by patchTask with the local server's, so the fallback
			// download receives newApk.
			task.setAppDownloadUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/full.apk");

			// Enters through the log service's finish report rather than PatchUtil itself, so the
			// fallback download and the install run as the app runs them.
			LogUtil.getInstance().getLogService().reportDownloadFinish(task);

			Intent install = null;
			// Polls every 50 ms for up to 30 s, because the download runs on other threads and the
			// install only shows up as a started activity.
			for (long end = System.currentTimeMillis() + 30000; install == null
					&& System.currentTimeMillis() < end; Thread.sleep(50)) {
				install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			}
			assertTrue("no install after the full download; ranges " + ranges, install != null);
			assertEquals(Intent.ACTION_VIEW, install.getAction());
			assertFalse(task.isPatchTask());
			// The saved file now holds the full download, equal to newApk.
			assertArrayEquals(newApk, Files.readAllBytes(task.getSaveFile().toPath()));
		} finally {
			// Stops the server even when an assertion fails, so the port is freed.
			server.stop(0);
		}
	}

	/** A GDIFF patch with the right magic that copies past the end of the installed APK. */
	private byte[] copyPastTheEnd() throws IOException {
		ByteArrayOutputStream gdiff = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(gdiff);
		out.writeInt(0xD1FFD1FF);
		out.write(4);
		// Starting 10 bytes before the end of oldApk leaves 10 bytes to read, far short of the
		// 5000 requested.
		copy(out, oldApk.length - 10, 5000);
		out.write(0);
		return gdiff.toByteArray();
	}

	/**
	 * Appends a COPY command with a 4-byte offset and a 4-byte length, both big-endian as
	 * DataOutputStream writes them.
	 */
	private static void copy(DataOutputStream out, int offset, int length) throws IOException {
		out.write(254); // COPY_INT_INT
		out.writeInt(offset);
		out.writeInt(length);
	}

	/**
	 * Builds a finished patch task whose sizes come from newApk.length and patch.length and whose
	 * files lie in dir; the tests read the paths back through getSaveFile and getPatchSaveFile.
	 */
	private DownloadTask patchTask(byte[] patch) throws IOException {
		DownloadTask task = new DownloadTask(2001L, "Patched", newApk.length, "2.0", PKG, "", "",
				"http://127.0.0.1/full.apk", "", dir.getAbsolutePath(), "2001.apk", 1, "user", 0L,
				patch.length, 1, 0, System.currentTimeMillis(), DownloadContext.FINISHED, null, "1",
				"1", 0, true, "http://127.0.0.1/app.patch", dir.getAbsolutePath(), "2001",
				patch.length, "", "", 2L, false, 0L, 0L, "", "", "");
		// The patch file has to exist before processDiffFinishTask, which reads it as the finished
		// download.
		FileOutputStream out = new FileOutputStream(task.getPatchSaveFile());
		try {
			out.write(patch);
		} finally {
			out.close();
		}
		return task;
	}

	/**
	 * Compresses in memory; close finishes the stream and writes the gzip trailer, so toByteArray
	 * must come after it.
	 */
	private static byte[] gzip(byte[] data) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		GZIPOutputStream out = new GZIPOutputStream(bytes);
		out.write(data);
		out.close();
		return bytes.toByteArray();
	}

	/**
	 * Reads one key from test_config.properties on the test classpath, so that resource must be
	 * present; a key that is not there returns null.
	 */
	private static String testConfig(String key) throws IOException {
		Properties properties = new Properties();
		InputStream in = PatchUtilTest.class.getClassLoader()
				.getResourceAsStream("com/android/tools/test_config.properties");
		try {
			properties.load(in);
		} finally {
			in.close();
		}
		return properties.getProperty(key);
	}

	/**
	 * FileProvider keeps the roots it read in a static cache; every test has its own files
	 * directory.
	 */
	private static void forgetFileProviderRoots() throws Exception {
		// Reflection reaches the private field, and get(null) works because the field is static.
		Field cache = FileProvider.class.getDeclaredField("sCache");
		cache.setAccessible(true);
		((Map<?, ?>) cache.get(null)).clear();
	}
}
