/*
 * A bottom-sheet view that inflates its layout into itself, shows a vertical list of strings and
 * forwards taps to optional listeners. Every constructor runs initView, which wires the background
 * tap to an OnBgClickListener and creates a TGSheetCommonAdapter over this view's own datas list.
 * The adapter keeps that same list instance, so updateUIBy rewrites the list in place and then
 * notifies the adapter. Item taps come back from the adapter as a position, which is looked up in
 * datas and passed on with its string to an OnItemClickListener.
 */
package com.example.yeastjun.utils.view.sheet;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.yeastjun.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用 底部弹窗
 */

public class TGSheetBottomCommon extends RelativeLayout {
    private static final String TAG = "TGSheetBottomCommon- ";

    private Context context;
    /**
     * Shared by reference with the adapter. It must be changed in place and not reassigned, or the
     * adapter would keep reading the old list.
     */
    private List<String> datas=new ArrayList<>();
    TGSheetCommonAdapter adapter;
    private RecyclerView sheet_recyclerview;

    public TGSheetBottomCommon(Context context) {
        super(context);
        this.context=context;
        initView();
    }

    public TGSheetBottomCommon(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        initView();

    }

    public TGSheetBottomCommon(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context=context;
        initView();

    }

    /**
     * 点击背景回调
     */
    public interface OnBgClickListener{
        public void onClick();
    }
    private OnBgClickListener mOnBgClickListener;
    /**
     * Optional; with no listener set, background taps are only logged.
     */
    public void setmOnBgClickListener(OnBgClickListener onBgClickListener){
        this.mOnBgClickListener=onBgClickListener;
    }

    LinearLayout sheet_bg;
    public void initView() {
        // Attaching with true makes this view the parent of the inflated layout, so the
        // findViewById calls below find its children.
        LayoutInflater.from(context).inflate(R.layout.sheet_bottom_common, this, true);
        sheet_bg=(LinearLayout)findViewById(R.id.sheet_bg);
        sheet_recyclerview=(RecyclerView)findViewById(R.id.sheet_recyclerview);
        sheet_bg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onClick: 点击此背景 只需回收键盘..");
                if (mOnBgClickListener!=null){
                    mOnBgClickListener.onClick();
                }
            }
        });
        // Recycleview
        Activity activity=(Activity)context;
        LinearLayoutManager layoutmanager = new LinearLayoutManager(context);
        layoutmanager.setOrientation(LinearLayoutManager.VERTICAL);
        sheet_recyclerview.setLayoutManager(layoutmanager);
        adapter = new TGSheetCommonAdapter(datas,context);
        adapter.setOnItemClickLitener(new TGSheetCommonAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View v, int position) {
                // 点击了某项
                String mentionDataBean = datas.get(position);
                // The position comes from the adapter's holder as of its last bind, so datas must
                // not have shrunk since the last notify, or get throws IndexOutOfBoundsException.
                if (mOnItemClickListener != null){
                    mOnItemClickListener.onItemClick(mentionDataBean,position);
                }
            }

        });
        sheet_recyclerview.setAdapter(adapter);

    }

    /**
     * 列表点击回调
     */
    public interface OnItemClickListener{
        public void onItemClick(String mentionDataBean, int position);
    }
    private OnItemClickListener mOnItemClickListener;
    public void setmOnItemClickListener(OnItemClickListener onItemClickListener){
        this.mOnItemClickListener=onItemClickListener;
    }


    /**
     * 根据数据更新
     * @param mentionDataBeans
     */
    public void updateUIBy(List<String> mentionDataBeans){
        // Clearing and then adding keeps the list instance the adapter reads. The argument must be
        // non-null, since addAll(null) throws NullPointerException. Passing datas itself would
        // clear it first and leave the sheet empty.
        this.datas.clear();
        this.datas.addAll(mentionDataBeans);
        adapter.notifyDataSetChanged();
    }

}
