package valneRen.game;

import scriptAPI.api.ScriptGraphics;
import scriptAPI.api.ScriptResourceApi;
import scriptAPI.api.ScriptSystem;
import scriptAPI.api.ScriptUtil;
import valneRen.data.BuildingTable;
import valneRen.data.CityTable;
import valneRen.data.GeneralCache;
import valneRen.data.PageData3;
import valneRen.data.PageDataStore;
import valneRen.data.Role;
import valneRen.data.TextLoader;
import valneRen.game.comUI.ItemGroups;
import valneRen.game.comUI.ListManager;
import valneRen.game.comUI.PanelManager;
import valneRen.game.comUI.TabBar;

public class ExpeditionPage {

    /**
     * 取得结果
     */
    static int getResult() {
        return result;
    }

    /**
     * 城侧 动作
     */
    static int updateGarrison() {
        // Painter state drives the flow: 0 means input is still being read this frame, 2 means the
        // current choice is confirmed; 1 marks a cancel from the resource list and keeps the
        // button handling below from running.
        int key = Painter.getState();
        if (key == 0) {
            int option = 0;
            // For a fief the scrollable resource list takes input while garrisonMode is 0; the
            // argument passed is 3 while the list has focus and 2 once focus has moved to the
            // buttons.
            if (fiefKind == 2) {// 封地
                option = ListManager.updateInput(
                        "garrisonRes", garrisonMode == 0 ? 3 : 2);
                // An empty list has nothing to focus, so focus goes straight to the button row.
                if (ListManager.getItemCount("garrisonRes") == 0) {
                    garrisonMode = 1;
                } else if (option == ListManager
                        .getItemCount("garrisonRes")) {
                    garrisonMode = 1;
                    ScriptSystem.resetCounters();
                } else if (option <= -100) {
                    garrisonMode = 0;
                    key = 1;
                } else if (option >= 10000) {
                    garrisonMode = 0;
                    key = 2;
                }
            } else {
                // The panel id is spelled "garrsion" here and in drawGarrison, and it must match
                // exactly in both places or the panel lookups will not find each other.
                option = PanelManager.handlePanelInput(
                        "garrsion", garrisonMode == 0 ? 3 : 2);
                if (option == 2) {
                    garrisonMode = 1;
                    ScriptSystem.resetCounters();

                }
                // When panel entry 3 is at least entry 7 the whole content fits and there is
                // nothing to scroll, so focus goes to the buttons.
                if (PanelManager.getPanelRect("garrsion")[3] >= PanelManager
                        .getPanelRect("garrsion")[7]) {
                    garrisonMode = 1;
                }
            }

            // From the first button, the press tested by hasState(1) or hasFlag(1) hands focus
            // back to the list or panel above.
            if (ItemGroups.getSelectedIndex("garrison") == 0
                    && (ScriptSystem.hasState(1) || ScriptSystem
                    .hasFlag(1))) {
                garrisonMode = 0;
                ScriptSystem.updateCounters();
            }
            // Skipped after a cancel, so the button group does not react to the same input.
            if (key != 1) {
                // State 131072 jumps to the first button and 262144 to the last used slot; both
                // clear the paint buffer and reset counters so the jump takes effect cleanly this
                // frame.
                if (ScriptSystem.hasState(131072)) {
                    garrisonMode = 1;
                    Painter.clearBuffer();
                    ItemGroups.setSelectedIndex("garrison", 0);
                    ScriptSystem.resetCounters();
                } else if (ScriptSystem.hasState(262144)) {
                    garrisonMode = 1;
                    Painter.clearBuffer();
                    ItemGroups.setSelectedIndex("garrison",
                            ItemGroups.getFreeItemSlot("garrison") - 1);
                    ScriptSystem.resetCounters();
                }

                // The returned tag tells what happened: ending in "2" confirms the selected
                // button, ending in "1" moves focus to the buttons.
                String btn = ItemGroups
                        .moveSelection("garrison", garrisonMode == 0 ? 2
                                : 3);
                if (btn.endsWith("2")) {
                    key = 2;
                } else if (btn.endsWith("1")) {
                    garrisonMode = 1;
                }

            }
        }
        // Acting needs both a confirm and button focus; a confirm that arrives while the list has
        // focus does nothing.
        if (key == 2 && garrisonMode == 1) {
            byte sel = ItemGroups.getSelectedIndex("garrison");
            if (sel == 0) {
                if (fiefKind == 0) { // 玩家
                    // A player target is requested only when its ownerRole equals the current
                    // role's name; otherwise a confirmation message is shown instead of a request.
                    if (Role.getName().equals(ownerRole)) {
                        // Each target kind uses its own request code, 6 for player, 5 for city and
                        // 7 for fief, each with the id and name fields of that kind; pendingAction
                        // is 6 in all three cases.
                        requestFief(null, 6, ownerId, ownerName);
                        pendingAction = 6;
                    } else {
                        setPendingCount(0);
                        LayoutConsts.setLayout(2);
                        Painter.showMessage(TextLoader.getText(649, "di_是否仇人", null));
                    }

                } else if (fiefKind == 1) { // 城
                    requestFief(null, 5, cityId, cityKey);
                    pendingAction = 6;
                } else if (fiefKind == 2) { // 封地
                    requestFief(null, 7, fiefId, fiefName);
                    pendingAction = 6;
                }
            } else if (sel == 1) {
                // The second button clears the pending action.
                pendingAction = 0;
            }
        }
        // Always returns -1; callers receive no result from this method.
        return -1;
    }

