package valneRen.game;

import java.lang.reflect.Array;
import scriptAPI.api.DataStore;
import scriptAPI.api.ScriptGraphics;
import scriptAPI.api.ScriptMath;
import scriptAPI.api.ScriptUtil;
import valneRen.SceneManager;
import valneRen.data.RoleTable;
import valneRen.data.TextLoader;
import valneRen.game.comUI.CommandBuffer;
import valneRen.game.comUI.ItemGroups;
import valneRen.game.comUI.TabBar;
import valneRen.net.PacketBuffer;

public class MailPanel {

	static byte initTabBar;

	static boolean activeButtonIndex;

	static byte battleStage;

	public static String[] itemNames;

	public static byte[] dataBytes;

	public static byte[] itemLevels;

	public static String[] csList;

	public static boolean loaded;

	static short[] lblUnitTypes;

	static int[] menuBounds;

	static int selectedButtonIndex;

	static byte activeChatChannel;

	static int selectedIndex;

	static long selectedItemId;

	static String detailTitle;

	static short[] unitValues;

	static long[][] idTable;

	static byte[][] flagTable;

	static long[][] mailTime;

	static String[][] mailSubject;

	static String[][] mailBodies;

	static String[][] bodyTable;

	static long[][] timeTable;

	static byte[][] mailFlags;

	static boolean listDirty;

	static int listCount;

	static int lastIndex;

	static String[] rewardLines;

	static int combatSid;

	static byte[] dbBytes;

	static String[] mailFrom;

	static String[] mailTitle;

	static String[][] extraA;

	static String[][] altTextRows;

	static int[] countList;

	static short[][][] battleSlots;

	static int[] altPartCounts;

	static short[][][] altPartShapes;

	static short[][][] enemyLoseStats;

	static String[] extraH;

	static String[][] extraI;

	static String[] detailTexts;

	static int unreadCount;

	static byte reportKind;

	static String reportTitle;

	static String battleResult;

	static String[] reportLinesA;

	static String[] reportLinesB;

	static int firstPairFlag;

	static short[][] firstPairs;

	static int secondPairFlag;

	static short[][] secondPairs;

	static short[][] thirdPairs;

	static String rewardText;

	static int selectedTabIndex;

	static int buttonWidth = pagedownButton * 2 + 60;

	static int STATE_NONE = 0;

	static int STATE_MARK = 1;

	static int STATE_DELETE_ALL = 2;

	static int STATE_READ = 3;

	static int modeAction = 4;

	static int STATE_TAB_FIVE = 5;

	static String adText = "";

	static boolean reportLoaded = false;

	static int reportWinnerSide = 0;

	public static boolean detailRequested = false;

