/*
 * Tests FileBuffer's background HTTP exchanges against a JDK HttpServer bound to a free loopback
 * port, created fresh before each test and stopped after it. The /echo handler replies with the
 * request method, a colon and the request body. A load without data therefore reads back "GET:",
 * and a save of bytes reads back "POST:" followed by those bytes. The await helper polls isBusy
 * every 10 ms for up to 10 s, then fails if the exchange is still running, so results are read
 * only after it ends. The tests also cover init's return value for reachable and refused URLs, and
 * the empty results of a 404 or an oversized reply.
 */
package engineBase.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class FileBufferTest {
	private HttpServer server;
	private String base;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port, and backlog 0 takes the default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// answers "<method>:<request body>" on /echo, 404 elsewhere
		server.createContext("/echo", exchange -> {
			InputStream in = exchange.getRequestBody();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			in.transferTo(body);
			// For a save of "pk" this builds "POST:pk".
			byte[] reply = (exchange.getRequestMethod() + ":" + body).getBytes("UTF-8");
			exchange.sendResponseHeaders(200, reply.length);
			OutputStream out = exchange.getResponseBody();
			out.write(reply);
			out.close();
		});
		server.start();
		// The base URL uses the port actually bound, because port 0 was requested.
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private static void await(FileBuffer file) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		// The 10 s cap keeps a hung exchange from blocking the test forever.
		while (file.isBusy() && System.currentTimeMillis() < end) {
			Thread.sleep(10);
		}
		assertFalse(file.isBusy());
	}

	@Test
	public void getsWithoutDataAndPostsWithIt() throws Exception {
		assertEquals(1, FileBuffer.init(base + "/echo"));
		assertTrue(FileBuffer.initialized);
		assertFalse(FileBuffer.external);

		// A limit of 1048576 bytes (1 MiB) is far above any echo reply here.
		FileBuffer file = new FileBuffer(1048576);
		assertTrue(file.load(base + "/echo"));
		await(file);
		assertNotNull(file.getResult());
		assertArrayEquals("GET:".getBytes("UTF-8"), file.getData());

		assertTrue(file.save(base + "/echo", new byte[] { 'p', 'k' }));
		await(file);
		assertArrayEquals("POST:pk".getBytes("UTF-8"), file.getData());
	}

	@Test
	public void failedOrOversizedExchangeHasNoResult() throws Exception {
		// The socket is bound and then closed at once, which yields a port with nothing listening,
		// so init's connection is refused and it returns -1.
		ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		closed.close();
		assertEquals(-1, FileBuffer.init("http://127.0.0.1:" + closed.getLocalPort() + "/"));
		assertFalse(FileBuffer.external);

		FileBuffer file = new FileBuffer(1048576);
		// No context serves /missing, so the server answers 404.
		file.load(base + "/missing");
		await(file);
		assertNull(file.getResult());

		FileBuffer small = new FileBuffer(3);
		// The reply "POST:long" is 9 bytes, over this buffer's limit of 3, so the exchange yields
		// neither a result nor data.
		small.save(base + "/echo", new byte[] { 'l', 'o', 'n', 'g' });
		await(small);
		assertNull(small.getResult());
		assertNull(small.getData());
	}
}
