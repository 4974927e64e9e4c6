package valneRen.game;

import scriptAPI.api.DataStore;
import scriptAPI.api.ScriptGraphics;
import scriptAPI.api.ScriptSystem;
import scriptAPI.api.ScriptUtil;
import valneRen.data.PageData3;
import valneRen.data.PageDataStore;
import valneRen.data.SlotTable;
import valneRen.data.TextLoader;
import valneRen.game.comUI.CommandBuffer;
import valneRen.game.comUI.ItemGroups;
import valneRen.game.comUI.ListManager;
import valneRen.game.comUI.PanelManager;

// This part covers the coordinate input dialog, the page data loading and the hurdle info window.
public class ExpeditionPage {
    static short[] panelRect;

    static short[] hurdleRect;

    static int inputMode;

    static int pointX;

    static int flag;

    static final int MODE_ZERO = 0;

    static final int LINE_GAP = 12;

    static boolean loaded;

    static byte attackMode;

    static int actionType;

    static int dialogHeight;

    static int dialogX;

    static int dialogY;

    public static byte hurdleState;

    // Largest coordinates accepted by the coordinate input dialog.
    public static int expedStatusA;

    /**
     * Largest Y accepted by the coordinate input dialog, paired with expedStatusA for X.
     */
    public static int expedStatusB;

    public static byte pageType;

    public static short[] pageSizes;

    public static long[] pageIds;

    public static int pageParamA;

    public static int pageParamB;

    public static int pageParamC;

    static int showStartY;

    static int screenWidth = ScriptUtil.getScreenWidth();

    static int screenHeight = ScriptUtil.getScreenHeight();

    static int bottomBarHeight = TipDialog.getFrameWidth(8);

    /**
     * Button width is two bar units plus 60 pixels.
     */
    static int btnWide = barUnit * 2 + 60;

    static int lineHeight2 = ScriptGraphics.getLineHeight();

    static int entryCount = -1;

    static String emptyText = "";

    static String emptyTextAlt = "";

    public static String hurdleText = "";

    /**
     * Bottom edge is the panel height minus frame 9 plus 25 pixels. With a panel height of 300 and
     * a frame of 40, this gives 285.
     */
    static int bottomY = TipDialog.panelHeight - TipDialog.getFrameWidth(9) + 25;

