package valneRen.game;

import scriptAPI.api.DataStore;
import scriptAPI.api.ScriptGraphics;
import scriptAPI.api.ScriptResourceApi;
import scriptAPI.api.ScriptSystem;
import scriptAPI.api.ScriptUtil;
import valneRen.SceneManager;
import valneRen.data.GeneralCache;
import valneRen.data.RoleTable;
import valneRen.data.TextLoader;
import valneRen.game.channel.ShareChannel;
import valneRen.game.comUI.ItemGroups;
import valneRen.game.comUI.ListManager;
import valneRen.game.comUI.TabBar;

public class ProfileSync {

	/**
	 * The general arrays run in parallel and are all indexed by selectedIndex2.
	 */
	public static long[] generalIds;
	static String[] generalTitles;
	static String[] generalNames3;
	static short[] portraitIds;
	static byte[] attrFlags;
	static short[][] iconTable;
	static short[] recruitData;
	static final int screenWidth = ScriptUtil.getScreenWidth();
	static final int lineHeight = ScriptGraphics.getLineHeight();
	/**
	 * Scales with screen width. A 480-pixel screen gives 480*3/240 = 6.
	 */
	static int unitSize = screenWidth * 3 / 240;
	/**
	 * A 640-pixel screen height gives 640*3/320 = 6.
	 */
	static int rowGap = screenHeight * 3 / 320;
	static boolean expanded;
	static byte lastMode = 0;
	static short generalIconId, iconSpriteA, iconSpriteB, iconSpriteC,
			iconSpriteD, iconSpriteE, closeIconId, panelIconId, infoTitleIconId;

	static int growState = 0;
	static int selectedIndex2;
	static int busyState;

	public static final byte STATE_IDLE = 0;

	static {
		generalIconId = 2126;
		iconSpriteA = 2759;
		iconSpriteB = 2762;
		iconSpriteC = 2578;
		iconSpriteD = 2757;
		iconSpriteE = 2746;

		closeIconId = 2742;

		panelIconId = 2747;

		infoTitleIconId = 2758;
	}

	static int cursor = 2;
	static int autoAssignFlag;
	static short[] barRect = new short[4];
	static short[] panelRect = new short[4];
	static short[] outerBounds = new short[4];
	static short[] buttonBoundsA = new short[4];
	static short[] buttonBoundsC = new short[4];
	static short[] buttonBoundsB = new short[4];
	static short[] buttonBoundsD = new short[4];
	static short[] equipButtonBounds = new short[4];
	static short[] buttonBoundsF = new short[4];
	static short[][][] frameSetsA = new short[10][][];
	static short[][][] frameSetsB = new short[10][][];
	static short[][] generalIconsC = new short[10][];
	static String[] attrNames;
	static final String itemlistRecruitKey = "itemlist_recruit";
	static final byte ACTION_BACK = 8;

	static final byte ACTION_ID_17 = 17;
	static final byte ACTION_ID_18 = 18;

	static final byte ACTION_CONFIRM = 11;
	static final byte ACTION_ID_20 = 20;
	static final byte ACTION_ID_22 = 22;
	static final byte ACTION_ID_23 = 23;

	static final byte ACTION_ID_24 = 24;

	static final byte ACTION_ID_27 = 27;

	static byte pendingAction;

	static String attributeListKey = "Itemlist_attribute";

	static int loadedFlag = 0;
	static int[] columnOffsets;
	static int scrollOffset;
	static int pageIndex;
	static long fiefId;
	static int recruitIndex;
	static byte growMode = 0;
	static byte detailState;
	static int extraValue;
	static long coinRate;
	static long pendingRoleKeyB;
	static boolean dialogPending;
	static short roleAttack;
	static short roleDefense;
	static short costTotal;
	static short bravePassCount;
	static short costId;
	static boolean roleFlag;
	static byte modeFlag;
	static byte growFlag = 0;
	static String[] inputNames = { "bInput2" };
	static String[] inputValues = { "" };

