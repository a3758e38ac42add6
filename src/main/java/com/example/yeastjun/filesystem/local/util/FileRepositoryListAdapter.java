/*
 * Feeds a RecyclerView grid of local repository entries and picks one of four row kinds for each
 * model: an empty-state row, a folder tile, a card tile or a generic file tile. getItemViewType
 * picks the kind from the model's empty flag and file type. onCreateViewHolder inflates the
 * matching layout, and onBindViewHolder passes the model to the holder's setModel, which registers
 * listeners and then redraws through updateUIByModel. Every holder uses the adapter's context,
 * spacing and click listeners, and reports clicks with the position stored at its last bind.
 * Folder tiles also follow model updates and TGMusicManager play status while attached, and file
 * tiles follow TGWebDownloadManager downloads, so later changes redraw them without a rebind.
 */
package com.example.yeastjun.filesystem.local.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.example.yeastjun.R;
import com.example.yeastjun.base.TGBaseModel;
import com.example.yeastjun.post.home.fragment.model.TGPostModel;
import com.example.yeastjun.utils.RegexUtil;
import com.example.yeastjun.utils.UIHelper;
import com.example.yeastjun.utils.download.forweb.TGWebDownloadManager;
import com.example.yeastjun.utils.file.TGFileBaseModel;
import com.example.yeastjun.utils.file.TGFileCard;
import com.example.yeastjun.utils.file.TGFileCardProfile;
import com.example.yeastjun.utils.file.TGFileDownloadProfile;
import com.example.yeastjun.utils.file.TGFileFunction;
import com.example.yeastjun.utils.file.TGFileModel;
import com.example.yeastjun.utils.file.TGFileUrl;
import com.example.yeastjun.utils.file.TGFileUtil;
import com.example.yeastjun.utils.file.TGFolderModel;
import com.example.yeastjun.utils.musical.TGMusicManager;
import com.example.yeastjun.utils.textutil.EllipsizeUtils;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import jp.wasabeef.blurry.Blurry;

