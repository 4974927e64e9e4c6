package valneRen.game.channel;

import scriptAPI.api.ScriptGraphics;
import scriptAPI.api.ScriptResourceApi;
import scriptAPI.api.ScriptSystem;
import scriptAPI.api.ScriptUtil;
import valneRen.GameConfig;
import valneRen.SceneManager;
import valneRen.data.UserSession;
import valneRen.game.LoginScreen;
import valneRen.game.PageTitle;
import valneRen.game.StartScreen;
import valneRen.game.TipDialog;
import valneRen.game.comUI.CommandBuffer;
import valneRen.game.comUI.ItemGroups;
import valneRen.game.comUI.ListManager;
import valneRen.game.AllyPanel;

public class ChannelLoginMenu
{
    static int chooseIconWidth;
    static int chooseIconHeight;
    static int rowGap;
    public static int menuX;
    public static int menuY;
    public static int menuWidth;
    public static int menuHeight;
    public static final int screenMargin = 15;
    public static final int buttonMargin = 15;
    public static final String LOGIN_BAK_IMAGE = "loginBakImage";
    static final String ACCOUNT_KEY = "account";
    static final String PASSWORD_KEY = "passWord";
    static int selectedIndex;
    public static int currentMode;
    static int chooseStep;
    static int channelMode;
    static short listX;
    static short listY;
    public static final int MODE_MENU = 0;
    public static final int MODE_CHOOSE_LIST = 1;
    static final short openMenuOp = 1629;
    static final short iconAccountId = 1740;
    static final short iconPasswordId = 1745;
    static final short iconRegisterId = 1751;
    static final short iconSubmitId = 1743;
    static final short iconGoId = 1755;
    static final short iconNoId = 1760;
    static final short iconBackId = 1762;
    static final short iconSettingsId = 1687;
    static final short iconManageId = 1689;
    static final short iconHelpId = 1691;
    static final short iconWebsiteId = 1688;
    static final short iconQuitId = 1690;
    static final short iconOneKeyId = 1692;
    static int labelWidth;
    static int rowHeight;
    static int listPadding;
    static int textPadding;
    static int iconWidth;
    static int iconHeight;
    static final short[] chooseIconIds;
    static final short[] menuIconIds;
    static final String[] menuLabels;
    static final short baseStyle;
    static boolean loginRequested;
    static String savedAccount;
    static String savedPassword;
    static boolean rememberAccount;
    static String menuName;
    static String[] itemKeys;
    public static String channelLabel;
    public static final String[] channelNames;
    private static final int deviceWidth;
    private static final int deviceHeight;
    private static final int smallGap;
    private static final int largeGap;
    private static final int cornerSize;
    private static final int lineHeight;
    static int displayWidth;
    static int displayHeight;
    static int fontHeight;
    static int scaledX;
    static int scaledY;
    static int listHeight;
    static int cornerGap;
    final static int textLineHeight;
    static String chooseListId;
    static int pendingMode;
    
    /**
     * Mode 0 rebuilds the whole menu layout and reloads the saved account on every call. Mode 1
     * rebuilds the choose list as the account-management variant (channelMode 2).
     */
    public static void update() {
        if (ChannelLoginMenu.currentMode == 0) {
            loadMenuData();
        } else if (ChannelLoginMenu.currentMode == 1) {
            showChooseList(2);
        }
    }
    
    public static void setMode(final int currentMode) {
        ChannelLoginMenu.currentMode = currentMode;
    }
    
    public static int handleMenuInput() {
        int handleMenuClick;
        if (ChannelLoginMenu.currentMode == 0) {
            handleMenuClick = handleMenuClick();
        } else {
            // handleChooseInput returns 0 only when the return button is confirmed. That is the
            // only way this method switches back to the menu.
            if (ChannelLoginMenu.currentMode == 1 && handleChooseInput() == 0) {
                ChannelLoginMenu.currentMode = 0;
            }
            // This always gives -1, even in mode 0, because handleMenuClick itself always returns
            // -1.
            handleMenuClick = -1;
        }
        return handleMenuClick;
    }
    
    public static void setPendingMode(final int pendingMode) {
        ChannelLoginMenu.pendingMode = pendingMode;
    }
    
    public static void draw() {
        if (ChannelLoginMenu.currentMode == 0) {
            drawMenu();
        } else if (ChannelLoginMenu.currentMode == 1) {
            drawChooseList();
        }
    }
    
