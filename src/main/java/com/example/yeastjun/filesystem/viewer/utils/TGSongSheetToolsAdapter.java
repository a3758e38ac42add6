/*
 * Shows a fixed list of song-sheet tool entries, where each list element is an integer type code
 * that selects the entry's icon and label. The same code serves as the RecyclerView view type, but
 * every type inflates one shared row layout. onBindViewHolder stores the row position on the
 * holder and calls setModel, which reads the play mode from the shared TGFolderModel each time the
 * row is bound. Taps on a row go to the single registered OnItemClickLitener together with that
 * stored position.
 */
package com.example.yeastjun.filesystem.viewer.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.yeastjun.R;
import com.example.yeastjun.utils.file.TGFolderModel;

import java.util.List;

public class TGSongSheetToolsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * These four codes are the values the datas list holds, and getItemViewType returns them
     * unchanged as view types.
     */
    public static final int ItemTypeMusicalPlayMode = 0;
    public static final int ItemTypeCreateVideo = 1;
    public static final int ItemTypeBindLrc = 2;
    public static final int ItemTypeImportSong = 3;

    /**
     * Holds one row's views and the type code and position it was last bound with, so a recycled
     * holder shows whichever entry it was most recently bound to.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        public Integer model;
        RelativeLayout item_layout;
        ImageView icon_img;
        TextView name_text;

        /**
         * Written by onBindViewHolder before setModel, and read only when the row is clicked.
         */
        Integer position;

        /**
         * Picks the icon and label from the type code; a code outside the four constants matches
         * no case and leaves the recycled views as they were.
         */
        public void setModel(Integer model) {
            this.model = model;

            switch (model) {
                case ItemTypeMusicalPlayMode: {
                    // This label is only a fallback, because play modes 0, 1 and 2 replace it with
                    // a fixed string below.
                    name_text.setText(context.getString(folderModel.fetchMusicalPlayModelName()));

                    // 0 = sequential, 1 = random, 2 = single tune
                    switch (folderModel.getMusicalPlayModel()){
                        case 0:{
                            icon_img.setImageResource(R.drawable.tools_musical_sequential_play2);
                            name_text.setText(R.string.Sequential);
                            break;
                        }
                        case 1: {
                            icon_img.setImageResource(R.drawable.tools_musical_random);
                            name_text.setText(R.string.Random);
                            break;
                        }
                        case 2: {
                            icon_img.setImageResource(R.drawable.tools_musical_singal_ciclre);
                            name_text.setText(R.string.Single_tune);
                            break;
                        }
                        // Any other play mode keeps the label fetched above and does not change
                        // the icon, so the row may still show the image from an earlier binding.
                        default: break;
                    }
                    break;
                }
                case ItemTypeCreateVideo: {
                    name_text.setText(R.string.Create_video);
                    icon_img.setImageResource(R.drawable.itools_create_video);
                    break;
                }
                case ItemTypeBindLrc: {
                    name_text.setText(R.string.Bind_lrc);
                    icon_img.setImageResource(R.drawable.tools_bind_lrc);
                    break;
                }
                case ItemTypeImportSong: {
                    name_text.setText(R.string.Import_new_song);
                    icon_img.setImageResource(R.drawable.tools_import_new_lric);
                    break;
                }
            }
        }

        public ViewHolder(View rootView) {
            super(rootView);
            item_layout = (RelativeLayout) rootView.findViewById(R.id.item_layout);
            icon_img = (ImageView) rootView.findViewById(R.id.icon_img);
            name_text = (TextView) rootView.findViewById(R.id.name_text);

            // The listener reads position when the tap happens rather than when it is attached, so
            // a recycled row reports the slot it currently shows.
            item_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(mOnItemClickLitener != null) {
                        mOnItemClickLitener.onItemClick(view, position);
                    }
                }
            });
        }
    }

    public static interface OnItemClickLitener {
        void onItemClick(View view, int position);
    }

    /**
     * Optional; while it is null, taps are ignored.
     */
    private OnItemClickLitener mOnItemClickLitener;

    /**
     * Each element is one of the type codes, and its index is the row position.
     */
    private List<Integer> datas;
    private Context context;
    /**
     * Read on every bind of the play-mode row, so a change in its play mode appears after that row
     * is rebound.
     */
    TGFolderModel folderModel;

    public TGSongSheetToolsAdapter(List<Integer> datas, Context context, TGFolderModel model) {
        this.datas = datas;
        this.context = context;

        this.folderModel = model;
    }

    @Override
    public int getItemViewType(int position) {
        // For example, a list [0, 3] gives view types 0 and 3, which keeps the holders of the two
        // rows in separate recycling pools.
        return datas.get(position);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Every case, and the fallback after the switch, inflate item_file_songsheet_tool, so rows
        // differ only in what setModel writes into them.
        switch (viewType) {
            case ItemTypeMusicalPlayMode:{
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_file_songsheet_tool, parent, false);
                return new ViewHolder(view);
            }
            case ItemTypeCreateVideo:{
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_file_songsheet_tool, parent, false);
                return new ViewHolder(view);
            }
            case ItemTypeBindLrc:{
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_file_songsheet_tool, parent, false);
                return new ViewHolder(view);
            }
            case ItemTypeImportSong:{
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_file_songsheet_tool, parent, false);
                return new ViewHolder(view);
            }
        }

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_file_songsheet_tool, parent, false);
        return new ViewHolder(view);
    }

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        final Integer model = datas.get(position);
        final ViewHolder viewHolder = (ViewHolder)holder;
        // Set before setModel so the click listener reports this binding's index.
        viewHolder.position = position;
        viewHolder.setModel(model);
    }

    @Override
    public int getItemCount() {
        // The row count follows the list passed to the constructor, so changes to that list need a
        // matching notify call.
        return datas.size();
    }

}
