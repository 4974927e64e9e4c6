/*
 * Routes each server response packet to the client module that consumes it; the packet is
 * identified by a signed short type code. Codes -1 to -4 are handled here directly: they may reset
 * the packet sequence, switch between the two login screens or show an error, and they make the
 * method return true. Every other code first opens the raw bytes as a DataStore input under the
 * caller's handle. It then hands either that handle or the raw array to one static handler, and
 * finally closes the input. A few codes read a leading byte here to choose between two handlers,
 * and code -32496 reads a long run of fields itself, so the field order in those cases must match
 * the packet's layout.
 */
package valneRen.net;
import valneRen.game.ActionDispatcher;

/**
 * Has no fields and is never instantiated; dispatch is the only entry point, and all state it
 * changes lives in the classes it calls.
 */
public class PacketDispatcher {

// Handles one server response packet; returns true only for the connection-level codes -1 to -4.
public static boolean dispatch(short type, byte[] data, String handle)
    {
        // Stays false on every path through the default branch, so only the four connection codes
        // make the caller see true.
        boolean needReconnect = false;
        // Codes -1 to -4 never touch DataStore, so their packets are neither opened nor read;
        // every other value goes through the default branch.
        switch (type)
        {
            // Code -1 clears the sequence, then picks one of three outcomes from the script status
            // code and the current scene. The -3 and -4 cases below repeat this block unchanged
            // except for the code passed to showServerError.
            case -1:
                // Runs before the branch test, so the sequence is reset whichever of the three
                // outcomes follows.
                valneRen.net.PacketBuffer.resetSequence();
                // Status code 1 while the scene is already 71: the scene is not changed, and only
                // the second login screen's state is reset.
                if ((valneRen.game.ScriptManager.getStatusCode() == 1) && (valneRen.SceneManager.getScene() == 71))
                {
                    // The field is assigned before setMode and enterLobby run, so both calls
                    // already see state 5.
                    valneRen.game.LoginScreen2.screenState = 5;
                    valneRen.game.LoginScreen2.setMode((byte)3);
                    valneRen.game.LoginScreen2.enterLobby();
                    // Text id 2022 is looked up with the given key as the fallback and with no
                    // format arguments; the same tip ends both status-1 branches.
                    valneRen.game.TipDialog.showDialog((byte)0, valneRen.data.TextLoader.getText(2022, "di_提示账号异常", (String[][])null), (byte)0);
                }
                else if (valneRen.game.ScriptManager.getStatusCode() == 1)
                {
                    // Status code 1 in any other scene: the scene becomes 71 first, then the login
                    // view is entered and the session is logged out and reset, and the tip is
                    // shown last.
                    valneRen.SceneManager.setScene(71);
                    valneRen.game.LoginScreen2.enterLogin();
                    valneRen.SceneManager.logoutAndReset();
                    valneRen.game.TipDialog.showDialog((byte)0, valneRen.data.TextLoader.getText(2022, "di_提示账号异常", (String[][])null), (byte)0);
                }
                else
                {
                    // Any status code other than 1 leaves the login screens alone and reports the
                    // packet code, here -1, through the scene manager.
                    valneRen.SceneManager.showServerError(-1);
                }
                // Set after all three outcomes, so the caller is told to reconnect even when only
                // a dialog was shown.
                needReconnect = true;
                break;
            // Same three outcomes as -1; only the code given to showServerError differs.
            case -3:
                // As with -1, the reset comes before the status and scene tests.
                valneRen.net.PacketBuffer.resetSequence();
                if ((valneRen.game.ScriptManager.getStatusCode() == 1) && (valneRen.SceneManager.getScene() == 71))
                {
                    valneRen.game.LoginScreen2.screenState = 5;
                    // Mode byte 3 is set after the state field, the same order as in the -1 case.
                    valneRen.game.LoginScreen2.setMode((byte)3);
                    valneRen.game.LoginScreen2.enterLobby();
                    valneRen.game.TipDialog.showDialog((byte)0, valneRen.data.TextLoader.getText(2022, "di_提示账号异常", (String[][])null), (byte)0);
                }
                else if (valneRen.game.ScriptManager.getStatusCode() == 1)
                {
                    valneRen.SceneManager.setScene(71);
                    // The steps run in the same order as the -1 case: the scene first, then login
                    // entry, then logout and reset.
                    valneRen.game.LoginScreen2.enterLogin();
                    valneRen.SceneManager.logoutAndReset();
                    valneRen.game.TipDialog.showDialog((byte)0, valneRen.data.TextLoader.getText(2022, "di_提示账号异常", (String[][])null), (byte)0);
                }
                else
                {
                    // Reports -3, so the error display receives a code distinct from -1 and -4.
                    valneRen.SceneManager.showServerError(-3);
                }
                needReconnect = true;
                break;
            // Same as -1 and -3, reporting -4 in the fallback branch.
            case -4:
                // The reset also runs first here, before any screen change.
                valneRen.net.PacketBuffer.resetSequence();
                if ((valneRen.game.ScriptManager.getStatusCode() == 1) && (valneRen.SceneManager.getScene() == 71))
                {
                    valneRen.game.LoginScreen2.screenState = 5;
                    valneRen.game.LoginScreen2.setMode((byte)3);
                    valneRen.game.LoginScreen2.enterLobby();
                    valneRen.game.TipDialog.showDialog((byte)0, valneRen.data.TextLoader.getText(2022, "di_提示账号异常", (String[][])null), (byte)0);
                }
                else if (valneRen.game.ScriptManager.getStatusCode() == 1)
                {
                    valneRen.SceneManager.setScene(71);
                    valneRen.game.LoginScreen2.enterLogin();
                    valneRen.SceneManager.logoutAndReset();
                    valneRen.game.TipDialog.showDialog((byte)0, valneRen.data.TextLoader.getText(2022, "di_提示账号异常", (String[][])null), (byte)0);
                }
                else
                {
                    valneRen.SceneManager.showServerError(-4);
                }
                needReconnect = true;
                break;
            // Unlike -1, -3 and -4, code -2 leaves the sequence alone. It only shows the
            // server-full message, in a form chosen by the status code.
            case -2:
                if (valneRen.game.ScriptManager.getStatusCode() == 1)
                {
                    // With status code 1 the message appears as a dialog, using the same byte
                    // arguments as the account tip above.
                    valneRen.game.TipDialog.showDialog((byte)0, "服务器已人满为患，请稍候再试或尝试其他服务器！", (byte)0);
                }
                else
                {
                    // With any other status code the first login screen's pages are cleared first,
                    // and the same literal text is then shown through showTip instead of
                    // showDialog.
                    valneRen.game.LoginScreen.clearPages();
                    valneRen.game.TipDialog.showTip("服务器已人满为患，请稍候再试或尝试其他服务器！");
                }
                // Also true here, so the caller treats a full server like the other connection
                // codes.
                needReconnect = true;
                break;
            // For every other code the bytes are opened as an input under handle before any
            // handler runs. A handler given handle reads from this input's current position, while
            // handlers given data get the untouched array.
            default:
                scriptAPI.api.DataStore.openFromBytes(data, handle);
                // Each break in this inner switch, including the ones nested in if blocks, leaves
                // only the inner switch, so closeInput below still runs for every code that
                // reaches here.
                switch (type)
                {
                    // Login reply parsed from the raw bytes: by the second login screen when the
                    // status code is 1, by the first otherwise. The break inside the if stops the
                    // second call from also running.
                    case -32768:
                        if (valneRen.game.ScriptManager.getStatusCode() == 1) {
                            valneRen.game.LoginScreen2.onLoginResponse(data); break;
                        }
                        valneRen.game.LoginScreen.handleLoginResponse(data);
                        break;
                    case -32763:
                        // The account check and server list replies read through the opened input,
                        // not the byte array.
                        valneRen.game.LoginScreen.handleAccountCheck(handle);
                        break;
                    case -32765:
                        valneRen.game.LoginScreen2.onServerListResponse(handle);
                        break;

                    // Reads and drops one leading byte, then a long that becomes the packet
                    // sequence number. Without the first read, the long would be taken one byte
                    // early.
                    case -32767:
                        scriptAPI.api.DataStore.readByte(handle);
                        // The long is read in the argument position, so it comes after the dropped
                        // byte in the stream.
                        valneRen.net.PacketBuffer.setSequenceNum(scriptAPI.api.DataStore.readLong(handle));
                        break;
                    // The register, login-result and create-player replies are parsed from the raw
                    // array, like -32768.
                    case -32766:
                        valneRen.game.LoginScreen.handleRegisterReply(data);
                        break;
                    case -32764:
                      valneRen.game.LoginScreen.onLoginResult(data);
                        break;
                    case -32762:
                        // Create-player result, split on status code 1 the same way as the login
                        // reply; the inner break keeps the first-screen handler from running too.
                        if (valneRen.game.ScriptManager.getStatusCode() == 1) {
                            valneRen.game.LoginScreen2.handleCreatePlayerResult(data); break;
                        }
                        valneRen.game.LoginScreen.handleCreatePlayerReply(data);
                        break;
                    // Codes -32760 and -32755 hand raw bytes to the city map panel, while -32752
                    // and -32750 give it the input instead.
                    case -32760:
                        valneRen.game.CityMapPanel.onForceDataReceived(data); break;
                    case -32758:
                        // Both bytes are read before any test, so the input is past them whichever
                        // branch runs.
                        byte status = scriptAPI.api.DataStore.readByte(handle);
                        byte country = scriptAPI.api.DataStore.readByte(handle);
                        // With status 0, country 1 ends the packet without further reads, and any
                        // other country value loads the script header from the rest of the input.
                        if (status == 0)
                        {
                            if (country == 1) {
                                break;
                            }

                            valneRen.data.ScriptState.loadHeader(handle); break;
                        }
                        // A nonzero status passes the input and the country byte on: to the second
                        // login screen when the status code is 1 in scene 71, to the country UI
                        // otherwise. For example, status 2 and country 3 outside scene 71 call
                        // loadCountry(handle, 3).
                        if ((valneRen.game.ScriptManager.getStatusCode() == 1) && (valneRen.SceneManager.getScene() == 71))
                        {
                            valneRen.game.LoginScreen2.loadServerData(handle, country);
                        }
                        else {
                            valneRen.game.CountryUI.loadCountry(handle, country);
                        }
                        break;
                    case -32757:
                        // In scene 4 or 71 this reply belongs to the login flow and is split by
                        // status code; in every other scene it is handled as a leave-country
                        // result.
                        if ((valneRen.SceneManager.getScene() == 4) || (valneRen.SceneManager.getScene() == 71))
                        {
                            if (valneRen.game.ScriptManager.getStatusCode() == 1) {
                                // The second login screen takes it as a pending-login reply, and
                                // the first one as a register result.
                                valneRen.game.LoginScreen2.onLoginPending(handle);
                            }
                            else {
                                valneRen.game.LoginScreen.handleRegisterResult(handle);
                            }
                        }
                        else valneRen.game.ActionDispatcher.onLeaveCountry(handle);
                        break;
                    case -32755:
                      valneRen.game.CityMapPanel.setPayload(data);
                        break;
                    case -32752:
                        valneRen.game.CityMapPanel.handleTouch(handle); break;
                    case -32750:
                        valneRen.game.CityMapPanel.readCityList(handle); break;
                    case -32748:
                      valneRen.game.LoginScreen.loadItems(handle);
                        break;
                    case -32746:
                      valneRen.game.LoginScreen.showResult(handle);
                        break;

                    // Resource flush result for the role, read from the input.
                    case -32736:
                        valneRen.data.Role.reqFlushRoleResourceResult(handle); break;
                    // Loads the role table first. Entering the game depends on consumeDirtyFlag
                    // returning true, and the check comes after the load, so the table is already
                    // filled when enterGame runs.
                    case -32508:
                        valneRen.data.RoleTable.loadRoles(handle);

                        if (valneRen.game.LoginScreen.consumeDirtyFlag())
                            valneRen.game.LoginScreen.enterGame();
                        break;
                    // BattleView handlers carry the magnitude of their code in the method name, as
                    // onReply32512 for -32512; -32509 goes to RoleManager instead.
                    case -32512:
                        valneRen.game.BattleView.onReply32512(handle); break;
                    case -32510:
                        valneRen.game.BattleView.onReply32510(handle); break;
                    case -32509:
                        valneRen.game.RoleManager.reqThingDropResult(handle); break;
                    // Both counters are reset on every -32496 before the payload is examined, even
                    // when nothing else is read.
                    case -32496:
                        valneRen.SceneManager.resetRetryCount();
                        valneRen.SceneManager.resetIdleTimer();
                        // At scene 4 or below, the rest of the payload is left unread; closeInput
                        // still runs after the inner switch.
                        if (valneRen.SceneManager.getScene() <= 4) break;
                        // Only a first byte of exactly 1 continues; 0 or any other value stops
                        // here.
                        int is_load = scriptAPI.api.DataStore.readByte(handle);
                        if (is_load != 1) {
                            break;
                        }

                        // From here the payload is a fixed sequence of sections, and each reader
                        // consumes its own part. The calls must stay in this order, because moving
                        // or removing one would make every later reader start at the wrong offset.
                        valneRen.data.Role.flushRoleInfo(handle);

                        valneRen.data.ScriptState.loadFromScript(handle);
                        // Chat, mail, achievement, effect and state sections follow in turn;
                        // loadList is always called with 0 and false here.
                        valneRen.game.ChatPanel.onMessages(handle);
                        valneRen.game.MailPanel.loadList(handle, 0, false);
                        valneRen.game.AchieveTask.applyAchieveData(handle);
                        valneRen.data.PageDataStore.loadEffects(handle);
                        valneRen.data.PageDataStore.loadStates(handle);

                        // A UTF string queued for the city map sits between the page-state
                        // sections and the script-data flag.
                        valneRen.game.CityMapPanel.queueString(scriptAPI.api.DataStore.readUTF(handle));
                        // The boolean fixes the shape of the next section. True means one full
                        // script-data block; false means two flag blocks, read in the order shown.
                        if (scriptAPI.api.DataStore.readBoolean(handle)) {
                            valneRen.data.ScriptData.load(handle);
                        }
                        else {
                            valneRen.data.ScriptData.loadFlags(handle);
                            valneRen.data.ScriptData.loadPage3Flags(handle);
                        }
                        // The remaining reads are mostly single fields, each passed straight to
                        // its consumer: a boolean refresh request, a long base time, then one
                        // boolean for the consumed state and one for debug mode.
                        valneRen.data.CityTable.requestRefresh(scriptAPI.api.DataStore.readBoolean(handle));
                        valneRen.SceneManager.setBaseTime(scriptAPI.api.DataStore.readLong(handle));
                        valneRen.game.AchieveTask.setConsumed(scriptAPI.api.DataStore.readBoolean(handle));

                        valneRen.data.UserSession.setDebugMode(scriptAPI.api.DataStore.readBoolean(handle));

                        // Session state byte and pending command string come back to back. A byte
                        // and two shorts then go to the copy panel in phase, slot, id order.
                        valneRen.data.UserSession.setState(scriptAPI.api.DataStore.readByte(handle));
                        valneRen.data.UserSession.setPendingCommand(scriptAPI.api.DataStore.readUTF(handle));
                        valneRen.game.CopyerPanel.setPhase2(scriptAPI.api.DataStore.readByte(handle));
                        valneRen.game.CopyerPanel.setSelectedSlot(scriptAPI.api.DataStore.readShort(handle));
                        valneRen.game.CopyerPanel.setSelectedId(scriptAPI.api.DataStore.readShort(handle));
                        // refreshStatus reads its own section from the input, between the
                        // copy-panel shorts and the profile byte.
                        valneRen.game.MailPanel.refreshStatus(handle);
                        // This byte goes to ProfileSync as the value for this code.
                        valneRen.game.ProfileSync.onReply32496(scriptAPI.api.DataStore.readByte(handle));

                        // The byte is read and discarded so that the phone-bind section, the last
                        // in the packet, starts at the right offset.
                        scriptAPI.api.DataStore.readByte(handle);
                        valneRen.game.PhoneBindPanel.loadItems(handle);
                        break;
                    // Chat send result and chat notification, both read from the input.
                    case -32494:
                        valneRen.game.ChatPanel.onSendResult(handle);
                        break;
                    case -32493:
                        valneRen.game.ChatPanel.onNotify(handle);
                        break;
                    // Code -32442 loads an index into PageData2, and -32368 and -32366 send
                    // records and a city table to the city map.
                    case -32442:
                        valneRen.data.PageData2.loadIndex(handle); break;
                    case -32368:
                        valneRen.game.CityMapPanel.loadRecords(handle); break;
                    case -32366:
                        valneRen.game.CityMapPanel.readCityTable(handle); break;

                    // The role status list, status set, item use and rename results go to
                    // RoleManager; -32437 and -32435 go to the country page and the country scene.
                    case -32448:
                        valneRen.game.RoleManager.reqRoleStatusListResult(handle); break;
                    case -32446:
                        valneRen.game.RoleManager.reqRoleStatusSetResult(handle); break;
                    case -32444:
                        valneRen.game.RoleManager.reqUseItemResult(handle); break;
                    case -32437:
                        valneRen.game.CountryPage.handleRoleBaseInfo(handle); break;
                    case -32435:
                        valneRen.game.CountryScene.onPopulationResponse(handle); break;
                    case -32440:
                        valneRen.game.RoleManager.reqRoleRenameResult(handle); break;
                    // Four rank boards, one code each: role, general, country and corps.
                    case -32400:
                        valneRen.game.TopListPage.loadRoleRankData(handle); break;
                    case -32398:
                        valneRen.game.TopListPage.loadGeneralRankData(handle); break;
                    case -32396:
                        valneRen.game.TopListPage.loadCountryRankData(handle); break;
                    case -32394:
                        valneRen.game.TopListPage.loadCorpsRankData(handle); break;
                    // Codes from -32256 to -32184 mostly go to BattleView, each to the handler
                    // named after it. Case order has no effect on matching, since each value can
                    // appear only once in the switch.
                    case -32241:
                        valneRen.game.BattleView.onReply32241(handle); break;
                    case -32254:
                        valneRen.game.BattleView.onReply32254(handle); break;
                    case -32252:
                        valneRen.game.BattleView.onReply32252(handle); break;
                    case -32250:
                        valneRen.game.BattleView.onReply32250(handle); break;
                    case -32240:
                        valneRen.game.BattleView.onReply32240(handle); break;
                    case -32256:
                        valneRen.game.BattleView.onReply32256(handle); break;
                    case -32255:
                        valneRen.game.BattleView.onReply32255(handle); break;
                    case -32248:
                        valneRen.game.BattleView.onReply32248(handle); break;
                    case -32245:
                        valneRen.game.BattleView.onReply32245(handle); break;
                    case -32243:
                        valneRen.game.BattleView.onReply32243(handle); break;
                    case -32195:
                        valneRen.game.BattleView.onReply32195(handle); break;
                    case -32184:
                        valneRen.game.BattleView.onReply32184(handle); break;
                    case -32193:
                        valneRen.game.BattleView.onReply32193(handle); break;
                    case -32192:
                        valneRen.game.BattleView.onReply32192(handle); break;
                    case -32190:
                        valneRen.game.BattleView.onReply32190(handle); break;
                    case -32188:
                        valneRen.game.BattleView.onReply32188(handle); break;
                    case -32213:
                        valneRen.game.BattleView.onReply32213(handle); break;
                    case -32212:
                        valneRen.game.BattleView.onReply32212(handle); break;
                    case -32238:
                        valneRen.game.BattleView.onReply32238(handle); break;
                    case -32237:
                        valneRen.game.BattleView.onReply32237(handle); break;
                    case -32211:
                        valneRen.game.BattleView.onReply32211(handle); break;
                    case -32209:
                        valneRen.game.BattleView.onReply32209(handle); break;
                    case -32208:
                        valneRen.game.BattleView.onReply32208(handle); break;
                    case -32207:
                        valneRen.game.BattleView.onReply32207(handle); break;
                    case -32206:
                        valneRen.game.BattleView.onReply32206(handle); break;
                    case -32186:
                        valneRen.game.BattleView.onReply32186(handle); break;
                    // Codes -32182 and -32181 fill page data tables, and -32229 starts the
                    // ProfileSync replies.
                    case -32182:
                        valneRen.data.PageDataStore.loadAdTableB(handle); break;
                    case -32181:
                        valneRen.data.PageDataStore.loadEntryFromStream(handle); break;
                    case -32229:
                        valneRen.game.ProfileSync.loadGeneralList(handle); break;
                    case -32216:
                        valneRen.game.ProfileSync.onReply32216(handle); break;
                    case -32236:
                        valneRen.game.ProfileSync.onReply32236(handle); break;
                    // The result byte comes first; any nonzero value ends the packet here without
                    // further reads.
                    case -32235:
                        int resultCode = scriptAPI.api.DataStore.readByte(handle);
                        if (resultCode != 0) {
                            break;
                        }

                        // The second byte picks the cache slot. Only 0 and 1 load anything, so a
                        // value such as 2 is read and then ignored.
                        byte type2 = scriptAPI.api.DataStore.readByte(handle);
                        if ((type2 == 0) || (type2 == 1)) {
                            valneRen.data.GeneralCache.loadSlot(type2, handle);
                        }
                        break;

                    // Depot space result for RoleManager; the ProfileSync cases after it cover
                    // fief, practice, recruit, add, update and event replies.
                    case -32416:
                        valneRen.game.RoleManager.reqDepotSpaceUpResult(handle); break;
                    case -32222:
                        valneRen.game.ProfileSync.applyFiefResult(handle); break;
                    case -32220:
                        valneRen.game.ProfileSync.handlePracticeResult(handle); break;
                    case -32180:
                        valneRen.game.ProfileSync.onReply32180(handle); break;
                    case -32227:
                        valneRen.game.ProfileSync.onReply32227(handle); break;
                    case -32225:
                        valneRen.game.ProfileSync.onReply32225(handle); break;
                    case -32224:
                        valneRen.game.ProfileSync.applyAddResult(handle); break;
                    case -32234:
                        valneRen.game.ProfileSync.onReply32234(handle); break;
                    case -32232:
                        valneRen.game.ProfileSync.onReply32232(handle); break;
                    case -32218:
                        valneRen.game.ProfileSync.applyRecruitResult2(handle); break;
                    case -32221:
                        valneRen.game.ProfileSync.loadTimes(handle); break;
                    case -32219:
                        valneRen.game.ProfileSync.handlePracticeCancelResult(handle); break;
                    case -32174:
                        valneRen.game.ProfileSync.onReply32174(handle); break;
                    case -32176:
                        valneRen.game.ProfileSync.onReply32176(handle); break;
                    case -32172:
                        valneRen.game.ProfileSync.loadEvent(handle); break;
                    // Codes -7553 to -7551 go to the equipment page as config, item data and
                    // search data, in code order.
                    case -7553:
                        valneRen.game.EquipLianhunPage.loadConfig(handle); break;
                    case -7552:
                        valneRen.game.EquipLianhunPage.setItemData(handle); break;
                    case -7551:
                        valneRen.game.EquipLianhunPage.setSearchData(handle); break;
                    case -32160:
                        valneRen.game.ProfileSync.onReply32160(handle); break;
                    case -32158:
                        valneRen.game.ProfileSync.finishEvent(handle); break;
                    case -32142:
                        valneRen.game.ProfileSync.selectRole(handle); break;
                    case -32140:
                        valneRen.game.ProfileSync.applyRecruitMessage(handle); break;
                    case -32136:
                        valneRen.game.ProfileSync.startGeneral(handle); break;
                    case -32138:
                        valneRen.game.ProfileSync.readInfo(handle); break;
                    // Codes -32144 and -32143 both call onAction with only the input, so the
                    // handler gets nothing that tells the two codes apart.
                    case -32144:
                        valneRen.game.ProfileSync.onAction(handle); break;
                    case -32214:
                        valneRen.game.ProfileSync.applyUpdateResult(handle); break;
                    case -32143:
                        valneRen.game.ProfileSync.onAction(handle); break;
                    case -32141:
                        valneRen.game.ProfileSync.onEvent(handle); break;
                    case -32139:
                        valneRen.game.ProfileSync.handleRecruitReply(handle); break;
                    // Codes -32204, -32197 and -32205 go to BattleView, while -32202 and -32200 go
                    // to ProfileSync.
                    case -32204:
                        valneRen.game.BattleView.onReply32204(handle); break;
                    case -32197:
                        valneRen.game.BattleView.onReply32197(handle); break;
                    case -32202:
                        valneRen.game.ProfileSync.loadPrisonEntry(handle); break;
                    case -32200:
                        valneRen.game.ProfileSync.applyRecruitOutcome(handle); break;
                    case -32205:
                        valneRen.game.BattleView.onReply32205(handle); break;
                    // Code -32215 loads expedition page data; the -3198x codes after it fill the
                    // city panel's enter result and role lists.
                    case -32215:
                        valneRen.game.ExpeditionPage.loadPageData(handle); break;
                    case -31989:
                        valneRen.game.CityPanel.handleEnterCityResult(handle); break;
                    case -31987:
                        valneRen.game.CityPanel.parseRoleList(handle); break;
                    case -31973:
                        valneRen.game.CityPanel.parseCampaignRoles(handle); break;
                    // A leading byte selects the reader. 0 loads a role, and any other value, such
                    // as 1 or 5, loads social info through ClanManaFlow.
                    case -32480:
                        int roleMode = scriptAPI.api.DataStore.readByte(handle);
                        if (roleMode == 0) {
                            valneRen.data.Role.loadRole(handle); break;
                        }  valneRen.game.ClanManaFlow.loadSocialInfo(handle); break;

                    // Troop data for the clan flow.
                    case -31985:
                        valneRen.game.ClanManaFlow.loadTroopData(handle); break;
                    // Kind byte: 0 reads a member list, 1 reads a reward list, and any other value
                    // reads nothing more.
                    case -32000:
                        int memberKind = scriptAPI.api.DataStore.readByte(handle);
                        if (memberKind == 0)
                            valneRen.game.CityPanel.parseMemberList(handle);
                        else if (memberKind == 1)
                            valneRen.game.ExpeditionPage.readRewardList(handle);
                        break;

                    // City panel territory, rank, state and announcement results.
                    case -31996:
                        valneRen.game.CityPanel.applyTerritoryResult(handle); break;
                    case -31994:
                        valneRen.game.CityPanel.loadRankData(handle); break;
                    case -31995:
                        valneRen.game.CityPanel.applyCityState(handle); break;
                    case -31992:
                        valneRen.game.CityPanel.applyAnnounce(handle); break;
                    // Same kind-byte pattern as -32000: 0 loads clan data, 1 loads a task list,
                    // and other values skip the rest.
                    case -31984:
                        int clanKind = scriptAPI.api.DataStore.readByte(handle);
                        if (clanKind == 0)
                            valneRen.game.ClanManaFlow.loadClanData(handle);
                        else if (clanKind == 1)
                            valneRen.game.ExpeditionPage.readTaskList(handle);
                        break;
                    case -31998:
                        valneRen.game.CityPanel.parseGarriList(handle); break;
                    // Clan replies -32476, -32474 and -32478, and the invite result -31744, go to
                    // ClanManaFlow.
                    case -32476:
                        valneRen.game.ClanManaFlow.handleResult(handle); break;
                    case -32474:
                        valneRen.game.ClanManaFlow.handleReply(handle); break;
                    case -32478:
                        valneRen.game.ClanManaFlow.onResult(handle); break;
                    case -31744:
                        valneRen.game.ClanManaFlow.onInviteResult(handle); break;
                    // City panel results for stationing, pending action, expel, summon, repair,
                    // save, wall, upgrade, lord appointment, resources, role stats, events and
                    // scenes.
                    case -31978:
                        valneRen.game.CityPanel.applyStationing(handle); break;
                    case -31976:
                        valneRen.game.CityPanel.applyPendingAction(handle); break;
                    case -31982:
                        valneRen.game.CityPanel.applyExpel(handle); break;
                    case -31980:
                        valneRen.game.CityPanel.applySummon(handle); break;
                    case -31968:
                        valneRen.game.CityPanel.showFixResult(handle); break;
                    case -31966:
                        valneRen.game.CityPanel.saveDataIfValid(handle); break;
                    case -31964:
                        valneRen.game.CityPanel.showWallResult(handle); break;
                    case -31962:
                        valneRen.game.CityPanel.showUpgradeResult(handle); break;
                    case -31957:
                        valneRen.game.CityPanel.applyWallData(handle); break;
                    case -31955:
                        valneRen.game.CityPanel.appointLord(handle); break;
                    case -31952:
                        valneRen.game.CityPanel.handleResourceResponse(handle); break;
                    case -31950:
                        valneRen.game.CityPanel.loadRoleStats(handle); break;
                    case -31948:
                        valneRen.game.CityPanel.applyRoleReply(handle); break;
                    case -31936:
                        valneRen.game.CityPanel.loadScene(handle); break;
                    case -31930:
                        valneRen.game.CityPanel.applyEventReply(handle); break;
                    case -31934:
                        valneRen.game.CityPanel.handleReply(handle); break;
                    case -31932:
                        valneRen.game.CityPanel.loadListingScene(handle); break;
                    // Expedition page codes for country lists, fief data, results, enemy
                    // countries, unit, event and mission lists, item collection, coin rewards,
                    // records and tables.
                    case -31424:
                        valneRen.game.ExpeditionPage.loadCountryList(handle); break;
                    case -31422:
                        valneRen.game.ExpeditionPage.loadFiefData(handle); break;
                    case -31456:
                        valneRen.game.ExpeditionPage.loadData(handle); break;
                    case -31454:
                        valneRen.game.ExpeditionPage.handleResult(handle); break;
                    case -31450:
                        valneRen.game.ExpeditionPage.handleFlagResult(handle); break;
                    case -31448:
                        valneRen.game.ExpeditionPage.applyResult(handle); break;
                    case -31452:
                        valneRen.game.ExpeditionPage.handleResult2(handle); break;
                    case -31408:
                        valneRen.game.ExpeditionPage.readEnemyCountries(handle); break;
                    case -31406:
                        valneRen.game.ExpeditionPage.readUnitList(handle); break;
                    case -31392:
                        valneRen.game.ExpeditionPage.readEventList(handle); break;
                    case -31470:
                        valneRen.game.ExpeditionPage.collectItem(handle); break;
                    case -31390:
                        valneRen.game.ExpeditionPage.readMissionList(handle); break;
                    case -31472:
                        valneRen.game.ExpeditionPage.parseData(handle); break;
                    case -31443:
                        valneRen.game.ExpeditionPage.showResult(handle); break;
                    case -31445:
                        valneRen.game.ExpeditionPage.applyCoinReward(handle); break;
                    case -31488:
                        valneRen.game.ExpeditionPage.loadRecords(handle); break;
                    case -31486:
                        valneRen.game.ExpeditionPage.loadSecondaryRecords(handle); break;
                    case -31376:
                        valneRen.game.ExpeditionPage.loadTables(handle); break;
                    case -31374:
                        valneRen.game.ExpeditionPage.loadSubTables(handle); break;
                    case -31372:
                        valneRen.game.ExpeditionPage.loadScene(handle); break;
                    case -31370:
                        valneRen.game.ExpeditionPage.enterPage(handle); break;
                    // Code -31972 goes to ExpeditionPage.requestPageData with the input, and
                    // -31946 and -31947 go back to CityPanel.
                    case -31972:
                        valneRen.game.ExpeditionPage.requestPageData(handle); break;
                    case -31946:
                        valneRen.game.CityPanel.applyEvent(handle); break;
                    case -31947:
                        valneRen.game.CityPanel.applyEventAndReset(handle); break;
                    // Military screen reply, then the mail data, mail list, sent mail, battle
                    // report, contact list and mail content handlers.
                    case -31232:
                        valneRen.game.MilitaryScreen.handleServerReply(handle); break;
                    case -32492:
                        valneRen.game.MailPanel.handleDataResult(handle); break;
                    case -32490:
                        valneRen.game.MailPanel.onMailListResponse(handle); break;
                    case -32488:
                        valneRen.game.MailPanel.onSentMailResponse(handle); break;
                    case -32486:
                        valneRen.game.MailPanel.onSentMailList(handle); break;
                    case -32483:
                        valneRen.game.MailPanel.onBattleReportPage(handle); break;
                    case -30710:
                        valneRen.game.MailPanel.onContactList(handle); break;
                    case -32481:
                        valneRen.game.MailPanel.onMailContent(handle); break;
                    // Achievement sync, task detail, award and activity task replies.
                    case -32464:
                        valneRen.game.AchieveTask.onAchieveSync(handle); break;
                    case -32462:
                        valneRen.game.AchieveTask.onTaskDetail(handle); break;
                    case -32460:
                        valneRen.game.AchieveTask.onGainAward(handle); break;
                    case -32458:
                        valneRen.game.AchieveTask.onActivityTask(handle); break;
                    // Code -30976 loads a battle into BattleScene, and the next three codes go to
                    // BattleField for the command result, the initial state and a skipped command.
                    case -30976:
                        valneRen.game.BattleScene.loadBattle(handle); break;
                    case -30974:
                        valneRen.game.BattleField.handleCommandResult(handle); break;
                    case -30970:
                        valneRen.game.BattleField.loadBattleInit(handle); break;
                    case -30972:
                        valneRen.game.BattleField.skipCommand(handle); break;
                    // Country page, panel, screen and scene replies, with several codes routed to
                    // ActionDispatcher; each handler reads its own format from the input.
                    case -31696:
                        valneRen.game.CountryPage.loadCityData(handle); break;
                    case -31694:
                        valneRen.game.CountryPage.onCityCreated(handle); break;
                    case -31700:
                        valneRen.game.ActionDispatcher.parseTableData(handle); break;
                    case -31708:
                        valneRen.game.CountryPanel.handleAidResult(handle); break;
                    case -31730:
                        valneRen.game.ActionDispatcher.handleNameInput(handle); break;
                    case -31740:
                        valneRen.game.CountryScreen.loadNewsData(handle); break;
                    case -31732:
                        valneRen.game.CountryPage.handleDonateResponse(handle); break;
                    case -31734:
                        valneRen.game.ActionDispatcher.handleOfferResult(handle); break;
                    case -31736:
                        valneRen.game.CountryScreen.handleCountryResult(handle); break;
                    case -31738:
                        valneRen.game.CountryScreen.selectCountry(handle); break;
                    case -31728:
                        valneRen.game.CountryPage.loadJoinRequest(handle); break;
                    case -31722:
                        valneRen.game.CountryPage.loadPointData(handle); break;
                    case -31718:
                        valneRen.game.CountryPage.handleAllianceReply(handle); break;
                    case -31726:
                        valneRen.game.CountryPage.loadJoinSettings(handle); break;
                    case -31724:
                        valneRen.game.CountryPage.handleJoinResult2(handle); break;
                    case -31716:
                        valneRen.game.CountryPage.handleCorpReply(handle); break;
                    case -31720:
                        valneRen.game.CountryPage.applyCountryState(handle); break;
                    case -31715:
                        valneRen.game.ActionDispatcher.assignTarget(handle); break;
                    case -31714:
                        valneRen.game.CountryPanel.handleAllocateResult(handle); break;
                    case -31712:
                        // The leading byte 0 routes to the allot result; every other value goes to
                        // the grant result.
                        int applyKind = scriptAPI.api.DataStore.readByte(handle);
                        if (applyKind == 0)
                            valneRen.game.CountryPanel.handleAllotResult(handle);
                        else
                            valneRen.game.CountryPanel.handleGrantResult(handle);
                        break;
                    case -31710:
                        valneRen.game.CountryPanel.showApplyResult(handle); break;
                    // Uses the same status-1 and scene-71 test as the login codes: on the second
                    // login screen this code carries login info, and elsewhere it carries a
                    // country join result.
                    case -31706:
                        if ((valneRen.game.ScriptManager.getStatusCode() == 1) && (valneRen.SceneManager.getScene() == 71))
                            valneRen.game.LoginScreen2.onLoginInfo(handle);
                        else
                            valneRen.game.CountryScene.handleJoinResult(handle);
                        break;
                    case -31702:
                        valneRen.game.CountryPanel.handleDissolveResult(handle); break;
                    case -31704:
                        valneRen.game.CountryPanel.showOperationResult(handle); break;
                    case -31686:
                        valneRen.game.CountryPanel.loadCountryData(handle); break;
                    case -31690:
                        valneRen.game.CountryPanel.loadArmyOrError(handle); break;
                    case -31688:
                        valneRen.game.CountryPanel.handleAllyListResult(handle); break;
                    case -31692:
                        valneRen.game.CountryPage.loadCorpData(handle); break;
                    case -31684:
                        valneRen.game.CountryPanel.loadSelection(handle); break;
                    case -31682:
                        valneRen.game.CountryPage.handleNoticeModifyResponse(handle); break;
                    case -31681:
                        valneRen.game.ActionDispatcher.handleDonate(handle); break;
                    case -31662:
                        valneRen.game.CountryScene.loadGroupData(handle); break;
                    case -31660:
                        valneRen.game.ActionDispatcher.handleUseItemResult(handle); break;
                    case -31698:
                        valneRen.game.CountryPage.loadMember(handle); break;
                    case -31680:
                        valneRen.game.CountryPage.handleCoinResponse(handle); break;
                    case -31678:
                        valneRen.game.CountryManager.loadRecord(handle); break;
                    case -31674:
                        valneRen.game.CountryManager.loadManageData(handle); break;
                    case -31672:
                        valneRen.game.CountryManager.loadEntryData(handle); break;
                    case -31669:
                        valneRen.game.CountryScene.loadSlotData(handle); break;
                    case -31667:
                        valneRen.game.CountryScene.onManageListResponse(handle); break;
                    case -31665:
                        valneRen.game.ActionDispatcher.handleRecruitMessage(handle); break;
                    case -31664:
                        valneRen.game.CountryScene.onRecruitActionResponse(handle); break;
                    case -31697:
                        valneRen.game.CountryScene.onTitleCancelResponse(handle); break;
                    case -31699:
                        valneRen.game.CountryPage.handleQuitResponse(handle); break;
                    // Market prices and exchange result, then ClanManaFlow server, role, master,
                    // member, target and ability data.
                    case -32432:
                        valneRen.game.MarketScene.loadPrices(handle); break;
                    case -32430:
                        valneRen.game.MarketScene.onExchangeResult(handle); break;
                    case -30720:
                        valneRen.game.ClanManaFlow.applyServerData(handle); break;
                    case -30718:
                        valneRen.game.ClanManaFlow.loadRoleData(handle); break;
                    case -30716:
                        valneRen.game.ClanManaFlow.loadMasterData(handle); break;
                    case -30714:
                        valneRen.game.ClanManaFlow.loadMemberTable(handle); break;
                    case -30712:
                        valneRen.game.ClanManaFlow.selectTarget(handle); break;
                    case -30707:
                        valneRen.game.ClanManaFlow.loadAbilityData(handle); break;
                    // Mall goods, then BattleInfoPanel state, hurdle, challenge, gate, stage,
                    // reward and army replies.
                    case -32511:
                        valneRen.game.MallPanel.parseGoods(handle); break;
                    case -30464:
                        valneRen.game.BattleInfoPanel.loadState(handle); break;
                    case -30460:
                        valneRen.game.BattleInfoPanel.loadHurdleData(handle); break;
                    case -30456:
                        valneRen.game.BattleInfoPanel.loadChallenge(handle); break;
                    case -30458:
                        valneRen.game.BattleInfoPanel.loadGateOptions(handle); break;
                    case -30462:
                        valneRen.game.BattleInfoPanel.loadStage(handle); break;
                    case -30454:
                        valneRen.game.BattleInfoPanel.loadRewardInfo(handle); break;
                    case -30452:
                        valneRen.game.BattleInfoPanel.loadArmyList(handle); break;
                    // Code -30442 shares onBattleReportPage with -32483, so both codes are read
                    // with the same layout.
                    case -30442:
                        valneRen.game.MailPanel.onBattleReportPage(handle); break;
                    case -30440:
                        valneRen.game.BattleInfoPanel.loadList(handle); break;
                    case -30450:
                        valneRen.game.BattleInfoPanel.loadCityList(handle); break;
                    case -30448:
                        valneRen.game.BattleInfoPanel.parseCityDetail(handle); break;
                    case -30444:
                        valneRen.game.BattleInfoPanel.parseBattleReports(handle); break;
                    case -30446:
                        valneRen.game.BattleInfoPanel.parseCityInfo(handle); break;
                    // Achievement screen roll groups, pending items, continuation, other groups,
                    // call cooldown, call return and use reply.
                    case -32384:
                        valneRen.game.AchievementScreen.loadRollGroups(handle); break;
                    case -32382:
                        valneRen.game.AchievementScreen.loadPending(handle); break;
                    case -32380:
                        valneRen.game.AchievementScreen.handleAchieveCont(handle); break;
                    case -32378:
                        valneRen.game.AchievementScreen.loadOtherGroups(handle); break;
                    case -32376:
                        valneRen.game.AchievementScreen.loadCallCool(handle); break;
                    case -32374:
                        valneRen.game.AchievementScreen.handleCallReturn(handle); break;
                    case -32373:
                        valneRen.game.AchievementScreen.handleUseReply(handle); break;
                    // Battle screen item response, then -30432 to -30424 for the server shift
                    // message, list, check, start and login confirmation.
                    case -32744:
                        valneRen.game.BattleScreen.handleItemResponse(handle); break;
                    case -30432:
                        valneRen.game.ServerShift.showServerMessage(handle); break;
                    case -30430:
                        valneRen.game.ServerShift.loadServerList(handle); break;
                    case -30428:
                        valneRen.game.ServerShift.handleServerCheck(handle); break;
                    case -30426:
                        valneRen.game.ServerShift.startShift(handle); break;
                    case -30424:
                        valneRen.game.ServerShift.handleLoginConfirm(handle); break;
                    // Copy panel codes from -30416 down to -30402.
                    case -30416:
                        valneRen.game.CopyerPanel.parseGroups(handle); break;
                    case -30414:
                        valneRen.game.CopyerPanel.loadGroupRecords(handle); break;
                    case -30412:
                        valneRen.game.CopyerPanel.handleResponse(handle); break;
                    case -30410:
                        valneRen.game.CopyerPanel.loadGroupList(handle); break;
                    case -30408:
                        valneRen.game.CopyerPanel.handleCommand(handle); break;
                    case -30406:
                        valneRen.game.CopyerPanel.handleError(handle); break;
                    case -30405:
                        valneRen.game.CopyerPanel.handleLookup(handle); break;
                    case -30404:
                        valneRen.game.CopyerPanel.loadTable(handle); break;
                    case -30403:
                        valneRen.game.CopyerPanel.selectItem(handle); break;
                    case -30402:
                        valneRen.game.CopyerPanel.loadCopyData(handle); break;
                    // Code -32761 reaches the first login screen through the input, unlike -32764,
                    // which passes the raw array.
                    case -32734:
                        valneRen.game.BanyouScreen.loadData(handle); break;
                    case -32761:
                        valneRen.game.LoginScreen.handleLoginResult(handle); break;
                    // Accepted without reading anything, so it reaches no handler and does not
                    // fall through to the unknown-type log; its input is only opened and closed.
                    case -8192:
                        break;
                    // Channel codes from -8191 to -8168 are split between BlueGemVip and
                    // ChannelPanel.
                    case -8191:
                        valneRen.game.channel.BlueGemVip.loadRankList(handle); break;
                    case -8190:
                        valneRen.game.channel.ChannelPanel.loadRewardState(handle); break;
                    case -8189:
                        valneRen.game.channel.BlueGemVip.claimReward(handle); break;
                    case -8188:
                        valneRen.game.channel.ChannelPanel.loadTaskList(handle); break;
                    case -8187:
                        valneRen.game.channel.BlueGemVip.readVipStatus(handle); break;
                    case -8185:
                        valneRen.game.channel.ChannelPanel.applyUpdate(handle); break;
                    case -8184:
                        valneRen.game.channel.ChannelPanel.claimRewardAlt(handle); break;
                    case -8183:
                        valneRen.game.channel.ChannelPanel.handleTaskResponse(handle); break;
                    case -8182:
                        valneRen.game.channel.ChannelPanel.handleUpgradeResponse(handle); break;
                    case -8181:
                        valneRen.game.channel.ChannelPanel.handleOrder(handle); break;
                    case -8180:
                        valneRen.game.channel.ChannelPanel.loadVipType(handle); break;
                    // Code -32732 sits among the channel codes but goes to the first login
                    // screen's character check.
                    case -32732:
                        valneRen.game.LoginScreen.handleCharacterCheck(handle); break;
                    case -8176:
                        valneRen.game.channel.BlueGemVip.handleRecordResult(handle); break;
                    case -8174:
                        valneRen.game.channel.BlueGemVip.handleClaimResult(handle); break;
                    case -8172:
                        valneRen.game.channel.BlueGemVip.handleLevelResult(handle); break;
                    case -8170:
                        valneRen.game.channel.BlueGemVip.handleDayClaim(handle); break;
                    case -8168:
                        valneRen.game.channel.BlueGemVip.loadVipLevel(handle); break;
                    // Sign-in page data, action, makeup and tip replies.
                    case -7680:
                        valneRen.game.SignInPage.loadData(handle); break;
                    case -7676:
                        valneRen.game.SignInPage.handleActionReply(handle); break;
                    case -7678:
                        valneRen.game.SignInPage.handleMakeupReply(handle); break;
                    case -7674:
                        valneRen.game.SignInPage.showTipMessage(handle); break;
                    // VIP panel config, sync, item state and record list, plus -7644.
                    case -7648:
                        valneRen.game.VipPanel.loadVipConfig(handle); break;
                    case -7647:
                        valneRen.game.VipPanel.applyVipSync(handle); break;
                    case -7646:
                        valneRen.game.VipPanel.updateVipItemState(handle); break;
                    case -7645:
                        valneRen.game.VipPanel.receiveVipRecordList(handle); break;
                    case -7644:
                        valneRen.game.VipPanel.noOpVipCallback(handle); break;
                    // Mail result code, name tables and load result; -7600 then goes to
                    // BattleView.
                    case -7632:
                        valneRen.game.MailPanel.handleResultCode(handle); break;
                    case -7630:
                        valneRen.game.MailPanel.loadNameTables(handle); break;
                    case -7626:
                        valneRen.game.MailPanel.applyLoadResult(handle); break;
                    case -7600:
                        valneRen.game.BattleView.onReply7600(handle); break;
                    // Arena screen main info, shop, lists, bonus, report, purchase, challenge and
                    // strategy replies.
                    case -7584:
                        valneRen.game.ArenaScreen.onMainInfo(handle); break;
                    case -7580:
                        valneRen.game.ArenaScreen.onShopInfo(handle); break;
                    case -7576:
                        valneRen.game.ArenaScreen.loadSolidList(handle); break;
                    case -7582:
                        valneRen.game.ArenaScreen.loadTopList(handle); break;
                    case -7578:
                        valneRen.game.ArenaScreen.onGetBonus(handle); break;
                    case -7574:
                        valneRen.game.ArenaScreen.onBattleReport(handle); break;
                    case -7572:
                        valneRen.game.ArenaScreen.onBuyResult(handle); break;
                    case -7570:
                        valneRen.game.ArenaScreen.onChallengeResult(handle); break;
                    case -7568:
                        valneRen.game.ArenaScreen.onStrategyAdjust(handle); break;
                    // Share channel number, then escort panel codes -7565 to -7561.
                    case -7566:
                        valneRen.game.channel.ShareChannel.showNumber(handle); break;
                    case -7565:
                        valneRen.game.EscortPanel.loadEscortData(handle); break;
                    case -7564:
                        valneRen.game.EscortPanel.parseMyEscortList(handle); break;
                    case -7563:
                        valneRen.game.EscortPanel.parseAssignResult(handle); break;
                    case -7562:
                        valneRen.game.EscortPanel.parseYabiaoList(handle); break;
                    case -7561:
                        valneRen.game.EscortPanel.parseEscortTypeList(handle); break;
                    // Corps shop goods and purchase result, then treasure page info, reward,
                    // refresh, give-up and detail.
                    case -7559:
                        valneRen.game.CorpsSmallShop.readGoodsList(handle); break;
                    case -7560:
                        valneRen.game.CorpsSmallShop.readPurchaseResult(handle); break;
                    case -7558:
                        valneRen.game.TreasurePage.readTreasureInfo(handle); break;
                    case -7557:
                        valneRen.game.TreasurePage.readRewardInfo(handle); break;
                    case -7556:
                        valneRen.game.TreasurePage.readRefresh(handle); break;
                    case -7555:
                        valneRen.game.TreasurePage.readGiveUp(handle); break;
                    case -7554:
                        valneRen.game.TreasurePage.readDetail(handle); break;
                    // Country UI status and phone-bind result.
                    case -7550:
                        valneRen.game.CountryUI.initStatus(handle); break;
                    case -7548:
                        valneRen.game.PhoneBindPanel.setResult(handle); break;
                    // Any other code is only logged with its numeric type; the input is still
                    // closed below, so an unknown packet leaves no input open.
                    default:
                        scriptAPI.api.ScriptUtil.print("未知响应数据包：pType=" + type);
                }

                // Closes the input opened before the inner switch. It runs once for every code
                // except -1 to -4, after the chosen handler has returned.
                scriptAPI.api.DataStore.closeInput(handle);
        }
        // True for -1 to -4, false for every other code, including unknown ones.
        return needReconnect;
    }
}
