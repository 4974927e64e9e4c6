package valneRen.game;

import scriptAPI.api.ScriptGraphics;
import scriptAPI.api.ScriptResourceApi;
import scriptAPI.api.ScriptSystem;
import scriptAPI.extAPI.TextWrapper;
import valneRen.SceneManager;
import valneRen.data.BuildingTable;
import valneRen.data.Role;
import valneRen.data.TextLoader;
import valneRen.game.channel.ShareChannel;
import valneRen.game.comUI.CommandBuffer;
import valneRen.game.comUI.ItemGroups;
import valneRen.game.comUI.ListManager;
import valneRen.game.comUI.PanelManager;
import valneRen.game.comUI.RollField;
import valneRen.net.PacketBuffer;

public class MailPanel {

	static byte mode;
	static byte pendingMode;
   

	public static int cursorState;
	static int selectedIndex;
	static byte subIndex;
	static byte[] dbBytes;
	public static boolean checkPending = false;

	static String[] mailFrom;

	static String[] mailTitle;

	static final String ALL_TOKEN = "all";

	static String[][] extraA;

	static String[][] altTextRows;
	static byte chatChannel;
	static int[] countList;
	static short[][][] battleSlots;
	static short[][] attackerUnits;
	static int[] altPartCounts;
	static short[][][] altPartShapes;
	static short[][][] enemyLoseStats;
	public static String[] itemNames;
	public static boolean loaded;
	static String[] extraH;

	static String[][] extraI;
	static long mailId;
	static String[] detailTexts;
	static short[] bonusIds;
	static boolean locked;
	static boolean detailOpen2;
	static int[][] ackSlots;
	static int announceIndex;
	static boolean awaitingReply;
	static boolean clearPending;
	static long[][] idTable;
	static byte[][] flagTable;
	static long[][] mailTime;
	static byte mailSubMode;
	static byte appealType;
	static byte choiceState;
	static short[] dissatisfiedRect;
	static short[] closeRect2;
	static short[] backRect2;
	static short[] submitRect;
	static short[] listRect2;
	static short[] detailRect2;
	static String[][] mailSubject;
	static String[][] mailBodies;
	public static short[] battleRect;
	static short[] rowSlots;
	static String[] attackerNames;
	static String battleTitle2;
	static String battleTitle3;
	static String[][] bodyTable;
	static long[][] timeTable;
	static String detailTitle;
	static short[] actionBounds;
	static short[] bodyBounds;
	static byte[][] mailFlags;
	static short[] buttonBounds;

	static final int lineHeight = ScriptGraphics.getLineHeight();
	static final int padding = TipDialog.getFrameWidth(8);
	static int panelWidth = 0 ;
	static int panelHeight = 0 ;
	// 按钮宽度；限定类名以引用在别处声明的静态字段
	static int btnSize = MailPanel.itemGap * 2 + 40;
	 
	

	
	public static void drawEnergyList() {
		
		
	
		
		// 获取列表参数
		short startX = ListManager.getStats("battleEneGene")[0];
		short startY = ListManager.getStats("battleEneGene")[1];
		short drawWidth = ListManager.getStats("battleEneGene")[2];
		short viewHeight = ListManager.getStats("battleEneGene")[3];

		// 列表为空时显示提示
		if (ListManager.getItemCount("battleEneGene") <= 0) {
			TipDialog.drawPanel(5, startX, startY, drawWidth + 5, viewHeight);
			TipDialog.drawTextOutlined(TextLoader.getText(1667, "", (String[][]) null), startX + 5, startY + 10, 0x7EF8C3, 0, 0);
			return;
		} else {
			ListManager.drawList("battleEneGene", startX + drawWidth, startY, viewHeight);
		}

		

		// 计算每项高度
		int perItemHeight = (int) (ListManager.getStats("battleEneGene")[5] / ListManager.getItemCount("battleEneGene"));
		perItemHeight -= 3; // 预留边框
		short yCoord = ListManager.getStats("battleEneGene")[4];
		// 设置裁剪区域
		int[] oldClip = ScriptGraphics.getClip();
		ScriptGraphics.setClip(startX, startY - 3, drawWidth, viewHeight);

		// 绘制列表项
		for (int i = 0; i < ListManager.getItemCount("battleEneGene"); i++) {
			int currentY = (ListManager.itemOffset("battleEneGene", i));
			// 检查是否在可视区域内
			if ((currentY + perItemHeight - yCoord > 0) && (currentY - yCoord <= viewHeight)) {
				boolean isSelected = ListManager.getCursor("battleEneGene") == i && cursorState == 0;

				TipDialog.drawPanel(5, startX, startY + currentY - yCoord, drawWidth, perItemHeight);

				// 绘制项目内容
				int itemY = startY - yCoord + currentY;

				String[] lines = TextWrapper.splitText(isDetailVisible() ? attackerNames[i] : extraA[selectedIndex][i], "\n");
				int drawLines = lines.length > 3 ? 3 : lines.length;

				// 首行
				TipDialog.drawTextAt(lines[0], startX + 5, itemY, 0, 0xCCCCCC);

				// 其余行，最多显示三行
				for (int l = 1; l < drawLines; l++) {
					TipDialog.drawTextAt(lines[l], startX + 5, itemY + l * 20, 0, 0x32C859);
				}

				// 绘制选中边框
				if (isSelected) {
					TipDialog.drawPanel(3, startX - 2, startY + currentY - 3 - yCoord, drawWidth + 4, perItemHeight + 6);
				}
			}
		}

		// 恢复裁剪区域
		ScriptGraphics.setClip(oldClip[0], oldClip[1], oldClip[2], oldClip[3]);
		
		BattleScreen.drawTipBar();
	}

