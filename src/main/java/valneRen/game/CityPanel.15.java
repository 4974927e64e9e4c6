package valneRen.game;

import scriptAPI.api.DataStore;
import scriptAPI.api.ScriptGraphics;
import scriptAPI.api.ScriptSystem;
import valneRen.SceneManager;
import valneRen.data.CityTable;
import valneRen.data.PageDataStore;
import valneRen.data.Role;
import valneRen.data.TextLoader;
import valneRen.game.comUI.ListManager;
import valneRen.game.comUI.TabBar;
import valneRen.net.PacketBuffer;

/**
 * Static-only panel state for city campaign, neighbour-city, same-city and member lists; every
 * parse method overwrites these shared arrays, so the last reply received wins.
 */
public class CityPanel {
	/**
	 * 请求城主竞选角色列表.
	 * 
	 * @param cityId
	 *            - 城id, 仅在 playerName 为 null 时发送.
	 * @param playerName
	 *            - 玩家名.
	 */
	public static void requestCampaignRoles(long cityId, String playerName) {
		DataStore.openOutput("reqCityOwnerCampaignRoleList");
		if (playerName != null) {
			DataStore.writeByte2("reqCityOwnerCampaignRoleList", (byte) 1);
			DataStore.writeUTF2("reqCityOwnerCampaignRoleList", playerName);
		} else {
			DataStore.writeByte2("reqCityOwnerCampaignRoleList", (byte) 0);
			DataStore.writeLong2("reqCityOwnerCampaignRoleList", cityId);
		}
		byte[] packet = DataStore.getOutputBytes("reqCityOwnerCampaignRoleList");
		DataStore.closeOutput("reqCityOwnerCampaignRoleList");
		PacketBuffer.addPacket((short) 0x1344, packet);
	}