	/**
	 * Lays out the attribute tab. Slots 0, 1 and 5 to 9 only get zero-filled one-cell frames, slot
	 * 2 is the free-points control, and slots 3 to 5 hold two image cells each.
	 */
	static void initLayout() {
		int rowY = outerBounds[1] + 5;
		int rowX = outerBounds[0] + 5;

		frameSetsA[0] = new short[1][2];
		frameSetsB[0] = new short[1][2];
		generalIconsC[0] = new short[1];

		frameSetsA[1] = new short[1][2];
		frameSetsB[1] = new short[1][2];
		generalIconsC[1] = new short[1];

		for (int slot = 5; slot < 10; slot++) {
			frameSetsA[slot] = new short[1][2];
			frameSetsB[slot] = new short[1][2];
			generalIconsC[slot] = new short[1];
		}

		rowY = outerBounds[1] + 5;
		int rowY2 = lineHeight * 2 + rowY;

		String sampleText = TextLoader.getText(405, "di_可配点数",
				(String[][]) null) + "100";
		// The control starts after the label text plus "100", so there is room for a three-digit
		// value.
		int valueX = outerBounds[0] + 5 + ScriptGraphics.getTextWidth(sampleText);

		frameSetsA[2] = new short[1][2];
		frameSetsB[2] = new short[1][2];
		generalIconsC[2] = new short[1];

		frameSetsA[2][0][0] = (short) valueX;
		frameSetsA[2][0][1] = (short) rowY2;
		// On a 240-pixel-wide screen unitSize is 3, so this width is 3*2+40 = 46.
		frameSetsB[2][0][0] = (short) (unitSize * 2 + 40);
		frameSetsB[2][0][1] = (short) TipDialog.getButtonHeight(8);
		generalIconsC[2][0] = buttonIcons[5][0];

		rowY2 = BattleScreen.lineSpacing + 5 + rowY2;

		for (int group = 3; group < 6; group++) {

			frameSetsA[group] = new short[2][2];
			frameSetsB[group] = new short[2][2];
			generalIconsC[group] = new short[2];
			for (int cell = 0; cell < frameSetsA[group].length; cell++) {
				// Cells sit side by side with a 5-pixel gap: cell 1 starts at valueX plus the
				// image width plus 5.
				frameSetsA[group][cell][0] = (short) ((ScriptResourceApi.getImageWidth(2089, 0) + 5) * cell
						+ valueX);
				// Group 3 starts four rows of (fontHeight+3) below the top, and each later group
				// is two rows further down. With fontHeight 12 that gives offsets of 63, 93 and
				// 123.
				frameSetsA[group][cell][1] = (short) (outerBounds[1]
						+ (BattleScreen.fontHeight + 3) * 4 + (group - 3)
						* 2 * (BattleScreen.fontHeight + 3) + 3);
				frameSetsB[group][cell][0] = (short) ScriptResourceApi.getImageWidth(2089, 0);
				frameSetsB[group][cell][1] = (short) ScriptResourceApi.getImageHeight(2089, 0);
			}
		}

		// lastMode 2 gets two more list rows.
		int rowCount = (lastMode == 2 ? 12 : 10);
		short itemH2 = (short) (outerBounds[3] - 10);
		short[] bounds = { outerBounds[0], outerBounds[1], outerBounds[2],
				itemH2 };
		// The old list is removed first so that rebuilding does not keep stale rows. Items are
		// appended only when addList returns 0.
		ListManager.removeList(attributeListKey);
		if (ListManager.addList(attributeListKey, bounds) == 0) {
			for (int item = 0; item < rowCount; item++) {
				// the third row is twice as tall
				if (item == 2) {
					ListManager.appendItem(attributeListKey,
							BattleScreen.fontHeight * 4 / 2);
				} else {
					ListManager.appendItem(attributeListKey,
							BattleScreen.fontHeight);
				}

			}
		}

		scrollOffset = 0;
		// generalIds[selectedIndex2] must be a valid entry here. The lookup uses cityKind, while
		// the drawing code uses kind 0.
		loadedFlag = GeneralCache.getFreePoints(cityKind,
				GeneralCache.indexOf(cityKind, generalIds[selectedIndex2]));
		columnOffsets = new int[] { 0, 0, 0 };
	}

