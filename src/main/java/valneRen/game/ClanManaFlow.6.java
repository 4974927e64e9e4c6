package valneRen.game;

import scriptAPI.api.DataStore;
import scriptAPI.api.ScriptGraphics;
import scriptAPI.api.ScriptResourceApi;
import scriptAPI.api.ScriptSystem;
import scriptAPI.api.ScriptUtil;
import valneRen.SceneManager;
import valneRen.data.CityTable;
import valneRen.data.ScenarioTable;
import valneRen.data.TextLoader;
import valneRen.game.comUI.CommandBuffer;
import valneRen.game.comUI.ItemGroups;
import valneRen.game.comUI.ListManager;
import valneRen.game.comUI.PanelManager;
import valneRen.game.comUI.TabBar;
import valneRen.net.PacketBuffer;

public class ClanManaFlow {
    static final byte MODE_INVITE = 10;
    static final byte MODE_REPAIR = 17;
    static final byte MODE_CRAFT = 18;

    static int pendingIndex;
    static byte shimenIndex;
    static boolean menuFlag;
    static String promptText;
    static int promptValue;
    static byte subPage;
    static byte listType;
    static boolean listLoaded;
    static byte requestType;
    static String inputText;
    static int menuPage;
    static int menuSelection;
    static byte viewMode;
    static String statusText;
    static byte dataType;

    static byte masterIndex2;
    static boolean listDirty;
    static final byte STATE_CODE_PAGE = 2;
    static boolean pendingFlag;

	static byte action;
	
	static final int screenWidth = ScriptUtil.getScreenWidth(), screenHeight = ScriptUtil.getScreenHeight(), lineHeight = ScriptGraphics.getLineHeight();
	static int panelWidth = 0,panelHeight= 0,gapA=0;
	static int bottomMargin = Painter.getSkinHeight(8);
	static int buttonWidth = margin * 2 + 40;

	static String titleText = "";
	static String hintText = "";
	static String lastChatText = "";

