/*
 * Runs a book search screen: a hot-search grid loaded on open, and a result list filled from a
 * typed term or a tapped hot term. Network requests are posted to AsyncHandler, and their outcomes
 * come back as Messages to handleMessage, which is the only place the views are changed. Codes 1
 * and 100 carry hot-search results, 2 a first page, 3 a further page, 101 a failed load and 102 no
 * results. mStartNum and mSearchText are shared by these paths: a new search resets the offset to
 * 0 and stores the term, each delivered page moves the offset on, and the adapter's load-more
 * callback reuses both.
 */
package com.android.droi.books;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.droi.books.adapter.HotSearchAdapter;
import com.android.droi.books.adapter.SearchAdapter;
import com.android.droi.books.base.BaseQuickAdapter;
import com.android.droi.books.base.BaseViewHolder;
import com.android.droi.books.bean.HotSearchBean;
import com.android.droi.books.bean.SearchBean;
import com.android.droi.books.interfaces.OnBaseItemClickListener;
import com.android.droi.books.interfaces.RequestCallBack;
import com.android.droi.books.utils.AsyncHandler;
import com.android.droi.books.utils.DataUtils;
import com.android.droi.books.utils.URLEncodeing;
import com.android.droi.books.utils.Utils;
import com.android.droi.books.view.MyRecyclerView;

import java.util.List;

public class SearchBookActivity extends AppCompatActivity implements Handler.Callback{
    private ImageView mBackIcon;
    private SearchAdapter mSearchAdapter;
    private RecyclerView mSearchRecyclerView;
    private RelativeLayout mSearchNoDataView;
    private EditText mSearchEditText;
    private HotSearchAdapter mHotSearchAdapter;
    private MyRecyclerView mHotRecyclerView;
    private Handler mHandler;
    /**
     * Result offset sent with the next search request. Each new search resets it to 0, and
     * handleMessage raises it by the size of every page it handles, so after a first page of 6
     * items the next request asks from offset 6.
     */
    private int mStartNum=0;
    /**
     * Gender value put at the end of the hot-search URL; onCreate replaces this default with the
     * stored "user_sex" value.
     */
    private String mSex="1";
    /**
     * Term of the latest search, typed or tapped, kept so that load-more requests repeat it.
     */
    private String mSearchText = null;

