/*
 * Shows category entries as rows of name and image, and opens CategorySubActivity for a tapped
 * category with its id, its name and a fixed sex value of "2". The adapter keeps the list it was
 * given, and getItemCount reads that list's size.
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
import com.bumptech.glide.Glide;

import java.util.List;

public class GirlAdapter extends RecyclerView.Adapter<GirlAdapter.GirlHolder> {

    private Context mContext;
    private LayoutInflater inflater;
    private List<CategoryBean.DataBean.CategoryListBean> mCategoryDataList;

    public GirlAdapter(Context context, List<CategoryBean.DataBean.CategoryListBean> categoryDataList){
        mContext=context;
        inflater=LayoutInflater.from(context);
        mCategoryDataList=categoryDataList;
    }

    @NonNull
    @Override
    public GirlHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflated with the parent for layout parameters but not attached, since RecyclerView adds
        // the view itself.
        View view=inflater.inflate(R.layout.girl_adapter_layout,viewGroup,false);
        return new GirlHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull GirlHolder girlHolder,final int i) {
        // Text and image are skipped when the list is null, but the click listener is still set.
        if (mCategoryDataList!=null){
            girlHolder.titleView.setText(mCategoryDataList.get(i).getName());
            Glide.with(mContext).load(mCategoryDataList.get(i).getImage()).into(girlHolder.imageView);
        }
        // The listener captures the bound position i and reads that item on tap; unlike
        // BoyAdapter, which reads the stored user value, "sex" here is always "2".
        girlHolder.relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(mContext,CategorySubActivity.class);
                intent.putExtra("id",mCategoryDataList.get(i).getId());
                intent.putExtra("name",mCategoryDataList.get(i).getName());
                intent.putExtra("sex","2");
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mCategoryDataList.size();
    }

    /**
     * Holds the image, title and clickable container of one row, found once per created view.
     */
    class GirlHolder extends RecyclerView.ViewHolder{
        ImageView imageView;
        TextView titleView;
        RelativeLayout relativeLayout;
        public GirlHolder(@NonNull View itemView) {
            super(itemView);
            imageView=itemView.findViewById(R.id.girl_imageview);
            titleView=itemView.findViewById(R.id.girl_textview);
            relativeLayout=itemView.findViewById(R.id.girl_relative);
        }
    }
}
