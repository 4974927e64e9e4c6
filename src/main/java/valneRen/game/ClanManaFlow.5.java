package valneRen.game;

import scriptAPI.api.ScriptGraphics;
import scriptAPI.api.ScriptSystem;
import scriptAPI.api.ScriptUtil;
import valneRen.data.Role;
import valneRen.data.ScriptState;
import valneRen.data.TextLoader;
import valneRen.game.comUI.CommandBuffer;
import valneRen.game.comUI.ItemGroups;
import valneRen.game.comUI.ListManager;
import valneRen.game.comUI.PanelManager;
import valneRen.game.comUI.RollField;

/**
 * 君王信息界面与名城列表界面的绘制和输入处理
 */
public class ClanManaFlow
{
	static int infoState;
	/**
	 * 界面模式，0.君王信息，1.名城列表，2.名城信息，3.战斗
	 */
	static int dataMode;
	static final byte STATE_MENU = 8;
	static final byte STATE_DONE = 9;
	static final byte tabInfoId = 10;
	static final byte tabEndId = 12;
	static byte subState;
	static byte subIndex;
	/**
	 * 离开名城列表时传给君王面板的值
	 */
	static byte returnPage;
	/**
	 * 名城列表的焦点，0:列表，1:底部按钮
	 */
	static byte cityListMode;
	/**
	 * 当前选择项索引
	 */
	static byte selectedCity;
	static boolean cityListEmpty;
	static byte defenseLimit;
	static long dataTime;
	static short rankFirst;
	static short rankSecond;
	static byte currentPage;
	static byte pageCount;

	// 名城列表的数据
	static long[] cityIds;
	static byte[] cityKinds;
	static String[] cityNames;
	static short[] cityRank1;
	static short[] cityRank2;
	static byte[] cityFlag1;
	static byte[] cityFlag2;
	static byte[] cityFlag3;
	static int[] cityStat1;
	static int[] cityStat2;
	static int[] cityStat3;
	static int[] cityStat4;
	static int[] cityStat5;
	static int[] cityStat6;
	static short[] cityExtra1;
	static short[] cityExtra2;
	static String[] cityTitles;
	static byte[] cityIndexes;

	// 君主信息
	static String currentName;
	static long inviteId;
	static byte actionLocked;
	static byte countryLevel;
	static String countryName;
	static String countryCode;
	static long friendCount;
	static int pointValue;
	static String kingTitle;
	static String armyGroupName;
	static byte armyGroupId;
	static long statValue;
	static short labelShort;
	static byte processValue;

	static String[] cityOwners;
	static String[] cityGroups;
	private static short[] cityDetailShort;
	private static long[] cityDetailLong;
	private static int[] cityDetailInt1;
	private static int[] cityDetailInt2;
	static String selectedName;

	static final int screenWidth = ScriptUtil.getScreenWidth();
	static final int screenHeight = ScriptUtil.getScreenHeight();
	static final int lineHeight = ScriptGraphics.getLineHeight();
	static int panelWidth = 0;
	static int panelHeight = 0;
	static int bottomMargin = DrawTip.getFrameWidth(8);
	static int buttonWidth = margin * 2 + 40;

	static void dispatchPage()
	{
		if(dataMode == 0)
		{// 君王信息
			drawKingInfo();
		}else if(dataMode == 1)
		{// 名城列表
			drawCityList();
		}else if(dataMode == 2)
			CityPanel.handleCurrentState();
		else if(dataMode == 3){
			BattleView.refreshView();
		}
		else if(dataMode == 4)
		{
			CityPanel.drawSelectMenu();
		}else if(dataMode == 11)
		{
			drawKingInfo();
			DrawTip.drawTipDialog();
		}else if(dataMode == 5)
		{
			drawKingInfo();
			DrawTip.drawTipDialog();
		}
		else if(dataMode == 14)
		{
			drawKingInfo();
			DrawTip.drawTipDialog();
		}else if(dataMode == 13)
		{
			drawKingInfo();
			DrawTip.drawTipDialog();
		}else if(dataMode == 7)
		{
			drawKingInfo();
			DrawTip.drawTipDialog();
		}
		else if(dataMode == 10)
		{
			runChoice();
		}else if(dataMode == 9)
		{
			drawChatBox();
		}
		else if(dataMode == 15)
		{
			drawKingInfo();
			Draw.fillRect(1714690, 80, 0, 0, screenWidth, screenHeight);
			DrawTip.drawTipDialog();
		}
		else if(dataMode == 16)
		{
			DonatePanel.draw();
		}
		else if(dataMode == 17)
		{
			AffairsPanel.drawScreen();
		}else if(dataMode == 18){
			AffairsPanel.drawScreen();
		}
	}

