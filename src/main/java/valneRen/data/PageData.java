/*
 * Loads page entries from a DataStore stream into parallel static arrays, where index i describes
 * the same entry in every array, and answers lookups by entry id. Each getter maps an id to a
 * position with indexOf, then reads that position. Before loadData runs, indexOf returns -1, so
 * getters fall back to an empty string, -1 or null. getLabels resolves linked ids through
 * PageNames, so loadNames must fill that table for link labels to show.
 */
package valneRen.data;

import scriptAPI.api.DataStore;

public class PageData {

	public static short[] ids;
	public static String[] names;
	public static short[] categories;
	public static String[] subtitles;
	public static String[] notes;
	public static String[] hints;
	public static byte[] levels;
	public static byte[] flags;
	public static String[] primaryNames;
	public static String[] secondaryNames;
	public static String[] tertiaryNames;
	public static short[][] links;
	public static short[][] xCoords;
	public static short[][] yCoords;
	public static String[] texts;

	/**
	 * Returns an empty string for an unknown id; loadData gives texts the same length as ids.
	 */
	public static String getText(short n) {
		int i = indexOf(n);
		return i >= 0 ? texts[i] : "";
	}

	/**
	 * Reads fields in their exact stream order under key, so adding, removing or reordering any
	 * read shifts every later value; count sets the length of every parallel array.
	 */
	public static void loadData(String key) {
		short count = DataStore.readShort(key);
		texts = new String[count];
		ids = new short[count];
		names = new String[count];
		categories = new short[count];
		subtitles = new String[count];
		notes = new String[count];
		hints = new String[count];
		levels = new byte[count];
		flags = new byte[count];
		primaryNames = new String[count];
		secondaryNames = new String[count];
		tertiaryNames = new String[count];
		links = new short[count][];
		xCoords = new short[count][];
		yCoords = new short[count][];

		// unused values are read and discarded to keep the stream in step
		for (int i = 0; i < count; i++) {
			ids[i] = DataStore.readShort(key);
			DataStore.readShort(key);
			DataStore.readShort(key);
			categories[i] = DataStore.readShort(key);
			names[i] = DataStore.readUTF(key);
			DataStore.readShort(key);
			subtitles[i] = DataStore.readUTF(key);
			notes[i] = DataStore.readUTF(key);
			hints[i] = DataStore.readUTF(key);
			levels[i] = DataStore.readByte(key);
			flags[i] = DataStore.readByte(key);
			// List lengths are signed bytes, so a list holds at most 127 values.
			byte size = DataStore.readByte(key);
			xCoords[i] = new short[size];
			for (int j = 0; j < size; j++)
				xCoords[i][j] = DataStore.readShort(key);
			size = DataStore.readByte(key);
			// Each y value is one signed byte widened to short, so byte -3 stays -3, while x
			// values are full shorts.
			yCoords[i] = new short[size];
			for (int j = 0; j < size; j++)
				yCoords[i][j] = (short) DataStore.readByte(key);
			size = DataStore.readByte(key);
			for (int j = 0; j < size; j++)
				DataStore.readShort(key);
			DataStore.readByte(key);
			size = DataStore.readByte(key);
			links[i] = new short[size];
			for (int j = 0; j < size; j++)
				links[i][j] = DataStore.readShort(key);
			DataStore.readByte(key);
			size = DataStore.readByte(key);
			for (int j = 0; j < size; j++)
				DataStore.readShort(key);
			DataStore.readShort(key);
			DataStore.readShort(key);
			DataStore.readShort(key);
			size = DataStore.readByte(key);
			for (int j = 0; j < size; j++)
				DataStore.readShort(key);
			DataStore.readUTF(key);
			DataStore.readInt(key);
			DataStore.readByte(key);
			primaryNames[i] = DataStore.readUTF(key);
			secondaryNames[i] = DataStore.readUTF(key);
			tertiaryNames[i] = DataStore.readUTF(key);
			DataStore.readByte(key);
			texts[i] = DataStore.readUTF(key);
		}
	}

	public static void loadNames(String key) {
		PageNames.loadNameTable(key);
	}

