package valneRen.game;

import java.lang.reflect.Array;

import scriptAPI.core.DataReader;
import scriptAPI.core.GraphicsUtil;
import scriptAPI.core.ImageUtil;
import scriptAPI.core.InputUtil;
import scriptAPI.core.ScreenUtil;
import valneRen.data.TextLoader;
import valneRen.game.comUI.ListView;

public class BattleInfoPanel {
    static int panelX;
    static int panelY;
    static int panelWidth;
    static int currentPage;
    static byte viewState;
    static int[] listBackButton;
    static int startFocus;
    static int headerHeight;
    static int headerWidth;
    static int[] menuBackButton;
    static byte exitMode;
    static int tick;
    static int[] rulesButton;
    static int[] challengeButton;
    static int menuFocus;
    static byte challengeState;
    static int listFocus;
    static int listMode;
    static int listSelected;
    static int itemIndex;
    static int groupIndex;
    static int listDepth;
    static int listOffset;
    static byte pageTwoState;
    static byte cityState;
    static String reportText;
    public static long challengeId;
    static int cityIndex;
    static int cityEntryCount;
    static int cityLevel;
    static byte detailState;
    static long[] cityIds;
    static byte[] cityTypes;
    static long[] cityOwnerIds;
    public static boolean[] cityDirty;
    public static short[][] cityStats;
    public static String[][] entryNames;
    public static int[][] entryLevels;
    public static int[][] entryCounts;
    public static long[][] entryIds;
    public static String[][] entryOwners;
    public static long detailId;
    public static long detailOwnerId;
    public static int detailValue;
    public static String detailName;
    public static String detailOwner;
    public static boolean detailFlag;
    public static String[] levelNames;
    public static String[][] guardNames;
    public static long[][] itemIds;
    public static String[][] groupNames;
    static int pageTimer;
    static boolean pageDirty;
    static int[] statusColors;
    static int tabIndex;
    static byte tabState;
    static byte exitModeDefault = 1;
    static int lineHeight = GraphicsUtil.getFontHeight();
    static int buttonWidth = BattleInfoPanel.unitWidth * 2 + 40;
    static int wideButtonWidth = BattleInfoPanel.unitWidth * 2 + 60;
    static int buttonHeight = CommonUI.getButtonHeight(8);
    static int colorIndex = 0;
    static byte itemListRows = 7;
    static byte itemListMode = 3;
    static String itemListKey = "mainitemlist";
    static String losslessHelpText = TextLoader.getText(67, "di_\u8bf4\u660e\u65e0\u635f\u95ef\u5173", (String[][]) null);
    static byte viewListState = 2;
    static byte viewDetailState = 4;
    static byte viewChallengeState = 6;
    static String challengeStartKey = "challgestart";
    static byte stateMenu = 1;
    static byte stateList = 3;
    static byte stateRules = 5;
    static byte stateSubList = 7;
    static byte statePrep = 9;
    static byte statePopup = 11;
    static String commonListKey = "commonlist";
    static String rulesText = TextLoader.getText(101, "di_\u8bf4\u660e\u95ef\u5173\u89c4\u5219", (String[][]) null);
    static byte pageTwoInitState = 2;
    static byte cityInfoState = 3;
    static byte reportState = 9;
    static byte detailReadyState = 2;
    public static short progressKey = -1;

