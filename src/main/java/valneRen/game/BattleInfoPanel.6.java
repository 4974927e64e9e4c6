package valneRen.game;

import scriptAPI.api.DataStore;
import scriptAPI.engine.InputManager;
import scriptAPI.api.ScriptGraphics;
import scriptAPI.api.ScriptResourceApi;
import scriptAPI.api.ScriptUtil;
import valneRen.data.ResIdMapping;
import valneRen.game.comUI.ButtonBar;
import valneRen.game.comUI.Buttons;
import valneRen.game.comUI.PanelFrame;
import valneRen.game.comUI.ScrollText;
import valneRen.net.PacketBuffer;

public class BattleInfoPanel {
    static int listCount;
    static int pageIndex;
    static byte actionMode;
    static int scrollOffset;
    static int timerValue;
    static int cursorIndex;
    static boolean drawPending;
    static boolean panelEnabled;
    static int minLevel;
    static int lastScroll;
    static int processStep;
    static int[] backButtonRect;
    static int commonState;
    public static String challengerName;
    static int cardWidth;
    static int[] closeButtonRect;
    static int messageScroll;
    static long[] cityIds;
    static String[] cityNames;
    static long[] cityTimes;
    public static long minDamage;
    public static long endTime;
    public static int hitCount;
    public static String primaryText;
    public static String secondaryText;
    public static short[][] courseTable;
    static boolean loaded;
    static int[] colorTable;
    static int groupKind;
    static byte marchState;
    static byte ACTION_SELECT_ITEM = 1;
    static byte ACTION_OPEN = 3;
    static byte ACTION_BROWSE = 5;
    static byte ACTION_VIEW = 7;
    static int lineHeight = ScriptGraphics.getLineHeight();
    static int contentWidth = UiUtil.panelWidth - 15;
    static int buttonWidth = BattleInfoPanel.buttonMargin * 2 + 40;
    static int wideButtonWidth = BattleInfoPanel.buttonMargin * 2 + 60;
    static int buttonHeight = UiUtil.scaledSize(8);
    static int colorIndex = 0;
    static byte MODE_TIMER = 7;
    static byte MODE_WAIT = 5;
    static byte MODE_MARCH = 3;
    static byte MODE_IDLE = 1;
    static String mainListKey = "mainitemlist";
    static String infoKey = valneRen.data.TextLoader.getText(67, "", (String[][]) null);
    static String drainPanelKey = "Infopanel_ProintDrenation";
    static String panelCaption = valneRen.data.TextLoader.getText(101, "", (String[][]) null);
    static byte ACTION_SKIP = 3;
    static String messageText = "";
    static String startInfoKey = "startInfo";
    static String processKey = "infopanelbattleprocess";
    static String ganKey = "";
    static String commonPanelKey = "Infopanel_Common ";
    public static byte cityStatusCode = -1;
    public static long marchCompleteTime = -1L;
    static boolean dirty = false;
    static byte pendingMode = 0;

