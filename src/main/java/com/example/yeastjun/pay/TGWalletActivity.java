/*
 * Wallet screen that shows the signed-in user's coin balance and routes to billing history, a help
 * page and the recharge list. The balance comes from the user model held by TGUserManager:
 * onCreate reads it once and fills the text, and onResume reads it again so a balance changed
 * while another screen was open appears on return. Taps on the four clickable views are dispatched
 * by view id in a single onClick.
 */
package com.example.yeastjun.pay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.yeastjun.R;
import com.example.yeastjun.base.TGBaseActivity;
import com.example.yeastjun.base.TGWebCommonActivity;
import com.example.yeastjun.utils.Http;
import com.example.yeastjun.utils.UIHelper;
import com.example.yeastjun.utils.sql.TGUserModel;
import com.example.yeastjun.utils.usermanager.TGUserManager;

public class TGWalletActivity extends TGBaseActivity implements View.OnClickListener {
    private static final String TAG = "TGWalletActivity- ";
    ImageView toolbar_back ;
    TextView toolbar_title_textview,coin_value_text,recharge_text;
    RelativeLayout billing_bg,progrem_bg;
    TGUserModel model;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_wallet);
        toolbar_back = (ImageView)findViewById(R.id.toolbar_back);
        // The back icon and title are recoloured white for this screen's layout.
        toolbar_back.setImageResource(R.drawable.default_back_white);
        toolbar_title_textview = (TextView)findViewById(R.id.toolbar_title_textview);
        toolbar_title_textview.setTextColor(getColor(R.color.white));
        coin_value_text = (TextView)findViewById(R.id.coin_value_text) ;
        recharge_text  = (TextView)findViewById(R.id.recharge_text) ;
        billing_bg  = (RelativeLayout)findViewById(R.id.billing_bg) ;
        progrem_bg  = (RelativeLayout)findViewById(R.id.progrem_bg) ;
        UIHelper.expendTouchArea(toolbar_back,20);
        getIntent();
        // loadDatas reads model without a null check, so onCreate expects a user model to be
        // present at this point.
        model = TGUserManager.share().getUserModel();
        loadDatas();
        setupUI();
        toolbar_back.setOnClickListener(this);
        billing_bg.setOnClickListener(this);
        progrem_bg.setOnClickListener(this);
        recharge_text.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-read on every resume; unlike loadDatas this path tolerates a missing model by leaving
        // the previous text in place.
        model = TGUserManager.share().getUserModel();
        if (model != null) {
            coin_value_text.setText(String.valueOf(model.getCoinCount()));
        }

    }

    private void setupUI() {
        toolbar_title_textview.setText(getString(R.string.Wallet));

    }

    private void loadDatas() {
        coin_value_text.setText(String.valueOf(model.getCoinCount()));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.toolbar_back:
                this.finish();
                break;
            case R.id.billing_bg:
                // intent is declared in this case and reused by the later cases, which Java allows
                // because the whole switch shares one scope; each case assigns it before use.
                Intent intent = new Intent(this,TGBillingRecorderListActivity.class);
                startActivity(intent);
                break;
            case R.id.progrem_bg:
                // Help page for common wallet questions, loaded from the server base URL in the
                // shared web activity.
                String url = Http.getBaseUrl() + "/views/walletCommonProblem.html";
                intent = new Intent(this, TGWebCommonActivity.class);
                intent.putExtra("url", url);
                startActivity(intent);
                break;
            case R.id.recharge_text:
                // Opens the recharge list; when the user comes back, onResume reloads the balance
                // shown here.
                intent = new Intent(this, TGVirtualGoodsListActivity.class);
                startActivity(intent);
                break;
        }
    }
}
