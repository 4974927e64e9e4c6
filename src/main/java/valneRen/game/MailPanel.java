package valneRen.game;
import valneRen.game.comUI.RollField;

public class MailPanel {
    static byte pageState;
    static byte subState;
    static byte detailOpen;
    static byte lastPage;
    static final String MENU_NAME = "menu";
    static short rowHeight;
    static final String ALL_NAME = "all";
    static byte mode;
    static final String DOC_KEY = "doc";
    static short[] docRect;
    static short[] docListRect;
    static short[] docTitleRect;
    static short[] docBodyRect;
    static byte docState;
    static final String MAIL_KEY = "mail";
    static short[] mailListRect;
    static short[] mailTitleRect;
    static short[] mailBodyRect;
    static byte mailState;
    static boolean mailLoaded;
    static byte mailTab;
    static byte fieldIndex;
    static short[] choiceBoundsA;
    static short[] choiceBoundsB;
    static short[] boundsD;
    static short[] choiceBoundsC;
    static short[] readRect;
    static int mailCount;
    static long[] mailSenderIds;
    static String[] mailSenders;
    static byte[] mailFlags;
    static long[] mailTimes;
    static long[] mailItemIds;
    static byte[] mailTypes;
    static long[] attachmentIds;
    static byte readState;
    static byte replyState;
    static String[] mailTitles;
    static String[][] mailLines;
    static int pageIndex;
    static int pageCount;
    static String senderName;
    static String readTitle;
    static String readContent;
    static boolean readLoaded;
    static byte attachmentState;
    static byte[][] attachmentTypes;
    static byte[][] attachmentFlags;
    static String[][] attachmentNames;
    static String[][] attachmentCounts;
    static long[][] attachmentItemIds;
    static short[] receiverFieldRect;
    static short[] titleFieldRect;
    static short[] contentFieldRect;
    static boolean flagOpened;
    public static String[] contactNames;
    public static byte[] contactStatus;
    public static byte[] contactLevels;
    public static String[] contactInfo;
    static long[] contactIds;
    static short[] contactRect;
    public static boolean contactsLoading;
    public static byte contactFocus;
    static final String NO_TEXT = "";
    static short[] firstTabRect;
    static short[] secondTabRect;
    static short[] thirdTabRect;
    static short[] fourthTabRect;
    static byte selectedTab;
    static int[] tabCounts;
    static int tabOffset;
    static int tabScroll;
    static short[] systemListRect;
    static short[] systemBodyRect;
    static final short ROW_NONE = 0;
    static final short ROW_INVALID = -1;
    static final short ROW_BAD = -2;
    static long[] mailIds;
    static byte battleState;
    static int battleCount;
    static long battleId;
    static short[] battleListRect;
    static short[] battleTitleRect;
    static short[] battleBodyRect;
    static short[] battleButtonRect;
    static byte battleTab;
    static byte battlePage;
    static byte battleMode;
    static final byte VIEW_0 = 0;
    static final byte VIEW_1 = 1;
    static final byte VIEW_2 = 2;
    static final byte VIEW_3 = 3;
    static final byte VIEW_4 = 4;
    static final String BATTLE_KEY = "battle";
    public static String reportTitle;
    public static byte reportType;
    public static byte reportResult;
    public static short[] reportRect;
    public static byte reportState;
    public static byte reportPage;
    static boolean reportLoaded;
    static String reportText;
    static short[] reportListRect;
    static short[] reportTitleRect;
    static short[] reportBodyRect;
    static boolean detailLoaded;
    static short[] detailRect;
    static String detailTitle;
    static byte detailState;
    static String detailText;
    static short[] detailListRect;
    static short[] okRect;
    static short[] cancelRect;
    static short[] backRect;
    static short[] closeRect;
    static short[] submitRect;
    static boolean submitting;
    static int submitCount;
    static boolean confirmShown;
    static int[][] cellPositions;
    static short[] headerRect;
    public static final byte TYPE_0 = 0;
    public static final byte TYPE_1 = 1;
    public static final byte TYPE_2 = 2;
    public static final byte TYPE_3 = 3;
    public static final byte TYPE_4 = 4;
    public static final byte ACTION_50 = 50;
    public static final byte ACTION_51 = 51;
    public static final byte ACTION_64 = 64;
    public static final byte ACTION_80 = 80;
    static final int ROW_LIMIT = 50;
    static long[][] groupIds;
    static byte[][] groupFlags;
    static String[] groupNames;
    static long[][] groupMemberIds;
    static String[][] groupMemberNames;
    static String[][] groupTitles;
    static String[][] groupTexts;
    static long[][] groupTimes;
    static byte[][] groupStates;
    static boolean groupsLoaded;
    public static final short MAIL_KIND_1 = 1;
    public static final short MAIL_KIND_2 = 2;
    public static final short MAIL_KIND_3 = 3;
    public static final short MAIL_KIND_4 = 4;
    public static final short MAIL_KIND_5 = 5;
    public static final short MAIL_KIND_6 = 6;
    public static final short MAIL_KIND_7 = 7;
    public static final short MAIL_KIND_8 = 8;
    public static final short MAIL_KIND_9 = 9;
    public static final short MAIL_KIND_10 = 10;
    public static final short MAIL_KIND_11 = 11;
    public static short mailKind;
    static int scrollOffset;
    static int scrollLimit;
    static byte selectState;
    static byte selectIndex;
    public static short[] selectRect;
    public static int selectX;
    public static int selectY;
    static byte step;
    static final byte PHASE_0 = 0;
    static final byte PHASE_1 = 1;
    static final byte PHASE_2 = 2;
    public static final byte ACTION_16 = 16;
    public static final byte ACTION_17 = 17;
    public static final byte ACTION_18 = 18;
    public static final byte ACTION_19 = 19;
    public static final byte ACTION_32 = 32;
    public static final byte ACTION_33 = 33;
    public static final byte ACTION_34 = 34;
    public static final byte ACTION_48 = 48;
    public static final byte ACTION_49 = 49;
    static String[] optionNames;
    static int optionCount;
    static int popupX;
    static int popupY;
    static int popupWidth;
    static int popupHeight;
    static String[] hintLines;
    static int hintIndex;
    public static final short MAIL_KIND_12 = 12;
    static byte[] noticeFlags;
    static String[] noticeTitles;
    static String[] noticeTexts;
    static String[][] noticeLines;
    static String[][] noticeLinks;
    static int[] noticeIds;
    static short[][][] noticeRects;
    static int[] itemIds;
    static short[][][] itemRects;
    static short[][][] iconRects;
    static String[] itemNames;
    static String[][] itemDescriptions;
    static String[] itemCounts;
    static int itemCount;
    static byte itemState;
    static String itemTitle;
    static String itemText;
    static String[] rewardNames;
    static String[] rewardCounts;
    static int rewardCount;
    static short[][] rewardRects;
    static int rewardIndex;
    static short[][] buttonRects;
    static short[][] labelRects;
    static String promptText;
    static int frameCount;
    static short[] screenRect;
    static short[] titleBarRect;
    static short[] listArea;
    static short[] bottomBarRect;
    static short[] firstButtonRect;
    static short[] secondButtonRect;
    static final int SCR_W = scriptAPI.api.ScriptUtil.getScreenWidth();
    static final int SCR_H = scriptAPI.api.ScriptUtil.getScreenHeight();
    static final int TXT_H = scriptAPI.api.ScriptGraphics.getLineHeight();
    static final int MARGIN = Painter.heightOf(8);
    static int itemGap = SCR_W * 5 / 240;
    static int slotHeight = 0;
    static int panelWidth = 0;
    static int panelHeight = 0;
    static int buttonWidth = itemGap * 2 + 40;
    static int wideButtonWidth = itemGap * 2 + 60;
    static int adState = 0;
    static int snState = 1;
    static int drawState = 2;
    static int flState = 3;
    static int lsState = 4;
    static int oeState = 5;
    static int oaState = 6;
    static int cgState = 7;
    static final short[][] emptyLayout = {};
    static String receiverText = "";
    static String titleText = "";
    static String bodyText = "";
    static final String[] smNames = {valneRen.data.TextLoader.getText(2343, "", (String[][]) null),
            valneRen.data.TextLoader.getText(2343, "", (String[][]) null),
            valneRen.data.TextLoader.getText(2342, "", (String[][]) null),
            valneRen.data.TextLoader.getText(2341, "", (String[][]) null),
            valneRen.data.TextLoader.getText(2341, "", (String[][]) null),
            valneRen.data.TextLoader.getText(2340, "", (String[][]) null)};
    static final short[][] kindLayout = {};
    static boolean scrolling = false;
    static int scrollStep = 0;
    static final short[][] selectLayout = {};
    static final short[][] optionLayout = {};
    public static boolean needsReload = false;
    static long lastId = -1L;

