/*
 * Binds reply comments into rows of a nested list and sends like or unlike requests for them. The
 * adapter reads the list it was handed by position on each bind. Each ViewHolder then fills its
 * views from one TGCommentModel and puts the reply target's name, in colour, before the text.
 * Tapping the like button flips its selected state at once and posts to the server. When the call
 * ends, the button is set again from the model's liked flag, so only a successful reply keeps the
 * change. Row taps and show-more taps go out through two optional listeners.
 */
package com.example.yeastjun.post.home.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.example.yeastjun.R;
import com.example.yeastjun.post.home.fragment.model.TGCommentModel;
import com.example.yeastjun.post.home.fragment.model.TGPaginationVo;
import com.example.yeastjun.utils.DateUtil;
import com.example.yeastjun.utils.Http;
import com.example.yeastjun.utils.HttpCallBack;
import com.example.yeastjun.utils.usermanager.TGUserManager;
import com.example.yeastjun.utils.view.CircleImgView.TGNiceImageView;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Every row uses one layout and one view type. The list is held by reference, so whoever changes
 * it must call a notify method on this adapter.
 */
public class TGPDCommentSubListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    private static  final String TAG = "TGPDCommentSubListAdapter- ";

    private List<TGCommentModel> datas;
    public TGPDCommentSubListAdapter(List<TGCommentModel> datas, Context context){
        this.datas = datas;
        this.context = context;
    }
    /**
     * Used for Glide loads and cast to Activity to reach the UI thread, so it must be an Activity.
     */
    private Context context;
    /**
     * The only value getItemViewType returns.
     */
    public static final int ItemTypeSubComent = 0;//comment模块


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,int viewType){

        if(viewType == ItemTypeSubComent){
            View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pdc_coment_sub,parent,false);
            new  ViewHolder(view);
        }




        // Every view type gets the sub-comment row layout. This is the holder that is returned and
        // later bound.
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pdc_coment_sub,parent,false);
        return new  ViewHolder(view);
    }

    /**
     * Optional; while it is null, row taps do nothing.
     */
    private  OnItemClickLitener mOnItemClickLitener;
    public  void  setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener){
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    /**
     * Optional; while it is null, taps on the show-more label do nothing.
     */
    private  OnShowMoreBtnClickLitener mOnShowMoreBtnClickLitener;
    public  void setmOnShowMoreBtnClickLitener(OnShowMoreBtnClickLitener mOnShowMoreBtnClickLitener){
        this.mOnShowMoreBtnClickLitener = mOnShowMoreBtnClickLitener;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        final TGCommentModel model = datas.get(position);
        // Writes the current row index into the shared model on each bind.
        model.setPosition(position);

        // Captured at bind time, so the listener reports the index the row had when it was last
        // bound, even if items are later inserted or removed without a rebind.
        int tempPosition = position;
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.setModel(model);

        viewHolder.pdc_item_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TGPDCommentSubListAdapter.this.mOnItemClickLitener != null){
                    TGPDCommentSubListAdapter.this.mOnItemClickLitener.onItemClick(v,tempPosition);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    @Override
    public int getItemViewType(int position) {
        return ItemTypeSubComent;
    }

    /**
     * Holds one row's views and its model. The like request and the button refresh read the model
     * field set by setModel, so setModel must run before either of them.
     */
    class ViewHolder extends RecyclerView.ViewHolder{
        public TGNiceImageView pdc_head;
        public TextView pdc_name_textview;
        public TextView pdc_comment_textview;
        public RelativeLayout pdc_item_bg;
        public TextView pdc_likeValue_textview;
        public TextView pdc_isauthor_textview;
        public TextView pdc_createtime_textview;
        public TextView pd_show_more;
        public ImageButton pdc_like_imgView;
        public RecyclerView pdc_sublist_recyclerView;
        public TGCommentModel model;



        public ViewHolder(View itemView){
            super(itemView);

            pdc_head = (TGNiceImageView) itemView.findViewById(R.id.pdc_head);
            pdc_name_textview = (TextView)itemView.findViewById(R.id.pdc_name_textview);
            pdc_comment_textview = (TextView)itemView.findViewById(R.id.pdc_comment_textview);
            pdc_item_bg = (RelativeLayout)itemView.findViewById(R.id.pdc_item_bg);
            pdc_likeValue_textview = (TextView)itemView.findViewById(R.id.pdc_likeValue_textview);
            pdc_isauthor_textview = (TextView)itemView.findViewById(R.id.pdc_isauthor_textview);
            pdc_createtime_textview = (TextView)itemView.findViewById(R.id.pdc_createtime_textview);
            pd_show_more = (TextView)itemView.findViewById(R.id.pd_show_more);
            pdc_like_imgView = (ImageButton)itemView.findViewById(R.id.pdc_like_imgView);
            pdc_sublist_recyclerView = (RecyclerView)itemView.findViewById(R.id.pdc_sublist_recyclerView);
        }


        /**
         * Fills every view from the model and resets absent values to empty or hidden, so a
         * recycled row shows no data from its previous item.
         */
        public void setModel(final TGCommentModel model){
            this.model = model;


            // 用户头像
            String url = model.getUserHeadUrl();
            // A null URL shows the default image in place of any earlier one.
            if (url != null){
                Glide.with(context).load(url).placeholder(R.drawable.default_no_net).into(pdc_head);
            } else {
                Glide.with(context).load(R.drawable.default_no_net).into(pdc_head);
            }

            // 用户名
            if (model.getUserName() != null){
                pdc_name_textview.setText(model.getUserName());
            } else {
                pdc_name_textview.setText("");
            }

            // 内容
            if (model.getContent() != null){

                String nameContent = "";
                String prefixContent = "";

                // With no reply target, both strings stay empty, so the coloured span below runs
                // from 1 to 1 and colours nothing.
                String replayAuthorname = model.getReplayAuthorname();
                if (replayAuthorname != null){
                    prefixContent = "回复:";
                    nameContent = replayAuthorname+":";
                }


                // The joined text is the prefix, a space, the coloured name and then the body.
                // With no reply target it starts with a single space.
                String content = prefixContent +" "+nameContent+model.getContent();
                SpannableString spannableString =  new SpannableString(content);

                // The span starts after the prefix and the space and is as long as nameContent.
                // For "回复:" and "Ann:", it runs from 4 to 8 in the joined string.
                int startIndex = prefixContent.length()+1;
                int localIndex = nameContent.length()+startIndex;
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FFC49EFF")), startIndex, localIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//局部改变颜色

                pdc_comment_textview.setText(spannableString);

            } else {
                pdc_comment_textview.setText("");
            }

            // 点赞数
            if (model.getLikeCount() != null){
                pdc_likeValue_textview.setText(String.valueOf(model.getLikeCount()));
            } else {
                pdc_likeValue_textview.setText("");
            }

            // 是否楼主
            if (model.getPostAuthor()){
                pdc_isauthor_textview.setVisibility(View.VISIBLE);
            } else {
                pdc_isauthor_textview.setVisibility(View.GONE);

            }

            // 创建时间
            if (model.getCreateTime() != null) {
                // Parses the server timestamp with the given pattern into a short display form; a
                // null or failed parse leaves the time blank.
                Date date = DateUtil.getDateByFormatString(model.getCreateTime(), "yyyy-MM-dd HH:mm:ss");
                if (date != null) {
                    String text = DateUtil.getSimpleTimeFormatBy(date);
                    pdc_createtime_textview.setText(text);
                } else {
                    pdc_createtime_textview.setText("");
                }
            } else {
                pdc_createtime_textview.setText("");
            }

            // 是否点了赞
            if (model.getLiked()){
                pdc_like_imgView.setSelected(true);
            } else {
                pdc_like_imgView.setSelected(false);
            }

            // Toggles the button before the server answers so the tap shows at once; the request
            // then settles the final state.
            pdc_like_imgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Reads the button's current state, not the model. A second tap before the
                    // reply arrives therefore sends the opposite request.
                    Boolean bool = !pdc_like_imgView.isSelected();

                    pdc_like_imgView.setSelected(bool);
                    requestChangeLikeState(bool);
                }
            });

            // 展开更多回复按钮
            if(model.getNeedShowMoreBtn()){

                pd_show_more.setVisibility(View.VISIBLE);

            } else {

                pd_show_more.setVisibility(View.GONE);
            }

            // Hands the row's model to the listener, which decides what to load.
            pd_show_more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (TGPDCommentSubListAdapter.this.mOnShowMoreBtnClickLitener != null){

                        TGPDCommentSubListAdapter.this.mOnShowMoreBtnClickLitener.onShowMoreClick(v,model);

                    }


                }
            });
        }


        /**
         * Posts to the add or delete endpoint, chosen by isLike, with the comment id and session
         * key. Example: a reply that is not liked is tapped, so like/add.do is sent. On a failure
         * or an empty result the model stays not liked, and updateUIByModel sets the button back
         * to unselected.
         */
        public void requestChangeLikeState(final Boolean isLike){

            String urlString = null;
            // Kept in a final local so the callback updates the model this request was made for,
            // even if the holder is rebound meanwhile.
            final TGCommentModel likedModel = model;
            Map<String, Object> params = new HashMap<>();
            params.put("commentId", model.getId());
            params.put("sessionkey", TGUserManager.share().getSessionkey());
            if (isLike){
                urlString = "like/add.do";
            } else {
                urlString = "like/delete.do";
            }

            Http.post2(urlString, null, params, null, false,
                    new HttpCallBack() {

                        @Override
                        public void onFailure(Call call, IOException e, String error, Integer errorCode) {
                            updateUIByModel();
                        }

                        @Override
                        public void onResponse(Call call, Response response,
                                               Object resultSet,TGPaginationVo paginationVo,
                                               String  error,Integer errorCode) throws IOException {

                            // An empty result is treated like a failure: the model is left as it
                            // was and the button is reset from it.
                            if (resultSet == null){
                                Log.d(TAG, "obj is null!! ");
                                updateUIByModel();
                                return;
                            }

                            if (isLike){
                                likedModel.setLiked(true);
                            } else {
                                likedModel.setLiked(false);
                            }

                            updateUIByModel();

                        }
                    });
        }



        /**
         * Posts to the Activity's UI thread whatever thread the callback arrives on. It reads the
         * holder's current model, which may be a different comment if the row was rebound.
         */
        public void updateUIByModel(){
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (model.getLiked()){
                        pdc_like_imgView.setSelected(true);
                    } else {
                        pdc_like_imgView.setSelected(false);
                    }

                }
            });
        }


    }



    /**
     * Receives the row position captured at bind time.
     */
    public interface OnItemClickLitener{

        void onItemClick(View view ,int position);

    }

    /**
     * Receives the tapped row's comment model.
     */
    public interface OnShowMoreBtnClickLitener{

        void onShowMoreClick(View view ,TGCommentModel model);

    }
}
