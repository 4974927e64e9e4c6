package engineBase.res;

/**
 * This Rms channel stores nothing. Loads and reads return null and saves return false, so callers
 * fall through to their other sources.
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

	@Override
	public Res loadRes(int id) {
		Res result = null;
		return result;
	}

	@Override
	public void close() {
	}

	@Override
	public void setCached(int id, boolean cache) {

	}

	/**
	 * Only the name and size limit are recorded. Both are static, so they are shared by every
	 * instance.
	 */
	public void open(String name, int maxResSize) {
		RES_RMS_NAME = name;
		RmsResChannel.maxResSize = maxResSize;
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
		return result;
	}

	public void flush() {

	}

	@Override
	public void deleteFile(String field) {

	}

	@Override
	public void discardRes(int id) {

	}

	@Override
	public byte[] readResBytes(int id) {
		return null;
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
		boolean result = false;
		return result;
	}
}