	public static void updateBattleScroll() {
		int contentHeight = 0;
		PanelManager.removePanel("battle");
		PanelManager.addPanel("battle", new short[] { (short) (battleRect[0]), (short) (battleRect[1] + 5), battleRect[2], (short) (panelHeight - 10) });
		if (isDetailVisible()) {
			if (attackerUnits != null) {
				contentHeight = attackerUnits.length * lineHeight;
			}
		} else {
			if (battleSlots != null && battleSlots[selectedIndex] != null) {
				contentHeight = battleSlots[selectedIndex].length * lineHeight;
			}
		}
		PanelManager.setRange("battle", panelWidth - 10, contentHeight);
	}

	public static int checkBattleScroll() {
		int result = 0;
		if (!(PanelManager.handlePanelInput("battle", cursorState == 0 ? 3 : 2) == 2 || (PanelManager.getPanelRect("battle")[3] >= PanelManager.getPanelRect("battle")[7] && cursorState == 0))) {
			result = -1;
		} else {
			ScriptSystem.resetCounters();
			result = 1;
		}
		return result;
	}

	public static void drawBattleList() {
		int x = battleRect[0];
		int y = battleRect[1];
		int i;
		
		// 背景范围
		TipDialog.drawPanel(5, x, y, battleRect[2] + 5, panelHeight);

		int textX = x + 5;
		int textY = y + 5;

		

		short[][] seq = null;
		if (isDetailVisible()) {
			seq = attackerUnits;
		} else {
			if (battleSlots != null && battleSlots[selectedIndex] != null) {
				seq = battleSlots[selectedIndex];
			}
		}
		if (seq != null) {
			PanelManager.showPanel("battle", battleRect[0] + battleRect[2] - 5, textY, panelHeight - 10);
			i = textY - PanelManager.getPanelRect("battle")[5];
			int valueX = textX + battleRect[2] / 3;
			int[] clip = ScriptGraphics.getClip();
			ScriptGraphics.setClip(battleRect[0], battleRect[1] + 5, battleRect[2], panelHeight - 10);

			for (int row = 0; row < seq.length; row++) {
				if (!(lineHeight + i <= textY || i >= textY + panelHeight)) {
					TipDialog.drawTextAt((row + 1) + "." + BuildingTable.getName(seq[row][0]), textX, i + row * lineHeight, 0, 0x7EF8C3);
					TipDialog.drawTextAt((seq[row][1]) + "", valueX, i + row * lineHeight, 0, 0x7EF8C3);
				}
			}
			ScriptGraphics.setClip(clip[0], clip[1], clip[2], clip[3]);
		} else {
			TipDialog.drawTextOutlined(TextLoader.getText(1668, "", (String[][]) null), textX + 5, textY + 10, 0x7EF8C3, 0, 0);
		}
	}

