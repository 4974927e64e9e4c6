package engineBase.io;

/**
 * A typed message of a PacketChannel, with the sequence time that the sender gives it.
 */
public class Packet {
	private final short type;
	private final byte[] data;
	private long time;

	public Packet(short type, byte[] data) {
		this.type = type;
		this.data = data;
	}

	public short getType() {
		return type;
	}

	public byte[] getData() {
		return data;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}
}
