/*
 * Binds category book entries into rows showing title, cover, author, brief and category name.
 * Tapping a row launches BookActivity for that book. The cover image is loaded by Glide into the
 * row's image view. The click handler sends the book id as a string extra named "bookId".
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

public class QualityAdapter extends BaseQuickAdapter<CategorySubBean.CategorySubDataBean.CategorySubListBean, BaseViewHolder> {

    private Context mContext;
    public QualityAdapter(Context context){
        super(R.layout.quality_item_layout,null);
        mContext=context;
    }
    @Override
    protected void convert(BaseViewHolder holder, final CategorySubBean.CategorySubDataBean.CategorySubListBean data, int position) {
        holder.setText(R.id.quality_title_textview,data.getName());
        // Glide is given the stored context, so the load is tied to that context's lifecycle.
        Glide.with(mContext).load(data.getCover()).into((ImageView)holder.getView(R.id.quality_imageview));
        holder.setText(R.id.quality_author_textview,data.getAuthor());
        holder.setText(R.id.quality_desc_textview,data.getBrief());
        holder.setText(R.id.quality_categoryname_textview,data.getCategory_name());
        // The click listener is rebuilt on each bind, so a recycled row opens the book it
        // currently shows.
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(mContext,BookActivity.class);
                Bundle bundle=new Bundle();
                // The id is stringified, so 15 becomes "15". The detail screen must fetch "bookId"
                // with getString.
                bundle.putString("bookId",""+data.getId());
                intent.putExtras(bundle);
                mContext.startActivity(intent);
            }
        });
    }
}