    static void drawItemInfo() {
        Scene.drawBackground((short) 3215);

        int startY = UiUtil.scaledSize(8);
        PanelFrame.reset(startInfoKey);
        ButtonBar.draw(startInfoKey, true, false);
        int tempWidth = ScriptUtil.getScreenWidth() - UiUtil.panelX * 2 - 10;
        // 文字
        int drawX = UiUtil.panelX + 5;
        int topY = UiUtil.panelY + 60 + ScriptGraphics.getLineHeight() * 2;
        int compWidth = UiUtil.contentY + 60 - UiUtil.contentY - 5;
        int _top = UiUtil.panelY + 25;
        int _height = UiUtil.panelY + UiUtil.panelHeight - 2 - startY - startY - UiUtil.contentY - 60 - 25;
        UiUtil.drawFrame(5, drawX, topY + 5 + 3, tempWidth, _height);
        UiUtil.drawFrame(5, drawX, UiUtil.panelY + 20 + 5, tempWidth, UiUtil.contentY + 60 - UiUtil.contentY - 5);

        int index = cardWidth % 5;
        short imageId = ResIdMapping.getMappingId((new short[]{})[index]);
        int imageHeight = ScriptResourceApi.getImageHeight(imageId, 0);
        int imageWidth = ScriptResourceApi.getImageWidth(imageId, 0);
        ScriptResourceApi.drawImage(imageId, drawX + 5, (compWidth - imageHeight) / 2 + _top, 0);
        if (drawPending) {
            UiUtil.drawString(cityNames[cardWidth], drawX + imageWidth + 10, (compWidth - lineHeight * 2) / 2 + _top, 0, 0x7EF8C3);
            UiUtil.drawString(valneRen.data.TextLoader.getText(1405, "", (String[][]) null) + UiUtil.formatTime(cityTimes[cardWidth] / 1000L),
                    drawX + imageWidth + 10, (compWidth - lineHeight * 2) / 2 + _top + ScriptGraphics.getLineHeight(), 0, colorTable[colorIndex]);
        } else {
            UiUtil.drawString(cityNames[cardWidth], drawX + imageWidth + 10, (compWidth - lineHeight * 2) / 2 + _top, 0, 0x7EF8C3);
            UiUtil.drawString(valneRen.data.TextLoader.getText(124, "", (String[][]) null) + UiUtil.formatTime(cityTimes[cardWidth] / 1000L),
                    drawX + imageWidth + 10, (compWidth - lineHeight * 2) / 2 + _top + ScriptGraphics.getLineHeight(), 0, colorTable[colorIndex]);
        }
        Scene.finishFrame();

        if (minLevel == 0) {
            String text = drawPending ? "\n" + valneRen.data.TextLoader.getText(125, "", (String[][]) null) + minDamage + "\n" + valneRen.data.TextLoader.getText(126, "", (String[][]) null) + endTime + "\n" + valneRen.data.TextLoader.getText(127, "", (String[][]) null) + hitCount : "\n" + valneRen.data.TextLoader.getText(128, "", (String[][]) null) + minDamage + "\n" + valneRen.data.TextLoader.getText(129, "", (String[][]) null) + endTime + "\n" + valneRen.data.TextLoader.getText(130, "", (String[][]) null) + hitCount;
            int textX = drawX + 5;
            drawX += 5;
            _height -= 10;
            UiUtil.drawWrappedText(text, textX, topY + 10, drawX, topY, tempWidth, _height, colorTable[colorIndex], 0x0);
        } else if (minLevel == 1) {
            if (primaryText == null || primaryText.equals("")) {
                primaryText = valneRen.data.TextLoader.getText(131, "", (String[][]) null);
            }
            if (secondaryText == null || secondaryText.equals("")) {
                secondaryText = valneRen.data.TextLoader.getText(131, "", (String[][]) null);
            }
            String text = valneRen.data.TextLoader.getText(2093, "", (String[][]) null) + ": " + primaryText + "\n" + valneRen.data.TextLoader.getText(132, "", (String[][]) null) + ":" + secondaryText;
            int textX = drawX + 5;
            drawX += 5;
            _height -= 10;
            UiUtil.drawWrappedText(text, textX, topY + 10, drawX, topY, tempWidth, _height, colorTable[colorIndex], 0x0);
        }
    }

