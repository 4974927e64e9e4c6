package valneRen.game;

import scriptAPI.api.ScriptGraphics;
import scriptAPI.api.ScriptSystem;
import scriptAPI.api.ScriptUtil;
import valneRen.data.TextLoader;
import valneRen.game.comUI.CommandBuffer;
import valneRen.game.comUI.ItemGroups;
import valneRen.game.comUI.ListManager;
import valneRen.game.comUI.RollField;
import valneRen.game.comUI.TabBar;

public class CountryPage {
    static int phase;
    static byte pageState;
    static byte pageSubState;
    static int pageCounter;
    static byte requestType;
    static int requestCount;
    static byte viewState;
    static final byte MODE_NONE2 = 0;
    static final byte MODE_ENEMY_LIST = 2;
    static final byte MODE_COUNTRY_LIST = 3;
    static final byte MODE_TABS = 4;
    static byte menuState;
    static byte menuSubState;
    static byte selectedTab;
    static byte buttonFocus;
    static short[] tab0Rect;
    static short[] tab1Rect;
    static short[] prevButtonRect;
    static short[] nextButtonRect;
    static short[] pageButtonRect;
    static int rowHeight;
    static boolean tab0Loading;
    static boolean tab1Loading;
    public static byte enemyViewMode;
    public static byte enemyFocus;
    public static boolean enemyLoading;
    static int infoHeight;
    static int enemyListHeight;
    static short[][] countryPages;
    static String[] countryTitles;
    static long[] trendIds;
    static String[] countryContents;
    static long[] eventTimes;
    public static long enemyTargetId;
    public static String enemyTitle;
    public static String enemyLocation;
    public static int locationX;
    public static int locationY;
    public static int[] enemyPages;
    public static String[] enemyEntries;
    static int menuIndex;
    static short[] trendsRect;
    static int contentWidth = TipDialog.panelWidth - 10;
    static int buttonHeight = TipDialog.getFrameWidth(8);
    static int buttonWidth = CountryPage.buttonBaseWidth * 2 + 40;
    static int lineHeight = ScriptGraphics.getLineHeight();
    static byte STATE_INACTIVE2 = 0;
    static byte STATE_ACTIVE2 = 1;
    public static String memberNote = "";

