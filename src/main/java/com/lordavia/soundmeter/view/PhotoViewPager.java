/*
 * Only the two-argument constructor is provided, which is the one used when the view is inflated
 * from layout XML.
 */
package com.lordavia.soundmeter.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/** The photo viewer's pager, declared in activity_photo_or_video: one PhotoView a page. */
public class PhotoViewPager extends ViewPager {
    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