    /**
     * 城侧信息
     */
    static void drawGarrison() {
        // The notice id depends on fiefKind; any kind other than 0, 1 or 2 keeps the city id.
        int id = 0x0AE0;
        if (fiefKind == 0) {
            id = 0x0AE3;
        } else if (fiefKind == 1) {
            id = 0x0AE0;
        } else if (fiefKind == 2) {
            id = 0x0AFA;
        }
        BattleScreen.showNoticeById((short) id);
        int startX = Painter.originX + 5;
        int startY = Painter.originY + 5;
        if (fiefKind == 1) {
            Painter.drawFrame(5, startX, startY, panelWidth, panelHeight);
            // The current clip is saved and restored after drawing, so the panel text cannot spill
            // outside the frame and later drawing keeps the old clip.
            int[] rect = ScriptGraphics.getClip();
            ScriptGraphics.setClip(startX, startY + 5 - 3, panelWidth,
                    panelHeight - 10);
            PanelManager.showPanel("garrsion", panelWidth + startX
                    - 5, startY + 3, panelHeight - 6);
            startX += 5;
            // Subtracting panel entry 5 scrolls the text upward by the panel's scroll offset.
            startY += 5 - PanelManager.getPanelRect("garrsion")[5];
            Painter.drawText(cityKey + "(" + posX + "," + posY + ")", startX,
                    startY, 0, 0xF9FF37);
            startY += lineHeight2;
            // Only the first character of the level name is shown, so getLevelName must return a
            // non-empty string here or substring throws.
            String scale = CityTable.getLevelName(cityScale).substring(0,
                    1);
            // texts and values are matched by index; both arrays must stay the same length and
            // order, for example texts[6] garrison general goes with values[6]
            // garrisonCount/garrisonMax.
            String[] texts = {
                    TextLoader.getText(190, "di_规模", null),
                    TextLoader
                            .getText(2093, "di_国家", null) + ":",
                    TextLoader.getText(192, "di_城主",
                            null),
                    TextLoader.getText(193, "di_天赋",
                            null),
                    TextLoader.getText(2080, "di_道路",
                            null) + ":",
                    TextLoader.getText(130, "di_城墙",
                            null),
                    TextLoader.getText(642, "di_驻防将领",
                            null),
                    TextLoader
                            .getText(1984, "di_标题封地",
                                    null) + ":",
            };
            String[] values = {
                    scale,
                    cityTitle + "(" + leaderName + ")",
                    cityLord,
                    CityTable.getCategoryName(camp) + "+" + cityBonus
                            + "%", duration + "", ageHours + "",
                    garrisonCount + "/" + garrisonMax,
                    currentCapacity + "/" + maxCapacity, };

            for (int i = 0; i < texts.length; i++) {
                // Each value is drawn right after its label by adding the label's pixel width to
                // startX.
                Painter.drawText(texts[i], startX, startY + i
                        * lineHeight2, 0, 0x339999);
                Painter.drawText(values[i], ScriptGraphics
                        .getTextWidth(texts[i])
                        + startX, startY + i * lineHeight2, 0, 0x32C859);
            }
            ScriptGraphics.setClip(rect[0], rect[1], rect[2], rect[3]);
        } else if (fiefKind == 0) {
            Painter.drawFrame(5, startX, startY, panelWidth, panelHeight);
            int[] rect = ScriptGraphics.getClip();
            ScriptGraphics.setClip(startX, startY - 3, panelWidth,
                    panelHeight);
            PanelManager.showPanel("garrsion", panelWidth + startX
                    - 5, startY + 3, panelHeight - 6);
            startX += 5;
            startY += 5 - PanelManager.getPanelRect("garrsion")[5];
            Painter.drawText(ownerName, startX, startY, 0, 0xF9FF37);
            startY += lineHeight2;
            String state = TextLoader.getText(243, "di_正常", null);
            if (protectionMode == 1) {
                state = TextLoader.getText(244, "di_免战", null);
            } else if (protectionMode == 2) {
                state = TextLoader.getText(245, "di_新手保护",
                        null);
            }
            String scale = CityTable.getLevelName(cityKind)
                    .substring(0, 1);
            String[] texts = {
                    TextLoader.getText(223, "di_等级", null)
                            + ":",
                    TextLoader.getText(1978, "di_标题状态",
                            null) + ":",
                    TextLoader
                            .getText(2093, "di_国家", null) + ":",
                    TextLoader
                            .getText(246, "di_所在", null) + ":",
                    TextLoader.getText(1969, "di_标题君主",
                            null) + ":", };
            // newStrs is matched by index with texts above and needs the same five entries in the
            // same order.
            String[] newStrs = {
                    TextLoader.getText(32, "res_将领等级",
                            new String[][]{{"等级", ownerLevel + ""}}),
                    state,
                    ownerRank
                            + (ownerAlliance.equals(TextLoader.getText(
                            185, "di_未知", null)) ? "" : "(" + ownerAlliance
                            + ")"),
                    ownerCity + "(" + scale + " " + nodeY + ","
                            + nodeZ + ")",
                    ownerRole
                            + "("
                            + TextLoader.getText(32, "res_将领等级",
                            new String[][]{{"等级", nodeX + ""}})
                            + ")", };

            for (int i = 0; i < texts.length; i++) {
                Painter.drawText(texts[i], startX, startY, 0, 0xCCCCCC);
                Painter.drawText(newStrs[i], ScriptGraphics
                        .getTextWidth(texts[i])
                        + startX, startY, 0, 0xF9FF37);
                startY += lineHeight2;
            }
            ScriptGraphics.setClip(rect[0], rect[1], rect[2], rect[3]);
        } else if (fiefKind == 2) {
            Painter.drawFrame(5, startX, startY, panelWidth, 60);
            int tempId = 0x0085;
            // Tier 1 takes the icon from fiefTypes at extraIndex; tiers 0 and 2 look fiefId up in
            // PageData3 and fall back to image 0x0085 when the id is not found.
            if (getFiefTier() == 1) {
                tempId = PageData3.getValue(fiefTypes[extraIndex]);
            } else if (getFiefTier() == 0) {
                if (PageData3.indexOfId(fiefId) == -1) {
                    tempId = 0x0085;
                } else {
                    tempId = PageData3.getValue(PageData3
                            .getFlag(PageData3.indexOfId(fiefId)));
                }
            } else if (getFiefTier() == 2) {
                if (PageData3.indexOfId(fiefId) == -1) {
                    tempId = 0x0085;
                } else {
                    tempId = PageData3.getValue(PageData3
                            .getFlag(PageData3.indexOfId(fiefId)));
                }
            }

            // Width and height come from image 0x85 rather than tempId, so the text column and
            // vertical centring assume every fief icon has 0x85's size.
            int tempWidth = ScriptResourceApi.getImageWidth(0x85, 0);
            ScriptResourceApi
                    .drawImage(
                            tempId,
                            startX + 5,
                            startY
                                    + (60 - ScriptResourceApi.getImageHeight(
                                    0x85, 0)) / 2, 0);
            Painter.drawTextStyled(
                    TextLoader.getText(32, "res_将领等级", new String[][]{{"等级",
                            fiefLevel + ""}})
                            + fiefName, startX + 10 + tempWidth, startY,
                    0xF9FF37, 0, 0);
            Painter.drawText(
                    "(" + fiefX2 + "," + fiefY2 + ")",
                    startX
                            + 10
                            + tempWidth
                            + ScriptGraphics
                            .getTextWidth(TextLoader
                                    .getText(
                                            32,
                                            "res_将领等级",
                                            new String[][]{{"等级",
                                                    fiefLevel + ""}})
                                    + fiefName), startY, 0, 0xF9FF37);
            Painter.drawText(
                    TextLoader.getText(613, "di_产量", null)
                            + outputAmount
                            + "/"
                            + TextLoader.getText(614, "di_小时",
                            null), startX + 10 + tempWidth, startY + 20, 0,
                    0x5FD6D6);
            Painter.drawText(
                    TextLoader
                            .getText(1787, "di_标题储量", null)
                            + ":"
                            + storageAmount, startX + 10 + tempWidth, startY
                            + 36, 0, 0x5FD6D6);

            startY += 65;
            ScriptResourceApi.drawImage(0x09B2, startX, startY, 0);
            startY += ScriptResourceApi.getImageHeight(0x09B2, 0);
            ListManager.drawList("garrisonRes", panelWidth + startX
                    - 5, startY, panelHeight);
            Painter.drawButton(startX, startY + panelHeight, 10, panelWidth,
                    "", false);
            int newWidth = panelWidth - 10;
            int[] rect = ScriptGraphics.getClip();
            ScriptGraphics.setClip(startX, startY - 3, panelWidth,
                    panelHeight);
            // Entry 4 of the list stats is the scroll offset; oldY shifts all rows by it.
            short delta = ListManager.getStats("garrisonRes")[4];
            int oldY = startY - delta;
            for (int i = 0; i < ListManager.getItemCount("garrisonRes"); i++) {
                int tmpY = ListManager.itemOffset("garrisonRes", i);
                // Rows are 60 pixels tall; a row is skipped when its top is below the visible
                // panel or its bottom is at or above the top, for example with delta 120 a row at
                // offset 60 ends at 0 and is skipped.
                if (tmpY - delta > panelHeight || tmpY - delta + 60 <= 0) {
                    continue;
                }
                Painter.drawFrame(5, startX, oldY + tmpY, newWidth, 60);

                short headId = 0x80;
                // With no unitHp array every row uses head image 0x80; when unitHp is present it
                // must have at least as many entries as the list has items.
                if (unitHp != null) {
                    headId = unitHp[i];
                }
                int headWidth = ScriptResourceApi.getImageWidth(headId,
                        0);
                ScriptResourceApi.drawImage(headId, startX + 5,
                        oldY
                                + tmpY
                                + (60 - ScriptResourceApi
                                .getImageHeight(headId, 0)) / 2, 0);
                Painter.drawText(
                        unitNames[i]
                                + "("
                                + TextLoader
                                .getText(
                                        32,
                                        "res_将领等级",
                                        new String[][]{{"等级",
                                                unitLevels[i] + ""}})
                                + GeneralCache.getName(unitFlags[i])
                                + ")", startX + 10 + headWidth,
                        oldY + tmpY + 5, 0, 0xCCCCCC);
                Painter.drawText(BuildingTable.getName(unitRaces[i])
                        + " " + unitCounts[i], headWidth + (startX + 10),
                        oldY + tmpY + 30, 0, 0x32C859);

                // The cursor frame is drawn only while the list has focus, 3 pixels outside the
                // 60-pixel row.
                if (ListManager.getCursor("garrisonRes") == i
                        && garrisonMode == 0) {
                    Painter.drawFrame(3, startX - 2, tmpY + oldY - 3, newWidth + 4,
                            63);
                }
            }
            ScriptGraphics.setClip(rect[0], rect[1], rect[2], rect[3]);
        }
        // The button group is drawn highlighted when it has focus (garrisonMode 1).
        ItemGroups.drawSelectedGroup("garrison", garrisonMode == 1);
    }

