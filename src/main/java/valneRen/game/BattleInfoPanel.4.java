package valneRen.game;

public class BattleInfoPanel {
    static boolean active;
    static int pageHeaderHeight;
    static byte returnMode;
    static int rankIndex;
    static int rankTop;
    static int rankCount;
    static int[] rankScores;
    static int battleIndex;
    static int battleCount;
    static int scrollOffset;
    static int scrollMax;
    static byte rankState;
    static int[] rankIds;
    static int rankSelected;
    static byte listState;
    static boolean detailRequired;
    static String noticeText;
    static byte pendingState;
    static boolean pendingForList;
    static int[] backButtonRect;
    static int listItemCount;
    static int[] infoButtonRect;
    static int[] infoBackButtonRect;
    static int infoFocus;
    static String infoContent;
    public static String challengerName;
    static int listFocus;
    static int requestedCount;
    static short[] listRect;
    static int selectedIndex;
    static int[] noticeButtonRect;
    static int[] pagePrevRect;
    static int[] pageNextRect;
    static int[] pageInputRect;
    static int[] pageBackRect;
    static int[] pageTitleRect;
    static int pageFocus;
    static int pageItemCount;
    static int currentPage;
    static short[] pageListRect;
    static byte otherState;

    // ========== 信息页数据 ==========
    static long[] cityIds;
    static String[] cityNames;
    static byte[][] cityData;
    static long[] cityCosts;
    static byte[] cityStates;
    static long[] cityTimes;
    public static boolean[] cityVisited;
    public static short[][] cityPageInfo;

    static int listHeight;
    static boolean dirty;
    static int[] statusColors;
    static byte challengeStatus;
    static byte returnModeBack = 1;
    static int lineHeight = scriptAPI.api.ScriptGraphics.getFontHeight();
    static int contentWidth = GameUI.panelWidth - 15;
    static int sizeUnit = screenSize * 5 / 240;
    static int buttonWidth = sizeUnit * 2 + 40;
    static int wideButtonWidth = sizeUnit * 2 + 60;
    static int bheight = GameUI.scale(8);
    static int colorIndex = 0;

    // ========== 挑战状态 ==========
    static byte statusChallenging = 7;
    static byte statusFull = 5;
    static byte statusCooldown = 3;
    static byte statusOpen = 1;

    static byte stepOne = 1;
    static byte stepTwo = 3;
    static byte stepThree = 5;
    static byte stepFour = 7;
    static String todayScoreKey = "TodayScoreList";
    static byte rankStateList = 4;
    static byte rankStateDetail = 6;
    static String battleListKey = "pobattlelist";

    // ========== 状态机 ==========
    static byte stateList = 1;
    static byte statePages = 3;
    static byte stateDetail = 5;
    static byte stateInfo = 7;
    static byte stateNotice = 9;

    static String infoSource = "";
    static String cityListKey = "indianalist";
    static String pageListKey = "noopenlist";
    static String infoPanelKey = "Infopanel_Common ";
    public static byte challengeFlag = -1;
    public static long cooldownTime = -1L;
    public static long resetTime = -1L;
    static boolean timerExpired = false;
    static byte pendingMode = 0;
    public static long lastTickTime = -1L;

