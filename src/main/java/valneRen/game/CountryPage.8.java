package valneRen.game;

import scriptAPI.api.DataStore;
import scriptAPI.api.ScriptGraphics;
import scriptAPI.api.ScriptResourceApi;
import scriptAPI.api.ScriptSystem;
import valneRen.data.BuildingTable;
import valneRen.data.DonateLimits;
import valneRen.data.PageData2;
import valneRen.data.Role;
import valneRen.data.TextLoader;
import valneRen.data.Wallet;
import valneRen.game.comUI.ItemGroups;
import valneRen.game.comUI.ListManager;
import valneRen.net.PacketBuffer;

public class CountryPage {
    static short[] allyRect;
    static final String COUNTRY_KEY = "country";
    static int pendingCount;
    static short[][] rankGrid;
    static short[] cellIds;
    static short[] cellSizes;
    static final String SITUATION_KEY = "situation";
    static byte level;
    static int cellHeight;
    static final byte MODE_CONFIRM = 0x10;
    static byte pageReset;
    static byte currencyKind;
    static String allocDialogText;
    static byte pageFlag;
    static byte flowState;
    public static byte armyStage;
    public static byte armyGroup;
    static byte donateStage;
    static long lastTick;
    public static boolean recruitInit;
    static byte memberIndex;
    static boolean adjustDirty;
    static boolean adjustVisible;
    static String[][] memberNames;
    static short[][] dutyPoints;
    static String[][] dutyMembers;
    static byte[][] groupKinds;
    static short[] rankShorts;
    static String[] walkerNames;
    static byte[] rankKinds;
    static byte[] rankBytes;
    public static byte shopFilter;
    static short[][] armyIds2;
    static short[][] armyCounts2;
    static byte actionType;
    static int menuIndex;
    static short[] allyOuterRect;
    static short[] panelRect2;
    static int panelWidth = Painter.screenWidth - 10;
    static int lineHeight2 = ScriptGraphics.getFontHeight();
    public static int[] armyPanelIds = {115, 114, 113};