	/** 解析城池列表, 按 campaignId 决定后续处理 */
	public static void parseCampaignRoles(String packet) {
		// The first byte is a status flag; only 0 means the city list follows. Any other value
		// skips all reads, and only campaignId 2 still relays out the neighbour buttons with
		// whatever arrays it already holds.
		if (DataStore.readByte2(packet) == 0) {
			// The count is a signed byte, so at most 127 cities fit; a value of 128 or more reads
			// as negative and the array allocations below throw NegativeArraySizeException.
			byte num = DataStore.readByte2(packet);

			long[] allCityIds = new long[num];
			byte[] allCityLevel = new byte[num];
			String[] allCityName = new String[num];
			short[] allCityX = new short[num];
			short[] allCityY = new short[num];
			byte[] allCityState = new byte[num];
			byte[] allCityType = new byte[num];
			byte[] allCityGrade = new byte[num];
			int[] allCityGold = new int[num];
			int[] allCityTroops = new int[num];
			int[] allCityDefense = new int[num];
			int[] allCityWalls = new int[num];
			int[] allCityScores = new int[num];
			int[] allCityKills = new int[num];
			short[] allCityOwnerId = new short[num];
			short[] allCityAllyId = new short[num];
			String[] cityOwnerName = new String[num];
			byte[] cityLevel = new byte[num];
			String[] cityLeader = new String[num];
			String[] cityAlly = new String[num];
			short[] capacity = new short[num];
			long[] force = new long[num];
			int[] garrisonValue = new int[num];
			int[] populationValue = new int[num];

			// Field order here must match the server's layout exactly, since every read advances
			// the same stream. Note garrison and population come after walls but before scores,
			// unlike the order the arrays are declared in.
			for (int i = 0; i < num; i++) {
				allCityIds[i] = DataStore.readLong2(packet);
				allCityLevel[i] = DataStore.readByte2(packet);
				allCityName[i] = DataStore.readUTF2(packet);
				allCityX[i] = DataStore.readShort2(packet);
				allCityY[i] = DataStore.readShort2(packet);
				allCityState[i] = DataStore.readByte2(packet);
				allCityType[i] = DataStore.readByte2(packet);
				allCityGrade[i] = DataStore.readByte2(packet);
				allCityGold[i] = DataStore.readInt2(packet);
				allCityTroops[i] = DataStore.readInt2(packet);
				allCityDefense[i] = DataStore.readInt2(packet);
				allCityWalls[i] = DataStore.readInt2(packet);
				garrisonValue[i] = DataStore.readInt2(packet);
				populationValue[i] = DataStore.readInt2(packet);
				allCityScores[i] = DataStore.readInt2(packet);
				allCityKills[i] = DataStore.readInt2(packet);
				allCityOwnerId[i] = DataStore.readShort2(packet);
				allCityAllyId[i] = DataStore.readShort2(packet);
				cityOwnerName[i] = DataStore.readUTF2(packet);
				cityLevel[i] = DataStore.readByte2(packet);
				cityLeader[i] = DataStore.readUTF2(packet);
				cityAlly[i] = DataStore.readUTF2(packet);
				capacity[i] = DataStore.readShort2(packet);
				force[i] = DataStore.readLong2(packet);
			}
			// campaignId picks what the list is used for: 0 checks whether the player may run for
			// a city, 1 checks before requesting collection info, 2 stores the whole list for the
			// neighbour view.
			if (CityPanel.campaignId == 0) {
				active = false;
				// 查看是否已经竞选某个城池
				for (int i = 0; i < num; i++) {
					// cityName must be non-null here, or this throws; a match against any returned
					// city name means the player is already involved with a city.
					if (CityPanel.cityName.equals(allCityName[i])) {
						// busy is only a loop result and is reset to false after use, so it never
						// carries over into the next reply.
						busy = true;
						break;
					}
				}
				if (busy) {
					Painter.waiting = false;
					Painter.showMessage(TextLoader.getText(298, "di_提示门户竞选", null));
					busy = false;
				} else if (CityTable.getLevelName((int) CityPanel.cityIndex)
						.equals(TextLoader.getText(251, "di_都城", null))) {
					Painter.waiting = false;
					Painter.showMessage(CityTable.getLevelName((int) CityPanel.cityIndex)
							+ TextLoader.getText(297, "di_提示不许竞选", null));
				} else {
					// Both requests use campaignCityId and cityName; since cityName is non-null,
					// requestCampaignRoles sends the name form and never sends the id.
					requestCampaignRoles(CityPanel.campaignCityId, CityPanel.cityName);
					requestCityOwnerCampaignInfo(CityPanel.campaignCityId, CityPanel.cityName);
				}
				busy3 = false;
			} else if (CityPanel.campaignId == 1) {
				active = false;
				// Resetting to 0 makes the next city-list reply run the eligibility check again
				// unless a caller sets campaignId first.
				CityPanel.campaignId = 0;
				alertText = "";
				for (int i = 0; i < num; i++) {
					if (CityPanel.cityName.equals(allCityName[i])) {
						busy = true;
						break;
					}
				}
				if (busy) {
					Painter.waiting = false;
					alertShownFlag = true;
					alertText = TextLoader.getText(259, "di_提示门户城池", null);
					busy = false;
					Painter.showMessage(alertText);
					// The early return skips showing the loading text and sending the collection
					// request when a match is found.
					return;
				}
				alertShownFlag = false;
				Painter.waiting = false;
				Painter.showLoading(TextLoader.getText(253, "di_联网载入中", null));
				requestCityCountryCollectInfo(CityPanel.campaignCityId, CityPanel.cityName);
			} else if (CityPanel.campaignId == 2) {
				// The freshly read arrays replace the stored ones outright, so earlier neighbour
				// data is dropped, not merged.
				CityPanel.cityLongIds = allCityIds;
				CityPanel.cityLevels2 = allCityLevel;
				CityPanel.cityNames = allCityName;
				CityPanel.cityXs = allCityX;
				CityPanel.cityYs = allCityY;
				CityPanel.cityStates = allCityState;
				CityPanel.cityTypes = allCityType;
				CityPanel.cityGrades = allCityGrade;
				CityPanel.cityGold = allCityGold;
				CityPanel.cityTroops = allCityTroops;
				CityPanel.cityDefense = allCityDefense;
				CityPanel.cityWalls = allCityWalls;
				CityPanel.cityScores = allCityScores;
				CityPanel.cityKills = allCityKills;
				CityPanel.cityOwnerIds = allCityOwnerId;
				CityPanel.cityAllyIds = allCityAllyId;
				CityPanel.cityOwnerNames = cityOwnerName;
				CityPanel.cityRanks = cityLevel;
				CityPanel.cityLeaders = cityLeader;
				CityPanel.cityAllies = cityAlly;
				CityPanel.cityCapacities = capacity;
				CityPanel.cityPowers = force;
				CityPanel.cityExtraA = garrisonValue;
				CityPanel.cityExtraB = populationValue;
				Painter.waiting = false;
				CityPanel.layoutNeighborButtons();
			}
		} else if (CityPanel.campaignId == 2) {
			Painter.waiting = false;
			CityPanel.layoutNeighborButtons();
		} else {
			Painter.showMessage("邻城请求失败！");
		}
	}

