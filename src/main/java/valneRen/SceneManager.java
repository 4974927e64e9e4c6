package valneRen;

import engineBase.diagnostics.PerfMonitor;
import main.MainMIDlet;
import scriptAPI.api.ScriptGraphics;
import scriptAPI.api.ScriptSystem;
import scriptAPI.extAPI.LoginState;
import scriptAPI.extAPI.XiaomiSdk;
import valneRen.data.CityTable;
import valneRen.data.GeneralCache;
import valneRen.data.PageDataStore;
import valneRen.data.Role;
import valneRen.data.TextLoader;
import valneRen.game.AchieveTask;
import valneRen.game.AchievementScreen;
import valneRen.game.AllyPanel;
import valneRen.game.ActionDispatcher;
import valneRen.game.BanyouScreen;
import valneRen.game.BattleInfoPanel;
import valneRen.game.BattleScene;
import valneRen.game.BattleScreen;
import valneRen.game.BattleView;
import valneRen.game.ChatPanel;
import valneRen.game.CityMapPanel;
import valneRen.game.CityPanel;
import valneRen.game.ClanManaFlow;
import valneRen.game.CopyerPanel;
import valneRen.game.CountryPage;
import valneRen.game.ExpeditionPage;
import valneRen.game.FreshmanGuide;
import valneRen.game.GoldRechargePanel;
import valneRen.game.GuideManager;
import valneRen.game.GuideTutorial;
import valneRen.game.LoadScene;
import valneRen.game.LoginMenu;
import valneRen.game.LoginScreen;
import valneRen.game.LoginScreen2;
import valneRen.game.MailPanel;
import valneRen.game.MallPanel;
import valneRen.game.MarketScene;
import valneRen.game.MenuController;
import valneRen.game.MilitaryScreen;
import valneRen.game.MusicPlayer;
import valneRen.game.RoleManager;
import valneRen.game.ScriptManager;
import valneRen.game.ServerShift;
import valneRen.game.SignInPage;
import valneRen.game.SplashScreen;
import valneRen.game.StartScreen;
import valneRen.game.TipDialog;
import valneRen.game.WorldMapScene;
import valneRen.game.channel.ChargePanel;
import valneRen.game.channel.MolRecharge;
import valneRen.game.channel.RubyChannelManager;
import valneRen.game.channel.ShareChannel;
import valneRen.game.channel.WechatCharge;
import valneRen.game.channel.WechatPay;
import valneRen.net.Account;
import valneRen.net.PacketBuffer;
import valneRen.net.PacketSync;

/**
 * The scene state machine: the current and the last scene (the "back" target), the game clock
 * synchronised with the server, and one frame of the game (update, then draw), which the canvas
 * runs on the UI thread.
 */
public class SceneManager {

    /** Work that another thread (an SDK callback, a channel reply) leaves for the next frame. */
    public static final int ACTION_LOGIN_TOKEN = 1;
    public static final int ACTION_RECHARGE = 2;
    public static final int SCENE_CHARGE = 3;
    public static final int molRechargeAction = 4;

    /** A heartbeat goes out after this long without a heartbeat reply. */
    static final long HEARTBEAT_MS = 10000L;
    /** Heartbeats in a row without a reply before the connection counts as lost. */
    static final int MAX_RETRY = 3;

    public static int currentScene;
    static int lastScene;
    static boolean started;
    static volatile int pendingAction;
    /** The server clock minus the local clock, from the last setBaseTime. */
    static long timeOffset;
    static long idleStart;
    static int retryCount;
    static boolean chatOpen;

    public static void setScene(int scene) {
        currentScene = scene;
    }

    public static int getScene() {
        return currentScene;
    }

    public static void setLastScene(int scene) {
        lastScene = scene;
    }

    public static int getLastScene() {
        return lastScene;
    }

    public static void goBackScene() {
        setScene(lastScene);
    }

