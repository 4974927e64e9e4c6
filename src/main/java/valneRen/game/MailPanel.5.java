package valneRen.game;

import scriptAPI.api.ScriptGraphics;
import scriptAPI.api.ScriptResourceApi;
import scriptAPI.api.ScriptSystem;
import scriptAPI.api.ScriptUtil;
import valneRen.data.TextLoader;
import valneRen.game.comUI.ItemGroups;
import valneRen.game.comUI.ListManager;
import valneRen.game.comUI.PanelManager;
import valneRen.game.comUI.RollField;
import valneRen.game.comUI.TabBar;

public class MailPanel {

    //绘制帮助反馈界面的基本参数
    static int panelHeight = 0;       //帮助反馈中的面板高
    static int btnSize = itemGap * 2 + 40; //按钮宽度

    //邮件信息显示数据
    static String[] titles;          //邮件标题
    static byte[] extTypes;         //状态
    static long[] cooldowns;        //倒计时
    static long[] cooldownStarts;   //倒计时开始计时(毫秒)
    static byte[][] battleFlags;
    static byte[][] cellFlags;            //详情各项的类型(决定字段名颜色)
    static String[][] cellTexts;         //详情各项字段名
    static String[][] itemValues;         //详情各项内容
    static long[][] replyTimes;
    static String emptyText = "";
    static short[] headerRect;
    static short[] itemRects;
    static short[] backButtonRect;     //返回按钮的坐标(详情中有)
    static short[] bounds;
    static short[] rowSlots;        //已解决按钮的坐标(详情中有)
    static short[] closeRect2;
    static short[] detailRect2;      //输入框的坐标(详情中有)
    public static short[] battleRect;
    static String battleTitle2;     //输入的问题
    static int currentIndex;       //当前查看的邮件下标
    static int selectedIndex;
    public static boolean loaded;
    static boolean detailOpen2;
    static boolean awaitingReply;
    static int action;
    static short[] buttonBounds;     //反馈面板区域
    static short[] actionBounds;     //“满意”选项的坐标(反馈中有)
    static short[] bodyBounds;      //“一般”选项的坐标(反馈中有)
    static short[] bonusIds;        //“不满意”选项的坐标(反馈中有)
    static short[] dissatisfiedRect; //意见反馈输入区的坐标(反馈中有)
    static short[] backRect2;
    static short[] submitRect;
    static String battleTitle3;
    static String detailTitle;
    static byte fontSize;
    public static int cursorState;
    public static int dialogMode;
    static String[] attackerNames;
    static String[][] extraA;

    /**
     * Returns -1 while the dialog stays open. It returns result only on confirm while the cursor
     * is on the tab group.
     */
    static int updateState() {
        int result = 0;
        int inputState = Painter.getInputState();
        int confirmed = 0;
         if (inputState == 0) {
            int prevMode = dialogMode;
            TabBar.handleInput("enemyEnelose", 3);
            dialogMode = (byte) TabBar.getSelectedIndex("enemyEnelose");
            if (cursorState == 1&&ItemGroups.getSelectedIndex("enemyEnelose")==0&&(ScriptSystem.hasState(1)||ScriptSystem.hasFlag(1))) {
                cursorState = 0;
                ScriptSystem.resetCounters();
            }
            // State 262144 moves the cursor to the last item of the tab group and consumes the
            // input for this frame.
            if (ScriptSystem.hasState(262144)) {
                Painter.consumeInput();
                cursorState = 1;
                ItemGroups.setSelectedIndex("enemyEnelose", ItemGroups.getFreeItemSlot("enemyEnelose") - 1);
                ScriptSystem.resetCounters();
                return -1;
            } else {
                int moveMode = 2;
                if (cursorState == 1) {
                    moveMode = 3;
                }
                String selection = ItemGroups.moveSelection("enemyEnelose", moveMode);
                // A selection ending in "2" confirms. One ending in "1" moves the cursor to the
                // group and stops processing for this frame.
                if (selection.endsWith("2")) {
                    ScriptSystem.resetCounters();
                    confirmed = 1;
                } else if (selection.endsWith("1")) {
                    cursorState = 1;
                    ScriptSystem.resetCounters();
                    return -1;
                }
                int checkResult;
                // The list is checked only if the tab did not change this frame. On a tab switch
                // the list is rebuilt instead, so input never reaches a stale list.
                if (prevMode == dialogMode) {
                    if (dialogMode == 0) {
                        checkResult = checkEnemyGene();
                    } else if (dialogMode == 1) {
                        checkResult = checkBattleScroll();
                    } else {
                        checkResult = -1;
                    }

                    // A negative result leaves the cursor where it is.
                    if (checkResult >= 0) {
                        cursorState = (byte) checkResult;
                    }
                } else {
                    if (dialogMode == 0) {
                        updateEnemyGene();
                    } else if (dialogMode == 1) {
                        updateBattleScroll();
                    }
                }
            }
        }

        if (inputState == 2 || confirmed != 0) {
            if (cursorState == 1) {
                return result;
            }

            if (cursorState == 0) {
            }
        }

        return -1;
    }

