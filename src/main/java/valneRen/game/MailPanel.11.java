package valneRen.game;

import scriptAPI.api.ScriptGraphics;
import scriptAPI.api.ScriptResourceApi;
import scriptAPI.api.ScriptSystem;
import valneRen.data.TextLoader;
import valneRen.game.comUI.ListManager;
import valneRen.game.comUI.RollField;
import valneRen.game.comUI.TabBar;

/**
 * 邮件面板 — 收件箱/发件箱/写信。
 * <p>
 * 三个标签页：收件箱、发件箱、写信。
 * 收件箱显示接收的邮件，发件箱显示已发送的邮件。
 * 支持查看邮件详情、删除邮件、写信发送等功能。
 */
public class MailPanel {

    /** 离开本页前置为 true */
    public static boolean loaded = false;

    /** 邮件记录数据: [0]=收件箱, [1]=发件箱 */
    static String[][] mailBodies;
    /** 邮件发送时间戳 */
    static long[][] timeTable;
    /** 邮件 ID 映射 */
    static long[][] idTable;
    /** 邮件标志 */
    static byte[][] flagTable;
    /** 邮件状态标志 */
    static byte[][] mailFlags;
    static int[][] ackSlots;

    // === 布局 ===
    static short[] headerBounds;
    static short[] footerBounds;
    static short[] bounds;

    // === 操作按钮 ===
    static short[] backButtonRect;
    static short[] deleteButtonBounds;
    static short[] fieldTwoRect;

    static byte idleFlag;
    static byte allAction;
    static byte allIndex;

    static byte detailOpen;
    static final String MENU_KEY = "menu";
    static short rowHeight;
    static byte mode;
    static short[] docTabRect0;
    static short[] bodyRect;
    static short[] docTabRect2;
    static short[] closeRect;
    static byte selectedRow;
    static short[] listRect;

    static short[] cancelRect;
    /** 邮件子页: 0=收件箱 1=发件箱 2=写信 */
    static byte mailSubMode;
    static boolean firstRun;
    /** 首次进入时选中的子页 */
    static byte defaultTab;
    static byte fieldIndex;

    static long[] itemIds2;

    static short[] listRect2;


    static short[] menuBounds;

    /** 字体行高 */
    static final int lineHeight = ScriptGraphics.getLineHeight();

    /** 按钮间距 = 5/240 * width */
    static int itemGap = screenWidth * 5 / 240;

    /** 按钮宽度 = 2 * spacing + 60 */
    static int buttonWidth = itemGap * 2 + 60;

    static int pendingId;

    /** 当前状态 */
    static int dialogType;
    static int STATE_NONE = 0;
    static int STATE_MARK = 1;
    static int STATE_DELETE_ALL = 2;
    static int STATE_READ = 3;
    static int modeAction = 4;
    static int STATE_TAB_FIVE = 5;
    static int STATE_TAB_SEVEN = 7;

    /** 成对的图片资源 ID */
    static final short[][] tabIconIds = {{2332, 2327}, {2333, 2328}, {2334, 2329}, {2335, 2330}, {10587, 2638}};


    /** 收件人输入 */
    static String receiverText = "";
    /** 标题输入 */
    static String emptyText = "";
    /** 正文输入 */
    static String bodyText = "";

