/*
 * A horizontal scroller for the platform list; only the constructor taking layout attributes is
 * declared.
 */
package com.dortelio.venus.core.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * 平台列表的横向滚动容器
 */
public class MyScrollView extends HorizontalScrollView {
	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 回到列表开头 */
	public void init() {
		// scrollTo jumps at once, without the animation of smoothScrollTo.
		scrollTo(0, 0);
	}
}
