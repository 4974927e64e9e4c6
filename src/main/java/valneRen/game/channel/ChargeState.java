/*
 * Runs two recharge screens: a card-product list whose confirmation builds a serial and queues an
 * order request, and a channel info form with account and password fields. Each screen is built by
 * a show method, which rebuilds its widgets in ItemGroups, ListManager or PanelManager and stores
 * sizes in static fields. It is then driven each frame by an update method, which returns -1 to
 * stay and other codes to leave or act, and painted by a draw method. Draw methods read
 * contentWidth, contentHeight and infoHeight as the show methods left them, so the matching show
 * call must come first. Product data comes from MyCardChannel and channel data from Recharge.
 */
package valneRen.game.channel;

import scriptAPI.api.ScriptGraphics;
import scriptAPI.api.ScriptMath;
import scriptAPI.api.ScriptResourceApi;
import scriptAPI.api.ScriptSystem;
import scriptAPI.api.ScriptUtil;
import valneRen.data.TextLoader;
import valneRen.game.BattleScreen;
import valneRen.game.TipDialog;
import valneRen.game.Recharge;
import valneRen.game.comUI.CommandBuffer;
import valneRen.game.comUI.ItemGroups;
import valneRen.game.comUI.ListManager;
import valneRen.game.comUI.PanelManager;
import valneRen.game.comUI.RollField;
import valneRen.net.Account;