	/**
	 * Pairs x and y values into {x, y} rows sized by the x list, e.g. x {10, 20} and y {5, -1}
	 * give {{10, 5}, {20, -1}}; null for an unknown id.
	 */
	public static short[][] getCoords(short n) {
		int i = indexOf(n);
		short[][] ret;
		if (i >= 0) {
			ret = new short[xCoords[i].length][2];
			for (int j = 0; j < ret.length; j++) {
				ret[j][0] = xCoords[i][j];
				ret[j][1] = yCoords[i][j];
			}
		} else
			ret = null;
		return ret;
	}

	/**
	 * Unknown ids count as playable; a known entry needs a flag byte below 2, which negative flags
	 * also meet.
	 */
	public static boolean isPlayable(short n) {
		int i = indexOf(n);
		return i < 0 || flags[i] < 2;
	}

	/**
	 * Orders labels as primary, secondary and tertiary names that are non-null and non-empty, then
	 * one PageNames name per link. For example, primary A, empty secondary, tertiary C and two
	 * links give {A, C, name(link0), name(link1)}.
	 */
	public static String[] getLabels(short n) {
		int i = indexOf(n);
		String[] ret = null;
		if (i >= 0) {
			int a = primaryNames[i] != null && !primaryNames[i].equals("") ? 1 : 0;
			if (secondaryNames[i] != null && !secondaryNames[i].equals(""))
				a++;
			if (tertiaryNames[i] != null && !tertiaryNames[i].equals(""))
				a++;
			// The first pass counts slots so the array is sized exactly; the filling pass must use
			// the same emptiness tests or it will write past the end or leave null slots.
			a += links[i] != null ? links[i].length : 0;
			ret = new String[a];
			int count = 0;
			if (primaryNames[i] != null && !primaryNames[i].equals("")) {
				ret[0] = primaryNames[i];
				count++;
			}
			if (secondaryNames[i] != null && !secondaryNames[i].equals(""))
				ret[count++] = secondaryNames[i];
			if (tertiaryNames[i] != null && !tertiaryNames[i].equals(""))
				ret[count++] = tertiaryNames[i];
			for (int j = 0; j < links[i].length; j++)
				ret[count + j] = PageNames.getName(links[i][j]);
		}
		return ret;
	}

	public static String getSecondaryName(short n) {
		int i = indexOf(n);
		return i >= 0 && secondaryNames != null ? secondaryNames[i] : "";
	}

	public static String getTertiaryName(short n) {
		int i = indexOf(n);
		return i >= 0 && tertiaryNames != null ? tertiaryNames[i] : "";
	}

	public static String getPrimaryName(short n) {
		int i = indexOf(n);
		return i >= 0 && primaryNames != null ? primaryNames[i] : "";
	}

	/**
	 * Gives {level, flag} for a found entry and {0, 0} for an unknown id or unloaded tables.
	 */
	public static byte[] getLevelAndFlags(short n) {
		byte[] ret = new byte[2];
		int i = indexOf(n);
		if (i >= 0 && levels != null && flags != null) {
			ret[0] = levels[i];
			ret[1] = flags[i];
		}
		return ret;
	}

	public static String getHint(short n) {
		int i = indexOf(n);
		return i >= 0 && hints != null ? hints[i] : "";
	}

	public static String getNote(short n) {
		int i = indexOf(n);
		return i >= 0 && notes != null ? notes[i] : "";
	}

	public static String getSubtitle(short n) {
		int i = indexOf(n);
		return i >= 0 && subtitles != null ? subtitles[i] : "";
	}

	public static String getName(short n) {
		int i = indexOf(n);
		return i >= 0 && names != null ? names[i] : "";
	}

	public static short getCategory(short n) {
		int i = indexOf(n);
		return i >= 0 && categories != null ? categories[i] : -1;
	}

	/**
	 * Linear scan where the first of duplicate ids wins; -1 before loading or when no id matches.
	 */
	public static int indexOf(short n) {
		if (ids != null) {
			for (int i = 0; i < ids.length; i++) {
				if (ids[i] == n)
					return i;
			}
		}
		return -1;
	}
}