    /**
     * channelMode picks the title and row suffix: 0 for login, 1 for register, 2 for management.
     * It also picks what confirming a row does. The list and its return button are removed before
     * being added again, so repeated calls never stack duplicate items.
     */
    static void showChooseList(final int channelMode) {
        ChannelLoginMenu.channelMode = channelMode;
        ChannelLoginMenu.listX = (short)(TipDialog.panelWidth - 15);
        ChannelLoginMenu.listY = (short)(TipDialog.bottomY - 15 - ChannelLoginMenu.cornerGap);
        ItemGroups.removeGroup(ChannelLoginMenu.chooseListId, true);
        CommandBuffer.addCommandWithText("chooseReturn", 8, 2547, 2547, "", ChannelLoginMenu.listHeight);
        if (ItemGroups.addGroup(ChannelLoginMenu.chooseListId) == 0) {
            // The return button is only placed when addGroup reports success (0). It sits in the
            // panel's bottom-right corner, inset by 5 and by the corner frame width.
            ItemGroups.addPositionedItem(ChannelLoginMenu.chooseListId, "chooseReturn", TipDialog.panelX + TipDialog.panelWidth - 5 - ChannelLoginMenu.listHeight, TipDialog.panelY + TipDialog.panelHeight - 5 - ChannelLoginMenu.cornerGap);
        }
        ListManager.removeList(ChannelLoginMenu.chooseListId);
        int fontHeight = ChannelLoginMenu.fontHeight;
        // Each list row is at least 40 pixels tall, even with small fonts.
        if (fontHeight < 40) {
            fontHeight = 40;
        }
        final short[] bounds = { (short)(TipDialog.panelX + 5), (short)(TipDialog.closeButtonY + 5), ChannelLoginMenu.listX, (short)(ChannelLoginMenu.listY - 5) };
        if (ListManager.addList(ChannelLoginMenu.chooseListId, bounds) == 0) {
            // Exactly two rows are appended, one per channelNames entry. The cursor is later used
            // to index channelNames, so this count and that array must stay the same length.
            for (int i = 0; i < 2; ++i) {
                ListManager.appendItem(ChannelLoginMenu.chooseListId, fontHeight);
            }
        }
        // The list always opens with focus on the rows (step 0) and the cursor on the first
        // channel.
        ChannelLoginMenu.chooseStep = 0;
        ListManager.setCursor(ChannelLoginMenu.chooseListId, 0);
    }
    
    static void layoutScreen() {
        // The menu width grows with the screen. A 240-wide screen gives 220*480/480 = 220, and a
        // 480-wide screen gives 220*720/480 = 330.
        ChannelLoginMenu.menuWidth = 220 * (240 + ChannelLoginMenu.deviceWidth) / 480;
        ChannelLoginMenu.menuHeight = ChannelLoginMenu.deviceHeight;
        ChannelLoginMenu.menuX = (ChannelLoginMenu.deviceWidth - ChannelLoginMenu.menuWidth) / 2;
        // menuHeight equals deviceHeight, so menuY is always 0.
        ChannelLoginMenu.menuY = (ChannelLoginMenu.deviceHeight - ChannelLoginMenu.menuHeight) / 2;
    }
    
    static void loadMenuData() {
        ChannelLoginMenu.channelLabel = ChannelLoginMenu.channelNames[0];
        layoutScreen();
        LoginScreen.loadSavedAccount();
        ChannelLoginMenu.savedAccount = LoginScreen.account;
        ChannelLoginMenu.savedPassword = LoginScreen.password;
        layoutButtons();
        // The session email replaces the default label; an empty email falls back to the first
        // channel name.
        ChannelLoginMenu.channelLabel = UserSession.getEmail();
        if (ChannelLoginMenu.channelLabel.equals("")) {
            ChannelLoginMenu.channelLabel = ChannelLoginMenu.channelNames[0];
        }
        // This account-key prefix always forces the second channel name, whatever the email.
        if (GameConfig.getAccountKey().startsWith("000041")) {
            ChannelLoginMenu.channelLabel = ChannelLoginMenu.channelNames[1];
        }
    }
    
