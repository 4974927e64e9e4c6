package valneRen.game;

import scriptAPI.api.ScriptGraphics;
import scriptAPI.api.ScriptResourceApi;
import scriptAPI.api.ScriptSystem;
import valneRen.data.CityTable;
import valneRen.data.PageDataStore;
import valneRen.data.TextLoader;
import valneRen.game.comUI.CommandBuffer;
import valneRen.game.comUI.ItemGroups;
import valneRen.game.comUI.ListManager;
import valneRen.game.comUI.PanelManager;
import valneRen.game.comUI.TabBar;

public class ExpeditionPage {
    static short[] hurdleRect; // For list/table.
    static int listState;
    static final int ICON_SIZE = 8;
    static final int BORDER_WIDTH = 9;
    static final int MARGIN_SMALL = 10;
    static final int MARGIN_MEDIUM = 11;
    static final int LINE_GAP = 12;
    static final int TEXT_PAD = 14;
    static final int TEXT_BASE = 16;
    static long[] selectedIds;
    static int expedType;
    static long expedKey;
    static String cityTitle;
    static int detailMode;
    static byte infoPage;
    static short[] panelRect2;
    static int captureState;
    static int selectedCity;
    static byte actionType2;
    static int actionParam;
    static int dialogAction;
    static long cityId;
    static String cityKey;
    static String[] alliedNames;
    static byte[] alliedLevels;
    static String[] alliedTitles;
    static byte[] alliedTitleLevels;
    static byte[] baseFlagsB;
    static String[] cityNames;
    static String[] cityCodes;
    static short[] cityCounts;
    static String[] fiefNames;
    static byte[] fiefKinds;
    static short[] fiefX3;
    static short[] fiefY3;
    static short[] fiefCounts;
    static String fiefKey;
    static String[] cityNames2;
    static String[] nobleLeaders;
    static byte[] levels;
    static byte[] levelA;
    static String[] actionNames;
    static byte[] eventKinds;
    static byte[] eventLevels;
    static String[] countryNames2;
    static String[] countryCodes;
    static byte[] countryStatus;
    static short[] countryIcons;
    static String[] guardNames;
    static byte[] guardLevels;
    static String[] missionNames;
    static byte[] missionKinds;
    static String[] missionDescs;
    static byte[] flagC;
    static byte[] missionStates;
    static int screenMode;
    static int barUnit = screenWidth * 5 / 240;
    static int bottomBarHeight = Painter.scaleSize(8);
    static int buttonWidth = barUnit * 2 + 40;
    static int lineHeight2 = ScriptGraphics.getFontHeight();
    static long NO_TIME = -1L;
    static short[] imageIds = {2969, 2970, 12085, 2971, 2972, 2973, 2974};

