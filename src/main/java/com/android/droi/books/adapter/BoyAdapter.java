/*
 * Shows category entries as rows of name and image, and opens CategorySubActivity for a tapped
 * category with its id, its name and the user's stored sex value. The adapter keeps the list it
 * was given, and getItemCount reads that list's size.
 */
package com.android.droi.books.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.droi.books.CategorySubActivity;
import com.android.droi.books.R;
import com.android.droi.books.bean.CategoryBean;
import com.android.droi.books.utils.Utils;
import com.bumptech.glide.Glide;

import java.util.List;

public class BoyAdapter extends RecyclerView.Adapter<BoyAdapter.BoyHolder> {
    private Context mContext;
    private LayoutInflater inflater;
    private List<CategoryBean.DataBean.CategoryListBean> mCategoryDataList;

    public BoyAdapter(Context context, List<CategoryBean.DataBean.CategoryListBean> categoryDataList){
        mContext=context;
        inflater=LayoutInflater.from(context);
        mCategoryDataList=categoryDataList;
    }
    @NonNull
    @Override
    public BoyHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflated with the parent for layout parameters but not attached, since RecyclerView adds
        // the view itself.
        View view=inflater.inflate(R.layout.boy_adapter_layout,viewGroup,false);
        return new BoyHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BoyHolder boyHolder, final int i) {
        // Text and image are skipped when the list is null, but the click listener is still set.
        if (mCategoryDataList!=null){
            boyHolder.titleView.setText(mCategoryDataList.get(i).getName());
            Glide.with(mContext).load(mCategoryDataList.get(i).getImage()).into(boyHolder.imageView);
        }
        // The listener captures the bound position i and reads the item at that index when tapped;
        // "sex" is read from the stored "user_sex" value at click time.
        boyHolder.relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(mContext,CategorySubActivity.class);
                intent.putExtra("id",mCategoryDataList.get(i).getId());
                intent.putExtra("name",mCategoryDataList.get(i).getName());
                intent.putExtra("sex", Utils.getUserInfo(mContext,"user_sex"));
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mCategoryDataList.size();
    }

    /**
     * Holds the image, title and clickable container of one row, found once when the holder is
     * created, so binding needs no lookups.
     */
    class BoyHolder extends RecyclerView.ViewHolder {

        ImageView imageView;
        TextView titleView;
        RelativeLayout relativeLayout;
        public BoyHolder(@NonNull View itemView) {
            super(itemView);
            imageView=itemView.findViewById(R.id.boy_imageview);
            titleView=itemView.findViewById(R.id.boy_textview);
            relativeLayout=itemView.findViewById(R.id.boy_relative);
        }
    }
}
