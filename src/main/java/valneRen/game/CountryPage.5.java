package valneRen.game;

import scriptAPI.api.DataStore;
import scriptAPI.api.ScriptGraphics;
import scriptAPI.api.ScriptResourceApi;
import scriptAPI.api.ScriptScreen;
import scriptAPI.api.ScriptSystem;
import valneRen.GameTime;
import valneRen.data.ScriptState;
import valneRen.data.TextLoader;
import valneRen.game.comUI.CommandBuffer;
import valneRen.game.comUI.ItemGroups;
import valneRen.game.comUI.ListManager;
import valneRen.game.comUI.PanelManager;
import valneRen.game.comUI.TabBar;
import valneRen.net.PacketBuffer;

public class CountryPage
{
	static byte blockActions;
	public static byte memberPageOpen;
	public static short[] panelBounds;
	//信息界面UI参数
	static int[] armyIds;
	static int exitFlag;
	static String infoText;
	static byte recruitState;
	static int dutyIndex;
	static short[] cityListRect;
	static short[] cityEntryRect;
	static short[] cityInfoRect;
	static short[] cityMapRect;
	static short[] actionRect;
	static final String armyTabId = "tabarmy";
	static boolean armyFetchedA;
	static boolean armyFetchedB;
	static byte pendingAction3;
	static final byte STEP_IDLE=0;
	static final byte STEP_LIST2=3;
	static final byte STEP_APPLY=4;
	static final byte STATE_CHECK=5;
	static final byte STATE_QUIT=6;
	static final byte STEP_DETAIL=8;
	static final byte STEP_SELECT=9;
	static final byte MODE_THIRTEEN=13;
	static final byte MODE_FOURTEEN=14;
	static final byte MODE_FIFTEEN=15;
	static short[] countryRect;
	static byte currentState;
	//0:列表焦点 1:按钮焦点
	static byte applyMode;
	//0:列表焦点 1:按钮焦点
	static byte applyFocus;
	//当前标签页
	static byte applyTab;
	static short[] applyBarRect;
	public static byte countryStage;
	static boolean firstPending;
	//[1][0]总页数 [1][1]当前页
	static short[][] countryPageInfo;
	static String[][] allyNames;
	static String[][] allyIds2;
	static String[][] kingNames;
	static short[][] cityCounts;
	static String[][] allyTitles;
	static String[][] allyTags;
	static long[][] allyExpireTimes;
	static long deadlineTime;
	static boolean isLeader;
	static long lastRequestTime;
	static int menuIndex;
	static final int PHASE_IDLE3 = 0;
	static final int MODE_LIST2 = 2;
	static final int MODE_GRID = 4;
	static final int PANEL_ROWS=6;
	static short[] panelRect2;
	static int panelWidth = Painter.frameWidth - 10;
	static int scaleUnit=CountryPage.screenSize*5/240;
	static int lineHeight=Painter.getSize(8);
	static int buttonWidth=scaleUnit*2 + 40;
	static boolean isNetworkLoading = false;
	//弹出界面
	static String infoPanelStyle = "Infopanel_Common ";
	//标签页数据是否在请求中
	static boolean[] loadedFlags = { false, false } ;


	public static void update()
	{
		// An open popup takes all input until it closes; the sub-page selected by menuIndex is
		// updated only when no popup is shown.
		if (Painter.isPopupShown())
		{
			if (Painter.updatePopup() == 0)
			{
				Painter.showPopup(false);
			}
		} else
		{
			if (menuIndex == 0)
			{
				update2();
			}
			else if (menuIndex == 1)
			{
				// Each sub-page returns 0 when it is done, and control then goes back to the main
				// view (menuIndex 0), clearing the shared button and item groups it used.
				if (checkStepResult() == 0)
				{
					menuIndex = 0;
					CommandBuffer.clear();
					ItemGroups.clear();
					initLayout2();
				}
			}
			else if (menuIndex == 2)
			{
				if (updateFlow() == 0)
				{
					menuIndex = 0;
					CommandBuffer.clear();
					ItemGroups.clear();
				}
			}
			else if (menuIndex == 3)
			{
				if (updateTabInput() == 0)
				{
					menuIndex = 0;
					// Reloads country data before returning to the main view, because changes made
					// in this sub-page may have made it stale.
					refreshCountryData();
					CommandBuffer.clear();
					ItemGroups.clear();
				}
			} else if (menuIndex == 4)
			{
				if (handlePending() == 0)
				{
					menuIndex = 0;
				}
		    } else if (menuIndex ==  5)
			{
				if (updateState2() == 0)
				{
					menuIndex = 0;
				}
			} else if (menuIndex == 6)
			{
				if (updateCountryState() == 0)
				{
					menuIndex = 0;
				}
			}
		}

	}