    // ==================== 绘制模式条目 ====================
    static void drawModeItem(int index, int x, int y, int width, int height) {
        // Both icons are placed using the size of image 3160, so they share the same offsets.
        int iconHeight = scriptAPI.api.ScriptResourceApi.getImageHeight(3160, 0);
        int iconWidth = scriptAPI.api.ScriptResourceApi.getImageWidth(3160, 0);
        if (index == 0) {
            scriptAPI.api.ScriptResourceApi.drawImage(3159, x + 5, (height - iconHeight) / 2 + y, 0);
            GameUI.drawText(new StringBuilder().append(index + 1).append(". ")
                    .append(index == 0 ? valneRen.data.TextLoader.getText(69, "di_\u65e0\u635f\u95ef\u5173", (String[][]) null)
                    : valneRen.data.TextLoader.getText(70, "di_\u62a2\u57ce\u593a\u5b9d", (String[][]) null)).toString(),
                    x + iconWidth + 5 + 5,
                    index == 0 ? (height - scriptAPI.api.ScriptGraphics.getFontHeight() * 2) / 2 + y
                            : (height - scriptAPI.api.ScriptGraphics.getFontHeight()) / 2 + y, 0, 8321219);
        } else if (index == 1) {
            scriptAPI.api.ScriptResourceApi.drawImage(3171, x + 5, (height - iconHeight) / 2 + y, 0);
            GameUI.drawText(index + 1 + ". " + valneRen.data.TextLoader.getText(70, "di_\u62a2\u57ce\u593a\u5b9d", (String[][]) null),
                    x + iconWidth + 5 + 5,
                    index == 0 ? (height - scriptAPI.api.ScriptGraphics.getFontHeight() * 2) / 2 + y
                            : (height - scriptAPI.api.ScriptGraphics.getFontHeight()) / 2 + y, 0, 8321219);
        }
        if (index == 0) {
            // 第二行显示挑战状态
            if (challengeFlag == -1) {
                GameUI.drawText(valneRen.data.TextLoader.getText(53, "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", (String[][]) null),
                        x + iconWidth + 5 + 5 + scriptAPI.api.ScriptGraphics.stringWidth(index + 1 + ". "),
                        (height - scriptAPI.api.ScriptGraphics.getFontHeight() * 2) / 2 + y + scriptAPI.api.ScriptGraphics.getFontHeight(),
                        0, statusColors[colorIndex]);
            } else if (challengeStatus == statusChallenging) {
                GameUI.drawText(valneRen.data.TextLoader.getText(71, "di_\u6b63\u5728\u6311\u6218", (String[][]) null) + challengerName,
                        x + iconWidth + 5 + 5,
                        (height - scriptAPI.api.ScriptGraphics.getFontHeight() * 2) / 2 + y + scriptAPI.api.ScriptGraphics.getFontHeight(),
                        0, statusColors[colorIndex]);
            } else if (challengeStatus == statusFull) {
                GameUI.drawText(valneRen.data.TextLoader.getText(72, "di_\u6311\u6218\u5df2\u6ee1", (String[][]) null),
                        x + iconWidth + 5 + 5,
                        (height - scriptAPI.api.ScriptGraphics.getFontHeight() * 2) / 2 + y + scriptAPI.api.ScriptGraphics.getFontHeight(),
                        0, statusColors[colorIndex]);
            } else if (challengeStatus == statusCooldown) {
                GameUI.drawText(valneRen.data.TextLoader.getText(73, "di_\u51b7\u5374\u65f6\u95f4", (String[][]) null)
                        + GameUI.formatTime(cooldownTime / 1000L),
                        x + iconWidth + 5 + 5,
                        (height - scriptAPI.api.ScriptGraphics.getFontHeight() * 2) / 2 + y + scriptAPI.api.ScriptGraphics.getFontHeight(),
                        0, statusColors[colorIndex]);
            } else if (challengeStatus == statusOpen) {
                GameUI.drawText(valneRen.data.TextLoader.getText(74, "di_\u5173\u5361\u5f00\u542f", (String[][]) null),
                        x + iconWidth + 5 + 5,
                        (height - scriptAPI.api.ScriptGraphics.getFontHeight() * 2) / 2 + y + scriptAPI.api.ScriptGraphics.getFontHeight(),
                        0, statusColors[colorIndex]);
            }
        }
    }

    public static void startChallenge(long targetId, int mode) {
        // Version state 3 blocks the challenge and shows a tip instead; no request is sent.
        if (ClientInfo.getVersionState() == 3) {
            GameUI.showTip(valneRen.data.TextLoader.getText(20, "di_\u63d0\u793a\u7248\u672c\u8fc7\u4f4e", (String[][]) null));
        } else {
            BattleRequest.setTarget(targetId, mode);
            BattleRequest.send(1);
            // Keys are reset after sending so the same press does not trigger a second request.
            scriptAPI.api.ScriptSystem.resetKeys();
        }
    }