	static int handleKingInput()
	{
		final String[] labels = { "", "", "",
				"", "", "", "", "",
				"", "", "", "", "", "",
				"", "" };
		if(ScriptSystem.hasState(262144))
		{
			DrawTip.resetTimer();
			ItemGroups.setSelectedIndex("kinginfo", ItemGroups.getFreeItemSlot("kinginfo") - 1);
			ScriptSystem.resetCounters();
		}
		byte f = ItemGroups.getSelectedIndex("kinginfo");
		String key=ItemGroups.moveSelection("kinginfo", 3);
		if(key.endsWith("2"))
		{
			key=key.substring(0,key.length()-1);
			if(key.equals(labels[0]))
			{
				if(rankFirst == -100)
				{
					DrawTip.showTip(TextLoader.getText(1090, "", (String[][]) null));
				}
				else
				{
					dataMode = 17;
					AffairsPanel.setPageType(1);
					AffairsPanel.setTab(0);
				}
			}
			else if(key.equals(labels[1]))
			{
				if(rankFirst == -100)
				{DrawTip.showTip(TextLoader.getText(1090, "", (String[][]) null));
				}
				else
				{dataMode = 18;
					AffairsPanel.setPageType(1);
					AffairsPanel.setTab(1);
				}
			}else if(key.equals(labels[2]))
			{
				sendRoleCityList(inviteId, null, 1);
				DrawTip.showTipNotice(TextLoader.getText(850, "", (String[][]) null));
			}
			else if(key.equals(labels[3]))
			{
				sendRoleFiefList(inviteId, currentName);
				DrawTip.showTipNotice(TextLoader.getText(189, "", (String[][]) null));
			}
			else if(key.equals(labels[4]))
			{
				// 此项无操作
			}
			else if(key.equals(labels[11]))
			{
				ItemGroups.removeGroup("kinginfo", true);
				return 0;
			}
			else if(key.equals(labels[12]))
			{
				ItemGroups.removeGroup("kinginfo", true);
				return 1;
			}else if(key.equals(labels[13]))
			{
				ItemGroups.removeGroup("kinginfo", true);
				return 2;
			}else if(actionLocked == 0)
			{
				if(key.equals(labels[5]))
				{
					openChat(currentName);
					dataMode = 9;
				}
				else if(key.equals(labels[6]))
				{
					dataMode = 14;
					DrawTip.showTipWithType(TextLoader.getText(1091, "", new String[][] { { "", currentName } }), 0);
				}
				else if(key.equals(labels[7]))
				{
					dataMode = 11;
					DrawTip.showTipWithType(TextLoader.getText(1092, "", new String[][] { { "", currentName } }), 0);
				}
				else if(key.equals(labels[8]))
				{
					dataMode = 5;
					DrawTip.showTipWithType(TextLoader.getText(1093, "", new String[][] { { "", currentName } }), 0);
				}else if(key.equals(labels[9]))
				{DrawTip.showTipNotice(TextLoader.getText(1094, "", (String[][]) null));
					sendClanMana(inviteId, currentName, 0, 0);
				}
				else if(key.equals(labels[10]))
				{
					dataMode = 10;
					prepareTarget(currentName);
				}
				else if(key.equals(labels[14]))
				{
					dataMode = 15;
					DrawTip.showTipWithType(TextLoader.getText(1095, "", new String[][] { { "", currentName } }), 0);
				}
				else if(key.equals(labels[15]))
				{
					if(countryName.equals(ScriptState.getPlayerName()))
					{
						String islord = ScriptState.lookupText(Role.getCountryDuty());
						if(!(islord.equals(TextLoader.getText(330, "", (String[][]) null))
								|| islord.equals(TextLoader.getText(381, "", (String[][]) null))
								|| islord.equals(TextLoader.getText(382, "", (String[][]) null))))
						{
							DrawTip.setVisible(true);
							DrawTip.showTipWithType(TextLoader.getText(383, "", (String[][]) null), 1);
						}
						else
						{
							dataMode = 16;
							DonatePanel.donateStage = -1;
							DonatePanel.showDonate(TextLoader.getText(219, "", (String[][]) null), new short[] { 5981, 5982, 2547 }, new String[] { "", "", "" });
							DrawTip.showTipNotice(TextLoader.getText(353, "", (String[][]) null));
							DonatePanel.requestAssign(currentName);
						}
					}
					else
					{
						DrawTip.showTip(TextLoader.getText(1096, "", (String[][]) null));
						return -1;
					}
				}
			}
			else
			{
				DrawTip.showTip(TextLoader.getText(1097, "", (String[][]) null));
			}
		}
		PanelManager.handlePanelInput("kinginfo",2);
		
		byte new_sel = ItemGroups.getSelectedIndex("kinginfo");
		if (f != new_sel)
		{
			if (new_sel == 0)
			{ // 回到顶部，重置滚动位置
				PanelManager.getPanelRect("kinginfo")[5] = 0;
			}
			else
			{
					int h = PanelManager.getPanelRect("kinginfo")[7] - PanelManager.getPanelRect("kinginfo")[3];
					if (h > 0)
						PanelManager.getPanelRect("kinginfo")[5] = (short) h;
				
			}
		}
		int y = DrawTip.closeButtonY + 10 + lineHeight * 5;
		short offset = PanelManager.getPanelRect("kinginfo")[5];
		// 设置按钮位置
		
			ItemGroups.setItemPosition("kinginfo", labels[0], DrawTip.panelX + panelWidth - buttonWidth - 5, y - offset);
			ItemGroups.setItemPosition("kinginfo", labels[1], DrawTip.panelX + panelWidth - buttonWidth - 5, bottomMargin + y - offset);
			ItemGroups.setItemPosition("kinginfo", labels[2], DrawTip.panelX + panelWidth - buttonWidth - 5,
					bottomMargin * 2 + y - offset);
			ItemGroups.setItemPosition("kinginfo", labels[3], DrawTip.panelX + panelWidth - buttonWidth - 5,
					bottomMargin * 3 + y - offset);
		
		return -1;
	}

