/*
 * Shows user search results in a RecyclerView, one row per entry in the list passed to the
 * constructor. onBindViewHolder takes the TGUserModel out of each TGBaseItem and hands it to the
 * row holder, which fills in the name, profile and avatar. Each row holder attaches its click
 * handler once, in its constructor, and reads the position stored at the latest bind. The handler
 * forwards taps to the listener from setOnItemClickLitener. getItemViewType reports ItemType1 for
 * every position, so rows come from item_user_search.
 */
package com.example.yeastjun.user.my.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.example.yeastjun.R;
import com.example.yeastjun.base.TGBaseItem;
import com.example.yeastjun.base.TGBaseModel;
import com.example.yeastjun.utils.sql.TGUserModel;

import java.util.List;

public class TGUserSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "TGUserSearchAdapter- ";

    public TGUserModel models;
    /**
     * Stays null until setOnItemClickLitener is called, and taps are ignored while it is null.
     */
    private OnItemClickLitener mOnItemClickLitener;
    /**
     * Keeps the caller's list reference, so getItemCount and onBindViewHolder read whatever that
     * list holds at call time.
     */
    private List<TGBaseItem<TGUserModel>> datas;
    /**
     * Used by Glide in TextViewHolder.setModel to load avatar images.
     */
    private Context context;

    /**
     * View type codes; 99 selects the item_default_empty layout and 0 the user row.
     */
    public static final int ItemTypeDefaultEmpty = 99;

    public static final int ItemType1 = 0;

    public TGUserSearchAdapter(List<TGBaseItem<TGUserModel>> datas, Context context) {
        this.datas = datas;
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Any view type other than 99, including unknown ones, falls through to the user row
        // layout.
        switch (viewType) {
            case TGUserSearchAdapter.ItemTypeDefaultEmpty:
                View viewEmpty = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_default_empty, parent, false);
                return new DefaultEmptyViewHolder(viewEmpty);

            case TGUserSearchAdapter.ItemType1:
            default:
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_search, parent, false);
                return new TextViewHolder(view);

        }
    }

    public interface OnItemClickLitener {
        void onItemClick(View view, int position);
    }

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Read before the type switch, so position must be below datas.size().
        TGBaseItem<TGUserModel> t = datas.get(position);

        int type = holder.getItemViewType();

        switch (type) {
            case TGUserSearchAdapter.ItemTypeDefaultEmpty:
                DefaultEmptyViewHolder defaultEmptyViewHolder = (DefaultEmptyViewHolder) holder;

                break;


            case TGUserSearchAdapter.ItemType1:
                TextViewHolder textViewHolder = (TextViewHolder) holder;

                // Stored so the click handler made in the constructor reports this bind's row; a
                // recycled holder has it overwritten on each rebind.
                textViewHolder.position = position;

                textViewHolder.setModel(t);

                break;
        }
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    @Override
    public int getItemViewType(int position) {
        return ItemType1;
    }

    /**
     * Non-static inner class, so it can reach the adapter's listener and context.
     */
    class TextViewHolder extends RecyclerView.ViewHolder {
        public Integer position = 0;
        public ConstraintLayout bg_layout;
        public ImageView userAvatar;
        public TextView userName;
        TextView user_profile;
        private TGBaseItem<TGUserModel> model;
        public TextViewHolder(View view) {
            super(view);

            bg_layout = view.findViewById(R.id.bg_layout);
            userAvatar = view.findViewById(R.id.user_avatar);

            userName = view.findViewById(R.id.user_name);
            user_profile = view.findViewById(R.id.user_profile);

            // Registered once per holder; position is read when the tap happens, not when the
            // listener is created.
            bg_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOnItemClickLitener != null) {
                        mOnItemClickLitener.onItemClick(view, position);
                    }
                }
            });

        }

        /**
         * getUserExt() is dereferenced directly, so it must be non-null for every bound user.
         */
        public void setModel(TGBaseItem<TGUserModel> model) {
            this.model = model;

            TGUserModel m = model.getObj();

            userName.setText(m.getUsername());

            String profile = m.getUserExt().getProfile();
            // A null profile is replaced with "" so the row shows empty text.
            if (profile == null) {
                profile = "";
            }

            user_profile.setText(profile);

            String headUrl = m.getHeadUrl();

            // Null or empty URLs show the default drawable without starting a load.
            if (headUrl == null || headUrl.isEmpty()) {
                userAvatar.setImageResource(R.drawable.default_no_net);
            } else {
                // Memory and disk caching are both off, so every bind fetches the image again; the
                // placeholder shows until it arrives.
                Glide.with(context)
                        .load(headUrl)
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .placeholder(R.drawable.default_no_net)
                        .into(userAvatar);
            }
        }
    }

    /**
     * Only finds its two views; setModel stores the model without touching them.
     */
    class DefaultEmptyViewHolder extends RecyclerView.ViewHolder {
        ImageView empty_imageview;
        TextView empty_title_textview;
        private TGBaseModel model;
        public DefaultEmptyViewHolder(View view) {
            super(view);

            empty_imageview = view.findViewById(R.id.empty_imageview);
            empty_title_textview = view.findViewById(R.id.empty_title_textview);

        }

        public void setModel(TGBaseModel model) {
            this.model = model;

        }
    }

}