	public static void selectCity(int param) {
		blockActions = -1;

		TabBar.setTab("city",param);
	}



	/**
	 * Packet 5126: session id, then a one-byte type, then a two-byte level. Values outside those
	 * widths are truncated by the casts.
	 */
	static void sendRoleRequest(int type, int level)
	{
		DataStore.openOutput("reqRolesList");
		DataStore.writeLong2("reqRolesList", ScriptState.getSessionId());
		DataStore.writeByte2("reqRolesList", (byte) type);
		DataStore.writeShort2("reqRolesList", (short) level);
		byte[] data = DataStore.getOutputBytes("reqRolesList");
		DataStore.closeOutput("reqRolesList");
		PacketBuffer.addPacket((short) 5126, data);
	}

	static void loadAllyList(int param,String t)
	{
		if (allyTitles == null)
		{		
			allyTitles = new String[ 2 ][];
			allyTags = new String[ 2 ][];
			allyExpireTimes = new long[ 2 ][];
		}
		// The reply stores the entry count in one signed byte, so a value above 127 reads as
		// negative and the array allocation fails.
		byte count=DataStore.readByte2(t);
		allyTitles[param] = new String[count];
			allyTags[param] = new String[count];
			allyExpireTimes[param] = new long[count];
			for (int i = 0; i < count; i++) {
				// A zero marker means a full record follows; any other value means the slot holds
				// no data and gets placeholder text and a zero expiry time.
				byte r=DataStore.readByte2(t);
				if (r == 0) {
					allyTitles[param][i] = DataStore.readUTF2(t);
					allyTags[param][i] = DataStore.readUTF2(t);
					// This third string is read only to advance the stream past it; skipping the
					// read would misalign every following field.
					DataStore.readUTF2(t);
					allyExpireTimes[param][i] = DataStore.readLong2(t);
				} else {
					allyTitles[param][i] = TextLoader.getText(2043, "di_\u6807\u9898\u65e0", (String[][]) null);
					allyTags[param][i] = TextLoader.getText(2043, "di_\u6807\u9898\u65e0", (String[][]) null);
					allyExpireTimes[param][i] = 0;
				}
			}
			// The shared "allyapply" list is rebuilt only when the data belongs to the tab
			// currently shown, so a late reply for another tab cannot overwrite the visible rows.
			if (param == applyTab) {
				ListManager.clear("allyapply");
				for (int i = 0; i < allyTitles[param].length; i++) {
					ListManager.addItem("allyapply", 3 * 20);
				}
				ListManager.setSelected("allyapply", 0);
			}
			// Clears the in-flight flag that was set when the request went out; while it stays
			// true, the panel draws the loading indicator.
			loadedFlags[param] = false;
	}

	static void requestCountryCorpInfo(long countryId)
	{
		DataStore.openOutput("reqCountryCorpInfo");
		DataStore.writeLong2("reqCountryCorpInfo", countryId);
		byte[] data = DataStore.getOutputBytes("reqCountryCorpInfo");
		DataStore.closeOutput("reqCountryCorpInfo");
		PacketBuffer.addPacket((short) 5172, data);
	}

	/**
	 * A one-byte flag picks the lookup key: 1 is followed by a name string, 0 by the numeric
	 * country id. The page number follows either way.
	 */
	static void requestCountryCreateRoleList(long countryId, String name, int page)
	{
		DataStore.openOutput("reqCountryCreateRoleList");
		//有名字时按名字查询，否则按id查询
		if (name != null)
		{
			DataStore.writeByte2("reqCountryCreateRoleList", (byte) 1);
			DataStore.writeUTF2("reqCountryCreateRoleList", name);
		}
		else
		{
			DataStore.writeByte2("reqCountryCreateRoleList", (byte) 0);
			DataStore.writeLong2("reqCountryCreateRoleList", countryId);
		}
		DataStore.writeShort2("reqCountryCreateRoleList", (short) page);
		byte[] data = DataStore.getOutputBytes("reqCountryCreateRoleList");
		DataStore.closeOutput("reqCountryCreateRoleList");
		PacketBuffer.addPacket((short) 5190, data);
	}