    static void drawCityList() {
        short x = hurdleRect[0];
        int y = hurdleRect[1];
        int itemWidth = hurdleRect[2] - 10;
        // Zero or a negative count means nothing to list: -1 shows the initial-list message and
        // any other non-positive value shows the empty-list message, then the method returns
        // without touching the list.
        if (actionParam <= 0) {
            String message = TextLoader.getText(5, "di_列表为空", (String[][]) null);
            if (actionParam == -1) {
                message = TextLoader.getText(650, "di_初始列表", (String[][]) null);
            }
            Painter.drawFrame(5, x, y, hurdleRect[2], hurdleRect[3]);
            y = y + 5;
            Painter.drawText(message, x + 5, y, 0, 3381657);
            return;
        }
        // Row height is the list's total height (stats slot 5) split evenly over the rows, less 3
        // pixels of spacing; this is reached only when actionParam is positive.
        int itemHeight = ListManager.getStats("capturecountry")[5] / ListManager.getItemCount("capturecountry") - 3;
        // The scroll bar is drawn just right of the row column, 3 pixels past itemWidth, which is
        // 10 narrower than the panel.
        ListManager.drawList("capturecountry", x + itemWidth + 3, y, hurdleRect[3]);
        int[] clip = ScriptGraphics.getClip();
        // Row drawing is clipped to the row column so partly scrolled rows are cut at the panel
        // edge; the saved clip is restored after the loop.
        ScriptGraphics.setClip(x, y - 3, itemWidth, hurdleRect[3]);
        // Stats slot 4 is the scroll offset, so baseY shifts every row up by the amount scrolled.
        int baseY = y - ListManager.getStats("capturecountry")[4];
        for (int i = 0; i < ListManager.getItemCount("capturecountry"); i++) {
            int itemY = ListManager.getItemOffset("capturecountry", i);
            // Only rows whose scrolled top is at most the panel height and whose scrolled bottom
            // is above zero are drawn; rows fully outside the visible band are skipped.
            if (itemY - ListManager.getStats("capturecountry")[4] <= hurdleRect[3] && itemY - ListManager.getStats("capturecountry")[4] + itemHeight > 0) {
                Painter.drawFrame(5, x, baseY + itemY, itemWidth, itemHeight);
                // actionType2 picks which set of parallel arrays feeds the rows; each branch reads
                // index i from its own arrays, so those arrays must hold at least as many entries
                // as the list has items.
                if (actionType2 == 0) {
                    short image = BattleLauncher.resolveIcon(cityCodes[i]);
                    int imageWidth = ScriptResourceApi.getImageWidth(image, 0);
                    ScriptResourceApi.drawImage(image, x + 5, (itemHeight - ScriptResourceApi.getImageHeight(image, 0)) / 2 + (baseY + itemY), 0);
                    Painter.drawText(cityNames[i] + "(" + cityCodes[i] + ")", x + imageWidth + 10, baseY + itemY + 5, 0, 8321219);
                    Painter.drawText(TextLoader.getText(1891, "di_标题城池数", (String[][]) null) + ":" + cityCounts[i],
                            imageWidth + x + 10, baseY + itemY + itemHeight / 2, 0, 3381657);
                } else if (actionType2 == 1) {
                    short image = Painter.loadImage(CityTable.getIconId(fiefKinds[i]), 0);
                    int imageWidth = ScriptResourceApi.getImageWidth(image, 0);
                    int imageHeight = ScriptResourceApi.getImageHeight(image, 0);
                    // Only the first character of the level name is shown; an empty level name
                    // would make substring throw.
                    String levelName = CityTable.getLevelName((int) fiefKinds[i]).substring(0, 1);
                    ScriptResourceApi.drawImage(image, x + 5, (itemHeight - imageHeight) / 2 + (baseY + itemY), 0);
                    String text = fiefNames[i] + "(" + levelName + " " + fiefX3[i] + "," + fiefY3[i] + ")" + fiefKey;
                    Painter.drawText(text, x + imageWidth + 10, baseY + itemY + 5, 0, 8321219);
                    Painter.drawText(TextLoader.getText(388, "di_封地数", (String[][]) null) + fiefCounts[i],
                            imageWidth + x + 10, baseY + itemY + itemHeight / 2, 0, 3381657);
                } else if (actionType2 == 2) {
                    short image = Painter.loadImage(PageDataStore.getMappedResId(0, levels[i]), 0);
                    int imageWidth = ScriptResourceApi.getImageWidth(image, 0);
                    ScriptResourceApi.drawImage(image, x + 5, (itemHeight - ScriptResourceApi.getImageHeight(image, 0)) / 2 + (baseY + itemY), 0);
                    Painter.drawText(cityNames2[i] + "(" + TextLoader.getText(2267, "re_等级", new String[][]{{"等级", "" + levels[i]}}) + ")",
                            x + imageWidth + 10, baseY + itemY, 0, 8321219);
                    Painter.drawText(TextLoader.getText(1969, "di_标题君主", (String[][]) null) + ":" + nobleLeaders[i]
                                    + "(" + TextLoader.getText(2267, "re_等级", new String[][]{{"等级", "" + levels[i]}}) + ")",
                            x + imageWidth + 10, baseY + itemY + itemHeight / 3, 0, 3381657);
                    String status = TextLoader.getText(243, "di_正常", (String[][]) null);
                    // Status code 1 and 2 pick their own labels; every other value keeps the
                    // normal label, while the colour below is the normal colour only for 0.
                    if (levelA[i] == 1) {
                        status = TextLoader.getText(244, "di_免战", (String[][]) null);
                    } else if (levelA[i] == 2) {
                        status = TextLoader.getText(245, "di_新手保护", (String[][]) null);
                    }

                    Painter.drawText(TextLoader.getText(1978, "di_标题状态", (String[][]) null) + ":",
                            x + imageWidth + 10, baseY + itemY + itemHeight / 3 + 16, 0, 3381657);
                    // The status value starts right after the measured width of the label text so
                    // the two pieces read as one line.
                    Painter.drawText(status, x + imageWidth + 10
                                    + ScriptGraphics.getTextWidth(TextLoader.getText(1978, "di_标题状态", (String[][]) null) + ":"),
                            baseY + itemY + itemHeight / 3 + 16, 0,
                            levelA[i] == 0 ? 3381657 : 16383799);
                } else if (actionType2 == 3) {
                    String gender = eventKinds[i] == 1 ? TextLoader.getText(221, "di_男", (String[][]) null)
                            : TextLoader.getText(222, "di_女", (String[][]) null);
                    // This branch measures image 129 for centring and text offset but draws the
                    // country icon, so the layout assumes both share a size.
                    int imageWidth = ScriptResourceApi.getImageWidth(129, 0);
                    int imageHeight = ScriptResourceApi.getImageHeight(129, 0);
                    ScriptResourceApi.drawImage(Painter.loadImage(countryIcons[i], 0), x + 5, (itemHeight - imageHeight) / 2 + (baseY + itemY), 0);
                    Painter.drawText(actionNames[i] + "(" + gender + "," + TextLoader.getText(2267, "re_等级", new String[][]{{"等级", "" + eventLevels[i]}}) + ")",
                            x + imageWidth + 10, baseY + itemY, 0, 8321219);
                    Painter.drawText(TextLoader.getText(2093, "di_国家", (String[][]) null) + ":" + countryNames2[i] + "(" + countryCodes[i] + ")",
                            x + imageWidth + 10, baseY + itemY + itemHeight / 3, 0, 3381657);
                    String status = TextLoader.getText(243, "di_正常", (String[][]) null);
                    if (countryStatus[i] == 1) {
                        status = TextLoader.getText(244, "di_免战", (String[][]) null);
                    } else if (countryStatus[i] == 2) {
                        status = TextLoader.getText(245, "di_新手保护", (String[][]) null);
                    }

                    Painter.drawText(TextLoader.getText(1978, "di_标题状态", (String[][]) null) + ":",
                            x + imageWidth + 10, baseY + itemY + itemHeight / 3 + 16, 0, 3381657);
                    Painter.drawText(status, x + imageWidth + 10
                                    + ScriptGraphics.getTextWidth(TextLoader.getText(1978, "di_标题状态", (String[][]) null) + ":"),
                            baseY + itemY + itemHeight / 3 + 16, 0,
                            countryStatus[i] == 0 ? 3381657 : 16383799);
                } else if (actionType2 == 4) {
                    short image = Painter.loadImage(PageDataStore.getMappedResId(0, guardLevels[i]), 0);
                    int imageWidth = ScriptResourceApi.getImageWidth(image, 0);
                    int imageHeight = ScriptResourceApi.getImageHeight(image, 0);
                    // This branch indents by barUnit, which scales with the screen width, instead
                    // of the fixed 5 pixels of the others.
                    ScriptResourceApi.drawImage(image, barUnit + x, (itemHeight - imageHeight) / 2 + (baseY + itemY), 0);
                    Painter.drawText(guardNames[i], x + imageWidth + barUnit * 2, baseY + itemY, 0, 8321219);
                    Painter.drawText(TextLoader.getText(223, "di_等级", (String[][]) null) + ":" + guardLevels[i], imageWidth + x + barUnit * 2, baseY + itemY + itemHeight / 2, 0,
                            16383799);
                } else if (actionType2 == 5) {
                    short image = Painter.loadImage(PageDataStore.getMappedResId(0, missionKinds[i]), 0);
                    int imageWidth = ScriptResourceApi.getImageWidth(image, 0);
                    ScriptResourceApi.drawImage(image, x + 5, (itemHeight - ScriptResourceApi.getImageHeight(image, 0)) / 2 + (baseY + itemY), 0);
                    Painter.drawText(missionNames[i] + "(" + TextLoader.getText(2267, "re_等级", new String[][]{{"等级", "" + missionKinds[i]}}) + ")", x + imageWidth + 15,
                            baseY + itemY, 0, 8321219);
                    Painter.drawText(TextLoader.getText(1969, "di_标题君主", (String[][]) null) + ":(" + flagC[i] + TextLoader.getText(32, "res_将领等级", new String[][]{{"等级", "" + missionDescs[i]}})
                                    + ")",
                            x + imageWidth + 15, baseY + itemY + itemHeight / 3, 0, 3381657);
                    String status = TextLoader.getText(243, "di_正常", (String[][]) null);
                    if (missionStates[i] == 1) {
                        status = TextLoader.getText(244, "di_免战", (String[][]) null);
                    } else if (missionStates[i] == 2) {
                        status = TextLoader.getText(245, "di_新手保护", (String[][]) null);
                    }

                    Painter.drawText(TextLoader.getText(1978, "di_标题状态", (String[][]) null) + ":",
                            x + imageWidth + 15, baseY + itemY + itemHeight / 3 + 16, 0, 3381657);
                    Painter.drawText(status, x + imageWidth + 15
                                    + ScriptGraphics.getTextWidth(TextLoader.getText(1978, "di_标题状态", (String[][]) null) + ":"),
                            baseY + itemY + itemHeight / 3 + 16, 0,
                            missionStates[i] == 0 ? 3381657 : 16383799);
                } else if (actionType2 == 6) {
                    short image = Painter.loadImage(PageDataStore.getMappedResId(0, alliedLevels[i]), 0);
                    int imageWidth = ScriptResourceApi.getImageWidth(image, 0);
                    ScriptResourceApi.drawImage(image, x + 5, (itemHeight - ScriptResourceApi.getImageHeight(image, 0)) / 2 + (baseY + itemY), 0);
                    Painter.drawText(alliedNames[i] + "(" + TextLoader.getText(32, "res_将领等级", new String[][]{{"等级", "" + alliedLevels[i]}}) + ")", x + imageWidth + 15,
                            baseY + itemY, 0, 8321219);
                    Painter.drawText(
                            TextLoader.getText(1969, "di_标题君主", (String[][]) null) + ":" + alliedTitles[i] + "("
                                    + TextLoader.getText(32, "res_将领等级", new String[][]{{"等级", "" + alliedTitleLevels[i]}}) + ")",
                            x + imageWidth + 15, baseY + itemY + itemHeight / 3, 0, 3381657);
                    String status = TextLoader.getText(243, "di_正常", (String[][]) null);
                    if (baseFlagsB[i] == 1) {
                        status = TextLoader.getText(244, "di_免战", (String[][]) null);
                    } else if (baseFlagsB[i] == 2) {
                        status = TextLoader.getText(245, "di_新手保护", (String[][]) null);
                    }

                    Painter.drawText(TextLoader.getText(1978, "di_标题状态", (String[][]) null) + ":",
                            x + imageWidth + 15, baseY + itemY + itemHeight / 3 + 16, 0, 3381657);
                    Painter.drawText(status, x + imageWidth + 15
                                    + ScriptGraphics.getTextWidth(TextLoader.getText(1978, "di_标题状态", (String[][]) null) + ":"),
                            baseY + itemY + itemHeight / 3 + 16, 0,
                            baseFlagsB[i] == 0 ? 3381657 : 16383799);
                }

                // The selection frame extends 2 pixels to each side and 3 above and below, and is
                // drawn only when no capture is in progress.
                if (selectedCity == i && captureState == 0) {
                    Painter.drawFrame(3, x - 2, itemY + baseY - 3, itemWidth + 4, itemHeight + 6);
                }
            }
        }

        ScriptGraphics.setClip(clip[0], clip[1], clip[2], clip[3]);
    }