	static void clearBattleState() {
	}

	static int noResult() {
		return -1;
	}

	static void resetMailState() {
	}

	static int updateMailState() {
		int result = 0;
		if (mode == 0) {
			result = handleMailInput2();
		} else {
			if (mode == 1) {
				int s = updateMailerChooser();
				if (s == 0) {
					return result;
				}
				if (s == 1) {
					setAdText(itemNames[ListManager.getCursor("choosemailer")]);
					ScriptSystem.clearLabels();
					return result;
				}
			} else if (mode == 2) {
				int r = ClanManaFlow.getSelectionResult();
				if (r == 0)
					return result;
				if (r == -1)
					ClanManaFlow.cancelSelection();
				else if (r == 1 && ClanManaFlow.updateSubState() == 0) {
					mode = 0;
					layoutMailDetail();
				}
			}
			result = -1;
		}
		
		return result;
	}

	static void drawMailState() {
		if (mode == 0) {
			drawMailBody();
		} else if (mode == 1) {
			drawMailerList();
		} else if (mode == 2) {
			int r = ClanManaFlow.getSelectionResult();
			if(r == 0) {
				return;
			}
			if (r == -1) {
				ClanManaFlow.cancelSelection();
			} else if (r == 1) {
				ClanManaFlow.dispatchPage();
			}
		}
	}

	static void layoutMailDetail() {
		int posY = TipDialog.frameY + TipDialog.panelHeight - 5 - padding;
		
		String[] actions = {"", "", "", ""};
		ItemGroups.removeGroup("mesDetail", true);
		CommandBuffer.addCommandWithText(actions[0], 8, 0xCB8, 0xCB8, "", btnSize);
		CommandBuffer.addCommandWithText(actions[1], 8, 0xA53, 0xA53, "", btnSize);
		CommandBuffer.addCommandWithText(actions[2], 8, 0xCBC, 0xCBC, "", btnSize);
		CommandBuffer.addCommandWithText(actions[3], 8, 0x9F3, 0x9F3, "", btnSize);
		
		if (ItemGroups.addGroup("mesDetail") == 0) {
			if (chatChannel == 32) {
				// 计算按钮间距
				final int gap = (TipDialog.panelWidth - 10 - btnSize * 4) / 3;
				int startX = TipDialog.panelX + 5;
				ItemGroups.addPositionedItem("mesDetail", actions[0], startX, posY);
				ItemGroups.addPositionedItem("mesDetail", actions[1], startX + gap + btnSize, posY);
				ItemGroups.addPositionedItem("mesDetail", actions[2], startX + (gap + btnSize) * 2, posY);
			} else {
				ItemGroups.addPositionedItem("mesDetail", actions[1], TipDialog.panelX + 5, posY);
			}
			// 关闭按钮放在最右侧
			ItemGroups.addPositionedItem("mesDetail", actions[3], TipDialog.panelX + TipDialog.panelWidth - 5 - btnSize, posY);
		}
		
		panelWidth = TipDialog.panelWidth - 10;
		panelHeight = TipDialog.bottomY - padding - 25 - ((lineHeight + 6) * 2 + lineHeight);

		PanelManager.removePanel("battle");
		PanelManager.addPanel("battle", new short[] { });
        int type = (chatChannel == 32 ? 0 : 1);
		if (bodyTable[type][selectedIndex] != null) {
			int totalH = TipDialog.measureText(bodyTable[type][selectedIndex], panelWidth - 30);
			PanelManager.setRange("battle", panelWidth - 10, totalH);
		}
		choiceState = 1;
	}