    static void initProcessPanel() {
        contentWidth = UiUtil.panelWidth - 10;
        lastScroll = UiUtil.contentHeight - 20 - buttonHeight * 2;
        String[] optionLabels = {"", "", "", "", ""};

        ButtonBar.clear("process", true);
        Buttons.add(optionLabels[0], 8, 3136, 3136, "", wideButtonWidth);
        Buttons.add(optionLabels[1], 8, 2612, 2612, "", buttonWidth);
        Buttons.add(optionLabels[2], 8, -1, -1, "", buttonWidth);
        Buttons.add(optionLabels[3], 8, 2617, 2617, "", buttonWidth);
        Buttons.add(optionLabels[4], 8, 2547, 2547, "", buttonWidth);

        // buttons are laid out only once
        if (ButtonBar.getPlacedCount("process") == 0) {
            int btnGap = (UiUtil.panelWidth - buttonWidth * 4 - 10) / 3;
            int btnY = UiUtil.panelHeight + UiUtil.panelY - 5 - buttonHeight;
            ButtonBar.setPosition("process", optionLabels[0], UiUtil.panelX + 5, UiUtil.panelY + UiUtil.panelHeight - 10 - buttonHeight * 2);
            ButtonBar.setPosition("process", optionLabels[1], UiUtil.panelX + 5, btnY);
            ButtonBar.setPosition("process", optionLabels[2], UiUtil.panelX + 5 + buttonWidth + btnGap, btnY);
            ButtonBar.setPosition("process", optionLabels[3], (btnGap + buttonWidth) * 2 + (UiUtil.panelX + 5), btnY);
            ButtonBar.setPosition("process", optionLabels[4], UiUtil.panelX + UiUtil.panelWidth - 5 - buttonWidth, btnY);
        }
        processStep = 1;

        //--------------进度列表初始化--------------
        ScrollText.reset(processKey);

        short[] param = {(short) (UiUtil.panelX + 5), (short) (UiUtil.contentY + 10), (short) contentWidth, (short) (lastScroll - 10)};

        //设置列表显示范围
        ScrollText.setBounds(processKey, param);

        int height = UiUtil.measureTextHeight(ganKey, contentWidth - 20);
        ScrollText.setContentSize(processKey, contentWidth - 10, height);
    }

    static int updateProcessPanel() {
        int scrollResult = ScrollText.update(processKey, processStep == 0 ? 3 : 2);
        if (scrollResult == 2) {
            InputManager.clearInput();
        }
        if (scrollResult == 2 || ScrollText.getState(processKey)[3] >= ScrollText.getState(processKey)[7] && processStep == 0) {
            processStep = 1;
        }
        if (InputManager.isKeyPressed(131072)) {
            processStep = 1;
            UiUtil.playClickSound();
            ButtonBar.setFocus("process", 0);
            InputManager.clearInput();
        } else if (InputManager.isKeyPressed(262144)) {
            processStep = 1;
            UiUtil.playClickSound();
            ButtonBar.setFocus("process", ButtonBar.size("process") - 1);
            InputManager.clearInput();
        }
        // moving up from the first button returns focus to the text
        if (processStep == 1 && ButtonBar.getFocus("process") == 0 && (InputManager.isKeyPressed(1) || InputManager.isKeyReleased(1))) {
            processStep = 0;
            InputManager.clearInput();
        }
        String event = ButtonBar.update("process", processStep == 1 ? 3 : 2);
        if (event.endsWith("2")) {
            byte focus = ButtonBar.getFocus("process");
            if (focus == 4) {
                ButtonBar.clear("process", true);
                ScrollText.reset(processKey);
                return 4;
            }
        } else if (event.endsWith("1")) {
            processStep = 1;
        }
        return -1;
    }

    static void drawProcessPanel() {
        Scene.drawBackground((short) 2857);
        int x = UiUtil.panelX + 5;
        int y = UiUtil.contentY + 5;
        UiUtil.drawFrame(5, x, y, contentWidth, lastScroll);
        ScrollText.drawScrollBar(processKey, contentWidth + x - 5, y + 3, lastScroll - 6);
        if (processKey == null) {
            String message = valneRen.data.TextLoader.getText(133, "", (String[][]) null);
            x += 5;
            y += 5;
            UiUtil.drawText(message, x, y, 8321219, 0, 0);
        } else if (processKey.equals("")) {
            String message = valneRen.data.TextLoader.getText(1663, "", (String[][]) null);
            x += 5;
            y += 5;
            UiUtil.drawText(message, x, y, 8321219, 0, 0);
        } else {
            short scrollY = ScrollText.getState(processKey)[5];
            ScriptGraphics.setColor(8321219);
            ScriptGraphics.drawClippedText(ganKey, x + 5, y - scrollY + 5, x + 5, y + 5, contentWidth - 20, lastScroll - 10);
        }
        ButtonBar.draw("process", processStep == 1, true);
    }