	/**
	 * 显示君主信息
	 */
	static void drawKingInfo()
	{
		Draw.showNoticeById((short) 2790);
		DrawTip.drawPanel(5, DrawTip.panelX + 5, DrawTip.closeButtonY + 5, panelWidth, panelHeight);
		PanelManager.showPanel("kinginfo", DrawTip.panelX+panelWidth, DrawTip.closeButtonY + 5, panelHeight);
		int[] clip = ScriptGraphics.getClip();
		ScriptGraphics.setClip(DrawTip.panelX + 5, DrawTip.closeButtonY + 10 - 3, panelWidth, panelHeight - 10);
		short y1 = PanelManager.getPanelRect("kinginfo")[5];
		int x = DrawTip.panelX + 10;
		int y = DrawTip.closeButtonY + 10 - y1;
		String title1 = TextLoader.getText(1969, "", (String[][]) null);
		String title2 = TextLoader.getText(191, "", (String[][]) null);
		final String sCountry = TextLoader.getText(223, "", (String[][]) null) + ":";
		String title7 = TextLoader.getText(224, "", (String[][]) null);
		String title11 = TextLoader.getText(1920, "", (String[][]) null) + ":";
		String title3 = TextLoader.getText(1896, "", (String[][]) null) + ":";
		String title4 = TextLoader.getText(332, "", (String[][]) null);
		String title5 = TextLoader.getText(444, "", (String[][]) null);
		String title6 = TextLoader.getText(146, "", (String[][]) null);

		String title8 = TextLoader.getText(146, "", (String[][]) null) + ":"
				+ TextLoader.getText(2043, "", (String[][]) null);
		
			String title9 = TextLoader.getText(1779, "", (String[][]) null) + ":";
			String title10 = TextLoader.getText(1780, "", (String[][]) null) + ":";
			String buildTitle = TextLoader.getText(148, "", (String[][]) null) + ":";
			String processTitle = TextLoader.getText(1984, "", (String[][]) null) + ":";
			String defLimit = TextLoader.getText(659, "", (String[][]) null) + ":";
		
		
			DrawTip.drawTextAt(title1, x, y, 0, 0x339999);
			DrawTip.drawTextAt(currentName == null ? "" : currentName, ScriptGraphics.getTextWidth(title1) + x, y, 0, 0x5FD6D6);
			y += lineHeight;
			DrawTip.drawTextAt(title2, x, y, 0, 0x339999);
			DrawTip.drawTextAt(countryName + "(" + countryCode + ")", ScriptGraphics.getTextWidth(title2) + x, y, 0, 0x7EF8C3);
			DrawTip.drawTextAt(sCountry, panelWidth / 2 + x, y, 0, 0x339999);
			DrawTip.drawTextAt("" + countryLevel, panelWidth / 2 + x + ScriptGraphics.getTextWidth(sCountry), y, 0, 0xF9FF37);
			y += lineHeight;
			DrawTip.drawTextAt(title7 + kingTitle, x, y, 0, 0x339999);
			DrawTip.drawTextAt(title11, panelWidth / 2 + x, y, 0, 0x339999);
			RollField.draw("kinginfofriend", ""+friendCount, panelWidth / 2 + x + ScriptGraphics.getTextWidth(title11), y,
					DrawTip.panelX + DrawTip.panelWidth - (panelWidth / 2 + x + ScriptGraphics.getTextWidth(title11))-15,
					ScriptGraphics.getTextWidth(""+friendCount) > DrawTip.panelX + DrawTip.panelWidth - (panelWidth / 2 + x + ScriptGraphics.getTextWidth(title11))-15, 0xF9FF37);
			y += lineHeight;
			DrawTip.drawTextAt(title3 + dataTime, x, y, 0, 0x339999);
			DrawTip.drawTextAt(title4 + pointValue, panelWidth / 2 + x, y, 0, 0x339999);
			y += lineHeight; 
			DrawTip.drawTextAt(title5 + statValue,x, y, 0, 0x339999);
			if(armyGroupName != null && !armyGroupName.equals(""))
			{
				DrawTip.drawTextAt(title6, panelWidth / 2 + x, y, 0, 0x339999);
				String title8x = armyGroupName + "(" + ScriptState.getRoleTitle(armyGroupId) + ")";
				RollField.draw("armyGroulkjname", title8x, panelWidth / 2 + x + ScriptGraphics.getTextWidth(title6), y, DrawTip.panelX + DrawTip.panelWidth - (panelWidth / 2 + x + ScriptGraphics.getTextWidth(title6))-15,(
						ScriptGraphics.getTextWidth(armyGroupName + "(" + ScriptState.getRoleTitle(armyGroupId) + ")") > DrawTip.panelX + DrawTip.panelWidth - (ScriptGraphics.getTextWidth(title6) + panelWidth / 2 + x)-15)
						,0xF9FF37);
			}
			else
			{
				DrawTip.drawTextAt(title8, panelWidth / 2 + x, y, 0, 0x339999);
			}
			y += lineHeight;
			DrawTip.drawTextAt(title9 + (rankFirst == -100 ? "-" : "" + rankFirst), x, y, 0, 0x339999);
			y += bottomMargin;
			DrawTip.drawTextAt(title10 + (rankFirst == -100 ? "-" : "" + rankSecond), x, y, 0, 0x339999);
			y += bottomMargin;
			DrawTip.drawTextAt(buildTitle + labelShort, x, y, 0, 0x339999);
			y += bottomMargin;
			DrawTip.drawTextAt(processTitle + processValue, x, y, 0, 0x339999);
			y += bottomMargin;
			DrawTip.drawTextAt(defLimit + defenseLimit, x, y, 0, 0x339999);
		
		byte f = ItemGroups.getSelectedIndex("kinginfo");
		for (int i = 0; i < 4; i++)
		{
			ItemGroups.drawItem("kinginfo", ItemGroups.getItem("kinginfo", i),
					f == i, true);
		}
		ScriptGraphics.setClip(clip[0], clip[1], clip[2], clip[3]);
		for (int i = 4; i < ItemGroups.getFreeItemSlot("kinginfo"); i++)
		{
			ItemGroups.drawItem("kinginfo", ItemGroups.getItem("kinginfo", i),
					f == i, true);
		}
	}

