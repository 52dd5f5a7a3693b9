/*
 * Robolectric tests that open each books screen with 360x640 dp qualifiers and drive it through
 * its clicks and scrolls. They wait with Loads.until for data from StubServer, which is started
 * once for the class, and assert on views, loaded WebView urls and started intents. Some tests end
 * with leaveBeforeTheReply, which destroys a screen before its requests have been answered.
 */
package com.android.droi.books;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.droi.books.adapter.SearchAdapter;
import com.android.droi.books.bean.SearchBean;
import com.android.droi.books.utils.AsyncHandler;
import com.android.droi.books.utils.Utils;
import com.ixvirex.reader.MainActivity;
import com.stx.xhb.xbanner.XBanner;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;
import java.util.function.Predicate;

import stubserver.StubServer;
import testsupport.Loads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * One test a books job, each from its start against the books API replacement.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class BooksJobsTest {
    /**
     * Runs once before the first test, and nothing here stops the server.
     */
    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup drives the activity through create, start, postCreate, resume and visible, so its
        // start-up requests have already been issued.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static Intent intent(Class<?> type) {
        return new Intent(RuntimeEnvironment.getApplication(), type);
    }

    static int count(Activity activity, int recyclerId) {
        RecyclerView view = activity.findViewById(recyclerId);
        // Returns 0 while the adapter is still unset, so Loads.until can poll before the data has
        // arrived.
        return view.getAdapter() == null ? 0 : view.getAdapter().getItemCount();
    }

    /** Opens and destroys the screen while the books requests wait, then lets them answer. */
    static void leaveBeforeTheReply(Class<? extends Activity> type, Intent intent) throws InterruptedException {
        // The posted task blocks AsyncHandler until countDown, which happens only after destroy;
        // Loads.settle then lets the held-back work run against the destroyed screen. The method
        // asserts nothing itself.
        CountDownLatch hold = new CountDownLatch(1);
        AsyncHandler.post(() -> {
            try {
                hold.await();
            } catch (InterruptedException e) {
                // An interrupt while waiting becomes an AssertionError inside the task.
                throw new AssertionError(e);
            }
        });
        Robolectric.buildActivity(type, intent).setup().destroy();
        hold.countDown();
        Loads.settle();
    }

    static String next(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getShortClassName();
    }

    @Test
    public void homeShowsBookcaseAndStoreAndItsLinksWork() {
        MainActivity main = open(MainActivity.class, intent(MainActivity.class));
        WebView bookcase = main.findViewById(R.id.bookcase);
        Loads.until(() -> shadowOf(bookcase).getLastLoadedUrl() != null);
        assertEquals(Utils.BOOKSHELF + "reader/&sex=1&ip=127.0.0.1", shadowOf(bookcase).getLastLoadedUrl());

        // Switches to the store tab, then waits until the recommended module has filled its name.
        main.findViewById(R.id.tbookstore).performClick();
        TextView recoName = main.findViewById(R.id.reco_bookname);
        Loads.until(() -> recoName.getText().length() > 0);
        assertEquals(View.VISIBLE, main.findViewById(R.id.bookstore).getVisibility());
        // Reads the page count from the ViewPager inside the XBanner; if its first child is not a
        // ViewPager, the result is -1, so the assert fails instead of throwing a
        // ClassCastException.
        assertEquals(3, ((XBanner) main.findViewById(R.id.banner)).getChildAt(0) instanceof ViewPager
                ? ((ViewPager) ((XBanner) main.findViewById(R.id.banner)).getChildAt(0)).getAdapter().getCount() : -1);
        assertEquals("主编推荐", ((TextView) main.findViewById(R.id.reco_tab)).getText().toString());
        assertEquals(4, ((GridView) main.findViewById(R.id.gv_recommend)).getAdapter().getCount());
        assertEquals(4, ((GridView) main.findViewById(R.id.gv_new_book)).getAdapter().getCount());
        assertEquals(4, ((GridView) main.findViewById(R.id.gv_re_girl)).getAdapter().getCount());
        assertEquals(4, ((GridView) main.findViewById(R.id.gv_re_boy)).getAdapter().getCount());
        LinearLayout extra = main.findViewById(R.id.listview);
        // The extra modules' ListView is looked up by id 5, an id set in code rather than in the
        // layout.
        assertEquals(3, ((ListView) extra.findViewById(5)).getAdapter().getCount());

        // "换一换" on a type-2 module refetches that module only.
        String before = recoName.getText().toString();
        main.findViewById(R.id.reco_type).performClick();
        // Passes only once the refetch has returned a different batch, since it waits for the name
        // to change.
        Loads.until(() -> !recoName.getText().toString().equals(before));

        // "更多" on a type-3 module opens its list.
        main.findViewById(R.id.boy_type).performClick();
        Intent more = shadowOf(main).getNextStartedActivity();
        // The type-3 module opens its list with type 3 and moduleId 4.
        assertEquals(3, more.getIntExtra("type", 0));
        assertEquals(4, more.getIntExtra("moduleId", 0));

        GridView icons = main.findViewById(R.id.gv_type);
        String[] screens = {".BookListActivity", ".CategoryActivity", ".BookListActivity", ".SearchBookActivity"};
        for (int i = 0; i < 4; i++) {
            // Clicks icons 0 to 3 in turn, passing position i and id i, and expects each to open
            // the screen at the same index in screens.
            icons.performItemClick(null, i, i);
            assertEquals(screens[i], next(main).replace("com.android.droi.books", ""));
        }
    }

    @Test
    public void refreshButtonReloadsAfterAFailedLoad() {
        // Storing sex "9" leads to the failed load whose toast is awaited next.
        Utils.setUserInfo(RuntimeEnvironment.getApplication(), "9", "user_sex");
        MainActivity main = open(MainActivity.class, intent(MainActivity.class));
        Loads.until(() -> "网络异常！".equals(ShadowToast.getTextOfLatestToast()));
        main.findViewById(R.id.tbookstore).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.refresh_layout).getVisibility());
        // With no data loaded, clicking the recommendation area starts nothing.
        main.findViewById(R.id.reco_layout).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());

        // Restores sex "1" so that the refresh click below loads the data and hides
        // refresh_layout.
        Utils.setUserInfo(RuntimeEnvironment.getApplication(), "1", "user_sex");
        main.findViewById(R.id.refresh).performClick();
        Loads.until(() -> main.findViewById(R.id.refresh_layout).getVisibility() == View.GONE);
        assertEquals("主编推荐", ((TextView) main.findViewById(R.id.reco_tab)).getText().toString());
    }

    @Test
    public void bookListPagesTheRankList() {
        // Type 1 opens the rank list, which loads 10 books per page: scrolling to item 9, the last
        // one, fetches the second page for 20 in all.
        BookListActivity list = open(BookListActivity.class, intent(BookListActivity.class).putExtra("type", 1));
        Loads.until(() -> count(list, R.id.book_list_recyclerview) == 10);
        RecyclerView view = list.findViewById(R.id.book_list_recyclerview);
        view.scrollToPosition(9);
        Loads.until(() -> count(list, R.id.book_list_recyclerview) == 20);
        assertEquals("排行榜", ((TextView) list.findViewById(R.id.book_title)).getText().toString());
    }

    @Test
    public void categoriesShowBothTabs() throws InterruptedException {
        CategoryActivity categories = open(CategoryActivity.class, intent(CategoryActivity.class));
        ViewPager pager = categories.findViewById(R.id.class_viewpager);
        // Two tabs; the girls' page is filled later, so its RecyclerView and adapter are both
        // polled for.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("女生", pager.getAdapter().getPageTitle(0));
        Loads.until(() -> pager.findViewById(R.id.girl_recyclerview) != null
                && ((RecyclerView) pager.findViewById(R.id.girl_recyclerview)).getAdapter() != null);
        RecyclerView girls = pager.findViewById(R.id.girl_recyclerview);
        assertEquals(6, girls.getAdapter().getItemCount());
        Loads.until(() -> girls.getChildCount() > 0);
        // The first girl category opens CategorySubActivity with id "11" and sex "2".
        girls.getChildAt(0).findViewById(R.id.girl_relative).performClick();
        Intent sub = shadowOf(categories).getNextStartedActivity();
        assertEquals("11", sub.getStringExtra("id"));
        assertEquals("2", sub.getStringExtra("sex"));

        leaveBeforeTheReply(CategoryActivity.class, intent(CategoryActivity.class));
    }

    @Test
    public void subCategoryShowsFiveSections() throws InterruptedException {
        CategorySubActivity sub = open(CategorySubActivity.class, intent(CategorySubActivity.class)
                .putExtra("id", "1").putExtra("name", "玄幻").putExtra("sex", "1"));
        // Waits for the hot selection to arrive, then checks the five-item and six-item sections.
        Loads.until(() -> count(sub, R.id.hot_selection_recyclerview) > 0);
        assertEquals("主编力荐", ((TextView) sub.findViewById(R.id.recommend_textview)).getText().toString());
        assertEquals(5, count(sub, R.id.recommend_recyclerview));
        assertEquals(6, count(sub, R.id.quality_recyclerview));
        sub.findViewById(R.id.hot_all_textview).performClick();
        // "See all" on the hot section opens AllBookActivity with id "104" and that section's
        // title.
        Intent all = shadowOf(sub).getNextStartedActivity();
        assertEquals("104", all.getStringExtra("id"));
        assertEquals("热门精选", all.getStringExtra("title"));

        CategorySubActivity fewer = open(CategorySubActivity.class, intent(CategorySubActivity.class)
                .putExtra("id", "16").putExtra("name", "同人").putExtra("sex", "2"));
        // Category 16 for sex "2" has no data, so the no-data text appears.
        Loads.until(() -> fewer.findViewById(R.id.no_data_textview).getVisibility() == View.VISIBLE);

        leaveBeforeTheReply(CategorySubActivity.class, intent(CategorySubActivity.class)
                .putExtra("id", "1").putExtra("name", "玄幻").putExtra("sex", "1"));
    }

    @Test
    public void allBooksPagesAndShowsNoData() {
        AllBookActivity all = open(AllBookActivity.class, intent(AllBookActivity.class).putExtra("id", "100").putExtra("title", "主编力荐"));
        // Id 100 loads 6 books on its first page; scrolling to item 5, the last one, brings a
        // short second page for 8 in all.
        Loads.until(() -> count(all, R.id.all_book_recyclerview) == 6);
        ((RecyclerView) all.findViewById(R.id.all_book_recyclerview)).scrollToPosition(5);
        Loads.until(() -> count(all, R.id.all_book_recyclerview) == 8);

        // Id 199 has no books.
        AllBookActivity empty = open(AllBookActivity.class, intent(AllBookActivity.class).putExtra("id", "199"));
        Loads.until(() -> empty.findViewById(R.id.no_data_textview).getVisibility() == View.VISIBLE);
    }

    @Test
    public void searchShowsHotTermsAndResults() {
        SearchBookActivity search = open(SearchBookActivity.class, intent(SearchBookActivity.class));
        Loads.until(() -> count(search, R.id.hot_search_recyc) == 6);
        RecyclerView hot = search.findViewById(R.id.hot_search_recyc);
        Loads.until(() -> hot.getChildCount() > 0);
        String first = ((TextView) hot.getChildAt(0).findViewById(R.id.hot_search_title_textview)).getText().toString();
        search.findViewById(R.id.hot_search_change_textview).performClick();
        // Only a different batch from the change button passes this wait.
        Loads.until(() -> !first.equals(((TextView) hot.getChildAt(0).findViewById(R.id.hot_search_title_textview)).getText().toString()));

        search.findViewById(R.id.search_btn).performClick();
        // Searching with an empty box shows a toast and sends nothing.
        assertEquals("搜索内容不能为空", ShadowToast.getTextOfLatestToast());

        ((TextView) search.findViewById(R.id.search_edittext)).setText("zzz");
        search.findViewById(R.id.search_btn).performClick();
        // "zzz" matches nothing, so the no-data view appears.
        Loads.until(() -> search.findViewById(R.id.search_no_data_relative).getVisibility() == View.VISIBLE);

        // 海 has seven books: its second page is short and ends paging, so no page of it is
        // still loading when the hot term below is searched.
        ((TextView) search.findViewById(R.id.search_edittext)).setText("海");
        search.findViewById(R.id.search_btn).performClick();
        // Search results come 6 to a page; scrolling to item 5 fetches the rest.
        Loads.until(() -> count(search, R.id.search_recyclerView) == 6);
        ((RecyclerView) search.findViewById(R.id.search_recyclerView)).scrollToPosition(5);
        Loads.until(() -> count(search, R.id.search_recyclerView) > 6);

        // A hot term's next page is that term's: each shown hot batch holds one of these.
        View term = null;
        // contains matches the name as a substring of the space-separated list, so the first shown
        // term that appears in it is picked.
        for (int i = 0; term == null; i++) {
            String name = ((TextView) hot.getChildAt(i).findViewById(R.id.hot_search_title_textview)).getText().toString();
            term = "剑 星 明月 海".contains(name) ? hot.getChildAt(i) : null;
        }
        String name = ((TextView) term.findViewById(R.id.hot_search_title_textview)).getText().toString();
        term.performClick();
        Loads.until(() -> search.findViewById(R.id.hot_relative).getVisibility() == View.GONE);
        RecyclerView results = search.findViewById(R.id.search_recyclerView);
        SearchAdapter books = (SearchAdapter) results.getAdapter();
        // A book holds the term when its name or author contains it.
        Predicate<SearchBean.SearchDataBean.SearchListDataBean> holdsTerm = book -> book.getName().contains(name) || book.getAuthor().contains(name);
        // The list is still scrolled to its end, so the term's next page may follow its first at once.
        Loads.until(() -> books.getData().size() >= 6 && books.getData().stream().allMatch(holdsTerm));
        // Loads the term's second page, then checks that every book on both pages still holds the
        // term.
        results.scrollToPosition(5);
        Loads.until(() -> count(search, R.id.search_recyclerView) > 6);
        for (SearchBean.SearchDataBean.SearchListDataBean book : books.getData()) {
            assertTrue(holdsTerm.test(book));
        }
    }

    @Test
    public void bookPageCarriesSexIdAndIpAndHidesTheTitleWhileReading() {
        // Shows that the book page url carries sex, the bookId extra and ip.
        BookActivity book = open(BookActivity.class, intent(BookActivity.class).putExtra("bookId", "1001"));
        WebView page = book.findViewById(R.id.book_info);
        Loads.until(() -> shadowOf(page).getLastLoadedUrl() != null);
        assertEquals(Utils.BOOKINFO + "reader/&sex=1&id=1001&ip=127.0.0.1", shadowOf(page).getLastLoadedUrl());
        View title = book.findViewById(R.id.title_lay);
        // Calls onPageStarted directly, without loading anything: readcon and catalog urls hide
        // the title bar, and other urls show it.
        shadowOf(page).getWebViewClient().onPageStarted(page, "https://books.example/readcon/1", null);
        assertEquals(View.GONE, title.getVisibility());
        shadowOf(page).getWebViewClient().onPageStarted(page, "https://books.example/book", null);
        assertEquals(View.VISIBLE, title.getVisibility());
        shadowOf(page).getWebViewClient().onPageStarted(page, "https://books.example/catalog/1", null);
        assertEquals(View.GONE, title.getVisibility());
    }

    @Test
    public void loadingBookLoadsItsUrl() {
        LoadingBookActivity loading = open(LoadingBookActivity.class, intent(LoadingBookActivity.class).putExtra("URL", "https://books.example/book?id=7"));
        // The URL extra is loaded unchanged.
        assertEquals("https://books.example/book?id=7", shadowOf((WebView) loading.findViewById(R.id.book_info)).getLastLoadedUrl());
    }

    @Test
    public void setUserInfoSetsTheSexTheScreensSend() {
        // Changing sex through BooksInit shows up as sex=2 in the url the book page loads.
        BooksInit.getInstance().setUserInfo(RuntimeEnvironment.getApplication(), "2");
        BookActivity book = open(BookActivity.class, intent(BookActivity.class).putExtra("bookId", "1001"));
        WebView page = book.findViewById(R.id.book_info);
        Loads.until(() -> shadowOf(page).getLastLoadedUrl() != null);
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("&sex=2&"));
    }
}