    public static int updateTrends() {
        byte prevSelection = selectedTab;
        int inputInactiveCount = TipDialog.getTipState();
        if (ScriptSystem.applyFlagsInverted(1, tab0Rect[0], tab0Rect[1], tab0Rect[2], tab0Rect[3])) {
            selectedTab = 0;
            ScriptSystem.resetCounters();
        } else if (ScriptSystem.applyFlagsInverted(1, tab1Rect[0], tab1Rect[1], tab1Rect[2], tab1Rect[3])) {
            selectedTab = 1;
            ScriptSystem.resetCounters();
        } else if (ScriptSystem.applyFlagsInverted(1, prevButtonRect[0], prevButtonRect[1], prevButtonRect[2], prevButtonRect[3])) {
            buttonFocus = 1;
            phase = 1;
            TipDialog.resetTimer();
            ScriptSystem.resetCounters();
        } else if (ScriptSystem.applyFlagsInverted(1, pageButtonRect[0], pageButtonRect[1], pageButtonRect[2], pageButtonRect[3])) {
            buttonFocus = 2;
            phase = 1;
            TipDialog.resetTimer();
            ScriptSystem.resetCounters();
        } else if (ScriptSystem.applyFlagsInverted(1, nextButtonRect[0], nextButtonRect[1], nextButtonRect[2], nextButtonRect[3])) {
            buttonFocus = 3;
            phase = 1;
            TipDialog.resetTimer();
            ScriptSystem.resetCounters();
        } else {
            if (ScriptSystem.hasState(8)) {
                if (selectedTab == 1) {
                    TabBar.setSelectedIndex("country", 3);
                    ScriptSystem.resetCounters();
                } else {
                    ++selectedTab;
                }
            } else if (ScriptSystem.hasState(4)) {
                if (selectedTab == 0) {
                    TabBar.setSelectedIndex("country", 1);
                    ScriptSystem.resetCounters();
                } else {
                    --selectedTab;
                }
            }
            if (buttonFocus != 0) {
                if (ScriptSystem.hasState(1)) {
                    --buttonFocus;
                    if (ListManager.getItemCount("trends") == 0 && buttonFocus == 0) {
                        return 0;
                    }
                    ScriptSystem.resetCounters();
                } else if (ScriptSystem.hasState(2)) {
                    if (buttonFocus >= 3) {
                        return 2;
                    }
                    ++buttonFocus;
                    ScriptSystem.resetCounters();
                } else if (ScriptSystem.hasState(65536)) {
                    activateCountryAction();
                    ScriptSystem.resetCounters();
                }
            }

            // Phase 1 passes mode 3 to the list and any other phase passes 2. The returned code is
            // decoded below: 10000 and above means the row was activated, -100 and below means it
            // was only selected, the item count means focus moved past the last row, and -1 means
            // leave the page.
            int actionResult = ListManager.updateInput("trends", phase == 1 ? 3 : 2);
            // An empty list cannot hold focus, so focus moves to the first button. Without this, a
            // later press would index trendIds with a cursor that points at no row.
            if (ListManager.getItemCount("trends") == 0 && buttonFocus == 0) {
                buttonFocus = 1;
            } else if (actionResult >= 10000) {
                int trendsAction = actionResult - 10000;
                activateCountryAction();
            } else if (actionResult <= -100) {
                int trendsAction = -actionResult - 100;
                phase = 1;
                buttonFocus = 0;
            } else if (actionResult == ListManager.getItemCount("trends") && phase == 1 && inputInactiveCount != 0) {
                buttonFocus = 1;
            } else if (actionResult == -1) {
                return 0;
            }
        }

        // A selectedTab of -1 means nothing has loaded yet. refreshCountryData turns it into 0 and
        // starts the first request.
        if (prevSelection != selectedTab || selectedTab == -1) {
            refreshCountryData();
        }

        // Page number typed into the page input dialog
        String countryInput = ScriptSystem.getLabel("CountryTrepage");
        // The label is read back every frame until it is removed. It is acted on only when it is
        // numeric, the page data exists, and the text differs from the current page, so retyping
        // the shown page does nothing.
        if (!countryInput.equals("") && ScriptUtil.isNumeric(countryInput) && countryPages != null
            && countryPages[selectedTab] != null && !countryInput.equals("" + countryPages[selectedTab][1])) {
            // While the active tab already has a request in flight, the input is ignored and the
            // label stays. It will be read again once loading ends.
            if (selectedTab == 0 ? !tab0Loading : !tab1Loading) {
                int page = ScriptUtil.parseIntSafe(countryInput);
                // The page must lie in 1..total, where total is countryPages[tab][0]. Example:
                // with 12 pages, typing 0 or 13 is kept but never sent.
                if (page >= 1 && page <= countryPages[selectedTab][0]) {
                    ListManager.clearItems("trends");
                    sendNewsRequest(selectedTab, page);
                    if (selectedTab == 0) {
                        tab0Loading = true;
                    } else if (selectedTab == 1) {
                        tab1Loading = true;
                    }

                    // The label is removed only after a request is sent, so out-of-range input
                    // stays and is checked again each frame.
                    ScriptSystem.removeLabel("CountryTrepage");
                }
            }
        }

        // Input is blocked by the glass overlay only while the visible tab is loading. A load on
        // the other tab does not block this tab.
        if (selectedTab == 0 && tab0Loading || selectedTab == 1 && tab1Loading) {
            TipDialog.enableGlass();
        }

        return -1;
    }

    /**
     * Switches to the current tab's data. If the tab is idle, it marks it loading, clears the rows
     * and asks for page 1. If a request is already pending, it only rebuilds the rows from the
     * arrays it already holds.
     */
    public static void refreshCountryData() {
        // A selectedTab of -1 is treated as tab 0 and written back, so tab 0 is the default tab.
        if (selectedTab == 0 || selectedTab == -1) {
            selectedTab = 0;
            if (!tab0Loading) {
                tab0Loading = true;
                ListManager.clearItems("trends");
                sendNewsRequest(0, 1);
            } else {
                resetCountryList();
            }
        } else if (selectedTab == 1) {
            if (!tab1Loading) {
                tab1Loading = true;
                ListManager.clearItems("trends");
                sendNewsRequest(1, 1);
            } else {
                resetCountryContents();
            }
        }
    }

