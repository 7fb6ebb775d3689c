/*
 * A ViewPager with only the constructor used when inflating from XML; it adds no behaviour.
 */
package com.cyronor.mtm.view.customview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

public class ClickableViewPager extends ViewPager {

    public ClickableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