	static void showInfoPanel(String text)
	{
		int width = scaleUnit * 2 + 40;
		int height = Painter.getSize(8);
		// Rectangle stored as x, y, width, height: a button anchored to the frame's bottom-right
		// corner, 5 px from the right and 2 px from the bottom.
		armyIds = new int[] { Painter.frameX + Painter.frameWidth - width - 5, Painter.frameY + Painter.frameHeight - 2 - height, width, height };
		int top = Painter.frameY + 10 + ScriptResourceApi.getImageHeight(2933, 0);
		// Usable text height: from below the header image down to 20 px above the bottom button.
		int areaHeight = Painter.frameY + Painter.frameHeight - 2 - height - 20 - top;
		exitFlag = 0;
		Palette.needsRepaint = true;
		infoText = text;
		short[] bounds = { (short) (Painter.frameX + 5), (short) (top + 5), (short) (ScriptScreen.getWidth() - 10 - Painter.frameX * 2), (short) areaHeight };
		PanelManager.setBounds(infoPanelStyle, bounds);
		int textHeight = Painter.getTextHeight(text, panelWidth - 10);
		PanelManager.setContentSize(infoPanelStyle, bounds[2], textHeight + Palette.textPadding);
	}

	public static void initAllyAddPanel()
	{
		String[] buttons = { "up", "page", "down", "return" };
		CommandBuffer.clear();
		ItemGroups.create("allyadd", false);
		CommandBuffer.addButton(buttons[0], 8, 2612, 2612, "", buttonWidth);
		CommandBuffer.addButton(buttons[1], 8, -1, -1, "0/0", buttonWidth);
		CommandBuffer.addButton(buttons[2], 8, 2617, 2617, "", buttonWidth);
		CommandBuffer.addButton(buttons[3], 8, 2547, 2547, "", buttonWidth);
		if (ItemGroups.getLayoutState("allyadd") == 0)
		{
			int x = Painter.frameX + 5;
			int y = Painter.contentY + Painter.contentHeight - 5 - lineHeight;
			// Spreads four buttons of equal width across the frame, less 5 px margins on each
			// side, with three equal gaps between them. Example: frame 240 and button width 50
			// give (230 - 200) / 3 = 10.
			int gap = (Painter.frameWidth - 10 - buttonWidth * 4) / 3;
			ItemGroups.setPosition("allyadd", buttons[0], x, y);
			ItemGroups.setPosition("allyadd", buttons[1], buttonWidth + x + gap, y);
			ItemGroups.setPosition("allyadd", buttons[2], (buttonWidth + gap) * 2 + x, y);
			ItemGroups.setPosition("allyadd", buttons[3], x + (gap + buttonWidth) * 3, y);
		}
		ListManager.init("allyadd");
		if (ListManager.setBounds("allyadd",
				new short[] { (short) (Painter.frameX + 5), (short) (Painter.contentY + 5), (short) (Painter.frameWidth - 15), (short) (Painter.contentHeight - 15 - lineHeight) })
				== 0)
		{
			for (int i = 0; i < allyNames[1].length; i++)
			{
				ListManager.addItem("allyadd", 60);
			}
		}
		applyMode = 0;
	}

