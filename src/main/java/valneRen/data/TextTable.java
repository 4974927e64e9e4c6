/*
 * Keeps static parallel arrays of text ids and, for each id, a list of strings tagged by a kind
 * byte. load fills them from a DataStore source, indexOfId finds an id by linear scan, and
 * lookupText returns the first string whose kind matches, or "" otherwise. load must run before
 * the lookups, since indexOfId reads ids.length.
 */
package valneRen.data;

import scriptAPI.api.DataStore;

class TextTable {
	static short[] ids;
	static String[][] texts;
	static byte[][] kinds;

	static int indexOfId(int id) {
		int index;
		for(index = 0; index < ids.length; ++index) {
			if(ids[index] == id) {
				return index;
			}
		}

		index = -1;
		return index;
	}

	/**
	 * kind is compared with the stored kind bytes. PageData2.getText passes the number of values,
	 * so an entry with two values picks the string stored with kind 2.
	 */
	static String lookupText(int id, int kind) {
		int index = indexOfId(id);
		if(index >= 0) {
			for(int item = 0; item < kinds[index].length; ++item) {
				if(kinds[index][item] == kind) {
					return texts[index][item];
				}
			}
		}

		return "";
	}

	/**
	 * Any exception is printed and swallowed, so a partial read leaves the arrays only partly
	 * filled, with unread rows left empty.
	 */
	static void load(String source) {
		try {
			short count = DataStore.readShort(source);
			ids = new short[count];
			texts = new String[count][];
			kinds = new byte[count][];

			for(int entry = 0; entry < count; ++entry) {
				ids[entry] = DataStore.readShort(source);
				byte size = DataStore.readByte(source);
				texts[entry] = new String[size];
				kinds[entry] = new byte[size];

				for(int item = 0; item < size; ++item) {
					kinds[entry][item] = DataStore.readByte(source);
					// Only kinds 0, 1 and 2 carry a string. Any other kind leaves its slot null
					// and reads nothing more, so the next byte is the following item's kind.
					if(kinds[entry][item] == 0) {
						texts[entry][item] = DataStore.readUTF(source);
					} else if(kinds[entry][item] == 1) {
						texts[entry][item] = DataStore.readUTF(source);
					} else if(kinds[entry][item] == 2) {
						texts[entry][item] = DataStore.readUTF(source);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			if(kinds != null) {
				for(int entry = 0; entry < kinds.length; ++entry) {
					if(kinds[entry] == null) {
						texts[entry] = new String[0];
						kinds[entry] = new byte[0];
					}
				}
			}
		}

	}
}