    public static void drawChallengeStart() {
        PageFrame.drawTitle((short) 3206);
        short listX = ListView.getBounds(challengeStartKey)[0];
        short listY = ListView.getBounds(challengeStartKey)[1];
        short listW = ListView.getBounds(challengeStartKey)[2];
        short listH = ListView.getBounds(challengeStartKey)[3];
        CommonUI.drawFrame(5, listX, CommonUI.contentY + 5, listW + 5, headerHeight);
        CommonUI.drawString(TextLoader.getText(83, "di_\u95ef\u5173\u7ea7\u522b", (String[][]) null) + levelNames[getLevelIndex(challengeId)], listX + 5,
                CommonUI.contentY + 5 + (headerHeight - lineHeight) / 2, 0, 8321219);
        CommonUI.drawString(TextLoader.getText(84, "di_\u9009\u62e9\u5b88\u536b", (String[][]) null), CommonUI.areaX + 5, listY - lineHeight + 2, 0,
                65331);
        if (ListView.getItemCount(challengeStartKey) <= 0) {
            CommonUI.drawFrame(5, listX, listY, listW, listH);
            CommonUI.drawColoredString(TextLoader.getText(5, "di_\u5217\u8868\u4e3a\u7a7a", (String[][]) null), listX + 5, listY + 10, 8321219, 0,
                    0);
        } else {
            ListView.drawScrollBar(challengeStartKey, listX + listW - 1, listY, listH);
            // Every row gets an equal share of the list's total content height (bounds[5]), minus
            // 3 pixels of gap. For example, 5 items in 300 pixels gives rows 57 pixels tall. The
            // empty case is handled first, so the count is never zero here.
            int rowHeight = ListView.getBounds(challengeStartKey)[5] / ListView.getItemCount(challengeStartKey) - 3;
            short scrollY = ListView.getBounds(challengeStartKey)[4];
            int[] oldClip = GraphicsUtil.getClip();
            GraphicsUtil.setClip(listX, listY - 3, listW, listH);
            for (int i = 0; i < ListView.getItemCount(challengeStartKey); i++) {
                int rowY = ListView.getItemY(challengeStartKey, i);
                // only rows inside the visible area are drawn
                if (rowY + rowHeight - scrollY > 0 && rowY - scrollY <= listH) {
                    int selected = ListView.getSelectedIndex(challengeStartKey) == i && startFocus == 1 ? 1 : 0;
                    CommonUI.drawFrame(5, listX, listY + rowY - scrollY, listW, rowHeight);
                    // Five row icons are used in turn by row index, so the sixth guard shows the
                    // first icon again.
                    short[] icons = {3183, 3186, 3187, 3185, 3184};
                    int iconHeight = ImageUtil.getHeight(icons[i % 5], 0);
                    int iconWidth = ImageUtil.getWidth(icons[i % 5], 0);
                    ImageUtil.draw(icons[i % 5], listX + 5, (rowHeight - iconHeight) / 2 + listY + rowY - scrollY, 0);
                    int level = getLevelIndex(challengeId);
                    int[] progress = getProgress((long) progressKey);
                    CommonUI.drawString(i + 1 + ". " + guardNames[level][i], listX + 5 + iconWidth + 5, (rowHeight - GraphicsUtil.getFontHeight()) / 2 + listY + rowY - scrollY, 0,
                            8321219);
                    // progress comes from getProgress and is looked up again for every visible
                    // row; only its element 1, the next guard that can be fought, is read here.
                    if (i < progress[1]) {
                        CommonUI.drawString(TextLoader.getText(85, "di_\u5df2\u6d88\u706d", (String[][]) null),
                                GraphicsUtil.getStringWidth(i + 1 + ". " + guardNames[level][i]) + (iconWidth + (listX + 5) + 5),
                                (rowHeight - GraphicsUtil.getFontHeight()) / 2 + listY + rowY - scrollY, 0, statusColors[colorIndex]);
                    } else if (i == progress[1]) {
                        CommonUI.drawString(TextLoader.getText(86, "di_\u53ef\u6311\u6218", (String[][]) null),
                                GraphicsUtil.getStringWidth(i + 1 + ". " + guardNames[level][i]) + (iconWidth + (listX + 5) + 5),
                                (rowHeight - GraphicsUtil.getFontHeight()) / 2 + listY + rowY - scrollY, 0, statusColors[colorIndex]);
                    } else if (i > progress[1]) {
                        CommonUI.drawString(TextLoader.getText(112, "di_\u4e0d\u80fd\u6311\u6218", (String[][]) null),
                                GraphicsUtil.getStringWidth(i + 1 + ". " + guardNames[level][i]) + (iconWidth + (listX + 5) + 5),
                                (rowHeight - GraphicsUtil.getFontHeight()) / 2 + listY + rowY - scrollY, 0, statusColors[colorIndex]);
                    }
                    if (selected != 0) {
                        CommonUI.drawFrame(3, listX - 2, rowY + listY - 3 - scrollY, listW + 4, rowHeight + 6);
                    }
                }
            }
            GraphicsUtil.setClip(oldClip[0], oldClip[1], oldClip[2], oldClip[3]);
        }
        CommonUI.drawButton(listBackButton[0], listBackButton[1], 8, listBackButton[2], 2547, startFocus == 0);
    }