    static void layoutButtons() {
        ChannelLoginMenu.selectedIndex = 0;
        ChannelLoginMenu.rowHeight = ScriptGraphics.getLineHeight() + 6;
        ChannelLoginMenu.iconWidth = ScriptResourceApi.getImageWidth((int)ChannelLoginMenu.iconAccountId, 0);
        ChannelLoginMenu.iconHeight = ScriptResourceApi.getImageHeight((int)ChannelLoginMenu.iconAccountId, 0);
        ChannelLoginMenu.chooseIconWidth = ScriptResourceApi.getImageWidth((int)ChannelLoginMenu.iconPasswordId, 0);
        ChannelLoginMenu.chooseIconHeight = ScriptResourceApi.getImageHeight((int)ChannelLoginMenu.iconPasswordId, 0);
        // This is the height taken by two text rows, the checkbox icon and two of each frame gap.
        // The space left over is split into eight equal row gaps.
        final int fixedHeight = ChannelLoginMenu.rowHeight * 2 + ChannelLoginMenu.iconHeight + ChannelLoginMenu.smallGap * 2 + ChannelLoginMenu.largeGap * 2;
        ChannelLoginMenu.rowGap = (ChannelLoginMenu.menuHeight - fixedHeight - ChannelLoginMenu.rowHeight - ChannelLoginMenu.screenMargin * 2) / 8;
        // The gap is shared with LoginScreen so both screens space their rows the same way.
        LoginScreen.menuRowGap = ChannelLoginMenu.rowGap;
        ChannelLoginMenu.labelWidth = ChannelLoginMenu.menuWidth - ChannelLoginMenu.screenMargin * 2 - (ScriptResourceApi.getImageWidth((int)ChannelLoginMenu.iconRegisterId, 0) + 4);
        final int left = ChannelLoginMenu.menuX + 15;
        ItemGroups.removeGroup(ChannelLoginMenu.menuName, true);
        ItemGroups.addGroup(ChannelLoginMenu.menuName);
        int top = ChannelLoginMenu.menuY + ChannelLoginMenu.buttonMargin;
        // The order in which items are added fixes their selection index. 0-2 are the text rows, 3
        // is the checkbox, 4-5 are the icon buttons and 6-11 are the labelled buttons.
        // handleMenuClick switches on these indices.
        CommandBuffer.addCommand(ChannelLoginMenu.itemKeys[0], ChannelLoginMenu.labelWidth, ChannelLoginMenu.rowHeight);
        ItemGroups.addPositionedItem(ChannelLoginMenu.menuName, ChannelLoginMenu.itemKeys[0], left, top);
        top += ChannelLoginMenu.rowHeight + ChannelLoginMenu.rowGap;
        CommandBuffer.addCommand(ChannelLoginMenu.itemKeys[1], ChannelLoginMenu.labelWidth, ChannelLoginMenu.rowHeight);
        ItemGroups.addPositionedItem(ChannelLoginMenu.menuName, ChannelLoginMenu.itemKeys[1], left, top);
        top += ChannelLoginMenu.rowHeight + ChannelLoginMenu.rowGap;
        CommandBuffer.addCommand(ChannelLoginMenu.itemKeys[2], ChannelLoginMenu.labelWidth, ChannelLoginMenu.rowHeight);
        ItemGroups.addPositionedItem(ChannelLoginMenu.menuName, ChannelLoginMenu.itemKeys[2], left, top);
        top += ChannelLoginMenu.rowHeight + ChannelLoginMenu.rowGap;
        CommandBuffer.addCommand(ChannelLoginMenu.itemKeys[3], ChannelLoginMenu.iconWidth + ChannelLoginMenu.screenMargin * 2, ChannelLoginMenu.chooseIconHeight);
        ItemGroups.addPositionedItem(ChannelLoginMenu.menuName, ChannelLoginMenu.itemKeys[3], (ChannelLoginMenu.menuWidth - ChannelLoginMenu.screenMargin * 2 - ChannelLoginMenu.iconWidth * 2) / 2 + left, top);
        top += ChannelLoginMenu.iconHeight + ChannelLoginMenu.rowGap;
        int keyIndex = 4;
        final int buttonWidth = ScriptResourceApi.getImageWidth((int)ChannelLoginMenu.iconNoId, 0) + 10;
        for (int i = 0; i < 2; ++i) {
            // Only the first two chooseIconIds are used here.
            CommandBuffer.addCommandWithText(ChannelLoginMenu.itemKeys[keyIndex], 1, (int)ChannelLoginMenu.chooseIconIds[i], (int)ChannelLoginMenu.chooseIconIds[i], null, buttonWidth);
            ItemGroups.addPositionedItem(ChannelLoginMenu.menuName, ChannelLoginMenu.itemKeys[keyIndex], (ChannelLoginMenu.menuWidth - ChannelLoginMenu.screenMargin * 2 - buttonWidth) / 2 + left, top);
            top += ChannelLoginMenu.smallGap + ChannelLoginMenu.rowGap;
            ++keyIndex;
        }
        // two rows of three labelled buttons
        int rowTop = ChannelLoginMenu.rowGap + 7 + top;
        // Three labelled buttons share the menu width minus 18. For example, a 220-wide menu gives
        // 67 each.
        final int textButtonWidth = (ChannelLoginMenu.menuWidth - 18) / 3;
        for (int j = 0; j < 2; ++j) {
            for (int k = 0; k < 3; ++k) {
                CommandBuffer.addCommandWithText(ChannelLoginMenu.itemKeys[keyIndex], 2, (int)ChannelLoginMenu.menuIconIds[j * 3 + k], (int)ChannelLoginMenu.menuIconIds[j * 3 + k], ChannelLoginMenu.menuLabels[j * 3 + k], textButtonWidth);
                ItemGroups.addPositionedItem(ChannelLoginMenu.menuName, ChannelLoginMenu.itemKeys[keyIndex], left - 6 + textButtonWidth * k, rowTop);
                ++keyIndex;
            }
            rowTop += ChannelLoginMenu.largeGap + ChannelLoginMenu.rowGap;
        }
    }
    