    /** The server's time in milliseconds, as the last heartbeat refresh gave it. */
    public static long getTimeMillis() {
        return System.currentTimeMillis() + timeOffset;
    }

    /** The local clock, for timing what happens on this device only. */
    public static long currentTime() {
        return System.currentTimeMillis();
    }

    public static void setBaseTime(long serverTime) {
        timeOffset = serverTime - System.currentTimeMillis();
    }

    public static void resetRetryCount() {
        retryCount = 0;
    }

    public static void resetIdleTimer() {
        idleStart = currentTime();
    }

    public static synchronized void setPendingAction(int action) {
        pendingAction = action;
    }

    /** Drops the session and its data and goes back to the login scene of the current mode. */
    public static void logoutAndReset() {
        Role.destroyAllData();
        PacketBuffer.clearPackets();
        resetRetryCount();
        chatOpen = false;
        if (ScriptManager.getStatusCode() == 1) {
            if (currentScene != 71) {
                setScene(71);
                LoginScreen2.enterLogin();
            }
        } else {
            setLastScene(4);
            setScene(4);
            LoginScreen.clearState();
            LoginScreen.clearPages();
        }
    }

    /** A connection-level code from the server (-1, -3, -4) outside the web login mode. */
    public static void showServerError(int code) {
        logoutAndReset();
        TipDialog.showDialog((byte) 0, TextLoader.getText(2022, "di_提示账号异常", (String[][]) null) + " (" + code + ")", (byte) 0);
    }

    /** The player's country changed (0 left, 1 joined): the country scene starts over. */
    public static void showCountryMessage(int kind) {
        if (currentScene == 8) {
            ActionDispatcher.resetCountry();
        }
    }

    /** The "code`text" reply of a verification request: a negative code shows its text. */
    public static void applyAuthFlag(String response) {
        int sep = response.indexOf('`');
        if (sep > 0 && response.startsWith("-")) {
            TipDialog.showTip(response.substring(sep + 1));
        }
    }

    public static String getServerTag() {
        return LoginScreen.areaKey;
    }

    /** The loading animation's hook: input that came while loading is dropped. */
    public static void processInput() {
        ScriptSystem.pollInput();
    }

    /** The loading animation's hook: the next frame redraws the whole screen. */
    public static void refresh() {
        BattleScreen.flushPending = true;
    }

    /** One frame's logic. */
    public static void update() {
        if (!started) {
            started = true;
            resetIdleTimer();
            setScene(0);
            SplashScreen.init(0);
        }
        PacketSync.pumpPackets();
        Account.dispatchResults();
        // The role's tables exist once the base info has come (in game).
        if (isInGame(currentScene)) {
            Role.run();
            GeneralCache.tick();
            PageDataStore.tickTimers();
            CityTable.refreshIfPending();
            AchieveTask.tickCooldown();
        }
        MusicPlayer.updateFades();
        RubyChannelManager.tick();
        // The WeChat order replies: each opens its pay page and closes the wait tip.
        WechatCharge.checkChargeResult();
        WechatPay.checkOrder();
        if (PerfMonitor.debugEnabled) {
            PerfMonitor.updateStats();
        }

        int scene = currentScene;
        boolean chat = isChatScene(scene);
        if (chat && !chatOpen) {
            chatOpen = true;
            ChatPanel.init();
        }
        if (chat) {
            ChatPanel.run();
        }
        if (GuideManager.isActive()) {
            GuideManager.currentPhase();
        }
        if (!chat || !ChatPanel.consumed) {
            updateScene(scene);
        }

        if (isInGame(currentScene)) {
            if (currentTime() - idleStart >= HEARTBEAT_MS) {
                if (retryCount >= MAX_RETRY) {
                    resetRetryCount();
                    showServerError(-1);
                } else {
                    retryCount++;
                    resetIdleTimer();
                    PacketBuffer.addPacket((short) 4368, new byte[0]);
                }
            }
        } else {
            // the first heartbeat goes out as the game is entered, so that its load comes before any page opens
            idleStart = currentTime() - HEARTBEAT_MS;
            resetRetryCount();
        }

        final int action;
        synchronized (SceneManager.class) {
            action = pendingAction;
            pendingAction = 0;
        }
        if (action != 0) {
            MainMIDlet.instance.runOnUiThread(new Runnable() {
                public void run() {
                    runAction(action);
                }
            });
        }
    }