    /**
     * 处理公文页面输入
     *
     * @return 1=离开本页 -1=继续
     */
    static int handleMainInput() {
        // 暂存
        byte flag = selectedRow;

        if (ScriptSystem.applyFlagsInverted(1,
                deleteButtonBounds[0], deleteButtonBounds[1], deleteButtonBounds[2], deleteButtonBounds[3])) {
            mode = 1;
            detailOpen = 0;
            TipDialog.resetTimer();
            ScriptSystem.resetCounters();
        } else if (ScriptSystem.applyFlagsInverted(1,
                fieldTwoRect[0], fieldTwoRect[1], fieldTwoRect[2], fieldTwoRect[3])) {
            mode = 2;
            detailOpen = 0;
            TipDialog.resetTimer();
            ScriptSystem.resetCounters();
        } else if (ScriptSystem.applyFlagsInverted(1,
                docTabRect0[0], docTabRect0[1], docTabRect0[2], docTabRect0[3])) {
            selectedRow = 0;
            ScriptSystem.resetCounters();
        } else if (ScriptSystem.applyFlagsInverted(1,
                bodyRect[0], bodyRect[1], bodyRect[2], bodyRect[3])) {
            selectedRow = 1;
            ScriptSystem.resetCounters();
        } else if (ScriptSystem.applyFlagsInverted(1,
                docTabRect2[0], docTabRect2[1], docTabRect2[2], docTabRect2[3])) {
            selectedRow = 2;
            ScriptSystem.resetCounters();
        } else if (ScriptSystem.applyFlagsInverted(1,
                closeRect[0], closeRect[1], closeRect[2], closeRect[3])) {
            selectedRow = 3;
            ScriptSystem.resetCounters();
        } else {
            // State 8 past tab 3 and state 4 before tab 0 move the outer TabBar to index 2 or 0
            // and leave the page. Otherwise they only step selectedRow, and the reload below runs.
            if (ScriptSystem.hasState(8)) {
                if (selectedRow == 3) {
                    TabBar.setSelectedIndex(MENU_KEY, 2);
                    ScriptSystem.resetCounters();
                    return 1;
                }
                selectedRow++;
            } else if (ScriptSystem.hasState(4)) {
                if (selectedRow == 0) {
                    TabBar.setSelectedIndex(MENU_KEY, 0);
                    ScriptSystem.resetCounters();
                    return 1;
                }
                selectedRow--;
            }

            if (mode != 0) {
                if (ScriptSystem.hasState(2)) {
                    // Mode only runs 0..2 here. State 2 at mode 2 leaves the page instead of going
                    // on to 3.
                    if (mode >= 2) {
                        return 1;
                    }
                    mode++;
                } else if (ScriptSystem.hasState(65536)) {
                    openItem();
                } else if (ScriptSystem.hasState(1)) {
                    mode--;
                }
                ScriptSystem.updateCounters();
            }

            int event = ListManager.updateInput("doc",
                    (detailOpen == 0 && mode == 0) ? 3 : 2);
            // Event codes from ListManager: 10000 and above is an item activation, -100 and below
            // is a cancel that resets detail and mode, and a value equal to the item count moves
            // focus past the last row onto the action buttons (mode 1).
            if (event >= 10000) {
                int pageId = event - 10000;
                openItem();
            } else if (event <= -100) {
                int code = -event - 100;
                detailOpen = 0;
                mode = 0;
            } else if (event == ListManager.getItemCount("doc")) {
                if (mode == 0) {
                    mode = 1;
                }
            }
        }

        // 标签切换时重新加载列表
        if (flag != selectedRow || selectedRow == -1) {
            if (selectedRow == 0 || selectedRow == -1) {
                selectedRow = 0;
                loadFolder0();
            } else if (selectedRow == 1) {
                loadFolder1();
            } else if (selectedRow == 2) {
                loadFolder2();
            } else if (selectedRow == 3) {
                loadFolder3();
            }
            RollField.destroy();
            detailOpen = 0;
            mode = 0;
        }
        return -1;
    }

    public static void setPendingId(int id) {
        pendingId = id;
    }

    /**
     * 打开列表项 — 根据当前模式触发操作（查看/标记/删除）
     */
    static void openItem() {
        if (mode == 0) {

            int cursor = ListManager.getCursor("doc");
            // The list row holds the mail ID. findIndex maps it back to the row in the side-0
            // tables, and the flag at that row is passed along.
            int rowIndex = findIndex(0, itemIds2[cursor]);
            selectEntry(itemIds2[cursor], flagTable[0][rowIndex]);
        } else if (mode == 2) {
            dialogType = STATE_TAB_SEVEN;
            // allAction 0 means delete and 1 means mark. The dialog shown with dialogType
            // STATE_TAB_SEVEN acts on it once confirmed.
            allAction = 0;
            TipDialog.showTipWithType(TextLoader.getText(1707, "di_提示删此公文", (String[][]) null), 0);
            // allIndex encodes the target folder as tab + 2, giving 2..5 for the four document
            // tabs. The mail page uses 6 (inbox) and 7 (outbox) for the same confirm dialog.
            allIndex = (byte) (selectedRow + 2);
        } else if (mode == 1) {
            dialogType = STATE_TAB_SEVEN;
            allAction = 1;
            allIndex = (byte) (selectedRow + 2);
            TipDialog.showTipWithType(TextLoader.getText(1708, "di_提示标此公文", (String[][]) null), 0);
        }
    }


