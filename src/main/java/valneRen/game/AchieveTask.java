/*
 * Runs a task and achievement screen whose state lives entirely in static fields, so only one such
 * screen exists at a time. runTaskScreen and drawTaskScreen are called each frame and branch on
 * screenState: 0 is the tabbed task menu, 1 the task detail panel, 2 a small button popup, 3 a sub
 * screen (achievement list, award text or achievement check popup, chosen by subScreen) and 4 the
 * recharge screen. User actions write requests with DataStore and hand them to
 * PacketBuffer.addPacket. The public on* methods parse the matching replies from a named DataStore
 * stream into parallel arrays indexed by page and row. Many paths first fetch data and only switch
 * screenState when the reply arrives, so the order of request, reply and state change matters.
 */
package valneRen.game;

import scriptAPI.api.DataStore;
import scriptAPI.api.Platform2;
import scriptAPI.api.ScriptGraphics;
import scriptAPI.api.ScriptSystem;
import scriptAPI.api.ScriptUtil;
import valneRen.data.Role;
import valneRen.game.channel.ShareChannel;
import valneRen.game.comUI.RollField;
import valneRen.game.comUI.TabBar;
import valneRen.net.PacketBuffer;
import scriptAPI.api.ScriptResourceApi;
import valneRen.game.comUI.CommandBuffer;
import valneRen.game.comUI.ItemGroups;
import valneRen.game.comUI.ListManager;
import valneRen.game.comUI.PanelManager;
import valneRen.data.PageData2;
import valneRen.data.RoleTable;
import valneRen.data.TextLoader;
import valneRen.data.UnitStats;
import valneRen.SceneManager;

/**
 * All members are static and the methods share the fields below instead of passing values, so a
 * change to one field's meaning must be followed through every method that reads it.
 */
public class AchieveTask
{
	/**
	 * Area for task rows on the menu, as {x, y, width, height}; built by initLayout and, if
	 * missing, again by drawMenu.
	 */
	static short[] rowAreaRect;
	static short[] btnBackRect;
	static short[] btnMenuRect;
	/**
	 * Menu focus: 0 the task list, 1 the back button, 2 the top button that opens the sign-in
	 * page; down wraps 2 to 0, up stops at 0.
	 */
	static byte focusArea;
	/**
	 * Selected menu tab, also the page index into the task arrays; -1 forces updateMenu to treat
	 * the next tab read as a change and rebuild the list.
	 */
	static byte menuIndex;
	static final String MENU_ID = "menu";
	/**
	 * Height of a task row, set from image 1992's height plus 3 when a tab's list is built.
	 */
	static short rowHeight;
	static final String TASK_ID = "task";
	/**
	 * Row picked in the menu task list; used with menuIndex to find the task id in taskIds.
	 */
	static int selectedRow;
	/**
	 * 0 while the task list owns focus, 1 when focus is on the check-score button; the openMenu
	 * methods set 1 when the tab has no tasks.
	 */
	static int subMode;
	/**
	 * Chooses the buttons of openTaskPop: 0 gives award, check and return; 1 gives check and
	 * return. handlePopResult reads the selected index with the same layout.
	 */
	static byte popupMode;
	static final String TASK_POP_ID = "taskpop";
	/**
	 * Focus inside the detail screen: 0 scrolls the text box, 1 moves among the buttons.
	 */
	static byte taskPhase;
	static final String TASK_LIST_ID = "task";
	/**
	 * Page of the task shown in the detail panel (0 to 3); first index of the task arrays.
	 */
	static byte taskType;
	/**
	 * Id of the task in the detail panel; taskIndex is found from it with findTaskIndex.
	 */
	static long selectedTaskId;
	static int taskIndex;
	/**
	 * Activation code typed on the detail screen; reset to an empty string by showTaskPanel and
	 * sent with requestGainAward when the task is not done.
	 */
	static String inputCode;
	/**
	 * Position and size of the guide icon inside the scrolled detail text, {x, y, width, height},
	 * with y measured from the top of the content.
	 */
	static short[] iconRect;
	/**
	 * Guide text before and after the icon marker, drawn on either side of the icon.
	 */
	static String[] iconParts;
	static short[] spareRect;
	/**
	 * Which sub screen state 3 shows: 0 achievement list, 1 award text popup, 2 achievement check
	 * popup.
	 */
	static int subScreen;
	/**
	 * Height of the title bar above the award text, one font line plus 5.
	 */
	static int infoBarHeight;
	/**
	 * Selected button in the award popup, read each frame from the receiveComId group.
	 */
	static int receiveFocus;
	/**
	 * State value of the chosen achievement; 2 adds a claim button to the award popup.
	 */
	static int awardKind;
	/**
	 * Focus in the check popup: 0 the row list, 1 the button group.
	 */
	static int achieveFocus;
	static int popFocus;
	static int popRowHeight;
	static short[] popListRect;
	static int popSel;
	static int popIndex;
	/**
	 * Set while an achievement detail or claim is being requested; cleared when the tip closes or
	 * an activity reply arrives.
	 */
	static boolean netPending;

	/**
	 * Parallel per-page task arrays, four pages, each row at the same index in every array. Ids,
	 * titles, done flags and state come from loadAchieveData; descriptions, targets, guides,
	 * rewards and extra text stay null until loadTaskDetail fills them.
	 */
	static long[][] taskIds;
	static String[][] taskTitles;
	static boolean[][] taskDone;
	/**
	 * Row state; loadAchieveData gives 1 to the rows listed first in each page and leaves 0 for
	 * the rest. Rows with 1 show the mark image and drop the suffix text.
	 */
	static byte[][] taskState;
	/**
	 * taskTargets[page][row] is the list of target lines for one task.
	 */
	static String[][][] taskTargets;
	static String[][] taskDescs;
	static String[][] taskGuides;
	/**
	 * taskRewards[page][row][n] is {id, amount}, page 0 only. An id at or below -1000 names item
	 * -id-1000, a negative id above that names money kind -id-1, and a non-negative id is looked
	 * up with PageData2.getName. Example: -1007 is item 7, -2 is the second money name.
	 */
	static int[][][][] taskRewards;
	/**
	 * Extra text shown in the reward section for pages 1 to 3.
	 */
	static String[][] taskExtra;

	static final int KIND_NONE = 0;
	static final int KIND_ONE = 1;
	public static final int KIND_TWO = 2;
	/**
	 * 0 when the award popup was opened from the achievement list, 1 when opened from the check
	 * popup; picks which id array the claim uses and where closing the popup goes.
	 */
	static int rewardType;
	/**
	 * 0 when an achievement list reply should open the list sub screen, 1 when it should open the
	 * check popup in scene 22.
	 */
	static int entryMode;
	/**
	 * 0 when a claim came from the task screens, 1 when it came from the achievement screens;
	 * onGainAward routes the result with it.
	 */
	static int rewardTarget;
	/**
	 * Buttons under the achievement list: prev is focus 1, jump (page input) focus 2, next focus
	 * 3, first (back) focus 4.
	 */
	static short[] btnPrevRect;
	static short[] btnNextRect;
	static short[] btnJumpRect;
	static short[] btnFirstRect;
	/**
	 * Selected achievement tab; 3 is the ranking tab, 0 to 2 are list tabs. -1 until a tab is
	 * read, which makes the next read count as a change.
	 */
	static int achieveIndex;
	/**
	 * Focus in the achievement list: 0 the rows, 1 prev, 2 page input, 3 next, 4 back.
	 */
	static int focusIndex;
	/**
	 * Row the list reported this frame after decoding; drives the highlight frame.
	 */
	static int listSel;
	static int listRowHeight;
	static int listIndex;
	static int spareInt1;
	static int spareInt2;
	static int spareInt3;
	/**
	 * Rows in the current ranking page.
	 */
	static int rankCount;
	/**
	 * Rows received for tab 3; initCheckPop shows at most three of them.
	 */
	static int awardCount;
	static int spareInt4;
	static short[] achieveRect;
	/**
	 * 0 while the award text box has focus, 1 while the buttons have it.
	 */
	static int receiveFocusArea;
	/**
	 * Time of the last cooldown tick, or -1 when no cooldown runs.
	 */
	public static long lastTime;
	/**
	 * Number of tasks in the first, state 1 part of every page, as counted by loadAchieveData or
	 * sent by applyAchieveData.
	 */
	static int doneCount;
	/**
	 * Set from a status reply to ask for a fresh sync; canRefresh reads it.
	 */
	static boolean hasNew;
	static int loadPending;  // Sync in flight
	/**
	 * Short value read after the four pages of task data.
	 */
	static int cachedTaskBits;
	/**
	 * Prize text of a page 1 task from loadTaskDetail; when non-empty, claiming a done page 1 task
	 * first asks for confirmation with it.
	 */
	static String pendingPrize;
	/**
	 * True while that confirmation tip is shown; runTaskScreen handles the answer.
	 */
	static boolean awaitingClaim;
	/**
	 * 1 when the last task reply allows the recharge button in the detail panel.
	 */
	static byte rechargeFlag;
	static boolean hasUnread;  // Green dot on achievement button
	/**
	 * Per-tab achievement rows from onAchieveList, five slots allocated on the first reply.
	 * pageIds, pageNames and pageStates share row indexes.
	 */
	static long[][] pageIds;
	/**
	 * Header values drawn above the achievement tabs; every achievement list reply overwrites
	 * them.
	 */
	static long score;
	static int rank;
	static int doneNum;
	static int totalNum;
	/**
	 * pageRange[tab][0] is the page count and [1] the current page, as onAchieveList reads them.
	 * Example: {5, 2} draws "2/5" and allows both prev and next.
	 */
	static short[][] pageRange;
	static String[][] pageNames;
	/**
	 * Row state per achievement: 0 hides the name, 0 to 3 pick a suffix text, 2 and 3 add an icon,
	 * and any non-zero state can be opened.
	 */
	static byte[][] pageStates;
	/**
	 * Tab of the last list request, so a -1 reply, which carries no tab, can be stored in the
	 * right slot.
	 */
	static int requestedTab;
	/**
	 * One-shot flag; consumeFlag returns it once and clears it.
	 */
	static boolean consumedFlag;
	static long[] rankIds;
	static String[] rankNames;
	static short[] rankLevels;
	/**
	 * rankPageRange[0] is the current page and [1] the page count, the reverse order of pageRange.
	 */
	static short[] rankPageRange;
	static long[] rankScores;
	/**
	 * Text from the last activity reply, shown in the award popup.
	 */
	static String lastInfo;
	static final String ACHIEVE_TIP_ID = "achievetip";
	static final int ACHIEVE_TIP_IMAGE = 3374;
	/**
	 * Top-level state for runTaskScreen and drawTaskScreen; the MODE_ constants name 0 to 3, and 4
	 * is the recharge screen.
	 */
	static int screenState;
	static final int MODE_LIST = 0;
	static final int MODE_DETAIL = 1;
	static final int MODE_RECEIVE = 2;
	public static final int MODE_RANK = 3;
	static final int MODE_EXTRA = 4;
	/**
	 * Outer panel of the current screen, {x, y, w, h}; initAchieveList and initLayout overwrite
	 * it.
	 */
	static short[] panelRect;
	static short[] innerRect;
	/**
	 * Screen size cached at class load and refreshed by initLayout and showTaskPanel.
	 */
	static int screenWidth = ScriptUtil.getScreenWidth();
	static int screenHeight = ScriptUtil.getScreenHeight();
	static final int lineHeight = ScriptGraphics.getLineHeight();
	static final int buttonHeight = TipDialog.getFrameWidth(8);
	/**
	 * Layout unit scaled to screen width: 240 pixels give 5, 480 give 10. btnWidth is two units
	 * plus 40 (50 or 60) and btnWidthWide two units plus 60.
	 */
	static int unitSize = AchieveTask.screenWidth * 5 / 240;
	static int spareOffset = 0;
	static int btnWidth = AchieveTask.unitSize * 2 + 40;
	static int btnWidthWide = AchieveTask.unitSize * 2 + 60;
	/**
	 * Detail panel size set by showTaskPanel: width from TipDialog.panelWidth less 10; height is
	 * what remains under the title after the buttons.
	 */
	static int detailWidth = 0;
	static int detailHeight = 0;
	static int titleHeight = 0;
	static int fontHeight = ScriptGraphics.getLineHeight();
	/**
	 * True from open until the first task data arrives; an empty list then shows the loading text
	 * instead of the no-task text.
	 */
	static boolean taskLoading = false;
	static boolean visible = true;
	static boolean tipChecked = true; // Whether should check achievement tip
	private static final int screenScale = ScriptUtil.getScreenWidth();
	/**
	 * Image id pair for each of the four menu tabs, passed to TabBar.addItem.
	 */
	static final short[][] menuItemIds = {{2325, 2322}, {2324, 2321}, {2351, 2350}, {2375, 2374}};
	/**
	 * Rows in the current menu tab; -1 when that page has not been loaded, 0 when it is empty.
	 */
	static int listCount = -1;
	static String CHECK_SCORE_ID = "comCheckScore";
	static String iconName = null;
	static byte sourceType = 0;
	static String achieveLabelId = "lableachieve";
	static String achieveListId = "achievelist";
	/**
	 * Per achievement tab, set when a page request goes out and cleared when its reply arrives.
	 * While set, prev, next and the page input are ignored, the jump label shows "0/0" and an
	 * empty list shows the request text.
	 */
	static boolean[] pageLoaded = {false, false, false, false};
	static String achievePanelId = "achievepanel";
	static String panelText = "";
	static String receiveComId = "receivecom";
	static boolean allowPrev = true;
	static String panelTitle = "";
	static String popListId = "achievepoplist";
	static String popComId = "achievepopcom";
	/**
	 * Per task page, set by loadAchieveData and cleared once by takeTaskLoaded, so updateMenu
	 * rebuilds the list once per data load.
	 */
	static boolean[] taskLoaded = new boolean[4];
	/**
	 * Task id of the last requestTaskInfo call; onGainAward uses it to pick a share tag.
	 */
	static long currentTaskId = 0L;
	/**
	 * Task id from applyAchieveData that other screens open directly; -1 until received.
	 */
	static long pendingTaskId = -1L;
	/**
	 * Remaining cooldown in milliseconds; -1 means none. tickCooldown counts it down to 0, and the
	 * claim button for outside sources shows only at exactly 0.
	 */
	static long cooldownMs = -1L;

	// Measures the detail text and sets the scroll size of the detail box
	static void layoutTaskPanel()
	{
		// Needs a loaded description; without it the scroll range is left as it was. The height
		// adds up the sections in the order drawTaskDetail draws them, each text wrapped to the
		// width less 20.
		if (taskDescs != null && taskDescs[taskType][taskIndex] != null)
		{
			int lineH = lineHeight;
			// Description height plus one line for its heading.
			int height = TipDialog.getTextHeight(taskDescs[taskType][taskIndex], detailWidth - 20) + lineH;
			String[] targets = taskTargets[taskType][taskIndex];
			if (targets != null && targets.length > 0)
			{
				// One more line for the targets heading, then each target wrapped on its own.
				height = lineHeight + height;
				for (int i = 0; i < targets.length; i++)
				{
					height += TipDialog.getTextHeight(targets[i], detailWidth - 20);
				}
			}
			String guide = taskGuides[taskType][taskIndex];
			if (guide != null && !guide.equals(""))
			{
				// guideY is where the guide content starts, one heading line below the sections
				// above.
				int guideY = lineHeight + height;
				if (guide.indexOf("/icon[") >= 0)
				{
					// An icon marker inside the guide names an image: for "ab/icon[x]cd" start is
					// 2, end is 9, the image is "x.png" and the text parts are "ab" and "cd".
					int start = guide.indexOf("/icon[");
					int end = guide.indexOf("]", start);
					iconName = guide.substring(start + 6, end) + ".png";
					if (DataStore.assetExists("/" + iconName))
					{
						ScriptGraphics.loadPng(iconName);
						// The icon sits after the text before the marker, on the guide line; its y
						// is relative to the top of the scrolled content so updateTaskDetail can
						// hit-test it after scrolling.
						iconRect = new short[] {(short) ScriptGraphics.getTextWidth(guide.substring(0, start)), (short) guideY,
								(short) ScriptGraphics.getImageWidth(iconName), (short) ScriptGraphics.getImageHeight(iconName)};
						height = guideY + ScriptGraphics.getImageHeight(iconName);
						iconParts = new String[] {guide.substring(0, start), guide.substring(end + 1)};
					}
					else
					{
						// A missing image reserves one text line for the guide.
						height = guideY + lineHeight;
					}
				}
				else
				{
					height = TipDialog.getTextHeight(guide, detailWidth - 20) + guideY;
				}
			}
			// One line for the reward heading.
			int total = lineHeight + height;
			if (taskType == 0)
			{
				// Page 0 measures one wrapped line per reward, using the same three id ranges
				// drawTaskDetail uses to name it; the money label here is generic.
				if (taskRewards[taskType][taskIndex] != null)
				{
					for (int i = 0; i < taskRewards[taskType][taskIndex].length; i++)
					{
						int id = taskRewards[taskType][taskIndex][i][0];
						int num = taskRewards[taskType][taskIndex][i][1];
						if (id <= -1000)
						{
							String name = UnitStats.getItemName(-id - 1000);
							total += TipDialog.getTextHeight(TextLoader.getText(2292, "di_\u83b7\u53d6", (String[][]) null) + name + "\uff1a"
									+ num, detailWidth - 20);
						}
						else if (id < 0)
						{
							total += TipDialog.getTextHeight(TextLoader.getText(2292, "di_\u83b7\u53d6", (String[][]) null)
									+ TextLoader.getText(2293, "di_\u91d1\u94b1", (String[][]) null) + "\uff1a" + num,
									detailWidth - 20);
						}
						else
						{
							String name = PageData2.getName(id);
							total += TipDialog.getTextHeight(TextLoader.getText(2292, "di_\u83b7\u53d6", (String[][]) null) + name + "\uff1a"
									+ num, detailWidth - 20);
						}
					}
				}
				else
				{
					total += lineHeight;
				}
			}
			else
			{
				String extra = taskExtra[taskType][taskIndex];
				if (extra != null)
				{
					total += TipDialog.getTextHeight(extra, detailWidth - 20);
				}
				else
				{
					total += lineHeight;
				}
			}
			// Zeroing slots [5] and [6] brings the content back to its top; drawTaskDetail
			// subtracts slot [5] as the vertical scroll.
			PanelManager.getPanelRect("task")[5] = 0;
			PanelManager.getPanelRect("task")[6] = 0;
			// The 20 extra pixels leave room under the last line.
			PanelManager.setRange("task", detailWidth, total + 20);
		}
	}