    public static void parseCityInfo(String key) {
        CommonUI.setLoading(false);
        // The per-city tables are sized once, from cityIds.length, on the first reply. Later
        // replies reuse them, so cityIds must keep the same length for as long as entryNames is
        // not null.
        if (entryNames == null) {
            int[] dims = new int[2];
            int length = cityIds.length;
            dims[0] = length;
            dims[1] = 2;
            cityStats = (short[][]) Array.newInstance(short.class, dims);
            entryNames = new String[length][];
            entryLevels = new int[length][];
            entryCounts = new int[length][];
            entryIds = new long[length][];
            entryOwners = new String[length][];
        }
        // The reply is read in a fixed order: result, city id, type, owner id, two stat shorts,
        // entry count, and then for each entry its name, level, count, owner and id. Any change to
        // the reply layout has to follow this order.
        int result = DataReader.readInt(key);
        if (result == 0) {
            int index = findCityIndex(DataReader.readLong(key));
            // The guard list is split in two regions: rows before progress[1] are already beaten,
            // the row at progress[1] is the one that may be fought next, and rows after it are
            // locked. For example, with progress[1] = 2, rows 0 and 1 show as beaten, row 2 as
            // open, and rows 3 and up as locked.
            int count;
            // An id that is not in cityIds leaves the stored tables unchanged and sets the entry
            // count to zero, but the info page still opens.
            if (index >= 0) {
                cityTypes[index] = DataReader.readByte(key);
                cityOwnerIds[index] = DataReader.readLong(key);
                cityDirty[index] = false;
                cityStats[index][0] = DataReader.readShort(key);
                cityStats[index][1] = DataReader.readShort(key);
                count = DataReader.readInt(key);
                // A negative count is clamped to zero, so the arrays are created empty and the
                // loop is skipped.
                if (count < 0) {
                    count = 0;
                }
                entryNames[index] = new String[count];
                entryLevels[index] = new int[count];
                entryCounts[index] = new int[count];
                entryIds[index] = new long[count];
                entryOwners[index] = new String[count];
                for (int i = 0; i < count; i++) {
                    entryNames[index][i] = DataReader.readString(key);
                    entryLevels[index][i] = DataReader.readInt(key);
                    entryCounts[index][i] = DataReader.readInt(key);
                    entryOwners[index][i] = DataReader.readString(key);
                    entryIds[index][i] = DataReader.readLong(key);
                }
            } else {
                count = 0;
            }
            cityEntryCount = count;
            cityState = cityInfoState;
            // The level is read from cityIndex, the city the view has selected, not from the index
            // found for the reply id, so the two need not be the same city.
            cityLevel = cityStats[cityIndex][0];
            openCityInfo();
        } else if (result == 1) {
            CommonUI.showMessage(TextLoader.getText(137, "di_\u63d0\u793a\u6ca1\u6709\u57ce\u6c60", (String[][]) null));
        }
    }

    public static void initPage() {
        if (currentPage == 0) {
            initChallenge();
        } else if (currentPage == 1) {
            initPageOne();
        } else if (currentPage == 2) {
            initPageTwo();
        }
    }