    public static int updateRecruit2() {
        int i1 = 0;
        int c1 = Painter.getDialogState();
        int i2;
        if (c1 == 0) {
            // When focus is on the buttons and the first button is selected, state 1 or flag 1
            // moves focus back to the list.
            if (armyStage == 1 && (ScriptSystem.hasState(1) || ScriptSystem.hasFlag(1)) && ItemGroups.getSelectedIndex("requiArmy") == 0) {
                armyStage = 0;
                ScriptSystem.resetCounters();
            }
            if (ScriptSystem.hasState(131072)) {
                Painter.resetTimer();
                ItemGroups.setSelectedIndex("requiArmy", 0);
                ScriptSystem.resetCounters();
            } else if (ScriptSystem.hasState(262144)) {
                Painter.resetTimer();
                ItemGroups.setSelectedIndex("requiArmy", ItemGroups.getFreeItemSlot("requiArmy") - 1);
                ScriptSystem.resetCounters();
            }
            // The selection moves over 3 entries when the focus is on the button row (armyStage 1)
            // and over 2 otherwise; a label ending in "1" moves focus to that row and ends the
            // frame early.
            String s1 = ItemGroups.moveSelection("requiArmy", armyStage == 1 ? 3 : 2);
            if (s1.endsWith("2")) {
                i2 = 1;
            } else {
                if (s1.endsWith("1")) {
                    armyStage = 1;
                    return -1;
                }
                i2 = 0;
            }
            // ListManager returns the item count when the cursor steps past the last row, a value
            // of -100 or less for a cancel, and 10000 or more for a confirm; only the first moves
            // focus to the buttons, and only while focus is still on the list.
            int e1 = ListManager.updateInput("requiArmy", armyStage == 0 ? 3 : 2);
            // An empty list is skipped while focus is on the list, so its input cannot change
            // armyStage.
            if (ListManager.getItemCount("requiArmy") > 0 || armyStage != 0) {
                if (e1 == ListManager.getItemCount("requiArmy") && armyStage == 0) {
                    armyStage = 1;
                    ScriptSystem.resetCounters();
                } else if (e1 <= -100) {
                    armyStage = 0;
                } else if (e1 >= 10000) {
                    armyStage = 0;
                    i2 = 1;
                }
            }
        } else {
            i2 = 0;
        }
        // Dialog state 2 or a confirm triggers the action: a recruit cost tip for a list row, or
        // the help text or page close for a button.
        if (c1 == 2 || i2 != 0) {
            if (armyStage == 0) {
                int c2 = ListManager.getCursor("requiArmy");
                String[][] ss = new String[3][];
                String[] ss1 = new String[2];
                ss1[0] = "\u9053\u5177\u540d";
                int[] ae1 = armyPanelIds;
                byte ag1 = armyGroup;
                // The short table {2, 1, 0} maps armyGroup in reverse onto armyPanelIds, so group
                // 0 reads id 113 and group 2 reads 115; armyGroup must be 0..2.
                ss1[1] = PageData2.getName(ae1[(new short[] { 2, 1, 0 })[ag1]]);
                ss[0] = ss1;
                // armyCounts2 and armyIds2 are indexed by the list cursor, so their rows for
                // armyGroup must be at least as long as the "requiArmy" list.
                ss[1] = new String[] { "\u6570\u91cf", "" + (int) armyCounts2[armyGroup][c2] };
                ss[2] = new String[] { "\u5175\u79cd\u540d", BuildingTable.getName(armyIds2[armyGroup][c2])};
                Painter.showTipWithType(TextLoader.getText(345, "re_\u5f81\u8c03\u6d88\u8017", ss), 0);
                pageReset = 3;
                ItemGroups.setSelectedIndex(Painter.tipGroupKey, 1);
            } else if (armyStage == 1) {
                byte f1 = ItemGroups.getSelectedIndex("requiArmy");
                if (f1 == 0) {
                    showIllustration(TextLoader.getText(346, "di_\u8BF4\u660E\u5F81\u8C03\u5175\u9A6C", null));
                    pageReset = 2;
                } else if (f1 == 1) {
                    ItemGroups.removeGroup("requiArmy", true);
                    // Returns 0 only here, after the page group is removed; every other path
                    // returns -1 to keep the page running.
                    return i1;
                }
            }
        }
        return -1;
    }

    static void requestSubsidy(int i1) {
        // Each request opens a named output buffer, takes its bytes, closes it, and then queues
        // them with the packet id; the bytes are taken before the close.
        DataStore.openOutput("reqCountryGetSubsidy");
        DataStore.writeByte2("reqCountryGetSubsidy", (byte) i1);
        byte[] bs1 = DataStore.getOutputBytes("reqCountryGetSubsidy");
        DataStore.closeOutput("reqCountryGetSubsidy");
        PacketBuffer.addPacket((short) 5152, bs1);
    }

    public static void applyCountryState(String s1) {
        byte c1 = DataStore.readByte2(s1);
        if (c1 == 0) {
            short d1 = DataStore.readShort2(s1);
            // Searches every duty row for the slot whose point id matches d1, then reads the
            // holder name and kind only for that slot. If no slot matches, those fields are never
            // read from the stream.
            for (int i1 = 0; i1 < dutyPoints.length; i1++) {
                int i2 = 0;
                while (i2 < dutyPoints[i1].length) {
                    if (d1 != dutyPoints[i1][i2]) {
                        i2++;
                        continue;
                    }
                    String s2 = DataStore.readUTF2(s1);
                    String[] ss = dutyMembers[i1];
                    // An empty name clears the slot to null, so drawing code can test for a vacant
                    // post.
                    if (s2.equals("")) {
                        s2 = null;
                    }
                    ss[i2] = s2;
                    groupKinds[i1][i2] = DataStore.readByte2(s1);
                    break;
                }
            }
            Painter.setVisible(false);
        } else {
            // Codes -1, -2, -3 and -10 each select a tip text; any other nonzero code shows an
            // empty tip.
            Painter.showTip(c1 == -1 ? TextLoader.getText(307, "di_\u63D0\u793A\u6CA1\u6709\u6743\u9650", null) : (c1 == -2 ? TextLoader.getText(564, "di_\u63D0\u793A\u804C\u4F4D\u5DF2\u6EE1", null) : (c1 == -3 ? TextLoader.getText(558, "di_\u63D0\u793A\u64CD\u4F5C\u5931\u8D25", null) : (c1 == -10 ? TextLoader.getText(543, "di_\u63D0\u793A\u56FD\u5BB6\u4E0D\u5728", null) : ""))));
        }
    }

