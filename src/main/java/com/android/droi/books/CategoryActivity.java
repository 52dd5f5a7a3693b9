/*
 * Shows a two-tab screen whose pages come from CategoryAdapter, with the girl title first and the
 * boy title second, under a title bar with back and search buttons. The tab strip is bound to the
 * pager after the adapter is set, so its tabs follow the adapter's pages.
 */
package com.android.droi.books;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.android.droi.books.adapter.CategoryAdapter;

public class CategoryActivity extends AppCompatActivity implements View.OnClickListener {

    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private CategoryAdapter mAdapter;
    private ImageView mBack;
    private ImageView mSearch;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because window features can't be requested once content
        // is set.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.category_activity);
        String[] mTitles = new String[] {
                getResources().getString(R.string.book_classification_title_girl_text),
                getResources().getString(R.string.bool_classification_title_boy_text)};
        mTabLayout = findViewById(R.id.class_tablayout);
        // A zero-height indicator hides the underline under the selected tab.
        mTabLayout.setSelectedTabIndicatorHeight(0);
        mViewPager = findViewById(R.id.class_viewpager);
        mAdapter = new CategoryAdapter(getSupportFragmentManager(), mTitles);
        mTabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        mTabLayout.setTabMode(TabLayout.MODE_FIXED);
        mViewPager.setAdapter(mAdapter);
        // Called after setAdapter so the tabs are built from this adapter's pages.
        mTabLayout.setupWithViewPager(mViewPager);
        mBack = findViewById(R.id.book_back);
        mSearch = findViewById(R.id.book_title_search);
        mBack.setOnClickListener(this);
        mSearch.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.book_back) {
            finish();
        } else if (id == R.id.book_title_search) {
            startActivity(new Intent(CategoryActivity.this, SearchBookActivity.class));
            // Finishing here means leaving search does not return to this screen.
            finish();
        }
    }

}
