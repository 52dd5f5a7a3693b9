/*
 * Binds a list of items to rows inflated from one layout and drives paged loading through a single
 * status field. The status starts at STATUS_DEFAULT and becomes STATUS_LOADING when the last row
 * is bound and a request is posted. It leaves LOADING only through loadMoreComplete (back to
 * default), loadMoreFail or loadMoreEnd, and setNewData resets it to default. Requests fire only
 * while the status is neither LOADING nor END, so after a failed page the next bind of the last
 * row asks again.
 */
package com.android.droi.books.base;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * RecyclerView adapter over one item layout. Subclasses bind a row in
 * {@link #convert(BaseViewHolder, Object, int)}. When the last row is bound while load-more is
 * enabled and neither loading nor ended, the {@link RequestLoadMoreListener} is asked for the
 * next page; the caller then reports {@link #loadMoreComplete()}, {@link #loadMoreFail()} or
 * {@link #loadMoreEnd()}.
 */
public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {
    public static final int STATUS_DEFAULT = 1;
    public static final int STATUS_LOADING = 2;
    public static final int STATUS_FAIL = 3;
    public static final int STATUS_END = 4;

    private final int mLayoutResId;
    /**
     * Held by reference and never copied; getData exposes the same list, so direct edits to it
     * need a notify call.
     */
    private List<T> mData;
    private RequestLoadMoreListener mRequestLoadMoreListener;
    private boolean mLoadMoreEnable = false;
    private int mLoadMoreStatus = STATUS_DEFAULT;

    public interface RequestLoadMoreListener {
        void onLoadMoreRequested();
    }

    public BaseQuickAdapter(int layoutResId, List<T> data) {
        mLayoutResId = layoutResId;
        // A null list is replaced by an empty one, so mData is never null here or after
        // setNewData.
        mData = data == null ? new ArrayList<T>() : data;
    }

    protected abstract void convert(K helper, T item, int position);

    @SuppressWarnings("unchecked")
    @Override
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every holder is a plain BaseViewHolder and the cast to K is unchecked, so K has to be
        // BaseViewHolder itself.
        return (K) new BaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(mLayoutResId, parent, false));
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        convert(holder, mData.get(position), position);
        // Example: with 20 items, binding position 19 while the status is DEFAULT or FAIL starts a
        // request; binding 19 again while LOADING does not.
        if (position == mData.size() - 1 && isLoadMoreEnable() && mLoadMoreStatus != STATUS_LOADING
                && mLoadMoreStatus != STATUS_END) {
            // The status changes before the post, so binds that happen before the listener runs do
            // not queue a second request.
            mLoadMoreStatus = STATUS_LOADING;
            // Posting defers the listener past the current bind, keeping any addData it calls out
            // of the layout pass, where RecyclerView does not allow adapter change notifications.
            holder.itemView.post(new Runnable() {
                @Override
                public void run() {
                    mRequestLoadMoreListener.onLoadMoreRequested();
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public T getItem(int position) {
        // Out-of-range positions give null instead of throwing.
        return position >= 0 && position < mData.size() ? mData.get(position) : null;
    }

    public List<T> getData() {
        return mData;
    }

    public void setNewData(List<T> data) {
        mData = data == null ? new ArrayList<T>() : data;
        // Reset so the new first page can ask for more again, even after an earlier end.
        mLoadMoreStatus = STATUS_DEFAULT;
        notifyDataSetChanged();
    }

    public void addData(Collection<? extends T> newData) {
        // The old size is the first new position: 10 items plus 5 notifies an insert of 5 at
        // position 10.
        int start = mData.size();
        mData.addAll(newData);
        notifyItemRangeInserted(start, newData.size());
    }

    public void setOnLoadMoreListener(RequestLoadMoreListener requestLoadMoreListener) {
        mRequestLoadMoreListener = requestLoadMoreListener;
        // Setting a listener also turns load-more on.
        mLoadMoreEnable = true;
    }

    public void setEnableLoadMore(boolean enable) {
        // Turning it on has no effect until a listener is set, as isLoadMoreEnable requires both.
        mLoadMoreEnable = enable;
    }

    public boolean isLoadMoreEnable() {
        return mLoadMoreEnable && mRequestLoadMoreListener != null;
    }

    public int getLoadMoreStatus() {
        return mLoadMoreStatus;
    }

    public void loadMoreComplete() {
        mLoadMoreStatus = STATUS_DEFAULT;
    }

    public void loadMoreFail() {
        mLoadMoreStatus = STATUS_FAIL;
    }

    public void loadMoreEnd() {
        loadMoreEnd(false);
    }

    /**
     * No more pages. gone: the first page was already short, so no end footer is shown either.
     */
    public void loadMoreEnd(boolean gone) {
        // END blocks further requests until setNewData resets the status.
        mLoadMoreStatus = STATUS_END;
    }
}
