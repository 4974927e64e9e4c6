/*
 * Runs the login menu in one of two modes chosen by mode. Mode 0 is a vertical menu of twelve
 * items in the group menuGroup. Mode 1 is a three-row chooser of account types whose purpose (log
 * in, register or manage) comes from chooseAction. init reads mode, so setMode goes first when
 * mode 1 is wanted; update and draw are then called each frame and dispatch on mode. Typed text
 * arrives through the ScriptSystem labels account and passWord, and confirmed items hand off to
 * LoginScreen, StartScreen, AllyPanel or TipDialog.
 */
package valneRen.game.channel;

import scriptAPI.api.ScriptGraphics;
import scriptAPI.api.ScriptResourceApi;
import scriptAPI.api.ScriptSystem;
import scriptAPI.api.ScriptUtil;
import valneRen.GameConfig;
import valneRen.SceneManager;
import valneRen.data.UserSession;
import valneRen.game.AllyPanel;
import valneRen.game.BattleScreen;
import valneRen.game.LoginScreen;
import valneRen.game.StartScreen;
import valneRen.game.TipDialog;
import valneRen.game.comUI.CommandBuffer;
import valneRen.game.comUI.ItemGroups;
import valneRen.game.comUI.ListManager;

public class LoginMenu{
  static int checkIconWidth;
  static int checkIconHeight;
  static int itemGap;
  public static int menuX;
  public static int menuY;
  public static int menuWidth;
  public static int menuHeight;
  public static final int PADDING_X = 15;
  public static final int PADDING_Y = 15;
  public static final String BACKGROUND_IMAGE = "loginBakImage";
  static final String ACCOUNT_KEY = "account";
  static final String PASSWORD_KEY = "passWord";
  static int selectedIndex;
  // 0: login menu, 1: account type list
  public static int mode;
  // 0: focus on the list, 1: focus on the return button
  static int focusArea;
  // 0: login, 1: register, 2: account management
  static int chooseAction;
  static short listWidth;
  static short listHeight;
  public static final int MODE_LOGIN = 0;
  public static final int MODE_REGISTER = 1;
  static final short pageId = 1629;
  static final short returnIconId = 1740;
  static final short checkIconId = 1745;
  static final short serverIconId = 1751;
  static final short passwordIconId = 1743;
  static final short confirmIconId = 1755;
  static final short backIconId = 1760;
  static final short manageIconId = 1762;
  static final short accountIconId = 1687;
  static final short loginIconId = 1689;
  static final short registerIconId = 1691;
  static final short bindIconId = 1688;
  static final short helpIconId = 1690;
  static final short websiteIconId = 1692;
  static int inputWidth;
  static int inputHeight;
  static int spareWidth;
  static int spareHeight;
  static int returnIconWidth;
  static int returnIconHeight;
  static final short[] middleButtonIcons = new short[] {confirmIconId, manageIconId, backIconId};
  /**
   * Icons and labels pair by index and fill the two bottom rows left to right: entries 0 to 2 on
   * the first row, 3 to 5 on the second.
   */
  static final short[] bottomButtonIcons = new short[] {accountIconId, bindIconId, loginIconId, 3080, helpIconId, 1717};
  static final String[] bottomButtonLabels = new String[] {"注册账号", "游戏设置", "账号管理", "一键注册", "游戏帮助", "访问官网"};
  static final short gameFlag = LoginScreen.screenFlag;
  static boolean loaded = false;
  static String account = "";
  static String password = "";
  static boolean rememberPassword = true;
  static String menuGroup = "mainMenu";
  /**
   * Names listed in the order initMenu adds them: i, i1 and i2 are the three input rows, b0 the
   * remember-password row, b1 and b2 the middle buttons, and b3 to b8 the bottom buttons.
   */
  static String[] itemNames = new String[] {"i", "i1", "i2", "b0", "b1", "b2", "b3", "b4", "b5", "b6", "b7", "b8", "b9"};
  public static String accountType = " ";
  /**
   * Three types, matching the three rows openChooseList adds, so a list cursor indexes this array
   * directly.
   */
  public static final String[] ACCOUNT_TYPES = new String[] {"帝王号", "当乐-乐乐号", "当乐-用户名"};
  private static final int screenWidth = ScriptUtil.getScreenWidth();
  private static final int screenHeight = ScriptUtil.getScreenHeight();
  private static final int middleButtonHeight = TipDialog.getFrameWidth(1);
  private static final int bottomButtonHeight = TipDialog.getFrameWidth(2);
  private static final int closeButtonHeight = TipDialog.getFrameWidth(8);
  private static final int fontHeight = ScriptGraphics.getLineHeight();
  static int viewWidth = ScriptUtil.getScreenWidth();
  static int viewHeight = ScriptUtil.getScreenHeight();
  static int rowTextHeight = ScriptGraphics.getLineHeight();
  /**
   * Margins scale from a 240 by 320 base: a 480-wide screen gives marginX 10, so returnButtonWidth
   * is 10 * 2 + 40 = 60.
   */
  static int marginX = viewWidth * 5 / 240;
  static int marginY = viewHeight * 5 / 320;
  static int returnButtonWidth = marginX * 2 + 40;
  static int returnButtonHeight = TipDialog.getFrameWidth(8);
  static final int textHeight = ScriptGraphics.getLineHeight();
  static String chooseListName = "chooseacclist";
  static int returnMode = -1;
  