    /** One frame's picture: the current scene, then the overlays. */
    public static void draw() {
        if (!started) {
            return;
        }
        int scene = currentScene;
        drawScene(scene);
        // the fief map (9, 13) and the battlefield (14) draw the chat panel within their own frame
        if (isChatScene(scene) && scene != 9 && scene != 13 && scene != 14) {
            ChatPanel.draw();
        }
        if (GuideManager.isActive()) {
            GuideManager.render();
        }
        if (TipDialog.isVisible() || scene == -2) {
            TipDialog.paint();
        }
        if (PerfMonitor.debugEnabled) {
            PerfMonitor.draw(ScriptGraphics.getDrawer());
        }
    }

    static void updateScene(int scene) {
        switch (scene) {
            case -3:
                backOnDone(scene, ServerShift.updateState());
                break;
            case -2:
                LoginMenu.handleRatingChoice();
                break;
            case 0:
                SplashScreen.update();
                break;
            case 2:
                StartScreen.update();
                break;
            case 3:
                if (FreshmanGuide.update() == 0) {
                    setScene(2);
                    StartScreen.start();
                }
                break;
            case 4:
            case 64:
                LoginScreen.update();
                break;
            case 6:
                CityMapPanel.update();
                break;
            case 8:
                CountryPage.update();
                break;
            case 9:
                WorldMapScene.updateScene();
                break;
            case 10:
                CityPanel.updateCityPool();
                break;
            case 12:
                BattleView.update();
                break;
            case 13:
                WorldMapScene.updateScene();
                break;
            case 14:
                BattleScene.update();
                break;
            case 15:
                int expedition = ExpeditionPage.getMode();
                backOnDone(scene, expedition);
                if (expedition == 1) { // the no-general page's generals row (getCount's 1): the fief's generals tab, as the expedition menu's left button opens it
                    BattleView.setMapId(ExpeditionPage.getCurrentRecordId());
                    BattleView.refresh();
                    BattleView.setTab(2);
                    setScene(12);
                }
                break;
            case 20:
                ClanManaFlow.update();
                break;
            case 22:
                backOnDone(scene, AchieveTask.runTaskScreen());
                break;
            case 24:
                // closed (-1): back to the scene that opened the mail
                if (MailPanel.update() < 0 && currentScene == scene) {
                    goBackScene();
                }
                break;
            case 26:
                MarketScene.update();
                break;
            case 28:
                MallPanel.run();
                break;
            case 32:
                MilitaryScreen.run();
                break;
            case 42:
                // a tip over the page takes the input until it is closed
                if (TipDialog.isVisible()) {
                    TipDialog.processTip();
                } else {
                    RoleManager.run();
                }
                break;
            case 56:
                GoldRechargePanel.update();
                break;
            case 58:
                LoadScene.updateState();
                break;
            case 60:
                BattleInfoPanel.updateTimers(); // the page's countdowns: the cities' times, the cooldown
                backOnDone(scene, BattleInfoPanel.updatePending());
                break;
            case 62:
                backOnDone(scene, MenuController.updateState());
                break;
            case 66:
                AchievementScreen.update();
                break;
            case 69:
                backOnDone(scene, CopyerPanel.tick());
                break;
            case 70:
                backOnDone(scene, BanyouScreen.update());
                break;
            case 71:
                LoginScreen2.update();
                break;
            case 74:
                GuideTutorial.tick();
                break;
            case 80:
                // closed: back to the tasks page that opened it, laid out anew, and to the scene before that
                if (SignInPage.handleDialogInput() == 0) {
                    goBackScene();
                    setLastScene(SignInPage.getSelectedIndex());
                    AchieveTask.open();
                }
                break;
            case 85:
                // shared (0) or cancelled (1): back to the scene the dialog was opened on
                if (ShareChannel.runShareFlow() >= 0 && currentScene == scene) {
                    setScene(ShareChannel.savedState);
                }
                break;
        }
    }