    /**
     * 初始化封地页签与按钮
     */
    static void initGarrison() {
        // panelRect's first four values are copied into the tab bar's area.
        short[] tmp = {panelRect[0], panelRect[1], panelRect[2], panelRect[3]};
        TabBar.removeTab("garrison");
        // The tab items are added only when addTab succeeds.
        if (TabBar.addTab("garrison", tmp)) {
            // The tab order is buttonRects 6, 5, 4, 2, 3; selectedFlag 0 to 4 in updateFiefPage
            // relies on this order.
            TabBar.addItem("garrison", buttonRects[6],"封地" );
            TabBar.addItem("garrison", buttonRects[5],null);
            TabBar.addItem("garrison", buttonRects[4],null);
            TabBar.addItem("garrison", buttonRects[2],null);
            TabBar.addItem("garrison", buttonRects[3],null);

        }

        TabBar.setSelectedIndex("garrison", 2);

        int width = buttonWidth;
        int height = Painter.getButtonHeight(8);
        int width2 = barUnit * 2 + 60;
        // The free width left after the wide button, three normal buttons and 10 pixels of margin
        // is split into three equal gaps.
        int spaceWidth = (hurdleRect[2] - width2 - width * 3 - 10) / 3;
        int startY = panelRect[1] + panelRect[3] + 3;

        buttonRects2 = new short[5][];
        // Slot 0 is the wide button, centred on screen at the bottom of hurdleRect; slots 1 to 4
        // sit in a row below panelRect, with slot 4 right-aligned.
        buttonRects2[0] = new short[]{
                (short) ((screenWidth - width2) / 2),
                (short) (hurdleRect[1] + hurdleRect[3] - height),
                (short) width2, (short) height};
        buttonRects2[1] = new short[]{(short) (panelRect[0] + 5),
                (short) startY, (short) width, (short) height};
        buttonRects2[2] = new short[]{
                (short) (panelRect[0] + 5 + width2 + spaceWidth),
                (short) startY, (short) width, (short) height};
        buttonRects2[3] = new short[]{
                (short) (width2 + (panelRect[0] + 5) + width + spaceWidth
                        * 2), (short) startY, (short) width, (short) height};
        buttonRects2[4] = new short[]{
                (short) (panelRect[0] + panelRect[2] - 5 - width),
                (short) startY, (short) width, (short) height};

        // selectedFlag -1 matches no tab, so the next update sees a changed tab and rebuilds the
        // list.
        selectedFlag = -1;
        totalCount = 0;
        setListType(0, 1);
        prepareSlots();
        selectedCount = 0;

    }

