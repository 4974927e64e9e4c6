package valneRen.game;
import scriptAPI.api.ScriptGraphics;
import scriptAPI.api.ScriptImage;
import scriptAPI.api.ScriptUtil;
import valneRen.data.BuildingTable;
import valneRen.data.PageData;
import valneRen.data.TextLoader;
import valneRen.game.comUI.CommandButton;
import valneRen.game.comUI.CommandGroup;
import valneRen.game.comUI.ItemList;
import valneRen.game.comUI.RollField;

public class CopyerPanel {
    static final byte HEADER_HEIGHT = 19;
    static byte listKind;
    static int listIndex;
    static int columnCount;
    static byte groupType;
    static int rowHeight4;
    static int selectMode;
    static short[] buttonBoundsA;
    static short[] buttonBoundsB;
    static short[] buttonBoundsC;
    public static String[] copyerNames2;
    static int contentY;
    static int innerHeight;
    static int panelX;
    static int panelY;
    static int headerY;
    static int footerGap;
    static int cellGap;
    static int headerHeight2;
    static int detailGroup;
    static int detailSlot;
    static short[] copyBtnRect;
    static short[] gridFlags;
    public static byte[] byteArray;
    public static byte[][] byteGridE;
    public static int[][][] intCube;
    public static int copyId;
    public static String filterName;
    public static int[] memberCounts;
    static int screenWidth = ScriptUtil.getScreenWidth();
    static int lineHeight = ScriptGraphics.getLineHeight();
    static int contentWidth = (Painter.panelWidth - 15);
    static int buttonWidth = ((itemSlotHeight * 2) + 40);
    static int bottomLimit;
    static int[] colorTable;
    static int colorIndex = 0;
    static String unitListKey = "copyunitelist";
    static String copyerComId = "createcopyercom";
    static String createGroupCmd = "creategroupcom";
    static String groupInfoListKey = "itemlistgrounpinfo";
    static String detailComKey = "generaldetailcom";

    static int bottomMargin = Painter.scaled(8);

