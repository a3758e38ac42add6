/*
 * Shows the editor's tool bar, where each item's own type picks its layout. Type
 * ItemTypeDefaultEmpty inflates an empty-state row, and every other type inflates a tool row with
 * a name and an icon. The icon depends on the row's position, not on the item. Clicks on a tool
 * row report the position stored at bind time to an optional OnItemClickLitener.
 */
package com.example.yeastjun.filesystem.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.yeastjun.R;
import com.example.yeastjun.base.TGBaseItem;
import com.example.yeastjun.base.TGBaseModel;

import java.util.List;

public class TGFileEditorToolsAdapter  extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<TGBaseItem<TGFileEditorToolItem>> datas;
    private OnItemClickLitener mOnItemClickLitener;

    /**
     * Neither constant is checked here; only ItemTypeDefaultEmpty changes the layout, so any other
     * type value gives a tool row.
     */
    public static final int ItemType1 = 0;
    public static final int ItemType2 = 1;
    public static final int ItemTypeDefaultEmpty = 99;

    public TGFileEditorToolsAdapter(List<TGBaseItem<TGFileEditorToolItem>> datas, Context context) {
        super();
        this.datas = datas;
        this.context = context;
    }

    @Override
    public int getItemViewType(int position) {
        // The type comes from each wrapped item, so a single list can mix tool rows and
        // empty-state rows.
        return datas.get(position).getType();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any type except 99 gets the tool layout, so types 0 and 1 produce the same row.
        if (viewType != ItemTypeDefaultEmpty) {
            View view =
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.item_file_editor_tool, parent, false);
            return new ViewHolder(view);
        } else {
            View view =
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.item_default_empty, parent, false);
            return new DefaultEmptyViewHolder(view);
        }
    }

    public void setOnItemClickLitener(OnItemClickLitener onItemClickLitener) {
        mOnItemClickLitener = onItemClickLitener;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        final TGBaseItem<TGFileEditorToolItem> tgBaseItem = datas.get(position);
        // The holder's own view type decides the cast, which matches the kind of holder
        // onCreateViewHolder built for that type.
        if (holder.getItemViewType() != ItemTypeDefaultEmpty) {
            final ViewHolder viewHolder = (ViewHolder) holder;
            viewHolder.position = position;
            // The position is stored first because setModel uses it to choose the icon.
            viewHolder.setModel(tgBaseItem.obj);
        } else {
            // Empty-state rows get no data from the item; they show only what their layout already
            // contains.
            final DefaultEmptyViewHolder viewHolder = (DefaultEmptyViewHolder) holder;
        }


    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public TGFileEditorToolItem model;
        Integer            position;
        LinearLayout       item_layout;
        ImageView          icon_img;
        TextView name_text;

        /**
         * The name comes from the item, but the icon comes from the row position. If row 0 is
         * empty-state, the tool in row 1 still gets the move icon.
         */
        public void setModel(TGFileEditorToolItem model) {
            this.model = model;
            name_text.setText(model.getName());
            switch (position) {
                case 0:
                    icon_img.setImageResource(R.drawable.file_editor_tool_delete);
                    break;
                case 1:
                    icon_img.setImageResource(R.drawable.file_editor_tool_move);
                    break;
                case 2:
                    icon_img.setImageResource(R.drawable.file_editor_tool_compress);
                    break;
                case 3:
                    icon_img.setImageResource(R.drawable.file_editor_tool_export);
                    break;
                // Positions past 3 leave the icon as it is, so a recycled holder keeps the icon
                // from its last bind.
                default:
                    break;
            }
        }

        public ViewHolder(View itemView) {
            super(itemView);
            item_layout = itemView.findViewById(R.id.item_layout);
            name_text = itemView.findViewById(R.id.name_text);
            icon_img = itemView.findViewById(R.id.icon_img);

            // Reports the position stored at the last bind; with no listener set, the click does
            // nothing.
            item_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickLitener != null) {
                        mOnItemClickLitener.onItemClick(v, position);
                    }
                }
            });
        }
    }

    class DefaultEmptyViewHolder extends RecyclerView.ViewHolder {
        private        TGBaseModel model;
        ImageView      empty_imageview;
        TextView       empty_title_textview;

        /**
         * Only stores the model; no view is updated from it.
         */
        public void setModel(TGBaseModel model) {
            this.model = model;
        }

        public DefaultEmptyViewHolder(View itemView) {
            super(itemView);
            empty_imageview = itemView.findViewById(R.id.empty_imageview);
            empty_title_textview = itemView.findViewById(R.id.empty_title_textview);
        }
    }

    /**
     * Receives the clicked tool row and its bound position.
     */
    public interface OnItemClickLitener {
        void onItemClick(View view, int position);
    }
}