    /** 绘制公文列表 */
    static void drawList2() {

        int frameWidth = TipDialog.getFrameWidth(12);
        short left = bounds[0];
        int top = bounds[1] + frameWidth + 5;

        if (ListManager.getItemCount("doc") <= 0) {
            TipDialog.drawPanel(5, left, top, bounds[2], bounds[3] - frameWidth);
            TipDialog.drawTextOutlined(TextLoader.getText(5, "di_列表为空", (String[][]) null),
                    left + 5, top + 10, 8321219, 0, 0);
        } else {
            ListManager.drawList("doc", bounds[0] + bounds[2], top, bounds[3] - frameWidth);
            int[] clip = ScriptGraphics.getClip();
            ScriptGraphics.setClip(bounds[0], top - 3, bounds[2], bounds[3] - frameWidth - 10);

            short scroll = ListManager.getStats("doc")[4];

            for (int row = 0; row < ListManager.getItemCount("doc"); row++) {
                int rowY = ListManager.itemOffset("doc", row);
                // Rows wholly above or below the visible area are skipped. The clip set above also
                // trims rows that are only partly visible.
                if (rowHeight + rowY - scroll <= 0 || rowY - scroll > bounds[3]) continue;

                // The highlight shows only while browsing (no detail open, mode 0), so cursor rows
                // are not marked while the action buttons have focus.
                boolean isSel = (detailOpen == 0 && mode == 0 && ListManager.getCursor("doc") == row);
                TipDialog.drawPanel(5, left, top + rowY - scroll, bounds[2] - 7, rowHeight);

                int idx = findIndex(0, itemIds2[row]);
                byte kind = mailFlags[0][idx];
                byte flag = flagTable[0][idx];
                String body = mailBodies[0][idx];
                long time = timeTable[0][idx];

                // Icon 1993 is used when the kind flag is 0, and 1994 for any other value.
                int iconId = (kind == 0) ? 1993 : 1994;
                int iconH = ScriptResourceApi.getImageHeight(iconId, 0);
                int iconW = ScriptResourceApi.getImageWidth(iconId, 0);
                ScriptResourceApi.drawImage(iconId, left + 5,
                        (lineHeight - iconH) / 2 + (top + rowY - scroll), 0);
                TipDialog.drawTextAt(TipDialog.formatDateTime(time),
                        left + 10 + iconW, top + rowY - scroll, 0,
                        BattleScreen.paletteColors[2]);
                // The body scrolls only on the selected row and only when it is wider than the row
                // (bounds[2] - 16). Each row uses its own RollField key.
                RollField.draw("docmail" + row, body,
                        left + 5, top + rowY - scroll + lineHeight,
                        bounds[2] - 16, isSel && bounds[2] - 16 < ScriptGraphics.getTextWidth(body),
                        6280918);

                if (isSel) {
                    TipDialog.drawPanel(3, left - 2, top + rowY - 3 - scroll,
                            bounds[2], rowHeight + 6);
                }
            }

            // The caller's clip is restored so later drawing is not cut to the list area.
            ScriptGraphics.setClip(clip[0], clip[1], clip[2], clip[3]);
        }

        TipDialog.drawCenteredFrame(docTabRect0[0], docTabRect0[1], 12, docTabRect0[2],
                selectedRow == 0 ? 2405 : 2410, selectedRow == 0);
        TipDialog.drawCenteredFrame(bodyRect[0], bodyRect[1], 12, bodyRect[2],
                selectedRow == 1 ? 2406 : 2411, selectedRow == 1);
        TipDialog.drawCenteredFrame(docTabRect2[0], docTabRect2[1], 12, docTabRect2[2],
                selectedRow == 2 ? 2407 : 2412, selectedRow == 2);
        TipDialog.drawCenteredFrame(closeRect[0], closeRect[1], 12, closeRect[2],
                selectedRow == 3 ? 2408 : 2413, selectedRow == 3);
        TipDialog.drawCenteredFrame(deleteButtonBounds[0], deleteButtonBounds[1], 8,
                deleteButtonBounds[2], 2641, detailOpen == 0 && mode == 1);
        TipDialog.drawCenteredFrame(fieldTwoRect[0], fieldTwoRect[1], 8,
                fieldTwoRect[2], 2640, detailOpen == 0 && mode == 2);
    }

