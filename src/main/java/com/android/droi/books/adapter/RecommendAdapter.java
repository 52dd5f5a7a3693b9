/*
 * Binds category book entries into compact rows showing only the book name and cover. Tapping a
 * row opens BookActivity. Glide loads the cover into the row's image view. The click handler
 * passes the book id as a string extra under "bookId", using the stored context to start the
 * activity.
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

public class RecommendAdapter extends BaseQuickAdapter<CategorySubBean.CategorySubDataBean.CategorySubListBean, BaseViewHolder> {

    private Context mContext;
    public RecommendAdapter(Context context){
        super(R.layout.recommend_item_layout,null);
        mContext=context;
    }
    @Override
    protected void convert(BaseViewHolder holder, final CategorySubBean.CategorySubDataBean.CategorySubListBean data, int position) {
        holder.setText(R.id.editor_recommend_textview,data.getName());
        // The image request is bound to the stored context through Glide and follows its
        // lifecycle.
        Glide.with(mContext).load(data.getCover()).into((ImageView)holder.getView(R.id.editor_recommend_imageview));
        // Each bind installs a new listener, so a reused row opens the book it shows after the
        // latest bind.
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(mContext,BookActivity.class);
                Bundle bundle=new Bundle();
                // The id is turned into text, so 3 becomes "3". BookActivity must read "bookId" as
                // a string.
                bundle.putString("bookId",""+data.getId());
                intent.putExtras(bundle);
                mContext.startActivity(intent);
            }
        });
    }
}