    /**
     * Returns the page to the attack menu: dialogAction 0 routes input and drawing to the attack
     * menu handlers.
     */
    static void reset() {
        screenMode = 3;
        dialogAction = 0;
        resetAttackPanel();
    }

    /**
     * dialogAction acts as the page's state: 0 attack menu, 2 city info, 4 pending capture, 8
     * waiting on a detect prompt, 10 role selector. Returns -100 only when the capture flow asks
     * to leave; every other path returns -1 or the attack menu result.
     */
    static int updateState() {
        int state;
        // While a message is pending, nothing else is processed; busy clears once the poll gives a
        // non-negative result.
        if (Painter.busy) {
            state = Painter.pollResult();
            if (state >= 0) {
                Painter.busy = false;
            }
        } else if (dialogAction == 0) {
            return handleAttackInput2();
        } else if (dialogAction == 2) {
            state = handleAttackInput();
            // -100 means the return button: the info buttons are dropped so a later openAttackInfo
            // rebuilds them.
            if (state == -100) {
                dialogAction = 0;
                ItemGroups.removeGroup("attackinfo", true);
            } else if (state == 0) {
                // Button 0 starts the capture with the stored city, and the page then waits in
                // state 4 for it to finish.
                resumeCaptureWithTarget(null, 0, cityId, cityKey, cityTitle);
                dialogAction = 4;
            } else if (state == 1) {
                // Button 1 asks first for a detect consumption; state 8 then decides on the reply.
                dialogAction = 8;
                Painter.showMessage(TextLoader.getText(247, "di_联网侦查信息", (String[][]) null));
                sendDetectConsumeRequest(NO_TIME, 0, cityId, cityKey);
            } else if (state == 2) {
                GameState.setMode(3);
                sendAddFavorite(1, cityId, 0);
                Painter.showMessage(TextLoader.getText(2168, "di_收藏城池", (String[][]) null));
            }
        } else if (dialogAction == 4) {
            state = runStateMachine();
            if (state == 0) {
                dialogAction = 0;
                resetAttackPanel();
            } else if (state == -100) {
                return -100;
            }
        } else if (dialogAction == 8) {
            state = Painter.pollResult();
            // Reply 1 goes back to the info panel without sending; reply 0 sends the actual detect
            // request.
            if (state == 1) {
                dialogAction = 2;
            } else if (state == 0) {
                Painter.showMessage(TextLoader.getText(239, "di_联网请求侦查", (String[][]) null));
                dialogAction = 2;
                sendDetectRequest(NO_TIME, 0, cityId);
            }
        } else if (dialogAction == 10) {
            state = RoleManager.handleSelectorTouch();
            if (state == 0) {
                dialogAction = 2;
            } else if (state == 1) {
                sendAddFavorite(1, cityId, 1);
                Painter.showMessage(TextLoader.getText(241, "di_联网取消收藏", (String[][]) null));
            }
        }

        return -1;
    }

