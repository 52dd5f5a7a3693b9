/*
 * Checks four behaviours of the book screens under Robolectric, against the StubServer started
 * once for the class. The first is load-more paging in the all-books list. The second is an empty
 * list with a stopped spinner after a failed or dataless reply. The third is a home-screen module
 * refresh that swaps one grid only, and the fourth is the search box's input filter. Screens are
 * opened through the open and intent helpers from BooksJobsTest. Each wait polls with Loads.until
 * until a row count, toast or view state matches.
 */
package com.android.droi.books;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.GridView;

import com.android.droi.books.base.BaseQuickAdapter;
import com.android.droi.books.utils.Utils;
import com.ixvirex.reader.MainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;
import testsupport.Loads;

import static com.android.droi.books.BooksJobsTest.count;
import static com.android.droi.books.BooksJobsTest.intent;
import static com.android.droi.books.BooksJobsTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

/**
 * The rules the book screens rest on: paging, failed replies, module refresh by id, input filter.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class BooksRulesTest {
    /**
     * Starting the server once per class means every screen here finds it running before its first
     * request.
     */
    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    @Test
    public void aShortPageEndsPagingAndTheOffsetAdvancesByPageSize() {
        AllBookActivity all = open(AllBookActivity.class, intent(AllBookActivity.class).putExtra("id", "102"));
        // Waits for the first page: 6 rows with STATUS_DEFAULT means the adapter still expects
        // more pages.
        Loads.until(() -> count(all, R.id.all_book_recyclerview) == 6);
        RecyclerView list = all.findViewById(R.id.all_book_recyclerview);
        BaseQuickAdapter adapter = (BaseQuickAdapter) list.getAdapter();
        assertEquals(BaseQuickAdapter.STATUS_DEFAULT, adapter.getLoadMoreStatus());
        // Scrolling to the last loaded row, index 5, is what makes the list ask for the next page.
        list.scrollToPosition(5);
        // The second page adds only 2 rows, fewer than the first page's 6, so the adapter must
        // move to STATUS_END.
        Loads.until(() -> count(all, R.id.all_book_recyclerview) == 8);
        assertEquals(BaseQuickAdapter.STATUS_END, adapter.getLoadMoreStatus());
        // the second page starts where the first ended: no book twice
        java.util.Set<Object> ids = new java.util.HashSet<>();
        for (Object book : adapter.getData()) {
            ids.add(((com.android.droi.books.bean.BookItem) book).getId());
        }
        // Eight distinct ids over 8 rows shows the second request started after the first page
        // rather than repeating any of its rows.
        assertEquals(8, ids.size());
    }

    @Test
    public void aFailedOrDatalessReplyStopsTheSpinnerAndLeavesTheListEmpty() {
        // The stored user info is in place before the screen opens, so its first request already
        // uses it.
        Utils.setUserInfo(RuntimeEnvironment.getApplication(), "9", "user_sex");
        BookListActivity list = open(BookListActivity.class, intent(BookListActivity.class).putExtra("type", 1));
        // The toast marks that the failed reply has been handled, so the list and spinner can be
        // checked right after.
        Loads.until(() -> "网络异常！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, count(list, R.id.book_list_recyclerview));
        assertFalse(((SwipeRefreshLayout) list.findViewById(R.id.swipeLayout)).isRefreshing());

        // A dataless reply shows no toast, so this case waits for the spinner to stop instead.
        BookListActivity dataless = open(BookListActivity.class, intent(BookListActivity.class).putExtra("type", 3).putExtra("moduleId", 99));
        Loads.until(() -> !((SwipeRefreshLayout) dataless.findViewById(R.id.swipeLayout)).isRefreshing());
        assertEquals(0, count(dataless, R.id.book_list_recyclerview));
    }

    @Test
    public void aModuleRefreshReplacesOnlyTheModuleWithThatId() {
        MainActivity main = open(MainActivity.class, intent(MainActivity.class));
        GridView girls = main.findViewById(R.id.gv_re_girl);
        GridView reco = main.findViewById(R.id.gv_recommend);
        // The grids get adapters only once the home page data has arrived.
        Loads.until(() -> girls.getAdapter() != null);
        // Both first items are kept by reference so that the wait below can spot a new item
        // object.
        Object girlBefore = girls.getAdapter().getItem(0);
        Object recoBefore = reco.getAdapter().getItem(0);
        // Clicking girl_type asks for a new batch for that one module only.
        main.findViewById(R.id.girl_type).performClick();
        Loads.until(() -> girls.getAdapter().getItem(0) != girlBefore);
        assertNotEquals(((com.android.droi.books.bean.BookInfo) girlBefore).getId(),
                ((com.android.droi.books.bean.BookInfo) girls.getAdapter().getItem(0)).getId());
        // The recommend grid still holds the very same first item, so the refresh left the other
        // modules alone.
        assertEquals(recoBefore, reco.getAdapter().getItem(0));
    }

    @Test
    public void theSearchBoxDropsInsertionsHoldingEmoji() {
        SearchBookActivity search = open(SearchBookActivity.class, intent(SearchBookActivity.class));
        EditText box = search.findViewById(R.id.search_edittext);
        box.setText("ab");
        // The appended text ends in a surrogate pair, so the whole insertion is dropped, including
        // the plain "c".
        box.append("c\uD83D\uDE00");
        assertEquals("ab", box.getText().toString());
        // A single CJK character has no surrogate pair and is kept.
        box.append("天");
        assertEquals("ab天", box.getText().toString());
    }
}