	static int handleMailInput2() {
		int result = -1;
		int type = (chatChannel == 32 ? 0 : 1);

		// 处理滑动
		if (PanelManager.handlePanelInput("battle", choiceState == 0 ? 3 : 2) == 2 || (PanelManager.getPanelRect("battle")[3] > PanelManager.getPanelRect("battle")[7] && choiceState == 0)) {
			choiceState = 1;
		}
		final String[] actions = { "", "", "", "" };
		if (ScriptSystem.hasState(131072)) {
			TipDialog.resetTimer();
			ItemGroups.setSelectedIndex("mesDetail", 0);
			ScriptSystem.resetCounters();
		} else if (ScriptSystem.hasState(262144)) {
			TipDialog.resetTimer();
			ItemGroups.setSelectedIndex("mesDetail", ItemGroups.getFreeItemSlot("mesDetail") - 1);
			ScriptSystem.resetCounters();
		}

		if (ItemGroups.getSelectedIndex("mesDetail") == 0 && choiceState == 1 && (ScriptSystem.hasState(1) || ScriptSystem.hasFlag(1))) {
			choiceState = 0;
			ScriptSystem.resetCounters();
		}
		String target = ItemGroups.moveSelection("mesDetail", (choiceState == 1 ? 3 : 2));
		if (target.endsWith("2")) {
			target = target.substring(0, target.length() - 1);
			if (target.equals(actions[0])) {
				ItemGroups.removeGroup("mesDetail", true);
				String subject = mailSubject[type][selectedIndex];
				if (subject.equals(TextLoader.getText(150, "", (String[][]) null))) {
					TipDialog.showTip(TextLoader.getText(1669, "", (String[][]) null));
					return 0;
				}
				setMailMode(2);
				setDetailPage(2);
				setAdText(subject);
				return 0;
			}
			// 删除
			else if (target.equals(actions[1])) {
				ItemGroups.removeGroup("mesDetail", true);
				if (chatChannel == 32) {
					deleteMessage(0, -1, mailId);
				} else if (chatChannel == 33) {
					deleteMessage(0, 0, mailId);
				}
				TipDialog.showMessageTip(TextLoader.getText(1686, "", (String[][]) null));

				return 0;
			}
			// 邀请
			else if (target.equals(actions[2])) {
				// 对方是自己时直接切换场景
				if (mailSubject[(chatChannel == 32 ? 0 : 1)][selectedIndex].equals(Role.getName())) {
					RoleManager.init();
					SceneManager.setScene(42);
					return result;
				}
				
				ItemGroups.removeGroup("mesDetail", true);
				ClanManaFlow.sendFamilyInvitation(-1L, mailSubject[(chatChannel == 32 ? 0 : 1)][selectedIndex]);
				ClanManaFlow.resetView(0);
		
				mode = 2;
				TipDialog.showMessageTip(TextLoader.getText(1689, "", (String[][]) null));
			}
			// 关闭
			else if (target.equals(actions[3])) {
				ItemGroups.removeGroup("mesDetail", true);
				result = 0;
			}
		}
		return result;
	}

	static void drawMailBody() {
		BattleScreen.showNoticeById((short) 2815);
		boolean isDown = false;
		int type = (chatChannel == 32 ? 0 : 1);
		int x = TipDialog.panelX;
		int y = TipDialog.panelY;
		int top = y + 5;
		x += 5;
		// title
		TipDialog.drawPanel(5, x, top, panelWidth, (lineHeight + 6));
		final int textY = top + 3;
		// title - 标题
		String who = TextLoader.getText(1661, "", (String[][]) null) + "" + mailBodies[type][selectedIndex];
		if (ScriptGraphics.getTextWidth(who) > panelWidth - 10) {
			RollField.draw("MSGDETAIL", who, x + 5, textY, panelWidth - 10, true, 0xF9FF37);
		} else {
			TipDialog.drawTextAt(who, x + 5, textY, 0, 0xF9FF37);
		}
		top += (lineHeight + 11);
		// 邮件主体
		TipDialog.drawPanel(5, x, top, panelWidth, (lineHeight * 2 + 6));
		int tx = 0;
		String mesInfo = null;
		if (appealType == 2 && mailSubMode == 1) {
			mesInfo = TextLoader.getText(1660, "", (String[][]) null);
		} else {
			mesInfo = TextLoader.getText(1662, "", (String[][]) null) + "";
		}

		tx = ScriptGraphics.getTextWidth(mesInfo);
		TipDialog.drawTextAt(mesInfo, x + 5, top + 3, 0, 0x339999);
		TipDialog.drawTextAt(mailSubject[(type)][selectedIndex], x + 5 + (tx), top + 3, 0, 0xE6BB76);
		TipDialog.drawTextAt((TipDialog.formatDateTime(timeTable[(type)][selectedIndex])), x + 5, top + 3 + lineHeight, 0, 0xCCCCCC);
		final int col = 0;
		if (LoginScreen.isSpecialChannel() && flagTable[type][selectedIndex] == 32) {
			ScriptResourceApi.drawImage(10723, (panelWidth + x) - ScriptResourceApi.getImageWidth(10723, col) - 10, ((lineHeight * 2 + 6) - ScriptResourceApi.getImageHeight(10723, col)) / 2 + top, 0);
		}
		top += (lineHeight * 2 + 6) + 5;
		// 底色
		TipDialog.drawPanel(5, x, top, panelWidth, panelHeight);

		PanelManager.showPanel("battle", panelWidth + x - 7, top + 5, panelHeight - 10);
		// 文本
		String noTips = TextLoader.getText(1406, "", (String[][]) null);
		
		final short posY = PanelManager.getPanelRect("battle")[5];
		String text = (bodyTable[(type)][selectedIndex] != null ? bodyTable[(type)][selectedIndex] : noTips);
		// 绘制邮件的主体
		ScriptGraphics.getWrappedTextHeight(text, x + 5, top + 5 - posY, x + 5, top + 5, panelWidth - 10, panelHeight -
		10);
 
		ItemGroups.drawGroup("mesDetail", choiceState == 1 ? true : isDown, true);
	}

