/*
 * Runs real downloads through HiCommonService's DownloadService against a loopback server.
 * /app.apk serves a fixed 600 KiB random payload and answers a "bytes=N-" Range with 206 and
 * Content-Range; the slow flag throttles it, and /missing.apk always returns 404. setUp rebuilds
 * the HiCommonService singleton, initialises the download thread pool and installs a LogService
 * that records events. The tests start a task, poll with await, then pause it or simulate a
 * process restart. They check the ".tmp" part file, the stored part lengths, the Range of the last
 * request and the final bytes.
 */
package com.zalmevik.hitv.download.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.zalmevik.cde.store.log.LogService;
import com.zalmevik.cde.store.log.LogUtil;
import com.zalmevik.cde.store.service.HitvServiceCommService;
import com.zalmevik.hitv.download.bean.DownloadContext;
import com.zalmevik.hitv.download.bean.DownloadTask;
import com.zalmevik.hitv.download.bean.state.Failed;
import com.zalmevik.hitv.download.bean.state.Finished;
import com.zalmevik.hitv.download.bean.state.Pause;
import com.zalmevik.hitv.environment.EnvironmentService;
import com.zalmevik.hitv.util.DownloadThreadPool;
import com.zalmevik.hitv.util.HiCommonService;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Downloads through DownloadService and DownloadThread from a loopback HTTP server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = Application.class)
public class DownloadServiceTest {

	/**
	 * 600 × 1024 = 614400 bytes, also given to the task as its size.
	 */
	private static final int SIZE = 600 * 1024;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private HttpServer server;
	private byte[] payload;
	private final List<String> ranges = new CopyOnWriteArrayList<String>();
	private final List<String> events = new CopyOnWriteArrayList<String>();
	/**
	 * When set, every 4096-byte chunk is followed by a 20 ms sleep: 614400 / 4096 = 150 chunks,
	 * about 3 s in all, which leaves time to pause mid-file.
	 */
	private volatile boolean slow;

	private DownloadService service;
	private DownloadDbService dbService;

