/*
 * Builds a book home screen with two tabs: a WebView bookshelf shown first, and a scrollable
 * bookstore filled from a JSON home feed. The attrs constructor inflates the layout, starts
 * GetAsyncTask for the feed and wires the views in initView. The task's result reaches getPageData
 * on the UI thread, which fills bannerData and mBookData and then calls updateBanner and
 * updateList. A module's position in mBookData picks its section: the first four use fixed grids
 * from the layout, and later ones get list views built at run time with the module id as view id.
 * Refreshing a single module goes back through getPageData into updateModule, which relies on
 * updateList having run first.
 */
package com.android.droi.books;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.droi.books.adapter.GridViewAdapter;
import com.android.droi.books.adapter.ListInfoAdapter;
import com.android.droi.books.adapter.NewGridViewAdapter;
import com.android.droi.books.bean.BookInfo;
import com.android.droi.books.bean.DataInfo;
import com.android.droi.books.utils.AsyncHandler;
import com.android.droi.books.utils.DataUtils;
import com.android.droi.books.utils.Utils;
import com.android.droi.books.view.MyGridView;
import com.android.droi.books.view.MyListView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.stx.xhb.xbanner.XBanner;
import com.stx.xhb.xbanner.transformers.Transformer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds both tabs in one view. It also handles clicks for the two tab titles, the refresh button
 * and the featured-book block, all through onClick.
 */
public class BooksLayout extends RelativeLayout implements View.OnClickListener {
    private Button refreshBut;
    private RelativeLayout refreshLay;
    private TextView tbookstore, tbookcase;
    private ScrollView bookstore;
    private WebView bookcase;
    private MyGridView typeGridView, recoGridView, newGridView, girlGridView, boyGridView;
    private XBanner banner;
    private RelativeLayout recoLayout;
    private TextView recoBookName, recoBookBrief, recoAuthor, recoCategory;
    private ImageView recoBookIcon;
    /**
     * Reused for every home response and cleared before new banner entries are added. The banner
     * adapter reads the same list instance by position.
     */
    private List<BookInfo> bannerData = new ArrayList<BookInfo>();
    private List<Map<String, Object>> dataList;       //宫格数据源
    private SimpleAdapter madapter;
    /**
     * Modules in server order. The index, not the id, decides which screen section a module fills,
     * and updateModule finds a module by id to recover that index.
     */
    List<DataInfo> mBookData = new LinkedList<DataInfo>();
    private LinearLayout titleLayout;
    private LinearLayout mainLayout;
    /**
     * The book shown in the featured block, taken out of module 0's list. It stays null until
     * updateList or updateModule runs.
     */
    private BookInfo recoBookInfo;
    /**
     * Corner radius of 10 pixels, applied only to banner images through options.
     */
    RoundedCorners roundedCorners = new RoundedCorners(10);
    RequestOptions options = RequestOptions.bitmapTransform(roundedCorners);
    private GridViewAdapter recoAdapter;
    private NewGridViewAdapter newAdapter;
    private GridViewAdapter girlAdapter;
    private GridViewAdapter boyAdapter;

    /**
     * Builds only the bare RelativeLayout: it inflates nothing, sends no request and leaves every
     * view field null.
     */
    public BooksLayout(Context context) {
        super(context);
    }