    static void drawPanel() {
        String[] boxNameTab1 = new String[]{TextLoader.getText(1589, "di_国", null), TextLoader.getText(1171, "di_军", null), TextLoader.getText(1172, "di_师", null), TextLoader.getText(1173, "di_义", null), ""};
        String[] boxNameTab2 = new String[]{TextLoader.getText(2093, "di_国家", null), TextLoader.getText(146, "di_军团", null), TextLoader.getText(2161, "di_师门", null), TextLoader.getText(149, "di_结拜", null), ""};
        int selectIndex = 0;
        for (int i = 0; i < boxNameTab1.length; i++) {
            // When no label matches, selectIndex stays 0. The final "" entry matches an empty
            // filter.
            if (boxNameTab1[i].equals(filterName)) {
                selectIndex = i;
                break;
            }
        }
        // List kind 2 shows a titled message instead of the framed box.
        if(listKind != 2) {
            Painter.drawFrame(panelX, panelY, 9, contentY, 3739, false);
            Painter.drawBox(4, panelX, panelY + Painter.scaled(9), contentY, innerHeight - Painter.scaled(9));
        } else {
            Palette.showMessage(TextLoader.getText(1174, "di_标题队友详情", null));

        }
        short x = (short) ((panelX + 5));
        short y = (short) (headerY + rowHeight4 + 5 + 5);
        int w = (short) (contentWidth - 5);
        // Types other than 0 lose a second row height plus 3 pixels.
        int h = (groupType == (byte) 0) ?
                (short) (bottomLimit - rowHeight4 - 5 - 5)
                : (short) (bottomLimit - rowHeight4 * 2 - 5 - 5 - 3);
        // This height runs from just below button row A down to the bottom of image 2933, plus
        // footerGap.
        int h2 = (panelY + ScriptImage.getImageHeight(2933, 0)) + 5 + footerGap - (buttonBoundsA[1] + buttonBoundsA[3] + 2);
        Painter.drawBox(5, x, y - rowHeight4 - 3, w + 10, rowHeight4);//tab表框
        // The bar is split into three equal columns of (w + 8) / 3 with 1-pixel gaps. For example,
        // w = 295 gives columns 101 wide at x, x+102 and x+204.
        Painter.drawBox(5, x, y, (w + 10 - 2) / 3, rowHeight4);
        Painter.drawBox(5, (x + ((w + 10 - 2) / 3) + 1), y, (w + 10 - 2) / 3, rowHeight4);
        Painter.drawBox(5, (x + (w + 10 - 2) * 2 / 3 + 2), y, (w + 10 - 2) / 3, rowHeight4);
        String teamLeaderText = TextLoader.getText(1180, "di_队长", null);
        String[] teamLabels = new String[]{teamLeaderText, TextLoader.getText(1181, "di_队员", null)};
        // the leader's label goes in the middle column
        Painter.drawString(teamLabels[1], x + ((w + 10 - 2) / 3 - ScriptGraphics.getTextWidth(teamLeaderText)) / 2, y + ((rowHeight4 - lineHeight) / 2), 0, colorTable[colorIndex]);
        Painter.drawString(teamLabels[0], x + ((w + 10 - 2) / 3 - ScriptGraphics.getTextWidth(teamLeaderText)) / 2 + ((w + 10 - 2) / 3) + 1, y + ((rowHeight4 - lineHeight) / 2), 0, colorTable[colorIndex]);
        Painter.drawString(teamLabels[1], x + ((w + 10 - 2) / 3 - ScriptGraphics.getTextWidth(teamLeaderText)) / 2 + (2 * (w + 10 - 2) / 3) + 2, y + ((rowHeight4 - lineHeight) / 2), 0, colorTable[colorIndex]);
        Painter.drawBox(5, buttonBoundsA[0], buttonBoundsA[1], buttonBoundsA[2], buttonBoundsA[3]);
        Painter.drawBox(5, buttonBoundsB[0], buttonBoundsB[1], buttonBoundsB[2], buttonBoundsB[3]);
        Painter.drawBox(5, buttonBoundsC[0], buttonBoundsC[1], buttonBoundsC[2], buttonBoundsC[3]);
        // Mode 1 highlights A, 0 highlights B and 2 highlights C. Mode 3 instead gives focus to
        // the group command.
        if (selectMode == 1) {
            Painter.drawBox(3, buttonBoundsA[0] - 1, buttonBoundsA[1] - 1, buttonBoundsA[2] + 1, buttonBoundsA[3] + 1);
        } else if (selectMode == 0) {
            Painter.drawBox(3, buttonBoundsB[0] - 1, buttonBoundsB[1] - 1, buttonBoundsB[2] + 1, buttonBoundsB[3] + 1);
        } else if (selectMode == 2) {
            Painter.drawBox(3, buttonBoundsC[0] - 1, buttonBoundsC[1] - 1, buttonBoundsC[2] + 1, buttonBoundsC[3] + 1);
        }
        String peopleText = TextLoader.getText(2286, "di_人", null);
        // This prints the name, then the range "a--b" followed by the people unit. When a filter
        // is set, the filter and range are wrapped in parentheses. The whole string is centred
        // across the bar.
        Painter.drawString("" + PageData.getName((short) copyId) + "   " + (filterName.equals("") ? new StringBuilder(String.valueOf((int) PageData.getLevelAndFlags((short) copyId)[0])).append("--").append((int) PageData.getLevelAndFlags((short) copyId)[1]).append(peopleText).toString() : "(" + filterName + "   " + ((int) PageData.getLevelAndFlags((short) copyId)[0]) + "--" + ((int) PageData.getLevelAndFlags((short) copyId)[1]) + peopleText + ")"), x + ((w + 10 - ScriptGraphics.getTextWidth(new StringBuilder(String.valueOf(PageData.getName((short) copyId))).append("   ").append(filterName.equals("") ? new StringBuilder(String.valueOf((int) PageData.getLevelAndFlags((short) copyId)[0])).append("--").append((int) PageData.getLevelAndFlags((short) copyId)[1]).append(peopleText).toString() : "(" + filterName + "   " + ((int) PageData.getLevelAndFlags((short) copyId)[0]) + "--" + ((int) PageData.getLevelAndFlags((short) copyId)[1]) + peopleText + ")").toString())) / 2), (y - rowHeight4 - 3) + ((rowHeight4 - lineHeight) / 2), 0, 8321219);
        // status text per group type
        String[] leftText = new String[]{TextLoader.getText(1175, "di_等待队友", null), TextLoader.getText(1175, "di_等待队友", null), TextLoader.getText(1176, "di_开启副本", null), TextLoader.getText(1177, "di_加入队伍", null), TextLoader.getText(1178, "di_等待队长", null), TextLoader.getText(1175, "di_等待队友", null)};
        // draw select button frame
        Painter.drawBox(5, x, buttonBoundsA[1] + buttonBoundsA[3] + 1, w + 10, h2);
        CommandGroup.divideGroup(createGroupCmd, selectMode == 3, false);
        // groupType indexes this six-entry table, so it must be 0..5.
        String lText = leftText[groupType];
        Painter.drawString(lText, x + (w + 10 - ScriptGraphics.getTextWidth(leftText[groupType])) / 2, buttonBoundsA[1] + buttonBoundsA[3] + cellGap + (((h2 - bottomMargin) - lineHeight) / 2), 0, 13421772);//group  tip text
        String readyText = new StringBuilder("(").append(TextLoader.getText(1179, "di_准备中", null)).append(")").toString();
        //draw teams
        if (copyerNames2 == null) {
            String refreshText = TextLoader.getText(102, "di_联网刷新中", null);
            // While names are loading, the notice is centred on the ready text's width and shifted
            // into column 1.
            Painter.drawString(refreshText, buttonBoundsA[0] + (buttonBoundsA[2] - ScriptGraphics.getTextWidth(readyText)) / 2 + (buttonBoundsA[2] + cellGap), buttonBoundsA[1] + (buttonBoundsA[3] - lineHeight) / 2, 0, colorTable[colorIndex]);
        } else {
            for (int row = 0; row < copyerNames2.length; row++) {
                // column of this entry: the first one is drawn in the middle
                int teamIndex;
                // Entry 0 goes in the middle column (1) and entry 1 in the left column (0),
                // matching the label order above. Later entries keep their own index.
                if (row == 0) {
                    teamIndex = 1;
                } else if (row == 1) {
                    teamIndex = 0;
                } else {
                    teamIndex = row;
                }
                String levelStr = TextLoader.getText(2267, "re_等级", new String[][]{new String[]{"等级", new StringBuilder(String.valueOf((int) byteArray[row])).toString()}});
                if (ScriptGraphics.getTextWidth(copyerNames2[row] + "(" + levelStr + ")") > buttonBoundsA[2]) {
                    String short_copyer_name = (copyerNames2[row] + "(" + levelStr + ")").substring(0, 3) + "...";
                    if (buttonBoundsA[2] < ScriptGraphics.getTextWidth(short_copyer_name)) {
                        RollField.draw("copyerPopular" + row, short_copyer_name, (buttonBoundsA[0] + 5) + (buttonBoundsA[2] + 1) * teamIndex, buttonBoundsA[1] + 2, buttonBoundsA[2] - 5, ScriptGraphics.getTextWidth(short_copyer_name) > (buttonBoundsA[2] - 5), 13421772);
                    } else {
                        Painter.drawString(short_copyer_name, buttonBoundsA[0] + ((buttonBoundsA[2] - ScriptGraphics.getTextWidth(short_copyer_name)) / 2) + (buttonBoundsA[2] + 1) * teamIndex, buttonBoundsA[1] + 2, 0, 13421772);
                    }
                } else {
                    Painter.drawString(copyerNames2[row] + "(" + levelStr + ")", buttonBoundsA[0] + ((buttonBoundsA[2] - ScriptGraphics.getTextWidth(copyerNames2[row] + "(" + levelStr + ")")) / 2) + (buttonBoundsA[2] + 1) * teamIndex, buttonBoundsA[1] + 5, 0, 13421772);
                }
                // Group type 2 never shows the ready marker. It always goes on to draw the member
                // list, even when the count is zero.
                if (groupType != 2 && memberCounts[row] == 0) {
                    int missingCount = 0;
                    // This uses the same column swap as teamIndex, so "(ready)" lands under the
                    // entry's name. Entries past 2 keep column 0.
                    if (row == 0) {
                        missingCount = row + 1;
                    } else if (row == 1) {
                        missingCount = row - 1;
                    } else if (row == 2) {
                        missingCount = row;
                    }
                    int textOffsetX = buttonBoundsA[0] + ((buttonBoundsA[2] - ScriptGraphics.getTextWidth(readyText)) / 2);
                    Painter.drawString(readyText, missingCount * (buttonBoundsA[2] + cellGap) + textOffsetX, buttonBoundsA[1] + (buttonBoundsA[3] - lineHeight) / 2, 0, colorTable[colorIndex]);
                } else {
                    // Both arrays are sized by memberCounts[row], so byteGridE[row] and
                    // intCube[row] must hold at least that many entries.
                    int[] copyerLev = new int[memberCounts[row]];
                    int[] copyerId = new int[memberCounts[row]];
                    int i5 = 0;
                    while (i5 < memberCounts[row]) {
                        copyerId[i5] = byteGridE[row][i5];
                        copyerLev[i5] = intCube[row][i5][0];
                        i5++;
                    }
                    // copyerId is never null here. With a zero count the icon size is taken from
                    // id 0.
                    int curIirst = BuildingTable.getImageId(copyerId != null && copyerId.length > 0 ? copyerId[0] : 0);
                    short firstImage = Painter.getIcon(curIirst, 1);
                    int imageHeight = ScriptImage.getImageHeight(firstImage, 0);
                    int imageWidth = ScriptImage.getImageWidth(firstImage, 0);
                    int sumMaxLev = 0;
                    int i6 = 0;
                    // The widest level sets one shared text width, so every icon and level in a
                    // column lines up. For example, with levels 9 and 12 all rows reserve the
                    // width of "12".
                    while (i6 < copyerLev.length) {
                        if (sumMaxLev < copyerLev[i6]) {
                            sumMaxLev = copyerLev[i6];
                        }
                        i6++;
                    }
                    // On small screens the member list scrolls inside a clipped area. Otherwise
                    // every member is drawn with no clipping.
                    if (isSmallScreen()) {
                        short joinX = buttonBoundsA[0];
                        short joinRow = buttonBoundsA[1];
                        int joinCol = buttonBoundsA[2] * 3;
                        short oneJoinHeight = buttonBoundsA[3];
                        int visibleWidth = ScriptUtil.getScreenWidth() - Painter.panelX * 2 - 20;
                        ItemList.layout(groupInfoListKey, joinX + joinCol + 6, joinRow, oneJoinHeight);
                        // This is the average item height minus 3 pixels. A list with zero items
                        // would divide by zero.
                        int infoImgHead = ItemList.getStats(groupInfoListKey)[5] / ItemList.getItemCount(groupInfoListKey) - 3;
                        short offsetPos = ItemList.getStats(groupInfoListKey)[4];
                        // The old clip is saved so it can be restored after the loop. Without
                        // that, later drawing would stay clipped to this list.
                        int[] oldClip = ScriptGraphics.getClip();
                        ScriptGraphics.setClip(buttonBoundsA[0], buttonBoundsA[1] + lineHeight, buttonBoundsA[2] * 3, buttonBoundsA[3] - lineHeight - 2);
                        for (int i9 = 0; i9 < memberCounts[row]; i9++) {
                            int x0 = ItemList.itemOffset(groupInfoListKey, i9);
                            // draw only the rows that are scrolled into view
                            if ((x0 + infoImgHead) - offsetPos > 0 && (x0 - offsetPos) <= buttonBoundsA[3]) {
                                if (row == 0) {
                                    // Rows are spaced by icon height plus 3 pixels. With a
                                    // 20-pixel icon, item 2 sits 46 pixels below the first, less
                                    // the scroll offset.
                                    ScriptImage.drawImage(Painter.getIcon(BuildingTable.getImageId(copyerId[i9]), 1), buttonBoundsA[0] + (buttonBoundsA[2] + 1) * (row + 1) + (buttonBoundsA[2] - imageWidth - ScriptGraphics.getTextWidth(new StringBuilder(String.valueOf(sumMaxLev)).append("").toString())) / 2, ((buttonBoundsA[1] + lineHeight) + 4) + (i9 * imageHeight) + (i9 * 3) - offsetPos, 0);
                                    Painter.drawString("" + copyerLev[i9], ((buttonBoundsA[0] + ((buttonBoundsA[2] + 1) * (row + 1))) + imageWidth) + 3 + (((buttonBoundsA[2] - imageWidth) - ScriptGraphics.getTextWidth(new StringBuilder(String.valueOf(sumMaxLev)).append("").toString())) / 2), ((buttonBoundsA[1] + lineHeight) + 4) + (i9 * imageHeight) + (i9 * 3) - offsetPos, 0, 3328089);
                                } else if (row == 1) {
                                    ScriptImage.drawImage(Painter.getIcon(BuildingTable.getImageId(copyerId[i9]), 1), buttonBoundsA[0] + (buttonBoundsA[2] + 1) * (row - 1) + (buttonBoundsA[2] - imageWidth - ScriptGraphics.getTextWidth(new StringBuilder(String.valueOf(sumMaxLev)).append("").toString())) / 2, ((buttonBoundsA[1] + lineHeight) + 4) + (i9 * imageHeight) + (i9 * 3) - offsetPos, 0);
                                    Painter.drawString("" + copyerLev[i9], ((buttonBoundsA[0] + ((buttonBoundsA[2] + 1) * (row - 1))) + imageWidth) + 3 + (((buttonBoundsA[2] - imageWidth) - ScriptGraphics.getTextWidth(new StringBuilder(String.valueOf(sumMaxLev)).append("").toString())) / 2), ((buttonBoundsA[1] + lineHeight) + 4) + (i9 * imageHeight) + (i9 * 3) - offsetPos, 0, 3328089);
                                } else if (row == 2) {
                                    ScriptImage.drawImage(Painter.getIcon(BuildingTable.getImageId(copyerId[i9]), 1), buttonBoundsA[0] + (buttonBoundsA[2] + 1) * row + (buttonBoundsA[2] - imageWidth - ScriptGraphics.getTextWidth(new StringBuilder(String.valueOf(sumMaxLev)).append("").toString())) / 2, (buttonBoundsA[1] + lineHeight) + 4 + (i9 * imageHeight) + (i9 * 3) - offsetPos, 0);
                                    Painter.drawString("" + copyerLev[i9], ((buttonBoundsA[0] + ((buttonBoundsA[2] + 1) * row)) + imageWidth) + 3 + (((buttonBoundsA[2] - imageWidth) - ScriptGraphics.getTextWidth(new StringBuilder(String.valueOf(sumMaxLev)).append("").toString())) / 2), ((buttonBoundsA[1] + lineHeight) + 4) + (i9 * imageHeight) + (i9 * 3) - offsetPos, 0, 3328089);
                                }
                            }
                        }
                        ScriptGraphics.setClip(oldClip[0], oldClip[1], oldClip[2], oldClip[3]);
                    } else {
                        int i11 = 0;
                        while (i11 < memberCounts[row]) {
                            if (row == 0) {
                                ScriptImage.drawImage(Painter.getIcon(BuildingTable.getImageId(copyerId[i11]), 1), buttonBoundsA[0] + (buttonBoundsA[2] + 1) * (row + 1) + (buttonBoundsA[2] - imageWidth - ScriptGraphics.getTextWidth("" + sumMaxLev)) / 2, (buttonBoundsA[1] + lineHeight) + 4 + (i11 * imageHeight) + (i11 * 3), 0);
                                Painter.drawString("" + copyerLev[i11], ((buttonBoundsA[0] + ((buttonBoundsA[2] + 1) * (row + 1))) + imageWidth) + 3 + (((buttonBoundsA[2] - imageWidth) - ScriptGraphics.getTextWidth("" + sumMaxLev)) / 2), (buttonBoundsA[1] + lineHeight) + 4 + (i11 * imageHeight) + (i11 * 3), 0, 3328089);
                            } else if (row == 1) {
                                ScriptImage.drawImage(Painter.getIcon(BuildingTable.getImageId(copyerId[i11]), 1), buttonBoundsA[0] + (buttonBoundsA[2] + 1) * (row - 1) + (buttonBoundsA[2] - imageWidth - ScriptGraphics.getTextWidth("" + sumMaxLev)) / 2, (buttonBoundsA[1] + lineHeight) + 4 + (i11 * imageHeight) + (i11 * 3), 0);
                                Painter.drawString("" + copyerLev[i11], ((buttonBoundsA[0] + ((buttonBoundsA[2] + 1) * (row - 1))) + imageWidth) + 3 + (((buttonBoundsA[2] - imageWidth) - ScriptGraphics.getTextWidth("" + sumMaxLev)) / 2), (buttonBoundsA[1] + lineHeight) + 4 + (i11 * imageHeight) + (i11 * 3), 0, 3328089);
                            } else if (row == 2) {
                                ScriptImage.drawImage(Painter.getIcon(BuildingTable.getImageId(copyerId[i11]), 1), buttonBoundsA[0] + (buttonBoundsA[2] + 1) * row + (buttonBoundsA[2] - imageWidth - ScriptGraphics.getTextWidth("" + sumMaxLev)) / 2, (buttonBoundsA[1] + lineHeight) + 4 + (i11 * imageHeight) + (i11 * 3), 0);
                                Painter.drawString("" + copyerLev[i11], ((buttonBoundsA[0] + ((buttonBoundsA[2] + 1) * row)) + imageWidth) + 3 + (((buttonBoundsA[2] - imageWidth) - ScriptGraphics.getTextWidth("" + sumMaxLev)) / 2), (buttonBoundsA[1] + lineHeight) + 4 + (i11 * imageHeight) + (i11 * 3), 0, 3328089);
                            }
                            i11++;
                        }
                    }
                    if (row == 0) {
                        int column = row + 1;
                    } else if (row == 1) {
                        int column = row - 1;
                    }
                    // Empty-slot markers are drawn once, after the last entry, for the 3 - length
                    // columns that have no entry.
                    if (row == copyerNames2.length - 1) {
                        int missing = 3 - copyerNames2.length;

                        String emptyText = new StringBuilder("(").append(TextLoader.getText(1182, "di_空缺", null)).append(")").toString();
                        // With one entry, only the middle column is filled, so the markers go in
                        // columns 0 and 2.
                        if (missing == 2) {
                            Painter.drawString(emptyText, buttonBoundsA[0] + ((buttonBoundsA[2] - ScriptGraphics.getTextWidth(emptyText)) / 2) + ((buttonBoundsA[2] + cellGap) * 0), buttonBoundsA[1] + (buttonBoundsA[3] - lineHeight) / 2, 0, colorTable[colorIndex]);
                            Painter.drawString(emptyText, buttonBoundsA[0] + ((buttonBoundsA[2] - ScriptGraphics.getTextWidth(emptyText)) / 2) + ((buttonBoundsA[2] + cellGap) * 2), buttonBoundsA[1] + (buttonBoundsA[3] - lineHeight) / 2, 0, colorTable[colorIndex]);
                        } else if (missing == 1) {
                            Painter.drawString(emptyText, buttonBoundsA[0] + ((buttonBoundsA[2] - ScriptGraphics.getTextWidth(emptyText)) / 2) + ((buttonBoundsA[2] + cellGap) * 2), buttonBoundsA[1] + (buttonBoundsA[3] - lineHeight) / 2, 0, colorTable[colorIndex]);
                        }

                    }
                }
            }
        }
    }

