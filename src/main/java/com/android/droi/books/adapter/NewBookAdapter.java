/*
 * Binds category book entries into rows showing title, cover and author. Tapping a row opens
 * BookActivity. The cover is fetched with Glide into the row's image view. The click handler packs
 * the book id as a string under "bookId" and starts the activity from the stored context.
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

public class NewBookAdapter extends BaseQuickAdapter<CategorySubBean.CategorySubDataBean.CategorySubListBean, BaseViewHolder> {

    private Context mContext;
    public NewBookAdapter(Context context){
        super(R.layout.new_book_item_layout,null);
        mContext=context;
    }
    @Override
    protected void convert(BaseViewHolder holder, final CategorySubBean.CategorySubDataBean.CategorySubListBean data, int position) {
        holder.setText(R.id.newbook_item_textview,data.getName());
        // Glide is given the stored context, so the image request follows that context's
        // lifecycle.
        Glide.with(mContext).load(data.getCover()).into((ImageView)holder.getView(R.id.newbook_imageview));
        holder.setText(R.id.newbook_author_textview,data.getAuthor());
        // A fresh listener is set on each bind, so a reused row always opens the book it displays
        // now.
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(mContext,BookActivity.class);
                Bundle bundle=new Bundle();
                // The id is converted to text, so 7 becomes "7". BookActivity therefore has to
                // read "bookId" as a string.
                bundle.putString("bookId",""+data.getId());
                intent.putExtras(bundle);
                mContext.startActivity(intent);
            }
        });
    }
}
