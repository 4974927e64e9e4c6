/*
 * Loads numbered resources and named data blobs, keeping parsed resources in the static table
 * allRes. getRes calls loadRes, which tries the table, then an asset file under commPath, the
 * record store behind rmsChannel, a finished HTTP download and resChannel, and may start an HTTP
 * or channel download and wait for it. Requests that are not waited on go into pendingIds or into
 * four parallel vectors. The loader thread started by init drains both in run and parks downloaded
 * blobs in stringDataCache for getData. Asset reads use the activity given to setActivity, and
 * init creates the record store and the thread.
 */
package engineBase.res;

import android.app.Activity;

import engineBase.diagnostics.PerfMonitor;
import engineBase.geometry.Utils;
import engineBase.graphics.Image;
import engineBase.io.FileBuffer;
import engineBase.io.Rms;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * 资源管理器。依次从资源包、Rms缓存、HTTP下载器或资源通道加载资源，并缓存到本地资源表。
 * <p/>
 * 后台线程处理非阻塞的资源请求队列和远程数据请求队列。
 *
 * @see {@link SpriteRes} {@link Res} {@link Image}
 */
public class ResManager implements Runnable {

	public static final int BUF_MAX_INIT = 360000;
	/**
	 * 请求超时时间（毫秒）
	 */
	public static final int REQFILE_TIME_DELAY = 60 * 1000;
	/**
	 * 空闲状态
	 */
	public static byte STATUS_IDLESSE = 0;
	public static byte STATUS_LOAD_FILE = 1;
	/**
	 * 正在从网络加载
	 */
	public static byte STATUS_LOAD_NET = 2;

	/**
	 * 是否正在清理图片
	 */
	public static boolean isImgClearing = false;
	public static int allBufferPngImagesSize = 0;//已经缓冲的图片大小
	/**
	 * 当前加载状态：状态码、ID高八位、ID低八位
	 */
	public static byte[] status = new byte[3];
	/**
	 * 本地资源缓存表
	 */
	public static Hashtable allRes = new Hashtable();
	/**
	 * Ids in the order cacheRes added them; clearAllImg walks it to find sprites, and clearRes
	 * deletes an id from it.
	 */
	public static Vector bufferedIDS = new Vector();
	/**
	 * getRes compares this against RES_BUF_MAX + 10000 to decide whether a non-blocking request is
	 * queued; clearAllBuffer sets it back to 0.
	 */
	public static int RES_BUF_SIZE = 0;
	/**
	 * 资源服务器地址
	 */
	public static String RES_SERVER_URL = "http://203.0.113.205/res/";
	/**
	 * 资源包中的资源文件目录
	 */
	public static String commPath = "data/";
	/**
	 * Default is 10 * 1024 * 1024 = 10485760; setResBufSize replaces it.
	 */
	public static int RES_BUF_MAX = 10 * 1024 * 1024;
	/**
	 * 应用程序上下文
	 */
	private static Activity activity;
	/**
	 * HTTP资源下载器
	 */
	private static FileBuffer httpLoader = null;
	/**
	 * 远程资源加载通道
	 */
	private static ResChannel resChannel = null;
	/**
	 * 本地Rms备份器
	 */
	private static RmsResChannel rmsChannel = null;
	/**
	 * 运行标记
	 */
	private static boolean isRunning = true;
	/**
	 * Ids waiting for the loader thread; getRes adds each id at most once, and run removes an id
	 * once loadRes returns a resource for it.
	 */
	private static Vector pendingIds = new Vector();
	/**
	 * 是否关闭加载队列
	 */
	static boolean isListClosing = false;
	/**
	 * 异步加载线程
	 */
	private static Thread loaderThread = null;
	/**
	 * 异步加载锁对象
	 */
	static Object lock = new Object();
	/**
	 * 空闲计数，超过阈值时通知Socket资源通道
	 */
	static long idleCounter = 0;
	/**
	 * 后台线程已下载的数据缓存，由getData取出
	 */
	private static Hashtable stringDataCache = new Hashtable();
	/**
	 * 待后台线程解析的地图及其数据
	 */
	public static engineBase.sprite.TileMap bufferMap;
	/**
	 * run parses only when both bufferMap and bufferMapData are set, then clears both, so each
	 * assignment is parsed once.
	 */
	public static byte[] bufferMapData;
	/**
	 * 当前请求加载的远程字符串数据列表
	 */
	private static Vector loadingFileNames = new Vector();
	/**
	 * Holds the key argument of getData, which run passes back to requestDownload as the path.
	 */
	private static Vector loadingPaths = new Vector();
	private static Vector loadingKeys = new Vector();
	/**
	 * Time in milliseconds when each request was last sent; 0 means never sent.
	 */
	private static Vector loadingTimes = new Vector();