    static void initLayout() {
        int startY;
        // detailGroup is clamped back to 0 when it points past the current entries.
        if (detailGroup >= copyerNames2.length) {
            detailGroup = (byte) 0;
        }
        int iconWidth = ScriptImage.getImageWidth(1644, 2);
        int iconHeight = ScriptImage.getImageHeight(1644, 2);
        // The header height equals the icon height, so the centring term in buttonY is 0 and only
        // the -3 lift applies.
        headerHeight2 = iconHeight;
        startY = Painter.panelY + 10;
        int x = Painter.panelX + 5;
        int top = startY + ScriptImage.getImageHeight(2933, 0) + headerHeight2 + 10;
        int w = (ScriptUtil.getScreenWidth() - 10) - (Painter.panelX * 2);
        int panelHeight = (Painter.panelY + Painter.panelHeight) - 4;
        int padding = (panelHeight - bottomMargin) - 5;
        int h = padding - top;
        // The button width is the full inner width minus two icon widths.
        int btnW = (w - iconWidth) - iconWidth;
        int buttonY = (top - headerHeight2) + ((headerHeight2 - iconHeight) / 2) - 3;
        copyBtnRect = new short[]{(short) (x + 10), (short) buttonY, (short) iconWidth, (short) iconHeight};
        // This rectangle is right-aligned inside the panel, one icon width from its edge.
        gridFlags = new short[]{(short) ((x - 5 + Painter.panelWidth - 5) - iconWidth), (short) buttonY, (short) iconWidth, (short) iconHeight};
        // The old group is removed first, so repeated calls rebuild the buttons instead of adding
        // them twice.
        CommandGroup.removeGroup(detailComKey, true);
        String[] command = new String[copyerNames2.length];
        int i = 0;
        while (i < copyerNames2.length) {
            command[i] = "createSel" + i;
            i++;
        }
        // Buttons are added only when addGroup returns 0.
        if (CommandGroup.addGroup(detailComKey) == 0) {
            for (int i2 = 0; i2 < command.length; i2++) {
                CommandButton.addCommand(command[i2], btnW, iconHeight);
                if (i2 == 0) {
                    // Items are placed one screen width to the right of the panel. The first is at
                    // the top of the content, and the rest are on the bottom line.
                    CommandGroup.addPositionedItem(detailComKey, command[i2], (Painter.panelX + 5) + screenWidth, (top + 2));
                } else {
                    CommandGroup.addPositionedItem(detailComKey, command[i2], (Painter.panelX + 5) + screenWidth, (Painter.panelY + Painter.panelHeight) - 5 - bottomMargin);
                }
            }
        }
        // The argument is twice the selected group index.
        buildDetailList(detailGroup * 2);
        CommandGroup.removeGroup(copyerComId, true);
        String[] buttonNames = new String[]{"checkRoleInfo", "Generalreturn"};
        // Both buttons share buttonWidth, which is twice itemSlotHeight plus 40.
        CommandButton.addCommandWithText(buttonNames[0], 8, 2545, 2545, "", buttonWidth);
        CommandButton.addCommandWithText(buttonNames[1], 8, 2547, 2547, "", buttonWidth);
        if (CommandGroup.addGroup(copyerComId) == 0) {
            CommandGroup.addPositionedItem(copyerComId, buttonNames[0], Painter.panelX + 5, (Painter.panelY + Painter.panelHeight) - 5 - bottomMargin);
            // The return button is right-aligned, so its x depends on buttonWidth.
            CommandGroup.addPositionedItem(copyerComId, buttonNames[1], (Painter.panelX + Painter.panelWidth) - 5 - buttonWidth,  (Painter.panelY + Painter.panelHeight) - 5 - bottomMargin);
        }
        // The slot is reset before the selection is restored to the clamped group.
        detailSlot = 0;
        CommandGroup.setSelectedIndex(detailComKey, detailGroup);
    }

}
