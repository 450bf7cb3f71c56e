/*
 * Adds nothing to ViewPager: both constructors pass straight through, and the second lets the
 * layout inflater build it from XML attributes.
 */
package com.jallabex.seamregram;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The post's pager in activity_edit.
 */
public class ViewPagerCustom extends ViewPager {

    public ViewPagerCustom(Context context) {
        super(context);
    }

    public ViewPagerCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
