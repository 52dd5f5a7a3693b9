/*
 * Shows a paged list of books for the id and title passed in the starting intent, with
 * pull-to-refresh and load-more. refresh and loadMore both call loadAllBookData, which posts the
 * request through AsyncHandler. Its callback turns each outcome into a Message for mHandler, and
 * handleMessage then updates the adapter and views by message code: 2 is a refresh result, 3 a
 * load-more result, 100 and 101 failures, and 102 an empty first reply. mStartNum is the offset
 * both paths share: the swipe listener resets it to 0, and each applied page advances it by the
 * page's size. Each request asks for 6 items.
 */
package com.android.droi.books;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.droi.books.adapter.AllBookAdapter;
import com.android.droi.books.base.BaseQuickAdapter;
import com.android.droi.books.bean.AllBookBean;
import com.android.droi.books.interfaces.RequestCallBack;
import com.android.droi.books.utils.AsyncHandler;
import com.android.droi.books.utils.DataUtils;
import com.android.droi.books.utils.Utils;

import java.util.List;

public class AllBookActivity extends AppCompatActivity implements Handler.Callback, View.OnClickListener {
    private TextView mTitleView;
    private ImageView mSearch;
    private RecyclerView mRecyclerView;
    private AllBookAdapter mAllBookAdapter;
    private String mId;
    private String mTitleName;
    private Handler mHandler;
    /**
     * Page-size path segment, with its trailing slash; the cutoff of 6 in setData has to match it,
     * or a full page would be read as the last one.
     */
    private static final String mPageNum = "6/";
    /**
     * Offset of the next item to request; handleMessage also reads it to decide whether an empty
     * refresh reply means there is no data at all.
     */
    private int mStartNum = 0;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ImageView mBackView;
    private TextView mNoDataView;
    /**
     * Counts pages applied since the last refresh: refresh sets it to 1 and setData increments it,
     * so it stays 1 only until the first page lands.
     */
    private int mNextRequestPage = 1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before setContentView, or the call throws.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.all_book_activity);
        // Bound to the looper of the thread running onCreate, so the messages that the request
        // callbacks send are handled here on the main thread.
        mHandler = new Handler(this);
        Intent intent = getIntent();
        if (intent != null) {
            mId = intent.getStringExtra("id");
            mTitleName = intent.getStringExtra("title");
        }
        mRecyclerView = findViewById(R.id.all_book_recyclerview);
        mRecyclerView = findViewById(R.id.all_book_recyclerview);
        mTitleView =  findViewById(R.id.book_title);
        mTitleView.setText(mTitleName);
        mBackView = findViewById(R.id.book_back);
        mBackView.setOnClickListener(this);
        mSearch = findViewById(R.id.book_title_search);
        mSearch.setOnClickListener(this);
        mNoDataView = findViewById(R.id.no_data_textview);
        mSwipeRefreshLayout = findViewById(R.id.swipeLayout);
        initRefreshLayout();
        // The spinner shows during the first load; handleMessage clears it once a reply arrives.
        mSwipeRefreshLayout.setRefreshing(true);
        // initAdapter has to run before refresh, which calls setEnableLoadMore on the adapter.
        initAdapter();
        refresh();
    }

    private void initAdapter() {
        mAllBookAdapter = new AllBookAdapter(this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAllBookAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadMore();
            }
        });
        mRecyclerView.setAdapter(mAllBookAdapter);
    }

    /**
     * Requests the next page at the current offset. For example, after one page of 6, mStartNum is
     * 6 and the request asks for items from 6 on. Results arrive as code 3 and failures as code
     * 100.
     */
    private void loadMore() {
        loadAllBookData(mId, mStartNum, new RequestCallBack<AllBookBean.AllBookDataBean.AllBookListBean>() {
            @Override
            public void success(List<AllBookBean.AllBookDataBean.AllBookListBean> list) {
                Message message = Message.obtain();
                message.what = 3;
                message.obj = list;
                mHandler.sendMessage(message);
            }

            @Override
            public void fail() {
                Message message = Message.obtain();
                message.what = 100;
                mHandler.sendMessage(message);
            }
        });
    }

    private void setData(boolean isRefresh, List<AllBookBean.AllBookDataBean.AllBookListBean> data) {
        // Increments before any branch, so even an empty page moves the counter past 1.
        mNextRequestPage++;
        final int size = data == null ? 0 : data.size();
        if (isRefresh) {
            mAllBookAdapter.setNewData(data);
        } else {
            if (size > 0) {
                mAllBookAdapter.addData(data);
            }
        }
        // A page shorter than 6 means the server has nothing more: 4 items end load-more, while
        // exactly 6 call loadMoreComplete so the next scroll can request again.
        if (size < 6) {
            //第一页如果不够一页就不显示没有更多数据布局
            mAllBookAdapter.loadMoreEnd(isRefresh);
        } else {
            mAllBookAdapter.loadMoreComplete();
        }
    }

    private void initRefreshLayout() {
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Only a manual pull resets the offset; the refresh in onCreate relies on the
                // initial value of 0.
                mStartNum = 0;
                refresh();
            }
        });
    }

    /**
     * Load-more is switched off while the refresh is pending; codes 2 and 101 switch it back on.
     */
    private void refresh() {
        mNextRequestPage = 1;
        mAllBookAdapter.setEnableLoadMore(false);//刷新时禁止上拉加载
        loadAllBookData(mId, mStartNum, new RequestCallBack<AllBookBean.AllBookDataBean.AllBookListBean>() {
            @Override
            public void success(List<AllBookBean.AllBookDataBean.AllBookListBean> list) {
                Message message = Message.obtain();
                message.what = 2;
                message.obj = list;
                mHandler.sendMessage(message);
            }

            @Override
            public void fail() {
                Message message = Message.obtain();
                message.what = 101;
                mHandler.sendMessage(message);
            }
        });
    }

    /**
     * The URL is built from the parameters, which shadow the fields of the same names. A non-empty
     * first reply without data goes straight to the handler as 102 instead of through the
     * callback. An empty reply, or a later one without data, calls fail.
     */
    private synchronized void loadAllBookData(final String mId, final int mNum, final RequestCallBack<AllBookBean.AllBookDataBean.AllBookListBean> mCallBack) {
        AsyncHandler.post(new Runnable() {
            @Override
            public void run() {
                // Path is the id, then the page size, then the offset: id "12" at offset 6 ends in
                // "12/6/6".
                String url = Utils.CUSTOMURL + Utils.MOREURL + mId + "/" + mPageNum + mNum;
                url = Utils.BASEURL + url;
                String ret = DataUtils.sendJsonGet(url);
                if (!TextUtils.isEmpty(ret)) {
                    AllBookBean allBookBean = DataUtils.parseAllBookBeanInfo(ret);
                    if (allBookBean.getData() != null) {
                        mCallBack.success(allBookBean.getData().getList());
                    } else if (mNum > 0) {
                        mCallBack.fail();
                    } else {
                        Message message = Message.obtain();
                        message.what = 102;
                        mHandler.sendMessage(message);
                    }
                } else {
                    mCallBack.fail();
                }
            }
        });
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Unchecked cast; only codes 2 and 3 put a list in obj, and the other codes never read it.
        List<AllBookBean.AllBookDataBean.AllBookListBean> allBookList = (List<AllBookBean.AllBookDataBean.AllBookListBean>) msg.obj;
        if (msg.what == 2) {
            // An empty reply at offset 0 hides the list and shows the no-data view; any other
            // reply goes through setData, which ends load-more if it is short.
            if (allBookList.size() == 0 && mStartNum == 0) {
                mNoDataView.setVisibility(View.VISIBLE);
                mSwipeRefreshLayout.setVisibility(View.GONE);
                mSwipeRefreshLayout.setRefreshing(false);
            } else {
                //刷新数据
                setData(true, allBookList);
                mAllBookAdapter.setEnableLoadMore(true);//开启可上拉加载
                mSwipeRefreshLayout.setRefreshing(false);
                mNoDataView.setVisibility(View.GONE);
                mSwipeRefreshLayout.setVisibility(View.VISIBLE);
                mNoDataView.setVisibility(View.GONE);
                mSwipeRefreshLayout.setVisibility(View.VISIBLE);
                // Advances the offset: 6 items from offset 0 make the next load-more start at 6.
                mStartNum += allBookList.size();
            }
        } else if (msg.what == 3) {
            //加载数据
            setData(mNextRequestPage == 1, allBookList);
            // setData appends unless no page has been applied since the last refresh. The offset
            // then grows by the page size.
            mStartNum += allBookList.size();
        } else if (msg.what == 100) {
            // The offset is left unchanged, so the next load-more asks for the same items again.
            mAllBookAdapter.loadMoreFail();
        } else if (msg.what == 101) {
            // Refresh failed: the list keeps its old rows, load-more is switched back on and the
            // spinner stops.
            mAllBookAdapter.setEnableLoadMore(true);//开启可上拉加载
            mSwipeRefreshLayout.setRefreshing(false);
        } else if (msg.what == 102) {
            // Reached only from loadAllBookData, when the first reply parses without data; the
            // whole swipe layout, spinner included, is hidden.
            mNoDataView.setVisibility(View.VISIBLE);
            mSwipeRefreshLayout.setVisibility(View.GONE);
        }
        // Returning false passes the message on to Handler's own handleMessage, which does nothing
        // here because it is not overridden.
        return false;
    }

    @Override
    public void onClick(View view) {
        // Search opens SearchBookActivity; back only finishes this screen.
        if (view.getId() == R.id.book_title_search) {
            Intent searchIntent = new Intent(this, SearchBookActivity.class);
            startActivity(searchIntent);
        } else if (view.getId() == R.id.book_back) {
            finish();
        }
    }
}
