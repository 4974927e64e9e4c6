package valneRen.game;

import scriptAPI.api.DataStore;
import scriptAPI.api.ScriptGraphics;
import scriptAPI.api.ScriptResourceApi;
import scriptAPI.api.ScriptSystem;
import scriptAPI.api.ScriptUtil;
import valneRen.SceneManager;
import valneRen.data.CityTable;
import valneRen.data.Role;
import valneRen.data.RoleTable;
import valneRen.data.TextLoader;
import valneRen.game.comUI.ListManager;

public class CityPanel {

    static final String citymenu = "citymenu";

    /**
     * Every derived size scales with a 240-pixel-wide layout. On a 480-pixel screen, for example,
     * margin is 10 and rowHeight2 is 60.
     */
    static int   margin = screenWidth * 5 / 240;
    static int   lineHeight2 = ScriptGraphics.getLineHeight();
    static int   rowHeight2 = margin * 2 + 40;
    static int   PAGE_THREE = 3;
    static int   PAGE_FOUR = 4;
    public static boolean  busy3 = false;
    static int   eventType = -1;
    private static boolean  busy2 = false;
    static long  durationMillis;

    /**
     * Applies a city update reply read from the stream under key. The fields are read in a fixed
     * order (flag, message, result byte, then type, troops, gold), and that order must match the
     * writer exactly. The message is shown either way, unless the flag says the event shows it on
     * success.
     */
    public static void applyEvent(String key) {
        boolean msg_in_event = DataStore.readBoolean2(key);
        String msg = DataStore.readUTF2(key);
        if (DataStore.readByte2(key) == 1) {
            short cityType = DataStore.readShort2(key);
            long troops = DataStore.readLong2(key);
            int gold = DataStore.readInt2(key);
            RoleTable.setRoleValue(389L, gold);
            // The stored table is changed only when the city exists locally. The update notice and
            // list rebuild still run when it does not.
            int cityId = CityTable.findIndexById(eventKey);
            if (cityId >= 0) {
                CityTable.setTypeId(eventKey, cityType);
                CityTable.setValue(eventKey, troops);
            }
            notifyCityUpdate(eventKey, cityType, troops);
            TipDialog.visible = false;
            initItemList();
            if (!msg_in_event)
                TipDialog.showTip(msg);
        } else
            TipDialog.showTip(msg);
    }

    /**
     * Lays out the player list below the header image, shrunk by the image height plus 5 pixels.
     * The three page buttons go in a row under the manage panel: one wide button (margin*2+50) and
     * two narrow ones (margin*2+40), with equal gaps between them.
     */
    static void layoutPlayerButtons() {
        int imgH = ScriptResourceApi.getImageHeight(2503, 0) + 5;
        short list[] = {
                listBounds[0], (short) (listBounds[1] + imgH), (short) (listBounds[2] - 10), (short) (listBounds[3] - imgH)
        };
        ListManager.removeList("player");
        // One row of height 60 is added per player record, and only when the list was created
        // (addList returns 0) and data has arrived.
        if (ListManager.addList("player", list) == 0 && playerListData != null) {
            for (int j = 0; j < playerListData.length; j++)
                ListManager.appendItem("player", 60);
        }
        int frameHeight = TipDialog.getFrameWidth(8);
        // The gap is the panel width minus the wide button and three narrow widths, divided by 3.
        // The third narrow width is reserved slack, so the row does not fill the panel.
        int gap = ((managePanelBounds[2] - (margin * 2 + 50)) - (margin * 2 + 40) * 3) / 3;
        listRect = (new int[]{managePanelBounds[0], managePanelBounds[1] + managePanelBounds[3] + 3, margin * 2 + 50, frameHeight});
        dialogRect = (new int[]{managePanelBounds[0] + gap + (margin * 2 + 50), managePanelBounds[1] + managePanelBounds[3] + 3, margin * 2 + 40, frameHeight});
        joinIds = (new int[]{managePanelBounds[0] + gap * 2 + (margin * 2 + 50) + (margin * 2 + 40), managePanelBounds[1] + managePanelBounds[3] + 3, margin * 2 + 40, frameHeight});
        playerCursor = 0;
        ScriptSystem.removeLabel("compage");
    }

