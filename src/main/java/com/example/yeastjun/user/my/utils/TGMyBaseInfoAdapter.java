/*
 * Shows a user's profile and settings as a RecyclerView list built from TGBaseItem<TGUserModel>
 * entries, where each entry's type picks both the row layout and what the row displays.
 * getItemViewType and onBindViewHolder read the type from the same list entry, so the holder made
 * in onCreateViewHolder always matches the cast in onBindViewHolder. Each holder stores its bound
 * position, and its click handler passes that position to the shared OnItemClickLitener. Types 0
 * and 6 show an avatar and a header background loaded with Glide. Every other type uses one text
 * row whose title and value are chosen per type in TextViewHolder.setModel, reading the user
 * model, TGUserManager and the ACache.
 */
package com.example.yeastjun.user.my.utils;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.example.yeastjun.R;
import com.example.yeastjun.base.TGBaseItem;
import com.example.yeastjun.user.my.utils.model.TGInviteCodeModel;
import com.example.yeastjun.utils.DateUtil;
import com.example.yeastjun.utils.Utils;
import com.example.yeastjun.utils.gesturelock.cache.ACache;
import com.example.yeastjun.utils.sql.TGUserModel;
import com.example.yeastjun.utils.usermanager.TGUserManager;
import com.example.yeastjun.utils.view.CircleImgView.TGNiceImageView;

import java.util.Date;
import java.util.List;