    /**
     * Runs the focused control on the current tab. Focus 0 is a list row, 1 is the previous page,
     * 2 is the page-number dialog and 3 is the next page. countryPages[tab] holds {total,
     * current}.
     */
    public static void activateCountryAction() {
        // The constant 1 serves as the page step, as tab index 1, as focus value 1 and as a label
        // argument, so changing it affects all four uses.
        byte pageIndex = 1;
        if (selectedTab == 0) {
            if (buttonFocus == 0) {
                // Sends a request for the selected row using the id at the same index as the
                // cursor. trendIds must stay aligned with the rows in the list.
                sendMilitary(trendIds[ListManager.getCursor("trends")], "", pageIndex);
                TipDialog.showTipMessage(TextLoader.getText(460, "di_\u8054\u7f51\u8bf7\u6c42\u519b\u60c5", (String[][]) null));
            } else if (buttonFocus == 1) {
                // The current page must be above 1 and no load may be pending before stepping
                // back. Example: on current page 3 this asks for page 2.
                if (countryPages[0][1] > pageIndex && !tab0Loading) {
                    tab0Loading = true;
                    sendNewsRequest(0, countryPages[0][1] - pageIndex);
                    ListManager.clearItems("trends");
                }
            } else if (buttonFocus == 2) {
                ScriptSystem.createLabel("CountryTrepage", TextLoader.getText(115, "di_\u6807\u9898\u8f93\u5165\u9875\u7801", (String[][]) null), "" + countryPages[selectedTab][1], 0, pageIndex, 5, 1, false);
            } else if (buttonFocus == 3 && countryPages[0][1] < countryPages[0][0] && !tab0Loading) {
                tab0Loading = true;
                sendNewsRequest(0, countryPages[0][1] + pageIndex);
                ListManager.clearItems("trends");
            }
        } else if (selectedTab == 1) {
            // On tab 1, focus 0 does nothing, because event rows have no action of their own.
            if (buttonFocus != 0) {
                if (buttonFocus == pageIndex) {
                    if (countryPages[pageIndex][1] > pageIndex && !tab1Loading) {
                        tab1Loading = true;
                        sendNewsRequest(pageIndex, countryPages[pageIndex][1] - pageIndex);
                        ListManager.clearItems("trends");
                    }
                } else if (buttonFocus == 2) {
                    ScriptSystem.createLabel("CountryTrepage", TextLoader.getText(115, "di_\u6807\u9898\u8f93\u5165\u9875\u7801", (String[][]) null), "" + countryPages[selectedTab][1], 0, pageIndex, 5, 1, false);
                } else if (buttonFocus == 3 && countryPages[pageIndex][1] < countryPages[pageIndex][0] && !tab1Loading) {
                    tab1Loading = true;
                    sendNewsRequest(pageIndex, countryPages[pageIndex][1] + pageIndex);
                    ListManager.clearItems("trends");
                }
            }
        }
    }