public class ChargeState {
    /**
     * Focus of the card list screen: 0 while the list holds focus, 1 while the button group does;
     * updateCardList switches it and drawCardList uses it to pick what is highlighted.
     */
    public static byte listState;
    public static boolean cardPending;
    public static int selectedIndex;
    public static short channelIndex;
    public static int infoHeight;
    /**
     * Focus of the info screen: 0 while the scrolling info panel takes input, 1 while the field
     * and button group does.
     */
    public static byte infoState;
    /**
     * Lookup for randomSerial: a drawn value indexes this table, and only indices 26 to 35 give a
     * digit character.
     */
    static String[] digitTable = new String[]{"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "0", "1", "2", "3", "4", "5", "6", "7", "8", "9"};
    /**
     * Unit sizes below scale with the screen; at 240x320 both unitX and unitY come to 5.
     */
    static int screenWidth = ScriptUtil.getScreenWidth();
    static int screenHeight = ScriptUtil.getScreenHeight();
    static int contentWidth = TipDialog.panelWidth - 10;
    static int unitX = screenWidth * 5 / 240;
    static int unitY = screenHeight * 5 / 320;
    static int contentHeight;
    static int lineHeight = TipDialog.getFrameWidth(8);
    static int fontHeight = ScriptGraphics.getLineHeight();
    static int buttonWidth = unitX * 2 + 40;
    static int wideButtonWidth = unitX * 2 + 60;
    public static boolean loaded = false;

    // Parses the numbers between delimiters into bytes and builds a string from them.
    public static String parseDelimited(String text, String delimiter) {
        int index = 0;
        int count = 0;

        for(int pos = 0; pos < text.length(); ++pos) {
            if (delimiter.equals(text.substring(pos, pos + 1))) {
                ++count;
            }
        }

        byte[] bytes = new byte[count + 1];
        int start = 0;

        int value;
        String part;
        for(int pos = 0; pos < text.length(); ++pos) {
            if (delimiter.equals(text.substring(pos, pos + 1))) {
                // The first segment starts at index 0; later segments start on the previous
                // delimiter, so start is moved one past it.
                if (start == 0) {
                    part = text.substring(start, pos);
                } else {
                    ++start;
                    part = text.substring(start, pos);
                }

                value = ScriptUtil.parseIntSafe(part);
                // The parsed int is narrowed to a byte, keeping only its low 8 bits.
                bytes[index] = (byte)value;
                ++index;
                start = pos;
            }
        }

        part = new String(bytes);
        System.out.println(part);
        return part;
    }

    /**
     * Rebuilds the card list screen from MyCardChannel.selectedNames, one row per name, plus a
     * single button in the bottom-right corner, and puts focus on the list.
     */
    public static void showCardList() {
        String[] commands = new String[]{""};
        contentWidth = TipDialog.panelWidth - 15;
        contentHeight = TipDialog.bottomY - 15 - lineHeight - fontHeight;
        // The group and list are removed before being added again, so repeated calls do not stack
        // duplicate widgets.
        ItemGroups.removeGroup("remycardchargelist", true);
        CommandBuffer.addCommandWithText(commands[0], 8, 2547, 2547, "", buttonWidth);
        if (ItemGroups.addGroup("remycardchargelist") == 0) {
            ItemGroups.addPositionedItem("remycardchargelist", commands[0], TipDialog.panelX + TipDialog.panelWidth - 5 - buttonWidth, TipDialog.panelY + TipDialog.panelHeight - 5 - lineHeight);
        }

        ListManager.removeList("remycardchargelist");
        // Rows are twice the font height but at least 50 pixels: a 20-pixel font gives 40, raised
        // to 50; a 30-pixel font gives 60.
        int itemHeight = fontHeight * 2;
        if (itemHeight < 50) {
            itemHeight = 50;
        }

        int result = ListManager.addList("remycardchargelist", new short[]{(short)(TipDialog.panelX + 5), (short)(TipDialog.closeButtonY + 5 + fontHeight), (short)contentWidth, (short)contentHeight});
        if (result == 0 && MyCardChannel.selectedNames != null) {
            for(int item = 0; item < MyCardChannel.selectedNames.length; ++item) {
                ListManager.appendItem("remycardchargelist", itemHeight);
            }
        }

        listState = 0;
    }

    /**
     * Lays out the info screen for channel index: a scrolling panel with the channel image and
     * description on top, two input fields below it, and two buttons at the bottom. It also clears
     * the previously entered value, account and password.
     */
    public static void showChargeInfo(int index) {
        channelIndex = (short)index;
        contentWidth = TipDialog.panelWidth - 10;
        contentHeight = TipDialog.bottomY - 15 - lineHeight;
        String[] commands = new String[]{"", "", "", ""};
        int labelWidth = ScriptGraphics.getTextWidth(TextLoader.getText(1367, "", (String[][])null) + "");
        int fieldWidth = contentWidth - 25 - labelWidth;
        int titleWidth = ScriptGraphics.getTextWidth(TextLoader.getText(1730, "", (String[][])null)) + 10;
        int imageHeight = ScriptGraphics.getImageHeight(Recharge.channelRes[channelIndex]);
        if (imageHeight <= 0) {
            imageHeight = 48;
        }

        // The info panel wants the wrapped description plus the icon height plus 5 pixels.
        int textHeight = TipDialog.getTextHeight(Recharge.channelDec[channelIndex], contentWidth - 15);
        int iconHeight = ScriptResourceApi.getImageHeight(imageHeight, 0);
        infoHeight = textHeight + iconHeight + 5;
        int remaining = contentHeight - infoHeight;
        int rowGap;
        // The space under the panel is kept at 85 pixels or more by shrinking the panel. Example:
        // contentHeight 300 and infoHeight 240 leave 60, so remaining becomes 85 and infoHeight
        // 215.
        if (remaining < 85) {
            remaining = 85;
            infoHeight = contentHeight - 85;
        }

        PanelManager.removePanel("chargeInfo");
        PanelManager.addPanel("chargeInfo", new short[]{(short)(TipDialog.panelX + 10), (short)(TipDialog.closeButtonY + 10), (short)(contentWidth - 15), (short)infoHeight});
        // The scroll range is the full text and icon height, so the panel can scroll when
        // infoHeight was cut above.
        PanelManager.setRange("chargeInfo", contentWidth - 15, textHeight + iconHeight + 10);
        remaining -= 75;
        // Of the space under the panel, 75 pixels go to the two 25-pixel field rows and the button
        // row, 10 to margins, and the rest is split into four gaps. Example: remaining 150 gives
        // (75 - 10) / 4 = 16. drawChargeInfo repeats this formula to put its labels beside these
        // fields.
        rowGap = (remaining - 5 - 5) / 4;
        int frameHeight = TipDialog.getFrameWidth(11);
        ItemGroups.removeGroup("chargeInfo", true);
        CommandBuffer.addCommandWithText(commands[0], 24, -1, -1, "", fieldWidth);
        CommandBuffer.addCommandWithText(commands[1], 24, -1, -1, "", fieldWidth);
        CommandBuffer.addCommandWithText(commands[2], 8, 3076, 3076, "", buttonWidth);
        CommandBuffer.addCommandWithText(commands[3], 8, 2547, 2547, "", buttonWidth);
        if (ItemGroups.addGroup("chargeInfo") == 0) {
            int fieldX = TipDialog.panelX + 5 + 5 + 5;
            int fieldY = TipDialog.closeButtonY + 5 + infoHeight + 5 + rowGap;
            // Each field is centred in a 25-pixel row, offset by half the difference between 25
            // and the frame height.
            ItemGroups.addPositionedItem("chargeInfo", commands[0], fieldX + labelWidth, fieldY + (25 - frameHeight) / 2);
            ItemGroups.addPositionedItem("chargeInfo", commands[1], fieldX + labelWidth, fieldY + rowGap + 25 + (25 - frameHeight) / 2);
            int buttonY = TipDialog.panelHeight + TipDialog.panelY - 10 - lineHeight * 2;
            ItemGroups.addPositionedItem("chargeInfo", commands[2], TipDialog.panelX + 5, buttonY + 5 + lineHeight);
            ItemGroups.addPositionedItem("chargeInfo", commands[3], TipDialog.panelX + TipDialog.panelWidth - 5 - buttonWidth, buttonY + 5 + lineHeight);
        }

        Recharge.chargeValue = "";
        Recharge.chargeAccount = "";
        Recharge.chargePassword = "";
        Recharge.chargeValueInt = 0;
        infoState = 1;
    }

    /**
     * Builds a serial of the given length plus suffix and queues an order-serial request, with
     * request code 13, carrying the session and serial. When Recharge.channelPassage exists, the
     * request also carries the type id of the currently selected channel. Recharge.order is
     * cleared, and a tip is shown while the request is pending.
     */
    public static void submitOrder(int length, String suffix) {
        String serial = randomSerial(length) + suffix;
        String url = "asset/charge/order-serial.action?session=" + Account.getFirstData() + "&serial=" + serial;
        ScriptUtil.print("" + url);
        if (Recharge.channelPassage != null) {
            url = "asset/charge/order-serial.action?session=" + Account.getFirstData() + "&typeId=" + Recharge.channelId[Recharge.ChargeList_Sel] + "&serial=" + serial;
        }

        Account.enqueue(13, url);
        Recharge.order = null;
        TipDialog.showTipAndActivate(TextLoader.getText(1746, "", (String[][])null));
    }

    /**
     * Per-frame update of the card list. It returns -1 to stay on the screen and 0 when the button
     * group is confirmed. Input is read only while no press delay is running (state 0); a finished
     * delay (state 2) or a confirmation in the same frame then triggers the action below.
     */
    public static int updateCardList() {
        boolean confirmed = false;
        short listMode = 3;
        byte buttonMode = 0;
        int tipState = TipDialog.getPressDelayState();
        if (tipState == 0) {
            // Input 1 on the group's first button hands focus back to the list.
            if (listState == 1 && ItemGroups.getSelectedIndex("remycardchargelist") == 0 && ScriptSystem.hasState(1)) {
                listState = 0;
                ScriptSystem.resetCounters();
            }

            // Input 262144 moves focus to the buttons and starts the press delay. When that delay
            // reaches state 2, the block below returns 0 because listState is then 1.
            if (ScriptSystem.hasState(262144)) {
                listState = 1;
                TipDialog.startPressDelay();
                ScriptSystem.resetCounters();
                return -1;
            }

            // The group gets mode 3 while it holds focus and 2 otherwise. A result ending in "2"
            // counts as a confirmation; one ending in "1" moves focus to the buttons.
            String selection = ItemGroups.moveSelection("remycardchargelist", listState == 1 ? 3 : 2);
            if (selection.endsWith("2")) {
                confirmed = true;
                ScriptSystem.resetCounters();
            } else if (selection.endsWith("1")) {
                listState = 1;
                ScriptSystem.resetCounters();
                return -1;
            }

            // An empty list cannot hold focus, so it passes straight to the buttons.
            if (ListManager.getItemCount("remycardchargelist") <= 0 && listState == 0) {
                listState = 1;
            } else {
                buttonMode = 2;
                int input = ListManager.updateInput("remycardchargelist", listState != 0 ? buttonMode : listMode);
                // The list reports its item count when the cursor leaves past the last row, a
                // value of -100 or less to keep list focus, and 10000 or more for a confirmed row.
                if (input == ListManager.getItemCount("remycardchargelist") && listState == 0) {
                    listState = 1;
                    ScriptSystem.resetCounters();
                } else if (input <= -100) {
                    listState = 0;
                } else if (input >= 10000) {
                    listState = 0;
                    confirmed = true;
                }
            }
        }

        if (tipState == 2 || confirmed) {
            if (listState == 0) {
                // The cursor picks the product row. Passage 3402 orders with a 16-character serial
                // and 3403 with a 20-character one; other passages submit nothing.
                selectedIndex = ListManager.getCursor("remycardchargelist");
                if (Recharge.channelPassage[Recharge.ChargeList_Sel] == 3402) {
                    ScriptUtil.print("" + MyCardChannel.selectedDescriptions[selectedIndex]);
                    submitOrder(16, "");
                } else if (Recharge.channelPassage[Recharge.ChargeList_Sel] == 3403) {
                    ScriptUtil.print("" + MyCardChannel.selectedDescriptions[selectedIndex]);
                    submitOrder(20, "");
                }
            } else if (listState == 1) {
                return 0;
            }

            // RollField is destroyed after any action from this block that does not return 0.
            RollField.destroy();
        }

        return -1;
    }

    /**
     * Draws ScriptMath.absolute(36) until length draws have fallen inside digitTable and joins the
     * entries they index. Every in-range draw counts toward length, whatever its entry holds.
     */
    public static String randomSerial(int length) {
        String serial = "";
        int count = 0;

        while (count < length) {
            int value = ScriptMath.absolute(36);
            if (value >= 0 && value < digitTable.length) {
                serial = serial + digitTable[value];
                ++count;
            }
        }

        return serial;
    }

    /**
     * Draws the card list screen: a notice, the button group, a header image, then either an empty
     * frame or the visible rows clipped to the list area, followed by the scroll bar and tip bar.
     */
    public static void drawCardList() {
        BattleScreen.showNoticeById((short)3290);
        ItemGroups.drawGroup("remycardchargelist", listState == 1, true);
        ScriptResourceApi.drawImage(3294, TipDialog.panelX + 5, TipDialog.closeButtonY + 5, 0);
        short listX = ListManager.getStats("remycardchargelist")[0];
        short listY = ListManager.getStats("remycardchargelist")[1];
        short listWidth = ListManager.getStats("remycardchargelist")[2];
        short listHeight = ListManager.getStats("remycardchargelist")[3];
        if (ListManager.getItemCount("remycardchargelist") <= 0) {
            TipDialog.drawPanel(5, listX, listY, listWidth, listHeight);
        } else {
            ListManager.drawList("remycardchargelist", listX + listWidth, listY, listHeight);
            // Row height is the total content height (stat 5) divided by the row count, minus 3
            // pixels of spacing; stat 4 is the scroll offset.
            int itemHeight = ListManager.getStats("remycardchargelist")[5] / ListManager.getItemCount("remycardchargelist") - 3;
            short scrollOffset = ListManager.getStats("remycardchargelist")[4];
            int[] clip = ScriptGraphics.getClip();
            ScriptGraphics.setClip(listX, listY - 3, listWidth, listHeight);

            for(int item = 0; item < ListManager.getItemCount("remycardchargelist"); ++item) {
                int offset = ListManager.itemOffset("remycardchargelist", item);
                // A row is drawn only if part of it lies inside the viewport. Example: offset 120,
                // height 47, scroll 100, list height 200 gives 67 > 0 and 20 <= 200, so the row is
                // drawn.
                if (offset + itemHeight - scrollOffset > 0 && offset - scrollOffset <= listHeight) {
                    boolean selected = ListManager.getCursor("remycardchargelist") == item && listState == 0;
                    TipDialog.drawPanel(5, listX, listY + offset - scrollOffset, listWidth, itemHeight);
                    int itemY = listY - scrollOffset + offset;
                    // Passage 3402 rows show description, name, and service id with price; 3403
                    // rows show description and price. Text starts a third of the spare row height
                    // down.
                    if (Recharge.channelPassage[Recharge.ChargeList_Sel] == 3402) {
                        TipDialog.drawTextAt(MyCardChannel.selectedDescriptions[item], 10 + listX + 0, itemY + (itemHeight - fontHeight * 2) / 3, 0, 8321219);
                        TipDialog.drawTextAt(MyCardChannel.selectedNames[item], 10 + listX + 0, itemY + (itemHeight - fontHeight * 2) / 3 + fontHeight + 1, 0, 8321219);
                        TipDialog.drawTextAt("(price：" + MyCardChannel.selectedServiceIds[item] + "" + MyCardChannel.selectedPrices[item] + ")", 0 + listX + 12 + 100, itemY + (itemHeight - fontHeight * 2) / 3 + fontHeight + 1, 0, 8321219);
                    } else if (Recharge.channelPassage[Recharge.ChargeList_Sel] == 3403) {
                        TipDialog.drawTextAt(MyCardChannel.selectedDescriptions[item], 10 + listX + 0, itemY + (itemHeight - fontHeight * 2) / 3, 0, 8321219);
                        TipDialog.drawTextAt("" + MyCardChannel.selectedPrices[item], 0 + listX + 12, itemY + (itemHeight - fontHeight * 2) / 3 + fontHeight + 1, 0, 8321219);
                    }

                    if (selected) {
                        // The highlight frame extends 2 to 3 pixels past the row on each side, and
                        // is drawn only while the list holds focus.
                        TipDialog.drawPanel(3, listX - 2, offset + listY - 3 - scrollOffset, listWidth + 4, itemHeight + 6);
                    }
                }
            }

            // The saved clip is restored, so the bar and tip drawing after it are not cut to the
            // list area.
            ScriptGraphics.setClip(clip[0], clip[1], clip[2], clip[3]);
            TipDialog.drawCenteredText(listX - 3, listY, 10, listWidth + 10, "", false);
            BattleScreen.drawTipBar();
        }

    }

    /**
     * Per-frame update of the info form. It returns -1 to stay, 2 when button index 2 is
     * confirmed, and 0 when button index 3 is confirmed, after clearing the edit labels.
     */
    public static int updateChargeInfo() {
        short chargeResult = 2;
        // Text from the edit labels opened below is copied into Recharge each frame when it is
        // non-empty and differs from what is stored.
        String label = ScriptSystem.getLabel("chargeaccount");
        if (!label.equals("") && !label.equals(Recharge.chargeAccount)) {
            Recharge.chargeAccount = label;
        }

        label = ScriptSystem.getLabel("chargepass");
        if (!label.equals("") && !label.equals(Recharge.chargePassword)) {
            Recharge.chargePassword = label;
        }

        // The panel takes mode 3 only while it has focus. Focus moves to the group when the panel
        // reports 2 or when rect value 3 reaches rect value 7.
        int panelResult = PanelManager.handlePanelInput("chargeInfo", infoState == 0 ? 3 : 2);
        if (panelResult == 2 || PanelManager.getPanelRect("chargeInfo")[3] >= PanelManager.getPanelRect("chargeInfo")[7]) {
            infoState = 1;
            if (panelResult == 2) {
                ScriptSystem.resetCounters();
            }
        }

        // Inputs 131072 and 262144 jump straight to the items named chargeInfo_charge and
        // chargeInfo_game, starting the press delay.
        if (ScriptSystem.hasState(131072)) {
            infoState = 1;
            TipDialog.startPressDelay();
            ItemGroups.selectItem("chargeInfo", "chargeInfo_charge");
            ScriptSystem.resetCounters();
        } else if (ScriptSystem.hasState(262144)) {
            infoState = 1;
            TipDialog.startPressDelay();
            ItemGroups.selectItem("chargeInfo", "chargeInfo_game");
            ScriptSystem.resetCounters();
        }

        // Input 1 on the first field hands focus back to the scrolling panel.
        if (infoState == 1 && ItemGroups.getSelectedIndex("chargeInfo") == 0) {
            if (ScriptSystem.hasState(1)) {
                infoState = 0;
                ScriptSystem.resetCounters();
            } else if (ScriptSystem.hasFlag(1)) {
                ScriptSystem.resetCounters();
            }
        }

        String selection = ItemGroups.moveSelection("chargeInfo", infoState == 1 ? 3 : 2);
        if (selection.endsWith("2")) {
            byte selected = ItemGroups.getSelectedIndex("chargeInfo");
            // Confirming a field opens an edit label seeded with the current value, limited to 50
            // characters; its text is read back at the top of later frames.
            if (selected == 0) {
                ScriptSystem.createLabel("chargeaccount", TextLoader.getText(1744, "", (String[][])null), Recharge.chargeAccount, 0, 0, 50, 0, false);
            } else if (selected == 1) {
                ScriptSystem.createLabel("chargepass", TextLoader.getText(1742, "", (String[][])null), Recharge.chargePassword, 0, 0, 50, 0, false);
            } else {
                if (selected == 2) {
                    return chargeResult;
                }

                if (selected == 3) {
                    ScriptSystem.clearLabels();
                    return 0;
                }
            }
        } else if (selection.equals("1")) {
            infoState = 1;
        }

        return -1;
    }

    /**
     * Draws the info form: a background frame, the widget group, the scrolling image, name and
     * description clipped to the panel, then the labels and current values beside the two fields.
     */
    public static void drawChargeInfo() {
        BattleScreen.showNoticeById((short)3075);
        TipDialog.drawPanel(5, TipDialog.panelX + 5, TipDialog.closeButtonY + 5, contentWidth, contentHeight);
        ItemGroups.drawGroup("chargeInfo", infoState == 1, true);
        int infoX = TipDialog.panelX + 10;
        int infoY = TipDialog.closeButtonY + 5;
        PanelManager.showPanel("chargeInfo", infoX + contentWidth - 15, infoY + 2, infoHeight - 7);
        int[] clip = ScriptGraphics.getClip();
        ScriptGraphics.setClip(infoX, infoY + 5, contentWidth - 10, infoHeight - 5);
        // Rect value 5 is the panel's scroll offset, subtracted from every y inside the clip so
        // the content moves as the panel scrolls.
        short scrollOffset = PanelManager.getPanelRect("chargeInfo")[5];
        int[] imageSize = Recharge.drawChannelImage(channelIndex, infoX, infoY + 5 - scrollOffset);
        int imageWidth = imageSize[0];
        int imageHeight = imageSize[1];
        // The channel name sits to the right of the image, with its baseline aligned to the image
        // bottom.
        TipDialog.drawTextAt(Recharge.channelName[channelIndex], infoX + 5 + imageWidth, infoY + 5 + imageHeight - fontHeight - scrollOffset, 0, 8321219);
        ScriptGraphics.setColor(3328089);
        ScriptGraphics.getWrappedTextHeight(Recharge.channelDec[channelIndex], infoX, infoY + 5 + imageHeight - scrollOffset, infoX, infoY + 5, contentWidth - 10, infoHeight - 5);
        ScriptGraphics.setClip(clip[0], clip[1], clip[2], clip[3]);
        TipDialog.drawCenteredText(infoX, infoY + infoHeight, 10, contentWidth - 10, "", false);
        // The value stored under chargeInfo_password is passed as the draw mode for both the
        // account and password values.
        int inputMode = CommandBuffer.getValue("chargeInfo_password");
        // Same gap formula as showChargeInfo, written from contentHeight and infoHeight, so the
        // labels line up with the fields placed there.
        int rowGap = (contentHeight - 75 - infoHeight - 10) / 4;
        int rowY = infoY + (infoHeight + rowGap + 5);
        int fieldX = ItemGroups.getItemX("chargeInfo", "chargeInfo_account");
        TipDialog.drawTextAt(TextLoader.getText(1773, "", (String[][])null), infoX + 10, rowY + (25 - fontHeight) / 2, 0, 13421772);
        TipDialog.drawTruncatedText(Recharge.chargeAccount, fieldX + 5, rowY + (25 - fontHeight) / 2, inputMode, 16711680);
        rowY += rowGap + 25;
        fieldX = ItemGroups.getItemX("chargeInfo", "chargeInfo_password");
        TipDialog.drawTextAt(TextLoader.getText(1367, "", (String[][])null) + "", infoX + 10, rowY + (25 - fontHeight) / 2, 0, 13421772);
        TipDialog.drawTruncatedText(Recharge.chargePassword, fieldX + 5, rowY + (25 - fontHeight) / 2, inputMode, 16711680);
    }

    /**
     * Checks that the account and then the password are non-empty, showing a tip for the first one
     * that is missing. Only when both are set does it set Recharge.status to 2 and show a tip
     * built from the two values.
     */
    public static void submitCharge() {
        if (Recharge.chargeAccount.equals("")) {
            TipDialog.showTip("");
        } else if (Recharge.chargePassword.equals("")) {
            TipDialog.showTip("");
        } else {
            Recharge.status = 2;
            TipDialog.showTipWithType("" + Recharge.chargeAccount + "" + Recharge.chargePassword, 0);
        }

    }
}
