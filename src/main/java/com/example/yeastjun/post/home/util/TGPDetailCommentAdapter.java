/*
 * Shows top-level comments, each row holding its own nested list of replies driven by
 * TGPDCommentSubListAdapter. On bind, the adapter passes the comment to its holder. The holder
 * copies the replies into a list shared with the nested adapter and flags the last reply for a
 * show-more label when the server total is larger than what is loaded. Tapping that label fetches
 * the next page of replies for the parent comment, merges it into the parent's sub list and
 * redraws the nested list on the UI thread. Like taps on a comment follow the same
 * flip-then-confirm path as in the reply adapter, and a lookup finds a comment in the list by id.
 */
package com.example.yeastjun.post.home.util;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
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
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Reads the list it was given by reference, so whoever creates it must call notify after changing
 * that list.
 */
public class TGPDetailCommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private static  final String TAG = "TGPDetailCommentAdapter- ";

    private List<TGCommentModel> datas;
    public  TGPDetailCommentAdapter(List<TGCommentModel> datas, Context context){
        this.datas = datas;
        this.context = context;
    }
    /**
     * Used for Glide, for the nested layout manager and adapter, and cast to Activity for
     * UI-thread posts, so it must be an Activity.
     */
    private Context context;
    public static final int ItemType1 = 0;//comment模块




    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,int viewType){

        if(viewType == ItemType1){
            View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pd_comment,parent,false);
            new  ViewHolder(view);
        }
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pd_comment,parent,false);
        return new  ViewHolder(view);
    }

    private  OnItemClickLitener mOnItemClickLitener;
    public  void  setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener){
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    /**
     * Optional; receives taps on replies together with their parent comment.
     */
    private  OnSubItemClickLitener mOnSubItemClickLitener;
    public  void setmOnSubItemClickLitener(OnSubItemClickLitener mOnSubItemClickLitener){
        this.mOnSubItemClickLitener = mOnSubItemClickLitener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {



        final TGCommentModel model = datas.get(position);
        model.setPosition(position);

        // Final copy of the bound position for the row listener. It is not updated if the row
        // moves without a rebind.
        final int indexPosition = position;
        final ViewHolder viewHolder = (ViewHolder) holder;
        // Runs before the row's own views are filled, so the nested list is refilled from this
        // comment's replies first.
        viewHolder.setModel(model);

        viewHolder.pdc_item_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TGPDetailCommentAdapter.this.mOnItemClickLitener != null){
                    TGPDetailCommentAdapter.this.mOnItemClickLitener.onItemClick(v,indexPosition);
                }
            }
        });

        // Set again on every bind so the callback captures this bind's parent model.
        viewHolder.mAdapter.setOnItemClickLitener(new TGPDCommentSubListAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {

                // The position comes from the nested adapter and indexes this holder's subDatas,
                // which is the same list that adapter shows.
                TGCommentModel subModel = viewHolder.subDatas.get(position);

                if (mOnSubItemClickLitener != null){
                    mOnSubItemClickLitener.onSubItemClick(view,position,model,subModel);
                }
            }
        });




        // 用户头像
        String url = model.getUserHeadUrl();
        if (url != null){
            Glide.with(context).load(url).placeholder(R.drawable.default_no_net).into(viewHolder.pdc_head);
        }

        // 用户名字
        if (model.getUserName() != null){
            viewHolder.pdc_name_textview.setText(model.getUserName());
        }

        // 评论内容
        if (model.getContent() != null){
            viewHolder.pdc_comment_textview.setText(model.getContent());
        }

        // 点赞数
        if (model.getLikeCount() != null){
            viewHolder.pdc_likeValue_textview.setText(String.valueOf(model.getLikeCount()));
        }

        // 是否楼主
        if (model.getPostAuthor()){
            viewHolder.pdc_isauthor_textview.setVisibility(View.VISIBLE);
        } else {
            viewHolder.pdc_isauthor_textview.setVisibility(View.GONE);

        }

        // 创建时间
        if (model.getCreateTime() != null) {
            Date date = DateUtil.getDateByFormatString(model.getCreateTime(), "yyyy-MM-dd HH:mm:ss");
            if (date != null) {
                String text = DateUtil.getSimpleTimeFormatBy(date);

                viewHolder.pdc_createtime_textview.setText(text);
            }
        }

        // 点赞状态
        if (model.getLiked()){
            viewHolder.pdc_like_imgView.setSelected(true);
        } else {
            viewHolder.pdc_like_imgView.setSelected(false);
        }

        // Flips the button at once, then lets the holder's request confirm the change or set it
        // back from the model.
        viewHolder.pdc_like_imgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Boolean bool = !viewHolder.pdc_like_imgView.isSelected();

                viewHolder.pdc_like_imgView.setSelected(bool);
                viewHolder.requestChangeLikeState(bool);
            }
        });

        // 子回复更多
        viewHolder.pd_show_more.setVisibility(View.GONE);


    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the position itself, so only position 0 equals ItemType1. onCreateViewHolder
        // inflates the same layout either way.
        return  position;
    }

    /**
     * Linear search that returns the first comment whose id equals the given one. A null id, or no
     * match, is logged and returns null. Because the comparison is id.equals, a comment with a
     * null id simply never matches.
     */
    public TGCommentModel findCommentModelBy(Integer id){
        if (id == null){
            Log.d(TAG,"findCommentModelBy: modelId is null.!");
            return null;
        }

        for (TGCommentModel tgCommentModel : this.datas) {
            if (id.equals(tgCommentModel.getId())){
                return tgCommentModel;
            }
        }
        Log.d(TAG,"findCommentModelBy: Not find comment id ="+id);
        return null;
    }

    class ViewHolder extends RecyclerView.ViewHolder{

        public TGCommentModel model;
        /**
         * This exact list is given to the nested adapter, so it is only cleared and refilled,
         * never reassigned; otherwise the nested adapter would keep showing the old list.
         */
        private List<TGCommentModel> subDatas = new ArrayList<TGCommentModel>();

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
        /**
         * Created once per holder and reused across binds.
         */
        public TGPDCommentSubListAdapter mAdapter;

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

            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            pdc_sublist_recyclerView.setLayoutManager(layoutManager);

            this.mAdapter = new TGPDCommentSubListAdapter(this.subDatas, context);
            pdc_head.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            // A show-more tap on any reply loads more replies for this holder's parent comment.
            mAdapter.setmOnShowMoreBtnClickLitener(new TGPDCommentSubListAdapter.OnShowMoreBtnClickLitener() {
                @Override
                public void onShowMoreClick(View view, TGCommentModel model) {
                    requestSubCommentList(model);
                }
            });
            pdc_sublist_recyclerView.setAdapter(mAdapter);
        }


        public void setModel(final TGCommentModel model){

            this.model = model;

            // model must be set first because setSubDatas reads its pagination.
            this.setSubDatas(model.getSubList());

        }

        /**
         * Copies the given replies into subDatas, or just clears it when the list is null, then
         * marks only the last reply for a show-more label. Example: with a total of 10 and 6
         * loaded, reply 6 is marked. With all 10 loaded, or with no pagination info, none is
         * marked, and an empty list marks nothing.
         */
        public void setSubDatas(List<TGCommentModel> subList){
            this.subDatas.clear();
            if (subList != null){
                this.subDatas.addAll(subList);
            }


            for (int i = 0; i < this.subDatas.size(); i++) {

                TGCommentModel tgCommentModel = this.subDatas.get(i);

                if (i == this.subDatas.size()-1){
                    if (this.model.getPaginationVo() != null
                            && this.model.getPaginationVo().getTotalCount() > this.subDatas.size()){
                        tgCommentModel.setNeedShowMoreBtn(true);
                    } else {
                        tgCommentModel.setNeedShowMoreBtn(false);
                    }
                } else {
                    tgCommentModel.setNeedShowMoreBtn(false);
                }
            }
            if (this.mAdapter != null){
                // Redraws the nested list from the refilled shared list.
                this.mAdapter.notifyDataSetChanged();
            }

        }

        /**
         * Requests the next page of replies, six at a time, for the comment this holder is bound
         * to; nothing is sent when the holder has no model. The page requested is one past the
         * parent's current page, so pageNo 1 asks for page 2. The parent's pagination must be
         * non-null here.
         */
        public void requestSubCommentList(TGCommentModel model){

            // 服务器请求接口
            final TGCommentModel parentModel = this.model;
            if (parentModel == null){
                Log.d(TAG,"requestSubCommentList: not find parent model.!!");
                return;
            }
            Map<String, Object> params = new HashMap<>();
            params.put("commentId", parentModel.getId());
            params.put("sessionkey", TGUserManager.share().getSessionkey());
            params.put("pageNumber",parentModel.getPaginationVo().getPageNo()+1);
            params.put("pageSize",6);

            Http.post2("comment/v1/list.do", null, params, TGCommentModel.class, false,
                    new HttpCallBack() {


                        @Override
                        public void onResponse(Call call, Response response,
                                               Object resultSet,TGPaginationVo paginationVo,
                                               String  error,Integer errorCode) throws IOException {


                            if (resultSet == null){
                                Log.d(TAG,"obj is null!! ");
                                return;
                            }

                            List list = (List)resultSet;

                            // Page 0 means nothing has been paged in yet, so the result replaces
                            // the sub list; later pages are appended to it. Either way the
                            // server's pagination replaces the stored one, and that sets the next
                            // page number and the total used by the show-more check.
                            if (parentModel.getPaginationVo().getPageNo() == 0){

                                parentModel.setSubList(list);
                                if (paginationVo == null){
                                    Log.d(TAG,"onResponse: paginationVo is null.");
                                }
                                parentModel.setPaginationVo(paginationVo);
                            } else {
                                parentModel.getSubList().addAll(list);
                                parentModel.setPaginationVo(paginationVo);
                            }

                            // Refills the nested list on the UI thread.
                            updateSubCommentListUI();

                        }

                        @Override
                        public void onFailure(Call call, IOException e, String error, Integer errorCode) {

                        }
                    });

        }

        /**
         * Reads model when it runs. If the holder was rebound before then, it shows the new
         * comment's replies rather than parentModel's.
         */
        public void updateSubCommentListUI(){
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    ViewHolder.this.setSubDatas(model.getSubList());

                }
            });
        }

        /**
         * Posts to the add or delete endpoint, chosen by isLike. An empty result or a failure
         * resets the button from the unchanged model, and a success stores the new liked flag
         * before the refresh.
         */
        public void requestChangeLikeState(final Boolean isLike){

            String urlString = null;
            // Final local, so the callback changes the comment this request was made for even
            // after a rebind.
            final TGCommentModel likeModel = model;
            Map<String, Object> params = new HashMap<>();
            params.put("commentId", likeModel.getId());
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

                            if (resultSet == null){
                                Log.d(TAG, "obj is null!! ");
                                updateUIByModel();
                                return;
                            }

                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (isLike){
                                        likeModel.setLiked(true);
                                    } else {
                                        likeModel.setLiked(false);
                                    }

                                    updateUIByModel();
                                }
                            });

                        }
                    });
        }



        /**
         * Sets the like button from the holder's current model on the Activity's UI thread.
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
     * Receives the comment's bound position on a row tap.
     */
    public interface OnItemClickLitener{

        void onItemClick(View view ,int position);

    }

    /**
     * Receives the reply's index in the nested list, its parent comment and the reply itself.
     */
    public interface OnSubItemClickLitener{

        void onSubItemClick(View view ,int position,TGCommentModel parentModel,TGCommentModel model);

    }

}