    public static void drawTrendsPanel() {
        int listHeight = TipDialog.getFrameWidth(12);
        short listX = trendsRect[0];
        int listY = trendsRect[1] + listHeight;

        // An empty list shows either "requesting" text or "list empty" text, depending on whether
        // the visible tab is still loading.
        if (ListManager.getItemCount("trends") <= 0) {
            TipDialog.drawPanel(5, listX, listY, trendsRect[2], trendsRect[3] - listHeight);
            TipDialog.drawTextOutlined((!tab0Loading || selectedTab != 0) && (selectedTab != 1 || !tab1Loading) ? TextLoader.getText(5, "di_\u5217\u8868\u4e3a\u7a7a", (String[][]) null) : TextLoader.getText(53, "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", (String[][]) null), listX + 5, listY + 10, 8321219, 0, 0);
        } else {
            ListManager.drawList("trends", trendsRect[0] + trendsRect[2] - 5, listY, trendsRect[3] - listHeight);
            int[] oldClip = ScriptGraphics.getClip();
            // The clip keeps rows that are scrolled partly out of view inside the list area. The
            // previous clip is restored afterwards.
            ScriptGraphics.setClip(trendsRect[0], listY - 3, trendsRect[2], trendsRect[3] - listHeight);
            // Element 4 of the list stats is the scroll offset, which is subtracted from every
            // row's y position.
            short scrollOffset = ListManager.getStats("trends")[4];

            for (int i = 0; i < ListManager.getItemCount("trends"); ++i) {
                int itemY = ListManager.itemOffset("trends", i);
                // Only rows that overlap the visible band are drawn: the row's bottom must be
                // below the top edge and its top no lower than the visible height.
                if (rowHeight + itemY - scrollOffset > 0 && itemY - scrollOffset <= trendsRect[3] - listHeight) {
                    boolean isSelected = phase == 1 && buttonFocus == 0 && ListManager.getCursor("trends") == i;
                    TipDialog.drawPanel(5, listX, listY + itemY - scrollOffset, trendsRect[2] - 10, lineHeight * 2 + 6);
                    int contentY = listY + itemY - scrollOffset;
                    int contentHeight = rowHeight;

                    // contentY and contentHeight clip the wrapped text to the visible part of the
                    // row. Example: a 40-pixel row with 10 pixels below the bottom edge gets
                    // contentHeight 30.
                    if (contentY < listY) {
                        contentY = listY;
                    }

                    if (contentY + contentHeight > trendsRect[3] + listY - listHeight) {
                        contentHeight -= contentY + contentHeight - (trendsRect[3] + listY - listHeight);
                    }

                    // Tab 0 draws titles, while tab 1 draws a time line plus scrolling content.
                    // Both rely on the title or content arrays being at least as long as the list.
                    if (selectedTab == 0) {
                        ScriptGraphics.setColor(8321219);
                        ScriptGraphics.getWrappedTextHeight(countryTitles[i], listX + 5, listY + itemY - scrollOffset + 3, listX, contentY, trendsRect[2] - 20, contentHeight);
                    } else {
                        TipDialog.drawTextAt(TipDialog.formatDateTime(eventTimes[i]), listX + 5, listY + itemY - scrollOffset + 3, 0, 8321219);
                        // The content scrolls only when its text is wider than the row's width
                        // minus 20.
                        RollField.draw("eventcontent" + i, countryContents[i], listX + 5, listY + itemY - scrollOffset + lineHeight + 3, trendsRect[2] - 20, ScriptGraphics.getTextWidth(countryContents[i]) > trendsRect[2] - 20, 6280918);
                    }

                    if (isSelected) {
                        TipDialog.drawPanel(3, listX - 2, listY + itemY - 3 - scrollOffset, trendsRect[2] - 6, lineHeight * 2 + 6 + 6);
                    }
                }
            }

            ScriptGraphics.setClip(oldClip[0], oldClip[1], oldClip[2], oldClip[3]);
        }

        TipDialog.drawCenteredFrame(tab0Rect[0], tab0Rect[1], 12, tab0Rect[2], selectedTab == 0 ? 2399 : 2393, selectedTab == 0);
        TipDialog.drawCenteredFrame(tab1Rect[0], tab1Rect[1], 12, tab1Rect[2], selectedTab == 1 ? 2400 : 2394, selectedTab == 1);
        TipDialog.drawCenteredFrame(prevButtonRect[0], prevButtonRect[1], 8, prevButtonRect[2], 2612, buttonFocus == 1 && phase == 1);
        // The page counter is hidden until page data exists and a tab is chosen, because
        // countryPages[-1] would throw.
        if (countryPages != null && selectedTab != -1) {
            TipDialog.drawCenteredText(pageButtonRect[0], pageButtonRect[1], 8, pageButtonRect[2], countryPages[selectedTab][1] + "/" + countryPages[selectedTab][0], buttonFocus == 2 && phase == 1);
        }

        TipDialog.drawCenteredFrame(nextButtonRect[0], nextButtonRect[1], 8, nextButtonRect[2], 2617, buttonFocus == 3 && phase == 1);
    }

