/*
 * Turns a list of TGBaseItem-wrapped TGRobotChatMessage objects into a chat list whose row kind
 * comes from each item's type: type 1 rows show content plus reasoning, type 2 rows content only,
 * type 99 an empty-room description, and type 0 or any unknown type a plain text row built on
 * item_link. Left and right rows register a status listener on their message, so updates delivered
 * to onChange with MessageUpdate or MessageFinished rewrite the row's text after binding. Each
 * holder keeps its bound item in model, which the status listener and the long-press copy both
 * read, and every row tap reports the bound position through OnItemClickLitener.
 */
package com.example.yeastjun.filesystem.utils;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.yeastjun.R;
import com.example.yeastjun.base.TGBaseItem;
import com.example.yeastjun.utils.Utils;
import com.example.yeastjun.utils.gesturelock.cache.ACache;
import com.example.yeastjun.utils.qianwen.TGQianWenManager;
import com.example.yeastjun.utils.qianwen.TGRobotChatMessage;

import java.util.List;

public class TGRobotChatRoomAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "TGRobotChatRoomAdapter- ";
    private Context context;
    private ACache aCache;
    /**
     * Kept by reference; getItemViewType, binding and the count all read it directly.
     */
    private List<TGBaseItem<TGRobotChatMessage>> datas;
    private OnItemClickLitener mOnItemClickLitener;

    /**
     * ItemTypeNormal rows reuse the link row layout item_link rather than a chat layout.
     */
    public static final int ItemTypeNormal = 0;
    public static final int ItemTypeLeft = 1;
    public static final int ItemTypeRight = 2;
    /**
     * Kept apart from 0 to 2; an item with this type renders the empty-room layout instead of a
     * message row.
     */
    public static final int ItemTypeDefaultEmpty = 99;


    public TGRobotChatRoomAdapter(List<TGBaseItem<TGRobotChatMessage>> datas, Context context) {
        this.datas = datas;
        this.context = context;
        aCache = ACache.get(context);
    }

    public interface OnItemClickLitener {
        void onItemClick(View view, int position);
    }

    @Override
    public int getItemViewType(int position) {
        // The same getType() value drives onCreateViewHolder and onBindViewHolder, so each cast in
        // the bind switch matches the holder built for that type.
        return datas.get(position).getType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        switch (viewType) {
            case ItemTypeNormal: {
                View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_link, viewGroup, false);
                return new TextViewHolder(view);
            }
            // Left and right rows use their own layouts and holders; only the left layout holds
            // the extra reasoning_textview.
            case ItemTypeLeft: {
                View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_robot_left, viewGroup, false);
                return new LeftTextViewHolder(view);
            }
            case ItemTypeRight: {
                View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_robot_right, viewGroup, false);
                return new RightTextViewHolder(view);
            }
            // Type 99 uses a dedicated layout whose text comes from the item's message content.
            case ItemTypeDefaultEmpty: {
                View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_empty_chat_robot_room, viewGroup, false);
                return new EmptyViewHolder(view);
            }
            // Unknown types fall back to the ItemTypeNormal layout and holder, so they bind
            // through the default branch below without a cast failure.
            default: {
                final View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_link, viewGroup, false);
                return new TextViewHolder(view);
            }
        }
    }

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        TGBaseItem<TGRobotChatMessage> currentModel = datas.get(position);
        // Switches on the item's type rather than on holder.getItemViewType(); the two agree as
        // long as an item's type stays the same between holder creation and binding.
        switch (currentModel.getType()) {
            case ItemTypeNormal: {
                TextViewHolder viewHolder = (TextViewHolder) holder;
                viewHolder.position = position;
                viewHolder.setModel(currentModel);
                break;
            }
            case ItemTypeLeft: {
                LeftTextViewHolder viewHolder = (LeftTextViewHolder) holder;
                viewHolder.position = position;
                viewHolder.setModel(currentModel);
                break;
            }
            case ItemTypeRight: {
                RightTextViewHolder viewHolder = (RightTextViewHolder) holder;
                viewHolder.position = position;
                viewHolder.setModel(currentModel);
                break;
            }
            case ItemTypeDefaultEmpty: {
                // The empty row also records its position, so tapping it reports that index like
                // any message row.
                EmptyViewHolder viewHolder = (EmptyViewHolder) holder;
                viewHolder.position = position;
                viewHolder.setModel(currentModel);
                break;
            }
            default:
                TextViewHolder viewHolder = (TextViewHolder) holder;
                viewHolder.position = position;
                viewHolder.setModel(currentModel);
                break;
        }
    }

    @Override
    public int getItemCount() {
        // Counts every item, so an empty list shows no rows at all; the empty-room text appears
        // only when a type 99 item is in the list.
        return datas.size();
    }

    class EmptyViewHolder extends RecyclerView.ViewHolder {
        private TGBaseItem<TGRobotChatMessage> model;
        public LinearLayout bg_layout;
        public TextView empty_describ_textview;
        public Integer position = 0;

        public void setModel(TGBaseItem<TGRobotChatMessage> model) {
            this.model = model;
            TGRobotChatMessage tgRobotChatMessage = model.getObj();
            String content = tgRobotChatMessage.getContent();
            // A null content leaves whatever text the view already holds, either the layout's own
            // or one from an earlier bind.
            if (content != null) {
                this.empty_describ_textview.setText(content);
            }
        }

        /**
         * Tapping the empty row reports through the same listener as message rows; the caller can
         * tell it apart by checking the item's type at the reported position.
         */
        public EmptyViewHolder(@NonNull View view) {
            super(view);
            bg_layout = (LinearLayout) view.findViewById(R.id.bg_layout);
            empty_describ_textview = (TextView) view.findViewById(R.id.empty_describ_textview);

            bg_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOnItemClickLitener != null) {
                        mOnItemClickLitener.onItemClick(view, position);
                    }
                }
            });
        }
    }

    /**
     * Used for type 0 and unknown types; unlike the left and right rows it registers no status
     * listener, so it shows the content only as it was at binding.
     */
    class TextViewHolder extends RecyclerView.ViewHolder {
        private TGBaseItem<TGRobotChatMessage> model;
        public LinearLayout bg_layout;
        public ImageView icon_img;
        public TextView title_textview;
        public Integer position = 0;

        public void setModel(TGBaseItem<TGRobotChatMessage> model) {
            this.model = model;
            TGRobotChatMessage robotChatMessage = model.getObj();
            String name = robotChatMessage.getContent();
            // Same null rule as the empty row: the previous text stays.
            if (name != null) {
                this.title_textview.setText(name);
            }
        }

        public TextViewHolder(@NonNull View view) {
            super(view);
            bg_layout = (LinearLayout) view.findViewById(R.id.bg_layout);
            icon_img = (ImageView) view.findViewById(R.id.icon_img);
            title_textview = (TextView) view.findViewById(R.id.title_textview);

            bg_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOnItemClickLitener != null) {
                        mOnItemClickLitener.onItemClick(view, position);
                    }
                }
            });
        }
    }

    /**
     * Row for type 1 messages, with a second text view that shows the message's reasoning text
     * next to its content.
     */
    class LeftTextViewHolder extends RecyclerView.ViewHolder {
        /**
         * The item last bound; the status guard compares against it and the long-press handler
         * reads from it.
         */
        private TGBaseItem<TGRobotChatMessage> model;
        public LinearLayout bg_layout;
        public ImageView icon_img;
        public TextView title_textview;
        public TextView reasoning_textview;
        /**
         * Set by onBindViewHolder just before setModel and read by the click handler.
         */
        public Integer position = 0;

        /**
         * Called on every bind; besides filling the text, it attaches a fresh status listener to
         * this message, which from then on targets this holder's views.
         */
        public void setModel(TGBaseItem<TGRobotChatMessage> model) {
            this.model = model;
            TGRobotChatMessage robotChatMessage = model.getObj();
            String name = robotChatMessage.getContent();
            // Nulls become empty strings, so a recycled holder never keeps a previous message's
            // text.
            this.title_textview.setText(name != null ? name : "");
            this.reasoning_textview.setText(robotChatMessage.getReasoning_content() != null ? robotChatMessage.getReasoning_content() : "");
            // The callback may run off the main thread, so view updates are posted with
            // runOnUiThread. This requires context to be an Activity, or the cast throws. The
            // listener writes to this holder's views only while the holder is still bound to
            // this message; updates from an earlier message are ignored.
            robotChatMessage.setmOnStatusListener(new TGRobotChatMessage.OnStatusListener() {
                @Override
                public void onChange(int status, TGRobotChatMessage mes) {

                    ((Activity) context).runOnUiThread(new Runnable() {
                        public void run() {
                            if (LeftTextViewHolder.this.model.getObj() != robotChatMessage) {
                                return;
                            }
                            // Both handled statuses apply the same update, and each field is
                            // written only when non-null, so a null reasoning keeps what was shown
                            // before; other status codes change nothing.
                            switch (status) {
                                case TGQianWenManager.MessageUpdate: {
                                    if (mes.getReasoning_content() != null) {
                                        reasoning_textview.setText(mes.getReasoning_content());
                                    }
                                    if (mes.getContent() != null) {
                                        title_textview.setText(mes.getContent());
                                    }
                                    break;
                                }
                                case TGQianWenManager.MessageFinished: {
                                    if (mes.getReasoning_content() != null) {
                                        reasoning_textview.setText(mes.getReasoning_content());
                                    }
                                    if (mes.getContent() != null) {
                                        title_textview.setText(mes.getContent());
                                    }
                                    break;
                                }
                                default:
                                    break;
                            }
                        }
                    });

                }
            });
        }

        public LeftTextViewHolder(@NonNull View view) {
            super(view);
            bg_layout = (LinearLayout) view.findViewById(R.id.bg_layout);
            icon_img = (ImageView) view.findViewById(R.id.icon_img);
            title_textview = (TextView) view.findViewById(R.id.title_textview);
            reasoning_textview = (TextView) view.findViewById(R.id.reasoning_textview);

            bg_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOnItemClickLitener != null) {
                        mOnItemClickLitener.onItemClick(view, position);
                    }
                }
            });

            // A long press copies the message content and shows a toast, without going through
            // OnItemClickLitener.
            bg_layout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Reads the holder's current model when pressed, so the copied text is the
                    // message object's content at that moment, not the text view's.
                    TGRobotChatMessage robotChatMessage = model.getObj();
                    String content = robotChatMessage.getContent();
                    Utils.copyToClipboard(context, content);

                    // The toast uses the copied string resource and is shown after every copy
                    // call.
                    Toast.makeText(context, context.getString(R.string.copied), Toast.LENGTH_SHORT).show();
                    // Returning true consumes the long click, so no click follows on release.
                    return true;
                }
            });
        }
    }

    /**
     * Row for type 2 messages: content only, inside a RelativeLayout background, with no reasoning
     * view.
     */
    class RightTextViewHolder extends RecyclerView.ViewHolder {
        private TGBaseItem<TGRobotChatMessage> model;
        public RelativeLayout bg_layout;
        public ImageView icon_img;
        public TextView title_textview;
        public Integer position = 0;

        /**
         * Null content is written as an empty string, so recycling never shows another message's
         * text.
         */
        public void setModel(TGBaseItem<TGRobotChatMessage> model) {
            this.model = model;
            TGRobotChatMessage robotChatMessage = model.getObj();
            String name = robotChatMessage.getContent();
            this.title_textview.setText(name != null ? name : "");
            // Registers a listener the same way as the left row, including the Activity cast and
            // the stale-message check, but only the content is ever updated.
            robotChatMessage.setmOnStatusListener(new TGRobotChatMessage.OnStatusListener() {
                @Override
                public void onChange(int status, TGRobotChatMessage mes) {

                    ((Activity) context).runOnUiThread(new Runnable() {
                        public void run() {
                            if (RightTextViewHolder.this.model.getObj() != robotChatMessage) {
                                return;
                            }
                            // MessageUpdate and MessageFinished both set non-null content; any
                            // other status is ignored.
                            switch (status) {
                                case TGQianWenManager.MessageUpdate: {
                                    if (mes.getContent() != null) {
                                        title_textview.setText(mes.getContent());
                                    }
                                    break;
                                }
                                case TGQianWenManager.MessageFinished: {
                                    if (mes.getContent() != null) {
                                        title_textview.setText(mes.getContent());
                                    }
                                    break;
                                }
                                default:
                                    break;
                            }
                        }
                    });

                }
            });
        }

        public RightTextViewHolder(@NonNull View view) {
            super(view);
            bg_layout = (RelativeLayout) view.findViewById(R.id.bg_layout);
            icon_img = (ImageView) view.findViewById(R.id.icon_img);
            title_textview = (TextView) view.findViewById(R.id.title_textview);

            // Right rows report taps and copy on long press exactly as left rows do.
            bg_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOnItemClickLitener != null) {
                        mOnItemClickLitener.onItemClick(view, position);
                    }
                }
            });

            bg_layout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    TGRobotChatMessage robotChatMessage = model.getObj();
                    String content = robotChatMessage.getContent();
                    Utils.copyToClipboard(context, content);

                    Toast.makeText(context, context.getString(R.string.copied), Toast.LENGTH_SHORT).show();
                    return true;
                }
            });
        }
    }
}