    public static void onInfoReceived(String text) {
        // The sanitized text is cached so later opens of the info page reuse it without another
        // request; see the empty-string check in update.
        infoSource = scriptAPI.api.DataStore.sanitize(text);
        GameUI.setWaiting(false);
        // The reply restores whichever state was saved before the request, on the list machine or
        // on the other one depending on pendingForList.
        if (pendingForList) {
            listState = pendingState;
        } else {
            otherState = pendingState;
        }
        setInfoText(infoSource);
    }

    // ==================== 说明信息面板 ====================
    static void drawInfoPanel(short titleId, String title) {
        if (title == null) {
            BattleScreen.setTitleById(titleId);
        } else {
            BattleScreen.setTitle(title);
        }
        int x = GameUI.panelX + 5;
        int y = GameUI.panelY + 10 + scriptAPI.api.ScriptResourceApi.getImageHeight(2933, 0);
        int height = GameUI.panelY + GameUI.panelHeight - 2 - bheight - 15 - y;
        // Index 5 of the scroll bounds is used as the vertical text offset.
        short scrollY = valneRen.game.comUI.TextScroll.getBounds(infoPanelKey)[5];
        GameUI.drawFrame(5, x, y, scriptAPI.api.ScriptScreen.getWidth() - 10 - GameUI.panelX * 2, height + 5);
        GameUI.drawScrollText(infoContent, x + 5, y + 5 - scrollY, x + 5, y + 5,
                scriptAPI.api.ScriptScreen.getWidth() - 10 - GameUI.panelX * 2 - 15, height - 5, 8321219, 0);
        valneRen.game.comUI.TextScroll.drawScrollBar(infoPanelKey,
                scriptAPI.api.ScriptScreen.getWidth() + x - 10 - GameUI.panelX * 2 - 8, y + 2, height - 4);
        GameUI.drawButton(infoBackButtonRect[0], infoBackButtonRect[1], 8, infoBackButtonRect[2], 2547, infoFocus == 0);
    }

    public static void setActive(boolean value) {
        active = value;
    }

    // ==================== 网络请求 ====================
    public static void requestRankList() {
        valneRen.net.MessageSender.send((short) 6406, new byte[]{0});
    }

    public static void requestBattleList() {
        valneRen.net.MessageSender.send((short) 6410, new byte[]{0});
    }

    public static void requestChallengeStatus() {
        valneRen.net.MessageSender.send((short) 6412, new byte[]{0});
    }

    static byte getPendingMode() {
        return pendingMode;
    }

    public static void requestCityList() {
        valneRen.net.MessageSender.send((short) 6414, new byte[]{0});
    }

    public static void clearCityList() {
        cityIds = null;
        cityNames = null;
        cityData = (byte[][]) null;
        cityCosts = null;
        cityStates = null;
        cityTimes = null;
    }

    // 有到期的城池时清空列表以便重新请求
    public static boolean consumeExpired() {
        boolean found = false;
        for (int idx = 0; idx < cityVisited.length; idx++) {
            if (cityVisited[idx]) {
                clearCityList();
                cityVisited[idx] = false;
                found = true;
                break;
            }
        }
        return found;
    }

    public static void requestNotice() {
        valneRen.net.MessageSender.send((short) 6420, new byte[]{0});
    }