	/**
	 * Accepts a battle report only for the mail last chosen through selectedItemId; any other id
	 * shows an alert and reads nothing from the table.
	 */
	public static void readBattleReport(byte type, long id, String table) {
		if (selectedItemId != id) {
			TipDialog.showAlert(TextLoader.getText(1406, "di_\u5185\u5bb9\u53d6\u5931\u8d25", (String[][]) null));
		} else {
			// Fields are read in the exact order the report was written. Reading one more or one
			// fewer value misaligns every later field.
			reportKind = DataStore.readByte2(table);
			reportTitle = DataStore.readUTF2(table);
			battleResult = DataStore.readUTF2(table);
			byte countA = DataStore.readByte2(table);
			reportLinesA = new String[countA];
			for (int i = 0; i < countA; i++) {
				reportLinesA[i] = DataStore.readUTF2(table);
			}
			byte countB = DataStore.readByte2(table);
			reportLinesB = new String[countB];
			for (int i = 0; i < countB; i++) {
				reportLinesB[i] = DataStore.readUTF2(table);
			}
			firstPairFlag = DataStore.readInt2(table);
			// Cleared first so a report without this block leaves no pairs from the previous
			// report.
			firstPairs = (short[][]) null;
			if (firstPairFlag > 0) {
				int[] dims = new int[2];
				// The count byte sets the row count, and every row holds two shorts. For example,
				// a count of 3 gives a 3x2 array filled from six shorts.
				byte pairCount = (byte) (dims[0] = DataStore.readByte2(table));
				dims[1] = 2;
				firstPairs = (short[][]) Array.newInstance(short.class, dims);
				for (int i = 0; i < pairCount; i++) {
					firstPairs[i][0] = DataStore.readShort2(table);
					firstPairs[i][1] = DataStore.readShort2(table);
				}
			}
			secondPairFlag = DataStore.readInt2(table);
			secondPairs = (short[][]) null;
			thirdPairs = (short[][]) null;
			// A positive flag means two pair lists follow back to back, each with its own count
			// byte. Both stay null when the flag is zero or negative.
			if (secondPairFlag > 0) {
				int[] dims = new int[2];
				byte pairCount = (byte) (dims[0] = DataStore.readByte2(table));
				dims[1] = 2;
				secondPairs = (short[][]) Array.newInstance(short.class, dims);
				for (int i = 0; i < pairCount; i++) {
					secondPairs[i][0] = DataStore.readShort2(table);
					secondPairs[i][1] = DataStore.readShort2(table);
				}
				int[] dims2 = new int[2];
				byte pairCount2 = (byte) (dims2[0] = DataStore.readByte2(table));
				dims2[1] = 2;
				thirdPairs = (short[][]) Array.newInstance(short.class, dims2);
				for (int i = 0; i < pairCount2; i++) {
					thirdPairs[i][0] = DataStore.readShort2(table);
					thirdPairs[i][1] = DataStore.readShort2(table);
				}
			}
			rewardText = DataStore.readUTF2(table);
			// strip the leading label from the reward text
			String prefix = TextLoader.getText(1670, "di_\u6218\u5229\u54c1", (String[][]) null);
			// The reward text may begin with a label; only that leading label is removed, and the
			// rest is kept as it is.
			if (rewardText.startsWith(prefix)) {
				rewardText = rewardText.substring(prefix.length(), rewardText.length());
			}
			byte rewardCount = DataStore.readByte2(table);
			rewardLines = new String[rewardCount];
			for (int i = 0; i < rewardCount; i++) {
				rewardLines[i] = DataStore.readUTF2(table);
			}
			// Role data follows only when this boolean is true, so it must be the last read for
			// the report.
			if (DataStore.readBoolean2(table)) {
				RoleTable.readFrom(table);
			}
			clearDetailState();
			GameCanvas.screenState = 13;
			reportLoaded = true;
			// Any result text other than this exact string, including null, counts as side 2.
			if (battleResult != null && battleResult.equals("\u6211\u519b\u80dc\u5229!")) {
				reportWinnerSide = 1;
			} else {
				reportWinnerSide = 2;
			}
		}
	}

	static void sendNewMail(byte type, long til, String toName, String subject,
			String body, String date) {
		// Fields are written in the order the receiver reads them. The bytes are taken before the
		// stream is closed.
		DataStore.openOutput("CSSendNewMail");
		DataStore.writeByte2("CSSendNewMail", type);
		DataStore.writeLong2("CSSendNewMail", til);
		DataStore.writeUTF2("CSSendNewMail", toName);
		DataStore.writeUTF2("CSSendNewMail", subject);
		DataStore.writeUTF2("CSSendNewMail", body);
		DataStore.writeUTF2("CSSendNewMail", date);
		byte[] b = DataStore.getOutputBytes("CSSendNewMail");
		DataStore.closeOutput("CSSendNewMail");
		PacketBuffer.addPacket((short) 25140, b);
		TipDialog.showWaiting(TextLoader.getText(2378, "di_\u53d1\u9001\u5ba2\u670d\u95ee\u9898\u4e2d", (String[][]) null));
	}

	public static void openMenu(int nState) {
		// Only states 1 to 4 are accepted, and any other value is ignored.
		if (nState > 0 && nState <= 4) {
			// Reset to -1 so the tab bar is set up again on the next pass.
			initTabBar = -1;
			TabBar.setSelectedIndex("menu", nState);
		}
	}

	static void deleteMessage(int type, int off, long til) {
		// Type and offset are each cast to one byte, so values outside the byte range wrap around.
		DataStore.openOutput("reqDelMsg");
		DataStore.writeByte2("reqDelMsg", (byte) type);
		DataStore.writeByte2("reqDelMsg", (byte) off);
		DataStore.writeLong2("reqDelMsg", til);
		byte[] b = DataStore.getOutputBytes("reqDelMsg");
		DataStore.closeOutput("reqDelMsg");
		PacketBuffer.addPacket((short) 4374, b);
	}