	static void updateTaskDetail()
	{
		// The box takes input in mode 3 while it has focus and mode 2 while the buttons have it.
		int boxAction = PanelManager.handlePanelInput("task", taskPhase == 0 ? 3 : 2);
		// Focus jumps to the buttons when the box returns 2, or when it has focus and its slot [3]
		// is at least slot [7]. Counters reset only for the box action so that keypress is not
		// handled again.
		if (boxAction == 2 || PanelManager.getPanelRect("task")[3] >= PanelManager.getPanelRect("task")[7] && taskPhase == 0)
		{
			taskPhase = 1;
			if (boxAction == 2)
			{
				ScriptSystem.resetCounters();
			}
		}
		String input = ScriptSystem.getLabel("task");
		// Only a changed, non-empty label updates the code, so clearing the label keeps the last
		// code.
		if (!input.equals("") && !input.equals(inputCode))
		{
			inputCode = input;
		}
		// From the first button, state 1 or flag 1 hands focus back to the text box.
		if (taskPhase == 1 && ItemGroups.getSelectedIndex("task") == 0
				&& (ScriptSystem.hasState(1) || ScriptSystem.hasFlag(1)))
		{
			taskPhase = 0;
		}
		// State 131072 jumps to the claim button and 262144 to the return button; the press delay
		// makes the jump act as a press on a later frame.
		if (ScriptSystem.hasState(131072))
		{
			taskPhase = 1;
			TipDialog.startPressDelay();
			ItemGroups.selectItem("task", "task_aword");
			ScriptSystem.resetCounters();
		}
		else if (ScriptSystem.hasState(262144))
		{
			taskPhase = 1;
			TipDialog.startPressDelay();
			ItemGroups.selectItem("task", "task_return");
			ScriptSystem.resetCounters();
		}
		else if (iconName != null && iconRect != null && iconRect[1] + iconRect[3] - PanelManager.getPanelRect("task")[5] >= 0
				&& ScriptSystem.applyFlagsInverted(1, PanelManager.getPanelRect("task")[0] + iconRect[0],
						PanelManager.getPanelRect("task")[1] + iconRect[1] - PanelManager.getPanelRect("task")[5], iconRect[2], iconRect[3]))
		{
			// A touch on the guide icon counts only while the icon's bottom is still inside the
			// scrolled view; the hit area is the icon rectangle moved by the panel origin and
			// minus the scroll. It requests the activity task for the shown task and goes back to
			// the menu.
			ScriptSystem.resetCounters();
			// Icon names with this prefix also open a web page first.
			if (iconName.startsWith("facebook"))
			{
				ScriptUtil.openUrl("https://www.fanpage.example/?ref=logo#!/gamepage");
			}
			requestActivityTask(selectedTaskId);
			TipDialog.showTipAndActivate(TextLoader.getText(2294, "di_\u8f6c\u81f3", (String[][]) null));
			screenState = 0;
			return;
		}
		// The returned command is a button id plus a one-character suffix; "2" means the button
		// was activated.
		String command = ItemGroups.moveSelection("task", taskPhase == 1 ? 3 : 2);
		if (command.endsWith("2"))
		{
			String id = command.substring(0, command.length() - 1);
			if (id.equals("task_aword"))
			{
				// A done task is claimed at once, except a page 1 task with prize text, which
				// first shows a confirmation that runTaskScreen answers.
				if (taskDone[taskType][taskIndex])
				{
					if (taskType == 1 && pendingPrize != null && !pendingPrize.equals(""))
					{
						awaitingClaim = true;
						TipDialog.showTipWithType(pendingPrize, 0);
						TipDialog.setTipVisible(true);
					}
					else
					{
						// After a claim the screen returns to where it was opened from: 0 the
						// menu, 1 and 2 other scenes, 4 the world map idle mode. The task group is
						// removed only for source 0.
						requestGainAward(selectedTaskId, null);
						setRewardTarget(0);
						TipDialog.showTipAndActivate(TextLoader.getText(1911, "di_\u63d0\u793a\u9886\u53d6\u4efb\u52a1", (String[][]) null));
						if (sourceType == 0)
						{
							screenState = 0;
						}
						else if (sourceType == 1)
						{
							SceneManager.setScene(6);
							BattleLauncher.launch();
						}
						else if (sourceType == 2)
						{
							SceneManager.setScene(13);
							PageConsts.open();
						}
						else if (sourceType == 4)
						{
							WorldMapScene.sceneState = WorldMapScene.modeIdle;
						}
						if (sourceType == 0)
						{
							ItemGroups.removeGroup("task", true);
						}
					}
				}
				else if (!inputCode.equals(""))
				{
					// An undone task can only be claimed with a typed code; the claim is sent with
					// it and the screen closes to the menu.
					TipDialog.showTipAndActivate(TextLoader.getText(1911, "di_\u63d0\u793a\u9886\u53d6\u4efb\u52a1", (String[][]) null));
					screenState = 0;
					ItemGroups.removeGroup("task", true);
					requestGainAward(selectedTaskId, inputCode);
					setRewardTarget(0);
				}
				else
				{
					TipDialog.showTip(TextLoader.getText(1541, "di_\u6807\u9898\u6fc0\u6d3b\u7801", (String[][]) null));
				}
			}
			else if (id.equals("task_return"))
			{
				// Source 3 also asks that screen's background to be refilled. The guide image is
				// disposed and the icon fields cleared so the next task starts without them.
				if (sourceType == 0)
				{
					screenState = 0;
				}
				else if (sourceType == 1)
				{
					SceneManager.setScene(6);
					BattleLauncher.launch();
				}
				else if (sourceType == 2)
				{
					SceneManager.setScene(13);
					PageConsts.open();
				}
				else if (sourceType == 3)
				{
					BanyouScreen.setState((byte) 1);
					BattleScreen.flushPending = true;
				}
				else if (sourceType == 4)
				{
					WorldMapScene.sceneState = WorldMapScene.modeIdle;
				}
				ItemGroups.removeGroup("task", true);
				if (iconName != null)
				{
					ScriptGraphics.disposeImage(iconName);
				}
				iconName = null;
				iconParts = null;
				iconRect = null;
			}
			else if (id.equals("task_input"))
			{
				// Opens the text input bound to label "task"; its result is read back at the top
				// of this method on later frames.
				ScriptSystem.createLabel("task",
						TextLoader.getText(1541, "di_\u6807\u9898\u6fc0\u6d3b\u7801", (String[][]) null), inputCode, 0, 0,
						100, 0, false);
			}
			else if (id.equals("task_recharge") && rechargeFlag == 1)
			{
				// The recharge button works only when the last task reply allowed it; when
				// Recharge.run returns 0, runTaskScreen comes back to the detail and asks for it
				// again.
				screenState = 4;
				Recharge.init();
			}
		}
	}

	static void drawTaskDetail()
	{
		BattleScreen.showNoticeById((short) 2813);
		// Layout: title box, then the scrolled detail box below it, then, for unfinished tasks,
		// the code input row above the buttons.
		int x = TipDialog.panelX + 5;
		int y = TipDialog.closeButtonY + 5;
		TipDialog.drawPanel(5, x, y, detailWidth, titleHeight);
		TipDialog.drawShadowText(taskTitles[taskType][taskIndex], x + 5, y + 3, x + 5, y + 3, detailWidth, titleHeight, 16383799, 0);
		int boxY = y + (titleHeight + 5);
		TipDialog.drawPanel(5, x, boxY, detailWidth, detailHeight);
		if (taskDescs[taskType][taskIndex] == null)
		{
			TipDialog.drawTextOutlined(TextLoader.getText(1406, "di_\u5185\u5bb9\u53d6\u5931\u8d25", (String[][]) null), x + 5, boxY + 5,
					16383799, 0, 0);
		}
		else
		{
			int[] oldClip = ScriptGraphics.getClip();
			// Clipped to the inner box so scrolled text does not spill over the title or input
			// row.
			ScriptGraphics.setClip(x, boxY + 5, detailWidth, detailHeight - 10);
			PanelManager.showPanel("task", detailWidth + x - 5, boxY + 3, detailHeight - 6);
			// Content y follows the panel's scroll offset, slot [5]; a larger offset moves text
			// up.
			int textY = boxY - (PanelManager.getPanelRect("task")[5] - 5);
			x += 5;
			TipDialog.drawTextAt("\u3010" + TextLoader.getText(1912, "di_\u6807\u9898\u4efb\u52a1\u63cf\u8ff0", (String[][]) null)
					+ "\u3011", x, textY, 0, 3328089);
			ScriptGraphics.setColor(8321219);
			// Each wrapped-text call takes the current y and returns the y where the next section
			// starts, so sections stack in the same order layoutTaskPanel measured them.
			int h = ScriptGraphics.getWrappedTextHeight(taskDescs[taskType][taskIndex], x, textY + lineHeight, x, boxY + 5,
					detailWidth - 15, detailHeight - 10);
			String[] target = taskTargets[taskType][taskIndex];
			if (target != null && target.length > 0)
			{
				TipDialog.drawTextAt("\u3010" + TextLoader.getText(1913, "di_\u6807\u9898\u4efb\u52a1\u76ee\u6807", (String[][]) null)
						+ "\u3011", x, h, 0, 3328089);
				h += lineHeight;
				ScriptGraphics.setColor(8321219);
				for (int i = 0; i < target.length; i++)
				{
					h = ScriptGraphics.getWrappedTextHeight(target[i], x, h, x, boxY + 5, detailWidth - 15, detailHeight - 10);
				}
			}
			String guide = taskGuides[taskType][taskIndex];
			if (guide != null && !guide.equals(""))
			{
				TipDialog.drawTextAt("\u3010" + TextLoader.getText(1914, "di_\u6807\u9898\u4efb\u52a1\u6307\u5f15", (String[][]) null)
						+ "\u3011", x, h, 0, 3328089);
				int guideY = lineHeight + h;
				ScriptGraphics.setColor(8321219);
				// The icon path needs both the marker and the parts built by layoutTaskPanel;
				// otherwise the guide is drawn as plain wrapped text.
				if (guide.indexOf("/icon[") >= 0 && iconName != null && iconParts != null)
				{
					int height = ScriptGraphics.getImageHeight(iconName);
					// Text on both sides is shifted down so it lines up with the bottom of the
					// icon.
					ScriptGraphics.drawText(iconParts[0], x, guideY + height - lineHeight, 0);
					ScriptGraphics.drawImage(iconName, iconRect[0] + x, guideY, 0, 0);
					ScriptGraphics.drawText(iconParts[1], iconRect[0] + x + ScriptGraphics.getImageWidth(iconName),
							guideY + height - lineHeight, 0);
					h = guideY + height;
				}
				else
				{
					h = ScriptGraphics.getWrappedTextHeight(guide, x, guideY, x, boxY + 5, detailWidth - 15, detailHeight - 10);
				}
			}
			TipDialog.drawTextAt("\u3010" + TextLoader.getText(1915, "di_\u6807\u9898\u4efb\u52a1\u5956\u52b1", (String[][]) null)
					+ "\u3011", x, h, 0, 3328089);
			int rewardY = h + lineHeight;
			ScriptGraphics.setColor(8321219);
			if (taskType == 0)
			{
				if (taskRewards[taskType][taskIndex] != null)
				{
					// Money rewards index this array with -id-1, so ids -1 to -6 are covered: id
					// -1 gives the first entry, -4 the fourth.
					String[] moneyNames = {TextLoader.getText(1916, "di_\u6807\u9898\u767d\u94f6", (String[][]) null),
							TextLoader.getText(1917, "di_\u6807\u9898\u9ec4\u91d1", (String[][]) null),
							TextLoader.getText(1918, "di_\u6807\u9898\u7cae\u98df", (String[][]) null),
							TextLoader.getText(1919, "di_\u6807\u9898\u94dc\u94b1", (String[][]) null),
							TextLoader.getText(1920, "di_\u6807\u9898\u58f0\u671b", (String[][]) null),
							TextLoader.getText(1920, "di_\u6807\u9898\u58f0\u671b", (String[][]) null)};
					for (int i = 0; i < taskRewards[taskType][taskIndex].length; i++)
					{
						int id = taskRewards[taskType][taskIndex][i][0];
						int num = taskRewards[taskType][taskIndex][i][1];
						if (id <= -1000)
						{
							rewardY = ScriptGraphics.getWrappedTextHeight(TextLoader.getText(2099, "re_\u83b7\u53d6\u9053\u5177",
									new String[][] {{"\u9053\u5177\u540d", UnitStats.getItemName(-id - 1000)},
									{"\u6570\u91cf", "" + num}}), x, rewardY, x, boxY + 5, detailWidth - 15, detailHeight - 10);
						}
						else if (id < 0)
						{
							rewardY = ScriptGraphics.getWrappedTextHeight(TextLoader.getText(2099, "re_\u83b7\u53d6\u9053\u5177",
									new String[][] {{"\u9053\u5177\u540d", moneyNames[-id - 1]}, {"\u6570\u91cf", "" + num}}),
									x, rewardY, x, boxY + 5, detailWidth - 15, detailHeight - 10);
						}
						else
						{
							rewardY = ScriptGraphics.getWrappedTextHeight(TextLoader.getText(2099, "re_\u83b7\u53d6\u9053\u5177",
									new String[][] {{"\u9053\u5177\u540d", PageData2.getName(id)},
									{"\u6570\u91cf", "" + num}}), x, rewardY, x, boxY + 5, detailWidth - 15, detailHeight - 10);
						}
					}
				}
				else
				{
					TipDialog.drawTextAt(TextLoader.getText(2043, "di_\u6807\u9898\u65e0", (String[][]) null), x, rewardY, 0, 8321219);
				}
			}
			else
			{
				String extra = taskExtra[taskType][taskIndex];
				if (extra != null)
				{
					ScriptGraphics.setColor(8321219);
					ScriptGraphics.getWrappedTextHeight(extra, x, rewardY, x, boxY + 5, detailWidth - 15, detailHeight - 10);
				}
				else
				{
					TipDialog.drawTextAt(TextLoader.getText(2043, "di_\u6807\u9898\u65e0", (String[][]) null), x, rewardY, 0, 8321219);
				}
			}
			// Restores the caller's clip; only the detail branch changed it.
			ScriptGraphics.setClip(oldClip[0], oldClip[1], oldClip[2], oldClip[3]);
		}
		// draw input and buttons
		if (!taskDone[taskType][taskIndex])
		{
			// Unfinished tasks get the code input row and its label; it sits 10 pixels above the
			// button row, which starts buttonHeight plus 30 above the panel bottom. Finished tasks
			// only draw the button group.
			int inputY = TipDialog.panelY + TipDialog.panelHeight - buttonHeight - 30 - 10;
			x -= 5;
			TipDialog.drawPanel(5, x, inputY, detailWidth, 30);
			ItemGroups.drawGroup("task", taskPhase == 1, true);
			int startX = ItemGroups.getItemX("task", "task_input");
			int width = CommandBuffer.getValue("task_input");
			// The label is right-aligned against the input field's left edge.
			TipDialog.drawTextOutlined(TextLoader.getText(1541, "di_\u6807\u9898\u6fc0\u6d3b\u7801", (String[][]) null) + ":",
					startX - ScriptGraphics.getTextWidth(TextLoader.getText(1541, "di_\u6807\u9898\u6fc0\u6d3b\u7801",
					(String[][]) null) + ":"), (30 - lineHeight) / 2 + inputY, 8321219, 0, 0);
			// The code is cut to the field width less 10 pixels.
			TipDialog.drawTruncatedText(inputCode, startX + 5, (30 - lineHeight) / 2 + inputY, width - 10, 15204202);
		}
		else
		{
			ItemGroups.drawGroup("task", taskPhase == 1, true);
		}
	}

	public static int getEntryMode()
	{
		return entryMode;
	}

	/**
	 * Sub screen 1 (award text) is set up by setPanelText instead.
	 */
	public static void openSubScreen()
	{
		if (subScreen == 0)
			initAchieveList();
		else if (subScreen == 2)
			initCheckPop();
	}

	/**
	 * Returns 0 when the sub screen closes back to the caller and -1 while it stays; runTaskScreen
	 * passes that on. Closing the award popup goes back to the list when it came from there
	 * (rewardType 0) and returns 0 when it came from the check popup (rewardType 1).
	 */
	public static int updateSubScreen()
	{
		int ret = 0;
		if (subScreen == 0)
		{
			ret = updateAchieveList();
		}
		else
		{
			if (subScreen == 1)
			{
				if (updateAwardPop() == 0)
				{
					if (rewardType == 0)
						subScreen = 0;
					else if (rewardType == 1)
						return ret;
				}
			}
			else if (subScreen == 2 && updateCheckPop() == 0)
			{
				return ret;
			}
			ret = -1;
		}
		return ret;
	}

	public static void drawSubScreen()
	{
		if (subScreen == 0)
			drawAchieveList();
		else if (subScreen == 1)
			drawAwardPop();
		else if (subScreen == 2)
			drawCheckPop();
	}

