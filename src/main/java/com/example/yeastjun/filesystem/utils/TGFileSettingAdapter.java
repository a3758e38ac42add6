/*
 * Builds the rows of a file settings screen from TGFileSettingItem entries and picks a layout by
 * item type: 1 gives a cover image row, 71 a personalized row with a description, and every other
 * type a common row with an optional icon, value text and switch. Because holders are recycled
 * among items of the same layout, each setModel first resets its views and then fills them from
 * the item's TGFileBaseModel. Row taps and switch toggles go to one OnItemClickLitener, which
 * receives the tapped view and the bound item, so the caller can tell a switch change from a row
 * tap. The isNeedCallBackSwitch flag keeps switch states set during binding from reaching that
 * listener.
 */
package com.example.yeastjun.filesystem.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.example.yeastjun.R;
import com.example.yeastjun.utils.file.TGFileBaseModel;
import com.example.yeastjun.utils.file.TGFileCard;
import com.example.yeastjun.utils.file.TGFileCardProfile;
import com.example.yeastjun.utils.file.TGFileFunction;
import com.example.yeastjun.utils.file.TGFileModel;
import com.example.yeastjun.utils.file.TGFolderModel;
import com.example.yeastjun.utils.view.CircleImgView.TGNiceImageView;

import java.io.File;
import java.util.List;