    /**
     * Does the same city update as applyEvent but with no gold or message fields. It always clears
     * busy2 at the end, even when the result byte reports failure, so a failed reply does not
     * leave the panel locked.
     */
    public static void applyEventAndReset(String key) {
        if (DataStore.readByte2(key) == 1) {
            short cityType = DataStore.readShort2(key);
            long troops = DataStore.readLong2(key);
            int cityId = CityTable.findIndexById(eventKey);
            if (cityId >= 0) {
                CityTable.setTypeId(eventKey, cityType);
                CityTable.setValue(eventKey, troops);
            }
            notifyCityUpdate(eventKey, cityType, troops);
            TipDialog.visible = false;
            initItemList();
        }
        busy2 = false;
    }

    /**
     * Handles input for the paged player list and its three page buttons and returns the result
     * code described below.
     */
    static int handlePlayerInput() {
        int ret = 1;
        boolean chooseChange = false;
        int n = ListManager.getItemCount("player");
        // A tap on a page button only moves the cursor when the list has rows, because the button
        // indices are counted from the row count. With an empty list the tap is consumed and the
        // method falls through with the cursor unchanged.
        if (ScriptSystem.applyFlagsInverted(1, dialogRect[0], dialogRect[1], dialogRect[2], dialogRect[3])) {
            if (n != 0) {
                playerCursor = n;
                TipDialog.resetTimer();
                ScriptSystem.resetCounters();
                return ret;
            } else
                ScriptSystem.resetCounters();
        } else if (ScriptSystem.applyFlagsInverted(1, listRect[0], listRect[1], listRect[2], listRect[3])) {
            if (n != 0) {
                playerCursor = n + 1;
                TipDialog.resetTimer();
                ScriptSystem.resetCounters();
                return ret;
            } else
                ScriptSystem.resetCounters();
        } else if (ScriptSystem.applyFlagsInverted(1, joinIds[0], joinIds[1], joinIds[2], joinIds[3])) {
            if (n != 0) {
                playerCursor = n + 2;
                TipDialog.resetTimer();
                ScriptSystem.resetCounters();
                return ret;
            } else
                ScriptSystem.resetCounters();
        }
        // Cursor values at or past the row count address the three page buttons: n is the
        // page-number box, n + 1 the previous-page button and n + 2 the next-page button. Moving
        // right past n + 2 returns 3; moving left past 0 returns 2.
        if (playerCursor >= n) {
            if (ScriptSystem.hasState(2)) {
                playerCursor++;
                ScriptSystem.resetCounters();
                // Stepping right from the last button (n + 2) would reach n + 3, so the cursor is
                // pulled back and 3 is returned to hand focus to the next area.
                if (playerCursor == n + 3) {
                    playerCursor--;
                    return 3;
                }
            } else if (ScriptSystem.hasState(1)) {
                playerCursor--;
                ScriptSystem.resetCounters();
                if (playerCursor == -1) {
                    playerCursor = 0;
                    return 2;
                }
            } else if (ScriptSystem.hasState(65536)) {
                chooseChange = true;
                ScriptSystem.resetCounters();
            }
        }
        // The list encodes results in its return value: 10000 or more means the row at (value -
        // 10000) was confirmed, -100 or less means the cursor moved to row (-value - 100) without
        // confirming, -1 means focus left the top of the list.
        int newIndex = ListManager.updateInput("player", 3);
        if (newIndex >= 10000) {
            chooseChange = true;
            playerCursor = newIndex;
            playerCursor -= 10000;
        } else if (newIndex <= -100) {
            playerCursor = (-newIndex) - 100;
            return ret;
        } else if (playerCursor < n) {
            playerCursor = newIndex;
            if (playerCursor == -1)
                return 2;
        }
        // Only a numeric page-number entry in the range 1 to neighborPageCount that differs from
        // the current page sends a request. The list is cleared at once and shows the "request"
        // text until the reply refills playerListData.
        String s = ScriptSystem.getLabel("compage");
        if (!s.equals("") && ScriptUtil.isNumeric(s)
            && neighborPageCount != 0 && !emptyList && (playerListData != null)
            && !s.equals("" + neighborPage)) {
            int n2 = ScriptUtil.parseIntSafe(s);
            if (n2 >= 1 && n2 <= neighborPageCount) {
                sendCityRoleListReq(n2, lastTick, CityTable.getKey(lastTick));
                ListManager.clearItems("player");
                joinText = TextLoader.getText(53, "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", null);
                ScriptSystem.removeLabel("compage");
            }
        }
        if (playerListData == null) {
            TipDialog.enableGlass();
        }
        // The return value is 1 when a row or button was confirmed, 0 otherwise, and 2 or 3 when
        // focus leaves the list.
        if (chooseChange)
            activatePlayerEntry();
        else
            ret = 0;
        return ret;
    }