	/**
	 * Builds the button column beside the info list. Each button sits on a row pitch of lineHeight
	 * + 3 below the list top; with lineHeight 25 the row-2 button is at listBounds[1] + 56 and the
	 * row-5 button at listBounds[1] + 140.
	 */
	static void initLayout3() {
		lineHeight = ScriptGraphics.getLineHeight();
		// The line height is raised to at least 25 so rows and buttons never overlap on fonts with
		// small lines.
		if (lineHeight < 25) {
			lineHeight = 25;
		}
		int buttonWidth = margin * 2 + 40;
		int buttonHeight = Painter.buttonHeight(8);
		// Buttons are right-aligned with a 10-pixel inset from the list's right edge.
		int buttonX = listBounds[0] + listBounds[2] - 10 - buttonWidth;
		playerIds = new int[] { buttonX, listBounds[1] + (lineHeight + 3) * 2, buttonWidth, buttonHeight };
		slotRect5 = new int[] { buttonX, listBounds[1] + (lineHeight + 3) * 5, buttonWidth, buttonHeight };
		neighborStates = new int[] { buttonX, listBounds[1] + (lineHeight + 3) * 6, buttonWidth, buttonHeight };
		barracksBounds = new int[] { buttonX, listBounds[1] + (lineHeight + 3) * 7, buttonWidth, buttonHeight };
		neighborFlags = new int[] { buttonX, listBounds[1] + (lineHeight + 3) * 8, buttonWidth, buttonHeight };
		// This button sits at the list bottom using the raw font line height, not the clamped
		// lineHeight, so it can sit lower than the numbered rows.
		cityIds = new int[] { buttonX, listBounds[1] + listBounds[3] - ScriptGraphics.getLineHeight() - 5, buttonWidth,
				buttonHeight };
		announceBounds = new int[] { managePanelBounds[0] + 2,
				managePanelBounds[1] + managePanelBounds[3] + 3, margin * 2 + 50, buttonHeight };
		slotRect6 = new int[] { buttonX, listBounds[1] + (lineHeight + 3) * 9, buttonWidth, buttonHeight };
		retreatRect = new int[] { buttonX, listBounds[1] + (lineHeight + 3) * 10, buttonWidth, buttonHeight };
		// The old "info" list is removed first so create can register it again; the 11 rows are
		// added only when create returns 0.
		ListManager.remove("info");
		if (ListManager.create("info", new short[] { listBounds[0], listBounds[1], listBounds[2],
				(short) (listBounds[3] - lineHeight2) }) == 0) {
			for (int row = 0; row < 11; ++row) {
				ListManager.addItem("info", lineHeight);
			}
		}

		// Resetting menuState puts the selection back on the first list row.
		menuState = 0;
	}

	/**
	 * Places the confirm button at the dialog's lower right and the cancel button at its lower
	 * left, each 2 pixels above the dialog bottom and 5 pixels in from the side.
	 */
	static void initPopupLayout(int type) {
		popupType = type;
		int wideWidth = margin * 8 + 40;
		int buttonWidth = margin * 2 + 40;
		int buttonHeight = Painter.buttonHeight(8);
		popupRect = new int[] { Painter.dialogX + Painter.dialogWidth - buttonWidth - 5,
				Painter.dialogY + Painter.dialogHeight - 2 - buttonHeight, buttonWidth, buttonHeight };
		cancelRect = new int[] { Painter.dialogX + 5, Painter.dialogY + Painter.dialogHeight - 2 - buttonHeight,
				buttonWidth, buttonHeight };
		initOtherList();
		selectedIndex = 0;
		joinFlag = 0;
	}