    /**
     * 封地相关
     */
    static int updateFiefPage() {
        int closed = 0;
        // On list type 4 the list is rebuilt whenever the number of active city ids no longer
        // equals totalCount.
        if (selectedFlag == 2 && listType == 4) {
            if (totalCount != CityTable.getActiveIds().length) {
                cityCount = -1;
                setListType(4, 1);
                prepareSlots();
            }
        }
        int key = Painter.getState();
        int sel = 0;
        if (key == 0) {
            int index = selectedFlag;
            TabBar.handleInput("garrison", 3);
            selectedFlag = (byte) TabBar.getSelectedIndex("garrison");

            if (ScriptSystem.hasState(262144)) {
                // Jumping to the last button sets selectedCount to activeRects.length, which is
                // the close button's index.
                selectedCount = (byte) activeRects.length;
                Painter.clearBuffer();
                ScriptSystem.resetCounters();
            }

            if (index == selectedFlag) {
                // Within the same tab, advance() returning 1 or 0 sets the focus to the first
                // button or back to the list.
                int option = advance();
                if (option == 1) {
                    selectedCount = 1;
                } else if (option == 0) {
                    selectedCount = 0;
                }
            } else {
                if (selectedFlag == 0) {
                    setListType(0, 1);
                } else if (selectedFlag == 1) {
                    setListType(2, 1);
                } else if (selectedFlag == 2) {
                    setListType(3, 1);
                } else if (selectedFlag == 3) {
                    setListType(5, 1);
                } else if (selectedFlag == 4) {
                    setListType(6, 1);
                }
                prepareSlots();
            }

            if (selectedCount == 0) {
                ScriptSystem.updateCounters();
            }

            // findRowIndex receives the zero-based row; the result is turned back into a one-based
            // selectedCount, where 0 means the list. A result of 100 or more means a confirm on
            // row temp-100, and -100 or less means a move away from row -temp-100.
            int temp = ExpeditionPage.findRowIndex(selectedCount - 1,
                    ExpeditionPage.activeRects);
            if (temp >= 100) {
                temp -= 100;
                temp++;
                sel = 1;

            } else if (temp <= -100) {
                temp = -temp - 100 + 1;
                sel = 0;
            } else if (temp == -1) {
                temp = 0;
                sel = 0;
            } else if (temp == ExpeditionPage.activeRects.length) {
                temp = ExpeditionPage.activeRects.length;
                sel = 0;
            } else {
                temp++;
                sel = 0;
            }

            selectedCount = (byte) temp;

        }
        String label = ScriptSystem.getLabel("cityFief");
        if (!label.equals("")
                && ScriptUtil.isNumeric(label)) {
            // A typed page number is used only when pages exist, it differs from the current page
            // countB, and it lies between 1 and countA.
            if (countA != 0 && !label.equals("" + countB)) {
                int count = ScriptUtil
                        .parseIntSafe(label);
                if (count >= 1 && count <= countA) {
                    String cityName = CityTable
                            .getLevelName(PageDataStore
                                    .getParentId(selectedIndex4));
                    ExpeditionPage.setPendingAction(1);
                    sendCityFiefList(cityName, count);
                    // totalCount -1 marks a request as pending and forces a repaint below until
                    // the reply resets it.
                    totalCount = -1;
                    ScriptSystem.removeLabel("cityFief");
                }
            }
        }
        if (key == 2 || sel == 1) {
            if (selectedCount == 0) { // 封地信息
                loadEntry();
            } else if (selectedCount == activeRects.length) {

                ScriptSystem.resetCounters();
                return closed;

            } else if (selectedCount == 1) {
                // The first button switches between the paired list views 0/1 and 3/4.
                if (listType == 0) {
                    setListType(1, 1);
                } else if (listType == 1) {
                    setListType(0, 1);
                } else if (listType == 3) {
                    setListType(4, 1);
                } else if (listType == 4) {
                    setListType(3, 1);
                }
                prepareSlots();
                ScriptSystem.resetCounters();
                return -1;
            } else {
                // Only list type 1 has the paging buttons: 2 opens the page-number input, 3 goes
                // to the previous page and 4 to the next, each kept within 1 to countA.
                if (listType == 1) {
                    if (selectedCount == 2) {
                        ScriptSystem
                                .createLabel(
                                        "cityFief",
                                        TextLoader.getText(115, "di_标题输入页码",
                                                null), "" + countB, 0, 1, 5, 1, false);

                    } else if (selectedCount == 3) {
                        if (countB > 1) {
                            String cityName2 = CityTable
                                    .getLevelName(PageDataStore
                                            .getParentId(selectedIndex4));
                            ExpeditionPage.setPendingAction(1);
                            sendCityFiefList(cityName2, countB - 1);
                            totalCount = -1;
                        }
                    } else if (selectedCount == 4) {
                        if (countB < countA) {
                            String cityName2 = CityTable
                                    .getLevelName(PageDataStore
                                            .getParentId(selectedIndex4));
                            ExpeditionPage.setPendingAction(1);
                            sendCityFiefList(cityName2, countB + 1);
                            totalCount = -1;
                        }
                    }
                }
            }
        }

        if (totalCount < 0) {
            Painter.flushPaint();
        }
        return -1;
    }

