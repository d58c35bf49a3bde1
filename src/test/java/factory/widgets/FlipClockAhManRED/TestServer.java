package factory.widgets.FlipClockAhManRED;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * A local server for the tests. The JVM's proxy settings point the app's own addresses at it, and
 * it answers each full address from the pages a test gives it.
 */
class TestServer implements HttpHandler {
	final Map<String, byte[]> pages = new HashMap<String, byte[]>();
	/**
	 * Written on the server's thread while a test may read it.
	 */
	final List<String> asked = new CopyOnWriteArrayList<String>();
	private final HttpServer server;

	TestServer() throws IOException {
		// Port 0 takes any free port, bound to loopback only.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this);
		server.start();
		// These properties are JVM-wide, so the newest server gets every plain HTTP request.
		// Through a proxy the request line holds the full address, which is why pages are keyed by
		// it.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", Integer.toString(server.getAddress().getPort()));
	}

	TestServer page(String url, String body) {
		pages.put(url, body.getBytes(StandardCharsets.UTF_8));
		return this;
	}

	public void handle(HttpExchange exchange) throws IOException {
		String url = exchange.getRequestURI().toString();
		asked.add(url);
		byte[] body = pages.get(url);
		// Length -1 sends no body; an unknown address gets 404.
		exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
		if (body != null) {
			exchange.getResponseBody().write(body);
		}
		exchange.close();
	}

	void stop() {
		server.stop(0);
	}

	/** Runs the main looper until the app's background work makes the condition true. */
	static void await(BooleanSupplier condition) throws InterruptedException {
		// Gives up after about 500 × 10 ms = 5 seconds without failing; the test's own assertions
		// report a timeout.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// Runs work posted by the last background step even if the condition was already true.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