    static int updateCommonPanel() {
        int handled = 1;
        int result = 0;
        int dialogResult = UiUtil.getDialogResult();
        if (dialogResult == 0) {
            if (InputManager.isPointerInRect(1, backButtonRect[0], backButtonRect[1], backButtonRect[2], backButtonRect[3]) || InputManager.isKeyPressed(262144)) {
                commonState = 0;
                UiUtil.playClickSound();
                InputManager.clearInput();
            }
            if (InputManager.isKeyPressed(65536)) {
                InputManager.clearInput();
            } else {
                handled = 0;
            }
            ScrollText.update(commonPanelKey, 3);
        } else {
            handled = 0;
        }
        return handled == 0 && dialogResult != 2 || commonState != 0 ? -1 : result;
    }

    public static void sendRequest6400() {
        short cmd = 6400;
        byte[] buffer = new byte[1];
        buffer[0] = (byte) 0;
        PacketBuffer.addPacket(cmd, buffer);
    }

    public static boolean consumePendingFlag() {
        boolean __dirty = false;
        if (dirty) {
            dirty = false;
            __dirty = true;
        }
        return __dirty;
    }

    static long getTimerMillis() {
        long movementEndTime = marchCompleteTime;
        return movementEndTime >= 0L ? movementEndTime : 0L;
    }

    public static void sendRequest6402() {
        short cmd = 6402;
        byte[] buffer = new byte[1];
        buffer[0] = (byte) 0;
        PacketBuffer.addPacket(cmd, buffer);
    }

    public static void sendRequest6404() {
        short cmd = 6404;
        byte[] buffer = new byte[1];
        buffer[0] = (byte) 0;
        PacketBuffer.addPacket(cmd, buffer);
    }

    public static void frameRoute() {
        if (groupKind == 0) {
            Scene.update();
        } else if (groupKind == 1) {
            Scene.update();
        }

        if (Scene.getState() == 0 && CityState.getViewMode() == 1 && !WorldState.loading) {
            Scene.drawPointer(Scene.anchorPoints[2][0], Scene.anchorPoints[2][1], 0, 0, Scene.pointerImage, Scene.pointerFrame);
        }

        // an open dialog takes precedence over the current panel
        if (UiUtil.dialogShowing) {
            UiUtil.updateDialog();
        } else if (actionMode == ACTION_SELECT_ITEM) {
            drawSelectPanel();
        } else if (actionMode == ACTION_OPEN) {
            drawOpenPanel();
        } else if (actionMode == ACTION_BROWSE) {
            draw();
        } else if (actionMode == ACTION_VIEW) {
            drawInfoPanel((short) 3503, null);
        }
    }

    static void setPendingMode(byte mode) {
        pendingMode = mode;
    }

    public static void setPageIndex(int index) {
        pageIndex = index;
    }

