/*
 * Lists membership products in a horizontal picker above a fixed vertical list of benefit rows,
 * and carries a purchase through Alipay. The product list loads on the first resume with its first
 * item preselected, and a tap keeps exactly one item selected. The buy button sends the selected
 * product to requestCreateOrder, whose response is stored in mCurrentOrder and passed to
 * handleGoToAliPay, which runs payV2 on a worker thread and returns the result through mHandler. A
 * successful payment calls requestVerifyOrder, whose returned user replaces the stored login.
 * mCurrentOrder blocks a second order; it is cleared when payment fails, when the verify request
 * fails, or when verification returns a user.
 */
package com.example.yeastjun.pay;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alipay.sdk.app.PayTask;
import com.example.yeastjun.R;
import com.example.yeastjun.base.TGBaseActivity;
import com.example.yeastjun.base.TGWebCommonActivity;
import com.example.yeastjun.pay.utils.TGGoodsModel;
import com.example.yeastjun.pay.utils.TGMemberBenefitListAdapter;
import com.example.yeastjun.pay.utils.TGMemberBenefitModel;
import com.example.yeastjun.pay.utils.TGMembershipGoodListAdapter;
import com.example.yeastjun.pay.utils.alipay.AuthResult;
import com.example.yeastjun.pay.utils.alipay.PayResult;
import com.example.yeastjun.post.home.fragment.model.TGPaginationVo;
import com.example.yeastjun.utils.Http;
import com.example.yeastjun.utils.HttpCallBack;
import com.example.yeastjun.utils.UIHelper;
import com.example.yeastjun.utils.sql.TGOrderModel;
import com.example.yeastjun.utils.sql.TGUserModel;
import com.example.yeastjun.utils.usermanager.TGUserManager;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

public class TGMemberGoodsListActivity extends TGBaseActivity implements View.OnClickListener {

    ImageView toolbar_back;
    TextView toolbar_title_textview;
    TextView purchase_protocol_text;
    TextView buy_text;
    public RefreshLayout mRefreshLayout;
    private RecyclerView recyclerView;
    private RecyclerView recyclerView2;

    private TGMembershipGoodListAdapter mAdapter;
    private TGMemberBenefitListAdapter mAdapter2;

    /**
     * Backs the product adapter; the selection flag on each item is the only record of which
     * product the buy button uses.
     */
    List<TGGoodsModel> datas = new ArrayList<>();
    List<TGMemberBenefitModel> datas2 = new ArrayList<>();

    private static final String TAG = "TGMemberGoodsListActivity- ";

