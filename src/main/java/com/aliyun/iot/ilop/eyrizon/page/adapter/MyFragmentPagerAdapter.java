/*
 * Serves a fixed list of fragments to a ViewPager by position, taking the page count from the list
 * size.
 */
package com.aliyun.iot.ilop.eyrizon.page.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.Lifecycle;

import java.util.LinkedList;
import java.util.List;

public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
    public List<Fragment> fragments = new LinkedList<>();

    public MyFragmentPagerAdapter(@NonNull FragmentManager fm, Lifecycle lifecycle, List<Fragment> fragments) {
        super(fm);
        // The caller's list is used directly rather than copied, replacing the empty default.
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    /**
     * Left empty so that fragments scrolled out of range are not removed by the base class.
     */
    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Pages are kept; nothing is destroyed here.
    }
}