	/**
	 * Parses a reply that is read field by field in a fixed order. A status byte of 1 shows the
	 * not-found dialog on page 26. Any other status is followed by the title, rarity, an ignored
	 * short, attack, defense, cost, cost total, brave pass count and a flag, and then page 28
	 * opens.
	 */
	public static void selectRole(String roleName) {
		TipDialog.visible = false;

		String text = null;
		if (DataStore.readByte2(roleName) == 1) {
			BattleScreen.flushPending = true;

			text = TextLoader.getText(1331, "di_未找到名将", (String[][]) null);
			currentPage = 26;

			RoleManager.showDialog(text, (short) 0, null, null,
					(short) 2860, false);
		} else {
			text = DataStore.readUTF2(roleName);
			byte rarity = DataStore.readByte2(roleName);
			// This value is unused, but it must still be read so the fields after it line up.
			DataStore.readShort2(roleName);
			short attack = DataStore.readShort2(roleName);
			short defense = DataStore.readShort2(roleName);
			short cost = DataStore.readShort2(roleName);
			// This local shadows the field, so the field is assigned through the class name below.
			short costTotal = DataStore.readShort2(roleName);
			short bravePass = DataStore.readShort2(roleName);
			roleFlag = DataStore.readBoolean2(roleName);

			drawTitle = text;
			roleRarity = rarity;
			roleAttack = attack;
			roleDefense = defense;
			ProfileSync.costTotal = costTotal;
			bravePassCount = bravePass;
			ProfileSync.costId = cost;
			currentPage = 28;
			initInfoLayout();
		}
	}

	static byte currentPage = 0;
	static String drawTitle = null;
	static byte roleRarity = 0;

	static int exchangeResult = 0;

	static byte cityKind;