    /**
     * A timed event is applied only when the city id at the head of the stream matches cityId2;
     * replies for any other city are ignored and leave busy3 unchanged. Each event type reads a
     * different field layout and opens the city menu in a different starting state (0, 12 or 22).
     */
    private static void handleTimedEvent(String key) {
        long now = SceneManager.getTimeMillis();
        long cid = DataStore.readLong2(key);
        if (cityId2 == cid) {
            eventType = DataStore.readByte2(key);
            if (eventType == 0) {
                eventText = DataStore.readUTF2(key);
                durationMillis = now + DataStore.readInt2(key);
                eventParam = DataStore.readShort2(key);
                loadCityData(0, key);
            } else if (eventType == 1) {
                deployChoice = DataStore.readByte2(key);
                durationMillis = now + DataStore.readInt2(key);
                delayStart = DataStore.readInt2(key);
                delayEnd = DataStore.readInt2(key);
            } else if (eventType == 2) {
                deployChoice = DataStore.readByte2(key);
                // Type 2 adds a fixed 2000 ms to the given duration. For example, a duration of
                // 5000 makes the deadline now + 7000 ms.
                durationMillis = now + DataStore.readInt2(key) + 2000;
            }
            if (eventType == 0) {
                enterTimer = 12;
                nextState2 = 0;
                openCityMenu(cityName);
            } else if (eventType == 1) {
                enterTimer = 12;
                nextState2 = 12;
                openCityMenu(cityName);
            } else if (eventType == 2) {
                enterTimer = 12;
                nextState2 = 22;
                openCityMenu(cityName);
            }
            busy3 = false;
            TipDialog.visible = false;
        }
    }

    /**
     * Acts on the confirmed cursor. A row that is the local role opens scene 42, any other row
     * shows that player's details, and the three cursors past the rows open the page-number entry
     * or request the previous or next page.
     */
    static void activatePlayerEntry() {
        int n = ListManager.getItemCount("player");
        if (playerCursor < n) {
            if (playerNames[playerCursor].equals(Role.getName())) {
                RoleManager.init();
                SceneManager.setScene(42);
            } else {
                ClanManaFlow.showPlayerDetails(playerNames[playerCursor], playerSexes[playerCursor], playerListData[playerCursor], playerGenders[playerCursor], playerGrades[playerCursor], playerTitles[playerCursor], playerGuilds[playerCursor], playerIdsLong[playerCursor], playerRanks[playerCursor], playerOffices[playerCursor], playerExps[playerCursor], playerWealth[playerCursor], playerFlags[playerCursor], playerLoyalty[playerCursor], playerPowers[playerCursor], playerTaxes[playerCursor], playerCities[playerCursor], playerStatuses[playerCursor], playerIcons[playerCursor], playerMorale[playerCursor], playerMorale[playerCursor]);
                resetPlayerSlot();
                menuPhase = PAGE_THREE;
                BattleScreen.flushPending = true;
            }
        } else if (playerCursor == n) {
            int curPage = neighborPage;
            ScriptSystem.createLabel("compage", TextLoader.getText(115, "di_标题输入页码", null), "" + curPage, 0, 1, 5, 1, false);
        } else if (playerCursor == n + 1) {
            // The previous and next page buttons do nothing at the first and last page, so the
            // request never asks for page 0 or for a page past neighborPageCount.
            if (neighborPage > 1) {
                sendCityRoleListReq(neighborPage - 1, lastTick, CityTable.getKey(lastTick));
                ListManager.clearItems("player");
                joinText = TextLoader.getText(53, "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", null);
            }
        } else if (playerCursor == n + 2) {
            if (neighborPage < neighborPageCount) {
                sendCityRoleListReq(neighborPage + 1, lastTick, CityTable.getKey(lastTick));
                ListManager.clearItems("player");
                joinText = TextLoader.getText(53, "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", null);
            }
        }
    }

