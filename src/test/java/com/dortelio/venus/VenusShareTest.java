/*
 * Runs the share SDK's menu flow under Robolectric. Each test shares through VenusSDK, builds the
 * next activity the host started as the platform menu, and clicks a row by its label. A single
 * callback records each outcome as a string in results, so assertions compare the whole outcome
 * list. ShadowLog is read back by tag to check what text reached a platform's handler.
 */
package com.dortelio.venus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dortelio.venus.core.VenusSDK;
import com.dortelio.venus.core.params.ShareParams;
import com.dortelio.venus.core.platform.PlatformActivity;
import com.dortelio.venus.core.support.ShareResultCallback;
import com.dortelio.venus.wxapi.WXEntryActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import scriptAPI.extAPI.ShareHelper;

@RunWith(RobolectricTestRunner.class)
public class VenusShareTest {
	/**
	 * The share text, which the tests also look for in the platform logs.
	 */
	private static final String TEXT = "攻城成功";
	private Activity host;
	private String image;
	/**
	 * Holds one entry per callback call, so an assertion checks both the count and the order of
	 * reports.
	 */
	private final List<String> results = new ArrayList<String>();
	private final ShareResultCallback callback = new ShareResultCallback() {
		public void onSuccess() {
			results.add("success");
		}

		public void onFail(String message) {
			results.add("fail " + message);
		}

		public void onCancel() {
			results.add("cancel");
		}
	};

	@Before
	public void setUp() throws Exception {
		// Each test gets a fresh host activity, and the SDK is configured with it before any share
		// call.
		host = Robolectric.buildActivity(Activity.class).setup().get();
		VenusSDK.cfgSDK(host);
		File file = new File(host.getCacheDir(), "share.png");
		FileOutputStream out = new FileOutputStream(file);
		// Writes a real 8x8 PNG into the cache so the shared image path points at an existing
		// file.
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		image = file.getPath();
	}

	/**
	 * The four-argument share registers the callback and makes the host start the menu. That
	 * intent is then turned into a running PlatformActivity.
	 */
	private PlatformActivity openMenu() {
		VenusSDK.share("http://www.share.example/game", TEXT, image, callback);
		Intent menu = shadowOf(host).getNextStartedActivity();
		return Robolectric.buildActivity(PlatformActivity.class, menu).setup().get();
	}

	private ViewGroup platformList(Activity menu) {
		// The list view's id is looked up by its resource name at run time.
		return (ViewGroup) menu.findViewById(menu.getResources().getIdentifier("share_platforms", "id", menu.getPackageName()));
	}

	private static String label(ViewGroup item) {
		// Each menu row holds a clickable view at child 0 and its TextView label at child 1.
		return ((TextView) item.getChildAt(1)).getText().toString();
	}

	private void tap(PlatformActivity menu, String name) {
		ViewGroup list = platformList(menu);
		for (int i = 0; i < list.getChildCount(); i++) {
			ViewGroup item = (ViewGroup) list.getChildAt(i);
			if (name.equals(label(item))) {
				item.getChildAt(0).performClick();
				// Idling the main looper runs work the click posted, so the callback has fired
				// before the assertions.
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		// A missing label fails the test instead of letting it pass without a click.
		fail("no " + name + " in the menu");
	}

	/**
	 * Joins every message logged under the tag, one per line.
	 */
	private static String logOf(String tag) {
		StringBuilder sb = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			sb.append(item.msg).append('\n');
		}
		return sb.toString();
	}

	@Test
	public void sharesToQqFromTheMenu() {
		tap(openMenu(), "QQ");

		// The log is the assertion message, so a failure shows what was actually sent.
		assertTrue(logOf("Tencent"), logOf("Tencent").contains("summary=" + TEXT));
		assertEquals(Arrays.asList("success"), results);
	}

	@Test
	public void sharesToWechatFromTheMenuAndHearsTheAnswerInWXEntryActivity() {
		tap(openMenu(), "微信好友");
		// The WeChat path starts WXEntryActivity on the host, and nothing is reported until that
		// activity handles the answer.
		Intent answer = shadowOf(host).getNextStartedActivity();
		assertEquals(host.getPackageName() + ".wxapi.WXEntryActivity", answer.getComponent().getClassName());
		assertTrue(results.isEmpty());

		// The intent is copied and given an explicit class so Robolectric can build that activity
		// from it.
		Robolectric.buildActivity(WXEntryActivity.class, new Intent(answer).setClass(host, WXEntryActivity.class)).setup();

		assertTrue(logOf("WXAPI"), logOf("WXAPI").contains("scene=0 title=" + TEXT));
		assertEquals(Arrays.asList("success"), results);
	}

	@Test
	public void wechatAnsweringSendFailedReportsAFailureAndClosesWXEntryActivity() {
		// openMenu is called only to register the callback. The error answer is then built by
		// hand.
		openMenu();
		// -3 is WeChat's ERR_SENT_FAILED
		Intent answer = new Intent(host, WXEntryActivity.class).putExtra("errCode", -3);
		WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get();

		assertEquals(Arrays.asList("fail 分享失败！"), results);
		assertTrue(entry.isFinishing());
	}

	@Test
	public void refusesABlankTextWithItsToast() {
		// The three-argument share passes no callback. Blank text is refused with a toast, and no
		// menu is started.
		VenusSDK.share("http://www.share.example/game", " ", image);

		assertEquals("分享内容为空", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(host).getNextStartedActivity());
	}

	@Test
	public void menuListsTheEnabledPlatformsInOrderAndCancels() {
		PlatformActivity menu = openMenu();
		ViewGroup list = platformList(menu);
		List<String> labels = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			labels.add(label((ViewGroup) list.getChildAt(i)));
		}
		// Expects the enabled platforms in exactly this order.
		assertEquals(Arrays.asList("新浪微博", "腾讯微博", "QQ空间", "QQ", "微信好友", "微信朋友圈", "人人网"), labels);

		// The cancel button reports a cancel and finishes the menu.
		menu.findViewById(menu.getResources().getIdentifier("share_cancel_btn", "id", menu.getPackageName())).performClick();
		assertEquals(Arrays.asList("cancel"), results);
		assertTrue(menu.isFinishing());
	}

	@Test
	public void gameShareSetsUpTheSdkAndOpensTheMenuWithLinkTextAndIcon() {
		// Clearing the context shows that ShareHelper is what sets it, from ShareHelper.activity.
		VenusSDK.setContext(null);
		ShareHelper.activity = host;
		ShareHelper.setShareContent("share_c.png", TEXT, "http://www.share.example/game");

		assertEquals(host, VenusSDK.getContext());
		// The menu intent carries the parameters as a serializable "ShareParams" extra. The image
		// name is passed as given.
		ShareParams params = (ShareParams) shadowOf(host).getNextStartedActivity().getSerializableExtra("ShareParams");
		assertEquals("http://www.share.example/game", params.getWebpageUrl());
		assertEquals(TEXT, params.getText());
		assertEquals("share_c.png", params.getImagePath());
	}
}
