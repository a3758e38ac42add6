/*
 * Shows the song list for the music viewer, one row per TGFileModel with name, cover and a playing
 * indicator for the track TGMusicManager reports as current. onBindViewHolder stores the position
 * and calls setModel. setModel matches the row to the current track by relative path and switches
 * the animated indicator, background and dark overlay on or off. Each row has two tap targets that
 * report the bound position with a click type, 0 for the row and 1 for the lyric-binding area.
 * Rows refresh only on rebind, so a change of current track needs the adapter notified.
 */
package com.example.yeastjun.filesystem.viewer.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.example.yeastjun.R;
import com.example.yeastjun.utils.file.TGFileModel;
import com.example.yeastjun.utils.musical.TGMusicManager;

import java.io.File;
import java.util.List;

public class TGSongSheetListAdapter extends RecyclerView.Adapter <RecyclerView.ViewHolder> {
    private static final String TAG = "TGSongSheetListAdapter- ";
    public static final int ItemType1 = 0;


    /**
     * Held as passed; getItemCount reads its size directly.
     */
    private List<TGFileModel> datas;
    private Context context;

    public TGSongSheetListAdapter(@Nullable List<TGFileModel> datas, Context context) {

        this.datas = datas;
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case ItemType1: {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_file_song_sheet, parent, false);
                return new ViewHolder(view);
            }

            default:
            {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_file_song_sheet, parent, false);
                return new ViewHolder(view);
            }
        }
    }


    class ViewHolder extends RecyclerView.ViewHolder {
        public TGFileModel model;
        /**
         * Set by onBindViewHolder before setModel and read by both click listeners.
         */
        Integer position;
        RelativeLayout item_layout;
        ImageView icon_img;
        ImageView song_playing_img;
        TextView name_text;
        ImageView change_lrc_img;
        RelativeLayout bind_lrc_bg;
        View playing_black_bg;




        public void setModel(TGFileModel model) {
            this.model = model;

            name_text.setText(model.fetchName());
            TGFileModel currentModel = TGMusicManager.share().getCurrentModel();
            // The cast requires the layout to give song_playing_img an AnimationDrawable; it is
            // started or stopped on every bind so a recycled row does not keep animating.
            AnimationDrawable animation = (AnimationDrawable) song_playing_img.getDrawable();
            // Rows are matched by relative path, so a different TGFileModel instance for the same
            // file still counts as playing.
            if (currentModel != null && currentModel.getRelativePath().equals(model.getRelativePath())) {
                song_playing_img.setVisibility(View.VISIBLE);
                animation.start();

                item_layout.setBackgroundColor(context.getColor(R.color.TGColorBgGray2));
                playing_black_bg.setVisibility(View.VISIBLE);
            }
            else {
                song_playing_img.setVisibility(View.INVISIBLE);
                item_layout.setBackgroundColor(context.getColor(R.color.transparent));
                playing_black_bg.setVisibility(View.INVISIBLE);
                animation.stop();
            }


            // With no current track every row shows the default audio icon and skips the cover
            // lookup.
            if (currentModel == null) {
                this.icon_img.setImageResource(R.drawable.tools_default_file_audio3);
                return;
            }

            // Otherwise the cover comes from this row's own model, not from the current track.
            File coverImg = model.fetchMucscialCoverPictureFile();


            if (coverImg == null) {
                Log.i(TAG, "setModel: 封面为空.!!");
                this.icon_img.setImageResource(R.drawable.tools_default_file_audio3);
                return;
            }


            // Decoded at full size on each bind on the calling thread; a file that fails to decode
            // yields null, which clears the icon.
            Bitmap bitmap = BitmapFactory.decodeFile(coverImg.getAbsolutePath());
            this.icon_img.setImageBitmap(bitmap);

        }

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            item_layout = itemView.findViewById(R.id.item_layout);
            icon_img = itemView.findViewById(R.id.icon_img);
            song_playing_img = itemView.findViewById(R.id.song_playing_img);
            name_text = itemView.findViewById(R.id.name_text);
            change_lrc_img = itemView.findViewById(R.id.change_lrc_img);
            bind_lrc_bg = itemView.findViewById(R.id.bind_lrc_bg);
            playing_black_bg = itemView.findViewById(R.id.playing_black_bg);


            item_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickLitener != null)
                    {
                        // clickType 0 marks a tap on the whole row.
                        mOnItemClickLitener.onItemClick(v, position, 0);
                    }
                }
            });

            bind_lrc_bg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickLitener != null)
                    {
                        // clickType 1 marks a tap on the lyric-binding area, which sits inside the
                        // row but reports separately.
                        mOnItemClickLitener.onItemClick(v, position, 1);
                    }
                }
            });
        }
    }


    @Override
    public int getItemCount() {
        return this.datas.size();
    }
    @Override
    public int getItemViewType(int position) {
        return ItemType1;
    }

    public interface OnItemClickLitener {
        /**
         * clickType is 0 for a row tap and 1 for the bind_lrc_bg area; position is the one stored
         * at the holder's last bind.
         */
        void onItemClick(View view, int position, int clickType);
    }


    private OnItemClickLitener mOnItemClickLitener;

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener)
    {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }


    // 数据进行管理
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        TGFileModel model = this.datas.get(position);

        switch (holder.getItemViewType()) {
            case ItemType1: {
                TGSongSheetListAdapter.ViewHolder viewHolder = (TGSongSheetListAdapter.ViewHolder) holder;
                viewHolder.position = position;
                viewHolder.setModel(model);
            } break;

        }
    }
}
