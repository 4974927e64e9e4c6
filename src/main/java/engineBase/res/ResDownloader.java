package engineBase.res;

import engineBase.geometry.Utils;
import engineBase.io.FileBuffer;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Hashtable;

/**
 * load resources through http
 */
public class ResDownloader implements ResChannel {

	/**
	 * base url
	 */
	private static String baseUrl;
	/**
	 * res id => chunk sizes, chunks
	 */
	Hashtable chunkSizesByRes = new Hashtable();
	Hashtable chunksByRes = new Hashtable();
	/**
	 * name => chunk sizes, chunks
	 */
	Hashtable chunkSizesByName = new Hashtable();
	Hashtable chunksByName = new Hashtable();
	/**
	 * downloader
	 */
	private FileBuffer downloader = null;
	/**
	 * chunk size
	 */
	public int chunkSize = 0;
	/**
	 * resource path
	 */
	private static String resPath;
	
	
	
	/**
	 * request a chunk, loop wait until load ok, or timeout
	 */
	private byte[] fetchChunk(String baseUrl, String path, int s, int len, boolean isMainThread) {
		byte[] v = null;
		// Only one request runs at a time; if the downloader is busy this returns null without
		// queuing.
		if (!downloader.isBusy()) {
			if (downloader.load(baseUrl + "resource/get.action?" +
					"name=" + path + "&start=" + s + "&length=" + len)) {
				long t = System.currentTimeMillis();
				// This waits up to 30 seconds. On a timeout the request is not cancelled, so the
				// next call sees the downloader busy and returns null.
				while(downloader.isBusy()&&System.currentTimeMillis() - t <= 30000) {
					if (!isMainThread) {
						Utils.sleep(50);
					} else {
						Utils.busyWait(50);
					}
				}
				// A null response leaves v null, and that chunk slot stays empty so a later call
				// requests it again.
				if (downloader.getResult() != null) {
					v = downloader.getData();
				}
			}
		}
		return v;
	}
	
	
	/**
	 * join small chunks to big chunk, null if any chunk is missing
	 */
	private static byte[] joinChunks(byte[][] v) {
		// A single missing chunk makes the whole resource unreadable, so callers see null until
		// every slot has been filled.
		boolean isLoaded = true;
		int len = 0;
		for (int i = 0; i < v.length; i ++) {
			if (v[i] != null) {
				len += v[i].length;
			} else {
				isLoaded = false;
				break;
			}
		}
		if (isLoaded) {
			byte[] b = new byte[len];
			int s = 0;
			for (int i = 0; i < v.length; i ++) {
				System.arraycopy(v[i], 0, b, s, v[i].length);
				s += v[i].length;
			}
			return b;
		} else {
			return null;
		}
	}
	
	
	/**
	 * request resource length and split it into chunk sizes
	 */
	private int[] fetchChunkSizes(String baseUrl, String path, String resName, boolean isMainThread) {
		int[] v = null;
		if (!downloader.isBusy()) {
			if (downloader.load(baseUrl + "resource/list.action?" +
					"path=" + path + "&name=" + resName + "&target=1")) {
				long t = System.currentTimeMillis();
				while(downloader.isBusy()&&System.currentTimeMillis() - t <= 30000) {
					if (!isMainThread) {
						Utils.sleep(50);
					} else {
						Utils.busyWait(50);
					}
				}
				if (downloader.getResult() != null) {
					try {
						//get resource file length
						byte[] b = downloader.getData();
						//calc chunks
						String s = new String(b, "utf-8");
						// The response must start with the decimal byte length followed by ':';
						// without a ':' the result stays null and nothing gets cached.
						int n = s.indexOf(":");
						if (n >= 0) {
							int totalSize = Integer.parseInt(s.substring(0, n), 10);
							//how many chunks to download
							int size = chunkSize - 1;
							// Each chunk holds chunkSize - 1 bytes, so chunkSize must be at least
							// 2 or this divides by zero. E.g. totalSize 1000 with chunkSize 301
							// gives size 300 and cnt 4.
							int cnt = totalSize / size;
							if (totalSize % size != 0) {
								cnt++;
							}
							v = new int[cnt];
							for (int i = 0; i < cnt; i ++) {
								v[i] = size;
							}
							//last chunk
							if (totalSize % size != 0) {
								v[cnt - 1] = totalSize % size;
							}
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		}
		return v;
	}
	
	

	/**
	 * load res
	 * @param ix
	 */
	@Override
	public Res loadRes(int ix) {
		try {
			byte[] b = readResBytes(ix);
			if (b != null) {
				ByteArrayInputStream bais = new ByteArrayInputStream(b);
				DataInputStream is = new DataInputStream(bais);
				Res v = Res.getRes(is);
				if (v!=null) {
					// The resource records its own index, cut to 16 bits.
					v.resId = (short) ix;
				} else {
					// A resource that will not parse is dropped from the cache, so the next
					// setCached downloads it from scratch.
					discardRes(ix);
				}
				return v;
			}
		} catch (Exception e) {
			e.printStackTrace();
			discardRes(ix);
		}
		return null;
	}
	
	
	/**
	 * close downloader
	 */
	@Override
	public void close() {
		downloader.release();
	}
	
	
	/**
	 * load missing chunks of resource from network
	 * @param ix
	 */
	@Override
	public void setCached(int ix, boolean isMainThread) {
		if (downloader != null) {
			boolean isDownloding = downloader.isBusy();
			try {
				if (!isDownloding) {
					if (downloader != null) {
						Integer resId = new Integer(ix);
						//get last loaded chunk
						byte[][] v = null;
						Object o = chunksByRes.get(resId);
						if (o != null) {
							v = (byte[][]) o;
						}
						//get_chunk sizes
						int[] s = null;
						o = chunkSizesByRes.get(resId);
						// Sizes are requested only once per resource. After a failure s is null,
						// and the next call asks again.
						if (o == null) {
							s = fetchChunkSizes(baseUrl, resPath, ix + ".dat", isMainThread);
						} else {
							s = (int[]) o;
						}
						//load -- 2 cases:
						//1: no chunks, download all
						//2: has partial chunks
						if (v == null) {
							//1: no chunks
							//init to same size as chunk cnt
							if (s != null) {
								v = new byte[s.length][];
							}
						}
						//case 1&2
						if (v != null && s != null) {
							int m = 0;
							for (int i = 0; i < v.length; i ++) {
								if (v[i] == null) {
									// Only empty slots are fetched. A failed fetch leaves null,
									// and the next call resumes from that gap.
									v[i] = fetchChunk(baseUrl, resPath + ix + ".dat", m, s[i], isMainThread);
								}
								// The offset moves past every chunk, loaded or not, so each chunk
								// is requested at its own fixed start offset.
								m += s[i];
							}
							// The partial array is stored even when some chunks failed, which lets
							// a later call pick up where this one stopped.
							chunksByRes.put(resId, v);
						}
						//cache chunk_sizes for resuming broken download
						if (s != null){
							chunkSizesByRes.put(resId, s);
						}
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	
	
	public void setup(String baseUrl, String resPath, int chunkSize) {
		this.chunkSize = chunkSize;
		// Both fields are static, so setting them here changes every instance.
		this.baseUrl = baseUrl;
		this.resPath = resPath;
		downloader =  new FileBuffer(chunkSize);
	}
	
	
	/**
	 * request to load a text or any file with name, prepare to read
	 * @param name
	 */
	@Override
	public void requestDownload(String baseUrl, String path, String name, boolean isMainThread) {
		if (downloader != null) {
			boolean isDownloding = downloader.isBusy();
			try {
				if (!isDownloding) {
					if (downloader != null) {
						//get last loaded chunk
						byte[][] v = null;
						Object o = chunksByName.get(name);
						if (o != null) {
							v = (byte[][]) o;
						}
						//get_chunk sizes
						int[] s = null;
						o = chunkSizesByName.get(name);
						if (o == null) {
							s = fetchChunkSizes(baseUrl, path, name, isMainThread);
						} else {
							s = (int[]) o;
						}
						//load -- 2 cases:
						//1: no chunks, download all
						//2: has partial chunks
						if (v == null) {
							//1: no chunks
							//init to same size as chunk cnt
							if (s != null) {
								v = new byte[s.length][];
							}
						}
						//case 1&2
						if (v != null && s != null) {
							int m = 0;
							for (int i = 0; i < v.length; i ++) {
								if (v[i] == null) {
									// The chunk request joins path and name directly, so path must
									// end with a separator.
									v[i] = fetchChunk(baseUrl, path + name, m, s[i], isMainThread);
								}
								m += s[i];
							}
							chunksByName.put(name, v);
						}
						//cache chunk_sizes for resuming broken download
						if (s != null){
							chunkSizesByName.put(name, s);
						}
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	

	/**
	 * read text file from cache
	 * @param name
	 */
	@Override
	public byte[] readFile(String name) {
		if (chunksByName.containsKey(name)) {
			return joinChunks((byte[][]) chunksByName.get(name));
		}
		return null;
	}
	
	
	/**
	 * remove cached bytes
	 * @param ix
	 */
	@Override
	public void discardRes(int ix) {
		Integer o = new Integer(ix);
		chunksByRes.remove(o);
		chunkSizesByRes.remove(o);
	}
	
	
	/**
	 * remove cached file
	 */
	@Override
	public void deleteFile(String name) {
		chunkSizesByName.remove(name);
		chunksByName.remove(name);
	}
	
	
	/**
	 * read bytes of res
	 * @param ix
	 */
	@Override
	public byte[] readResBytes(int ix) {
		Integer o = new Integer(ix);
		if (chunksByRes.containsKey(o)) {
			return joinChunks((byte[][]) chunksByRes.get(o));
		}
		return null;
	}
	
	
}