    // ==================== 计时更新 ====================
    public static void updateTimers() {
        long now = valneRen.GameClock.currentTime();
        // On the first tick, or after lastTickTime is reset to a non-positive value, the baseline
        // is set to now so elapsed is 0 rather than the whole clock value.
        if (lastTickTime <= 0L) {
            lastTickTime = now;
        }
        // Elapsed time is measured between calls, so every countdown below loses the same
        // wall-clock amount regardless of frame rate. Example: ticks at 1000 and 1250 subtract 250
        // from each timer.
        long elapsed = now - lastTickTime;
        lastTickTime = now;
        if (cityTimes != null) {
            for (int idx = 0; idx < cityTimes.length; idx++) {
                cityTimes[idx] -= elapsed;
                // A city timer that reaches zero is clamped to 0 and flagged in cityVisited;
                // updateList later picks up the flag through consumeExpired and reloads the list.
                if (cityTimes[idx] <= 0L) {
                    // cityVisited must be at least as long as cityTimes, or this index throws.
                    cityVisited[idx] = true;
                    cityTimes[idx] = 0L;
                }
            }
        }
        // Only positive timers count down, so the initial value -1 means "not set" and is never
        // turned into an expiry.
        if (cooldownTime > 0L) {
            cooldownTime -= elapsed;
            if (cooldownTime <= 0L) {
                timerExpired = true;
                cooldownTime = 0L;
            }
        }
        if (resetTime > 0L) {
            resetTime -= elapsed;
            if (resetTime <= 0L) {
                timerExpired = true;
                resetTime = 0L;
            }
        }
        long remaining = valneRen.data.PlayerData.getRemainingTime();
        // The player's remaining time is clamped at 0 so it never goes negative.
        if (remaining > 0L) {
            long left = remaining - elapsed;
            valneRen.data.PlayerData.setRemainingTime(left <= 0L ? 0L : left);
        }
    }

    // ==================== 状态机 ====================
    public static int update() {
        int result = -1;
        int action;
        if (listState == stateList) {
            action = updateList();
            if (action == 0) {
                // The detail page is requested from the server only when the selected city still
                // has a non-negative timer and state 1; otherwise the panel switches straight to
                // the local detail view.
                if (cityTimes != null && cityTimes[selectedIndex] >= 0L && cityStates[selectedIndex] == 1) {
                    setDetailRequired(true);
                } else {
                    setDetailRequired(false);
                }
                if (detailRequired) {
                    currentPage = 1;
                    requestCityPage(cityIds[selectedIndex], 1);
                    GameUI.showWaiting(valneRen.data.TextLoader.getText(53, "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", (String[][]) null));
                    // Returning here leaves listState unchanged; the state switch happens later
                    // when the page response arrives, while the waiting dialog covers the gap.
                    return result;
                }
                listState = stateDetail;
                initDetail();
                return result;
            }
            if (action == 1) {
                // An empty cache means the info text has not been fetched yet, so it is requested;
                // otherwise the cached text is shown at once.
                if (infoSource.equals("")) {
                    openInfo(stateInfo, true);
                } else {
                    listState = stateInfo;
                    setInfoText(infoSource);
                }
            } else if (action == 2) {
                noticeText = "";
                requestNotice();
                GameUI.showWaiting(valneRen.data.TextLoader.getText(53, "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", (String[][]) null));
            } else if (action == 3) {
                returnMode = returnModeBack;
                exitPanel();
            }
        } else if (listState == stateInfo) {
            action = updateInfo();
            if (action == 0) {
                listState = stateList;
                return result;
            }
        } else if (listState == statePages) {
            action = updatePageView();
            if (action == 0) {
                return result;
            }
            if (action == 1) {
                // Previous does nothing on page 1; each page change clears the page list before
                // requesting the new page so old rows are not shown.
                if (currentPage != 1) {
                    currentPage--;
                    valneRen.game.comUI.ScrollList.clear(pageListKey);
                    requestCityPage(cityIds[selectedIndex], currentPage);
                }
            } else if (action == 2) {
                // cityPageInfo[selectedIndex][1] holds the last page number for the selected city;
                // Next stops there.
                if (currentPage != cityPageInfo[selectedIndex][1]) {
                    currentPage++;
                    valneRen.game.comUI.ScrollList.clear(pageListKey);
                    requestCityPage(cityIds[selectedIndex], currentPage);
                }
            } else if (action == 3) {
                // Opens a numeric text field prefilled with the current page; its result is read
                // elsewhere under the key "compage".
                scriptAPI.api.ScriptSystem.openTextInput("compage",
                        valneRen.data.TextLoader.getText(115, "di_\u6807\u9898\u8f93\u5165\u9875\u7801", (String[][]) null),
                        "" + currentPage, 0, 1, 5, 1, false);
            } else if (action == 4) {
                listState = stateList;
            }
        } else if (listState == stateDetail) {
            action = updateDetail();
        } else if (listState == stateNotice) {
            action = updateInfo();
            if (action == 0) {
                listState = stateList;
                return result;
            }
        } else {
            action = -1;
        }
        result = action;
        return result;
    }

