/*
 * Declares the reading screen's contract: a presenter that takes a source id with a list of
 * TxtChapter items, or a book id, and a view that receives chapter finish, chapter error and a
 * BookChapterBean list.
 */
package com.ixvirex.reader.presenter.contract;

import com.ixvirex.reader.model.bean.BookChapterBean;
import com.ixvirex.reader.ui.base.BaseContract;
import com.ixvirex.reader.widget.page.TxtChapter;

import java.util.List;

public interface ReadContract extends BaseContract {

    interface Presenter extends BaseContract.BasePresenter<View> {
        void loadChapter(long sourceId, List<TxtChapter> bookChapters);

        void loadCategory(long bookId);
    }

    interface View extends BaseContract.BaseView {
        void finishChapter();

        void errorChapter();

        void showCategory(List<BookChapterBean> bookChapters);
    }
}