	static byte countA, countB;
	static String[] cityNames;
	static short[] cityRankA;
	static short[] cityRankB;

	
	static void drawCityList() {
		Palette.setTitle((short) 2783);
		int listStartX = Painter.panelLeft + 5, listStartY = Painter.panelTop + 5;
		ListManager.drawList("citylist", listStartX + panelWidth + 2, listStartY, panelHeight);

		Palette.drawHeader();
		ItemGroups.drawGroup("king_citylist", cityListMode == 1, false);

        int x1 = ItemGroups.getItemY("king_citylist", "king_citylist_up");
		int x2 = ItemGroups.getItemX("king_citylist", "king_citylist_return");
		int x3 = ItemGroups.getItemX("king_citylist", "king_citylist_down");

		int remainingyPosition = (x2 - x3 - buttonWidth - 30) / 2;
		int topStartY =remainingyPosition +x3+buttonWidth;
		int c_height = Painter.drawNumber(1, countA, -1, topStartY, x1 + 3, true);
		topStartY += c_height;
		topStartY += Painter.drawIcon(11, 1, topStartY, x1 + 3);
		Painter.drawNumber(1, countB, -1, topStartY, x1 + 3, true);

		if (ListManager.getItemCount("citylist") <= 0 || cityListEmpty) {
			Painter.drawBox(5, listStartX, listStartY, panelWidth, panelHeight);
			String _text = cityListEmpty ? TextLoader.getText(53, "", null) : TextLoader.getText(5, "", null);
			Painter.drawTextBlock(_text, listStartX + 5, listStartY + 10, 8321219, 0, 0);
			return;
		}

		int[] clip = ScriptGraphics.getClip();
		ScriptGraphics.setClip(listStartX,listStartY-3, panelWidth, panelHeight);
		short _cn_scrollY =ListManager.getStats("citylist")[4];
		short _cn_scrollA =ListManager.getStats("citylist")[5];
		int eachPanelHeight =_cn_scrollA/ListManager.getItemCount("citylist");
		int startY = listStartY-_cn_scrollY;
		eachPanelHeight =eachPanelHeight-3;
		int iy=(eachPanelHeight-lineHeight*3)/4;
		for (int i = 0; i < ListManager.getItemCount("citylist"); i++) {
			int py = ListManager.itemOffset("citylist", i);
			if (py - _cn_scrollY >= panelHeight || py - _cn_scrollY + eachPanelHeight <= 0) {
				continue;
			}
			//selected panel?
			boolean selected = selectedCity == i && cityListMode == 0;
			Painter.drawBox(5, listStartX, startY + py-3, panelWidth, eachPanelHeight);
			int _textLabel = 0;
			// city static img
			short imgId = Painter.loadImage(CityTable.getImageKey(cityIds2[i]), _textLabel);
			int imgWidth = ScriptResourceApi.getImageWidth(imgId, _textLabel);
			int imgHeight = ScriptResourceApi.getImageHeight(imgId, _textLabel);
			ScriptResourceApi.drawImage(imgId, listStartX + 5, startY + py + (eachPanelHeight - imgHeight) / 2, _textLabel);
            // city name & position
            String _tx = "", _ty = "";
			_tx = CityTable.getTypeName((int) cityIds2[i]);
            _ty = _tx.substring(0, 1);
			Painter.drawText(cityNames[i] + "(" + _ty + " " + cityRankA[i] + "," + cityRankB[i] + ")" + cityOwners2[i], listStartX + 10 + imgWidth, startY + py+iy, _textLabel, 16383799);
            // output rate
			String resourceName = TextLoader.getText(193, "", null);
			Painter.drawText(resourceName, listStartX + 10 + imgWidth, startY + py + iy*2+lineHeight, _textLabel, 0x339999);
			Painter.drawText(CityTable.getOutputName(cityOutputTypes[i])  + "+" + cityOutputRates[i] + "%", listStartX + 10 + imgWidth + ScriptGraphics.getTextWidth(resourceName), startY + py + iy*2+lineHeight, _textLabel, 0x339999);
            // troop & max
			resourceName = TextLoader.getText(1984, "", null);
            Painter.drawText(resourceName, listStartX + 10 + imgWidth, startY + py + iy*3+lineHeight*2, _textLabel, Palette.colors[2]);
            Painter.drawText(cityTroops[i] + "/" + cityMaxTroops[i], listStartX + 10 + imgWidth + ScriptGraphics.getTextWidth(resourceName), startY + py + iy*3+lineHeight*2, _textLabel, Palette.colors[2]);
			// highlight
			if (selected) {
				Painter.drawBox(3, listStartX - 2, startY + py - 2, panelWidth + 4, eachPanelHeight + 4);
			}
		}
		ScriptGraphics.setClip(clip[0], clip[1], clip[2], clip[3]);
	}

    public static void openChat(String title) {
		chatTitle = title;
		String[] _labels = { "", "", ""};
		panelWidth =Painter.dialogWidth*3/4;
		panelHeight = bottomMargin+15+lineHeight * 4+Painter.getSkinHeight(9);
		chatX = (short) ((screenWidth - panelWidth) / 2);
		chatY = (short) ((screenHeight - panelHeight) / 2);
		ItemGroups.removeGroup("chat", true);
		CommandBuffer.addCommandWithText(_labels[0], 27, -1, -1, "", panelWidth / 2);
        CommandBuffer.addCommandWithText(_labels[1], 8, 2833, 2833, "", buttonWidth);
        CommandBuffer.addCommandWithText(_labels[2], 8, 2547, 2547, "", buttonWidth);

		if (ItemGroups.getGroupSize("chat") == 0) {
			ItemGroups.addPositionedItem("chat", _labels[0], chatX + 10 + ScriptGraphics.getTextWidth(TextLoader.getText(170, "", null) + "") , chatY + Painter.getSkinHeight(9) + 10 + lineHeight*2 + (lineHeight - Painter.getSkinHeight(11)) / 2);
            ItemGroups.addPositionedItem("chat", _labels[1], chatX + 10, chatY + panelHeight - 5 - bottomMargin);
			ItemGroups.addPositionedItem("chat", _labels[2], chatX + panelWidth - 5 - buttonWidth, chatY + panelHeight - 5 - bottomMargin);
		}
	}