    public static void draw() {
        if (listState == stateList) {
            drawList();
        } else if (listState == stateInfo) {
            drawInfoPanel((short) 3207, null);
        } else if (listState == statePages) {
            drawPageView();
        } else if (listState == stateDetail) {
            drawDetail();
        } else if (listState == stateNotice) {
            drawInfoPanel((short) 3208, null);
        }
    }

    // ==================== 城池列表 ====================
    static void initList() {
        // cityNames is set to null first, so requestedCount is always reset to 0 and the next
        // updateList sends a fresh request.
        cityNames = null;
        if (cityNames == null) {
            requestedCount = 0;
        }
        backButtonRect = new int[]{GameUI.panelX + GameUI.panelWidth - buttonWidth - 5,
                GameUI.panelY + GameUI.panelHeight - 2 - bheight - 3, buttonWidth, bheight};
        infoButtonRect = new int[]{GameUI.panelX + 5, GameUI.panelY + GameUI.panelHeight - 2 - bheight - 3, buttonWidth, bheight};
        // The notice button is twice the normal width and centred between the info button's right
        // edge and the back button's left edge.
        noticeButtonRect = new int[]{(GameUI.panelX + 5 + buttonWidth + backButtonRect[0] - buttonWidth * 2) / 2,
                GameUI.panelY + GameUI.panelHeight - 2 - bheight - 3, buttonWidth * 2, bheight};
        valneRen.game.comUI.ScrollList.init(cityListKey);
        // The list rectangle is 5 pixels shorter than listHeight, while layoutList builds the
        // scroll area with the full listHeight.
        listRect = new short[]{(short) (GameUI.panelX + 5), (short) (GameUI.contentY + 5), (short) contentWidth, (short) (listHeight - 5)};
        listFocus = 0;
    }

    static void layoutList() {
        int idx = 0;
        short[] rect = {(short) (GameUI.panelX + 5), (short) (GameUI.contentY + 5), (short) contentWidth, (short) listHeight};
        int itemHeight = lineHeight * 3;
        // Items are only added when create returns 0, so calling this every frame does not add
        // duplicate rows.
        if (valneRen.game.comUI.ScrollList.create(cityListKey, rect) == 0) {
            for (; idx < listItemCount; idx++) {
                valneRen.game.comUI.ScrollList.addItem(cityListKey, itemHeight);
            }
        }
    }

