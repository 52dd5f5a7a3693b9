/*
 * Binds category book entries into rows showing title, cover, author, brief and category name.
 * Tapping a row opens BookActivity for that book. The cover is loaded with Glide from the item's
 * cover value into the row's image view. The book id travels as a string extra under "bookId".
 */
package com.android.droi.books.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.android.droi.books.BookActivity;
import com.android.droi.books.R;
import com.android.droi.books.base.BaseQuickAdapter;
import com.android.droi.books.base.BaseViewHolder;
import com.android.droi.books.bean.CategorySubBean;
import com.bumptech.glide.Glide;

public class HotSelectionAdapter extends BaseQuickAdapter<CategorySubBean.CategorySubDataBean.CategorySubListBean, BaseViewHolder> {

    private Context mContext;
    public HotSelectionAdapter(Context context){
        super(R.layout.hot_selection_item_layout,null);
        mContext=context;
    }
    @Override
    protected void convert(BaseViewHolder holder, final CategorySubBean.CategorySubDataBean.CategorySubListBean data, int position) {
        holder.setText(R.id.hot_selection_title_textview,data.getName());
        // Glide is given the stored context, so the load follows that context's lifecycle.
        Glide.with(mContext).load(data.getCover()).into((ImageView)holder.getView(R.id.hot_selection_imageview));
        holder.setText(R.id.hot_selection_author_textview,data.getAuthor());
        holder.setText(R.id.hot_selection_desc_textview,data.getBrief());
        holder.setText(R.id.hot_selection_categoryname_textview,data.getCategory_name());
        // The listener is replaced on each bind, so a reused row opens the book it currently
        // shows.
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(mContext,BookActivity.class);
                Bundle bundle=new Bundle();
                // The numeric id is turned into text here, so 42 becomes "42". The receiving
                // screen must read "bookId" as a string.
                bundle.putString("bookId",""+data.getId());
                intent.putExtras(bundle);
                mContext.startActivity(intent);
            }
        });
    }
}
