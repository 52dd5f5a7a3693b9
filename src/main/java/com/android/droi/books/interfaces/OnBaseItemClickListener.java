/*
 * Watches touches on a RecyclerView without consuming them and turns single taps into item or
 * child click callbacks. A lazily built GestureDetector receives every intercepted event. On
 * tap-up it finds the row under the finger, then searches that row's view tree for a visible child
 * with its own click listener. A hit goes to onItemChildClick, and a miss goes to onItemClick
 * unless the row has its own listener.
 */
package com.android.droi.books.interfaces;

import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.android.droi.books.base.BaseQuickAdapter;

/**
 * Item touch listener for a RecyclerView holding a {@link BaseQuickAdapter}: a tap on a row that
 * has no click listener of its own is reported to {@link #onItemClick}; a tap on a clickable child
 * inside a row to {@link #onItemChildClick}.
 */
public abstract class OnBaseItemClickListener implements RecyclerView.OnItemTouchListener {
    /**
     * Built on the first intercepted event, from the RecyclerView's context.
     */
    private GestureDetector mGestureDetector;

    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
    }

    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
    }

    @Override
    public boolean onInterceptTouchEvent(final RecyclerView rv, MotionEvent e) {
        if (mGestureDetector == null) {
            mGestureDetector = new GestureDetector(rv.getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent ev) {
                    View row = rv.findChildViewUnder(ev.getX(), ev.getY());
                    // Taps between rows, or on a list whose adapter is of another type, are
                    // ignored.
                    if (row == null || !(rv.getAdapter() instanceof BaseQuickAdapter)) {
                        return false;
                    }
                    BaseQuickAdapter adapter = (BaseQuickAdapter) rv.getAdapter();
                    // May be RecyclerView.NO_POSITION (-1) for a row with no adapter position; it
                    // is passed on unchanged.
                    int position = rv.getChildAdapterPosition(row);
                    // Row-local coordinates: a tap at (300, 450) on a row whose left and top are
                    // (0, 400) is searched at (300, 50).
                    View child = findClickableChild(row, ev.getX() - row.getLeft(), ev.getY() - row.getTop());
                    if (child != null) {
                        onItemChildClick(adapter, child, position);
                    } else if (!row.hasOnClickListeners()) {
                        onItemClick(adapter, row, position);
                    }
                    return false;
                }
            });
        }
        mGestureDetector.onTouchEvent(e);
        return false;
    }

    /**
     * x and y are relative to parent. Children are tried from last to first, the order in which
     * later children draw on top. The first visible child containing the point is returned if it
     * has a click listener; otherwise it is searched recursively with the point shifted into its
     * coordinates, and no other sibling is tried.
     */
    private View findClickableChild(View parent, float x, float y) {
        if (!(parent instanceof android.view.ViewGroup)) {
            return null;
        }
        android.view.ViewGroup group = (android.view.ViewGroup) parent;
        for (int i = group.getChildCount() - 1; i >= 0; i--) {
            View child = group.getChildAt(i);
            if (child.getVisibility() == View.VISIBLE && x >= child.getLeft() && x < child.getRight()
                    && y >= child.getTop() && y < child.getBottom()) {
                if (child.hasOnClickListeners()) {
                    return child;
                }
                return findClickableChild(child, x - child.getLeft(), y - child.getTop());
            }
        }
        return null;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