    static void drawStatusRow(int row, int x, int y, int width, int height) {
        int iconHeight = ScriptResourceApi.getImageHeight(3160, 0);
        int iconWidth = ScriptResourceApi.getImageWidth(3160, 0);
        int statusOffset;
        if (row == 0) {
            short heroIcon = UiUtil.getIconId(WorldState.getHeroId(), 0);
            if (heroIcon <= 0) {
                heroIcon = 2126;
            }
            UiUtil.drawString(row + 1 + ". " + valneRen.data.TextLoader.getText(75, "", (String[][]) null),
                    x + iconWidth + 5 + (CityState.isSpecialMode() && WorldState.getHeroState() == 0 ? 20 : 5),
                    (height - ScriptGraphics.getLineHeight() * 2) / 2 + y, 0, 8321219);
            int iconY = y + 3;
            if (CityState.isSpecialMode() && WorldState.getHeroState() == 0) {
                ScriptResourceApi.drawImage(heroIcon, x + 15, iconY + 3, 0);
                int belowIconY = ScriptResourceApi.getImageHeight(heroIcon, 0) + 4 + iconY;
                int iconX = x + 15;
                statusOffset = 0;
            } else {
                statusOffset = 5;
                iconY += 3;
                ScriptResourceApi.drawImage(heroIcon, x + 5, iconY, 0);
            }
        } else if (row == 1) {
            ScriptResourceApi.drawImage(3159, x + 5, (height - iconHeight) / 2 + y, 0);
            UiUtil.drawString(new StringBuilder().append(row + 1).append(". ")
                    .append(valneRen.data.TextLoader.getText(69, "", (String[][]) null)).toString(),
                    x + iconWidth + 5 + 5,
                    (height - ScriptGraphics.getLineHeight() * 2) / 2 + y, 0, 8321219);
            statusOffset = 0;
        } else if (row == 2) {
            ScriptResourceApi.drawImage(3171, x + 5, (height - iconHeight) / 2 + y, 0);
            UiUtil.drawString(row + 1 + ". " + valneRen.data.TextLoader.getText(70, "", (String[][]) null),
                    x + iconWidth + 5 + 5,
                    (height - ScriptGraphics.getLineHeight()) / 2 + y, 0, 8321219);
            statusOffset = 0;
        } else {
            if (row == 3) {
                ScriptResourceApi.drawImage(3160, x + 5, (height - iconHeight) / 2 + y, 0);
                UiUtil.drawString(row + 1 + ". " + valneRen.data.TextLoader.getText(76, "", (String[][]) null),
                        x + iconWidth + 5 + 5,
                        (height - ScriptGraphics.getLineHeight()) / 2 + y, 0, 8321219);
            }
            statusOffset = 0;
        }

        // second line: current status of the row
        if (row == 1) {
            if (cityStatusCode == -1) {
                UiUtil.drawString(valneRen.data.TextLoader.getText(53, "", (String[][]) null),
                        x + iconWidth + 5 + 5 + ScriptGraphics.stringWidth(row + 1 + ". "),
                        (height - ScriptGraphics.getLineHeight() * 2) / 2 + y + ScriptGraphics.getLineHeight(), 0, colorTable[colorIndex]);
            } else if (marchState == MODE_TIMER) {
                UiUtil.drawString(valneRen.data.TextLoader.getText(71, "", (String[][]) null) + challengerName, x + iconWidth + 5 + 5,
                        (height - ScriptGraphics.getLineHeight() * 2) / 2 + y + ScriptGraphics.getLineHeight(), 0, colorTable[colorIndex]);
            } else if (marchState == MODE_WAIT) {
                UiUtil.drawString(valneRen.data.TextLoader.getText(72, "", (String[][]) null), x + iconWidth + 5 + 5,
                        (height - ScriptGraphics.getLineHeight() * 2) / 2 + y + ScriptGraphics.getLineHeight(), 0, colorTable[colorIndex]);
            } else if (marchState == MODE_MARCH) {
                UiUtil.drawString(valneRen.data.TextLoader.getText(73, "", (String[][]) null) + UiUtil.formatTime(marchCompleteTime / 1000L),
                        x + iconWidth + 5 + 5, (height - ScriptGraphics.getLineHeight() * 2) / 2 + y + ScriptGraphics.getLineHeight(), 0, colorTable[colorIndex]);
            } else if (marchState == MODE_IDLE) {
                UiUtil.drawString(valneRen.data.TextLoader.getText(74, "", (String[][]) null), x + iconWidth + 5 + 5,
                        (height - ScriptGraphics.getLineHeight() * 2) / 2 + y + ScriptGraphics.getLineHeight(), 0, colorTable[colorIndex]);
            }
        } else if (row == 0) {
            if (WorldState.battleStatus == -1) {
                UiUtil.drawString(valneRen.data.TextLoader.getText(53, "", (String[][]) null),
                        statusOffset + (x + iconWidth + 5) + ScriptGraphics.stringWidth(row + 1 + ". "),
                        (height - ScriptGraphics.getLineHeight() * 2) / 2 + y + ScriptGraphics.getLineHeight(), 0, colorTable[colorIndex]);
            } else if (WorldState.battleStatus == 0) {
                UiUtil.drawString(valneRen.data.TextLoader.getText(77, "", (String[][]) null), statusOffset + (x + iconWidth + 5),
                        (height - ScriptGraphics.getLineHeight() * 2) / 2 + y + ScriptGraphics.getLineHeight(), 0, colorTable[colorIndex]);
            } else if (WorldState.battleStatus == 1 || WorldState.battleStatus == 2) {
                UiUtil.drawString("" + valneRen.data.TextLoader.getText(118, "", (String[][]) null) + "",
                        statusOffset + (x + iconWidth + 5), (height - ScriptGraphics.getLineHeight() * 2) / 2 + y + ScriptGraphics.getLineHeight(), 0, colorTable[colorIndex]);
            } else if (WorldState.battleStatus == 3) {
                UiUtil.drawString("" + valneRen.data.TextLoader.getText(100, "", (String[][]) null) + "",
                        statusOffset + (x + iconWidth + 5), (height - ScriptGraphics.getLineHeight() * 2) / 2 + y + ScriptGraphics.getLineHeight(), 0, colorTable[colorIndex]);
            } else if (WorldState.battleStatus == 4 || WorldState.battleStatus == 5) {
                UiUtil.drawString("" + valneRen.data.TextLoader.getText(99, "", (String[][]) null) + "",
                        statusOffset + (x + iconWidth + 5), (height - ScriptGraphics.getLineHeight() * 2) / 2 + y + ScriptGraphics.getLineHeight(), 0, colorTable[colorIndex]);
            } else if (WorldState.battleStatus == 6 || WorldState.battleStatus == 7 || WorldState.battleStatus == 8) {
                UiUtil.drawString(valneRen.data.TextLoader.getText(78, "", (String[][]) null), statusOffset + (x + iconWidth + 5),
                        (height - ScriptGraphics.getLineHeight() * 2) / 2 + y + ScriptGraphics.getLineHeight(), 0, colorTable[colorIndex]);
            } else if (WorldState.battleStatus == 9 || WorldState.battleStatus == 10 || WorldState.battleStatus == 11) {
                UiUtil.drawString(valneRen.data.TextLoader.getText(79, "", (String[][]) null), x + iconWidth + 5 + 20,
                        (height - ScriptGraphics.getLineHeight() * 2) / 2 + y + ScriptGraphics.getLineHeight(), 0, colorTable[colorIndex]);
            } else {
                UiUtil.drawString(valneRen.data.TextLoader.getText(53, "", (String[][]) null),
                        x + iconWidth + 5 + 20 + ScriptGraphics.stringWidth(row + 1 + ". "),
                        (height - ScriptGraphics.getLineHeight() * 2) / 2 + y + ScriptGraphics.getLineHeight(), 0, colorTable[colorIndex]);
            }
        }
    }

