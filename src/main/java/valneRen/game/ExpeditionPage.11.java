package valneRen.game;

import scriptAPI.api.ScriptGraphics;
import scriptAPI.api.ScriptResourceApi;
import scriptAPI.api.ScriptScreen;
import scriptAPI.api.ScriptSystem;
import valneRen.data.BuildingTable;
import valneRen.data.GeneralCache;
import valneRen.data.ScriptData;
import valneRen.data.SlotTable;
import valneRen.data.TextLoader;
import valneRen.game.comUI.CommandBuffer;
import valneRen.game.comUI.ItemGroups;
import valneRen.game.comUI.ListManager;

public class ExpeditionPage {

    public static String hurdleText = "";
    public static boolean adjusting = false;
    static int flowState;
    public static byte armyMode;
    static int recallMode;
    static byte phase2;
    static int screenWidth = ScriptScreen.getWidth();
    static int barUnit = screenWidth * 5 / 240;
    static int bottomBarHeight = Painter.scaled(8);
    static int btnWide = barUnit * 2 + 60;
    static int actionType;

    static int pendingCommand;
    static int dialogX;
    static int dialogY;
    static int panelWidth;
    static int panelHeight;
    public static byte hurdleState;
    static short[] boxRect;
    static short[] panelRect2;
    static int expedStep;
    static long[] selectedIds;
    static int expedType;
    static long expedId;
    static int detailIndex;
    static int choiceState;
    static int lineHeight2 = ScriptGraphics.getLineHeight();
    static String emptyTextAlt = "";
    static int adjustStep;
    static int screenMode;
    static byte actionState;
    static long recallTargetId;
    static int viewIndex;
    static final String DETAIL_KEY = "detail";

    static void drawDetailRows() {
        Painter.drawFrame(5, panelRect2[0], panelRect2[1], panelWidth, panelHeight);
        int rowIndex;
        int startX = panelRect2[0] + 5;
        int startY = panelRect2[1] + 5;
        rowIndex = ScriptData.findIndexByKey(expedId);
        if (rowIndex >= 0) {
            long remainingTime = ScriptData.getRemainingTime(rowIndex);
            long numValue = ScriptData.getNum(rowIndex);
            String timeText = TextLoader.getText(2043, "", (String[][]) null);
            String numText = TextLoader.getText(2043, "", (String[][]) null);
            if (remainingTime > 0) {
                numText = Painter.formatValue(numValue);
                timeText = Painter.formatDuration((long) ((int) ((remainingTime / 1000))));
            }
            String[] labelKeys = new String[]{TextLoader.getText(26, "", (String[][]) null), TextLoader.getText(1978, "", (String[][]) null) + "", TextLoader.getText(27, "", (String[][]) null), TextLoader.getText(29, "", (String[][]) null) + "", TextLoader.getText(28, "", (String[][]) null)};

            String[] values = new String[]{ScriptData.getPhaseLabel(ScriptData.getTierOf(rowIndex)), ScriptData.getPhaseName(actionState), ScriptData.getName(rowIndex), numText, timeText};
            if (GameState.mode == 0) {
                values[0] = TextLoader.getText(2181, "", (String[][]) null);
                values[1] = TextLoader.getText(11, "", (String[][]) null);
                values[2] = TextLoader.getText(2238, "", (String[][]) null);
                values[3] = TextLoader.getText(2187, "", (String[][]) null);
                values[4] = TextLoader.getText(2043, "", (String[][]) null);
            }

            for (int i = 0; i < labelKeys.length; ++i) {
                Painter.drawText(labelKeys[i], startX, i * lineHeight2 + startY, 0, 3381657);
                Painter.drawText(values[i], ScriptGraphics.getTextWidth(labelKeys[i]) + startX, i * lineHeight2 + startY, 0, 8321219);
            }

            if (actionState == 0 || actionState == 2) {
                if (expedType != 11 && expedType != 12 && expedType != 13) {
                    Painter.drawButton(boxRect[0], boxRect[1], 8, boxRect[2], 2585, phase2 == 0);
                }
            } else if (actionState == 1) {
                if (expedType != 5 && expedType != 6 && expedType != 7 && expedType != 8) {
                    Painter.drawButton(boxRect[0], boxRect[1], 8, boxRect[2], 2662, phase2 == 0);
                }
            }
        }
        if (GameState.mode == 0) {

            String[] labelKeys = new String[]{TextLoader.getText(26, "", (String[][]) null), TextLoader.getText(1978, "", (String[][]) null) + "", TextLoader.getText(27, "", (String[][]) null) + "", TextLoader.getText(29, "", (String[][]) null) + "", TextLoader.getText(28, "", (String[][]) null)};

            String[] values = new String[]{TextLoader.getText(2181, "", (String[][]) null),
                    TextLoader.getText(11, "", (String[][]) null), TextLoader.getText(2238, "", (String[][]) null),
                    TextLoader.getText(2187, "", (String[][]) null),
                    TextLoader.getText(2043, "", (String[][]) null)};
            for (int i = 0; i < labelKeys.length; ++i) {
                Painter.drawText(labelKeys[i], startX, i * lineHeight2 + startY, 0, 3381657);
                Painter.drawText(values[i], ScriptGraphics.getTextWidth(labelKeys[i]) + startX, i * lineHeight2 + startY, 0, 8321219);
            }
            if (actionState == 0 || actionState == 2) {
                if (expedType != 11 && expedType != 12 && expedType != 13) {
                    Painter.drawButton(boxRect[0], boxRect[1], 8, boxRect[2], 2585, phase2 == 0);
                }
            } else if (actionState == 1) {
                if (expedType == 5 || expedType == 6 || expedType == 7 || expedType == 8) {
                    return;
                }
                Painter.drawButton(boxRect[0], boxRect[1], 8, boxRect[2], 2662, phase2 == 0);
            }
        }
    }

