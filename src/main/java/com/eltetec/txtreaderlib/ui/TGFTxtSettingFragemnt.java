/*
 * Builds a reader settings panel from two horizontal RecyclerViews that share one list of three
 * items: a title strip that acts as tabs, and a body strip that shows one settings page per item.
 * Tapping a title marks it selected, briefly unlocks horizontal scrolling on the body,
 * smooth-scrolls the body to the same position, and relocks it 500 ms later through asyDelay, so
 * the user never swipes the body directly. Body events arrive as click type constants and are
 * passed to the hosting HwTxtPlayActivity, which applies font size, bold and theme changes. Font
 * size changes first stop text-to-speech auto play. loadDatas must run before initView, because
 * both adapters are built on datas.
 */
package com.eltetec.txtreaderlib.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eltetec.txtreaderlib.R;
import com.eltetec.txtreaderlib.utils.TGBaseItem;
import com.eltetec.txtreaderlib.utils.TGTxtSettingBodyAdapter;
import com.eltetec.txtreaderlib.utils.TGTxtSettingItem;
import com.eltetec.txtreaderlib.utils.TGTxtSettingTitleAdapter;
import com.eltetec.txtreaderlib.utils.speech.TGTextToSpeechManager;

import java.util.ArrayList;
import java.util.List;

public class TGFTxtSettingFragemnt  extends Fragment {
    private static final String TAG = "TGFTxtSettingFragemnt- ";
    /**
     * Both adapters hold this same list, so a selection change made here shows up in whichever
     * adapter is notified.
     */
    List<TGBaseItem<TGTxtSettingItem>> datas = new ArrayList<>();

    RecyclerView recyclerview_title; //title的recyclerview
    RecyclerView recyclerview_body;  //body的recyclerview

    /**
     * Also works as a lock: while it is true, title taps are ignored and the body layout manager
     * allows horizontal scrolling; the rest of the time it is false.
     */
    Boolean isCanScrollRecyclervieBody = false;//是否支持滑动

