/*
 * Holds static lookup tables for numbered entries read from a DataStore source, and answers
 * queries about them by entry id. loadIndex fills a small table of short lists keyed by a byte
 * page id. loadPages parses a stream of entry records: it keeps a name, alternate name, flag,
 * level, slot, byte, count and a list of text ids with int values, and reads past the other record
 * sections so the next record starts at the right position. loadTexts hands the source to
 * TextTable, which getText and getIntArray consult. All state is static and shared: the getters
 * find ids through findIndex, so loadPages must run before them, and loadTexts before getText or
 * getIntArray.
 */
package valneRen.data;

import scriptAPI.api.DataStore;
import scriptAPI.api.ScriptUtil;
import valneRen.net.PacketBuffer;

public class PageData2 {
	public static final short shortCode19  = 19;
	public static final short shortCode20  = 20;
	public static final short shortCode21  = 21;
	public static final short shortCode22  = 22;
	public static final short shortCode23  = 23;
	public static final short shortCode24  = 24;
	public static final short shortCode25  = 25;
	public static final short shortCode26  = 26;
	public static final short shortCode27  = 27;
	public static final short shortCode28  = 28;
	public static final short shortCode29  = 29;
	public static final short shortCode30  = 30;
	public static final short shortCode31  = 31;
	public static final short shortCode32  = 32;
	public static final short shortCode33  = 33;
	public static final short shortCode34  = 34;
	public static final short shortCode35  = 35;
	public static final short shortCode36  = 36;
	public static final short shortCode37  = 37;
	public static final short shortCode38  = 38;
	public static final short shortCode39  = 39;
	public static final short shortCode40  = 40;
	public static final short shortCode41  = 41;
	public static final short shortCode42  = 42;
	public static final short shortCode43  = 43;
	public static final short shortCode44  = 44;
	public static final short smallCode0   = 0;
	public static final short shortCode71  = 71;
	public static final short shortCode72  = 72;
	public static final short shortCode73  = 73;
	public static final short shortCode74  = 74;
	public static final short shortCode75  = 75;
	public static final short shortCode76  = 76;
	public static final short shortCode77  = 77;
	public static final short shortCode78  = 78;
	public static final short shortCode79  = 79;
	public static final short shortCode80  = 80;
	public static final short shortCode81  = 81;
	public static final short shortCode82  = 82;
	public static final short shortCode83  = 83;
	public static final short shortCode84  = 84;
	public static final short shortCode85  = 85;
	public static final short shortCode86  = 86;
	public static final short shortCode87  = 87;
	public static final short shortCode88  = 88;
	public static final short shortCode89  = 89;
	public static final short shortCode90  = 90;
	public static final short shortCode91  = 91;
	public static final short shortCode92  = 92;
	public static final short shortCode93  = 93;
	public static final short shortCode94  = 94;
	public static final short shortCode95  = 95;
	public static final short shortCode96  = 96;
	public static final short shortCode45 = 45;
	public static final short shortCode46 = 46;
	public static final short shortCode47 = 47;
	public static final short shortCode48 = 48;
	public static final short shortCode49 = 49;
	public static final short shortCode50 = 50;
	public static final short shortCode51 = 51;
	public static final short shortCode52 = 52;
	public static final short shortCode53 = 53;
	public static final short shortCode54 = 54;
	public static final short shortCode55 = 55;
	public static final short shortCode56 = 56;
	public static final short shortCode57 = 57;
	public static final short shortCode58 = 58;
	public static final short shortCode59 = 59;
	public static final short shortCode60 = 60;
	public static final short shortCode61 = 61;
	public static final short shortCode62 = 62;
	public static final short shortCode63 = 63;
	public static final short shortCode64 = 64;
	public static final short shortCode65 = 65;
	public static final short shortCode66 = 66;
	public static final short shortCode67 = 67;
	public static final short shortCode68 = 68;
	public static final short shortCode69 = 69;
	public static final short shortCode70 = 70;
	public static final short smallCode1 = 1;
	public static final short shortCode123 = 123;
	public static final short shortCode124 = 124;
	public static final short shortCode125 = 125;
	public static final short shortCode126 = 126;
	public static final short shortCode127 = 127;
	public static final short shortCode128 = 128;
	public static final short shortCode129 = 129;
	public static final short shortCode130 = 130;
	public static final short shortCode131 = 131;
	public static final short shortCode132 = 132;
	public static final short shortCode133 = 133;
	public static final short shortCode134 = 134;
	public static final short shortCode135 = 135;
	public static final short shortCode136 = 136;
	public static final short shortCode137 = 137;
	public static final short shortCode138 = 138;
	public static final short shortCode139 = 139;
	public static final short shortCode140 = 140;
	public static final short shortCode141 = 141;
	public static final short shortCode142 = 142;
	public static final short shortCode143 = 143;
	public static final short shortCode144 = 144;
	public static final short shortCode145 = 145;
	public static final short shortCode146 = 146;
	public static final short shortCode147 = 147;
	public static final short shortCode148 = 148;
	public static final short shortCode97 = 97;
	public static final short shortCode98 = 98;
	public static final short shortCode99 = 99;
	public static final short shortCode100 = 100;
	public static final short shortCode101 = 101;
	public static final short shortCode102 = 102;
	public static final short shortCode103 = 103;
	public static final short shortCode104 = 104;
	public static final short shortCode105 = 105;
	public static final short shortCode106 = 106;
	public static final short shortCode107 = 107;
	public static final short shortCode108 = 108;
	public static final short shortCode109 = 109;
	public static final short shortCode110 = 110;
	public static final short shortCode111 = 111;
	public static final short shortCode112 = 112;
	public static final short shortCode113 = 113;
	public static final short shortCode114 = 114;
	public static final short shortCode115 = 115;
	public static final short shortCode116 = 116;
	public static final short shortCode117 = 117;
	public static final short shortCode118 = 118;
	public static final short shortCode119 = 119;
	public static final short shortCode120 = 120;
	public static final short shortCode121 = 121;
	public static final short shortCode122 = 122;
	public static final short smallCode2 = 2;
	public static final short shortCode175 = 175;
	public static final short shortCode176 = 176;
	public static final short shortCode177 = 177;
	public static final short shortCode178 = 178;
	public static final short shortCode179 = 179;
	public static final short shortCode180 = 180;
	public static final short shortCode181 = 181;
	public static final short shortCode182 = 182;
	public static final short shortCode183 = 183;
	public static final short shortCode184 = 184;
	public static final short shortCode185 = 185;
	public static final short shortCode352 = 352;
	public static final short shortCode353 = 353;
	public static final short shortCode354 = 354;
	public static final short shortCode355 = 355;
	public static final short shortCode356 = 356;
	public static final short shortCode357 = 357;
	public static final short shortCode358 = 358;
	public static final short shortCode359 = 359;
	public static final short shortCode360 = 360;
	public static final short shortCode361 = 361;
	public static final short shortCode362 = 362;
	public static final short shortCode363 = 363;
	public static final short shortCode364 = 364;
	public static final short shortCode389 = 389;
	public static final int intCode0 = 0;
	public static final short shortCode149 = 149;
	public static final short shortCode150 = 150;
	public static final short shortCode151 = 151;
	public static final short shortCode152 = 152;
	public static final short shortCode153 = 153;
	public static final short shortCode154 = 154;
	public static final short shortCode155 = 155;
	public static final short shortCode156 = 156;
	public static final short shortCode157 = 157;
	public static final short shortCode158 = 158;
	public static final short shortCode159 = 159;
	public static final short shortCode160 = 160;
	public static final short shortCode161 = 161;
	public static final short shortCode162 = 162;
	public static final short shortCode163 = 163;
	public static final short shortCode164 = 164;
	public static final short shortCode165 = 165;
	public static final short shortCode166 = 166;
	public static final short shortCode167 = 167;
	public static final short shortCode168 = 168;
	public static final short shortCode169 = 169;
	public static final short shortCode170 = 170;
	public static final short shortCode171 = 171;
	public static final short shortCode172 = 172;
	public static final short shortCode173 = 173;
	public static final short shortCode174 = 174;
	public static final short smallCode3 = 3;
	public static final int intCode27 = 27;
	public static final int intCode28 = 28;
	public static final int intCode29 = 29;
	public static final int intCode30 = 30;
	public static final int intCode31 = 31;
	public static final int intCode32 = 32;
	public static final int intCode33 = 33;
	public static final int intCode34 = 34;
	public static final int intCode35 = 35;
	public static final int intCode36 = 36;
	public static final int intCode100 = 100;
	public static final int intCode101 = 101;
	/**
	 * pageIds and pageTables are parallel: pageTables[i] holds the shorts listed for page
	 * pageIds[i]. loadIndex replaces both as a whole.
	 */
	static byte[] pageIds;
	static short[][] pageTables;
	/**
	 * entryIds is the key for every entry array that loadPages allocates with the same count, so a
	 * position from findIndex is valid in each of them.
	 */
	static short[] entryIds;
	static byte[] entryFlags;
	static byte[] entryLevels;
	static String[] entryNames;
	static String[] entryAltNames;
	static short[] entrySlots;
	/**
	 * entryTexts[i][j] is a text id looked up in TextTable, and entryIntTables[i][j] holds the
	 * values that fill that text's "#" markers; both rows of an entry have the same length.
	 */
	static short[][] entryTexts;
	static int[][][] entryIntTables;
	static byte[] entryBytes;
	static short[] entryCounts;
	/**
	 * loadPages does not fill entryValuesA or entryValuesB, and their getters fall back to 0 while
	 * these arrays are null.
	 */
	static int[] entryValuesA;
	static int[] entryValuesB;
	public static final int intCode1 = 1;
	public static final int intCode2 = 2;
	public static final int intCode3 = 3;
	public static final int intCode4 = 4;
	public static final int intCode5 = 5;
	public static final int intCode6 = 6;
	public static final int intCode7 = 7;
	public static final int intCode8 = 8;
	public static final int intCode9 = 9;
	public static final int intCode10 = 10;
	public static final int intCode11 = 11;
	public static final int intCode12 = 12;
	public static final int intCode13 = 13;
	public static final int intCode14 = 14;
	public static final int intCode15 = 15;
	public static final int intCode16 = 16;
	public static final int intCode17 = 17;
	public static final int intCode18 = 18;
	public static final int intCode19 = 19;
	public static final int intCode20 = 20;
	public static final int intCode21 = 21;
	public static final int intCode22 = 22;
	public static final int intCode23 = 23;
	public static final int intCode24 = 24;
	public static final int intCode25 = 25;
	public static final int intCode26 = 26;
	public static final short smallCode4 = 4;
	/**
	 * Like entryValuesA, entryValuesC is not filled by loadPages, and getValueC gives 0 while it
	 * is null.
	 */
	static int[] entryValuesC;
	/**
	 * loadPages does not fill this either, and getShortTable gives null while it is null.
	 */
	static short[][][] entryShortTables;
	public static final short smallCode5 = 5;
	public static final short smallCode6 = 6;
	public static final short smallCode0Alt = 0;
	public static final short smallCode1Alt = 1;
	public static final short smallCode2Alt = 2;
	public static final short smallCode3Alt = 3;
	public static final short smallCode4Alt = 4;
	public static final short smallCode5Alt = 5;
	public static final short smallCode6Alt = 6;
	public static final short smallCode7 = 7;
	public static final short smallCode8 = 8;
	public static final short smallCode9 = 9;
	public static final short smallCode10 = 10;
	public static final short smallCode11 = 11;
	public static final short smallCode12 = 12;
	public static final short smallCode13 = 13;
	public static final short smallCode14 = 14;
	public static final short smallCode15 = 15;
	public static final short smallCode16 = 16;
	public static final short smallCode17 = 17;
	public static final short smallCode18 = 18;
	/**
	 * Reads a signed-byte page count, then for each page a byte id, a signed-byte item count and
	 * that many shorts, so each list holds at most 127 values. Every DataStore call takes the next
	 * value from source, so the reads must keep this order. For example, bytes 1, 7, 2 followed by
	 * shorts 10 and 11 give pageIds {7} and pageTables {{10, 11}}.
	 */
	public static void loadIndex(String source) {
		byte count = DataStore.readByte(source);
		pageIds = new byte[count];
		pageTables = new short[count][];

		for(int page = 0; page < count; ++page) {
			pageIds[page] = DataStore.readByte(source);
			byte size = DataStore.readByte(source);
			pageTables[page] = new short[size];

			for(int item = 0; item < size; ++item) {
				pageTables[page][item] = DataStore.readShort(source);
			}
		}

	}

