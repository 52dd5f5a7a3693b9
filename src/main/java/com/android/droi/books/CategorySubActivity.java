/*
 * Shows one category's bookstore page: five sections (editor recommendation, quality, new books,
 * goddess handbook, hot selection), each with a title, a list and a view-all link, or a no-data
 * label in their place. onCreate reads the id, name and sex extras and hands a loader to
 * AsyncHandler; the loader builds the request URL from them, parses the reply and sends it to a
 * Handler bound to the UI thread. handleMessage then calls one update method per section in data
 * order, and each of those looks up its views, gives its RecyclerView a new layout manager and
 * adapter, and wires the view-all link to AllBookActivity.
 */
package com.android.droi.books;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.droi.books.adapter.GoddessHandbookAdapter;
import com.android.droi.books.adapter.HotSelectionAdapter;
import com.android.droi.books.adapter.NewBookAdapter;
import com.android.droi.books.adapter.QualityAdapter;
import com.android.droi.books.adapter.RecommendAdapter;
import com.android.droi.books.base.BaseQuickAdapter;
import com.android.droi.books.bean.CategorySubBean;
import com.android.droi.books.bean.CategorySubBean.CategorySubDataBean;
import com.android.droi.books.interfaces.OnBaseItemClickListener;
import com.android.droi.books.utils.AsyncHandler;
import com.android.droi.books.utils.DataUtils;
import com.android.droi.books.utils.Utils;
import com.android.droi.books.view.MyRecyclerView;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class CategorySubActivity extends AppCompatActivity implements Handler
        .Callback, View.OnClickListener {

    private ImageView mBack;
    private ImageView mSearch;
    private TextView mTitleView;

    private ScrollView mBookstore;
    /**
     * These hold only the most recently created managers; each update method makes a new one,
     * since a layout manager can serve one RecyclerView at a time.
     */
    private LinearLayoutManager mLinearLayoutManager;
    private GridLayoutManager mGridLayoutManager;
    private RelativeLayout mRecLayout;

    /**
     * The recommendation views are looked up in updateEditorRecommendView, not in initView, so
     * they stay null until data arrives.
     */
    private MyRecyclerView mRecommendRecy;
    private TextView mRecommendTitleView;
    private TextView mRecommendAllView;
    private ImageView mBookImageView;
    private TextView mBookTitleView;
    private TextView mBookDescView;
    private TextView mBookAuthorView;
    private TextView mBookCategoryNameView;

    private MyRecyclerView mQualityRecy;
    private TextView mQualityTitleView;
    private TextView mQualityAllView;

    private MyRecyclerView mNewBookRecy;
    private TextView mNewBookTitleView;
    private TextView mNewBookAllView;

    private MyRecyclerView mGoddessHandbookRecy;
    private TextView mGoddessHandbookTitleView;
    private TextView mGoddessHandbookAllView;

    private MyRecyclerView mHotSelectionRecy;
    private TextView mHotSelectionTitleView;
    private TextView mHotSelectionAllView;

    private TextView mNoDataView;

    /**
     * Intent extras read once in onCreate and used by the loader to build its URL; mTitleName also
     * becomes the title bar text.
     */
    private String mId;
    private String mTitleName;
    private String mSex;

    /**
     * Created in onCreate before the loader is posted, so the loader has a handler to send to.
     */
    private Handler mHandler;

    private RecommendAdapter mRecommendAdapter;
    private QualityAdapter mQualityAdapter;
    private NewBookAdapter mNewBookAdapter;
    private GoddessHandbookAdapter mGoddessHandbookAdapter;
    private HotSelectionAdapter mHotSelectionAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.category_sub_activity);
        mHandler = new Handler(this);
        // initView must run before mTitleView.setText below, because it is where the title view is
        // found.
        initView();
        Intent intent = getIntent();
        if (intent != null) {
            mId = intent.getStringExtra("id");
            mTitleName = intent.getStringExtra("name");
            mSex = intent.getStringExtra("sex");
            // Posted only when an intent exists; without one, no request is made and neither the
            // sections nor the no-data label change.
            AsyncHandler.post(sLoadCategorySubInfoRunnable);
        }
        mTitleView.setText(mTitleName);
        // These lookups come after the post but still precede any reply, because the Handler
        // delivers on this UI thread only after onCreate returns.
        mNoDataView = findViewById(R.id.no_data_textview);
        mBookstore = findViewById(R.id.bookstore);
    }

    /**
     * Finds the title bar's back, search and title views and routes both buttons to onClick.
     */
    private void initView() {
        mBack = findViewById(R.id.book_back);
        mSearch = findViewById(R.id.book_title_search);
        mBack.setOnClickListener(this);
        mSearch.setOnClickListener(this);
        mTitleView = findViewById(R.id.book_title);
        mQualityRecy = findViewById(R.id.quality_recyclerview);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Indices 0 to 4 map to recommendation, quality, new books, goddess handbook and hot
        // selection. The runnable sends 1 only for at least five data entries. A reply that
        // arrives after the screen is destroyed is dropped.
        if (isDestroyed()) {
            return false;
        }
        if (msg.what == 1) {
            // The data list is read by position, so the section order in the reply decides which
            // view shows which section.
            CategorySubBean categorySubBean = (CategorySubBean) msg.obj;
            updateEditorRecommendView(categorySubBean.getData().get(0));
            updateQualityBookView(categorySubBean.getData().get(1));
            updateNewBookView(categorySubBean.getData().get(2));
            updateGoddessHandbookView(categorySubBean.getData().get(3));
            updateHotSelectionView(categorySubBean.getData().get(4));
            mNoDataView.setVisibility(View.GONE);
            // The section views are filled before the page is made visible, so it appears with all
            // five sections set.
            mBookstore.setVisibility(View.VISIBLE);
        } else if (msg.what == 100) {
            mNoDataView.setVisibility(View.VISIBLE);
            mBookstore.setVisibility(View.GONE);
        }
        return false;
    }

    /**
     * The URL is BASEURL + CUSTOMURL + CATEGORY_LIST + sex + "/" + id. Sends what 1 when data
     * holds all five sections, and what 100 otherwise. An empty response sends nothing.
     */
    Runnable sLoadCategorySubInfoRunnable = new Runnable() {
        @Override
        public void run() {
            String url = Utils.BASEURL + Utils.CUSTOMURL + Utils.CATEGORY_LIST + mSex + "/"
                    + mId;
            String result = DataUtils.sendJsonGet(url);
            if (!TextUtils.isEmpty(result)) {
                CategorySubBean categorySubBean = DataUtils.parseCategorySubInfo(result);
                // The null check guards the size test; with four or fewer sections the page falls
                // back to the no-data label instead of reading sections by index.
                if (categorySubBean.getData() != null && categorySubBean.getData().size() >= 5) {
                    Message message = Message.obtain();
                    message.what = 1;
                    message.obj = categorySubBean;
                    mHandler.sendMessage(message);
                } else {
                    Message message = Message.obtain();
                    message.what = 100;
                    // No obj is attached here, because the no-data branch of handleMessage only
                    // toggles visibility.
                    mHandler.sendMessage(message);
                }
            }
        }
    };

    /**
     * Splits the section's list: item 0 fills the featured card (cover, name, brief, author,
     * category name) and opens BookActivity with its id when the card is tapped, while items from
     * index 1 on fill a four-column grid. For a list of five books, the card shows book 0 and the
     * grid shows books 1 to 4.
     */
    private void updateEditorRecommendView(final CategorySubDataBean categorySubDataBean) {
        mRecommendRecy = findViewById(R.id.recommend_recyclerview);
        mRecommendTitleView = findViewById(R.id.recommend_textview);
        mRecommendAllView = findViewById(R.id.recommend_all_textview);
        mBookImageView = findViewById(R.id.recommend_imageview);
        mBookTitleView = findViewById(R.id.recommend_title_textview);
        mBookDescView = findViewById(R.id.recommend_desc_textview);
        mBookAuthorView = findViewById(R.id.recommend_author_textview);
        mBookCategoryNameView = findViewById(R.id.recommend_categoryname_textview);
        mGridLayoutManager = new GridLayoutManager(this, 4);
        mRecommendRecy.setLayoutManager(mGridLayoutManager);
        mRecommendAdapter = new RecommendAdapter(this);
        mRecommendRecy.setAdapter(mRecommendAdapter);
        // The grid gets copies of items 1 onward, so the featured book is not repeated in it.
        mRecommendAdapter.setNewData(getNewRecommendData(categorySubDataBean.getList()));
        mRecommendTitleView.setText(categorySubDataBean.getName());

        mRecLayout = findViewById(R.id.rec_layout);
        mRecLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CategorySubActivity.this, BookActivity.class);
                Bundle bundle = new Bundle();
                // The id is read when the card is tapped, from the section bean captured by this
                // listener.
                bundle.putString("bookId", categorySubDataBean.getList().get(0).getId());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        mRecommendAllView.setText(getString(R.string.category_sub_recommend_view_all_text));
        // Glide.with(activity) ties the image request to this activity's lifecycle.
        Glide.with(CategorySubActivity.this).load(categorySubDataBean.getList().get(0)
                .getCover())
                .into(mBookImageView);
        mBookTitleView.setText(categorySubDataBean.getList().get(0).getName());
        mBookDescView.setText(categorySubDataBean.getList().get(0).getBrief());
        mBookAuthorView.setText(categorySubDataBean.getList().get(0).getAuthor());
        mBookCategoryNameView.setText(categorySubDataBean.getList().get(0).getCategory_name());
        mRecommendAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CategorySubActivity.this, AllBookActivity.class);
                // View-all sends the section's id and name as the "id" and "title" extras; the
                // other sections' links do the same with their own bean.
                intent.putExtra("id", categorySubDataBean.getId());
                intent.putExtra("title", categorySubDataBean.getName());
                startActivity(intent);
            }
        });
    }

    /**
     * Returns new beans copied from list positions 1 to size minus 1, skipping the featured item
     * 0. Only id, name, author, brief, cover, category name and create time are copied, so any
     * other field keeps its default. A list of one or zero items gives an empty list, and a list
     * of three gives two copies.
     */
    private List<CategorySubBean.CategorySubDataBean.
            CategorySubListBean> getNewRecommendData(List<CategorySubBean
            .CategorySubDataBean.CategorySubListBean> list) {
        List<CategorySubBean
                .CategorySubDataBean.CategorySubListBean> categorySubListBeanList = new
                ArrayList<>();
        // Starts at 1 because position 0 is already shown in the featured card.
        for (int i=1; i<list.size(); i++) {
            CategorySubBean
                    .CategorySubDataBean.CategorySubListBean bean = new CategorySubBean
                    .CategorySubDataBean.CategorySubListBean();
            bean.setId(list.get(i).getId());
            bean.setName(list.get(i).getName());
            bean.setAuthor(list.get(i).getAuthor());
            bean.setBrief(list.get(i).getBrief());
            bean.setCover(list.get(i).getCover());
            bean.setCategory_name(list.get(i).getCategory_name());
            bean.setCreate_time(list.get(i).getCreate_time());
            categorySubListBeanList.add(bean);
        }
        return categorySubListBeanList;
    }

    /**
     * Fills the quality section as a vertical list of every book in the section, passing the full
     * list to QualityAdapter unchanged.
     */
    private void updateQualityBookView(final CategorySubDataBean categorySubDataBean) {
        mQualityRecy = findViewById(R.id.quality_recyclerview);
        mQualityTitleView = findViewById(R.id.quality_textview);
        mQualityAllView = findViewById(R.id.quality_all_textview);
        mQualityTitleView.setText(categorySubDataBean.getName());
        mQualityAllView.setText(getString(R.string.category_sub_recommend_view_all_text));
        // A fresh LinearLayoutManager, because the hot selection section also needs its own.
        mLinearLayoutManager = new LinearLayoutManager(this);
        mQualityRecy.setLayoutManager(mLinearLayoutManager);
        mQualityAdapter = new QualityAdapter(this);
        mQualityRecy.setAdapter(mQualityAdapter);
        mQualityAdapter.setNewData(categorySubDataBean.getList());
        mQualityAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CategorySubActivity.this, AllBookActivity.class);
                intent.putExtra("id", categorySubDataBean.getId());
                intent.putExtra("title", categorySubDataBean.getName());
                startActivity(intent);
            }
        });
    }

    /**
     * Fills the new-book section as a two-column grid holding every book in the section, and wires
     * its view-all link.
     */
    private void updateNewBookView(final CategorySubDataBean categorySubDataBean) {
        mNewBookRecy = findViewById(R.id.newbook_recyclerview);
        mNewBookTitleView = findViewById(R.id.newbook_textview);
        mNewBookAllView = findViewById(R.id.newbook_all_textview);
        mNewBookTitleView.setText(categorySubDataBean.getName());
        mNewBookAllView.setText(getString(R.string.category_sub_recommend_view_all_text));
        // Overwrites the manager stored by the recommendation section; that grid keeps its own,
        // since this field is only ever written.
        mGridLayoutManager = new GridLayoutManager(this, 2);
        mNewBookRecy.setLayoutManager(mGridLayoutManager);
        mNewBookAdapter = new NewBookAdapter(this);
        mNewBookRecy.setAdapter(mNewBookAdapter);
        mNewBookAdapter.setNewData(categorySubDataBean.getList());
        mNewBookAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CategorySubActivity.this, AllBookActivity.class);
                intent.putExtra("id", categorySubDataBean.getId());
                intent.putExtra("title", categorySubDataBean.getName());
                startActivity(intent);
            }
        });
    }

    /**
     * Fills the goddess handbook section as a four-column grid of the whole list, wires its
     * view-all link, and adds an item touch listener to the grid.
     */
    private void updateGoddessHandbookView(final CategorySubDataBean categorySubDataBean) {
        mGoddessHandbookRecy = findViewById(R.id.goddess_recyclerview);
        mGoddessHandbookTitleView = findViewById(R.id.goddess_textview);
        mGoddessHandbookAllView = findViewById(R.id.goddess_all_textview);
        mGoddessHandbookTitleView.setText(categorySubDataBean.getName());
        mGoddessHandbookAllView.setText(getString(R.string.category_sub_recommend_view_all_text));
        mGridLayoutManager = new GridLayoutManager(this, 4);
        mGoddessHandbookRecy.setLayoutManager(mGridLayoutManager);
        mGoddessHandbookAdapter = new GoddessHandbookAdapter(this);
        mGoddessHandbookRecy.setAdapter(mGoddessHandbookAdapter);
        mGoddessHandbookAdapter.setNewData(categorySubDataBean.getList());
        mGoddessHandbookAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CategorySubActivity.this, AllBookActivity.class);
                intent.putExtra("id", categorySubDataBean.getId());
                intent.putExtra("title", categorySubDataBean.getName());
                startActivity(intent);
            }
        });
        // Added once, since this method runs only for the single load posted in onCreate. On a
        // child click it runs the base handling first, then shows a short toast.
        mGoddessHandbookRecy.addOnItemTouchListener(new OnBaseItemClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                super.onItemChildClick(adapter, view, position);
                Toast.makeText(CategorySubActivity.this, "goddess", Toast
                        .LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Fills the hot selection section as a vertical list of the whole section and wires its
     * view-all link like the other sections.
     */
    private void updateHotSelectionView(final CategorySubDataBean categorySubDataBean) {
        mHotSelectionRecy = findViewById(R.id.hot_selection_recyclerview);
        mHotSelectionTitleView = findViewById(R.id.hot_textview);
        mHotSelectionAllView = findViewById(R.id.hot_all_textview);
        mHotSelectionTitleView.setText(categorySubDataBean.getName());
        mHotSelectionAllView.setText(getString(R.string.category_sub_recommend_view_all_text));
        mLinearLayoutManager = new LinearLayoutManager(this);
        mHotSelectionRecy.setLayoutManager(mLinearLayoutManager);
        mHotSelectionAdapter = new HotSelectionAdapter(this);
        mHotSelectionRecy.setAdapter(mHotSelectionAdapter);
        mHotSelectionAdapter.setNewData(categorySubDataBean.getList());
        mHotSelectionAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CategorySubActivity.this, AllBookActivity.class);
                intent.putExtra("id", categorySubDataBean.getId());
                intent.putExtra("title", categorySubDataBean.getName());
                startActivity(intent);
            }
        });
    }

    /**
     * Back finishes the screen; search opens SearchBookActivity and also finishes this one, so
     * leaving search skips this page.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.book_back) {
            finish();
        } else if (id == R.id.book_title_search) {
            startActivity(new Intent(CategorySubActivity.this, SearchBookActivity.class));
            finish();
        }
    }

}
