package com.pelvivik.androidinfo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView that grows to the height of all its rows instead of scrolling.
 */
public class NonScrollListView extends ListView {

    public NonScrollListView(Context context) {
        super(context);
    }

    public NonScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NonScrollListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The two leftmost bits in the height measure spec have
        // a special meaning, hence we can't use them to describe height.
        int heightSpec = MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);

        // Integer.MAX_VALUE >> 2 is 536870911, which fits the 30 size bits. AT_MOST lets ListView
        // measure every child.
        super.onMeasure(widthMeasureSpec, heightSpec);
        // Pins the layout height to the full measured height.
        getLayoutParams().height = getMeasuredHeight();
    }
}
