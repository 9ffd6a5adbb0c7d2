package com.fenbemex.widgets;

import android.content.Context;
import android.view.ViewGroup;

public class MiViewPager extends ViewGroup {
	public MiViewPager(Context context) {
		super(context);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
	}
}