    /**
     * Returns 0 once the dialog has acted on a confirm or close, and -1 while it is still waiting
     * for input.
     */
    public static int applyCoordinateInput() {
        int result = 0;
        String xText = ScriptSystem.getLabel("zuobiao_inputX");
        String yText = ScriptSystem.getLabel("zuobiao_inputY");
        // Only a non-empty value that differs from the stored one replaces it and sets the flush
        // flag, so an unchanged label does not trigger a redraw every frame.
        if (!xText.equals("") && !xText.equals(emptyText)) {
            emptyText = xText;
            BattleScreen.flushPending = true;
        }

        if (!yText.equals("") && !yText.equals(emptyTextAlt)) {
            emptyTextAlt = yText;
            BattleScreen.flushPending = true;
        }

        // These two states move the selection straight to index 2 (the confirm item) or to the
        // last used slot, then reset the counters so the jump is not repeated.
        if (ScriptSystem.hasState(131072)) {
            TipDialog.resetTimer();
            ItemGroups.setSelectedIndex("inputzuobiaocom", 2);
            ScriptSystem.resetCounters();
        } else if (ScriptSystem.hasState(262144)) {
            TipDialog.resetTimer();
            ItemGroups.setSelectedIndex("inputzuobiaocom", ItemGroups.getFreeItemSlot("inputzuobiaocom") - 1);
            ScriptSystem.resetCounters();
        }

        // Acts only when the move result ends in "2". Index 0 edits X, 1 edits Y, 2 confirms and 3
        // closes the dialog.
        if (ItemGroups.moveSelection("inputzuobiaocom", 3).endsWith("2")) {
            byte target = ItemGroups.getSelectedIndex("inputzuobiaocom");
            if (target == 0) {
                ScriptSystem.createLabel(
                        "zuobiao_inputX",
                        TextLoader.getText(610, "di_提示输入坐标", (String[][]) null), emptyText, MODE_ZERO, MODE_ZERO, 3, 1, false
                );
            } else if (target == 1) {
                ScriptSystem.createLabel(
                        "zuobiao_inputY",
                        TextLoader.getText(610, "di_提示输入坐标", (String[][]) null), emptyTextAlt, MODE_ZERO, MODE_ZERO, 3, 1, false
                );
            } else {
                if (target == 3) {
                    ItemGroups.removeGroup("inputzuobiaocom", true);
                    return result;
                }

                if (target == 2) {
                    // Both fields must be numeric before parsing. Otherwise the "invalid
                    // coordinate" tip is shown and nothing is sent.
                    if (ScriptUtil.isNumeric(emptyText) && ScriptUtil.isNumeric(emptyTextAlt)) {
                        int px = ScriptUtil.parseIntSafe(emptyText);
                        int py = ScriptUtil.parseIntSafe(emptyTextAlt);
                        // The range is inclusive on both ends. With expedStatusA = 500, X = 0 and
                        // X = 500 pass, while X = 501 or X = -1 shows the "out of range" tip.
                        if (px < MODE_ZERO || py < MODE_ZERO || px > expedStatusA || py > expedStatusB) {
                            TipDialog.showTip(TextLoader.getText(608, "di_提示坐标超出", (String[][]) null));
                            return result;
                        }

                        pointX = px;
                        flag = py;
                        // The mode picks which request is sent: 0 asks for the resource list and 1
                        // asks for the thief list.
                        if (inputMode == MODE_ZERO) {
                            requestResourceList(pointX, flag);
                        } else if (inputMode == 1) {
                            sendReqThiefList(pointX, flag);
                        }

                        // Resets the list count and clears the "point" list so the reply for the
                        // new coordinates fills an empty list.
                        entryCount = MODE_ZERO;
                        ListManager.clearItems("point");
                        loaded = true;
                        return result;
                    }

                    TipDialog.showTip(TextLoader.getText(609, "di_提示坐标不法", (String[][]) null));
                    return result;
                }
            }
        }

        return -1;
    }

    public static void enterPage(String pageName) {
        // The first byte is read and not kept. After that the pages load and then the panels are
        // initialised.
        DataStore.readByte2(pageName);
        PageData3.loadPages(pageName);
        initInfoPanel();
        RoleManager.initTabInfo();
        TipDialog.setVisible(false);
    }