    static int updateList() {
        int selectResult = 0;
        // An expired city forces a full reload: the list is reset, the mode cleared and a new
        // request sent before any input is handled this frame.
        if (cityNames != null && consumeExpired()) {
            resetCityList(0);
            setListMode((byte) 0);
            requestCityList();
            // Recording the requested count stops the branch below from sending a second request
            // while cityNames is still null.
            requestedCount = listItemCount;
        }
        // requestedCount of 0 with no names means nothing has been asked for yet, which is the
        // state initList sets up.
        if (cityNames == null && requestedCount == 0) {
            resetCityList(0);
            setListMode((byte) 0);
            requestCityList();
            requestedCount = listItemCount;
        } else {
            layoutList();
        }
        int dialogState = GameUI.pollDialog();
        selectedIndex = valneRen.game.comUI.ScrollList.getSelectedIndex(cityListKey);
        int confirmed;
        // Buttons and keys are only handled when no dialog is open (pollDialog returned 0).
        if (dialogState == 0) {
            if (scriptAPI.api.ScriptSystem.isPointerIn(1, backButtonRect[0], backButtonRect[1], backButtonRect[2], backButtonRect[3])
                    || scriptAPI.api.ScriptSystem.isKeyPressed(262144)) {
                listFocus = 3;
                GameUI.onButtonPressed();
                scriptAPI.api.ScriptSystem.resetKeys();
                confirmed = 0;
            } else if (scriptAPI.api.ScriptSystem.isPointerIn(1, infoButtonRect[0], infoButtonRect[1], infoButtonRect[2], infoButtonRect[3])
                    || scriptAPI.api.ScriptSystem.isKeyPressed(131072)) {
                listFocus = 1;
                GameUI.onButtonPressed();
                scriptAPI.api.ScriptSystem.resetKeys();
                confirmed = 0;
            } else if (scriptAPI.api.ScriptSystem.isPointerIn(1, noticeButtonRect[0], noticeButtonRect[1], noticeButtonRect[2], noticeButtonRect[3])) {
                listFocus = 2;
                GameUI.onButtonPressed();
                scriptAPI.api.ScriptSystem.resetKeys();
                confirmed = 0;
            } else if (listFocus != 0) {
                if (scriptAPI.api.ScriptSystem.isKeyPressed(1)) {
                    if (listFocus == 1) {
                        listFocus = 0;
                    } else {
                        listFocus--;
                    }
                    scriptAPI.api.ScriptSystem.resetKeys();
                    confirmed = 0;
                } else if (scriptAPI.api.ScriptSystem.isKeyPressed(2)) {
                    if (listFocus != 3) {
                        listFocus++;
                    }
                    scriptAPI.api.ScriptSystem.resetKeys();
                    confirmed = 0;
                } else if (scriptAPI.api.ScriptSystem.isKeyPressed(65536)) {
                    confirmed = 1;
                    scriptAPI.api.ScriptSystem.resetKeys();
                } else {
                    confirmed = 0;
                }
            } else {
                confirmed = 0;
            }
        } else {
            confirmed = 0;
        }
        int listEvent = valneRen.game.comUI.ScrollList.update(cityListKey, 3);
        if (valneRen.game.comUI.ScrollList.getItemCount(cityListKey) != 0) {
            // Reaching past the last list item hands focus to the info button.
            if (listEvent == valneRen.game.comUI.ScrollList.getItemCount(cityListKey)) {
                if (valneRen.game.comUI.ScrollList.getItemCount(cityListKey) - 1
                        == valneRen.game.comUI.ScrollList.getItemCount(cityListKey) - 1) {
                    listFocus = 1;
                }
            } else if (listEvent <= -100) {
                listFocus = 0;
            } else if (listEvent >= 10000) {
                listFocus = 0;
                confirmed = 1;
            }
        }
        if (cityNames == null) {
            GameUI.updateWaiting();
        }
        // Dialog state 2 counts as a confirm, using whatever control currently has focus.
        if (confirmed != 0 || dialogState == 2) {
            // Return codes: 0 opens the selected city, 1 info, 2 notice, 3 back; -1 means nothing
            // happened.
            if (listFocus == 0) {
                return selectResult;
            }
            if (listFocus == 1) {
                return 1;
            }
            if (listFocus == 2) {
                return 2;
            }
            if (listFocus == 3) {
                return 3;
            }
        }
        return -1;
    }