    static void drawState() {
        Painter.drawFrame(6, Painter.panelX + 1, Painter.panelY, Painter.panelWidth - 2, 60);
        Painter.drawButton(Painter.panelX, Painter.panelY, 9, Painter.panelWidth, 3107, false);
        TabBar.render("enemyEnelose");
        ItemGroups.drawGroup("enemyEnelose", cursorState == 1, true);
        //内容区

        if (dialogMode == 0) {
            drawEnergyList();
        } else if (dialogMode == 1) {
            drawBattleList();
        }

    }

    /**
     * 情报详情面板
     */
    public static void updateEnemyGene() {
        // The old list is removed first so rebuilding on a tab switch does not stack items.
        ListManager.removeList("battleEneGene");
        if (ListManager.addList("battleEneGene", new short[]{battleRect[0], battleRect[1], battleRect[2], (short) panelHeight}) == 0) {
            int index;
            // The detail view gets one 60-high item per attacker name. Otherwise it gets one item
            // per extraA entry of the selected row. A null array gives an empty list.
            if (isDetailVisible()) {
                if (attackerNames != null) {
                    for (index = 0; index < attackerNames.length; ++index) {
                        ListManager.appendItem("battleEneGene", 60);
                    }
                }
            } else {
                if (extraA != null && extraA[selectedIndex] != null) {
                    for (index = 0; index < extraA[selectedIndex].length; ++index) {
                        ListManager.appendItem("battleEneGene", 60);
                    }
                }
            }
        }
    }


    public static int checkEnemyGene() {
        int result = -1;
        int selected = ListManager.updateInput("battleEneGene", cursorState == 0 ? 3 : 2);
        // An empty list cannot hold the cursor, so it reports 1 without scrolling.
        if (ListManager.getItemCount("battleEneGene") <= 0 && cursorState == 0) {
            result = 1;
        } else {
            // A selection equal to the item count means the cursor moved past the last item, so it
            // moves to the tab group.
            if (selected == ListManager.getItemCount("battleEneGene") && cursorState == 0) {
                cursorState = 1;
                ScriptSystem.resetCounters();
                result = 1;
            } else if (selected <= -100) {
                cursorState = 0;
                ScriptSystem.resetCounters();
                result = 0;
            } else if (selected >= 10000) {
                cursorState = 0;
                ScriptSystem.resetCounters();
                result = 0;
            }

        }

        return result;
    }