    /** 加载公文列表 0 */
    static void loadFolder0() {
        ListManager.removeList("doc");
        ListManager.addList("doc", new short[]{bounds[0],
                (short) (bounds[1] + TipDialog.getFrameWidth(12)),
                bounds[2], (short) (bounds[3] - TipDialog.getFrameWidth(12))});
        // loadFolder3 does not call clearItems, unlike tabs 0..2, and relies on removeList/addList
        // alone to start empty.
        ListManager.clearItems("doc");
        // Each tab pulls a different ID set from collectPageIds: (19,0), (17,2), (16,2) and (18,2)
        // for tabs 0..3. Rows are then fixed-height, one per ID.
        itemIds2 = collectPageIds(19, 0);
        for (int i = 0, n = itemIds2.length; i < n; i++) {
            ListManager.appendItem("doc", rowHeight);
        }
    }

    /** 加载公文列表 1 */
    static void loadFolder1() {
        ListManager.removeList("doc");
        ListManager.addList("doc", new short[]{bounds[0],
                (short) (bounds[1] + TipDialog.getFrameWidth(12)),
                bounds[2], (short) (bounds[3] - TipDialog.getFrameWidth(12))});
        ListManager.clearItems("doc");
        itemIds2 = collectPageIds(17, 2);
        for (int i = 0, n = itemIds2.length; i < n; i++) {
            ListManager.appendItem("doc", rowHeight);
        }
    }

    /** 加载公文列表 2 */
    static void loadFolder2() {
        ListManager.removeList("doc");
        ListManager.addList("doc", new short[]{bounds[0],
                (short) (bounds[1] + TipDialog.getFrameWidth(12)),
                bounds[2], (short) (bounds[3] - TipDialog.getFrameWidth(12))});
        ListManager.clearItems("doc");
        itemIds2 = collectPageIds(16, 2);
        for (int i = 0, n = itemIds2.length; i < n; i++) {
            ListManager.appendItem("doc", rowHeight);
        }
    }

    /** 加载公文列表 3 */
    static void loadFolder3() {
        ListManager.removeList("doc");
        ListManager.addList("doc", new short[]{bounds[0],
                (short) (bounds[1] + TipDialog.getFrameWidth(12)),
                bounds[2], (short) (bounds[3] - TipDialog.getFrameWidth(12))});
        itemIds2 = collectPageIds(18, 2);
        for (int i = 0, n = itemIds2.length; i < n; i++) {
            ListManager.appendItem("doc", rowHeight);
        }
    }

    /**
     * 初始化邮件页面
     */
    static void initMailPage() {
        // Two text lines plus 2px padding each, with a 50px minimum. For example, line height 16
        // gives (16+2)*2 = 36, which is raised to 50.
        rowHeight = (short) ((lineHeight + 2) * 2);
        if (rowHeight < 50) rowHeight = 50;

        ListManager.clearAll();
        ListManager.addList("mail", new short[]{bounds[0],
                (short) (bounds[1] + TipDialog.getFrameWidth(12) + 10),
                bounds[2], (short) (bounds[3] - TipDialog.getFrameWidth(12))});

        // Sub-tab button width. At 240px width the gap is 5, giving 5*2+40 = 50. When it comes to
        // exactly 82 (gap 21) it is widened to 90.
        int width = itemGap * 2 + 40;
        int rowH = TipDialog.getFrameWidth(12);
        if (width == 82) width += 8;

        // The three sub-tab buttons sit in a row with 5px margins, each offset by width + 5 from
        // the one before.
        listRect = new short[]{(short) (bounds[0] + 5), bounds[1], (short) width, (short) rowH};
        cancelRect = new short[]{(short) (bounds[0] + 5 + width + 5),
                bounds[1], (short) width, (short) rowH};
        menuBounds = new short[]{(short) (bounds[0] + 5 + (width + 5) * 2),
                bounds[1], (short) width, (short) rowH};

        mode = 0;
        // -1 means no sub-page is active yet. The first input pass loads one because the value
        // differs from any real tab.
        mailSubMode = -1;
        firstRun = true;
        fieldIndex = 0;
    }

