package valneRen.game;

import scriptAPI.api.ScriptGraphics;
import scriptAPI.api.ScriptResourceApi;
import scriptAPI.api.ScriptSystem;
import scriptAPI.api.ScriptUtil;
import valneRen.data.Role;
import valneRen.data.ScenarioTable;
import valneRen.data.TextLoader;
import valneRen.game.comUI.CommandBuffer;
import valneRen.game.comUI.ItemGroups;
import valneRen.game.comUI.ListManager;

public class ClanManaFlow {

	// ---- 常量 ----
	static int m_manaWindowSpace = TipDialog.getFrameWidth(8);
	final static byte MODE_INVITE = 10;
	final static byte MODE_ITEM = 6;
	final static byte MODE_GIFT = 11;
	final static byte MODE_SHOP = 9;
	final static byte MODE_STORE = 19;
	final static byte MODE_CRAFT = 18;
	final static byte MODE_BUY = 15;
	final static byte MODE_MAIL = 8;
	final static byte MODE_VIEW = 20;
	final static byte MODE_REPAIR = 17;
	final static byte MODE_LIST = 13;
	static byte mode_state;
	final static byte MODE_CONFIRM = 3;

	public static byte kingState;

	static byte nextState;
	static int applyChoice;
	static byte action;
	static byte pendingChoice;

	public static boolean kingReady;
	static boolean cancelFlag;

	final static int lineHeight = ScriptGraphics.getLineHeight();
	final static int screenWidth = ScriptUtil.getScreenWidth();

	static byte applyState;

	static short[] bounds2;
	static final byte STATE_FIND_KING = 6;

	static int bufferIntA;

	// ---- 状态常量 ----
	final static byte STATE_MENU = 8;

	static int inputIndex;

	static String currentName;

	static byte broState;
	static short[] bufferShortsB;

	static boolean chatVisible;

	static String brotherName = "";
	public static long[] brotherIds;

	static byte broIndex;

	public static void openBrotherPanel() {
		final String[] ss = { "", "", "", "", "", "", "" };
		ItemGroups.removeGroup("brother", true);
		CommandBuffer.addCommandWithText(ss[0], 8, 3126, 3126, "", bottomPad);
		CommandBuffer.addCommandWithText(ss[1], 8, 3115, 3115, "", bottomPad);
		CommandBuffer.addCommandWithText(ss[2], 8, 2881, 2881, "", bottomPad);
		CommandBuffer.addCommandWithText(ss[3], 8, 3108, 3108, "", bottomPad);
		CommandBuffer.addCommandWithText(ss[5], 8, -1, -1, "", bottomPad + 30);
		CommandBuffer.addCommandWithText(ss[6], 8, 3680, 3680, "", bottomPad + 30);
		CommandBuffer.addCommandWithText(ss[4], 8, 3303, 3303, "", bottomPad);
		ItemGroups.addGroup("brother");
		if (brotherIds == null || brotherIds.length == 0) {
			inputIndex = (int) bounds2[3];
			final int n = (inputIndex / 2 - m_manaWindowSpace * 2) / 3;
			TipDialog.getCharWidth(5);
			ItemGroups.addPositionedItem("brother", ss[5],
					(screenWidth - 10 - bottomPad) / 2, bufferShortsB[1] + n + TipDialog.getFrameWidth(4));
			ItemGroups.addPositionedItem("brother", ss[6],
					(screenWidth - 10 - bottomPad) / 2, n * 2 + bufferShortsB[1]
							+ TipDialog.getFrameWidth(4) + m_manaWindowSpace);
			ItemGroups.addPositionedItem("brother", ss[4], bufferShortsB[0],
					bufferShortsB[1] + bufferShortsB[3] + 3);
		} else {
			inputIndex = (int) (bounds2[3] - 10 - m_manaWindowSpace * 2);
			ItemGroups.addPositionedItem("brother", ss[0],
					(screenWidth - bottomPad * 2 - 5) / 2,
					bounds2[1] + bounds2[3] - m_manaWindowSpace * 2 - 5);
			ItemGroups.addPositionedItem("brother", ss[1],
					5 + bottomPad + (screenWidth - bottomPad * 2 - 5) / 2,
					bounds2[1] + bounds2[3] - m_manaWindowSpace * 2 - 5);
			ItemGroups.addPositionedItem("brother", ss[2],
					(screenWidth - bottomPad * 2 - 5) / 2,
					bufferShortsB[1] + bufferShortsB[3] - m_manaWindowSpace - 5);
			ItemGroups.addPositionedItem("brother", ss[3],
					5 + bottomPad + (screenWidth - bottomPad * 2 - 5) / 2,
					bufferShortsB[1] + bufferShortsB[3] - m_manaWindowSpace - 5);
			ItemGroups.addPositionedItem("brother", ss[4], bufferShortsB[0],
					bufferShortsB[1] + bufferShortsB[3] + 3);
		}
		ListManager.removeList("brother");
		if (ListManager.addList("brother", new short[] { bounds2[0], bounds2[1], bounds2[2], (short) inputIndex }) == 0
				&& brotherIds != null) {
			for (int i = 0; i < brotherIds.length; ++i) {
				ListManager.appendItem("brother", 30);
			}
		}
		brotherState = 1;
	}

