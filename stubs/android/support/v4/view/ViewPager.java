// Stand-in for the Android support library's ViewPager: shows one page of a FragmentPagerAdapter at
// a time, moves one page on a horizontal swipe, and keeps views only for the current page and its
// neighbours (the real pager's default offscreen limit of 1). A swipe that starts over a child that
// can still scroll that way is left to the child.
package android.support.v4.view;

import android.content.Context;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ViewPager extends ViewGroup {
    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    // Values handed to onPageScrollStateChanged.
    private static final int STATE_IDLE = 0;
    private static final int STATE_DRAGGING = 1;

    private FragmentPagerAdapter adapter;
    private int current;
    // Page views that exist, by position (a view may be null if the fragment gave none).
    private final Map<Integer, View> pages = new TreeMap<>();
    private final List<OnPageChangeListener> listeners = new ArrayList<>();
    private final int touchSlop;
    private float downX, downY;
    private boolean dragging;
    // The gesture is left to a child under its start that scrolls horizontally.
    private boolean childScrolls;

    public ViewPager(Context context) {
        this(context, null);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** Shows page 0 of the adapter, with views for it and its neighbour. */
    public void setAdapter(FragmentPagerAdapter adapter) {
        if (this.adapter != null) {
            for (Integer position : new ArrayList<>(pages.keySet())) {
                dropPage(position);
            }
        }
        this.adapter = adapter;
        current = 0;
        populate();
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        listeners.add(listener);
    }

    /** Goes to the page (kept within the adapter's range); nothing happens if it is already shown. */
    public void setCurrentItem(int item) {
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }
        item = Math.max(0, Math.min(item, adapter.getCount() - 1));
        if (item == current) {
            return;
        }
        current = item;
        populate();
        for (OnPageChangeListener listener : new ArrayList<>(listeners)) {
            listener.onPageSelected(current);
            listener.onPageScrolled(current, 0f, 0);
        }
    }

    /** Drops views of pages more than one away, then builds missing views within one. */
    private void populate() {
        int count = adapter == null ? 0 : adapter.getCount();
        for (Integer position : new ArrayList<>(pages.keySet())) {
            if (Math.abs(position - current) > 1 || position >= count) {
                dropPage(position);
            }
        }
        for (int position = current - 1; position <= current + 1; position++) {
            if (position >= 0 && position < count && !pages.containsKey(position)) {
                View view = adapter.createPageView(this, position);
                pages.put(position, view);
                if (view != null) {
                    addView(view);
                }
            }
        }
        for (Map.Entry<Integer, View> page : pages.entrySet()) {
            if (page.getValue() != null) {
                // Unlike the library, which lays pages side by side and scrolls between them, this
                // stub stacks them in one place and hides all but the current one.
                page.getValue().setVisibility(page.getKey() == current ? VISIBLE : INVISIBLE);
            }
        }
    }

    private void dropPage(int position) {
        View view = pages.remove(position);
        adapter.destroyPageView(this, position);
        if (view != null) {
            removeView(view);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
        int childWidth = Math.max(0, width - getPaddingLeft() - getPaddingRight());
        int childHeight = Math.max(0, height - getPaddingTop() - getPaddingBottom());
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(getPaddingLeft(), getPaddingTop(),
                    getPaddingLeft() + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
        }
    }

    /** Takes the gesture from a child once it is a horizontal drag. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (adapter == null || adapter.getCount() == 0) {
            return false;
        }
        track(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        return dragging;
    }

    /** On release, a drag of more than a quarter of the width goes one page that way. */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (adapter == null || adapter.getCount() == 0) {
            return false;
        }
        track(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    float dx = ev.getX() - downX;
                    // The library decides by fling speed or by the drag passing about six tenths
                    // of a page; this stub only compares the distance with a quarter of the width,
                    // e.g. 180 px on a 720 px pager.
                    int threshold = Math.max(touchSlop, getWidth() / 4);
                    if (dx < -threshold) {
                        setCurrentItem(current + 1);
                    } else if (dx > threshold) {
                        setCurrentItem(current - 1);
                    }
                    endDrag();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    endDrag();
                }
                break;
        }
        return true;
    }

    /** Notes where a gesture starts, and whether its moves have made it a horizontal drag. */
    private void track(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                childScrolls = false;
                break;
            case MotionEvent.ACTION_MOVE:
                checkStartDrag(ev);
                break;
        }
    }

    private void checkStartDrag(MotionEvent ev) {
        if (dragging || childScrolls) {
            return;
        }
        float dx = Math.abs(ev.getX() - downX);
        float dy = Math.abs(ev.getY() - downY);
        if (dx > touchSlop && dx > dy) {
            // A drag to the left shows what lies to the right, direction 1.
            childScrolls = childCanScroll(this, ev.getX() < downX ? 1 : -1, downX, downY);
            if (childScrolls) {
                return;
            }
            dragging = true;
            ViewParent parent = getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
            for (OnPageChangeListener listener : new ArrayList<>(listeners)) {
                listener.onPageScrollStateChanged(STATE_DRAGGING);
            }
        }
    }

    /** Whether a shown descendant of group under (x, y), in group's coordinates, can scroll horizontally that way. */
    private static boolean childCanScroll(ViewGroup group, int direction, float x, float y) {
        for (int i = group.getChildCount() - 1; i >= 0; i--) {
            View child = group.getChildAt(i);
            float childX = x + group.getScrollX() - child.getLeft();
            float childY = y + group.getScrollY() - child.getTop();
            if (child.getVisibility() == VISIBLE && childX >= 0 && childX < child.getWidth()
                    && childY >= 0 && childY < child.getHeight()
                    && (child.canScrollHorizontally(direction) || child instanceof ViewGroup
                            && childCanScroll((ViewGroup) child, direction, childX, childY))) {
                return true;
            }
        }
        return false;
    }

    /**
     * The library reports STATE_SETTLING (2) while the page moves into place, before IDLE; this
     * stub goes straight from dragging to idle.
     */
    private void endDrag() {
        dragging = false;
        for (OnPageChangeListener listener : new ArrayList<>(listeners)) {
            listener.onPageScrollStateChanged(STATE_IDLE);
        }
    }
}