    /**
     * Reads one of three tables chosen by the leading type byte. Each one sizes its arrays from a
     * count in the stream, so a count of 0 leaves empty arrays.
     */
    private static void loadTableData(String key) {
        short n = 0;
        byte type = DataStore.readByte2(key);
        if (type == 0) {
            n = DataStore.readShort2(key);
            cityNames2 = new String[n];
            expelSlots = new short[n];
            itemLevels = new byte[n];
            itemRanks = new short[n];
            for (int i = 0; i < n; i++) {
                cityNames2[i] = DataStore.readUTF2(key);
                expelSlots[i] = DataStore.readShort2(key);
                itemLevels[i] = DataStore.readByte2(key);
                itemRanks[i] = DataStore.readShort2(key);
            }
        } else if (type == 1) {
            n = DataStore.readShort2(key);
            listNames = new String[n];
            listValues = new short[n];
            listFlags = new byte[n];
            itemFlags = new short[n];
            listCounts = new int[n];
            for (int i = 0; i < n; i++) {
                listNames[i] = DataStore.readUTF2(key);
                listValues[i] = DataStore.readShort2(key);
                listFlags[i] = DataStore.readByte2(key);
                itemFlags[i] = DataStore.readShort2(key);
                listCounts[i] = DataStore.readInt2(key);
            }
        } else if (type == 2) {
            n = DataStore.readShort2(key);
            campaignNames = new String[n];
            rowValues = new short[n];
            campaignLevels = new byte[n];
            rowStarts = new long[n];
            campaignScores = new long[n];
            campaignDefeated = new boolean[n];
            attackTroops = new short[n];
            slotStarts = new int[n];
            enemyLeft = new int[n];
            for (int i = 0; i < n; i++) {
                campaignNames[i] = DataStore.readUTF2(key);
                rowValues[i] = DataStore.readShort2(key);
                campaignLevels[i] = DataStore.readByte2(key);
                rowStarts[i] = DataStore.readLong2(key);
                campaignScores[i] = DataStore.readLong2(key);
                campaignDefeated[i] = DataStore.readBoolean2(key);
                // Defeated campaigns carry no troop, start or remaining fields in the stream.
                // Those entries stay 0 in the fresh arrays, and reading them for a defeated row
                // would shift every later field.
                if (!campaignDefeated[i]) {
                    attackTroops[i] = DataStore.readShort2(key);
                    slotStarts[i] = DataStore.readInt2(key);
                    enemyLeft[i] = DataStore.readInt2(key);
                }
            }
        }
        battleInfoCount = n;
        if (type == 0) {
            if (dataType[0] == 0) {
                nextState2 = 4;
                initExpelPanel(n);
            } else if (dataType[0] == 1) {
                nextState2 = 6;
                layoutCityMenu();
            }
        } else if (type == 1) {
            if (deployChoice == 0)
                tableMode = 1;
            else if (deployChoice == 1)
                tableMode = 2;
        }
    }

