package engineBase.res;

import engineBase.io.Rms;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Keeps the raw data of downloaded resources in the record store RES_RMS_NAME, one record per
 * resource id and up to maxResSize bytes in all, so that they are not downloaded again.
 */
public class RmsResChannel implements ResChannel {
	/**
	 * Rms存储名
	 */
	public static String RES_RMS_NAME;
	/**
	 * 最大存储大小
	 */
	public static int maxResSize;
	/**
	 * 存储空间是否已满
	 */
	public static boolean isSpaceFull;
	private Rms rms;

	@Override
	public Res loadRes(int id) {
		Res result = null;
		byte[] data = readResBytes(id);
		if (data != null) {
			try {
				result = Res.getRes(new DataInputStream(new ByteArrayInputStream(data)));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	@Override
	public void close() {
		if (rms != null) {
			rms.close();
		}
	}

	@Override
	public void setCached(int id, boolean cache) {

	}

	/**
	 * Opens the store. The name and size limit are static, so they are shared by every instance.
	 */
	public void open(String name, int maxResSize) {
		RES_RMS_NAME = name;
		RmsResChannel.maxResSize = maxResSize;
		rms = new Rms(name);
		rms.open();
	}

	@Override
	public void requestDownload(String path, String fileName, String files, boolean isCache) {

	}

	/**
	 * 保存资源数据
	 *
	 * @param id       资源编号
	 * @param dataByte 需要存储的二进制数据
	 * @return 是否保存成功
	 */
	public boolean saveRes(int id, byte[] dataByte) {
		boolean result = false;
		if (rms != null && dataByte != null) {
			// A resource that does not fit in maxResSize is not stored, and the store counts as full.
			if (rms.getSize() + dataByte.length > maxResSize) {
				isSpaceFull = true;
			} else {
				rms.setRecord(id, dataByte);
				rms.save();
				result = true;
			}
		}
		return result;
	}

	public void flush() {
		if (rms != null) {
			rms.save();
		}
	}

	@Override
	public void deleteFile(String field) {

	}

	@Override
	public void discardRes(int id) {

	}

	@Override
	public byte[] readResBytes(int id) {
		return rms != null ? rms.getRecord(id) : null;
	}

	@Override
	public byte[] readFile(String field) {
		return null;
	}

	public void setMaxResSize(int size) {
		RmsResChannel.maxResSize = size;
	}

	/**
	 * 查看本地缓存是否有对应的资源
	 *
	 * @param id 资源编号
	 * @return 是否有
	 */
	public boolean hasRes(int id) {
		return rms != null && rms.hasRecord(id);
	}
}