    static int handleInput2() {
        if (ScriptSystem.hasState(2)) {
            if (action == 5) {
                // While focus is on the panel (action 5), focus only leaves it when panel input
                // returns 2 or rect[3] exceeds rect[7]. Otherwise the key scrolls the panel.
                if (PanelManager.handlePanelInput("CS_conns_msgdetail", 3) == 2 ||
                        PanelManager.getPanelRect("CS_conns_msgdetail")[3] > PanelManager.getPanelRect("CS_conns_msgdetail")[7]) {
                    // Types 3 and 4 have no solved button and no input, so focus goes to 3. Type 5
                    // has neither and skips to 0. A running cooldown skips the input (4).
                    if (extTypes[currentIndex] != 3 && extTypes[currentIndex] != 4) {
                        if (extTypes[currentIndex] == 5) {
                            action = 0;
                            ScriptSystem.resetCounters();
                        } else if (cooldowns[currentIndex] != 0L) {
                            action = 3;
                            ScriptSystem.resetCounters();
                        } else {
                            action = 4;
                            ScriptSystem.resetCounters();
                        }
                    } else {
                        action = 3;
                        ScriptSystem.resetCounters();
                    }
                }
            } else if (action == -1) {
                action = 5;
                ScriptSystem.resetCounters();
            } else if (action == 5) {
                if (extTypes[currentIndex] != 3 && extTypes[currentIndex] != 4) {
                    if (extTypes[currentIndex] == 5) {
                        action = 0;
                        ScriptSystem.resetCounters();
                    } else if (cooldowns[currentIndex] != 0L) {
                        action = 3;
                        ScriptSystem.resetCounters();
                    } else {
                        action = 4;
                        ScriptSystem.resetCounters();
                    }
                } else {
                    action = 3;
                    ScriptSystem.resetCounters();
                }
            } else if (action == 4) {
                action = 3;
                ScriptSystem.resetCounters();
            } else if (action == 3) {
                if (extTypes[currentIndex] != 3 && extTypes[currentIndex] != 4 && extTypes[currentIndex] != 5) {
                    action = 2;
                    ScriptSystem.resetCounters();
                } else {
                    action = 0;
                    ScriptSystem.resetCounters();
                }
            } else if (action == 2) {
                action = 0;
                ScriptSystem.resetCounters();
            }
        } else if (ScriptSystem.hasState(1)) {
            if (action == 0) {
                if (extTypes[currentIndex] != 3 && extTypes[currentIndex] != 4) {
                    if (extTypes[currentIndex] == 5) {
                        action = 5;
                        ScriptSystem.resetCounters();
                    } else {
                        action = 2;
                        ScriptSystem.resetCounters();
                    }
                } else {
                    action = 3;
                    ScriptSystem.resetCounters();
                }
            } else if (action == 2) {
                action = 3;
                ScriptSystem.resetCounters();
            } else if (action == 3) {
                if (extTypes[currentIndex] != 3 && extTypes[currentIndex] != 4) {
                    if (cooldowns[currentIndex] != 0L) {
                        action = 5;
                        ScriptSystem.resetCounters();
                    } else {
                        action = 4;
                        ScriptSystem.resetCounters();
                    }
                } else {
                    action = 5;
                    ScriptSystem.resetCounters();
                }
            } else if (action == 4) {
                action = 5;
                ScriptSystem.resetCounters();
            }
        } else if (ScriptSystem.applyFlagsInverted(1, backButtonRect[0], backButtonRect[1], backButtonRect[2], backButtonRect[3])) {
            action = 0;
            Painter.consumeInput();
        } else if (ScriptSystem.applyFlagsInverted(1, closeRect2[0], closeRect2[1], closeRect2[2], closeRect2[3])) {
            if (extTypes[currentIndex] != 5) {
                action = 3;
                Painter.consumeInput();
            }
        } else if (ScriptSystem.applyFlagsInverted(1, rowSlots[0], rowSlots[1], rowSlots[2], rowSlots[3])) {
            if (extTypes[currentIndex] != 3 && extTypes[currentIndex] != 4 && extTypes[currentIndex] != 5) {
                action = 2;
                Painter.consumeInput();
            }
        } else if (ScriptSystem.applyFlagsInverted(1, detailRect2[0], detailRect2[1], detailRect2[2], detailRect2[3])) {
            if (extTypes[currentIndex] != 3 && extTypes[currentIndex] != 4 && extTypes[currentIndex] != 5 && cooldowns[currentIndex] == 0L) {
                action = 4;
                Painter.consumeInput();
            }
        }

        // The typed question is taken only when it is non-empty and different. The label is
        // removed afterwards so the same text is not applied again.
        String input = ScriptSystem.getLabel("addnewques_input");
        if (!input.equals("") && !battleTitle2.equals(input)) {
            battleTitle2 = input;
            ScriptSystem.removeLabel("addnewques_input");
            ScriptSystem.clearLabels();
        }

        // Panel input runs every frame regardless of focus, so scrolling state stays current.
        PanelManager.handlePanelInput("CS_conns_msgdetail", 3);
        return -1;
    }


