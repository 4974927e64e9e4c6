package engineBase.io;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

/**
 * The game's HTTP transport. load GETs a URL and save POSTs data to it, on a thread of their own;
 * the caller polls isBusy, then reads getResult (null when the exchange failed) and getData.
 */
public class FileBuffer implements Runnable {
	/** Set once the network has been probed or the connection mode chosen. */
	public static boolean initialized;
	/** Requests go through the system's HTTP proxy instead of directly. */
	public static boolean external;

	private static final int TIMEOUT = 30000;

	private final int capacity;
	private String url;
	private byte[] body;
	private volatile boolean busy;
	private volatile String result;
	private volatile byte[] data;
	private volatile HttpURLConnection connection;

	/**
	 * @param capacity the largest response body accepted, in bytes
	 */
	public FileBuffer(int capacity) {
		this.capacity = capacity;
	}

	/**
	 * Probes the URL directly, then through the system's HTTP proxy (http.proxyHost), and keeps
	 * the way that answered.
	 *
	 * @return 1 for direct, 0 for the proxy, -1 when neither answered (direct is kept)
	 */
	public static int init(String url) {
		initialized = true;
		external = false;
		if (probe(url, Proxy.NO_PROXY)) {
			return 1;
		}
		Proxy proxy = systemProxy();
		if (proxy != null && probe(url, proxy)) {
			external = true;
			return 0;
		}
		return -1;
	}

	private static Proxy systemProxy() {
		String host = System.getProperty("http.proxyHost");
		if (host == null || host.length() == 0) {
			return null;
		}
		int port = Integer.parseInt(System.getProperty("http.proxyPort", "80"));
		return new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host, port));
	}

	private static boolean probe(String url, Proxy proxy) {
		HttpURLConnection c = null;
		try {
			c = open(url, proxy);
			c.getResponseCode();
			c.disconnect();
			return true;
		} catch (Exception e) {
			if (c != null) {
				c.disconnect();
			}
			return false;
		}
	}

	private static HttpURLConnection open(String url, Proxy proxy) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection(proxy);
		c.setConnectTimeout(TIMEOUT);
		c.setReadTimeout(TIMEOUT);
		c.setUseCaches(false);
		return c;
	}

	/**
	 * Starts a GET of the URL.
	 *
	 * @return false when a request is still running
	 */
	public boolean load(String url) {
		return start(url, null);
	}

	/**
	 * Starts a POST of the data to the URL.
	 *
	 * @return false when a request is still running
	 */
	public boolean save(String url, byte[] data) {
		return start(url, data);
	}

	private synchronized boolean start(String url, byte[] body) {
		if (busy) {
			return false;
		}
		this.url = url;
		this.body = body;
		result = null;
		data = null;
		busy = true;
		new Thread(this).start();
		return true;
	}

	@Override
	public void run() {
		String code = null;
		byte[] bytes = null;
		try {
			HttpURLConnection c = open(url, external ? systemProxy() : Proxy.NO_PROXY);
			connection = c;
			if (body != null) {
				c.setRequestMethod("POST");
				c.setDoOutput(true);
				c.setRequestProperty("Content-Type", "application/octet-stream");
				c.setFixedLengthStreamingMode(body.length);
				OutputStream out = c.getOutputStream();
				out.write(body);
				out.close();
			}
			int status = c.getResponseCode();
			if (status >= 200 && status < 300) {
				bytes = readBody(c.getInputStream());
				if (bytes != null) {
					code = String.valueOf(status);
				}
			}
			c.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
			HttpURLConnection c = connection;
			if (c != null) {
				c.disconnect();
			}
		}
		connection = null;
		data = bytes;
		result = code;
		busy = false;
	}

	/** The body, or null when it is longer than the capacity. */
	private byte[] readBody(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] chunk = new byte[4096];
		int n;
		while ((n = in.read(chunk)) >= 0) {
			out.write(chunk, 0, n);
			if (out.size() > capacity) {
				in.close();
				return null;
			}
		}
		in.close();
		return out.toByteArray();
	}

	public boolean isBusy() {
		return busy;
	}

	/**
	 * The HTTP status of the last exchange when it succeeded; null while busy or after a failure.
	 */
	public String getResult() {
		return result;
	}

	public byte[] getData() {
		return data;
	}

	/**
	 * Drops the response and breaks off a request still running.
	 */
	public void release() {
		HttpURLConnection c = connection;
		if (c != null) {
			c.disconnect();
		}
		result = null;
		data = null;
	}
}
