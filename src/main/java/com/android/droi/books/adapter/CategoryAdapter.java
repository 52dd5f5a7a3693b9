/*
 * Gives a ViewPager one CategoryFragment per title, each receiving its title under "title", and
 * uses the same titles as page labels. FragmentPagerAdapter calls getItem only when it has no
 * fragment yet for a position.
 */
package com.android.droi.books.adapter;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.android.droi.books.CategoryFragment;

public class CategoryAdapter extends FragmentPagerAdapter {
    private String[] mTitle;

    public CategoryAdapter(FragmentManager fm, String[] title) {
        super(fm);
        this.mTitle = title;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment= new CategoryFragment();
        Bundle bundle=new Bundle();
        bundle.putString("title",mTitle[position]);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getCount() {
        return mTitle.length;
    }


    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return mTitle[position];
    }
}
