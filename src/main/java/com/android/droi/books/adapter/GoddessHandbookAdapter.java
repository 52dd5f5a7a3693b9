/*
 * Binds each category book entry to a tile with its name and cover, and opens BookActivity for the
 * tapped entry with its id passed as a String under "bookId".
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

public class GoddessHandbookAdapter extends BaseQuickAdapter<CategorySubBean.CategorySubDataBean.CategorySubListBean, BaseViewHolder> {
    private Context mContext;

    public GoddessHandbookAdapter(Context context) {
        // Passes the tile layout and null as the initial data to BaseQuickAdapter.
        super(R.layout.goddess_handbook_item_layout,null);
        mContext=context;
    }

    @Override
    protected void convert(BaseViewHolder helper, final CategorySubBean.CategorySubDataBean.CategorySubListBean item, int position) {
      helper.setText(R.id.goddess_handbook_textview,item.getName());
      // Glide loads the cover URL into the tile image asynchronously.
      Glide.with(mContext).load(item.getCover()).into((ImageView)helper.getView(R.id.goddess_handbook_imageview));
        // Set again on every bind, so a recycled tile opens the entry it now shows.
        helper.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext,BookActivity.class);
                Bundle bundle=new Bundle();
                bundle.putString("bookId",item.getId()+"");
                intent.putExtras(bundle);
                mContext.startActivity(intent);
            }
        });
    }
}