  /**
   * Mode 1 opens the chooser straight into account management (action 2).
   */
  public static void init()
	{if(mode == 0)
		initLogin();
	else if (mode == 1)
		openChooseList(2);
	}

  public static void setMode(int newMode)
  {mode = newMode;}

  /**
   * Returns -1 in either mode, since updateMenu always returns -1; in mode 1 the menu comes back
   * only when the chooser reports 0.
   */
  public static int update()
  {int result = -1;
  switch (mode)
  {case 0:
  result = updateMenu();
break;
case 1:
  if (updateChooseList() == 0)
    mode = 0;
}
return (result);
  }

  public static void setReturnMode(int newReturnMode)
  {returnMode = newReturnMode;}
  
// 登录界面渲染
  public static void draw()
  {switch (mode)
  {case 0:
    drawMenu();
    break;
  case 1:
    drawChooseList();
    break;
  }
  }

  /**
   * Rebuilds the chooser from scratch, removing the old group and list first so repeated opens
   * don't stack items. The return button sits 5 pixels inside the panel's bottom-right corner,
   * rows are at least 40 pixels tall, and focus and cursor reset to the first row.
   */
  static void openChooseList(int action)
  {chooseAction = action;
  listWidth = (short)(TipDialog.panelWidth - 15);
  listHeight = (short)(TipDialog.bottomY - 15 - returnButtonHeight);
  ItemGroups.removeGroup(chooseListName, true);
  CommandBuffer.addCommandWithText("chooseReturn", 8, 2547, 2547, "", returnButtonWidth);
  if (ItemGroups.addGroup(chooseListName) == 0)
    ItemGroups.addPositionedItem(chooseListName, "chooseReturn", TipDialog.panelX + TipDialog.panelWidth - 5 - returnButtonWidth, TipDialog.panelY + TipDialog.panelHeight - 5 - returnButtonHeight);
  ListManager.removeList(chooseListName);
  int rowHeight = rowTextHeight;
  if (rowHeight < 40)
    rowHeight = 40;
  short[] bounds = new short[] {(short)(TipDialog.panelX + 5), (short)(TipDialog.closeButtonY + 5), listWidth, (short)(listHeight - 5)};
  if (ListManager.addList(chooseListName, bounds) == 0)
    for (int row = 0; row < 3; ++row)
      ListManager.appendItem(chooseListName, rowHeight);
  focusArea = 0;
  ListManager.setCursor(chooseListName, 0);
}

  /**
   * Menu width scales from 220 on a 240-wide screen to 330 on a 480-wide one (220 * 720 / 480),
   * then is centred; height fills the screen, so menuY is always 0.
   */
  static void initLayout()
  {menuWidth = 220 * (240 + screenWidth) / 480;
  menuHeight = screenHeight;
  menuX = (screenWidth - menuWidth) / 2;
  menuY = (screenHeight - menuHeight) / 2;
}

  /**
   * Loads saved credentials before building items; the account type then comes from
   * UserSession.getEmail, falling back to the first type when that is empty.
   */
  static void initLogin()
  {accountType = ACCOUNT_TYPES[0];
  initLayout();
  LoginScreen.loadSavedLogin();
  account = LoginScreen.savedAccount;
  password = LoginScreen.savedPassword;
  initMenu();
  accountType = UserSession.getEmail();
  if (accountType.equals(""))
    accountType = ACCOUNT_TYPES[0];
}