    static void drawScene(int scene) {
        switch (scene) {
            case -3:
                ServerShift.render();
                break;
            case -2:
                // the rating prompt sits over the scene it was opened from
                if (lastScene != -2) {
                    drawScene(lastScene);
                }
                break;
            case 0:
                SplashScreen.paint();
                break;
            case 2:
                StartScreen.render();
                break;
            case 3:
                FreshmanGuide.draw();
                break;
            case 4:
            case 64:
                LoginScreen.renderScene();
                break;
            case 6:
                CityMapPanel.renderFrame();
                break;
            case 8:
                AllyPanel.drawPage();
                break;
            case 9:
                WorldMapScene.drawScene();
                break;
            case 10:
                CityPanel.paint();
                break;
            case 12:
                BattleView.updateView();
                break;
            case 13:
                WorldMapScene.drawScene();
                break;
            case 14:
                BattleScene.draw();
                break;
            case 15:
                ExpeditionPage.clearSelection();
                break;
            case 20:
                ClanManaFlow.draw();
                break;
            case 22:
                AchieveTask.drawTaskScreen();
                break;
            case 24:
                MailPanel.drawFrame();
                break;
            case 26:
                MarketScene.draw();
                break;
            case 28:
                MallPanel.draw();
                break;
            case 32:
                MilitaryScreen.drawMainMenu();
                break;
            case 42:
                RoleManager.draw();
                break;
            case 56:
                GoldRechargePanel.draw();
                break;
            case 58:
                LoadScene.refresh();
                break;
            case 60:
                BattleInfoPanel.frameRoute();
                break;
            case 62:
                MenuController.draw();
                break;
            case 66:
                AchievementScreen.draw();
                break;
            case 69:
                CopyerPanel.update();
                break;
            case 70:
                BanyouScreen.render();
                break;
            case 71:
                LoginScreen2.draw();
                break;
            case 74:
                GuideTutorial.render();
                break;
            case 80:
                SignInPage.update();
                break;
            case 85:
                ShareChannel.drawShareDialog();
                break;
        }
    }

    /** A screen whose update answers 0 is closed: back to the scene it was opened from. */
    static void backOnDone(int scene, int result) {
        if (result == 0 && currentScene == scene) {
            goBackScene();
        }
    }

    /** The main scenes, where the chat ticker runs. */
    static boolean isChatScene(int scene) {
        return scene == 6 || scene == 9 || scene == 13 || scene == 14;
    }

    /** Past the start, login and loading scenes: the session is kept alive by heartbeats. */
    static boolean isInGame(int scene) {
        return scene > 4 && scene != 58 && scene != 64 && scene != 71;
    }

    static void runAction(int action) {
        if (action == ACTION_LOGIN_TOKEN) {
            if (ScriptManager.getStatusCode() == 0) {
                LoginScreen.setUseToken(true);
                LoginScreen.setAccountToken(LoginState.token);
                LoginScreen.checkServer();
            } else {
                LoginScreen2.setToken(LoginState.token);
                LoginScreen2.onMenuAction(3);
            }
        } else if (action == ACTION_RECHARGE) {
            XiaomiSdk.login();
        } else if (action == SCENE_CHARGE) {
            ChargePanel.resumeCharge();
        } else if (action == molRechargeAction) {
            MolRecharge.openRechargePage();
        }
    }
}