	// 名城列表界面的初始化：底部按钮和列表项
	static void openCityList()
	{
		panelWidth = DrawTip.panelWidth - 15;
		panelHeight = DrawTip.bottomY - bottomMargin - 15;
		final String[] btnLabels = { "", "", "" };
		ItemGroups.removeGroup("king_citylist", true);
		CommandBuffer.addCommandWithText(btnLabels[0], 8, 2612, 2612,
				"", buttonWidth);
		CommandBuffer.addCommandWithText(btnLabels[1], 8, 2617, 2617,
				"", buttonWidth);
		CommandBuffer.addCommandWithText(btnLabels[2], 8, 2547, 2547,
				"", buttonWidth);
		if (ItemGroups.addGroup("king_citylist") == 0)
		{
			int x = DrawTip.panelX + 5;
			int y = DrawTip.panelY + DrawTip.panelHeight - bottomMargin - 5;
			int b = (DrawTip.panelWidth - buttonWidth * 3 - 30 - 10) / 2;
			ItemGroups.addPositionedItem("king_citylist", btnLabels[0], x, y);
			ItemGroups.addPositionedItem("king_citylist", btnLabels[1], x + buttonWidth, y);
			ItemGroups.addPositionedItem("king_citylist", btnLabels[2], x + buttonWidth * 2 + 30 + b * 2, y);
		}
		ListManager.removeList("citylist");
		short[] a = { (short) (DrawTip.panelX + 5), (short) (DrawTip.panelY + 5), (short) panelWidth,
				(short) (panelHeight) };
		int f = lineHeight * 3;
		if(f < 60)
			f = 60;
		if(ListManager.addList("citylist", a) == 0)
			for(int i = 0; i < cityIds.length; i++)
			{
				ListManager.appendItem("citylist", f);
			}
		selectedCity=0;
		cityListEmpty = false;
	}