	static String chatTitle;
	static short chatX, chatY;
    public static int handleChatInput() {
		String _label = ScriptSystem.getLabel("chat");
		if (!_label.equals("") && !_label.equals(lastChatText)) {
			lastChatText = _label;
			Palette.needRepaint = true;
		}
		if (ScriptSystem.hasState(131072)) {
			Painter.keyFeedback();
			ItemGroups.setSelectedIndex("chat", 1);
			ScriptSystem.resetCounters();
		}
        else if (ScriptSystem.hasState(262144)) {
			Painter.keyFeedback();
			ItemGroups.setSelectedIndex("chat", ItemGroups.getFreeItemSlot("chat") - 1);
			ScriptSystem.resetCounters();
		}
        String _command = ItemGroups.moveSelection("chat", 3);
		if (_command.endsWith("2")) {
			byte focus = ItemGroups.getSelectedIndex("chat");
			if (focus == 0) {
				ScriptSystem.createLabel("chat", TextLoader.getText(170, "", null), lastChatText, 0, 0, 100, 0, false);
			} else if (focus == 1) {
				ItemGroups.removeGroup("chat", true);
				return 1;
			} else if (focus == 2) {
				ItemGroups.removeGroup("chat", true);
				return 0;
			}
		}
	return -1;
	}

	public static void drawChatBox() {
		int _h = Painter.getSkinHeight(9);
		Painter.drawTitleBar((screenWidth - panelWidth) / 2, (screenHeight - panelHeight) / 2, 9, panelWidth, 2600, false);
		Painter.drawBox(4, (screenWidth - panelWidth) / 2, (screenHeight - panelHeight) / 2+_h, panelWidth, panelHeight-_h);
		Painter.drawBox(5, chatX + 5, chatY + _h+5, panelWidth - 10, panelHeight-_h-15 - bottomMargin);

		ItemGroups.renderGroup("chat", true);
		int startX = chatX + 10, startY = chatY + _h + 5;
        Painter.getSkinHeight(11);
		Painter.drawText(TextLoader.getText(169, "", null)+"" + chatTitle, startX, startY+lineHeight, 0, 0x339999);
		Painter.drawText(TextLoader.getText(170, "", null)+"", startX , startY+lineHeight*2+5 , 0, 0x339999);
		if (!lastChatText.equals("")) {
			startX = ItemGroups.getItemX("chat", "chat_input");
			Painter.drawClippedText(lastChatText, startX, startY+lineHeight*2+5, panelHeight / 2, 16383799);
		}
	}

	static long[][] nameIds;
	static String[][] nameList;
	static byte[][] nameLevels;
	static byte[][] nameFlags;
	static String[][] nameTitles;
	
	static long[][] masterIds;
    static String[][] masterNames;
    static byte[][] masterLevels;
    static byte[][] masterFlags;
    static String[][] masterTitles;

	static void clearNameTables() {
		nameIds = null;
		nameList = null;
		nameLevels = null;
		nameFlags = null;
		nameTitles = null;
	}

	static void allocNameTables() {
		if (nameIds == null) {
			nameIds = new long[3][];
			nameList = new String[3][];
			nameLevels = new byte[3][];
			nameFlags = new byte[3][];
			nameTitles = new String[3][];
		}
	}

	
	public static boolean takePendingFlag() {
		boolean _flag;
		if (pendingFlag) {
            pendingFlag = false;
			_flag = true;
		} else {
			_flag = pendingFlag;
		}
		return _flag;
	}

	static void clearRoleTables() {
		masterIds = null;
		masterNames = null;
		masterLevels = null;
		masterFlags = null;
		masterTitles = null;
	}

    static void sendEmptyRequest() {
		PacketBuffer.addPacket((short) 6152, new byte[] { 0 });
	}

	static long[][] broSlots;
    static String[][] itemTitles;
    static byte[][] itemKinds;
    static String[][] clanTags;
	
	static void clearClanTables() {
		broSlots = null;
		itemTitles = null;
		itemKinds = null;
        clanTags = null;
	}

	static void allocClanTables() {
		if (itemTitles == null) {
			broSlots = new long[2][];
			itemTitles = new String[2][];
			itemKinds = new byte[2][];
            clanTags = new String[2][];
        }
	}

    static byte bufferByte;
    static final byte STATE_CODE_A = 2, STATE_CODE_B = 4, STATE_CODE_C = 6;
    static short[] bufferShortsA, bufferShortsB, bounds2, buttonBounds;