    static void setupMailList() {
        int index = 0;
        valneRen.game.comUI.ListManager.removeList(MAIL_KEY);
        valneRen.game.comUI.ListManager.addList(MAIL_KEY,
                new short[]{listArea[0], (short) (listArea[1] + Painter.heightOf(12)), listArea[2], (short) (listArea[3] - Painter.heightOf(12))});
        mailIds = loadIds(32, 2);
        int length = mailIds.length;
        for (; index < length; index++) {
            valneRen.game.comUI.ListManager.appendItem(MAIL_KEY, rowHeight);
        }
    }

    static void layoutMailFields() {
        valneRen.game.comUI.ListManager.clearItems(MAIL_KEY);
        int fieldW = itemGap * 2 + 50;
        int entry0Y = Painter.heightOf(12);
        slotHeight = (listArea[3] - entry0Y - MARGIN * 2 - TXT_H * 3) / 6;
        int choiceGap = (listArea[2] - fieldW * 3) / 4;
        choiceBoundsA = new short[]{(short) (listArea[0] + choiceGap), (short) (listArea[1] + entry0Y + slotHeight), (short) fieldW, (short) MARGIN};
        choiceBoundsB = new short[]{(short) (listArea[0] + choiceGap * 2 + fieldW), (short) (listArea[1] + entry0Y + slotHeight), (short) fieldW, (short) MARGIN};
        choiceBoundsC = new short[]{(short) (choiceGap * 3 + listArea[0] + fieldW * 2), (short) (listArea[1] + entry0Y + slotHeight), (short) fieldW, (short) MARGIN};
        boundsD = new short[]{(short) ((SCR_W - fieldW) / 2), (short) (listArea[1] + listArea[3] - MARGIN - slotHeight), (short) fieldW, (short) MARGIN};
        panelWidth = listArea[2] * 4 / 5;
        panelHeight = listArea[3] - entry0Y - MARGIN * 2 - slotHeight * 4;
        int panelY = choiceBoundsC[1] + MARGIN;
        int panelTop = slotHeight + panelY;
        int halfW = panelWidth / 2;
        int labelW = scriptAPI.api.ScriptGraphics.getTextWidth(valneRen.data.TextLoader.getText(1660, "", (String[][]) null) + "");
        int startX = (SCR_W - labelW - halfW) / 2;
        int rowSpacing = (panelHeight - TXT_H * 3) / 4;
        receiverFieldRect = new short[]{(short) (startX + labelW), (short) (panelTop + rowSpacing), (short) halfW, (short) TXT_H};
        titleFieldRect = new short[]{(short) (startX + labelW), (short) (rowSpacing * 2 + panelTop + TXT_H), (short) halfW, (short) TXT_H};
        contentFieldRect = new short[]{(short) (labelW + startX), (short) (rowSpacing * 3 + panelTop + TXT_H * 2), (short) halfW, (short) TXT_H};
        mode = 0;
    }