	/**
	 * Builds the achievement list layout: a full-height panel, a tab bar with four image tabs, the
	 * row list and four buttons under it.
	 */
	static void initAchieveList()
	{
		short[][] ids = {{3450, 3449}, {3468, 3467}, {3472, 3471}, {2215, 2214}};
		String[] itemNames = {TextLoader.getText(1395, "di_\u5168\u90e8", (String[][]) null),
				TextLoader.getText(1921, "di_\u6807\u9898\u672a\u8fbe\u6210", (String[][]) null),
				TextLoader.getText(1927, "di_\u6807\u9898\u5df2\u8fbe\u6210", (String[][]) null),
				"\u6392\u884c\u699c"};
		ScriptResourceApi.getImageHeight(1876, 0);
		int panelHeight = screenHeight;
		// Panel width is screen width less 20, or the full screen when that is below 240: a 240
		// pixel screen gives 240, a 480 one gives 460.
		int panelW = screenWidth - 20;
		if (panelW < 240)
			panelW = screenWidth;
		panelRect = new short[] {(short) ((screenWidth - panelW) / 2),
				(short) ((screenHeight - panelHeight) / 2), (short) panelW, (short) panelHeight};
		// Content area inset 10 pixels; the top leaves three font lines plus 15 for the title and
		// header, the bottom 35 for the buttons.
		achieveRect = new short[] {(short) (panelRect[0] + 10),
				(short) (panelRect[1] + fontHeight * 3 + 5 + 10),
				(short) (panelRect[2] - 20),
				(short) (panelRect[3] - fontHeight * 3 - 5 - 10 - 35)};
		ItemGroups.removeGroup(CHECK_SCORE_ID, true);
		TabBar.removeTab(achieveLabelId);
		TabBar.addTab(achieveLabelId, achieveRect);
		for (int i = 0; i < ids.length; i++)
		{
			TabBar.addItem(achieveLabelId, ids[i], null);
		}
		// Gap between four buttons spread across the width less 4. Example: width 440 and buttons
		// of 60 give (436 - 240) / 3 = 65, so prev starts at 2, jump at 127, next at 252 and the
		// back button at 378 from the left edge.
		int space = (achieveRect[2] - 4 - btnWidth * 4) / 3;
		btnFirstRect = new short[] {(short) (achieveRect[0] + achieveRect[2] - btnWidth - 2),
				(short) (achieveRect[1] + achieveRect[3] + 3), (short) btnWidth, (short) buttonHeight};
		btnPrevRect = new short[] {(short) (achieveRect[0] + 2),
				(short) (achieveRect[1] + achieveRect[3] + 3), (short) btnWidth, (short) buttonHeight};
		btnNextRect = new short[] {(short) (achieveRect[0] + 2 + btnWidth * 2 + space * 2),
				(short) (achieveRect[1] + achieveRect[3] + 3), (short) btnWidth, (short) buttonHeight};
		btnJumpRect = new short[] {(short) (space + (achieveRect[0] + 2 + btnWidth)),
				(short) (achieveRect[1] + achieveRect[3] + 3), (short) btnWidth, (short) buttonHeight};
		// Rows start one font line plus 5 below the top of the content area.
		int listY = achieveRect[1] - fontHeight + fontHeight * 2 + 5;
		short[] rect = {(short) (achieveRect[0] + 5),
				(short) (achieveRect[1] - fontHeight + fontHeight * 2 + 5),
				(short) (achieveRect[2] - 20),
				(short) (achieveRect[1] + achieveRect[3] - listY - 10)};
		ListManager.addList(achieveListId, rect);
		// -1 makes the first updateAchieveList see a tab change and load or show the selected tab;
		// focus starts on the back button.
		achieveIndex = -1;
		focusIndex = 4;
		ScriptSystem.removeLabel("compage");
	}

	/**
	 * Returns -1 to stay, otherwise the result of the list or rank action. Button touches and
	 * state 262144 only set focus and start the press delay; the action runs on a later frame when
	 * the delay state is 2.
	 */
	static int updateAchieveList()
	{
		int key = TipDialog.getPressDelayState();
		int ret;
		if (key == 0)
		{
			int oldIndex = achieveIndex;
			TabBar.handleInput(achieveLabelId, 3);
			achieveIndex = TabBar.getSelectedIndex(achieveLabelId);
			if (ScriptSystem.applyFlagsInverted(1, btnFirstRect[0], btnFirstRect[1], btnFirstRect[2], btnFirstRect[3]))
			{
				focusIndex = 4;
				ScriptSystem.resetCounters();
				TipDialog.startPressDelay();
				ret = 0;
			}
			else if (ScriptSystem.applyFlagsInverted(1, btnNextRect[0], btnNextRect[1], btnNextRect[2], btnNextRect[3]))
			{
				focusIndex = 3;
				ScriptSystem.resetCounters();
				TipDialog.startPressDelay();
				ret = 0;
			}
			else if (ScriptSystem.applyFlagsInverted(1, btnJumpRect[0], btnJumpRect[1], btnJumpRect[2], btnJumpRect[3]))
			{
				focusIndex = 2;
				ScriptSystem.resetCounters();
				TipDialog.startPressDelay();
				ret = 0;
			}
			else if (ScriptSystem.applyFlagsInverted(1, btnPrevRect[0], btnPrevRect[1], btnPrevRect[2], btnPrevRect[3]))
			{
				focusIndex = 1;
				ScriptSystem.resetCounters();
				TipDialog.startPressDelay();
				ret = 0;
			}
			else if (ScriptSystem.hasState(262144))
			{
				focusIndex = 4;
				TipDialog.startPressDelay();
				ScriptSystem.resetCounters();
				ret = 0;
			}
			else
			{
				// Up and down move along buttons 1 to 4 and state 65536 activates the focused
				// button; while the rows have focus the list itself handles keys.
				if (focusIndex != 0)
				{
					if (ScriptSystem.hasState(1))
					{
						if (focusIndex > 0)
							focusIndex--;
						ScriptSystem.resetCounters();
						ret = 0;
					}
					else if (ScriptSystem.hasState(2))
					{
						if (focusIndex < 4)
							focusIndex++;
						ScriptSystem.resetCounters();
						ret = 0;
					}
					else if (ScriptSystem.hasState(65536))
					{
						ret = 1;
						ScriptSystem.resetCounters();
					}
					else
					{
						ret = 0;
					}
				}
				else
				{
					ret = 0;
				}
				// On a tab change, cached rows are shown at once; otherwise the list is cleared,
				// the tab is marked pending and page 1 is requested.
				if (oldIndex != achieveIndex)
				{
					if (achieveIndex == -1)
						achieveIndex = 0;
					if (achieveIndex == 3 ? rankNames != null : pageNames != null && pageNames[achieveIndex] != null)
					{
						rebuildPageList();
					}
					else
					{
						ListManager.clearItems(achieveListId);
						if (achieveIndex == 3)
						{
							pageLoaded[achieveIndex] = true;
							requestRank(1);
						}
						else
						{
							pageLoaded[achieveIndex] = true;
							setEntryMode(0);
							requestAchieveList(achieveIndex, 1);
						}
					}
				}
				// List results: 10000 plus a row means that row was activated (10003 is row 3);
				// the item count means the cursor moved past the end and focus goes to prev; -100
				// minus a row (-102 is row 2) means the row was selected.
				listSel = ListManager.updateInput(achieveListId, 3);
				listIndex = ListManager.getCursor(achieveListId);
				if (ListManager.getItemCount(achieveListId) != 0)
				{
					if (listSel >= 10000)
					{
						listSel -= 10000;
						focusIndex = 0;
						ret = 1;
					}
					else if (listSel == ListManager.getItemCount(achieveListId))
					{
						listSel = ListManager.getItemCount(achieveListId) - 1;
						focusIndex = 1;
					}
					else if (listSel != -1 && listSel <= -100)
					{
						listSel = -listSel - 100;
						focusIndex = 0;
					}
				}
			}
		}
		else
		{
			ret = 0;
		}
		updatePageInput();
		// Page input is read every frame, even during the press delay.
		if (achieveIndex == -1)
			achieveIndex = 0;
		// While a reply is pending the dialog is kept dirty so the waiting text is redrawn.
		if (pageLoaded[achieveIndex])
		{
			TipDialog.setDirty(true);
		}
		// Actions run only when the delay fires (state 2) or a key or row picked one this frame.
		return key != 2 && ret == 0 ? -1 : achieveIndex == 3 ? handleRankAction() : handleListAction();
	}

	// Reads the page number typed into the input box
	static void updatePageInput()
	{
		// Both branches ignore input that is empty, not numeric, equal to the current page, or
		// arrives while a request is pending.
		if (achieveIndex == 3)
		{
			String input = ScriptSystem.getLabel("compage");
			if (!input.equals("") && ScriptUtil.isNumeric(input) && achieveIndex >= 0 && rankPageRange != null
					&& !input.equals("" + (int) rankPageRange[0]) && !pageLoaded[achieveIndex])
			{
				int newPage = ScriptUtil.parseIntSafe(input);
				if (newPage >= 1 && newPage <= rankPageRange[1])
				{
					ListManager.clearItems(achieveListId);
					requestRank(newPage);
					pageLoaded[achieveIndex] = true;
					ScriptSystem.removeLabel("compage");
				}
			}
		}
		else
		{
			String input = ScriptSystem.getLabel("compage");
			if (!input.equals("") && ScriptUtil.isNumeric(input) && achieveIndex >= 0 && pageRange != null
					&& pageRange[achieveIndex] != null && !input.equals("" + (int) pageRange[achieveIndex][1])
					&& !pageLoaded[achieveIndex])
			{
				int newPage = ScriptUtil.parseIntSafe(input);
				// Example: pageRange {5, 2}: "2" is the current page and ignored, "6" is out of
				// range, "4" requests page 4. The label is removed so the same entry is not sent
				// again.
				if (newPage >= 1 && newPage <= pageRange[achieveIndex][0])
				{
					ListManager.clearItems(achieveListId);
					setEntryMode(0);
					requestAchieveList(achieveIndex, newPage);
					pageLoaded[achieveIndex] = true;
					ScriptSystem.removeLabel("compage");
				}
			}
		}
	}

	/**
	 * Returns 0 only for the back button; every other focus returns -1 and stays.
	 */
	static int handleListAction()
	{
		int ret = 0;
		if (focusIndex == 0)
		{
			// Rows with state 0 cannot be opened; others request the detail and remember title and
			// state for the award popup.
			if (pageStates[achieveIndex][listIndex] != 0)
			{
				setRewardType(0);
				TipDialog.showTipAndActivate(TextLoader.getText(53, "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", (String[][]) null));
				setPanelTitle(pageNames[achieveIndex][listIndex]);
				setAwardKind(pageStates[achieveIndex][listIndex]);
				netPending = true;
				requestAchieveDetail(pageIds[achieveIndex][listIndex]);
			}
		}
		else if (focusIndex == 1)
		{
			// Prev needs a current page above 1 and no pending request: page 3 requests 2, page 1
			// does nothing.
			if (achieveIndex >= 0 && pageRange != null && pageRange[achieveIndex] != null && !pageLoaded[achieveIndex])
			{
				int page = pageRange[achieveIndex][1];
				if (page > 1 && !pageLoaded[achieveIndex])
				{
					page--;
					ListManager.clearItems(achieveListId);
					setEntryMode(0);
					requestAchieveList(achieveIndex, page);
					pageLoaded[achieveIndex] = true;
				}
			}
		}
		else if (focusIndex == 2)
		{
			// Opens the page-number input prefilled with the current page; updatePageInput reads
			// the result.
			ScriptSystem.createLabel("compage",
					TextLoader.getText(115, "di_\u6807\u9898\u8f93\u5165\u9875\u7801", (String[][]) null),
					"" + (int) pageRange[achieveIndex][1], 0, 1, 5, 1, false);
		}
		else if (focusIndex == 3)
		{
			// Next needs the current page below the page count: with {5, 4} page 5 is requested,
			// with {5, 5} nothing happens.
			if (achieveIndex >= 0 && pageRange != null && pageRange[achieveIndex] != null && !pageLoaded[achieveIndex])
			{
				int page = pageRange[achieveIndex][1];
				if (page < pageRange[achieveIndex][0] && !pageLoaded[achieveIndex])
				{
					page++;
					ListManager.clearItems(achieveListId);
					setEntryMode(0);
					requestAchieveList(achieveIndex, page);
					pageLoaded[achieveIndex] = true;
				}
			}
		}
		else if (focusIndex == 4)
		{
			return ret;
		}
		return -1;
	}

	/**
	 * Same buttons for the ranking tab, using rankPageRange where [0] is current and [1] the
	 * count; picked rows do nothing.
	 */
	static int handleRankAction()
	{
		int ret = 0;
		if (focusIndex != 0)
		{
			if (focusIndex == 1)
			{
				if (achieveIndex >= 0 && rankPageRange != null && !pageLoaded[achieveIndex])
				{
					int page = rankPageRange[0];
					if (page > 1 && !pageLoaded[achieveIndex])
					{
						page--;
						ListManager.clearItems(achieveListId);
						requestRank(page);
						pageLoaded[achieveIndex] = true;
					}
				}
			}
			else if (focusIndex == 2)
			{
				ScriptSystem.createLabel("compage",
						TextLoader.getText(115, "di_\u6807\u9898\u8f93\u5165\u9875\u7801", (String[][]) null),
						"" + (int) rankPageRange[0], 0, 1, 5, 1, false);
			}
			else if (focusIndex == 3)
			{
				if (achieveIndex >= 0 && rankPageRange != null && !pageLoaded[achieveIndex])
				{
					int page = rankPageRange[0];
					if (page < rankPageRange[1] && !pageLoaded[achieveIndex])
					{
						page++;
						ListManager.clearItems(achieveListId);
						requestRank(page);
						pageLoaded[achieveIndex] = true;
					}
				}
			}
			else if (focusIndex == 4)
			{
				return ret;
			}
		}
		return -1;
	}

	/**
	 * Header shows score, rank and completion; the list area stays blank until a tab is selected.
	 */
	static void drawAchieveList()
	{
		if (achieveIndex >= 0) {}
		int contentHeight = ScriptResourceApi.getImageHeight(1876, 0);
		TipDialog.drawPanel(1, 0, 0, screenWidth, screenHeight);
		TipDialog.drawCenteredFrame((screenWidth - achieveRect[2]) / 2, achieveRect[1] - fontHeight * 3 - 5 - 2, 9, achieveRect[2],
				3502, false);
		TabBar.render(achieveLabelId);
		TipDialog.drawPanel(5, achieveRect[0] + 2, achieveRect[1] - fontHeight * 3 - 2 - 5 + buttonHeight + 2,
				achieveRect[2] - 4, fontHeight * 2 + 5);
		String text = TextLoader.getText(1922, "re_\u6807\u9898\u6210\u5c31\u70b9\u6570",
				new String[][] {{"\u6570\u503c", "" + score}});
		String text2 = TextLoader.getText(2141, "di_\u6392\u884c", (String[][]) null) + "\uff1a" + rank + " ";
		String text3 = TextLoader.getText(1923, "di_\u6807\u9898\u5b8c\u6210\u5ea6", (String[][]) null) + "\uff1a" + doneNum
				+ "/" + totalNum;
		TipDialog.drawTextAt(text, achieveRect[0] + 5, achieveRect[1] - fontHeight * 3 - 5 - 2 + buttonHeight + 2
				+ (fontHeight * 2 + 5 - fontHeight * 2) / 2, 0, 8321219);
		TipDialog.drawTextAt(text2, achieveRect[0] + 5, achieveRect[1] - fontHeight * 3 - 5 - 2 + buttonHeight + 2
				+ (fontHeight * 2 + 5 - fontHeight * 2) / 2 + fontHeight, 0, 8321219);
		int textX = achieveRect[0] + 5;
		TipDialog.drawTextAt(text3, ScriptGraphics.getTextWidth(text) + textX, achieveRect[1] - fontHeight * 3 - 5 - 2
				+ buttonHeight + 2 + (fontHeight * 2 + 5 - fontHeight * 2) / 2 + fontHeight, 0, 8321219);
		int listY = achieveRect[1] - fontHeight + fontHeight * 2 + 5;
		int listW = achieveRect[2] - 10;
		int listX = achieveRect[0] + 5;
		if (achieveIndex != -1)
		{
			// An empty list shows the request text while a reply is pending and the no-entries
			// text otherwise.
			if (ListManager.getItemCount(achieveListId) <= 0)
			{
				TipDialog.drawPanel(5, achieveRect[0] + 5, achieveRect[1] - ScriptGraphics.getLineHeight()
						+ ScriptGraphics.getLineHeight() * 2 + 5, achieveRect[2] - 10, achieveRect[3] - contentHeight - 10);
				if (achieveIndex >= 0)
				{
					TipDialog.drawTextOutlined(pageLoaded[achieveIndex]
							? TextLoader.getText(2059, "di_\u63d0\u793a\u6210\u5c31\u5217\u8868\u8bf7\u6c42", (String[][]) null)
							: TextLoader.getText(2060, "di_\u63d0\u793a\u6682\u65e0\u6210\u5c31\u4fe1\u606f", (String[][]) null),
							achieveRect[0] + 5, achieveRect[1] - ScriptGraphics.getLineHeight()
							+ ScriptGraphics.getLineHeight() * 2 + 5 + 5, 8321219, 0, 0);
				}
				else
				{
					TipDialog.drawTextOutlined(TextLoader.getText(2060, "di_\u63d0\u793a\u6682\u65e0\u6210\u5c31\u4fe1\u606f",
							(String[][]) null), achieveRect[0] + 5, achieveRect[1] - ScriptGraphics.getLineHeight()
							+ ScriptGraphics.getLineHeight() * 2 + 5 + 5, 8321219, 0, 0);
				}
			}
			else
			{
				ListManager.drawList(achieveListId, achieveRect[0] + listW, listY, achieveRect[3] - contentHeight - 10);
				// Draw clipped scrolled list items
				int[] clip = ScriptGraphics.getClip();
				ScriptGraphics.setClip(achieveRect[0] + 5, listY - 3, listW, achieveRect[1] + achieveRect[3] - listY - 8);
				// Slot [4] of the list stats is its scroll offset; rows are drawn at their offset
				// minus it.
				short listScroll = ListManager.getStats(achieveListId)[4];
				for (int i = 0; i < ListManager.getItemCount(achieveListId); i++)
				{
					if (achieveIndex == -1)
						achieveIndex = 0;
					int itemY = ListManager.itemOffset(achieveListId, i);
					// Draws only rows that overlap the visible list height.
					if (listRowHeight + itemY - listScroll > 0
							&& itemY - listScroll <= achieveRect[1] + achieveRect[3] - listY - 10)
					{
						// Locked rows (state 0) get panel style 8, the rest style 5.
						if (achieveIndex != 3 && pageStates[achieveIndex][i] == 0)
						{
							TipDialog.drawPanel(8, listX, listY + itemY - listScroll, listW - 10, listRowHeight);
						}
						else
						{
							TipDialog.drawPanel(5, listX, listY + itemY - listScroll, listW - 10, listRowHeight);
						}
						drawAchieveRow(i, listX, listY + itemY - listScroll, listW - 10, listRowHeight);
						if (listSel == i && focusIndex == 0)
							TipDialog.drawPanel(3, listX - 2, itemY + listY - 3 - listScroll, listW - 6, listRowHeight + 6);
					}
				}
				ScriptGraphics.setClip(clip[0], clip[1], clip[2], clip[3]);
			}
			TipDialog.drawCenteredFrame(btnFirstRect[0], btnFirstRect[1], 8, btnFirstRect[2], 2547, focusIndex == 4);
			TipDialog.drawCenteredFrame(btnPrevRect[0], btnPrevRect[1], 8, btnPrevRect[2], 2612, focusIndex == 1);
			TipDialog.drawCenteredFrame(btnNextRect[0], btnNextRect[1], 8, btnNextRect[2], 2617, focusIndex == 3);
			if (achieveIndex >= 0)
			{
				// Jump label is "current/count": list tabs use pageRange[1]/[0], the ranking tab
				// rankPageRange[0]/[1], and a pending request shows "0/0".
				TipDialog.drawCenteredText(btnJumpRect[0], btnJumpRect[1], 8, btnJumpRect[2],
						pageLoaded[achieveIndex] ? "0/0"
						: achieveIndex == 3 ? (int) rankPageRange[0] + "/" + (int) rankPageRange[1]
						: (int) pageRange[achieveIndex][1] + "/" + (int) pageRange[achieveIndex][0], focusIndex == 2);
			}
			else
			{
				TipDialog.drawCenteredText(btnJumpRect[0], btnJumpRect[1], 8, btnJumpRect[2], "0/0", focusIndex == 2);
			}
		}
	}

