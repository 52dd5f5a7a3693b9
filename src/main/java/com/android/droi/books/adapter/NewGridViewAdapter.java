/*
 * Feeds a grid or list widget from a list of BookInfo, with each cell showing a cover, name and
 * author. A cell is inflated only when the widget passes no recycled view. The child views found
 * at that time are cached in a ViewHolder stored as the view's tag. refreshData replaces the
 * backing list and tells the widget to redraw.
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

public class NewGridViewAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    /**
     * The list is held by reference and read by every count and view call, so it must not be null.
     * Edits become visible only after notifyDataSetChanged.
     */
    private List<BookInfo> info;

    public NewGridViewAdapter(Context mContext, List<BookInfo> info) {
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
        // The position doubles as the id, so ids are not tied to specific books across
        // refreshData.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder=null;
        // There is no recycled view to reuse, so a new cell is inflated and its children are
        // looked up once.
        if(convertView==null){
            convertView=mLayoutInflater.inflate(R.layout.new_book_item,null);
            holder=new ViewHolder();
            holder.icon= convertView.findViewById(R.id.new_book_icon);
            holder.name= convertView.findViewById(R.id.new_bookname);
            holder.author= convertView.findViewById(R.id.new_author);
            // The tag keeps the holder with the view so that reuse needs no further lookups.
            convertView.setTag(holder);
        }else{
            // Recycled views are expected to come from this adapter and so carry a ViewHolder tag.
            holder= (ViewHolder) convertView.getTag();
        }
        // Cover, name and author are rewritten on every call, because a reused cell still holds
        // the previous book's values.
        Glide.with(mContext).load(info.get(position).getCover()).into(holder.icon);
        holder.name.setText(info.get(position).getName());
        holder.author.setText(info.get(position).getAuthor());
        return convertView;
    }

    static class ViewHolder{
        public ImageView icon;
        public TextView name,author;
    }

    /**
     * Swaps in the new list reference and notifies observers so the widget re-reads count and
     * cells.
     */
    public void refreshData(List<BookInfo> info){
        this.info=info;
        notifyDataSetChanged();
    }
}