    /**
     * Rebuilds the rows to match countryTitles, one fixed-height row per title, and puts the
     * cursor back on the first row. A null array leaves the list empty.
     */
    static void resetCountryList() {
        ListManager.clearItems("trends");
        if (countryTitles != null) {
            for (int i = 0; i < countryTitles.length; ++i) {
                ListManager.appendItem("trends", lineHeight * 2 + 6);
            }
        }

        ListManager.setCursor("trends", 0);
    }

    /**
     * Same as resetCountryList, but sized from countryContents for tab 1.
     */
    static void resetCountryContents() {
        ListManager.clearItems("trends");
        if (countryContents != null) {
            for (int i = 0; i < countryContents.length; ++i) {
                ListManager.appendItem("trends", lineHeight * 2 + 6);
            }
        }

        ListManager.setCursor("trends", 0);
    }

    public static void onHide() {
    }

    /**
     * Routes input by enemyViewMode: 0 is the paged enemy list and 1 is the button-only view. A
     * return of 0 closes the panel and -1 keeps it open.
     */
    public static int updateTabInput() {
        if (enemyViewMode == 0) {
            if (updateEnemyList() == 0) {
                return 0;
            }
        } else if (enemyViewMode == 1) {
            if (updateEnemyButtons() == 0) {
                return 0;
            }
        }

        if (enemyLoading) {
            TipDialog.enableGlass();
        }

        return -1;
    }

    public static void showCurrentTab() {
        if (enemyViewMode == 0) {
            drawEnemyPanel();
        } else if (enemyViewMode == 1) {
            drawTrendPanel();
        }
    }

    /**
     * Builds the enemy-list view. That means five commands (refresh, previous, page, next, return)
     * and a list whose row heights come from the wrapped height of each entry.
     */
    public static void initEnemyPanel() {
        contentWidth = TipDialog.panelWidth - 10;
        infoHeight = lineHeight * 2 + 10;
        enemyListHeight = TipDialog.bottomY - 20 - buttonHeight - infoHeight - lineHeight;
        String[] command = new String[]{"trendsEnemy_flush", "trendsEnemy_up", "trendsEnemy_page", "trendsEnemy_down", "trendsEnemy_return"};
        ItemGroups.removeGroup("trendsEnemy", true);
        CommandBuffer.addCommandWithText(command[0], 8, 2574, 2574, "\u5237\u65b0", buttonWidth);
        CommandBuffer.addCommandWithText(command[1], 8, 2612, 2612, "\u4e0a\u4e00\u9875", buttonWidth);
        CommandBuffer.addCommandWithText(command[2], 8, -1, -1, "0/0", buttonWidth);
        CommandBuffer.addCommandWithText(command[3], 8, 2617, 2617, "\u4e0b\u4e00\u9875", buttonWidth);
        CommandBuffer.addCommandWithText(command[4], 8, 2547, 2547, "\u8fd4\u56de", buttonWidth);
        // Items are placed only when the group is newly added. The refresh button sits at the top
        // right, and the other four are spread along the bottom, spaced by the width left after
        // four buttons, divided into three gaps.
        if (ItemGroups.addGroup("trendsEnemy") == 0) {
            ItemGroups.addPositionedItem("trendsEnemy", command[0], TipDialog.panelX + contentWidth - buttonWidth, TipDialog.closeButtonY + 10);
            int x = TipDialog.panelX + 5;
            int space = (TipDialog.panelWidth - 10 - buttonWidth * 4) / 3;
            int y = TipDialog.panelY + TipDialog.panelHeight - 5 - buttonHeight;

            for (int index = 1; index < command.length; ++index) {
                ItemGroups.addPositionedItem("trendsEnemy", command[index], (index - 1) * (buttonWidth + space) + x, y);
            }
        }

        ListManager.removeList("trendsEnemy");
        int listX = TipDialog.panelX + 5;
        int listY = TipDialog.closeButtonY + 10 + lineHeight + infoHeight;
        int listWidth = contentWidth;
        int listHeight = enemyListHeight;
        //添加列表
        if (ListManager.addList("trendsEnemy", new short[]{(short) listX, (short) listY, (short) listWidth, (short) listHeight}) == 0 && enemyEntries != null && enemyEntries.length > 0) {
            for (int index = 0; index < enemyEntries.length; ++index) {
                // Each row is its wrapped text height plus 10, so rows vary in height. Drawing
                // therefore reads each row's size from the list.
                ListManager.appendItem("trendsEnemy", TipDialog.measureTextWidth(enemyEntries[index], contentWidth - 15) + 10);
            }
        }

        // Focus starts on the buttons with nothing loading, so a stale flag from an earlier panel
        // cannot block the first refresh.
        enemyFocus = 0;
        enemyLoading = false;
    }