	// true while no index has been loaded
	public static boolean isIndexLoaded() {
		return pageTables == null;
	}

	/**
	 * Returns the list of the first page whose id equals pageId, or null if loadIndex has not run
	 * or no page matches. pageIds holds signed bytes, so only pageId values from -128 to 127 can
	 * ever match.
	 */
	public static short[] getTable(int pageId) {
		if(pageIds != null) {
			for(int page = 0; page < pageIds.length; ++page) {
				if(pageIds[page] == pageId) {
					return pageTables[page];
				}
			}
		}

		return null;
	}

	/**
	 * Gives "" for an unknown id, so a missing entry looks the same as one stored with an empty
	 * name.
	 */
	public static String getName(int id) {
		int index = findIndex(id);
		return index >= 0?entryNames[index]:"";
	}

	/**
	 * Queues packet code 4422 with a single zero byte through PacketBuffer; no table in this class
	 * is cleared.
	 */
	public static void reset() {
		PacketBuffer.addPacket((short) 4422, new byte[]{0});
	}

	/**
	 * Replaces every entry array at once, sized by a short entry count. Each record's fields are
	 * read in a fixed order that must match the stream, because every DataStore call consumes the
	 * next value. One missing or extra read shifts every later field of this record and of all the
	 * records after it.
	 */
	public static void loadPages(String source) {
		int count = (int)DataStore.readShort(source);
		entryIds = new short[count];
		entryFlags = new byte[count];
		entryLevels = new byte[count];
		entryNames = new String[count];
		entryAltNames = new String[count];
		entrySlots = new short[count];
		entryBytes = new byte[count];
		entryTexts = new short[count][];
		entryIntTables = new int[count][][];
		entryCounts = new short[count];

		for(int entry = 0; entry < count; ++entry) {
			entryIds[entry] = DataStore.readShort(source);
			entryNames[entry] = DataStore.readUTF(source);
			// The flag is stored as a short but kept as a byte, so only its low 8 bits survive:
			// 300 becomes 44, and 200 becomes -56.
			entryFlags[entry] = (byte)((int)DataStore.readShort(source));
			entryAltNames[entry] = DataStore.readUTF(source);
			// read but not kept
			DataStore.readShort(source);
			DataStore.readInt(source);
			entryLevels[entry] = DataStore.readByte(source);
			entrySlots[entry] = DataStore.readShort(source);
			entryBytes[entry] = DataStore.readByte(source);
			entryCounts[entry] = DataStore.readShort(source);
			DataStore.readByte(source);
			DataStore.readInt(source);
			DataStore.readByte(source);
			// Text list: each item is a short text id, then a byte count and that many ints. The
			// two tables grow side by side, so index j of one matches index j of the other.
			int size = (int)DataStore.readByte(source);
			entryTexts[entry] = new short[size];
			entryIntTables[entry] = new int[size][];

			int index;
			int kind;
			for(index = 0; index < size; ++index) {
				entryTexts[entry][index] = DataStore.readShort(source);
				int valueCount = (int)DataStore.readByte(source);
				entryIntTables[entry][index] = new int[valueCount];

				for(int valueIndex = 0; valueIndex < valueCount; ++valueIndex) {
					entryIntTables[entry][index][valueIndex] = DataStore.readInt(source);
				}
			}

			// the remaining sections are skipped
			size = (int)DataStore.readByte(source);

			// First skipped list: a kind byte, then one byte for kinds 4, 5, 10, 11, 12 and 13,
			// one int for kinds 6 to 9, and nothing more for any other kind.
			for(index = 0; index < size; ++index) {
				kind = (int)DataStore.readByte(source);
				if(kind == 4) {
					DataStore.readByte(source);
				} else if(kind == 10) {
					DataStore.readByte(source);
				} else if(kind == 5) {
					DataStore.readByte(source);
				} else if(kind == 11) {
					DataStore.readByte(source);
				} else if(kind == 6) {
					DataStore.readInt(source);
				} else if(kind == 7) {
					DataStore.readInt(source);
				} else if(kind == 8) {
					DataStore.readInt(source);
				} else if(kind == 9) {
					DataStore.readInt(source);
				} else if(kind == 12) {
					DataStore.readByte(source);
				} else if(kind == 13) {
					DataStore.readByte(source);
				}
			}

			// Second skipped list: each item is a kind byte followed by a byte-counted group. An
			// unlisted kind reads no group, so the next byte is taken as the following item's
			// kind.
			size = (int)DataStore.readByte(source);

			for(index = 0; index < size; ++index) {
				kind = (int)DataStore.readByte(source);
				int itemCount;
				int item;
				int subCount;
				// Kind 0 items are two shorts. Kinds 1 and 3 share one layout: three shorts, then
				// a byte-counted list of shorts.
				if(kind == 0) {
					itemCount = (int)DataStore.readByte(source);

					for(item = 0; item < itemCount; ++item) {
						DataStore.readShort(source);
						DataStore.readShort(source);
					}
				} else if(kind == 1) {
					itemCount = (int)DataStore.readByte(source);

					for(item = 0; item < itemCount; ++item) {
						DataStore.readShort(source);
						DataStore.readShort(source);
						DataStore.readShort(source);
						subCount = (int)DataStore.readByte(source);

						for(int sub = 0; sub < subCount; ++sub) {
							DataStore.readShort(source);
						}
					}
				} else if(kind == 2) {
					// Kind 2 items are a short, a byte and a short.
					itemCount = (int)DataStore.readByte(source);

					for(item = 0; item < itemCount; ++item) {
						DataStore.readShort(source);
						DataStore.readByte(source);
						DataStore.readShort(source);
					}
				} else if(kind == 3) {
					itemCount = (int)DataStore.readByte(source);

					for(item = 0; item < itemCount; ++item) {
						DataStore.readShort(source);
						DataStore.readShort(source);
						DataStore.readShort(source);
						subCount = (int)DataStore.readByte(source);

						for(int sub = 0; sub < subCount; ++sub) {
							DataStore.readShort(source);
						}
					}
				} else if(kind == 14) {
					// Kind 14 items are a UTF string, a byte and three byte-counted short lists;
					// kind 15 has the same layout plus one more short at the end.
					itemCount = (int)DataStore.readByte(source);

					for(item = 0; item < itemCount; ++item) {
						DataStore.readUTF(source);
						DataStore.readByte(source);
						subCount = (int)DataStore.readByte(source);

						for(int sub = 0; sub < subCount; ++sub) {
							DataStore.readShort(source);
						}

						subCount = (int)DataStore.readByte(source);

						for(int sub = 0; sub < subCount; ++sub) {
							DataStore.readShort(source);
						}

						subCount = (int)DataStore.readByte(source);

						for(int sub = 0; sub < subCount; ++sub) {
							DataStore.readShort(source);
						}
					}
				} else if(kind == 15) {
					itemCount = (int)DataStore.readByte(source);

					for(item = 0; item < itemCount; ++item) {
						DataStore.readUTF(source);
						DataStore.readByte(source);
						subCount = (int)DataStore.readByte(source);

						for(int sub = 0; sub < subCount; ++sub) {
							DataStore.readShort(source);
						}

						subCount = (int)DataStore.readByte(source);

						for(int sub = 0; sub < subCount; ++sub) {
							DataStore.readShort(source);
						}

						subCount = (int)DataStore.readByte(source);

						for(int sub = 0; sub < subCount; ++sub) {
							DataStore.readShort(source);
						}

						DataStore.readShort(source);
					}
				}
			}

			// Third skipped list: a kind byte, followed by a short only when the kind is 2.
			size = (int)DataStore.readByte(source);

			for(index = 0; index < size; ++index) {
				kind = (int)DataStore.readByte(source);
				if(kind == 2) {
					DataStore.readShort(source);
				}
			}

			// Fourth skipped list: kind 0 groups hold items of a short, a byte and an int, and
			// kind 1 groups hold items of a short and a byte. Any other kind reads nothing more.
			size = (int)DataStore.readByte(source);

			for(index = 0; index < size; ++index) {
				kind = (int)DataStore.readByte(source);
				if(kind == 0) {
					int itemCount = (int)DataStore.readByte(source);

					for(int item = 0; item < itemCount; ++item) {
						DataStore.readShort(source);
						DataStore.readByte(source);
						DataStore.readInt(source);
					}
				} else if(kind == 1) {
					int itemCount = (int)DataStore.readByte(source);

					for(int item = 0; item < itemCount; ++item) {
						DataStore.readShort(source);
						DataStore.readByte(source);
					}
				}
			}
		}

	}

