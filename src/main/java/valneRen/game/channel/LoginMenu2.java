/*
 * Builds, draws and handles the account login menu, and holds recharge fields that submitRecharge
 * sends as one query. resetView loads the saved credentials from UserSession and lays out an item
 * group called menuName. The group has account and password fields, a remember toggle, two
 * centered text items, and three buttons in one row. handleMenuClick first copies text typed into
 * the system labels into account and password and pushes both to LoginScreen, then moves the
 * selection and acts on the chosen index. drawMenu renders the panel, the group and the first
 * three items. loginAction and redrawIfIdle act only while menuState is ITEM_ACCOUNT, which
 * resetView sets.
 */
package valneRen.game.channel;

import scriptAPI.api.ScriptGraphics;
import scriptAPI.api.ScriptResourceApi;
import scriptAPI.api.ScriptSystem;
import scriptAPI.extAPI.NotifyApi;
import valneRen.SceneManager;
import valneRen.game.LoginScreen;
import valneRen.game.StartScreen;
import valneRen.game.TipDialog;
import valneRen.game.comUI.CommandBuffer;
import valneRen.game.comUI.ItemGroups;
import valneRen.data.UserSession;
import valneRen.net.Account;
import valneRen.game.AllyPanel;

/**
 * 菜单,积分兑换等显示
 */
public class LoginMenu2 {

    static final short ID_ACCOUNT_LABEL = 1691;

    static final short ID_PASSWORD_LABEL = 1688;

    static final short ID_ACCOUNT_ICON = 1690;

    static final short ID_PASSWORD_ICON = 1692;
    /**
     * Layout sizes set by layoutMenu; drawMenu reuses buttonWidth to place the remember button.
     */
    static int fieldWidth, rowHeight, fieldIndent, buttonIndent, buttonWidth, buttonHeight, iconWidth, iconHeight;
    static int rowSpacing;

    /**
     * Keys of the system input labels that handleMenuClick creates; their text is read back on its
     * next call.
     */
    public static final String ACCOUNT_KEY = "account";
    public static final String PASSWORD_KEY = "passWord";

    /**
     * selectedIndex mirrors the group's selection, and menuState gates loginAction and
     * redrawIfIdle.
     */
    public static int selectedIndex, menuState;

    public static final int NO_SELECTION = 0;

    static int channelId;


    public static byte loginMode = 0;

    /**
     * These indices follow the order in which layoutMenu adds items. handleMenuClick treats
     * ITEM_BACK+1 to ITEM_BACK+3 as the three row buttons.
     */
    public static final int ITEM_ACCOUNT = 0,
            ITEM_PASSWORD = 1,
            ITEM_REMEMBER = 2,
            ITEM_ENTER = 3,
            ITEM_BACK = 4;


    /* =======================================================
     * 数据
     * ======================================================= */

    final static short PANEL_ID = 1629;
    static final short BUTTON_ID = 1740;
    static final short ICON_ID = 1745;
    static final short INPUT_FIELD_ID = 7726;
    static final short LABEL_ID = 1743;
    static final short COMBO_ID = 1755;
    static final short TEXT_ID = 1760;
    static final short HINT_ID = 1762;
    static final short TITLE_ID = 1687;
    static final short SUBTITLE_ID = 1689;

    public static String tipText = "", errorText = "";


    /* =======================================================
     * 充值接口
     * ======================================================= */
    public static int balance = 0;
    public static String username = "";
    public static String platformOrder = "";
    public static String serial = "";
    public static String rechargeMoney = "";
    public static String merchantOrder = "";


    static final short[] itemSizes = {-1, -1}; // no pictures: each button drawn as its text (the array was empty)

    /**
     * comboSizes and hintTexts are indexed by the three row buttons, 0 to 2.
     */
    static final short[] comboSizes = {-1, -1, -1};

    static final String[] hintTexts = {"", "", ""};

    public static String account = "", password = "";

    public static boolean rememberPassword = true;

    public static String menuName = "mainMenu";

    /**
     * Eight labels, one per item index. Each label is both the command name and the group item
     * name, so layout, drawing and position lookups all find the item through it.
     */
    static String[] itemLabels = {"", "", "", "", "", "", "", ""};

    /**
     * Frame widths from TipDialog serve as the text-line and title heights in the layout.
     */
    private static final int lineHeight = TipDialog.getFrameWidth(1);

    private static final int titleHeight = TipDialog.getFrameWidth(2);


    public static void initialize() {
        resetView();
    }

    public static void setBalance(int i) {
        balance = i;
    }

    public static void setAccount(String acc) {
        account = acc;
        // Setting an account clears the password and sends both to LoginScreen.
        password = "";
        LoginScreen.setUsername(account);
        LoginScreen.setAccountToken(password);

    }


    public static void resetView() {
        // ITEM_ACCOUNT enables click handling and redraw.
        menuState = ITEM_ACCOUNT;
        // Credentials are loaded before the layout, so the first draw already shows them.
        loadSavedCredentials();
        layoutMenu();
    }