  /**
   * Lays out the twelve items top to bottom from menuY + 15: three input rows, the remember row,
   * two middle buttons, then two rows of three bottom buttons. Each step adds the row height plus
   * itemGap.
   */
  static void initMenu()
  { selectedIndex = 0;
  inputHeight = ScriptGraphics.getLineHeight() + 6;
  returnIconWidth = ScriptResourceApi.getImageWidth(returnIconId, 0);
  returnIconHeight = ScriptResourceApi.getImageHeight(returnIconId, 0);
  checkIconWidth = ScriptResourceApi.getImageWidth(checkIconId, 0);
  checkIconHeight = ScriptResourceApi.getImageHeight(checkIconId, 0);
  int fixedHeight = inputHeight * 2 + returnIconHeight + middleButtonHeight * 2 + bottomButtonHeight * 2;
  // Leftover height is shared as gaps. For example, menuHeight 320, fixedHeight 200 and
  // inputHeight 22 give (320 - 200 - 22 - 30) / 8 = 8; a screen too short for the fixed rows
  // yields a zero or negative gap.
  itemGap = (menuHeight - fixedHeight - inputHeight - 30) / 8;
  LoginScreen.itemGap = itemGap;
  // Inputs span the menu less both 15-pixel paddings and the icon drawn to their left plus a
  // 4-pixel gap.
  inputWidth = menuWidth - 30 - (ScriptResourceApi.getImageWidth(serverIconId, 0) + 4);
  int left = menuX + 15;
  ItemGroups.removeGroup(menuGroup, true);
  ItemGroups.addGroup(menuGroup);
  int top = menuY + 15;
  CommandBuffer.addCommand(itemNames[0], inputWidth, inputHeight);
  ItemGroups.addPositionedItem(menuGroup, itemNames[0], left, top);
  top += inputHeight + itemGap;
  CommandBuffer.addCommand(itemNames[1], inputWidth, inputHeight);
  ItemGroups.addPositionedItem(menuGroup, itemNames[1], left, top);
  top += inputHeight + itemGap;
  CommandBuffer.addCommand(itemNames[2], inputWidth, inputHeight);
  ItemGroups.addPositionedItem(menuGroup, itemNames[2], left, top);
  top += inputHeight + itemGap;
  CommandBuffer.addCommand(itemNames[3], returnIconWidth + 30, checkIconHeight);
  // The remember row is returnIconWidth + 30 wide, offset by half the width left after two icon
  // widths.
  ItemGroups.addPositionedItem(menuGroup, itemNames[3], (menuWidth - 30 - returnIconWidth * 2) / 2 + left, top);
  top += returnIconHeight + itemGap;
  int itemIndex = 4;
  int middleWidth = ScriptResourceApi.getImageWidth(backIconId, 0) + 10;
  for (int button = 0; button < 2; ++button)
  {CommandBuffer.addCommandWithText(itemNames[itemIndex], 1, middleButtonIcons[button], middleButtonIcons[button], null, middleWidth);
  ItemGroups.addPositionedItem(menuGroup, itemNames[itemIndex], (menuWidth - 30 - middleWidth) / 2 + left, top);
  top += middleButtonHeight + itemGap;
  ++itemIndex;
}
  top += itemGap + 7;
  // Three columns share the width less 18; with menuWidth 220 each is 67, so columns start at left
  // - 6, left + 61 and left + 128.
  int bottomWidth = (menuWidth - 18) / 3;
  for (int row = 0; row < 2; ++row)
  { int column = 0;
  while (column < 3)
  { CommandBuffer.addCommandWithText(itemNames[itemIndex], 2, bottomButtonIcons[row * 3 + column], bottomButtonIcons[row * 3 + column], bottomButtonLabels[row * 3 + column], bottomWidth);
  ItemGroups.addPositionedItem(menuGroup, itemNames[itemIndex], left - 6 + bottomWidth * column, top);
  ++column;
  ++itemIndex; }
  top += bottomButtonHeight + itemGap; }
}