    public static void drawRecruitList2() {
        Palette.applyPalette((short) 0xb61);
        ScriptResourceApi.drawImage(2550, Painter.panelX + 5, Painter.panelY + 5, 0);
        ItemGroups.drawGroup("requiArmy", armyStage == 1, true);
        short s1 = ListManager.getStats("requiArmy")[0];
        short s2 = ListManager.getStats("requiArmy")[1];
        short s3 = ListManager.getStats("requiArmy")[2];
        short s4 = ListManager.getStats("requiArmy")[3];
        if (ListManager.getItemCount("requiArmy") <= 0) {
            Painter.drawPanel(5, s1, s2, s3, s4);
            Painter.drawTextOutlined(TextLoader.getText(347, "di_\u63D0\u793A\u6CA1\u6709\u5175\u9A6C", null), s1 + 5, s2 + 10, 0x7ef8c3, 0, 0);
        } else {
            Painter.drawPanel(5, s1, s2 - 5, s3 + 5, s4 + 10);
            ListManager.drawList("requiArmy", s1 + s3 - 3, s2, s4);
            // Row height comes from the list's total extent (stats[5]) divided by the item count,
            // minus 3; this branch runs only when getItemCount is positive, so the division never
            // divides by zero.
            int i1 = ListManager.getStats("requiArmy")[5] / ListManager.getItemCount("requiArmy") - 3;
            short s5 = ListManager.getStats("requiArmy")[4];
            // The clip is saved here and restored after the loop, so rows scrolled out of the list
            // area are cut off without leaving the reduced clip on later drawing.
            int[] is1 = ScriptGraphics.getClip();
            ScriptGraphics.setClip(s1, s2 - 3, s3, s4);
            for (int i2 = 0; i2 < ListManager.getItemCount("requiArmy"); i2++) {
                int f1 = ListManager.itemOffset("requiArmy", i2);
                // Draws a row only if part of it lies inside the visible band: its bottom edge is
                // below the scroll offset s5 and its top is no further than the band height s4
                // past it.
                if (f1 + i1 - s5 > 0 && f1 - s5 <= s4) {
                    int i3;
                    if (ListManager.getCursor("requiArmy") == i2 && armyStage == 0) {
                        i3 = 1;
                    } else {
                        i3 = 0;
                    }
                    Painter.drawCenteredText(s1 + 5, s2 + f1 - s5 + i1, 10, panelWidth - 15, "", false);
                    int i4 = s2 - s5 + f1;
                    short s6 = armyIds2[armyGroup][i2];
                    short c1 = Painter.resolveImage(BuildingTable.getImageId(s6), 1);
                    int a2 = ScriptResourceApi.getImageWidth(c1, 0);
                    ScriptResourceApi.drawImage(c1, s1 + 5, (i1 - ScriptResourceApi.getImageHeight(c1, 0)) / 2 + i4, 0);
                    Painter.drawTextAt(BuildingTable.getName(s6) + " x " + (int) armyCounts2[armyGroup][i2], s1 + 10 + a2, (i1 - lineHeight2) / 2 + i4, 0, i3 != 0 ? 0x7ef8c3 : 0x339999);
                    if (i3 != 0) {
                        Painter.drawPanel(3, s1, s2 + f1 - 3 - s5, s3, i1 + 6);
                    }
                }
            }
            ScriptGraphics.setClip(is1[0], is1[1], is1[2], is1[3]);
        }
    }