    static int handleMenuClick() {
        // The labels are read every frame. An empty result means nothing new was entered, so the
        // stored account and password are never blanked this way.
        final String label = ScriptSystem.getLabel("account");
        if (!label.equals("")) {
            ChannelLoginMenu.savedAccount = label;
            LoginScreen.setUsername(label);
        }
        final String label2 = ScriptSystem.getLabel("passWord");
        if (!label2.equals("")) {
            ChannelLoginMenu.savedPassword = label2;
            LoginScreen.setAccountToken(ChannelLoginMenu.savedPassword);
        }
        // These two state bits jump the selection straight to b6 (index 6) or b8 (index 8).
        if (ScriptSystem.hasState(131072)) {
            TipDialog.resetTimer();
            ItemGroups.selectItem(ChannelLoginMenu.menuName, "b6");
            ScriptSystem.resetCounters();
        }
        else if (ScriptSystem.hasState(262144)) {
            TipDialog.resetTimer();
            ItemGroups.selectItem(ChannelLoginMenu.menuName, "b8");
            ScriptSystem.resetCounters();
        }
        final byte selectedIndex = ItemGroups.getSelectedIndex(ChannelLoginMenu.menuName);
        if (ScriptSystem.hasState(8192) || ScriptSystem.hasState(16) || ScriptSystem.hasState(32) || ScriptSystem.hasState(64) || ScriptSystem.hasState(128) || ScriptSystem.hasState(256) || ScriptSystem.hasState(512) || ScriptSystem.hasState(1024) || ScriptSystem.hasState(2048) || ScriptSystem.hasState(4096) || ScriptSystem.hasState(16384) || ScriptSystem.hasState(32768) || ScriptSystem.hasState(4) || ScriptSystem.hasState(8)) {
            // The timer is reset only while one of the first two rows is selected. The counters
            // are cleared in both cases.
            if (selectedIndex == 0 || selectedIndex == 1) {
                TipDialog.resetTimer();
                ScriptSystem.resetCounters();
            }
            else {
                ScriptSystem.resetCounters();
            }
        }
        final String moveSelection = ItemGroups.moveSelection(ChannelLoginMenu.menuName, 3);
        ChannelLoginMenu.selectedIndex = ItemGroups.getSelectedIndex(ChannelLoginMenu.menuName);
        // A result ending in "2" is treated as activating the selected item. Any other result only
        // moves the selection.
        if (moveSelection != null && moveSelection.endsWith("2")) {
            if (ChannelLoginMenu.selectedIndex == 1) {
                // The account field allows 3 to 16 characters. The password field below allows 6
                // to 20 and is masked by the final flag.
                ScriptSystem.createLabel(ChannelLoginMenu.ACCOUNT_KEY, "\u8d26\u53f7", ChannelLoginMenu.savedAccount, 0, 3, 16, 3, false);
            }
            else if (ChannelLoginMenu.selectedIndex == 2) {
                ScriptSystem.createLabel(ChannelLoginMenu.PASSWORD_KEY, "\u5bc6\u7801", ChannelLoginMenu.savedPassword, 0, 6, 20, 3, true);
            }
            else if (ChannelLoginMenu.selectedIndex == 3) {
                ChannelLoginMenu.rememberAccount = !ChannelLoginMenu.rememberAccount;
            }
            else if (ChannelLoginMenu.selectedIndex == 4) {
                LoginScreen.checkServer();
            }
            else if (ChannelLoginMenu.selectedIndex == 5) {
                SceneManager.setScene(2);
                StartScreen.init();
            }
            else if (ChannelLoginMenu.selectedIndex == 6) {
                // Under this account-key prefix, register skips the channel choice and opens the
                // panel directly.
                if (GameConfig.getAccountKey().startsWith("000041")) {
                    LoginScreen.layoutPanel();
                }
                else {
                    showChooseList(1);
                    ChannelLoginMenu.currentMode = 1;
                    LoginScreen.setNextScene(0);
                }
            }
            else if (ChannelLoginMenu.selectedIndex == 7) {
                LoginScreen.setNextScene(0);
                setPendingMode(0);
                LoginScreen.resetLoginStage();
            }
            else if (ChannelLoginMenu.selectedIndex == 8) {
                if (GameConfig.getAccountKey().startsWith("000041")) {
                    if (LoginScreen.nextScene == 38) {
                        LoginScreen.setNextScene(38);
                        LoginScreen.layoutButtons();
                    }
                    else {
                        LoginScreen.setNextScene(0);
                        setPendingMode(0);
                        LoginScreen.layoutButtons();
                    }
                }
                else {
                    showChooseList(2);
                    ChannelLoginMenu.currentMode = 1;
                    setPendingMode(0);
                }
            }
            else if (ChannelLoginMenu.selectedIndex == 9) {
                TipDialog.showTip("\u529f\u80fd\u6682\u672a\u5f00\u653e");
            }
            else if (ChannelLoginMenu.selectedIndex == 10) {
                LoginScreen.setNextScene(0);
                setPendingMode(0);
                LoginScreen.pageState = 20;
                AllyPanel.showIllustration(LoginScreen.bulletinTitle);
            }
            else if (ChannelLoginMenu.selectedIndex == 11) {
                if (GameConfig.getAccountKey().startsWith("000036") || GameConfig.getAccountKey().startsWith("000041")) {
                    TipDialog.showTip("\u529f\u80fd\u6682\u672a\u5f00\u653e");
                }
                else {
                    TipDialog.showTipWithType("\u662f\u5426\u524d\u5f80\u5b98\u7f51\u5e76\u9000\u51fa\u6e38\u620f", 0);
                    LoginScreen.pageState = 48;
                    setPendingMode(0);
                }
            }
            else if (ChannelLoginMenu.selectedIndex == 0 && !GameConfig.getAccountKey().startsWith("000041")) {
                showChooseList(0);
                ChannelLoginMenu.currentMode = 1;
                setPendingMode(0);
            }
        }
        return -1;
    }
    