	public static int handleBrotherInput() {
		if (brotherState == 1 && bufferIntA == 0) {
			final byte selectedIndex = ItemGroups.getSelectedIndex("brother");
			if (ScriptSystem.hasState(2) && selectedIndex == ItemGroups.getFreeItemSlot("brother") - 1) {
				ScriptSystem.resetCounters();
				return 1;
			}
			if (ScriptSystem.hasState(1) && selectedIndex == 0) {
				brotherState = 0;
				ScriptSystem.resetCounters();
			}
		}
		if (ScriptSystem.hasState(131072)) {
			chatText = "bro_wantbro";
			ItemGroups.setSelectedIndex("brother", 4);
			if (brotherIds == null || brotherIds.length == 0) {
				ItemGroups.setSelectedIndex("brother", 2);
			}
			TipDialog.resetTimer();
			ScriptSystem.resetCounters();
			brotherState = 1;
			bufferIntA = 0;
			if (brotherIds == null || brotherIds.length == 0) {
				return -1;
			}
		}
		final String moveSelection = ItemGroups.moveSelection("brother", (brotherState == 1 && bufferIntA == 0) ? 3 : 2);
		if (moveSelection.endsWith("2")) {
			chatText = moveSelection.substring(0, moveSelection.length() - 1);
			runBrotherAction();
		} else if (moveSelection.endsWith("1")) {
			chatText = moveSelection.substring(0, moveSelection.length() - 1);
			return 0;
		}
		int n = ListManager.updateInput("brother", (brotherState == 0 && bufferIntA == 0) ? 3 : 2);
		if (ListManager.getItemCount("brother") <= 0 && brotherState == 0 && bufferIntA == 0) {
			brotherState = 1;
		} else if (n == ListManager.getItemCount("brother") && brotherState == 0 && bufferIntA == 0) {
			brotherState = 1;
			ScriptSystem.resetCounters();
		} else if (n <= -100) {
			brotherState = 0;
			return 0;
		} else if (n >= 10000) {
			runBrotherAction();
		}
		if (chatVisible) {
			TipDialog.enableGlass();
		}
		return -1;
	}

