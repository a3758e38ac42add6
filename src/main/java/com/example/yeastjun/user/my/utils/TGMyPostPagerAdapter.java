/*
 * Serves pager fragments and their tab titles from two parallel lists. The same index picks a
 * fragment in getItem and its title in getPageTitle, and addFragment appends to both lists.
 */
package com.example.yeastjun.user.my.utils;

import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class TGMyPostPagerAdapter extends FragmentPagerAdapter {


    private static final String TAG = "TGMyPostPagerAdapter";
    List<Fragment> data ;
    List<String> list ;

    public TGMyPostPagerAdapter(FragmentManager fm, List<Fragment> data, List<String> titleList) {
        super(fm);
        this.data = data;
        this.list = titleList;
    }

    @Override
    public Fragment getItem(int i) {
        Log.i(TAG, "getItem: 切换显示fragment" + i);
        return data.get(i);
    }

    @Override
    public int getCount() {
        // The count comes from the fragment list only, so a shorter title list makes getPageTitle
        // throw.
        return data.size();
    }

    public void addFragment(Fragment fragment, String s){
        data.add(fragment);
        list.add(s);
    }


    //返回每个Tab的标题
    @Override
    public CharSequence getPageTitle(int position) {
        return list.get(position);
    }

}