    static void drawPlayerList() {
        boolean draw = false;
        if (infoOpen == 1)
            draw = true;
        ScriptResourceApi.drawImage(3309, listBounds[0], listBounds[1], 0);
        ListManager.drawList("player", listBounds[0] + ListManager.getStats("player")[2] + 5, ListManager.getStats("player")[1], ListManager.getStats("player")[3]);
        int n = ListManager.getItemCount("player");
        if (playerListData != null && ListManager.getItemCount("player") != 0) {
            emptyList = false;
            short x = ListManager.getStats("player")[0];
            short y = ListManager.getStats("player")[1];
            short width = ListManager.getStats("player")[2];
            // Row height is the list's total content height split evenly across the rows, less 3
            // pixels of spacing. The guard above keeps the item count nonzero here.
            int itemH = ListManager.getStats("player")[5] / ListManager.getItemCount("player") - 3;
            int[] cp = ScriptGraphics.getClip();
            ScriptGraphics.setClip(x, y - 3, listBounds[2] - 3, ListManager.getStats("player")[3] + 6);
            int baseY = y - ListManager.getStats("player")[4];
            for (int j = 0; j < n; j++) {
                int iy = ListManager.itemOffset("player", j);
                // Rows that are scrolled fully above or below the visible area are skipped. The
                // clip set above still trims rows that are only partly visible.
                if (iy - ListManager.getStats("player")[4] > ListManager.getStats("player")[3]
                        || iy - ListManager.getStats("player")[4] + itemH <= 0)
                    continue;
                TipDialog.drawPanel(5, x, baseY + iy, width, itemH);
                short icon = TipDialog.getArrowIcon(playerIcons[j], 0);
                int ih = ScriptResourceApi.getImageHeight(icon, 0);
                int iw = ScriptResourceApi.getImageWidth(icon, 0);
                ScriptResourceApi.drawImage(icon, x + 5, baseY + iy + (itemH - ih) / 2, 0);

                String sex = playerGenders[j] == 0
                        ? TextLoader.getText(222, "di_女", null)
                        : TextLoader.getText(221, "di_男", null);
                TipDialog.drawTextAt(playerNames[j], x + 5 + iw + margin, baseY + iy, 0, 0xcccccc);
                TipDialog.drawTextAt("(" + sex + ")", x + 5 + iw + margin + ScriptGraphics.getTextWidth(playerNames[j]), baseY + iy, 0, 0xf9ff37);

                TipDialog.drawTextAt(TextLoader.getText(223, "di_等级", null) + ":" + playerGrades[j], x + 5 + iw + margin, baseY + iy + 20, 0, 0xe7ff6a);
                TipDialog.drawTextAt(TextLoader.getText(224, "di_官职", null) + playerOffices[j], x + 5 + iw + margin, baseY + iy + 40, 0, 0x339999);
                if (playerCursor == j && draw)
                    TipDialog.drawPanel(3, x - 2, baseY + iy - 3, width + 4, itemH + 6);
            }
            // The caller's clip rectangle is restored so later drawing is not cut to the list
            // area.
            ScriptGraphics.setClip(cp[0], cp[1], cp[2], cp[3]);
        } else {
            emptyList = true;
            TipDialog.drawPanel(5, ListManager.getStats("player")[0], ListManager.getStats("player")[1], ListManager.getStats("player")[2], ListManager.getStats("player")[3]);
            TipDialog.drawTextAt(joinText, ListManager.getStats("player")[0] + 5, ListManager.getStats("player")[1] + 5, 0, 0xcccccc);
        }
        TipDialog.drawCenteredText(dialogRect[0], dialogRect[1], 8, dialogRect[2], neighborPage + "/" + neighborPageCount, playerCursor == n && draw);
        TipDialog.drawCenteredFrame(listRect[0], listRect[1], 8, listRect[2], 2612, playerCursor == n + 1 && draw);
        TipDialog.drawCenteredFrame(joinIds[0], joinIds[1], 8, joinIds[2], 2617, playerCursor == n + 2 && draw);
    }

    static void resetPlayerSlot() {
        ClanManaFlow.resetView(0);
        hoverIndex = 0;
    }

    static int getPlayerSlotState() {
        return hoverIndex == 0 ? ClanManaFlow.updateSubState() : -1;
    }

    static void tickPlayerSlot() {
        if (hoverIndex == 0)
            ClanManaFlow.dispatchPage();
    }

    static void layoutNeighborButtons() {
        int frameHeight = TipDialog.getFrameWidth(8);
        gateBounds = (new short[]{
                (short) (managePanelBounds[0] + 2), (short) (managePanelBounds[1] + managePanelBounds[3] + 3), 50, (short) frameHeight
        });
        ListManager.removeList("neighbor");
        if (ListManager.addList("neighbor", new short[]{listBounds[0], listBounds[1], listBounds[2], listBounds[3]}) == 0 && cityLongIds != null) {
            for (int i = 0; i < cityLongIds.length; i++)
                ListManager.appendItem("neighbor", 55);
        }
    }

    /**
     * Handles input for the neighbor-city list and its single gate button at cursor n. A tap or
     * state flag 131072 jumps to the button. Moving right from the button returns 3; a row index
     * of -1 from the list returns 2.
     */
    static int handleNeighborInput() {
        int ret = 1;
        boolean drop = false;
        int n = ListManager.getItemCount("neighbor");
        if (ScriptSystem.applyFlagsInverted(1, gateBounds[0], gateBounds[1], gateBounds[2], gateBounds[3])) {
            neighborCursor = n;
            TipDialog.resetTimer();
            ScriptSystem.resetCounters();
        } else if (ScriptSystem.hasState(131072)) {
            neighborCursor = n;
            TipDialog.resetTimer();
            ScriptSystem.resetCounters();
        } else {
            if (neighborCursor == n) {
                if (ScriptSystem.hasState(2)) {
                    ScriptSystem.resetCounters();
                    return 3;
                } else if (ScriptSystem.hasState(1)) {
                    neighborCursor--;
                    ScriptSystem.resetCounters();
                } else if (ScriptSystem.hasState(65536)) {
                    drop = true;
                    neighborCursor = n;
                    ScriptSystem.resetCounters();
                }
            }
            int newIndex = ListManager.updateInput("neighbor", 3);
            if (newIndex >= 10000) {
                drop = true;
                neighborCursor = newIndex;
                neighborCursor -= 10000;
            } else if (newIndex <= -100) {
                neighborCursor = (-newIndex) - 100;
                return ret;
            } else if (neighborCursor < n) {
                neighborCursor = newIndex;
                if (neighborCursor == -1)
                    return 2;
            }
            if (drop)
                activateNeighbor();
            ret = 0;
        }
        return ret;
    }

