// Stand-in for the unserved me.crosswall.lib:coverflow library: the frame around a cover-flow ViewPager.
package me.crosswall.lib.coverflow.core;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

/**
 * A FrameLayout around one ViewPager child that is narrower than the frame, so the pages beside
 * the current one show. Touches beside the pager are handed to it, and a tap on any page is
 * reported to the PageItemClickListener with that page's adapter position.
 */
public class PagerContainer extends FrameLayout {
    private ViewPager pager;
    private PageItemClickListener pageItemClickListener;
    private final int touchSlop;
    private float downX, downY;

    public PagerContainer(Context context) {
        this(context, null);
    }

    public PagerContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // The side pages lie outside the pager's bounds and must still be drawn.
        setClipChildren(false);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount() && pager == null; i++) {
            if (getChildAt(i) instanceof ViewPager) {
                pager = (ViewPager) getChildAt(i);
            }
        }
        if (pager == null) {
            throw new IllegalStateException("PagerContainer must hold a ViewPager");
        }
        pager.setClipChildren(false);
    }

    public ViewPager getViewPager() {
        return pager;
    }

    /** With overlap on, neighbouring pages may draw over each other and outside the pager. */
    public void setOverlapEnabled(boolean overlapEnabled) {
        setClipChildren(!overlapEnabled);
        pager.setClipChildren(!overlapEnabled);
        pager.setClipToPadding(!overlapEnabled);
    }

    public void setPageItemClickListener(PageItemClickListener pageItemClickListener) {
        this.pageItemClickListener = pageItemClickListener;
    }

    /** Watches every touch for a tap, whichever view goes on to handle it. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP && pageItemClickListener != null
                && Math.abs(ev.getX() - downX) < touchSlop && Math.abs(ev.getY() - downY) < touchSlop) {
            reportTap(ev.getX(), ev.getY());
        }
        return super.dispatchTouchEvent(ev);
    }

    /** Touches that no child took (those beside the pager) move the pager. */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        MotionEvent shifted = MotionEvent.obtain(ev);
        shifted.offsetLocation(-pager.getLeft(), -pager.getTop());
        boolean handled = pager.dispatchTouchEvent(shifted);
        shifted.recycle();
        return handled;
    }

    /**
     * Pages are laid out one page width plus the page margin apart, and the current page starts
     * at the pager's scroll position, so a page's left edge gives its adapter position.
     */
    private void reportTap(float x, float y) {
        int step = pager.getWidth() - pager.getPaddingLeft() - pager.getPaddingRight()
                + pager.getPageMargin();
        Rect hit = new Rect();
        for (int i = pager.getChildCount() - 1; i >= 0 && step > 0; i--) {
            View page = pager.getChildAt(i);
            page.getHitRect(hit);
            hit.offset(pager.getLeft() - pager.getScrollX(), pager.getTop() - pager.getScrollY());
            if (page.getVisibility() == VISIBLE && hit.contains((int) x, (int) y)) {
                int position = pager.getCurrentItem() + Math.round(
                        (page.getLeft() - pager.getPaddingLeft() - pager.getScrollX()) / (float) step);
                pageItemClickListener.onItemClick(page, position);
                return;
            }
        }
    }
}