    /**
     * The reply fills the city's type and owner, then the single detail record, in read order. An
     * unknown city id still moves the view to the detail-ready state.
     */
    public static void parseCityDetail(String key) {
        CommonUI.setLoading(false);
        int result = DataReader.readInt(key);
        if (result == 0) {
            int index = findCityIndex(DataReader.readLong(key));
            if (index >= 0) {
                cityTypes[index] = DataReader.readByte(key);
                cityOwnerIds[index] = DataReader.readLong(key);
                cityDirty[index] = false;
                detailId = DataReader.readLong(key);
                detailOwnerId = DataReader.readLong(key);
                detailValue = DataReader.readInt(key);
                detailName = DataReader.readString(key);
                detailOwner = DataReader.readString(key);
                detailFlag = DataReader.readBoolean(key);
            }
            // The state changes and the page opens even when the city was not found, so the
            // previous detail fields are shown in that case.
            detailState = detailReadyState;
            openCityDetail();
        } else if (result == -1) {
            CommonUI.showMessage(TextLoader.getText(137, "di_\u63d0\u793a\u6ca1\u6709\u57ce\u6c60", (String[][]) null));
        }
    }

    public static int updatePage() {
        int result = -1;
        int pageResult;
        if (currentPage == 0) {
            pageResult = updateChallenge();
            if (pageResult == 0) {
                exitMode = exitModeDefault;
                // Only page 0 closes the panel when its update returns 0. The other pages hand
                // their result straight to the caller.
                closePage();
                return result;
            }
        } else if (currentPage == 1) {
            pageResult = updatePageOne();
        } else if (currentPage == 2) {
            pageResult = updatePageTwo();
        } else {
            pageResult = -1;
        }
        result = pageResult;
        return result;
    }

    public static void parseBattleReports(String key) {
        CommonUI.setLoading(false);
        int result = DataReader.readInt(key);
        if (result == 0) {
            int count = DataReader.readInt(key);
            // A negative report count is treated as zero, which leaves reportText unchanged.
            if (count < 0) {
                count = 0;
            }
            String[] reports = new String[count];
            for (int i = 0; i < count; i++) {
                reports[i] = DataReader.readString(key);
                // An empty report string is replaced by a fallback city name taken by position, so
                // that table covers only the first five slots. A sixth empty report would index
                // past the end of defaultNames.
                if (reports[i].equals("")) {
                    String[] defaultNames = {TextLoader.getText(138, "di_\u767d\u95e8\u697c", (String[][]) null),
                            TextLoader.getText(139, "di_\u65b0\u91ce", (String[][]) null),
                            TextLoader.getText(140, "di_\u6a0a\u57ce", (String[][]) null),
                            TextLoader.getText(141, "di_\u864e\u7262\u5173", (String[][]) null),
                            TextLoader.getText(142, "di_\u6d1b\u9633", (String[][]) null)};
                    // New reports are appended to any existing reportText, which is not cleared
                    // here.
                    reportText = reportText + (i + 1) + ". " + defaultNames[i] + "\n "
                            + TextLoader.getText(143, "di_\u6ca1\u6709\u6218\u62a5", (String[][]) null) + "\n";
                } else {
                    reportText = reportText + (i + 1) + ". " + reports[i] + "\n";
                }
            }
            cityState = reportState;
            openTextPage(reportText);
        } else if (result == -1) {
            CommonUI.showMessage(TextLoader.getText(143, "di_\u6ca1\u6709\u6218\u62a5", (String[][]) null));
        }
    }

    public static void drawPage() {
        if (currentPage == 0) {
            drawChallenge();
        } else if (currentPage == 1) {
            drawPageOne();
        } else if (currentPage == 2) {
            drawPageTwo();
        }
    }

    public static void initChallenge() {
        viewState = viewChallengeState;
        challengeState = stateMenu;
        layoutMenuButtons();
    }

