package engineBase.io;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.Vector;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * A socket to a packet server. Each packet travels as its type (short), time (long), data length
 * (int) and data. Sending connects on first use; a reader thread queues the packets received,
 * which first and next take out.
 */
public class PacketChannel implements Runnable {
	private final String host;
	private final boolean ssl;
	private final int port;
	private Socket socket;
	private DataOutputStream out;
	private final Vector received = new Vector();

	public PacketChannel(String host, boolean ssl, int port) {
		this.host = host;
		this.ssl = ssl;
		this.port = port;
	}

	/**
	 * Sends the packet, connecting first when needed. A failed send drops the connection, and the
	 * next send connects again.
	 */
	public synchronized void send(Packet packet) {
		try {
			if (socket == null) {
				if (ssl) {
					SSLSocket sslSocket = (SSLSocket) SSLSocketFactory.getDefault().createSocket(host, port);
					SSLParameters params = sslSocket.getSSLParameters();
					params.setEndpointIdentificationAlgorithm("HTTPS");
					sslSocket.setSSLParameters(params);
					socket = sslSocket;
				} else {
					socket = new Socket(host, port);
				}
				out = new DataOutputStream(socket.getOutputStream());
				new Thread(this).start();
			}
			out.writeShort(packet.getType());
			out.writeLong(packet.getTime());
			out.writeInt(packet.getData().length);
			out.write(packet.getData());
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
			close();
		}
	}

	@Override
	public void run() {
		Socket s = socket;
		try {
			DataInputStream in = new DataInputStream(s.getInputStream());
			while (true) {
				short type = in.readShort();
				long time = in.readLong();
				byte[] data = new byte[in.readInt()];
				in.readFully(data);
				Packet packet = new Packet(type, data);
				packet.setTime(time);
				received.addElement(packet);
			}
		} catch (IOException e) {
			// the connection was closed
		}
	}

	/**
	 * Takes the oldest packet received, or null when none is waiting.
	 */
	public Packet first() {
		synchronized (received) {
			if (received.isEmpty()) {
				return null;
			}
			Packet packet = (Packet) received.elementAt(0);
			received.removeElementAt(0);
			return packet;
		}
	}

	/**
	 * The oldest packet of the given type, taken out of the queue when remove is set; null when
	 * none is waiting.
	 */
	public Packet next(short type, boolean remove) {
		synchronized (received) {
			for (int i = 0; i < received.size(); i++) {
				Packet packet = (Packet) received.elementAt(i);
				if (packet.getType() == type) {
					if (remove) {
						received.removeElementAt(i);
					}
					return packet;
				}
			}
			return null;
		}
	}

	public synchronized void close() {
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			socket = null;
		}
	}
}