	public static void runBrotherAction() {
		if (brotherState == 0) {
			runAction(8);
			bufferByte = 6;
		} else if (brotherState == 1) {
			final String[] ss = { "", "", "", "", "", "", "" };
			if (chatText.equals(ss[0])) {
				runAction(0);
				bufferByte = 6;
			} else if (chatText.equals(ss[1])) {
				TipDialog.showTip(TextLoader.getText(68, "", (String[][]) null));
			} else if (chatText.equals(ss[2])) {
				runAction(4);
				bufferByte = 6;
			} else if (chatText.equals(ss[3])) {
				runAction(6);
				bufferByte = 6;
			} else if (chatText.equals(ss[4])) {
				runAction(10);
				bufferByte = 6;
			} else if (chatText.equals(ss[5])) {
				runAction(4);
				bufferByte = 6;
			} else if (chatText.equals(ss[6])) {
				BattleScreen.flushPending = true;
				if (BattleScreen.itemNames == null || BattleScreen.itemNames[7] == null) {
					TipDialog.showPopup(TextLoader.getText(53, "", (String[][]) null));
					BattleScreen.requestUseItem((byte) 7);
				} else {
					bufferByte = 6;
					runAction(13);
				}
			}
		}
	}

	public static void drawBrotherList() {
		ItemGroups.drawGroup("brother", brotherState == 1 && bufferIntA == 0, false);
		final short n = ListManager.getStats("brother")[0];
		final short n2 = ListManager.getStats("brother")[1];
		final short n3 = ListManager.getStats("brother")[2];
		final short n4 = ListManager.getStats("brother")[3];
		if (ListManager.getItemCount("brother") > 0 && !kingReady) {
			ListManager.drawList("brother", n + n3, n2, n4);
			final int n5 = ListManager.getStats("brother")[5] / ListManager.getItemCount("brother") - 3;
			final short n6 = ListManager.getStats("brother")[4];
			final int[] clip = ScriptGraphics.getClip();
			ScriptGraphics.setClip(n, n2 - 3, n3, (int) n4);
			for (int i = 0; i < ListManager.getItemCount("brother"); ++i) {
				final int itemOffset = ListManager.itemOffset("brother", i);
				if (itemOffset + n5 - n6 > 0) {
					if (itemOffset - n6 <= n4) {
						final boolean b = ListManager.getCursor("brother") == i && brotherState == 0 && bufferIntA == 0;
						TipDialog.drawPanel(5, n, n2 + itemOffset - n6, n3, n5);
						final int n7 = n2 - n6 + itemOffset;
						final String nameById = ScenarioTable.getNameById(4, brotherIds[i]);
						final String altNameById = ScenarioTable.getAltNameById(4, brotherIds[i]);
						final int subtypeById = ScenarioTable.getSubtypeById(4, brotherIds[i]);
						final String string = "  " + ((ScenarioTable.getTypeById(4, brotherIds[i]) == 0)
								? TextLoader.getText(222, "", (String[][]) null)
								: TextLoader.getText(221, "", (String[][]) null)) + " (" + altNameById
								+ " " + TextLoader.getText(2267, "",
										new String[][] { { "", "" + subtypeById } })
								+ ")";
						TipDialog.drawTextOutlined(nameById, n + 5, n7 + (n5 - lineHeight) / 2,
								8321219, 0, 0);
						TipDialog.drawTextOutlined(string,
								n + 15 - 5 + ScriptGraphics.getTextWidth(nameById),
								n7 + (n5 - lineHeight) / 2, 3381657, 0, 0);
						if (b) {
							TipDialog.drawPanel(3, n - 2, n7 - 3, n3 + 4, n5 + 6);
						}
					}
				}
			}
			ScriptGraphics.setClip(clip[0], clip[1], clip[2], clip[3]);
		} else {
			final int charWidth = TipDialog.getCharWidth(5);
			final int iconHeight = TipDialog.getIconHeight(5);
			final int imageWidth = ScriptResourceApi.getImageWidth(2882, 0);
			final int imageHeight = ScriptResourceApi.getImageHeight(2882, 0);
			final int n8 = (bottomPad + 30) - (imageWidth + 3 + charWidth * 2 + 4);
			final int n9 = (inputIndex / 2 - m_manaWindowSpace * 2) / 3 + m_manaWindowSpace;
			ScriptResourceApi.drawImage(2882, (screenWidth - 10 - bottomPad + n8) / 2,
					bufferShortsB[1] + n9 + (m_manaWindowSpace - imageHeight) / 2, 0);
			TipDialog.drawIcon(14, 5, (screenWidth - 10 - bottomPad + n8) / 2 + imageWidth + 3,
					bufferShortsB[1] + n9 + (m_manaWindowSpace - iconHeight) / 2);
			TipDialog.drawNumberAt(5, ScenarioTable.getVariant(), -1,
					(screenWidth - 10 - bottomPad + n8) / 2 + imageWidth + 3 + charWidth + 2,
					bufferShortsB[1] + n9 + (m_manaWindowSpace - iconHeight) / 2, true);
			TipDialog.drawIcon(15, 5, (screenWidth - 10 - bottomPad + n8) / 2 + imageWidth + 3 + charWidth * 2 + 4,
					bufferShortsB[1] + n9 + (m_manaWindowSpace - iconHeight) / 2);
			final int n10 = inputIndex / 2 / 2;
			TipDialog.drawPanel(5, n, n2 + n10 * 2, n3, inputIndex / 2);
			TipDialog.drawTextOutlined(chatVisible ?
					TextLoader.getText(219, "", (String[][]) null) :
					TextLoader.getText(1070, "", (String[][]) null),
					n + 5, n2 + n10 * 2, 8321219, 0, 0);
		}
	}