	/**
	 * Rows are placeholders of fixed 40 pixel height; their text comes from the page or rank
	 * arrays at draw time.
	 */
	static void rebuildPageList()
	{
		listRowHeight = 40;
		ListManager.clearItems(achieveListId);
		int length = achieveIndex == 3 ? rankCount
				: pageIds != null && pageIds[achieveIndex] != null ? pageIds[achieveIndex].length : 0;
		for (int i = 0; i < length; i++)
		{
			ListManager.appendItem(achieveListId, listRowHeight);
		}
		ListManager.setCursor(achieveListId, 0);
	}

	/**
	 * Same decoding as in updateAchieveList but sets focusArea: an activated or selected row sets
	 * 1, moving past the end sets 2, and -1 selects row 0 with focusArea 0. Always returns -1.
	 */
	static int refreshListIndex()
	{
		listSel = ListManager.updateInput(achieveListId, 3);
		listIndex = ListManager.getCursor(achieveListId);
		if (ListManager.getItemCount(achieveListId) != 0)
		{
			if (listSel >= 10000)
			{
				listSel -= 10000;
				focusArea = 1;
			}
			else if (listSel == ListManager.getItemCount(achieveListId))
			{
				listSel = ListManager.getItemCount(achieveListId) - 1;
				focusArea = 2;
			}
			else if (listSel == -1)
			{
				listSel = 0;
				focusArea = 0;
			}
			else if (listSel <= -100)
			{
				listSel = -listSel - 100;
				focusArea = 1;
			}
		}
		return -1;
	}

	/**
	 * Returns 0 when the popup should close and -1 otherwise.
	 */
	static int updateAwardPop()
	{
		int key = TipDialog.getPressDelayState();
		receiveFocus = ItemGroups.getSelectedIndex(receiveComId);
		if (key == 0)
		{
			// Down on the last button is swallowed; up on the first button gives focus back to the
			// text box.
			if (receiveFocusArea == 1 && ScriptSystem.hasState(2)
					&& receiveFocus == ItemGroups.getItemCount(receiveComId) - 1)
			{
				ScriptSystem.resetCounters();
			}
			else if (receiveFocusArea == 1 && ScriptSystem.hasState(1) && receiveFocus == 0)
			{
				ScriptSystem.resetCounters();
				receiveFocusArea = 0;
			}
			// State 131072 goes to the first button only when allowPrev is set; state 262144
			// always goes to the last.
			if (ScriptSystem.hasState(131072))
			{
				if (allowPrev)
				{
					receiveFocusArea = 1;
					TipDialog.startPressDelay();
					ItemGroups.setSelectedIndex(receiveComId, 0);
				}
				ScriptSystem.resetCounters();
			}
			if (ScriptSystem.hasState(262144))
			{
				receiveFocusArea = 1;
				TipDialog.startPressDelay();
				ItemGroups.setSelectedIndex(receiveComId, ItemGroups.getItemCount(receiveComId) - 1);
				ScriptSystem.resetCounters();
			}
			// Buttons take mode 3 input while they have focus; a command ending in 1 moves focus
			// to the buttons and ends the frame.
			String command = ItemGroups.moveSelection(receiveComId, receiveFocusArea == 1 ? 3 : 2);
			if (command.endsWith("2"))
			{
				key = 2;
			}
			else if (command.endsWith("1"))
			{
				receiveFocusArea = 1;
				return -1;
			}
			// check scrolling text box
			int box = PanelManager.handlePanelInput(achievePanelId, receiveFocusArea == 0 ? 3 : 2);
			// Once the box returns 2 or has nothing left per slots [3] and [7], focus moves to the
			// buttons.
			if (receiveFocusArea == 0
					&& (box == 2 || PanelManager.getPanelRect(achievePanelId)[3] >= PanelManager.getPanelRect(achievePanelId)[7]))
			{
				receiveFocusArea = 1;
				if (box == 2)
					ScriptSystem.resetCounters();
			}
		}
		if (key == 2)
		{
			// With awardKind 2 the buttons are claim (0) and return (1); otherwise only return
			// exists, at index 0. The claim id comes from the list row when rewardType is 0 and
			// from row popIndex of tab 3 when it is 1.
			if (awardKind == 2)
			{
				if (receiveFocus == 0)
				{
					netPending = true;
					TipDialog.showTipAndActivate(TextLoader.getText(1929, "di_\u63d0\u793a\u9886\u53d6\u6210\u5c31", (String[][]) null));
					setRewardTarget(1);
					if (rewardType == 0)
						requestGainAward(pageIds[achieveIndex][listIndex], null);
					else if (rewardType == 1)
						requestGainAward(pageIds[3][popIndex], null);
				}
				else if (receiveFocus == 1)
				{
					return 0;
				}
			}
			else if (receiveFocus == 0)
			{
				return 0;
			}
		}
		return -1;
	}

	/**
	 * Layout mirrors setPanelText: a title bar above the text box and the buttons at the panel
	 * bottom; the text is shifted up by the box's scroll, slot [5].
	 */
	static void drawAwardPop()
	{
		BattleScreen.showNoticeById((short) 3497);
		int panelX = TipDialog.panelX + 5;
		// Text box starts below frame image 2933 and the title bar.
		int panelY = TipDialog.panelY + 10 + ScriptResourceApi.getImageHeight(2933, 0) + infoBarHeight + 10;
		int panelW = ScriptUtil.getScreenWidth() - 10 - TipDialog.panelX * 2;
		int panelH = TipDialog.panelY + TipDialog.panelHeight - 4 - buttonHeight - 5 - panelY;
		TipDialog.drawPanel(5, panelX, panelY - infoBarHeight - 6, panelW, infoBarHeight);
		TipDialog.drawCenteredText(panelX + 5, panelY - 3, 10, panelW - 10, "", false);
		TipDialog.drawTextAt(panelTitle, panelX + 5, panelY - infoBarHeight - 6 + (infoBarHeight - fontHeight) / 2, 0,
				8321219);
		short boxY = PanelManager.getPanelRect(achievePanelId)[5];
		TipDialog.drawPanel(5, panelX, panelY, ScriptUtil.getScreenWidth() - 20 - TipDialog.panelX * 2, panelH);
		TipDialog.drawShadowText(panelText, panelX + 5, panelY + 5 - boxY, panelX + 5, panelY + 5,
				ScriptUtil.getScreenWidth() - 20 - TipDialog.panelX * 2 - 15, panelH - 15, 8321219, 0);
		PanelManager.showPanel(achievePanelId, ScriptUtil.getScreenWidth() + panelX - 10 - TipDialog.panelX * 2 - 8,
				panelY + 2, panelH - 4);
		ItemGroups.drawGroup(receiveComId, receiveFocusArea == 1, false);
	}

	/**
	 * Shows at most three rows of tab 3; the third is drawn as "......" and cannot be opened.
	 * Example: awardCount 7 gives 3 rows, 2 gives 2.
	 */
	static void initCheckPop()
	{
		int contentHeight = ScriptResourceApi.getImageHeight(2933, 0);
		popRowHeight = 40;
		int listY = contentHeight + (TipDialog.panelY + (TipDialog.panelHeight / 4 + TipDialog.getFrameWidth(9)) / 2) + 10;
		int buttonY = TipDialog.panelY + ScriptResourceApi.getImageHeight(2933, 0) + (TipDialog.panelHeight / 4
				+ TipDialog.getFrameWidth(9)) / 2 + TipDialog.panelHeight * 3 / 4 - TipDialog.getFrameWidth(9)
				- ScriptResourceApi.getImageHeight(2933, 0) - 3;
		int popPanelH = buttonY - listY - 10;
		String[] buttonIds = {"CheckAchiName", "AchievePopReturn"};
		String[] buttonTexts = {"\u67e5\u770b\u6210\u5c31", "\u8fd4\u56de"};
		short[] iconIds = {3496, 2547};
		CommandBuffer.addCommandWithText(buttonIds[0], 8, iconIds[0], iconIds[0], buttonTexts[0], btnWidthWide);
		CommandBuffer.addCommandWithText(buttonIds[1], 8, iconIds[1], iconIds[1], buttonTexts[1], btnWidth);
		// set button positions
		if (ItemGroups.addGroup(popComId) == 0)
		{
			// Buttons are placed only when the group is newly added.
			ItemGroups.addPositionedItem(popComId, buttonIds[0], (short) (TipDialog.panelX + 5), (short) buttonY);
			ItemGroups.addPositionedItem(popComId, buttonIds[1], (short) (TipDialog.panelX + TipDialog.panelWidth - btnWidth - 5),
					(short) buttonY);
		}
		popListRect = new short[] {(short) (TipDialog.panelX + 5), (short) listY,
				(short) (ScriptUtil.getScreenWidth() - 10 - TipDialog.panelX * 2), (short) popPanelH};
		// The list is cleared and its rows added again each time the popup opens.
		ListManager.clearItems(popListId);
		int itemCount = awardCount;
		if (itemCount > 2)
			itemCount = 3;
		ListManager.addList(popListId, popListRect);
		for (int i = 0; i < itemCount; i++)
		{
			ListManager.appendItem(popListId, popRowHeight);
		}
		// With no rows, focus starts on the buttons.
		if (itemCount > 0)
		{
			achieveFocus = 0;
			ListManager.setCursor(popListId, 0);
		}
		else
		{
			achieveFocus = 1;
		}
	}

	/**
	 * Returns 0 when the return button is activated, -1 otherwise.
	 */
	static int updateCheckPop()
	{
		int key = TipDialog.getPressDelayState();
		popFocus = ItemGroups.getSelectedIndex(popComId);
		int picked;
		if (key == 0)
		{
			if (achieveFocus == 1 && ScriptSystem.hasState(2) && popFocus == ItemGroups.getItemCount(popComId) - 1)
			{
				ScriptSystem.resetCounters();
			}
			else if (achieveFocus == 1 && ScriptSystem.hasState(1) && popFocus == 0)
			{
				ScriptSystem.resetCounters();
				if (awardCount > 0)
					achieveFocus = 0;
			}
			if (ScriptSystem.hasState(131072))
			{
				achieveFocus = 1;
				TipDialog.startPressDelay();
				ItemGroups.setSelectedIndex(popComId, 0);
				ScriptSystem.resetCounters();
			}
			if (ScriptSystem.hasState(262144))
			{
				achieveFocus = 1;
				TipDialog.startPressDelay();
				ItemGroups.setSelectedIndex(popComId, ItemGroups.getItemCount(popComId) - 1);
				ScriptSystem.resetCounters();
			}
			String command = ItemGroups.moveSelection(popComId, achieveFocus == 1 ? 3 : 2);
			if (command.endsWith("2"))
			{
				key = 2;
			}
			else if (command.endsWith("1"))
			{
				achieveFocus = 1;
				return -1;
			}
			// The cursor is read before the list handles this frame's input, so popIndex is the
			// row that was current when the key arrived.
			popIndex = ListManager.getCursor(popListId);
			popSel = ListManager.updateInput(popListId, achieveFocus == 0 ? 3 : 2);
			if (ListManager.getItemCount(popListId) != 0)
			{
				if (popSel >= 10000)
				{
					popSel -= 10000;
					achieveFocus = 0;
					picked = 1;
				}
				else if (popSel == ListManager.getItemCount(popListId))
				{
					popSel = ListManager.getItemCount(popListId) - 1;
					if (popSel == ListManager.getItemCount(popListId) - 1)
					{
						achieveFocus = 1;
					}
					picked = 0;
				}
				else if (popSel == -1)
				{
					popSel = 0;
					picked = 0;
				}
				else
				{
					if (popSel <= -100)
					{
						popSel = -popSel - 100;
						achieveFocus = 0;
					}
					picked = 0;
				}
			}
			else
			{
				picked = 0;
			}
		}
		else
		{
			picked = 0;
		}
		// Activating a row other than the third requests its detail with rewardType 1; button 0
		// switches to the achievement list and button 1 closes.
		if (key == 2 || picked != 0)
		{
			if (achieveFocus == 0)
			{
				// the third row only shows "......"
				if (popIndex != 2)
				{
					setRewardType(1);
					TipDialog.showTipAndActivate(TextLoader.getText(53, "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", (String[][]) null));
					netPending = true;
					setPanelTitle(pageNames[3][popIndex]);
					setAwardKind(pageStates[3][popIndex]);
					requestAchieveDetail(pageIds[3][popIndex]);
				}
			}
			else if (achieveFocus == 1)
			{
				if (popFocus == 0)
				{
					setSubScreen(0);
					openSubScreen();
				}
				else if (popFocus == 1)
				{
					return 0;
				}
			}
		}
		return -1;
	}

	/**
	 * Builds popListRect here when initCheckPop has not run; an empty list shows the no-entries
	 * text.
	 */
	static void drawCheckPop()
	{
		ScriptResourceApi.getImageHeight(2933, 0);
		drawPanelFrame((short) 3501);
		ItemGroups.drawGroup(popComId, achieveFocus == 1, false);
		int listY = TipDialog.panelY + (TipDialog.panelHeight / 4 + TipDialog.getFrameWidth(9)) / 2 + TipDialog.getFrameWidth(9) + 5;
		int buttonY = TipDialog.panelY + ScriptResourceApi.getImageHeight(2933, 0) + (TipDialog.panelHeight / 4
				+ TipDialog.getFrameWidth(9)) / 2 + TipDialog.panelHeight * 3 / 4 - TipDialog.getFrameWidth(9)
				- ScriptResourceApi.getImageHeight(2933, 0) - 3;
		int popPanelH = buttonY - listY - 10;
		if (popListRect == null)
		{
			popListRect = new short[] {(short) (TipDialog.panelX + 5), (short) listY,
					(short) (ScriptUtil.getScreenWidth() - 10 - TipDialog.panelX * 2), (short) popPanelH};
		}
		if (ListManager.getItemCount(popListId) <= 0)
		{
			int frameX = TipDialog.panelX + 5;
			short frameW = popListRect[2];
			popPanelH += 5;
			TipDialog.drawPanel(5, frameX, listY, frameW, popPanelH);
			String text = TextLoader.getText(2060, "di_\u63d0\u793a\u6682\u65e0\u6210\u5c31\u4fe1\u606f", (String[][]) null);
			int textX = TipDialog.panelX + 5;
			listY += 10;
			TipDialog.drawTextOutlined(text, textX, listY, 8321219, 0, 0);
		}
		else
		{
			short listW = popListRect[2];
			short top = popListRect[1];
			short left = popListRect[0];
			ListManager.drawList(popListId, popListRect[0] + listW - 10, popListRect[1], popListRect[3]);
			TipDialog.drawCenteredText(left + 5, buttonY - (buttonY - (popListRect[1] + popListRect[3])) / 2, 10, listW - 5,
					"", false);
			int[] clip = ScriptGraphics.getClip();
			ScriptGraphics.setClip(popListRect[0], top - 3, listW, popListRect[1] + popListRect[3] - top);
			short scroll = ListManager.getStats(popListId)[4];
			for (int i = 0; i < ListManager.getItemCount(popListId); i++)
			{
				int itemY = ListManager.itemOffset(popListId, i);
				if (popRowHeight + itemY - scroll > 0 && itemY - scroll <= popListRect[1] + popListRect[3] - top - 10)
				{
					TipDialog.drawPanel(5, left, top + itemY - scroll, listW - 10, popRowHeight);
					// The third row is only the "more" marker.
					if (i == 2)
					{
						TipDialog.drawTextAt("......", left + 5,
								top + itemY - scroll + (popRowHeight - ScriptGraphics.getLineHeight()) / 2, 0, 8321219);
					}
					else
					{
						drawRankRow(i, left, top + itemY - scroll, listW - 10, popRowHeight);
					}
					if (popSel == i && achieveFocus == 0)
					{
						TipDialog.drawPanel(3, left - 2, itemY + top - 3 - scroll, listW - 6, popRowHeight + 6);
					}
				}
			}
			ScriptGraphics.setClip(clip[0], clip[1], clip[2], clip[3]);
		}
	}

	/**
	 * A sync is allowed when no task data exists or a newer one was flagged, and only if none is
	 * already in flight.
	 */
	static boolean canRefresh()
	{
		return (taskIds == null || hasNew) && loadPending == 0;
	}