    static void setupAdjustPanel() {
        selectedIds = ScriptData.getKeyRow(ScriptData.findIndexByKey(expedId));
        String[] commandTexts = new String[]{"", ""};
        ItemGroups.removeGroup("adjust", true);
        CommandBuffer.addCommandWithText(commandTexts[0], 8, 2622, 2622, "", btnWide);
        CommandBuffer.addCommandWithText(commandTexts[1], 8, 2636, 2636, "", btnWide);
        if (ItemGroups.addGroup("adjust") == 0) {
            ItemGroups.addPositionedItem("adjust", commandTexts[0], Painter.viewLeft + 5, Painter.viewTop + Painter.viewHeight - 5 - bottomBarHeight);
            ItemGroups.addPositionedItem("adjust", commandTexts[1], Painter.viewLeft + 10 + btnWide, Painter.viewTop + Painter.viewHeight - 5 - bottomBarHeight);
        }
        ListManager.removeList("adjust");
        int listHeight = ExpeditionPage.lineHeight2 * 3;
        if (listHeight < 60) {
            listHeight = 60;
        }
        if (ListManager.addList("adjust", new short[]{ExpeditionPage.panelRect2[0], ExpeditionPage.panelRect2[1], (short) (ExpeditionPage.panelRect2[2] - 5), (short) (ExpeditionPage.panelRect2[3] - 5 - bottomBarHeight)}) == 0) {
            for (int i = 0; i < ExpeditionPage.selectedIds.length; ++i) {
                ListManager.appendItem("adjust", listHeight);
            }
        }
        ExpeditionPage.adjustStep = 0;
    }

