/*
 * Turns a list of TGBaseItem-wrapped TGLinkItem objects into link rows, each showing the link's
 * title and an icon fetched from the link's domain. Every view type, known or not, inflates
 * item_link into a TextViewHolder, so the item type only decides which switch branch runs. Binding
 * stores the position in the holder, and a tap on the row reports that position through
 * OnItemClickLitener.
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.example.yeastjun.R;
import com.example.yeastjun.base.TGBaseItem;
import com.example.yeastjun.utils.Utils;
import com.example.yeastjun.utils.gesturelock.cache.ACache;

import java.io.File;
import java.util.List;

public class TGLinkListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "TGLinkListAdapter- ";
    private Context context;
    private ACache aCache;
    private List<TGBaseItem<TGLinkItem>> datas;
    private OnItemClickLitener mOnItemClickLitener;

    public static final int ItemTypeNormal = 0;


    public TGLinkListAdapter(List<TGBaseItem<TGLinkItem>> datas, Context context) {
        // Kept by reference; getItemCount and binding read it directly, so changes to the list
        // need the matching RecyclerView notify call.
        this.datas = datas;
        this.context = context;
        aCache = ACache.get(context);
    }

    public interface OnItemClickLitener {
        void onItemClick(View view, int position);
    }

    @Override
    public int getItemViewType(int position) {
        // Taken from each item; ItemTypeNormal and any other value map to the same layout and
        // holder.
        return datas.get(position).getType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        switch (viewType) {
            case ItemTypeNormal: {
                View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_link, viewGroup, false);
                return new TextViewHolder(view);
            }
            default: {
                final View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_link, viewGroup, false);
                return new TextViewHolder(view);
            }
        }
    }

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        TGBaseItem<TGLinkItem> currentModel = datas.get(position);
        // Both branches do the same work, so any type binds the same way; the cast holds because
        // every type gets a TextViewHolder.
        switch (currentModel.getType()) {
            case ItemTypeNormal: {
                TextViewHolder viewHolder = (TextViewHolder) holder;
                viewHolder.position = position;
                viewHolder.setModel(currentModel);
                break;
            }
            default:
                TextViewHolder viewHolder = (TextViewHolder) holder;
                viewHolder.position = position;
                viewHolder.setModel(currentModel);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }


    class TextViewHolder extends RecyclerView.ViewHolder {
        private TGBaseItem<TGLinkItem> model;
        public LinearLayout bg_layout;
        public ImageView icon_img;
        public TextView title_textview;
        /**
         * Starts at 0 and is overwritten by onBindViewHolder before setModel runs.
         */
        public Integer position = 0;

        public void setModel(TGBaseItem<TGLinkItem> model) {
            this.model = model;
            TGLinkItem item = model.getObj();
            String name = item.getTitle();
            // A null title clears the text view.
            if (name != null) {
                this.title_textview.setText(name);
            } else {
                this.title_textview.setText("");
            }
            // The icon address is whatever Utils.extractDomain returns for the URL, followed by
            // File.separator and favicon.ico; File.separator is a slash on Android, so a domain
            // string D becomes D/favicon.ico.
            String icon = Utils.extractDomain(item.getUrl()) + File.separator + "favicon.ico";
            // Memory and disk caching are both turned off, so each bind requests the icon again;
            // default_no_net is shown while it loads.
            Glide.with(context)
                    .load(icon)
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .placeholder(R.drawable.default_no_net)
                    .into(this.icon_img);

        }

        public TextViewHolder(@NonNull View view) {
            super(view);
            bg_layout = (LinearLayout) view.findViewById(R.id.bg_layout);
            icon_img = (ImageView) view.findViewById(R.id.icon_img);
            title_textview = (TextView) view.findViewById(R.id.title_textview);

            bg_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reports the position stored at the last bind; nothing happens until a
                    // listener is set.
                    if (mOnItemClickLitener != null) {
                        mOnItemClickLitener.onItemClick(view, position);
                    }
                }
            });
        }

    }
}