    static void drawList() {
        boolean loading;
        if (cityNames == null) {
            loading = true;
        } else {
            loading = false;
        }
        BattleScreen.setTitleById((short) 3195);
        short x = listRect[0];
        short y = listRect[1];
        short width = listRect[2];
        short height = listRect[3];
        if (valneRen.game.comUI.ScrollList.getItemCount(cityListKey) > 0 && !loading) {
            int innerWidth = scriptAPI.api.ScriptScreen.getWidth() - GameUI.panelX * 2 - 20;
            BattleScreen.drawListHeader();
            valneRen.game.comUI.ScrollList.drawScrollBar(cityListKey, x + width, y, height);
            // Row height comes from the total content height divided by the item count, less 3
            // pixels for the gap between frames.
            int itemHeight = valneRen.game.comUI.ScrollList.getBounds(cityListKey)[5]
                    / valneRen.game.comUI.ScrollList.getItemCount(cityListKey) - 3;
            short scrollY = valneRen.game.comUI.ScrollList.getBounds(cityListKey)[4];
            int[] clip = scriptAPI.api.ScriptGraphics.getClip();
            // The clip is narrowed to the list area so partly scrolled rows are cut off, then
            // restored afterwards so later drawing is not clipped.
            scriptAPI.api.ScriptGraphics.setClip(x, y - 3, width, height);
            for (int idx = 0; idx < valneRen.game.comUI.ScrollList.getItemCount(cityListKey); idx++) {
                int itemY = valneRen.game.comUI.ScrollList.getItemY(cityListKey, idx);
                // 只绘制可见条目
                if (itemY + itemHeight - scrollY > 0 && itemY - scrollY <= height) {
                    // The highlight is drawn only while focus is on the list (0), not on a button.
                    boolean selected = valneRen.game.comUI.ScrollList.getSelectedIndex(cityListKey) == idx && listFocus == 0;
                    GameUI.drawFrame(5, x, y + itemY - scrollY, width, itemHeight);
                    drawCityItem(idx, x - 2, y + itemY - scrollY, width, itemHeight);
                    if (selected) {
                        GameUI.drawFrame(3, x - 2, itemY + y - 3 - scrollY, width + 4, itemHeight + 6);
                    }
                }
            }
            scriptAPI.api.ScriptGraphics.setClip(clip[0], clip[1], clip[2], clip[3]);
        } else {
            GameUI.drawFrame(5, x, y, width, height);
            GameUI.drawTextBlock(loading ? valneRen.data.TextLoader.getText(53, "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", (String[][]) null)
                    : valneRen.data.TextLoader.getText(5, "di_\u5217\u8868\u4e3a\u7a7a", (String[][]) null), x + 5, y + 10,
                    8321219, 0, 0);
        }
        GameUI.drawButton(backButtonRect[0], backButtonRect[1], 8, backButtonRect[2], 2547, listFocus == 3);
        GameUI.drawButton(infoButtonRect[0], infoButtonRect[1], 8, infoButtonRect[2], 2659, listFocus == 1);
        GameUI.drawButton(noticeButtonRect[0], noticeButtonRect[1], 8, noticeButtonRect[2], 3208, listFocus == 2);
    }

    // ==================== 分页视图 ====================
    static void initPageView() {
        // The gap spreads four buttons evenly across the panel width minus 20 pixels of margins.
        int gap = (GameUI.panelWidth - 20 - buttonWidth * 4) / 3;
        pageBackRect = new int[]{GameUI.panelX + GameUI.panelWidth - buttonWidth - 5, GameUI.panelY + GameUI.panelHeight - 2 - bheight, buttonWidth, bheight};
        pagePrevRect = new int[]{GameUI.panelX + 5, GameUI.panelY + GameUI.panelHeight - 2 - bheight, buttonWidth, bheight};
        pageNextRect = new int[]{GameUI.panelX + 5 + buttonWidth + gap, GameUI.panelY + GameUI.panelHeight - 2 - bheight, buttonWidth, bheight};
        pageInputRect = new int[]{gap * 2 + (GameUI.panelX + 5 + buttonWidth * 2), GameUI.panelY + GameUI.panelHeight - 2 - bheight, buttonWidth, bheight};
        pageTitleRect = new int[]{GameUI.panelX + 5, GameUI.panelY + GameUI.panelHeight - 2 - bheight - bheight - 5, buttonWidth * 2, bheight};
        pageHeaderHeight = lineHeight * 3;
        valneRen.game.comUI.ScrollList.init(pageListKey);
        int itemHeight = lineHeight * 3;
        // Page rows are at least 60 pixels tall, even with a small font.
        if (itemHeight < 60) {
            itemHeight = 60;
        }
        // The page list starts under a three-line header plus one more line, and its height
        // shrinks by the same amount so it stays inside listHeight.
        pageListRect = new short[]{(short) (GameUI.panelX + 5), (short) (GameUI.contentY + 5 + pageHeaderHeight + lineHeight),
                (short) contentWidth, (short) (listHeight - (pageHeaderHeight + 5 + lineHeight))};
        if (valneRen.game.comUI.ScrollList.create(pageListKey, pageListRect) == 0) {
            for (int idx = 0; idx < pageItemCount; idx++) {
                valneRen.game.comUI.ScrollList.addItem(pageListKey, itemHeight);
            }
        }
        pageFocus = 0;
        // The old "compage" input is cleared so a stale page number is not read when the view
        // opens.
        scriptAPI.api.ScriptSystem.clearTextInput("compage");
    }
}