    /**
     * 封地贴图
     */
    static void drawButtons() {
        drawFiefInfo();
        TabBar.drawTabs("garrison");
        drawGarrison2();
        // The button layout follows listType: types 0, 3 and 4 show a toggle and close, type 1
        // shows toggle, page counter, previous, next and close, and every other type shows only
        // close, highlighted as index 1.
        if (listType == 0 || listType == 3 || listType == 4) {
            int sel = -1;
            if (listType == 0) {
                sel = 0x0B0F;
            } else if (listType == 3) {
                sel = 0x0B68;
            } else if (listType == 4) {
                sel = 0x0A0F;
            }
            Painter.drawButton(buttonRects2[0][0], buttonRects2[0][1],
                    8, buttonRects2[0][2], sel, selectedCount == 1);
            Painter.drawButton(buttonRects2[4][0], buttonRects2[4][1],
                    8, buttonRects2[4][2], 0x09F3, selectedCount == 2);

        } else if (listType == 1) {

            Painter.drawButton(buttonRects2[0][0], buttonRects2[0][1],
                    8, buttonRects2[0][2], 0x0A49,
                    selectedCount == 1);
            Painter.drawButton(buttonRects2[1][0], buttonRects2[1][1],
                    8, buttonRects2[1][2], countB + " / "
                            + countA, selectedCount == 2);
            Painter.drawButton(buttonRects2[2][0], buttonRects2[2][1],
                    8, buttonRects2[2][2], 0x0A34,
                    selectedCount == 3);
            Painter.drawButton(buttonRects2[3][0], buttonRects2[3][1],
                    8, buttonRects2[3][2], 0x0A39,
                    selectedCount == 4);
            Painter.drawButton(buttonRects2[4][0], buttonRects2[4][1],
                    8, buttonRects2[4][2], 0x09F3, selectedCount == 5);

        } else {
            Painter.drawButton(buttonRects2[4][0], buttonRects2[4][1],
                    8, buttonRects2[4][2], 0x09F3, selectedCount == 1);
        }
    }