	/**
	 * A missing id, where findIndex returns a negative value, leaves the lists untouched.
	 */
	static void removeMessage(int type, long id) {
		int off = findIndex(type, id);
		if (off >= 0) {
			// Slot 49 is the last of the 50 slots, so there is nothing to shift. It is reset to
			// the empty markers: -1 ids and flags, and null or 0 data.
			if (off == 49) {
				idTable[type][off] = -1L;
				flagTable[type][off] = -1;
				mailTime[type][off] = -1L;
				mailSubject[type][off] = null;
				mailBodies[type][off] = null;
				bodyTable[type][off] = null;
				timeTable[type][off] = 0L;
				mailFlags[type][off] = 0;
				if (type == 0) {
					dbBytes[off] = 0;
					mailFrom[off] = null;
					mailTitle[off] = null;
					extraA[off] = null;
					altTextRows[off] = null;
					countList[off] = 0;
					battleSlots[off] = (short[][]) null;
					altPartCounts[off] = 0;
					altPartShapes[off] = (short[][]) null;
					enemyLoseStats[off] = (short[][]) null;
					extraH[off] = null;
					extraI[off] = null;
					detailTexts[off] = null;
				}
			} else {
				// shift the later entries up over the removed one
				for (int i = 0; i < 50; i++) {
					if (i > off) {
						idTable[type][i - 1] = idTable[type][i];
						flagTable[type][i - 1] = flagTable[type][i];
						mailTime[type][i - 1] = mailTime[type][i];
						mailSubject[type][i - 1] = mailSubject[type][i];
						mailBodies[type][i - 1] = mailBodies[type][i];
						bodyTable[type][i - 1] = bodyTable[type][i];
						timeTable[type][i - 1] = timeTable[type][i];
						mailFlags[type][i - 1] = mailFlags[type][i];
						if (type == 0) {
							dbBytes[i - 1] = dbBytes[i];
							mailFrom[i - 1] = mailFrom[i];
							mailTitle[i - 1] = mailTitle[i];
							extraA[i - 1] = extraA[i];
							altTextRows[i - 1] = altTextRows[i];
							countList[i - 1] = countList[i];
							battleSlots[i - 1] = battleSlots[i];
							altPartCounts[i - 1] = altPartCounts[i];
							altPartShapes[i - 1] = altPartShapes[i];
							enemyLoseStats[i - 1] = enemyLoseStats[i];
							extraH[i - 1] = extraH[i];
							extraI[i - 1] = extraI[i];
							detailTexts[i - 1] = detailTexts[i];
						}
					}
				}
			}
		}
	}

	static void sendMessage(int type, String target, String subject,
			String text) {
		DataStore.openOutput("reqSendMsg");
		DataStore.writeByte2("reqSendMsg", (byte) type);
		DataStore.writeUTF2("reqSendMsg", target);
		DataStore.writeUTF2("reqSendMsg", subject);
		DataStore.writeUTF2("reqSendMsg", text);

		byte[] b = DataStore.getOutputBytes("reqSendMsg");
		DataStore.closeOutput("reqSendMsg");
		PacketBuffer.addPacket((short) 4376, b);
	}

	static void requestFaqList(long id) {
		DataStore.openOutput("CSFAQLIST");
		DataStore.writeLong2("CSFAQLIST", id);
		byte[] b = DataStore.getOutputBytes("CSFAQLIST");
		DataStore.closeOutput("CSFAQLIST");
		PacketBuffer.addPacket((short) 25138, b);

		TipDialog.showWaiting(TextLoader.getText(1683, "di_\u8054\u7f51\u8bf7\u6c42\u5185\u5bb9", (String[][]) null));
	}

