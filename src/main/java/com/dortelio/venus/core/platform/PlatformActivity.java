/*
 * The share menu screen that VenusSDK.share starts. It reads ShareParams from the intent and
 * builds one tile for each enabled platform from ConfigManager.getPlatforms. Each tile's ImageView
 * id is set to the platform's index in the platforms list, and the click listener uses that id to
 * get the name back. A click creates the Platform through PlatformFactory, initialises it with
 * VenusSDK's activity and calls doShare. The back key and the cancel button call
 * ShareOperator.doCancel and then finish. The static context lets a new instance finish an older
 * one still open.
 */
package com.dortelio.venus.core.platform;

import android.annotation.SuppressLint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortelio.venus.core.VenusSDK;
import com.dortelio.venus.core.config.ConfigManager;
import com.dortelio.venus.core.params.ShareParams;
import com.dortelio.venus.core.support.ShareOperator;
import com.dortelio.venus.core.ui.BaseActivity;
import com.dortelio.venus.core.ui.MyScrollView;
import com.dortelio.venus.core.utils.LogUtil;
import com.dortelio.venus.core.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlatformActivity extends BaseActivity {
    /**
     * Display labels keyed by the lowercased config name.
     */
    private Map<String, String> platformNames;
    private LinearLayout mContainer = null;

    /**
     * 取消按钮
     */
    private Button cancelBtn;

    /**
     * 要分享的对象数据
     */
    private ShareParams params;

    /**
     * Static and set in onCreate; the cancel button finishes whatever instance this points to.
     */
    public static PlatformActivity context;

    /**
     * Its order defines the tile ids, so it must not change after initUI while tiles are
     * clickable.
     */
    private List<String> platforms = new ArrayList<String>();

    @SuppressLint("DefaultLocale")
    private View constructPlatform(String platformName) {
        // Each tile is one sixth of screen width and full screen height: on a 1080 px wide screen
        // a tile is 180 px, so seven or more platforms overflow the row, which sits inside a
        // MyScrollView.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(getWinWidth() / 6, getWinHeight());
        // Resources are found by name with getIdentifier, which returns 0 when the name is
        // missing.
        View platformView = getLayoutInflater().inflate(
                getResources().getIdentifier("venus_platform_item", "layout", getPackageName()), null);
        platformView.setLayoutParams(layoutParams);

        ImageView imageView = (ImageView) platformView.findViewById(getResources().getIdentifier("logo_platform", "id",
                getPackageName()));
        // Replaces the layout id with the list index, for example 2 for the third platform.
        imageView.setId(platforms.indexOf(platformName));

        // For example "SinaWeibo" looks up venus_logo_sinaweibo; if that is absent the result is 0
        // and the layout's own image stays.
        int logoId = getResources().getIdentifier("venus_logo_" + platformName.toLowerCase(), "drawable",
                getPackageName());
        if (logoId > 0) {
            imageView.setImageDrawable((BitmapDrawable) getResources().getDrawable(logoId));
        }
        imageView.setOnClickListener(new PlatformClickListener());

        TextView platformNameText = (TextView) platformView.findViewById(getResources().getIdentifier("platform_name",
                "id", getPackageName()));
        // For example "WechatMoments" becomes "wechatmoments" for the label lookup; a name missing
        // from platformNames gets null text.
        platformNameText.setText(platformNames.get(platformName.toLowerCase()));

        return platformView;
    }

    public static PlatformActivity getContext() {
        return context;
    }

    private int getWinHeight() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    private int getWinWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    private void initUI() {
        mContainer = (LinearLayout) findViewById(getResources().getIdentifier("share_platforms", "id", getPackageName()));

        // 从配置文件中读出已启用的平台列表
        platforms = ConfigManager.getPlatforms();

        for (String platfrom : platforms) {
            mContainer.addView(constructPlatform(platfrom));
        }

        cancelBtn = (Button) findViewById(getResources().getIdentifier("share_cancel_btn", "id", getPackageName()));
        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ShareOperator.doCancel();
                // Ends this screen after telling ShareOperator the share was cancelled.
                context.finish();
            }

        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutInflater().inflate(
                getResources().getIdentifier("venus_platform", "layout", getPackageName()), null));

        // Closes an earlier menu still open, so one stays live.
        if (context != null && !context.isFinishing()) {
            context.finish();
        }

        // Assigned only after the old instance was finished, so that check sees the previous
        // screen.
        context = this;
        // 获取传递过来的分享内容及分享类型
        params = (ShareParams) getIntent().getSerializableExtra("ShareParams");

        // 平台的显示名称
        platformNames = new HashMap<String, String>();
        // Keys are the lowercase form of the config element names, matching the lookup in
        // constructPlatform.
        platformNames.put("g139", "139G");
        platformNames.put("qq", "QQ");
        platformNames.put("tencentweibo", "腾讯微博");
        platformNames.put("qzone", "QQ空间");
        platformNames.put("wechat", "微信好友");
        platformNames.put("wechatmoments", "微信朋友圈");
        platformNames.put("sinaweibo", "新浪微博");
        platformNames.put("renren", "人人网");
        platformNames.put("kaixin", "开心网");
        platformNames.put("shortmessage", "短信");
        platformNames.put("email", "邮件");

        // Must come after platformNames is filled, because constructPlatform reads it for every
        // tile.
        initUI();

    }

    @Override
    protected void onDestroy() {
        LogUtil.info("PlatformActivity", "onDestroy()");
        super.onDestroy();
        // Runs on every destroy, whether the user cancelled or a share was chosen.
        ShareOperator.unregisterReceiver();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;

        // Back cancels and finishes; returning false leaves the event marked as not consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ShareOperator.doCancel();
            this.finish();
            result = false;
        } else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

    /**
     * Assumes mContainer's parent is a MyScrollView; the cast fails otherwise. init runs on every
     * resume.
     */
    @Override
    protected void onResume() {
        ((MyScrollView) mContainer.getParent()).init();
        // 隐藏提示框
        ToastUtil.hide(this);
        super.onResume();
    }

    /**
     * <p>
     * Title: PlatformClickListener
     * </p>
     * <p>
     * Description: 点击平台后的执行动作
     * </p>
     */
    private class PlatformClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The view id is the index set in constructPlatform, so this maps the tapped tile back
            // to its name.
            String platformName = PlatformActivity.this.platforms.get(v.getId());
            Platform platform = PlatformFactory.create(platformName);
            // Names with no PlatformFactory mapping, or whose class failed to load, give null; the
            // click is logged and ignored.
            if (platform == null) {
                LogUtil.info("PlatformActivity", "No platform available for " + platformName);
                return;
            }
            // Initialised with the activity held by VenusSDK, not this menu activity.
            platform.initPlatform(VenusSDK.getContext());
            platform.doShare(params);
        }

    }
}