    public BooksLayout(final Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.books_layout, this);
        // The request starts before initView, but onPostExecute is posted to this same UI thread,
        // so it cannot run until the constructor has returned and the views have been found.
        new GetAsyncTask().execute(Utils.HOMEEURL + Utils.getUserInfo(context, "user_sex"));
//        实例化控件
        initView();
    }

    private void initView() {
        titleLayout = findViewById(R.id.title_lay);
        tbookstore = findViewById(R.id.tbookstore);
        tbookcase = findViewById(R.id.tbookcase);
        tbookstore.setOnClickListener(this);
        tbookcase.setOnClickListener(this);
        bookstore = findViewById(R.id.bookstore);
        bookcase = findViewById(R.id.bookcase);
        // The bookshelf tab starts selected: its title is enlarged, the store is hidden and the
        // WebView stays visible.
        textScale(tbookcase, 1);
        bookstore.setVisibility(View.GONE);
        refreshLay = findViewById(R.id.refresh_layout);
        refreshBut = findViewById(R.id.refresh);
        refreshBut.setOnClickListener(this);
        // Hidden at start. onClick shows it only when the store tab opens before any module has
        // loaded.
        refreshLay.setVisibility(View.GONE);
        //配置webview
        bookcase.setVisibility(View.VISIBLE);
        bookcase.setWebChromeClient(new WebChromeClient());
        // Both branches keep link navigation inside this WebView. Below API 26 the URL is loaded
        // here and true is returned; on 26 and later, false lets the WebView load it itself.
        bookcase.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (Build.VERSION.SDK_INT < 26) {//判断Android系统版本
                    view.loadUrl(url);
                    return true;
                }
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // URLs containing "readcon" hide the title bar with the tabs, and any other page
                // shows it again, so the bar follows each navigation.
                if (!url.contains("readcon")) {
                    titleLayout.setVisibility(View.VISIBLE);
                } else {
                    titleLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Keeps the platform default handling, which cancels the load on an SSL error.
                super.onReceivedSslError(view, handler, error);
            }
        });
        //去除滚动条
        bookcase.setVerticalScrollBarEnabled(false);
        WebSettings settings = bookcase.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setNeedInitialFocus(true);
        settings.setDomStorageEnabled(true);
        settings.setBuiltInZoomControls(false);
        // Mixed http/https content is blocked by default from API 21, so compatibility mode is set
        // only there; older versions already allow it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 5.0 以上以兼容模式加载http和https混合的页面(5.0以下默认允许，5.0+ 默认禁止)
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // The IP lookup runs on a plain thread. Only the loadUrl step goes back to the UI thread,
        // because the WebView must be used from the thread that created it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String ip = Utils.GetNetIp(getContext());
                AsyncHandler.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("txhlog", "ip======" + Utils.BOOKSHELF + Utils.CUSTOMURL + "&sex=" + Utils.getUserInfo(getContext(), "user_sex") + "&ip=" + ip);
                        bookcase.loadUrl(Utils.BOOKSHELF + Utils.CUSTOMURL + "&sex=" + Utils.getUserInfo(getContext(), "user_sex") + "&ip=" + ip);
                    }
                });
            }
        }).start();
        typeGridView = findViewById(R.id.gv_type);
        // Icons and labels are paired by index, and the item click handler below depends on this
        // order: 0 and 2 open BookListActivity with type 1 and 2, 1 opens categories, and 3 opens
        // search.
        int iconInt[] = {R.drawable.num_icon, R.drawable.category_icon, R.drawable.end_icon, R.drawable.search_icon};
        String iconNameString[] = new String[4];
        iconNameString[0] = getContext().getResources().getString(R.string.num);
        iconNameString[1] = getContext().getResources().getString(R.string.category);
        iconNameString[2] = getContext().getResources().getString(R.string.end);
        iconNameString[3] = getContext().getResources().getString(R.string.search);
        dataList = new ArrayList<Map<String, Object>>();       //数据源
        for (int i = 0; i < iconInt.length; i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("img", iconInt[i]);
            map.put("text", iconNameString[i]);
            dataList.add(map);
        }
        //数组，存放数据
        String[] data_from = new String[]{"img", "text"};
        //数组，存放资源
        int[] data_to = new int[]{R.id.gvimg, R.id.gvtext};
        //为SimpleAdapter赋值
        madapter = new SimpleAdapter(getContext(), dataList, R.layout.gridview_item, data_from, data_to);
        //连接
        typeGridView.setAdapter(madapter);
        typeGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    Intent intent = new Intent(getContext(), BookListActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("type", 1);
                    intent.putExtras(bundle);
                    getContext().startActivity(intent);
                } else if (position == 1) {
                    Intent intent = new Intent(getContext(), CategoryActivity.class);
                    getContext().startActivity(intent);
                } else if (position == 2) {
                    Intent intent = new Intent(getContext(), BookListActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("type", 2);
                    intent.putExtras(bundle);
                    getContext().startActivity(intent);
                } else if (position == 3) {
                    Intent intent = new Intent(getContext(), SearchBookActivity.class);
                    getContext().startActivity(intent);
                }
            }
        });
        recoLayout = findViewById(R.id.reco_layout);
        recoLayout.setOnClickListener(this);
    }

    /**
     * Handles two response shapes. A "data" object with a "banner" key is the full home page. One
     * without it is a single module sent back by a type-2 refresh, and that goes to updateModule.
     * Any JSON error stops parsing at that point and is only logged. For example, a home response
     * with "banner" but no "module" throws before any banner is read.
     */
    private void getPageData(String result) {
        try {
            Log.e("txhlog", "result=" + result);
            JSONObject jsonObj = new JSONObject(result);
            JSONObject jsonData = jsonObj.getJSONObject("data");
            if (jsonData.has("banner")) {
                // Read before the banner array, so a missing "module" array stops the whole home
                // page, banners included.
                JSONArray moduleArray = jsonData.getJSONArray("module");
                JSONArray bannerArray = jsonData.getJSONArray("banner");
                // An empty banner array leaves the previous bannerData and banner untouched.
                if (bannerArray.length() > 0) {
                    bannerData.clear();
                    for (int i = 0; i < bannerArray.length(); i++) {
                        JSONObject jsonObject = bannerArray.getJSONObject(i);
                        BookInfo info = new BookInfo();
                        info.setId(jsonObject.getInt("id"));
                        info.setCover(jsonObject.getString("image"));
                        info.setUrl(jsonObject.getString("url"));
                        info.setSort(jsonObject.getInt("id"));
                        bannerData.add(info);
                    }
                    updateBanner(bannerData);
                }
                // New modules are appended, never replacing older ones. updateList is only called
                // when at least one module arrived.
                if (moduleArray.length() > 0) {
                    for (int i = 0; i < moduleArray.length(); i++) {
                        JSONObject jsonObject = moduleArray.getJSONObject(i);
                        DataInfo info = new DataInfo();
                        info.setId(jsonObject.getInt("id"));
                        info.setName(jsonObject.getString("name"));
                        info.setType(jsonObject.getInt("right"));
                        JSONArray booksArray = jsonObject.getJSONArray("list");
                        LinkedList<BookInfo> mlist = new LinkedList<BookInfo>();
                        getListBooks(booksArray, mlist);
                        info.setmList(mlist);
                        mBookData.add(info);
                    }
                    updateList();
                }
            } else {
                DataInfo info = new DataInfo();
                info.setId(jsonData.getInt("id"));
                LinkedList<BookInfo> mlist = new LinkedList<BookInfo>();
                getListBooks(jsonData.getJSONArray("list"), mlist);
                info.setmList(mlist);
                updateModule(info);
            }
        } catch (Exception err) {
            Log.e("txhlog", "json err=" + err.toString());
        }
    }

    /**
     * Finds the module with the same id in mBookData and sends the new books to the section at
     * that index. At index 0 the first new book replaces the featured book and the rest refresh
     * the grid. At index 4 and up, the list view is looked up by the module id, which updateList
     * used as its view id. For example, a module with id 7 stored at index 1 refreshes newAdapter.
     */
    void updateModule(DataInfo info) {
        List<BookInfo> mList = info.getmList();
        for (int i = 0; i < mBookData.size(); i++) {
            DataInfo dInfo = mBookData.get(i);
            if (info.getId() == dInfo.getId()) {
                if (i == 0) {
                    // Index 0 needs at least one book in the refreshed list; the removal below
                    // shifts the rest so the grid does not repeat the featured book.
                    Glide.with(getContext()).load(mList.get(0).getCover()).into(recoBookIcon);
                    recoBookName.setText(mList.get(0).getName());
                    recoBookBrief.setText(mList.get(0).getBrief());
                    recoAuthor.setText(mList.get(0).getAuthor());
                    recoCategory.setText(mList.get(0).getCategory_name());
                    recoBookInfo = mList.get(0);
                    mList.remove(0);
                    recoAdapter.refreshData(mList);
                } else if (i == 1) {
                    newAdapter.refreshData(mList);
                } else if (i == 2) {
                    girlAdapter.refreshData(mList);
                } else if (i == 3) {
                    boyAdapter.refreshData(mList);
                } else {
                    MyListView listView = findViewById(info.getId());
                    ListInfoAdapter adapter = (ListInfoAdapter) listView.getAdapter();
                    adapter.refreshData(mList);
                }
            }
        }
    }

    /**
     * Appends one BookInfo per JSON entry to mlist. A missing or mistyped field ends the loop, and
     * the books parsed before it stay. For example, if the third of five entries has no "brief",
     * mlist ends with two books.
     */
    void getListBooks(JSONArray jArray, List<BookInfo> mlist) {
        try {
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject jsonObject = jArray.getJSONObject(i);
                BookInfo info = new BookInfo();
                info.setId(jsonObject.getInt("id"));
                info.setName(jsonObject.getString("name"));
                info.setAuthor(jsonObject.getString("author"));
                info.setCover(jsonObject.getString("cover"));
                info.setBrief(jsonObject.getString("brief"));
                info.setCreate_time(jsonObject.getString("create_time"));
                info.setCategory_name(jsonObject.getString("category_name"));
                mlist.add(info);
            }
        } catch (Exception err) {
            Log.e("txhlog", "booksjson err=" + err.toString());
        }
    }

    /**
     * mList is captured by both the image loader and the click listener, so it must keep its
     * positions while the banner shows it. Banner clicks pass the entry's url as "bookId", while
     * grid and list clicks pass the numeric id as text.
     */
    void updateBanner(final List<BookInfo> mList) {
        banner = findViewById(R.id.banner);
        banner.setData(mList, null);
        banner.setmAdapter(new XBanner.XBannerAdapter() {
            @Override
            public void loadBanner(XBanner banner, Object model, View view, int position) {
                // The view XBanner supplies for each page is cast to ImageView, so the banner's
                // item layout has to be an image.
                Glide.with(getContext()).load(mList.get(position).getCover()).apply(options).into((ImageView) view);
            }
        });
        banner.setPageTransformer(Transformer.Default); // 添加页面切换时的动画效果
        banner.setOnItemClickListener(new XBanner.OnItemClickListener() {
            @Override
            public void onItemClick(XBanner banner, int position) {
                Intent intent = new Intent(getContext(), BookActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("bookId", mList.get(position).getUrl());
                intent.putExtras(bundle);
                getContext().startActivity(intent);
            }
        });
    }

    /**
     * Binds each module to a section by its index. Indexes 0 to 3 fill fixed grids from the
     * layout, and every later index adds a spacer, a header and a list view to the listview
     * container. Reaching this method means data has loaded, so the refresh layout is hidden
     * first.
     */
    void updateList() {
        refreshLay.setVisibility(View.GONE);
        for (int i = 0; i < mBookData.size(); i++) {
            TextView mtab = null, mtype = null;
            if (i == 0) {
                mtab = findViewById(R.id.reco_tab);
                mtype = findViewById(R.id.reco_type);
                recoBookIcon = findViewById(R.id.reco_icon);
                recoBookName = findViewById(R.id.reco_bookname);
                recoBookBrief = findViewById(R.id.reco_bookinfo);
                recoAuthor = findViewById(R.id.reco_author);
                recoCategory = findViewById(R.id.reco_booktype);
                mtab.setText(mBookData.get(i).getName());
                setTypeState(mBookData.get(i), mtype);
                // This removal changes the module's own list. With 10 books, one becomes the
                // featured book and the grid shows the other 9.
                List<BookInfo> mlist = mBookData.get(i).getmList();
                Glide.with(getContext()).load(mlist.get(0).getCover()).into(recoBookIcon);
                recoBookName.setText(mlist.get(0).getName());
                recoBookBrief.setText(mlist.get(0).getBrief());
                recoAuthor.setText(mlist.get(0).getAuthor());
                recoCategory.setText(mlist.get(0).getCategory_name());
                recoBookInfo = mlist.get(0);
                mlist.remove(0);
                recoGridView = findViewById(R.id.gv_recommend);
                recoAdapter = new GridViewAdapter(getContext(), mlist);
                recoGridView.setAdapter(recoAdapter);
                recoGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent intent = new Intent(getContext(), BookActivity.class);
                        Bundle bundle = new Bundle();
                        // Item clicks read books back from the adapter, so a later refreshData
                        // call in updateModule also changes which book a tap opens.
                        bundle.putString("bookId", "" + recoAdapter.getItem(position).getId());
                        intent.putExtras(bundle);
                        getContext().startActivity(intent);
                    }
                });
            } else if (i == 1) {
                mtab = findViewById(R.id.new_tab);
                mtype = findViewById(R.id.new_type);
                mtab.setText(mBookData.get(i).getName());
                setTypeState(mBookData.get(i), mtype);
                List<BookInfo> mlist = mBookData.get(i).getmList();
                newGridView = findViewById(R.id.gv_new_book);
                newAdapter = new NewGridViewAdapter(getContext(), mlist);
                newGridView.setAdapter(newAdapter);
                newGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent intent = new Intent(getContext(), BookActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("bookId", "" + newAdapter.getItem(position).getId());
                        intent.putExtras(bundle);
                        getContext().startActivity(intent);
                    }
                });
            } else if (i == 2) {
                mtab = findViewById(R.id.girl_tab);
                mtype = findViewById(R.id.girl_type);
                mtab.setText(mBookData.get(i).getName());
                setTypeState(mBookData.get(i), mtype);
                List<BookInfo> mlist = mBookData.get(i).getmList();
                girlGridView = findViewById(R.id.gv_re_girl);
                girlAdapter = new GridViewAdapter(getContext(), mlist);
                girlGridView.setAdapter(girlAdapter);
                girlGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent intent = new Intent(getContext(), BookActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("bookId", "" + girlAdapter.getItem(position).getId());
                        intent.putExtras(bundle);
                        getContext().startActivity(intent);
                    }
                });
            } else if (i == 3) {
                mtab = findViewById(R.id.boy_tab);
                mtype = findViewById(R.id.boy_type);
                mtab.setText(mBookData.get(i).getName());
                setTypeState(mBookData.get(i), mtype);
                List<BookInfo> mlist = mBookData.get(i).getmList();
                boyGridView = findViewById(R.id.gv_re_boy);
                boyAdapter = new GridViewAdapter(getContext(), mlist);
                boyGridView.setAdapter(boyAdapter);
                boyGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent intent = new Intent(getContext(), BookActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("bookId", "" + boyAdapter.getItem(position).getId());
                        intent.putExtras(bundle);
                        getContext().startActivity(intent);
                    }
                });
            } else {
                // Sections after the fourth are made in code: a 40dp spacer, then a header with
                // the module name on the left and its type label at the bottom right, then the
                // book list.
                mainLayout = findViewById(R.id.listview);
                RelativeLayout  headYlayout = new RelativeLayout(getContext());
                RelativeLayout.LayoutParams headYlayoutParam1 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT);
                mtab = new TextView(getContext());
                mtab.setTextColor(getContext().getResources().getColor(R.color.book_tab));
                mtab.setTextSize(18);
                mtab.setText(mBookData.get(i).getName());
                mtype = new TextView(getContext());
                RelativeLayout.LayoutParams headTlayoutParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);
                headTlayoutParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                headTlayoutParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                mtype.setTextColor(getContext().getResources().getColor(R.color.book_tab_blue));
                mtype.setTextSize(14);
                setTypeState(mBookData.get(i), mtype);
                headYlayout.addView(mtab);
                headYlayout.addView(mtype, headTlayoutParam);
                View seg = new View(getContext());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, Utils.dip2px(getContext(),40));
                seg.setLayoutParams(params);
                MyListView listView = new MyListView(getContext());
                // The module id becomes the view id, which is how updateModule finds this list
                // again; two modules with the same id would share one lookup.
                listView.setId(mBookData.get(i).getId());
                listView.setDividerHeight(0);
                // A transparent color drawable as selector removes the pressed highlight from
                // rows.
                listView.setSelector(new ColorDrawable(0));
                List<BookInfo> mlist = mBookData.get(i).getmList();
                ListInfoAdapter adapter = new ListInfoAdapter(getContext(), mlist);
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent intent = new Intent(getContext(), BookActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("bookId", "" + adapter.getItem(position).getId());
                        intent.putExtras(bundle);
                        getContext().startActivity(intent);
                    }
                });
                mainLayout.addView(seg);
                mainLayout.addView(headYlayout, headYlayoutParam1);
                mainLayout.addView(listView);
            }
        }
    }

    /**
     * Sets the action label from the module's "right" value. Type 1 hides the label. Type 2
     * reloads this module in place through GetAsyncTask, and the response reaches updateModule.
     * Type 3 opens BookListActivity with type 3 and the module id. Any other value leaves the
     * label's layout text and adds no listener.
     */
    void setTypeState(final  DataInfo item, TextView type) {
        int typeId = item.getType();
        if (typeId == 1) {
            type.setVisibility(View.GONE);
        } else if (typeId == 2) {
            type.setText(R.string.type_2);
            type.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new GetAsyncTask().execute(Utils.MODULEURL + item.getId());
                }
            });
        } else if (typeId == 3) {
            type.setText(R.string.type_3);
            type.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getContext(), BookListActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("type", 3);
                    bundle.putInt("moduleId", item.getId());
                    intent.putExtras(bundle);
                    getContext().startActivity(intent);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // Tab switches enlarge the chosen title and shrink the other one through textScale, then
        // swap which content view is visible.
        switch (v.getId()) {
            case R.id.tbookstore:
                textScale(tbookstore,1);
                textScale(tbookcase,2);
                bookstore.setVisibility(View.VISIBLE);
                // mBookData stays empty until a home response with modules is parsed, so the
                // refresh button shows only in the store tab and only before that happens.
                if (mBookData.size()>0) {
                    refreshLay.setVisibility(View.GONE);
                } else {
                    refreshLay.setVisibility(View.VISIBLE);
                }
                bookcase.setVisibility(View.GONE);
                break;
            case R.id.tbookcase:
                textScale(tbookcase,1);
                textScale(tbookstore,2);
                bookstore.setVisibility(View.GONE);
                bookcase.setVisibility(View.VISIBLE);
                // The bookshelf page is reloaded each time its tab is chosen.
                bookcase.reload();
                refreshLay.setVisibility(View.GONE);
                break;
            case R.id.reco_layout:
                // recoBookInfo is set only in updateList or updateModule. Before data arrives,
                // this layout is clickable but holds no book, and a tap does nothing.
                if (recoBookInfo == null) {
                    break;
                }
                Intent intent = new Intent(getContext(), BookActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("bookId", ""+recoBookInfo.getId());
                intent.putExtras(bundle);
                getContext().startActivity(intent);
                break;
            case R.id.refresh:
                // Sends the same home request as the constructor; on success, updateList hides the
                // refresh layout again.
                new GetAsyncTask().execute(Utils.HOMEEURL + Utils.getUserInfo(getContext(), "user_sex"));
        }
    }

    /**
     * Type 1 grows the title and gives it the pressed color; any other value shrinks it and gives
     * it the normal color. setFillAfter keeps the final scale after the animation ends, so the
     * chosen tab stays larger.
     */
    private void textScale(TextView text, int type){
        Animation myGrow;
        if (type == 1) {
            myGrow = AnimationUtils.loadAnimation(getContext(), R.anim.scale_big);
            text.setTextColor(getContext().getResources().getColor(R.color.book_title_press));
        } else {
            myGrow = AnimationUtils.loadAnimation(getContext(), R.anim.scale_small);
            text.setTextColor(getContext().getResources().getColor(R.color.book_title_nor));
        }
        myGrow.setFillAfter(true);
        text.startAnimation(myGrow);
    }

    /**
     * Fetches one JSON page in the background. The argument is a path suffix appended to BASEURL
     * plus CUSTOMURL, either the home path with the user's sex or the module path with a module
     * id.
     */
    class GetAsyncTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            try {
                // A task cancelled before it runs skips the request and returns null, which
                // onPostExecute reports like a failure.
                if (isCancelled()) {
                    return null;
                }
                Log.e("txhlog", "GroupAsyncTask url=" + Utils.BASEURL + Utils.CUSTOMURL + params[0]);
                String result = DataUtils.sendJsonGet(Utils.BASEURL + Utils.CUSTOMURL + params[0]);
                return result;
            } catch (Exception e) {
                Log.e("txhlog", "GroupAsyncTask*************************** err=" + e.toString());
            }
            return null;
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result!= null) {
                getPageData(result);
            } else {
                Toast.makeText(getContext(), "网络异常！", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
