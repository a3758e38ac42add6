/*
 * Runs the post-publishing form as a RecyclerView whose rows are chosen by each TGPReleaseItem's
 * type: 0 folder summary, 1 horizontal media strip, 2 title, 3 body, 4 tags, 5 fans-only switch.
 * Each row holder keeps the item it was last bound to and writes user edits straight back into it:
 * title, body and tags into its post model, picked media into its items list, the switch into its
 * fans-only flag. The caller can therefore read the finished post from the same list it passed in.
 * The media row wraps a nested adapter whose trailing cell opens the image picker. The tags row
 * waits three seconds after typing before fetching matching tags over HTTP and refreshing its
 * suggestion list on the UI thread.
 */
package com.example.yeastjun.post.release.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.example.yeastjun.R;
import com.example.yeastjun.post.home.TGPictureLookActivity;
import com.example.yeastjun.post.home.TGVidoLookActivity;
import com.example.yeastjun.post.home.fragment.model.TGPaginationVo;
import com.example.yeastjun.post.release.utils.model.TGPReleaseItem;
import com.example.yeastjun.post.release.utils.model.TGPReleaseResourceItem;
import com.example.yeastjun.post.release.utils.model.TGTagModel;
import com.example.yeastjun.utils.Http;
import com.example.yeastjun.utils.HttpCallBack;
import com.example.yeastjun.utils.UIHelper;
import com.example.yeastjun.utils.file.TGFolderModel;
import com.example.yeastjun.utils.photosHelper.RedBookPresenter;
import com.example.yeastjun.utils.sql.TGResource;
import com.example.yeastjun.utils.usermanager.TGUserManager;
import com.ypx.imagepicker.ImagePicker;
import com.ypx.imagepicker.bean.ImageItem;
import com.ypx.imagepicker.bean.MimeType;
import com.ypx.imagepicker.data.OnImagePickCompleteListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 发布帖子页面的 RecyclerView 适配器
 */