    /**
     * 处理邮件页面输入
     */
    static int handleMailInput3() {
        // 暂存
        byte flag = mailSubMode;

        // firstRun is set only by initMailPage, so defaultTab takes effect once per page init.
        // Changing defaultTab later has no effect until the next init.
        if (firstRun) {
            firstRun = false;
            mailSubMode = defaultTab;
        }

        if (ScriptSystem.applyFlagsInverted(1,
                deleteButtonBounds[0], deleteButtonBounds[1], deleteButtonBounds[2], deleteButtonBounds[3])) {
            mode = 1;
            detailOpen = 0;
            TipDialog.resetTimer();
            ScriptSystem.resetCounters();
        } else if (ScriptSystem.applyFlagsInverted(1,
                fieldTwoRect[0], fieldTwoRect[1], fieldTwoRect[2], fieldTwoRect[3])) {
            mode = 2;
            detailOpen = 0;
            TipDialog.resetTimer();
            ScriptSystem.resetCounters();
        } else if (ScriptSystem.applyFlagsInverted(1,
                listRect[0], listRect[1], listRect[2], listRect[3])) {
            mailSubMode = 0;
            ScriptSystem.resetCounters();
        } else if (ScriptSystem.applyFlagsInverted(1,
                cancelRect[0], cancelRect[1], cancelRect[2], cancelRect[3])) {
            mailSubMode = 1;
            ScriptSystem.resetCounters();
        } else if (ScriptSystem.applyFlagsInverted(1,
                menuBounds[0], menuBounds[1], menuBounds[2], menuBounds[3])) {
            mailSubMode = 2;
            ScriptSystem.resetCounters();
        }

        // State 8 past the last sub-page (2) and state 4 before the first (0) move the outer
        // TabBar to index 3 or 1 and leave the page. Otherwise they step mailSubMode.
        if (ScriptSystem.hasState(8)) {
            if (mailSubMode >= 2) {
                TabBar.setSelectedIndex(MENU_KEY, 3);
                ScriptSystem.resetCounters();
                return 1;
            }
            mailSubMode++;
        } else if (ScriptSystem.hasState(4)) {
            if (mailSubMode == 0) {
                TabBar.setSelectedIndex(MENU_KEY, 1);
                ScriptSystem.resetCounters();
                return 1;
            }
            mailSubMode--;
        }

        // The list is rebuilt when the sub-page changed this frame or is still -1, which happens
        // on the first frame if defaultTab was never set. A value of -1 is clamped to the inbox.
        if (flag != mailSubMode || mailSubMode == -1) {
            if (mailSubMode == 0 || mailSubMode == -1) {
                mailSubMode = 0;
                setupMailList();
            } else if (mailSubMode == 1) {
                // The outbox sends a request before listing, and the list is built from whatever
                // idTable[1] holds now. A null slot gives an empty list.
                sendSettleRequest();
                loadMailList();
            } else if (mailSubMode == 2) {
                layoutMailFields();
            }
            RollField.destroy();
            mode = 0;
            detailOpen = 0;
        } else {
            // The compose sub-page hands all input to updateMail and returns its result, so the
            // mode and list handling below never runs there.
            if (mailSubMode == 2) {
                return updateMail();
            }

            if (mode != 0) {
                if (ScriptSystem.hasState(2)) {
                    if (mode >= 2) {
                        // In mode 2 the back key leaves the page by returning 1 instead of
                        // advancing; otherwise it moves mode forward one step.
                        return 1;
                    }
                    mode++;
                } else if (ScriptSystem.hasState(65536)) {
                    // This returns -1 at once, so ListManager.updateInput is skipped this frame
                    // and one key press cannot act twice.
                    onMailAction();
                    return -1;
                } else if (ScriptSystem.hasState(1)) {
                    mode--;
                }
                ScriptSystem.updateCounters();
            }

            int event = ListManager.updateInput("mail",
                    (detailOpen == 0 && mode == 0) ? 3 : 2);
            if (event >= 10000) {
                int pageId = event - 10000;
                onMailAction();
            } else if (event <= -100) {
                int code = -event - 100;
                detailOpen = 0;
                mode = 0;
            } else if (event == ListManager.getItemCount("mail")) {
                if (mode == 0) {
                    mode = 1;
                }
            }
        }
        return -1;
    }