    public static int updateEnemyList() {
        int tipState = TipDialog.getTipState();
        boolean needSync;
        // Navigation runs only while the tip state is 0. Any other state skips it, and state 2
        // then triggers the selected button below.
        if (tipState == 0) {
            if (ScriptSystem.hasState(262144)) {
                int freeItemSlot = ItemGroups.getFreeItemSlot("trendsEnemy");
                // The selection moves to the last placed item, which is the return button.
                ItemGroups.setSelectedIndex("trendsEnemy", freeItemSlot - 1);
                TipDialog.resetTimer();
                enemyFocus = 0;
                ScriptSystem.resetCounters();
            }

            byte groupPage = ItemGroups.getSelectedIndex("trendsEnemy");
            // Moving up from the previous-page button (index 1) or down from refresh (index 0)
            // hands focus to the list, and the group index is moved to the matching neighbour.
            if (groupPage == 1 && ScriptSystem.hasState(1) && enemyFocus == 0) {
                enemyFocus = 1;
                ItemGroups.setSelectedIndex("trendsEnemy", 0);
                ScriptSystem.updateCounters();
            } else if (groupPage == 0 && ScriptSystem.hasState(2) && enemyFocus == 0) {
                enemyFocus = 1;
                ItemGroups.setSelectedIndex("trendsEnemy", 1);
                ScriptSystem.updateCounters();
            }

            String groupResult = ItemGroups.moveSelection("trendsEnemy", enemyFocus == 0 ? 3 : 2);
            // A group result ending in "2" means the button was pressed. Ending in "1" means focus
            // left the group and returns to the buttons.
            if (groupResult.endsWith("2")) {
                needSync = true;
            } else {
                if (groupResult.endsWith("1")) {
                    enemyFocus = 0;
                }
                needSync = false;
            }

            if (ListManager.getItemCount("trendsEnemy") <= 0) {
                enemyFocus = 0;
            } else {
                int listResult = ListManager.updateInput("trendsEnemy", enemyFocus == 1 ? 3 : 2);
                // Running past the last row gives focus back to the previous-page button. A -1
                // result gives it to refresh.
                if (listResult == ListManager.getItemCount("trendsEnemy")) {
                    enemyFocus = 0;
                    ItemGroups.setSelectedIndex("trendsEnemy", 1);
                    ScriptSystem.updateCounters();
                } else if (listResult <= -100) {
                    enemyFocus = 1;
                } else if (listResult >= 10000) {
                    enemyFocus = 1;
                    needSync = true;
                } else if (listResult == -1) {
                    enemyFocus = 0;
                    ItemGroups.setSelectedIndex("trendsEnemy", 0);
                    ScriptSystem.updateCounters();
                }
            }
        } else {
            needSync = false;
        }

        // A button action fires only while focus is on the buttons, so a press inside the list
        // never starts paging. enemyPages holds {current, total}.
        if ((tipState == 2 || needSync) && enemyFocus == 0) {
            byte action = ItemGroups.getSelectedIndex("trendsEnemy");
            if (action == 0) {
                // Refresh asks again for the current page. enemyLoading blocks repeat requests
                // until a reply clears it.
                if (enemyPages != null && !enemyLoading) {
                    sendMilitary(enemyTargetId, enemyLocation, enemyPages[0]);
                    enemyLoading = true;
                }
            } else if (action == 1) {
                if (enemyPages != null && enemyPages[0] > 1 && !enemyLoading) {
                    sendMilitary(enemyTargetId, enemyLocation, enemyPages[0] - 1);
                    enemyLoading = true;
                }
            } else if (action == 2) {
                if (enemyPages != null && !enemyLoading) {
                    ScriptSystem.createLabel("compage", TextLoader.getText(5, "di_\u5217\u8868\u4e3a\u7a7a", (String[][]) null), "" + enemyPages[0], 0, 1, 5, 1, false);
                }
            } else if (action == 3) {
                if (enemyPages != null && enemyPages[0] < enemyPages[1] && !enemyLoading) {
                    sendMilitary(enemyTargetId, enemyLocation, enemyPages[0] + 1);
                    enemyLoading = true;
                }
            } else if (action == 4) {
                // Return tears down the group and the list and drops the page data. A later open
                // must call initEnemyPanel again before drawing.
                ItemGroups.removeGroup("trendsEnemy", true);
                ListManager.removeList("trendsEnemy");
                enemyPages = null;
                enemyEntries = null;
                return 0;
            }
        }

        // Page number typed into the page input dialog
        String enemyPage = ScriptSystem.getLabel("compage");
        // Page input from the dialog is accepted when it is numeric, differs from the current
        // page, and lies in 1..total. Otherwise the label stays and is checked again next frame.
        if (!enemyPage.equals("") && ScriptUtil.isNumeric(enemyPage) && enemyPages != null && !enemyPage.equals("" + enemyPages[0])) {
            int page = ScriptUtil.parseIntSafe(enemyPage);
            if (page >= 1 && page <= enemyPages[1]) {
                sendMilitary(enemyTargetId, enemyLocation, page);
                enemyLoading = true;
                ScriptSystem.removeLabel("compage");
            }
        }

        return -1;
    }