	static void layoutSysDetail() {
		int posY = TipDialog.frameY + TipDialog.panelHeight - 5 - padding;
		String[] actions = { "", ""};
		ItemGroups.removeGroup("sysDetail", true);
		CommandBuffer.addCommandWithText(actions[0], 8, 0xA53, 0xA53, "", btnSize);
		CommandBuffer.addCommandWithText(actions[1], 8, 0x9F3, 0x9F3, "", btnSize);
		if (ItemGroups.addGroup("sysDetail") == 0) {
			// 关闭按钮放在最右侧
			ItemGroups.addPositionedItem("sysDetail", actions[0], TipDialog.panelX + 5, posY);
			ItemGroups.addPositionedItem("sysDetail", actions[1], TipDialog.panelX + TipDialog.panelWidth - 5 - btnSize, posY);
		}
		// 默认选择关闭按钮
		ItemGroups.setSelectedIndex("sysDetail", 1);
		panelWidth = TipDialog.panelWidth - 10;
		panelHeight = TipDialog.bottomY - padding - 25 - ((lineHeight + 6) * 2);

		PanelManager.removePanel("battle");
		PanelManager.addPanel("battle", new short[] { });
		if (bodyTable[(0)][selectedIndex] != null) {
			int totalH = TipDialog.measureText(bodyTable[(0)][selectedIndex], panelWidth - 30);
			PanelManager.setRange("battle", panelWidth - 10, totalH);
		}
		
		if (mailBodies[0][selectedIndex] != null) {
            if (mailBodies[0][selectedIndex].equals("\u53c2\u4e0e\u5efa\u56fd\u6210\u529f")) {
            	
            	ShareChannel.setPendingKey(ShareChannel.extraTextU);
             
            } else if (mailBodies[0][selectedIndex].equals("")) {
            	ShareChannel.setPendingKey(ShareChannel.extraTextA);
            } else {
            	ShareChannel.setPendingKey("");
            }
        }
		

		choiceState = 1;
	}