    /** 邮件操作 */
    static void onMailAction() {
        if (mailSubMode == 0) {
            // 收件箱
            if (mode == 0) {
                // Opening a row passes 32 for an inbox entry and 33 for an outbox entry, in place
                // of a per-row flag.
                selectEntry(itemIds2[ListManager.getCursor("mail")], (byte) 32);
            } else if (mode == 2) {
                // 删除
                dialogType = STATE_TAB_SEVEN;
                allAction = 0;
                TipDialog.showTipWithType(TextLoader.getText(1709, "di_提示删收件箱", (String[][]) null), 0);
                allIndex = 6;
            } else if (mode == 1) {
                // 标记
                dialogType = STATE_TAB_SEVEN;
                allAction = 1;
                allIndex = 6;
                TipDialog.showTipWithType(TextLoader.getText(1710, "di_提示标收件箱", (String[][]) null), 0);
            }
        } else if (mailSubMode == 1) {
            // 发件箱
            if (mode == 0) {
                selectEntry(itemIds2[ListManager.getCursor("mail")], (byte) 33);
            } else if (mode == 2) {
                dialogType = STATE_TAB_SEVEN;
                allAction = 0;
                TipDialog.showTipWithType(TextLoader.getText(1711, "di_提示删发件箱", (String[][]) null), 0);
                allIndex = 7;
            } else if (mode == 1) {
            }
        } else if (mailSubMode == 2) {
            // 写信页
            if (mode == 0) {
                loaded = true;
                sendCancelRequest();
                setPendingMode(1);
                dialogType = modeAction;
            } else if (mode == 1) {
                ExpeditionPage.setPendingCount(1);
                ClanManaFlow.requestSocialInfo(0);
                ClanManaFlow.setPhase2(1);
                setPendingMode(1);
                dialogType = modeAction;
                loaded = true;
            } else if (mode == 2) {
                TabBar.setSelectedIndex(MENU_KEY, 4);
                ScriptSystem.clearLabels();
            } else if (mode == 3) {
                // 收件人输入
                ScriptSystem.createLabel("receiver",
                        TextLoader.getText(1660, "di_收件人", (String[][]) null),
                        receiverText, 0, 2, 10, 0, false);
            } else if (mode == 4) {
                // 标题输入
                ScriptSystem.createLabel("title",
                        TextLoader.getText(1661, "di_标题", (String[][]) null),
                        emptyText, 0, 0, 20, 0, false);
            } else if (mode == 5) {
                ScriptSystem.createLabel("content",
                        TextLoader.getText(170, "di_内容", (String[][]) null),
                        bodyText, 0, 0, 100, 0, false);
            } else if (mode == 6) {
                // 发送
                if (receiverText.equals("")) {
                    TipDialog.showTip(TextLoader.getText(1712, "di_提示收件人空", (String[][]) null));
                } else if (emptyText.equals("")) {
                    TipDialog.showTip(TextLoader.getText(1713, "di_提示标题空", (String[][]) null));
                } else if (bodyText.equals("")) {
                    TipDialog.showTip(TextLoader.getText(1714, "di_提示内容空", (String[][]) null));
                } else {
                    // fieldIndex picks the send channel, 0 or 1. Any other value skips sending but
                    // still clears the fields and shows the sent notice.
                    if (fieldIndex == 0) {
                        sendMessage(0, receiverText, emptyText, bodyText);
                    } else if (fieldIndex == 1) {
                        sendMessage(1, receiverText, emptyText, bodyText);
                    }
                    dialogType = STATE_NONE;
                    TipDialog.showSentNotice(TextLoader.getText(1682, "di_联网发送邮件", (String[][]) null));
                    // The inputs and input labels are cleared only after a send attempt, so a
                    // failed check keeps what the user typed.
                    receiverText = "";
                    emptyText = "";
                    bodyText = "";
                    ScriptSystem.clearLabels();
                }
            }
        }
    }