public class TGPostReleaseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "TGPostReleaseAdapter- ";
    /**
     * Row models for the form, held as the caller's list, so holder edits land in objects the
     * caller can read back.
     */
    private List<TGPReleaseItem> datas;
    private OnItemClickLitener mOnItemClickLitener;
    private Context context;
    /**
     * Written on every keystroke by the price row's watcher and read from outside as the current
     * price text.
     */
    public String priceStr = "";
    /**
     * Points at the most recently created media-strip holder so outside code can reach its nested
     * list and picker; it is replaced whenever a new type-1 holder is inflated.
     */
    public ResourceListViewHolder pResourceListViewHolder;

    //构造函数，传入数据
    public TGPostReleaseAdapter(List<TGPReleaseItem> data, Context ct) {
        // Stores the list and the context as given; the context is later cast to Activity to start
        // screens, show the picker and run UI updates, so it must be an Activity.
        this.datas = data;
        this.context = ct;
    }

    @Override
    public int getItemViewType(int position) {
        // The item's own type picks the layout, so the list order alone decides the order of form
        // rows.
        TGPReleaseItem model = datas.get(position);
        return model.getType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = null;
        RecyclerView.ViewHolder holder = null;
        // Each type from 0 to 5 gets its own layout and holder class; the media-strip case also
        // records the holder in pResourceListViewHolder.
        switch (viewType) {
            case 0:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_release_carryfile, parent, false);
                holder = new CarryFileViewHolder(v);
                break;
            case 1:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_release_resourcelist, parent, false);
                holder = new ResourceListViewHolder(v);
                pResourceListViewHolder = (ResourceListViewHolder) holder;
                break;
            case 2:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_release_title, parent, false);
                holder = new TitileViewHolder(v);
                break;
            case 3:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_release_body, parent, false);
                holder = new BodyViewHolder(v);
                break;
            case 4:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_release_tags, parent, false);
                holder = new TagsViewHolder(v);
                break;
            case 5:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_release_invite_code, parent, false);
                holder = new InviteCodeViewHolder(v);
                break;
            default:
                // Types outside 0 to 5 fall back to the title layout and holder.
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_release_title, parent, false);
                holder = new TitileViewHolder(v);
                break;
        }
        return holder;
    }

    public interface OnItemClickLitener {
        void onItemClick(View view, int position);
    }

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    //将数据和控件绑定
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        // The holder's view type selects which cast is made; each branch records the adapter
        // position and hands the item to that holder's setModel, which the holders' listeners then
        // write into.
        TGPReleaseItem model = datas.get(i);
        switch (holder.getItemViewType()) {
            case 0:
                CarryFileViewHolder carryFileHolder = (CarryFileViewHolder) holder;
                carryFileHolder.position = i;
                carryFileHolder.setModel(model);
                break;
            case 1:
                ResourceListViewHolder ResourceListHolder = (ResourceListViewHolder) holder;
                ResourceListHolder.position = i;
                ResourceListHolder.setModel(model);
                break;
            case 2:
                TitileViewHolder titleHolder = (TitileViewHolder) holder;
                titleHolder.position = i;
                titleHolder.setModel(model);
                break;
            case 3:
                BodyViewHolder bodyHolder = (BodyViewHolder) holder;
                bodyHolder.position = i;
                bodyHolder.setModel(model);
                break;
            case 4:
                TagsViewHolder tagsHolder = (TagsViewHolder) holder;
                tagsHolder.position = i;
                tagsHolder.setModel(model);
                break;
            case 5:
                InviteCodeViewHolder InviteCoderHolder = (InviteCodeViewHolder) holder;
                InviteCoderHolder.position = i;
                InviteCoderHolder.setModel(model);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }


    // 载体大文件夹信息
    class CarryFileViewHolder extends RecyclerView.ViewHolder {
        public int position = 0;
        private TGPReleaseItem model;
        ImageView icon_img;
        TextView foler_catalog_text;
        TextView name_text;

        public CarryFileViewHolder(View itemView) {
            super(itemView);
            icon_img = (ImageView) itemView.findViewById(R.id.icon_img);
            name_text = (TextView) itemView.findViewById(R.id.name_text);
            foler_catalog_text = (TextView) itemView.findViewById(R.id.foler_catalog_text);
        }

        public void setModel(TGPReleaseItem model) {
            // Kept so later code has the item at hand; the folder fields are read only once, here,
            // when the row is bound.
            this.model = model;
            TGFolderModel folderModel = model.getFolderModel();
            // Without a folder model the row keeps whatever icon and texts it already shows.
            if (folderModel == null) {
                Log.i(TAG, "setModel: folderModel is null.!!");
                return;
            }
            // The cover image is loaded only when its file exists on disk; otherwise the icon view
            // is left as it was.
            File file = model.getFolderModel().fetchCoverFile();
            if (file.exists()) {
                // Both Glide caches are turned off so the cover is re-read from disk on every
                // bind, and a cover file replaced under the same path shows its new content.
                Glide.with(context).load(file)
                        .skipMemoryCache(true) //禁用掉Glide的内存缓存功能
                        .diskCacheStrategy(DiskCacheStrategy.NONE) //禁用掉Glide的磁盘缓存功能
                        .placeholder(R.drawable.tools_folder_blue)
                        .into(icon_img);
            }
            name_text.setText(folderModel.fetchName());
            int weatchModeKeyboard = folderModel.getGuessWatchModel();
            // The int returned here is passed to TextView.setText(int), which treats it as a
            // string resource id rather than as text.
            int catalogName = folderModel.fetchWatchModelNameBy(weatchModeKeyboard);
            foler_catalog_text.setText(catalogName);
        }
    }

    // 资源列表 Recyclerview
    public class ResourceListViewHolder extends RecyclerView.ViewHolder {
        public int position = 0;
        private TGPReleaseItem model;
        public RecyclerView recyclerView;
        /**
         * Cells for the nested adapter: one type-0 cell per media item, followed by exactly one
         * type-1 cell that acts as the add button.
         */
        public List<TGPReleaseResourceItem> datas = new ArrayList<>();   //数据源
        public TGPReleaseResourceListAdapter mAdapter;

        public ResourceListViewHolder(View itemView) {
            super(itemView);
            // 初始化 RecyclerView
            recyclerView = (RecyclerView) itemView.findViewById(R.id.recyclerview);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
            // 0 is the horizontal orientation of LinearLayoutManager.
            linearLayoutManager.setOrientation(0); // 0 水平滚动，1 垂直滚动
            recyclerView.setLayoutManager(linearLayoutManager);
            mAdapter = new TGPReleaseResourceListAdapter(datas, context);
            mAdapter.setmOnDeleteListener(new TGPReleaseResourceListAdapter.OnDeleteListener() {
                @Override
                public void onClick(View v, int position) {
                    // Removes the cell at the position reported by the nested adapter, then
                    // rebuilds the model's item list from the remaining type-0 cells before
                    // redrawing.
                    datas.remove(position);
                    syncDatasToModel();
                    int remainCount = datas.size();
                    Log.d(TAG, "onClick: remainCount=" + remainCount);
                    mAdapter.notifyDataSetChanged();
                }
            });

            mAdapter.setOnItemClickLitener(new TGPReleaseResourceListAdapter.OnItemClickLitener() {   // 监听 item 点击事件，最后一项为添加按钮
                @Override
                public void onItemClick(View view, int itemPosition) {
                    // The add cell is always last, so with 2 media cells plus the add cell (size
                    // 3) a tap on position 2 opens the picker and positions 0 and 1 open a viewer.
                    if (itemPosition == datas.size() - 1) {
                        showPhotoPickerUI();
                    } else {
                        // Video items go to the video viewer as a TGResource built from the
                        // ImageItem; pictures go to the picture viewer with their crop URL.
                        Activity activity = (Activity) context;
                        TGPReleaseResourceItem tgpReleaseResourceItem = datas.get(itemPosition);
                        ImageItem item = tgpReleaseResourceItem.getImageItem();
                        if (item.isVideo()) {
                            TGResource onePuc = TGResource.createBy(item);
                            Intent intent = new Intent(context, TGVidoLookActivity.class);   //视频查看页面
                            intent.putExtra("model", onePuc);
                            activity.startActivity(intent);

                        } else {
                            Intent intent = new Intent(context, TGPictureLookActivity.class);   //图片查看页面
                            intent.putExtra("url", tgpReleaseResourceItem.getImageItem().getCropUrl());
                            activity.startActivity(intent);
                        }
                    }

                }
            });
            recyclerView.setAdapter(mAdapter);
        }

        public void setModel(TGPReleaseItem model) {
            this.model = model;
            // Rebuilds the cells from the model each time the row is bound: one type-0 cell per
            // ImageItem, then the add cell appended last.
            datas.clear();
            for (ImageItem item : model.getItems()) {
                TGPReleaseResourceItem tgpReleaseResourceItem = new TGPReleaseResourceItem();
                tgpReleaseResourceItem.setType(0);
                tgpReleaseResourceItem.setImageItem(item);
                datas.add(tgpReleaseResourceItem);
            }
            TGPReleaseResourceItem photoItem = new TGPReleaseResourceItem();
            photoItem.setType(1);
            datas.add(photoItem);
            mAdapter.notifyDataSetChanged();
        }

        // 显示 图片选择器
        public void showPhotoPickerUI() {
            // Multi-select picker that skips GIFs, offers the camera, crops to 1:1 without saving
            // to DCIM, and accepts videos from 1 second up to 5 minutes (5 * 60 * 1000 ms).
            Activity activity = (Activity) context;
            ImagePicker.withMulti(new RedBookPresenter())//指定presenter
                    .mimeTypes(MimeType.ofAll())    //设置要加载的文件类型
                    .filterMimeTypes(MimeType.GIF)   //设为不加载的文件类型
                    .showCamera(true)     //显示拍照按钮
                    .cropSaveInDCIM(false)   //裁剪后不保存到公共DCIM
                    .setCropRatio(1, 1) //裁剪比例 1:1
                    .cropRectMinMargin(50) //裁剪框与屏幕竖向边的最小距离
                    .cropStyle(1)
                    .cropGapBackgroundColor(0x00000000)
                    .setMaxVideoDuration(5 * 60 * 1000)
                    .setMinVideoDuration(1 * 1000)
                    .crop(activity, new OnImagePickCompleteListener() {
                        @Override
                        public void onImagePickComplete(ArrayList<ImageItem> items) {
                            for (ImageItem item : items) {
                                Log.d(TAG, "onImagePickComplete: path=" + item.getCropUrl());
                            }
                            // An empty result only shows a toast; otherwise just the first picked
                            // item is added, even when several were returned.
                            if (items.size() == 0) {
                                Toast.makeText(context, "至少选择一个", Toast.LENGTH_LONG).show();
                            } else {
                                ImageItem item = items.get(0);

                                TGPReleaseResourceItem tgpReleaseResourceItem = new TGPReleaseResourceItem();
                                tgpReleaseResourceItem.setType(0);
                                tgpReleaseResourceItem.setImageItem(item);
                                // 倒数第二个
                                int itemPosition = datas.size() - 1;
                                // Inserting at size - 1 puts the new media just before the add
                                // cell, e.g. with size 3 the new cell takes index 2 and the add
                                // cell moves to 3.
                                datas.add(itemPosition, tgpReleaseResourceItem);
                                // Keeps the model's item list in step with the cells before the
                                // strip is redrawn.
                                syncDatasToModel();
                                // Only the inserted slot is announced; the add cell shifts one
                                // place to the right.
                                mAdapter.notifyItemInserted(itemPosition);

                            }

                        }
                    });
        }

        // 将 datas 同步到 model 中去
        public void syncDatasToModel() {
            // Collects only type-0 cells, so the add cell never reaches the model, and sets a
            // fresh list on the model rather than editing its existing one.
            List<ImageItem> items = new ArrayList<>();
            for (TGPReleaseResourceItem d : datas) {
                int type = d.getType();
                if (type == 0) {
                    items.add(d.getImageItem());
                }
            }
            model.setItems(items);
        }

    }

    // 标题 视图层
    class TitileViewHolder extends RecyclerView.ViewHolder {
        public int position = 0;
        private TGPReleaseItem model;
        public EditText pr_edittext;

        public TitileViewHolder(View itemView) {
            super(itemView);
            pr_edittext = (EditText) itemView.findViewById(R.id.pr_edittext);
            pr_edittext.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // The title is capped at 30 characters; calling setText with the cut string
                    // fires this watcher again, and that nested pass, now at 30 characters, stores
                    // the title and returns.
                    String title = pr_edittext.getText().toString();
                    if (title != null && title.length() > 30) {
                        Log.d(TAG, "onTextChanged: title is over 30 count=" + title.length());
                        title = title.substring(0, 30);
                        pr_edittext.setText(title);
                    }
                    // Writes into whichever item was last bound through setModel, so the watcher
                    // follows the row when the holder is reused.
                    model.getPostModel().setTitle(title);
                }

                @Override
                public void afterTextChanged(Editable editable) {
                }
            });
        }

        /**
         * Only stores the item; the text field is not filled from the model here.
         */
        public void setModel(TGPReleaseItem model) {
            this.model = model;
        }
    }

    // 正文   视图层
    class BodyViewHolder extends RecyclerView.ViewHolder {
        public int position = 0;
        private TGPReleaseItem model;
        public EditText pr_edittext;
        TextView pr_textcount_textview;

        public BodyViewHolder(View itemView) {
            super(itemView);
            pr_edittext = (EditText) itemView.findViewById(R.id.pr_edittext);
            pr_textcount_textview = (TextView) itemView.findViewById(R.id.pr_textcount_textview);

            pr_edittext.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // The counter shows the current length over the cap, e.g. 12 characters show
                    // "12/1000".
                    pr_textcount_textview.setText(String.valueOf(s.length()) + "/1000");
                    String body = pr_edittext.getText().toString();
                    // Text past 1000 characters is cut, and the setText call fires this watcher
                    // again, which updates the counter to 1000/1000 and stores the cut text.
                    if (body != null && body.length() > 1000) {
                        Log.d(TAG, "onTextChanged: title is over 30 count=" + body.length());
                        body = body.substring(0, 1000);
                        pr_edittext.setText(body);
                    }
                    // Saves the body into the bound item's post model on every change.
                    model.getPostModel().setBody(body);
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });

        }

        public void setModel(TGPReleaseItem model) {
            this.model = model;
        }
    }

    // 标签  视图层
    class TagsViewHolder extends RecyclerView.ViewHolder {
        public int position = 0;
        private TGPReleaseItem model;
        public EditText pr_edittext;
        public RecyclerView recyclerView;
        /**
         * Tag suggestions from the latest server reply; the nested adapter shares this list, so it
         * is cleared and refilled in place.
         */
        List<TGTagModel> datas = new ArrayList<>();

        public TGPTagsAdapter mAdapter;
        TextView pr_tagtitle_textview;

        public TagsViewHolder(View itemView) {
            super(itemView);
            pr_tagtitle_textview = (TextView) itemView.findViewById(R.id.pr_tagtitle_textview);
            pr_edittext = (EditText) itemView.findViewById(R.id.pr_edittext);
            recyclerView = (RecyclerView) itemView.findViewById(R.id.recyclerview);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
            linearLayoutManager.setOrientation(1); // 0 水平滚动，1 垂直滚动
            recyclerView.setLayoutManager(linearLayoutManager);
            mAdapter = new TGPTagsAdapter(datas, context);
            mAdapter.setOnItemClickLitener(new TGPTagsAdapter.OnItemClickLitener() {
                @Override
                public void onItemClick(View view, int itemPosition) {
                    // A tapped suggestion is appended as a new hashtag, e.g. "#cat" plus tag "dog"
                    // gives "#cat #dog"; the setText then runs the input watcher, which saves the
                    // string and schedules another lookup.
                    TGTagModel tagModel = datas.get(itemPosition);
                    Editable editable = pr_edittext.getText();
                    if (editable == null) {
                        pr_edittext.setText("#" + tagModel.getName());
                    } else {
                        String tags = pr_edittext.getText().toString();
                        if (tags == null) {
                            tags = "";
                        }
                        tags += " #" + tagModel.getName();
                        pr_edittext.setText(tags);
                    }
                }
            });
            recyclerView.setAdapter(mAdapter);


            // 点击 标签title 监听事件
            pr_tagtitle_textview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // An empty field becomes "#" with the cursor at the end.
                    String string = pr_edittext.getText().toString();
                    if (string == null) {
                        pr_edittext.setText("#");
                        pr_edittext.setSelection(pr_edittext.getText().length());
                        return;
                    }
                    if (string.length() == 0) {
                        pr_edittext.setText("#");
                        pr_edittext.setSelection(pr_edittext.getText().length());
                        return;
                    }
                    // When the text does not already end in '#', a space and '#' are appended, the
                    // cursor moves to the end and the keyboard is shown; text that ends in '#' is
                    // left alone.
                    String lastChar = string.substring(string.length() - 1);
                    if (!"#".equals(lastChar)) {
                        string += " #";
                        pr_edittext.setText(string);
                        pr_edittext.setSelection(pr_edittext.getText().length());
                        Activity activity = (Activity) context;
                        UIHelper.showKeyboardFromWindow(activity, pr_edittext);
                    }
                }
            });  //标题监听

            // 输入框输入监听
            pr_edittext.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Input longer than one character gets a leading '#' if it lacks one, e.g.
                    // "ab" becomes "#ab". A single character is left unprefixed and starts no
                    // lookup.
                    String input = pr_edittext.getText().toString();
                    if (input != null && input.length() > 1) {
                        char headCh = input.charAt(0);
                        if (headCh != '#') {
                            input = "#" + input;
                            // This setText runs the watcher again with the prefixed text, so a
                            // lookup is scheduled twice; the counter in delayJugmentRequestTags
                            // lets only the later one run.
                            pr_edittext.setText(input);
                            pr_edittext.setSelection(input.length());
                        }
                        delayJugmentRequestTags();
                    }

                    // Saves the full tag string, prefixed when it was changed above, into the
                    // bound item's post model.
                    model.getPostModel().setAllTagsStr(input);
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }


        public void setModel(TGPReleaseItem model) {
            this.model = model;
        }


        // 延迟判断是否调用请求接口
        private int currentRequestTag = 0;

        /**
         * Each call takes a new ticket number and posts a check to run in 3000 ms; only the check
         * holding the latest ticket goes on to request tags, so a burst of keystrokes ends in a
         * single request.
         */
        private void delayJugmentRequestTags() {
            final int tempTag = ++currentRequestTag;
            // The Handler is created on the thread that calls this method, here the UI thread that
            // runs the text watcher, so the delayed check also runs on that thread and can read
            // the EditText.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A newer keystroke has taken a later ticket, so this older check does
                    // nothing.
                    if (tempTag != currentRequestTag) {
                        return;
                    }
                    String input = pr_edittext.getText().toString();
                    if (input == null) {
                        Log.d(TAG, "run: 输入框目前为空.!");
                        return;
                    }
                    // Only the text after the last '#' is searched. "#a #bc" splits into "", "a ",
                    // "bc", giving "bc". Input of "#" alone splits into no parts because trailing
                    // empty strings are dropped, so the length check returns early.
                    String[] arr = input.split("#");
                    if (arr.length == 0) {
                        Log.d(TAG, "run: 输入框为空");
                        return;
                    }
                    String tagName = arr[arr.length - 1];
                    requestTagesData(tagName);
                }
            }, 3000);
        }

        // 请求接口 tag 列表
        public void requestTagesData(String name) {
            // Requests the first page of up to 20 tags, with the session key and, when a name is
            // given, the text to match.
            Map<String, Object> paramsMap = new HashMap<>();
            paramsMap.put("sessionKey", TGUserManager.share().getSessionkey());
            if (name != null) {
                paramsMap.put("name", name);
            }
            paramsMap.put("pageNumber", 1);
            paramsMap.put("pageSize", 20);
            Http.post2("tag/posttaglist.do", null, paramsMap, TGTagModel.class, false, new HttpCallBack() {
                @Override
                public void onResponse(Call call, Response response, Object model, TGPaginationVo paginationVo, String msg, Integer code) throws IOException {
                    if (model == null) {
                        Log.d(TAG, "obj is null!! ");
                        return;
                    }
                    // The reply list is copied into the suggestion list on the UI thread, which is
                    // also where the nested adapter reads it.
                    List<TGTagModel> list = (List<TGTagModel>) model;
                    // 主线程刷新 UI 界面
                    Activity activity = (Activity) context;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The previous suggestions are replaced as a whole, not merged with
                            // the new ones.
                            TagsViewHolder.this.datas.clear();
                            TagsViewHolder.this.datas.addAll(list);
                            mAdapter.notifyDataSetChanged();
                        }
                    });

                }

                // Failures are ignored, so the current suggestions stay on screen.
                @Override
                public void onFailure(Call call, IOException e, String msg, Integer code) {

                }
            });
        }

    }

    //  定价  视图层
    class PriceViewHolder extends RecyclerView.ViewHolder {
        public int position = 0;
        private TGPReleaseItem model;
        TextView name_text;
        EditText price_edittext;

        public PriceViewHolder(View itemView) {
            super(itemView);
            name_text = (TextView) itemView.findViewById(R.id.name_text);
            price_edittext = (EditText) itemView.findViewById(R.id.price_edittext);
            price_edittext.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Both callbacks copy the whole field into the adapter's shared priceStr, so
                    // it always holds the latest text.
                    priceStr = price_edittext.getText().toString();
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    priceStr = price_edittext.getText().toString();
                }
            });
        }


        public void setModel(TGPReleaseItem model) {
            this.model = model;
        }
    }

    // 邀请码视图层
    class InviteCodeViewHolder extends RecyclerView.ViewHolder {
        public int position = 0;
        private TGPReleaseItem model;
        TextView name_text;
        Switch switch_for_fans;

        public InviteCodeViewHolder(View itemView) {
            super(itemView);
            name_text = (TextView) itemView.findViewById(R.id.name_text);
            switch_for_fans = (Switch) itemView.findViewById(R.id.switch_for_fans);
            switch_for_fans.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean on) {
                    Log.i(TAG, "onCheckedChanged: " + on);
                    // The toggle writes straight into the bound item's fans-only flag.
                    model.setOnlyForFans(on);
                }
            });  //仅粉丝可见开关
        }


        /**
         * Only stores the item; the switch is not set from the model here.
         */
        public void setModel(TGPReleaseItem model) {
            this.model = model;
        }
    }


    // 扩展描述 视图层
    class ExtralViewHolder extends RecyclerView.ViewHolder {
        public int position = 0;
        private TGPReleaseItem model;
        public EditText pr_edittext;
        TextView pr_textcount_textview;

        public ExtralViewHolder(View itemView) {
            super(itemView);
            pr_edittext = (EditText) itemView.findViewById(R.id.pr_edittext);
            pr_textcount_textview = (TextView) itemView.findViewById(R.id.pr_textcount_textview);

            pr_edittext.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Same scheme as the body row, with a cap of 100: e.g. 7 characters show
                    // "7/100".
                    pr_textcount_textview.setText(String.valueOf(s.length()) + "/100");
                    String description = pr_edittext.getText().toString();
                    // Text past 100 characters is cut; the setText call fires this watcher again
                    // with the cut text, which then passes this check.
                    if (description != null && description.length() > 100) {
                        Log.d(TAG, "onTextChanged: title is over 30 count=" + description.length());
                        description = description.substring(0, 100);
                        pr_edittext.setText(description);
                    }
                    // Saves the description into the bound item's post model on every change.
                    model.getPostModel().setDescription(description);
                }

                @Override
                public void afterTextChanged(Editable editable) {
                }
            });

        }

        public void setModel(TGPReleaseItem model) {
            this.model = model;
        }
    }


}