	/**
	 * Returns -1 for an unknown id. A stored flag can itself be -1 after the byte cast, so -1 does
	 * not prove the id is missing.
	 */
	public static int getFlag(int id) {
		int index = findIndex(id);
		return index >= 0?entryFlags[index]:-1;
	}

	/**
	 * Must run before getText or getIntArray, which look text ids up in TextTable.
	 */
	public static void loadTexts(String source) {
		TextTable.load(source);
	}

	/**
	 * -1 marks an unknown id, but a level byte stored as 255 also reads back as -1.
	 */
	public static int getLevel(int id) {
		int index = findIndex(id);
		return index >= 0?entryLevels[index]:-1;
	}

	/**
	 * Unknown ids give -1 cast to short.
	 */
	public static short getSlotValue(int id) {
		int index = findIndex(id);
		return index >= 0?entrySlots[index]:(short)-1;
	}

	/**
	 * Gives "" for an unknown id, the same as an empty stored alternate name.
	 */
	public static String getAltName(int id) {
		int index = findIndex(id);
		return index >= 0?entryAltNames[index]:"";
	}

	/**
	 * Unknown ids give 0, the same as an entry whose stored byte is 0.
	 */
	public static byte getByteValue(int id) {
		int index = findIndex(id);
		return index >= 0?entryBytes[index]:(byte)0;
	}