	static void handleCityListInput()
	{
		int type = 3;
		int st = DrawTip.getTipState();
		boolean isClick;
		if(st == 0)
		{
			if(cityListMode == 1 && ItemGroups.getSelectedIndex("king_citylist") == 0 && (ScriptSystem.hasState(1) || ScriptSystem.hasFlag(1)))
			{
				cityListMode = 0;
				ScriptSystem.resetCounters();
			}
			
			if(ScriptSystem.hasState(262144))
			{
				cityListMode = 1;
				DrawTip.resetTimer();
				ItemGroups.setSelectedIndex("king_citylist", ItemGroups.getFreeItemSlot("king_citylist") - 1);
				ScriptSystem.resetCounters();
			}
			String ev=ItemGroups.moveSelection("king_citylist", cityListMode == 1 ? 3 : 2);
			if(ev.endsWith("2"))
			{
				isClick = true;
			}else
			{
				if (ev.endsWith("1"))
				{
					cityListMode = 1;
					return;
				}
				isClick = false;
			}
			
			if(ListManager.getItemCount("citylist") <= 0)
			{
				cityListMode = 1;
			}
			else
			{
				int c = ListManager.updateInput("citylist", cityListMode != 0 ? 2 : type);
				if (c>=10000)
				{
					selectedCity=(byte) (c - 10000);
					cityListMode =0;
					applySelectedCity();
					isClick = true;
				}
				else if (c<=-100)
				{
					selectedCity=(byte) ( -c - 100);
					cityListMode =0;
				}
				else if(c==ListManager.getItemCount("citylist"))
				{
					cityListMode = 1;
				}
				else if(c!=-1){
					selectedCity = (byte) c;
				}
			}
		}
		else
		{
			isClick = false;
		}
		if(st == 2||isClick)
		{if(ListManager.getItemCount("king_citylist")>0||cityListEmpty==false)
			applySelectedCity();
			
		}
	}

	static void applySelectedCity()
	{
		if(cityListMode==0){
		dataMode = 2;
		CityPanel.setCityDetails(cityNames[selectedCity], cityTitles[selectedCity], cityIndexes[selectedCity], cityOwners[selectedCity], cityGroups[selectedCity], cityIds[selectedCity], cityStat1[selectedCity],
				cityStat2[selectedCity], cityStat3[selectedCity], cityStat4[selectedCity],
				cityRank1[selectedCity], cityRank2[selectedCity], cityStat5[selectedCity],
				cityStat6[selectedCity], cityKinds[selectedCity], cityFlag1[selectedCity], cityFlag2[selectedCity],
				cityFlag3[selectedCity], cityExtra1[selectedCity], cityExtra2[selectedCity], false, "", (byte) (-1), null, null);
		CityPanel.setCityArrays(cityDetailShort[selectedCity], cityDetailLong[selectedCity], cityDetailInt1[selectedCity], cityDetailInt2[selectedCity]);
		CityPanel.resetState();}
		else if(cityListMode==1)
		{
			final byte s = ItemGroups.getSelectedIndex("king_citylist");
			if(s == 0)
			{
				if(currentPage > 1)
				{
					cityListEmpty = true;
					ListManager.removeList("king_citylist");
					sendRoleCityList(inviteId, null, currentPage - 1);
				}
			
			}
			else if(s == 1)
			{
				if(currentPage < pageCount)
				{
					cityListEmpty = true;
					ListManager.removeList("king_citylist");
					sendRoleCityList(inviteId, null, currentPage + 1);
				}
			}
			else if(s == 2)
			{
				ItemGroups.removeGroup("king_citylist", true);
				ListManager.removeList("king_citylist");
				dataMode = 0;
				drawKingPanel(returnPage);
			}
		}
	}

}
