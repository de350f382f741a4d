/*
 * Plain ViewPager subclass with the code and layout-inflation constructors and no added behaviour.
 */
package com.valnorix.cplusschool.widget.viewPager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class SuperViewPager extends ViewPager {

	public SuperViewPager(Context context) {
		super(context);
	}

	public SuperViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