	public static int updateMenuState() {
		if (action == 0) {
			final int pollMainChoice = pollMainChoice();
			if (pollMainChoice == 0) {
				return 0;
			}
			if (pollMainChoice == 1) {
				if (brotherName.equals("")) {
					TipDialog.showTip(TextLoader.getText(1065, "", (String[][]) null));
					bufferByte = 0;
				} else {
					if (!messageText.equals("")) {
						MailPanel.sendMessage(3, "", brotherName, messageText);
						return 0;
					}
					TipDialog.showTip(TextLoader.getText(1066, "", (String[][]) null));
					bufferByte = 0;
				}
			}
		} else {
			if (action == 2) {
				return pollSecondChoice();
			}
			if (action == 4) {
				final int pollSecondaryChoice = handleTradeInput();
				if (pollSecondaryChoice == 0) {
					return 0;
				}
				if (pollSecondaryChoice == 1) {
					if (broSlots != null && broSlots[2] != null && broSlots[2].length > 0) {
						nextState = 10;
						TipDialog.showTipWithType(TextLoader.getText(1054, "", (String[][]) null), 0);
						action = 9;
					} else {
						TipDialog.showTip(TextLoader.getText(2126, "", (String[][]) null));
					}
				} else if (pollSecondaryChoice == 2) {
					broIndex = 2;
					if (broSlots != null && broSlots[broIndex] != null && broSlots[broIndex].length > 0) {
						final int cursor = ListManager.getCursor("");
						action = 8;
						sendTargetRole(broSlots[2][cursor], null);
						TipDialog.showPopup(TextLoader.getText(2100, "", (String[][]) null));
						setMode(1);
					}
				}
			} else if (action == 6) {
				final int pollTipAndClose = TipDialog.pollTipAndClose();
				if (pollTipAndClose == 0) {
					sendActBrotherCtrl(-1L, Role.getName(), 2);
					TipDialog.showPopup(TextLoader.getText(1073, "", (String[][]) null));
					return 0;
				}
				if (pollTipAndClose == 1) {
					return 0;
				}
			} else if (action == 8) {
				final int pollConfirmChoice = pollConfirmChoice();
				if (pollConfirmChoice == 0) {
					return 0;
				}
				if (pollConfirmChoice == -1) {
					cancelPending();
				} else if (pollConfirmChoice == 1) {
					final int updateSubState = updateSubState();
					if (updateSubState == 0) {
						if (defaultMode == 0) {
							return 0;
						}
						action = 4;
						showBroMana(2);
					} else if (updateSubState == 1) {
						sendActBrotherCtrl(broSlots[2][ListManager.getCursor("")], null, 1);
						TipDialog.showPopup(TextLoader.getText(1074, "", (String[][]) null));
						action = 4;
						showBroMana(2);
					} else if (updateSubState == 2) {
						TipDialog.showTipWithType(
								TextLoader.getText(1075, "", new String[][] { { "", currentName } }), 0);
						action = 9;
						nextState = 3;
					}
				}
			} else if (action == 9) {
				final int pollTipAndClose2 = TipDialog.pollTipAndClose();
				if (pollTipAndClose2 == 0) {
					final int cursor2 = ListManager.getCursor("");
					sendActBrotherCtrl(broSlots[2][cursor2], null, nextState);
					action = 4;
					showBroMana(2);
				} else if (pollTipAndClose2 == 1) {
					if (nextState == 3) {
						drawKingPanel(defaultMode);
						action = 8;
					} else {
						action = 4;
						showBroMana(2);
					}
				}
			} else if (action == 10) {
				final int pollConfirmChoice2 = pollConfirmChoice();
				if (pollConfirmChoice2 == 0) {
					final int updateFindKing = updateFindKing();
					if (updateFindKing == 0) {
						return 0;
					}
					if (updateFindKing == 1) {
						if (getKingName().equals("")) {
							TipDialog.showTip(TextLoader.getText(1061, "", (String[][]) null));
						} else if (getKingName().equals(Role.getName())) {
							TipDialog.showTip(TextLoader.getText(1076, "", (String[][]) null));
							bufferByte = 0;
							openBrotherPanel();
						} else {
							cancelFlag = true;
							sendTargetRole(-1L, getKingName());
							TipDialog.showPopup(TextLoader.getText(2100, "", (String[][]) null));
							setMode(0);
						}
					}
				} else if (pollConfirmChoice2 == -1) {
					cancelFlag = false;
					cancelPending();
				} else if (pollConfirmChoice2 == 1) {
					runAction(11);
				}
			} else if (action == 11) {
				if (updateSubState() == 0) {
					return 0;
				}
			} else if (action == 12) {
				if (TipDialog.pollTipAndClose() == 0) {
					return 0;
				}
			} else if (action == 13) {
				return BattleScreen.pollIlluChoice();
			}
		}
		return -1;
	}