    public static void drawCoordinateInput() {
        int titleH = TipDialog.getFrameWidth(9);
        // The frame is centred on the screen using actionType as its width and dialogHeight as its
        // height.
        TipDialog.drawCenteredFrame(
                (screenWidth - actionType) / 2, (screenHeight - dialogHeight) / 2, 9, actionType, 3777, false
        );
        TipDialog.drawPanel(
                4, (screenWidth - actionType) / 2, (screenHeight - dialogHeight) / 2 + titleH, actionType, dialogHeight - titleH
        );
        TipDialog.drawPanel(5, dialogX + 5, dialogY + titleH + 5, actionType - 10, dialogHeight - titleH - 15 - bottomBarHeight);
        ItemGroups.drawSelectedGroup("inputzuobiaocom", true);
        int labelX = dialogX + 20;
        int contentY = dialogY + titleH + 5;
        int rowY = ItemGroups.getItemY("inputzuobiaocom", "zuobiao_inputX");
        TipDialog.drawTextAt(
                TextLoader.getText(610, "di_提示输入坐标", (String[][]) null),
                labelX - 10,
                rowY - (lineHeight2 - TipDialog.getFrameWidth(11)) / 2 - lineHeight2,
                MODE_ZERO,
                BattleScreen.paletteColors[MODE_ZERO]
        );
        TipDialog.drawTextAt("X：", labelX - 10, rowY - (lineHeight2 - TipDialog.getFrameWidth(11)) / 2 - 1, MODE_ZERO, BattleScreen.paletteColors[MODE_ZERO]);
        // The Y label starts halfway across the dialog width, in line with the X label.
        TipDialog.drawTextAt(
                "Y：",
                actionType / 2 + labelX - 10,
                rowY - (lineHeight2 - TipDialog.getFrameWidth(11)) / 2 - 1,
                MODE_ZERO,
                BattleScreen.paletteColors[MODE_ZERO]
        );
        if (!emptyText.equals("")) {
            // Each text box is half the dialog width minus 30 pixels. With a width of 200, each
            // box is 70 pixels wide.
            int boxW = actionType / 2 - 20 - 10;
            String text = emptyText;
            labelX += 10;
            TipDialog.drawClippedText(text, labelX + 5, rowY - (lineHeight2 - TipDialog.getFrameWidth(11)) / 2, boxW, 16383799);
        }

        if (!emptyTextAlt.equals("")) {
            int altX = dialogX + actionType / 2 + 5;
            int altW = actionType / 2 - 20 - 10;
            TipDialog.drawClippedText(emptyTextAlt, altX + 30, rowY - (lineHeight2 - TipDialog.getFrameWidth(11)) / 2, altW, 16383799);
        }

    }

    public static void requestPageData(String pageName) {
        TipDialog.setVisible(false);
        // A leading int of 0 means success. Any other value shows the "request failed" tip and
        // reads nothing more.
        if (DataStore.readInt2(pageName) == 0) {
            // Fields are read in stream order, so this order must match the sender exactly.
            pageType = DataStore.readByte2(pageName);
            pageSizes = new short[]{
                    DataStore.readShort2(pageName), DataStore.readShort2(pageName)
            };
            pageIds = new long[]{
                    DataStore.readLong2(pageName), DataStore.readLong2(pageName), DataStore.readLong2(pageName)
            };
            pageParamA = DataStore.readInt2(pageName);
            pageParamB = DataStore.readInt2(pageName);
            pageParamC = DataStore.readInt2(pageName);
            // These two values are not kept, but they must still be read so the stream position
            // stays aligned.
            DataStore.readShort2(pageName);
            DataStore.readLong2(pageName);
            applyExpeditionInfo(
                    CityPanel.cityId2,
                    CityPanel.cityName,
                    CityPanel.cityIndex,
                    CityPanel.cityType,
                    CityPanel.bonusPercent,
                    CityPanel.cityX3,
                    CityPanel.cityY4,
                    CityPanel.fiefMax,
                    CityPanel.fiefCount,
                    CityPanel.countryName,
                    CityPanel.cityName2,
                    CityPanel.cityLevel2,
                    CityPanel.cityPopulationMax,
                    CityPanel.cityPopulation,
                    pageParamA,
                    pageParamB,
                    pageType,
                    pageSizes,
                    pageIds
            );
            // Sets the flag before opening the attack info, then starts the city enter timer.
            setFlag(1);
            openAttackInfo();
            CityPanel.enterTimer = 19;
            return;
        }

        TipDialog.showTip(TextLoader.getText(703, "di_提示请求失败", (String[][]) null));
    }

