package com.zentevo.me.movieenglish;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * A list of WordItem rows that slide: each touch that starts on a row is handed to that row's SlideView as well.
 */
public class ListViewCompat extends ListView {

    private SlideView focusedItemView;

    public ListViewCompat(Context context) {
        super(context);
    }

    public ListViewCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListViewCompat(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            int position = pointToPosition((int) event.getX(), (int) event.getY());
            focusedItemView = position == INVALID_POSITION ? null : ((WordItem) getItemAtPosition(position)).getSlideView();
        }
        if (focusedItemView != null) {
            focusedItemView.onRequireTouchEvent(event);
        }
        return super.dispatchTouchEvent(event);
    }
}