    public static void requestRefresh() {
        flagOpened = true;
    }

    static int updateMail() {
        if (flagOpened) {
            flagOpened = false;
            mode = 4;
        }
        if (!scriptAPI.api.ScriptSystem.getLabel("receiver").equals(NO_TEXT)) {
            receiverText = scriptAPI.api.ScriptSystem.getLabel("receiver");
        }
        if (!scriptAPI.api.ScriptSystem.getLabel("title").equals(NO_TEXT)) {
            titleText = scriptAPI.api.ScriptSystem.getLabel("title");
        }
        if (!scriptAPI.api.ScriptSystem.getLabel("content").equals(NO_TEXT)) {
            bodyText = scriptAPI.api.ScriptSystem.getLabel("content");
        }
        if (receiverText.equals(valneRen.data.TextLoader.getText(1659, "", (String[][]) null))) {
            fieldIndex = 0;
            receiverText = NO_TEXT;
        } else {
            fieldIndex = 0;
        }
        short[][] layout = {};
        int action = (byte) ArmyCommands.navigate(mode, layout);
        int result;
        if (action == 7) {
            result = 1;
        } else {
            if (action >= 100) {
                action -= 100;
                mode = (byte) action;
                detailOpen = 0;
                onMailAction();
            } else if (action <= -100) {
                mode = (byte) (-action - 100);
                detailOpen = 0;
            } else if (action != -1) {
                mode = (byte) action;
            }
            result = -1;
        }
        return result;
    }

