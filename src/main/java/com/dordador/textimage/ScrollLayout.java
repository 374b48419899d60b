/*
 * Lays its children side by side, one page width each, and moves between them by scrolling the
 * container itself. Touches are intercepted only once a horizontal drag is recognised, so taps
 * still reach the pages. A drag scrolls live, and on release the layout snaps to a page using a
 * Scroller that computeScroll advances frame by frame. currentPage is the state that layout,
 * snapping and the page listener all rely on.
 */
package com.dordador.textimage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 主界面的分页容器：子控件并排，每页一个屏幕宽。横向拖动或快速滑动切换到前一页或后一页并对齐，
 * 点击仍交给子控件处理。
 */
public class ScrollLayout extends ViewGroup {
	/**
	 * Fling speed threshold in pixels per second, compared with the velocity computed over 1000
	 * ms.
	 */
	private static final int SNAP_VELOCITY = 600;
	private final Scroller scroller;
	private final int touchSlop;
	private VelocityTracker velocityTracker;
	private OnPageSelectedListener pageListener;
	private int currentPage = 0;
	private float downX;
	private float downY;
	private float lastMotionX;
	private boolean dragging = false;

	public ScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setPageListener(OnPageSelectedListener listener) {
		this.pageListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int left = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(left, 0, left + width, child.getMeasuredHeight());
			left += width;
		}
		// After a size change, scroll back to the current page at the new width so the page stays
		// aligned.
		if (changed) {
			scrollTo(currentPage * width, 0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastMotionX = ev.getX();
			downY = ev.getY();
			// A touch during a snap animation is taken over at once, so the user can catch a
			// moving page.
			dragging = !scroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(ev.getX() - downX);
			// A drag starts only beyond the touch slop and when it is more horizontal than
			// vertical, so vertical scrolling and taps stay with the child.
			if (dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
				dragging = true;
			}
			break;
		default:
			dragging = false;
			break;
		}
		if (dragging) {
			trackMovement(ev);
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		trackMovement(ev);
		float x = ev.getX();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!scroller.isFinished()) {
				scroller.abortAnimation();
			}
			lastMotionX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			scrollBy((int) (lastMotionX - x), 0);
			lastMotionX = x;
			break;
		case MotionEvent.ACTION_UP:
			velocityTracker.computeCurrentVelocity(1000);
			float velocityX = velocityTracker.getXVelocity();
			// Positive velocity means the finger moved right, which reveals the previous page; for
			// example, a swipe of 576 px in 0.1 s gives about -5760 px/s and moves one page
			// forward.
			if (velocityX > SNAP_VELOCITY && currentPage > 0) {
				snapToPage(currentPage - 1);
			} else if (velocityX < -SNAP_VELOCITY && currentPage < getChildCount() - 1) {
				snapToPage(currentPage + 1);
			} else {
				// Otherwise round to the nearest page: with width 720, scrollX 1000 gives
				// (1000+360)/720 = 1 and scrollX 1100 gives 2.
				snapToPage((getScrollX() + getWidth() / 2) / getWidth());
			}
			endDrag();
			break;
		case MotionEvent.ACTION_CANCEL:
			snapToPage((getScrollX() + getWidth() / 2) / getWidth());
			endDrag();
			break;
		}
		return true;
	}

	private void trackMovement(MotionEvent ev) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
	}

	private void endDrag() {
		dragging = false;
		velocityTracker.recycle();
		velocityTracker = null;
	}

	/** 滚动到指定页，页面变化时通知监听器 */
	private void snapToPage(int page) {
		// Clamps to the valid pages; the animation lasts one millisecond per pixel of distance.
		page = Math.max(0, Math.min(page, getChildCount() - 1));
		int dx = page * getWidth() - getScrollX();
		scroller.startScroll(getScrollX(), 0, dx, 0, Math.abs(dx));
		invalidate();
		if (page != currentPage) {
			currentPage = page;
			if (pageListener != null) {
				pageListener.onPageSelected(page);
			}
		}
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
	}
}