	/**
	 * Returns -1 to stay on this screen. It returns 0 only when cursor 5 is activated, or when
	 * busyState is negative and the input block is skipped.
	 */
	static int updateMenu() {
		int menuResult = 0;

		if (dialogPending) {
			if (BattleScreen.pollIlluChoice() == 0) {
				dialogPending = false;
			}
			menuResult = -1;
		} else {
			int tipState = TipDialog.getTipState();
			if (busyState >= 0) {
				boolean confirmed = false;
				if (tipState == 0) {

					if (autoAssignFlag == 3) {
						if (ScriptSystem.applyFlagsInverted(1, equipButtonBounds[0], equipButtonBounds[1],
								equipButtonBounds[2], equipButtonBounds[3])) {
							TipDialog.resetTimer();
							cursor = 2;
							ScriptSystem.resetCounters();
						}
					} else {
						if (autoAssignFlag != 4) {
							if (ScriptSystem.applyFlagsInverted(1,
									buttonBoundsD[0], buttonBoundsD[1], buttonBoundsD[2],
									buttonBoundsD[3])) {
								TipDialog.resetTimer();
								cursor = 2;
								ScriptSystem.resetCounters();
							} else if (ScriptSystem.applyFlagsInverted(1,
									buttonBoundsC[0], buttonBoundsC[1], buttonBoundsC[2],
									buttonBoundsC[3])) {
								TipDialog.resetTimer();
								cursor = 3;
								ScriptSystem.resetCounters();
							} else if (ScriptSystem.applyFlagsInverted(1,
									buttonBoundsB[0], buttonBoundsB[1], buttonBoundsB[2],
									buttonBoundsB[3])) {
								// Button B is not drawn in lastMode 2, so a tap on its area is
								// ignored.
								if (lastMode != 2) {
									TipDialog.resetTimer();
									cursor = 4;
									ScriptSystem.resetCounters();
								}
							}
						}
					}

					if (ScriptSystem.applyFlagsInverted(1, buttonBoundsA[0],
							buttonBoundsA[1], buttonBoundsA[2], buttonBoundsA[3])) {
						TipDialog.resetTimer();
						cursor = 0;
						ScriptSystem.resetCounters();
					} else if (ScriptSystem.applyFlagsInverted(1,
							buttonBoundsF[0], buttonBoundsF[1], buttonBoundsF[2], buttonBoundsF[3])) {
						StatePanel.stateTexts = -1;
						TipDialog.resetTimer();
						cursor = 5;
						ScriptSystem.resetCounters();
					} else if (ScriptSystem.hasState(262144)) {
						TipDialog.resetTimer();
						cursor = 5;
						ScriptSystem.resetCounters();
					} else if (ScriptSystem.hasState(131072)) {
						TipDialog.resetTimer();
						cursor = 2;
						ScriptSystem.resetCounters();
					} else {
						// Cursor 1 means focus is inside the tab content, so arrow keys do not
						// move between the buttons. Only tab 4 accepts confirm at cursor 1.
						if (cursor != 1) {
							// move between the buttons
							if (autoAssignFlag == 3) {
								// Tab 3 shows no buttons at cursors 3 and 4, so moving forward
								// from 2 jumps to 5 and moving back from 5 returns to 2.
								if (ScriptSystem.hasState(2)) {
									if (cursor == 2) {
										cursor = 5;
									} else if (cursor < 5) {
										cursor++;
									}
									ScriptSystem.resetCounters();
								} else if (ScriptSystem.hasState(1)) {
									if (cursor == 5) {
										cursor = 2;
									} else if (cursor > 0) {
										cursor--;
									}
									ScriptSystem.resetCounters();
								}
							} else if (autoAssignFlag == 4) {
								if (growFlag != 1) {
								}
								if (ScriptSystem.hasState(2)) {
									if (cursor == 0) {
										cursor = 1;
									}
									ScriptSystem.resetCounters();
								} else if (ScriptSystem.hasState(1)) {
									if (cursor == 5) {
										cursor = 1;
									}
									ScriptSystem.resetCounters();
								}
							} else {
								if (ScriptSystem.hasState(2)) {
									// In lastMode 2 the button at cursor 4 is not drawn, so
									// navigation skips it in both directions.
									if (lastMode == 2 && cursor == 3) {
										cursor = 5;
									} else if (cursor < 5) {
										cursor++;
									}
									ScriptSystem.resetCounters();
								} else if (ScriptSystem.hasState(1)) {
									if (lastMode == 2 && cursor == 5) {
										cursor = 3;
									} else if (cursor > 0) {
										cursor--;
									}
									ScriptSystem.resetCounters();
								}
							}

							if (ScriptSystem.hasState(65536)) {
								ScriptSystem.resetCounters();
								confirmed = true;
							}
						} else if (autoAssignFlag == 4 && ScriptSystem.hasState(65536)) {
							confirmed = true;
							ScriptSystem.resetCounters();
						}

						// The tab bar is read after the button input. A tab change resets the
						// cursor and rebuilds that tab's layout, and the new tab's input handler
						// does not run until the next frame.
						int prevMode = autoAssignFlag;
						TabBar.handleInput("general_labelname", 3);
						autoAssignFlag = TabBar.getSelectedIndex("general_labelname");
						int result = cursor;

						if (prevMode != autoAssignFlag) {
							cursor = 2; // reset cursor
							if (autoAssignFlag == 0) {
								initLayout();
							} else if (autoAssignFlag == 1) {
								showInfoPanel();
							} else if (autoAssignFlag == 2) {
								initSoldierLists();
							} else if (autoAssignFlag == 3) {
								initPanelRects();
							} else if (autoAssignFlag == 4) {
								cursor = 1;
								layoutSkillList();
							}
						} else {
							if (autoAssignFlag == 0) {
								result = processTouch();
							} else if (autoAssignFlag == 1) {
								result = updateState();
							} else if (autoAssignFlag == 2) {
								result = handleSoldierInput();
							} else if (autoAssignFlag == 3) {
								result = handleTabInput();
							} else if (autoAssignFlag == 4) {
								result = handleGrowInput();
							}

							// Tab handlers return -1 to leave the cursor where it is.
							if (result != -1) {
								// update cursor if the tab returned a valid position
								cursor = result;
							}
						}
					}
				}

				// handle button presses (both pointer release and confirm key)
				if (tipState == 2 || confirmed) {
					if (cursor == 0) {
						// A captive general only gets a tip here. busyState 9 blocks the action
						// and returns early.
						if (lastMode == 2) {
							// captive general
							TipDialog.showTip(TextLoader.getText(1248, "di_提示俘虏不名", (String[][]) null));
						} else if (busyState == 9) {
							TipDialog.showTip(TextLoader.getText(2297, "di_提示等待解雇", (String[][]) null));
							return -1;
						} else {
							pendingAction = 7;
							showTrainingPopup();
						}
					} else if (cursor == 1) {
						if (autoAssignFlag == 0) {
							advanceStep();
						} else if (autoAssignFlag == 1) {
							showActionMenu();
						} else if (autoAssignFlag == 2) {
							confirmSoldierAssign();
						} else if (autoAssignFlag == 3) {
							equipSelectedUnit();
						} else if (autoAssignFlag == 4) {
							performGrowAction();
						}
					} else if (cursor == 2) {
						if (autoAssignFlag == 3) {
							pendingAction = 18;
							RoleManager.init();
							detailState = 7;
							RoleManager.setMainMenuPanel(4);
							SceneManager.setScene(42);
						} else {
							if (busyState == 9) {
								TipDialog.showTip(TextLoader.getText(2297, "di_提示等待解雇", (String[][]) null));
								return -1;
							}
							if (lastMode != 2) {
								// The roleDirty flag makes the panel reopen from the cache key of
								// the selected general, and the flag is then cleared. Otherwise
								// the last StatePanel.roleKey is reused.
								if (RoleManager.roleDirty) {
									RoleManager.menuState = 12;
									ArmyCommands.open(GeneralCache.getKey(0,
											GeneralCache.indexOf(0, generalIds[selectedIndex2])));
									RoleManager.roleDirty = false;
								} else {
									StatePanel.panelMode = 9;
									ArmyCommands.open(StatePanel.roleKey);
								}
							}
						}
					} else if (cursor == 3) {
						if (busyState == 9) {
							TipDialog.showTip(TextLoader.getText(2297, "di_提示等待解雇", (String[][]) null));
							return -1;
						}
						if (lastMode == 2) {
							// captive general: release it over the network
							StatePanel.sendCommand(4662, fiefId,
									StatePanel.inputValues[StatePanel.inputIndex], 0);
							TipDialog.showProgress(TextLoader.getText(1229, "di_联网释放俘虏",
									(String[][]) null));
						} else {
							if (busyState == 5) {
								pendingAction = 16;
								showTrainPanel();
							} else if (busyState == 0) {
								// These three values are set to -1 to mark them as unfilled before
								// the practice request is sent.
								pendingAction = 10;
								extraValue = -1;
								coinRate = -1L;
								pendingRoleKeyB = -1L;
								preparePractice();
								requestPracticeNeedInfo(generalIds[selectedIndex2]);
							} else {
								TipDialog.showTip(TextLoader.getText(1249,
										"di_提示将非空闲", (String[][]) null));
							}
						}
					} else if (cursor == 4) {
						if (lastMode != 2) {
							if (busyState == 0) {
								pendingAction = 11;
								TipDialog.showTip(
										TextLoader.getText(1250, "di_提示根据将领",
												(String[][]) null), 0);
								ItemGroups.setSelectedIndex(TipDialog.listName, 1);
							} else if (busyState == 9) {
								pendingAction = 29;
								TipDialog.showTip("是否确定复职将领。", 0);
							} else {
								TipDialog.showTip(TextLoader.getText(1251,
										"di_提示不能解雇", (String[][]) null));
							}
						}
					} else if (cursor == 5) {
						// menuResult is still 0 here, so this leaves the screen.
						return menuResult;
					}
				}
				menuResult = -1;
			}
		}
		return menuResult;
	}

