/*
 * Binds a list of users to follow-list rows that show a name, optional profile text and an avatar.
 * Every position uses one view type and one layout, so any holder can be reused for any row.
 * onBindViewHolder stores the position in the holder and calls setModel. Taps on the row
 * background are forwarded with that position to the registered OnItemClickLitener.
 */
package com.example.yeastjun.user.my.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.example.yeastjun.R;
import com.example.yeastjun.base.TGBaseItem;
import com.example.yeastjun.utils.gesturelock.cache.ACache;
import com.example.yeastjun.utils.sql.TGUserExtModel;
import com.example.yeastjun.utils.sql.TGUserModel;

import java.util.List;

public class TGUserFollowListAdapter  extends RecyclerView.Adapter<RecyclerView.ViewHolder> {



    private List<TGBaseItem<TGUserModel>> datas;
    private static final String TAG = "TGUserFollowListAdapter- ";
    private Context context;
    private ACache aCache;
    public final static int ItemType1 = 0;


    public TGUserFollowListAdapter(List<TGBaseItem<TGUserModel>> list, Context context) {
        this.datas = list;
        this.context = context;
        this.aCache = ACache.get(context);
    }



    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


        // attachToRoot is false because RecyclerView attaches the item view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_follow, parent, false);
        RecyclerView.ViewHolder vh =  new TextViewHolder(view);
        return vh;

    }

    private OnItemClickLitener mOnItemClickLitener;

    public void setOnItemClickLitener(OnItemClickLitener listener) {
        this.mOnItemClickLitener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {



        TGBaseItem<TGUserModel> model = datas.get(position);

        TextViewHolder holer = (TextViewHolder) holder;
        // The click listener reads this field when tapped, so it must be refreshed each time a
        // recycled holder is rebound.
        holer.position = position;
        holer.setModel(model);

    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Always 0 (ItemType1), so all holders share a single recycle pool.
        return 0;
    }

    class TextViewHolder extends RecyclerView.ViewHolder {
        private TGBaseItem<TGUserModel> model;
        public Integer position = 0;
        public ConstraintLayout bg_layout;
        public ImageView userAvatar;
        public TextView userName;
        TextView user_profile;

        public TextViewHolder(View view) {
            super(view);

            this.bg_layout = view.findViewById(R.id.bg_layout);
            this.userAvatar = view.findViewById(R.id.user_avatar);
            this.userName = view.findViewById(R.id.user_name);
            this.user_profile = view.findViewById(R.id.user_profile);




            // Set once per holder. A tap made before any listener is registered is ignored.
            bg_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOnItemClickLitener != null)
                    {
                        mOnItemClickLitener.onItemClick(view,position);
                    }

                }
            });
        }

        /**
         * Each branch below sets both the visibility and the content it controls, so a recycled
         * holder shows nothing left over from its previous user.
         */
        public void setModel(TGBaseItem<TGUserModel> model) {
            this.model = model;
            TGUserModel obj = model.getObj();

            userName.setText(obj.getUsername());

            TGUserExtModel userExt = obj.getUserExt();
            // Without an ext record, GONE removes the profile line from the layout. With an ext
            // record whose profile is null, the line stays visible but empty.
            if (userExt != null)
            {
                user_profile.setVisibility(View.VISIBLE);
                String profile = userExt.getProfile();
                if (profile == null)
                {
                    profile = "";
                }
                user_profile.setText(profile);
            }
            else
            {
                user_profile.setVisibility(View.GONE);
            }

            String headurl = obj.getHeadUrl();
            // Because Glide skips both the memory and the disk cache here, the avatar is fetched
            // again on every bind. A null or empty URL shows the default drawable without making
            // any request.
            if (headurl != null && !headurl.isEmpty()) {
                Glide.with(context).load(headurl).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).placeholder(R.drawable.default_no_net).into(userAvatar);
            }
            else
            {
                userAvatar.setImageResource(R.drawable.default_no_net);
            }


        }
    }
    public interface OnItemClickLitener {
        void onItemClick(View view, int position);
    }
}