    static void drawMenu() {
        LoginScreen.renderWindow(ChannelLoginMenu.openMenuOp);
        ItemGroups.drawGroup(ChannelLoginMenu.menuName, true, true);
        int drawnRows = 0;
        for (int i = 0; i < 4; ++i) {
            final int itemX = ItemGroups.getItemX(ChannelLoginMenu.menuName, ChannelLoginMenu.itemKeys[i]);
            int itemY = ItemGroups.getItemY(ChannelLoginMenu.menuName, ChannelLoginMenu.itemKeys[i]);
            int value = CommandBuffer.getValue(ChannelLoginMenu.itemKeys[i]);
            int width = CommandBuffer.getWidth(ChannelLoginMenu.itemKeys[i]);
            if (i == 0) {
                ScriptResourceApi.drawImage(3321, itemX, itemY + (width - ScriptResourceApi.getImageHeight(3321, 0)) / 2, 0);
                TipDialog.drawTextRow(itemX + ScriptResourceApi.getImageWidth(3321, 0) + 4, itemY, value, width, ChannelLoginMenu.channelLabel, ChannelLoginMenu.selectedIndex == i);
                ++drawnRows;
            }
            else if (i == 1 || i == 2) {
                int iconId;
                if (i == 1) {
                    iconId = ChannelLoginMenu.iconRegisterId;
                }
                else {
                    iconId = ChannelLoginMenu.iconSubmitId;
                }
                ScriptResourceApi.drawImage(iconId, itemX, itemY + (width - ScriptResourceApi.getImageHeight(iconId, 0)) / 2, 0);
                // A non-empty password is always shown as six stars, whatever its real length.
                TipDialog.drawTextRow(itemX + ScriptResourceApi.getImageWidth(iconId, 0) + 4, itemY, value, width, (i == 1) ? ChannelLoginMenu.savedAccount : ((ChannelLoginMenu.savedPassword.length() == 0) ? "" : "******"), ChannelLoginMenu.selectedIndex == i);
                ++drawnRows;
            }
            else if (i == 3) {
                TipDialog.drawTipIcon(itemX, itemY + width - ScriptResourceApi.getImageHeight(1656, 0), ChannelLoginMenu.rememberAccount);
                ScriptResourceApi.drawImage((int)ChannelLoginMenu.iconAccountId, itemX + value - ChannelLoginMenu.iconWidth, itemY, 0);
                if (ChannelLoginMenu.selectedIndex == i) {
                    // The selection frame is drawn 6 pixels larger on each side than the checkbox
                    // item.
                    itemY -= 6;
                    value += 12;
                    width += 12;
                    TipDialog.drawPanel(3, itemX - 6, itemY, value, width);
                }
            }
        }
    }
    
