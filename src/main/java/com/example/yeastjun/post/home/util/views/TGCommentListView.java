/*
 * Shows a post's comments in a pull-to-refresh list, with a text field for new comments and
 * replies. Paged loads replace the list on page one and append after that. Sent comments are
 * merged into the list locally instead of reloading it: top-level comments go to the top, and
 * replies go into their parent's sub-list. currentClickModel is shared by the click, focus and
 * send handlers and decides whether a send is a reply. postModel must be set before loading or
 * sending, and the context must be an Activity because the handlers cast it.
 */
package com.example.yeastjun.post.home.util.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.yeastjun.R;
import com.example.yeastjun.post.home.fragment.model.TGCommentModel;
import com.example.yeastjun.post.home.fragment.model.TGPaginationVo;
import com.example.yeastjun.post.home.fragment.model.TGPostModel;
import com.example.yeastjun.post.home.util.TGPDetailCommentAdapter;
import com.example.yeastjun.utils.Http;
import com.example.yeastjun.utils.HttpCallBack;
import com.example.yeastjun.utils.UIHelper;
import com.example.yeastjun.utils.usermanager.TGUserManager;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Response;

public class TGCommentListView extends RelativeLayout{

    private static final String TAG = "TGCommentListView- ";

    private Context context;
    private LinearLayout pdc_comment_bottom_bg;
    private TextView pdc_title_textview;
    private EditText inputEditText;
    private RecyclerView commentRecyclerView;
    private SmartRefreshLayout smartRefreshLayout;

    public TGPDetailCommentAdapter mCommentAdapter;

    /**
     * Holds the top-level comments only. The same list is handed to the adapter, so it is changed
     * in place and each change is followed by a notify call.
     */
    private List<TGCommentModel> commentDatas = new ArrayList<>();
    /**
     * Next page to request. A refresh resets it to 1, and each successful load increments it, so
     * load-more continues from the last page fetched.
     */
    private Integer pageNumber = 1;

    /**
     * Target of the next send. When it is null the send creates a top-level comment; otherwise it
     * creates a reply to this comment.
     */
    public TGCommentModel currentClickModel;
    /**
     * Supplies the post id for both requests and must be assigned before loadData or
     * requestAddComment run.
     */
    public TGPostModel postModel;