    static void drawMailFields() {
        Painter.drawButton(choiceBoundsA[0], choiceBoundsA[1], 8, choiceBoundsA[2], 2647, detailOpen == 0 && mode == 0);
        Painter.drawButton(choiceBoundsB[0], choiceBoundsB[1], 8, choiceBoundsB[2], 2637, detailOpen == 0 && mode == 1);
        Painter.drawButton(choiceBoundsC[0], choiceBoundsC[1], 8, choiceBoundsC[2], 2638, detailOpen == 0 && mode == 2);
        Painter.drawButton(boundsD[0], boundsD[1], 8, boundsD[2], 2601, detailOpen == 0 && mode == 6);
        Painter.drawFrame(5, (SCR_W - panelWidth) / 2, choiceBoundsC[1] + MARGIN + slotHeight, panelWidth, panelHeight);
        int fieldH = Painter.heightOf(11);
        String receiverLabel = valneRen.data.TextLoader.getText(1660, "", (String[][]) null) + "";
        String titleLabel = valneRen.data.TextLoader.getText(1661, "", (String[][]) null) + "";
        String contentLabel = valneRen.data.TextLoader.getText(170, "", (String[][]) null) + "";
        scriptAPI.api.ScriptGraphics.setFontSize(0, 12);
        // all labels start at the same x, taken from the receiver label's width
        Painter.drawString(receiverLabel, receiverFieldRect[0] - scriptAPI.api.ScriptGraphics.getTextWidth(receiverLabel), receiverFieldRect[1], 8321219, 0, 0);
        Painter.drawTextField(receiverFieldRect[0], receiverFieldRect[1] + (TXT_H - fieldH) / 2, 11, receiverFieldRect[2], receiverText, detailOpen == 0 && mode == 3);
        Painter.drawString(titleLabel, titleFieldRect[0] - scriptAPI.api.ScriptGraphics.getTextWidth(receiverLabel), titleFieldRect[1], 8321219, 0, 0);
        Painter.drawTextField(titleFieldRect[0], titleFieldRect[1] + (TXT_H - fieldH) / 2, 11, titleFieldRect[2], "", detailOpen == 0 && mode == 4);
        Painter.drawFieldText(titleText, titleFieldRect[0], titleFieldRect[1], titleFieldRect[2], detailOpen == 0 && mode == 4 ? 16711680 : 15204202);
        Painter.drawString(contentLabel, contentFieldRect[0] - scriptAPI.api.ScriptGraphics.getTextWidth(receiverLabel), contentFieldRect[1], 8321219, 0, 0);
        Painter.drawTextField(contentFieldRect[0], contentFieldRect[1] + (TXT_H - fieldH) / 2, 11, contentFieldRect[2], "", detailOpen == 0 && mode == 5);
        Painter.drawFieldText(bodyText, contentFieldRect[0], contentFieldRect[1], contentFieldRect[2], detailOpen == 0 && mode == 5 ? 16711680 : 15204202);
        scriptAPI.api.ScriptGraphics.restoreFont();
        if (mode >= 3 && mode <= 5 && detailOpen == 0) {
            Painter.drawFrame(3, contentFieldRect[0] - 4, receiverFieldRect[1] - 4 + (mode - 3) * (titleFieldRect[1] - receiverFieldRect[1]) + (TXT_H - fieldH) / 2, contentFieldRect[2] + 8, Painter.heightOf(11) + 8);
        }
    }

