package valneRen.game.comUI;

import scriptAPI.api.ScriptUtil;

import valneRen.game.TipDialog;

/*****************************************************
 * buffer values for text commands and their texts and width
 *
 */
public class CommandBuffer {
	/**
	 * Fixed slot count for the parallel arrays; adds fail with 1 once all are used.
	 */
	private final static int CAPACITY = 100;

	private static String[/*CAPACITY*/] keys;
	private static short[/*CAPACITY*/] values;
	private static short[] widths;
	private static byte[] types;
	private static short[/*CAPACITY*/][/*2*/] points; // init null
	private static String[/*CAPACITY*/] texts;

	// 当point x = -1 时，以text为文字标题，居中显示；
	// 当point x > 0, 并且y = -1时，为单图
	// 当point x > 0, 并且y > 0时，为双图
	/**
	 * 增加指令
	 * @param key
	 * @param value
	 * @param buttonImgId
	 * @return 0 -- added, 1 -- buffer full, 2 -- already exists
	 */
	public static int addCommand(String key, int value, int buttonImgId) {
		int ret = 0;

		int existIdx = checkExists(key);
		// checkExists also creates the buffers on first use, so it must run before keys is read.
		if (existIdx == 2) {
			ret = existIdx;//已存在
			return ret;
		} 

		for (int i = 0; i < keys.length; i++) {
			if (keys[i] == null) {
				keys[i] = key;
				types[i] = -1;
				values[i] = (short) value;
				widths[i] = (short) buttonImgId;
				return ret;
			}
		}
		ScriptUtil.print("添加指令缓冲区溢出！");
		ret = 1;

		return ret;
	}

	/**
	 * 增加指令
	 * @param key
	 * @param value
	 * @param buttonImgId1
	 * @param buttonImgId2
	 * @param text
	 * @param commandWidth
	 * @return 0 -- added, 1 -- buffer full, 2 -- already exists
	 */
	public static int addCommandWithText(String key, int value, int buttonImgId1, int buttonImgId2, String text, int commandWidth) {
		int ret = 0;

		int existIdx = checkExists(key);
		if (existIdx == 2) {
			ret = existIdx;
			return ret;
		} 

		for (int i = 0; i < keys.length; i++) {
			if (keys[i] == null) {
				keys[i] = key;
				types[i] = (byte) value;
				// Slot 0 is x, or -1 for a centered text title; slot 1 is -1 for one image or an
				// id for a second image.
				points[i] = new short[] {(short) buttonImgId1, (short) buttonImgId2};
				texts[i] = text;
				values[i] = (short) commandWidth;
				widths[i] = 0;
				return ret;
			}				
		}
		ScriptUtil.print("添加指令缓冲区溢出！");
		ret = 1;

		return ret;
	}

	/**
	 * indexOf, setText, getValue and draw read keys without a null check, so they must not run
	 * after this until an add rebuilds the buffers.
	 */
	public static void clear() {
		keys = null;
		types = null;
		points = null;
		texts = null;
		values = null;
	}

	public static void remove(String key) {
		if (keys != null) {
			for (int i = 0; i < keys.length; i++) {
				if (keys[i] != null && keys[i].equals(key)) {
					keys[i] = null;
					types[i] = 0;
					points[i] = null;
					texts[i] = null;
					values[i] = 0;
					return;
				}
			}
		}
	}

	public static void setText(String key, String text) {
		int index = indexOf(key);
		if (index >= 0) {
			texts[index] = text;
		}
	}

	/**
	 * Requires a prior setCoords or addCommandWithText; a plain command has no point array.
	 */
	public static void setOffset(String key, short x, short y) {
		int index = indexOf(key);
		if (index >= 0) {
			points[index][0] = x;
			points[index][1] = y;
		}
	}

	public static int getValue(String key) {
		int index = indexOf(key);
		return index < 0? 0: values[index];
	}

	private static void initBuffers() {
		keys = new String[CAPACITY];
		types = new byte[CAPACITY];
		points = new short[CAPACITY][];
		texts = new String[CAPACITY];
		values = new short[CAPACITY];
		widths = new short[CAPACITY];
	}

	/**
	 * 为指令设定点
	 * @param key
	 * @param x
	 * @param y
	 */
	public static void setCoords(String key, int x, int y) {
		int index = indexOf(key);
		if (index >= 0) {
			points[index] = new short[]{(short) x, (short) y};
		}
	}

	/**
	 * 获取绑定值的宽度
	 * @param key
	 */
	public static int getWidth(String key) {
		int index = indexOf(key);
		if (index < 0) return 0;

		if (widths[index] == 0) {
			widths[index] = (short) TipDialog.getFrameWidth(types[index]);
		}

		return widths[index];
	}

	/**
	 * Creates the buffers on first use.
	 * @param key
	 * @return 0 -- not exists, 2 -- exists
	 */
	private static int checkExists(String key) {
		int ret = 0;
		
		if (keys != null) {
			for (int i = 0; i < keys.length; i++) {
				if (keys[i] != null && keys[i].equals(key)) {
					ret = 2;
					break;
				}
			}
		} else {
			initBuffers();
		}
		
		return ret;
	}

	private static int indexOf(String name) {
		for (int i = 0; i < keys.length; i++) {
			if (keys[i] != null && keys[i].equals(name)) {
				return i;
			}
		}			
		return -1;			
	}

	/**
	 * 绘制Command信息
	 * @param cmdPointX
	 * @param cmdPointY
	 * @param commandName
	 * @param showText
	 * @param canBuy
	 */
	public static void draw(int cmdPointX, int cmdPointY, String commandName, boolean showText, boolean canBuy) {
		int index = indexOf(commandName);
		if (index >= 0 && types[index] >= 0) {
			if (points[index][0] == -1) {
				TipDialog.drawCenteredText(cmdPointX, cmdPointY, types[index], values[index], texts[index], showText);
				if (showText && canBuy) {
					// The highlight panel pads the command box by 4 px on each side, 3 px for
					// framed images.
					TipDialog.drawPanel(3, cmdPointX - 4, cmdPointY - 5, values[index] + 8, getWidth(keys[index]) + 10);
				}
			} else {
				TipDialog.drawCenteredFrame(cmdPointX, cmdPointY, types[index], values[index],
						points[index][showText && points[index][1] >= 0? 1: 0], showText);
				if (showText && canBuy) {
					TipDialog.drawPanel(3, cmdPointX - 3, cmdPointY - 3, values[index] + 6, getWidth(keys[index]) + 6);
				}
			}
		}
	}
}