    static void showHurdleWindow() {
        String[] keys = {
                "pointHurdle", "pointHurdlereturn"
        };
        short[] ids = new short[2];
        String[] labels = new String[2];
        String desc;
        // Mode 1 is the lossless run and mode 2 enters the instance. Both use 2547 as the id of
        // the return button.
        if (attackMode == 1) {
            ids[MODE_ZERO] = 3219;
            ids[1] = 2547;
            labels[MODE_ZERO] = TextLoader.getText(1987, "di_标题无损闯关", (String[][]) null);
            labels[1] = TextLoader.getText(167, "di_按钮返回", (String[][]) null);
            desc = TextLoader.getText(611, "di_说明出征无损", (String[][]) null);
        } else if (attackMode == 2) {
            ids[MODE_ZERO] = 3709;
            ids[1] = 2547;
            labels[MODE_ZERO] = TextLoader.getText(612, "di_进入副本", (String[][]) null);
            labels[1] = TextLoader.getText(167, "di_按钮返回", (String[][]) null);
            desc = hurdleText;
        } else {
            desc = "";
        }

        short baseX = hurdleRect[MODE_ZERO];
        // The buttons sit 2 pixels below the bottom of panelRect, which is its y plus its height.
        int rowY = panelRect[1] + panelRect[3] + 2;
        // Removes any earlier group and panel first so that reopening the window does not stack
        // duplicates.
        ItemGroups.removeGroup("pointHurdle", true);
        ItemGroups.addGroup("pointHurdle");

        for (int i = MODE_ZERO; i < ids.length; i++) {
            CommandBuffer.addCommandWithText(keys[i], 8, ids[i], ids[i], labels[i], btnWide);
        }

        ItemGroups.addPositionedItem("pointHurdle", keys[MODE_ZERO], hurdleRect[MODE_ZERO], rowY);
        // The return button is right-aligned: its x is the panel's left edge plus its width minus
        // the button width.
        ItemGroups.addPositionedItem("pointHurdle", keys[1], hurdleRect[MODE_ZERO] + hurdleRect[2] - btnWide, rowY);
        PanelManager.removePanel("pointHurdle");
        PanelManager.addPanel("pointHurdle", new short[]{
                hurdleRect[MODE_ZERO], hurdleRect[1], hurdleRect[2], hurdleRect[3]
        });
        // The scroll height is the description height, measured 20 pixels narrower than the panel,
        // plus 10.
        int descH = TipDialog.measureTextHeight(desc, hurdleRect[2] - 20);
        PanelManager.setRange("pointHurdle", hurdleRect[2], descH + 10);
        // Set only after the group and panel exist.
        hurdleState = 1;
    }

    public static void loadPageData(String pageName) {
        int j = 0;
        // The kind byte and the error text are always read, even on success, because they come
        // first in the stream.
        byte kind = DataStore.readByte2(pageName);
        String errorText = DataStore.readUTF2(pageName);
        TipDialog.setVisible(false);
        if (kind == 0) {
            long[] keys = new long[DataStore.readByte2(pageName)];
            for (int i = 0; i < keys.length; i++) {
                keys[i] = DataStore.readLong2(pageName);
                long slot = SlotTable.findKeyByValue(keys[i]);
                // The tag and extra value are read for every key, even when the slot lookup fails,
                // so the next key is read from the right place.
                byte stat = DataStore.readByte2(pageName);
                int extra = DataStore.readInt2(pageName);
                if (slot >= 0L) {
                    SlotTable.setTag(slot, stat);
                    SlotTable.setExtra(slot, extra);
                }
            }

            int pageIndex = PageDataStore.indexOfId(DataStore.readLong2(pageName));
            // Each effect is one byte id followed by one int value. Both arrays are sized by this
            // count and stored against the page whose id is read just before it.
            byte count = DataStore.readByte2(pageName);
            byte[] effectIds = new byte[count];
            int[] effectValues = new int[count];

            for (; j < count; j++) {
                effectIds[j] = DataStore.readByte2(pageName);
                effectValues[j] = DataStore.readInt2(pageName);
            }

            PageDataStore.setEffectIds(pageIndex, effectIds);
            PageDataStore.setEffectValues(pageIndex, effectValues);
        } else {
            TipDialog.showTip(errorText);
        }

        // Runs after both success and failure.
        removeInvalidUnits();
    }
}
