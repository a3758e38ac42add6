/*
 * Turns an ordered list of strings into tool rows where each string's index, not its content,
 * picks the row kind and icon. getItemViewType returns the position itself, so index 0 gets the
 * ItemTypeWifi switch layout and every other index gets the common icon-and-label layout.
 * onBindViewHolder stores the position in the holder before calling setModel, which switches on
 * that stored position to choose the drawable. Row taps and wifi switch toggles both report
 * through the one OnItemClickLitener with the bound position, so the caller tells them apart by
 * the same index order.
 */
package com.example.yeastjun.filesystem.utils;

import android.content.Context;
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

import com.example.yeastjun.R;
import com.example.yeastjun.utils.localserver.CoreService;

import java.util.List;

public class TGFileTransferAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used by WifiViewHolder for the switch text styles and the string resource shown with the
     * address.
     */
    private Context context;
    /**
     * Read by index: the order of entries fixes which layout and icon each gets, and the list size
     * sets the row count.
     */
    private List<String> datas;
    private OnItemClickLitener mOnItemClickLitener;

    /**
     * These constants are list positions, not values stored in the data; position 3, for instance,
     * always renders with the ItemTypeImportLink icon.
     */
    public static final int ItemTypeWifi = 0;
    public static final int ItemTypeAlbum = 1;
    public static final int ItemTypeFileApp = 2;
    public static final int ItemTypeImportLink = 3;
    public static final int ItemTypeQQ = 4;
    public static final int ItemTypeRobot = 5;
    public static final int ItemTypeWritingAssistant = 6;
    public static final int ItemTypeScan = 7;


    public TGFileTransferAdapter(List<String> datas, Context context) {
        this.context = context;
        this.datas = datas;
    }

    public interface OnItemClickLitener {
        void onItemClick(View view, int position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // viewType equals the position, so only position 0 gets the wifi layout; because each
        // position is its own view type, a holder is only recycled for the position it was built
        // for.
        switch (viewType) {
            case ItemTypeWifi: {
                View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_tansfer_wifi, viewGroup, false);
                return new WifiViewHolder(view);
            }
            default: {
                final View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_tansfer_common, viewGroup, false);
                return new ViewHolder(view);
            }
        }
    }

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Read for every position, including 0, though the wifi row never displays it.
        String currentModel = datas.get(position);
        switch (position) {
            case ItemTypeAlbum:
                ViewHolder viewHolder = (ViewHolder) holder;
                // position must be set before setModel, which unboxes it in its switch; a null
                // Integer there would throw.
                viewHolder.position = position;
                viewHolder.setModel(currentModel);
                break;
            case ItemTypeFileApp:
                ViewHolder viewHolder1 = (ViewHolder) holder;
                viewHolder1.position = position;
                viewHolder1.setModel(currentModel);
                break;
            case ItemTypeQQ:
                ViewHolder viewHolder2 = (ViewHolder) holder;
                viewHolder2.position = position;
                viewHolder2.setModel(currentModel);
                break;
            case ItemTypeRobot:
                ViewHolder viewHolder3 = (ViewHolder) holder;
                viewHolder3.position = position;
                viewHolder3.setModel(currentModel);
                break;
            case ItemTypeWifi:
                WifiViewHolder wifiViewHolder = (WifiViewHolder) holder;
                wifiViewHolder.position = position;
                break;
            // Covers ItemTypeImportLink, ItemTypeWritingAssistant, ItemTypeScan and any index past
            // 7, all with the common holder.
            default:
                ViewHolder viewHolder4 = (ViewHolder) holder;
                viewHolder4.position = position;
                viewHolder4.setModel(currentModel);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position gives every row its own view type; a list of 8 strings, for
        // example, yields types 0 to 7.
        return position;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public String model;
        public LinearLayout item_layout;
        public ImageView imageView;
        public TextView name_text;
        public Integer position;

        /**
         * Sets the label from the string and the icon from the bound position; a position with no
         * case (above 7) leaves the icon as the layout inflated it.
         */
        public void setModel(String model) {
            this.model = model;
            name_text.setText(model);
            switch (this.position) {
                case ItemTypeAlbum:
                    this.imageView.setImageResource(R.drawable.tools_album);
                    break;
                case ItemTypeFileApp:
                    this.imageView.setImageResource(R.drawable.tools_apple_folder_blue);
                    break;
                case ItemTypeImportLink:
                    this.imageView.setImageResource(R.drawable.tools_url);
                    break;
                case ItemTypeQQ:
                    this.imageView.setImageResource(R.drawable.tools_qq);
                    break;
                case ItemTypeRobot:
                    this.imageView.setImageResource(R.drawable.tools_robot);
                    break;
                case ItemTypeWritingAssistant:
                    this.imageView.setImageResource(R.drawable.tools_intelligent_novel_writing);
                    break;
                case ItemTypeScan:
                    this.imageView.setImageResource(R.drawable.tools_import_scan);
                    break;

                default:
                    break;
            }
        }

        public ViewHolder(@NonNull View view) {
            super(view);
            item_layout = (LinearLayout) view.findViewById(R.id.item_layout);
            imageView = (ImageView) view.findViewById(R.id.icon_img);
            name_text = (TextView) view.findViewById(R.id.name_text);

            item_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reports the position recorded at the last bind, not the adapter position at
                    // click time.
                    if (mOnItemClickLitener != null) {
                        mOnItemClickLitener.onItemClick(view, position);
                    }
                }
            });
        }

    }

    class WifiViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout item_layout;
        public Switch switch_wifi;
        public ImageView imageView;
        public TextView connect_info;
        public Integer position;

        public WifiViewHolder(@NonNull View view) {
            super(view);
            item_layout = (LinearLayout) view.findViewById(R.id.item_layout);
            imageView = (ImageView) view.findViewById(R.id.icon_img);
            connect_info = (TextView) view.findViewById(R.id.connect_info);
            switch_wifi = (Switch) view.findViewById(R.id.switch_wifi);
            // Set to off before the listener is attached, so this initial state raises no
            // callback.
            switch_wifi.setChecked(false);
            switch_wifi.setSwitchTextAppearance(context,R.style.s_false);
            switch_wifi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // When checked, shows the address from CoreService.fetchUrl() after a
                    // string-resource prefix; when unchecked, connect_info turns INVISIBLE, which
                    // keeps its space in the layout.
                    if (b) {
                        switch_wifi.setSwitchTextAppearance(context,R.style.s_true);
                        String info = context.getString(R.string.Type_in_the_browser) + " " + CoreService.fetchUrl();
                        connect_info.setVisibility(View.VISIBLE);
                        connect_info.setText(info);
                    }else {
                        switch_wifi.setSwitchTextAppearance(context,R.style.s_false);
                        connect_info.setVisibility(View.INVISIBLE);
                    }
                    // Fires on every checked change, on or off, and passes the switch itself as
                    // the view so the caller can read its checked state.
                    if (mOnItemClickLitener != null) {
                        mOnItemClickLitener.onItemClick(switch_wifi, position);
                    }
                }
            });
        }
    }
}
