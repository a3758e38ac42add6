/*
 * Binds the settings pages of the reader panel, choosing a layout per position from the item's
 * type: auto play with speech speed, font size with bold and themes, a chapter summary entry, and
 * an empty layout. Holders read current state directly from TGTextToSpeechManager and from the
 * HwTxtPlayActivity passed in as context. They report user actions through OnItemClickLitener with
 * a click type constant, and then re-read that state to refresh themselves. The context must be an
 * HwTxtPlayActivity, because the font and summary holders cast it. The item list is the caller's
 * own list and is not copied here.
 */
package com.eltetec.txtreaderlib.utils;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.eltetec.txtreaderlib.R;
import com.eltetec.txtreaderlib.ui.CircleView;
import com.eltetec.txtreaderlib.ui.HwTxtPlayActivity;
import com.eltetec.txtreaderlib.utils.speech.TGTextToSpeechManager;

import java.util.List;

public class TGTxtSettingBodyAdapter  extends  RecyclerView.Adapter<RecyclerView.ViewHolder>{
    private static final String TAG = "TGComicSettingBodyAdapt";
    private Context context;
    private List<TGBaseItem<TGTxtSettingItem>> datas;
    private OnItemClickLitener mOnItemClickLitener;

    /**
     * Click types delivered to OnItemClickLitener; the five theme types are consecutive, from 21
     * to 25.
     */
    public static final int ClickTypeAutoplay = 0;
    public static final int ClickTypeFontReduce = 10;//字体缩小
    public static final int ClickTypeFontAdd = 11;//字体增大
    public static final int ClickTypeFontBlod = 13;//字体blod
    public static final int ClickTypeThemeStyle1 = 21;//主题风1
    public static final int ClickTypeThemeStyle2 = 22;
    public static final int ClickTypeThemeStyle3 = 23;
    public static final int ClickTypeThemeStyle4 = 24;
    public static final int ClickTypeThemeStyle5 = 25;

    public TGTxtSettingBodyAdapter(List<TGBaseItem<TGTxtSettingItem>> datas, Context context) {
        this.datas = datas;
        this.context = context;
    }

    /**
     * View types compared against each item's getType() to pick a layout.
     */
    public static final int ItemType1 = 0;//布局类型1       自动翻页那里的
    public static final int ItemType2 = 1;//布局类型2       字体那里
    public static final int ItemType3 = 2;//布局类型3       看书精神那里的


    public static final int ItemTypeDefaultEmpty = 99;
    @Override
    public int getItemViewType(int position) {
        // The item's own type decides which layout its position gets.
        return datas.get(position).getType();
    }

