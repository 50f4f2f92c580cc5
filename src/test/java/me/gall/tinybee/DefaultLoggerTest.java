/*
 * Runs DefaultLogger against a local analytics server started as a child JVM, and checks the
 * logger's requests by the lines that server prints. Each test starts the server when it needs one
 * and builds loggers through newLogger, so tearDown can wait for their background work. Tests then
 * poll the shared line list or SharedPreferences files with await until the expected state
 * appears. Cutting the network and stopping the server push events into the offline store, and a
 * later start sends them out again.
 */
package me.gall.tinybee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.bf.aaak_szjzz_yd.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DefaultLoggerTest {

	/**
	 * Update answer used by newerUpdateShowsUpdateActivityAfterDelay. Its VERSION 2 is above the
	 * versioncode=1 that the update request sends.
	 */
	private static final String UPDATE = "{\"TITLE\":\"New\",\"VIEW\":0,\"CONTENT\":\"Faster\",\"URL_TYPE\":1,"
			+ "\"URL\":\"http://127.0.0.1/bffa.apk\",\"VERSION\":2,\"FORCE\":false,\"DELAY\":1}";

	private Activity activity;
	/**
	 * Child process of the running server, or null when none runs; stopServer does nothing while
	 * it is null.
	 */
	private Process server;
	private final List<DefaultLogger> loggers = new ArrayList<DefaultLogger>();
	/**
	 * Filled by a reader thread while tests read it. Streams over a synchronized list are not
	 * locked by the list, so count and awaitLine lock it themselves.
	 */
	private final List<String> lines = Collections.synchronizedList(new ArrayList<String>());

	@Before
	public void setUp() {
		// These fields are static, so values left by one logger would carry over. Every test
		// starts with logging enabled and no retries counted.
		DefaultLogger.disabled = false;
		DefaultLogger.retryCount = 0;
		activity = Robolectric.buildActivity(Activity.class).create().get();
	}

	/**
	 * aRefusedRegistrationSavesTheEventOnce calls this method before JUnit does. On the second run
	 * the executors have already terminated, so awaitTermination returns true at once, and server
	 * is null.
	 */
	@After
	public void tearDown() throws Exception {
		// let the loggers' background tasks end before the server goes
		Field field = DefaultLogger.class.getDeclaredField("executor");
		field.setAccessible(true);
		for (DefaultLogger logger : loggers) {
			ExecutorService executor = (ExecutorService) field.get(logger);
			// shutdown lets queued tasks finish, and the 20 second wait fails the test if they do
			// not.
			executor.shutdown();
			assertTrue(executor.awaitTermination(20, TimeUnit.SECONDS));
		}
		stopServer();
	}

	@Test
	public void startRegistersOnceLaunchesAndAsksForUpdate() {
		startServer(null);
		DefaultLogger logger = newLogger();
		logger.start();
		// Lines are matched by prefix. The trailing space stops longer event names that begin with
		// _TB_launch from matching.
		String launch = awaitLine("EVENT _TB_launch ");
		String uuid = prefs("_TB_UUIDS").getString("bffa", null);
		assertTrue(launch, launch.contains("uuid=" + uuid));
		assertTrue(launch, launch.contains("\"PACKAGENAME\":\"com.bf.aaak_szjzz_yd\""));
		assertTrue(launch, launch.contains("\"VERSIONSCODE\":\"1\""));
		assertTrue(launch, launch.contains("\"CHANNELNAME\":\"default\""));
		String register = awaitLine("REGISTER uuid=" + uuid);
		assertTrue(register, register.contains("\"MODEL\":\"" + Build.MODEL + "\""));
		assertTrue(register, register.matches(".*\"RESOLUTION\":\"\\d+x\\d+\".*"));
		awaitLine("UPDATE appid=bffa&timestamp=0&packagename=com.bf.aaak_szjzz_yd&versioncode=1");

		// A second start must send another launch but no second registration, because the UUID is
		// already saved.
		logger.start();
		await(() -> count("EVENT _TB_launch uuid=" + uuid) == 2);
		assertEquals(1, count("REGISTER"));
	}

	@Test
	public void newerUpdateShowsUpdateActivityAfterDelay() {
		startServer(UPDATE);
		newLogger().start();
		await(() -> prefs("_TB_UPDATEINFO_bffa").getInt("Version", 0) == 2);
		long saved = System.currentTimeMillis();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		// A one-slot array lets the lambda keep the intent it polled, because a lambda can only
		// capture effectively final locals.
		Intent[] started = new Intent[1];
		await(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		// The launch must come at least 800 ms after the saved version was seen, so it is delayed
		// rather than immediate.
		assertTrue(System.currentTimeMillis() - saved >= 800);
		assertEquals(TinybeeUpdateActivity.class.getName(), started[0].getComponent().getClassName());
		assertEquals("New", started[0].getStringExtra("Title"));
		assertEquals("Faster", started[0].getStringExtra("Content"));
		assertEquals("http://127.0.0.1/bffa.apk", started[0].getStringExtra("URL"));
	}

	@Test
	public void missingUpdateInfoClearsTheSavedOne() {
		// Saved update info from before. With no update file the server answers 404, and all of
		// this must be removed.
		prefs("_TB_UPDATEINFO_bffa").edit().putInt("Version", 1).putString("Title", "Old").commit();
		startServer(null);
		newLogger().start();
		awaitLine("UPDATE appid=bffa");
		await(() -> prefs("_TB_UPDATEINFO_bffa").getAll().isEmpty());
	}

	@Test
	public void eventsAreSavedOfflineAndSyncedOnNextStart() {
		// A known UUID means no registration is needed, so the server sees only events.
		prefs("_TB_UUIDS").edit().putString("bffa", "known").commit();
		startServer(null);
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// With no active network, the launch is expected to be stored offline as entry 1 instead
		// of being sent.
		shadowOf(cm).setActiveNetworkInfo(null);
		DefaultLogger logger = newLogger();
		logger.start();
		await(() -> offline().getInt("_TB_Length", 0) == 1);
		// With the server gone, the next send fails even after the network is back.
		stopServer();
		assertEquals(0, count("EVENT"));

		shadowOf(cm).setActiveNetworkInfo(network);
		logger.logEvent("refused", Collections.singletonMap("LEVEL", "2"));
		await(() -> offline().getInt("_TB_Length", 0) == 2);
		// stop adds a _TB_runtime record before returning. It is the third entry, at key index 2,
		// because keys count from 0.
		logger.stop();
		assertEquals(3, offline().getInt("_TB_Length", 0));
		assertEquals("_TB_runtime", offline().getString("_TB_KEY_2event", null));

		DefaultLogger.disabled = false;
		DefaultLogger.retryCount = 0;
		startServer(null);
		// With the server back, a fresh logger should send all three saved entries and empty the
		// store. Two launch lines mean the saved launch plus the new logger's own.
		newLogger().start();
		assertTrue(awaitLine("EVENT refused uuid=known ").contains("\"LEVEL\":\"2\""));
		assertTrue(awaitLine("EVENT _TB_runtime uuid=known ").contains("\"RUNTIME\":"));
		await(() -> count("EVENT _TB_launch uuid=known ") == 2);
		assertEquals(0, offline().getInt("_TB_Length", 0));
	}

	@Test
	public void logEventPostsItsParams() {
		startServer(null);
		// logEvent alone, without start, must still reach the server with its params in the body.
		newLogger().logEvent("level_clear", Collections.singletonMap("LEVEL", "3"));
		assertTrue(awaitLine("EVENT level_clear ").contains("\"LEVEL\":\"3\""));
	}

	@Test
	public void aRefusedRegistrationSavesTheEventOnce() throws Exception {
		// No server runs in this test, so registration fails.
		DefaultLogger logger = newLogger();
		logger.logEvent("refused", Collections.singletonMap("LEVEL", "2"));
		// Called here so the logger's tasks have ended before the store is read. A length of 1
		// shows that the failed event was saved only once.
		tearDown();
		assertEquals(1, offline().getInt("_TB_Length", 0));
		assertEquals("refused", offline().getString("_TB_KEY_0event", null));
	}

	private DefaultLogger newLogger() {
		DefaultLogger logger = new DefaultLogger(activity, new LoggerConfig(activity.getString(R.string.tinybee_app_id),
				activity.getString(R.string.tinybee_channel_id), activity.getString(R.string.tinybee_channel_name),
				activity.getResources().getBoolean(R.bool.tinybee_sandbox)));
		loggers.add(logger);
		return logger;
	}

	private SharedPreferences prefs(String name) {
		return activity.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	private SharedPreferences offline() {
		return prefs("_TB_bffa");
	}

	private void startServer(String update) {
		try {
			List<String> command = new ArrayList<String>();
			// Runs the server source file with this JVM's own java launcher. The port is taken
			// from NetworkUtil.SERVER, so the logger and the server use the same one.
			command.add(System.getProperty("java.home") + "/bin/java");
			command.add("stubs/AnalyticsServer.java");
			command.add(String.valueOf(new URL(NetworkUtil.SERVER).getPort()));
			if (update != null) {
				// The update answer reaches the server as a temporary file path. Without it the
				// server answers update requests with 404.
				File file = File.createTempFile("update", ".json");
				file.deleteOnExit();
				Files.write(file.toPath(), update.getBytes("UTF-8"));
				command.add(file.getPath());
			}
			// Cleared so that count and awaitLine only see the server started now.
			lines.clear();
			// Merging stderr into stdout lets one daemon thread drain all output, so server errors
			// also land in lines.
			server = new ProcessBuilder(command).redirectErrorStream(true).start();
			final BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream(), "UTF-8"));
			Thread reader = new Thread(() -> {
				try {
					for (String line; (line = out.readLine()) != null;) {
						lines.add(line);
					}
				} catch (Exception e) {
					// the server stopped
				}
			});
			reader.setDaemon(true);
			reader.start();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		// Returns only after the server has bound its port, so no request can arrive before it
		// listens.
		awaitLine("listening on 127.0.0.1:");
	}

	private void stopServer() {
		if (server != null) {
			server.destroy();
			try {
				// Waiting for the exit lets the port be free before a later startServer binds it
				// again.
				server.waitFor();
			} catch (InterruptedException e) {
				// Restores the interrupt flag instead of dropping it.
				Thread.currentThread().interrupt();
			}
			server = null;
		}
	}

	private long count(String prefix) {
		synchronized (lines) {
			return lines.stream().filter(l -> l.startsWith(prefix)).count();
		}
	}

	private String awaitLine(String prefix) {
		// Once a match exists, returns the first line with the prefix, which is the earliest one
		// printed.
		await(() -> count(prefix) > 0);
		synchronized (lines) {
			return lines.stream().filter(l -> l.startsWith(prefix)).findFirst().get();
		}
	}

	private static void await(BooleanSupplier condition) {
		// Polls every 20 ms and fails the test after 20 seconds without the condition.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