    public static void initContactPicker() {
        String[] buttons = {""};
        valneRen.game.comUI.ButtonGroup.prepare("choosemailer", true);
        valneRen.game.comUI.ButtonFactory.build(buttons[0], 8, 2547, 2547, "", buttonWidth);
        if (valneRen.game.comUI.ButtonGroup.getState("choosemailer") == 0) {
            valneRen.game.comUI.ButtonGroup.create("choosemailer", buttons[0], Painter.dialogX + Painter.dialogWidth - 5 - buttonWidth, Painter.dialogY + Painter.dialogHeight - 5 - MARGIN);
        }
        valneRen.game.comUI.ListManager.removeList("choosemailer");
        if (valneRen.game.comUI.ListManager.addList("choosemailer",
                new short[]{})
                == 0 && contactNames != null) {
            for (int index = 0; index < contactNames.length; index++) {
                valneRen.game.comUI.ListManager.appendItem("choosemailer", 30);
            }
        }
        contactFocus = 0;
    }

    public static int updateContactPicker() {
        int listKeys = 3;
        int state = Painter.pollDialog();
        if (state == 0) {
            if (contactFocus == 1) {
                byte focus = valneRen.game.comUI.ButtonGroup.getFocus("choosemailer");
                if ((scriptAPI.api.ScriptSystem.isKeyPressed(1) || scriptAPI.api.ScriptSystem.isKeyReleased(1)) && focus == 0) {
                    contactFocus = 0;
                    scriptAPI.api.ScriptSystem.clearKeys();
                }
            }
            if (scriptAPI.api.ScriptSystem.isKeyPressed(262144)) {
                contactFocus = 1;
                Painter.click();
                valneRen.game.comUI.ButtonGroup.setFocus("choosemailer", valneRen.game.comUI.ButtonGroup.getCount("choosemailer") - 1);
                scriptAPI.api.ScriptSystem.clearKeys();
            }
            String command = valneRen.game.comUI.ButtonGroup.update("choosemailer", contactFocus == 1 ? 3 : 2);
            if (command.endsWith("2")) {
                state = 2;
            } else if (command.endsWith("1")) {
                contactFocus = 1;
            }
            int result = valneRen.game.comUI.ListManager.updateList("choosemailer", contactFocus != 0 ? 2 : listKeys);
            if (valneRen.game.comUI.ListManager.getItemCount("choosemailer") <= 0 && contactFocus == 0) {
                contactFocus = 1;
            } else if (result == valneRen.game.comUI.ListManager.getItemCount("choosemailer") && contactFocus == 0) {
                contactFocus = 1;
                scriptAPI.api.ScriptSystem.clearKeys();
            } else if (result <= -100) {
                contactFocus = 0;
            } else if (result >= 10000) {
                contactFocus = 0;
                state = 2;
            }
        }
        if (state == 2) {
            if (contactFocus == 0) {
                return 1;
            }
            if (contactFocus == 1) {
                return 0;
            }
        }
        return -1;
    }