	//军团按钮响应
	public static int handleAllyAddPanel()
	{
		int tyeppeMode = 0;

		int touchState = Painter.getTouchState();
		if (touchState == 0)
		{
			if(ItemGroups.getSelected("allyadd") == 0)
			{
				if (applyMode == 1)
				{
					if (ScriptSystem.isKeyPressed(1) || ScriptSystem.isKeyHeld(1))
					{
						if (ListManager.getItemCount("allyadd") > 0)
						{
							applyMode = 0;
							ScriptSystem.clearKeys();
						}
					}
				}
			}

			// This key jumps focus straight to the last button in the group.
			if(ScriptSystem.isKeyPressed(262144))
			{
				applyMode = 1;
				Painter.resetInput();
				ItemGroups.setSelected("allyadd",ItemGroups.getCount("allyadd")-1);
				ScriptSystem.clearKeys();
			}
			String btnEvent = ItemGroups.handleInput("allyadd", applyMode == 1 ?3 : 2);

			if (btnEvent.endsWith("1"))
			{
				tyeppeMode = 0;
				applyMode = 1;
				ScriptSystem.clearKeys();
			}
			else if (btnEvent.endsWith("2"))
			{
				tyeppeMode = 1;
				applyMode = 1;
				ScriptSystem.clearKeys();
			}
			touchState = Painter.getTouchState();
			if (touchState == 0)
			{
				//翻页处理
				int pageDir = ListManager.handleInput("allyadd", applyMode == 0 ? 3 : 2);
				// When the list reports a result equal to its item count, focus moves from the
				// list down to the button row.
				if ((ListManager.getItemCount("allyadd") == pageDir && applyMode == 0))
				{
					applyMode = 1;
				}
				else
				{
					// A result of -100 or less returns focus to the list; 10000 or more counts as
					// confirming the selected row.
					if (pageDir <= -100)
					{
						applyMode = 0;
					}
					else if (pageDir >= 10000)
					{
						tyeppeMode = 1;
					}
				}
			}
		}

		if (tyeppeMode != 0 || touchState == 2)
		{
			if (applyMode == 0)
			{
				showAllyPopup(1);

				currentState = (byte) STEP_APPLY;
			}
			else if (applyMode == 1)
			{
				byte btnIndex = ItemGroups.getSelected("allyadd");

				if(btnIndex==0)
				{
					// countryPageInfo[1][1] is the current page and [1][0] the page count. Paging
					// requests go out only inside 1..count, and the tip is shown only when a
					// request is actually sent.
					if (countryPageInfo[1][1] > 1)
					{
						setShopFilter(0);
						sendNormalCountryRequest(countryPageInfo[1][1] - 1, 0);
						Painter.showTip(TextLoader.getText(413, "di_\u8054\u7f51\u4e0a\u4e00\u9875", (String[][]) null));
					}
				}
				else if(btnIndex==2)
				{
					if (countryPageInfo[1][1] < countryPageInfo[1][0])
					{
						setShopFilter(0);
						sendNormalCountryRequest(countryPageInfo[1][1] + 1, 0);
						Painter.showTip(TextLoader.getText(410, "di_\u8054\u7f51\u4e0b\u4e00\u9875", (String[][]) null));
					}
				}
				else if(btnIndex==3)
				{
					// Returns 0 only for the last button, which closes the panel; every other path
					// returns -1 to keep it open.
					return 0;
				}
			}
		}
		return -1;

	}

