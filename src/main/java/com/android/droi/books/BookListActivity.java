/*
 * Shows a pull-to-refresh, load-more list of books whose source depends on the "type" extra: 1 for
 * rank, 2 for complete, and any other value for a module id. refresh and loadMore each start a
 * GetAsyncTask with a path built from the sex or module id, a pageSize of 10 and the offset
 * mStartNum. The task fetches and parses the reply, then posts code 2 or 100 to mHandler, and
 * handleMessage applies the page through setData. Tapping a row opens BookActivity with that
 * book's id.
 */
package com.android.droi.books;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.droi.books.adapter.AllBookAdapter;
import com.android.droi.books.base.BaseQuickAdapter;
import com.android.droi.books.bean.AllBookBean;
import com.android.droi.books.interfaces.OnBaseItemClickListener;
import com.android.droi.books.utils.DataUtils;
import com.android.droi.books.utils.Utils;

import java.util.List;

public class BookListActivity extends Activity implements View.OnClickListener, Handler.Callback {
    private RecyclerView mRecyclerView;
    private AllBookAdapter mAllBookAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    private int mStartNum = 0;
    /**
     * Serves as both the request size and setData's cutoff: a reply shorter than this is treated
     * as the last page.
     */
    private int pageSize = 10;
    /**
     * Stays 1 only until the first page after a refresh has been applied.
     */
    private int mNextRequestPage = 1;
    /**
     * 1 and 2 pick fixed sources. Any other value, including the 0 that getInt returns when the
     * extra is absent, uses moduleId.
     */
    private int type;
    private String sex;
    private int moduleId;

    TextView title;
    ImageView backIcon;
    ImageView searchIcon;

