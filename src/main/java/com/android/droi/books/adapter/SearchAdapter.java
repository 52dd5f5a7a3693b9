/*
 * Binds search result entries into rows showing title, cover, author, brief and category name.
 * Tapping a result opens BookActivity for it. The cover is loaded by Glide into the row's image
 * view. The book id is passed as a string extra under "bookId", and the activity is started from
 * the stored context.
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
import com.android.droi.books.bean.SearchBean;
import com.bumptech.glide.Glide;

public class SearchAdapter extends BaseQuickAdapter<SearchBean.SearchDataBean.SearchListDataBean, BaseViewHolder> {

    private Context mContext;
    public SearchAdapter(Context context){
        super(R.layout.search_item_layout,null);
        mContext=context;
    }
    @Override
    protected void convert(BaseViewHolder holder, final SearchBean.SearchDataBean.SearchListDataBean data, int position) {
        holder.setText(R.id.search_title_textview,data.getName());
        // Glide is given the stored context, so the load follows that context's lifecycle.
        Glide.with(mContext).load(data.getCover()).into((ImageView)holder.getView(R.id.search_imageview));
        holder.setText(R.id.search_author_textview,data.getAuthor());
        holder.setText(R.id.search_desc_textview,data.getBrief());
        holder.setText(R.id.search_categoryname_textview,data.getCategory_name());
        // The listener is replaced on every bind, so a recycled row opens the result it currently
        // displays.
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(mContext,BookActivity.class);
                Bundle bundle=new Bundle();
                // The id becomes text, so 128 becomes "128". The receiving screen must read
                // "bookId" with getString.
                bundle.putString("bookId",""+data.getId());
                intent.putExtras(bundle);
                mContext.startActivity(intent);
            }
        });
    }
}
