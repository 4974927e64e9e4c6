package com.dortelio.venus.sinaWeibo;

import android.app.Activity;
import android.os.Bundle;

import com.dortelio.venus.core.params.ShareParams;

/**
 * Shares without the Weibo client: the text and image of the "ShareParams" extra go to the Weibo
 * API, after authorization when no valid token is kept.
 */
public class SinaWeiboShareActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ShareParams params = (ShareParams) getIntent().getSerializableExtra("ShareParams");
		new SinaWeiboNoClientShare().doShare(params.getText(), params.getImagePath());
		finish();
	}
}