    static int updateAdjustState() {
        int finalKey;
        finalKey = 0;
        if (phase2 == 0 && adjustStep == 1 && ItemGroups.getSelectedIndex("adjust") == 1 && (ScriptSystem.hasState(2) || ScriptSystem.hasFlag(2))) {
            finalKey = 1;
        } else {
            if (phase2 == 0) {
                if (adjustStep == 1) {
                    if (ItemGroups.getSelectedIndex("adjust") == 0) {
                        if (ScriptSystem.hasState(1) || ScriptSystem.hasFlag(1)) {
                            adjustStep = 0;
                            ScriptSystem.resetCounters();
                        }
                    }
                }
            }
            if (ScriptSystem.hasState(131072)) {
                phase2 = 0;
                adjustStep = 1;
                Painter.releaseFocus();
                ItemGroups.setSelectedIndex("adjust", 0);
                ScriptSystem.resetCounters();
            }
            String groupResult = ItemGroups.moveSelection("adjust", phase2 == 0 && adjustStep == 1 ? 3 : 2);
            if (groupResult.endsWith("2")) {
                confirmAdjust();
            } else if (groupResult.endsWith("1")) {
                phase2 = 0;
                adjustStep = 1;
                return finalKey;
            }
            if (selectedIds.length != ScriptData.getKeyRow(ScriptData.findIndexByKey(expedId)).length) {
                selectedIds = ScriptData.getKeyRow(ScriptData.findIndexByKey(expedId));
                int lineHeight = lineHeight2 * 3;
                if (lineHeight < 60) {
                    lineHeight = 60;
                }
                ListManager.clearItems("adjust");
                for (int i = 0; i < selectedIds.length; ++i) {
                    ListManager.appendItem("adjust", lineHeight);
                }
            }
            int listResult = ListManager.updateInput("adjust", phase2 == 0 && adjustStep == 0 ? 3 : 2);
            if (adjustStep == 0 && ListManager.getItemCount("adjust") <= 0 && phase2 == 0) {
                adjustStep = 1;
            } else {
                if (listResult >= 10000) {
                    confirmAdjust();
                    return finalKey;
                }
                if (listResult <= -100) {
                    phase2 = 0;
                    adjustStep = 0;
                    return finalKey;
                }
                if (listResult == ListManager.getItemCount("adjust")) {
                    adjustStep = 1;
                }
            }
            finalKey = -1;
        }
        return finalKey;
    }

    static void confirmAdjust() {
        if (actionState != 1 && actionState != 0 && actionState != 3) {
            Painter.showMessage(TextLoader.getText(61, "", (String[][]) null) + TextLoader.getText(2192, "", (String[][]) null));
        } else if (adjustStep == 0) {
            if (actionState == 1) {
                setLevel(1);
                pendingCommand = 12;
            } else if (actionState == 0 || actionState == 3) {
                setLevel(0);
                pendingCommand = 12;
            }
        } else if (adjustStep == 1) {
            byte menuCommand = ItemGroups.getSelectedIndex("adjust");
            if (menuCommand == 0) {
                pendingCommand = 5;
                showHint();
            } else if (menuCommand == 1) {
                setLevel(3);
                pendingCommand = 12;
            }
        }
    }

