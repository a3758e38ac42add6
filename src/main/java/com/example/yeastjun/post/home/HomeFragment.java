/*
 * Builds the home pane on each view creation: onCreateView inflates fragment_tg_home, then
 * initView fills a two-page pager and wires up the search button.
 */
package com.example.yeastjun.post.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.example.yeastjun.R;
import com.example.yeastjun.post.home.fragment.HomeFollowPgList;
import com.example.yeastjun.post.home.fragment.HomeRecommedPgList;
import com.example.yeastjun.post.home.util.HomePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The home tab's pane (fragment_home): a search entry over the followed and the recommended feeds in a pager.
 */
public class HomeFragment extends Fragment {
    private static final String TAG = "HomeFragment- ";
    /**
     * Set in initView, so it stays null until onCreateView has run.
     */
    ViewPager viewPager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_tg_home, container, false);
        initView(v);
        return v;
    }

    private void initView(View view) {
        // Both lists go to the adapter empty; the pages are added through addFragment below.
        List<Fragment> fragments = new ArrayList<Fragment>();
        List<String> title = new ArrayList<String>();
        viewPager = (ViewPager) view.findViewById(R.id.home_viewpager);
        // The feeds are nested inside this fragment, so they use the child fragment manager.
        HomePagerAdapter mHomePagerAdapter = new HomePagerAdapter(getChildFragmentManager(), fragments, title);
        // The titles come from string resources, so getString needs the fragment attached, which
        // holds while onCreateView runs.
        mHomePagerAdapter.addFragment(new HomeFollowPgList(), getString(R.string.social_home_follow));
        mHomePagerAdapter.addFragment(new HomeRecommedPgList(), getString(R.string.social_home_recommend));
        viewPager.setAdapter(mHomePagerAdapter);
        // Each tap starts a new TGPostSearchActivity from the hosting activity.
        view.findViewById(R.id.home_search).setOnClickListener(v -> startActivity(new Intent(getActivity(), TGPostSearchActivity.class)));
    }
}
