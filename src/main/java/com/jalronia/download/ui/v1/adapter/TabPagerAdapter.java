/*
 * Supplies a list of fragments to a ViewPager by index, with the page count equal to the list
 * size. The list is held by reference and can be replaced through setFragments.
 */
package com.jalronia.download.ui.v1.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class TabPagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments = new ArrayList<>();

    public TabPagerAdapter(@NonNull FragmentManager fm, int behavior) {
        super(fm, behavior);
    }

    public TabPagerAdapter(@NonNull FragmentManager fm, int behavior, List<Fragment> fragments) {
        super(fm, behavior);
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @NonNull
    @Override
    public Fragment getItem(int i) {
        return fragments.get(i);
    }

    /**
     * Replaces the backing list. The pager only sees the new count after notifyDataSetChanged is
     * called on this adapter.
     */
    public void setFragments(List<Fragment> fragments) {
        this.fragments = fragments;
    }
}
