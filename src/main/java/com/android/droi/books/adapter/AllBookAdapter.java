/*
 * Binds each book entry to a row showing its title, cover, author, brief and category, and opens
 * BookActivity for the tapped book.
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
import com.android.droi.books.bean.AllBookBean;
import com.bumptech.glide.Glide;

public class AllBookAdapter extends BaseQuickAdapter<AllBookBean.AllBookDataBean.AllBookListBean, BaseViewHolder> {
    private Context mContext;

    public AllBookAdapter(Context context) {
        // Passes the row layout and null as the initial data to BaseQuickAdapter.
        super(R.layout.all_book_item_layout,null);
        mContext=context;
    }

    @Override
    protected void convert(BaseViewHolder helper, final AllBookBean.AllBookDataBean.AllBookListBean data, int position) {
        helper.setText(R.id.all_book_title_textview,data.getName());
        // Glide loads the cover URL into the row's image asynchronously, tied to the stored
        // context.
        Glide.with(mContext).load(data.getCover()).into((ImageView)helper.getView(R.id.all_book_imageview));
        helper.setText(R.id.all_book_author_textview,data.getAuthor());
        helper.setText(R.id.all_book_desc_textview,data.getBrief());
        helper.setText(R.id.all_book_categoryname_textview,data.getCategory_name());
        // The listener is replaced on every bind, so a recycled row opens the book it currently
        // shows; the id is passed as a String under "bookId".
        helper.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(mContext,BookActivity.class);
                Bundle bundle=new Bundle();
                bundle.putString("bookId",data.getId()+"");
                intent.putExtras(bundle);
                mContext.startActivity(intent);
            }
        });
    }
}