    /**
     * Drawing mirrors updateState's dialogAction states; the busy refresh runs last so a pending
     * message is drawn over the page.
     */
    static void tick() {
        if (dialogAction == 0) {
            paintAttackMenu();
        } else if (dialogAction == 2) {
            drawCityInfoPanel();
        } else if (dialogAction == 4) {
            finishPending();
        } else if (dialogAction == 8) {
            Painter.refresh();
        } else if (dialogAction == 10) {
            RoleManager.drawInfoPanel();
        }

        if (Painter.busy) {
            Painter.refresh();
        }

    }

    static void openAttackInfo() {
        // The key order fixes button roles: index 0 attack, 1 detect, 2 favourite, 3 return,
        // matching the indices handled in updateState.
        String[] commandKeys = {"attackinfoattack", "attackinfodetect", "attackinfocol", "attackinfreturn"};
        int strY1 = ScriptResourceApi.getImageHeight(1876, 0);
        // The panel starts below the title image (id 1876), with a 5 pixel margin, and keeps its
        // height clear of that image.
        panelRect2 = new short[]{(short) (Painter.viewX + 5), (short) (Painter.viewTop + strY1 + 5), (short) (Painter.viewWidth - 15), (short) (Painter.viewBottom - strY1 - 10)};
        short[][] tabIcons = {{2139, 2138}, {3288, 3287}};
        TabBar.removeTab("attackinfo");
        TabBar.addTab("attackinfo", new short[]{(short) Painter.viewX, (short) Painter.viewTop, (short) Painter.viewWidth, (short) Painter.viewBottom});

        for (int tabIndex = 0; tabIndex < tabIcons.length; ++tabIndex) {
            TabBar.addItem("attackinfo", tabIcons[tabIndex], "");
        }

        // Tab 1 opens selected, while infoPage is set to -1 below so the first input call sees a
        // page change and sizes the panel.
        TabBar.setSelectedIndex("attackinfo", 1);
        ItemGroups.removeGroup("attackinfo", true);
        CommandBuffer.addCommandWithText(commandKeys[0], 8, 2604, 2604, "", buttonWidth);
        CommandBuffer.addCommandWithText(commandKeys[1], 8, 2623, 2623, "", buttonWidth);
        if (GameState.isAltLayout) {
            CommandBuffer.addCommandWithText(commandKeys[2], 8, 3255, 3255, "", buttonWidth);
        } else {
            CommandBuffer.addCommandWithText(commandKeys[2], 8, 2614, 2614, "", buttonWidth);
        }

        CommandBuffer.addCommandWithText(commandKeys[3], 8, 2547, 2547, "", buttonWidth);
        // Buttons are placed only when the group is newly created (0); an existing group keeps its
        // layout.
        if (ItemGroups.addGroup("attackinfo") == 0) {
            int posY = Painter.viewY + Painter.viewHeight - 5 - bottomBarHeight;
            int startX = Painter.viewX + 5;
            // Four buttons share the width with three equal gaps; the last is pinned to the right
            // edge so rounding does not shift it. For example a width of 240 with buttons of 50
            // gives a gap of 10.
            int gap = (Painter.viewWidth - 10 - buttonWidth * 4) / 3;
            ItemGroups.addPositionedItem("attackinfo", commandKeys[0], startX, posY);
            ItemGroups.addPositionedItem("attackinfo", commandKeys[1], startX + gap + buttonWidth, posY);
            ItemGroups.addPositionedItem("attackinfo", commandKeys[2], (gap + buttonWidth) * 2 + startX, posY);
            ItemGroups.addPositionedItem("attackinfo", commandKeys[3], startX + Painter.viewWidth - 10 - buttonWidth, posY);
        }

        PanelManager.removePanel("attackinfo");
        // The scroll panel stops above the button bar: 5 pixels plus the bar height less than the
        // panel rectangle.
        PanelManager.addPanel("attackinfo", new short[]{panelRect2[0], panelRect2[1], panelRect2[2], (short) (panelRect2[3] - 5 - bottomBarHeight)});
        detailMode = 1;
        infoPage = -1;
    }

