/*
 * Loads script entries from a DataStore stream into parallel package-private arrays and answers
 * lookups by id. loadTable fills ids, names, altIds, subIds and frames, while loadAltFrames fills
 * altFrames on its own; getAltPoint reads altFrames at the position indexOf finds in ids, so both
 * lists must share one order. Text lookups pass the entry's altIds value to TemplateTable.
 */
package valneRen.data;

import scriptAPI.api.DataStore;

class ScriptTable {

	static short[] ids;
	static String[] names;
	static short[] altIds;
	static short[][] subIds;
	static short[][][] frames;
	static short[][][] altFrames;

	/**
	 * Returns -1 when no id matches; the getters then give an empty string or null.
	 */
	static int indexOf(int n) {
		for (int i = 0; i < ids.length; i++) {
			if (ids[i] == n)
				return i;
		}
		return -1;
	}

	static String getAltText(int n, int n1) {
		int j = indexOf(n);
		return j >= 0 ? TemplateTable.getText(altIds[j], n1) : "";
	}

	static String getAltTextDecoded(int n, short[][] shortArgs, byte[] byteArgs) {
		int i = indexOf(n);
		return i >= 0 ? TemplateTable.buildText(altIds[i], shortArgs, byteArgs) : "";
	}

	static void loadTable(String key) {
		short count = DataStore.readShort(key);
		ids = new short[count];
		names = new String[count];
		altIds = new short[count];
		subIds = new short[count][];
		frames = new short[count][][];

		for (int i = 0; i < count; i++) {
			ids[i] = DataStore.readShort(key);
			names[i] = DataStore.readUTF(key);
			altIds[i] = DataStore.readShort(key);
			byte subCount = DataStore.readByte(key);
			subIds[i] = new short[subCount];
			for (int j = 0; j < subCount; j++)
				subIds[i][j] = DataStore.readShort(key);
			frames[i] = new short[DataStore.readByte(key)][2];
			// each entry carries its own 1-based slot index
			for (int j = 0; j < frames[i].length; j++) {
				byte idx = DataStore.readByte(key);
				// Slot 1 lands in row 0; because rows are placed by index, entries may arrive in
				// any order.
				frames[i][idx - 1][0] = DataStore.readShort(key);
				frames[i][idx - 1][1] = DataStore.readShort(key);
			}
		}
	}

	/**
	 * Clamps frame index n1 into range: with four frames, 7 picks frame 3 and -2 picks frame 0.
	 * Integer division scales the second value, so 50 at n2 = 30 gives 15, while 2 at 30 gives 0,
	 * raised to 1.
	 */
	static short[] getScaledPoint(int n, int n1, int n2) {
		int i = indexOf(n);
		short[] result;
		if (i >= 0) {
			int n3 = n1;
			if (n1 < 0)
				n3 = 0;
			else if (n1 >= frames[i].length)
				n3 = frames[i].length - 1;
			short[] frame = frames[i][n3];
			// second value is scaled by a percentage, never below 1
			int n4 = frame[1] * n2 / 100;
			if (n4 < 1)
				n4 = 1;
			result = new short[2];
			result[0] = frame[0];
			result[1] = (short) n4;
		} else {
			result = null;
		}
		return result;
	}

	static void loadAltFrames(String key) {
		short count = DataStore.readShort(key);
		altFrames = new short[count][][];

		for (int i = 0; i < count; i++) {
			altFrames[i] = new short[DataStore.readByte(key)][2];
			for (int j = 0; j < altFrames[i].length; j++) {
				byte idx = DataStore.readByte(key);
				altFrames[i][idx - 1][0] = DataStore.readShort(key);
				altFrames[i][idx - 1][1] = DataStore.readShort(key);
			}
		}
	}

	static String getName(int n) {
		int i = indexOf(n);
		return i >= 0 ? names[i] : "";
	}

	/**
	 * Clamps n1 like getScaledPoint but returns the stored pair unscaled.
	 */
	static short[] getAltPoint(int n, int n1, int n2) {
		int i = indexOf(n);
		short[] result;
		if (i >= 0) {
			int n3 = n1;
			if (n1 < 0)
				n3 = 0;
			else if (n1 >= altFrames[i].length)
				n3 = altFrames[i].length - 1;
			result = new short[2];
			result[0] = altFrames[i][n3][0];
			int n4 = altFrames[i][n3][1];
			result[1] = (short) n4;
		} else {
			result = null;
		}
		return result;
	}

	/**
	 * Returns the stored subIds array itself, so a caller's changes alter the table.
	 */
	static short[] getPointList(int n) {
		int i = indexOf(n);
		return i >= 0 ? subIds[i] : null;
	}
}