    /**
     * Set from the create-order response and read by the payment handler for verification; while
     * non-null, requestCreateOrder refuses to start another order.
     */
    private TGOrderModel mCurrentOrder = null;
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_AUTH_FLAG = 2;
    /**
     * A Handler built without a Looper binds to the thread constructing the activity, the main
     * thread, so pay results sent from the worker thread are handled where dialogs can be shown.
     */
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused") public void handleMessage(Message msg) {
            // msg.what tells a payment result from an authorization result; msg.obj is the result
            // map from the SDK.
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    Log.i(TAG,"handleMessage: payResult：" + payResult);
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        @SuppressWarnings("unchecked")
                        String orderNumber = ((Map<String, String>) msg.obj).get("orderNumber");
                        // 同步上报服务器验证
                        requestVerifyOrder(mCurrentOrder);
                    } else {
                        // A failed or cancelled payment shows the status and releases the order
                        // lock so the user can buy again.
                        TGBaseActivity.showAlertDialog(TGMemberGoodsListActivity.this, getString(R.string.pay_failed) + payResult);
                        mCurrentOrder = null;
                    }
                    break;
                }
                case SDK_AUTH_FLAG: {
                    @SuppressWarnings("unchecked")
                    AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                    String resultStatus = authResult.getResultStatus();

                    // 判断resultStatus 为“9000”且result_code
                    // 为“200”则代表授权成功
                    if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                        TGBaseActivity.showAlertDialog(TGMemberGoodsListActivity.this, getString(R.string.auth_success) + authResult);
                    } else {
                        // 其他状态值则为授权失败
                        TGBaseActivity.showAlertDialog(TGMemberGoodsListActivity.this, getString(R.string.auth_failed) + authResult);
                    }
                    break;
                }
                default:
                    break;
            }
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_membership_goods_list);
        toolbar_back = findViewById(R.id.toolbar_back);
        toolbar_title_textview = findViewById(R.id.toolbar_title_textview);
        purchase_protocol_text = findViewById(R.id.purchase_protocol_text);
        buy_text = findViewById(R.id.buy_text);
        UIHelper.expendTouchArea(toolbar_back, 20);
        getIntent();
        setupUI();
        toolbar_back.setOnClickListener(this);
        buy_text.setOnClickListener(this);
        purchase_protocol_text.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetches only while no products are shown, so returning from payment keeps the current
        // list and selection.
        if (datas.size() == 0) {
            mRefreshLayout.autoRefresh();
        }
    }
    private void setupUI() {
        toolbar_title_textview.setText(R.string.Recharge);
        // 设置列表
        recyclerView = findViewById(R.id.recyclerview);
        recyclerView2 = findViewById(R.id.recyclerview2);
        mRefreshLayout = findViewById(R.id.refreshLayout);
        // Products come in one request, so only pull-to-refresh is enabled.
        mRefreshLayout.setEnableLoadMore(false);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        mAdapter = new TGMembershipGoodListAdapter(datas, this);
        mAdapter.setOnItemClickLitener(new TGMembershipGoodListAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                // Marks only the tapped item selected; tapping position 2 of 4 sets items 0, 1 and
                // 3 to false and item 2 to true, then updateUI redraws the row.
                for (int i = 0; i < datas.size(); i++) {
                    TGGoodsModel goodsModel = datas.get(i);
                    if (position == i) {
                        goodsModel.setmIsSelecte(true);
                    } else {
                        goodsModel.setmIsSelecte(false);
                    }
                }
                updateUI(true, true);
            }
        });
        recyclerView.setAdapter(mAdapter);
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // The response handler always replaces the whole list, so the page number only
                // feeds the request parameters.
                pageNumber = 1;
                loadDatas();
            }
        });

        TGMemberBenefitModel benefitModel = new TGMemberBenefitModel();
        benefitModel.setName("功能");
        benefitModel.setDes("相关特权");
        TGMemberBenefitModel benefitModel2 = new TGMemberBenefitModel();
        benefitModel2.setName("AI");
        benefitModel2.setDes("解除AI相关字数限制，包括章节总结，小说生成等");
        TGMemberBenefitModel benefitModel3 = new TGMemberBenefitModel();
        benefitModel3.setName("广告");
        benefitModel3.setDes("移除平台所有广告(用户自己导入的网站广告除外)");
        TGMemberBenefitModel benefitModel4 = new TGMemberBenefitModel();
        benefitModel4.setName("其它");
        benefitModel4.setDes("可导入多个小说写作助理，导出文件不加密等");


        // The benefit rows are fixed in code and added once here; refresh does not reload them,
        // and updateUI only notifies the product adapter.
        datas2.add(benefitModel2);
        datas2.add(benefitModel3);
        datas2.add(benefitModel4);

        mAdapter2 = new TGMemberBenefitListAdapter(datas2, this);
        mAdapter2.setOnItemClickLitener(new TGMemberBenefitListAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {

            }
        });
        LinearLayoutManager linearLayoutManager2 = new LinearLayoutManager(this);
        linearLayoutManager2.setOrientation(RecyclerView.VERTICAL);
        recyclerView2.setLayoutManager(linearLayoutManager2);
        recyclerView2.setAdapter(mAdapter2);
    }

    private void loadDatas() {
        requestVirtualGoodsList();
    }

    public void requestVirtualGoodsList() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("pageNumber",pageNumber);
        params.put("pageSize",20);
        params.put("type", "200");
        String sessionkey = TGUserManager.share().getSessionkey();
        params.put("sessionkey",sessionkey);
        // Each of the two callbacks dismisses this dialog.
        UIHelper.share().showLoadingDialog(TGMemberGoodsListActivity.this,getString(R.string.Loading));
        Http.post2("goods/virtualCurrencyProductList2.do", null, params, TGGoodsModel.class,false,
                new HttpCallBack() {
                    @Override
                    public void onFailure(Call call, IOException e, String errorMsg, Integer errorCode) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                UIHelper.share().dismissLoadingDialog(TGMemberGoodsListActivity.this);
                                showFailtureUI("获取失败、请检查网络.");
                                updateUI(false, false);
                            }
                        });
                    }
                    @Override
                    public void onResponse(Call call, Response response, Object obj,  TGPaginationVo page,String errorMsg,Integer errorCode) throws IOException {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                UIHelper.share().dismissLoadingDialog(TGMemberGoodsListActivity.this);
                                if (obj == null) {
                                    Log.d(TAG,"obj is null!! ");
                                    updateUI(false, false);
                                    // Shows the server's message when one was given, otherwise a
                                    // generic failure text.
                                    showFailtureUI(TextUtils.isEmpty(errorMsg) ? "获取失败." : errorMsg);
                                    return;
                                }
                                List<TGGoodsModel> responseBooks = (List<TGGoodsModel>)obj;
                                // Preselecting the first product lets the buy button work without
                                // a tap; an empty list leaves nothing selected, and buy then shows
                                // a toast.
                                if (responseBooks.size() > 0) {
                                    responseBooks.get(0).setmIsSelecte(true);
                                }
                                // The list is replaced, not appended, and pageNumber is not
                                // advanced, so every refresh reloads the same single page.
                                datas.clear();
                                datas.addAll(responseBooks);
                                // Passing true marks the list as complete, matching the disabled
                                // load-more.
                                updateUI(true, true);
                            }
                        });
                    }
                });
    }

    public void requestCreateOrder(TGGoodsModel goodsModel) {
        // Only one order may be in progress; the lock is taken when the order response arrives.
        if (mCurrentOrder != null) {
            Toast.makeText(this,"请等待订单完成!",Toast.LENGTH_SHORT).show();
            return;
        }

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("goodsId",goodsModel.getId());
        String sessionkey = TGUserManager.share().getSessionkey();
        params.put("sessionkey",sessionkey);
        UIHelper.share().showLoadingDialog(TGMemberGoodsListActivity.this,getString(R.string.Loading));
        Http.post2("order/requestCreateGoodsOrderForAndroid.do", null, params, TGOrderModel.class,true,
                new HttpCallBack() {
                    @Override
                    public void onFailure(Call call, IOException e, String errorMsg, Integer errorCode) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                UIHelper.share().dismissLoadingDialog(TGMemberGoodsListActivity.this);
                                // A failed order request leaves mCurrentOrder null, so the user
                                // can tap buy again.
                                showFailtureUI("获取失败、请检查网络.");
                            }
                        });
                    }
                    @Override
                    public void onResponse(Call call, Response response, Object obj,  TGPaginationVo page,String errorMsg,Integer errorCode) throws IOException {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                UIHelper.share().dismissLoadingDialog(TGMemberGoodsListActivity.this);
                                if (obj == null) {
                                    Log.d(TAG,"obj is null!! ");
                                    return;
                                }
                                TGOrderModel responseOrderModel = (TGOrderModel)obj;
                                // Stored before payment starts so the handler can verify this
                                // order once Alipay reports success.
                                mCurrentOrder = responseOrderModel;
                                handleGoToAliPay(responseOrderModel); // 去支付宝支付
                            }
                        });
                    }
                });
    }

    public void requestVerifyOrder(TGOrderModel orderModel) {

        // Reached through the payment handler when no order is held; no request is sent.
        if (orderModel == null) {
            Toast.makeText(this,"not find orderModel.!!",Toast.LENGTH_SHORT).show();
            return;
        }

        Map<String, Object> params = new HashMap<String, Object>();
        // The server identifies the payment by the order number from the create-order response
        // together with the user's service id.
        params.put("serviceOrderId",orderModel.getOrderNumber());
        params.put("userId",TGUserManager.share().getUserModel().getServiceId());
        UIHelper.share().showLoadingDialog(TGMemberGoodsListActivity.this,getString(R.string.Loading));
        Http.post2("aliPay/verifyOrderForMembership.do", null, params, TGUserModel.class,true,
                new HttpCallBack() {
                    @Override
                    public void onFailure(Call call, IOException e, String errorMsg, Integer errorCode) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                UIHelper.share().dismissLoadingDialog(TGMemberGoodsListActivity.this);
                                showFailtureUI("获取失败、请检查网络.");

                                // The order is saved locally before the lock is released, keeping
                                // a record of an order whose payment succeeded but whose
                                // verification request failed.
                                orderModel.saveOrUpdate();
                                mCurrentOrder = null;
                            }
                        });
                    }
                    @Override
                    public void onResponse(Call call, Response response, Object obj,  TGPaginationVo page,String errorMsg,Integer errorCode) throws IOException {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                UIHelper.share().dismissLoadingDialog(TGMemberGoodsListActivity.this);
                                if (obj == null) {
                                    Log.d(TAG,"obj is null!! ");
                                    return;
                                }
                                // obj is the user returned by the verify call; it becomes the
                                // stored login in place of the current one.
                                TGUserModel userModel = (TGUserModel)obj;
                                TGUserManager.share().loginOut(); // 先退出之前的

                                TGUserManager.share().saveUserToSql(userModel); // 刷新会员信息

                                TGBaseActivity.showAlertDialog(TGMemberGoodsListActivity.this, getString(R.string.pay_success));
                                // Releasing the lock only after the user is saved keeps a new
                                // order from starting mid-update.
                                mCurrentOrder = null;
                            }
                        });
                    }
                });
    }

    /**
     * 跳转支付宝支付
     * @param orderModel
     */
    public void handleGoToAliPay(final TGOrderModel orderModel){
        // Without an Alipay order string there is nothing to pay, so the SDK is not started.
        if (TextUtils.isEmpty(orderModel.getAliPayOrderId())) {
            Toast.makeText(this,"订单Id为空.!",Toast.LENGTH_SHORT).show();
            return;
        }

        // payV2 blocks until the payment screen returns, so it runs on its own thread rather than
        // the main thread.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(TGMemberGoodsListActivity.this);
                Map<String, String> result = alipay.payV2(orderModel.getAliPayOrderId(),true);
                Log.i("ali msp", result.toString());
                // The result map travels to mHandler tagged SDK_PAY_FLAG, moving result handling
                // back to the main thread.
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Runs on the UI thread; only the product adapter is redrawn, and on failure the animations
     * stop without a redraw.
     */
    public void updateUI(Boolean isNoMoreData,Boolean isSuccess) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mRefreshLayout.finishRefresh(true);
                mRefreshLayout.finishLoadMore();
                if (!isSuccess) {
                    return;
                }
                mAdapter.notifyDataSetChanged();
                if (isNoMoreData) {
                    mRefreshLayout.finishLoadMoreWithNoMoreData();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.purchase_protocol_text) {
            // The service protocol page is built from the HTTP base URL and opened in the shared
            // web activity through the "url" extra.
            String url = Http.getBaseUrl() + "/views/serviceProtocol.html";
            Intent intent = new Intent(TGMemberGoodsListActivity.this, TGWebCommonActivity.class);
            intent.putExtra("url", url);
            startActivity(intent);
        } else if (id == R.id.toolbar_back) {
            finish();
        } else if (id == R.id.buy_text) { // 支付
            // Takes the last selected product; with the single-selection rule kept by the item
            // click handler, that is the only one.
            TGGoodsModel currentGoods = null;
            for (TGGoodsModel goods : datas) {
                if (goods.getmIsSelecte()) {
                    currentGoods = goods;
                }
            }
            // Null when the list is empty or not yet loaded.
            if (currentGoods == null) {
                Toast.makeText(this, "商品不能为空!", Toast.LENGTH_SHORT).show();
                return;
            }
            requestCreateOrder(currentGoods);
        }
    }
}