    public static void drawEnemyPanel() {
        BattleScreen.showNoticeById((short) 2618);
        if (enemyPages != null) {
            CommandBuffer.setText("trendsEnemy_page", enemyPages[0] + "/" + enemyPages[1]);
        }

        int enemyX = TipDialog.panelX + 5;
        int enemyY = TipDialog.closeButtonY + 5;
        TipDialog.drawPanel(5, enemyX, enemyY, contentWidth, infoHeight);
        TipDialog.drawTextAt(enemyTitle, enemyX + 5, enemyY + 5, 0, 8321219);
        // memberNote.substring(0, 1) throws on an empty string, so memberNote must hold at least
        // one character before this panel is drawn.
        TipDialog.drawTextAt(TextLoader.getText(461, "di_\u5730\u70b9", (String[][]) null) + enemyLocation + "(" + memberNote.substring(0, 1) + " " + locationX + "," + locationY + ")", enemyX + 5, enemyY + 5 + lineHeight, 0, 8321219);
        TipDialog.drawTextAt(TextLoader.getText(462, "di_\u5165\u4fb5\u654c\u519b", (String[][]) null), enemyX + 5, enemyY + infoHeight + 2 + 5, 0, 16383799);
        short listX;
        short listY;
        int listWidth;
        short listHeight;
        // When the list does not exist, a zero rectangle is used, so the placeholder draws with no
        // size instead of failing.
        if (ListManager.getStats("trendsEnemy") != null) {
            listX = ListManager.getStats("trendsEnemy")[0];
            listY = ListManager.getStats("trendsEnemy")[1];
            listWidth = ListManager.getStats("trendsEnemy")[2] - 5;
            listHeight = ListManager.getStats("trendsEnemy")[3];
        } else {
            listHeight = 0;
            listWidth = 0;
            listY = 0;
            listX = 0;
        }

        if (ListManager.getItemCount("trendsEnemy") <= 0 || enemyLoading) {
            TipDialog.drawPanel(5, listX, listY, listWidth, listHeight);
            TipDialog.drawTextOutlined(enemyLoading ? TextLoader.getText(53, "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", (String[][]) null) : TextLoader.getText(5, "di_\u5217\u8868\u4e3a\u7a7a", (String[][]) null), listX + 5, listY + 10, 8321219, 0, 0);
        } else {
            ListManager.drawList("trendsEnemy", listX + listWidth, listY, listHeight);
            short scrollOffset = ListManager.getStats("trendsEnemy")[4];
            int[] oldClip = ScriptGraphics.getClip();
            ScriptGraphics.setClip(listX, listY - 3, listWidth, listHeight);

            for (int i = 0; i < ListManager.getItemCount("trendsEnemy"); ++i) {
                int itemHeight = ListManager.getItemSize("trendsEnemy", i);
                int itemY = ListManager.itemOffset("trendsEnemy", i);
                if (itemY + itemHeight - scrollOffset > 0 && itemY - scrollOffset <= listHeight) {
                    boolean isSelected = ListManager.getCursor("trendsEnemy") == i && enemyFocus == 1;
                    TipDialog.drawPanel(5, listX, listY + itemY - scrollOffset, listWidth, itemHeight);
                    int contentY = listY + itemY - scrollOffset;
                    if (contentY < listY) {
                        contentY = listY;
                    }

                    // The text height is cut where the row extends past the list's bottom edge.
                    // Example: a row that starts 20 pixels above the bottom with height 50 draws
                    // 20 pixels.
                    int contentHeight = contentY + itemHeight > listY + listHeight ? listY + listHeight - contentY : itemHeight;

                    ScriptGraphics.setColor(3328089);
                    // enemyEntries must have at least as many entries as the list has rows.
                    // initEnemyPanel builds both from the same array.
                    ScriptGraphics.getWrappedTextHeight(enemyEntries[i], listX + 5, listY + itemY - scrollOffset, listX + 5, contentY, listWidth - 15, contentHeight);

                    if (isSelected) {
                        TipDialog.drawPanel(3, listX - 2, listY + itemY - 3 - scrollOffset, listWidth + 4, itemHeight + 6);
                    }
                }
            }

            ScriptGraphics.setClip(oldClip[0], oldClip[1], oldClip[2], oldClip[3]);
            TipDialog.drawCenteredText(listX - 2, listY + listHeight, 10, listWidth + 10, "", false);
        }

        ItemGroups.drawGroup("trendsEnemy", enemyFocus == 0, true);
    }

