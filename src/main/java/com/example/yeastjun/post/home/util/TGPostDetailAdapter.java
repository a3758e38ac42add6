/*
 * Feeds a RecyclerView that shows one post's detail page as a list of typed rows, each a
 * TGBaseItem holding a type code and the TGPostModel. getItemViewType returns the item's own type,
 * onCreateViewHolder inflates the layout and holder for that type, and onBindViewHolder casts the
 * holder by the same type and hands it the model or its resources. The media row nests a
 * horizontally paged RecyclerView whose height comes from the first resource's scale. Taps in it
 * are sent, with the resource's file path, to the listener set through setmOnPictureClickLitener.
 */
package com.example.yeastjun.post.home.util;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.example.yeastjun.R;
import com.example.yeastjun.base.TGBaseItem;
import com.example.yeastjun.post.home.TGReportListActivity;
import com.example.yeastjun.post.home.fragment.model.TGPostModel;
import com.example.yeastjun.post.home.fragment.model.TGPostTagVo;
import com.example.yeastjun.utils.DateUtil;
import com.example.yeastjun.utils.UIHelper;
import com.example.yeastjun.utils.file.TGFileUtil;
import com.example.yeastjun.utils.file.TGFolderModel;
import com.example.yeastjun.utils.recyclerviewpage.HorizontalPageLayoutManager;
import com.example.yeastjun.utils.recyclerviewpage.PagingScrollHelper;
import com.example.yeastjun.utils.sql.TGResource;
import com.example.yeastjun.utils.view.CircleImgView.TGNiceImageView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 贴子详情页的Adapter
 */