    static void drawAdjustPanel() {
        int i;
        short itemX = ListManager.getStats("adjust")[0];
        short itemY = ListManager.getStats("adjust")[1];
        short itemWidth = ListManager.getStats("adjust")[2];
        short itemHeight = ListManager.getStats("adjust")[3];

        if (ListManager.getItemCount("adjust") <= 0) {
            Painter.drawFrame(5, itemX, itemY, itemWidth, itemHeight);
            Painter.drawTextBlock(TextLoader.getText(5, "", (String[][]) null), itemX + 5, itemY + 10, 8321219, 0, 0);
        } else {
            ListManager.drawList("adjust", itemX + itemWidth, itemY, itemHeight);
            int minStep = ListManager.getStats("adjust")[5] / ListManager.getItemCount("adjust") - 3;
            short scrollStart = ListManager.getStats("adjust")[4];
            int[] oldClip = ScriptGraphics.getClip();
            ScriptGraphics.setClip(itemX, itemY - 3, itemWidth, itemHeight);

            for (i = 0; i < ListManager.getItemCount("adjust"); ++i) {
                int itemTop = ListManager.itemOffset("adjust", i);
                if (itemTop + minStep - scrollStart > 0 && itemTop - scrollStart <= itemHeight) {
                    boolean selected = ListManager.getCursor("adjust") == i && adjustStep == 0 && phase2 == 0;
                    Painter.drawFrame(5, itemX, itemY + (itemTop - scrollStart), itemWidth, minStep);
                    itemTop -= scrollStart;
                    int generalIdx = GeneralCache.indexOfEntry(0, selectedIds[i]);
                    short iconId = Painter.getIconId(GeneralCache.getSlotT(0, generalIdx), 0);
                    int iconWidth = ScriptResourceApi.getImageWidth(iconId, 0);
                    int iconHeight = ScriptResourceApi.getImageHeight(iconId, 0);
                    int iconY = (minStep - iconHeight) / 2;
                    ScriptResourceApi.drawImage(iconId, itemX + 5, itemY + itemTop + iconY, 0);
                    long column = GeneralCache.getKeyR(0, generalIdx);
                    String line1 = GeneralCache.getName(0, generalIdx) + "("
                            + TextLoader.getText(32, "", new String[][]{{"", GeneralCache.getSlotV(0, generalIdx) + ""}}) + ")";
                    Painter.drawText(line1, itemX + 5 + iconWidth + barUnit, itemY + itemTop, 0, 16383799);
                    String tagName;
                    if (BuildingTable.getName(SlotTable.getTag(column)) == null) {
                        tagName = TextLoader.getText(2179, "", (String[][]) null);
                    } else {
                        tagName = BuildingTable.getName(SlotTable.getTag(column)) + "" + SlotTable.getExtra(column);
                    }
                    Painter.drawText(tagName, itemX + 5 + iconWidth + barUnit, itemY + itemTop + lineHeight2, 0, 3381657);
                    String[] kinds = new String[]{TextLoader.getText(37, "", (String[][]) null), TextLoader.getText(38, "", (String[][]) null), TextLoader.getText(39, "", (String[][]) null), TextLoader.getText(40, "", (String[][]) null)};
                    int kindIdx = ScriptData.getValueByKey(ScriptData.findIndexByKey(expedId), selectedIds[i]);
                    String line2 = kindIdx >= 0 && kindIdx <= 3 ? TextLoader.getText(41, "", (String[][]) null) + kinds[kindIdx] : TextLoader.getText(637, "", (String[][]) null);
                    Painter.drawText(line2, itemX + 5 + iconWidth + barUnit, itemY + itemTop + lineHeight2 * 2, 0, 16383799);
                    if (selected) {
                        Painter.drawFrame(3, itemX - 2, itemY + itemTop - 3, itemWidth + 4, minStep + 6);
                    }
                }
            }
            ScriptGraphics.setClip(oldClip[0], oldClip[1], oldClip[2], oldClip[3]);
        }

        ItemGroups.drawGroup("adjust", adjustStep == 1 && phase2 == 0, false);
    }