	static void selectButton(long id, byte type) {
		BattleScreen.flushPending = true;
		selectedItemId = id;
		// Kind 33 lives in list 1, and every other kind is looked up in list 0.
		if (type == 33) {
			selectedIndex = findIndex(1, selectedItemId);
		} else {
			selectedIndex = findIndex(0, selectedItemId);
		}
		activeChatChannel = type;

		// Each kind opens its own detail tab. The content is requested from the server only when
		// its body, or for kind 16 its sender, has not been loaded yet.
		if (activeChatChannel == 17) {
			selectedTabIndex = STATE_MARK;
			setDetailMode(0);
			if (bodyTable[0][selectedIndex] == null) {
				TipDialog.showWaiting(TextLoader.getText(1683, "di_\u8054\u7f51\u8bf7\u6c42\u5185\u5bb9", (String[][]) null));
				sendCheckMsg(selectedItemId);
			}
		} else if (activeChatChannel == 16) {
			selectedTabIndex = STATE_DELETE_ALL;
			clearDetailState();
			if (mailFrom[selectedIndex] == null) {
				TipDialog.showWaiting(TextLoader.getText(1684, "di_\u8054\u7f51\u8bf7\u6c42\u6218\u62a5", (String[][]) null));
				sendCheckMsg(selectedItemId);
			}
		} else if (activeChatChannel == 18) {
			selectedTabIndex = STATE_READ;
			setDetailMode(1);
			if (bodyTable[0][selectedIndex] == null) {
				TipDialog.showWaiting(TextLoader.getText(1683, "di_\u8054\u7f51\u8bf7\u6c42\u5185\u5bb9", (String[][]) null));
				sendCheckMsg(selectedItemId);
			}
		} else if (activeChatChannel == 32
				|| activeChatChannel == 33) {
			selectedTabIndex = modeAction;
			layoutMailDetail();
			setPendingMode(0);
			int list = 0;
			if (activeChatChannel == 32) {
				list = 0;
			} else {
				list = 1;
			}
			if (bodyTable[list][selectedIndex] == null) {
				TipDialog.showWaiting(TextLoader.getText(1683, "di_\u8054\u7f51\u8bf7\u6c42\u5185\u5bb9", (String[][]) null));
				sendCheckMsg(selectedItemId);
			}
		} else if (activeChatChannel == 51
				|| activeChatChannel == 50
				|| activeChatChannel == 49
				|| activeChatChannel == 48) {
			selectedTabIndex = STATE_TAB_FIVE;
			layoutSysDetail();

			if (bodyTable[0][selectedIndex] == null) {
				TipDialog.showWaiting(TextLoader.getText(1683, "di_\u8054\u7f51\u8bf7\u6c42\u5185\u5bb9", (String[][]) null));
				sendCheckMsg(selectedItemId);
			}
		}
		// Kept so the detail view can later find which slot it opened from.
		lastIndex = selectedIndex;
		listCount = getMailIds(0).length;
	}

	static void sendSolveAndCheck(long til, byte isQuestionEvaluated,
			short approval, String msg) {
		DataStore.openOutput("CSSOLVEANDPRAISE");
		DataStore.writeLong2("CSSOLVEANDPRAISE", til);
		DataStore
				.writeByte2("CSSOLVEANDPRAISE", isQuestionEvaluated);
		DataStore.writeShort2("CSSOLVEANDPRAISE", approval);
		DataStore.writeUTF2("CSSOLVEANDPRAISE", msg);
		byte[] b = DataStore.getOutputBytes("CSSOLVEANDPRAISE");
		DataStore.closeOutput("CSSOLVEANDPRAISE");
		PacketBuffer.addPacket((short) 25143, b);
	}

	static void sendMailCheckCourseOfCombat(long til, int sid) {
		// Stores the sid and id so the reply can be matched to this request.
		combatSid = sid;
		selectedItemId = til;
		DataStore.openOutput("reqCheckCourseOfCombat");
		DataStore.writeLong2("reqCheckCourseOfCombat", til);
		// The sid is sent as a short, so values above 32767 wrap around.
		DataStore.writeShort2("reqCheckCourseOfCombat", (short) sid);
		byte[] b = DataStore.getOutputBytes("reqCheckCourseOfCombat");
		DataStore.closeOutput("reqCheckCourseOfCombat");
		PacketBuffer.addPacket((short) 4381, b);
	}

	public static void setAdText(String text) {
		adText = text;
	}