	static void drawCampaignEntry(int index, int x, int y, int width, int focus) {
		if (battleInfoState == 0) {
			if (hoverIndex2 == index) {
				;
			}
		}

		int textX = x + 5;

		// summary is built but not drawn here; the drawing below builds each line separately.
		String summary = TextLoader.getText(273, "di_竞选者", null) + campaignNames[index] + "("
				+ campaignLevels[index] + ")" + "\n" + "积分: " + campaignScores[index] + "\n"
				+ "战斗已经结束";

		// A defeated entry draws only three lines: name and level, score, and the battle-ended
		// text. The others draw five lines spaced one font line apart.
		if (!campaignDefeated[index]) {
			ScriptGraphics.drawText(TextLoader.getText(273, "di_竞选者", null) + campaignNames[index] + "("
					+ campaignLevels[index] + ")", textX, y, 0);
			ScriptGraphics.drawText(
					TextLoader.getText(287, "di_积分", null) + campaignScores[index], textX,
					ScriptGraphics.getLineHeight() + y, 0);
			ScriptGraphics.drawText(TextLoader.getText(288, "di_进攻部队", null) + campaignTroops[index],
					textX, ScriptGraphics.getLineHeight() * 2 + y, 0);
			ScriptGraphics.drawText(
					TextLoader.getText(289, "di_剩余敌人", null) + enemyLeft[index], textX,
					ScriptGraphics.getLineHeight() * 3 + y, 0);
			ScriptGraphics
					.drawText(
							TextLoader.getText(127, "di_城墙剩余", null)
									+ slotStarts[index], textX, ScriptGraphics.getLineHeight() * 4
									+ y, 0);
		} else {
			ScriptGraphics.drawText(TextLoader.getText(273, "di_竞选者", null) + campaignNames[index] + "("
					+ campaignLevels[index] + ")", textX, y, 0);
			ScriptGraphics.drawText(
					TextLoader.getText(287, "di_积分", null) + campaignScores[index], textX,
					ScriptGraphics.getLineHeight() + y, 0);
			ScriptGraphics.drawText(
					TextLoader.getText(61, "di_提示战斗结束", null) + campaignTroops[index], textX,
					ScriptGraphics.getLineHeight() * 2 + y, 0);
		}
	}

	/** 解析同城玩家列表 */
	public static void parseRoleList(String packet) {
		// Status byte 0 means the same-city list follows; any other value clears the main arrays
		// and shows the no-players text.
		if (DataStore.readByte2(packet) == 0) {
			CityPanel.sameCityCount = DataStore.readInt2(packet);

			CityPanel.sameCityMax = DataStore.readInt2(packet);

			// A signed byte count again: at most 127 players, and larger values turn negative and
			// fail the allocation.
			byte num = DataStore.readByte2(packet);
			CityPanel.sameCityIds = new long[num];
			CityPanel.sameCitySlots = new byte[num];
			CityPanel.sameCityNames = new String[num];
			CityPanel.sameCitySexes = new byte[num];
			CityPanel.sameCityLevels = new byte[num];
			CityPanel.sameCityGuilds = new String[num];
			CityPanel.sameCityTitles = new String[num];
			CityPanel.sameCityLocations = new long[num];
			CityPanel.sameCityValues = new int[num];
			CityPanel.sameCityOwners = new String[num];
			CityPanel.sameCityVotes = new long[num];
			CityPanel.sameCityExtras = new long[num];
			CityPanel.sameCityRanks = new short[num];
			CityPanel.sameCityStates = new byte[num];
			CityPanel.sameCityTypes = new byte[num];
			CityPanel.sameCitySides = new byte[num];
			CityPanel.sameCityDescs = new String[num];
			CityPanel.sameCityFlags = new byte[num];
			CityPanel.sameCityIcons = new short[num];
			CityPanel.sameCityPosX = new short[num];
			CityPanel.sameCityPosY = new short[num];

			// Reads must follow the server's field order; slot comes before id and icon before
			// sex, which differs from the allocation order above.
			for (int i = 0; i < num; i++) {
				CityPanel.sameCitySlots[i] = DataStore.readByte2(packet);
				CityPanel.sameCityIds[i] = DataStore.readLong2(packet);
				CityPanel.sameCityNames[i] = DataStore.readUTF2(packet);
				CityPanel.sameCityIcons[i] = DataStore.readShort2(packet);
				CityPanel.sameCitySexes[i] = DataStore.readByte2(packet);
				CityPanel.sameCityLevels[i] = DataStore.readByte2(packet);
				CityPanel.sameCityGuilds[i] = DataStore.readUTF2(packet);
				CityPanel.sameCityTitles[i] = DataStore.readUTF2(packet);
				CityPanel.sameCityLocations[i] = DataStore.readLong2(packet);

				CityPanel.sameCityValues[i] = DataStore.readInt2(packet);
				CityPanel.sameCityOwners[i] = DataStore.readUTF2(packet);
				CityPanel.sameCityDescs[i] = DataStore.readUTF2(packet);
				CityPanel.sameCityFlags[i] = DataStore.readByte2(packet);
				CityPanel.sameCityVotes[i] = DataStore.readLong2(packet);
				CityPanel.sameCityExtras[i] = DataStore.readLong2(packet);

				CityPanel.sameCityRanks[i] = DataStore.readShort2(packet);

				CityPanel.sameCityStates[i] = DataStore.readByte2(packet);

				CityPanel.sameCityTypes[i] = DataStore.readByte2(packet);
				CityPanel.sameCitySides[i] = DataStore.readByte2(packet);

				CityPanel.sameCityPosX[i] = DataStore.readShort2(packet);

				CityPanel.sameCityPosY[i] = DataStore.readShort2(packet);
			}

			// An empty but successful list still sets the same hint text as a failed request.
			if (CityPanel.sameCityIds.length == 0) {
				joinText = TextLoader.getText(299, "di_提示同城玩家", null);
			}
		} else {
			// Only some arrays are cleared; slots, sexes, extras, sides, descs, flags, icons and
			// positions keep their earlier values.
			CityPanel.sameCityIds = null;
			CityPanel.sameCityNames = null;
			CityPanel.sameCityLevels = null;
			CityPanel.sameCityGuilds = null;
			CityPanel.sameCityTitles = null;
			CityPanel.sameCityLocations = null;
			CityPanel.sameCityValues = null;
			CityPanel.sameCityOwners = null;
			CityPanel.sameCityVotes = null;
			CityPanel.sameCityRanks = null;
			CityPanel.sameCityStates = null;
			CityPanel.sameCityTypes = null;
			joinText = TextLoader.getText(299, "di_提示同城玩家", null);
		}
		// Runs on both paths so the player buttons always match the current data, even when it was
		// cleared.
		layoutPlayerButtons();
		active = false;
	}