	public static int update() {
		if (Painter.dialogShowing) {
			if (Painter.updateDialog() == 0) {
				resetDeleteFlags();
				Painter.dialogShowing = false;
			}
		} else if (bufferByte == 0) {
			if (updateFrame() == 0) {
				SceneManager.goBackScene();
				clearAllCaches();
			}
		} else if (bufferByte == 2) {
			if (updateDeleteFlow() == 0) {
				bufferByte = 0;
				ItemGroups.clearAll();
				CommandBuffer.clear();
				ListManager.clearAll();
				int _selectedIndex = getMainMenuState();
				initLayout();
				applyMenuIndex(_selectedIndex);
			}
		} else if (bufferByte == 4) {
			if (advanceState() == 0) {
				bufferByte = 0;
				ItemGroups.clearAll();
				CommandBuffer.clear();
				ListManager.clearAll();
				int _selectedIndex = getMainMenuState();
				initLayout();
				applyMenuIndex(_selectedIndex);
			}
		} else if (bufferByte == STATE_CODE_C) {
			if (updateMenuState() == 0) {
				bufferByte = 0;
				ItemGroups.clearAll();
				CommandBuffer.clear();
				ListManager.clearAll();
				int _selectedIndex = getMainMenuState();
				initLayout();
				applyMenuIndex(_selectedIndex);
			}
		}
		return -1;
	}

	static void dispatchAction(int act) {
        action = (byte) act;
		Palette.needRepaint = true;
		if (action == 0) {
			requestClanReqList(requestType);
			showBroMana(requestType);
		} else if (action == 6) {
			setupMasterChooser();
		} else if (action == 8) {
			requestClanReqRoleList(2);
			listDirty = true;
			openMemberPage();
		} else if (action == 10) {
			Painter.showMessage(TextLoader.getText(1051, "", null), 0);
		} else if (action == 11) {
			showClanNotice(TextLoader.getText(1053, "", null));
		} else if (action == 13) {
			Painter.showMessage(TextLoader.getText(1052, "", null), 0);
		} else if (action == 15) {
			setPage(0);
		} else if (action == 17) {
			requestClanReqList(0);
			showManaPanel();
		} else if (action == MODE_CRAFT) {
			Hud.reset();
			Hud.open(2);
		} else if (action == 20) {
			Palette.openDialog(Palette.panelKeys[6],(short)3679, null, 0);
		}
	}

	public static void sendRoleFiefList(long broId, String broName) {
		DataStore.openOutput("reqRoleFiefList");
		DataStore.writeByte2("reqRoleFiefList", (byte) 0);
		if (broName != null) {
			DataStore.writeByte2("reqRoleFiefList", (byte) 1);
			DataStore.writeUTF2("reqRoleFiefList", broName);
		} else {
			DataStore.writeByte2("reqRoleFiefList", (byte) 0);
			DataStore.writeLong2("reqRoleFiefList", broId);
		}
		byte[] _br = DataStore.getOutputBytes("reqRoleFiefList");
		DataStore.closeOutput("reqRoleFiefList");
		PacketBuffer.addPacket((short) 4880, _br);
	}

	public static void sendActClanCtrl(long broId, String broName, int action) {
		DataStore.openOutput("reqActClanCtrl");
		if (broName != null) {
			DataStore.writeByte2("reqActClanCtrl", (byte) 1);
			DataStore.writeUTF2("reqActClanCtrl", broName);
		} else {
			DataStore.writeByte2("reqActClanCtrl", (byte) 0);
			DataStore.writeLong2("reqActClanCtrl", broId);
		}
		DataStore.writeByte2("reqActClanCtrl", (byte) action);
		byte[] _br = DataStore.getOutputBytes("reqActClanCtrl");
		DataStore.closeOutput("reqActClanCtrl");
		PacketBuffer.addPacket((short) 4388, _br);
	}

	public static void sendActBrotherCtrl(long broId, String broName, int action) {
		DataStore.openOutput("ReqActBrotherCtrl");
		if (broName != null) {
			DataStore.writeByte2("ReqActBrotherCtrl", (byte) 1);
			DataStore.writeUTF2("ReqActBrotherCtrl", broName);
		} else {
			DataStore.writeByte2("ReqActBrotherCtrl", (byte) 0);
			DataStore.writeLong2("ReqActBrotherCtrl", broId);
		}
		DataStore.writeByte2("ReqActBrotherCtrl", (byte) action);
		byte[] _br = DataStore.getOutputBytes("ReqActBrotherCtrl");
		DataStore.closeOutput("ReqActBrotherCtrl");
		PacketBuffer.addPacket((short) 4390, _br);
	}