	public static void drawMenuState() {
		if (action == 0) {
			updateMainMenu();
		} else if (action == 2) {
			drawSecondPanel();
		} else if (action == 4) {
			drawItemList();
		} else if (action == 6) {
			TipDialog.drawTipDialog();
		} else if (action == 8) {
			if (pollConfirmChoice() == 1) {
				dispatchPage();
			}
		} else if (action == 9) {
			TipDialog.drawTipDialog();
		} else if (action == 10) {
			drawFindKing();
		} else if (action == 11) {
			dispatchPage();
		} else if (action == 12) {
			TipDialog.drawTipDialog();
		} else if (action == 13) {
			BattleScreen.drawIlluPanel();
		}
	}

	public static int handleTradeInput() {
		byte b = -1;
		int n = TipDialog.getTipState();
		if (n == 0) {
			if (broState == 1) {
				final byte selectedIndex = ItemGroups.getSelectedIndex("");
				if (ScriptSystem.hasState(1) && selectedIndex == 0) {
					broState = 0;
					ScriptSystem.resetCounters();
				}
			}
			if (ScriptSystem.hasState(131072)) {
				broState = 1;
				TipDialog.resetTimer();
				ItemGroups.setSelectedIndex("", 0);
				ScriptSystem.resetCounters();
			} else if (ScriptSystem.hasState(262144)) {
				broState = 1;
				TipDialog.resetTimer();
				ItemGroups.setSelectedIndex("", ItemGroups.getFreeItemSlot("") - 1);
				ScriptSystem.resetCounters();
			}
			final String moveSelection = ItemGroups.moveSelection("", (broState == 1) ? 3 : 2);
			if (moveSelection.endsWith("2")) {
				n = 2;
			} else if (moveSelection.endsWith("1")) {
				broState = 1;
			}
			final int n2 = ListManager.updateInput("", (broState == 0) ? 3 : 2);
			if (ListManager.getItemCount("") <= 0 && broState == 0) {
				broState = 1;
			} else if (n2 == ListManager.getItemCount("") && broState == 0) {
				broState = 1;
				ScriptSystem.resetCounters();
			} else if (n2 <= -100) {
				broState = 0;
			} else if (n2 >= 10000) {
				broState = 0;
				n = 2;
			}
		}
		if (chatOpened) {
			TipDialog.enableGlass();
		}
		if (n == 2) {
			if (broState == 0) {
				b = 2;
			} else if (broState == 1) {
				final byte selectedIndex2 = ItemGroups.getSelectedIndex("");
				if (selectedIndex2 == 1) {
					ItemGroups.removeGroup("", true);
					ListManager.removeList("");
					b = 0;
				} else if (selectedIndex2 == 0) {
					b = 1;
				}
			}
		}
		return b;
	}

