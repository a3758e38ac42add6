/*
 * Feeds a ViewPager from two parallel lists, fragments and their tab titles, which must stay
 * aligned index by index because getItem and getPageTitle use the same position.
 */
package com.example.yeastjun.post.home.util;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class HomePagerAdapter extends FragmentPagerAdapter {

    List<Fragment> data;
    List<String> list;

    /**
     * Both lists are kept by reference, so addFragment changes the caller's lists too, and both
     * must be mutable.
     */
    public HomePagerAdapter(FragmentManager fm, List<Fragment> data, List<String> list) {
        super(fm);
        this.data=data;
        this.list = list;
    }

    @Override
    public Fragment getItem(int position) {
        return data.get(position);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    /**
     * Appends to both lists together so fragment n keeps title n.
     */
    public void addFragment(Fragment fragment, String title){
        data.add(fragment);
        list.add(title);
    }

    /**
     * Needs at least getCount() titles, because any position below getCount() is used to index the
     * title list.
     */
    @Override
    public CharSequence getPageTitle(int position) {
        return list.get(position);
    }
}