    static byte expedState;
    static int selectedIndex4 = -1;
    static long fiefId;
    static String fiefName;
    static short fiefX2;
    static short fiefY2;
    static int outputAmount;
    static int storageAmount;
    static byte fiefLevel;
    static long ownerId;
    static long cityId;
    static String cityTitle;
    static String cityLord;
    static String ownerName;
    static byte protectionMode;
    static byte cityScale;
    static byte cityBonus;
    static byte ownerLevel;
    static String leaderName;
    static byte camp;
    static int duration;
    static int ageHours;
    static int maxCapacity;
    static int currentCapacity;
    static int garrisonMax;
    static int garrisonCount;
    static int panelWidth;
    static int screenWidth = ScriptUtil.getScreenWidth();
    static int barUnit = screenWidth * 5 / 240;
    static int buttonWidth = barUnit * 2 + 40;
    static int lineHeight2 = ScriptGraphics.getLineHeight();
    static int panelHeight;
    static int pendingAction;
    static String expedGeneKey = "expedGene";
    static String panelId = "";
    static String panelName = "saohuang";
    static short nodeX;
    static short nodeY;
    static short nodeZ;
    static byte cityKind;
    static String ownerCity;
    static String ownerRank;
    static String ownerAlliance;
    static String ownerRole;
    static byte garrisonMode;
    static int result;
    static byte selectedCount;
    static short posX;
    static short posY;
    static int extraIndex;
    static short[][] buttonRects2;
    /**
     * Selects which target is shown: 0 player, 1 city, 2 fief.
     */
    static byte fiefKind; // 0-玩家 1-城 2-封地
    static String[] unitNames;
    static byte[] unitLevels;
    static byte[] unitFlags;
    static byte[] unitRaces;
    static int[] unitCounts;
    static short[] unitHp;
    static byte[] fiefTypes;
    static short panelRect[];
    /**
     * Each pair holds two resource ids for one tab; index 6 comes first in the tab order.
     */
    static short[][] buttonRects = {{2304, 2297}, {2305, 2298}, {2306, 2299}, {2307, 2300}, {2308, 2301},
            {2309, 2302}, {2343, 2342}};
    static short hurdleRect[];
    static short[][] activeRects;
    static byte selectedFlag;
    static int totalCount;
    static int listType;
    static int cityCount;
    static int screenMode;
    static long cityCosts[];
    static String pendingText2;
    static long FiefIds[];
    static long candidateUnits[];
    static String btnNames[];
    static byte captureStep;
    public static byte level;
    static String cityKey;
    static byte phase3;
    static int countA;
    static int countB;

}