    /** 绘制邮件页面 */
    static void drawMailPage() {
        int frameWidth = TipDialog.getFrameWidth(12);
        short left = bounds[0];
        int top = bounds[1] + frameWidth + 5;

        if (mailSubMode == 2) {
            drawMailScreen();
        } else {
            if (ListManager.getItemCount("mail") <= 0) {
                TipDialog.drawPanel(5, left, top, bounds[2], bounds[3] - frameWidth);
                TipDialog.drawTextOutlined(TextLoader.getText(5, "di_列表为空", (String[][]) null),
                        left + 5, top + 10, 8321219, 0, 0);
            } else {
                ListManager.drawList("mail", bounds[0] + bounds[2], top, bounds[3] - frameWidth);
                int[] clip = ScriptGraphics.getClip();
                ScriptGraphics.setClip(bounds[0], top - 3, bounds[2], bounds[3] - frameWidth - 10);

                short scroll = ListManager.getStats("mail")[4];

                for (int row = 0; row < ListManager.getItemCount("mail"); row++) {
                    int rowY = ListManager.itemOffset("mail", row);
                    if (rowHeight + rowY - scroll <= 0 || rowY - scroll > bounds[3]) continue;

                    boolean isSel = (detailOpen == 0 && mode == 0 && ListManager.getCursor("mail") == row);
                    TipDialog.drawPanel(5, left, top + rowY - scroll, bounds[2] - 7, rowHeight);

                    // The inbox reads side 0 and the outbox side 1 of every per-mail table. Both
                    // list kinds share the itemIds2 array.
                    int side = (mailSubMode == 0) ? 0 : 1;
                    int idx = findIndex(side, itemIds2[row]);
                    byte kind = mailFlags[side][idx];

                    String label = (mailSubMode == 0)
                            ? TextLoader.getText(1662, "di_发件人", (String[][]) null)
                            : TextLoader.getText(1660, "di_收件人", (String[][]) null);
                    String body = mailBodies[side][idx];
                    long time = timeTable[side][idx];

                    int iconId = (kind == 0) ? 1993 : 1994;
                    int iconH = ScriptResourceApi.getImageHeight(iconId, 0);
                    int iconW = ScriptResourceApi.getImageWidth(iconId, 0);
                    ScriptResourceApi.drawImage(iconId, left + 5,
                            (lineHeight - iconH) / 2 + (top + rowY - scroll), 0);
                    TipDialog.drawTextAt(TipDialog.formatDateTime(time),
                            left + 10 + iconW, top + rowY - scroll, 0,
                            BattleScreen.paletteColors[2]);
                    // The body is drawn as static text and then again through RollField at the
                    // same spot, so both appear on each row.
                    TipDialog.drawTextAt(body, left + 5,
                            top + rowY - scroll + lineHeight, 0, 6280918);
                    RollField.draw("mailmail" + row, body,
                            left + 5, top + rowY - scroll + lineHeight,
                            bounds[2] - 16, isSel && bounds[2] - 16 < ScriptGraphics.getTextWidth(body),
                            6280918);

                    if (isSel) {
                        TipDialog.drawPanel(3, left - 2, top + rowY - 3 - scroll,
                                bounds[2], rowHeight + 6);
                    }
                }

                ScriptGraphics.setClip(clip[0], clip[1], clip[2], clip[3]);
            }
            TipDialog.drawCenteredFrame(deleteButtonBounds[0], deleteButtonBounds[1], 8, deleteButtonBounds[2],
                    2641, detailOpen == 0 && mode == 1);
            TipDialog.drawCenteredFrame(fieldTwoRect[0], fieldTwoRect[1], 8, fieldTwoRect[2],
                    2640, detailOpen == 0 && mode == 2);
        }

        // The sub-tab art swaps between the selected image IDs (2415..2417) and the unselected
        // ones (2419..2421).
        TipDialog.drawCenteredFrame(listRect[0], listRect[1], 12, listRect[2],
                (mailSubMode == 0) ? 2415 : 2419, mailSubMode == 0);
        TipDialog.drawCenteredFrame(cancelRect[0], cancelRect[1], 12, cancelRect[2],
                (mailSubMode == 1) ? 2416 : 2420, mailSubMode == 1);
        TipDialog.drawCenteredFrame(menuBounds[0], menuBounds[1], 12, menuBounds[2],
                (mailSubMode == 2) ? 2417 : 2421, mailSubMode == 2);
    }

    /** 加载发件箱列表 */
    static void loadMailList() {
        ListManager.removeList("mail");
        ListManager.addList("mail", new short[]{bounds[0],
                (short) (bounds[1] + TipDialog.getFrameWidth(12)),
                bounds[2], (short) (bounds[3] - TipDialog.getFrameWidth(12))});
        // A null outbox slot gives an empty list rather than an exception.
        if (idTable[1] != null) {
            itemIds2 = getMailIds(1);
        } else {
            itemIds2 = new long[0];
        }
        for (int i = 0, n = itemIds2.length; i < n; i++) {
            ListManager.appendItem("mail", rowHeight);
        }
    }

}