public class FileRepositoryListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * The four view type codes must stay distinct because both switches below branch on them;
     * ItemType1 is also the code for every file type that has no row of its own.
     */
    public static final int ItemTypeCard = 60; //使用本地的card文件模型
    public static final int ItemType1 = 0;
    public static final int ItemTypeFolder = 10;
    /**
     * Chosen for any model whose empty flag is set, before its file type is even read.
     */
    public static final int ItemTypeDefaultEmpty = 99;

    /**
     * Held by reference, not copied, and read live by getItemCount, getItemViewType and
     * onBindViewHolder, so any change to the list must be followed by a notify call before
     * RecyclerView lays out again.
     */
    private List<TGFileBaseModel> datas;

    private static final String TAG = "FileRepositoryListAdapter- ";
    /**
     * Read only by folder tiles inside updateUIByModel, so changing it shows or hides their select
     * buttons only after those rows are rebound; file and card rows hide their select buttons on
     * every bind whatever this holds.
     */
    public Boolean isShowSelecteBtn = false;

    /**
     * Gap size subtracted four times from the screen width when sizing every tile, so it must be
     * in the same unit that UIHelper.getScreenWidth returns.
     */
    private Integer space;

    /**
     * Supplies assets, colors, strings and the Glide scope, and is cast to Activity by the
     * download and folder-update listeners to reach the UI thread, so those listeners need an
     * Activity here.
     */
    private Context context;

    public TGPostModel models;

    public FileRepositoryListAdapter(List<TGFileBaseModel> fileArrayList, Integer space, Context context) {
        this.datas = fileArrayList;
        this.space = space;
        this.context = context;
    }

    /**
     * The empty flag wins over the file type, so an empty-marker model always gets the empty row.
     * Folders map to the folder tile and FileTypeYc to the card tile; every other type, including
     * audio, video, image, URL and function entries, falls to the generic file row.
     */
    @Override
    public int getItemViewType(int position) {
        TGFileBaseModel curentModel = datas.get(position);
        if (curentModel.getDataEmpty()) {
            return ItemTypeDefaultEmpty;
        }
        switch (curentModel.getFileType()) {
            case TGFileBaseModel.FileTypeFolder:
                return ItemTypeFolder;
            case TGFileBaseModel.FileTypeYc:
                return ItemTypeCard;

            default:
                return ItemType1;
        }
    }

    /**
     * Each layout is inflated with attachToRoot false because RecyclerView attaches the row
     * itself. A view type outside the four cases falls through the switch and gets the generic
     * file row.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case ItemType1: {

                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_file_repository, parent, false);
                ViewHoler viewHoler = new ViewHoler(view);
                return viewHoler;
            }

            case ItemTypeFolder: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_file_repository_folder, parent, false);
                FolderViewHoler folviewHoler = new FolderViewHoler(view);
                return folviewHoler;
            }

            case ItemTypeCard: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_file_repository_card, parent, false);
                CardViewHolder cardViewHolder = new CardViewHolder(view);
                return cardViewHolder;
            }

            case ItemTypeDefaultEmpty: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_default_empty, parent, false);
                DefaultEmptyViewHolder defaultEmptyViewHolder = new DefaultEmptyViewHolder(view);
                return defaultEmptyViewHolder;
            }

        }
        //默认生成文件类型的view
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_file_repository, parent, false);
        ViewHoler viewHoler = new ViewHoler(view);
        return viewHoler;
    }


    /**
     * item点击事件
     */
    public interface OnItemClickLitener {
        void onItemClick(View view, int position);
    }

    /**
     * 长按事件
     */
    public interface OnLongPressListener {
        void onItemLongPressAction(View view, int position);
    }

    /**
     * Both listener fields are read when a click happens, not when a row is bound, so replacing a
     * listener takes effect for rows already on screen.
     */
    private OnItemClickLitener mOnItemClickLitener;
    private OnLongPressListener mOnLongPressListener;

    public void setOnItemClickLitener(OnItemClickLitener onItemClickLitener) {
        mOnItemClickLitener = onItemClickLitener;
    }

    public void setmOnLongPressListener(OnLongPressListener mOnLongPressListener) {
        this.mOnLongPressListener = mOnLongPressListener;
    }

    /**
     * item多选事件
     */
    public interface OnItemSelectedLitener {
        void onItemClick(View view, int position);
    }


    /**
     * Fired by the select button of every holder kind, with the position stored at that holder's
     * last bind.
     */
    private OnItemSelectedLitener mOnItemSelectedLitener;


    public void setOnItemSelectedLitener(OnItemSelectedLitener onItemSelectedLitener) {
        mOnItemSelectedLitener = onItemSelectedLitener;
    }

    /**
     * The position is stored on the holder before setModel because the click handlers built in
     * each holder constructor report that stored value. It is not refreshed when items move
     * without a rebind, so after insertions or removals the affected range must be notified. The
     * empty row needs nothing here, since its texts are set once when it is created.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        TGFileBaseModel currentModel = datas.get(position);

        switch (holder.getItemViewType()) {
            case ItemType1: {
                ViewHoler contentHolder = (ViewHoler) holder;
                contentHolder.position = position;
                contentHolder.setModel(currentModel);
                break;
            }

            case ItemTypeFolder: {
                FolderViewHoler folderHoler = (FolderViewHoler) holder;
                folderHoler.position = position;
                folderHoler.setModel(currentModel);
                break;
            }

            case ItemTypeCard: {
                CardViewHolder cardContentHolder = (CardViewHolder) holder;
                cardContentHolder.position = position;
                cardContentHolder.setModel(currentModel);
                break;
            }

            case ItemTypeDefaultEmpty: {
                DefaultEmptyViewHolder defaultEmptyViewHolder = (DefaultEmptyViewHolder) holder;
                break;
            }

        }


    }

    @Override
    public int getItemCount() {
        return datas.size();
    }


    /**
     * Generic file tile: a thumbnail sized by file type, a short vertical name overlay, and a dark
     * download overlay whose content depends on the file's download profile.
     */
    class ViewHoler extends RecyclerView.ViewHolder {
        public TextView titleView;
        public ImageView imageView;
        /**
         * Written by onBindViewHolder and read by the three click handlers below at click time.
         */
        public int position = 0;
        public LinearLayout item_layout;
        /**
         * Key under which this row registers in a download's listener map. Every file row uses the
         * same string, so a download holds at most one row listener at a time, the one from the
         * most recent bind.
         */
        public String mDownloadTag = "ViewHoler+mDownloadTag";
        public ImageView select_tag_img;
        public TextView post_title_vertical;
        public TextView file_title_vertical_desc;

        private TextView file_download_desc_vertical;

        private ProgressBar progressBar;
        private ProgressBar progress_download;
        private View bg_black_alpha;

        /**
         * Cleared at the start of each redraw and filled only for video files; the Glide target's
         * onResourceReady shows it in place of the loaded placeholder drawable.
         */
        private Bitmap videoFistFramePic = null;

        /**
         * Key under which this row registers in a model's update map; removeUpdateMonitorEvent
         * deletes the entry under this same key.
         */
        private String mUpdatekey = "ViewHoler_" + new Date().getTime();;

        public ViewHoler(@NonNull View itemView) {
            super(itemView);

            // Load the font from assets
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Aa剑豪体.ttf");
            post_title_vertical = itemView.findViewById(R.id.post_title_vertical);
            post_title_vertical.setTypeface(typeface);

            file_title_vertical_desc = itemView.findViewById(R.id.file_title_vertical_desc);
            file_download_desc_vertical = itemView.findViewById(R.id.file_download_desc_vertical);

            item_layout = itemView.findViewById(R.id.item_layout);
            imageView = itemView.findViewById(R.id.post_image_item);
            titleView = itemView.findViewById(R.id.post_title_textview);

            progressBar = itemView.findViewById(R.id.progressBar);
            select_tag_img = itemView.findViewById(R.id.select_tag_img);
            progress_download = itemView.findViewById(R.id.progress_download);

            bg_black_alpha = itemView.findViewById(R.id.bg_black_alpha);


            // Each handler is attached once per holder and reads the adapter's listener field and
            // this holder's position when clicked, so it follows whichever model was bound most
            // recently.
            item_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickLitener != null) {
                        mOnItemClickLitener.onItemClick(v, position);
                    }
                }
            });
            item_layout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (mOnLongPressListener != null) {
                        mOnLongPressListener.onItemLongPressAction(v, position);
                    }
                    // Returning true consumes the long press, so lifting the finger afterwards
                    // does not fire the click listener.
                    return true;
                }
            });

            // Multi-select tap; it reports the same stored position as the item click.
            select_tag_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOnItemSelectedLitener != null) {
                        mOnItemSelectedLitener.onItemClick(view, position);
                    }
                }
            });


        }



        /**
         * Registers only for folder models; any other model logs and returns without touching the
         * map. Removing first keeps a single entry under this row's key. The listener redraws only
         * for cover or name updates and calls updateUIByModel directly on whatever thread the
         * model notifies from.
         */
        public void monitorUpdateEvent() {

            if (model.fileType!= TGFileBaseModel.FileTypeFolder) {
                Log.i(TAG, "monitorUpdateEvent: file isn't  need monitor.!");
                return;
            }
            removeUpdateMonitorEvent();
            model.getUpdateMap().put(mUpdatekey, new TGFileBaseModel.OnUpdateListener() {
                @Override
                public void onUpdate(int updateType, Object data) {
                    Log.i(TAG, "onUpdate: updateType=" + updateType);
                    if (updateType == TGFileBaseModel.UpdateTypeCover || updateType == TGFileBaseModel.UpdateTypeName) {
                        updateUIByModel();
                    }
                }
            });


        }

        /**
         * Acts on the currently stored model only; the null and containsKey checks make the call
         * do nothing when no entry was registered.
         */
        public void removeUpdateMonitorEvent() {
            if (model != null && model.getUpdateMap().containsKey(mUpdatekey)) {
                model.getUpdateMap().remove(mUpdatekey);
            }
        }

        /**
         * The model must be stored first, because both monitorUpdateEvent and updateUIByModel read
         * the field rather than taking a parameter.
         */
        public void setModel(TGFileBaseModel model) {
            this.model = model;
            //刷新事件监听器
            monitorUpdateEvent();

            //刷新UI
            updateUIByModel();
        }

        private TGFileBaseModel model;

        /**
         * Redraws every part of the tile from the model and resets views that an earlier bind may
         * have changed, since holders are reused. The steps run in order: background and title,
         * tile width, a switch on file type that picks a placeholder drawable, an optional file, a
         * height scale and overlays, then the Glide load, and last the download overlay.
         */
        public void updateUIByModel() {
            if (model == null) {
                Log.i(TAG, "updateCoverUIByModel: model is nil, Cancel update.!!");
                return;
            }
            // The layout's background must be a GradientDrawable for this cast; it is recolored in
            // place to the neutral tile color on each bind.
            GradientDrawable drawable = (GradientDrawable) item_layout.getBackground();
            drawable.setColor(context.getColor(R.color.TGColorBGWhiteGray));
            item_layout.setBackground(drawable);
            titleView.setGravity(Gravity.LEFT);


            String tempStr = model.fetchNameAndSuffix();
            if (tempStr != null) {
                this.titleView.setText(tempStr);

                // Posted to the view's message queue so the ellipsizing runs after the current
                // layout pass, once the title has a measured width.
                this.titleView.post(new Runnable() {
                    @Override
                    public void run() {
                        EllipsizeUtils.ellipsize(titleView, tempStr);
                    }
                });
            }

            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            RelativeLayout.LayoutParams imageparams = (RelativeLayout.LayoutParams) layoutParams;

            // Tile width is a third of what remains after four gaps: with a 1080-wide screen and
            // space 12, (1080 - 48) / 3 = 344.
            float decorationWidth = space * 4;
            float width = UIHelper.getScreenWidth(context) - decorationWidth;

            width = (width / 3) * 1.0f;

            model.fetchFile();
            // With no file, the reused overlays are hidden, the generic placeholder is loaded and
            // the method returns.
            if (model.fetchFile() == null) {
                post_title_vertical.setVisibility(View.GONE);
                file_title_vertical_desc.setVisibility(View.GONE);
                imageView.setAlpha(1.0f);
                bg_black_alpha.setVisibility(View.GONE);
                progress_download.setVisibility(View.GONE);
                file_download_desc_vertical.setVisibility(View.GONE);
                RequestOptions mRequestOptions = new RequestOptions()
                        .timeout(1000);
                Glide.with(context).load("")
                        .placeholder(R.drawable.tools_default_unknow_file)
                        .into(imageView);
                return;
            }


            //复用的隐藏操作
            post_title_vertical.setVisibility(View.GONE);
            file_title_vertical_desc.setVisibility(View.GONE);

            // The select button is hidden here on every bind, and nothing later in this method
            // shows it again.
            select_tag_img.setVisibility(View.GONE);

            // Alpha is restored because URL tiles dim the image to half, and a reused row could
            // otherwise keep that dimming.
            imageView.setAlpha(1.0f);

            // Cleared before the switch so a video frame from the previous bind cannot reappear on
            // a reused row that now holds another type.
            videoFistFramePic = null;
            File file = null;
            float scale = 1.0f;
            int placeholderID;
            // Every branch assigns placeholderID. Only the image branch sets file and scale, so
            // every other type loads its placeholder drawable into a square tile.
            switch (model.getFileType()) {
                case TGFileBaseModel.FileTypeAudio: {
                    post_title_vertical.setVisibility(View.VISIBLE);
                    post_title_vertical.setTextColor(context.getColor(R.color.white));
                    int templeNameLength = 1;
                    // The name is passed to RegexUtil.extractCharactersBy with a length of 1 and
                    // shown in white over the audio placeholder.
                    String beSettingName = RegexUtil.extractCharactersBy(model.fetchName(), templeNameLength);
                    post_title_vertical.setText(beSettingName);
                    placeholderID = R.drawable.tools_default_file_audio3;
                    break;
                }

                case TGFileBaseModel.FileTypeVideo: {
                    //1.设置默认图
                    placeholderID = R.drawable.tools_default_file_video;

                    // The first frame is fetched on the calling thread during bind and kept for
                    // onResourceReady. Because file stays null, Glide loads the video placeholder,
                    // and the frame then replaces it once that load is ready.
                    videoFistFramePic  = TGFileUtil.fetchVideoFirstFrame(model.fetchFile().getAbsolutePath());
                    break;
                }

                case TGFileBaseModel.FileTypeRar: {
                    placeholderID = R.drawable.tools_rar;
                    break;
                }

                case TGFileBaseModel.FileTypeZip: {
                    placeholderID = R.drawable.tools_zip;
                    break;
                }

                case TGFileBaseModel.FileTypeImage: {
                    file = model.fetchFile();

                    TGFileModel tgFileModel = (TGFileModel) model;
                    // Scale is height over width. For example, an image 1080 wide and 1920 high
                    // gives 1.78, so a 344-wide tile becomes 611 high; a zero dimension keeps the
                    // square 1.0. The cast assumes every image model is a TGFileModel.
                    if (tgFileModel.getHeight() != 0 && tgFileModel.getWidth() != 0) {
                        scale = (float) tgFileModel.getHeight() / tgFileModel.getWidth();
                    }

                    placeholderID = R.drawable.tools_default_unknow_file2;
                    break;
                }

                case TGFileBaseModel.FileTypeYurl: {

                    file_title_vertical_desc.setVisibility(View.VISIBLE);

                    String beSettingName = model.fetchName();

                    TGFileModel models = (TGFileModel) model;
                    // A TGFileUrl built from the model's relative path supplies the web title.
                    // When that title is non-null and non-empty it wins over the file name and is
                    // cut with a length of 8 instead of 4.
                    TGFileUrl tGFileUrl = new TGFileUrl(models.getRelativePath(), models.getBaseAdressType(), false, "");

                    String templeName = RegexUtil.extractCharactersBy(beSettingName, 4);
                    String urlTitle = tGFileUrl.getWebTitle();
                    if (urlTitle != null && !urlTitle.isEmpty()) {
                        templeName = RegexUtil.extractCharactersBy(urlTitle, 8);
                    }
                    Log.i(TAG, "updateUIByModel: text=" + templeName);
                    file_title_vertical_desc.setText(templeName);

                    // Dimmed to half here, and the loaded drawable is blurred later in
                    // onResourceReady.
                    imageView.setAlpha(0.5f);
                    placeholderID = R.drawable.file_default_url;
                    break;
                }

                case TGFileBaseModel.FileTypeYf: {
                    TGFileModel tgFileModel = (TGFileModel) model;
                    // A TGFileFunction built from the model's path supplies the tile's type code
                    // and display name. Each listed code selects its own tool drawable, and any
                    // other code falls back to the generic one.
                    TGFileFunction tgFileFunction = new TGFileFunction(tgFileModel.getRelativePath(), tgFileModel.getBaseAdressType(), false, null, 0);

                    switch (tgFileFunction.getfType()) {
                        case 4: {

                            placeholderID = R.drawable.file_default_url;
                            break;
                        }

                        case 1: {
                            //新增文件夹
                            placeholderID = R.drawable.tools_new_folder3;
                            break;
                        }

                        case 3: {
                            //导入
                            placeholderID = R.drawable.tools_import;
                            break;
                        }

                        case 5: {
                            //指导
                            placeholderID = R.drawable.tools_tutorials;
                            break;
                        }

                        case 10: {
                            placeholderID = R.drawable.tools_robot;
                            break;
                        }
                        case 11: {
                            placeholderID = R.drawable.tools_import_scan;
                            break;
                        }
                        case 40: {
                            //创建 工场
                            placeholderID = R.drawable.tools_intelligent_novel_writing;
                            break;
                        }
                        case 41: {
                            placeholderID = R.drawable.itools_pen_write;
                            break;
                        }

                        default:
                            placeholderID = R.drawable.tools_default_unknow_file2;
                            break;
                    }

                    String beSettingName = tgFileFunction.getfName();
                    // Function tiles center their title, overriding the left gravity set at the
                    // top, and replace the name-and-suffix text with the function's own name
                    // before ellipsizing it.
                    titleView.setGravity(Gravity.CENTER);
                    titleView.setText(beSettingName);
                    String finalBeSettingName = beSettingName;
                    titleView.post(new Runnable() {
                        @Override
                        public void run() {
                            EllipsizeUtils.ellipsize(titleView,  finalBeSettingName);
                        }
                    });
                    break;
                }

                // Any other type shows the name cut with a length of 4, in black, over the generic
                // file drawable.
                default: {
                    post_title_vertical.setVisibility(View.VISIBLE);
                    post_title_vertical.setTextColor(context.getColor(R.color.black));
                    int templeNameLength = 4;
                    String beSettingName = RegexUtil.extractCharactersBy(model.fetchName(), templeNameLength);
                    Log.i(TAG, "updateUIByModel: text=" + beSettingName);
                    post_title_vertical.setText(beSettingName);
                    placeholderID = R.drawable.tools_default_unknow_file2;
                    break;
                }
            }

            // Applies the type's scale to the tile width; every type except image keeps scale 1.0
            // and so stays square.
            imageparams.height = (int) (width * scale);
            imageView.setLayoutParams(imageparams);

            // Loads the chosen file when it is set and exists, otherwise the placeholder drawable.
            // Both memory and disk caches are skipped, so each bind decodes from the source again
            // and a file rewritten at the same path is never served from a cache.
            Glide.with(context)
                    .load(file != null && file.exists() ? file : placeholderID)
                    .skipMemoryCache(true)  // 跳过内存缓存
                    .diskCacheStrategy(DiskCacheStrategy.NONE)      // 不缓存到SD卡
                    .placeholder(R.drawable.tools_default_unknow_file)
                    .listener(new RequestListener<Drawable>() {
                        // Both listener callbacks return false, so Glide still passes results and
                        // failures on to the target below; this listener only logs.
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            Log.d(TAG, "网络访问失败，请检查是否开始网络或者增加http的访问许可");
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }
                    })
                    .into(new ImageViewTarget<Drawable>(imageView) {
                        @Override
                        public void onLoadStarted(Drawable placeholder) {
                            super.onLoadStarted(placeholder);
                            progressBar.setVisibility(LinearLayout.VISIBLE);
                        }

                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);
                            progressBar.setVisibility(LinearLayout.GONE);
                        }

                        @Override
                        public void onLoadCleared(Drawable placeholder) {
                            super.onLoadCleared(placeholder);
                            progressBar.setVisibility(LinearLayout.GONE);
                        }

                        // Left empty so the base ImageViewTarget never puts the loaded drawable
                        // into the view by itself. onResourceReady below decides what appears, and
                        // until then the placeholder set by the base onLoadStarted stays visible.
                        @Override
                        protected void setResource(Drawable resource) {

                        }

                        @Override
                        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                            super.onResourceReady(resource, transition);
                            // A video first frame takes precedence. URL tiles get the loaded
                            // drawable blurred into the view asynchronously, and any other tile
                            // shows the drawable as loaded. A URL tile whose result is not a
                            // BitmapDrawable sets nothing, so its placeholder stays.
                            if (videoFistFramePic != null) {
                                imageView.setImageBitmap(videoFistFramePic);
                            } else if (model.getFileType() == TGFileBaseModel.FileTypeYurl) {
                                // 在这里处理高斯模糊
                                if (resource instanceof BitmapDrawable) {
                                    Bitmap bitmap = ((BitmapDrawable) resource).getBitmap();
                                    Blurry.with(context)
                                            .radius(10) // 模糊半径，可以根据需求调整
                                            .sampling(2) // 采样因子，可以提高性能但可能降低质量
                                            .async()
                                            .from(bitmap)
                                            .into(imageView);
                                }
                            } else {
                                // 将正常的Drawable设置到ImageView
                                imageView.setImageDrawable(resource);
                            }
                            // The spinner is hidden on each way a load can end: ready, failed or
                            // cleared.
                            progressBar.setVisibility(LinearLayout.GONE);
                        }
                    });

            // Casts to TGFileModel, so every model bound to this row must be one; any other
            // subclass throws ClassCastException here.
            handleDownloadInfoUI((TGFileModel) model);

        }

        /**
         * Chooses the overlay from the file's stored download profile first. Only when that
         * profile is neither failed nor succeeded does it ask TGWebDownloadManager for the live
         * download. With no profile at all, the backdrop, progress bar and status text are hidden.
         */
        void handleDownloadInfoUI(TGFileModel tgFileModel) {
            TGFileDownloadProfile downloadProfile = tgFileModel.fetchDownloadProfile(false);
            if (downloadProfile == null) {
                bg_black_alpha.setVisibility(View.GONE);
                progress_download.setVisibility(View.GONE);
                file_download_desc_vertical.setVisibility(View.GONE);
                return;
            }


            // A stored failure shows the failed text without asking the download manager.
            if (downloadProfile.getCurrentStatus() == TGFileDownloadProfile.StatusFailture) {
                progress_download.setVisibility(View.GONE);

                bg_black_alpha.setVisibility(View.VISIBLE);
                file_download_desc_vertical.setVisibility(View.VISIBLE);
                String failed = context.getString(R.string.failed);
                file_download_desc_vertical.setText(failed);
                return;
            } else if (downloadProfile.getCurrentStatus() == TGFileDownloadProfile.StatusSuccess)  {
                //删除缓存
                bg_black_alpha.setVisibility(View.GONE);
                progress_download.setVisibility(View.GONE);
                file_download_desc_vertical.setVisibility(View.GONE);
                // The finished profile is deleted only when the context is an Activity; with any
                // other context it stays, and this branch runs again on every later bind.
                if (context != null && context instanceof Activity) {
                    downloadProfile.toDelete((Activity) context);
                }

                return;
            }


            // Looks up the running download by the profile's relative path. If the manager does
            // not know it, the row shows the failed state and registers no listener.
            TGFileDownloadProfile downloadFile = TGWebDownloadManager.share().fetchDownloadFile(downloadProfile.getRelativePath());
            if (downloadFile == null) {
                progress_download.setVisibility(View.GONE);

                bg_black_alpha.setVisibility(View.VISIBLE);
                file_download_desc_vertical.setVisibility(View.VISIBLE);

                String failed = context.getString(R.string.failed);
                file_download_desc_vertical.setText(failed);

                Log.i(TAG, "handleDownloadInfoUI: download manager not find file " + downloadProfile.getWebSugesstionName());
                return;
            } else {
                // put replaces any listener stored earlier under this tag, so rebinding does not
                // pile up listeners. A status change posts updateUIByModel to the UI thread, which
                // redraws the whole tile and comes back here with the new status. The cast needs
                // the adapter's context to be an Activity.
                downloadFile.getDownloadBlockDict().put(mDownloadTag, new TGFileDownloadProfile.OnDownloadListener() {
                    @Override
                    public void onStatusDidChange(int previousStatus, int currentStatus, String errorMsg) {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateUIByModel();
                            }
                        });
                    }
                });

            }

            int downloadStatus = downloadFile.getCurrentStatus();
            switch (downloadStatus) {
                // Waiting state: the bar is reset to zero so a reused row does not keep another
                // download's level.
                case TGFileDownloadProfile.StatusStart: {
                    progress_download.setProgress(0);
                    progress_download.setVisibility(View.VISIBLE);

                    bg_black_alpha.setVisibility(View.VISIBLE);
                    file_download_desc_vertical.setVisibility(View.VISIBLE);
                    String textStr = context.getString(R.string.waiting);

                    file_download_desc_vertical.setText(textStr);


                    break;
                }
                case TGFileDownloadProfile.StatusDownloadIng: {

                    bg_black_alpha.setVisibility(View.VISIBLE);
                    file_download_desc_vertical.setVisibility(View.VISIBLE);
                    String downloadStr = context.getString(R.string.Downloading);
                    String textStr = downloadStr + downloadFile.fetchDownloadSizeDes();
                    file_download_desc_vertical.setText(textStr);

                    progress_download.setVisibility(View.VISIBLE);
                    // The current progress is scaled by 100 and truncated, e.g. 0.375 becomes 37.
                    int percentage = (int) (downloadFile.getCurrentProgress() * 100);
                    progress_download.setProgress(percentage);

                    break;
                }
                // A live success hides the overlay but does not delete the profile; the
                // stored-profile success branch above does that on a later bind.
                case TGFileDownloadProfile.StatusSuccess: {
                    bg_black_alpha.setVisibility(View.GONE);

                    progress_download.setVisibility(View.GONE);
                    file_download_desc_vertical.setVisibility(View.GONE);

                    break;
                }
                case TGFileDownloadProfile.StatusFailture: {
                    progress_download.setVisibility(View.GONE);

                    bg_black_alpha.setVisibility(View.VISIBLE);
                    file_download_desc_vertical.setVisibility(View.VISIBLE);
                    String failed = context.getString(R.string.failed);
                    file_download_desc_vertical.setText(failed);
                }
            }
        }


    }

    /**
     * Folder tile: a square cover with a letter tag chosen from the folder's content kind, an
     * optional comic progress bar, and a music wave animation. Listeners keep it current while the
     * row is attached.
     */
    class FolderViewHoler extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView post_Folder_tag;
        public ImageView folder_tag_img;
        public ImageView imageView;
        public int position = 0;
        public LinearLayout item_layout;
        public String mDownloadTag = "ViewHoler+mDownloadTag";
        public ImageView select_tag_img;
        public TextView post_title_vertical;
        public TextView file_title_vertical_desc;

        /**
         * Shown only for the comic content kind when saved progress is above zero, and hidden
         * again at the start of each full redraw.
         */
        ProgressBar progress_comic_history;
        private ProgressBar progressBar;
        /**
         * The random UUID makes this key unique per holder. That matters because the same key also
         * indexes TGMusicManager's shared play-status map, where holders for many folders sit side
         * by side.
         */
        private String mUpdatekey = "FolderViewHoler_" + new Date().getTime() + "_" + UUID.randomUUID();;
        private Bitmap videoFistFramePic = null;

        // 音频波纹相关
        private LinearLayout music_wave_container;
        /**
         * Three wave views, each with its own loaded animation; starting and stopping always act
         * on all three together.
         */
        private View wave1, wave2, wave3;
        private Animation wave1Anim, wave2Anim, wave3Anim;

        public FolderViewHoler(@NonNull View itemView) {
            super(itemView);

            // Load the font from assets
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Aa剑豪体.ttf");
            post_Folder_tag = itemView.findViewById(R.id.post_Folder_tag);
            post_Folder_tag.setTypeface(typeface);

            folder_tag_img = itemView.findViewById(R.id.folder_tag_img);

            post_title_vertical = itemView.findViewById(R.id.post_title_vertical);
            post_title_vertical.setTypeface(typeface);
            file_title_vertical_desc = itemView.findViewById(R.id.file_title_vertical_desc);

            item_layout = itemView.findViewById(R.id.item_layout);
            imageView = itemView.findViewById(R.id.post_image_item);
            titleView = itemView.findViewById(R.id.post_title_textview);

            progressBar = itemView.findViewById(R.id.progressBar);
            progress_comic_history = itemView.findViewById(R.id.progress_comic_history);
            select_tag_img = itemView.findViewById(R.id.select_tag_img);

            // 初始化音频波纹
            music_wave_container = itemView.findViewById(R.id.music_wave_container);
            wave1 = itemView.findViewById(R.id.wave_1);
            wave2 = itemView.findViewById(R.id.wave_2);
            wave3 = itemView.findViewById(R.id.wave_3);
            wave1Anim = AnimationUtils.loadAnimation(context, R.anim.music_wave_1);
            wave2Anim = AnimationUtils.loadAnimation(context, R.anim.music_wave_2);
            wave3Anim = AnimationUtils.loadAnimation(context, R.anim.music_wave_3);
            // The row listens only while it is on screen: scrolled off or with its screen closed, it
            // leaves the window and its listeners go.
            itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View view) {
                    // The model check skips a holder that is attached before its first bind, since
                    // both calls read the model.
                    if (model != null) {
                        monitorUpdateEvent();
                        updateMusicalTag();
                    }
                }

                @Override
                public void onViewDetachedFromWindow(View view) {
                    removeUpdateMonitorEvent();
                }
            });


            item_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickLitener != null) {
                        mOnItemClickLitener.onItemClick(v, position);
                    }
                }
            });
            // Consumes the long press the same way the file row does, so no click follows it.
            item_layout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (mOnLongPressListener != null) {
                        mOnLongPressListener.onItemLongPressAction(v, position);
                    }
                    return true;
                }
            });

            select_tag_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOnItemSelectedLitener != null) {
                        mOnItemSelectedLitener.onItemClick(view, position);
                    }
                }
            });


        }

        /**
         * Only folder models get listeners. Cover, name and common-info updates are posted to the
         * UI thread through the Activity context, so the model may notify from any thread. Every
         * play status handled below re-checks the wave state, and any other status is ignored.
         */
        public void monitorUpdateEvent() {

            if (model.fileType!= TGFileBaseModel.FileTypeFolder) {
                Log.i(TAG, "monitorUpdateEvent: file isn't  need monitor.!");
                return;
            }
            removeUpdateMonitorEvent();
            model.getUpdateMap().put(mUpdatekey, new TGFileBaseModel.OnUpdateListener() {
                @Override
                public void onUpdate(int updateType, Object data) {
                    Log.i(TAG, "onUpdate: updateType=" + updateType);
                    if (updateType == TGFileBaseModel.UpdateTypeCover || updateType == TGFileBaseModel.UpdateTypeName || updateType == TGFileBaseModel.UpdateTypeCommonInfo) {
                        ((Activity)context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateUIByModel();
                            }
                        });
                    }
                }
            });

            // 监听音乐播放状态更新（文件夹内播放的文件所属文件夹）
            TGMusicManager.OnPlayStatusListener playStatusListener = new TGMusicManager.OnPlayStatusListener() {
                @Override
                public void onStatus(int status, int extra) {
                    TGMusicManager.share().getCurrentModel();
                    switch (status) {
                        case TGMusicManager.PlayStatusRelease: {
                            updateMusicalTag();
                            break;
                        }

                        case TGMusicManager.PlayStatusStart: {
                            Log.i(TAG, "onStatus: 音乐开始了");
                            updateMusicalTag();
                            break;
                        }

                        case TGMusicManager.PlayStatusPause: {
                            Log.i(TAG, "onStatus: 音乐暂停了");
                            updateMusicalTag();
                            break;
                        }

                        case TGMusicManager.PlayStatusStop: {
                            updateMusicalTag();
                            break;
                        }

                        case TGMusicManager.PlayStatusFailture: {
                            updateMusicalTag();
                            break;
                        }

                        default:
                            break;
                    }

                }
            };
            // Stored under the same key as the model listener, so removeUpdateMonitorEvent clears
            // both, and a second registration replaces the first instead of adding another.
            TGMusicManager.share().playStatusListenerMap.put(mUpdatekey, playStatusListener);


        }

        /**
         * The music listener is removed unconditionally, while the model entry is removed only
         * when a model is present and holds this key.
         */
        public void removeUpdateMonitorEvent() {
            if (model != null && model.getUpdateMap().containsKey(mUpdatekey)) {
                model.getUpdateMap().remove(mUpdatekey);
            }
            TGMusicManager.share().playStatusListenerMap.remove(mUpdatekey);
        }

        /**
         * Unregisters from the previous model before replacing it, so the old model stops
         * redrawing this reused holder. It then registers with the new model and redraws.
         */
        public void setModel(TGFileBaseModel model) {
            removeUpdateMonitorEvent();
            this.model = model;
            //刷新事件监听器
            monitorUpdateEvent();

            //刷新UI
            updateUIByModel();
        }

        private TGFileBaseModel model;

        public void updateUIByModel() {
            if (model == null) {
                Log.i(TAG, "updateCoverUIByModel: model is nil, Cancel update.!!");
                return;
            }
            // Same neutral recolor and left-gravity title reset as the file row, needing the same
            // GradientDrawable background.
            GradientDrawable drawable = (GradientDrawable) item_layout.getBackground();
            drawable.setColor(context.getColor(R.color.TGColorBGWhiteGray));
            item_layout.setBackground(drawable);
            titleView.setGravity(Gravity.LEFT);


            String tempStr = model.fetchNameAndSuffix();
            if (tempStr != null) {
                this.titleView.setText(tempStr);

                this.titleView.post(new Runnable() {
                    @Override
                    public void run() {
                        EllipsizeUtils.ellipsize(titleView, tempStr);
                    }
                });
            }

            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            RelativeLayout.LayoutParams imageparams = (RelativeLayout.LayoutParams) layoutParams;

            float decorationWidth = space * 4;
            float width = UIHelper.getScreenWidth(context) - decorationWidth;

            width = (width / 3) * 1.0f;

            model.fetchFile();
            // With no file the method returns here, before the tag, progress, select and wave
            // resets below run.
            if (model.fetchFile() == null) {
                RequestOptions mRequestOptions = new RequestOptions()
                        .timeout(1000);
                Glide.with(context).load("")
                        .placeholder(R.drawable.tools_default_unknow_file)
                        .into(imageView);
                return;
            }


            //复用的隐藏操作
            post_Folder_tag.setVisibility(View.INVISIBLE);
            folder_tag_img.setVisibility(View.INVISIBLE);

            post_title_vertical.setVisibility(View.GONE);
            file_title_vertical_desc.setVisibility(View.GONE);
            progress_comic_history.setVisibility(View.GONE);

            select_tag_img.setVisibility(View.GONE);

            imageView.setAlpha(1.0f);

            int placeholderID = R.drawable.tools_default_unknow_file2;
            File file = null;

            // Only folder models get a cover, a select button and a content tag; anything else
            // keeps the generic drawable with no file.
            if (model.getFileType() == TGFileBaseModel.FileTypeFolder) {

                //选择展示图片
                TGFolderModel folderModel = (TGFolderModel) model;
                // The cover is loaded when it exists; otherwise the blue folder drawable is used.
                File folderPicFile = folderModel.fetchCoverFile();
                file = folderPicFile;

                placeholderID = R.drawable.tools_folder_blue;
                if (isShowSelecteBtn) {
                    select_tag_img.setVisibility(View.VISIBLE);
                }

                // The numeric watchModel picks the tag letter and its color, and for one kind also
                // a substitute image and a progress bar; a code not listed leaves the tag hidden.
                TGFolderModel.WatchModeResult modelFlag = folderModel.jugementFolderContentType();

                switch (modelFlag.watchModel) {
                    case 1: {
                        // For this kind, the tag image appears only when the folder has a real
                        // cover file.
                        if (folderPicFile.exists()) {
                            folder_tag_img.setVisibility(View.VISIBLE);
                        }
                        break;
                    }

                    case 9: {
                        post_Folder_tag.setVisibility(View.VISIBLE);
                        post_Folder_tag.setText(context.getString(R.string.C));
                        post_Folder_tag.setTextColor(context.getColor(R.color.TGColorTheamMain));
                        break;
                    }

                    case 5: {
                        post_Folder_tag.setVisibility(View.VISIBLE);
                        post_Folder_tag.setText(context.getString(R.string.V));
                        post_Folder_tag.setTextColor(context.getColor(R.color.blue_400));
                        break;
                    }

                    case 2: {
                        post_Folder_tag.setVisibility(View.INVISIBLE);
                        break;
                    }

                    case 6: {
                        //音乐集合/专辑
                        post_Folder_tag.setVisibility(View.VISIBLE);
                        post_Folder_tag.setText(context.getString(R.string.A));
                        post_Folder_tag.setTextColor(context.getColor(R.color.black));
                        break;
                    }

                    case 4: {
                        //3D模型集合
                        post_Folder_tag.setVisibility(View.VISIBLE);
                        post_Folder_tag.setText(context.getString(R.string.M));
                        post_Folder_tag.setTextColor(context.getColor(R.color.purple_300));
                        break;
                    }

                    case 3: {
                        //漫画集合
                        post_Folder_tag.setVisibility(View.VISIBLE);
                        post_Folder_tag.setText(context.getString(R.string.P));
                        post_Folder_tag.setTextColor(context.getColor(R.color.yellow_100));

                        //选择展示图片
                        if (!folderPicFile.exists() && modelFlag.firstImageFile != null) {
                            file = modelFlag.firstImageFile;
                        }

                        //然后检测是否需要更新进度条
                        float progress = folderModel.getWatchProgressOfComic();
                        if (progress > 0) {
                            progress_comic_history.setVisibility(View.VISIBLE);
                            progress_comic_history.setProgress((int) (progress * 100));
                        }
                        break;
                    }

                    case 8: {
                        //作品集合
                        post_Folder_tag.setVisibility(View.VISIBLE);
                        post_Folder_tag.setText(context.getString(R.string.W));
                        post_Folder_tag.setTextColor(context.getColor(R.color.green_2));
                        break;
                    }

                    default:
                        post_Folder_tag.setVisibility(View.INVISIBLE);
                        break;
                }

            }


            // Re-checked on every full redraw so a reused holder shows waves only for the folder
            // it now holds.
            updateMusicalTag();
            // Folder tiles are always square, e.g. 344 by 344.
            imageparams.height = (int) (width * 1.0f);
            imageView.setLayoutParams(imageparams);

            Glide.with(context)
                    .load(file != null && file.exists() ? file : placeholderID)
                    .skipMemoryCache(true)  // 跳过内存缓存
                    .diskCacheStrategy(DiskCacheStrategy.NONE)      // 不缓存到SD卡
                    .placeholder(R.drawable.tools_default_unknow_file)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            Log.d(TAG, "网络访问失败，请检查是否开始网络或者增加http的访问许可");
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }
                    })
                    .into(new ImageViewTarget<Drawable>(imageView) {
                        @Override
                        public void onLoadStarted(Drawable placeholder) {
                            super.onLoadStarted(placeholder);
                            progressBar.setVisibility(LinearLayout.VISIBLE);
                        }

                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);
                            progressBar.setVisibility(LinearLayout.GONE);
                        }

                        @Override
                        public void onLoadCleared(Drawable placeholder) {
                            super.onLoadCleared(placeholder);
                            progressBar.setVisibility(LinearLayout.GONE);
                        }

                        @Override
                        protected void setResource(Drawable resource) {

                        }

                        @Override
                        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                            // Shows the loaded drawable, blurred only when the model is URL-typed
                            // and the result is a BitmapDrawable, the same rules as the file row.
                            super.onResourceReady(resource, transition);
                            if (videoFistFramePic != null) {
                                imageView.setImageBitmap(videoFistFramePic);
                            } else if (model.getFileType() == TGFileBaseModel.FileTypeYurl) {
                                // 在这里处理高斯模糊
                                if (resource instanceof BitmapDrawable) {
                                    Bitmap bitmap = ((BitmapDrawable) resource).getBitmap();
                                    Blurry.with(context)
                                            .radius(10) // 模糊半径，可以根据需求调整
                                            .sampling(2) // 采样因子，可以提高性能但可能降低质量
                                            .async()
                                            .from(bitmap)
                                            .into(imageView);
                                }
                            } else {
                                // 将正常的Drawable设置到ImageView
                                imageView.setImageDrawable(resource);
                            }
                            progressBar.setVisibility(LinearLayout.GONE);
                        }
                    });

        }

        /**
         * Example: folder path music/album becomes music/album/. A playing music/album/cd1/a.mp3
         * contains it and starts the waves, while music/albums/a.mp3 does not, because the added
         * separator keeps a sibling name from matching. Because contains is used rather than a
         * prefix test, a path holding the folder path in its middle also matches.
         */
        private void updateMusicalTag() {
            if (model == null) {
                Log.i(TAG, "updateMusicalTag: model is null.");
                return;
            }

            // 检查当前播放的音频是否属于此文件夹
            TGFileBaseModel currentModel = TGMusicManager.share().getCurrentModel();
            int status = TGMusicManager.share().currentPlayStatus;

            Log.i(TAG, "updateMusicalTag: status=" + status);

            // The waves show only while status is 2 or 3 and the playing file's relative path
            // contains this folder's path followed by a separator. A file in a nested subfolder
            // therefore also counts.
            if (currentModel != null &&
                (status >= 2 &&
                 status < 4) &&
                currentModel.getRelativePath().contains(model.getRelativePath().endsWith(File.separator) ? model.getRelativePath() : model.getRelativePath() + File.separator)) {
                // 开始波纹动画
                startMusicAnimation();
            } else {
                // 停止波纹动画
                stopMusicAnimation();
            }
        }

        /**
         * 开始音频波纹动画
         */
        private void startMusicAnimation() {
            // Calling startAnimation again restarts each wave, so every play-status update during
            // playback begins the three animations anew.
            music_wave_container.setVisibility(View.VISIBLE);
            wave1.startAnimation(wave1Anim);
            wave2.startAnimation(wave2Anim);
            wave3.startAnimation(wave3Anim);
        }

        /**
         * 停止音频波纹动画
         */
        private void stopMusicAnimation() {
            // Hides the container and clears all three animations so none keeps running while no
            // waves are shown.
            music_wave_container.setVisibility(View.GONE);
            wave1.clearAnimation();
            wave2.clearAnimation();
            wave3.clearAnimation();
        }


    }

    /**
     * Card tile: its background color and title come from the card's profile file, and its cover
     * is shown only blurred, at 1.25 times the tile width in height.
     */
    class CardViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout item_layout;
        public ImageView post_image_item;
        public ImageView select_tag_img;
        public TextView post_title_vertical;
        private ProgressBar progressBar;

        public int position = 0;
        /**
         * Key under which this row registers in a model's update map, removed again under the same
         * key.
         */
        private String mUpdatekey = "CardViewHolder_" + new Date().getTime();;

        public CardViewHolder(@NonNull View itemView) {
            super(itemView);

            item_layout = itemView.findViewById(R.id.item_layout);

            // Load the font from assets
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Aa剑豪体.ttf");
            post_image_item = itemView.findViewById(R.id.post_image_item);
            progressBar = itemView.findViewById(R.id.progressBar);
            post_title_vertical = itemView.findViewById(R.id.post_title_vertical);
            post_title_vertical.setTypeface(typeface);

            select_tag_img = itemView.findViewById(R.id.select_tag_img);

            item_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickLitener != null) {
                        mOnItemClickLitener.onItemClick(v, position);
                    }
                }
            });
            item_layout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (mOnLongPressListener != null) {
                        mOnLongPressListener.onItemLongPressAction(v, position);
                    }
                    return true;
                }
            });

            select_tag_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOnItemSelectedLitener != null) {
                        mOnItemSelectedLitener.onItemClick(view, position);
                    }
                }
            });

        }

        /**
         * The model is stored before monitorUpdateEvent and updateUIByModel, because both read the
         * field.
         */
        public void setModel(TGFileBaseModel model) {
            this.model = model;
            //刷新事件监听器
            monitorUpdateEvent();

            //刷新UI
            updateUIByModel();
        }

        private TGFileBaseModel model;

        /**
         * Same folder-only rule as the file row: any other model returns before a listener is
         * added.
         */
        public void monitorUpdateEvent() {

            if (model.fileType!= TGFileBaseModel.FileTypeFolder) {
                Log.i(TAG, "monitorUpdateEvent: file isn't  need monitor.!");
                return;
            }
            removeUpdateMonitorEvent();
            model.getUpdateMap().put(mUpdatekey, new TGFileBaseModel.OnUpdateListener() {
                @Override
                public void onUpdate(int updateType, Object data) {
                    Log.i(TAG, "onUpdate: updateType=" + updateType);
                    if (updateType == TGFileBaseModel.UpdateTypeCover || updateType == TGFileBaseModel.UpdateTypeName) {
                        updateUIByModel();
                    }
                }
            });


        }

        public void removeUpdateMonitorEvent() {
            if (model != null && model.getUpdateMap().containsKey(mUpdatekey)) {
                model.getUpdateMap().remove(mUpdatekey);
            }
        }

        /**
         * Sizes the tile, applies the card profile's color and title, then loads the cover and
         * blurs it. It stops early when there is no file, no profile or no cover.
         */
        public void updateUIByModel() {
            if (model == null) {
                Log.i(TAG, "updateCoverUIByModel: model is nil, Cancel update.!!");
                return;
            }

            ViewGroup.LayoutParams layoutParams = post_image_item.getLayoutParams();
            RelativeLayout.LayoutParams imageparams = (RelativeLayout.LayoutParams) layoutParams;

            float decorationWidth = space * 4;
            float width = UIHelper.getScreenWidth(context) - decorationWidth;

            width = (width / 3) * 1.0f;

            // With no file only the placeholder request is made, and the returns before sizing
            // leave height and overlays as they were.
            if (model.fetchFile() == null) {
                RequestOptions mRequestOptions = new RequestOptions()
                        .timeout(1000);
                Glide.with(context).load("")
                        .placeholder(R.drawable.tools_default_unknow_file)
                        .into(post_image_item);
                return;
            }


            //复用的隐藏操作
            post_title_vertical.setVisibility(View.GONE);
            select_tag_img.setVisibility(View.GONE);
            post_image_item.setAlpha(1.0f);

            // The layout's background must be a GradientDrawable; it is recolored in place and
            // then set back on the layout.
            GradientDrawable drawable = (GradientDrawable) item_layout.getBackground();
            File file;
            switch (model.getFileType()) {
                case TGFileBaseModel.FileTypeYc: {
                    //card data
                    TGFileCard tgFileCard = new TGFileCard(model.getRelativePath(), model.getBaseAdressType(), false, "");
                    // Without a profile the method returns before the tile is sized or any image
                    // is loaded.
                    TGFileCardProfile cardProfile = tgFileCard.fetchCardProfileFile();
                    if (cardProfile == null) {
                        Log.i(TAG, "updateUIByModel: not find  profile of card.");
                        return;
                    }
                    file = tgFileCard.fetchCardCoverFile();
                    String bgHexColor = cardProfile.getBgHexColorOfText();
                    // A color without '#' gets it prefixed, e.g. ffcc00 becomes #ffcc00, before
                    // Color.parseColor, which throws IllegalArgumentException for text it cannot
                    // parse. Null or empty falls back to #cccccc.
                    if (bgHexColor != null && !bgHexColor.isEmpty()) {
                        if (!bgHexColor.contains("#")) {
                            bgHexColor = "#" + bgHexColor;
                        }
                        drawable.setColor(Color.parseColor(bgHexColor));
                    } else {
                        drawable.setColor(Color.parseColor("#cccccc"));
                    }

                    item_layout.setBackground(drawable);


                    post_title_vertical.setVisibility(View.VISIBLE);
                    post_title_vertical.setTextColor(context.getColor(R.color.black));
                    String beSettingName = model.fetchName();
                    Log.i(TAG, "updateUIByModel: text=" + beSettingName);
                    post_title_vertical.setText(beSettingName);

                    break;
                }

                default:
                    file = null;
                    break;
            }

            // Card tiles are 1.25 times as tall as wide, e.g. 344 wide gives 430 high.
            imageparams.height = (int) (width * 1.25f);
            post_image_item.setLayoutParams(imageparams);

            // A missing cover hides the image but keeps its space, and no Glide request is made.
            if (file == null) {
                post_image_item.setVisibility(View.INVISIBLE);
                return;
            } else {
                post_image_item.setVisibility(View.VISIBLE);
            }

            // Unlike the other rows, the file goes to Glide without an exists check, so a missing
            // cover file ends in the load-failed callbacks and the placeholder stays.
            Glide.with(context)
                    .load(file)
                    .skipMemoryCache(true)  // 跳过内存缓存
                    .diskCacheStrategy(DiskCacheStrategy.NONE)      // 不缓存到SD卡
                    .placeholder(R.drawable.tools_default_unknow_file)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            Log.d(TAG, "网络访问失败，请检查是否开始网络或者增加http的访问许可");
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }
                    })
                    .into(new ImageViewTarget<Drawable>(post_image_item) {
                        @Override
                        public void onLoadStarted(Drawable placeholder) {
                            super.onLoadStarted(placeholder);
                            progressBar.setVisibility(LinearLayout.VISIBLE);
                        }

                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);
                            progressBar.setVisibility(LinearLayout.GONE);
                        }

                        @Override
                        public void onLoadCleared(Drawable placeholder) {
                            super.onLoadCleared(placeholder);
                            progressBar.setVisibility(LinearLayout.GONE);
                        }

                        @Override
                        protected void setResource(Drawable resource) {

                        }

                        @Override
                        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                            super.onResourceReady(resource, transition);

                            // 在这里处理高斯模糊
                            if (resource instanceof BitmapDrawable) {
                                Bitmap bitmap = ((BitmapDrawable) resource).getBitmap();
                                Blurry.with(context)
                                        .radius(10) // 模糊半径，可以根据需求调整
                                        .sampling(2) // 采样因子，可以提高性能但可能降低质量
                                        .async()
                                        .from(bitmap)
                                        .into(post_image_item);
                            }

                            progressBar.setVisibility(LinearLayout.GONE);
                        }
                    });

        }
    }

    /**
     * Empty-state row: its title and hint are set once when the holder is created. setModel only
     * stores the model, and onBindViewHolder never calls it.
     */
    class DefaultEmptyViewHolder extends RecyclerView.ViewHolder {

        private TGBaseModel model;
        TextView empty_title_textview;
        TextView empty_describ_textview;
        ImageView empty_imageview;

        public DefaultEmptyViewHolder(@NonNull View itemView) {
            super(itemView);
            empty_imageview = itemView.findViewById(R.id.empty_imageview);
            empty_describ_textview = itemView.findViewById(R.id.empty_describ_textview);
            empty_title_textview = itemView.findViewById(R.id.empty_title_textview);
            empty_title_textview.setText(context.getString(R.string.there_are_currently_no_file));
            empty_describ_textview.setText(context.getString(R.string.tip_Long_press_the_file));
        }


        public void setModel(TGBaseModel cardModel) {
            model = cardModel;

        }
    }
}