    static void drawDetail() {
        int lineHeight = ScriptGraphics.getLineHeight();
        // The close/rate button is hidden while awaiting a reply. The overlay from drawScreen is
        // drawn last, at the end of this method.
        if (!awaitingReply) {
            if (extTypes[currentIndex] != 3 && extTypes[currentIndex] != 4) {
                if (extTypes[currentIndex] != 5) {
                    // The last argument is true when the button is not focused, so only the
                    // focused button is drawn highlighted.
                    Painter.drawButton(closeRect2[0], closeRect2[1], 6, closeRect2[2], 2601, action != 3);
                }
            } else {
                Painter.drawButton(closeRect2[0], closeRect2[1], 6, closeRect2[2], 10589, action != 3);
            }
        }

        // The solved button appears only for types other than 3, 4 and 5, matching the focus rules
        // in handleInput2.
        if (extTypes[currentIndex] != 3 && extTypes[currentIndex] != 4 && extTypes[currentIndex] != 5) {
            Painter.drawButton(rowSlots[0], rowSlots[1], 6, rowSlots[2], 10590, action != 2);
        }

        short[] panelRect = PanelManager.getPanelRect("CS_conns_msgdetail");
        PanelManager.showPanel("CS_conns_msgdetail", panelRect[0] + panelRect[2], panelRect[1] + 5, panelRect[3] - 10);
        String subjectLabel = TextLoader.getText(2337, "di_主题", (String[][]) null) + "：";
        // A title wider than the panel scrolls in a RollField. Shorter titles are drawn
        // statically.
        if (ScriptGraphics.getTextWidth(subjectLabel + titles[currentIndex]) > panelRect[2] + 20) {
            RollField.draw("MSG_DETAIL_TITLE_ROLLFIELD", subjectLabel + titles[currentIndex], panelRect[0] + 5, panelRect[1] - lineHeight - 3, panelRect[2] + 10, true, 16777215);
        } else {
            Painter.drawString(subjectLabel + titles[currentIndex], panelRect[0] + 5, panelRect[1] - lineHeight - 3, 16777215, 0, 0);
        }

        int offsetY = 0;
        short scrollOffset = panelRect[5];
        int contentWidth = panelRect[2] - 10;
        int[] oldClip = ScriptGraphics.getClip();
        // Clips to the content area so partly scrolled rows are cut at the panel edges. The old
        // clip is restored after the loop.
        ScriptGraphics.setClip(panelRect[0], panelRect[1], contentWidth, panelRect[3]);

        for (int row = 0; row < itemValues[currentIndex].length; ++row) {
            String rowText = cellTexts[currentIndex][row] + ":" + itemValues[currentIndex][row];
            // The row height is the wrapped height of "name:value" plus 5. The loop adds another 5
            // between rows, so each row takes text height plus 10 of vertical space.
            int rowHeight = Painter.getTextBlockHeight(rowText, contentWidth - 10) + 5;
            if (cellFlags[currentIndex][row] == 0) {
                // A row is drawn only if its top is not below the panel's bottom edge and its
                // bottom is not above the panel's top edge. Rows scrolled fully out of view are
                // skipped, but offsetY still advances for them.
                if (panelRect[1] - scrollOffset + offsetY <= panelRect[1] + panelRect[3] && panelRect[1] - scrollOffset + offsetY + rowHeight >= panelRect[1]) {
                    Painter.drawFrame(23, panelRect[0], panelRect[1] - scrollOffset + offsetY, contentWidth, rowHeight);
                    ScriptGraphics.setColor(65526);
                    ScriptGraphics.drawText(cellTexts[currentIndex][row] + ":", panelRect[0] + 5, panelRect[1] - scrollOffset + offsetY, 0);
                    ScriptGraphics.setColor(16777215);
                    ScriptGraphics.getWrappedTextHeight(itemValues[currentIndex][row], panelRect[0] + 5 + ScriptGraphics.getTextWidth(cellTexts[currentIndex][row] + ":"), panelRect[1] - scrollOffset + offsetY, panelRect[0] + 5, panelRect[1], contentWidth - 5, panelRect[3]);
                }
            } else if (cellFlags[currentIndex][row] == 1 && panelRect[1] - scrollOffset + offsetY <= panelRect[1] + panelRect[3] && panelRect[1] - scrollOffset + offsetY + rowHeight >= panelRect[1]) {
                Painter.drawFrame(24, panelRect[0], panelRect[1] - scrollOffset + offsetY, contentWidth, rowHeight);
                ScriptGraphics.setColor(16751616);
                ScriptGraphics.drawText(cellTexts[currentIndex][row] + ":", panelRect[0] + 5, panelRect[1] - scrollOffset + offsetY, 0);
                ScriptGraphics.setColor(16777215);
                ScriptGraphics.getWrappedTextHeight(itemValues[currentIndex][row], panelRect[0] + 5 + ScriptGraphics.getTextWidth(cellTexts[currentIndex][row] + ":"), panelRect[1] - scrollOffset + offsetY, panelRect[0] + 5, panelRect[1], contentWidth - 10, panelRect[3]);
            }

            offsetY += rowHeight + 5;
        }


        ScriptGraphics.setClip(oldClip[0], oldClip[1], oldClip[2], oldClip[3]);

        String rateTip = TextLoader.getText(2442, "di_请点击按钮对服务进行评价", (String[][]) null);
        String solvedTip = TextLoader.getText(2443, "di_请点击已解决按钮", (String[][]) null);
        String solvedThanks = TextLoader.getText(2444, "di_此问题已解决感谢来访和评价", (String[][]) null);
        // The tip area shows the rating prompt for types 3 and 4 and the thanks text for type 5.
        // Other types show the countdown, or the input box if there is no cooldown.
        if (extTypes[currentIndex] != 3 && extTypes[currentIndex] != 4) {
            if (extTypes[currentIndex] == 5) {
                if (ScriptGraphics.getTextWidth(solvedThanks) > bounds[2]) {
                    RollField.draw("Roll_cs_tipmsg", solvedThanks, panelRect[0] + 5, detailRect2[1] + (detailRect2[3] + 8) / 2, panelRect[2], true, 65280);
                } else {
                    Painter.drawString(solvedThanks, panelRect[0] + 5, detailRect2[1] + (detailRect2[3] + 8) / 2, 65280, 0, 0);
                }
            } else if (cooldowns[currentIndex] != 0L) {
                // The wait ends once the time since cooldownStarts reaches cooldowns. Clearing it
                // here lets the next frame draw the input box in place of the countdown. Example:
                // start 10000, cooldown 30000, now 40000 clears it.
                if (ScriptUtil.getCurrentTime() - cooldownStarts[currentIndex] >= cooldowns[currentIndex]) {
                    cooldowns[currentIndex] = 0L;
                } else {
                    Painter.drawFrame(29, detailRect2[0], detailRect2[1], detailRect2[2], detailRect2[3]);
                    if (ScriptGraphics.getTextWidth(solvedTip) > bounds[2]) {
                        RollField.draw("Roll_cs_tipmsg", solvedTip, panelRect[0] + 5, detailRect2[1] + detailRect2[3] + 5, panelRect[2], true, 65280);
                    } else {
                        Painter.drawString(solvedTip, panelRect[0] + 5, detailRect2[1] + detailRect2[3] + 5, 65280, 0, 0);
                    }

                    ScriptGraphics.setColor(16777215);
                    ScriptGraphics.drawText(TextLoader.getText(2348, "di_请等待回复", (String[][]) null), detailRect2[0] + 5, detailRect2[1] + (detailRect2[3] - lineHeight) / 2, 0);
                    ScriptGraphics.setColor(16711680);
                    long remaining = cooldowns[currentIndex] - ScriptUtil.getCurrentTime();
                    long waitTime = cooldownStarts[currentIndex] + remaining;
                    String timeText;
                    // Under a minute shows seconds only. Otherwise it shows minutes plus the
                    // remaining seconds, so 75000 ms reads as 1 minute 15 seconds.
                    if (waitTime < 60000L) {
                        timeText = waitTime / 1000L + TextLoader.getText(2133, "di_时间秒", (String[][]) null);
                    } else {
                        timeText = waitTime / 60000L + TextLoader.getText(2084, "di_时间分", (String[][]) null) + waitTime % 60000L / 1000L + TextLoader.getText(2133, "di_时间秒", (String[][]) null);
                    }

                    int textX = detailRect2[0] + 5;
                    ScriptGraphics.drawText(timeText, ScriptGraphics.getTextWidth(TextLoader.getText(2348, "di_请等待回复", (String[][]) null)) + textX, detailRect2[1] + (detailRect2[3] - lineHeight) / 2, 0);
                    ScriptGraphics.setColor(16777215);
                    String resendText = TextLoader.getText(2349, "di_后可再次发送信息", (String[][]) null);
                    textX = detailRect2[0] + 5;
                    ScriptGraphics.drawText(resendText, ScriptGraphics.getTextWidth(TextLoader.getText(2348, "di_请等待回复", (String[][]) null) + timeText) + textX, detailRect2[1] + (detailRect2[3] - lineHeight) / 2, 0);
                }
            } else if (battleTitle2.equals("")) {
                Painter.drawFrame(11, detailRect2[0], detailRect2[1], detailRect2[2], detailRect2[3]);
                // Action 4 means the input box has focus, so it gets an outer frame 5 pixels
                // larger on each side.
                if (action == 4) {
                    Painter.drawFrame(3, detailRect2[0] - 5, detailRect2[1] - 5, detailRect2[2] + 10, detailRect2[3] + 10);
                }

                ScriptGraphics.setColor(16777215);
                ScriptGraphics.drawText(TextLoader.getText(2350, "di_请输入您想继续咨询的问题", (String[][]) null), detailRect2[0] + 5, detailRect2[1] + (detailRect2[3] - lineHeight) / 2, 0);
                if (ScriptGraphics.getTextWidth(solvedTip) > bounds[2]) {
                    RollField.draw("Roll_cs_tipmsg", solvedTip, panelRect[0] + 5, detailRect2[1] + detailRect2[3] + 5, panelRect[2], true, 65280);
                } else {
                    Painter.drawString(solvedTip, panelRect[0] + 5, detailRect2[1] + detailRect2[3] + 5, 65280, 0, 0);
                }
            } else {
                Painter.drawFrame(11, detailRect2[0], detailRect2[1], detailRect2[2], detailRect2[3]);
                if (action == 4) {
                    Painter.drawFrame(3, detailRect2[0] - 5, detailRect2[1] - 5, detailRect2[2] + 10, detailRect2[3] + 10);
                }

                Painter.drawClippedString(battleTitle2, detailRect2[0] + 5, detailRect2[1] + (detailRect2[3] - lineHeight) / 2, detailRect2[2] - 10, 16777215);
                if (ScriptGraphics.getTextWidth(solvedTip) > bounds[2]) {
                    RollField.draw("Roll_cs_tipmsg", solvedTip, panelRect[0] + 5, detailRect2[1] + detailRect2[3] + 5, panelRect[2], true, 65280);
                } else {
                    Painter.drawString(solvedTip, panelRect[0] + 5, detailRect2[1] + detailRect2[3] + 5, 65280, 0, 0);
                }
            }
        } else if (ScriptGraphics.getTextWidth(rateTip) > bounds[2]) {
            RollField.draw("Roll_cs_tipmsg", rateTip, panelRect[0] + 5, detailRect2[1] + (detailRect2[3] + 8) / 2, panelRect[2], true, 65280);
        } else {
            Painter.drawString(rateTip, panelRect[0] + 5, detailRect2[1] + (detailRect2[3] + 8) / 2, 65280, 0, 0);
        }

        if (awaitingReply) {
            drawScreen();
        }

    }