	/**城市主菜单*/
	static int handleInput2() {
		if (ScriptSystem.areKeysReleased(1, cityIds[0], cityIds[1], cityIds[2], cityIds[3])) {
			Painter.onButtonPressed();
			menuState = 11;
			ScriptSystem.resetCounters();
		} else if (ScriptSystem.areKeysReleased(1, announceBounds[0], announceBounds[1],
				announceBounds[2], announceBounds[3])) {
			Painter.onButtonPressed();
			menuState = 12;
			ScriptSystem.resetCounters();
		} else if (ScriptSystem.checkTrigger(0x20000)) {
			Painter.onButtonPressed();
			menuState = 12;
			ScriptSystem.resetCounters();
		} else {
			boolean confirmed = false;
			int currentState = menuState;
			// States 11 and 12 are the two buttons below the list; keys step between them, and
			// moving past 12 goes back to 12 and returns 3.
			if (currentState >= 11) {
				if (ScriptSystem.checkTrigger(2)) {
					++menuState;
					ScriptSystem.resetCounters();
					if (menuState == 13) {
						--menuState;
						return 3;
					}

					confirmed = false;
				} else if (ScriptSystem.checkTrigger(1)) {
					--menuState;
					ScriptSystem.resetCounters();
					confirmed = false;
				} else if (ScriptSystem.checkTrigger(0x10000)) {
					confirmed = true;
					ScriptSystem.resetCounters();
				}
			}
			// Results of 10000 or more encode a confirmed row (row = result - 10000); results of
			// -100 or less encode a row handled with no action (row = -result - 100). For example
			// 10005 confirms row 5 and -103 selects row 3.
			int listResult = ListManager.updateInput("info", 3);
			if (listResult >= 10000) {
				menuState = listResult - 10000;
				confirmed = true;
			} else if (listResult <= -100) {
				menuState = -listResult - 100;
				return 1;
			} else if (menuState < 11) {
				menuState = listResult;
				if (menuState == -1) {
					return 2;
				}
			}
			if (confirmed) {
				CityPanel.handleCityState();
			} else {
				return 0;
			}
		}
		return 1;
	}