    static void requestAlliance(int i1) {
        DataStore.openOutput("reqCountryAlliance");
        DataStore.writeByte2("reqCountryAlliance", (byte) i1);
        byte[] bs1 = DataStore.getOutputBytes("reqCountryAlliance");
        DataStore.closeOutput("reqCountryAlliance");
        PacketBuffer.addPacket((short) 5156, bs1);
    }

    public static void handleAllianceReply(String s1) {
        if (DataStore.readByte2(s1) == 0) {
            loadWalkerList(s1);
        }
        recruitInit = false;
    }

    public static void resetState2() {
        donateStage = 0;
        layoutStorePanel();
    }

    static void setShopFilter(int i1) {
        shopFilter = (byte) i1;
    }

    static void loadWalkerList(String s1) {
        int i1 = 0;
        // The reply holds two rank shorts, a byte count, then a name, kind and rank byte per
        // walker, in that order; reading them out of order would shift the stream.
        rankShorts = new short[] { DataStore.readShort2(s1), DataStore.readShort2(s1) };
        byte c1 = DataStore.readByte2(s1);
        // The count is a signed byte, so more than 127 entries would read as negative and the
        // array allocation would throw.
        walkerNames = new String[c1];
        rankKinds = new byte[c1];
        rankBytes = new byte[c1];
        for (int i2 = 0; i2 < c1; i2++) {
            walkerNames[i2] = DataStore.readUTF2(s1);
            rankKinds[i2] = DataStore.readByte2(s1);
            rankBytes[i2] = DataStore.readByte2(s1);
        }
        recruitInit = false;
        ListManager.clearItems("walker");
        // Every walker gets one list row of line height plus 6 pixels, so the list stays the same
        // length as walkerNames.
        for (; i1 < walkerNames.length; i1++) {
            ListManager.appendItem("walker", lineHeight2 + 6);
        }
    }

