/*
 * Builds a settings panel with two horizontal lists, a title strip and a body, both backed by one
 * shared list of setting entries. onCreateView finds the two RecyclerViews, fills the list and
 * then creates an adapter for each over that list. loadDatas puts a single entry in the list,
 * named from a string resource. Tapping the panel's root view hides the panel.
 */
package com.example.yeastjun.filesystem.viewer.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.yeastjun.R;
import com.example.yeastjun.base.TGBaseItem;
import com.example.yeastjun.filesystem.viewer.utils.TGFCSettingItem;
import com.example.yeastjun.filesystem.viewer.utils.TGFComicSettingBodyAdapter;
import com.example.yeastjun.filesystem.viewer.utils.TGFComicSettingTitleAdapter;

import java.util.ArrayList;
import java.util.List;

public class TGFComicSettingFragment extends Fragment {

    RecyclerView recyclerview_title;
    RecyclerView recyclerview_body;
    TGFComicSettingTitleAdapter mTitleAdapter;
    TGFComicSettingBodyAdapter mBodyAdapter;
    private static final String TAG = "TGFComicSettingFragment- ";

    /**
     * Both adapters receive this same list object, so the entries placed here are what each strip
     * shows.
     */
    List<TGBaseItem<TGFCSettingItem>> datas = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_file_comic_setting, container, false);
        recyclerview_title = (RecyclerView) rootView.findViewById(R.id.recyclerview_title);
        recyclerview_body = (RecyclerView) rootView.findViewById(R.id.recyclerview_body);
        // A tap that reaches the root rather than a child view hides the whole panel with
        // INVISIBLE, which keeps its space in the layout.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.setVisibility(View.INVISIBLE);
            }
        });
        // Must run before initView so both adapters start with the filled list.
        loadDatas();
        initView(rootView);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume: ");

    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause: ");
    }

    private void initView(View view) {
        /*
         * 标题栏布局
         */
        LinearLayoutManager titleLayoutManager = new LinearLayoutManager(getActivity());
        // Both lists scroll sideways. The body gets its own layout manager because a layout
        // manager can be attached to only one RecyclerView.
        titleLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerview_title.setLayoutManager(titleLayoutManager);
        mTitleAdapter = new TGFComicSettingTitleAdapter(datas, getActivity());
        mTitleAdapter.setOnItemClickLitener(new TGFComicSettingTitleAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position indexes straight into the shared list, which lines up because the
                // adapter was built over that same list.
                TGBaseItem<TGFCSettingItem> item = datas.get(position);

            }
        });
        recyclerview_title.setAdapter(mTitleAdapter);
        /*
         * body布局
         */
        LinearLayoutManager bodyLayoutManager = new LinearLayoutManager(getActivity());
        bodyLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerview_body.setLayoutManager(bodyLayoutManager);
        mBodyAdapter = new TGFComicSettingBodyAdapter(datas, getActivity());
        mBodyAdapter.setOnItemClickLitener(new TGFComicSettingBodyAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, TGBaseItem<TGFCSettingItem> item) {

            }
        });
        recyclerview_body.setAdapter(mBodyAdapter);
    }

    private void loadDatas() {
        // Clearing first keeps a repeated onCreateView on the same fragment instance from adding a
        // second copy of the entry.
        datas.clear();
        String[] titleName = new String[]{
                getString(R.string.Autoplay),
        };

        // Each title string becomes one TGFCSettingItem wrapped in a TGBaseItem; only index 0 is
        // used, matching the one-element array.
        TGFCSettingItem item = new TGFCSettingItem();
        item.name = titleName[0];
        TGBaseItem<TGFCSettingItem> titleItem = new TGBaseItem<>(0, item);
        datas.add(titleItem);
    }

}