    public static void drawContactPicker() {
        TitleBar.draw((short) 2907);
        valneRen.game.comUI.ButtonGroup.draw("choosemailer", contactFocus == 1, false);
        short listX = valneRen.game.comUI.ListManager.getBounds("choosemailer")[0];
        short listY = valneRen.game.comUI.ListManager.getBounds("choosemailer")[1];
        short listW = valneRen.game.comUI.ListManager.getBounds("choosemailer")[2];
        short listH = valneRen.game.comUI.ListManager.getBounds("choosemailer")[3];
        if (valneRen.game.comUI.ListManager.getItemCount("choosemailer") > 0 && !contactsLoading) {
            valneRen.game.comUI.ListManager.drawScrollBar("choosemailer", listX + listW, listY, listH);
            int itemH = valneRen.game.comUI.ListManager.getBounds("choosemailer")[5] / valneRen.game.comUI.ListManager.getItemCount("choosemailer") - 3;
            short scroll = valneRen.game.comUI.ListManager.getBounds("choosemailer")[4];
            int[] clip = scriptAPI.api.ScriptGraphics.getClip();
            scriptAPI.api.ScriptGraphics.setClip(listX, listY - 3, listW, listH);
            for (int index = 0; index < valneRen.game.comUI.ListManager.getItemCount("choosemailer"); index++) {
                int itemY = valneRen.game.comUI.ListManager.getItemY("choosemailer", index);
                // only rows that are at least partly visible are drawn
                if (itemY + itemH - scroll > 0 && itemY - scroll <= listH) {
                    boolean selected = valneRen.game.comUI.ListManager.getSelectedIndex("choosemailer") == index && contactFocus == 0;
                    Painter.drawFrame(5, listX, listY + itemY - scroll, listW, itemH);
                    int rowY = listY - scroll + itemY;
                    String name = contactNames[index];
                    String info = contactInfo[index];
                    byte level = contactLevels[index];
                    String details = (contactStatus[index] == 0 ? valneRen.data.TextLoader.getText(222, "", (String[][]) null)
                            : valneRen.data.TextLoader.getText(221, "", (String[][]) null)) + " (" + info + " "
                            + valneRen.data.TextLoader.getText(2267, "",
                            new String[][]{{"", new StringBuilder().append("").append(level).toString()}})
                            + ")";
                    Painter.drawString(name, listX + 5, listY + itemY + (itemH - TXT_H) / 2 - scroll, 8321219, 0, 0);
                    Painter.drawString(details, scriptAPI.api.ScriptGraphics.getTextWidth(name) + (listX + 15) - 5, listY + itemY + (itemH - TXT_H) / 2 - scroll, 3381657, 0, 0);
                    if (selected) {
                        Painter.drawFrame(3, listX - 2, rowY - 3, listW + 4, itemH + 6);
                    }
                }
            }
            scriptAPI.api.ScriptGraphics.setClip(clip[0], clip[1], clip[2], clip[3]);
        } else {
            Painter.drawFrame(5, listX, listY, listW, listH);
            Painter.drawString(contactsLoading ? valneRen.data.TextLoader.getText(219, "", (String[][]) null)
                    : valneRen.data.TextLoader.getText(5, "", (String[][]) null), listX + 5, listY + 10,
                    8321219, 0, 0);
        }
    }

    static void layoutMailTabs() {
        rowHeight = (short) ((TXT_H + 2) * 2);
        if (rowHeight < 50) {
            rowHeight = 50;
        }
        valneRen.game.comUI.ListManager.removeList("");
        valneRen.game.comUI.ListManager.addList("",
                new short[]{listArea[0], (short) (listArea[1] + Painter.heightOf(12) + 10), listArea[2], (short) (listArea[3] - Painter.heightOf(12))});
        int tabW = itemGap * 2 + 40;
        int tabH = Painter.heightOf(12);
        int tabGap = 5;
        if (tabW * 4 + 15 > listArea[2]) {
            tabGap = 0;
        }
        if (tabW == 82) {
            tabW += 8;
        }
        firstTabRect = new short[]{(short) (listArea[0] + 5), listArea[1], (short) tabW, (short) tabH};
        secondTabRect = new short[]{(short) (listArea[0] + 5 + tabW + tabGap), listArea[1], (short) tabW, (short) tabH};
        thirdTabRect = new short[]{(short) (listArea[0] + 5 + (tabW + tabGap) * 2), listArea[1], (short) tabW, (short) tabH};
        fourthTabRect = new short[]{(short) ((tabGap + tabW) * 3 + (listArea[0] + 5)), listArea[1], (short) tabW, (short) tabH};
        mode = 0;
        selectedTab = -1;
    }