	public static int getDoneCount()
	{
		return doneCount;
	}

	public static boolean hasNewTip()
	{
		return hasUnread;
	}

	/**
	 * Drops all task data and marks every page as not freshly loaded.
	 */
	static void clearAll()
	{
		taskIds = null;
		taskTitles = null;
		taskDone = null;
		taskState = null;
		taskDescs = null;
		taskTargets = null;
		taskGuides = null;
		taskRewards = null;
		taskExtra = null;
		taskLoaded = new boolean[4];
		hasNew = false;
		hasUnread = false;
		doneCount = 0;
	}

	/**
	 * Allocates the four page slots once; loadAchieveData allocates the rows.
	 */
	static void ensureArrays()
	{
		if (taskIds == null)
		{
			taskIds = new long[4][];
			taskTitles = new String[4][];
			taskDone = new boolean[4][];
			taskState = new byte[4][];
			taskDescs = new String[4][];
			taskTargets = new String[4][][];
			taskGuides = new String[4][];
			taskRewards = new int[4][][][];
			taskExtra = new String[4][];
		}
	}

	/**
	 * loadPending stays 1 until loadAchieveData clears it, which blocks further syncs through
	 * canRefresh.
	 */
	static void sendAchieveSync()
	{
		loadPending = 1;
		hasNew = false;
		PacketBuffer.addPacket((short) 4400, new byte[] {0});
	}

	/**
	 * Starts from the menu with source 0, asks for task data, and shows the loading text until
	 * onAchieveData clears taskLoading.
	 */
	public static void open()
	{
		screenState = 0;
		initLayout();
		setSourceType((byte) 0);
		sendAchieveSync();
		taskLoading = true;
		BattleLauncher.start(2, false);
		TipDialog.setTipVisible(false);
	}

	public static void setSourceType(byte type)
	{
		sourceType = type;
	}

	/**
	 * -1 makes updateMenu see a tab change and build the list; a negative argument selects tab 0.
	 */
	public static void showMenuItem(int i)
	{
		menuIndex = -1;
		if (i >= 0)
			TabBar.setSelectedIndex("menu", i);
		else
			TabBar.setSelectedIndex("menu", 0);
	}

	/**
	 * Payload is a byte tab and a short page.
	 */
	static void requestAchieveList(int tab, int page)
	{
		requestedTab = tab;
		DataStore.openOutput("reqChieveList");
		DataStore.writeByte("reqChieveList", (byte) tab);
		DataStore.writeShort("reqChieveList", (short) page);
		byte[] data = DataStore.getOutputBytes("reqChieveList");
		DataStore.closeOutput("reqChieveList");
		PacketBuffer.addPacket((short) 4480, data);
	}

	/**
	 * tail and icons are indexed by row state 0 to 3; icons exist for states 2 and 3 only.
	 */
	static void drawAchieveRow(int i, int x, int y, int w, int h)
	{
		String[] tail = {"(" + TextLoader.getText(1924, "di_\u6807\u9898\u672a\u5f00\u542f", (String[][]) null) + ")",
				"(" + TextLoader.getText(1925, "di_\u6807\u9898\u672a\u5b8c\u6210", (String[][]) null) + ")",
				"(" + TextLoader.getText(1926, "di_\u6807\u9898\u5df2\u5b8c\u6210", (String[][]) null) + ")",
				"(" + TextLoader.getText(1927, "di_\u6807\u9898\u5df2\u8fbe\u6210", (String[][]) null) + ")"};
		short[] icons = {0, 0, 1992, 3377};
		if (achieveIndex == 3)
		{
			TipDialog.drawTextAt((int) rankLevels[i] + "." + rankNames[i] + "(" + rankScores[i] + ")", x + 5,
					(h - ScriptGraphics.getLineHeight()) / 2 + y, 0, 8321219);
		}
		else
		{
			// Locked rows have their stored name replaced by the placeholder.
			if (pageStates[achieveIndex][i] == 0)
				pageNames[achieveIndex][i] = "??????";
			// Rows are numbered across pages of 10: row index 4 on page 3 shows 25.
			TipDialog.drawTextAt((pageRange[achieveIndex][1] - 1) * 10 + (i + 1) + "."
					+ (achieveIndex == 3 ? rankNames[i] : pageNames[achieveIndex][i])
					+ tail[pageStates[achieveIndex][i]], x + 5, (h - ScriptGraphics.getLineHeight()) / 2 + y, 0, 8321219);
			if (pageStates[achieveIndex][i] == 3 || pageStates[achieveIndex][i] == 2)
			{
				int iconH = ScriptResourceApi.getImageHeight(icons[pageStates[achieveIndex][i]], 0);
				int iconW = ScriptResourceApi.getImageWidth(icons[pageStates[achieveIndex][i]], 0);
				ScriptResourceApi.drawImage(icons[pageStates[achieveIndex][i]], x + w - iconW - 5, (h - iconH) / 2 + y, 0);
			}
		}
	}

	/**
	 * The group rectangle is sized for three rows in both modes and centered on screen.
	 */
	static void openTaskPop(int kind, long taskId)
	{
		taskType = (byte) kind;
		selectedTaskId = taskId;
		taskIndex = findTaskIndex(taskType, selectedTaskId);
		int popW = unitSize * 2 + 80;
		int itemH = TipDialog.getFrameWidth(7);
		int popX = (screenWidth - popW) / 2;
		int popY = (screenHeight - (itemH + 5) * 3) / 2;
		ItemGroups.removeGroup("taskpop", true);
		CommandBuffer.addCommandWithText("award", 7, 2952, 2952, "", popW);
		CommandBuffer.addCommandWithText("check", 7, 2933, 2933, "", popW);
		CommandBuffer.addCommandWithText("return", 7, 2938, 2938, "", popW);
		ItemGroups.setGroupRect("taskpop", popX, popY, popW, (itemH + 5) * 3);
		if (popupMode == 0)
		{
			ItemGroups.addItem("taskpop", "award");
			ItemGroups.addItem("taskpop", "check");
			ItemGroups.addItem("taskpop", "return");
		}
		else if (popupMode == 1)
		{
			ItemGroups.addItem("taskpop", "check");
			ItemGroups.addItem("taskpop", "return");
		}
	}

	static void requestAchieveDetail(long id)
	{
		DataStore.openOutput("reqChieveDetail");
		DataStore.writeLong("reqChieveDetail", id);
		byte[] data = DataStore.getOutputBytes("reqChieveDetail");
		DataStore.closeOutput("reqChieveDetail");
		PacketBuffer.addPacket((short) 4484, data);
	}

	/**
	 * Payload: long id, a byte 1 or 0 for whether a code follows, then the code as UTF.
	 */
	static void requestGainAward(long id, String code)
	{
		DataStore.openOutput("reqGainAward");
		DataStore.writeLong("reqGainAward", id);
		DataStore.writeByte("reqGainAward", (byte) (code != null ? 1 : 0));
		if (code != null)
		{
			DataStore.writeUTF("reqGainAward", code);
		}
		byte[] data = DataStore.getOutputBytes("reqGainAward");
		DataStore.closeOutput("reqGainAward");
		PacketBuffer.addPacket((short) 4404, data);
	}

	static void setPanelTitle(String title)
	{
		panelTitle = title;
	}

	/**
	 * Frame header in the top part of the panel, body in the remaining three quarters.
	 */
	static void drawPanelFrame(short imageId)
	{
		TipDialog.drawCenteredFrame(TipDialog.panelX, TipDialog.panelY + (TipDialog.panelHeight / 4 + TipDialog.getFrameWidth(9)) / 2, 9,
				TipDialog.panelWidth, imageId, false);
		TipDialog.drawPanel(4, TipDialog.panelX, TipDialog.panelY + TipDialog.getFrameWidth(9)
				+ (TipDialog.panelHeight / 4 + TipDialog.getFrameWidth(9)) / 2, TipDialog.panelWidth,
				TipDialog.panelHeight * 3 / 4 - TipDialog.getFrameWidth(9));
	}

	public static void setNewTip(boolean flag)
	{
		hasUnread = flag;
	}

	/**
	 * Read-and-clear: true at most once per setConsumed(true).
	 */
	public static boolean consumeFlag()
	{
		boolean value = false;
		if (consumedFlag)
		{
			consumedFlag = false;
			value = true;
		}
		return value;
	}

	static void resetRewardData()
	{
		score = 0L;
		rank = 0;
		doneNum = 0;
		totalNum = 0;
		pageIds = null;
		pageRange = null;
		pageNames = null;
		pageStates = null;
	}

	public static long getCooldownMs()
	{
		return cooldownMs;
	}

	public static long getPendingTaskId()
	{
		return pendingTaskId;
	}

	/**
	 * Elapsed time since the last tick is subtracted and lastTime moves forward, so no time is
	 * counted twice. Example: 5000 ms left and 1200 ms passed leaves 3800; a remainder below zero
	 * becomes 0.
	 */
	public static void tickCooldown()
	{
		if (cooldownMs > 0L)
		{
			long passed = SceneManager.currentTime() - lastTime;
			lastTime = SceneManager.currentTime();
			cooldownMs -= passed;
			if (cooldownMs < 0L)
				cooldownMs = 0L;
		}
	}

	/**
	 * tipChecked arms checkTipState for one list request.
	 */
	public static void resetAchieve()
	{
		resetRewardData();
		ScriptResourceApi.loadSprite(ACHIEVE_TIP_ID, ACHIEVE_TIP_IMAGE, 0, 0);
		tipChecked = true;
		ScriptResourceApi.playSprite(ACHIEVE_TIP_ID, 0, 0);
	}

	public static void setScreenState(int state)
	{
		screenState = state;
	}

	/**
	 * Rows of tab 3 in the check popup, numbered from 1, each with image 1992.
	 */
	static void drawRankRow(int i, int x, int y, int w, int h)
	{
		TipDialog.drawTextAt(i + 1 + "." + pageNames[3][i], x + 5, (h - ScriptGraphics.getLineHeight()) / 2 + y, 0, 8321219);
		int iconH = ScriptResourceApi.getImageHeight(1992, 0);
		ScriptResourceApi.drawImage(1992, x + w - ScriptResourceApi.getImageWidth(1992, 0) - 5, (h - iconH) / 2 + y, 0);
	}

	/**
	 * Rebuilds the detail panel for one task: layout sizes, the button group and the scrolled text
	 * panel, then measures the text. taskPhase 1 starts with focus on the buttons.
	 */
	static void showTaskPanel(int kind, long taskId)
	{
		screenWidth = ScriptUtil.getScreenWidth();
		screenHeight = ScriptUtil.getScreenHeight();
		taskType = (byte) kind;
		selectedTaskId = taskId;
		taskIndex = findTaskIndex(taskType, selectedTaskId);
		detailWidth = TipDialog.panelWidth - 10;
		// Source 0 expects the task in the loaded arrays; other sources fall back to a fixed title
		// when the task is not found.
		if (sourceType == 0)
		{
			titleHeight = TipDialog.getTextHeight(taskTitles[taskType][taskIndex], detailWidth) + 6;
		}
		else
		{
			titleHeight = TipDialog.getTextHeight(taskTitles != null && taskTitles[taskType] != null && taskIndex != -1
					? taskTitles[taskType][taskIndex] : "\u5728\u7ebf\u6d3b\u52a8", detailWidth) + 6;
		}
		// Height under the title left for the text box.
		detailHeight = TipDialog.bottomY - 20 - buttonHeight - titleHeight;
		int buttonW = unitSize * 2 + 50;
		String[] buttonIds = {"task_aword", "task_return", "task_input", "task_recharge"};
		int labelWidth = ScriptGraphics.getTextWidth(TextLoader.getText(1541, "di_\u6807\u9898\u6fc0\u6d3b\u7801", (String[][]) null));
		// Input field width is what is left next to its label, capped at three quarters of the
		// panel.
		int inputWidth = detailWidth - 20 - labelWidth;
		if (inputWidth > detailWidth * 3 / 4)
			inputWidth = detailWidth * 3 / 4;
		ItemGroups.removeGroup("task", true);
		CommandBuffer.addCommandWithText(buttonIds[0], 8, 2639, 2639, "", buttonW);
		CommandBuffer.addCommandWithText(buttonIds[1], 8, 2547, 2547, "", buttonW);
		CommandBuffer.addCommandWithText(buttonIds[2], 11, -1, -1, "", inputWidth);
		CommandBuffer.addCommandWithText(buttonIds[3], 8, 2557, 2557, "", buttonW);
		// Buttons are only laid out into a newly added group. The reset above removes it, so every call
		// places them again.
		if (ItemGroups.addGroup("task") == 0)
		{
			int buttonY = TipDialog.panelY + TipDialog.panelHeight - buttonHeight - 5;
			// Claim rules: from source 0 or 3 an unfinished task shows the code input and claim; a
			// finished one shows claim only with state 1. Other sources show claim only when the
			// cooldown is exactly 0, whatever the task state.
			if (sourceType != 0 && sourceType != 3 || taskDone[taskType][taskIndex])
			{
				if (sourceType == 3)
				{
					if (taskState[taskType][taskIndex] == 1)
						ItemGroups.addPositionedItem("task", buttonIds[0], TipDialog.panelX + 5, buttonY);
				}
				else if (sourceType == 0 ? taskState[taskType][taskIndex] == 1 : getCooldownMs() == 0L)
				{
					ItemGroups.addPositionedItem("task", buttonIds[0], TipDialog.panelX + 5, buttonY);
				}
			}
			else
			{
				// room for the activation code input
				detailHeight = TipDialog.bottomY - 25 - buttonHeight - titleHeight - 30;
				// Input field centered together with its label, in a row 30 pixels high above the
				// buttons.
				ItemGroups.addPositionedItem("task", buttonIds[2], (screenWidth - (labelWidth + inputWidth)) / 2 + labelWidth,
						buttonY - 5 - 30 + (30 - TipDialog.getFrameWidth(11)) / 2);
				ItemGroups.addPositionedItem("task", buttonIds[0], TipDialog.panelX + 5, buttonY);
			}
			// Recharge button centered; the return button is always at the right.
			if (rechargeFlag == 1)
			{
				ItemGroups.addPositionedItem("task", buttonIds[3], (screenWidth - buttonW) / 2, buttonY);
			}
			ItemGroups.addPositionedItem("task", buttonIds[1], TipDialog.panelX + TipDialog.panelWidth - 5 - buttonW, buttonY);
		}
		// The text panel sits below the title and is rebuilt on every call.
		PanelManager.removePanel("task");
		PanelManager.addPanel("task",
				new short[] {(short) (TipDialog.panelX + 5), (short) (TipDialog.closeButtonY + 16 + titleHeight), (short) detailWidth,
				(short) detailHeight});
		layoutTaskPanel();
		// The typed code is cleared for each task shown.
		inputCode = "";
		taskPhase = 1;
	}

	/**
	 * Payload: the long task id.
	 */
	public static void requestActivityTask(long taskId)
	{
		DataStore.openOutput("reqActivityTask");
		DataStore.writeLong("reqActivityTask", taskId);
		byte[] data = DataStore.getOutputBytes("reqActivityTask");
		DataStore.closeOutput("reqActivityTask");
		PacketBuffer.addPacket((short) 4406, data);
	}

	/**
	 * Sets up the award popup: a claim button only when awardKind is 2, a return button, and a
	 * scrolled box whose range is the wrapped text height. Focus starts on the buttons.
	 */
	static void setPanelText(String text)
	{
		infoBarHeight = fontHeight + 5;
		ScriptResourceApi.getImageHeight(2933, 0);
		String[] ids = {"RecieveName", "RescieveReturn"};
		String[] labels = {"\u9886\u53d6\u5956\u52b1", "\u8fd4\u56de"};
		short[] icons = {2639, 2547};
		CommandBuffer.remove(receiveComId);
		ItemGroups.removeGroup(receiveComId, true);
		if (awardKind == 2)
		{
			CommandBuffer.addCommandWithText(ids[0], 8, icons[0], icons[0], labels[0], btnWidthWide);
		}
		CommandBuffer.addCommandWithText(ids[1], 8, icons[1], icons[1], labels[1], btnWidth);
		// set button positions
		if (ItemGroups.addGroup(receiveComId) == 0)
		{
			if (awardKind == 2)
			{
				ItemGroups.addPositionedItem(receiveComId, ids[0], (short) (TipDialog.panelX + 5),
						(short) (TipDialog.panelY + TipDialog.panelHeight - 4 - buttonHeight));
			}
			ItemGroups.addPositionedItem(receiveComId, ids[1], (short) (TipDialog.panelX + TipDialog.panelWidth - btnWidth - 5),
					(short) (TipDialog.panelY + TipDialog.panelHeight - 4 - buttonHeight));
		}
		int panelY = TipDialog.panelY + 10 + ScriptResourceApi.getImageHeight(2933, 0) + infoBarHeight;
		int panelH = TipDialog.panelY + TipDialog.panelHeight - 2 - buttonHeight - 20 - panelY;
		panelText = text;
		short[] rect = {(short) (TipDialog.panelX + 5), (short) (panelY + 5),
				(short) (ScriptUtil.getScreenWidth() - 10 - TipDialog.panelX * 2), (short) panelH};
		// All panels are cleared before the box is added.
		PanelManager.clearPanels();
		PanelManager.addPanel(achievePanelId, rect);
		int textH = TipDialog.getTextHeight(text, rect[2] - 10);
		PanelManager.setRange(achievePanelId, rect[2], textH);
		receiveFocusArea = 1;
	}

	public static void setConsumed(boolean consume)
	{
		consumedFlag = consume;
	}

	/**
	 * Linear search; -1 when the page is missing or holds no such id.
	 */
	static int findTaskIndex(int page, long taskId)
	{
		if (taskIds == null || taskIds[page] == null)
			return -1;
		for (int i = 0; i < taskIds[page].length; i++)
		{
			if (taskIds[page][i] == taskId)
				return i;
		}
		return -1;
	}