    public static void setChannelId(int id) {
        channelId = id;
    }

    public static void setPlatformOrder(String value) {
        platformOrder = value;
    }


    static void loadSavedCredentials() {
        UserSession.loadAccount();
        account = UserSession.getUserId();

        password = UserSession.getPassword();
    }


    public static void setUsername(String value) {
        username = value;
    }


    public static int loginAction() {
        return (menuState == ITEM_ACCOUNT) ?
                handleMenuClick() : -1;
    }


    public static void setSerial(String value) {
        serial = value;
    }


    public static void redrawIfIdle() {
        if (menuState == ITEM_ACCOUNT)
            drawMenu();
    }


    public static void setMerchantOrder(String value) {
        merchantOrder = value;
    }


    /**
     * 按比例排列
     */
    static void layoutMenu() {
        selectedIndex = ITEM_ACCOUNT;
        rowHeight = ScriptGraphics.getLineHeight() + 6;
        buttonWidth = ScriptResourceApi.getImageWidth(BUTTON_ID, 0);
        buttonHeight = ScriptResourceApi.getImageHeight(BUTTON_ID, 0);
        iconWidth = ScriptResourceApi.getImageWidth(ICON_ID, 0);
        iconHeight = ScriptResourceApi.getImageHeight(ICON_ID, 0);

        rowSpacing = (LoginScreen.panelHeight - (2 * rowHeight + buttonHeight + 2 * lineHeight + titleHeight) - 2 * 15) / 9;
        // Leaves room for the input-field image plus 4 pixels, which matches the text offset in
        // drawMenu.
        fieldWidth = LoginScreen.panelWidth - 2 * 15 - (ScriptResourceApi.getImageWidth(INPUT_FIELD_ID, 0) + 4);
        int indent = LoginScreen.panelX + 15;
        int rowY = LoginScreen.originY + rowSpacing + 15;

        // The old group is removed first, so laying out again does not add items twice.
        ItemGroups.removeGroup(menuName, true);
        ItemGroups.addGroup(menuName);

        CommandBuffer.addCommand(itemLabels[ITEM_ACCOUNT], fieldWidth, rowHeight);
        ItemGroups.addPositionedItem(menuName, itemLabels[ITEM_ACCOUNT], indent, rowY);
        rowY += rowHeight + rowSpacing;

        CommandBuffer.addCommand(itemLabels[ITEM_PASSWORD], fieldWidth, rowHeight);
        ItemGroups.addPositionedItem(menuName, itemLabels[ITEM_PASSWORD], indent, rowY);
        rowY += rowHeight + rowSpacing;
        CommandBuffer.addCommand(itemLabels[ITEM_REMEMBER], buttonWidth + 30, iconHeight);
        // Centers the toggle within a span two buttons wide. For example, a width of 240 with
        // buttons of 50 gives (240-30-100)/2 = 55.
        int remeberX = (LoginScreen.panelWidth - 2 * 15 - buttonWidth * 2) / 2;
        ItemGroups.addPositionedItem(menuName, itemLabels[ITEM_REMEMBER], indent + remeberX, rowY);
        rowY += buttonHeight + rowSpacing;

        int itemWidth = ScriptResourceApi.getImageWidth(TEXT_ID, 0) + 10;
        int itemIndex = ITEM_ENTER;

        // Adds ENTER and BACK, each centered on its own row.
        for (int i = 0; i < 2; i++, ++itemIndex) {
            CommandBuffer.addCommandWithText(itemLabels[itemIndex], 1, itemSizes[i], itemSizes[i], null, itemWidth);
            ItemGroups.addPositionedItem(menuName, itemLabels[itemIndex], indent + (LoginScreen.panelWidth - 2 * 15 - itemWidth) / 2, rowY);
            rowY += lineHeight + rowSpacing;
        }
        rowY += rowSpacing + 7;
        // The three buttons share one row. Each is a third of (panel width minus 27) wide and
        // placed at indent plus i times that width.
        int buttonToWidth = (LoginScreen.panelWidth - 27) / 3;
        for (int i = 0; i < 3; i++, ++itemIndex) {
            CommandBuffer.addCommandWithText(itemLabels[itemIndex], 2, comboSizes[i], comboSizes[i], hintTexts[i], buttonToWidth);
            ItemGroups.addPositionedItem(menuName, itemLabels[itemIndex], buttonToWidth * i + indent, rowY);
        }


    }


    public static void setRechargeMoney(String value) {
        rechargeMoney = value;
    }