	@Before
	public void setUp() throws Exception {
		payload = new byte[SIZE];
		// A fixed seed gives the same payload on every run.
		new Random(7).nextBytes(payload);
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/app.apk", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				serveFile(exchange);
			}
		});
		server.createContext("/missing.apk", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				// Records the Range even here, so a test can count how many requests reached the
				// server.
				ranges.add(exchange.getRequestHeaders().getFirst("Range"));
				// A length of -1 sends the 404 with no body.
				exchange.sendResponseHeaders(404, -1);
				exchange.close();
			}
		});
		server.start();

		// Clearing the singleton makes getInstance build services bound to this test's application
		// rather than one from an earlier test.
		Field instance = HiCommonService.class.getDeclaredField("sInstance");
		instance.setAccessible(true);
		instance.set(null, null);
		Context context = RuntimeEnvironment.getApplication();
		HiCommonService common = HiCommonService.getInstance(context,
				new HitvServiceCommService(HitvServiceCommService.OVERRIDE), new EnvironmentService());
		DownloadThreadPool.initDownloadThreadPool(3, 5);
		service = common.getDownloadService();
		dbService = common.getDbService();
		// tearDown sets this back to null.
		LogUtil.getInstance().setLogService(new RecordingLogService());
	}

	@After
	public void tearDown() {
		server.stop(0);
		LogUtil.getInstance().setLogService(null);
	}

	private void serveFile(HttpExchange exchange) throws IOException {
		String range = exchange.getRequestHeaders().getFirst("Range");
		ranges.add(range);
		int from = 0;
		if (range != null && range.startsWith("bytes=")) {
			// Only the "bytes=N-" form is read: "bytes=204800-" gives from = 204800.
			String start = range.substring("bytes=".length(), range.indexOf('-'));
			from = Integer.parseInt(start);
		}
		int length = payload.length - from;
		// With from 204800 this sends 206, "bytes 204800-614399/614400" and a body of 614400 -
		// 204800 = 409600 bytes; a request without a Range gets 200 and the whole file.
		if (from > 0) {
			exchange.getResponseHeaders().add("Content-Range",
					"bytes " + from + "-" + (payload.length - 1) + "/" + payload.length);
			exchange.sendResponseHeaders(206, length);
		} else {
			exchange.sendResponseHeaders(200, length);
		}
		OutputStream out = exchange.getResponseBody();
		try {
			int chunk = 4096;
			for (int off = from; off < payload.length; off += chunk) {
				out.write(payload, off, Math.min(chunk, payload.length - off));
				out.flush();
				if (slow) {
					Thread.sleep(20);
				}
			}
		} catch (IOException e) {
			// the client stopped reading (paused)
		} catch (InterruptedException e) {
			// Restores the interrupt flag after sleep threw.
			Thread.currentThread().interrupt();
		} finally {
			exchange.close();
		}
	}

	private DownloadTask newTask(String path) throws Exception {
		File dir = folder.newFolder();
		// Reports the folder as having free blocks, so space checks on it do not fail.
		ShadowStatFs.registerStats(dir, 100000, 100000, 100000);
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + path;
		StringBuilder md5 = new StringBuilder();
		// Lower-case hex MD5 of the payload, passed to the task as "MD5:" plus the hex.
		for (byte b : MessageDigest.getInstance("MD5").digest(payload)) {
			md5.append(String.format("%02x", b & 0xff));
		}
		return new DownloadTask(1001L, "App", SIZE, "1.0", "com.example.app", "", "log",
				url, "MD5:" + md5, dir.getAbsolutePath(), "1001.apk", 1, "user", 0L, 0L, 0, 0,
				System.currentTimeMillis(), null, null, "0", "1", 0, false, "",
				dir.getAbsolutePath(), "1001.apk", 0L, "", "", 0L, false, 0L, 0L, "", "", "");
	}

	private static void await(String what, Condition condition) throws InterruptedException {
		// 30 s deadline, checked every 20 ms; on expiry it throws an AssertionError that names
		// what was awaited.
		long end = System.currentTimeMillis() + 30000;
		while (!condition.met()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			Thread.sleep(20);
		}
	}

	private interface Condition {
		boolean met();
	}

	private DownloadTask stored(long taskId) {
		// Reads the task back through the database service, so asserts compare what was stored,
		// not only the object in memory.
		for (DownloadTask task : dbService.getDownloadTasks()) {
			if (task.getTaskId() == taskId) {
				return task;
			}
		}
		return null;
	}

	@Test
	public void pausedTaskResumesFromWhereItsPartStopped() throws Exception {
		final DownloadTask task = newTask("/app.apk");
		// Partial data lives beside the final file, with ".tmp" appended to its path.
		final File tmp = new File(task.getSaveFile().getAbsolutePath() + ".tmp");
		slow = true;

		service.doDownloadTask(task);
		// 100 × 1024 = 102400 bytes, about a sixth of the file, so with slow on the pause lands
		// mid-download.
		await("some bytes", new Condition() {
			public boolean met() {
				return tmp.length() >= 100 * 1024;
			}
		});
		service.pauseDownloadTask(task);
		await("the thread to stop", new Condition() {
			public boolean met() {
				return !task.isThreadStart();
			}
		});

		assertTrue(task.getState() instanceof Pause);
		// The part's current length must match the temp file, and the stored row must match both.
		long stoppedAt = task.getParts().get(0).getCurrentLength();
		assertEquals(tmp.length(), stoppedAt);
		assertTrue(stoppedAt > 0 && stoppedAt < SIZE);
		assertFalse(task.getSaveFile().exists());
		assertEquals(stoppedAt, stored(task.getTaskId()).getParts().get(0).getCurrentLength());

		slow = false;
		service.doDownloadTask(task);
		await("finish", new Condition() {
			public boolean met() {
				return task.getState() instanceof Finished && !task.isThreadStart();
			}
		});

		// The resume request starts exactly at the stopped offset, for example "bytes=204800-".
		assertEquals("bytes=" + stoppedAt + "-", ranges.get(ranges.size() - 1));
		assertArrayEquals(payload, Files.readAllBytes(task.getSaveFile().toPath()));
		assertTrue(events.contains("pause") && events.contains("resume"));
	}

	@Test
	public void taskCutOffByARestartIsReloadedPausedAndResumes() throws Exception {
		final DownloadTask task = newTask("/app.apk");
		final File tmp = new File(task.getSaveFile().getAbsolutePath() + ".tmp");
		slow = true;
		service.doDownloadTask(task);
		await("some bytes", new Condition() {
			public boolean met() {
				return tmp.length() >= 100 * 1024;
			}
		});
		// the process goes away: the thread stops, the stored row still says downloading
		task.setState(DownloadContext.PAUSE);
		await("the thread to stop", new Condition() {
			public boolean met() {
				return !task.isThreadStart();
			}
		});
		// Taken from the temp file, because the reload below must recover it from storage.
		long stoppedAt = tmp.length();

		// A new singleton plus initDownloadTask reloads tasks from storage, as after a restart.
		Field instance = HiCommonService.class.getDeclaredField("sInstance");
		instance.setAccessible(true);
		instance.set(null, null);
		HiCommonService common = HiCommonService.getInstance(RuntimeEnvironment.getApplication(),
				new HitvServiceCommService(HitvServiceCommService.OVERRIDE), new EnvironmentService());
		common.getDownloadService().initDownloadTask();
		final DownloadTask reloaded = common.getDownloadContext().getDownloadTaskByTaskId(task.getTaskId());

		// The reloaded task comes back paused, with its download size equal to the bytes already
		// on disk.
		assertTrue(reloaded.getState() instanceof Pause);
		assertEquals(stoppedAt, reloaded.getDownloadSize());

		slow = false;
		common.getDownloadService().doDownloadTask(reloaded);
		await("finish", new Condition() {
			public boolean met() {
				return reloaded.getState() instanceof Finished && !reloaded.isThreadStart();
			}
		});

		assertEquals("bytes=" + stoppedAt + "-", ranges.get(ranges.size() - 1));
		assertArrayEquals(payload, Files.readAllBytes(reloaded.getSaveFile().toPath()));
	}

	@Test
	public void failingUrlEndsFailedWithTheThreadsErrorCode() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Set before the task starts, so the failure that follows the 404 finds no active network.
		shadowOf(cm).setActiveNetworkInfo(null);
		final DownloadTask task = newTask("/missing.apk");

		service.doDownloadTask(task);
		await("failure", new Condition() {
			public boolean met() {
				return task.getState() instanceof Failed && !task.isThreadStart();
			}
		});

		// 404, then no network on the retry check: the thread gives up with code 28
		assertEquals(1, ranges.size());
		assertEquals(28, task.getErrorCode().intValue());
		assertTrue(task.getErrorMsg().contains("error reponse code:404"));
		assertFalse(task.getSaveFile().exists());
		assertTrue(events.contains("failed"));
		DownloadTask stored = stored(task.getTaskId());
		// Both the stored state and the error code are written on failure, not only set on the
		// object in memory.
		assertEquals(DownloadContext.FAILED, stored.getState());
		assertEquals(28, stored.getErrorCode().intValue());
	}

	/**
	 * Turns each report into one word in events; events is a CopyOnWriteArrayList because download
	 * threads report while the test reads it.
	 */
	private class RecordingLogService implements LogService {
		public void reportDownloadFailed(DownloadTask t) { events.add("failed"); }
		public void reportDownloadStart(DownloadTask t) { events.add("start"); }
		public void reportDownloadFinish(DownloadTask t) { events.add("finish"); }
		public void reportDownloadCancel(DownloadTask t) { events.add("cancel"); }
		public void reportDownloadPause(DownloadTask t) { events.add("pause"); }
		public void reportDownloadResume(DownloadTask t) { events.add("resume"); }
		public void reportDownloadProgress(DownloadTask t) { events.add("progress"); }
		public void reportDownloadInstallFinish(DownloadTask t) { events.add("installFinish"); }
		public void reportDownloadPatching(DownloadTask t) { events.add("patching"); }
	}
}