public class TGMyBaseInfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * Row type codes, matched against TGBaseItem.getType(). The values have gaps, and any value
     * other than 0 or 6 gets the text layout. A text row whose type is not handled in
     * TextViewHolder.setModel keeps whatever text and arrow state its recycled view last had.
     */
    public  final static int ItemTypeHead =  0;
    public  final static int ItemTypeUserName =  1;
    public  final static int ItemTypeSex =  2;
    public  final static int ItemTypeProfile =  3;
    public  final static int ItemTypePlatformCode =  4;
    public  final static int ItemTypeWallet =  5;
    public  final static int ItemTypeHeadBg =  6;
    public  final static int ItemTypeDeleteCount =  10;
    public  final static int ItemTypeEmailLogin =  11;
    public  final static int ItemTypeInviteCode =  12;///// 邀请码

    public  final static int ItemTypeMembership =  60;///// 会员
    public  final static int ItemTypeGesturePassword =  9;/////手势密码
    public  final static int ItemTypeAboutUs =  20;/////关于我们
    public  final static int ItemTypeVersionCode =  25;///// 版本



    private static final String TAG = "TGMyBaseInfoAdapter- ";
    private List<TGBaseItem<TGUserModel>> datas;
    private Context context;
    /**
     * Opened once from the context in the constructor; only the gesture-password row reads it, to
     * choose between "not set" and "modify".
     */
    private ACache aCache;



    /**
     * The list is stored, not copied, so later changes to it reach the adapter only after the
     * caller sends RecyclerView's notify calls.
     */
    public TGMyBaseInfoAdapter(List<TGBaseItem<TGUserModel>> datas, Context context) {
        super();

        this.datas = datas;
        this.context = context;
        aCache = ACache.get(context);
    }



    @Override
    public int getItemViewType(int position) {
        // This value becomes the viewType passed to onCreateViewHolder, and RecyclerView reuses
        // holders only between rows of the same type.
        TGBaseItem<TGUserModel> tgBaseItem = datas.get(position);
        int type =  tgBaseItem.getType();

        return type;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {



        // Head (0) and header background (6) have their own layouts; every other value, including
        // ones not declared above, inflates item_puser_text with a TextViewHolder.
        switch (viewType){
            case ItemTypeHead:{
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_puser_headimg, parent, false);
                TGMyBaseInfoAdapter.HeadViewHolder vh = new TGMyBaseInfoAdapter.HeadViewHolder(view);
                return vh;

            }


            case ItemTypeHeadBg:{
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_puser_headbgimg, parent, false);
                TGMyBaseInfoAdapter.HeadBGViewHolder vh = new TGMyBaseInfoAdapter.HeadBGViewHolder(view);
                return vh;

            }

                default:{
                    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_puser_text, parent, false);
                    TextViewHolder vh = new TextViewHolder(view);
                    return vh;

                }


        }
    }



    /**
     * Receives the clicked child view and the position the holder stored at its last bind.
     */
    public interface OnItemClickLitener {
         void onItemClick(View view, int position);
    }

    /**
     * Null until set; each click handler checks for null, so clicks before a listener is set do
     * nothing.
     */
    private OnItemClickLitener mOnItemClickLitener;

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // This switch has to send the same types to the same holders as onCreateViewHolder,
        // because each branch casts the holder. For example, type 6 was created as a
        // HeadBGViewHolder and is cast back to one here.
        TGBaseItem<TGUserModel> tgBaseItem = datas.get(position);
        int type = tgBaseItem.getType();

        switch (type){
            case ItemTypeHead:{
                TGMyBaseInfoAdapter.HeadViewHolder vh = (TGMyBaseInfoAdapter.HeadViewHolder) holder;
                // The click listeners are attached once in the holder constructor, so they read
                // this field to report the row the holder currently shows; rebinding a recycled
                // holder updates it.
                vh.position = position;
                vh.setModel(tgBaseItem.obj);
            }
                break;

            case ItemTypeHeadBg:{
                TGMyBaseInfoAdapter.HeadBGViewHolder vh = (TGMyBaseInfoAdapter.HeadBGViewHolder) holder;
                vh.position = position;
                vh.setModel(tgBaseItem.obj);
            }
            break;

            default:{
                TGMyBaseInfoAdapter.TextViewHolder vh = (TGMyBaseInfoAdapter.TextViewHolder) holder;
                vh.position = position;
                // Text rows get the whole item rather than obj, because they need its type and its
                // extra object.
                vh.setModel(tgBaseItem);
            }

                break;

        }


    }

    @Override
    public int getItemCount() {

        return datas.size();
    }


    class HeadViewHolder extends RecyclerView.ViewHolder {

        /**
         * Starts at 0 and is overwritten on each bind.
         */
        public Integer position = 0;
        public TGNiceImageView puser_headimg;
        private TGUserModel model;

        public HeadViewHolder(View itemView) {
            super(itemView);
            puser_headimg = (TGNiceImageView) itemView.findViewById(R.id.puser_headimg);
            puser_headimg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (mOnItemClickLitener != null){
                        mOnItemClickLitener.onItemClick(view, position);
                    }
                }
            });


        }

        public void setModel(TGUserModel model) {
            this.model = model;

            // With no model the image view is left untouched, so a recycled view keeps its earlier
            // picture.
            if (model == null){
                Log.d(TAG, "setModel: model is nil.!!");
                return;
            }

            String headUrl = model.getHeadUrl();

            if (headUrl != null){

                // The placeholder shows until Glide finishes the load. A null URL skips the load
                // entirely.
                Glide.with(context).load(headUrl).placeholder(R.drawable.default_no_net).into(puser_headimg);

            }

        }
    }


    class HeadBGViewHolder extends RecyclerView.ViewHolder {

        public Integer position = 0;
        public TGNiceImageView puser_headbgimg;
        private TGUserModel model;

        public HeadBGViewHolder(View itemView) {
            super(itemView);
            puser_headbgimg = (TGNiceImageView) itemView.findViewById(R.id.puser_headbgimg);
            puser_headbgimg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (mOnItemClickLitener != null){
                        mOnItemClickLitener.onItemClick(view, position);
                    }
                }
            });


        }

        public void setModel(TGUserModel model) {
            this.model = model;

            if (model == null){
                Log.d(TAG, "setModel: model is nil.!!");
                return;
            }

            // There are two early exits, for no model and for no background resource; both leave
            // the view unchanged.
            if (model.getHeadBgResource() == null){
                Log.d(TAG, "setModel: head Bg is null.!");
                return;
            }

            String headUrl = model.getHeadBgResource().getFilepath();

            if (headUrl != null){

                RequestOptions feedOptions = new RequestOptions();
                // Glide measures this timeout in milliseconds, so the request gets one second.
                feedOptions.timeout(1000);
                Glide.with(context).load(headUrl).apply(feedOptions).placeholder(R.drawable.default_no_net).into(puser_headbgimg);


            }

        }
    }



    class TextViewHolder extends RecyclerView.ViewHolder {

        public Integer position = 0;
        public LinearLayout puser_bg_text_layout;
        public ImageView puser_right_arrow;
        public TextView puser_title_textview;
        public TextView puser_titlevalue_textview;
        private TGBaseItem<TGUserModel> model;


        public TextViewHolder(View itemView) {
            super(itemView);

            // The whole row layout is the tap target; the arrow and text views sit inside it.
            puser_bg_text_layout = (LinearLayout) itemView.findViewById(R.id.puser_bg_text_layout);
            puser_right_arrow = (ImageView) itemView.findViewById(R.id.puser_right_arrow);
            puser_title_textview = (TextView) itemView.findViewById(R.id.puser_title_textview);
            puser_titlevalue_textview = (TextView) itemView.findViewById(R.id.puser_titlevalue_textview);

            puser_bg_text_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (mOnItemClickLitener != null){
                        mOnItemClickLitener.onItemClick(view, position);
                    }
                }
            });
        }

        public void setModel(TGBaseItem<TGUserModel> model) {


            this.model = model;
            // Every branch reads the user model, so text items need a non-null obj. The profile,
            // platform code and VIP membership branches also need getUserExt() to be non-null.
            TGUserModel data = model.getObj();

            int type = model.getType();
            switch (type){
                case ItemTypeUserName:{
                    puser_title_textview.setText(R.string.Name);
                    // If the username is null, the value text is not reset and keeps the recycled
                    // view's old text.
                    if (data.getUsername() != null){
                        puser_titlevalue_textview.setText(data.getUsername());
                    }

                }
                break;



                case ItemTypeSex:{
                    puser_title_textview.setText(R.string.Sex);
                    // Only 1 maps to Man; null and every other value show Female.
                    if (data.getSex() != null && data.getSex() == 1){
                        puser_titlevalue_textview.setText(R.string.Man);
                    }else {
                        puser_titlevalue_textview.setText(R.string.Female);
                    }
                }
                break;
                case ItemTypeProfile:{
                    puser_title_textview.setText(R.string.Profile);
                    if (data.getUserExt().getProfile() != null){
                        puser_titlevalue_textview.setText(data.getUserExt().getProfile());
                    }

                }
                break;

                case ItemTypePlatformCode:{
                    puser_title_textview.setText(R.string.Platform_Code);

                    if (data.getUserExt().getPlartformCode() != null){
                        puser_titlevalue_textview.setText(data.getUserExt().getPlartformCode());
                    }

                    // INVISIBLE hides the arrow but keeps its space, so the value text does not
                    // shift. Rows such as wallet set VISIBLE themselves, so a recycled view shows
                    // the arrow again.
                    puser_right_arrow.setVisibility(View.INVISIBLE);

                }
                break;
                case ItemTypeWallet:{
                    puser_title_textview.setText(R.string.Wallet);
                    puser_titlevalue_textview.setText(String.valueOf(data.getCoinCount()));
                    puser_right_arrow.setVisibility(View.VISIBLE);

                }
                break;
                case ItemTypeDeleteCount:{
                    puser_title_textview.setText(R.string.Delete_account);
                    puser_titlevalue_textview.setText("");
                    puser_right_arrow.setVisibility(View.VISIBLE);


                }
                break;
                case ItemTypeMembership:{
                    puser_title_textview.setText(R.string.Member);
                    puser_right_arrow.setVisibility(View.VISIBLE);

                    // Stays 0 (general user) unless a branch below changes it. For example,
                    // temporary access with isVip false gives -12 and "Temporary member" plus the
                    // remaining time. isVip true with type 26 gives the annual label plus the
                    // expiration time. Neither case leaves 0, which shows general user.
                    int vipType = 0;

                    // -12 marks a temporary membership; an actual VIP type overrides it
                    if (TGUserManager.share().isCanUseVipFunction()){
                        vipType = -12;
                    }

                    Boolean isVip = data.jugementIsVip();
                    if (isVip){
                        // A real VIP's membership type replaces the -12 marker even when temporary
                        // access is also on.
                        vipType = data.getUserExt().getMemershipType();
                    }


                    String resString =  context.getString(R.string.general_user);

                    String fixZero = "";

                    switch (vipType){
                        case 11:{

                            if (isVip){
                                resString = context.getString(R.string.permanent_member);
                            }
                        }
                            break;

                        case -12:{
                            // The time left on the temporary membership is measured from the app's
                            // first start date.
                            Date appFirstStartDate = TGUserManager.share().profile().getAppFirstStartDate();
                            fixZero = DateUtil.distanceNowTimeForTempMembership(context, appFirstStartDate);

                            resString = context.getString(R.string.Temporary_member) + " " +  fixZero;


                        }
                    break;

                        case 25:{

                            if (isVip){
                                String expirationTime = data.getUserExt().getMembershipExpirationTime();

                                // Subscription rows show the label and then the stored expiration
                                // string unchanged.
                                String month = context.getString(R.string.Continuous_monthly_subscription);

                                resString = month + " " + expirationTime;
                            }

                        }
                            break;
                        case 26:{

                            if (isVip){
                                String expirationTime = data.getUserExt().getMembershipExpirationTime();

                                String year = context.getString(R.string.Continuous_annual_subscription);

                                resString = year + " " + expirationTime;
                            }

                        }
                            break;

                        // Type 200 parses the expiration with a millisecond pattern and shows the
                        // distance to now. If the expiration is null, fixZero stays empty, so only
                        // the label and a trailing space are shown.
                        case 200:{

                            if (isVip){
                                String expirationTime = data.getUserExt().getMembershipExpirationTime();
                                if (expirationTime != null){

                                    Date date = DateUtil.getDateByFormatString(expirationTime, "yyyy-MM-dd HH:mm:ss:SSS");

                                     fixZero = DateUtil.distanceNowTime(context, date);

                                }

                                String member = context.getString(R.string.normal_member);

                                resString = member + " " + fixZero;
                            }

                        }
                            break;
                        // Any other value, including the initial 0, falls back to general user.
                        default:{
                            resString = context.getString(R.string.general_user);
                        }

                        break;
                    }

                    puser_titlevalue_textview.setText(resString);



                }
                break;
                case ItemTypeAboutUs:{
                    puser_title_textview.setText(R.string.about_us);
                    puser_titlevalue_textview.setText("");
                    puser_right_arrow.setVisibility(View.VISIBLE);
                }
                break;
                case ItemTypeVersionCode:{
                    puser_title_textview.setText(R.string.Version_Update);

                    // If Utils.getVersion throws, the stack trace is printed and the value text is
                    // left as it was.
                    try {
                      String version = Utils.getVersion();
                      if(version != null){
                          puser_titlevalue_textview.setText(version);
                      }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    puser_right_arrow.setVisibility(View.VISIBLE);
                }
                break;
                case ItemTypeGesturePassword:{
                    puser_title_textview.setText(R.string.gesture_password);


                    puser_right_arrow.setVisibility(View.VISIBLE);

                    // The gesture password is stored as bytes under the key "GesturePassword". A
                    // missing or zero-length entry counts as not set.
                    byte[] GesturePassword = aCache.getAsBinary("GesturePassword");

                    if (GesturePassword == null || GesturePassword.length <= 0) {
                        puser_titlevalue_textview.setText(R.string.not_set);
                    } else {
                        puser_titlevalue_textview.setText(R.string.modify);

                    }
                }
                break;

                case ItemTypeEmailLogin:{


                    // Email login takes priority over a bound phone; with neither, the row offers
                    // Login with an empty value.
                    if (TGUserManager.share().isEmailLogin()){
                        puser_title_textview.setText(R.string.Log_out_email);
                        puser_titlevalue_textview.setText(TGUserManager.share().getUserModel().getEmail());
                    }else if (TGUserManager.share().isBindPhone()){
                        puser_title_textview.setText(R.string.Log_out);
                        puser_titlevalue_textview.setText(TGUserManager.share().getUserModel().getPhone());

                    }else {
                        puser_title_textview.setText(R.string.Login);
                        puser_titlevalue_textview.setText("");
                    }
                    // Both texts are set red whichever branch ran. Other rows never set a text
                    // color, so a recycled view keeps this red.
                    puser_title_textview.setTextColor(Color.parseColor("#ff5251"));
                    puser_titlevalue_textview.setTextColor(Color.parseColor("#ff5251"));
                    puser_right_arrow.setVisibility(View.VISIBLE);

                }
                break;

                case ItemTypeInviteCode:{
                puser_right_arrow.setVisibility(View.VISIBLE);
                puser_title_textview.setText(R.string.invite_code);

                // The return leaves setModel early; it has the same effect as break, because
                // nothing follows the switch.
                if (model.getExtraObj() == null){
                    puser_titlevalue_textview.setText(R.string.invite_friends_to_both_get_gold_coins);
                    return;
                }

                // The extra object must be a TGInviteCodeModel; any other type throws
                // ClassCastException here.
                TGInviteCodeModel obj = (TGInviteCodeModel) model.getExtraObj();

                    String codeStr = String.valueOf(obj.getCode());
                    // The code is inserted as the format argument of the
                    // fill_in_the_user_registration string resource.
                    String tempStr = context.getString(R.string.fill_in_the_user_registration, codeStr);

                    puser_titlevalue_textview.setText(tempStr);

                }
                break;


            }

        }
    }





}
