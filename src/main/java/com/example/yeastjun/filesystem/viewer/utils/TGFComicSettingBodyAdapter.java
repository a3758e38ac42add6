/*
 * Drives the comic settings body list, where each row's type comes from its TGBaseItem. Type 0
 * rows get a play-speed seek bar and an auto-play switch, type 99 rows show the empty placeholder,
 * and type 1 or any other type falls through to a second layout. The seek bar and switch write
 * into TGComicManager. The speed is saved when a drag ends, and the auto-play flag is set after
 * the registered listener has been told of the change. The holder flag isNeedCallBackSwitch lets
 * code change the switch without reporting it.
 */
package com.example.yeastjun.filesystem.viewer.utils;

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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.yeastjun.R;
import com.example.yeastjun.base.TGBaseItem;
import com.example.yeastjun.base.TGBaseModel;

import java.util.List;

public class TGFComicSettingBodyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    public static final int ItemType1 = 0;
    public static final int ItemType2 = 1;
    public static final int ItemTypeDefaultEmpty = 99;

    private static final String TAG = "TGComicSettingBodyAdapt";
    private List<TGBaseItem<TGFCSettingItem>> datas;
    private OnItemClickLitener mOnItemClickLitener;
    private Context context;

    public TGFComicSettingBodyAdapter(List<TGBaseItem<TGFCSettingItem>> models,Context context) {
        this.datas = models;
        this.context = context;
    }

    @Override
    public int getItemViewType(int position) {
        // The item's own type picks the row layout, so callers must use 0, 1 or 99 to get the
        // intended row.
        int result = datas.get(position).getType();
        return result;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Case order does not matter here. 99 still matches its own label even though default
        // comes before it, and only types other than 0 and 99 land on default together with 1.
        switch (viewType) {
            case ItemType1:
                View itemView1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_file_comic_setting_body, parent, false);
                ViewHolder viewHolder1 = new ViewHolder(itemView1);
                return viewHolder1;
            case ItemType2:
            default:
                View itemView2 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_post_detail, parent, false);
                ViewHolder viewHolder2 = new ViewHolder(itemView2);
                return viewHolder2;
            case ItemTypeDefaultEmpty:
                View itemViewDefaultEmpty = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_default_empty, parent, false);
                DefaultEmptyViewHolder viewHolderDefaultEmpty = new DefaultEmptyViewHolder(itemViewDefaultEmpty);
                return viewHolderDefaultEmpty;
        }
    }

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        TGBaseItem<TGFCSettingItem> model = datas.get(position);
        // Only type 0 holders are bound. Type 1 rows keep what their constructor set, and 99 rows
        // get nothing.
        switch (holder.getItemViewType()) {
            case ItemType1:
                ViewHolder viewHolder1 = (ViewHolder) holder;
                // Position and item are recorded so the switch callback can report the bound item.
                viewHolder1.position = position;
                viewHolder1.setModel(model);
                break;
            case ItemTypeDefaultEmpty:
                DefaultEmptyViewHolder viewHolderDefaultEmpty = (DefaultEmptyViewHolder) holder;

                break;
        }
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        Integer position;
        public TGBaseItem<TGFCSettingItem> model;
        /**
         * When false, switch changes only restyle the text; they are neither reported nor stored
         * in TGComicManager.
         */
        boolean isNeedCallBackSwitch = true;

        //承载UI的主体view
        LinearLayout item_layout;
        //播放速度配置（上）
        SeekBar play_speed_bar;
        //开启自动播放（下）
        Switch switch_autoplay;

        public ViewHolder(View itemView) {
            super(itemView);
            this.item_layout = (LinearLayout) itemView.findViewById(R.id.item_layout);
            this.play_speed_bar = (SeekBar)itemView.findViewById(R.id.play_speed_bar);
            this.switch_autoplay = (Switch) itemView.findViewById(R.id.switch_autoplay);

            // Starts from the saved speed, or 50 when none was saved, so each new holder shows the
            // last saved value.
            play_speed_bar.setProgress(TGComicManager.share().getPlaySpeed());

            //拖动结束的监听
            play_speed_bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    Log.i(TAG, "onStopTrackingTouch: 我seekbar结束滑动了");
                    int value = seekBar.getProgress();
                    TGComicManager.share().setPlaySpeed(value);
                }
            });


            // Every new holder starts unchecked, whatever TGComicManager's in-memory flag holds.
            // The flag is cleared around the call so the change is not reported.
            isNeedCallBackSwitch = false;
            switch_autoplay.setChecked(false);
            isNeedCallBackSwitch = true;

            //初始化开关的文字样式
            switch_autoplay.setSwitchTextAppearance(context, R.style.s_false);

            //监听自动播放开关
            switch_autoplay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The text style follows the checked state in every case, even when the change
                    // is not reported.
                    if (isChecked) {
                        switch_autoplay.setSwitchTextAppearance(context, R.style.s_true);
                    }else {
                        switch_autoplay.setSwitchTextAppearance(context, R.style.s_false);
                    }

                    // Without a listener the change is not stored either, so TGComicManager's flag
                    // moves only while a listener is registered.
                    if(mOnItemClickLitener != null) {
                        if (isNeedCallBackSwitch) {
                            // The listener hears first. setAutoPlaying then updates the shared
                            // flag and notifies the manager's own listener with the saved speed.
                            mOnItemClickLitener.onItemClick(switch_autoplay, model);

                            TGComicManager.share().setAutoPlaying(isChecked);
                        }
                    }
                }
            });

        }

        /**
         * Only stores the item for the switch callback; the row's widgets are not changed.
         */
        public void setModel(TGBaseItem<TGFCSettingItem> model) {
            this.model = model;

        }

        //单纯为了刷新UI的（没有回调）
        public void updateSwitchUI() {
            // Restyles the text from the current checked state, without touching the listener or
            // TGComicManager.
            boolean isChecked = switch_autoplay.isChecked();
            if (isChecked) {
                switch_autoplay.setSwitchTextAppearance(context, R.style.s_true);
            }else {
                switch_autoplay.setSwitchTextAppearance(context, R.style.s_false);
            }
        }
    }

    class DefaultEmptyViewHolder extends RecyclerView.ViewHolder {
        ImageView empty_imageview;
        TextView empty_title_textview;
        private TGBaseModel model;
        public DefaultEmptyViewHolder(@NonNull View itemView) {
            super(itemView);
            this.empty_imageview = (ImageView)itemView.findViewById(R.id.empty_imageview);
            this.empty_title_textview = (TextView)itemView.findViewById(R.id.empty_title_textview);
        }
        public void setModel(TGBaseModel model) {
            this.model = model;

        }
    }

    // 接口
    public interface OnItemClickLitener
    {
        /**
         * model is the TGBaseItem last bound to the row, or null if the row has not been bound
         * yet.
         */
        void onItemClick(View view, TGBaseItem<TGFCSettingItem> model); //对外提供使用的方法
    }
}
