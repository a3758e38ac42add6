/*
 * Drives the edit-a-post screen: one RecyclerView whose rows are chosen by each item's type code
 * and show a title field, a body field, a media strip or a tag field. Each holder keeps the
 * TGPReleaseItem2 it was last bound to and writes edits straight back into that item's post model
 * from a TextWatcher, so the shared list holds the current values. The tag row waits three seconds
 * after typing, then fetches matching tags from the server into a nested list; tapping one appends
 * it to the field. The media row builds its own list from the item's download models and ends it
 * with an add entry that opens a picker. Several paths cast the context to Activity, so the
 * adapter must be built with an Activity.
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
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.yeastjun.R;
import com.example.yeastjun.post.home.TGPictureLookActivity;
import com.example.yeastjun.post.home.TGVidoLookActivity;
import com.example.yeastjun.post.home.fragment.model.TGPaginationVo;
import com.example.yeastjun.post.home.fragment.model.TGPostTagVo;
import com.example.yeastjun.post.release.utils.model.TGPReleaseItem2;
import com.example.yeastjun.post.release.utils.model.TGPReleaseResourceItem2;
import com.example.yeastjun.post.release.utils.model.TGTagModel;
import com.example.yeastjun.utils.Http;
import com.example.yeastjun.utils.HttpCallBack;
import com.example.yeastjun.utils.UIHelper;
import com.example.yeastjun.utils.download.TGDownloadModel;
import com.example.yeastjun.utils.photosHelper.RedBookPresenter;
import com.example.yeastjun.utils.sql.TGResource;
import com.example.yeastjun.utils.usermanager.TGUserManager;
import com.ypx.imagepicker.ImagePicker;
import com.ypx.imagepicker.bean.ImageItem;
import com.ypx.imagepicker.bean.MimeType;
import com.ypx.imagepicker.data.OnImagePickCompleteListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Adapter over a caller-owned list: it reads the list and mutates the contained post models but
 * never adds or removes rows itself.
 */
