/*
 * Renders a ranked list of hot search terms. Each row shows its 1-based rank, the term's name, and
 * a background chosen by rank, with the first three positions styled differently. Taps are passed
 * to an optional listener together with the row's holder, item and position. With no listener set,
 * taps do nothing.
 */
package com.android.droi.books.adapter;

import android.content.Context;
import android.view.View;

import com.android.droi.books.R;
import com.android.droi.books.base.BaseQuickAdapter;
import com.android.droi.books.base.BaseViewHolder;
import com.android.droi.books.bean.HotSearchBean;

public class HotSearchAdapter extends BaseQuickAdapter<HotSearchBean.HotDataBean, BaseViewHolder> {

    private Context mContext;
    /**
     * This is read when a row is tapped, not when it is bound, so a listener set after binding
     * still receives taps. Null means taps are ignored.
     */
    private OnSearchClickListener mOnSearchClickListener;

    public HotSearchAdapter(Context context) {
        super(R.layout.hot_search_item_layout,null);
        mContext=context;
    }

    @Override
    protected void convert(final BaseViewHolder holder, final HotSearchBean.HotDataBean data, final int position) {
        // The top three ranks get their own backgrounds
        if(position==0){
            holder.setBackgroundRes(R.id.hot_search_relative,R.drawable.hot_first_bg);
        }else if(position==1){
            holder.setBackgroundRes(R.id.hot_search_relative,R.drawable.hot_search_second_bg);
        }else if(position==2){
            holder.setBackgroundRes(R.id.hot_search_relative,R.drawable.hot_search_thrid_bg);
        }else{
            // Positions 3 and up share one plain background. It is set explicitly so that a row
            // reused from a top-three position does not keep its old background.
            holder.setBackgroundRes(R.id.hot_search_relative,R.drawable.hot_search_bg);
        }
        // The rank shown is position plus one: position 0 shows "1" and position 9 shows "10".
        holder.setText(R.id.hot_search_num,String.valueOf(position+1));
        holder.setText(R.id.hot_search_title_textview,data.getName());
        // A new listener replaces the old one on every bind, so a reused row reports the item and
        // position from its latest bind.
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnSearchClickListener!=null) {
                    mOnSearchClickListener.onClick(holder,data,position);
                }
            }
        });
    }

    /**
     * Receives the same holder, item and position that were used to bind the tapped row.
     */
    public interface OnSearchClickListener {
        void onClick(BaseViewHolder holder, HotSearchBean.HotDataBean data, int position);
    }

    public void setOnSearchClickListener(OnSearchClickListener onSearchClickListener) {
        mOnSearchClickListener = onSearchClickListener;
    }
}