	//军团绘制
	public static void drawAllyAddPanel()
	{
		Palette.drawBackground((short) 2706);
		if(countryPageInfo!=null)
		{
			CommandBuffer.setText("page", "" + countryPageInfo[1][1] + "/" + countryPageInfo[1][0]);
		}

		ItemGroups.draw("allyadd",applyMode==1,false);

		short bx = ListManager.getBounds("allyadd")[0];
		short by = ListManager.getBounds("allyadd")[1];
		short bw = ListManager.getBounds("allyadd")[2];
		short bh = ListManager.getBounds("allyadd")[3];

		if (ListManager.getItemCount("allyadd") <= 0)
		{
			Painter.drawFrame(5,bx, by, bw, bh);

			String emptyText = isNetworkLoading
					?
					TextLoader.getText(53, "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", (String[][]) null) : TextLoader.getText(5, "di_\u5217\u8868\u4e3a\u7a7a", (String[][]) null);
			Painter.drawText(emptyText, bx + 5, by + 10, 8321219, 0, 0);
		}
		else
		{
			ListManager.drawScrollBar("allyadd", bx+bw,by, bh);

			// Per-row height is the list's total content height (bounds index 5) split evenly over
			// the items, less 3 px of spacing; the else branch guarantees the count is above zero,
			// so the division is defined. Example: content height 189 with 3 items gives 63 - 3 =
			// 60.
			int itemHeight = ListManager.getBounds("allyadd")[5] / ListManager.getItemCount("allyadd")-3;
			int scrollOffset = ListManager.getBounds("allyadd")[4];
			int[] clip = ScriptGraphics.getClip();
			// The list area is clipped while rows are drawn, and the previous clip is restored
			// afterwards so later drawing is not cut off.
			ScriptGraphics.setClip(bx, by-3, bw, bh);

			for (int j = 0; j < ListManager.getItemCount("allyadd"); j++)
			{
				int i = ListManager.getItemY("allyadd", j);
				// Draws a row only when part of it falls inside the visible window; rows scrolled
				// wholly above the top or below the bottom are skipped.
				if (i + itemHeight - scrollOffset > 0 && i - scrollOffset <= bh)
				{
					boolean sel = ListManager.getSelected("allyadd") == j && applyMode == 0;

					Painter.drawFrame(5,bx, by + i - scrollOffset, bw, itemHeight);
					short flagId = BattleLauncher.getFlagId(allyIds2[1][j]);
					// This flag image id is swapped for another one before drawing.
					if(flagId==1360)
					{
						flagId=2126;
					}
					short img = Painter.getImageId(flagId, 0);
					int imgWidth = ScriptResourceApi.getImageWidth(img, 0);
					ScriptResourceApi.drawImage(img,
							bx + 5, by + (itemHeight - ScriptResourceApi.getImageHeight(img, 0)) / 2 + i - scrollOffset, 0);

					Painter.drawLabel(allyNames[1][j]+"("+allyIds2[1][j]+")", bx + 5 + 5 + imgWidth,by + i - scrollOffset ,0,8321219);

					Painter.drawLabel(TextLoader.getText(330, "di_\u56fd\u738b", (String[][]) null)+":"+kingNames[1][j],bx + 5 + 5 + imgWidth,by + i - scrollOffset + 20,0,3328089);
					Painter.drawLabel(TextLoader.getText(1891, "di_\u6807\u9898\u57ce\u6c60\u6570", (String[][]) null)+":"+cityCounts[1][j],bx + 5 + 5 + imgWidth,by + i - scrollOffset + 40,0,3328089);
					if (sel)
					{
						Painter.drawFrame(3,bx - 2, by + i + -3 - scrollOffset, bw + 4, itemHeight + 2 + 2 + 2);
					}
				}

			}
			ScriptGraphics.setClip(clip[0], clip[1], clip[2], clip[3]);
		}

	}

	public static void initAllyApplyPanel()
	{
		int ch = ScriptResourceApi.getImageHeight(1876, 0);

		short topY = (short) (Painter.contentY + ch);
		panelBounds = new short[] { (short) (Painter.frameX + 5), (short) (topY + 5), (short) (Painter.frameWidth - 15), (short) (Painter.contentHeight - ch -5- 5) };
		short[][] tabButtons = { {2225, 2224 }, {2227, 2226 } };
		TabBar.create("allyapply");
		TabBar.setBounds("allyapply", new short[] { (short) Painter.frameX, (short) Painter.contentY, (short) Painter.frameWidth, (short) Painter.contentHeight });
		for (int i = 0; i < tabButtons.length; i++)
		{
			TabBar.addTab("allyapply", tabButtons[i], "");
		}
		int baseY3 = Painter.contentY + Painter.contentHeight - 5 - lineHeight;
		applyBarRect = new short[] { (short) (Painter.frameX + Painter.frameWidth - buttonWidth - 5), (short) (baseY3), (short) (buttonWidth), (short) (lineHeight) };
		ListManager.init("allyapply");
		ListManager.setBounds("allyapply",new short[] { panelBounds[0], panelBounds[1], panelBounds[2], (short) (panelBounds[3] - 5 - lineHeight)});
		applyFocus = 0;
		applyTab = -1;
	}

