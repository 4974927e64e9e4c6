/*
 * Robolectric tests that drive the game's login and charge routes with the main looper paused, so
 * nothing posted runs until a test idles it. Each test sets the static fields a route reads,
 * starts the route, then moves it forward by hand: runPendingAction runs the action an SDK or
 * channel left for SceneManager, waitFor idles the looper while a reply from another thread
 * arrives, and serve starts a local HttpServer whose recorded paths and form bodies the assertions
 * check. The state is static and shared between tests, so each test sets what it reads, and
 * tearDown puts back the pay result, the account slots and the tip.
 */
package valneRen.game.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import valneRen.GameLaunch;
import valneRen.SceneManager;
import valneRen.data.TextLoader;
import valneRen.game.LoginScreen;
import valneRen.game.Recharge;
import valneRen.game.StartScreen;
import valneRen.game.TipDialog;
import valneRen.game.comUI.ItemGroups;

/** Login and charge routes: from the game's choice to the account handed on or the order sent. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ChannelRoutesTest {
    /**
     * Null unless the test calls serve; JUnit makes a new instance for each test, so tearDown
     * stops only a server this test started.
     */
    private HttpServer server;

    @Before
    public void launch() {
        GameLaunch.launch();
        // In PAUSED mode, work that launch posts to the main thread runs only here, when the
        // looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        // payResult is static and the paid test sets it to 0, so the unpaid test would otherwise
        // depend on the order the tests run in.
        MiCommplatform.payResult = -18003;
        valneRen.net.Account.clearSlots();
        TipDialog.setTipVisible(false);
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void xiaomiChoiceOnTheStartMenuHandsTheAccountToLogin() throws Exception {
        SceneManager.setScene(2);
        StartScreen.start();
        assertEquals("the menu's three choices", 3, ItemGroups.getItemCount(""));
        // At most ten updates, so a menu that never leaves scene 2 fails the assertions below
        // instead of hanging the test.
        for (int i = 0; i < 10 && SceneManager.getScene() == 2; i++) {
            StartScreen.update();
        }
        // The Xiaomi choice leaves its hand-off as a pending action; until it runs, the scene does
        // not reach 4.
        runPendingAction();
        assertEquals(4, SceneManager.getScene());
        assertEquals(LoginScreen.PAGE_WAIT, LoginScreen.pageState);
        // Without this check, the equality checks below would also pass if every value were an
        // empty string.
        assertNotEquals("", ChargeChannel.chargeCard);
        assertEquals(ChargeChannel.chargeCard, field(LoginScreen.class, "username"));
        assertEquals(ChargeChannel.chargeSerial, field(LoginScreen.class, "session"));
        assertEquals(ChargeChannel.chargeSerial, field(LoginScreen.class, "accountToken"));
    }

    @Test
    public void xiaomiAccountGoesToTheWebLoginInTheWebMode() throws Exception {
        // Status code 1 sends the account to scene 71 and LoginScreen2 instead of scene 4.
        valneRen.game.ScriptManager.setStatusCode((byte) 1);
        ChargeChannel.start();
        runPendingAction();
        assertEquals(71, SceneManager.getScene());
        assertNotEquals("", ChargeChannel.chargeCard);
        assertEquals(ChargeChannel.chargeCard, valneRen.game.LoginScreen2.accountName);
        assertEquals(ChargeChannel.chargeSerial, field(valneRen.game.LoginScreen2.class, "sessionTag"));
    }

    @Test
    public void xiaomiPayAnswersUnpaid() throws Exception {
        assertEquals("", xiaomiPay());
    }

    @Test
    public void xiaomiPayPaidReachesTheSubmittedTip() throws Exception {
        // A pay result of 0 is the paid case, which must leave the submitted tip; the default
        // value leaves no tip at all.
        MiCommplatform.payResult = 0;
        assertEquals("\u8ba2\u5355\u63d0\u4ea4\u6210\u529f\uff01", xiaomiPay());
    }

    @Test
    public void cardChargeSendsItsOrderToTheGatewayAndShowsTheAnswer() throws Exception {
        List<String> asked = serve("0`ok");
        Recharge.channelPassage = new int[] { 2910 };
        Recharge.channelId = new String[] { "29" };
        Recharge.ChargeList_Sel = 0;
        Recharge.rubyUrl = "";
        // Replies use backtick-separated fields: status 0, then the gateway URL, which points back
        // to the local server.
        Recharge.reqRubyUrlResult("0`http://127.0.0.1:" + server.getAddress().getPort());
        ChargePanel.chargeAccount = "SER1";
        ChargePanel.chargePin = "PIN2";
        ChargePanel.startCharge("ord7", "2910");
        TipDialog.setTipVisible(false); // the order-serial wait tip, whose answer this test skips
        runPendingAction();
        waitFor(() -> TipDialog.visible);
        assertEquals(1, asked.size());
        assertTrue(asked.get(0), asked.get(0).startsWith("/asset/charge/vnCharge.action?session="));
        // cardData joins account, PIN, an empty field and the passage with colons, sent as %3A:
        // SER1, PIN2, empty and 2910 give SER1%3APIN2%3A%3A2910.
        assertTrue(asked.get(0), asked.get(0).contains("&order=ord7&") && asked.get(0).endsWith("&cardData=SER1%3APIN2%3A%3A2910"));
        assertTrue(TipDialog.visible);
        assertEquals(TextLoader.getText(1736, "", (String[][]) null), TipDialog.getTipText());
    }

    @Test
    public void cardChargeWithoutAGatewayUrlSendsNothingAndAsksAgain() throws Exception {
        List<String> asked = serve("0`ok");
        // With no charge URL, the route must send nothing, clear rubyUrl to null so it is fetched
        // again, and show the error tip.
        ChargePanel.setChargeUrl("");
        Recharge.rubyUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        ChargePanel.startCharge("ord8", "2910");
        runPendingAction();
        // Half a second of looper time lets the route post its error before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(asked.isEmpty());
        assertEquals(null, Recharge.rubyUrl);
        assertEquals("charge error, please repeat", TipDialog.getTipText());
    }

    @Test
    public void molPassAsksTheGatewayThenOpensThePurchasePage() throws Exception {
        // serve swaps PORT for the real port, so the gateway's reply points back at this same
        // server.
        List<String> asked = serve("0`http://127.0.0.1:PORT");
        String here = "http://127.0.0.1:" + server.getAddress().getPort();
        String base = valneRen.GameConfig.getBaseUrl();
        valneRen.GameConfig.setBaseUrl(here + "/");
        // The base URL is static, so it is put back in finally even if the route throws.
        try {
            Recharge.order = "ord5";
            MolRecharge.setPassInfo(7, "molpass");
            runPendingAction();
        } finally {
            valneRen.GameConfig.setBaseUrl(base);
        }
        org.robolectric.shadows.ShadowApplication app = shadowOf(org.robolectric.RuntimeEnvironment.getApplication());
        waitFor(() -> app.peekNextStartedActivity() != null);
        android.content.Intent opened = app.getNextStartedActivity();
        assertEquals("/system/gateway/access-url.action?identity=com.gbc.ruby.mol", asked.get(0));
        // The second request goes to the URL the first one returned; passCode and passName come
        // from setPassInfo(7, "molpass").
        assertEquals("/mol/charge/purchase.action?&orderId=ord5&passCode=7&passName=molpass", asked.get(1));
        assertEquals(here, opened.getDataString());
    }

    @Test
    public void wechatChargeSendsItsOrderToTheGatewayAndOpensThePayPage() throws Exception {
        // The fourth backtick-separated field is the pay page, which the route opens as an
        // activity.
        List<String> asked = serve("0`a`b`http://127.0.0.1:PORT/pay");
        Recharge.channelPassage = new int[] { 8101 };
        Recharge.ChargeList_Sel = 0;
        Recharge.rubyUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        Recharge.order = "ord6";
        Recharge.chargeNumGold = "3";
        Recharge.productOrder();
        waitFor(() -> !asked.isEmpty());
        // chargeNumGold "3" is sent as amount=30.
        assertTrue(asked.toString(), asked.get(0).startsWith("/asset/charge/g139wechatwft.action?amount=30&order=ord6&"));
        org.robolectric.shadows.ShadowApplication app = shadowOf(org.robolectric.RuntimeEnvironment.getApplication());
        // The page opens during a frame, so each wait step also runs SceneManager.update.
        waitFor(() -> { SceneManager.update(); return app.peekNextStartedActivity() != null; });
        assertEquals(Recharge.rubyUrl + "/pay", app.getNextStartedActivity().getDataString());
        assertTrue(!TipDialog.visible);
    }

    @Test
    public void myCardOrderAsksForItsAuthorisationThenOpensTheCardPage() throws Exception {
        // The auth code is the reply's fourth field.
        List<String> asked = serve("ingameAuth`1`ok`AUTH9");
        String base = valneRen.GameConfig.getBaseUrl();
        valneRen.GameConfig.setBaseUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/");
        try {
            Recharge.channelPassage = new int[] { 3401 };
            Recharge.channelId = new String[] { "34" };
            Recharge.channelDec = new String[] { "" };
            Recharge.channelRes = new String[] { "" };
            Recharge.ChargeList_Sel = 0;
            Recharge.status = 0;
            Recharge.reqRechargeOrderResult("ord3");
            // Replies from the network thread reach MyCardChannel only through dispatchResults, so
            // the wait has to call it.
            waitFor(() -> { valneRen.net.Account.dispatchResults(); return "AUTH9".equals(MyCardChannel.authCode); });
        } finally {
            valneRen.GameConfig.setBaseUrl(base);
        }
        assertTrue(asked.toString(), asked.get(0).startsWith("/asset/charge/mycardapi.action?session="));
        assertTrue(asked.get(0), asked.get(0).contains("&chargeType=ingame&") && asked.get(0).contains("&order=ord3"));
        assertEquals("AUTH9", MyCardChannel.authCode);
        assertEquals(1, Recharge.status);
    }

    @Test
    public void channelPictureKeptForOneModeLeavesTheOtherChannelsSlots() {
        // Two channel modes, 5 and 7. Storing data for 7 must not take away the slot that
        // getResIdx gives for 5.
        Recharge.channelMode = new int[] { 5, 7 };
        Recharge.channelRes = new String[] { "", "" };
        Recharge.modes = null;
        Recharge.resetChannelData();
        Recharge.setChannelData(7, new byte[] { 1 });
        assertNotEquals(-1, Recharge.getResIdx(5)); // the slot that the list's draw reads for channel 5
        assertEquals(1, Recharge.gettChannelData(7).length);
    }

    @Test
    public void cardFaceValueMustBeOneOfTheOperatorsValues() {
        // Each case holds a channel code, a face value and the prefix of the expected message; an
        // empty prefix means checkAndPay accepts the value.
        String[][] cases = { { "2202", "10", "" }, { "2203", "10", "\u8054\u901a" }, { "2203", "200", "" },
                { "2204", "200", "\u7535\u4fe1" }, { "2205", "10", "\u901a\u9053" } };
        for (String[] c : cases) {
            ChargeChannel.channelCode = c[0];
            ChargeChannel.faceValue = Integer.parseInt(c[1]);
            String message = ChargeChannel.checkAndPay();
            // The message is empty exactly when the case expects acceptance. startsWith("") is
            // always true, so the next check only matters for rejected values.
            assertEquals(c[0] + " " + c[1], c[2].isEmpty(), message.isEmpty());
            assertTrue(c[0] + " " + c[1], message.startsWith(c[2]));
        }
    }

    @Test
    public void postSendsChineseFormValuesInUtf8() throws Exception {
        List<String> asked = serve("0`ok");
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/form";
        assertEquals("0`ok", scriptAPI.HttpUtil.httpPost(url, java.util.Collections.singletonMap("name", "\u738b")));
        // serve logs the path, a space, then the form; the single character arrives as its three
        // UTF-8 bytes, percent-encoded.
        assertEquals("/form name=%E7%8E%8B", asked.get(0));
    }

    @Test
    public void clientLoginSendsReservedCharactersEncodedUnderTheirSignature() throws Exception {
        List<String> asked = serve("status=0&u1");
        String url = ClientLogin.LOGIN_URL, base = valneRen.GameConfig.getBaseUrl();
        ClientLogin.LOGIN_URL = "http://127.0.0.1:" + server.getAddress().getPort() + "/clientlogin.php?";
        try {
            // This start step can change the base URL, so the URL is saved and put back in
            // finally.
            valneRen.game.ScriptManager.loadPassportUrl(); // as the start does
            ClientLogin.login("a&b+c", "p w=1");
            waitFor(() -> !asked.isEmpty());
        } finally {
            ClientLogin.LOGIN_URL = url;
            valneRen.GameConfig.setBaseUrl(base);
        }
        java.util.Map<String, String> q = new java.util.HashMap<>();
        for (String pair : asked.get(0).substring(asked.get(0).indexOf('?') + 1).split("&")) {
            // The key is taken before the first '=', and the split with a limit of 2 keeps the '='
            // inside "p w=1" in the value before it is decoded.
            q.put(pair.split("=")[0], java.net.URLDecoder.decode(pair.split("=", 2)[1], "UTF-8"));
        }
        assertEquals("a&b+c", q.get("username"));
        assertEquals("p w=1", q.get("password"));
        // The sign is the lower-case MD5 of username, password and time as sent, so the check uses
        // the decoded values and the time from the same query.
        assertEquals(scriptAPI.api.ScriptUtil.md5("a&b+c" + "p w=1" + q.get("time")).toLowerCase(), q.get("sign"));
    }

    @Test
    public void rubyUrlTimeoutTipIsShownOnce() throws Exception {
        RubyChannelManager.requestChannelUrl(1);
        Field deadline = RubyChannelManager.class.getDeclaredField("requestDeadline");
        deadline.setAccessible(true);
        deadline.setLong(null, System.currentTimeMillis() - 1); // 20 s passed with no answer
        // Both polls return 0; the second must not show the tip again once it has been closed.
        assertEquals(0, RubyChannelManager.pollRequestState());
        assertTrue(TipDialog.visible);
        TipDialog.setTipVisible(false);
        assertEquals(0, RubyChannelManager.pollRequestState());
        assertTrue(!TipDialog.visible);
    }

    @Test
    public void chargeInfoPanelIsAsHighAsTheChannelPictureAndItsText() {
        Recharge.channelRes = new String[] { "" };
        Recharge.channelDec = new String[] { "Pay with a card" };
        Recharge.initChargeInfo(0);
        int descH = TipDialog.getTextHeight("Pay with a card", TipDialog.panelWidth - 25);
        // Height = 48 for the picture, plus the description's height wrapped at panelWidth - 25,
        // plus 5.
        assertEquals(48 + descH + 5, Recharge.info_Infopanle_H);
    }

    @Test
    public void dangleChannelAfterAnotherChannelsGatewayAsksForItsOwn() throws Exception {
        List<String> asked = serve("0`http://127.0.0.1:PORT/dangle");
        String base = valneRen.GameConfig.getBaseUrl();
        valneRen.GameConfig.setBaseUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/");
        try {
            // Rows are separated by newlines and fields by backticks: channel 11 with passage
            // 1101, and channel 32 with passage 321.
            Recharge.reqRechargeListResult("11`1`Box`1101`d`\n32`1`Dangle`321`d`\n`");
            Recharge.rubyUrl = "http://127.0.0.1:1/gamebox"; // fetched for the first channel
            Recharge.chargelist_mainidx = 0;
            // Cursor 1 picks the second row, Dangle, whose gateway must be fetched even though
            // rubyUrl already holds the first channel's.
            valneRen.game.comUI.ListManager.setCursor("rechargelist", 1);
            TipDialog.startPressDelay();
            // The sleep lets the press delay started above run out before runChargeList reads the
            // press.
            Thread.sleep(150);
            Recharge.runChargeList();
            waitFor(() -> { valneRen.net.Account.dispatchResults(); return ChannelPurchase.channelName != null; });
        } finally {
            valneRen.GameConfig.setBaseUrl(base);
        }
        assertEquals("/system/gateway/access-url.action?identity=com.gbc.ruby.dangle", asked.get(0));
        assertEquals("http://127.0.0.1:" + server.getAddress().getPort() + "/dangle", ChannelPurchase.channelName);
    }

    /** The charge list's Xiaomi entry with the server's order, then its pay step; the tip it leaves. */
    private static String xiaomiPay() throws Exception {
        Field notice = TipDialog.class.getDeclaredField("noticeText");
        notice.setAccessible(true);
        // Cleared first, so the value returned below is only what this pay step leaves; empty
        // means no tip was set.
        notice.set(null, "");
        Recharge.channelPassage = new int[] { 2201 };
        Recharge.ChargeList_Sel = 0;
        Recharge.order = "ord42";
        Recharge.chargeNumGold = "10";
        Recharge.productOrder();
        // The SDK's pay callback is posted to the main thread and runs only when the looper is
        // idled.
        shadowOf(Looper.getMainLooper()).idle();
        return (String) notice.get(null);
    }

    /** A gateway on this machine that answers each request with the reply (PORT: its port) and keeps its path and form. */
    private List<String> serve(String reply) throws Exception {
        // The handler adds entries on the server's thread while the test reads them, hence a
        // copy-on-write list.
        List<String> asked = new CopyOnWriteArrayList<>();
        // Port 0 lets the system pick a free port, which tests read back with
        // getAddress().getPort().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String form = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            asked.add(ex.getRequestURI() + (form.isEmpty() ? "" : " " + form));
            // The port is filled in for each reply, so a reply that holds PORT names this server.
            byte[] body = reply.replace("PORT", "" + server.getAddress().getPort()).getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        return asked;
    }

    /** Runs the main looper, as frames would, until the answer of a request on another thread has come. */
    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Returns after five seconds even if the condition is still false; callers check the
        // outcome with their own assertions.
        for (long end = System.currentTimeMillis() + 5000; !done.getAsBoolean() && System.currentTimeMillis() < end;) {
            // Advances the paused looper's clock, so posted and delayed tasks run as they would on
            // a frame.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            Thread.sleep(10);
        }
    }

    /** What SceneManager.update does at a frame's end with the work an SDK or channel left. */
    private static void runPendingAction() throws Exception {
        Field pending = SceneManager.class.getDeclaredField("pendingAction");
        pending.setAccessible(true);
        int action = pending.getInt(null);
        // Cleared before runAction runs, so an action that runAction leaves for the next frame is
        // not wiped out afterwards.
        pending.setInt(null, 0);
        Method run = SceneManager.class.getDeclaredMethod("runAction", int.class);
        run.setAccessible(true);
        run.invoke(null, action);
    }

    private static String field(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        // get(null) reads a static field; the fields named by the tests are Strings.
        return (String) f.get(null);
    }
}