    static int getPendingMode() {
        return pendingMode;
    }
    
    static int handleChooseInput() {
        int finished = 0;
        final String chooseListId = ChannelLoginMenu.chooseListId;
        final int tipState = TipDialog.getTipState();
        final int cursor = ListManager.getCursor(chooseListId);
        final byte selectedIndex = ItemGroups.getSelectedIndex(chooseListId);
        int confirmed;
        if (tipState == 0) {
            // While the return button is focused, this state bit gives focus back to the list
            // rows.
            if (ChannelLoginMenu.chooseStep == 1 && ItemGroups.getSelectedIndex(chooseListId) == 0 && ScriptSystem.hasState(1)) {
                ChannelLoginMenu.chooseStep = 0;
                ScriptSystem.resetCounters();
            }
            if (ScriptSystem.hasState(262144)) {
                ChannelLoginMenu.chooseStep = 1;
                TipDialog.resetTimer();
                // This selects the last occupied item slot, which moves focus to the return
                // button.
                ItemGroups.setSelectedIndex(chooseListId, ItemGroups.getFreeItemSlot(chooseListId) - 1);
                ScriptSystem.resetCounters();
                return -1;
            }
            // Step 1 passes 3 and step 0 passes 2 to moveSelection; those values are the same ones
            // used in the menu.
            final String moveSelection = ItemGroups.moveSelection(chooseListId, (ChannelLoginMenu.chooseStep == 1) ? 3 : 2);
            if (moveSelection.endsWith("2")) {
                ScriptSystem.resetCounters();
                confirmed = 1;
            }
            else {
                confirmed = 0;
                if (moveSelection.endsWith("1")) {
                    ChannelLoginMenu.chooseStep = 1;
                    ScriptSystem.resetCounters();
                    return -1;
                }
            }
            // An empty list has no rows to focus, so focus goes to the return button.
            if (ListManager.getItemCount(chooseListId) <= 0 && ChannelLoginMenu.chooseStep == 0) {
                ChannelLoginMenu.chooseStep = 1;
            }
            else {
                final int inputResult = ListManager.updateInput(chooseListId, (ChannelLoginMenu.chooseStep == 0) ? 3 : 2);
                // If the cursor is moved past the last row, focus passes to the return button.
                if (inputResult == ListManager.getItemCount(chooseListId) && ChannelLoginMenu.chooseStep == 0) {
                    ChannelLoginMenu.chooseStep = 1;
                }
                else if (inputResult <= -100) {
                    ChannelLoginMenu.chooseStep = 0;
                }
                else if (inputResult >= 10000) {
                    ChannelLoginMenu.chooseStep = 0;
                    confirmed = 1;
                    ScriptSystem.resetCounters();
                }
            }
        }
        else {
            confirmed = 0;
        }
        // A tip-dialog state of 2 confirms just as a direct selection does.
        if (tipState == 2 || confirmed != 0) {
            if (ChannelLoginMenu.chooseStep == 0) {
                // The cursor indexes channelNames directly, so it must stay below that array's
                // length (2).
                ChannelLoginMenu.channelLabel = ChannelLoginMenu.channelNames[cursor];
                if (ChannelLoginMenu.channelMode == 0) {
                    // pendingMode starts at -1. If it was never set, confirming here leaves the
                    // menu in a mode that neither update nor draw handles.
                    ChannelLoginMenu.currentMode = getPendingMode();
                }
                else if (ChannelLoginMenu.channelMode == 1) {
                    if (cursor == 0) {
                        TipDialog.showTip("\u6682\u672a\u5f00\u653e");
                    }
                    else if (cursor == 1) {
                        LoginScreen.layoutPanel();
                    }
                }
                else if (ChannelLoginMenu.channelMode == 2) {
                    if (cursor == 0) {
                        TipDialog.showTipWithType("\u662f\u5426\u524d\u5f80\u4f1a\u5458\u4e2d\u5fc3\u8fdb\u884c\u8d26\u53f7\u7ba1\u7406\u5e76\u9000\u51fa\u6e38\u620f", 0);
                        LoginScreen.pageState = 55;
                        if (LoginScreen.nextScene == 38) {
                            setPendingMode(38);
                        }
                        else {
                            setPendingMode(0);
                        }
                    }
                    else if (cursor == 1) {
                        if (LoginScreen.nextScene == 38) {
                            LoginScreen.setNextScene(38);
                            LoginScreen.layoutButtons();
                        }
                        else {
                            LoginScreen.setNextScene(0);
                            setPendingMode(0);
                            LoginScreen.layoutButtons();
                        }
                    }
                }
            }
            else if (ChannelLoginMenu.chooseStep == 1 && selectedIndex == 0) {
                // Returning 0 here makes handleMenuInput switch back to the menu. The management
                // choice made while nextScene is 38 stays in the list instead.
                if (ChannelLoginMenu.channelMode != 2 || LoginScreen.nextScene != 38) {
                    return finished;
                }
                // Confirming the return button in management mode while nextScene is 38 makes the
                // option picked on LoginScreen the new pageState, and focus stays in the list.
                LoginScreen.pageState = LoginScreen.getSelectedOption();
            }
        }
        return -1;
    }
    