	public static void drawItemList() {
		final byte n = broIndex;
		final short[] array = { 2854, 2900, 2882 };
		BattleScreen.showNoticeById(array[n]);
		ItemGroups.drawGroup("", broState == 1, false);
		final short n2 = ListManager.getStats("")[0];
		final short n3 = ListManager.getStats("")[1];
		final short n4 = ListManager.getStats("")[2];
		final short n5 = ListManager.getStats("")[3];
		if (ListManager.getItemCount("") > 0 && !chatOpened) {
			ListManager.drawList("", n2 + n4, n3, n5);
			final int n6 = ListManager.getStats("")[5] / ListManager.getItemCount("") - 3;
			final short n7 = ListManager.getStats("")[4];
			final int[] clip = ScriptGraphics.getClip();
			ScriptGraphics.setClip(n2, n3 - 3, n4, (int) n5);
			try {
				for (int i = 0; i < ListManager.getItemCount(""); ++i) {
					final int itemOffset = ListManager.itemOffset("", i);
					if (itemOffset + n6 - n7 > 0) {
						if (itemOffset - n7 <= n5) {
							final boolean b = ListManager.getCursor("") == i && broState == 0;
							TipDialog.drawPanel(5, n2, n3 + itemOffset - n7, n4, n6);
							final int n8 = n3 - n7 + itemOffset;
							final String s = cachedNames[broIndex][i];
							final String s2 = cachedAltNames[broIndex][i];
							final byte b2 = cachedBytes[broIndex][i];
							final String string = "  " + ((itemKinds[broIndex][i] == 0)
									? TextLoader.getText(222, "", (String[][]) null)
									: TextLoader.getText(221, "", (String[][]) null)) + " (" + s2
									+ " " + TextLoader.getText(2267, "",
											new String[][] { { "", "" + b2 } })
									+ ")";
							TipDialog.drawTextOutlined(s, n2 + 5, n8 + (n6 - lineHeight) / 2,
									8321219, 0, 0);
							TipDialog.drawTextOutlined(string,
									n2 + 15 - 5 + ScriptGraphics.getTextWidth(s),
									n8 + (n6 - lineHeight) / 2, 3381657, 0, 0);
							if (b) {
								TipDialog.drawPanel(3, n2 - 2, n8 - 3, n4 + 4, n6 + 6);
							}
						}
					}
				}
			} catch (Exception ex) {
			}
			ScriptGraphics.setClip(clip[0], clip[1], clip[2], clip[3]);
		} else {
			TipDialog.drawPanel(5, n2, n3, n4, n5);
			TipDialog.drawTextOutlined(chatOpened ?
					TextLoader.getText(219, "", (String[][]) null) :
					TextLoader.getText(5, "", (String[][]) null),
					n2 + 5, n3 + 10, 8321219, 0, 0);
		}
	}

	// ---- 静态字段 ----
	static int bottomPad = margin * 2 + 60;
	static byte[][] cachedBytes;
	static String[][] cachedNames;
	static String[][] cachedAltNames;
	static byte[][] itemKinds;
	static String chatText;
	static String messageText = "";
	static byte defaultMode;
	static String selectedName;
	static long[][] broSlots;
	static byte brotherState;
	static byte bufferByte;
	static boolean chatOpened;
}