    static void initPanel() {
        ScriptSystem.clearLabels();

        buttonBounds = new short[]{(short) Painter.panelX, (short) Painter.panelY, (short) Painter.panelWidth, (short) Painter.panelHeight};

        battleTitle3 = TextLoader.getText(2385, "di_问题完毕感谢咨询", (String[][]) null);
        detailTitle = "";

        fontSize = 3;
        String satisfiedText = TextLoader.getText(2344, "di_满意", (String[][]) null);
        String normalText = TextLoader.getText(2345, "di_一般", (String[][]) null);
        String unsatisfiedText = TextLoader.getText(2346, "di_不满意", (String[][]) null);
        String feedbackLabel = TextLoader.getText(2347, "di_意见反馈", (String[][]) null) + ":";
        int titleHeight = Painter.getTextBlockHeight(battleTitle3, buttonBounds[2] - 20);
        int headerHeight = Painter.getComponentHeight(9);
        int iconWidth = ScriptResourceApi.getImageWidth(1656, 0);
        int iconHeight = ScriptResourceApi.getImageHeight(1656, 0);
        // 三个评价选项之间的间距
        int spacing = (buttonBounds[2] - 20 - (iconWidth * 3 + 15 + ScriptGraphics.getTextWidth(satisfiedText + normalText + unsatisfiedText))) / 4;
        // Each option rect is icon width + 5 + its label width. Each next option starts one
        // spacing after the previous one ends, so these three rects must stay in this order.
        actionBounds = new short[]{(short) (buttonBounds[0] + 10 + spacing), (short) (titleHeight + (buttonBounds[1] + headerHeight + 10) + ScriptGraphics.getLineHeight()), (short) (iconWidth + 5 + ScriptGraphics.getTextWidth(satisfiedText)), (short) iconHeight};
        bodyBounds = new short[]{(short) (actionBounds[0] + spacing + iconWidth + 5 + ScriptGraphics.getTextWidth(satisfiedText)), actionBounds[1], (short) (iconWidth + 5 + ScriptGraphics.getTextWidth(normalText)), (short) iconHeight};
        bonusIds = new short[]{(short) (bodyBounds[0] + spacing + iconWidth + 5 + ScriptGraphics.getTextWidth(normalText)), actionBounds[1], (short) (iconWidth + 5 + ScriptGraphics.getTextWidth(unsatisfiedText)), (short) iconHeight};
        // The feedback input starts right after its label and takes the rest of the width. Its
        // height is what is left between the option row plus one line and the bottom margin.
        dissatisfiedRect = new short[]{(short) (buttonBounds[0] + 10 + ScriptGraphics.getTextWidth(feedbackLabel)), (short) (actionBounds[1] + actionBounds[3] + ScriptGraphics.getLineHeight()), (short) (buttonBounds[2] - 20 - ScriptGraphics.getTextWidth(feedbackLabel)), (short) (buttonBounds[1] + buttonBounds[3] - headerHeight - 10 - actionBounds[1] - actionBounds[3] - ScriptGraphics.getLineHeight())};
        // The back button sits at the left edge and the submit button is right-aligned. Both use
        // btnSize as width and the type 1 component height.
        backRect2 = new short[]{buttonBounds[0], (short) (buttonBounds[1] + buttonBounds[3] + 2 - 4 - Painter.getComponentHeight(1)), (short) btnSize, (short) Painter.getComponentHeight(1)};
        submitRect = new short[]{(short) (buttonBounds[0] + buttonBounds[2] - btnSize), (short) (buttonBounds[1] + buttonBounds[3] - Painter.getComponentHeight(1)), (short) btnSize, (short) Painter.getComponentHeight(1)};

        // Focus starts on action 2 each time the panel is set up.
        action = 2;
    }

}