	/**
	 * Once the tip sprite has loaded and the check is armed, requests page 1 of tab 3 in entry
	 * mode 1, so the reply opens the check popup. The sprite is reset on every call.
	 */
	public static void checkTipState()
	{
		if (ScriptResourceApi.getLoadState(ACHIEVE_TIP_ID) == 1 && tipChecked)
		{
			tipChecked = false;
			setEntryMode(1);
			requestAchieveList(3, 1);
			TipDialog.showTipAndActivate(TextLoader.getText(53, "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", (String[][]) null));
		}
		ScriptResourceApi.resetSprite(ACHIEVE_TIP_ID);
	}

	public static void setSubScreen(int value)
	{
		subScreen = value;
	}

	static void drawPanelText(String text)
	{
		TipDialog.drawCenteredText(TipDialog.panelX, TipDialog.panelY + (TipDialog.panelHeight / 4 + TipDialog.getFrameWidth(9)) / 2, 9,
				TipDialog.panelWidth, text, false);
		TipDialog.drawPanel(4, TipDialog.panelX, TipDialog.panelY + TipDialog.getFrameWidth(9)
				+ (TipDialog.panelHeight / 4 + TipDialog.getFrameWidth(9)) / 2, TipDialog.panelWidth,
				TipDialog.panelHeight * 3 / 4 - TipDialog.getFrameWidth(9));
	}

	/**
	 * Centered horizontally at a third of the height: a 240 by 320 screen and a 60 by 30 image
	 * give 90, 96.
	 */
	public static void layoutTip()
	{
		int iconH = ScriptResourceApi.getImageHeight(ACHIEVE_TIP_IMAGE, 0);
		int iconW = ScriptResourceApi.getImageWidth(ACHIEVE_TIP_IMAGE, 0);
		ScriptResourceApi.setSpritePosition(ACHIEVE_TIP_ID, screenWidth / 2 - iconW / 2, screenHeight / 3 - iconH / 3);
		ScriptResourceApi.alignSprite(ACHIEVE_TIP_ID, 0);
	}

	public static void setRewardType(int type)
	{
		rewardType = type;
	}

	/**
	 * Payload: byte page and long id. The id is also kept for onGainAward.
	 */
	static void requestTaskInfo(int page, long id)
	{
		DataStore.openOutput("reqTaskInfo");
		DataStore.writeByte("reqTaskInfo", (byte) page);
		DataStore.writeLong("reqTaskInfo", id);
		currentTaskId = id;
		byte[] data = DataStore.getOutputBytes("reqTaskInfo");
		DataStore.closeOutput("reqTaskInfo");
		PacketBuffer.addPacket((short) 4402, data);
	}

	/**
	 * Reads a count byte, a fresh flag, the pending task id and the cooldown. hasNew takes the
	 * flag only when not already set and no sync is pending.
	 */
	public static void applyAchieveData(String stream)
	{
		int oldCount = doneCount;
		doneCount = DataStore.readByte(stream);
		boolean fresh = DataStore.readBoolean(stream);
		if (!hasNew && loadPending == 0)
		{
			hasNew = fresh;
			// The unread dot is set for fresh data only after a previous non-zero count, and also
			// whenever the count grew; on the j2me platform a sound plays.
			if (fresh && oldCount > 0)
			{
				hasUnread = true;
				if (Platform2.getPlatformName().equals("j2me"))
				{
					MusicPlayer.playChannel(1, 1, "choose.mav", 1);
				}
			}
		}
		if (doneCount > oldCount)
			hasUnread = true;
		pendingTaskId = DataStore.readLong(stream);
		cooldownMs = DataStore.readLong(stream);
		// A positive cooldown starts timing from now; otherwise lastTime is -1.
		if (cooldownMs > 0L)
			lastTime = SceneManager.currentTime();
		else
			lastTime = -1L;
	}

	/**
	 * Called each frame; the unread dot is cleared while the screen runs. While a tip is visible
	 * only the tip takes input. Returns -1 to stay, or a menu or sub screen result.
	 */
	public static int runTaskScreen()
	{
		setNewTip(false);
		if (TipDialog.visible)
		{
			// Confirmation for a page 1 prize: 0 claims and leaves as updateTaskDetail does, 1
			// just closes.
			if (awaitingClaim)
			{
				int result = TipDialog.processTip();
				if (result == 0)
				{
					requestGainAward(selectedTaskId, null);
					setRewardTarget(0);
					TipDialog.showTipAndActivate(TextLoader.getText(1911, "di_\u63d0\u793a\u9886\u53d6\u4efb\u52a1", (String[][]) null));
					if (sourceType == 0)
					{
						screenState = 0;
					}
					else if (sourceType == 1)
					{
						SceneManager.setScene(6);
						BattleLauncher.launch();
					}
					else if (sourceType == 2)
					{
						SceneManager.setScene(13);
						PageConsts.open();
					}
					else if (sourceType == 4)
					{
						WorldMapScene.sceneState = WorldMapScene.modeIdle;
					}
					if (sourceType == 0)
					{
						ItemGroups.removeGroup("task", true);
					}
					awaitingClaim = false;
				}
				else if (result == 1)
				{
					TipDialog.setTipVisible(false);
					awaitingClaim = false;
				}
			}
			else if (TipDialog.processTip() == 0)
			{
				// Closing any other tip clears the share key and the pending request flag.
				ShareChannel.setPendingKey("");
				netPending = false;
				TipDialog.setTipVisible(false);
			}
		}
		else
		{
			if (screenState == 0)
			{
				return updateMenu();
			}
			if (screenState == 1)
			{
				updateTaskDetail();
			}
			else if (screenState == 2)
			{
				handlePopResult();
			}
			else
			{
				if (screenState == 3)
				{
					return updateSubScreen();
				}
				// When recharge finishes, the detail is requested again and a waiting tip is
				// shown.
				if (screenState == 4 && Recharge.run() == 0)
				{
					screenState = 1;
					requestTaskInfo(taskType, selectedTaskId);
					TipDialog.showTipAndActivate(TextLoader.getText(55, "di_\u8054\u7f51\u83b7\u53d6\u4fe1\u606f", (String[][]) null));
				}
			}
		}
		return -1;
	}

	public static void setEntryMode(int value)
	{
		entryMode = value;
	}

	// Reads the task lists of all four pages, keeping details already loaded for the same ids
	static void loadAchieveData(String stream)
	{
		ensureArrays();
		doneCount = 0;
		// Each page: two count bytes, then readyCount rows that get state 1 and add to doneCount,
		// then otherCount rows left at state 0; each row is a long id, a UTF title and a done
		// flag. Example: counts 2 and 3 give five rows, rows 0 and 1 ready.
		for (int page = 0; page < 4; page++)
		{
			byte readyCount = DataStore.readByte(stream);
			byte otherCount = DataStore.readByte(stream);
			// The old arrays are kept so details loaded earlier move to the new rows by id,
			// wherever those rows now sit.
			long[] oldIds = taskIds[page];
			String[] oldDescs = taskDescs[page];
			String[][] oldTargets = taskTargets[page];
			String[] oldGuides = taskGuides[page];
			int[][][] oldRewards = taskRewards[page];
			String[] oldExtra = taskExtra[page];
			int total = readyCount + otherCount;
			taskIds[page] = new long[total];
			taskTitles[page] = new String[total];
			taskDone[page] = new boolean[total];
			taskState[page] = new byte[total];
			taskTargets[page] = new String[total][];
			taskDescs[page] = new String[total];
			taskGuides[page] = new String[total];
			taskRewards[page] = new int[total][][];
			taskExtra[page] = new String[total];
			for (int i = 0; i < readyCount; i++)
			{
				taskIds[page][i] = DataStore.readLong(stream);
				taskTitles[page][i] = DataStore.readUTF(stream);
				taskDone[page][i] = DataStore.readBoolean(stream);
				taskState[page][i] = 1;
				doneCount++;
			}
			for (int i = 0; i < otherCount; i++)
			{
				int index = readyCount + i;
				taskIds[page][index] = DataStore.readLong(stream);
				taskTitles[page][index] = DataStore.readUTF(stream);
				taskDone[page][index] = DataStore.readBoolean(stream);
			}
			if (oldIds != null)
			{
				for (int i = 0; i < total; i++)
				{
					for (int j = 0; j < oldIds.length; j++)
					{
						if (oldIds[j] == taskIds[page][i])
						{
							taskTargets[page][i] = oldTargets[j];
							taskDescs[page][i] = oldDescs[j];
							taskGuides[page][i] = oldGuides[j];
							taskRewards[page][i] = oldRewards[j];
							taskExtra[page][i] = oldExtra[j];
							break;
						}
					}
				}
			}
			taskLoaded[page] = true;
		}
		// After the four pages one short is read; the sync flags are cleared, and the cooldown is
		// switched off when the pending task is not on page 0.
		cachedTaskBits = DataStore.readShort(stream);
		hasNew = false;
		loadPending = 0;
		hasUnread = false;
		boolean found = false;
		for (int i = 0; i < taskIds[0].length; i++)
		{
			if (pendingTaskId == taskIds[0][i])
				found = true;
		}
		if (!found)
			cooldownMs = -1L;
	}

	/**
	 * Non-menu states draw the current battle screen first as backdrop. Tips are painted last, on
	 * top of everything.
	 */
	public static void drawTaskScreen()
	{
		BattleScreen.flushBackBuffer();
		if (screenState != 0)
		{
			BattleScreen.drawCurrentScreen();
		}
		if (BattleScreen.flushPending)
		{
			if (screenState == 0)
				BattleScreen.flushPending = false;
			// A pending flush fills the screen with the colorTable row chosen by getBgmState; it
			// is cleared only in the menu state.
			BattleScreen.fillRect(BattleScreen.colorTable[BattleScreen.getBgmState()][0],
					BattleScreen.colorTable[BattleScreen.getBgmState()][1], 0, 0, ScriptUtil.getScreenWidth(),
					ScriptUtil.getScreenHeight());
		}
		if (screenState == 0)
			drawMenu();
		else if (screenState == 1)
			drawTaskDetail();
		else if (screenState == 2)
			drawPopRect();
		else if (screenState == 3)
			drawSubScreen();
		else if (screenState == 4)
			Recharge.draw();
		if (TipDialog.visible)
		{
			TipDialog.paint();
			// ShareChannel gets the point 5 pixels inside the tip's bottom right corner, allowing
			// for image 10800's size.
			ShareChannel.submitShareResult(TipDialog.boxX + TipDialog.boxWidth - ScriptResourceApi.getImageWidth(10800, 0) - 5,
					TipDialog.boxY + TipDialog.boxHeight - ScriptResourceApi.getImageHeight(10800, 0) - 5);
		}
	}

	public static void setRewardTarget(int targetType)
	{
		rewardTarget = targetType;
	}

	/**
	 * Reads page and id; an unknown id leaves the rest of the stream unread. Reward amounts are
	 * shorts for item ids, ints for money ids and shorts otherwise.
	 */
	static void loadTaskDetail(String stream)
	{
		byte page = DataStore.readByte(stream);
		int index = findTaskIndex(page, DataStore.readLong(stream));
		if (index >= 0)
		{
			taskDescs[page][index] = DataStore.readUTF(stream);
			byte targetNum = DataStore.readByte(stream);
			taskTargets[page][index] = new String[targetNum];
			for (int i = 0; i < targetNum; i++)
			{
				taskTargets[page][index][i] = DataStore.readUTF(stream);
			}
			taskGuides[page][index] = DataStore.readUTF(stream);
			if (page == 0)
			{
				byte rewardNum = DataStore.readByte(stream);
				taskRewards[page][index] = new int[rewardNum][2];
				for (int i = 0; i < rewardNum; i++)
				{
					taskRewards[page][index][i][0] = DataStore.readShort(stream);
					if (taskRewards[page][index][i][0] <= -1000)
						taskRewards[page][index][i][1] = DataStore.readShort(stream);
					else if (taskRewards[page][index][i][0] < 0)
						taskRewards[page][index][i][1] = DataStore.readInt(stream);
					else
						taskRewards[page][index][i][1] = DataStore.readShort(stream);
				}
			}
			else if (page == 1 || page == 2 || page == 3)
			{
				taskExtra[page][index] = DataStore.readUTF(stream);
			}
			// Page 1 replies also carry prize text and the recharge flag, then rebuild the panel
			// so the button set matches them; other pages clear the prize text.
			if (page == 1)
			{
				pendingPrize = DataStore.readUTF(stream);
				rechargeFlag = DataStore.readByte(stream);
				showTaskPanel(menuIndex, taskIds[menuIndex][selectedRow]);
			}
			else
			{
				pendingPrize = "";
			}
		}
	}

	public static void reset()
	{
		clearAll();
		resetRewardData();
	}

	static void setAwardKind(int kind)
	{
		awardKind = kind;
	}

	/**
	 * For sources 1, 2 and 4 the pending task on page 0 is opened at once; if its description is
	 * cached the source scene is told to switch, otherwise the detail is requested and the switch
	 * happens in onTaskDetail.
	 */
	public static void onAchieveData(String stream)
	{
		loadAchieveData(stream);
		taskLoading = false;
		if (sourceType == 1 || sourceType == 2 || sourceType == 4)
		{
			TipDialog.setTipVisible(false);
			setSourceType(sourceType);
			showTaskPanel(0, getPendingTaskId());
			if (taskDescs != null && taskDescs[0][taskIndex] != null && taskIds[0][selectedRow] != pendingTaskId)
			{
				if (sourceType == 1)
					BattleLauncher.setMode(7);
				else if (sourceType == 2)
					PageConsts.state = 7;
				else if (sourceType == 4)
					WorldMapScene.handleSceneTask(12);
			}
			else
			{
				requestTaskInfo(0, getPendingTaskId());
				TipDialog.showTipAndActivate(TextLoader.getText(55, "di_\u8054\u7f51\u83b7\u53d6\u4fe1\u606f", (String[][]) null));
			}
		}
	}

	/**
	 * Menu layout from BattleScreen's panel size: inner area inset 10 on the sides and 35 at top
	 * and bottom; rows start under image 1876. Example: a 400 by 300 panel at 40, 10 gives an
	 * inner area of 50, 45, 380, 230.
	 */
	static void initLayout()
	{
		screenWidth = ScriptUtil.getScreenWidth();
		screenHeight = ScriptUtil.getScreenHeight();
		screenState = 0;
		int contentHeight = ScriptResourceApi.getImageHeight(1876, 0);
		short[] size = BattleScreen.computeScreenSize();
		short panelW = size[0];
		short panelHeight = size[1];
		panelRect = new short[] {(short) ((screenWidth - panelW) / 2), (short) ((screenHeight - panelHeight) / 2),
				(short) panelW, (short) panelHeight};
		innerRect = new short[] {(short) (panelRect[0] + 10), (short) (panelRect[1] + 35), (short) (panelRect[2] - 20),
				(short) (panelRect[3] - 70)};
		rowAreaRect = new short[] {(short) (innerRect[0] + 5), (short) (innerRect[1] + contentHeight + 5),
				(short) (innerRect[2] - 20), (short) (innerRect[3] - contentHeight - 10)};
		int buttonW = unitSize * 2 + 40;
		// Back button under the inner area at the right; menu button at the top right of the
		// panel.
		btnBackRect = new short[] {(short) (innerRect[0] + innerRect[2] - buttonW - 2),
				(short) (innerRect[1] + innerRect[3] + 3), (short) buttonW, (short) buttonHeight};
		btnMenuRect = new short[] {(short) (innerRect[0] + innerRect[2] - buttonW - 5),
				(short) (panelRect[1] + 10), (short) buttonW, (short) buttonHeight};
		TabBar.removeTab("menu");
		TabBar.addTab("menu", innerRect);
		for (int i = 0; i < menuItemIds.length; i++)
		{
			TabBar.addItem("menu", menuItemIds[i], "");
		}
		// Focus starts on the back button and menuIndex -1 makes the first updateMenu build the
		// list.
		ShareChannel.setPendingKey("");
		focusArea = 1;
		menuIndex = -1;
		BattleScreen.computeIllustrationRect();
	}

	/**
	 * On success the detail is stored and measured, then the screen that asked is told: source 0
	 * opens the detail, 2, 3 and 4 set their own states, and any other source switches the battle
	 * launcher when titles exist. Failure shows the load error tip.
	 */
	public static void onTaskDetail(String stream)
	{
		byte result = DataStore.readByte(stream);
		TipDialog.setTipVisible(false);
		if (result == 0)
		{
			loadTaskDetail(stream);
			layoutTaskPanel();
			if (sourceType == 0)
			{
				screenState = 1;
				BattleScreen.flushPending = true;
			}
			else if (sourceType == 2)
			{
				PageConsts.state = 7;
			}
			else if (sourceType == 3)
			{
				BanyouScreen.setState((byte) 3);
			}
			else if (sourceType == 4)
			{
				WorldMapScene.handleSceneTask(12);
			}
			else if (taskTitles != null)
			{
				BattleLauncher.setMode(7);
			}
		}
		else
		{
			TipDialog.showTip(TextLoader.getText(1406, "di_\u5185\u5bb9\u53d6\u5931\u8d25", (String[][]) null));
		}
	}

	/**
	 * Read-and-clear, so each data load rebuilds the list once.
	 */
	static boolean takeTaskLoaded(int page)
	{
		boolean flag = taskLoaded[page];
		taskLoaded[page] = false;
		return flag;
	}