    static int updateMailTabs() {
        int listKeys = 3;
        byte previousTab = selectedTab;
        if (scriptAPI.api.ScriptSystem.isTouched(1, firstButtonRect[0], firstButtonRect[1], firstButtonRect[2], firstButtonRect[3])) {
            mode = 1;
            detailOpen = 0;
            Painter.click();
            scriptAPI.api.ScriptSystem.clearKeys();
        } else if (scriptAPI.api.ScriptSystem.isTouched(1, secondButtonRect[0], secondButtonRect[1], secondButtonRect[2], secondButtonRect[3])) {
            mode = 2;
            detailOpen = 0;
            Painter.click();
            scriptAPI.api.ScriptSystem.clearKeys();
        } else if (scriptAPI.api.ScriptSystem.isTouched(1, firstTabRect[0], firstTabRect[1], firstTabRect[2], firstTabRect[3])) {
            selectedTab = 0;
            scriptAPI.api.ScriptSystem.clearKeys();
        } else if (scriptAPI.api.ScriptSystem.isTouched(1, secondTabRect[0], secondTabRect[1], secondTabRect[2], secondTabRect[3])) {
            selectedTab = 1;
            scriptAPI.api.ScriptSystem.clearKeys();
        } else if (scriptAPI.api.ScriptSystem.isTouched(1, thirdTabRect[0], thirdTabRect[1], thirdTabRect[2], thirdTabRect[3])) {
            selectedTab = 2;
            scriptAPI.api.ScriptSystem.clearKeys();
        } else if (scriptAPI.api.ScriptSystem.isTouched(1, fourthTabRect[0], fourthTabRect[1], fourthTabRect[2], fourthTabRect[3])) {
            selectedTab = 3;
            scriptAPI.api.ScriptSystem.clearKeys();
        }
        // moving past the outer tabs switches to the neighbouring menu page
        if (scriptAPI.api.ScriptSystem.isKeyPressed(8)) {
            if (selectedTab < 3) {
                selectedTab++;
            } else if (selectedTab == 3) {
                valneRen.game.comUI.MenuTabs.switchTo("menu", 4);
                scriptAPI.api.ScriptSystem.clearKeys();
                return 1;
            }
        } else if (scriptAPI.api.ScriptSystem.isKeyPressed(4)) {
            if (selectedTab == 0) {
                valneRen.game.comUI.MenuTabs.switchTo("menu", 2);
                scriptAPI.api.ScriptSystem.clearKeys();
                return 1;
            }
            selectedTab--;
        }
        if (previousTab == selectedTab && selectedTab != -1) {
            if (mode != 0) {
                if (scriptAPI.api.ScriptSystem.isKeyPressed(2)) {
                    if (mode >= 2) {
                        return 1;
                    }
                    mode++;
                } else if (scriptAPI.api.ScriptSystem.isKeyPressed(65536)) {
                    openSelectedMail();
                } else if (scriptAPI.api.ScriptSystem.isKeyPressed(1)) {
                    mode--;
                }
                scriptAPI.api.ScriptSystem.resetKeys();
            }
            int result = valneRen.game.comUI.ListManager.updateList("", detailOpen != 0 || mode != 0 ? 2 : listKeys);
            if (result >= 10000) {
                int row = result - 10000;
                openSelectedMail();
            } else if (result <= -100) {
                int row = -result - 100;
                detailOpen = 0;
                mode = 0;
            } else if (result == valneRen.game.comUI.ListManager.getItemCount("") && mode == 0) {
                mode = 1;
            }
        } else {
            if (selectedTab != 0 && selectedTab != -1) {
                if (selectedTab == 1) {
                    openSecondTab();
                } else if (selectedTab == 2) {
                    openThirdTab();
                } else if (selectedTab == 3) {
                    openFourthTab();
                }
            } else {
                selectedTab = 0;
                openFirstTab();
            }
            RollField.destroy();
            mode = 0;
            detailOpen = 0;
        }
        return -1;
    }
}