    static void activateNeighbor() {
        int n = ListManager.getItemCount("neighbor");
        if (neighborCursor == n)
            TipDialog.showTip(TextLoader.getText(68, "di_提示未开放", null));
        else if (neighborCursor < n) {
            BattleScreen.flushPending = true;
            // The empty string, -1 and the two nulls fill the detail fields that do not apply to a
            // neighbor city, and the false flag marks it as not the player's own.
            setCityDetails(cityNames[neighborCursor], cityOwnerNames[neighborCursor], cityRanks[neighborCursor], cityLeaders[neighborCursor], cityAllies[neighborCursor], cityLongIds[neighborCursor], cityGold[neighborCursor], cityTroops[neighborCursor], cityDefense[neighborCursor], cityWalls[neighborCursor], cityXs[neighborCursor], cityYs[neighborCursor], cityScores[neighborCursor], cityKills[neighborCursor], cityLevels2[neighborCursor], cityStates[neighborCursor], cityTypes[neighborCursor], cityGrades[neighborCursor], cityOwnerIds[neighborCursor], cityAllyIds[neighborCursor], false, "", (byte) -1, null, null);
            queueAction(cityCapacities[neighborCursor], cityPowers[neighborCursor], cityExtraA[neighborCursor], cityExtraB[neighborCursor]);
            resetState();
            resetNeighborSlot();
        }
    }

    static void drawNeighborList() {
        boolean draw = false;
        if (infoOpen == 1)
            draw = true;
        int n = ListManager.getItemCount("neighbor");
        int mx = listBounds[0];
        int my = listBounds[1];
        short cw = ListManager.getStats("neighbor")[2];
        short ch = ListManager.getStats("neighbor")[3];
        // The empty panel is drawn only when no data has arrived and the list has no rows. With
        // this condition the "list empty" branch inside it can never be reached.
        if (cityLongIds == null && n == 0) {
            TipDialog.drawPanel(5, mx, my, cw, ch);
            String empty = "";
            if (cityLongIds == null)
                empty = TextLoader.getText(53, "di_联网数据请求", null);
            else if (n == 0)
                empty = TextLoader.getText(5, "di_列表为空", null);
            TipDialog.drawTextAt(empty, mx + 5, my + 5, 0, 0x7ef8c3);
        } else {
            int[] cp = ScriptGraphics.getClip();
            ScriptGraphics.setClip(mx, my - 3, cw, ch);
            int p1 = my - ListManager.getStats("neighbor")[4];
            int itemHeight = ListManager.getStats("neighbor")[5] / ListManager.getItemCount("neighbor") - 3;
            for (int k = 0; k < n; k++) {
                int ty = ListManager.itemOffset("neighbor", k);
                if (ty - ListManager.getStats("neighbor")[4] > ch
                        || ty - ListManager.getStats("neighbor")[4] + itemHeight <= 0)
                    continue;
                TipDialog.drawPanel(5, mx, p1 + ty, cw - 10, itemHeight);
                short icon = TipDialog.getArrowIcon(CityTable.getIconId(cityLevels2[k]), 0);
                int ih = ScriptResourceApi.getImageHeight(icon, 0);
                int iw = ScriptResourceApi.getImageWidth(icon, 0);
                ScriptResourceApi.drawImage(icon, mx + 5, (itemHeight - ih) / 2 + (p1 + ty), 0);
                // Only the first character of the level name is shown. This assumes the name is
                // non-empty, since substring throws on an empty string.
                String level = CityTable.getLevelName(cityLevels2[k]).substring(0, 1);
                TipDialog.drawTextAt(cityNames[k] + "(" + level + " " + cityXs[k] + "," + cityYs[k] + ")", mx + 10 + iw, p1 + ty + (itemHeight / 2 - lineHeight2), 0, 0xe6bb76);
                TipDialog.drawTextAt(TextLoader.getText(191, "di_属国", null) + cityLeaders[k] + "(" + cityAllies[k] + ")", mx + 10 + iw, p1 + ty + itemHeight / 2, 0, 0xe7ff6a);
                if (k == neighborCursor && draw)
                    TipDialog.drawPanel(3, mx - 2, p1 + ty - 3, cw - 6, itemHeight + 6);
            }
            ScriptGraphics.setClip(cp[0], cp[1], cp[2], cp[3]);
        }
        TipDialog.drawCenteredFrame(gateBounds[0], gateBounds[1], 8, gateBounds[2], 2554, draw && neighborCursor == n);
    }

