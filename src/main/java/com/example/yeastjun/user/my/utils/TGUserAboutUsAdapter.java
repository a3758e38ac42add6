/*
 * Shows the about-us page as a list of text rows, each with a title, an optional value and a right
 * arrow, chosen by the int type of each TGBaseItem in the supplied list. getItemViewType passes
 * that type straight through, and every type gets the same text-row layout. onBindViewHolder hands
 * the item to TextViewHolder.setModel, which picks the title string, the fixed value text and the
 * arrow visibility by type. Taps on a row's background go to the registered OnItemClickLitener
 * with the position from the row's last bind.
 */
package com.example.yeastjun.user.my.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.yeastjun.R;
import com.example.yeastjun.base.TGBaseItem;
import com.example.yeastjun.utils.gesturelock.cache.ACache;
import com.example.yeastjun.utils.sql.TGUserModel;

import java.util.List;

public class TGUserAboutUsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {



    /**
     * Holds the caller's list by reference, so it must not be null: getItemCount and every bind
     * read it directly.
     */
    private List<TGBaseItem<TGUserModel>> datas;
    private static final String TAG = "TGMyBaseInfoAdapter- ";
    private Context context;
    private ACache aCache;
    /**
     * 公司备案号
     */
    public final static int ItemTypeRecordNumber = 30;
    /**
     * 官网
     */
    public final static int ItemTypeOfficialWebsite = 31;

    /**
     * 联系我们
     */
    public final static int ItemTypeContacts = 40;


    /**
     * Type values for the three agreement rows. Like the other type constants, they must match the
     * getType() values the list producer puts in each item, because setModel switches on them
     * directly.
     */
    public final static int ItemTypePrivateProtocol = 21;
    public final static int ItemTypeServiceProtocol = 22;
    public final static int ItemTypeCommunityConvention = 23;
    public TGUserAboutUsAdapter(List<TGBaseItem<TGUserModel>> list, Context context) {
        this.datas = list;
        this.context = context;
        this.aCache = ACache.get(context);
    }


    /**
     * Returns the item's own type unchanged, so RecyclerView keeps a separate recycle pool per row
     * kind. For example, a type-30 holder is never reused for a type-31 row, even though both use
     * the same layout.
     */
    @Override
    public int getItemViewType(int position) {
        TGBaseItem<TGUserModel> model = datas.get(position);
        return model.getType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == ItemTypeRecordNumber ) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_puser_text, parent, false);
            RecyclerView.ViewHolder vh =  new TextViewHolder(view);
        }

        // Every view type, unknown ones included, ends up here with the item_puser_text layout and
        // a TextViewHolder, which onBindViewHolder relies on when it casts the holder.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_puser_text, parent, false);
        RecyclerView.ViewHolder vh =  new TextViewHolder(view);
        return vh;

    }

    /**
     * Null until setOnItemClickLitener is called. The row click handlers check it on each tap, so
     * it can be set or replaced after holders already exist.
     */
    private OnItemClickLitener mOnItemClickLitener;

    public void setOnItemClickLitener(OnItemClickLitener listener) {
        this.mOnItemClickLitener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {



        TGBaseItem<TGUserModel> model = datas.get(position);
        int type = model.getType();
        TextViewHolder holer = (TextViewHolder) holder;
        // The click listener is created once per holder and reads this field at tap time, so it
        // must be refreshed on every bind of a recycled holder.
        holer.position = position;
        holer.setModel(model);

    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    class TextViewHolder extends RecyclerView.ViewHolder {
        private TGBaseItem<TGUserModel> model;
        public Integer position = 0;
        public LinearLayout puser_bg_text_layout;
        public ImageView puser_right_arrow;
        public TextView puser_title_textview;
        public TextView puser_titlevalue_textview;

        public TextViewHolder(View view) {
            super(view);
            this.puser_bg_text_layout = view.findViewById(R.id.puser_bg_text_layout);
            this.puser_right_arrow = view.findViewById(R.id.puser_right_arrow);
            this.puser_title_textview = view.findViewById(R.id.puser_title_textview);
            this.puser_titlevalue_textview = view.findViewById(R.id.puser_titlevalue_textview);

            // Registered once per holder rather than once per bind. It reports whatever the
            // position field holds when the tap happens.
            puser_bg_text_layout.setOnClickListener(new View.OnClickListener() {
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
         * Maps the item type to a title resource, a value text and an arrow visibility; the
         * wrapped TGUserModel is fetched but no row uses it. A type with no matching case leaves
         * the views as an earlier bind set them.
         */
        public void setModel(TGBaseItem<TGUserModel> model) {
            this.model = model;
            TGUserModel obj = model.getObj();
            int type = model.getType();

                switch (type)
                {
                    case ItemTypeRecordNumber:{
                        puser_title_textview.setText(R.string.Record_number);
                        puser_titlevalue_textview.setText("粤ICP备2023008331号-3A");
                        puser_right_arrow.setVisibility(View.VISIBLE);

                    }break;
                    case ItemTypeOfficialWebsite:{
                        puser_title_textview.setText(R.string.Official_Website);
                        puser_titlevalue_textview.setText("");
                        puser_right_arrow.setVisibility(View.VISIBLE);

                    }break;
                    case ItemTypeContacts:{
                        puser_title_textview.setText(R.string.customer_service);
                        puser_titlevalue_textview.setText("QQ:100000001");
                        // INVISIBLE hides the arrow but keeps the space it takes in the layout.
                        puser_right_arrow.setVisibility(View.INVISIBLE);

                    }break;

                    case ItemTypePrivateProtocol:
                    {
                        puser_title_textview.setText(R.string.Privacy_policy);
                        puser_titlevalue_textview.setText("");
                        puser_right_arrow.setVisibility(View.VISIBLE);
                    }break;
                    case ItemTypeServiceProtocol:
                    {
                        puser_title_textview.setText(R.string.Service_protocol);
                        puser_titlevalue_textview.setText("");
                        puser_right_arrow.setVisibility(View.VISIBLE);
                    }break;
                    case ItemTypeCommunityConvention:
                    {
                        puser_title_textview.setText(R.string.Community_Convention);
                        puser_titlevalue_textview.setText("");
                        puser_right_arrow.setVisibility(View.VISIBLE);
                    }break;

                }

        }
    }
    public interface OnItemClickLitener {
        void onItemClick(View view, int position);
    }
}