    public TGCommentListView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public TGCommentListView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public TGCommentListView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    /**
     * Called from every constructor. It inflates the layout into this view, wires the list,
     * refresh and input handlers, and leaves the list empty until the first load.
     */
    public void initView()
    {
        LayoutInflater.from(this.context).inflate(R.layout.view_pdc_comment_list,this,true);

        pdc_comment_bottom_bg = (LinearLayout)this.findViewById(R.id.pdc_comment_bottom_bg);
        pdc_title_textview = (TextView)this.findViewById(R.id.pdc_title_textview);

        inputEditText = (EditText)this.findViewById(R.id.pdc_input_edittext);

        commentRecyclerView = (RecyclerView)this.findViewById(R.id.recyclerview_comment);
        smartRefreshLayout = (SmartRefreshLayout)this.findViewById(R.id.refreshLayout_comentlist);

        // Tapping the background drops any reply target, so the next send becomes a top-level
        // comment.
        pdc_comment_bottom_bg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                currentClickModel = null;
                Log.d(TAG, "onClick: \u70b9\u51fb\u6b64\u80cc\u666f \u53ea\u9700\u56de\u6536\u952e\u76d8..");
            }
        });

        //用于弹出键盘
        Activity activity = (Activity)context;

        // 创建recyclerview
        LinearLayoutManager manager =new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        commentRecyclerView.setLayoutManager(manager);

        mCommentAdapter = new TGPDetailCommentAdapter(commentDatas,context);
        // The first tap on a comment opens the keyboard and makes that comment the reply target. A
        // tap while the field already has focus only hides the keyboard and keeps the current
        // target.
        mCommentAdapter.setOnItemClickLitener(new TGPDetailCommentAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                TGCommentModel clickModel = commentDatas.get(position);
                if (inputEditText.isFocused())
                {
                    hidKeyboard();
                }else {
                    UIHelper.showKeyboardFromWindow(activity,inputEditText);

                    // The target is set after the keyboard call, so if that call gives the field
                    // focus, the focus listener's reset does not wipe the reply target.
                    currentClickModel = clickModel;
                    String hint = "\u56de\u590d:" + clickModel.getUserName();
                    inputEditText.setHint(hint);
                }
            }
        });

        // Works like the item click, but the reply target is the sub-comment given by the adapter
        // rather than a top-level row.
        mCommentAdapter.setmOnSubItemClickLitener(new TGPDetailCommentAdapter.OnSubItemClickLitener() {
            @Override
            public void onSubItemClick(View view, int cellIndex, TGCommentModel cellModel, TGCommentModel clickModel) {
                if (inputEditText.isFocused())
                {
                    hidKeyboard();
                }else {
                    UIHelper.showKeyboardFromWindow(activity,inputEditText);

                    currentClickModel = clickModel;
                    String hint = "\u56de\u590d:" + clickModel.getUserName();
                    inputEditText.setHint(hint);
                }
            }
        });
        commentRecyclerView.setAdapter(mCommentAdapter);

        //初始化刷新
        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // A pull-down refresh restarts at page 1, so the response replaces the list
                // instead of appending to it.
                pageNumber = 1;
                loadData();
            }
        });
        smartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                loadData();
            }
        });

        inputEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Gaining focus any other way than through a comment click resets the target and
                // hint to a top-level comment.
                if (b == true ){

                    currentClickModel = null;
                    inputEditText.setHint("\u8bf4\u70b9\u4ec0\u4e48\u5427..");
                }
            }
        });


        inputEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
                // Only the Done action sends. Returning false leaves the action unconsumed, so the
                // default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE)
                {
                    requestAddComment();
                }
                return false;
            }
        });

    }

    /**
     * Clears focus first, so a later tap on a comment takes the show-keyboard branch. The hide
     * call is skipped when the field is not attached to a window.
     */
    public void hidKeyboard()
    {
        Activity context = (Activity) this.context;
        inputEditText.clearFocus();
        if (inputEditText.getWindowToken()!=null)
        ((InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(inputEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public void startRefresh()
    {
        smartRefreshLayout.autoRefresh();
    }

    public void loadData()
    {
        requestCommentListData();
    }

    /**
     * With no post there is nothing to query, so the refresh spinner is closed right away instead
     * of being left spinning.
     */
    private void requestCommentListData()
    {
        if (postModel == null)
        {
            Log.d(TAG, "requestCommentListData: post model is nil!");
            closeRefreshUI();
            return;
        }

        Map<String, Object> params = new HashMap<>();
        params.put("sharePostId",postModel.getId());
        params.put("sessionkey", TGUserManager.share().getSessionkey());
        params.put("pageNumber",pageNumber);
        params.put("pageSize",20);


        // The callback can run off the main thread, so every UI change below is routed through
        // runOnUiThread.
        Http.post2("comment/v1/list.do", null, params, TGCommentModel.class, false, new HttpCallBack() {
            @Override
            public void onResponse(Call call, Response response, Object obj,TGPaginationVo paginationVo, String msg,Integer code) throws IOException {
                closeRefreshUI();
                if(obj==null){
                    Log.d(TAG, "obj is null!! ");
                    closeRefreshUI();
                    noMoreDataRefreshUI();
                } else {
                    List<TGCommentModel> mModels = (List<TGCommentModel>) obj;
                    for (TGCommentModel model : mModels) {
                        // Resets each comment's sub-reply page counter, as updateUiByAddComment
                        // also does for a new top-level comment.
                        model.getPaginationVo().setPageNo(0);
                    }

                    // Fewer than a full page of 20 means the server has no more. For example, a
                    // page of 13 shows the footer's no-more-data state, and 20 leaves load-more
                    // enabled.
                    if (mModels.size() < 20) {
                        noMoreDataRefreshUI();
                    }
                    ((Activity)context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Page one replaces the list, which covers refresh. Later pages are
                            // appended. pageNumber is incremented here, so it only advances after
                            // a successful response.
                            if (pageNumber == 1) {
                                commentDatas.clear();
                                commentDatas.addAll(mModels);
                            } else {
                                commentDatas.addAll(mModels);
                            }
                            pageNumber++;
                            updateUI();
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call call, IOException e, String msg, Integer code) {
                showTipAlert(msg);
                closeRefreshUI();
            }
        });

    }

    public void requestAddComment()
    {
        // Both checks reject a send with no text, before any request is built.
        if (inputEditText.getText() == null)
        {
            Toast.makeText(this.context,"\u8f93\u5165\u5185\u5bb9\u4e0d\u80fd\u4e3a\u7a7a",Toast.LENGTH_LONG).show();
            return;
        }

        if (inputEditText.getText().length() == 0)
        {
            Toast.makeText(this.context,"\u8f93\u5165\u5185\u5bb9\u4e0d\u80fd\u4e3a\u7a7a",Toast.LENGTH_LONG).show();
            return;
        }

        Map<String, Object> params = new HashMap<>();
        params.put("content",inputEditText.getText());
        params.put("sessionkey", TGUserManager.share().getSessionkey());
        params.put("sharePostId",postModel.getId());

        if (currentClickModel != null)
        {
            //点击的这个评论不是一级评论
            if (currentClickModel.getSubType() == 2)
            {
                params.put("parentId",currentClickModel.getParentId());
                params.put("replyId",currentClickModel.getId());
            }else {
                params.put("parentId",currentClickModel.getId());
            }
        }

        Http.post2("comment/v1/add.do", null, params, TGCommentModel.class, false, new HttpCallBack() {
            @Override
            public void onResponse(Call call, Response response, Object obj,TGPaginationVo paginationVo, String msg,Integer code) throws IOException {

                if(obj==null){
                    Log.d(TAG, "obj is null!! ");
                    showTipAlert(msg);
                } else {
                    TGCommentModel models = (TGCommentModel) obj;
                    Activity activity = (Activity)context;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The new comment is merged locally and the list is not reloaded.
                            inputEditText.setText("");
                            updateUiByAddComment(models);

                            //通知帖子列表 修改ui
                            Intent intent = new Intent("CommentBroadcastReceiver");
                            intent.putExtra("comentCount",computeTotalComentCount());
                            intent.putExtra("status", 1);
                            activity.sendBroadcast(intent);
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call call, IOException e, String msg, Integer code) {
                showTipAlert(msg);
            }
        });

    }

//    辅助函数
    private void updateUI()
    {
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String title = "\u5171" + computeTotalComentCount() + "\u6761\u8bc4\u8bba";
                pdc_title_textview.setText(title);
                mCommentAdapter.notifyDataSetChanged();
            }
        });
    }

    //添加评论后的ui更新
    private void updateUiByAddComment(TGCommentModel model)
    {
        // A null parentId marks a top-level comment. It goes to index 0 to match newest-first
        // display, with its sub-reply page counter reset.
        if (model.getParentId() == null)
        {
            //是一级评论 插入到列表顶部
            model.getPaginationVo().setPageNo(0);
            commentDatas.add(0,model);
            mCommentAdapter.notifyDataSetChanged();
        }else {
            // The parent is searched for among top-level comments only, which matches the
            // two-level threading enforced when sending.
            TGCommentModel fatherModel = findModelById(model.getParentId());
            if (fatherModel == null)
            {
                Log.d(TAG, "updateUiByAddComment: not find father model.!!");
                return;
            }
            if (fatherModel.getSubList() == null)
            {
                List<TGCommentModel> subList = new ArrayList<>();
                subList.add(model);
                fatherModel.setSubList(subList);
            }else {
                fatherModel.getSubList().add(model);
            }

            // Bumping the parent's totalCount keeps computeTotalComentCount in step without
            // another request.
            if (fatherModel.getPaginationVo() != null) {
                Integer totalCount = fatherModel.getPaginationVo().getTotalCount();
                fatherModel.getPaginationVo().setTotalCount(totalCount+1);
            }

            // Without a stored adapter position the row cannot be refreshed. The method then
            // returns before the header title is updated.
            if (fatherModel.getPosition() == null){
                Log.d(TAG, "updateUiByAddComment: insert cell failture.  indexpath isn't assignment.!");
                return;
            }
            mCommentAdapter.notifyItemChanged(fatherModel.getPosition());
        }

        String title = "\u5171" + computeTotalComentCount() + "\u6761\u8bc4\u8bba";
        pdc_title_textview.setText(title);
    }

//    用于提示用户
    public void showTipAlert(String msg)
    {
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context,msg,Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * This and noMoreDataRefreshUI post to the UI thread so the HTTP callbacks can call them from
     * any thread.
     */
    public void closeRefreshUI()
    {
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                smartRefreshLayout.closeHeaderOrFooter();;
            }
        });

    }

    public void noMoreDataRefreshUI()
    {
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                smartRefreshLayout.finishLoadMoreWithNoMoreData();
            }
        });
    }

    /**
     * Total is the number of top-level comments plus each one's reply totalCount. For example, 3
     * comments with totals 2, 0 and 5 give 3 + 7 = 10. Comments without pagination data count as
     * 1.
     */
    public Integer computeTotalComentCount()
    {
        Integer count = 0;
        count = commentDatas.size();
        for (TGCommentModel model : commentDatas)
        {
            if (model.getPaginationVo() == null)
            {
                continue;
            }
            count += model.getPaginationVo().getTotalCount();
        }
        return count;
    }

    /**
     * Linear search over top-level comments. Objects.equals compares Integer ids by value and
     * returns null when nothing matches.
     */
    public TGCommentModel findModelById(Integer fatherId)
    {
        for (TGCommentModel model : commentDatas)
        {
            if (Objects.equals(model.getId(), fatherId))
            {
                return model;
            }
        }
        return null;
    }
}