    @androidx.annotation.NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@androidx.annotation.NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case ItemType1: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_txt_setting_body, parent, false);
                viewHolder = new ViewHolder(view);
            }
            break;
            case ItemType2: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_txt_setting_body_text, parent, false);
                viewHolder = new FontViewHolder(view);
            }
            break;
            case ItemType3: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_txt_setting_book_spirit, parent, false);
                viewHolder = new BookSpiritViewHolder(view);
            }
            break;
            case ItemTypeDefaultEmpty: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_default_empty, parent, false);
                viewHolder = new DefaultEmptyViewHolder(view);
            }
            break;
            // Unknown types fall back to the auto play layout, so this method never returns null.
            default: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_txt_setting_body, parent, false);
                viewHolder = new ViewHolder(view);
            }
        }
        return viewHolder;
    }

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    @Override
    public void onBindViewHolder(@androidx.annotation.NonNull RecyclerView.ViewHolder holder, final int position)
    {
        //设置数据
        final TGBaseItem<TGTxtSettingItem> model = datas.get(position);
        // The holder's type matches the model's type, because the holder was created for that view
        // type.
        int type = holder.getItemViewType();
        switch (type)
        {
            case ItemType1: {
                //自动翻页
                ViewHolder viewHolder = (ViewHolder) holder;
                viewHolder.position = position;
                viewHolder.setModel(model);
            }
            break;

            case ItemType2: {
                //字体设置
                FontViewHolder viewHolder = (FontViewHolder) holder;
                viewHolder.setModel(model);
            }
            break;

            case ItemType3: {
                //看书精神
                BookSpiritViewHolder viewHolder = (BookSpiritViewHolder) holder;
                viewHolder.setModel(model);
            }
            break;

            // The empty layout needs no binding.
            case ItemTypeDefaultEmpty: {
                DefaultEmptyViewHolder viewHolder = (DefaultEmptyViewHolder) holder;
            }
            break;

            default: {
                //其他情况
            }
        }
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public TGBaseItem<TGTxtSettingItem> model;
        Integer position;
        /**
         * Cleared around each setChecked done in code, so the listener skips the callback and the
         * speech manager update but still restyles the switch.
         */
        boolean isNeedCallBackSwitch = true;//是否调用开关的回调..防止设置状态的时候的回调

        LinearLayout item_layout;
        SeekBar play_speed_bar;
        Switch switch_autoplay;
        public ViewHolder(@androidx.annotation.NonNull View itemView) {
            super(itemView);
            item_layout = itemView.findViewById(R.id.item_layout);
            play_speed_bar = itemView.findViewById(R.id.play_speed_bar);
            switch_autoplay = itemView.findViewById(R.id.switch_autoplay);


            // The speed is read only when the holder is created; setModel does not refresh the
            // bar.
            play_speed_bar.setProgress(TGTextToSpeechManager.share().getPlaySpeed());
            play_speed_bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // The speed is written once, when the drag ends, rather than on every progress
                    // change.
                    int progress = seekBar.getProgress();//获取seekbar的进度值
                    TGTextToSpeechManager.share().setPlaySpeed(progress);

                }
            });
            // The initial uncheck runs with the guard off, so building the holder reports nothing.
            isNeedCallBackSwitch = false;
            switch_autoplay.setChecked(false);//初始
            isNeedCallBackSwitch = true;
            switch_autoplay.setSwitchTextAppearance(context, R.style.s_false);
            switch_autoplay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The text style follows the checked state on every change, guarded or not.
                    if (isChecked)
                    {
                        switch_autoplay.setSwitchTextAppearance(context, R.style.s_true);
                    }else {
                        switch_autoplay.setSwitchTextAppearance(context, R.style.s_false);
                    }
                    if (mOnItemClickLitener != null && isNeedCallBackSwitch)
                    {
                        // The callback runs before setAutoPlaying, so the receiver still sees the
                        // previous auto play state.
                        mOnItemClickLitener.onItemClick(switch_autoplay, model, ClickTypeAutoplay);
                        TGTextToSpeechManager.share().setAutoPlaying(isChecked);
                    }
                }
            });
        }

        /**
         * 模型
         */
        public void setModel(TGBaseItem<TGTxtSettingItem> model) {
            this.model = model;
            // Brings the switch in line with the speech manager's current auto play flag without
            // reporting it as a user action.
            if (TGTextToSpeechManager.share().isAutoPlaying)
            {
                isNeedCallBackSwitch = false;
                switch_autoplay.setChecked(true);
                isNeedCallBackSwitch = true;
            }else {
                isNeedCallBackSwitch = false;
                switch_autoplay.setChecked(false);
                isNeedCallBackSwitch = true;
            }
            // setChecked with an unchanged value fires no listener, so restyling here covers a
            // rebind where the state did not change.
            updateSwitchUI();
        }

        public void updateSwitchUI()
        {
            if (switch_autoplay.isChecked())
            {
                switch_autoplay.setSwitchTextAppearance(context, R.style.s_true);
            }else {
                switch_autoplay.setSwitchTextAppearance(context, R.style.s_false);
            }
        }
    }

    /**
     * Holds the font size label, the bold toggle and five theme circles, and forwards each tap
     * with its own click type.
     */
    class FontViewHolder extends RecyclerView.ViewHolder {
        private  TGBaseItem<TGTxtSettingItem> model;
        ImageView font_size_reduce;//字体变小
        ImageView font_size_add;//字体变大
        TextView font_textSize_textview;//当前字体大小
        View font_bold;

        CircleView theme_style1;
        CircleView theme_style2;
        CircleView theme_style3;
        CircleView theme_style4;
        CircleView theme_style5;

        public FontViewHolder(@androidx.annotation.NonNull View itemView) {
            super(itemView);
            font_size_reduce = itemView.findViewById(R.id.font_size_reduce);
            font_size_add = itemView.findViewById(R.id.font_size_add);
            font_textSize_textview = itemView.findViewById(R.id.font_textSize_textview);
            font_bold = itemView.findViewById(R.id.font_bold);

            theme_style1 = itemView.findViewById(R.id.theme_style1);
            theme_style2 = itemView.findViewById(R.id.theme_style2);
            theme_style3 = itemView.findViewById(R.id.theme_style3);
            theme_style4 = itemView.findViewById(R.id.theme_style4);
            theme_style5 = itemView.findViewById(R.id.theme_style5);

            /***************************字体处理事件******************************/
            //字体缩小
            font_size_reduce.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickLitener != null)
                    {
                        mOnItemClickLitener.onItemClick(font_size_reduce, model, ClickTypeFontReduce);
                    }
                    // Re-reads the size after the listener has run, so the label shows the value
                    // the activity just applied.
                    updateUI();
                }
            });

            //字体增大
            font_size_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickLitener != null)
                    {
                        mOnItemClickLitener.onItemClick(font_size_add, model, ClickTypeFontAdd);
                    }
                    updateUI();
                }
            });

            //字体粗细
            font_bold.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickLitener != null)
                    {
                        mOnItemClickLitener.onItemClick(font_bold, model, ClickTypeFontBlod);
                    }
                    //重新设置字体选择按钮的背景
                    Boolean isBold = ((HwTxtPlayActivity)context).mTxtReaderView.getTxtReaderContext().getTxtConfig().Bold;
                    int font_icon = (isBold) ? R.drawable.tool_bold_selected : R.drawable.tool_blod_normal;
                    font_bold.setBackgroundDrawable(ResourcesCompat.getDrawable(context.getResources(), font_icon, null));
                }
            });
            /***************************主题处理事件******************************/
            theme_style1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickLitener != null)
                    {
                        mOnItemClickLitener.onItemClick(theme_style1, model, ClickTypeThemeStyle1);
                    }
                }
            });

            theme_style2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickLitener != null)
                    {
                        mOnItemClickLitener.onItemClick(theme_style2, model, ClickTypeThemeStyle2);
                    }
                }
            });

            theme_style3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickLitener != null)
                    {
                        mOnItemClickLitener.onItemClick(theme_style3, model, ClickTypeThemeStyle3);
                    }
                }
            });

            theme_style4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickLitener != null)
                    {
                        mOnItemClickLitener.onItemClick(theme_style4, model, ClickTypeThemeStyle4);
                    }
                }
            });

            theme_style5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickLitener != null)
                    {
                        mOnItemClickLitener.onItemClick(theme_style5, model, ClickTypeThemeStyle5);
                    }
                }
            });
        }

        /**
         * 模型
         */
        public void setModel(TGBaseItem<TGTxtSettingItem> model) {
            this.model = model;
            // Binding always refreshes the label and bold icon from the activity rather than from
            // the model.
            updateUI();
        }

        public void updateUI()
        {
        //数据显示
            HwTxtPlayActivity activity = (HwTxtPlayActivity) context;
            //字体大小
            String fontSize = String.valueOf(activity.mTxtReaderView.getTextSize());
            // Shows String.valueOf of whatever getTextSize returns.
            font_textSize_textview.setText(fontSize);

            //字体粗细
            Boolean isBold = activity.mTxtReaderView.getTxtReaderContext().getTxtConfig().Bold;
            // Picks the selected icon when Bold is true, and the normal one otherwise.
            int font_icon = (isBold) ? R.drawable.tool_bold_selected : R.drawable.tool_blod_normal;
            font_bold.setBackgroundDrawable(ResourcesCompat.getDrawable(context.getResources(), font_icon, null));
        }
    }

    class BookSpiritViewHolder extends RecyclerView.ViewHolder {
        public TGBaseItem<TGTxtSettingItem> model;
        Integer position;
        LinearLayout item_layout;
        TextView summarize_textview;
        public BookSpiritViewHolder(@androidx.annotation.NonNull View itemView) {
            super(itemView);
            item_layout = itemView.findViewById(R.id.item_layout);
            summarize_textview = itemView.findViewById(R.id.summarize_textview);

            summarize_textview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.i(TAG, "onClick: 本章总结");
                    // The summary tap calls the activity directly and does not go through
                    // OnItemClickLitener.
                    HwTxtPlayActivity activity = (HwTxtPlayActivity) context;
                    activity.handleChapterSummariy();
                }
            });
        }

        /**
         * 模型
         */
        public void setModel(TGBaseItem<TGTxtSettingItem> model) {
            this.model = model;
        }
    }

    /***
     * 默认空视图
     */
    class DefaultEmptyViewHolder extends RecyclerView.ViewHolder {
        /**
         * Nothing in onBindViewHolder calls setModel on this holder, so these views keep whatever
         * the layout defines.
         */
        private TGTxtSettingItem model;
        ImageView empty_imageview;
        TextView empty_title_textview;

        public DefaultEmptyViewHolder(@androidx.annotation.NonNull View itemView) {
            super(itemView);
            empty_imageview = (ImageView) itemView.findViewById(R.id.empty_imageview);
            empty_title_textview = (TextView) itemView.findViewById(R.id.empty_title_textview);
        }

        /**
         * 模型
         */
        public void setModel(TGTxtSettingItem model) {
            this.model = model;
        }
    }

    /**
     * view is the tapped control, model is the item bound to that holder, and clickType is one of
     * the ClickType constants above.
     */
    public interface OnItemClickLitener {
        void onItemClick(View view, TGBaseItem<TGTxtSettingItem> model, int clickType);
    }
}
