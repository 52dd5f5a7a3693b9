/*
 * Fetches the category list by handing a loader to AsyncHandler, then shows one entry of that list
 * in a grid, or a no-data label instead. The loader is posted from onCreateView and sends its
 * result as a Message to a Handler made in onCreate, so the Handler exists before any reply and
 * handleMessage runs on the thread that created it. The fragment's "title" argument picks which
 * entry and which grid width are used.
 */
package com.android.droi.books;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.droi.books.adapter.BoyAdapter;
import com.android.droi.books.adapter.GirlAdapter;
import com.android.droi.books.bean.CategoryBean;
import com.android.droi.books.utils.AsyncHandler;
import com.android.droi.books.utils.DataUtils;
import com.android.droi.books.utils.Utils;

public class CategoryFragment extends Fragment implements Handler.Callback {

    private Handler mHandler;
    private RecyclerView mRecyclerView;
    private GirlAdapter mGirlAdapter;
    private BoyAdapter mBoyAdapter;
    /**
     * Replaced in onCreateView by the "title" argument, which may be null; handleMessage tests it
     * with TextUtils.isEmpty, which accepts null.
     */
    private String mTitle = "";
    private TextView mNoDataView;
    private GridLayoutManager mGridLayoutManager;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bound to the current thread's looper, so messages from the loader are handled on the UI
        // thread and can touch views.
        mHandler = new Handler(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Expects arguments holding a "title" string; handleMessage compares its value with the
        // girl title string.
        mTitle = getArguments().getString("title");
        View rootView = inflater.inflate(R.layout.girl_fragment,
                container, false);
        mRecyclerView = rootView.findViewById(R.id.girl_recyclerview);
        mNoDataView = rootView.findViewById(R.id.no_data_textview);
        // The views are looked up before the load is posted, so they are set by the time the reply
        // is handled.
        AsyncHandler.post(sLoadCategoryInfoRunnable);
        return rootView;
    }

    Runnable sLoadCategoryInfoRunnable = new Runnable() {
        @Override
        public void run() {
            String url = Utils.BASEURL + Utils.CUSTOMURL + Utils.CATEGORY;
            // An empty or null result sends no message, so the list and no-data views keep their
            // layout visibility.
            String result = DataUtils.sendJsonGet(url);
            if (!TextUtils.isEmpty(result)) {
                CategoryBean categoryBean = DataUtils.parseCategoryInfo(result);
                // what 0 carries data to show and what 100 switches to the no-data label; both
                // messages carry the parsed bean.
                if (categoryBean.getData().size() > 0) {
                    Message message = Message.obtain();
                    message.what = 0;
                    message.obj = categoryBean;
                    mHandler.sendMessage(message);
                } else {
                    Message message = Message.obtain();
                    message.what = 100;
                    message.obj = categoryBean;
                    mHandler.sendMessage(message);
                }
            }
        }
    };

    @Override
    public boolean handleMessage(Message msg) {
        // The girl title shows data entry 1 in two columns. Any other title, including an empty
        // one, shows entry 0 in three columns. The girl tab therefore needs at least two data
        // entries. A reply that arrives after the fragment has left its activity is dropped.
        if (!isAdded()) {
            return false;
        }
        if (msg.what == 0) {
            CategoryBean categoryBean = (CategoryBean) msg.obj;
            if (!TextUtils.isEmpty(mTitle) && mTitle.equals(getString(R.string
                    .book_classification_title_girl_text))) {
                mGridLayoutManager = new GridLayoutManager(getContext(), 2);
                mRecyclerView.setLayoutManager(mGridLayoutManager);
                mGirlAdapter = new GirlAdapter(getContext(), categoryBean
                        .getData().get(1).getList());
                mRecyclerView.setAdapter(mGirlAdapter);
            } else {
                mGridLayoutManager = new GridLayoutManager(getContext(), 3);
                mRecyclerView.setLayoutManager(mGridLayoutManager);
                mBoyAdapter = new BoyAdapter(getContext(), categoryBean
                        .getData().get(0).getList());
                mRecyclerView.setAdapter(mBoyAdapter);
            }
            mNoDataView.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
        } else if (msg.what == 100) {
            mNoDataView.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        }
        // Returning false lets the Handler's own handleMessage run as well; a plain Handler does
        // nothing there.
        return false;
    }

}