	/**
	 * Returns 0 when the back button is activated, -1 otherwise. Touches, state 262144 or a rect
	 * touch returning 1 only move focus and start the press delay; the action fires when the delay
	 * state is 2.
	 */
	static int updateMenu()
	{
		int ret = 0;
		int key = TipDialog.getPressDelayState();
		int picked;
		if (key == 0)
		{
			if (ScriptSystem.applyFlagsInverted(1, btnBackRect[0], btnBackRect[1], btnBackRect[2], btnBackRect[3]))
			{
				focusArea = 1;
				TipDialog.startPressDelay();
				ScriptSystem.resetCounters();
				picked = 0;
			}
			else if (ScriptSystem.applyFlagsInverted(1, btnMenuRect[0], btnMenuRect[1], btnMenuRect[2], btnMenuRect[3]))
			{
				focusArea = 2;
				TipDialog.startPressDelay();
				ScriptSystem.resetCounters();
				picked = 0;
			}
			else if (!ScriptSystem.hasState(262144) && BattleScreen.pollRectTouch() != 1)
			{
				if (focusArea != 0)
				{
					if (ScriptSystem.hasState(1))
					{
						focusArea--;
						if (focusArea < 0)
							focusArea = 0;
						subMode = 0;
						ScriptSystem.resetCounters();
						picked = 0;
					}
					else if (ScriptSystem.hasState(2))
					{
						focusArea++;
						if (focusArea > 2)
							focusArea = 0;
						ScriptSystem.resetCounters();
						picked = 0;
					}
					else if (ScriptSystem.hasState(65536))
					{
						ScriptSystem.resetCounters();
						picked = 1;
					}
					else
					{
						picked = 0;
					}
				}
				else
				{
					picked = 0;
				}
				byte oldIndex = menuIndex;
				TabBar.handleInput("menu", 3);
				menuIndex = (byte) TabBar.getSelectedIndex("menu");
				// Same tab as last frame: resync if allowed, rebuild the rows once after new data,
				// then let the list handle keys; a return of 1 means the cursor moved past the end
				// and focus goes to the back button.
				if (oldIndex == menuIndex)
				{
					if (canRefresh())
					{
						setSourceType((byte) 0);
						sendAchieveSync();
					}
					if (takeTaskLoaded(menuIndex))
					{
						syncTaskIndex();
						GuideManager.activate((byte) 5);
					}
					int state = updateTaskIndex();
					if (state == 0)
						focusArea = 0;
					else if (state == 1)
						focusArea = 1;
				}
				else
				{
					// reset menu
					if (menuIndex == 0)
						openMenuFirst();
					else if (menuIndex == 1)
						openMenuSecond();
					else
						openMenuThird();
					// The scrolling title fields belong to the old rows and are released on a tab
					// change.
					RollField.destroy();
				}
			}
			else
			{
				focusArea = 1;
				TipDialog.startPressDelay();
				ScriptSystem.resetCounters();
				picked = 0;
			}
		}
		else
		{
			picked = 0;
		}
		if (key == 2 || picked != 0)
		{
			// Focus 2 opens the sign-in page; 1 tears down the menu list and returns 0; 0 opens
			// the selected task of the current tab.
			if (focusArea == 2)
			{
				SignInPage.reset(true);
				return -1;
			}
			if (focusArea == 1)
			{
				ScriptSystem.resetCounters();
				PanelManager.removePanel("menu");
				ListManager.removeList("task");
				RollField.destroy();
				return ret;
			}
			if (focusArea == 0)
			{
				if (menuIndex == 0)
					tryGainTask();
				else if (menuIndex == 1)
					openTaskFromMenu();
				else
					tryGainOrReturn();
			}
		}
		return -1;
	}

	/**
	 * Without task data returns doneCount; otherwise counts rows of the given state over all
	 * pages.
	 */
	public static int countByType(int type)
	{
		if (taskState == null)
			return doneCount;
		int count = 0;
		for (int page = 0; page < taskState.length; page++)
		{
			if (taskState[page] == null)
				continue;
			for (int i = 0; i < taskState[page].length; i++)
			{
				if (taskState[page][i] == type)
					count++;
			}
		}
		return count;
	}

	/**
	 * The result byte is followed by a full task data block, read in every case, so the lists
	 * update even when the claim fails. On success the role values and role table follow, then a
	 * message in both cases.
	 */
	public static void onGainAward(String stream)
	{
		TipDialog.setTipVisible(false);
		byte result = DataStore.readByte(stream);
		loadAchieveData(stream);
		if (result == 0)
		{
			Role.setLevel(DataStore.readByte(stream));
			Role.setHonorPoint(DataStore.readLong(stream));
			Role.setCoin(DataStore.readLong(stream));
			Role.setFood(DataStore.readLong(stream));
			RoleTable.loadRoles(stream);
			if (SceneManager.getScene() == 80)
			{
				SignInPage.requestInfo(false);
			}
		}
		String message = DataStore.readUTF(stream);
		if (result == 0)
		{
			message = TextLoader.getText(1930, "di_\u6807\u9898\u9886\u53d6\u6210\u529f", (String[][]) null) + "!\n" + message;
		}
		// In scene 80 the sign-in page may take the result; -1 from it, or any other scene, shows
		// the message here and routes by rewardTarget and source.
		if (SceneManager.getScene() != 80 || SignInPage.handleChoice(sourceType, result, message) == -1)
		{
			TipDialog.showTip(message);
			if (rewardTarget == 0)
			{
				if (sourceType == 0)
				{
					syncTaskIndex();
				}
				else if (sourceType == 1)
				{
					SceneManager.setScene(6);
					BattleLauncher.launch();
				}
				else if (sourceType == 2)
				{
					SceneManager.setScene(13);
					PageConsts.open();
				}
				else if (sourceType == 3)
				{
					TipDialog.setTipVisible(false);
					BanyouScreen.setState((byte) 5);
				}
				else if (sourceType == 4)
				{
					WorldMapScene.enterMap(WorldMapScene.getCurrentMapId());
					SceneManager.setScene(9);
					TipDialog.setTipVisible(true);
				}
			}
			else if (rewardTarget == 1)
			{
				setNewTip(true);
			}
			// Three specific task ids set their own share tags; any other id clears the key.
			if (currentTaskId == 31004L)
			{
				ShareChannel.setPendingKey(ShareChannel.TAG_TASK_31004);
			}
			else if (currentTaskId == 31001L)
			{
				ShareChannel.setPendingKey(ShareChannel.TAG_TASK_31001);
			}
			else if (currentTaskId == 31003L)
			{
				ShareChannel.setPendingKey(ShareChannel.TAG_TASK_31003);
			}
			else
			{
				ShareChannel.setPendingKey("");
			}
			RollField.destroy();
		}
	}

	/**
	 * Title and button strips are drawn first, then the tab bar and, once a tab is chosen, its
	 * rows.
	 */
	static void drawMenu()
	{
		BattleScreen.drawBackgroundImage();
		TipDialog.drawPanel(1, panelRect[0], panelRect[1], panelRect[2], panelRect[3]);
		if (panelRect == null || innerRect == null || rowAreaRect == null || btnBackRect == null || btnMenuRect == null)
		{
			int contentHeight = ScriptResourceApi.getImageHeight(1876, 0);
			short[] size = BattleScreen.computeScreenSize();
			short panelW = size[0];
			short panelHeight = size[1];
			panelRect = new short[] {(short) ((screenWidth - panelW) / 2), (short) ((screenHeight - panelHeight) / 2),
					(short) panelW, (short) panelHeight};
			innerRect = new short[] {(short) (panelRect[0] + 10), (short) (panelRect[1] + 35),
					(short) (panelRect[2] - 20), (short) (panelRect[3] - 70)};
			rowAreaRect = new short[] {(short) (innerRect[0] + 5), (short) (innerRect[1] + contentHeight + 5),
					(short) (innerRect[2] - 10), (short) (innerRect[3] - contentHeight - 10)};
			btnBackRect = new short[] {(short) (innerRect[0] + innerRect[2] - btnWidth - 2),
					(short) (innerRect[1] + innerRect[3] + 3), (short) btnWidth, (short) buttonHeight};
			btnMenuRect = new short[] {(short) (innerRect[0] + innerRect[2] - btnWidth - 5),
					(short) (panelRect[1] + 10), (short) btnWidth, (short) buttonHeight};
		}
		// title bg
		TipDialog.drawPanel(6, innerRect[0], panelRect[1] + 6, innerRect[2], rowAreaRect[1] - panelRect[1] - 7);
		TipDialog.drawPanel(6, innerRect[0], innerRect[1] + innerRect[3] - 3, innerRect[2], buttonHeight + 9);
		BattleScreen.drawIlluImage();
		TabBar.render("menu");
		if (menuIndex >= 0)
		{
			drawTaskRows();
		}
		TipDialog.drawTextOutlined(TextLoader.getText(2160, "di_\u4efb\u52a1\u5217\u8868", (String[][]) null), innerRect[0] + 5,
				panelRect[1] + (innerRect[1] - panelRect[1] - lineHeight) / 2, 8321219, 0, 0);
		TipDialog.drawCenteredFrame(btnBackRect[0], btnBackRect[1], 8, btnBackRect[2], 2547, focusArea == 1);
		TipDialog.drawCenteredFrame(btnMenuRect[0], btnMenuRect[1], 8, btnMenuRect[2], 7972, focusArea == 2);
	}

	// Builds the rank request; the packet is not sent here
	static void requestRank(int newPage)
	{
		// Payload is the page as a short.
		DataStore.openOutput("reqChieveRank");
		DataStore.writeShort("reqChieveRank", (short) newPage);
		DataStore.getOutputBytes("reqChieveRank");
		DataStore.closeOutput("reqChieveRank");
	}

	/**
	 * The header (score, rank, done and total) comes before the result byte, so it is updated even
	 * on failure.
	 */
	public static void onAchieveList(String stream)
	{
		TipDialog.setTipVisible(false);
		score = DataStore.readLong(stream);
		rank = DataStore.readInt(stream);
		doneNum = DataStore.readShort(stream);
		totalNum = DataStore.readShort(stream);
		byte result = DataStore.readByte(stream);
		if (result == 0)
		{
			if (pageRange == null)
			{
				pageIds = new long[5][];
				pageRange = new short[5][2];
				pageNames = new String[5][];
				pageStates = new byte[5][];
			}
			byte tab = DataStore.readByte(stream);
			// The current page is read before the page count; rows follow as id, state and name.
			pageRange[tab][1] = DataStore.readShort(stream);
			pageRange[tab][0] = DataStore.readShort(stream);
			byte size = DataStore.readByte(stream);
			pageIds[tab] = new long[size];
			pageNames[tab] = new String[size];
			pageStates[tab] = new byte[size];
			for (int i = 0; i < size; i++)
			{
				pageIds[tab][i] = DataStore.readLong(stream);
				pageStates[tab][i] = DataStore.readByte(stream);
				pageNames[tab][i] = DataStore.readUTF(stream);
			}
			if (achieveIndex == -1)
				achieveIndex = 0;
			// Clears the pending mark of the selected tab.
			pageLoaded[achieveIndex] = false;
			if (tab == 3)
			{
				awardCount = size;
			}
			// Entry mode 0 opens the list sub screen, and achieveIndex -1 makes its next update
			// treat the tab as changed and show the cached rows. Mode 1 switches to scene 22 and
			// opens the check popup.
			if (entryMode == 0)
			{
				setScreenState(3);
				setSubScreen(0);
				achieveIndex = -1;
			}
			else if (entryMode == 1)
			{
				SceneManager.setScene(22);
				setScreenState(3);
				setSubScreen(2);
				openSubScreen();
			}
		}
		else if (result == -1)
		{
			// -1 means no entries: the requested tab gets one empty name, no ids and a 0/0 range.
			if (pageRange == null)
			{
				pageIds = new long[5][];
				pageRange = new short[5][2];
				pageNames = new String[5][];
				pageStates = new byte[5][];
			}
			pageNames[requestedTab] = new String[1];
			pageNames[requestedTab][0] = "";
			pageIds[requestedTab] = null;
			pageRange[requestedTab][0] = 0;
			pageRange[requestedTab][1] = 0;
			pageLoaded[achieveIndex] = false;
			if (requestedTab == 3)
				awardCount = 0;
			if (entryMode == 1)
			{
				SceneManager.setScene(22);
				setScreenState(3);
				setSubScreen(2);
				openSubScreen();
			}
			else if (entryMode == 0)
			{
			}
		}
		else
		{
			TipDialog.showTip(TextLoader.getText(703, "di_\u63d0\u793a\u8bf7\u6c42\u5931\u8d25", (String[][]) null));
		}
	}

	/**
	 * Builds the list for menu tab 1: one row per task, row height from image 1992 plus 3, placed
	 * under the tab's header image. An empty tab puts focus on the button row.
	 */
	static void openMenuSecond()
	{
		listCount = -1;
		if (taskIds != null && taskIds[1] != null)
		{
			listCount = taskIds[1].length;
		}
		int contentHeight = ScriptResourceApi.getImageHeight(2523, 0);
		int listH = rowAreaRect[3] - contentHeight;
		rowHeight = (short) (ScriptResourceApi.getImageHeight(1992, 0) + 3);
		ItemGroups.removeGroup(CHECK_SCORE_ID, true);
		String[] buttonIds = {"checkScore"};
		short[] buttonIcons = {2843};
		short[] taskRect = {rowAreaRect[0], (short) (contentHeight + rowAreaRect[1]), rowAreaRect[2], (short) listH};
		ListManager.removeList("task");
		if (ListManager.addList("task", taskRect) == 0)
		{
			for (int i = 0; i < listCount; i++)
			{
				ListManager.appendItem("task", rowHeight);
			}
		}
		if (listCount == 0)
			subMode = 1;
		else
			subMode = 0;
		focusArea = 0;
	}

	/**
	 * Current page, then page count, then rows of id, name, level and score; -1 gives an empty 0/0
	 * ranking. The pending mark of the ranking tab is cleared for every result.
	 */
	public static void onRankList(String stream)
	{
		byte result = DataStore.readByte(stream);
		if (result == 0)
		{
			if (rankPageRange == null)
			{
				rankPageRange = new short[2];
			}
			rankPageRange[0] = DataStore.readShort(stream);
			rankPageRange[1] = DataStore.readShort(stream);
			byte size = DataStore.readByte(stream);
			rankIds = new long[size];
			rankNames = new String[size];
			rankLevels = new short[size];
			rankScores = new long[size];
			rankCount = size;
			for (int i = 0; i < size; i++)
			{
				rankIds[i] = DataStore.readLong(stream);
				rankNames[i] = DataStore.readUTF(stream);
				rankLevels[i] = DataStore.readShort(stream);
				rankScores[i] = DataStore.readLong(stream);
			}
			rebuildPageList();
		}
		else if (result == -1)
		{
			rankPageRange = new short[2];
			rankNames = new String[1];
			rankNames[0] = "";
			rankPageRange[0] = 0;
			rankPageRange[1] = 0;
			rankCount = 0;
		}
		else
		{
			TipDialog.showTip(TextLoader.getText(1526, "di_\u63d0\u793a\u83b7\u53d6\u5931\u8d25", (String[][]) null));
		}
		pageLoaded[3] = false;
	}

	/**
	 * Handles the check-score button row and the task list; returns 1 when down is pressed on the
	 * last button, -1 otherwise.
	 */
	static int updateMenuList()
	{
		int mode = 3;
		int key = TipDialog.getPressDelayState();
		byte focus = ItemGroups.getSelectedIndex(CHECK_SCORE_ID);
		int ret;
		if (ScriptSystem.hasState(2) && focus == ItemGroups.getItemCount(CHECK_SCORE_ID) - 1)
		{
			ScriptSystem.resetCounters();
			subMode = -1;
			ret = 1;
		}
		else
		{
			if (ScriptSystem.hasState(1) && focus == 0)
			{
				ScriptSystem.resetCounters();
				if (listCount > 0)
					subMode = 0;
			}
			if (ScriptSystem.hasState(131072))
			{
				focusArea = 0;
				subMode = 1;
				TipDialog.startPressDelay();
				ItemGroups.setSelectedIndex(CHECK_SCORE_ID, 0);
				ScriptSystem.resetCounters();
			}
			String command = ItemGroups.moveSelection(CHECK_SCORE_ID, subMode == 1 ? 3 : 2);
			if (command.endsWith("2"))
			{
				key = 2;
			}
			else if (command.endsWith("1"))
			{
				subMode = 1;
				return -1;
			}
			if (key == 2)
			{
				if (subMode == 0)
				{
					if (listCount == 0)
						subMode = 1;
					syncTaskIndex();
					int index = ListManager.updateInput("task", focusArea != 0 ? 2 : mode);
					if (index >= 10000)
					{
						index -= 10000;
						selectedRow = (byte) index;
						focusArea = 0;
						openTaskFromMenu();
					}
					else if (index <= -100)
					{
						selectedRow = (byte) (-index - 100);
						focusArea = 0;
					}
					else if (index == listCount)
					{
						subMode = 1;
					}
					else if (index != -1)
					{
						selectedRow = (byte) index;
					}
				}
				else if (subMode == 1)
				{
					openTaskFromMenu();
				}
			}
			ret = -1;
		}
		return ret;
	}

	/**
	 * On success the text opens the award popup.
	 */
	public static void onActivityTask(String stream)
	{
		netPending = false;
		TipDialog.setTipVisible(false);
		if (DataStore.readByte(stream) == 0)
		{
			lastInfo = DataStore.readUTF(stream);
			subScreen = 1;
			setPanelText(lastInfo);
		}
	}

	/**
	 * Page 1 always requests the detail again, since its reply also brings the prize text and
	 * recharge flag; other pages use a cached description.
	 */
	static void openTaskFromMenu()
	{
		if (subMode == 0)
		{
			BattleScreen.flushPending = true;
			setSourceType((byte) 0);
			showTaskPanel(menuIndex, taskIds[menuIndex][selectedRow]);
			if (taskDescs[taskType][taskIndex] != null && taskType != 1)
			{
				screenState = 1;
			}
			else
			{
				requestTaskInfo(taskType, selectedTaskId);
				TipDialog.showTipAndActivate(TextLoader.getText(55, "di_\u8054\u7f51\u83b7\u53d6\u4fe1\u606f", (String[][]) null));
			}
		}
		else if (subMode == 1 && ItemGroups.getSelectedIndex(CHECK_SCORE_ID) == 0)
		{
			ItemGroups.removeGroup(CHECK_SCORE_ID, true);
			screenState = 3;
			subScreen = 0;
			openSubScreen();
		}
	}

	/**
	 * A non-zero result leaves the stream unread.
	 */
	public static void onAchieveSync(String stream)
	{
		TipDialog.setTipVisible(false);
		if (DataStore.readByte(stream) == 0)
		{
			loadAchieveData(stream);
		}
	}