    private Handler mHandler;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.book_list_activity);
        Bundle bundle = getIntent().getExtras();
        type = bundle.getInt("type");

        // Read once here; a later change to the stored value only takes effect in a new instance.
        sex = Utils.getUserInfo(this, "user_sex");
        title = findViewById(R.id.book_title);

        if (type == 1) {
            title.setText(R.string.num);
        } else if (type == 2) {
            title.setText(R.string.title_complete);
        } else {
            moduleId = bundle.getInt("moduleId");
            title.setText(R.string.title_more);
        }

        initView();
    }

    void initView() {
        // Created before refresh runs, because the task's onPostExecute posts to it.
        mHandler = new Handler(this);
        backIcon = findViewById(R.id.book_back);
        searchIcon = findViewById(R.id.book_title_search);
        backIcon.setOnClickListener(this);
        searchIcon.setOnClickListener(this);

        mRecyclerView = findViewById(R.id.book_list_recyclerview);
        mSwipeRefreshLayout = findViewById(R.id.swipeLayout);
        initRefreshLayout();
        // onPostExecute stops this spinner on both success and failure.
        mSwipeRefreshLayout.setRefreshing(true);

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
        mRecyclerView.addOnItemTouchListener(new OnBaseItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                super.onItemClick(adapter, view, position);
                // Rows of any other type are ignored; a book row opens BookActivity with the
                // "bookId" extra it requires.
                Object item = adapter.getItem(position);
                if (item instanceof AllBookBean.AllBookDataBean.AllBookListBean) {
                    Intent bookIntent = new Intent(BookListActivity.this, BookActivity.class);
                    Bundle bundle = new Bundle();
                    AllBookBean.AllBookDataBean.AllBookListBean mAllBookListBean = (AllBookBean.AllBookDataBean.AllBookListBean) item;
                    bundle.putString("bookId", mAllBookListBean.getId());
                    bookIntent.putExtras(bundle);
                    startActivity(bookIntent);
                }
            }
        });
    }

    private void initRefreshLayout() {
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
    }

    private void setData(boolean isRefresh, List<AllBookBean.AllBookDataBean.AllBookListBean> data) {
        // Increments before any branch, so even a short page moves the counter past 1.
        mNextRequestPage++;
        final int size = data == null ? 0 : data.size();
        if (isRefresh) {
            mAllBookAdapter.setNewData(data);
        } else {
            if (size > 0) {
                mAllBookAdapter.addData(data);
            }
        }
        // 7 items end load-more, while 10 call loadMoreComplete so scrolling can ask again.
        if (size < pageSize) {
            //第一页如果不够一页就不显示没有更多数据布局
            mAllBookAdapter.loadMoreEnd(isRefresh);
        } else {
            mAllBookAdapter.loadMoreComplete();
        }
    }

    private void refresh() {
        mNextRequestPage = 1;
        mAllBookAdapter.setEnableLoadMore(false);
        // Resetting the offset makes the request start at 0, and makes handleMessage replace the
        // list with the reply. After two pages, for example, the offset drops from 20 back to 0.
        mStartNum = 0;

        if (type == 1) {
            new GetAsyncTask().execute(Utils.RANKURL + sex + "/" + pageSize + "/" + mStartNum);
        } else if (type == 2) {
            new GetAsyncTask().execute(Utils.COMPLETEURL + sex + "/" + pageSize + "/" + mStartNum);
        } else {
            new GetAsyncTask().execute(Utils.MOREURL + moduleId + "/" + pageSize + "/" + mStartNum);
        }
    }

    /**
     * Uses the offset left by the last applied page: after a first page of 10, the path ends in
     * "/10/10".
     */
    private void loadMore() {
        if (type == 1) {
            new GetAsyncTask().execute(Utils.RANKURL + sex + "/" + pageSize + "/" + mStartNum);
        } else if (type == 2) {
            new GetAsyncTask().execute(Utils.COMPLETEURL + sex + "/" + pageSize + "/" + mStartNum);
        } else {
            new GetAsyncTask().execute(Utils.MOREURL + moduleId + "/" + pageSize + "/" + mStartNum);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.book_back) {
            finish();
        } else if (v.getId() == R.id.book_title_search) {
            Intent searchIntent = new Intent(this, SearchBookActivity.class);
            startActivity(searchIntent);
        }
    }

    class GetAsyncTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            String responseBody = null;
            try {
                // A cancelled task skips the request and returns null, which onPostExecute treats
                // as a failure.
                if (isCancelled()) {
                    return null;
                }
                Log.e("txhlog", "GroupAsyncTask1111 url=" + Utils.BASEURL + Utils.CUSTOMURL + params[0]);
                // params[0] is the path that refresh or loadMore built; the base and custom URL
                // parts go in front of it.
                responseBody = DataUtils.sendJsonGet(Utils.BASEURL + Utils.CUSTOMURL + params[0]);
                Log.e("txhlog", "moudle result=" + responseBody);
                return responseBody;
            } catch (Exception e) {
                Log.e("txhlog", "GroupAsyncTask*************************** err="+e.toString());
                // Any exception becomes null, which onPostExecute reports as code 100.
                return null;
            }

        }

        /**
         * Runs on the main thread. Every non-null reply is posted as code 2, whether it came from
         * a refresh or a load-more; a reply without data carries no list. A failure is posted as
         * code 100 and stops the refresh spinner.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result != null) {
                if (result != null) {
                    AllBookBean allBookBean = DataUtils.parseAllBookBeanInfo(result);
                    Message message = Message.obtain();
                    message.what = 2;
                    message.obj = allBookBean.getData() == null ? null : allBookBean.getData().getList();
                    mHandler.sendMessage(message);
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            } else {
                Message message = Message.obtain();
                message.what = 100;
                mHandler.sendMessage(message);
                mSwipeRefreshLayout.setRefreshing(false);
                // The toast appears for each failed request, whether refresh or load-more.
                Toast.makeText(BookListActivity.this, "网络异常！", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Only code 2 carries a list. A page with items either replaces the list (offset 0) or is
     * appended, and the offset then advances by its size. An empty or missing page, first or
     * later, stops further load-more requests.
     */
    @Override
    public boolean handleMessage(Message msg) {
        List<AllBookBean.AllBookDataBean.AllBookListBean> allBookList = (List<AllBookBean.AllBookDataBean.AllBookListBean>) msg.obj;
        if (msg.what == 2) {
            if (allBookList != null && allBookList.size() > 0) {
                // Offset 0 means the reply answers a refresh. The list is replaced, and load-more,
                // which refresh switched off, is switched back on.
                if (mStartNum == 0) {
                    //刷新数据
                    setData(true, allBookList);
                    mAllBookAdapter.setEnableLoadMore(true);//开启可上拉加载
                    mSwipeRefreshLayout.setRefreshing(false);
                } else {
                    //加载数据
                    setData(mNextRequestPage == 1, allBookList);
                }
                // 10 items at offset 10 make the next request start at 20.
                mStartNum += allBookList.size();
            } else {
                mAllBookAdapter.loadMoreEnd();
            }
        } else if (msg.what == 100) {
            // The offset is unchanged, so the next load-more asks for the same items again.
            mAllBookAdapter.loadMoreFail();
        }
        return false;
    }
}