    public static int updateExchange() {
        int i1;
        // donateStage drives a small state machine: 0 is the store panel, 2 is the gold menu, 4 is
        // the coin and food menu, 13 is amount entry, 22 confirms a gold donation, and 17 is
        // member assignment. Every stage other than 0 returns -1.
        if (donateStage == 0) {
            i1 = handleDonateAction();
        } else {
            if (donateStage == 2) {
                int i2 = getDonateStatus();
                if (i2 == 0) {
                    currencyKind = 1;
                    donateStage = 13;
                    String s1 = TextLoader.getText(348, "di_\u5151\u6362\u6BD4\u4F8B", null) + TextLoader.getText(1917, "di_\u6807\u9898\u9EC4\u91D1", null) + ":" + Wallet.getGold();
                    // The gold amount is limited to the gold coin limit divided by 10000, because
                    // each unit of gold counts as 10000 coins; for example a 50000 limit allows 5.
                    setAdjustLayout(0L, DonateLimits.getGoldCoinLimit() / 10000L, s1, TextLoader.getText(349, "di_\u6570\u91CF", null));
                } else if (i2 == 1) {
                    donateStage = 0;
                    layoutStorePanel();
                }
            } else if (donateStage == 4) {
                int i2 = getDonateStatus();
                if (i2 == 0) {
                    currencyKind = 0;
                    donateStage = 13;
                    String s1 = TextLoader.getText(1919, "di_\u6807\u9898\u94DC\u94B1", null) + ":" + Role.getCoin();
                    setAdjustLayout(0L, DonateLimits.getCoinLimit(), s1, TextLoader.getText(349, "di_\u6570\u91CF", null));
                    setValue(1L);
                } else if (i2 == 1) {
                    currencyKind = 2;
                    donateStage = 13;
                    String s1 = TextLoader.getText(1918, "di_\u6807\u9898\u7CAE\u98DF", null) + ":" + Role.getFood();
                    setAdjustLayout(0L, DonateLimits.getFoodLimit(), s1, TextLoader.getText(349, "di_\u6570\u91CF", null));
                } else if (i2 == 2) {
                    donateStage = 0;
                    layoutStorePanel();
                }
            } else if (donateStage == 13) {
                long dn1 = fetchDonateResult();
                // -100 from the amount entry means cancel, which goes back to the menu for the
                // same currency; 0 shows a "cannot be zero" tip and leaves the entry open.
                if (dn1 == -100L) {
                    if (currencyKind == 0) {
                        showDonate(allocDialogText, new short[] { 5983, 5984, 2547 }, new String[] { "\u6350\u732E\u94DC\u94B1", "\u6350\u732E\u7CAE\u98DF", "\u8FD4\u56DE" });
                        donateStage = 4;
                    } else if (currencyKind == 2) {
                        showDonate(allocDialogText, new short[] { 5983, 5984, 2547 }, new String[] { "\u6350\u732E\u94DC\u94B1", "\u6350\u732E\u7CAE\u98DF", "\u8FD4\u56DE" });
                        donateStage = 4;
                    } else if (currencyKind == 1) {
                        showDonate(allocDialogText, new short[] { 5980, 2547 }, new String[] { "\u6350\u732E\u9EC4\u91D1", "\u8FD4\u56DE" });
                        donateStage = 2;
                    }
                } else if (dn1 == 0L) {
                    if (currencyKind == 0) {
                        Painter.showTip(TextLoader.getText(2270, "di_\u6350\u732E\u94DC\u94B1\u4E0D\u80FD\u4E3A\u96F6", null));
                    } else if (currencyKind == 2) {
                        Painter.showTip(TextLoader.getText(2271, "di_\u6350\u732E\u7CAE\u98DF\u4E0D\u80FD\u4E3A\u96F6", null));
                    } else if (currencyKind == 1) {
                        Painter.showTip(TextLoader.getText(2272, "di_\u6350\u732E\u9EC4\u91D1\u4E0D\u80FD\u4E3A\u96F6", null));
                    }
                } else if (dn1 > 0L) {
                    if (currencyKind == 0) {
                        sendDonateResource(dn1, 0L, 0L);
                        String s1 = TextLoader.getText(350, "di_\u8054\u7F51\u6350\u732E\u94DC\u94B1", null);
                        donateStage = 0;
                        layoutStorePanel();
                        Painter.showNotice(s1);
                    } else if (currencyKind == 2) {
                        sendDonateResource(0L, dn1, 0L);
                        String s1 = TextLoader.getText(351, "di_\u8054\u7F51\u6350\u732E\u7CAE\u98DF", null);
                        donateStage = 0;
                        layoutStorePanel();
                        Painter.showNotice(s1);
                    } else if (currencyKind == 1) {
                        // A gold amount is stored here rather than sent straight away, because it
                        // needs a confirm tip that shows the coin value, for example 3 gold as
                        // 30000 coins; stage 22 then sends it.
                        lastTick = dn1;
                        Painter.showTipWithType(TextLoader.getText(2303, "re_\u63D0\u793A\u5FEB\u901F\u6350\u732E", new String[][] { { "\u6570\u91CF", "" + lastTick }, { "\u94DC\u94B1", String.valueOf(lastTick * 10000L) } }), 0);
                        donateStage = 22;
                    }
                }
            } else if (donateStage == 22) {
                int p1 = Painter.pollTipAndClose();
                if (p1 == 0) {
                    // The tip index 0 confirms and sends the stored gold amount; index 1 goes back
                    // to the gold menu without sending.
                    sendDonateResource(0L, 0L, lastTick);
                    String s1 = TextLoader.getText(352, "di_\u8054\u7F51\u6350\u732E\u9EC4\u91D1", null);
                    donateStage = 0;
                    layoutStorePanel();
                    Painter.showNotice(s1);
                } else if (p1 == 1) {
                    showDonate(allocDialogText, new short[] { 5980, 2547 }, new String[] { "\u6350\u732E\u9EC4\u91D1", "\u8FD4\u56DE" });
                    donateStage = 2;
                }
            } else if (donateStage == 17) {
                int aM1 = handleInput();
                if (aM1 == 0) {
                    donateStage = 0;
                    layoutStorePanel();
                } else if (aM1 == 1) {
                    // The member name is read from the memberrank cursor inside the current
                    // memberIndex row, before the request goes out.
                    String s1 = memberNames[memberIndex][ListManager.getCursor("memberrank")];
                    showDonate(TextLoader.getText(53, "di_\u8054\u7F51\u6570\u636E\u8BF7\u6C42", null), new short[] { 5981, 5982, 2547 }, new String[] { "\u5206\u914D\u94DC\u94B1", "\u5206\u914D\u7CAE\u98DF", "\u8FD4\u56DE" });
                    Painter.showNotice(TextLoader.getText(353, "di_\u8054\u7F51\u5206\u914D\u4FE1\u606F", null));
                    requestAssign(s1);
                }
            } else if (donateStage == 7) {
                drawAdjustPanel2();
            } else if (donateStage == 9) {
                if (drawDonateStatus() == 0) {
                    donateStage = 0;
                    layoutStorePanel();
                }
            } else if ((donateStage == 6 || donateStage == 19) && processTakeAdd() == 0) {
                donateStage = 17;
            }
            i1 = -1;
        }
        return i1;
    }