    static void sendCourseRequest(long arg0, int arg1) {
        BattleData.battleId = arg0;
        DataStore.openOutput("reqCheckCourseOfCombat");
        DataStore.writeLong2("reqCheckCourseOfCombat", arg0);
        DataStore.writeShort2("reqCheckCourseOfCombat", (short) arg1);
        byte[] data = DataStore.getOutputBytes("reqCheckCourseOfCombat");
        DataStore.closeOutput("reqCheckCourseOfCombat");
        PacketBuffer.addPacket((short) 6422, data);
    }

    static void showMessage(String text) {
        closeButtonRect = new int[]{UiUtil.panelX + UiUtil.panelWidth - buttonWidth - 5, UiUtil.panelY + UiUtil.panelHeight - 2 - buttonHeight, buttonWidth, buttonHeight};
        messageScroll = 0;
        messageText = text;
    }

    static void setPanelEnabled(boolean enabled) {
        panelEnabled = enabled;
    }

    public static int[] findCourse(long id) {
        if (id != -1L) {
            for (int i1 = 0; i1 < courseTable.length; i1++) {
                for (int i2 = 0; i2 < courseTable[i1].length; i2++) {
                    if (courseTable[i1][i2] == id) {
                        return new int[]{i1, i2};
                    }
                }
            }
            return null;
        }
        return null;
    }

    public static int indexOfCity(long id) {
        if (cityIds != null) {
            for (int i1 = 0; i1 < cityIds.length; i1++) {
                if (cityIds[i1] == id) {
                    return i1;
                }
            }
            return -1;
        }
        return -1;
    }
}
