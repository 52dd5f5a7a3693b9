/*
 * Supplies rows of BookInfo to an AdapterView, each showing a cover, name, brief, author and
 * category. A row is inflated only when no recycled view is passed in. Its child views are cached
 * in a ViewHolder kept as the view's tag and reused on later calls. refreshData swaps the backing
 * list and notifies the widget.
 */
package com.android.droi.books.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.droi.books.R;
import com.android.droi.books.bean.BookInfo;
import com.bumptech.glide.Glide;

import java.util.List;

public class ListInfoAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    /**
     * The list is held by reference and read directly by getCount, getItem and getView, so it must
     * be non-null. Changes to it show only after notifyDataSetChanged.
     */
    private List<BookInfo> info;

    public ListInfoAdapter(Context mContext, List<BookInfo> info) {
        this.mContext = mContext;
        this.info = info;
        mLayoutInflater=LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return info.size();
    }

    @Override
    public BookInfo getItem(int position) {
        return info.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position itself serves as the id, so ids do not follow a book when the list is
        // replaced or reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder=null;
        // A null convertView means there is nothing to recycle. The row is inflated and its views
        // are looked up once.
        if(convertView==null){
            convertView=mLayoutInflater.inflate(R.layout.good_book_item,null);
            holder=new ViewHolder();
            holder.icon= convertView.findViewById(R.id.book_icon);
            holder.name= convertView.findViewById(R.id.book_name);
            holder.brief= convertView.findViewById(R.id.book_info);
            holder.author= convertView.findViewById(R.id.book_author);
            holder.category= convertView.findViewById(R.id.book_type);
            // The holder is stored as the tag so that later calls can skip the findViewById
            // lookups.
            convertView.setTag(holder);
        }else{
            // This assumes every recycled view was inflated here and therefore carries a
            // ViewHolder tag.
            holder= (ViewHolder) convertView.getTag();
        }
        // Every field is reset on each call, because a recycled view still shows the previous
        // row's data until it is overwritten.
        Glide.with(mContext).load(info.get(position).getCover()).into(holder.icon);
        holder.name.setText(info.get(position).getName());
        holder.brief.setText(info.get(position).getBrief());
        holder.author.setText(info.get(position).getAuthor());
        holder.category.setText(info.get(position).getCategory_name());
        return convertView;
    }

    /**
     * Caches the child views of one inflated row.
     */
    static class ViewHolder{
        public ImageView icon;
        public TextView name,brief,author,category;
    }

    /**
     * Replaces the list reference instead of merging, then notifies so the widget asks getCount
     * and getView again.
     */
    public void refreshData(List<BookInfo> info) {
        this.info = info;
        notifyDataSetChanged();
    }
}