    static void requestCorpList(int i1) {
        DataStore.openOutput("ReqCountryCorpReqList");
        DataStore.writeShort2("ReqCountryCorpReqList", (short) i1);
        byte[] bs1 = DataStore.getOutputBytes("ReqCountryCorpReqList");
        DataStore.closeOutput("ReqCountryCorpReqList");
        PacketBuffer.addPacket((short) 5176, bs1);
    }

    public static void handleCorpReply(String s1) {
        if (DataStore.readByte2(s1) == 0) {
            byte c1 = DataStore.readByte2(s1);
            loadWalkerList(s1);
            // loadCountryData2 is called twice before the c1 test and once more on success; each
            // call consumes a further block of the same reply, in that order.
            loadCountryData2(s1);
            loadCountryData2(s1);
            if (c1 == 0) {
                loadCountryData2(s1);
                Painter.setVisible(false);
            } else {
                Painter.showTip(TextLoader.getText(558, "di_\u63D0\u793A\u64CD\u4F5C\u5931\u8D25", null));
            }
        } else {
            Painter.showTip(TextLoader.getText(543, "di_\u63D0\u793A\u56FD\u5BB6\u4E0D\u5728", null));
        }
    }

    public static void handleClick() {
        // This picks what to draw for each donateStage and must list the same stages that
        // updateExchange handles.
        if (donateStage == 0) {
            resetCountry();
        } else if (donateStage == 2) {
            drawDonate((short) 2697);
        } else if (donateStage == 22) {
            Painter.drawTipDialog();
        } else if (donateStage == 4) {
            drawDonate((short) 2694);
        } else if (donateStage == 7) {
            drawTakeAddPanel();
        } else if (donateStage == 9) {
            drawApplyPanel();
        } else if (donateStage == 6 || donateStage == 19) {
            confirm();
        } else if (donateStage == 17) {
            drawPage();
        } else if (donateStage == 13) {
            drawAdjustPanel();
        }
    }

    public static void setTabIndex(int i1) {
        actionType = (byte) i1;
    }

    static void requestAssign(String s1) {
        DataStore.openOutput("reqCountryAssignResourceTip");
        DataStore.writeUTF2("reqCountryAssignResourceTip", s1);
        byte[] bs1 = DataStore.getOutputBytes("reqCountryAssignResourceTip");
        DataStore.closeOutput("reqCountryAssignResourceTip");
        PacketBuffer.addPacket((short) 5149, bs1);
    }

}