    TGTxtSettingTitleAdapter mTitleAdapter;
    TGTxtSettingBodyAdapter mBodyAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_txt_setting, container, false);
        recyclerview_title = view.findViewById(R.id.recyclerview_title);
        recyclerview_body = view.findViewById(R.id.recyclerview_body);
        // Hides the whole panel when its own background is tapped.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //屏蔽底下的点击事件
                v.setVisibility(View.INVISIBLE);
            }
        });
        // Fills datas before initView hands the list to the adapters, so the first layout already
        // has three items.
        loadDatas();
        initView(view);
        return view;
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
        //1: title的设置
        LinearLayoutManager layoutManager_title = new LinearLayoutManager(getActivity());
        layoutManager_title.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerview_title.setLayoutManager(layoutManager_title);
        mTitleAdapter = new TGTxtSettingTitleAdapter(datas, getActivity());
        mTitleAdapter.setOnItemClickLitener(new TGTxtSettingTitleAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                // Drops taps that arrive during the 500 ms scroll window opened by an earlier tap,
                // so that two scrolls never overlap on the same flag.
                if (isCanScrollRecyclervieBody)
                {
                    return;
                }
                //改变datas的item的状态
                TGBaseItem<TGTxtSettingItem> selectItem = datas.get(position);
                // Clears every selection before setting one, so exactly one title stays selected;
                // for example, tapping position 2 leaves items 0 and 1 unselected.
                for (TGBaseItem<TGTxtSettingItem> item : datas)
                {
                    item.setSelected(false);
                }
                selectItem.setSelected(true);
                mTitleAdapter.notifyDataSetChanged();

                //改变当前的所在的界面的isCanScrollRecyclervieBody
                isCanScrollRecyclervieBody = true;
                //滚动中...
                recyclerview_body.smoothScrollToPosition(position);
                // The flag has to be true before smoothScrollToPosition, because
                // LinearSmoothScroller gets no horizontal distance while canScrollHorizontally is
                // false. The delayed reset relocks the body after 500 ms, whether or not the
                // scroll has finished.
                asyDelay(new Runnable() {
                    @Override
                    public void run() {
                        //wait some time
                        isCanScrollRecyclervieBody = false;
                    }
                });
            }
        });
        recyclerview_title.setAdapter(mTitleAdapter);
        //2: body的设置
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(),LinearLayoutManager.HORIZONTAL, false){
            @Override
            public boolean canScrollHorizontally() {
                //禁止滑动
                return isCanScrollRecyclervieBody;
            }

        };
        recyclerview_body.setLayoutManager(layoutManager);
        mBodyAdapter = new TGTxtSettingBodyAdapter(datas, getActivity());
        mBodyAdapter.setOnItemClickLitener(new TGTxtSettingBodyAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, TGBaseItem<TGTxtSettingItem> model, int clickType) {
                // Requires the host to be HwTxtPlayActivity; any other host makes this cast throw
                // ClassCastException.
                HwTxtPlayActivity activity = (HwTxtPlayActivity) getActivity();
                switch (clickType)
                {
                    // Nothing to do here, because the adapter's switch listener calls
                    // setAutoPlaying itself right after this callback.
                    case TGTxtSettingBodyAdapter.ClickTypeAutoplay:
                    {
                        //自动翻页(语音朗读)
                    }break;
                    case TGTxtSettingBodyAdapter.ClickTypeFontReduce:
                    {
                        //字体-- 语音字体变大后播放时点阵变化太大
                        if(TGTextToSpeechManager.share().isAutoPlaying){
                            TGTextToSpeechManager.share().setAutoPlaying(false);
                        }
                        // updateUI then rebinds both adapters, so the font holder reads the new
                        // size back from the activity.
                        activity.handleClickFontSizeReduce();
                        updateUI();
                    }break;
                    case TGTxtSettingBodyAdapter.ClickTypeFontAdd:
                    {
                        //字体++
                        if(TGTextToSpeechManager.share().isAutoPlaying){
                            TGTextToSpeechManager.share().setAutoPlaying(false);
                        }
                        activity.handleClickFontSizeAdd();
                        updateUI();
                    }break;
                    // Bold only reaches the activity; the adapter refreshes the bold icon itself,
                    // so there is no updateUI here.
                    case TGTxtSettingBodyAdapter.ClickTypeFontBlod:
                    {
                        //字体blod
                        activity.handleFontBold();
                    }break;
                    // The five theme constants fall through to one handler, and clickType itself
                    // (21 to 25) tells the activity which style to apply.
                    case TGTxtSettingBodyAdapter.ClickTypeThemeStyle1:
                    case TGTxtSettingBodyAdapter.ClickTypeThemeStyle2:
                    case TGTxtSettingBodyAdapter.ClickTypeThemeStyle3:
                    case TGTxtSettingBodyAdapter.ClickTypeThemeStyle4:
                    case TGTxtSettingBodyAdapter.ClickTypeThemeStyle5:
                    {
                        //主题改变
                        activity.handleClickStyle(clickType);
                    }break;
                    // Click types not handled above are ignored.
                    default:
                        break;
                }
            }
        });
        recyclerview_body.setAdapter(mBodyAdapter);
    }

    /**
     * Rebinding every row makes FontViewHolder re-read the size and bold state from the activity.
     */
    public void updateUI(){
        mTitleAdapter.notifyDataSetChanged();
        mBodyAdapter.notifyDataSetChanged();
    }

    public void asyDelay(Runnable runnable){
        Handler handler = new Handler();
        // Message.obtain with a Runnable makes it the message's callback, so the handler runs it
        // after 500 ms on the looper of the thread that created the Handler, which is the main
        // thread when this is called from a click.
        Message msg = Message.obtain(handler, runnable);
        handler.sendMessageDelayed(msg, 500);
    }

    private void loadDatas() {
        // Clearing first stops a repeated onCreateView from appending a second set of items; the
        // three string resources produce items built with indexes 0, 1 and 2.
        datas.clear();
        String[] titles = {getString(R.string.Listen_to_books),getString(R.string.Text),getString(R.string.Spirit_book)};
        for (int i = 0; i < titles.length; i++) {
            TGTxtSettingItem item = new TGTxtSettingItem();
            item.name = titles[i];
            TGBaseItem<TGTxtSettingItem> model = new TGBaseItem<>(i, item);
            if (i == 0)
            {
                model.setSelected(true);
            }
            datas.add(model);
        }
    }
}