	public static void loadList(String dbTable, int nType, boolean merge) {
		// A null idTable means this is the first load, and only the first load may auto-open a
		// notice below.
		boolean initBar = (idTable == null);
		long notifyId = -1L;
		boolean needReload = false;
		if (idTable == null || idTable[nType] == null) {
			needReload = true;
			initMailArrays(nType);
		}
		byte count = DataStore.readByte2(dbTable);
		// When merge is true, a count of zero still rebuilds the list, which empties it.
		if (count > 0 || merge) {
			long[] mailIds = new long[count];
			byte[] mailTypes = new byte[count];
			String[] mailTitles = new String[count];
			String[] mailFroms = new String[count];
			long[] mailTimes = new long[count];
			byte[] tabIndexs = new byte[count];
			boolean doMark = false;
			for (int i = 0; i < count; i++) {
				mailIds[i] = DataStore.readLong2(dbTable);
				mailTypes[i] = DataStore.readByte2(dbTable);
				mailTitles[i] = DataStore.readUTF2(dbTable);
				mailFroms[i] = DataStore.readUTF2(dbTable);
				mailTimes[i] = DataStore.readLong2(dbTable);
				tabIndexs[i] = DataStore.readByte2(dbTable);
				// Only kind-48 mails dated on today's date field take part. A tab value of 1
				// suppresses the notice when it appears before any tab-0 mail, and otherwise the
				// last tab-0 mail is the one requested.
				if (mailTypes[i] == 48
						&& ScriptUtil.getDateField(mailTimes[i], 5) == ScriptUtil
								.getDateField(SceneManager.getTimeMillis(), 5)) {
					if (tabIndexs[i] == 1 && notifyId < 0L) {
						doMark = true;
					}
					if (tabIndexs[i] == 0 && !doMark) {
						notifyId = mailIds[i];
					}
				}
			}
			refreshPage(merge, nType, mailIds, mailTypes,
					mailTitles, mailFroms, mailTimes, tabIndexs);

			// The sound and the dirty flag apply only to updates of list 0 that was already
			// loaded, not to its first fill.
			if (nType == 0 && !needReload) {
				if (GameConfig.getOs().equals("j2me")) {
					MusicPlayer.playChannel(1, 1, "choose.mav", 1);
				}
				listDirty = true;
			}
			if (initBar && notifyId >= 0L) {
				sendCheckMsg(notifyId);
				setPendingState(3);
			}
			int temp = unreadCount;
			unreadCount = countMailOfKind(0);
			// The list is marked dirty only when the count grows. Equal or fewer mails of kind 0
			// leave the flag as it is.
			if (countMailOfKind(0) > temp) {
				setListDirty(true);
			}
		}
	}

	static void setListDirty(boolean dirty) {
		listDirty = dirty;
	}

	static void refreshPage(boolean merge, int kind, long[] ids, byte[] types,
			String[] titles, String[] froms, long[] times, byte[] tabs) {
		// The old arrays are captured before initMailArrays replaces them. Without this, the
		// details already fetched and the previous entries would be lost.
		long[] oldIds = idTable[kind];
		byte[] oldFlags = flagTable[kind];
		long[] oldMailTime = mailTime[kind];
		String[] oldSubjects = mailSubject[kind];
		String[] oldBodies = mailBodies[kind];
		String[] oldBodyTable = bodyTable[kind];
		long[] oldTimes = timeTable[kind];
		byte[] oldMailFlags = mailFlags[kind];
		byte[] oldDbBytes = dbBytes;
		String[] oldFrom = mailFrom;
		String[] oldTitle = mailTitle;
		String[][] oldExtraA = extraA;
		String[][] oldAltTextRows = altTextRows;
		int[] oldCountList = countList;
		short[][][] oldBattleSlots = battleSlots;
		int[] oldAltPartCounts = altPartCounts;
		short[][][] oldAltPartShapes = altPartShapes;
		short[][][] oldEnemyLoseStats = enemyLoseStats;
		String[] oldExtraH = extraH;
		String[][] oldExtraI = extraI;
		String[] oldDetailTexts = detailTexts;
		initMailArrays(kind);
		int length = ids.length;
		// At most 50 entries are kept, and any extra ids from the server are dropped.
		if (length > 50) {
			length = 50;
		}
		for (int i = 0; i < length; i++) {
			idTable[kind][i] = ids[i];
			flagTable[kind][i] = types[i];
			mailSubject[kind][i] = titles[i];
			mailBodies[kind][i] = froms[i];
			timeTable[kind][i] = times[i];
			mailFlags[kind][i] = tabs[i];
			// keep the details already loaded for a mail that was listed before
			for (int j = 0; j < oldIds.length; j++) {
				if (idTable[kind][i] == oldIds[j]) {
					mailTime[kind][i] = oldMailTime[j];
					bodyTable[kind][i] = oldBodyTable[j];
					if (kind == 0) {
						dbBytes[i] = oldDbBytes[j];
						mailFrom[i] = oldFrom[j];
						mailTitle[i] = oldTitle[j];
						extraA[i] = oldExtraA[j];
						altTextRows[i] = oldAltTextRows[j];
						countList[i] = oldCountList[j];
						battleSlots[i] = oldBattleSlots[j];
						altPartCounts[i] = oldAltPartCounts[j];
						altPartShapes[i] = oldAltPartShapes[j];
						enemyLoseStats[i] = oldEnemyLoseStats[j];
						extraH[i] = oldExtraH[j];
						extraI[i] = oldExtraI[j];
						detailTexts[i] = oldDetailTexts[j];
					}
					break;
				}
			}
		}
		// When not merging, the free slots after the new entries take the old list from its start.
		// For example, 3 new mails fill slots 0 to 2, and old entries 0 to 46 fill slots 3 to 49.
		if (!merge) {
			// fill the remaining slots with the previous list
			int j = 0;
			for (; length < 50; length++) {
				idTable[kind][length] = oldIds[j];
				flagTable[kind][length] = oldFlags[j];
				mailTime[kind][length] = oldMailTime[j];
				mailSubject[kind][length] = oldSubjects[j];
				mailBodies[kind][length] = oldBodies[j];
				bodyTable[kind][length] = oldBodyTable[j];
				timeTable[kind][length] = oldTimes[j];
				mailFlags[kind][length] = oldMailFlags[j];
				if (kind == 0) {
					dbBytes[length] = oldDbBytes[j];
					mailFrom[length] = oldFrom[j];
					mailTitle[length] = oldTitle[j];
					extraA[length] = oldExtraA[j];
					altTextRows[length] = oldAltTextRows[j];
					countList[length] = oldCountList[j];
					battleSlots[length] = oldBattleSlots[j];
					altPartCounts[length] = oldAltPartCounts[j];
					altPartShapes[length] = oldAltPartShapes[j];
					enemyLoseStats[length] = oldEnemyLoseStats[j];
					extraH[length] = oldExtraH[j];
					extraI[length] = oldExtraI[j];
					detailTexts[length] = oldDetailTexts[j];
				}
				j++;
			}
		}
	}

