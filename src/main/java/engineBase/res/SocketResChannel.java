/*
 * Fetches resources over a packet channel. setCached sends a request naming the id and marks it in
 * resCache with an empty-string placeholder. loadRes later drains incoming packets, turns those of
 * type 4352 into Res objects stored by id, and then hands over the entry for the id asked for. The
 * channel and lastSeq are static, so all instances share one connection, and outgoing packets
 * carry the time of the latest packet read.
 */
package engineBase.res;

import engineBase.diagnostics.PerfMonitor;
import engineBase.io.Packet;
import engineBase.io.PacketChannel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;

public class SocketResChannel implements ResChannel{
	/**
	 * Maps an Integer id to the placeholder string while a request is pending, or to the decoded
	 * Res once it has arrived.
	 */
	Hashtable resCache = new Hashtable();
	static long lastSeq = 0;
	static PacketChannel channel = null;
	static int MAX_CACHED=20;
	/**
	 * Creating an instance closes the connection opened by any earlier instance.
	 */
	public SocketResChannel(String host, boolean ssl, int port) {
		if (channel != null) {
			channel.close();
		}
		channel = new PacketChannel(host, ssl, port);
	}
	@Override
	public void close() {
		if (channel != null) {
			channel.close();
		}
	}

	
	@Override
	public void discardRes(int resid) {
		Integer key = new Integer(resid);
		resCache.remove(key);
	}

	
	@Override
	public void deleteFile(String filename) {
		
	}

	
	@Override
	public void requestDownload(String filename, String namespace,
			String resname, boolean shared) {
		
	}

	
	@Override
	public byte[] readFile(String resname) {
		return null;
	}

	
	@Override
	public byte[] readResBytes(int resid) {
		return null;
	}

	/**
	 * Returns null while the entry is absent or still the placeholder. A received Res is returned
	 * once and then removed, so a second call for the same id returns null.
	 */
	@Override
	public Res loadRes(int resid) {
		Packet pack = channel.first();
		while (pack != null) {
			lastSeq = pack.getTime();
			ByteArrayInputStream bais;
			try {
				bais = new ByteArrayInputStream(pack.getData());
				DataInputStream in = new DataInputStream(bais);
				if (pack.getType() == 4352) {
					onResReceived(in);
				}
				in.close();
			} catch (Exception e) {
			
				PerfMonitor.printLine("解资源包时出错：" + e.toString());
			}
			pack = channel.next((short) 4352, true);
		}
		Integer key = new Integer(resid);
		Res res = null;
		if (resCache.get(key) instanceof Res) {
			res = (Res) resCache.get(key);
			if (res != null) {
				resCache.remove(key);
			}
			PerfMonitor.printLine("socket资源获取成功：" + resid + "剩：" + resCache.size());
		}
		return res;
	}

	@Override
	public void setCached(int resid, boolean reflect) {
		Integer key = new Integer(resid);
		if (!resCache.containsKey(key)) {
			try {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				DataOutputStream out = new DataOutputStream(baos);
				out.writeUTF(resid + ".dat");
				Packet pack = new Packet((short) 256,
						baos.toByteArray());
				pack.setTime(lastSeq);
				channel.send(pack);
				resCache.put(key, "");
				out.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The placeholder is recorded only once the request is sent, so a later call can
			// request that id again.
			PerfMonitor.printLine("socket请求资源：" + resid + "共：" + resCache.size());
		}
	}

	/**
	 * Sends a type 0 packet holding a single zero byte, stamped with the latest received time.
	 */
	public void sendEnd() {
		Packet pack = new Packet((short) 0, new byte[1]);
		pack.setTime(lastSeq);
		channel.send(pack);
	}
	/**
	 * Reads a UTF name and skips an int before the resource body, and drops a name that does not
	 * parse as an integer without logging. The id is stored as a short, so the key is the
	 * truncated value. Going past MAX_CACHED only logs a message and evicts nothing.
	 */
	public void onResReceived(DataInputStream in) {
			try {
				
				String savename = in.readUTF().trim();
				in.readInt();
				int id = -2;
				try {
					id = Integer.parseInt(savename);
				} catch (Exception e) {
					return;

				}
				try {
					Res res = Res.getRes(in);
					res.resId= (short) id;
					if(resCache.size()>MAX_CACHED) {
						PerfMonitor.printLine("通道资源缓冲溢出！" + resCache.size());
					}
					Integer key = new Integer(res.resId);
					resCache.put(key, res);
					PerfMonitor.printLine("socket下载资源完成：" + id);
				} catch (Exception e) {
					PerfMonitor.printLine("下载资源出错：" + e.toString());
				}
			} catch (Exception e) {
				PerfMonitor.printLine("下载资源出错：" + e.toString());
			}
	
	}
}