	static void drawMenu() {
		// While the dialog is pending only the overlay is drawn, which matches updateMenu
		// returning -1 in that case.
		if (dialogPending) {
			BattleScreen.drawOverlay();
			return;
		}

		TipDialog.drawPanel(6, barRect[0], barRect[1], barRect[2], barRect[3]);
		ScriptResourceApi.drawImage(
				TipDialog.getHeadImage(portraitIds[selectedIndex2], 0), barRect[0] + 5,
				barRect[1] + 5, 0);

		TipDialog.drawPanel(7, barRect[0] + 5 + ScriptResourceApi.getImageWidth(generalIconId, 0) + 5, barRect[1] + 5, barRect[2]
						- (ScriptResourceApi.getImageWidth(generalIconId, 0) + 10+2), ScriptResourceApi.getImageHeight(generalIconId, 0));

		// Splits the spare icon height into three equal gaps around two text lines. An icon 60
		// high with 16-pixel lines gives (60-32)/3 = 9, so the name sits at +9 and the title at
		// 9*2+16 = +34.
		int startY = (ScriptResourceApi.getImageHeight(generalIconId, 0) - ScriptGraphics
				.getLineHeight() * 2) / 3;

		TipDialog.drawTextAt(generalNames3[selectedIndex2], barRect[0] + 10
				+ ScriptResourceApi.getImageWidth(generalIconId, 0) + unitSize, barRect[1] + 5
				+ startY, 0, 8321219);
		TipDialog.drawTextAt(
				generalTitles[selectedIndex2]
						+ "("
						+ TextLoader.getText(
								2267,
								"re_等级",
								new String[][] {
										{
												"等级",
												""
														+ GeneralCache
																.getLevel(
																		0,
																		GeneralCache
																				.indexOf(
																						0,
																						generalIds[selectedIndex2])) } })
						+ ") ",
				barRect[0] + 10
						+ ScriptResourceApi.getImageWidth(generalIconId, 0) + unitSize,
				startY * 2 + (barRect[1] + 5) + ScriptGraphics.getLineHeight(),
				0, 16383799);

		TabBar.render("general_labelname");

		if (autoAssignFlag == 0) {
			TipDialog.drawPanel(5, outerBounds[0], outerBounds[1],
					outerBounds[2], outerBounds[3]);

			drawInfo();
		} else if (autoAssignFlag == 1) {
			TipDialog.drawPanel(5, outerBounds[0], outerBounds[1],
					outerBounds[2], outerBounds[3]);
			drawStatePanel();
		} else if (autoAssignFlag == 2) {
			TipDialog.drawPanel(5, outerBounds[0], outerBounds[1],
					outerBounds[2], outerBounds[3]);
			drawSoldierPanel();
		} else if (autoAssignFlag == 3) {
			drawEquipTabs();
		} else if (autoAssignFlag == 4) {
			TipDialog.drawPanel(5, outerBounds[0], outerBounds[1],
					outerBounds[2], outerBounds[3]);
			if (growFlag != 1) {
			}
			drawDetails2();
		}

		TipDialog.drawCenteredFrame(buttonBoundsA[0], buttonBoundsA[1], 8,
				buttonBoundsA[2], buttonIcons[19][0], cursor == 0);
		// Captive generals show only buttons D and C, each with its own icon. Tab 3 shows only the
		// equip button, and tab 4 shows none of these.
		if (lastMode == 2) {
			TipDialog.drawCenteredFrame(buttonBoundsD[0], buttonBoundsD[1],
					8, buttonBoundsD[2], 2593, cursor == 2);
			TipDialog.drawCenteredFrame(buttonBoundsC[0], buttonBoundsC[1],
					8, buttonBoundsC[2], 2595, cursor == 3);
		} else if (autoAssignFlag == 3) {
			TipDialog.drawCenteredFrame(equipButtonBounds[0], equipButtonBounds[1], 8,
					equipButtonBounds[2], 2652, cursor == 2);
		} else if (autoAssignFlag != 4) {
			if (GeneralCache.getState(0, GeneralCache.indexOf(0, generalIds[selectedIndex2])) == 5) {
				TipDialog.drawCenteredFrame(buttonBoundsC[0], buttonBoundsC[1], 8, buttonBoundsC[2], 2904, cursor == 3);
			} else {
				TipDialog.drawCenteredFrame(buttonBoundsC[0],
						buttonBoundsC[1], 8, buttonBoundsC[2],
						2578, cursor == 3);
			}

			TipDialog.drawCenteredFrame(buttonBoundsD[0], buttonBoundsD[1],
					8, buttonBoundsD[2], 2546, cursor == 2);

			if (GeneralCache.getState(0, GeneralCache.indexOf(0, generalIds[selectedIndex2])) == 9) {
				TipDialog.drawCenteredFrame(buttonBoundsB[0], buttonBoundsB[1],
						8, buttonBoundsB[2], 2649, cursor == 4);
				// Remaining time is kept in milliseconds and converted to seconds here.
				long seconds = GeneralCache.getRemainingTime(0, GeneralCache.indexOf(0, generalIds[selectedIndex2])) / 1000L;
				if (seconds > 0L) {
					String timeText = "" + TipDialog.formatTime(seconds);
				}

				ScriptGraphics.setColor(8321219);

			} else {
				TipDialog.drawCenteredFrame(buttonBoundsB[0], buttonBoundsB[1],
						8, buttonBoundsB[2], 2649, cursor == 4);

			}
		}

		TipDialog.drawCenteredFrame(buttonBoundsF[0], buttonBoundsF[1], 8,
				buttonBoundsF[2], buttonIcons[13][0], cursor == 5);
		// The share button is anchored to the panel's top-right corner: its own width plus 3
		// pixels in from the right edge and 3 pixels above the top.
		ShareChannel.drawButton(panelRect[0]
				+ panelRect[2] - ScriptResourceApi.getImageWidth(10800, 0)
				- 3, panelRect[1]
				- 3);
	}