  /**
   * Copies typed label text into account and password each frame and handles the direct-select
   * states. It then moves the selection and acts when the returned action ends in 2.
   */
  static int updateMenu()
  { boolean enabled = true;
  String inputAccount = ScriptSystem.getLabel("account");
  // An empty label never overwrites the stored value, so clearing a field keeps the previous
  // account.
  if (!inputAccount.equals(""))
  {account = inputAccount;
    LoginScreen.setAccount(inputAccount);
}
  String inputPassword = ScriptSystem.getLabel("passWord");
  if (!inputPassword.equals(""))
  {password = inputPassword;
    LoginScreen.setPassword(password);
}
  // State 131072 jumps the selection to item b6 and state 262144 to b8, each starting the press
  // delay and clearing counters.
  if (ScriptSystem.hasState(131072))
  {TipDialog.startPressDelay();
    ItemGroups.selectItem(menuGroup, "b6");
    ScriptSystem.resetCounters();
}
  else if (ScriptSystem.hasState(262144))
  {TipDialog.startPressDelay();
    ItemGroups.selectItem(menuGroup, "b8");
    ScriptSystem.resetCounters();
}
  byte current = ItemGroups.getSelectedIndex(menuGroup);
  // For any of these states the press delay starts only when item 0 or 1 is selected; counters are
  // cleared either way.
  if (ScriptSystem.hasState(8192) || ScriptSystem.hasState(16) || ScriptSystem.hasState(32) || ScriptSystem.hasState(64) || ScriptSystem.hasState(128) || ScriptSystem.hasState(256) || ScriptSystem.hasState(512) || ScriptSystem.hasState(1024) || ScriptSystem.hasState(2048) || ScriptSystem.hasState(4096) || ScriptSystem.hasState(16384) || ScriptSystem.hasState(32768) || ScriptSystem.hasState(4) || ScriptSystem.hasState(8))
  {if (current != 0 && current != 1)
      ScriptSystem.resetCounters();
    else
    {TipDialog.startPressDelay();
      ScriptSystem.resetCounters();
}
}
  String action = ItemGroups.moveSelection(menuGroup, 3);
  selectedIndex = ItemGroups.getSelectedIndex(menuGroup);
  // The branches treat index 1 and 2 as the account and password inputs, 3 as the remember toggle,
  // and 6 to 11 as the bottom buttons in label order.
  if (action != null && action.endsWith("2"))
  {if (selectedIndex == 1)
      ScriptSystem.createLabel("account", "账号", account, 0, 3, 16, 3, false);
    else if (selectedIndex == 2)
      ScriptSystem.createLabel("passWord", "密码", password, 0, 6, 20, 3, true);
    else if (selectedIndex == 3)
      rememberPassword = rememberPassword ? false : enabled;
    else if (selectedIndex == 4)
      LoginScreen.startLogin();
    else if (selectedIndex == 5)
    {SceneManager.setScene(2);
      StartScreen.start();
}
    else if (selectedIndex == 6)
    {openChooseList(1);
      mode = 1;
      LoginScreen.setReturnPage(0);
}
    else if (selectedIndex == 7)
    {LoginScreen.setReturnPage(0);
      setReturnMode(0);
      LoginScreen.openSettings();
}
    else if (selectedIndex == 8)
    {openChooseList(2);
      mode = 1;
      setReturnMode(0);
}
    else if (selectedIndex == 9)
      TipDialog.showTip("功能暂未开放");
    else if (selectedIndex == 10)
    {LoginScreen.setReturnPage(0);
      setReturnMode(0);
      LoginScreen.pageState = 20;
      AllyPanel.showIllustration(LoginScreen.helpPage);
}
    else if (selectedIndex == 11)
    {if (valneRen.game.GameConfig.getChannelId().startsWith("000036"))
        TipDialog.showTip("功能暂未开放");
      else
      {TipDialog.showTipWithType("是否前往官网并退出游戏", 0);
        LoginScreen.pageState = 48;
        setReturnMode(0);
}
}
    else if (selectedIndex == 0)
    {openChooseList(0);
      mode = 1;
      // returnMode 0 makes a login-type pick in the chooser switch mode back to this menu.
      setReturnMode(0);
}
}
    return -1;
  }