	/**
	 * 从HashTable分配中直接获取缓存资源。
	 *
	 * @param id 资源编号
	 * @return 已缓存的资源，如果为空，则返回null。
	 */
	private static Res findCachedRes(int id) {
		// The int id is boxed to Integer, which matches the Integer keys that cacheRes stores.
		Object res = allRes.get(id);
		if (res != null) {
			return (Res) res;
		}
		return null;
	}

	/**
	 * 加载资源。
	 * <p/>
	 * 依次尝试缓存表、资源包文件、Rms缓存、HTTP下载器已下载的数据和资源通道，允许时从网络加载。
	 *
	 * @param id                要加载的资源编号
	 * @param allowNetLoding    是否阻塞等待网络加载完成
	 * @param isNeedRefreshSize 为true时只从本地加载
	 * @return 如果加载成功，则返回配置好的资源，否则返回null。
	 */
	private static Res loadRes(final int id, boolean allowNetLoding, boolean isNeedRefreshSize) {

		Res result = null;
		Res res = findCachedRes(id);
		if (res != null) {
			result = res;
		} else {
			DataInputStream dis = null;
			boolean isFromImageBase = false;
			// The lock keeps asset and record-store reads from different threads from running at
			// the same time.
			synchronized (lock) {
				//本地数据文件加载
				InputStream is = null;
				try {
					is = activity.getAssets().open(commPath + id + ".dat");
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (is != null) {
					dis = new DataInputStream(is);
					isFromImageBase = true;
				} else {
					// A record-store hit is parsed, marked as local through flag and returned at
					// once, skipping the HTTP and channel paths.
					if (rmsChannel != null) {
						res = rmsChannel.loadRes(id);
						if (res != null) {
							res.flag = true;
							cacheRes(res);
							try {
								if (is != null) {
									is.close();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							return res;
						}
					}
				}
			}

			int reqId = id;
			byte[] dataRs = (byte[]) null;
			// A finished HTTP download is consumed only when network loading is allowed and no
			// asset was found; getRes passes isNeedRefreshSize true for its first, local-only
			// attempt.
			if (isNeedRefreshSize == false && dis == null) {

				if (httpLoader != null &&
						httpLoader.isBusy() == false &&
						httpLoader.getResult() != null) {
					//HttpLoader
					dataRs = httpLoader.getData();
					// The finished download may belong to an earlier request, so its id is taken
					// from status. Example: 300 was stored as 0x01 and 0x2C, and 256 + 44 gives
					// 300 again. The masks undo sign extension of the bytes, so ids up to 65535
					// round-trip.
					int hByte = (status[1] << 8) & 0xFF00;
					int lByte = status[2] & 0xFF;
					reqId = (hByte) + lByte;
					PerfMonitor.printLine("ID changed:" + id + "->" + reqId);
					// Setting status back to idle marks the download as consumed.
					setStatus(STATUS_IDLESSE, (short) 0);
				}

			}
			//对HTTP加载过的数据进行解析
			if (dataRs != null) {
				dis = new DataInputStream(new ByteArrayInputStream(dataRs));
			}
			if (dis != null) {
				try {
					res = Res.getRes(dis);
					//标明该资源是否来自本地
					res.flag = isFromImageBase;
					cacheRes(res);
					PerfMonitor.printLine("Get res : id=" + reqId);
					dis.close();
				} catch (IOException ioException) {
					PerfMonitor.printLine("\u4ece\u6570\u636e\u6d41\u521b\u5efa\u8d44\u6e90\u65f6\u51fa\u9519\uff1a" + reqId);
					ioException.printStackTrace();
					try {
						dis.close();
					} catch (IOException closeException) {
						closeException.printStackTrace();
					}
				}
			}

			// The table is checked again for the requested id because parsed data is cached under
			// its own resId, which may differ from id when the download belonged to another
			// request.
			res = findCachedRes(id);

			//从资源通道加载
			if (isNeedRefreshSize == false && res == null) {
				if (res == null && resChannel != null) {
					byte[] byBuf = resChannel.readResBytes(id);
					if (byBuf != null) {
						//将原始数据存入Rms
						rmsChannel.saveRes(id, byBuf);
					}

					res = resChannel.loadRes(id);
					if (res != null) {
						cacheRes(res);
						//完成解析后，释放资源文件数据
						resChannel.discardRes(id);
					}
				}
			}

			if (res != null) {
				result = res;
			}
			//加载资源
			if (isNeedRefreshSize == false && result == null) {
				// Every path through the loop body ends in break or return, so it runs once, and
				// break only leaves it early.
				while (true) {
					if (httpLoader != null) {
						//网络加载
						if (httpLoader.isBusy() == true) {
							// A non-blocking caller gives up while another download is running; a
							// blocking caller waits for that download to finish, then starts its
							// own.
							if (allowNetLoding == false) {
								break;
							} else {
								//堵塞等待 http加载后触发
								while (httpLoader.isBusy()) {
									Utils.busyWait(50);
								}
							}
						}
						boolean success = httpLoader.load(RES_SERVER_URL + id + ".dat");
						if (success == false) {
							PerfMonitor.printLine("\u5f02\u5e38\uff0cHTTP\u4e0b\u8f7d\u542f\u52a8\u5931\u8d25\uff01\u8bf7\u68c0\u67e5\u662f\u5426\u6709\u591a\u7ebf\u7a0b\u8c03\u7528readRes\u5b58\u5728");
							PerfMonitor.printLine("\u8d44\u6e90\u540c\u6b65\u5f02\u5e38\uff0c\u8bf7\u9000\u51fa\u91cd\u767b!");
						} else {
							//设置当前加载状态 缓存中没有资源 需要通知服务器下载资源
							setStatus(STATUS_LOAD_NET, (short) id);

							if (allowNetLoding) {
								//堵塞等待 http加载后触发
								while (httpLoader.isBusy()) {

									if (Thread.currentThread() == loaderThread) {
										Utils.sleep(50);
									} else {
										Utils.busyWait(50);
									}
								}

								if (httpLoader.getResult() != null) {
									// A second getRes lets the queue pick up the download: on the
									// loader thread getRes calls loadRes with network allowed,
									// which consumes the HTTP result; other threads poll until
									// that happens.
									return getRes(id, true);
								} else {
									// When the download produced nothing, only callers other than
									// the loader thread retry; the loader thread leaves the loop
									// and gets null.
									if (Thread.currentThread() != loaderThread) {
										PerfMonitor.printLine("\u4e3b\u7ebf\u7a0b\u4e0b\u8f7d\u8d44\u6e90\uff0c\u4e0d\u5141\u8bb8\u8fd4\u56de\u975e\u7a7a\uff0c\u5f3a\u5236\u4e0b\u8f7d\uff01");
										return getRes(id, true);
									}
								}
							} else {
								break;
							}
						}
						break;
					} else {
						if (resChannel != null) {
							// The second argument is true when the caller is not the loader
							// thread.
							resChannel.setCached(id, Thread.currentThread() != loaderThread);
							// Channel use restarts the idle count that run uses to decide when to
							// call sendEnd.
							idleCounter = 0;
							byte[] byBuf = resChannel.readResBytes(id);
							if (byBuf != null) {
								rmsChannel.saveRes(id, byBuf);
							}
							res = resChannel.loadRes(id);
							if (res != null) {
								cacheRes(res);
								// 完成解析后，释放资源文件数据
								resChannel.discardRes(id);
								return res;
							}
						}

						//Socket 加载等待后触发
						if (allowNetLoding) {
							// The channel is retried with a 50 wait between tries until it yields
							// the resource or 25000 ms pass; on timeout its data for id is
							// discarded and null is returned.
							long current = System.currentTimeMillis();
							while (true) {
								if (res != null) {
									return result;
								}
								//socket加载远程资源
								byte[] byBuf = resChannel.readResBytes(id);
								if (byBuf != null) {
									rmsChannel.saveRes(id, byBuf);
								}
								res = resChannel.loadRes(id);
								if (res != null) {
									cacheRes(res);
									return res;
								}

								//堵塞等待 socket加载后触发
								if (Thread.currentThread() == loaderThread) {
									Utils.sleep(50);
								} else {
									Utils.busyWait(50);
								}

								if (System.currentTimeMillis() - current > 25000) {
									resChannel.discardRes(id);
									PerfMonitor.printLine("socket \u8f7d\u5165\u8d44\u6e90\u8d85\u65f6\u79fb\u9664ID\uff1a" + id);
									break;
								}
							}
						}
						break;
					}
				}
			}

		}
		return result;

	}

	/**
	 * 设置当前加载状态
	 *
	 * @param state 状态值
	 * @param id    id值
	 */
	private static void setStatus(byte state, short id) {
		// Example: id 300 (0x012C) stores 0x01 in status[1] and 0x2C in status[2]; ids arrive cast
		// to short, so only the low 16 bits survive.
		status[0] = state;//状态码
		status[1] = (byte) ((0xFF00 & id) >> 8);//高八位
		status[2] = (byte) (id & 0xFF);//低八位
	}

	/**
	 * 将一个资源存入缓存
	 *
	 * @param res 要缓存的资源
	 */
	private static void cacheRes(Res res) {
		// Keyed by the resource's own resId, not by the id that was asked for; an id cached twice
		// is listed twice in bufferedIDS.
		allRes.put(new Integer(res.resId), res);
		bufferedIDS.addElement(new Integer(res.resId));
	}

	/**
	 * 统计已缓存图片的像素总数，查看是否已经满
	 *
	 * @return 是否满
	 */
	private static boolean isBufferFull() {
		boolean isSizeFull = false;
		int resBufLimit = 0;
		Set iter = SpriteRes.cache.entrySet();
		Iterator iater = iter.iterator();
		while (iater.hasNext()) {
			Map.Entry entry = (Map.Entry) iater.next();
			Image img = (Image) entry.getValue();
			if (img != null) {
				resBufLimit = resBufLimit + (img.getWidth() * img.getHeight());
			}
		}
		// The sum of width times height over every cached image is kept for other readers.
		allBufferPngImagesSize = resBufLimit;
		// The limit counts pixels: 2560 images of 64 by 64 give 2560 * 4096 = 10485760 and mark
		// the buffer full.
		if (allBufferPngImagesSize >= 10485760) {
			isSizeFull = true;
		}
		return isSizeFull;
	}

	/**
	 * 从数据缓存中查找对应名字的数据。
	 *
	 * @param name 数据名，一般是文件名作为缓存key
	 * @return 已缓存的数据，如果没有，返回null
	 */
	private static byte[] getCachedData(String name) {
		// A missing name gives null; a stored entry is returned without removal, and getData
		// removes it.
		if (stringDataCache.containsKey(name)) {
			byte[] data = (byte[]) stringDataCache.get(name);
			return data;
		} else {
			return (byte[]) null;
		}
	}

	/**
	 * 添加一个资源源。
	 * <p/>
	 * 如果已经存在资源加载通道，将先将其关闭再添加新通道。
	 *
	 * @param channel 资源加载通道
	 */
	public static void addResChannel(ResChannel channel) {
		if (resChannel != null) {
			// The replaced channel is closed before the new one takes its place.
			resChannel.close();
		}
		resChannel = channel;
	}

	/**
	 * 清空所有缓存，包括图片本地缓存表和全局资源缓存表
	 */
	public static void clearAllBuffer(boolean isImmediatelyClear) {
		// Without the immediate flag, tables are dropped only when isBufferFull reports at least
		// 10485760 cached pixels.
		if (isImmediatelyClear == false &&
				true == isBufferFull()) {
			isImmediatelyClear = true;
		}
		if (isImmediatelyClear) {
			// Images are released first, while allRes and bufferedIDS still show which entries are
			// sprites.
			clearAllImg(true);
			allRes.clear();
			bufferedIDS.removeAllElements();
			System.gc();
			RES_BUF_SIZE = 0;
		}
	}

	/**
	 * 清空内存中的图片缓冲
	 * <p/>
	 * 仅当要求立即清理或图片缓存已满时才清理
	 */
	public static void clearAllImg(boolean isImmediatelyClear) {
		if ((isImmediatelyClear == false
				&&
				isBufferFull() == false)) {
			return;
		}

		// The flag is true only while sprites are released and images disposed.
		isImgClearing = true;
		//清空全局资源hashtable中的图片资源
		for (int k = 0; k < bufferedIDS.size(); k++) {
			if (k <= bufferedIDS.size() - 1) {
				Integer resid = (Integer) bufferedIDS.elementAt(k);
				if (allRes.containsKey(resid) && allRes.get(resid) instanceof SpriteRes) {
					SpriteRes res = (SpriteRes) allRes.get(resid);
					res.release2();
				}
			}
		}
		Set iter = SpriteRes.cache.entrySet();
		Iterator iater = iter.iterator();
		while (iater.hasNext()) {
			Map.Entry entry = (Map.Entry) iater.next();
			Image img = (Image) entry.getValue();
			if (img != null) {
				img.dispose();
			}
		}
		// Once the cache is emptied, isBufferFull sums to 0 until images load again.
		SpriteRes.cache.clear();
		isImgClearing = false;
	}

	public static void clearAllPngData() {
	}

	/**
	 * 释放指定ID的图片资源
	 *
	 * @param id 需要释放的资源ID
	 */
	public static void clearImg(int id) {
		Integer resid = new Integer(id);
		// Unlike clearRes, the entry stays in allRes and bufferedIDS, so getRes still finds it
		// without loading.
		if (allRes.containsKey(resid)) {
			if (allRes.get(resid) instanceof SpriteRes) {
				SpriteRes res = (SpriteRes) allRes.get(resid);
				res.release2();
			}
		}
	}

	public static void clearLocalRes() {
	}

	public static void clearPngData(int id) {

	}

	/**
	 * 清空资源，将资源移出可用资源列表
	 *
	 * @param id 需要清除的资源ID
	 */
	public static void clearRes(int id) {
		final Integer resid = new Integer(id);
		Res res = (Res) allRes.get(resid);
		if (res != null) {
			if (res instanceof SpriteRes) {
				((SpriteRes) res).release2();
			}
			// Removing the entry makes the next getRes for this id go through loadRes again.
			allRes.remove(resid);
		}
		for (int k = 0; k < bufferedIDS.size(); k++) {
			if (((Integer) bufferedIDS.elementAt(k)).intValue() == id) {
				bufferedIDS.removeElementAt(k);
			}
		}
	}

	public static void close() {
		// run checks isRunning once per round, so the thread stops after the round under way; init
		// can start a new one.
		isRunning = false;
	}

	/**
	 * 关闭当前加载中的远程字符串数据列表
	 */
	public static void closeLoadingList() {
		// run empties the request queues the next time it checks this flag within a round.
		isListClosing = true;
	}

	/**
	 * 从远程服务器获得二进制数据。
	 * <p/>
	 * <dl>
	 * <dt>加载逻辑</dt>
	 * <dd>
	 * <ol>
	 * <li>首先尝试从缓存表读取数据，若成功，则移出缓存表。</li>
	 * <li>若参数为堵塞读取，则通过资源通道请求并读取数据，读取成功后删除通道中的数据。</li>
	 * <li>若参数为非堵塞读取，则将该请求添加到远程服务器读取列表中，并返回null。</li>
	 * </ol>
	 * </dd>
	 * </dl>
	 *
	 * @param fileName 数据名称
	 * @param key      请求键
	 * @param field    数据缓存键
	 * @param isBlock  是否堵塞
	 * @return 符合名称的二进制数据。没有取到则为null。
	 */
	public static byte[] getData(String fileName, String key, String field, boolean isBlock) {
		byte[] byBuf;
		if (key != null && field != null && fileName != null) {
			// A blob downloaded by the loader thread is handed out once, because it is removed
			// from stringDataCache when returned.
			byBuf = getCachedData(field);
			if (byBuf == null) {
				if (isBlock) {
					if (resChannel != null) {
						// In blocking mode the channel is asked and read at once, and the file is
						// deleted from it only when data came back; without a channel the result
						// is null.
						resChannel.requestDownload(fileName, key, field, true);
						byBuf = resChannel.readFile(field);
						if (byBuf != null) {
							resChannel.deleteFile(field);
						}
					}
				}
				//非堵塞模式 加入队列等待刷新
				else {
					//先检查是否已经存在于本地队列中
					synchronized (loadingKeys) {
					if (loadingKeys.contains(field) == false) {
						loadingFileNames.addElement(fileName);
						loadingPaths.addElement(key);
						// The four loading vectors are parallel, and index i refers to the same
						// request in each. The key goes in last, as the loader thread scans up to
						// loadingKeys.size().
						loadingTimes.addElement(new Long(0));
						loadingKeys.addElement(field);
					}
					}
				}
			} else {
				stringDataCache.remove(field);
			}
		} else {
			byBuf = (byte[]) null;
		}
		return byBuf;
	}

	public static TileMap getMapInfo(int id) {
		return getMapInfo(id, true);
	}

	public static TileMap getMapInfo(int id, boolean isBlocked) {
		Res res = getRes(id, isBlocked);
		if (res != null) {
			return (TileMap) res;
		} else {
			return null;
		}
	}

	public static SpriteRes getPng(int id) {
		return getPng(id, true);
	}

	public static SpriteRes getPng(int id, boolean isBlocked) {
		Res res = getRes(id, isBlocked);
		if (res != null) {
			return (SpriteRes) res;
		} else {
			return null;
		}
	}

	/**
	 * 获取资源编号对应的图片。
	 *
	 * @param imgId 资源编号
	 * @return 图片资源中的Image对象。
	 */
	public static Image getPngImg(int imgId) {
		SpriteRes sp = getPng(imgId);
		if (sp == null) {
			return null;
		}
		Image img = sp.getImage(true);
		return img;
	}

	/**
	 * 获取资源编号对应的资源
	 * <p/>
	 * <dl>
	 * <dt>执行步骤：</dt>
	 * <dd>
	 * <ol>
	 * <li>尝试从资源缓存表中获取该资源</li>
	 * <li>如果没有且为堵塞加载，先尝试从本地加载。</li>
	 * <li>将该资源加入到后台线程加载队列（非堵塞且缓存超限时不加入）。</li>
	 * <li>堵塞加载时等待资源加载完成，最多60秒，超时返回null。</li>
	 * <li>非堵塞加载时立即返回null。</li>
	 * </ol>
	 * </dd>
	 * </dl>
	 *
	 * @param id           资源编号
	 * @param isSyncLoaded 是否立即等待获取
	 * @return 如果加载成功，则返回配置好的资源，否则返回null。
	 */
	public static Res getRes(int id, boolean isSyncLoaded) {
		Res result = null;
		// Negative ids are never loaded and give null.
		if (id >= 0) {//-1不从资源服取
			Res res = findCachedRes(id);
			if (res != null) {
				result = res;
			} else {
				if (isSyncLoaded) {
					// This first attempt passes isNeedRefreshSize true, so only the table, assets
					// and record store are tried before queuing.
					result = loadRes(id, isSyncLoaded, true);
					if (result != null) {
						return result;
					}
				}
				// Non-blocking requests are queued only while RES_BUF_SIZE is at most RES_BUF_MAX
				// + 10000, which is 10495760 with the default.
				if (isSyncLoaded == true || RES_BUF_MAX + 10000 >= RES_BUF_SIZE) {
					Integer reqId = new Integer(id);
					if (pendingIds.contains(reqId) == false) {
						pendingIds.addElement(reqId);
						PerfMonitor.printLine("add reqId" + id);
					}

					if (isSyncLoaded) {
						long current = System.currentTimeMillis();
						// The wait ends when any thread caches the id, or after REQFILE_TIME_DELAY
						// of 60000 ms with null.
						while (findCachedRes(id) == null) {
							//堵塞等待60秒
							if (System.currentTimeMillis() - current > REQFILE_TIME_DELAY) {
								PerfMonitor.printLine("\u5f02\u5e38\uff0c\u4e3b\u7ebf\u7a0b\u8f7d\u5165\u8d44\u6e90\u8d85\u65f6\uff1a" + id);
								PerfMonitor.printLine("\u8d44\u6e90\u4e0b\u8f7d\u8d85\u65f6\uff0c\u8bf7\u9000\u51fa\u91cd\u767b\u5e76\u68c0\u67e5\u7f51\u7edc!" + id);
								return result;
							}

							//处理当前线程是主线程还是子线程
							if (Thread.currentThread() == loaderThread) {
								loadRes(id, isSyncLoaded, false);
							} else {
								Utils.busyWait(50);
							}
						}
						return findCachedRes(id);
					}
				}
			}
		}
		return result;
	}

	public static FrameRes getSpriteInfo(int id) {
		return getSpriteInfo(id, true);
	}

	public static FrameRes getSpriteInfo(int id, boolean isBlocked) {
		Res res = getRes(id, isBlocked);
		if (res != null) {
			return (FrameRes) res;
		} else {
			return null;
		}
	}

	/**
	 * 初始化：重置加载通道，打开Rms缓存，并启动异步加载线程。
	 */
	public static void init() {
		resChannel = null;
		httpLoader = null;
		rmsChannel = new RmsResChannel();
		// The store is named res_Rms and takes up to 1024000 bytes of raw data until
		// setRmsResChannelMaxSize changes the limit.
		rmsChannel.open("res_Rms", 1024000);

		isRunning = true;
		// A loader thread is started when none exists or the previous one has ended.
		if (loaderThread == null || loaderThread.isAlive() == false) {
			loaderThread = new Thread(new ResManager());
			loaderThread.start();
		}
	}

	public static void setActivity(Activity activityParam) {
		activity = activityParam;
		Rms.setContext(activityParam);
	}

	public static void setResBufSize(int size) {
		// Only the threshold getRes uses for queuing non-blocking requests changes.
		RES_BUF_MAX = size;
	}

	public static void setRmsResChannelMaxSize(int size) {
		if (rmsChannel != null) {
			// Has no effect before init creates the store; the limit is static in RmsResChannel,
			// so all instances share it.
			rmsChannel.setMaxResSize(size);
		}
	}

	@Override
	public void run() {
		while (isRunning) {
			if (bufferMap != null && bufferMapData != null) {
				// Map parsing runs on this thread; dirty is set after readMap so readers can see
				// the map changed.
				bufferMap.readMap(bufferMapData);
				bufferMap.dirty = true;
				bufferMap = null;
				bufferMapData = null;
			}

			//处理资源请求队列
			if (pendingIds.size() > 0) {
				for (int i = 0; i < pendingIds.size(); i++) {
					int reqId = ((Integer) pendingIds.elementAt(i)).intValue();

					// Each queued id gets a loadRes that does not wait on the network; ids still
					// returning null stay queued for a later round.
					if (loadRes(reqId, false, false) != null) {
						if (i >= 0) {
							pendingIds.size();
						}
						pendingIds.removeElementAt(i);
					}
					if (isListClosing) {
						pendingIds.removeAllElements();
						break;
					}
				}
				Utils.sleep(50);
			}

			//处理远程数据请求队列
			if (loadingKeys.size() > 0) {
				if (resChannel != null) {
					for (int i = 0; i < loadingKeys.size(); i++) {
						long time = ((Long) loadingTimes.elementAt(i)).longValue();
						// Example: a new request has time 0 and is sent on the first scan; after a
						// failed read its time becomes now, so it is retried 60000 ms later.
						if (System.currentTimeMillis() - time >= REQFILE_TIME_DELAY) {
							String fileName = (String) loadingFileNames.elementAt(i);
							String path = (String) loadingPaths.elementAt(i);
							String field = (String) loadingKeys.elementAt(i);
							resChannel.requestDownload(fileName, path, field, false);
							byte[] bytes = resChannel.readFile(field);
							if (bytes != null) {
								// The blob waits in stringDataCache until getData takes it.
								stringDataCache.put(field, bytes);
								loadingFileNames.removeElementAt(i);
								loadingPaths.removeElementAt(i);
								loadingKeys.removeElementAt(i);
								loadingTimes.removeElementAt(i);
								resChannel.deleteFile(field);
							} else {
								loadingTimes.setElementAt(new Long(System.currentTimeMillis()), i);
							}

							if (isListClosing) {
								synchronized (loadingKeys) {
								loadingFileNames.removeAllElements();
								loadingPaths.removeAllElements();
								loadingKeys.removeAllElements();
								loadingTimes.removeAllElements();
								}
								break;
							}
						}
					}
					Utils.sleep(50);
				}
			} else {
				// This branch runs only while the data queue is empty; 600 rounds of 100 ms give
				// at least 60000 ms before a socket channel gets sendEnd.
				Utils.sleep(100);
				++idleCounter;
				if (resChannel != null && resChannel instanceof SocketResChannel) {
					if (idleCounter > 600) {
						((SocketResChannel) resChannel).sendEnd();
						idleCounter = 0;
					}
				}
			}
			// The flag is cleared each round, so a close request made while both queues are empty
			// has no effect.
			isListClosing = false;
		}
	}

}