    private TextView mSearchTextView,mHotChangeTextView;
    private RelativeLayout mHotRelative;
    /**
     * Path part placed between the search path and the offset when the search URL is built;
     * setData likewise treats a page with fewer than 6 items as the last one.
     */
    private static final String mPageNum="6/";
    /**
     * Starts at 1 and grows by one on every setData call; handleMessage treats a load-more page as
     * a refresh only while it is still 1, that is, before any setData call.
     */
    private int mNextRequestPage=1;



    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.search_book_activity);
        mSex=Utils.getUserInfo(SearchBookActivity.this,"user_sex");
        // Built on the thread running onCreate, the main thread, with this activity as callback,
        // so messages sent from background work are handled where the views may be changed.
        mHandler=new Handler(this);
        mHotRecyclerView=findViewById(R.id.hot_search_recyc);
        /*HotSearch*/
        mHotRelative=findViewById(R.id.hot_relative);
        mSearchRecyclerView=findViewById(R.id.search_recyclerView);
        mSearchRecyclerView.setLayoutManager(new LinearLayoutManager(SearchBookActivity.this));
        mSearchEditText=findViewById(R.id.search_edittext);
        InputFilter filter = new InputFilter() {//禁止输入emoji

            // Returning "" drops the whole inserted range as soon as any char in it is a
            // surrogate, which is how UTF-16 stores characters outside the Basic Multilingual
            // Plane; returning null keeps the input unchanged.
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest,int dstart, int dend) {
                for (int i = start; i < end; i++) {
                    int type = Character.getType(source.charAt(i));
                    if (type == Character.SURROGATE) {
                        return "";
                    }
                }
                return null;
            }
        };
        mSearchEditText.setFilters(new InputFilter[]{filter});
        mSearchTextView=findViewById(R.id.search_btn);
        mSearchNoDataView=findViewById(R.id.search_no_data_relative);
        mBackIcon=findViewById(R.id.search_back);
        mBackIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                finish();
            }
        });
        mHotSearchAdapter=new HotSearchAdapter(SearchBookActivity.this);
        mHotRecyclerView.setLayoutManager(new GridLayoutManager(SearchBookActivity.this,2));
        mHotRecyclerView.setAdapter(mHotSearchAdapter);

        initSearchAdapter();
        mSearchTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resetting before the request makes it start at the first result and lets
                // handleMessage read an empty answer as "no results".
                mStartNum=0;
                mSearchText=mSearchEditText.getText().toString();
                // An empty box only shows a toast; no request is made and the current list stays
                // as it is.
                if (TextUtils.isEmpty(mSearchText)){
                    Toast.makeText(SearchBookActivity.this,getString(R.string.search_box_not_null_text),Toast.LENGTH_SHORT).show();
                }else {
                  /*关闭软键盘*/
                  if (getCurrentFocus()!=null) {
                      // The keyboard is hidden only when some view has focus, using the window
                      // token of the clicked button.
                      InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                      inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                  }
                    // On success the list goes to handleMessage as code 2, where it replaces the
                    // results; on failure 101 marks the adapter's load-more as failed.
                    loadSearchData(mStartNum,mSearchText, new RequestCallBack<SearchBean.SearchDataBean.SearchListDataBean>() {
                        @Override
                        public void success(List<SearchBean.SearchDataBean.SearchListDataBean> list) {
                            Message msg = Message.obtain();
                            msg.what = 2;
                            msg.obj = list;
                            mHandler.sendMessage(msg);
                        }

                        @Override
                        public void fail() {
                            Message msg = Message.obtain();
                            msg.what = 101;
                            mHandler.sendMessage(msg);
                        }
                    });

                }
            }
        });
        mHotChangeTextView=findViewById(R.id.hot_search_change_textview);
        mHotChangeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap reloads the hot-search terms in the background; the grid changes only
                // when the reply arrives through handleMessage.
                AsyncHandler.post(sLoadHotSearchInfoRunnable);
            }
        });

        // Loads the hot-search terms when the screen opens.
        AsyncHandler.post(sLoadHotSearchInfoRunnable);
        mHotSearchAdapter.setOnSearchClickListener(new HotSearchAdapter.OnSearchClickListener() {
            @Override
            public void onClick(BaseViewHolder convertView, HotSearchBean.HotDataBean hotSearchData, int whichImgRid) {
                    // Starting at offset 0 makes the result fill the list as a first page. The
                    // term is kept so loadMore repeats it.
                    mStartNum=0;
                    mSearchText=hotSearchData.getName();
                    loadSearchData(mStartNum,mSearchText, new RequestCallBack<SearchBean.SearchDataBean.SearchListDataBean>() {
                        @Override
                        public void success(List<SearchBean.SearchDataBean.SearchListDataBean> list) {
                            Message msg = Message.obtain();
                            msg.what = 2;
                            msg.obj = list;
                            mHandler.sendMessage(msg);
                        }

                        @Override
                        public void fail() {
                            Message msg = Message.obtain();
                            // A failed hot-term search shows the no-data view (102), unlike a
                            // failed typed search, which reports 101.
                            msg.what = 102;
                            mHandler.sendMessage(msg);
                        }
                    });

            }
        });
    }
    private void initSearchAdapter() {
        mSearchAdapter = new SearchAdapter(this);
        mSearchRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mSearchAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Loads the next page for the text of the last search, typed or hot.
                loadMore(mSearchText);
            }
        });
        mSearchRecyclerView.setAdapter(mSearchAdapter);
        mSearchRecyclerView.addOnItemTouchListener(new OnBaseItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
                super.onItemClick(baseQuickAdapter, view, position);

            }
        });
    }
    /**
     * Requests the page after those already shown, using mStartNum as offset; results arrive as
     * code 3 so handleMessage appends them, and failure sends 101.
     */
    private void loadMore(String search_box) {
        loadSearchData(mStartNum,search_box, new RequestCallBack<SearchBean.SearchDataBean.SearchListDataBean>() {
            @Override
            public void success(List<SearchBean.SearchDataBean.SearchListDataBean> list) {
                Message msg = Message.obtain();
                msg.what = 3;
                msg.obj = list;
                mHandler.sendMessage(msg);

            }

            @Override
            public void fail() {
                Message msg = Message.obtain();
                msg.what = 101;
                mHandler.sendMessage(msg);
            }
        });
    }
    /**
     * A refresh replaces all items with data; otherwise a non-empty page is appended, and null
     * data counts as size 0. A page of fewer than 6 items ends load-more, while a full page keeps
     * it open: for example, 4 items on a later page end loading and 6 do not.
     */
    private void setData(boolean isRefresh, List<SearchBean.SearchDataBean.SearchListDataBean> data) {
        mNextRequestPage++;
        int size = data == null ? 0 : data.size();
        if (isRefresh) {
            mSearchAdapter.setNewData(data);
        } else {
            if (size > 0) {
                mSearchAdapter.addData(data);
            }
        }

        if (size < 6) {
            //第一页如果不够一页就不显示没有更多数据布局
            mSearchAdapter.loadMoreEnd(isRefresh);
        } else {
            mSearchAdapter.loadMoreComplete();
        }
    }

    /**
     * Only the posting of the Runnable happens under the activity's lock; the request itself runs
     * on AsyncHandler with the offset and term fixed at call time. The callback is invoked from
     * that background work, which is why callers pass results on through mHandler.
     */
    private synchronized void loadSearchData(final int mStart, final String search_box, final RequestCallBack<SearchBean.SearchDataBean.SearchListDataBean> callBack) {
        AsyncHandler.post(new Runnable() {
            @Override
            public void run() {
                // For offset 6 and term t, this gives CUSTOMURL + SEARCH + "6/6/" + encoded t,
                // which is appended to BASEURL for the GET.
                String URL = Utils.CUSTOMURL+Utils.SEARCH+mPageNum+String.valueOf(mStart)+"/"+URLEncodeing.toURLEncoded(search_box);
                String jsonString = DataUtils.sendJsonGet(Utils.BASEURL+URL);
                // A null or empty body reports failure through the callback. Null data on a first
                // page is sent straight as 102 instead; on a later page it is a failure too.
                if (!TextUtils.isEmpty(jsonString)){
                    SearchBean searchBean=DataUtils.parseSearchInfo(jsonString);

                    if (searchBean.getData()!=null) {
                        callBack.success(searchBean.getData().getList());
                    }else if (mStart>0) {
                        callBack.fail();
                    }else {
                        Message msg=Message.obtain();
                        msg.what=102;
                        mHandler.sendMessage(msg);
                    }
                }else {
                    callBack.fail();
                }
            }
        });
    }

    /**
     * Loads hot-search terms for mSex on AsyncHandler. It posts code 1 with the parsed bean when
     * the bean holds at least one entry, and 100 otherwise; an empty response posts nothing, so
     * the hot section keeps its current state.
     */
    Runnable sLoadHotSearchInfoRunnable =new Runnable() {
        @Override
        public void run() {
            String URL=Utils.CUSTOMURL+Utils.HOTSEARCH+mSex;
            String jsonString=DataUtils.sendJsonGet(Utils.BASEURL+URL);
            if (!TextUtils.isEmpty(jsonString)) {
                HotSearchBean hotSearchBean=DataUtils.parseHotSearchInfo(jsonString);
                if (hotSearchBean.getData()!=null&&hotSearchBean.getData().size()>0){
                    Message msg=Message.obtain();
                    msg.what=1;
                    msg.obj=hotSearchBean;
                    mHandler.sendMessage(msg);
                }else {
                    Message msg=Message.obtain();
                    msg.what=100;
                    mHandler.sendMessage(msg);
                }
            }
        }
    };

    @Override
    public boolean handleMessage(Message msg) {
        // Code 1 shows the hot section and replaces its items.
        if (msg.what==1){
            HotSearchBean hotSearchBean=(HotSearchBean)msg.obj;
            mHotRecyclerView.setVisibility(View.VISIBLE);
            mHotRelative.setVisibility(View.VISIBLE);
            mHotSearchAdapter.setNewData(hotSearchBean.getData());
        }else if (msg.what==2) {
            List<SearchBean.SearchDataBean.SearchListDataBean> list = (List<SearchBean.SearchDataBean.SearchListDataBean>) msg.obj;
          if (list.size() == 0 && mStartNum == 0) {
              mHotRecyclerView.setVisibility(View.GONE);
              mHotRelative.setVisibility(View.GONE);
              mSearchNoDataView.setVisibility(View.VISIBLE);
              mSearchRecyclerView.setVisibility(View.GONE);
          }
          else {
              setData(true, list);
              mSearchRecyclerView.setVisibility(View.VISIBLE);
              mHotRecyclerView.setVisibility(View.GONE);
              mHotRelative.setVisibility(View.GONE);
              mSearchNoDataView.setVisibility(View.GONE);
              mStartNum+=list.size();
          }
        }
        else if (msg.what==3)
        {
            List<SearchBean.SearchDataBean.SearchListDataBean> list= (List<SearchBean.SearchDataBean.SearchListDataBean>) msg.obj;
            // isRefresh is true only if no setData call has happened yet; after a first page it is
            // false, so this load-more page is appended.
            boolean isRefresh = mNextRequestPage == 1;
            setData(isRefresh, list);
            mStartNum += list.size();
        }
        else if (msg.what==101)
        {
            // Marks the adapter's load-more as failed, both for a failed typed search and for a
            // failed page load.
            mSearchAdapter.loadMoreFail();
        }else if (msg.what==100){
            // Code 100: no hot terms came back, so the hot section is hidden.
            mHotRecyclerView.setVisibility(View.GONE);
            mHotRelative.setVisibility(View.GONE);
        }
        else if (msg.what==102){
            // Code 102: no results, either from an empty first page in loadSearchData or from a
            // failed hot-term search; the no-data view replaces both lists.
            mHotRecyclerView.setVisibility(View.GONE);
            mHotRelative.setVisibility(View.GONE);
            mSearchNoDataView.setVisibility(View.VISIBLE);
            mSearchRecyclerView.setVisibility(View.GONE);
        }
        // Returning false lets the Handler's own handleMessage run as well; this is a plain
        // Handler, whose default does nothing.
        return false;
    }

}
