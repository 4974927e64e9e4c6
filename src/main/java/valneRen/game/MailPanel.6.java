package valneRen.game;

import scriptAPI.api.ScriptGraphics;
import scriptAPI.api.ScriptResourceApi;
import scriptAPI.api.ScriptSystem;
import valneRen.data.TextLoader;
import valneRen.game.comUI.ListManager;

public class MailPanel {
	static int action;//评价界面: 0、1底部按钮 2满意 3一般 4不满意 5意见输入框
	static String battleTitle3;
	static String detailTitle;
	static boolean flagOpened;
	static int currentIndex;
	static short[] buttonBounds;
	static short[] backRect2;
	static short[] actionBounds;
	static short[] bodyBounds;
	static short[] bonusIds;
	static short[] submitRect;
	static short[] dissatisfiedRect;
	static short[] bounds;
	public static byte[] dataBytes;
	public static String[] itemNames;
	static short[] listRect2;
	static short[] ids;
	static int[][] ackSlots;
	public static boolean loaded;
	static byte fontSize;
	static byte detailOpen;
	static int announceIndex;
	static boolean detailOpen2;
	static String emptyText = "";
	static boolean locked;
	/**
	 * Recomputes the list area and asks for the bulletin list. It clears the selection first so
	 * nothing stale is highlighted while the tip text shows the request is pending.
	 */
	static void layoutContent() {
		announceIndex = -1;
		detailOpen2 = false;
		int h1 = TipDialog.measureLabel(12);
		int h2 = ScriptGraphics.getLineHeight();
		int bw = ScriptResourceApi.getImageWidth(0x277a, 0);
		int bh = ScriptResourceApi.getImageHeight(0x277a, 0);
		int h3;
		// 五个页签一行放不下时分两行
		if (bw * 5 + 12 >= bounds[2] - 10)
			h3 = bh * 2 + 10;
		else
			h3 = bh;
		// The list starts below the title, one text line and the tab rows. Its height gives back
		// the same amounts, so the bottom edge stays at the panel bottom.
		listRect2 = new short[] { (short) (bounds[0] + 5), (short) (bounds[1] + h1 + 5 + h2 + h3 + 10), (short) (bounds[2] - 10),
				(short) (bounds[3] - h1 - 5 - h3 - 10 - h2) };
		LoginScreen.requestBulletinList(0);
		TipDialog.setTipMessage(TextLoader.getText(1683, "di_联网请求内容", (String[][]) null));
	}
	/**
	 * Key and touch handling for the rating screen. It always returns -1, so the caller never gets
	 * a result from here.
	 */
	static int handleInput3() {
		if (ScriptSystem.hasState(65536)) {
			resetDetail();
		} else if (ScriptSystem.hasState(2)) {
			if (action == -1) {
				action = 2;
				ScriptSystem.resetCounters();
			} else if (action == 2) {
				action = 3;
				ScriptSystem.resetCounters();
			} else if (action == 3) {
				action = 4;
				ScriptSystem.resetCounters();
			} else if (action == 4) {
				action = 5;
				ScriptSystem.resetCounters();
			} else if (action == 5) {
				action = 1;
				ScriptSystem.resetCounters();
			} else if (action == 1) {
				action = 0;
				ScriptSystem.resetCounters();
			}
		} else if (ScriptSystem.hasState(1)) {
			if (action == -1) {
				action = 2;
				ScriptSystem.resetCounters();
			} else if (action == 0) {
				action = 1;
				ScriptSystem.resetCounters();
			} else if (action == 1) {
				action = 5;
				ScriptSystem.resetCounters();
			} else if (action == 5) {
				action = 4;
				ScriptSystem.resetCounters();
			} else if (action == 4) {
				action = 3;
				ScriptSystem.resetCounters();
			} else if (action == 3) {
				action = 2;
				ScriptSystem.resetCounters();
			}
		} else if (ScriptSystem.applyFlagsInverted(1, submitRect[0], submitRect[1], submitRect[2], submitRect[3])) {
			action = 0;
			TipDialog.resetTimer();
		} else if (ScriptSystem.applyFlagsInverted(1, backRect2[0], backRect2[1], backRect2[2], backRect2[3])) {
			action = 1;
			TipDialog.resetTimer();
		} else if (ScriptSystem.applyFlagsInverted(1, actionBounds[0] - 5, actionBounds[1] - 5, actionBounds[2] + 10, actionBounds[3] + 10)) {
			action = 2;
			TipDialog.resetTimer();
		} else if (ScriptSystem.applyFlagsInverted(1, bodyBounds[0] - 5, bodyBounds[1] - 5, bodyBounds[2] + 10, bodyBounds[3] + 10)) {
			action = 3;
			TipDialog.resetTimer();
		} else if (ScriptSystem.applyFlagsInverted(1, bonusIds[0] - 5, bonusIds[1] - 5, bonusIds[2] + 10, bonusIds[3] + 10)) {
			action = 4;
			TipDialog.resetTimer();
		} else if (ScriptSystem.applyFlagsInverted(1, dissatisfiedRect[0] - 5, dissatisfiedRect[1] - 5, dissatisfiedRect[2] + 10,
				dissatisfiedRect[3] + 10)) {
			action = 5;
			TipDialog.resetTimer();
		}
		// Text typed into the opinion box comes back through this label. It is copied once, then
		// the label is removed, so the same text is not taken again next frame.
		String input = ScriptSystem.getLabel("CS_conns_Evaluate_input");
		if (!input.equals("") && !detailTitle.equals(input)) {
			detailTitle = input;
			ScriptSystem.removeLabel("CS_conns_Evaluate_input");
			ScriptSystem.clearLabels();
		}
		return -1;
	}
	/**
	 * Draws the rating screen. Overlays come last so they sit on top of the images and text.
	 */
	static void drawScreen() {
		int h1 = TipDialog.measureLabel(9);
		int h2 = ScriptGraphics.getLineHeight();
		TipDialog.drawPanel(24, buttonBounds[0] - 15, buttonBounds[1] + h1 - 15, buttonBounds[2] + 30, buttonBounds[3] - h1 + 15);
		TipDialog.drawCenteredFrame(buttonBounds[0] - 15, buttonBounds[1] + 5 - 15, 9, buttonBounds[2] + 30, 0x278a, false);
		int[] clip = ScriptGraphics.getClip();
		ScriptGraphics.setClip(buttonBounds[0], buttonBounds[1] + h1, buttonBounds[2], buttonBounds[3] - h1 - 10 - TipDialog.measureLabel(8));
		ScriptGraphics.setClip(clip[0], clip[1], clip[2], clip[3]);
		TipDialog.drawPanel(23, buttonBounds[0], buttonBounds[1] + h1, buttonBounds[2], buttonBounds[3] - h1 + 2 - 10 - TipDialog.measureLabel(8));
		// The last argument is false only for the focused button, so the action value picks which
		// button looks pressed.
		TipDialog.drawCenteredFrame(backRect2[0], backRect2[1], 6, backRect2[2], 0x295d, action != 1);
		TipDialog.drawCenteredFrame(submitRect[0], submitRect[1], 6, submitRect[2], 0x09f3, action != 0);
		ScriptGraphics.setColor(0xffffff);
		ScriptGraphics.getWrappedTextHeight(battleTitle3, buttonBounds[0] + 10, buttonBounds[1] + h1 + 10, buttonBounds[0] + 10, buttonBounds[1] + 10,
				buttonBounds[2] - 20, buttonBounds[3]);
		int bw = ScriptResourceApi.getImageWidth(0x0678, 0);
		int bh = ScriptResourceApi.getImageHeight(0x0678, 0);
		String s1 = TextLoader.getText(2344, "di_满意", (String[][]) null);
		String s2 = TextLoader.getText(2345, "di_一般", (String[][]) null);
		String s3 = TextLoader.getText(2346, "di_不满意", (String[][]) null);
		String s4 = TextLoader.getText(2347, "di_意见反馈", (String[][]) null);
		ScriptResourceApi.drawImage(0x0678, actionBounds[0], actionBounds[1], 0);
		ScriptGraphics.drawText(s1, actionBounds[0] + bw + 5, actionBounds[1] + (bh - h2) / 2, 0);
		ScriptResourceApi.drawImage(0x0678, bodyBounds[0], bodyBounds[1], 0);
		ScriptGraphics.drawText(s2, bodyBounds[0] + bw + 5, bodyBounds[1] + (bh - h2) / 2, 0);
		ScriptResourceApi.drawImage(0x0678, bonusIds[0], bonusIds[1], 0);
		ScriptGraphics.drawText(s3, bw + bonusIds[0] + 5, bonusIds[1] + (bh - h2) / 2, 0);
		// fontSize holds the chosen rating. 3 marks the first option, 2 the second and 1 the
		// third; any other value marks none.
		if (fontSize == 3)
			ScriptResourceApi.drawImage(0x0679, actionBounds[0], actionBounds[1], 0);
		else if (fontSize == 2)
			ScriptResourceApi.drawImage(0x0679, bodyBounds[0], bodyBounds[1], 0);
		else if (fontSize == 1)
			ScriptResourceApi.drawImage(0x0679, bonusIds[0], bonusIds[1], 0);
		ScriptGraphics.drawText(s4, buttonBounds[0] + 5, actionBounds[1] + actionBounds[3] + h2, 0);
		TipDialog.drawPanel(7, dissatisfiedRect[0], dissatisfiedRect[1], dissatisfiedRect[2], dissatisfiedRect[3] - 5);
		ScriptGraphics.getWrappedTextHeight(detailTitle, dissatisfiedRect[0] + 5, dissatisfiedRect[1] + 5, dissatisfiedRect[0] + 5, dissatisfiedRect[1] + 5,
				dissatisfiedRect[2] - 10, dissatisfiedRect[3] - 10);
		// The highlight frame matches the widened touch areas in handleInput3, so what lights up
		// is what can be tapped.
		if (action == 2) {
			TipDialog.drawPanel(3, actionBounds[0] - 5, actionBounds[1] - 5, actionBounds[2] + 10, actionBounds[3] + 10);
		} else if (action == 3) {
			TipDialog.drawPanel(3, bodyBounds[0] - 5, bodyBounds[1] - 5, bodyBounds[2] + 10, bodyBounds[3] + 10);
		} else if (action == 4) {
			TipDialog.drawPanel(3, bonusIds[0] - 5, bonusIds[1] - 5, bonusIds[2] + 10, bonusIds[3] + 10);
		} else if (action == 5) {
			TipDialog.drawPanel(3, dissatisfiedRect[0] - 5, dissatisfiedRect[1] - 5, dissatisfiedRect[2] + 10, dissatisfiedRect[3] + 5);
		}
	}
	/**
	 * Action 1 to 5 is a tab and 6 is the activity list. From the last tab, down moves into the
	 * list and selects the first entry.
	 */
	static int handleNavigation() {
		if (ScriptSystem.hasState(2)) {
			if (action == -1) {
				action = 1;
				ScriptSystem.resetCounters();
			} else if (action < 6) {
				action++;
				ScriptSystem.resetCounters();
				if (action == 6) {
					announceIndex = 0;
				}
			} else if (action == 6) {
				// The list reports its selection in three encodings. A value from 0 up to the
				// count is a plain index. 10000 and above means index minus 10000, so 10003 is 3.
				// -100 and below means minus the value minus 100, so -102 is 2.
				int selected = ListManager.getItemCount("Game_annoice", 3);
				if (selected >= 0 && selected < ListManager.getItemCount("Game_annoice")) {
					action = 6;
					announceIndex = selected;
					ScriptSystem.resetCounters();
				} else if (selected <= -100) {
					action = 6;
					announceIndex = -selected - 100;
					ScriptSystem.resetCounters();
				} else if (selected >= 10000) {
					action = 6;
					announceIndex = selected - 10000;
					ScriptSystem.resetCounters();
				}
			}
		} else if (ScriptSystem.hasState(1)) {
			if (action == 6) {
				int selected = ListManager.getItemCount("Game_annoice", 3);
				if (selected >= 0 && selected < ListManager.getItemCount("Game_annoice")) {
					action = 6;
					announceIndex = selected;
					ScriptSystem.resetCounters();
				} else if (selected < 0) {
					action = 5;
					announceIndex = 0;
					ScriptSystem.resetCounters();
				} else if (selected <= -100) {
					action = 6;
					announceIndex = -selected - 100;
					ScriptSystem.resetCounters();
				} else if (selected >= 10000) {
					action = 6;
					announceIndex = selected - 10000;
					ScriptSystem.resetCounters();
				}
			} else if (action > 1) {
				action--;
				ScriptSystem.resetCounters();
			} else if (action < 1) {
				action = 1;
				ScriptSystem.resetCounters();
			}
		}
		// Touch or scroll selections reported by the list are applied every frame, regardless of
		// key state.
		int selected = ListManager.getItemCount("Game_annoice", 3);
		if (selected >= 10000) {
			action = 6;
			selected -= 10000;
			announceIndex = selected;
			ScriptSystem.resetCounters();
			TipDialog.resetTimer();
		} else if (selected <= -100) {
			announceIndex = -selected - 100;
			action = 6;
			ScriptSystem.resetCounters();
		}
		// Tab frames are tested in order and the first hit wins, so the tabs must not overlap.
		for (int i = 0; i < 5; i++) {
			if (ScriptSystem.applyFlagsInverted(1, ackSlots[i][0], ackSlots[i][1], ackSlots[i][2], ackSlots[i][3])) {
				action = i + 1;
				TipDialog.resetTimer();
				break;
			}
		}
		return -1;
	}
	/**
	 * Rebuilds the whole layout. bounds must already hold x, y, width and height, and
	 * LoginScreen.fieldKeys and activityNames must have the same length.
	 */
	static void resetLayout() {
		action = -1;
		detailOpen = 0;
		currentIndex = -1;
		locked = false;
		int h1 = TipDialog.measureLabel(12);
		int h2 = ScriptGraphics.getLineHeight();
		int bw = ScriptResourceApi.getImageWidth(0x277a, 0);
		int bh = ScriptResourceApi.getImageHeight(0x277a, 0);
		int h3;
		if (bw * 5 + 12 >= bounds[2] - 10)
			h3 = bh * 2 + 10;
		else
			h3 = bh;
		listRect2 = new short[] { (short) (bounds[0] + 5), (short) (bounds[1] + h1 + 5 + h2 + h3 + 10), (short) (bounds[2] - 10),
				(short) (bounds[3] - h1 - 5 - h3 - 10 - h2) };
		// The list is recreated so item heights match the current activity count.
		ListManager.removeList("Game_annoice");
		ListManager.addList("Game_annoice", listRect2);
		for (int i = 0; i < LoginScreen.fieldKeys.length; i++) {
			int p1 = TipDialog.measureText(LoginScreen.activityNames[i], bounds[2] - 45);
			// A sample date line is measured in place of the real one, so every item gets the same
			// time-line height whatever its dates.
			int p2 = TipDialog.measureText("活动时间:2222-22-22 22:22 至 2222-22-22 22:22", bounds[2] - 45);
			// Item height is the name lines plus the time lines plus 6px spacing.
			ListManager.appendItem("Game_annoice", p1 + p2 + 6);
		}
		ListManager.setCursor("Game_annoice", 0);
		int cw = ScriptResourceApi.getImageWidth(0x278b, 0);
		int ch = ScriptResourceApi.getImageHeight(0x278b, 0);
		// Gaps spread the five tabs evenly. With width 300 and tab width 50, the gap is
		// (310-250)/6 = 10. In two-row mode three tabs share a row, giving (310-150)/4 = 40.
		int gap = (bounds[2] + 10 - bw * 5) / 6;
		if (bw * 5 + 12 >= bounds[2] - 10)
			gap = (bounds[2] + 10 - bw * 3) / 4;
		// Each slot centres the frame image of size cw by ch on its tab. In two-row mode, slots 4
		// and 5 move down one tab height plus 5px.
		if (h3 == bh) {
			ackSlots = new int[][] { { bounds[0] + gap + (bw - cw) / 2, bounds[1] + h1 + 5 + h2 + (bh - ch) / 2, cw, ch },
					{ bounds[0] + gap * 2 + bw + (bw - cw) / 2, bounds[1] + h1 + 5 + h2 + (bh - ch) / 2, cw, ch },
					{ bounds[0] + gap * 3 + bw * 2 + (bw - cw) / 2, bounds[1] + h1 + 5 + h2 + (bh - ch) / 2, cw, ch },
					{ bounds[0] + gap * 4 + bw * 3 + (bw - cw) / 2, bounds[1] + h1 + 5 + h2 + (bh - ch) / 2, cw, ch },
					{ bounds[0] + gap * 5 + bw * 4 + (bw - cw) / 2, bounds[1] + h1 + 5 + h2 + (bh - ch) / 2, cw, ch } };
		} else {
			ackSlots = new int[][] { { bounds[0] + gap + (bw - cw) / 2, bounds[1] + h1 + 5 + h2 + (bh - ch) / 2, cw, ch },
					{ bounds[0] + gap * 2 + bw + (bw - cw) / 2, bounds[1] + h1 + 5 + h2 + (bh - ch) / 2, cw, ch },
					{ bounds[0] + gap * 3 + bw * 2 + (bw - cw) / 2, bounds[1] + h1 + 5 + h2 + (bh - ch) / 2, cw, ch },
					{ bounds[0] + gap + (bw - cw) / 2, bounds[1] + h1 + 5 + h2 + (bh - ch) / 2 + bh + 5, cw, ch },
					{ bounds[0] + gap * 2 + bw + (bw - cw) / 2, bh + (bounds[1] + h1 + 5 + h2 + (bh - ch) / 2) + 5, cw, ch } };
		}
		TipDialog.setVisible(false);
	}
	/**
	 * announceIndex must be a valid index into activityDetails when this is called.
	 */
	static void openDetail2() {
		detailOpen2 = true;
		BattleScreen.showIlluPanel(LoginScreen.activityDetails[announceIndex], (short) 3499, null, 0);
	}
	static void drawList() {
		int h1 = TipDialog.measureLabel(12);
		int h2 = ScriptGraphics.getLineHeight();
		int bw = ScriptResourceApi.getImageWidth(0x277a, 0);
		int bh = ScriptResourceApi.getImageHeight(0x277a, 0);
		int cw = ScriptResourceApi.getImageWidth(0x278b, 0);
		int ch = ScriptResourceApi.getImageHeight(0x278b, 0);
		int gap = (bounds[2] + 10 - bw * 5) / 6;
		// Both branches must keep the same positions as ackSlots in resetLayout, or the drawn tabs
		// and their touch areas drift apart.
		if (bw * 5 + 12 >= bounds[2] - 10) {
			gap = (bounds[2] + 10 - bw * 3) / 4;
			int frame1 = action == 1 ? 0x278b : 0x278d;
			ScriptResourceApi.drawImage(frame1, bounds[0] + gap + (bw - cw) / 2, bounds[1] + h1 + 5 + h2 + (bh - ch) / 2, 0);
			int frame2 = action == 2 ? 0x278b : 0x278d;
			ScriptResourceApi.drawImage(frame2, bounds[0] + gap * 2 + bw + (bw - cw) / 2, bounds[1] + h1 + 5 + h2 + (bh - ch) / 2, 0);
			int frame3 = action == 3 ? 0x278b : 0x278d;
			ScriptResourceApi.drawImage(frame3, bounds[0] + gap * 3 + bw * 2 + (bw - cw) / 2, bounds[1] + h1 + 5 + h2 + (bh - ch) / 2, 0);
			int frame4 = action == 4 ? 0x278b : 0x278d;
			ScriptResourceApi.drawImage(frame4, bounds[0] + gap + (bw - cw) / 2, bounds[1] + h1 + 5 + h2 + (bh - ch) / 2 + 5 + bh, 0);
			int frame5 = action == 5 ? 0x278b : 0x278d;
			ScriptResourceApi.drawImage(frame5, bounds[0] + gap * 2 + bw + (bw - cw) / 2, bounds[1] + h1 + 5 + h2 + (bh - ch) / 2 + 5 + bh, 0);
			ScriptResourceApi.drawImage(0x277a, bounds[0] + gap, bounds[1] + h1 + 5 + h2, 0);
			ScriptResourceApi.drawImage(0x277b, bounds[0] + gap * 2 + bw, bounds[1] + h1 + 5 + h2, 0);
			ScriptResourceApi.drawImage(0x277c, bounds[0] + gap * 3 + bw * 2, bounds[1] + h1 + 5 + h2, 0);
			ScriptResourceApi.drawImage(0x277d, bounds[0] + gap, bounds[1] + h1 + 5 + h2 + 5 + bh, 0);
			ScriptResourceApi.drawImage(0x277e, bounds[0] + gap * 2 + bw, bounds[1] + h1 + 5 + h2 + 5 + bh, 0);
		} else {
			int frame1 = action == 1 ? 0x278b : 0x278d;
			ScriptResourceApi.drawImage(frame1, bounds[0] + gap + (bw - cw) / 2, bounds[1] + h1 + 5 + h2 + (bh - ch) / 2, 0);
			int frame2 = action == 2 ? 0x278b : 0x278d;
			ScriptResourceApi.drawImage(frame2, bounds[0] + gap * 2 + bw + (bw - cw) / 2, bounds[1] + h1 + 5 + h2 + (bh - ch) / 2, 0);
			int frame3 = action == 3 ? 0x278b : 0x278d;
			ScriptResourceApi.drawImage(frame3, bounds[0] + gap * 3 + bw * 2 + (bw - cw) / 2, bounds[1] + h1 + 5 + h2 + (bh - ch) / 2, 0);
			int frame4 = action == 4 ? 0x278b : 0x278d;
			ScriptResourceApi.drawImage(frame4, bounds[0] + gap * 4 + bw * 3 + (bw - cw) / 2, bounds[1] + h1 + 5 + h2 + (bh - ch) / 2, 0);
			int frame5 = action == 5 ? 0x278b : 0x278d;
			ScriptResourceApi.drawImage(frame5, bounds[0] + gap * 5 + bw * 4 + (bw - cw) / 2, bounds[1] + h1 + 5 + h2 + (bh - ch) / 2, 0);
			ScriptResourceApi.drawImage(0x277a, bounds[0] + gap, bounds[1] + h1 + 5 + h2, 0);
			ScriptResourceApi.drawImage(0x277b, bounds[0] + gap * 2 + bw, bounds[1] + h1 + 5 + h2, 0);
			ScriptResourceApi.drawImage(0x277c, bounds[0] + gap * 3 + bw * 2, bounds[1] + h1 + 5 + h2, 0);
			ScriptResourceApi.drawImage(0x277d, bounds[0] + gap * 4 + bw * 3, bounds[1] + h1 + 5 + h2, 0);
			ScriptResourceApi.drawImage(0x277e, bounds[0] + gap * 5 + bw * 4, bounds[1] + h1 + 5 + h2, 0);
		}
		int listY = bounds[1] + h1 + 5 + h2 * 3;
		ListManager.drawList("Game_annoice", bounds[0] + bounds[2] - 10, listY, bounds[3] - h1 - 5 - h2 * 3 - 10);
		short[] stats = ListManager.getStats("Game_annoice");
		// Before the list has stats, a rectangle with zero scroll is built from the same layout as
		// listRect2.
		if (stats == null) {
			int h3;
			if (bw * 5 + 12 >= bounds[2] - 10)
				h3 = bh * 2 + 10;
			else
				h3 = bh;
			stats = new short[] { (short) (bounds[0] + 5), (short) (bounds[1] + h1 + 5 + h2 + h3 + 10), (short) (bounds[2] - 10),
					(short) (bounds[3] - h1 - 5 - h3 - 10 - h2), 0 };
		}
		short scroll = stats[4];
		if (LoginScreen.fieldKeys != null) {
			int[] clip = ScriptGraphics.getClip();
			ScriptGraphics.setClip(listRect2[0], listRect2[1], listRect2[2] + 30, listRect2[3] - 5);
			ScriptGraphics.setColor(0x7ef8c3);
			// Items are laid out from the top of the list, shifted up by the scroll offset.
			int itemY = listRect2[1] + 5 - scroll;
			for (int i = 0; i < LoginScreen.fieldKeys.length; i++) {
				int p1 = TipDialog.measureText(LoginScreen.activityNames[i], bounds[2] - 45);
				int p2 = TipDialog.measureText("活动时间:2222-22-22 22:22 至 2222-22-22 22:22", bounds[2] - 45);
				// Only items that overlap the visible list area are drawn.
				if (itemY <= listRect2[1] + listRect2[3] - 5 && itemY + p1 + p2 + 2 >= listRect2[1]) {
					TipDialog.drawPanel(23, bounds[0] + 20, itemY, bounds[2] - 35, p1 + p2 + 2);
					int clipH = p1 + 2;
					int clipY;
					// The name text is clipped to the list area. The clip starts at the list top
					// when the item begins above it, and is cut short when the item runs past the
					// bottom.
					if (itemY < stats[1]) {
						clipY = stats[1];
					} else if (itemY > stats[1] + stats[3]) {
						clipY = stats[3];
						clipH = 0;
					} else {
						clipY = itemY;
						if (itemY + clipH > stats[1] + stats[3]) {
							clipH = (stats[1] + stats[3]) - itemY;
							clipY = itemY;
						}
					}
					ScriptGraphics.getWrappedTextHeight((i + 1) + " - " + LoginScreen.activityNames[i], bounds[0] + 25, itemY, bounds[0] + 25, clipY,
							bounds[2] - 45, clipH);
					// The time line gets the same clipping, starting just below the name text.
					clipY = itemY + 2 + p1;
					clipH = p2 + 2;
					int timeClipY;
					if (clipY < stats[1]) {
						timeClipY = stats[1];
					} else if (clipY > stats[1] + stats[3]) {
						timeClipY = stats[3];
						clipH = 0;
					} else {
						timeClipY = clipY;
						if (clipY + clipH > stats[1] + stats[3]) {
							clipH = (stats[1] + stats[3]) - clipY;
						}
					}
					ScriptGraphics.getWrappedTextHeight(
							TextLoader.getText(2440, "di_活动时间", (String[][]) null) + LoginScreen.activityRegions[i] + " " + TextLoader.getText(2441, "di_至", (String[][]) null) + LoginScreen.activityPeriods[i],
							bounds[0] + 25, itemY + 2 + p1, bounds[0] + 25, timeClipY, bounds[2] - 45, clipH);
					if (i == announceIndex) {
						TipDialog.drawPanel(3, bounds[0] + 15, itemY - 5, bounds[2] - 25, p1 + p2 + 2 + 10);
					}
				}
				itemY += p1 + 5 + p2 + 2;
			}
			ScriptGraphics.setClip(clip[0], clip[1], clip[2], clip[3]);
		}
		// The mail sub-panel and the detail panel draw after the list so they cover it.
		if (locked) {
			MailPanel2.draw();
		}
		if (detailOpen2) {
			BattleScreen.drawIlluPanel();
		}
	}
};