	/**
	 * Same button placement as the popup, but the left control is a wider list field of margin * 2
	 * + 80 and the list scroll resets to the top.
	 */
	static void initExpelPanel(int cityId) {
		expelCityId = cityId;
		int listWidth = margin * 2 + 80;
		int buttonWidth = margin * 2 + 40;
		int buttonHeight = Painter.buttonHeight(8);
		popupRect = new int[] { Painter.dialogX + Painter.dialogWidth - buttonWidth - 5,
				Painter.dialogY + Painter.dialogHeight - 2 - buttonHeight, buttonWidth, buttonHeight };
		listRect2 = new int[] { Painter.dialogX + 5, Painter.dialogY + Painter.dialogHeight - 2 - buttonHeight,
				listWidth, buttonHeight };
		initReportList();
		selectedIndex = 0;
		listOffset = 0;
	}

	/** 解析城池成员列表 */
	public static void parseMemberList(String packet) {
		if (DataStore.readByte2(packet) == 0) {
			CityPanel.cityName3 = DataStore.readUTF2(packet);
			CityPanel.mapCityX = DataStore.readShort2(packet);
			CityPanel.mapCityY = DataStore.readShort2(packet);
			CityPanel.ownerTitle2 = DataStore.readUTF2(packet);
			CityPanel.mapWidth = DataStore.readInt2(packet);
			CityPanel.mapHeight = DataStore.readInt2(packet);

			StatePanel.cityMapWidth = CityPanel.mapWidth;
			StatePanel.cityMapHeight = CityPanel.mapHeight;

			// A signed byte count here is also copied into RoleManager.memberCount, so both sides
			// see the same size.
			byte num = DataStore.readByte2(packet);
			CityPanel.memberIds = new long[num];
			CityPanel.memberNames = new String[num];
			CityPanel.memberGuilds = new String[num];
			CityPanel.memberRanks = new byte[num];
			CityPanel.memberFlags = new byte[num];
			CityPanel.memberLevels = new byte[num];
			CityPanel.memberPos = new byte[num];
			RoleManager.memberCount = num;

			for (int i = 0; i < num; i++) {
				CityPanel.memberIds[i] = DataStore.readLong2(packet);
				CityPanel.memberNames[i] = DataStore.readUTF2(packet);
				CityPanel.memberLevels[i] = DataStore.readByte2(packet);
				CityPanel.memberGuilds[i] = DataStore.readUTF2(packet);
				CityPanel.memberRanks[i] = DataStore.readByte2(packet);
				CityPanel.memberPos[i] = DataStore.readByte2(packet);
				// 值加了 100 时表示带标记
				if (CityPanel.memberPos[i] >= 100) {
					CityPanel.memberPos[i] -= 100;
					CityPanel.memberFlags[i] = 1;
				}
			}
			Painter.setLoading(false);
			// joinMode2 picks where the member list goes next: 0 shows the expel view, 1 shows
			// state page 0/1, 2 rebuilds the expel list.
			if (CityPanel.joinMode2 == 0) {
				RoleManager.cityDetailState = 30;
				RoleManager.initExpelFiel();
			} else if (CityPanel.joinMode2 == 1) {
				StatePanel.showPage(0, 1);
				Palette.pendingRequest = true;
			} else if (CityPanel.joinMode2 == 2) {
				RoleManager.initExpelList();
			}
		} else {
			Painter.showMessage(TextLoader.getText(137, "di_提示没有城池", null));
		}
	}