    public static int updateChallenge() {
        int result = -1;
        int next;
        if (challengeState == stateMenu) {
            result = updateMenu();
            if (result == 0) {
                return 0;
            }
            if (result == 1) {
                // Choosing to challenge sends the request and shows a loading indicator. The state
                // stays on the menu until the reply moves it on.
                sendChallengeRequest();
                CommonUI.showLoading(TextLoader.getText(53, "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", (String[][]) null));
                next = result;
            } else if (result == 2) {
                challengeState = stateRules;
                openTextPage(rulesText);
                next = result;
            } else {
                next = result;
            }
        } else {
            if (challengeState == stateList) {
                int listResult = updateList();
                // In the outer list, 1 goes back to the menu and 0 drills into the sub-list of the
                // chosen group.
                if (listResult == 1) {
                    challengeState = stateMenu;
                    return result;
                }
                if (listResult == 0) {
                    viewState = viewChallengeState;
                    challengeState = stateSubList;
                    // listMode decides whether drawList uses group rows or item rows and which
                    // title it draws.
                    setListMode(1);
                    return result;
                }
                return listResult;
            }
            if (challengeState == stateRules) {
                int textResult = updateTextPage();
                if (textResult == 0) {
                    challengeState = stateMenu;
                    return result;
                }
                return textResult;
            }
            if (challengeState == stateSubList) {
                // In the sub-list, a chosen row opens battle preparation and back returns to the
                // group list. Any other value falls through and is returned.
                next = updateList();
                if (next == 0) {
                    challengeState = statePrep;
                    initBattlePrep();
                    return result;
                }
                if (next == 1) {
                    challengeState = stateList;
                    setListMode(0);
                }
            } else if (challengeState == statePrep) {
                next = updateBattlePrep();
                if (next == 0) {
                    challengeState = statePopup;
                    PopupPanel.init(1);
                    // Opening the popup requests information for the selected item, addressed by
                    // group and item index.
                    requestItemInfo(itemIds[groupIndex][itemIndex], 1);
                    return result;
                }
                if (next == 1) {
                    challengeState = stateSubList;
                    return result;
                }
            } else if (challengeState == statePopup) {
                next = PopupPanel.update();
                if (next == 0) {
                    challengeState = statePrep;
                    return result;
                }
            } else {
                next = result;
            }
        }
        result = next;
        return result;
    }

    public static void drawChallenge() {
        if (challengeState == stateMenu) {
            drawMenu();
        } else if (challengeState == stateList) {
            drawList();
        } else if (challengeState == stateRules) {
            drawTextPage((short) 3192, null);
        } else if (challengeState == stateSubList) {
            drawList();
        } else if (challengeState == statePrep) {
            drawBattlePrep();
        } else if (challengeState == statePopup) {
            PopupPanel.draw();
        }
    }

    public static void layoutMenuButtons() {
        int buttonY = CommonUI.areaY + CommonUI.areaHeight - 2 - buttonHeight - 3;
        menuBackButton = new int[]{CommonUI.areaX + CommonUI.areaWidth - buttonWidth - 5, buttonY, buttonWidth, buttonHeight};
        // The challenge button is placed midway between the right edge of the rules button and the
        // left edge of the back button.
        challengeButton = new int[]{(CommonUI.areaX + wideButtonWidth + CommonUI.areaX + CommonUI.areaWidth - buttonWidth - wideButtonWidth) / 2, buttonY, buttonWidth, buttonHeight};
        rulesButton = new int[]{CommonUI.areaX + 5, buttonY, wideButtonWidth, buttonHeight};
        menuFocus = 0;
    }

    // returns 0 for back, 1 for challenge, 2 for rules, -1 while nothing is chosen
    public static int updateMenu() {
        int back = 0;
        int pointerState = CommonUI.getPointerState();
        int handled;
        if (pointerState == 0) {
            // A pointer press on a button, or that button's shortcut key, only moves focus and
            // marks the button as pressed. Activation comes later, when the pointer state reaches
            // 2 (a release), and focus then chooses the result.
            if (InputUtil.isPointerIn(1, menuBackButton[0], menuBackButton[1], menuBackButton[2], menuBackButton[3]) || InputUtil.isKeyPressed(262144)) {
                menuFocus = 0;
                CommonUI.markPressed();
                InputUtil.clearInput();
                handled = 0;
            } else if (InputUtil.isPointerIn(1, rulesButton[0], rulesButton[1], rulesButton[2], menuBackButton[3]) || InputUtil.isKeyPressed(131072)) {
                menuFocus = 2;
                CommonUI.markPressed();
                InputUtil.clearInput();
                handled = 0;
            } else if (InputUtil.isPointerIn(1, challengeButton[0], challengeButton[1], challengeButton[2], challengeButton[3])) {
                menuFocus = 1;
                CommonUI.markPressed();
                InputUtil.clearInput();
                handled = 0;
            } else if (InputUtil.isKeyPressed(1)) {
                if (menuFocus == 2) {
                    menuFocus = 0;
                } else {
                    menuFocus++;
                }
                InputUtil.clearInput();
                handled = 0;
            } else if (InputUtil.isKeyPressed(2)) {
                if (menuFocus == 0) {
                    menuFocus = 2;
                } else {
                    menuFocus--;
                }
                InputUtil.clearInput();
                handled = 0;
            } else if (InputUtil.isKeyPressed(65536)) {
                handled = 1;
                InputUtil.clearInput();
            } else {
                handled = 0;
            }
        } else {
            handled = 0;
        }
        if (handled != 0 || pointerState == 2) {
            if (menuFocus == 0) {
                return back;
            }
            if (menuFocus == 1) {
                return 1;
            }
            if (menuFocus == 2) {
                return 2;
            }
        }
        return -1;
    }