    static void drawChooseList() {
        LoginScreen.renderWindow(ChannelLoginMenu.openMenuOp);
        if (ChannelLoginMenu.channelMode == 0) {
            PageTitle.draw((short) 3322);
        }
        else if (ChannelLoginMenu.channelMode == 1) {
            PageTitle.draw((short) 3323);
        }
        else if (ChannelLoginMenu.channelMode == 2) {
            PageTitle.draw((short) 3324);
        }
        ItemGroups.drawGroup(ChannelLoginMenu.chooseListId, ChannelLoginMenu.chooseStep == 1, false);
        final short left = ListManager.getStats(ChannelLoginMenu.chooseListId)[0];
        final short top = ListManager.getStats(ChannelLoginMenu.chooseListId)[1];
        final short width = ListManager.getStats(ChannelLoginMenu.chooseListId)[2];
        final short height = ListManager.getStats(ChannelLoginMenu.chooseListId)[3];
        // While the list has no rows, a placeholder panel and message are drawn instead.
        if (ListManager.getItemCount(ChannelLoginMenu.chooseListId) <= 0) {
            TipDialog.drawPanel(5, left, top, width, height);
            TipDialog.drawTextOutlined("\u6570\u636e\u8bf7\u6c42\u4e2d......", left + 5, top + 10, 8321219, 0, 0);
        }
        else {
            final int barWidth = ScriptUtil.getScreenWidth() - TipDialog.panelX * 2 - 20;
            TipDialog.drawCenteredText(left, TipDialog.panelY + TipDialog.panelHeight - 2 - ChannelLoginMenu.cornerGap - ChannelLoginMenu.cornerGap / 2, 10, barWidth, "", false);
            ListManager.drawList(ChannelLoginMenu.chooseListId, left + width, top, height);
            // The row count is positive in this branch, so the division is safe. For example, a
            // total of 100 over 2 rows gives 50 - 3 = 47.
            final int itemHeight = ListManager.getStats(ChannelLoginMenu.chooseListId)[5] / ListManager.getItemCount(ChannelLoginMenu.chooseListId) - 3;
            final short scrollTop = ListManager.getStats(ChannelLoginMenu.chooseListId)[4];
            final int[] clip = ScriptGraphics.getClip();
            // Clipping to the list keeps partly scrolled rows inside it. The previous clip is
            // restored after the loop.
            ScriptGraphics.setClip(left, top - 3, width, height);
            for (int i = 0; i < ListManager.getItemCount(ChannelLoginMenu.chooseListId); ++i) {
                final int itemOffset = ListManager.itemOffset(ChannelLoginMenu.chooseListId, i);
                // Only rows that overlap the visible window after subtracting the scroll offset
                // are drawn.
                if (itemOffset + itemHeight - scrollTop > 0 && itemOffset - scrollTop <= height) {
                    // The highlight shows only while focus is on the rows, not on the return
                    // button.
                    final boolean highlighted = ListManager.getCursor(ChannelLoginMenu.chooseListId) == i && ChannelLoginMenu.chooseStep == 0;
                    TipDialog.drawPanel(5, left, top + itemOffset - scrollTop, width, itemHeight);
                    if (ChannelLoginMenu.channelMode == 0) {
                        ScriptGraphics.drawText(ChannelLoginMenu.channelNames[i] + "\u767b\u9646", left + 5, top + itemOffset - scrollTop + (itemHeight - ChannelLoginMenu.fontHeight) / 2, 0);
                    }
                    else if (ChannelLoginMenu.channelMode == 1) {
                        ScriptGraphics.drawText(ChannelLoginMenu.channelNames[i] + "\u6ce8\u518c", left + 5, top + itemOffset - scrollTop + (itemHeight - ChannelLoginMenu.fontHeight) / 2, 0);
                    }
                    else if (ChannelLoginMenu.channelMode == 2) {
                        ScriptGraphics.drawText(ChannelLoginMenu.channelNames[i] + "管理", left + 5, top + itemOffset - scrollTop + (itemHeight - ChannelLoginMenu.fontHeight) / 2, 0);
                    }
                    if (highlighted) {
                        TipDialog.drawPanel(3, left - 2, itemOffset + top - 3 - scrollTop, width + 4, itemHeight + 6);
                    }
                }
            }
            ScriptGraphics.setClip(clip[0], clip[1], clip[2], clip[3]);
        }
    }
    