	public static void sendRoleCityList(long broId, String broName, int action) {
		DataStore.openOutput("reqRoleCityList");
		if (broName != null) {
			DataStore.writeByte2("reqRoleCityList", (byte) 1);
			DataStore.writeUTF2("reqRoleCityList", broName);
		} else {
			DataStore.writeByte2("reqRoleCityList", (byte) 0);
			DataStore.writeLong2("reqRoleCityList", broId);
		}
		DataStore.writeByte2("reqRoleCityList", (byte) action);
		byte[] _br = DataStore.getOutputBytes("reqRoleCityList");
		DataStore.closeOutput("reqRoleCityList");
		PacketBuffer.addPacket((short) 4879, _br);
	}

	public static void emptyHandler(long broId, String broName, int action) {
	}

	public static long[] friendIds;

    public static boolean requestActive;

    public static void applyServerData(String _name1) {
		Painter.setWaiting(false);
		int type = ScenarioTable.load(_name1);
		if (dataType == 0) {
			if (type < 3) {
				if (ArmyCommands.pendingType != 0) {
					requestActive = false;
					resetActive();
				}
            } else if (type == 4) {
				requestPending = false;
				refreshRequestList();
			} else if (type == 3) {
				brotherPending = false;
				openBrotherPanel();
			}
		} else if (dataType == 1) {
			int _bc,_ks = ScenarioTable.getIdsForGroup(0).length;
			if (_ks == 0) {
				Account.entryNames = null;
			} else {
				Account.entryNames = new String[_ks];
				Account.entryTypes = new byte[_ks];
				Account.entrySubtypes = new byte[_ks];
				Account.entryTitles = new String[_ks];
				for (_bc = 0; _bc < _ks; _bc++) {
					long _bi = ScenarioTable.getIdsForGroup(0)[_bc];
					Account.entryNames[_bc] = ScenarioTable.getNameById(0, _bi);
					Account.entryTypes[_bc] = (byte) ScenarioTable.getTypeById(0, _bi);
					Account.entrySubtypes[_bc] = (byte) ScenarioTable.getSubtypeById(0, _bi);
					Account.entryTitles[_bc] = ScenarioTable.getAltNameById(0, _bi);
				}
			}
			Account.setEntries(Account.entryNames, Account.entryTypes, Account.entrySubtypes, Account.entryTitles);
			Account.refreshEntries();
			Account.loading=false;
		}
		if (ArmyCommands.pendingType == 0) {
			friendIds = ScenarioTable.getIdsForGroup(2);
			if (friendIds != null) {
				for (int i = 0; i < friendIds.length; i++) {
					if (ArmyCommands.targetName.equals(ScenarioTable.getNameById(2, friendIds[i]))) {
						ArmyCommands.targetFound = true;
						break;
					} else {
						ArmyCommands.targetFound = false;
					}
				}
			}
			if (ArmyCommands.targetFound) {
				Painter.showTip(TextLoader.getText(1098, "", null));
			} else {
				ArmyCommands.openAction(null, 6, ArmyCommands.targetX, ArmyCommands.targetY);
				ArmyCommands.actionType =6;
			}
		}
	}

    public static void draw() {
        Palette.drawBase();
        if(bufferByte!=0) {
            Palette.drawOverlay();
        }

        if (Palette.needRepaint)
        {
            if(bufferByte ==0)
            {
                Palette.needRepaint = false;
            }
            Palette.drawBackground(Palette.backgrounds[Palette.getThemeIndex()][0], Palette.backgrounds[Palette.getThemeIndex()][1], 0, 0, ScriptUtil.getScreenWidth(), ScriptUtil.getScreenHeight());
        }

        if (bufferByte == 0) {
            drawMenu();
        } else if (bufferByte == 2) {
            drawCurrentPanel();
        } else if (bufferByte == 4) {
            updateState();
        } else if (bufferByte == STATE_CODE_C) {
            drawMenuState();
        }

        if (Painter.dialogShowing) {
            Painter.drawDialog();
        }
	}

