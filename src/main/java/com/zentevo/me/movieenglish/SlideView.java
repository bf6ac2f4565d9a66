/*
 * Builds a horizontal row of a full-width content frame followed by a fixed-width red delete
 * holder, so the holder lies past the right edge until the row scrolls. While the finger moves the
 * scroll follows it directly, clamped to 0 through holderWidth; on release a Scroller settles it,
 * its frames applied in computeScroll. A listener, when set, hears when a drag starts and whether
 * the row settled open or closed.
 */
package com.zentevo.me.movieenglish;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

/**
 * A list row whose content slides left to show the delete holder (id holder) beside it. ListViewCompat hands it the
 * touches that start on it.
 */
public class SlideView extends LinearLayout {

    public interface OnSlideListener {
        int SLIDE_STATUS_OFF = 0;
        int SLIDE_STATUS_START_SCROLL = 1;
        int SLIDE_STATUS_ON = 2;

        void onSlide(View view, int status);
    }

    private final FrameLayout content;
    private final int holderWidth;
    private final Scroller scroller;
    private OnSlideListener onSlideListener;
    private int lastX;

    public SlideView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        scroller = new Scroller(context);
        // Holder width in pixels, fixed at construction; it is also the furthest the row can
        // scroll.
        holderWidth = Utils.dip2px(context, 100);

        content = new FrameLayout(context);
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        LinearLayout holder = new LinearLayout(context);
        holder.setId(R.id.holder);
        holder.setGravity(Gravity.CENTER);
        holder.setBackgroundColor(0xFFC62828);
        TextView delete = new TextView(context);
        delete.setText("删除");
        delete.setTextColor(Color.WHITE);
        holder.addView(delete);
        addView(holder, new LayoutParams(holderWidth, LayoutParams.MATCH_PARENT));
    }

    public void setContentView(View view) {
        content.addView(view);
    }

    public void setOnSlideListener(OnSlideListener onSlideListener) {
        this.onSlideListener = onSlideListener;
    }

    /**
     * Slides the row closed.
     */
    public void shrink() {
        if (getScrollX() != 0) {
            smoothScrollTo(0);
        }
    }

    /**
     * Closes the row at once.
     */
    public void quickShrink() {
        // Aborting first keeps a running settle from moving the row again on the next frame.
        scroller.abortAnimation();
        scrollTo(0, 0);
    }

    /**
     * Moves the row with the finger; on release it opens fully when more than half of the holder shows, else it
     * closes.
     */
    public void onRequireTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Stops any settle in progress, so the drag starts from where the row is now.
                scroller.abortAnimation();
                lastX = x;
                notifySlide(OnSlideListener.SLIDE_STATUS_START_SCROLL);
                break;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger left grows the scroll; e.g. holder 300px, scroll 100, finger
                // from 500 to 420 gives min(300, 180) = 180, and the result never drops below 0 or
                // passes the holder.
                scrollTo(Math.max(0, Math.min(holderWidth, getScrollX() + lastX - x)), 0);
                lastX = x;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // With a 300px holder a scroll of 151 opens, while exactly 150 closes.
                boolean open = getScrollX() > holderWidth / 2;
                smoothScrollTo(open ? holderWidth : 0);
                notifySlide(open ? OnSlideListener.SLIDE_STATUS_ON : OnSlideListener.SLIDE_STATUS_OFF);
                break;
        }
    }

    private void notifySlide(int status) {
        if (onSlideListener != null) {
            onSlideListener.onSlide(this, status);
        }
    }

    private void smoothScrollTo(int x) {
        // Takes 3 ms per pixel travelled, so closing from 300px lasts 900 ms.
        scroller.startScroll(getScrollX(), 0, x - getScrollX(), 0, Math.abs(x - getScrollX()) * 3);
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            // Asks for another frame until the Scroller reports it has finished.
            postInvalidate();
        }
    }
}