    // Returns the pressed button index, -100 for the return button, or -1 while nothing was chosen.
    static int handleAttackInput() {
        byte prevPage = infoPage;
        TabBar.handleInput("attackinfo", 3);
        infoPage = (byte) TabBar.getSelectedIndex("attackinfo");
        // On a tab change only the content height is updated for the new page and other input is
        // skipped this frame; page 0 needs 3 lines plus 60, page 1 needs 11 lines.
        if (infoPage != prevPage) {
            if (infoPage == 0) {
                PanelManager.setRange("attackinfo", panelRect2[2], lineHeight2 * 3 + 60);
            } else if (infoPage == 1) {
                PanelManager.setRange("attackinfo", panelRect2[2], lineHeight2 * 11);
            }
        } else {
            // Focus returns to the buttons when the panel yields it (2) or when the content is
            // shorter than the panel, since there is nothing to scroll.
            if (PanelManager.handlePanelInput("attackinfo", detailMode == 0 ? 3 : 2) == 2
                    || PanelManager.getPanelRect("attackinfo")[7] < PanelManager.getPanelRect("attackinfo")[3]) {
                detailMode = 1;
            }

            // These two states jump the selection to the first or last button, clearing input so
            // the key is not handled again.
            if (ScriptSystem.hasState(131072)) {
                Painter.clearInput();
                ItemGroups.setSelectedIndex("attackinfo", 0);
                ScriptSystem.resetCounters();
            } else if (ScriptSystem.hasState(262144)) {
                Painter.clearInput();
                ItemGroups.setSelectedIndex("attackinfo", ItemGroups.getFreeItemSlot("attackinfo") - 1);
                ScriptSystem.resetCounters();
            }

            // Pressing on the first button while buttons have focus moves focus into the scroll
            // panel.
            if (detailMode == 1 && ItemGroups.getSelectedIndex("attackinfo") == 0 && (ScriptSystem.hasState(1) || ScriptSystem.hasFlag(1))) {
                detailMode = 0;
                ScriptSystem.resetCounters();
            }

            // A result ending in "2" means a button was activated; index 3, the return button, is
            // mapped to -100.
            if (ItemGroups.moveSelection("attackinfo", detailMode == 1 ? 3 : 2).endsWith("2")) {
                byte selected = ItemGroups.getSelectedIndex("attackinfo");
                if (selected == 3) {
                    selected = -100;
                }
                return selected;
            }
        }

        return -1;
    }
}