	public static void setDetailRequest(boolean requested, long id) {
		detailRequested = requested;
		selectedItemId = id;
	}

	static void showFaqMenu(String[] m, byte idleValue) {
		if (m != null && m.length >= 0) {
			int width = 0;
			for (int i = 0; i < m.length; i++) {
				width = ScriptMath.max(width, ScriptGraphics.getTextWidth(m[i]));
			}
			// The menu is never narrower than the paging buttons plus 20.
			width = ScriptMath.max(width, buttonWidth + 20);
			int height = TipDialog.getLineHeightSafe(8);
			// The box holds one row per entry plus the back row. Each row is height + 5 tall, with
			// 10 pixels of padding at the top and bottom. For example, with 2 entries and height
			// 20, the box is 3*25+20 = 95 high and centred on the screen.
			menuBounds = new int[] { (ScriptUtil.getScreenWidth() - width - 20) / 2,
					(ScriptUtil.getScreenHeight() - (height + 5) * (m.length + 1) - 20) / 2, width + 20,
					(height + 5) * (m.length + 1) + 20 };
			selectedButtonIndex = -1;
			activeButtonIndex = true;
			// Any old group is removed first so that reopening the menu does not stack duplicate
			// buttons.
			ItemGroups.removeGroup("ChooseFAQ", true);
			ItemGroups.addGroup("ChooseFAQ");
			// Command 0 is always the back button, placed at the bottom. Entries 1 to n map to
			// m[0] to m[n-1] from the top down.
			CommandBuffer.addCommandWithText("ChooseFAQ" + "name" + 0, 7, -1, -1,
					TextLoader.getText(2606, "di_\u8fd4\u56de", (String[][]) null), width);
			ItemGroups.addPositionedItem("ChooseFAQ", "ChooseFAQ" + "name" + 0, menuBounds[0] + (menuBounds[2] - width) / 2, menuBounds[1] + menuBounds[3] - 10 - height);
			for (int i = 1; i <= m.length; i++) {
				CommandBuffer.addCommandWithText("ChooseFAQ" + "name" + i, 7, -1, -1, m[i - 1], width);
				ItemGroups.addPositionedItem("ChooseFAQ", "ChooseFAQ" + "name" + i, menuBounds[0] + (menuBounds[2] - width) / 2, menuBounds[1] + 10 + (i - 1) * (height + 5));
			}
			battleStage = idleValue;
		}
	}

	public static void setNameTables(String[] itemNames, byte[] dataBytes,
			byte[] itemLevels, String[] csList) {
		MailPanel.itemNames = itemNames;
		MailPanel.dataBytes = dataBytes;
		MailPanel.itemLevels = itemLevels;
		MailPanel.csList = csList;
	}
}