	// joins the texts of the entry, filling each "#" with the matching value
	public static String getText(int id) {
		int index = findIndex(id);
		String text;
		if(index >= 0) {
			text = "";

			for(int part = 0; part < entryTexts[index].length; ++part) {
				// Parts whose text id is absent from TextTable add nothing, and an unknown entry
				// id gives an empty string.
				if(TextTable.indexOfId((int)entryTexts[index][part]) >= 0) {
					int[] values = entryIntTables[index][part];
					// The number of values picks the text variant: a part with two values uses the
					// string stored with kind 2. lookupText gives "" when no variant has that
					// kind.
					String piece = TextTable.lookupText((int)entryTexts[index][part], values.length);
					if(values != null) {
						// Each pass searches from the start for a "#" and hands its position and
						// the value's text to ScriptUtil.replaceCharAt. With each "#" replaced in
						// turn, "Heal # for # turns" and {30, 2} give "Heal 30 for 2 turns".
						// Values left over once no "#" remains are dropped, and markers beyond the
						// number of values stay as "#".
						for(int valueIndex = 0; valueIndex < values.length; ++valueIndex) {
							int marker = piece.indexOf("#");
							if(marker >= 0) {
								piece = ScriptUtil.replaceCharAt(piece, marker, "" + values[valueIndex]);
							}
						}
					}

					// Pieces are joined in part order with no separator.
					text = text + piece;
				}
			}
		} else {
			text = "";
		}

		return text;
	}