public class TGPostDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Held by reference from the constructor and indexed directly by position, so any change to it
     * must be followed by a notify call.
     */
    private List<TGBaseItem<TGPostModel>> datas;
    private Context context;

    /**
     * Overwritten each time an ItemType1 holder is created, so it points at the last media holder
     * made, and it stays null until one is created.
     */
    public ViewHolder medialLIstViewHoler;//最近创建的媒体列表条目的ViewHolder

    private static final String TAG = "TGPostDetailAdapter- ";


    /**
     * These codes must equal what TGBaseItem.getType returns, because both onCreateViewHolder and
     * onBindViewHolder switch on them.
     */
    public static final int ItemType1 = 0;//详情页上部分的条目类型，用于展示贴子的媒体资源

    public static final int ItemType2 = 1;//详情页下部分的条目类型，用于展示贴子的标题、正文和标签

    public static final int ItemTypeDes = 2;//贴子的简介描述

    public static final int ItemTypeAttachFile = 3;//贴子附件下载



    public TGPostDetailAdapter(List<TGBaseItem<TGPostModel>> datas, Context context) {
        this.datas = datas;
        this.context = context;
    }

    @Override
    public int getItemViewType(int position) {
        // Unknown codes are passed through unchanged and reach the default branch of
        // onCreateViewHolder.
        return datas.get(position).getType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case ItemType1://贴子详情页面上部分
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_post_detail, parent, false);
                ViewHolder viewHolder = new ViewHolder(v);
                Log.d(TAG, "onCreateViewHolder: viewType=ItemType1");
                medialLIstViewHoler = viewHolder;//记录媒体列表的ViewHolder
                return viewHolder;
            case ItemType2://贴子详情页面下部分
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_post_detail2, parent, false);
                ViewHolder2 viewHolder2 = new ViewHolder2(v);
                Log.d(TAG, "onCreateViewHolder: viewType=ItemType2");
                return viewHolder2;
            case ItemTypeDes://贴子简介
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_post_detail_des, parent, false);
                ViewHolderDes viewHolderDes = new ViewHolderDes(v);
                Log.d(TAG, "onCreateViewHolder: viewType=ViewHolderDes");
                return viewHolderDes;
            case ItemTypeAttachFile://贴子附件下载
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_post_detail_attachfile, parent, false);
                ViewHolderAttachMent viewHolderAttachMent = new ViewHolderAttachMent(v);
                Log.d(TAG, "onCreateViewHolder: viewType=ViewHolderDes");
                return  viewHolderAttachMent;
            // An unknown type gets a media-row holder, but onBindViewHolder has no case for it, so
            // that row is never filled; it is also not stored in medialLIstViewHoler.
            default:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_post_detail, parent, false);
                ViewHolder vh = new ViewHolder(v);
                Log.d(TAG, "onCreateViewHolder: viewType=defualt");
                return vh;
        }

    }

    /**
     * May stay null; the media click handler checks it at click time, so it can be set before or
     * after holders exist.
     */
    private OnPictureClickLitener mOnPictureClickLitener;

    public void setmOnPictureClickLitener(OnPictureClickLitener mOnItemClickLitener) {
        this.mOnPictureClickLitener = mOnItemClickLitener;
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The type is read again from the item, so each cast below only holds if the item's type
        // has not changed since its holder was created.
        TGBaseItem<TGPostModel> item = datas.get(position);
        int viewType = item.getType();
        switch (viewType)//不同的条目注入不同的数据源
        {
            // Resources may be null; updateUIByModel treats that as an empty list.
            case ItemType1://贴子详情页上部分
                ((ViewHolder) holder).updateUIByModel(item.getObj().getResources());
                break;
            case ItemType2://贴子详情页下部分
                ((ViewHolder2) holder).setModel(item.getObj());
                break;
            case ItemTypeDes://简介
                ((ViewHolderDes) holder).setModel(item.getObj());
                break;
            case ItemTypeAttachFile://附件
                ((ViewHolderAttachMent) holder).setModel(item.getObj());
                break;
        }
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }


    /**
     * 用于顶层展示贴子的媒体资源，主要是上半部分
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Built over this holder's own datas list, which updateUIByModel refills in place.
         */
        public TGPDetailMedialListAdapter mAdapter;

        RecyclerView recyclerview;
        /**
         * The click handler reads from this list by the position reported by the nested adapter.
         */
        List<TGResource> datas = new ArrayList<>();

        public ViewHolder(View itemView) {
            super(itemView);
            recyclerview = (RecyclerView) itemView.findViewById(R.id.recyclerview);
            PagingScrollHelper scrollHelper = new PagingScrollHelper();//帮助类分页用
            // One row by one column, so each page of the nested list shows a single resource.
            HorizontalPageLayoutManager pageLayoutManager = new HorizontalPageLayoutManager(1, 1);//设置只是一行一列的布局

            scrollHelper.setUpRecycleView(recyclerview);
            scrollHelper.setOnPageChangeListener(new PagingScrollHelper.onPageChangeListener() {
                @Override
                public void onPageChange(int index) {

                }
            });
            recyclerview.setLayoutManager(pageLayoutManager);

            // Kept after setLayoutManager so the helper is refreshed once the paged layout manager
            // is in place.
            scrollHelper.updateLayoutManger();
            scrollHelper.scrollToPosition(0);
            recyclerview.setHorizontalScrollBarEnabled(true);

            //设置适配器
            mAdapter = new TGPDetailMedialListAdapter(datas, context);
            mAdapter.setOnItemClickLitener(new TGPDetailMedialListAdapter.OnItemClickLitener() {
                @Override
                public void onItemClick(View view, int position) {
                    // Only the file path of the tapped resource is forwarded, not the TGResource
                    // itself.
                    TGResource resource = datas.get(position);
                    if (mOnPictureClickLitener != null) {
                        mOnPictureClickLitener.onItemClick(view, resource.getFilepath());
                    }
                }
            });
            recyclerview.setAdapter(mAdapter);
        }

        /**
         * Height is screen width times the first resource's scale, capped at screen height minus
         * 350 px. Example: width 1080 and height 1920; scale 1.5 gives 1620 (kept), and scale 2.0
         * gives 2160, so it becomes 1570. A result just over the cap therefore ends up shorter
         * than one just under it.
         */
        public void updateUIByModel(List<TGResource> datas) {
            this.datas.clear();
            if (datas != null) {
                this.datas.addAll(datas);
            }
            mAdapter.notifyDataSetChanged();

            float imgHeight = 0;
            float imgWidthScale = 1.0f;

            // For a null or empty list the scale stays 1.0, giving a square area as wide as the
            // screen.
            if (datas != null && datas.size() > 0) {
                imgWidthScale = datas.get(0).getNeedScale();//由第一个资源的比例决定显示高度
            }
            imgHeight = UIHelper.getScreenWidth(context) * imgWidthScale;

            float maxImgViewHeight = UIHelper.getScreenHeight(context);
            if (imgHeight > maxImgViewHeight) {
                maxImgViewHeight -= 350;//超出屏幕高度时，取屏幕高度减去350
                imgHeight = maxImgViewHeight;
            }

            // The cast needs the nested RecyclerView's parent in item_post_detail to be a
            // LinearLayout; any other parent throws ClassCastException.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) recyclerview.getLayoutParams();
            // The float height is truncated toward zero when cast to int.
            layoutParams.height = (int) imgHeight;
            Log.d(TAG, "updateUIByModel: height=" + layoutParams.height);

            recyclerview.setLayoutParams(layoutParams);
        }
    }


    /**
     * 用于贴子的标题、正文、标签展示
     */
     class ViewHolder2 extends RecyclerView.ViewHolder{
        public TextView post_title_textview2;
        public TextView post_tag_textview;
        public TextView post_body_textview;
        public TextView post_report_view;

        private TGPostModel model;//贴子的data

        /**
         * The model is kept so the report click can read its id. String.valueOf shows a null title
         * or body as the text "null". Tags are joined as "#name " each, so tags a and b give "#a
         * #b " with a trailing space; a null list sets empty text and clears earlier tags.
         */
        public void setModel(TGPostModel model) {
            this.model = model;

            post_title_textview2.setText(String.valueOf(model.getTitle()));

            post_body_textview.setText(String.valueOf(model.getBody()));

            List<TGPostTagVo> tagVoList = model.getPostTagVos();
            String tagStr = "";
            if(tagVoList != null)
            {
                for (TGPostTagVo tagVo : tagVoList) {
                    tagStr += "#";
                    tagStr += tagVo.getName();
                    tagStr += " ";
                }
            }
            post_tag_textview.setText(tagStr);
        }

        public ViewHolder2(@NonNull View itemView) {
            super(itemView);
            post_title_textview2 = itemView.findViewById(R.id.post_title_textview2);
            post_body_textview = itemView.findViewById(R.id.post_body_textview);
            post_tag_textview = itemView.findViewById(R.id.post_tag_textview);
            post_report_view = itemView.findViewById(R.id.post_report_view);

            Log.d(TAG, "ViewHolder2: init");

            // The listener is attached once, in the constructor, and reads model when tapped, so
            // it opens the report page for whichever post was bound last; it relies on setModel
            // having run.
            post_report_view.setOnClickListener(new View.OnClickListener() {//点击后进入到投诉页面
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, TGReportListActivity.class);
                    // The post id is passed under the "postId" extra.
                    intent.putExtra("postId", model.getId());
                    context.startActivity(intent);
                }
            });
        }
    }


    /**
     * 贴子的简介描述
     */
    class ViewHolderDes extends RecyclerView.ViewHolder{
        public TextView pd_des_textview;
        private TGPostModel model;

        /**
         * When the description is null the text is left as it was, so a reused holder keeps the
         * earlier post's description.
         */
        public void setModel(TGPostModel model) {
            this.model = model;

            if(model.getDescription() != null)
            {
                pd_des_textview.setText(model.getDescription());
            }
        }

        public ViewHolderDes(@NonNull View itemView) {
            super(itemView);

            pd_des_textview = itemView.findViewById(R.id.pd_des_textview);

        }
    }

    /**
     * 贴子附件的下载信息，包含封面、名称、过期时间、文件大小
     */
    class ViewHolderAttachMent extends RecyclerView.ViewHolder{
        TextView name_text;
        TextView time_text;
        TextView file_size_text;

        TGNiceImageView icon_img;

        private TGPostModel model;

        /**
         * Only two subtypes are picked from the download list; if several resources share a
         * subtype, the last one wins. A null list returns early, which skips the expiry and size
         * rows as well.
         */
        public void setModel(TGPostModel model) {
            this.model = model;

            List<TGResource> needDownLoadReserouces = model.getDownlaodResources();//需要下载的附件资源，分类为可以下载的附件和压缩包封面资源

            TGResource coverResource = null;//压缩包封面资源
            TGResource attachFileResource = null;//可以被下载的文件附件资源

            if(needDownLoadReserouces == null)
            {
                Log.i(TAG, "setModel: getDownlaodResources is null.!");
                return;
            }else{
                //按照分类取出对应的资源
                for (TGResource needDownLoadReserouce : needDownLoadReserouces) {
                    if(needDownLoadReserouce.getSubType() == TGResource.SubTypeCanDownlaodAttachementForPost)//附件
                    {
                        attachFileResource = needDownLoadReserouce;
                    }else if(needDownLoadReserouce.getSubType() == TGResource.SubTypecoverOfAttachementZip)//封面
                    {
                        coverResource = needDownLoadReserouce;
                    }
                }

                // The cover is loaded with memory and disk caching turned off and shows tools_zip
                // until it loads; without a cover path the image view keeps its previous content.
                if(coverResource != null && !TextUtils.isEmpty(coverResource.getFilepath()))
                {
                    RequestBuilder<?> builder = Glide.with(context)
                            .load(coverResource.getFilepath())
                            .skipMemoryCache(true)
                            .diskCacheStrategy(DiskCacheStrategy.NONE);

                    builder.placeholder(R.drawable.tools_zip).into(icon_img);
                }

                if(attachFileResource != null && !TextUtils.isEmpty(attachFileResource.getName()))
                {
                    // Name and type are joined with two spaces, and the type part is drawn in gray
                    // at 10 dp. Example: "report " plus " PDF" gives "report  PDF", and both spans
                    // cover indexes 7 to 11.
                    String name = attachFileResource.getName()+" ";//用户自定义的文件名称
                    String fileType = " "+TGFolderModel.fetchGuessFileTypeName(context,attachFileResource.getGuessWatchModel());//附件的格式

                    String nameAndtype = name + fileType;

                    SpannableString spannableString = new SpannableString(nameAndtype);
                    ForegroundColorSpan fileTypeSpanColor = new ForegroundColorSpan(context.getColor(R.color.TGColorTextGraySystem));
                    spannableString.setSpan(fileTypeSpanColor,name.length(),nameAndtype.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(10,true);
                    spannableString.setSpan(absoluteSizeSpan,name.length(),nameAndtype.length(),Spannable.SPAN_INCLUSIVE_INCLUSIVE);

                    name_text.setText(spannableString);
                }

            }

            if(model.getExpireDate() != null)
            {
                // The expiry string is parsed with milliseconds after a colon, then shown as a
                // distance from the current time.
                Date expireDate = DateUtil.getDateByFormatString(model.getExpireDate(),"yyyy-MM-dd HH:mm:ss:SSS");
                String timeStr = DateUtil.distanceNowTime(context,expireDate);
                time_text.setText(timeStr);
            }

            if(attachFileResource != null && attachFileResource.getFileByteSize() != null)
            {
                // intValue narrows the byte count to int, so sizes above Integer.MAX_VALUE do not
                // convert intact.
                String fileSize = TGFileUtil.convetByteToFormatString(attachFileResource.getFileByteSize().intValue());
                file_size_text.setText(fileSize);
            }
        }

        public ViewHolderAttachMent(@NonNull View itemView) {
            super(itemView);

            icon_img = itemView.findViewById(R.id.icon_img);
            name_text = itemView.findViewById(R.id.name_text);
            time_text = itemView.findViewById(R.id.time_text);
            file_size_text = itemView.findViewById(R.id.file_size_text);
        }
    }



    /**
     * 点击事件的监听器
     */
    public interface OnPictureClickLitener {
        /**
         * item is the file path of the tapped media resource.
         */
        void onItemClick(View view, String item);
    }


}