	static void handleCityState() {
		// The pending flag is cleared first; each branch that starts a request sets it again.
		Palette.pendingRequest = false;
		if (CityPanel.menuState == 2) {
			// If the player owns the selected city they go straight to the management scene;
			// otherwise the owner's info is requested and the panel waits.
			if (CityTable.getOwner(CityPanel.cityId2).equals(Role.getName())) {
				RoleManager.init();
				SceneManager.setScene(42);
			} else {
				LayoutConsts.requestRoleInfo(-1L, CityTable.getOwner(CityPanel.cityId2));
				Painter.showLoading(TextLoader.getText(158, "di_提示玩家信息", null));
				CityPanel.nextState = CityPanel.PAGE_ONE;
				CityPanel.menuPhase = CityPanel.stateJoin;
				Palette.pendingRequest = true;
			}
		} else if (CityPanel.menuState == 5) {
			CityPanel.nextState = CityPanel.PAGE_ONE;
			CityPanel.menuPhase = CityPanel.TAB_BUILD;
			setProgressPercent(1);
			StatePanel.showPage(0, 1);
			sendFiefList(CityPanel.cityId2, null, 1);
			Painter.showLoading(TextLoader.getText(189, "di_联网封地列表", null));
			Palette.pendingRequest = true;
		} else if (CityPanel.menuState == 6) {
			TabBar.setSelectedIndex("citymenu", 1);
		} else if (CityPanel.menuState == 7) {
			Palette.pendingRequest = true;
			startFief(1, CityPanel.cityId2, CityTable.getBounds(CityPanel.cityId2),
					CityTable.getCenterPoint(CityPanel.cityId2),
					CityTable.getAnchorPoint(CityPanel.cityId2),
					CityTable.getRank(CityPanel.cityId2));
			CityPanel.nextState = CityPanel.PAGE_ONE;
			CityPanel.menuPhase = CityPanel.STATE_JOIN_START;
		} else if (CityPanel.menuState == 8) {
			Palette.pendingRequest = true;
			CityPanel.nextState = CityPanel.PAGE_ONE;
			CityPanel.menuPhase = CityPanel.STATE_JOIN_START;
			startFief(2, CityPanel.cityId2, CityTable.getBounds(CityPanel.cityId2),
					CityTable.getCenterPoint(CityPanel.cityId2),
					CityTable.getAnchorPoint(CityPanel.cityId2),
					CityTable.getRank(CityPanel.cityId2));
		} else if (CityPanel.menuState == 11) {
			Palette.pendingRequest = true;
			CityPanel.nextState = CityPanel.PAGE_ONE;
			CityPanel.menuPhase = CityPanel.STATE_JOIN_END;
			showAnnouncement(CityTable.getDescription(CityPanel.cityId2));
		} else if (CityPanel.menuState == 12) {
			// A city with child territories opens the territory page; without any, the lease flow
			// opens directly.
			if (PageDataStore.getIdsByParent(CityPanel.cityId2).length > 0) {
				Palette.pendingRequest = true;

				CityPanel.nextState = CityPanel.PAGE_ONE;
				CityPanel.menuPhase = CityPanel.STATE_JOIN_FINAL;
				StatePanel.showPage(0, 2);
			} else {
				CityPanel.nextState = CityPanel.PAGE_ONE;
				CityPanel.menuPhase = CityPanel.MODE_NONE;
				openFiefLease(CityPanel.cityId2, CityTable.getKey(CityPanel.cityId2),
						(byte) CityTable.getStage(CityPanel.cityId2),
						CityTable.getParentId(CityPanel.cityId2),
						CityTable.getOwnerId(CityPanel.cityId2));
			}
		} else if (CityPanel.menuState == 9) {
			Palette.pendingRequest = true;
			CityPanel.nextState = CityPanel.PAGE_ONE;
			CityPanel.menuPhase = CityPanel.STATE_JOIN_START;
			startFief(0, CityPanel.cityId2, CityTable.getBounds(CityPanel.cityId2),
					CityTable.getCenterPoint(CityPanel.cityId2),
					CityTable.getAnchorPoint(CityPanel.cityId2),
					CityTable.getRank(CityPanel.cityId2));
		} else if (CityPanel.menuState == 10) {
			Palette.pendingRequest = true;
			CityPanel.nextState = CityPanel.PAGE_ONE;
			CityPanel.menuPhase = CityPanel.stateOther;
			beginPending(CityPanel.cityId2, CityTable.getStage(CityPanel.cityId2),
					CityTable.getTypeId(CityPanel.cityId2), CityTable.getValue(CityPanel.cityId2),
					CityTable.getOwner(CityPanel.cityId2));
		}
	}

	static void setGarriIndex(int index) {
		garriIndex = index;
	}

	/** 解析镇城守将列表 */
	public static void parseGarriList(String packet) {
		if (DataStore.readByte2(packet) == 0) {
			// The first fields are a city id and a priority byte, stored before the rest of the
			// territory data is parsed from the same stream.
			CityTable.setPriority(DataStore.readLong2(packet), DataStore.readByte2(packet));
			loadTerritoryData(packet);
		} else {
			// On failure the garrison list becomes empty, not null, so later loops over it run
			// zero times.
			StatePanel.garrisonIds = new long[0];
		}
		Painter.setLoading(false);
		// The management view only opens when garriMode is 0; other modes just stop the loading
		// display.
		if (CityPanel.garriMode == 0) {
			RoleManager.cityDetailState = 60;
			RoleManager.initGarriManage();
		}
	}