    public static void drawMenu() {
        int x = CommonUI.areaX + 5;
        int y = CommonUI.contentY + 5;
        PageFrame.drawTitle((short) 3219);
        CommonUI.drawFrame(5, x, y, ScreenUtil.getWidth() - 10 - CommonUI.areaX * 2, CommonUI.areaHeight - buttonHeight - 5 - 5 - GraphicsUtil.getFontHeight() - 10);
        CommonUI.drawWrappedText(TextLoader.getText(87, "di_\u6b21\u6570\u5df2\u6ee11", (String[][]) null), x + 5, y + 5, x + 5,
                y + 5, ScreenUtil.getWidth() - 10 - CommonUI.areaX * 2 - 10, ScreenUtil.getHeight() / 2 - 15, statusColors[colorIndex], 0);
        CommonUI.drawButton(menuBackButton[0], menuBackButton[1], 8, menuBackButton[2], 2547, menuFocus == 0);
        CommonUI.drawButton(rulesButton[0], rulesButton[1], 8, rulesButton[2], 3192, menuFocus == 2);
        CommonUI.drawButton(challengeButton[0], challengeButton[1], 8, challengeButton[2], 3214, menuFocus == 1);
    }

    // returns 0 when a row is chosen, 1 for back, -1 while nothing is chosen
    public static int updateList() {
        int chosen = 0;
        int pointerState = CommonUI.getPointerState();
        // The selected row becomes the item index. At the top depth it also becomes the group
        // index, which the sub-list and popup read later.
        listSelected = itemIndex = ListView.getSelectedIndex(commonListKey);
        if (listDepth == 0) {
            groupIndex = listSelected;
        }
        int handled;
        if (pointerState == 0) {
            // Focus 1 is the back button and focus 0 is the list. The navigation keys are only
            // read while the back button has focus.
            if (!InputUtil.isPointerIn(1, listBackButton[0], listBackButton[1], listBackButton[2], listBackButton[3]) && !InputUtil.isKeyPressed(262144)) {
                if (listFocus != 0) {
                    if (InputUtil.isKeyPressed(1)) {
                        if (listFocus == 0) {
                            listFocus = 1;
                        } else if (listFocus == 1) {
                            listFocus = 0;
                        }
                        InputUtil.clearInput();
                        handled = 0;
                    } else if (InputUtil.isKeyPressed(2)) {
                        if (listFocus == 0) {
                            listFocus = 1;
                        } else if (listFocus == 1) {}
                        InputUtil.clearInput();
                        handled = 0;
                    } else if (InputUtil.isKeyPressed(65536)) {
                        handled = 1;
                        InputUtil.clearInput();
                    } else {
                        handled = 0;
                    }
                } else {
                    handled = 0;
                }
            } else {
                listFocus = 1;
                CommonUI.markPressed();
                InputUtil.clearInput();
                handled = 0;
            }
            // The touch result encodes where the list was touched. A value equal to the item count
            // moves focus to back, a value of -100 or below selects a row, and a value of 10000 or
            // above confirms a row straight away.
            int touch = ListView.handleTouch(commonListKey, 3);
            if (ListView.getItemCount(commonListKey) != 0) {
                if (touch == ListView.getItemCount(commonListKey)) {
                    if (ListView.getItemCount(commonListKey) - 1 == ListView.getItemCount(commonListKey) - 1) {
                        listFocus = 1;
                    }
                } else if (touch <= -100) {
                    listFocus = 0;
                    if (listDepth == 0) {
                        groupIndex = listSelected;
                    }
                } else if (touch >= 10000) {
                    listFocus = 0;
                    InputUtil.clearInput();
                    if (listDepth == 0) {
                        groupIndex = listSelected;
                    }
                    handled = 1;
                }
            }
        } else {
            handled = 0;
        }
        // A confirm key, a confirmed touch or a pointer release returns the choice for whichever
        // control has focus.
        if (handled != 0 || pointerState == 2) {
            if (listFocus == 0) {
                return chosen;
            }
            if (listFocus == 1) {
                return 1;
            }
        }
        return -1;
    }

