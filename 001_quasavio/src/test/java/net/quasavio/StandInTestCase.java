/*
 * Each test writes the server's records with serve, calls a feature, and then waits with waitFor
 * or its helpers. Those helpers idle the main looper, where responses arrive. The proxy port, the
 * static server-contact flag and the ads preference are set again before every test.
 */
package net.quasavio;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import net.quasavio.repository.BaseQuasaVioObject;
import net.quasavio.repository.ResourceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import stubs.ServiceStandIn;

/**
 * Runs the library from an app's Activity against the service stand-in of stubs/, reached
 * through the JVM's proxy setting. The service's "in" counts as done and ads as off, unless a
 * test asks for them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTestCase {
	protected ServiceStandIn service;
	protected Activity activity;
	private Path dataFile;
	private ServerSocket breakingHost;

	@Before
	public void startService() throws Exception {
		dataFile = Files.createTempFile("service", ".tsv");
		// GET requests outside the service path are answered with files under ../stubs, such as
		// the update package.
		service = new ServiceStandIn(dataFile, Paths.get("../stubs"));
		System.setProperty("http.proxyHost", "127.0.0.1");
		// Both properties send every plain http request, whatever its host, through this port, so
		// the server sees full URLs; start(0) picks a free port.
		System.setProperty("http.proxyPort", Integer.toString(service.start(0)));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		setServerContact(true);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		activity.getSharedPreferences("quasavio_private", Context.MODE_PRIVATE).edit().putBoolean("adsupported", false).commit();
	}

	@After
	public void stopService() throws Exception {
		service.stop();
		Files.delete(dataFile);
		if (breakingHost != null) breakingHost.close();
	}

	/** Points the proxy at a host whose every answer breaks off partway through its body */
	protected void breakDownloads() throws IOException {
		breakingHost = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		new Thread(() -> {
			try {
				while (true) {
					try (Socket client = breakingHost.accept()) {
						BufferedReader head = new BufferedReader(new InputStreamReader(client.getInputStream(), UTF_8));
						// The request head is read to its blank line and ignored, so every request
						// gets the same broken reply.
						for (String line = head.readLine(); line != null && !line.isEmpty(); line = head.readLine()) { }
						// The chunk header announces 0x1000 bytes, but only 100 follow before the
						// socket closes, so the client's read fails partway through the body.
						client.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n1000\r\n".getBytes(UTF_8));
						client.getOutputStream().write(new byte[100]);
					}
				}
			} catch (IOException closed) {
			}
		}).start();
		// Every later request of the test goes here, service calls included, so a test must call
		// this only after the service answers it still needs.
		System.setProperty("http.proxyPort", Integer.toString(breakingHost.getLocalPort()));
	}

	/** The service's records, one tab-separated line each: action, package, fields */
	protected void serve(String... lines) throws Exception {
		// The server rereads the file on each request, so calling this again mid-test changes
		// every later answer.
		Files.write(dataFile, Arrays.asList(lines));
	}

	protected static void setServerContact(boolean contact) throws Exception {
		Field field = BaseQuasaVioObject.class.getDeclaredField("hasServerContact");
		field.setAccessible(true);
		// The field is static, so a value set here outlasts the test until the next @Before sets
		// it again.
		field.set(null, contact);
	}

	/** Runs the main looper, where responses arrive, until the condition holds */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// The timeout is checked only after the condition fails, so a condition met at the last
		// moment still passes.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
	}

	/** Waits until the loading dialog that the last call showed closes, i.e. its request is done */
	protected static void waitForLoading() throws InterruptedException {
		// The dialog is captured at the call, so this must come right after the call that showed
		// the loading dialog.
		Dialog loading = ShadowDialog.getLatestDialog();
		waitFor(() -> !loading.isShowing());
	}

	/** Waits for a dialog other than the loading dialog to show and returns its root layout */
	protected static ViewGroup shownDialogRoot() throws InterruptedException {
		// ProgressDialog instances are skipped, which is how the loading dialog is told apart from
		// the feature's own dialog.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog)
				&& ShadowDialog.getLatestDialog().isShowing());
		ViewGroup content = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
		return (ViewGroup)content.getChildAt(0);
	}

	protected static <T extends View> T view(View root, String idName) {
		return root.findViewById(ResourceHelper.getResourseIdByName("id", idName));
	}

	protected static String text(View root, String idName) {
		return ((TextView)view(root, idName)).getText().toString();
	}

	protected String string(String name, Object... args) {
		return activity.getString(ResourceHelper.getResourseIdByName("string", name), args);
	}
}