  /**
   * Draws the group's frames, then overlays the first four items by hand: the account type row,
   * the account and masked password rows, and the remember checkbox.
   */
  static void drawMenu()
  { LoginScreen.drawBackground(1629);
  ItemGroups.drawGroup(menuGroup, true, true);
  int drawnInputs = 0;
  for (int item = 0; item < 4; ++item)
  { int x = ItemGroups.getItemX(menuGroup, itemNames[item]);
  int y = ItemGroups.getItemY(menuGroup, itemNames[item]);
  int width = CommandBuffer.getValue(itemNames[item]);
  int height = CommandBuffer.getWidth(itemNames[item]);
  if (item == 0)
  { ScriptResourceApi.drawImage(3321, x, (height - ScriptResourceApi.getImageHeight(3321, 0)) / 2 + y, 0);
    TipDialog.drawCenteredText(ScriptResourceApi.getImageWidth(3321, 0) + x + 4, y, width, height, accountType, selectedIndex == item);
    ++drawnInputs;
}
  if (item != 1 && item != 2)
  {if (item == 3)
    {TipDialog.drawCheckBox(x, height - ScriptResourceApi.getImageHeight(1656, 0) + y, rememberPassword);
  ScriptResourceApi.drawImage(returnIconId, x + width - returnIconWidth, y, 0);
  if (selectedIndex == item)
    {y -= 6;
  width += 12;
  height += 12;
TipDialog.drawPanel(3, x - 6, y, width, height);
}
}
}
  else
  {int iconId;
    if (item == 1)
      iconId = serverIconId;
    else
      iconId = passwordIconId;
    ScriptResourceApi.drawImage(iconId, x, (height - ScriptResourceApi.getImageHeight(iconId, 0)) / 2 + y, 0);
    // The password shows as six asterisks whatever its length, and as nothing when empty.
    TipDialog.drawCenteredText(ScriptResourceApi.getImageWidth(iconId, 0) + x + 4, y, width, height, item == 1 ? account : password.length() == 0 ? "" : "******", selectedIndex == item);
    ++drawnInputs;
}
}
}

  static int getReturnMode()
  {return (returnMode);
}

  /**
   * Returns 0 only when the return button (focus 1, selected index 0) is confirmed. The exception
   * is account management entered from page 38, where LoginScreen's previous state is restored and
   * -1 returned. Every other frame returns -1.
   */
  static int updateChooseList()
  { int result = 0;
  String listName = chooseListName;
  int dialogState = TipDialog.processTip();
  int cursor = ListManager.getCursor(listName);
  // selected is read before this frame's moveSelection, so the return-button check at the end uses
  // the selection from before this frame's move.
  byte selected = ItemGroups.getSelectedIndex(listName);
  boolean confirmed;
  if (dialogState == 0)
  {if (focusArea == 1 && ItemGroups.getSelectedIndex(listName) == 0 && ScriptSystem.hasState(1))
  { focusArea = 0;
    ScriptSystem.resetCounters();
}
    if (ScriptSystem.hasState(262144))
      {focusArea = 1;
      TipDialog.startPressDelay();
      ItemGroups.setSelectedIndex(listName, ItemGroups.getItemCount(listName) - 1);
      ScriptSystem.resetCounters();
    return -1;
}
    // moveSelection uses mode 3 while the return button has focus and 2 while the list does; an
    // action ending in 1 shifts focus to the button.
    String action = ItemGroups.moveSelection(listName, focusArea == 1 ? 3 : 2);
    if (action.endsWith("2"))
      {ScriptSystem.resetCounters();
      confirmed = true;
}
    else if (action.endsWith("1"))
      {focusArea = 1;
      ScriptSystem.resetCounters();
    return -1;
}
    else
      confirmed = false;
    if (ListManager.getItemCount(listName) <= 0 && focusArea == 0)
      focusArea = 1;
    else
    { int listEvent = ListManager.updateInput(listName, focusArea == 0 ? 3 : 2);
    if (listEvent == ListManager.getItemCount(listName) && focusArea == 0)
      focusArea = 1;
    else if (listEvent <= -100)
      focusArea = 0;
    else if (listEvent >= 10000)
      {focusArea = 0;
    confirmed = true;
    ScriptSystem.resetCounters();
}
}
}
  else
    confirmed = false;
  // A dialog state of 2 counts as a confirmation too.
  if (dialogState == 2 || confirmed)
  {if (focusArea == 0)
  {accountType = ACCOUNT_TYPES[cursor];
    // Login (action 0) returns to the mode stored by setReturnMode; register and manage act only
    // on the first type and show a tip for the others.
    if (chooseAction == 0)
      mode = getReturnMode();
    else if (chooseAction == 1)
  {if (cursor == 0)
    LoginScreen.startRegister();
  else
    TipDialog.showTip("暂未开放");
}
    else if (chooseAction == 2)
  {if (cursor == 0)
  {if (LoginScreen.previousPage == 38)
  {LoginScreen.setReturnPage(38);
    LoginScreen.openAccountManage();
}
  else
  {LoginScreen.setReturnPage(0);
    setReturnMode(0);
    LoginScreen.openAccountManage();
}
}
  else
    TipDialog.showTip("功能暂未开放");
}
}
  else if (focusArea == 1 && selected == 0)
  {if (chooseAction != 2 || LoginScreen.previousPage != 38)
    return result;
// Back from management opened via page 38 restores LoginScreen's earlier page state and keeps this
// chooser in mode 1.
LoginScreen.pageState = LoginScreen.restorePreviousState();
}
}
  return -1;
}