    /**
     * 处理菜单项的选择
     */
    public static int handleMenuClick() {
        // Text typed into a label replaces the field, and the label is then removed so the next
        // call does not read it again; an empty label keeps the current value.
        String str = ScriptSystem.getLabel(ACCOUNT_KEY);
        if (!(str.equals(""))) {
            account = str;
            ScriptSystem.removeLabel(ACCOUNT_KEY);
        }

        str = ScriptSystem.getLabel(PASSWORD_KEY);
        if (!(str.equals(""))) {
            password = str;
            ScriptSystem.removeLabel(PASSWORD_KEY);
        }
        LoginScreen.setUsername(account);
        LoginScreen.setAccountToken(password);
        LoginScreen.setRememberPassword(rememberPassword);


        // Only a returned item name ending in "2" leads to an action; any other result returns -1
        // after the selection index is updated.
        String itemName = ItemGroups.moveSelection(menuName, 3);

        selectedIndex = ItemGroups.getSelectedIndex(menuName);

        if (itemName != null && itemName.endsWith("2")) {
            if (selectedIndex == ITEM_ACCOUNT) {
                //账号
                ScriptSystem.createLabel(ACCOUNT_KEY,
                        "", account, 0, 3, 16, 3, false);

            } else if (selectedIndex == ITEM_PASSWORD) {
                //密码
                ScriptSystem.createLabel(PASSWORD_KEY,
                        "", password, 0, 6, 12, 3, true);

            } else if (selectedIndex == ITEM_REMEMBER) {//记住密码
                // The new value reaches LoginScreen at the top of the next call.
                rememberPassword = !rememberPassword;//记住密码
            } else if (selectedIndex == ITEM_ENTER) {//进入服务器
                if (account != "") {
                    LoginScreen.checkServer();
                } else {
                    NotifyApi.stop();
                }
            } else if (selectedIndex == ITEM_BACK) {
                SceneManager.setScene(2);

                StartScreen.start();
            } else if (selectedIndex == ITEM_BACK + 1) {
                NotifyApi.pause();

            } else if (selectedIndex == ITEM_BACK + 2) {
                LoginScreen.setNextScene(0);
                LoginScreen.resetLoginStage();
            } else if (selectedIndex == ITEM_BACK + 3) {
                LoginScreen.setNextScene(0);
                // Page state 20 is set before the bulletin illustration is shown.
                LoginScreen.pageState = 20;
                AllyPanel.showIllustration(LoginScreen.bulletinTitle);
            }

            return selectedIndex;
        }

        return -1;
    }

    /**
     * 画主菜单
     */
    public static void drawMenu() {

        LoginScreen.renderWindow(PANEL_ID);

        ItemGroups.drawGroup(menuName, true, false);
        int drawnCount = 0;

        // Only the first three items get extra drawing on top of drawGroup: the two field images
        // with their text, and the remember icon and button.
        for (int i = 0; i < 3; i++) {
            int x = ItemGroups.getItemX(menuName, itemLabels[i]);
            int y = ItemGroups.getItemY(menuName, itemLabels[i]);
            int w = CommandBuffer.getValue(itemLabels[i]);
            int h = CommandBuffer.getWidth(itemLabels[i]);
            if (i == ITEM_ACCOUNT || i == ITEM_PASSWORD) {
                // Both fields draw their text after the input-field width plus 4 pixels, but each
                // draws its own image: the account row uses INPUT_FIELD_ID and the password row
                // uses LABEL_ID.
                short label = (i == ITEM_ACCOUNT) ?
                        INPUT_FIELD_ID :
                        LABEL_ID;

                ScriptResourceApi.drawImage(label, x, y + (h - ScriptResourceApi.getImageHeight(label, 0)) / 2, 0);
                TipDialog.drawCenteredText(x + ScriptResourceApi.getImageWidth(INPUT_FIELD_ID, 0) + 4, y, w, h,
                        i == ITEM_ACCOUNT ? account : (password.length() == 0 ? "" : "******"), selectedIndex == i);
                drawnCount++;
            } else if (i == ITEM_REMEMBER) {
                TipDialog.drawTipIcon(x, y + h - ScriptResourceApi.getImageHeight(1656, 0), rememberPassword);
                ScriptResourceApi.drawImage(BUTTON_ID, x + w - buttonWidth, y, 0);
                if (selectedIndex == i) {
                    // The selection frame extends 6 pixels beyond the item on each side.
                    TipDialog.drawPanel(3, x - 6, y - 6, w + 12, h + 12);
                }
            }
        }

    }

    public static String getPlatformOrder() {
        return platformOrder;
    }

    public static String getUsername() {
        return username;
    }

    public static String getSerial() {
        return serial;
    }

    public static String getRechargeMoney() {
        return rechargeMoney;
    }

    public static int getBalance() {
        return balance;
    }

    public static String getMerchantOrder() {
        return merchantOrder;
    }

    public static int getChannelId() {
        return channelId;
    }


    public static void submitRecharge() {
        // Joins the six recharge fields into one query string and queues it through Account.
        Account.enqueue(12, "asset/charge/jifeng.action?" +
                "username=" + username +
                "&myp_Order=" + merchantOrder +
                "&p_Order=" + platformOrder +
                "&p_serial=" + serial +
                "&balance=" + balance +
                "&rechargemoney=" + rechargeMoney
        );
    }

    public static void openCharge() {
        NotifyApi.release();
    }


}