	/**
	 * Returns the values of the first part whose text id TextTable knows, which need not be part
	 * 0. Returns null if no part is known or the id is missing.
	 */
	public static int[] getIntArray(int id) {
		int index = findIndex(id);
		if(index >= 0) {
			for(int part = 0; part < entryTexts[index].length; ++part) {
				if(TextTable.indexOfId((int)entryTexts[index][part]) >= 0) {
					return entryIntTables[index][part];
				}
			}
		}

		return null;
	}

	/**
	 * Returns the stored table itself, with one row per text part whether or not TextTable knows
	 * that part, so changes made by a caller change the loaded data.
	 */
	public static int[][] getIntTable(int id) {
		int index = findIndex(id);
		return index >= 0?entryIntTables[index]:(int[][])null;
	}

	/**
	 * -1 marks an unknown id, and a stored count of -1 reads the same.
	 */
	public static int getCount(int id) {
		int index = findIndex(id);
		return index >= 0?entryCounts[index]:-1;
	}

	/**
	 * Gives 0 for an unknown id and also while entryValuesA is null, which is how loadPages leaves
	 * it.
	 */
	public static int getValueA(int id) {
		int index = findIndex(id);
		return index >= 0 && entryValuesA != null?entryValuesA[index]:0;
	}

	public static int getValueB(int id) {
		int index = findIndex(id);
		return index >= 0 && entryValuesB != null?entryValuesB[index]:0;
	}

	/**
	 * Same rule as getValueA and getValueB: 0 when the id is unknown or the array is null.
	 */
	public static int getValueC(int id) {
		int index = findIndex(id);
		return index >= 0 && entryValuesC != null?entryValuesC[index]:0;
	}

	/**
	 * null when the id is unknown or entryShortTables has not been set.
	 */
	public static short[][] getShortTable(int id) {
		int index = findIndex(id);
		return index >= 0 && entryShortTables != null?entryShortTables[index]:(short[][])null;
	}

	/**
	 * Linear scan that returns the first position whose id matches, or -1; with duplicate ids,
	 * later records cannot be reached by id. It reads entryIds.length, so loadPages must have run
	 * first. Stored ids are shorts, so only ids from -32768 to 32767 can match.
	 */
	private static int findIndex(int id) {
		int index;
		for(index = 0; index < entryIds.length; ++index) {
			if(entryIds[index] == id) {
				return index;
			}
		}

		index = -1;
		return index;
	}
}