  /**
   * Draws a heading notice per action, then either a placeholder panel while the list is empty or
   * the clipped rows with a highlight on the cursor row.
   */
  static void drawChooseList()
  { LoginScreen.drawBackground(1629);
  if (chooseAction == 0)
    BattleScreen.showNoticeById((short)3322);
  else if (chooseAction == 1)
    BattleScreen.showNoticeById((short)3323);
  else if (chooseAction == 2)
    BattleScreen.showNoticeById((short)3324);
  ItemGroups.drawGroup(chooseListName, focusArea == 1, false);
  short boxX = ListManager.getStats(chooseListName)[0];
  short boxY = ListManager.getStats(chooseListName)[1];
  short boxWidth = ListManager.getStats(chooseListName)[2];
  short boxHeight = ListManager.getStats(chooseListName)[3];
  if (ListManager.getItemCount(chooseListName) <= 0)
  {TipDialog.drawPanel(5, boxX, boxY, boxWidth, boxHeight);
    TipDialog.drawTextOutlined("数据请求中......", boxX + 5, boxY + 10, 8321219, 0, 0);
}
  else
  {int dividerWidth = ScriptUtil.getScreenWidth() - TipDialog.panelX * 2 - 20;
    TipDialog.drawCenteredText(boxX, TipDialog.panelY + TipDialog.panelHeight - 2 - returnButtonHeight - returnButtonHeight / 2, 10, dividerWidth, "", false);
    ListManager.drawList(chooseListName, boxX + boxWidth, boxY, boxHeight);
    // Row height is the sixth stats entry split evenly over the rows, less 3; 132 over 3 rows
    // gives 41. The empty case is handled above, so the count is never zero here.
    int rowHeight = ListManager.getStats(chooseListName)[5] / ListManager.getItemCount(chooseListName) - 3;
    short scrollOffset = ListManager.getStats(chooseListName)[4];
    // The clip is saved and restored after the loop so the box's clip does not limit later
    // drawing.
    int[] clip = ScriptGraphics.getClip();
    ScriptGraphics.setClip(boxX, boxY - 3, boxWidth, boxHeight);
    for (int row = 0; row < ListManager.getItemCount(chooseListName); ++row)
  {int rowY = ListManager.itemOffset(chooseListName, row);
    // only rows inside the visible area are drawn
    if (rowY + rowHeight - scrollOffset > 0 && rowY - scrollOffset <= boxHeight)
  {boolean highlighted = ListManager.getCursor(chooseListName) == row && focusArea == 0;
    TipDialog.drawPanel(5, boxX, boxY + rowY - scrollOffset, boxWidth, rowHeight);
    if (chooseAction == 0)
      ScriptGraphics.drawText(ACCOUNT_TYPES[row] + "登陆", boxX + 5, boxY + rowY - scrollOffset + (rowHeight - rowTextHeight) / 2, 0);
    else if (chooseAction == 1)
      ScriptGraphics.drawText(ACCOUNT_TYPES[row] + "注册", boxX + 5, boxY + rowY - scrollOffset + (rowHeight - rowTextHeight) / 2, 0);
    else if (chooseAction == 2)
      ScriptGraphics.drawText(ACCOUNT_TYPES[row] + "管理", boxX + 5, boxY + rowY - scrollOffset + (rowHeight - rowTextHeight) / 2, 0);
    // The highlight frame extends 2 pixels left and right and 3 pixels up and down around the row.
    if (highlighted)
      TipDialog.drawPanel(3, boxX - 2, rowY + boxY - 3 - scrollOffset, boxWidth + 4, rowHeight + 6);
  }
}
    ScriptGraphics.setClip(clip[0], clip[1], clip[2], clip[3]);
}
}
}