	static int handleSysInput() {
		int result = -1;
		// 处理滑动
		if (PanelManager.handlePanelInput("battle", choiceState == 0 ? 3 : 2) == 2 || (PanelManager.getPanelRect("battle")[3] > PanelManager.getPanelRect("battle")[7] && choiceState == 0)) {
			choiceState = 1;
		}
		if (ScriptSystem.hasState(131072)) {
			TipDialog.resetTimer();
			ItemGroups.setSelectedIndex("sysDetail", 0);
			ScriptSystem.resetCounters();
		} else if (ScriptSystem.hasState(262144)) {
			TipDialog.resetTimer();
			ItemGroups.setSelectedIndex("sysDetail", ItemGroups.getFreeItemSlot("sysDetail") - 1);
			ScriptSystem.resetCounters();
		}

		if (ItemGroups.getSelectedIndex("sysDetail") == 0 && choiceState == 1 && ScriptSystem.hasState(1)) {
			choiceState = 0;
			ScriptSystem.resetCounters();
		}
		String target = ItemGroups.moveSelection("sysDetail", (choiceState == 1 ? 3 : 2));
		if (target.endsWith("2")) {
			final byte result1 = ItemGroups.getSelectedIndex("sysDetail");
			ItemGroups.removeGroup("sysDetail", true);
			if (result1 == 0) {
				deleteMessage(0, -1, mailId);
				TipDialog.showMessageTip(TextLoader.getText(1685, "", (String[][]) null));
				ItemGroups.removeGroup("sysDetail", true);
				return 0;
			} else
			if (result1 == 1) {
				ItemGroups.removeGroup("sysDetail", true);
				return 0;
			}

		}
		return result;
	}

	static void drawSysBody() {
		BattleScreen.showNoticeById((short) 2814);
		
		int x = TipDialog.panelX;
		int y = TipDialog.panelY;
		int top = y + 5;
		x += 5;
		
		// title
		TipDialog.drawPanel(5, x, top, panelWidth, lineHeight + 6);
		RollField.draw("recent", mailBodies[(0)][selectedIndex], x + 5, top + ((lineHeight + 6 -lineHeight)/2),   panelWidth - 8, ScriptGraphics.getTextWidth(mailBodies[(0)][selectedIndex])
																									  > panelWidth - 8, 0xCCCCCC);
		top += (lineHeight + 11);
		// 邮件主体
		TipDialog.drawPanel(5, x, top, panelWidth, panelHeight);
		PanelManager.showPanel("battle", panelWidth + x - 7, top + 5, panelHeight - 10);
		String noTips = TextLoader.getText(1406, "", (String[][]) null);
		String title = noTips;
		short posY = PanelManager.getPanelRect("battle")[5];
		if (bodyTable[(0)][selectedIndex] != null) {
			title = bodyTable[(0)][selectedIndex];
			if(!mailBodies[0][selectedIndex].equals("") || title.indexOf(Role.getName()) >= 0) {
				ShareChannel.submitShareResult((panelWidth - ScriptResourceApi.getImageWidth(10800, 0)) / 2 + x, top + panelHeight + lineHeight + 5 + 10);
			}
		}
		
		
		// 绘制邮件的主体
		ScriptGraphics.getWrappedTextHeight(title, x + 5, top + 5 - posY, x + 5, top + 5, panelWidth - 10, panelHeight - 10);
		
		
		// 间隔
		top += (panelHeight) + 5;
		// 时间
		TipDialog.drawPanel(5, x, top, panelWidth, (lineHeight + 6));
		// time
		TipDialog.drawTextAt(TipDialog.formatDateTime(timeTable[(0)][selectedIndex]), x + 5, top + 3, 0, 0xCCCCCC);

		
		ItemGroups.drawGroup("sysDetail", choiceState == 1, true);
}
	
	/**
	 * 清除所有缓存信息
	 */
	static void clearDetailCaches() {
		idTable = null;
		flagTable = null;
		mailTime = null;
		mailSubject = null;
		mailBodies = null;
		bodyTable = null;
		timeTable = null;
		mailFlags = null;
		dbBytes = null;

		mailFrom = null;

		mailTitle = null;

		extraA = null;

		altTextRows = null;

		countList = null;
		
		battleSlots = null;
		altPartCounts = null;
		altPartShapes = null;
		enemyLoseStats = null;
		extraH = null;
		extraI = null;
		 
		detailTexts = null;
	}

	static boolean takeClearFlag() {
		boolean f = clearPending;
		clearPending = false;
		return f;
	}
	
	public static boolean isClearPending() {
		return clearPending;
	}
	
	static void sendSettleRequest() {
		PacketBuffer.addPacket((short)0x111A, new byte[]{1});
		
	}

	static void sendCancelRequest() {
		PacketBuffer.addPacket((short)0x180A, new byte[]{0});
		
	 
	}

	public static boolean isDetailVisible() {
		return checkPending;
	}
}