    public static void handleArmyPopClick() {
        String text = ItemGroups.moveSelection("armypop", 3);
        if (text.endsWith("2")) {
            String msgId = text.substring(0, text.length() - 1);
            if (msgId.equals("solecallback")) {
                pendingCommand = 7;
                showCityInfo(selectedIds[ListManager.getCursor("adjust")]);
            } else if (msgId.equals("adjust")) {
                setLevel(2);
            } else if (msgId.equals("choosetarget")) {
                // no action for this entry
            } else if (msgId.equals("")) {
                ExpeditionPage.sendForceRecall(armyMode != 3 ? 0 : 1, armyMode == 3 ? ExpeditionPage.expedId : selectedIds[ListManager.getCursor("adjust")], 0);
                pendingCommand = 11;
                Painter.showTip(TextLoader.getText(62, "", (String[][]) null));
            } else if (msgId.equals("")) {
                ExpeditionPage.sendForceRecall(armyMode == 3 ? 1 : 0, armyMode == 3 ? ExpeditionPage.expedId : selectedIds[ListManager.getCursor("adjust")], 1);
                pendingCommand = 11;
                Painter.showTip(TextLoader.getText(62, "", (String[][]) null));
            } else if (msgId.equals("jiaomie")) {
                sendForceRecall(armyMode != 3 ? 0 : 1, armyMode == 3 ? expedId : selectedIds[ListManager.getCursor("adjust")], 2);
                pendingCommand = 11;
                Painter.showTip(TextLoader.getText(62, "", (String[][]) null));
            } else if (msgId.equals("straillu")) {
                pendingCommand = 14;
                ActionDispatcher.showNotice(TextLoader.getText(36, "", (String[][]) null));
            } else if (msgId.equals("armypopreturn")) {
                pendingCommand = 11;
            }
        }
    }

    public static void drawArmyPopWindow() {
        if (armyMode == 2) {
            Painter.drawFrame(4, ItemGroups.getGroupRect("armypop")[0] - 10, ItemGroups.getGroupRect("armypop")[1] - 10 - ExpeditionPage.lineHeight2, ItemGroups.getGroupRect("armypop")[2] + 20, ItemGroups.getGroupRect("armypop")[3] + 20 + ExpeditionPage.lineHeight2);
            ScriptResourceApi.drawImage(2864, (ExpeditionPage.screenWidth - ScriptResourceApi.getImageWidth(2864, 0)) / 2, ItemGroups.getGroupRect("armypop")[1] - 5 - ExpeditionPage.lineHeight2, 0);
        } else if (armyMode == 3) {
            Painter.drawFrame(4, ItemGroups.getGroupRect("armypop")[0] - 10, ItemGroups.getGroupRect("armypop")[1] - 10 - ExpeditionPage.lineHeight2, ItemGroups.getGroupRect("armypop")[2] + 20, ItemGroups.getGroupRect("armypop")[3] + 20 + ExpeditionPage.lineHeight2);
            ScriptResourceApi.drawImage(2894, (ExpeditionPage.screenWidth - ScriptResourceApi.getImageWidth(2894, 0)) / 2, ItemGroups.getGroupRect("armypop")[1] - 5 - ExpeditionPage.lineHeight2, 0);
        } else {
            Painter.drawFrame(4, ItemGroups.getGroupRect("armypop")[0] - 10, ItemGroups.getGroupRect("armypop")[1] - 10, ItemGroups.getGroupRect("armypop")[2] + 20, ItemGroups.getGroupRect("armypop")[3] + 20);
        }

        ItemGroups.drawSelectedGroup("armypop", true);
    }

    static void showHint() {
        Painter.showConfirm(TextLoader.getText(33, "", (String[][]) null), 0);
    }

    static void confirmSend() {
        int closeSelect = Painter.pollConfirm();
        if (closeSelect == 0) {
            recallMode = 1;
            sendRecallUnits(recallMode, new long[]{expedId});
            Painter.showTip(TextLoader.getText(34, "", (String[][]) null));
            pendingCommand = 11;
            initMenu();
        } else if (closeSelect == 1) {
            pendingCommand = 11;
        }
    }

    static void closeWindow() {
        Painter.drawConfirm();
    }

    static void confirmRecall() {
        int closeSelect = Painter.pollConfirm();
        if (closeSelect == 0) {
            recallMode = 0;
            sendRecallUnits(recallMode, new long[]{recallTargetId});
            Painter.showTip(TextLoader.getText(19, "", (String[][]) null));
            pendingCommand = 11;
        } else if (closeSelect == 1) {
            pendingCommand = 11;
        }
    }

    static void cancelAction() {
        Painter.drawConfirm();
    }

    static void resetState() {
        screenMode = 2;
        flowState = 0;
        resetCaptureView();
    }
}