    static {
        chooseIconIds = new short[] { 1755, 1762, 1760 };
        menuIconIds = new short[] { 1687, 1688, 1689, 3080, 1690, 1717 };
        menuLabels = new String[] { "\u6ce8\u518c\u8d26\u53f7", "\u6e38\u620f\u8bbe\u7f6e", "\u8d26\u53f7\u7ba1\u7406", "\u4e00\u952e\u6ce8\u518c", "\u6e38\u620f\u5e2e\u52a9", "\u8bbf\u95ee\u5b98\u7f51" };
        baseStyle = LoginScreen.backgroundImageId;
        ChannelLoginMenu.loginRequested = false;
        ChannelLoginMenu.savedAccount = "";
        ChannelLoginMenu.savedPassword = "";
        ChannelLoginMenu.rememberAccount = true;
        ChannelLoginMenu.menuName = "mainMenu";
        ChannelLoginMenu.itemKeys = new String[] { "i", "i1", "i2", "b0", "b1", "b2", "b3", "b4", "b5", "b6", "b7", "b8", "b9" };
        channelLabel = " ";
        channelNames = new String[] { "UC\u53f7", "\u4e09\u56fd\u53f7" };
        deviceWidth = ScriptUtil.getScreenWidth();
        deviceHeight = ScriptUtil.getScreenHeight();
        smallGap = TipDialog.getFrameWidth(1);
        largeGap = TipDialog.getFrameWidth(2);
        cornerSize = TipDialog.getFrameWidth(8);
        lineHeight = ScriptGraphics.getLineHeight();
        ChannelLoginMenu.displayWidth = ScriptUtil.getScreenWidth();
        ChannelLoginMenu.displayHeight = ScriptUtil.getScreenHeight();
        ChannelLoginMenu.fontHeight = ScriptGraphics.getLineHeight();
        // These offsets scale from a 240x320 base. A width of 240 gives 5 and a width of 480 gives
        // 10, so listHeight becomes 50 or 60.
        ChannelLoginMenu.scaledX = ChannelLoginMenu.displayWidth * 5 / 240;
        ChannelLoginMenu.scaledY = ChannelLoginMenu.displayHeight * 5 / 320;
        ChannelLoginMenu.listHeight = ChannelLoginMenu.scaledX * 2 + 40;
        ChannelLoginMenu.cornerGap = TipDialog.getFrameWidth(8);
        textLineHeight = ScriptGraphics.getLineHeight();
        ChannelLoginMenu.chooseListId = "chooseacclist";
        // -1 means no pending mode has been set yet.
        ChannelLoginMenu.pendingMode = -1;
    }
}