	static void setPendingIndex(int index) {
		pendingIndex = index;
	}

	public static void clearAllCaches() {
		CommandBuffer.clear();
		ItemGroups.clearAll();
		PanelManager.clearPanels();
		TabBar.reset();
		ListManager.clearAll();
		clearClanTables();
		clearNameTables();
		clearRoleTables();
	}

	static void selectShimenTab(int index) {
		shimenIndex = -1;
		TabBar.selectTab("shimenMana", index);
	}

	public static void loadRoleData(String _text1) {
		allocNameTables();
		readRoleList(DataStore.readByte2(_text1), _text1);
	}

	public static void initLayout() {
		short[][] _tabs = {};
		int _titleHeight = Painter.getSkinHeight(1) - 5;
		short[] _size = Palette.getPanelSize();
		short _w = _size[0];
		short _h = _size[1];
		bufferShortsA = new short[] { (short) ((screenWidth - _w) / 2), (short) ((screenHeight - _h) / 2), (short) _w, (short) _h };
		bufferShortsB = new short[] { (short) (bufferShortsA[0] + 10), (short) (bufferShortsA[1] + 35), (short) (bufferShortsA[2] - 20), (short) (bufferShortsA[3] - 70) };
		bounds2 = new short[] { (short) (bufferShortsB[0] + 5), (short) (bufferShortsB[1] + _titleHeight + 5), (short) (bufferShortsB[2] - 10),
				(short) (bufferShortsB[3] - _titleHeight - 10) };
		TabBar.createTabs("maimenu");
		TabBar.setBounds("maimenu", bufferShortsB);
		for (int _t = 0; _t < _tabs.length; _t++) {
			TabBar.addTab("maimenu", _tabs[_t], "");
		}
		// button area below the menu's right edge
		buttonBounds = new short[] { (short) (bufferShortsB[0] + bufferShortsB[2] - buttonWidth - 2), (short) (bufferShortsB[1] + bufferShortsB[3] + 3), (short) buttonWidth, (short) bottomMargin };
		menuSelection = -1;
		menuPage = 1;
		Palette.initPanel();
	}

	public static int getMainMenuState() {
		return TabBar.getSelectedIndex("maimenu");
	}

	public static void loadMasterData(String key) {
		byte _btype = DataStore.readByte2(key);
		byte _bcount = DataStore.readByte2(key);
		if (masterIds == null) {
			masterIds = new long[3][];
			masterNames = new String[3][];
			masterLevels = new byte[3][];
			masterFlags = new byte[3][];
			masterTitles = new String[3][];
		}
		masterIds[_btype] = new long[_bcount];
		masterNames[_btype] = new String[_bcount];
		masterLevels[_btype] = new byte[_bcount];
		masterFlags[_btype] = new byte[_bcount];
		masterTitles[_btype] = new String[_bcount];
		for (int _x = 0; _x < _bcount; _x++) {
			masterIds[_btype][_x] = DataStore.readLong2(key);
			masterNames[_btype][_x] = DataStore.readUTF2(key);
			DataStore.readShort2(key);
			masterLevels[_btype][_x] = DataStore.readByte2(key);
			masterFlags[_btype][_x] = DataStore.readByte2(key);
			masterTitles[_btype][_x] = DataStore.readUTF2(key);
		}
		if (_btype < 2) {
			refreshMasterSlot(_btype);
		} else {
			listDirty = false;
			openMemberPage();
		}
	}

	static void refreshMasterSlot(int slot) {
		if (masterIds == null || masterIds[slot] == null) {
			return;
		}
		if (slot == masterIndex2) {
			for (int xb = 0; xb < masterIds[slot].length; xb++) {
				ListManager.appendItem("chooseMaster", 30);
			}
		}
	}

	static boolean requestPending;
	static boolean brotherPending;

    static byte[] cityOutputTypes;
    static byte[] cityOutputRates;
    static boolean cityListEmpty;
    static int[] cityTroops;
    static int[] cityMaxTroops;

    static String[] cityOwners2;
    static byte[] cityIds2;
	static byte selectedCity, cityListMode;

}
