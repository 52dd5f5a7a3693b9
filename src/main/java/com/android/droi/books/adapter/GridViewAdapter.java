/*
 * Feeds a grid of books, each cell showing a cover and a name, from a list that refreshData can
 * swap for a new one. Cells are recycled through a ViewHolder stored as the view's tag.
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

public class GridViewAdapter extends BaseAdapter {
    private LayoutInflater mLayoutInflater ;
    private Context mContext;
    private List<BookInfo> info;

    public GridViewAdapter(Context context,List<BookInfo> info) {
        this.mContext=context;
        this.info=info;
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // Reads the list size directly, so a list must be set before the grid asks for a count.
        return info.size();
    }

    @Override
    public BookInfo getItem(int position) {
        return info.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change when items shift.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder ;
        // A new cell is inflated and its views looked up once, then the holder is stored as the
        // view's tag; a recycled cell reuses that holder.
        if(view==null)
        {
            view = mLayoutInflater.inflate(R.layout.reco_gridview_item, null);
            holder = new ViewHolder();
            holder.icon = view.findViewById(R.id.reco_icon);
            holder.name = view.findViewById(R.id.reco_text);
            view.setTag(holder);
        }
        else
        {
            holder = (ViewHolder)view.getTag();
        }
        Glide.with(mContext).load(info.get(position).getCover()).into(holder.icon);
        // Every name gets a trailing newline.
        holder.name.setText(info.get(position).getName()+"\n");

        return view;
    }

    static class ViewHolder{
        public ImageView icon;
        public TextView name;
    }

    /**
     * Replaces the list reference with the new one and tells the grid to redraw all cells.
     */
    public void refreshData(List<BookInfo> info) {
        this.info=info;

        notifyDataSetChanged();
    }
}