public class TGPostUpdateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<TGPReleaseItem2> datas;
    private static final String TAG = "TGPostReleaseAdapter- ";
    private Context context;
    /**
     * The context is used for layout managers, nested adapters, toasts and Activity casts, so it
     * has to be an Activity.
     */
    public TGPostUpdateAdapter(List<TGPReleaseItem2> datas,Context context) {
        this.datas = datas;
        this.context = context;
    }

    @Override
    public int getItemViewType(int position) {
       // The item's own type code picks the layout, so the codes used here (1, 2, 3 and 5) must
       // match what the list items return.
       return datas.get(position).getType();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        // Each case inflates its row layout with attachToRoot false, as RecyclerView needs, and
        // wraps it in the matching holder.
        switch (viewType) {
            case 2: // title
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_release_title, parent, false);
                return new TitileViewHolder(view);
            case 3: // body
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_release_body, parent, false);
                return new BodyViewHolder(view);
            case 1: // resource list
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_release_resourcelist, parent, false);
                // The resource holder is also kept in a public field so outside code can reach the
                // media row; with several type-1 rows it points at the one created last.
                pResourceListViewHolder = new ResourceListViewHolder(view);
                return pResourceListViewHolder;
            case 5: // tags
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_release_tags, parent, false);
                return new TagsViewHolder(view);
            default:
                // An unknown type gets a title layout, but onBindViewHolder skips unknown types,
                // so that holder never receives a model.
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_release_title, parent, false);
                return new TitileViewHolder(view);
        }
    }

    /**
     * Stored by the setter but not called anywhere in the adapter's own code.
     */
    private OnItemClickLitener mOnItemClickLitener;
    public ResourceListViewHolder pResourceListViewHolder;

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // Every branch stores the position and then hands the model over; setModel fills the
        // widgets, and their watchers write back into this model.
        TGPReleaseItem2 model = datas.get(position);
        switch (holder.getItemViewType()) {
            case 2: // title
                TitileViewHolder tHolder = (TitileViewHolder) holder;
                tHolder.position = position;
                tHolder.setModel(model);
                break;
            case 3: // body
                BodyViewHolder bHolder = (BodyViewHolder) holder;
                bHolder.position = position;
                bHolder.setModel(model);
                break;
            case 1: // resource list
                ResourceListViewHolder rHolder = (ResourceListViewHolder) holder;
                rHolder.position = position;
                rHolder.setModel(model);
                break;
            case 5: // tags
                TagsViewHolder eHolder = (TagsViewHolder) holder;
                eHolder.position = position;
                eHolder.setModel(model);
                break;
            default:
                break;
        }
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    /**
     * Click callback with the view and its adapter position.
     */
    public interface OnItemClickLitener {

        void onItemClick(View view, int position);

    }


    /**
     * Single-line title editor capped at 30 characters.
     */
    class TitileViewHolder extends RecyclerView.ViewHolder {
        public EditText pr_edittext;
        private TGPReleaseItem2 model;
        public int position = 0;

        /**
         * The model is assigned before setText because setText fires the watcher at once, which
         * then writes the shown text into this new model rather than into the one bound before.
         */
        public void setModel(TGPReleaseItem2 model) {
            this.model = model;
            String title = model.getPostModel().getTitle();
            if (title == null) {
                pr_edittext.setText("");
                return;
            }
            pr_edittext.setText(title);
        }

        public TitileViewHolder(@NonNull View itemView) {
            super(itemView);
            pr_edittext = (EditText) itemView.findViewById(R.id.pr_edittext);
            pr_edittext.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Re-reads the whole field instead of using the changed range, so the cap is
                    // checked on the full text.
                    String text = pr_edittext.getText().toString();
                    if (text != null && text.length() > 30){
                        Log.d(TAG, "onTextChanged: title is over 30 count="+text.length());
                        text = text.substring(0,30);
                        // Setting the cut text fires this watcher again; the second pass sees
                        // exactly 30 characters and only stores it. Example: pasting 35 characters
                        // leaves the first 30 in both the field and the model.
                        pr_edittext.setText(text);
                    }
                    model.getPostModel().setTitle(text);
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }
    }

    /**
     * Multi-line body editor capped at 1000 characters, with a live counter.
     */
    class BodyViewHolder extends RecyclerView.ViewHolder {
        public EditText pr_edittext;
        private TGPReleaseItem2 model;
        public int position = 0;
        TextView pr_textcount_textview;

        public void setModel(TGPReleaseItem2 model) {
            this.model = model;
            String body = model.getPostModel().getBody();
            if (body == null) {
                pr_edittext.setText("");
                return;
            }
            pr_edittext.setText(body);
        }

        public BodyViewHolder(@NonNull View itemView) {
            super(itemView);
            pr_edittext = (EditText) itemView.findViewById(R.id.pr_edittext);
            pr_textcount_textview = (TextView) itemView.findViewById(R.id.pr_textcount_textview);
            pr_edittext.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // The counter uses the incoming sequence, so during an overflowing paste it
                    // briefly shows, say, 1200/1000 until the re-entrant pass after truncation
                    // sets 1000/1000.
                    pr_textcount_textview.setText(String.valueOf(s.length()) + "/1000");
                    String str = pr_edittext.getText().toString();
                    if (str != null && str.length() > 1000){
                        Log.d(TAG, "onTextChanged: title is over 30 count="+str.length());
                        str = str.substring(0,1000);
                        pr_edittext.setText(str);
                    }
                    // Stored on every change, including the empty string when the field is
                    // cleared.
                    model.getPostModel().setBody(str);
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }
    }

    /**
     * Tag editor: a free-text field of "#"-prefixed names plus a vertical list of server
     * suggestions that shares the list object held in datas.
     */
    class TagsViewHolder extends RecyclerView.ViewHolder {
        public EditText pr_edittext;
        public RecyclerView recyclerView;
        public TGPTagsAdapter mAdapter;
        private TGPReleaseItem2 model;
        TextView pr_tagtitle_textview;
        public int position = 0;
        /**
         * Owned by this holder and shared by reference with mAdapter, so refilling it in place and
         * notifying updates the suggestions.
         */
        List<TGTagModel> datas = new ArrayList<>();

        /**
         * Joins the model's tags as "#name" with single spaces; tags "a" and "b" give "#a #b".
         * When the tag list is null it returns early and leaves the field as it was.
         */
        public void setModel(TGPReleaseItem2 model) {
            this.model = model;
            if (model.getPostModel().getPostTagVos() == null) return;
            String str = "";
            for (int i = 0; i < model.getPostModel().getPostTagVos().size(); i++) {
                TGPostTagVo tag = model.getPostModel().getPostTagVos().get(i);
                if ( i == 0) {
                    str = str + "#" + tag.getName();
                } else {
                    str = str + " #" + tag.getName();
                }
            }
            pr_edittext.setText(str);
        }

        /**
         * Wires three inputs to the same field: a suggestion tap appends its name, a tap on the
         * title label starts a new tag, and typing normalizes the text and schedules a lookup.
         */
        public TagsViewHolder(@NonNull View itemView) {
            super(itemView);
            pr_tagtitle_textview = (TextView) itemView.findViewById(R.id.pr_tagtitle_textview);
            pr_edittext = (EditText) itemView.findViewById(R.id.pr_edittext);
            recyclerView = (RecyclerView) itemView.findViewById(R.id.recyclerview);
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(layoutManager);
            mAdapter = new TGPTagsAdapter(datas, context);
            mAdapter.setOnItemClickLitener(new TGPTagsAdapter.OnItemClickLitener() {
                @Override
                public void onItemClick(View view, int position) {
                    // Appends " #name" to the current text; only an absent Editable starts the
                    // field fresh with "#name".
                    TGTagModel model = datas.get(position);
                    Editable editable = pr_edittext.getText();
                    if (editable == null) {
                        pr_edittext.setText("#" + model.getName());
                        return;
                    }
                    String str = pr_edittext.getText().toString();
                    if (str == null) str = "";
                    str = str + " #" + model.getName();
                    pr_edittext.setText(str);
                }
            });
            recyclerView.setAdapter(mAdapter);
            // Starts a new tag by appending " #", or puts just "#" into an empty field; nothing
            // changes when the text already ends with "#".
            pr_tagtitle_textview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String str = pr_edittext.getText().toString();
                    if (str == null) {
                        pr_edittext.setText("#");
                        return;
                    }
                    if (str.length() == 0) {
                        pr_edittext.setText("#");
                        return;
                    }
                    String lastStr = str.substring(str.length() - 1);
                    if (!lastStr.equals("#")) {
                        str = str + " #";
                        pr_edittext.setText(str);
                        // The keyboard is only raised after appending to existing text, not in the
                        // empty-field cases above.
                        UIHelper.showKeyboardFromWindow((Activity) context, pr_edittext);
                    }
                }
            });

            // Every change is saved as the post's full tag string; the split into names is left to
            // whoever reads it.
            pr_edittext.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    String str = pr_edittext.getText().toString();
                    // Only text longer than one character is normalized or searched, so a single
                    // typed letter is stored as it is.
                    if (str != null && str.length() > 1) {
                        // Prepending "#" re-enters this watcher through setText, which then also
                        // schedules a lookup; the debounce below folds both into one request.
                        if (str.charAt(0) != '#') {
                            str = "#" + str;
                            pr_edittext.setText(str);
                        }
                        delayJugmentRequestTags();
                    }
                    model.getPostModel().setAllTagsStr(str);
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }

        // Debounce: only the latest call within 3 seconds triggers a request
        private void delayJugmentRequestTags() {
            int tempTag = ++currentRequestTag;
            // Handler() binds to the calling thread's looper; this runs from the text watcher on
            // the UI thread, so the delayed check also runs there.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(tempTag != currentRequestTag){
                        return;
                    }
                    String str = pr_edittext.getText().toString();
                    if (str == null) {
                        Log.d(TAG, "run: 输入框目前为空.!");
                        return;
                    }
                    // The search term is the text after the last "#": "#cat #do" splits to "",
                    // "cat ", "do" and searches "do". A trailing "#" is dropped by split, so "#cat
                    // #" searches "cat " with its space, and "##" splits to an empty array.
                    String[] strArr = str.split("#");
                    if(strArr.length == 0){
                        Log.d(TAG, "run: 输入框为空");
                        return;
                    }
                    String searchStr = strArr[strArr.length-1];
                    requestTagesData(searchStr);
                }
            },3000);
        }

        /**
         * Counter read and written only on the UI thread by the debounce; it is per holder, so
         * each tag row debounces on its own.
         */
        private int currentRequestTag = 0;
        /**
         * Asks for the first page of up to 20 tags; a null term omits the name filter. Failures
         * are ignored and keep the current suggestions.
         */
        public void requestTagesData(String str){
            Map<String,Object> params= new HashMap<>();
            params.put("sessionKey", TGUserManager.share().getSessionkey());
            if(str != null) params.put("name",str);
            params.put("pageNumber", 1);
            params.put("pageSize",20);
            Http.post2("tag/posttaglist.do", null, params, TGTagModel.class, false, new HttpCallBack() {
                @Override
                public void onFailure(Call call, IOException e, String errMsg, Integer statusCode) {

                }

                @Override
                public void onResponse(Call call, Response response, Object obj, TGPaginationVo pagination, String msg, Integer statusCode) throws IOException {
                    // A null result keeps the previous suggestions.
                    if(obj == null){
                        Log.d(TAG, "obj is null!! ");
                        return;
                    }
                    List<TGTagModel> list = (List<TGTagModel>)obj;
                    ((Activity)context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The shared list is cleared and refilled on the UI thread, the thread
                            // RecyclerView expects its adapter data to change on, and then the
                            // list is redrawn.
                            datas.clear();
                            datas.addAll(list);
                            mAdapter.notifyDataSetChanged();
                        }
                    });
                }
            });
        }
    }

    /**
     * Horizontal media strip for a post: one entry per attached file, with a type-1 add entry
     * always last.
     */
    public class ResourceListViewHolder extends RecyclerView.ViewHolder {
        public RecyclerView recyclerView;
        public TGPReleaseResourceListAdapter2 mAdapter;
        private TGPReleaseItem2 model;
        public int position = 0;
        public List<TGPReleaseResourceItem2> datas = new ArrayList<>();

        /**
         * Rebuilds the strip from the model on every bind: each download model becomes a type-0
         * entry and the type-1 entry is appended last. Two files give a list of three, with the
         * add entry at index 2.
         */
        public void setModel(TGPReleaseItem2 model) {
            this.model = model;
            datas.clear();
            if(model.getItems() != null){
                for(TGDownloadModel item : model.getItems()){
                    TGPReleaseResourceItem2 tempItem = new TGPReleaseResourceItem2();
                    tempItem.setType(0);
                    tempItem.setDownloadModel(item);
                    datas.add(tempItem);
                }
            }
            TGPReleaseResourceItem2 item = new TGPReleaseResourceItem2();
            item.setType(1);//主要是个加号
            datas.add(item);
            mAdapter.notifyDataSetChanged();
        }

        public ResourceListViewHolder(@NonNull View itemView) {
            super(itemView);

            recyclerView = (RecyclerView) itemView.findViewById(R.id.recyclerview);

            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            recyclerView.setLayoutManager(layoutManager);
            // The same datas list is handed to the nested adapter, so edits here show up there
            // after a notify call.
            mAdapter = new TGPReleaseResourceListAdapter2(datas, context);
            // Removes the tapped entry from this holder's list by its position.
            mAdapter.setmOnDeleteListener(new TGPReleaseResourceListAdapter.OnDeleteListener() {
                @Override
                public void onClick(View v, int position) {
                    datas.remove(position);
                    mAdapter.notifyItemRemoved(position);
                    mAdapter.notifyDataSetChanged();
                }
            });
            mAdapter.setOnItemClickLitener(new TGPReleaseResourceListAdapter.OnItemClickLitener() {
                @Override
                public void onItemClick(View view, int position) {
                    // The last position is always the add entry, so tapping it opens the picker
                    // instead of a viewer.
                    if (position == datas.size() - 1) {
                        showPhotoPickerUI();
                        return;
                    }
                    Activity activity = ((Activity) context);
                    TGPReleaseResourceItem2 item = datas.get(position);
                    TGDownloadModel model = item.getDownloadModel();
                    // Videos open the video viewer with the whole model as an extra; all other
                    // file types open the picture viewer with the local file path.
                    if(model.getFileType() == TGResource.FileTypeVideo){
                        Intent intent = new Intent(context, TGVidoLookActivity.class);
                        intent.putExtra("model",model);
                        activity.startActivity(intent);
                    }else {
                        Intent intent = new Intent(context, TGPictureLookActivity.class);
                        intent.putExtra("url",item.getDownloadModel().getDownloadLocalFilePath());
                        activity.startActivity(intent);
                    }
                }
            });
            recyclerView.setAdapter(mAdapter);
        }

        /**
         * Opens a multi-select picker for every media type except GIF, with camera, 1:1 crop and
         * video length bounds of 1 second to 5 minutes.
         */
        public void showPhotoPickerUI(){
            Activity activity = ((Activity)context);
            ImagePicker.withMulti(new RedBookPresenter())
                    .mimeTypes(MimeType.ofAll())
                    .filterMimeTypes(MimeType.GIF)
                    .showCamera(true)
                    .cropSaveInDCIM(false)
                    .setCropRatio(1, 1)
                    .cropRectMinMargin(50)//裁剪框距离imageView的最小边距
                    .cropStyle(1)//裁剪框的样式
                    .cropGapBackgroundColor(0x00000000)
                    .setMaxVideoDuration(1000 * 60 * 5) //单位毫秒
                    .setMinVideoDuration(1000)//同上
                    .crop(activity, new OnImagePickCompleteListener() {
                        @Override
                        public void onImagePickComplete(ArrayList<ImageItem> items) {
                            for(ImageItem item : items){
                                Log.d(TAG, "onImagePickComplete: path="+item.getCropUrl());
                            }
                            // An empty result only shows a toast and leaves the strip unchanged.
                            if(items.size() == 0){
                                Toast.makeText(context,"至少选择一个",Toast.LENGTH_LONG).show();
                                return;
                            }
                            // Only the first picked item is added, however many were selected.
                            TGDownloadModel model = TGDownloadModel.createBy(items.get(0));
                            TGPReleaseResourceItem2 item = new TGPReleaseResourceItem2();
                            item.setType(0);
                            item.setDownloadModel(model);
                            // Inserting at size - 1 keeps the add entry last: with two files and
                            // the add entry (size 3) the new file goes to index 2 and the add
                            // entry moves to 3.
                            int index = datas.size()-1;
                            datas.add(index,item);
                            mAdapter.notifyItemInserted(index);
                        }
                    });
        }
    }

    /**
     * Description editor capped at 100 characters, following the same truncate-and-store pattern
     * as the body row.
     */
    class ExtralViewHolder extends RecyclerView.ViewHolder {
        public EditText pr_edittext;
        private TGPReleaseItem2 model;
        public int position = 0;
        TextView pr_textcount_textview;

        public void setModel(TGPReleaseItem2 model) {
            this.model = model;
            String description = model.getPostModel().getDescription();
            if (description == null) {
                pr_edittext.setText("");
                return;
            }
            pr_edittext.setText(description);
        }

        public ExtralViewHolder(@NonNull View itemView) {
            super(itemView);
            pr_edittext = (EditText) itemView.findViewById(R.id.pr_edittext);
            pr_textcount_textview = (TextView) itemView.findViewById(R.id.pr_textcount_textview);
            pr_edittext.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // The counter shows the raw length, which can exceed 100 until the re-entrant
                    // pass after truncation.
                    pr_textcount_textview.setText(String.valueOf(s.length()) + "/100");
                    String str = pr_edittext.getText().toString();
                    if (str != null && str.length() > 100){
                        Log.d(TAG, "onTextChanged: title is over 30 count="+str.length());
                        str = str.substring(0,100);
                        pr_edittext.setText(str);
                    }
                    model.getPostModel().setDescription(str);
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }
    }
}