    public static void drawList() {
        short listX = ListView.getBounds(commonListKey)[0];
        short listY = ListView.getBounds(commonListKey)[1];
        short listW = ListView.getBounds(commonListKey)[2];
        short listH = ListView.getBounds(commonListKey)[3];
        if (listMode == 0) {
            PageFrame.drawTitle((short) 3224);
        } else if (listMode == 1) {
            PageFrame.drawTitle((short) 3223);
            // The sub-list header shows the first name of the current group, so groupIndex must be
            // valid in groupNames whenever listMode is 1.
            CommonUI.drawString("\u3010" + groupNames[groupIndex][0] + "\u3011", listX, listY - (lineHeight + 5), 0, 65331);
        }
        if (ListView.getItemCount(commonListKey) <= 0) {
            CommonUI.drawFrame(5, listX, listY, listW, listH);
            CommonUI.drawColoredString(TextLoader.getText(5, "di_\u5217\u8868\u4e3a\u7a7a", (String[][]) null), listX + 5, listY + 10, 8321219, 0,
                    0);
        } else {
            int innerWidth = ScreenUtil.getWidth() - CommonUI.areaX * 2 - 20;
            PageFrame.drawBackground();
            ListView.drawScrollBar(commonListKey, listX + listW, listY, listH);
            int rowHeight = ListView.getBounds(commonListKey)[5] / ListView.getItemCount(commonListKey) - 3;
            short scrollY = ListView.getBounds(commonListKey)[4];
            int[] oldClip = GraphicsUtil.getClip();
            // Rows are drawn under a clip limited to the list area, and the old clip is put back
            // afterwards so later drawing is not cut off.
            GraphicsUtil.setClip(listX, listY, listW, listH);
            for (int i = 0; i < ListView.getItemCount(commonListKey); i++) {
                int rowY = ListView.getItemY(commonListKey, i);
                // only rows inside the visible area are drawn
                if (rowY + rowHeight - scrollY > 0 && rowY - scrollY <= listH) {
                    int selected = ListView.getSelectedIndex(commonListKey) == i && listFocus == 0 ? 1 : 0;
                    CommonUI.drawFrame(5, listX, listY + rowY - scrollY, listW, rowHeight);
                    if (listMode == 0) {
                        drawListRow(i, listX - 2, listY + rowY - scrollY, listW, rowHeight);
                    } else {
                        drawSubListRow(i, listX - 2, listY + rowY - scrollY, listW, rowHeight);
                    }
                    if (selected != 0) {
                        CommonUI.drawFrame(3, listX - 2, rowY + listY - 3 - scrollY, listW + 4, rowHeight + 6);
                    }
                }
            }
            GraphicsUtil.setClip(oldClip[0], oldClip[1], oldClip[2], oldClip[3]);
        }
        CommonUI.drawButton(listBackButton[0], listBackButton[1], 8, listBackButton[2], 2547, listFocus == 1);
    }

    static void initPageTwo() {
        pageTwoState = pageTwoInitState;
        layoutPageTwo();
    }
}
