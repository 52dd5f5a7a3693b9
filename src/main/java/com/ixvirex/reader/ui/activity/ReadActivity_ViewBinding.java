/*
 * Binds the reading screen's views to fields of ReadActivity and later releases them, in Butter
 * Knife's Unbinder form. The constructor looks up each view by resource id under a root view and
 * assigns it to the matching activity field. It fails if an id is absent or holds a view of
 * another class. unbind must then follow, once, when the views are no longer needed: it drops the
 * binder's reference to the activity and nulls each field that was set, in the same order. The
 * fields cover the drawer, top and bottom menus, page view, offline screen, reading settings,
 * music controls and the chapter list panel.
 */
package com.ixvirex.reader.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.AppBarLayout;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixvirex.reader.R;
import com.ixvirex.reader.widget.page.PageView;

public class ReadActivity_ViewBinding implements Unbinder {
    /**
     * The activity whose fields are filled; it is null after unbind, and that is how a second
     * unbind call is detected.
     */
    private ReadActivity target;

    /**
     * Uses the window's decor view as the lookup root, so it must run after the activity has set
     * its content view; before that the required lookups find nothing and throw.
     */
    @UiThread
    public ReadActivity_ViewBinding(ReadActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    /**
     * Takes an explicit root, so the same fields can be bound from any view tree that contains
     * these ids. Every lookup is required: a missing id or a view of another class stops binding
     * with an exception whose text names the field, and fields assigned before that point stay
     * set.
     */
    @UiThread
    public ReadActivity_ViewBinding(ReadActivity target, View source) {
        this.target = target;

        // The quoted string only labels the field in the failure message; the id and the class
        // decide what is bound.
        target.mDlSlide = Utils.findRequiredViewAsType(source, R.id.read_dl_slide, "field 'mDlSlide'", DrawerLayout.class);
        target.mAblTopMenu = Utils.findRequiredViewAsType(source, R.id.read_abl_top_menu, "field 'mAblTopMenu'", AppBarLayout.class);
        target.mAddBookshelf = Utils.findRequiredViewAsType(source, R.id.read_top_menu_add_bookshelf, "field 'mAddBookshelf'", ImageView.class);
        target.mShare = Utils.findRequiredViewAsType(source, R.id.read_top_menu_share, "field 'mShare'", ImageView.class);
        target.mAddBookshelfLayout = Utils.findRequiredViewAsType(source, R.id.read_top_menu_add_bookshelf_layout, "field 'mAddBookshelfLayout'", LinearLayout.class);
        target.mShareLayout = Utils.findRequiredViewAsType(source, R.id.read_top_menu_share_layout, "field 'mShareLayout'", LinearLayout.class);
        target.mAddBookshelfText = Utils.findRequiredViewAsType(source, R.id.read_top_menu_add_bookshelf_text, "field 'mAddBookshelfText'", TextView.class);
        target.mShareText = Utils.findRequiredViewAsType(source, R.id.read_top_menu_share_text, "field 'mShareText'", TextView.class);
        // PageView is the app's own widget class, so the layout must declare that class or a
        // subclass of it at this id.
        target.mPvPage = Utils.findRequiredViewAsType(source, R.id.read_pv_page, "field 'mPvPage'", PageView.class);
        target.mReadLalyout = Utils.findRequiredViewAsType(source, R.id.read_layout, "field 'mReadLalyout'", RelativeLayout.class);
        target.mNoNetLayout = Utils.findRequiredViewAsType(source, R.id.no_net_layout, "field 'mNoNetLayout'", RelativeLayout.class);
        target.mNoNetBack = Utils.findRequiredViewAsType(source, R.id.back, "field 'mNoNetBack'", TextView.class);
        target.mNoNetRetry = Utils.findRequiredViewAsType(source, R.id.retry, "field 'mNoNetRetry'", TextView.class);
        target.mReadLoading = Utils.findRequiredViewAsType(source, R.id.read_loading, "field 'mReadLoading'", ImageView.class);
        target.mBottomAdLayout = Utils.findRequiredViewAsType(source, R.id.bottom_ad_layout, "field 'mBottomAdLayout'", LinearLayout.class);
        target.mNightMask = Utils.findRequiredViewAsType(source, R.id.night_mask, "field 'mNightMask'", FrameLayout.class);
        target.mLlBottomMenu = Utils.findRequiredViewAsType(source, R.id.read_ll_bottom_menu, "field 'mLlBottomMenu'", LinearLayout.class);
        target.mLlBottomSubMenu = Utils.findRequiredViewAsType(source, R.id.read_ll_bottom_sub_menu, "field 'mLlBottomSubMenu'", LinearLayout.class);
        target.mCommentEdit = Utils.findRequiredViewAsType(source, R.id.read_comment_edit, "field 'mCommentEdit'", LinearLayout.class);
        target.mCommentMessage = Utils.findRequiredViewAsType(source, R.id.read_comment_message, "field 'mCommentMessage'", LinearLayout.class);
        target.mTvPreChapter = Utils.findRequiredViewAsType(source, R.id.read_tv_pre_chapter, "field 'mTvPreChapter'", TextView.class);
        target.mTvNextChapter = Utils.findRequiredViewAsType(source, R.id.read_tv_next_chapter, "field 'mTvNextChapter'", TextView.class);
        target.mTvCategory = Utils.findRequiredViewAsType(source, R.id.read_tv_category, "field 'mTvCategory'", TextView.class);
        // Reading settings panel: background list, font size buttons and label, brightness slider
        // with its auto checkbox, and the section titles.
        target.mRvBg = Utils.findRequiredViewAsType(source, R.id.read_setting_rv_bg, "field 'mRvBg'", RecyclerView.class);
        target.mTvFontMinus = Utils.findRequiredViewAsType(source, R.id.read_setting_tv_font_minus, "field 'mTvFontMinus'", TextView.class);
        target.mTvFont = Utils.findRequiredViewAsType(source, R.id.read_setting_tv_font, "field 'mTvFont'", TextView.class);
        target.mTvFontPlus = Utils.findRequiredViewAsType(source, R.id.read_setting_tv_font_plus, "field 'mTvFontPlus'", TextView.class);
        target.mSbBrightness = Utils.findRequiredViewAsType(source, R.id.read_setting_sb_brightness, "field 'mSbBrightness'", SeekBar.class);
        target.mCbBrightnessAuto = Utils.findRequiredViewAsType(source, R.id.read_setting_cb_brightness_auto, "field 'mCbBrightnessAuto'", CheckBox.class);
        target.mTvBrightness = Utils.findRequiredViewAsType(source, R.id.read_setting_brightness, "field 'mTvBrightness'", TextView.class);
        target.mTvFontSize = Utils.findRequiredViewAsType(source, R.id.read_setting_fontsize, "field 'mTvFontSize'", TextView.class);
        target.mTvBackground = Utils.findRequiredViewAsType(source, R.id.read_setting_background, "field 'mTvBackground'", TextView.class);
        // The music panel's container, list and control views are required like every view above.
        target.mMusicLayout = Utils.findRequiredViewAsType(source, R.id.music_layout, "field 'mMusicLayout'", RelativeLayout.class);
        target.mMusicRecyclerView = Utils.findRequiredViewAsType(source, R.id.music_recycler_view, "field 'mMusicRecyclerView'", RecyclerView.class);
        target.mMusicChangeAll = Utils.findRequiredViewAsType(source, R.id.music_change_all, "field 'mMusicChangeAll'", LinearLayout.class);
        target.mMusicChangeAllImage = Utils.findRequiredViewAsType(source, R.id.music_change_all_image, "field 'mMusicChangeAllImage'", ImageView.class);
        target.mMusicChangeAllText = Utils.findRequiredViewAsType(source, R.id.music_change_all_text, "field 'mMusicChangeAllText'", TextView.class);
        target.mMusicPlayImage = Utils.findRequiredViewAsType(source, R.id.music_play_image, "field 'mMusicPlayImage'", ImageView.class);
        target.mMusicPlaySort = Utils.findRequiredViewAsType(source, R.id.music_play_sort, "field 'mMusicPlaySort'", LinearLayout.class);
        target.mMusicPlaySortImage = Utils.findRequiredViewAsType(source, R.id.music_play_sort_image, "field 'mMusicPlaySortImage'", ImageView.class);
        target.mMusicPlaySortText = Utils.findRequiredViewAsType(source, R.id.music_play_sort_text, "field 'mMusicPlaySortText'", TextView.class);
        target.mMusicControlLayout = Utils.findRequiredViewAsType(source, R.id.music_control_layout, "field 'mMusicControlLayout'", LinearLayout.class);
        target.mLlSlide = Utils.findRequiredViewAsType(source, R.id.read_ll_slide, "field 'mLlSlide'", LinearLayout.class);
        // The ListView field takes its view from read_iv_category, so renaming either the field or
        // the id must keep this pairing.
        target.mLvCategory = Utils.findRequiredViewAsType(source, R.id.read_iv_category, "field 'mLvCategory'", ListView.class);
        target.mTvCategoryTitle = Utils.findRequiredViewAsType(source, R.id.read_category_title, "field 'mTvCategoryTitle'", TextView.class);
        target.mTvCategoryContent = Utils.findRequiredViewAsType(source, R.id.read_category_content, "field 'mTvCategoryContent'", TextView.class);
        target.mTvCategoryOrder = Utils.findRequiredViewAsType(source, R.id.read_category_order, "field 'mTvCategoryOrder'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        // Copies the target to a local and throws if a previous unbind already cleared it. It then
        // clears the binder's own reference before touching the fields, so a repeated call fails
        // at once instead of nulling twice.
        ReadActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulls every field set in the constructor, so the activity keeps no references to its
        // views after unbinding; code that reads these fields afterwards gets null.
        target.mDlSlide = null;
        target.mAblTopMenu = null;
        target.mAddBookshelf = null;
        target.mShare = null;
        target.mAddBookshelfLayout = null;
        target.mShareLayout = null;
        target.mAddBookshelfText = null;
        target.mShareText = null;
        target.mPvPage = null;
        target.mReadLalyout = null;
        target.mNoNetLayout = null;
        target.mNoNetBack = null;
        target.mNoNetRetry = null;
        target.mReadLoading = null;
        target.mBottomAdLayout = null;
        target.mNightMask = null;
        target.mLlBottomMenu = null;
        target.mLlBottomSubMenu = null;
        target.mCommentEdit = null;
        target.mCommentMessage = null;
        target.mTvPreChapter = null;
        target.mTvNextChapter = null;
        target.mTvCategory = null;
        target.mRvBg = null;
        target.mTvFontMinus = null;
        target.mTvFont = null;
        target.mTvFontPlus = null;
        target.mSbBrightness = null;
        target.mCbBrightnessAuto = null;
        target.mTvBrightness = null;
        target.mTvFontSize = null;
        target.mTvBackground = null;
        target.mMusicLayout = null;
        target.mMusicRecyclerView = null;
        target.mMusicChangeAll = null;
        target.mMusicChangeAllImage = null;
        target.mMusicChangeAllText = null;
        target.mMusicPlayImage = null;
        target.mMusicPlaySort = null;
        target.mMusicPlaySortImage = null;
        target.mMusicPlaySortText = null;
        target.mMusicControlLayout = null;
        target.mLlSlide = null;
        target.mLvCategory = null;
        target.mTvCategoryTitle = null;
        target.mTvCategoryContent = null;
        target.mTvCategoryOrder = null;
    }
}