	//军团处理
	public static int handleAllyApplyPanel()
	{
		int optionId = 1;
		int touchMode = Painter.getTouchState();

		TabBar.handleInput("allyapply", 3);
		int activeIndex = TabBar.getSelected("allyapply");
		boolean keyConfirm = false;
		if (touchMode == 0)
		{
			if (applyTab == activeIndex)
			{
				int pageFlip = ListManager.handleInput("allyapply", applyFocus == 0 ? 3 : 2);

				if (ListManager.getItemCount("allyapply") <= 0 && applyFocus == 0)
				{
					applyFocus = 1;
				}
				else if (pageFlip == ListManager.getItemCount("allyapply") && applyFocus == 0)
				{
					applyFocus = 1;
				}
				else if (pageFlip <= -100)
				{
					applyFocus = 0;
					return -1;
				}
				else if (pageFlip >= 10000)
				{
					keyConfirm = true;
					applyFocus = 0;
				}

				if(ScriptSystem.isTouchedIn(1, applyBarRect[0],applyBarRect[1],applyBarRect[2],applyBarRect[3]))
				{
					applyFocus = 1;
					Painter.resetInput();
					ScriptSystem.clearKeys();
				}
				else if ((ScriptSystem.isKeyPressed(1) || ScriptSystem.isKeyHeld(1)) && applyFocus == 1)
				{
					applyFocus = 0;
					ScriptSystem.clearKeys();
				}
				else if (ScriptSystem.isKeyPressed(65536) && applyFocus == 1)
				{
					ScriptSystem.clearKeys();
					keyConfirm = true;
				}
				else if (ScriptSystem.isKeyPressed(262144))
				{
					applyFocus = 1;
					Painter.resetInput();
					ScriptSystem.clearKeys();
				}
			}
			else if (applyTab != activeIndex)
			{
				applyTab = (byte) activeIndex;

				// Each tab's data is requested once per opening; the flag stays true until the
				// reply clears it, so switching tabs back and forth sends no repeat requests.
				if (!loadedFlags[applyTab])
				{
					ListManager.clear("allyapply");
					sendNormalCountryUpdate(applyTab, 1);
					loadedFlags[applyTab] = true;
				}
			}

		}
		// applyTab starts at -1 until the first tab is picked, so the index is clamped to 0 before
		// loadedFlags is read.
		byte i = applyTab;
	 	if (applyTab < 0)
		{
			i = 0;
		}
		if (loadedFlags[i])
		{
			Painter.drawLoading();
		}

		if (touchMode == 2 || keyConfirm)
		{
			if (applyFocus == 0)
			{
				return optionId;
			}
			else if (applyFocus == 1)
			{
				// Leaving the panel resets both tabs' flags, so the next opening requests fresh
				// data for each tab.
				loadedFlags = new boolean[]{false,false};
				return 0;
			}
		}
		return -1;
	}