    /**
     * The button-only view has refresh at the top right and return at the bottom right. The space
     * value is computed but not used in placement here.
     */
    public static void initEnemyButtons() {
        contentWidth = TipDialog.panelWidth - 10;
        infoHeight = lineHeight * 2 + 10;
        enemyListHeight = TipDialog.bottomY - 20 - buttonHeight - infoHeight - lineHeight;
        String[] command = new String[]{"trendsEnemy_flush", "trendsEnemy_return"};
        ItemGroups.removeGroup("trendsEnemy", true);
        CommandBuffer.addCommandWithText(command[0], 8, 2574, 2574, "\u5237\u65b0", buttonWidth);
        CommandBuffer.addCommandWithText(command[1], 8, 2547, 2547, "\u8fd4\u56de", buttonWidth);
        if (ItemGroups.addGroup("trendsEnemy") == 0) {
            ItemGroups.addPositionedItem("trendsEnemy", command[0], TipDialog.panelX + contentWidth - buttonWidth, TipDialog.closeButtonY + 10);
            int x = TipDialog.panelX + 5;
            int space = (TipDialog.panelWidth - 10 - buttonWidth * 4) / 3;
            int y = TipDialog.panelY + TipDialog.panelHeight - 5 - buttonHeight;
            ItemGroups.addPositionedItem("trendsEnemy", command[1], x + contentWidth - buttonWidth, y);
        }

        enemyLoading = false;
    }

    public static int updateEnemyButtons() {
        if (ScriptSystem.hasState(262144)) {
            int freeItemSlot = ItemGroups.getFreeItemSlot("trendsEnemy");
            ItemGroups.setSelectedIndex("trendsEnemy", freeItemSlot - 1);
            TipDialog.resetTimer();
            ScriptSystem.resetCounters();
        }

        // Focus is never changed in this view, so the group is always driven in mode 3 while focus
        // stays 0.
        String groupResult = ItemGroups.moveSelection("trendsEnemy", enemyFocus == 0 ? 3 : 2);

        if (groupResult.endsWith("2")) {
            byte action = ItemGroups.getSelectedIndex("trendsEnemy");
            if (action == 0) {
                enemyLoading = true;
                // Refresh here asks for page 0, not a page number taken from enemyPages.
                sendMilitary(enemyTargetId, enemyLocation, 0);
            } else if (action == 1) {
                ItemGroups.removeGroup("trendsEnemy", true);
                return 0;
            }
        }

        return -1;
    }
}