	/**
	 * Draws the current tab's header image, the rows and a "ready/total" counter, where ready
	 * counts state 1 rows.
	 */
	static void drawTaskList()
	{
		short listX = rowAreaRect[0];
		int listY = rowAreaRect[1];
		short[] icons = {2522, 2523, 2533, 2536};
		if (menuIndex >= 0)
		{
			ScriptResourceApi.drawImage(icons[menuIndex], listX, listY, 0);
			listY += 20;
		}
		ItemGroups.drawGroup(CHECK_SCORE_ID, subMode == 1, false);
		int count = 0;
		int doneRows = 0;
		if (listCount <= 0)
		{
			TipDialog.drawPanel(5, listX, listY, rowAreaRect[2], rowAreaRect[3] - 20);
			TipDialog.drawTextOutlined(taskLoading ? TextLoader.getText(1909, "di_\u63d0\u793a\u4efb\u52a1\u8f7d\u5165", (String[][]) null)
					: TextLoader.getText(1910, "di_\u63d0\u793a\u6ca1\u6709\u4efb\u52a1", (String[][]) null), listX + 5,
					listY + 10, 8321219, 0, 0);
		}
		else
		{
			ListManager.drawList("task", rowAreaRect[0] + rowAreaRect[2] - 5, listY + 3, rowAreaRect[3] - 20 - 6);
			int[] clip = ScriptGraphics.getClip();
			ScriptGraphics.setClip(rowAreaRect[0], listY - 3, rowAreaRect[2], rowAreaRect[3] - 20);
			short scroll = ListManager.getStats("task")[4];
			count = 0;
			doneRows = 0;
			for (int i = 0; i < listCount; i++)
			{
				count++;
				doneRows = taskState[menuIndex][i] == 1 ? doneRows + 1 : doneRows;
				int itemY = ListManager.itemOffset("task", i);
				if (rowHeight + itemY - scroll > 0 && itemY - scroll <= rowAreaRect[3])
				{
					boolean highlight = focusArea == 0 && selectedRow == i;
					TipDialog.drawPanel(5, listX, listY + itemY - scroll, rowAreaRect[2] - 10, rowHeight);
					String title = taskTitles[menuIndex][i];
					String extra = TextLoader.getText(2019, "di_\u9644\u52a0\u672a\u5b8c\u6210", (String[][]) null);
					if (taskState[menuIndex][i] == 1)
					{
						extra = "";
						ScriptResourceApi.drawImage(1992, rowAreaRect[2] + listX - 10 - ScriptResourceApi.getImageWidth(1991, 0),
								listY + itemY - scroll, 0);
					}
					int textY = listY + itemY - scroll + (rowHeight - lineHeight) / 2;
					RollField.draw("task" + i, title + extra, listX + 5, textY, rowAreaRect[2] - 16,
							highlight && rowAreaRect[2] - 10 < ScriptGraphics.getTextWidth(title + extra), 3328089);
					if (highlight)
					{
						TipDialog.drawPanel(3, listX - 2, listY + itemY - 3 - scroll, rowAreaRect[2] - 6, rowHeight + 6);
					}
				}
			}
			ScriptGraphics.setClip(clip[0], clip[1], clip[2], clip[3]);
		}
		TipDialog.drawTextOutlined(doneRows + "/" + count, rowAreaRect[2] + listX - 50, listY - 20, 16383799, 0, 0);
	}

	/**
	 * Same as openMenuSecond, for tab 0.
	 */
	static void openMenuFirst()
	{
		listCount = -1;
		if (taskIds != null && taskIds[0] != null)
		{
			listCount = taskIds[0].length;
		}
		int contentHeight = ScriptResourceApi.getImageHeight(2523, 0);
		int listH = rowAreaRect[3] - contentHeight;
		rowHeight = (short) (ScriptResourceApi.getImageHeight(1992, 0) + 3);
		ItemGroups.removeGroup(CHECK_SCORE_ID, true);
		String[] buttonIds = {"checkScore"};
		short[] buttonIcons = {2843};
		short[] rect = {rowAreaRect[0], (short) (contentHeight + rowAreaRect[1]), rowAreaRect[2], (short) listH};
		ListManager.removeList("task");
		if (ListManager.addList("task", rect) == 0)
		{
			for (int i = 0; i < listCount; i++)
			{
				ListManager.appendItem("task", rowHeight);
			}
		}
		if (listCount == 0)
			subMode = 1;
		else
			subMode = 0;
		focusArea = 0;
	}

	/**
	 * Returns 1 when the tab is empty or the cursor moved past the last row, -1 otherwise; an
	 * activated row is opened.
	 */
	static int updateFirstTab()
	{
		int ret;
		if (listCount == 0)
		{
			ret = 1;
		}
		else
		{
			int index = ListManager.updateInput("task", focusArea == 0 ? 3 : 2);
			if (index >= 10000)
			{
				index -= 10000;
				selectedRow = (byte) index;
				focusArea = 0;
				tryGainTask();
			}
			else if (index <= -100)
			{
				selectedRow = (byte) (-index - 100);
				focusArea = 0;
			}
			else
			{
				if (index == listCount)
				{
					return 1;
				}
				if (index != -1)
				{
					selectedRow = (byte) index;
				}
			}
			ret = -1;
		}
		return ret;
	}

	/**
	 * The pending task is always requested again, even with a cached description; screenState is
	 * set to 1 first, so the detail is drawn behind the waiting tip.
	 */
	static void tryGainTask()
	{
		if (subMode == 0)
		{
			BattleScreen.flushPending = true;
			screenState = 1;
			setSourceType((byte) 0);
			showTaskPanel(0, taskIds[0][selectedRow]);
			if (taskDescs[taskType][taskIndex] != null && taskIds[0][selectedRow] != pendingTaskId)
			{
				screenState = 1;
			}
			else
			{
				requestTaskInfo(taskType, selectedTaskId);
				TipDialog.showTipAndActivate(TextLoader.getText(55, "di_\u8054\u7f51\u83b7\u53d6\u4fe1\u606f", (String[][]) null));
			}
		}
		else if (subMode == 1 && ItemGroups.getSelectedIndex(CHECK_SCORE_ID) == 0)
		{
			ItemGroups.removeGroup(CHECK_SCORE_ID, true);
			screenState = 3;
			subScreen = 0;
			openSubScreen();
		}
	}

	/**
	 * Like drawTaskRows for tab 0, but the mark image is 1992 when highlighted and 1991 otherwise,
	 * and titles are truncated instead of scrolled.
	 */
	static void drawFirstTabList()
	{
		short listX = rowAreaRect[0];
		short listTop = rowAreaRect[1];
		int extra = ScriptResourceApi.getImageHeight(2522, 0);
		ScriptResourceApi.drawImage(2522, listX, listTop, 0);
		int listY = listTop + extra;
		if (listCount <= 0)
		{
			TipDialog.drawPanel(5, listX, listY, rowAreaRect[2], rowAreaRect[3] - extra);
			TipDialog.drawTextOutlined(TextLoader.getText(5, "di_\u5217\u8868\u4e3a\u7a7a", (String[][]) null), listX + 5, listY + 10,
					8321219, 0, 0);
		}
		else
		{
			ListManager.drawList("task", rowAreaRect[0] + rowAreaRect[2] - 5, listY + 3, rowAreaRect[3] - extra - 6);
			int[] clip = ScriptGraphics.getClip();
			ScriptGraphics.setClip(rowAreaRect[0], listY - 3, rowAreaRect[2], rowAreaRect[3] - extra);
			short scrollY = ListManager.getStats("task")[4];
			for (int i = 0; i < listCount; i++)
			{
				int itemY = ListManager.itemOffset("task", i);
				if (rowHeight + itemY - scrollY > 0 && itemY - scrollY <= rowAreaRect[3])
				{
					boolean highlight = focusArea == 0 && selectedRow == i;
					TipDialog.drawPanel(5, listX, listY + itemY - scrollY, rowAreaRect[2] - 10, rowHeight);
					String mainText = taskTitles[0][i];
					String suffix = TextLoader.getText(2019, "di_\u9644\u52a0\u672a\u5b8c\u6210", (String[][]) null);
					if (taskState[0][i] == 1)
					{
						ScriptResourceApi.drawImage(highlight ? 1992 : 1991,
								rowAreaRect[2] + listX - 10 - ScriptResourceApi.getImageWidth(1991, 0), listY + itemY - scrollY, 0);
						suffix = "";
					}
					int textY = listY + itemY - scrollY + (rowHeight - lineHeight) / 2;
					TipDialog.drawTruncatedText(mainText + suffix, listX + 5, textY, rowAreaRect[2] - 10, 16383799);
					if (highlight)
					{
						TipDialog.drawPanel(3, listX - 2, itemY + listY - 3 - scrollY, rowAreaRect[2] - 6, rowHeight + 6);
					}
				}
			}
			ScriptGraphics.setClip(clip[0], clip[1], clip[2], clip[3]);
		}
	}

	/**
	 * Same as openMenuFirst for the current tab, with the list 20 pixels below the row area top.
	 */
	static void openMenuThird()
	{
		listCount = -1;
		if (taskIds != null && taskIds[menuIndex] != null)
		{
			listCount = taskIds[menuIndex].length;
		}
		int listH = rowAreaRect[3] - 20;
		rowHeight = (short) (ScriptResourceApi.getImageHeight(1992, 0) + 3);
		short[] rect = {rowAreaRect[0], (short) (rowAreaRect[1] + 20), rowAreaRect[2], (short) listH};
		ItemGroups.removeGroup(CHECK_SCORE_ID, true);
		String[] buttonIds = {"checkScore"};
		short[] buttonIcons = {2843};
		ListManager.removeList("task");
		if (ListManager.addList("task", rect) == 0)
		{
			for (int i = 0; i < listCount; i++)
			{
				ListManager.appendItem("task", rowHeight);
			}
		}
		if (listCount == 0)
			subMode = 1;
		else
			subMode = 0;
		focusArea = 0;
	}

	// Rebuilds the task list when the number of tasks changed, keeping selection and scroll
	public static void syncTaskIndex()
	{
		if (taskIds == null)
			listCount = 0;
		else
			listCount = taskIds[menuIndex].length;
		// Nothing changes while the count matches the list. When it differs the list is rebuilt
		// and the cursor clamped: cursor 7 with 5 rows becomes 4, a negative cursor becomes 0, and
		// only a cursor still in range keeps the old scroll.
		if (listCount != ListManager.getItemCount("task"))
		{
			int oldIndex = ListManager.getCursor("task");
			short scrollY = ListManager.getStats("task")[4];
			int listH = rowAreaRect[3] - 20;
			rowHeight = (short) (ScriptResourceApi.getImageHeight(1992, 0) + 3);
			ItemGroups.removeGroup(CHECK_SCORE_ID, true);
			String[] buttonIds = {"checkScore"};
			short[] buttonIcons = {2843};
			short[] rect = {rowAreaRect[0], (short) (rowAreaRect[1] + 20), rowAreaRect[2], (short) listH};
			ListManager.removeList("task");
			if (ListManager.addList("task", rect) == 0)
			{
				for (int i = 0; i < listCount; i++)
				{
					ListManager.appendItem("task", rowHeight);
				}
			}
			if (oldIndex < 0)
			{
				ListManager.setCursor("task", 0);
			}
			else if (oldIndex >= ListManager.getItemCount("task"))
			{
				ListManager.setCursor("task", ListManager.getItemCount("task") - 1);
			}
			else
			{
				ListManager.setCursor("task", oldIndex);
				ListManager.getStats("task")[4] = scrollY;
			}
		}
	}

	/**
	 * The list gets full key input only while the rows have focus. An activated row opens at once;
	 * -1 moves focus to the menu button; a cursor past the last row returns 1.
	 */
	static int updateTaskIndex()
	{
		int key = TipDialog.getPressDelayState();
		ItemGroups.getSelectedIndex(CHECK_SCORE_ID);
		syncTaskIndex();
		int index = ListManager.updateInput("task", focusArea == 0 && subMode == 0 ? 3 : 2);
		if (index >= 10000)
		{
			index -= 10000;
			selectedRow = (byte) index;
			focusArea = 0;
			subMode = 0;
			tryGainOrReturn();
		}
		else if (index <= -100)
		{
			selectedRow = (byte) (-index - 100);
			focusArea = 0;
			subMode = 0;
		}
		else
		{
			if (listCount != 0 && index == listCount)
			{
				return 1;
			}
			if (index == -1)
			{
				focusArea = 2;
			}
			else
			{
				selectedRow = (byte) index;
			}
		}
		if (key == 2)
		{
			tryGainOrReturn();
		}
		return -1;
	}

	/**
	 * Opens the selected task of any tab, requesting the detail only when no description is
	 * cached; focus on the check-score button opens the achievement list.
	 */
	static void tryGainOrReturn()
	{
		if (subMode == 0)
		{
			BattleScreen.flushPending = true;
			setSourceType((byte) 0);
			showTaskPanel(menuIndex, taskIds[menuIndex][selectedRow]);
			if (taskDescs[taskType][taskIndex] == null)
			{
				requestTaskInfo(taskType, selectedTaskId);
				TipDialog.showTipAndActivate(TextLoader.getText(55, "di_\u8054\u7f51\u83b7\u53d6\u4fe1\u606f", (String[][]) null));
			}
			else
			{
				screenState = 1;
			}
		}
		else if (subMode == 1 && ItemGroups.getSelectedIndex(CHECK_SCORE_ID) == 0)
		{
			ItemGroups.removeGroup(CHECK_SCORE_ID, true);
			screenState = 3;
			subScreen = 0;
			openSubScreen();
		}
	}

	/**
	 * The counter shows ready rows over all rows of the tab.
	 */
	static void drawTaskRows()
	{
		short listX = rowAreaRect[0];
		int listY = rowAreaRect[1];
		short[] icons = {2522, 2523, 2533, 2536};
		if (menuIndex >= 0)
		{
			ScriptResourceApi.drawImage(icons[menuIndex], listX, listY, 0);
			listY += 20;
		}
		int totalCount = 0;
		int activeCount = 0;
		if (listCount <= 0)
		{
			TipDialog.drawPanel(5, listX, listY, rowAreaRect[2], rowAreaRect[3] - 20);
			TipDialog.drawTextOutlined(taskLoading ? TextLoader.getText(1909, "di_\u63d0\u793a\u4efb\u52a1\u8f7d\u5165", (String[][]) null)
					: TextLoader.getText(1910, "di_\u63d0\u793a\u6ca1\u6709\u4efb\u52a1", (String[][]) null), listX + 5,
					listY + 10, 8321219, 0, 0);
		}
		else
		{
			ListManager.drawList("task", rowAreaRect[0] + rowAreaRect[2], listY + 3, rowAreaRect[3] - 20 - 6);
			int[] clip = ScriptGraphics.getClip();
			ScriptGraphics.setClip(rowAreaRect[0], listY - 3, rowAreaRect[2], rowAreaRect[3] - 20);
			short scroll = ListManager.getStats("task")[4];
			totalCount = 0;
			activeCount = 0;
			for (int i = 0; i < listCount; i++)
			{
				totalCount++;
				activeCount = taskState[menuIndex][i] == 1 ? activeCount + 1 : activeCount;
				int itemY = ListManager.itemOffset("task", i);
				if (rowHeight + itemY - scroll > 0 && itemY - scroll <= rowAreaRect[3])
				{
					boolean highlight = focusArea == 0 && selectedRow == i && subMode == 0;
					TipDialog.drawPanel(5, listX, listY + itemY - scroll, rowAreaRect[2] - 10, rowHeight);
					String item = taskTitles[menuIndex][i];
					String prompt = TextLoader.getText(2019, "di_\u9644\u52a0\u672a\u5b8c\u6210", (String[][]) null);
					if (taskState[menuIndex][i] == 1)
					{
						prompt = "";
						ScriptResourceApi.drawImage(1992, rowAreaRect[2] + listX - 10 - ScriptResourceApi.getImageWidth(1991, 0),
								listY + itemY - scroll, 0);
					}
					int textY = listY + itemY - scroll + (rowHeight - lineHeight) / 2;
					RollField.draw("task" + i, item + prompt, listX + 5, textY, rowAreaRect[2] - 16,
							highlight && rowAreaRect[2] - 10 < ScriptGraphics.getTextWidth(item + prompt), 3328089);
					if (highlight)
					{
						TipDialog.drawPanel(3, listX - 2, listY + itemY - 3 - scroll, rowAreaRect[2] - 6, rowHeight + 6);
					}
				}
			}
			ScriptGraphics.setClip(clip[0], clip[1], clip[2], clip[3]);
		}
		TipDialog.drawTextOutlined(activeCount + "/" + totalCount, rowAreaRect[2] + listX - 50, listY - 20, 16383799, 0, 0);
	}

	/**
	 * Mode 0: button 0 claims and 2 returns; mode 1: button 1 returns. Other buttons do nothing
	 * here.
	 */
	static void handlePopResult()
	{
		if (ItemGroups.moveSelection("taskpop", 3).endsWith("2"))
		{
			byte focus = ItemGroups.getSelectedIndex("taskpop");
			if (popupMode == 0)
			{
				if (focus == 0)
				{
					setRewardTarget(0);
					requestGainAward(selectedTaskId, null);
					TipDialog.showTipAndActivate(TextLoader.getText(1911, "di_\u63d0\u793a\u9886\u53d6\u4efb\u52a1", (String[][]) null));
					screenState = 0;
				}
				else if (focus == 2)
				{
					screenState = 0;
				}
			}
			else if (popupMode == 1 && focus == 1)
			{
				screenState = 0;
			}
		}
	}

	/**
	 * Backdrop 10 pixels larger than the group on every side.
	 */
	static void drawPopRect()
	{
		TipDialog.drawPanel(4, ItemGroups.getGroupRect("taskpop")[0] - 10, ItemGroups.getGroupRect("taskpop")[1] - 10,
				ItemGroups.getGroupRect("taskpop")[2] + 20, ItemGroups.getGroupRect("taskpop")[3] + 20);
		ItemGroups.drawSelectedGroup("taskpop", true);
	}

	public static byte getSourceType()
	{
		return sourceType;
	}

	// ---- opened from another screen ----

	/** Opens the task screen for a source (1, 2 or 4 show the pending task once the data arrives). */
	public static void open(int source)
	{
		// open() resets the source to 0, so the requested source is set afterwards; onAchieveData,
		// which runs when the reply arrives, then sees it.
		open();
		setSourceType((byte) source);
	}
}