	public static void drawAllyApplyPanel()
	{
		Painter.drawFrame(6, Painter.frameX + 1, Painter.frameY + Painter.getSize(9) - 2, Painter.frameWidth - 2, Painter.getSize(4) + 3);
		Painter.drawButton(Painter.frameX, Painter.frameY, 9, Painter.frameWidth, 2829, false);
		TabBar.draw("allyapply");
		Painter.drawButton(applyBarRect[0], applyBarRect[1], 8, applyBarRect[2], 2547, applyFocus == 1);
		short bx = ListManager.getBounds("allyapply")[0];
		short by = ListManager.getBounds("allyapply")[1];
		short bw = ListManager.getBounds("allyapply")[2];
		short bh = ListManager.getBounds("allyapply")[3];
		if (ListManager.getItemCount("allyapply") <= 0)
		{
			Painter.drawFrame(5,bx, by, bw, bh);
			// applyTab can still be -1 before any tab is chosen; clamping keeps the loadedFlags
			// lookup in range.
			byte i = applyTab;
			if (applyTab < 0)
			{
				i = 0;
			}
			String emptyText = loadedFlags[i] ? TextLoader.getText(53, "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", (String[][]) null) : TextLoader.getText(5, "di_\u5217\u8868\u4e3a\u7a7a", (String[][]) null);
			Painter.drawText(emptyText, bx + 5, by + 10, 8321219, 0, 0);
		}
		else
		{
			ListManager.drawScrollBar("allyapply", bx+bw,by, bh);

			// Same row-height rule as the alliance-add list: total content height at bounds index
			// 5 divided by the item count, minus 3. The count is known to be positive in this
			// branch.
			int itemHeight = ListManager.getBounds("allyapply")[5] / ListManager.getItemCount("allyapply")-3;
			int scrollOffset = ListManager.getBounds("allyapply")[4];
			int[] clip = ScriptGraphics.getClip();
			ScriptGraphics.setClip(bx, by-3, bw, bh);
			for (int j = 0; j < ListManager.getItemCount("allyapply"); j++)
			{
				int i = ListManager.getItemY("allyapply", j);
				// Visibility test: the row's bottom must lie below the top edge and its top must
				// not start past the list height, both after the scroll offset is taken off.
				if (i + itemHeight - scrollOffset > 0 && i - scrollOffset <= bh)
				{
					boolean sel = ListManager.getSelected("allyapply") == j && applyFocus == 0;

					Painter.drawFrame(5,bx, by + i - scrollOffset, bw, itemHeight);
					short img = Painter.getImageId(BattleLauncher.getFlagId(allyTags[applyTab][j]), 0);
					int imgWidth = ScriptResourceApi.getImageWidth(img, 0);
					ScriptResourceApi.drawImage(img,
							bx + 5, by + (itemHeight - ScriptResourceApi.getImageHeight(img, 0)) / 2 + i- 3 - scrollOffset, 0);
					Painter.drawLabel(allyTitles[applyTab][j]+"("+allyTags[applyTab][j]+")",bx + 5 + 5 + imgWidth,by + i - scrollOffset ,0,8321219);
					Painter.drawLabel(TextLoader.getText(496, "di_\u7ed3\u76df\u65f6\u95f4", (String[][]) null),bx + 5 + 5 + imgWidth,by + i - scrollOffset + 20,0,8321219);
					Painter.drawLabel(Painter.formatTime(allyExpireTimes[applyTab][j]),bx + 5 + 5 + imgWidth,by + i - scrollOffset + 20*2,0,8321219);
					if (sel)
					{
						Painter.drawFrame(3,bx - 2, by + i + -3 - scrollOffset, bw + 4, itemHeight + 2 + 2 + 2);
					}
				}

			}
			ScriptGraphics.setClip(clip[0], clip[1], clip[2], clip[3]);
			Painter.drawTextButton(bx-2,by+bh,10,bw+13,"",false);

		}
	}

	public static void startCountryQuery()
	{
		Palette.needsRepaint = true;
		menuIndex = STATE_QUIT;
		// A new query is allowed when no request time has been recorded yet (a negative value) or
		// the server time has reached the deadline; otherwise the network stage runs instead.
		boolean allowRequest = (lastRequestTime < 0 || GameTime.getServerTime() >= deadlineTime);

		if (!allowRequest)
		{
			countryStage = 6;
			resetRegister();
		}
		else
		{
			countryStage = 0;
			firstPending = true;
			setShopFilter(1);
			sendNormalCountryRequest(1, 0);
			openCountryPanel();
		}

	}

	/**
	 * Returns 0 when the country flow is finished and -1 while it should keep running. Stages 2
	 * and 4 fall back to stage 0 on a sub-result of 0, and a sub-result of 1 ends the flow.
	 */
	public static int updateCountryState()
	{
		int result = 0;
		if (countryStage == 0)
		{
			result = updateCountryPanel();
		}
		else
		{
			if (countryStage == 2)
			{
				int subResult = updateSubState();
				if (subResult == 0)
				{
					countryStage = 0;
				}
				else if (subResult == 1)
				{
					return result;
				}
			}
			else if (countryStage == 4)
			{
				int sessionResult = updateSessionState();
				if (sessionResult == 0)
				{
					countryStage = 0;
				}
				else if (sessionResult == 1)
				{
					return result;
				}
			}
			else if (countryStage == 6)
			{
				if (runNetworkState() == 0)
				{
					// When this network step finishes and isLeader is set, the whole flow ends;
					// otherwise control returns to the country panel.
					if (isLeader)
					{
						return result;
					}
					countryStage = 0;
				}
			}
			result = -1;
		}
		return result;
	}

	public static void drawCurrentState()
	{
		if (countryStage == 0)
		{
			drawCountryPanel();
		}
		else if (countryStage == 2)
		{
			drawSubState();
		}
		else if (countryStage == 4)
		{
			drawSessionState();
		}
		else if (countryStage == 6)
		{
			drawNetworkState();
		}
	}

}