    static void resetNeighborSlot() {
        menuPhase = PAGE_FOUR;
        neighborSlotState = 0;
    }

    static int getNeighborSlotState() {
        return neighborSlotState == 0 ? updateCityMenu() : -1;
    }

    static void tickNeighborSlot() {
        if (neighborSlotState == 0)
            handleCurrentState();
    }

    static short[]  managePanelBounds;
    static short[]  listBounds;
    static short[]  leftButtonBounds;
    static short[]  gateBounds;
    static short[]  cityBounds2;
    static int   infoOpen;
    static int   mainState;
    static int[]  playerIds;
    static int[]  neighborBounds;
    static int[]  neighborStates;
    static int[]  barracksBounds;
    static int[]  neighborFlags;
    static int[]  cityIds;
    static int[]  announceBounds;
    static int[]  garrisonCounts;
    static int[]  dialogRect;
    static int[]  listRect;
    static int[]  joinIds;
    static int   playerCursor;
    static String joinText;
    static boolean emptyList;
    static int   hoverIndex;
    static int   neighborCursor;
    static int   neighborSlotState;

    static long  cityId2;
    static String cityName;
    static int   enterTimer;

    static final int MODE_TRAIT = 6;
    static int   battleInfoCount;

    static byte  nextState2;
    static int   tableMode;

    static long[] cityLongIds;
    static byte[] cityLevels2;
    static String[] cityNames;
    static short[] cityXs;
    static short[] cityYs;
    static byte[] cityStates;
    static byte[] cityTypes;
    static byte[] cityGrades;
    static int[] cityGold;
    static int[] cityTroops;
    static int[] cityDefense;
    static int[] cityWalls;
    static int[] cityScores;
    static int[] cityKills;
    static short[] cityOwnerIds;
    static short[] playerMorale;
    static short[] cityAllyIds;
    static String[] cityOwnerNames;
    static byte[] cityRanks;
    static String[] cityLeaders;
    static String[] cityAllies;
    static int   neighborPageCount;
    static int   neighborPage;
    static long[] playerListData;
    static byte[] playerSexes;
    static String[] playerNames;
    static byte[] playerGenders;
    static byte[] playerGrades;
    static String[] playerTitles;
    static String[] playerGuilds;
    static long[] playerIdsLong;
    static int[] playerRanks;
    static String[] playerOffices;
    static long[] playerExps;
    static long[] playerPowers;
    static short[] playerWealth;
    static byte[] playerFlags;
    static byte[] playerLoyalty;
    static byte[] playerTaxes;
    static String[] playerCities;
    static byte[] playerStatuses;
    static short[] playerIcons;

    static String eventText;
    static short eventParam;
    static int   deployChoice;
    static short[] attackTroops;
    static int[] slotStarts;
    static int[] enemyLeft;
    private static short[] cityCapacities;
    private static long[] cityPowers;
    private static int[] cityExtraA;
    private static int[] cityExtraB;
    private static long  eventKey;

    static byte[] dataType;
    static String[] cityNames2;
    static short[] expelSlots;
    static byte[] itemLevels;
    static short[] itemRanks;

    static int   delayStart;
    static int   delayEnd;
    static String[] listNames;
    static short[] listValues;
    static byte[] listFlags;
    static short[] itemFlags;
    static int[] listCounts;

    static String[] campaignNames;
    static short[] rowValues;
    static byte[] campaignLevels;
    static long[] rowStarts;
    static long[] campaignScores;
    static boolean[] campaignDefeated;
    static long  lastTick;

    static int   menuPhase;
}