/*
* Function: 文件设置 界面详细数据列表 Adapter
* */
public class TGFileSettingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "TGFileSettingAdapter- ";
    /**
     * All three holders share this one listener. It may be null, so each callback checks it at
     * event time.
     */
    private OnItemClickLitener mOnItemClickLitener;
    /**
     * The caller's list is stored by reference, so changes show only after the adapter is
     * notified.
     */
    private List<TGFileSettingItem> datas;
    private Context context;

    public TGFileSettingAdapter(List<TGFileSettingItem> data, Context context) {
        this.datas = data;
        this.context = context;
    }

    @Override
    public int getItemViewType(int position) {
        // The item's type picks the layout, so it must agree with the cases in onCreateViewHolder
        // and onBindViewHolder.
        return datas.get(position).getType();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        // Type 1 gets the cover layout, type 71 the personalized layout, and every other type the
        // common layout, including types that TextViewHolder.setModel has no case for.
        switch (viewType) {
            case 1: {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_file_setting_cover, parent, false);
                return new CoverViewHolder(view);
            }
            case 71: {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_file_setting_personalized_des, parent, false);
                return new PersonalizedViewHolder(view);
            }
            default: {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_file_setting_common, parent, false);
                return new TextViewHolder(view);
            }
        }
    }

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        TGFileSettingItem fileSettingItem = datas.get(position);
        // These cases mirror onCreateViewHolder, so each cast matches the holder made for that
        // type. For example, a type 71 item always arrives with a PersonalizedViewHolder.
        switch (fileSettingItem.getType()) {
            case 1: {
                CoverViewHolder coverViewHolder = (CoverViewHolder) holder;
                // The position is stored on the holder, but the listeners in this adapter report
                // the bound item, not the position.
                coverViewHolder.position = position;
                coverViewHolder.setModel(fileSettingItem);
            }
            break;
            case 71: {
                PersonalizedViewHolder personalizedViewHolder = (PersonalizedViewHolder) holder;
                personalizedViewHolder.position = position;
                personalizedViewHolder.setModel(fileSettingItem);
            }
            break;
            default: {
                TextViewHolder textViewHolder = (TextViewHolder) holder;
                textViewHolder.position = position;
                textViewHolder.setModel(fileSettingItem);
            }
            break;
        }

    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    /*
     * 定义接口
     * */
    public interface OnItemClickLitener {
        /**
         * The view is the row layout, the cover image or the switch, depending on where the event
         * started. The item is the TGFileSettingItem bound to that holder.
         */
        void onItemClick(View view, TGFileSettingItem item);
    }

    /**
     * Holder for the common layout, used for every type except 1 and 71. A switch row and a plain
     * row can reuse the same holder.
     */
    class TextViewHolder extends RecyclerView.ViewHolder {
        public Integer position = 0;
        public LinearLayout puser_bg_text_layout;
        public ImageView puser_right_arrow;
        public TextView puser_title_textview;
        public TextView puser_titlevalue_textview;
        ImageView catalog_img;
        Switch switch_password;
        /**
         * While this is false, onCheckedChanged only restyles the switch and skips the listener.
         * Binding code clears it around each setChecked call.
         */
        boolean isNeedCallBackSwitch = true;
        /**
         * The last bound item. The click and switch listeners read it when the event happens.
         */
        private TGFileSettingItem model;

        public TextViewHolder(@NonNull View itemView) {
            super(itemView);
            puser_bg_text_layout = itemView.findViewById(R.id.puser_bg_text_layout);
            puser_right_arrow = itemView.findViewById(R.id.puser_right_arrow);
            puser_title_textview = itemView.findViewById(R.id.puser_title_textview);
            puser_titlevalue_textview = itemView.findViewById(R.id.puser_titlevalue_textview);
            catalog_img = itemView.findViewById(R.id.catalog_img);
            switch_password = itemView.findViewById(R.id.switch_password);
            puser_bg_text_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Type 7 rows report changes only through their switch, so tapping the row
                    // itself is ignored. Other switch rows, such as 20, 30, 61 and 63, still
                    // report row taps.
                    if ((mOnItemClickLitener != null) && (model.getType() != 7)) {
                        mOnItemClickLitener.onItemClick(view, model);
                    }
                }
            });

            // The starting state is set with the flag cleared, so building the holder never
            // reports a change.
            isNeedCallBackSwitch = false;
            switch_password.setChecked(false);
            isNeedCallBackSwitch = true;
            // The style is chosen here to match the unchecked state, because no change event has
            // run yet to set it.
            switch_password.setSwitchTextAppearance(context, R.style.s_false);
            switch_password.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean switchFLag) {

                    // The text style follows the new state both for user toggles and for
                    // setChecked calls made during binding.
                    if (switchFLag) {
                        switch_password.setSwitchTextAppearance(context, R.style.s_true);
                    } else {
                        switch_password.setSwitchTextAppearance(context, R.style.s_false);
                    }
                    // User toggles happen while the flag is true, so they reach the listener.
                    // Binding changes are made with the flag false, so they do not.
                    if ((mOnItemClickLitener != null) && isNeedCallBackSwitch) {
                        mOnItemClickLitener.onItemClick(switch_password, model);
                    }
                }
            });
        }

        /**
         * This reapplies the style from the current checked state. It is needed after setChecked,
         * because setChecked with an unchanged value fires no change event, and the style would
         * otherwise stay as the previous item left it.
         */
        public void updateSwitchUI() {
            if (switch_password.isChecked()) {
                switch_password.setSwitchTextAppearance(context, R.style.s_true);
            } else {
                switch_password.setSwitchTextAppearance(context, R.style.s_false);
            }
        }

        public void setModel(TGFileSettingItem model) {
            this.model = model;
            TGFileBaseModel tgFileBaseModel = model.getModel();
            // This reset hides the icon, switch and value text, unchecks the switch without a
            // callback, shows the arrow and makes the title black. Each case then turns on only
            // what it needs, so a recycled row does not keep an earlier type's icon or switch.
            catalog_img.setVisibility(View.GONE);
            switch_password.setVisibility(View.GONE);
            isNeedCallBackSwitch = false;
            switch_password.setChecked(false);
            isNeedCallBackSwitch = true;
            updateSwitchUI();
            puser_titlevalue_textview.setVisibility(View.GONE);
            puser_right_arrow.setVisibility(View.VISIBLE);
            puser_title_textview.setTextColor(context.getColor(R.color.black));
            // Types with no case here keep only the reset state, and their title text stays
            // whatever the holder last showed.
            switch (model.getType()) {
                case 2: {
                    puser_title_textview.setText(R.string.Watch_mode);
                    // The cast requires that type 2 items wrap a TGFolderModel. The returned value
                    // is a string resource id, which setText resolves.
                    int nameStrId = ((TGFolderModel) tgFileBaseModel).fetchWatchModelName();
                    puser_titlevalue_textview.setText(nameStrId);
                    puser_titlevalue_textview.setVisibility(View.VISIBLE);
                }
                break;
                case 3: {
                    puser_title_textview.setText(R.string.Rename);
                    catalog_img.setImageResource(R.drawable.tools_set_rename);
                    catalog_img.setVisibility(View.VISIBLE);
                }
                break;
                case 4: {
                    puser_title_textview.setText(R.string.Move);
                    catalog_img.setImageResource(R.drawable.tools_set_move);
                    catalog_img.setVisibility(View.VISIBLE);
                }
                break;
                case 5: {
                    puser_title_textview.setText(R.string.Clean_cache);
                    catalog_img.setImageResource(R.drawable.tools_clean_cache);
                    catalog_img.setVisibility(View.VISIBLE);
                }
                break;
                case 6: {
                    puser_title_textview.setText(R.string.Delete);
                    catalog_img.setImageResource(R.drawable.tools_set_delete);
                    catalog_img.setVisibility(View.VISIBLE);
                }
                break;
                case 7: {
                    puser_title_textview.setText(R.string.Password_protection);
                    switch_password.setVisibility(View.VISIBLE);
                    // INVISIBLE hides the arrow but keeps the space it takes in the layout, which
                    // GONE would give up.
                    puser_right_arrow.setVisibility(View.INVISIBLE);
                    // The state is read only for file type 50, which is what makes the
                    // TGFolderModel cast valid. Other models leave the switch off.
                    if (tgFileBaseModel.getFileType() == TGFileBaseModel.FileTypeFolder) {
                        TGFolderModel tgFolderModel = (TGFolderModel) tgFileBaseModel;
                        isNeedCallBackSwitch = false;
                        switch_password.setChecked(tgFolderModel.getNeedGesturePassword());
                        isNeedCallBackSwitch = true;
                        updateSwitchUI();
                    }
                }
                break;
                case 8: {
                    puser_title_textview.setText(R.string.Release_to_store);
                }
                break;
                case 0: {
                    puser_title_textview.setText(R.string.Sort_by);
                    int nameStrId = ((TGFolderModel) tgFileBaseModel).fetchSortMethodName();
                    puser_titlevalue_textview.setText(nameStrId);
                    puser_titlevalue_textview.setVisibility(View.VISIBLE);
                }
                break;
                case 20: {
                    puser_title_textview.setText(R.string.allowExport);
                    switch_password.setVisibility(View.VISIBLE);
                    puser_right_arrow.setVisibility(View.INVISIBLE);
                    // The allow-export flag is read only from folder models. For other file types
                    // the switch stays unchecked from the reset above.
                    if (tgFileBaseModel.getFileType() == TGFileBaseModel.FileTypeFolder) {
                        TGFolderModel tgFolderModel = (TGFolderModel) tgFileBaseModel;
                        isNeedCallBackSwitch = false;
                        switch_password.setChecked(tgFolderModel.getAllowExport());
                        isNeedCallBackSwitch = true;
                        updateSwitchUI();
                    }
                }
                break;
                case 21: {
                    puser_title_textview.setText(R.string.export);
                }
                break;
                case 22: {
                    puser_title_textview.setText(R.string.package_file);
                }
                break;
                case 30: {
                    puser_title_textview.setText(R.string.Music_Spectrum_Visualization);
                    switch_password.setVisibility(View.VISIBLE);
                    puser_right_arrow.setVisibility(View.INVISIBLE);
                    // Only audio file models supply the spectrum flag. For any other file type the
                    // switch stays unchecked.
                    if (tgFileBaseModel.getFileType() == TGFileBaseModel.FileTypeAudio) {
                        TGFileModel tgFileModel = (TGFileModel) tgFileBaseModel;
                        isNeedCallBackSwitch = false;
                        switch_password.setChecked(tgFileModel.fetchIshowSpectrum());
                        isNeedCallBackSwitch = true;
                        updateSwitchUI();
                    }
                }
                break;
                case 40: {
                    puser_title_textview.setText(R.string.Edit_file);
                    catalog_img.setImageResource(R.drawable.tools_muti_selected);
                    catalog_img.setVisibility(View.VISIBLE);
                }
                break;
                case 41: {
                    puser_title_textview.setText(R.string.editor_link);
                    catalog_img.setImageResource(R.drawable.tools_card_editor);
                    catalog_img.setVisibility(View.VISIBLE);
                }
                break;
                case 42: {
                    puser_title_textview.setText(R.string.Browser_Open);
                    catalog_img.setImageResource(R.drawable.tools_broswer);
                    catalog_img.setVisibility(View.VISIBLE);
                }
                break;
                case 50: {
                    puser_title_textview.setText(R.string.Synopsis);
                    catalog_img.setImageResource(R.drawable.file_audio_bg_story);
                    catalog_img.setVisibility(View.VISIBLE);
                }
                break;
                case 60: {
                    puser_title_textview.setText(R.string.ai_type);
                    // The AI mode name is looked up through a TGFileFunction built from the
                    // model's relative path and base address type, and shown as value text.
                    TGFileFunction tgFileFunction = new TGFileFunction(tgFileBaseModel.getRelativePath(), tgFileBaseModel.getBaseAdressType(), false, null, 0);
                    String modelName = tgFileFunction.fetchAiModeTypeName(context);
                    puser_titlevalue_textview.setText(modelName);
                    puser_titlevalue_textview.setVisibility(View.VISIBLE);
                }
                break;
                case 61: {
                    /*
                     * 自动生成摘要
                     * */
                    puser_title_textview.setText(R.string.Automatic_Summary);
                    switch_password.setVisibility(View.VISIBLE);
                    puser_right_arrow.setVisibility(View.INVISIBLE);
                    // With no card profile the switch stays off.
                    TGFileCardProfile tgFileCardProfile = tgFileBaseModel.fetchCardProfileNoSafe();
                    if (tgFileCardProfile != null) {
                        isNeedCallBackSwitch = false;
                        switch_password.setChecked(tgFileCardProfile.getAutoSummarize());
                        isNeedCallBackSwitch = true;
                        updateSwitchUI();
                    }
                }
                break;
                case 62: {
                    /*
                     * 摘要 内容
                     * */
                    TGFileCard tgFileCard = new TGFileCard(tgFileBaseModel.getRelativePath(), tgFileBaseModel.getBaseAdressType(), false, "");
                    // The profile is read before checking whether the card exists, and it may be
                    // null.
                    TGFileCardProfile tgFileCardProfile = tgFileCard.fetchCardProfileFile();
                    int wordCount = 0;
                    // The word count is the character length of the raw card string. For example,
                    // a raw string "abcde" gives 5, and a card that does not exist gives 0.
                    if (tgFileCard.jugmentIsExist()) {
                        String rawStr = tgFileCard.fetchCardRawStr();
                        wordCount += rawStr.length();
                    }

                    // The summary stays "" when there is no profile, so the label is still shown
                    // with no text after it.
                    String summarizeStr = "";
                    if (tgFileCardProfile != null) {
                        summarizeStr = tgFileCardProfile.getSummarize();
                    }

                    // The title holds two lines: the summary label followed by the summary, then
                    // the words label followed by the count. For a summary "Hi" and a count of 5,
                    // the result is the Summarize text, "Hi", a space and a newline, then the
                    // Words text and "5".
                    String showStr = context.getString(R.string.Summarize) + summarizeStr + " \n" + context.getString(R.string.Words) + wordCount;
                    puser_title_textview.setText(showStr);
                    // Gray marks this as information only. The reset at the next bind sets the
                    // color back to black.
                    puser_title_textview.setTextColor(context.getColor(R.color.TGColorTextGraySystem));

                    // The icon and arrow are hidden, but a tap still reaches the listener, because
                    // the row-tap check excludes only type 7.
                    catalog_img.setVisibility(View.INVISIBLE);
                    puser_right_arrow.setVisibility(View.INVISIBLE);
                }
                break;
                case 63: {
                    puser_title_textview.setText(R.string.is_connect_outline);
                    switch_password.setVisibility(View.VISIBLE);
                    puser_right_arrow.setVisibility(View.INVISIBLE);
                    TGFileFunction tgFileFunction = new TGFileFunction(tgFileBaseModel.getRelativePath(), tgFileBaseModel.getBaseAdressType(), false, null, 0);
                    // If the function file does not exist, the switch stays unchecked from the
                    // reset.
                    if (tgFileFunction.jugmentIsExist()) {
                        isNeedCallBackSwitch = false;
                        int novelOutlineConnectStatus = tgFileFunction.getfNovelOutlineConnectStatus();
                        // A status of 0 shows the switch as on, and any other value shows it as
                        // off. For example, 1 leaves it unchecked.
                        boolean isOn = (novelOutlineConnectStatus == 0) ? true : false;
                        switch_password.setChecked(isOn);
                        isNeedCallBackSwitch = true;
                        updateSwitchUI();
                    }

                }
                break;
                case 70: {
                    /*
                     * 小说 分类 设置
                     * */
                    puser_title_textview.setText(R.string.novel_type);
                    // The novel category name comes from the same kind of TGFileFunction lookup as
                    // the AI mode row.
                    TGFileFunction tgFileFunction = new TGFileFunction(tgFileBaseModel.getRelativePath(), tgFileBaseModel.getBaseAdressType(), false, null, 0);
                    String modelName = tgFileFunction.fetchNovelTypeName(context);
                    puser_titlevalue_textview.setText(modelName);
                    puser_titlevalue_textview.setVisibility(View.VISIBLE);
                }
                break;
                case 80: {
                    puser_title_textview.setText(R.string.Edit_file);
                    catalog_img.setImageResource(R.drawable.tools_card_editor);
                    catalog_img.setVisibility(View.VISIBLE);
                }
                break;
                case 99: {
                    // The description text comes from the model itself and is shown gray, with no
                    // icon or arrow.
                    String desTextStr = tgFileBaseModel.fetchDescripText(context);
                    puser_title_textview.setText(desTextStr);
                    puser_title_textview.setTextColor(context.getColor(R.color.TGColorTextGraySystem));

                    catalog_img.setVisibility(View.INVISIBLE);
                    puser_right_arrow.setVisibility(View.INVISIBLE);
                }
                break;
            }
        }
    }

    /**
     * Holder for the type 1 cover row. A tap on the image reports the bound item.
     */
    class CoverViewHolder extends RecyclerView.ViewHolder {
        public Integer position = 0;
        public TGNiceImageView puser_headbgimg;
        private TGFileSettingItem model;

        public CoverViewHolder(@NonNull View itemView) {
            super(itemView);
            puser_headbgimg = itemView.findViewById(R.id.puser_headbgimg);
            puser_headbgimg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOnItemClickLitener != null) {
                        // The outer-instance qualifier reads the holder's field, which is the last
                        // item bound, at tap time.
                        mOnItemClickLitener.onItemClick(view, CoverViewHolder.this.model);
                    }
                }
            });
        }

        public void setModel(TGFileSettingItem model) {
            this.model = model;
            // For a null item the stored model becomes null and the image is left as it was, so a
            // later tap passes null to the listener.
            if (model == null) {
                Log.d(TAG, "setModel: model is nil.!!");
                return;
            }
            TGFileBaseModel tgFileBaseModel = model.getModel();
            // Only folder models load a cover. Other file types, and folders with a missing or
            // null cover file, keep whatever image the view already shows.
            if (tgFileBaseModel.getFileType() == TGFileBaseModel.FileTypeFolder) {
                TGFolderModel tgFolderModel = (TGFolderModel) tgFileBaseModel;
                File coverFile = tgFolderModel.fetchCoverFile();
                if ((coverFile != null) && coverFile.exists()) {
                    RequestOptions options = new RequestOptions();
                    // The Glide request is given a 1000 ms timeout.
                    options.timeout(1000);
                    // Both memory and disk caching are skipped, so every bind decodes the cover
                    // file again. A replaced cover then shows without an old cached copy, and the
                    // folder drawable is shown while loading.
                    Glide.with(context).load(coverFile).apply(options)
                            .skipMemoryCache(true)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)//禁用磁盘缓存
                            .placeholder(R.drawable.tools_folder_blue)
                            .into(puser_headbgimg);
                }
            }
        }
    }

    /**
     * Holder for type 71 rows. It shows a title chosen by the function file's type, plus that
     * file's extra setting text as a description.
     */
    class PersonalizedViewHolder extends RecyclerView.ViewHolder {
        public Integer position = 0;
        public LinearLayout puser_bg_text_layout;
        public ImageView puser_right_arrow;
        public TextView puser_title_textview;
        public TextView puser_titlevalue_textview;
        TextView des_text;

        private TGFileSettingItem model;

        public PersonalizedViewHolder(@NonNull View itemView) {
            super(itemView);
            puser_bg_text_layout = itemView.findViewById(R.id.puser_bg_text_layout);
            puser_right_arrow = itemView.findViewById(R.id.puser_right_arrow);
            puser_title_textview = itemView.findViewById(R.id.puser_title_textview);
            puser_titlevalue_textview = itemView.findViewById(R.id.puser_titlevalue_textview);
            des_text = itemView.findViewById(R.id.des_text);
            puser_bg_text_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener receives this holder's bound item, just as in the common rows.
                    if ((mOnItemClickLitener != null) && (model.getType() != 7)) {
                        mOnItemClickLitener.onItemClick(view, model);
                    }
                }
            });
        }

        public void setModel(TGFileSettingItem model) {
            this.model = model;
            TGFileBaseModel tgFileBaseModel = model.getModel();
            // The value text and title color are reset on each bind so that a recycled holder
            // starts from the same state.
            puser_titlevalue_textview.setVisibility(View.GONE);
            puser_right_arrow.setVisibility(View.VISIBLE);
            puser_title_textview.setTextColor(context.getColor(R.color.black));
            switch (model.getType()) {
                case 71: {
                    TGFileFunction tgFileFunction = new TGFileFunction(tgFileBaseModel.getRelativePath(), tgFileBaseModel.getBaseAdressType(), false, null, 0);
                    int fType = tgFileFunction.getfType();
                    // Only fType 41 and 40 set a title. Any other value leaves the title text as
                    // the holder last showed it.
                    switch (fType) {
                        case 41:{
                            puser_title_textview.setText(R.string.Personalized_pen_design);
                        }
                            break;
                        case 40:
                        {
                            /*灵感*/
                            puser_title_textview.setText(R.string.Personalized_Inspiration);
                        }
                            break;
                    }
                    puser_titlevalue_textview.setText("");
                    // The value text is cleared and made INVISIBLE, so its space stays in the row
                    // while nothing is shown.
                    puser_titlevalue_textview.setVisibility(View.INVISIBLE);
                    String desText = tgFileFunction.getfOtherSetting();
                    // A null or empty setting string is shown as "", so a recycled row never keeps
                    // an earlier item's description.
                    if (!TextUtils.isEmpty(desText)) {
                        des_text.setText(desText);
                    } else {
                        des_text.setText("");
                    }

                }
                break;
            }
        }
    }
}