	static short[] managePanelBounds;
	static short[] listBounds;
	static int[] playerIds;
	static int[] slotRect5;
	static int[] neighborStates;
	static int[] barracksBounds;
	static int[] neighborFlags;
	static int[] cityIds;
	static int[] announceBounds;
	static int lineHeight;
	static int menuState;
	static byte viewType;
	static int menuPhase;
	static String joinText;
	static long campaignCityId;
	static byte cityIndex;
	static String cityName;
	static int[] popupRect;
	static int[] cancelRect;
	static int selectedIndex;
	static int hoverIndex2;
	static int joinFlag;
	static int popupType;
	static int battleInfoState;
	static int[] listRect2;
	static int listOffset;
	static int expelCityId;
	static int garriIndex;
	static int campaignId;
	static String alertText;

	static long[] cityLongIds;
	static byte[] cityLevels2;
	static String[] cityNames;
	static short[] cityXs;
	static short[] cityYs;
	static byte[] cityStates;
	static byte[] cityTypes;
	static byte[] cityGrades;
	static int[] cityGold;
	static int[] cityTroops;
	static int[] cityDefense;
	static int[] cityWalls;
	static int[] cityScores;
	static int[] cityKills;
	static short[] cityOwnerIds;
	static short[] cityAllyIds;
	static String[] cityOwnerNames;
	static byte[] cityRanks;
	static String[] cityLeaders;
	static String[] cityAllies;

	static String cityName3;
	static short mapCityX;
	static short mapCityY;
	static String ownerTitle2;
	static int mapWidth;
	static int mapHeight;

	static String[] memberNames;
	static String[] memberGuilds;
	static byte[] memberRanks;
	static byte[] memberFlags;
	static byte[] memberLevels;
	static byte[] memberPos;

	static int joinMode2;
	static int garriMode;

	static int sameCityCount;
	static int sameCityMax;
	static long[] sameCityIds;
	static byte[] sameCitySlots;
	static String[] sameCityNames;
	static byte[] sameCitySexes;
	static byte[] sameCityLevels;
	static String[] sameCityGuilds;
	static String[] sameCityTitles;
	static long[] sameCityLocations;
	static int[] sameCityValues;
	static String[] sameCityOwners;
	static long[] sameCityVotes;
	static long[] sameCityExtras;
	static short[] sameCityRanks;
	static byte[] sameCityStates;
	static byte[] sameCityTypes;
	static byte[] sameCitySides;
	static String[] sameCityDescs;
	static byte[] sameCityFlags;
	static short[] sameCityIcons;
	static short[] sameCityPosX;
	static short[] sameCityPosY;

	static short[] campaignTroops;
	static int[] slotStarts;
	static int[] enemyLeft;
	private static int[] retreatRect;
	private static int[] slotRect6;
	private static short[] cityCapacities;
	private static long[] cityPowers;
	private static int[] cityExtraA;
	private static int[] cityExtraB;
	static short[] cityTags;
	static String[] campaignNames;
	static byte[] campaignLevels;
	static long[] campaignScores;
	static boolean[] campaignDefeated;
	static long cityId2;
	static int nextState;

	/**
	 * These are computed during class initialisation, so screenWidth and the font must already be
	 * set up; for example a width of 480 gives a margin of 10.
	 */
	static int margin = CityPanel.screenWidth * 5 / 240;
	static int lineHeight2 = ScriptGraphics.getLineHeight();
	static int lineHeight3 = Painter.buttonHeight(8);
	static int rowHeight2 = CityPanel.margin * 2 + 40;
	static int labelH = CityPanel.margin * 2 + 60;
	static int PAGE_ONE = 1;
	static int PAGE_THREE = 3;
	static int PAGE_FOUR = 4;
	static int PAGE_FIVE = 5;
	static int PAGE_SEVEN = 7;
	public static boolean active = false;
	static boolean busy = false;
	static boolean busy3 = false;
	static int MODE_NONE = 0;
	static int stateJoin = 2;
	static int TAB_BUILD = 8;
	static int STATE_JOIN_START = 10;
	static int STATE_JOIN_END = 14;
	static int STATE_JOIN_FINAL = 15;
	private static int stateOther = 16;
	static boolean alertShownFlag = false;
	static long[] memberIds = new long[0];
}