	/**
	 * Reads the status byte and then the text. Status 0 reloads roles and generals from the same
	 * buffer, and exchangeResult chooses page 46 or 48. Status -3 reuses drawTitle and costTotal
	 * from selectRole. Statuses -1, -2 and -4 show nothing.
	 */
	public static void onExchangeResult(String data) {
		TipDialog.visible = false;

		byte status = DataStore.readByte2(data);
		String text = DataStore.readUTF2(data);
		if (status == 0) {
			RoleTable.loadRoles(data);

			// Must follow loadRoles, because both read the same buffer in sequence.
			loadGeneralList2(data);

			if (exchangeResult == 1) {
				currentPage = 46;
				RoleManager.showDialog(text, (short) 3134,
						null, null, (short) 3109, true);
			} else if (exchangeResult == 0) {
				currentPage = 48;
				RoleManager.showDialog(text, (short) 3134,
						null, null, (short) 2607, true);
			}
		} else if (status == -1 || status == -2) {

		} else if (status == -3) {
			currentPage = 32;
			RoleManager.showDialog(
					TextLoader.getText(
							1321,
							"re_交换画册",
							new String[][] {
									{ "名将", drawTitle },
									{ "数量", costTotal + "" } }),
							(short) 3135, null, null,
							(short) 3110, false);
		} else if (status == -4) {

		} else {
			TipDialog.showTip(TextLoader.getText(314, "di_提示其他错误",
					(String[][]) null));
		}
	}
}
