/*
 * Loads an id-to-name table from a DataStore stream and looks names up by id; PageData.getLabels
 * uses it to turn linked ids into labels. loadNameTable keeps each entry's id and name and reads
 * past the other fields, so getName gives an empty string for unknown ids or before loading.
 */
package valneRen.data;

import scriptAPI.api.DataStore;

public class PageNames {

	public static short[] ids;
	public static String[] names;

	public static String getName(short n) {
		int i = indexOf(n);
		return i >= 0 && names != null ? names[i] : "";
	}

	public static void loadNameTable(String key) {
		short count = DataStore.readShort(key);
		ids = new short[count];
		names = new String[count];

		// only ids and names are kept; the rest is read and skipped
		for (int i = 0; i < count; i++) {
			ids[i] = DataStore.readShort(key);
			names[i] = DataStore.readUTF(key);
			int count2 = DataStore.readByte(key);
			for (int j = 0; j < count2; j++)
				DataStore.readShort(key);
			count2 = DataStore.readByte(key);
			for (int j = 0; j < count2; j++)
				DataStore.readShort(key);
			// This byte is read and dropped; the next one counts the typed records.
			count2 = DataStore.readByte(key);
			count2 = DataStore.readByte(key);
			for (int j = 0; j < count2; j++) {
				// The type picks the record layout: 0 holds byte pairs, 1 short-and-byte pairs, 2
				// shorts; other types read nothing more.
				byte type = DataStore.readByte(key);
				if (type == 0) {
					int n1 = DataStore.readByte(key);
					for (int j2 = 0; j2 < n1; j2++) {
						DataStore.readByte(key);
						DataStore.readByte(key);
					}
				} else if (type == 1) {
					int n1 = DataStore.readByte(key);
					for (int j2 = 0; j2 < n1; j2++) {
						DataStore.readShort(key);
						DataStore.readByte(key);
					}
				} else if (type == 2) {
					byte n1 = DataStore.readByte(key);
					for (int j2 = 0; j2 < n1; j2++)
						DataStore.readShort(key);
				}
			}
		}
	}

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
