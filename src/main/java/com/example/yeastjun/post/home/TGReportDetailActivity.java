/*
 * Collects a contact and a description for reporting a post and submits them to report/info.do.
 * The caller's intent supplies the report type under "reportInfo" and the ints "postId" and
 * "authorId"; requestReport packs these and both text fields into a single description string. The
 * requesting flag blocks repeat submissions while a request is in flight, and Http.kHttpTimeOut is
 * raised to 160 for this call and restored in both callbacks. A non-null response shows a success
 * toast and closes the screen.
 */
package com.example.yeastjun.post.home;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.yeastjun.R;
import com.example.yeastjun.base.TGBaseActivity;
import com.example.yeastjun.post.home.fragment.model.TGPaginationVo;
import com.example.yeastjun.utils.Http;
import com.example.yeastjun.utils.HttpCallBack;
import com.example.yeastjun.utils.UIHelper;
import com.example.yeastjun.utils.usermanager.TGUserManager;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

public class TGReportDetailActivity extends TGBaseActivity implements View.OnClickListener {
	private static final String TAG = "TGReportDetailActivity- ";
	ImageView toolbar_back;
	TextView toolbar_title_textview;
	TextView pr_finished;
	TextView pr_contact_edittext;
	TextView pr_des_edittext;
	/**
	 * Volatile because the HTTP callbacks clear it off the UI thread. It is reset on failure or a
	 * null model; on success it stays true until the activity finishes, so a second tap cannot
	 * resend.
	 */
	private volatile boolean requesting = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tg_report_detail);
		toolbar_back = findViewById(R.id.toolbar_back);
		UIHelper.expendTouchArea(toolbar_back, 20);
		toolbar_title_textview = findViewById(R.id.toolbar_title_textview);
		toolbar_title_textview.setText("编辑举报信息");
		pr_contact_edittext = findViewById(R.id.pr_contact_edittext);
		pr_des_edittext = findViewById(R.id.pr_des_edittext);
		pr_finished = findViewById(R.id.pr_finished);
		setupUI();
		toolbar_back.setOnClickListener(this);
		pr_finished.setOnClickListener(this);
	}

	private void setupUI() {
		Intent preIntent = getIntent();
		String reportId = preIntent.getStringExtra("reportInfo");
		Integer postId = preIntent.getIntExtra("postId", 0);
	}

	public void requestReport() {
		if (requesting) {
			return;
		}
		// Both fields must be non-empty, and they are checked before requesting is set, so a
		// rejected tap leaves the flag false.
		if (TextUtils.isEmpty(pr_contact_edittext.getText())){
			showFailtureUI("联系方式不能为空");
			return;
		}
		if (TextUtils.isEmpty(pr_des_edittext.getText())){
			showFailtureUI("描述不能为空");
			return;
		}
		Intent preIntent = getIntent();
		String reportId = preIntent.getStringExtra("reportInfo");
		Integer postId = preIntent.getIntExtra("postId", 0);
		// Missing extras default to 0.
		Integer authorId = preIntent.getIntExtra("authorId", 0);
		// For example, authorId 5, postId 12, contact "abc" and description "spam" give "authorId5
		// postId:12 contact Info:abc des:spam".
		String description = "authorId" + authorId + " " +
				"postId:" + postId + " " +
				"contact Info:" + pr_contact_edittext.getText()
				+ " des:" + pr_des_edittext.getText();

		Map<String, Object> params = new HashMap<>();
		params.put("type", reportId);
		params.put("description", description);
		params.put("sessionkey", TGUserManager.share().getSessionkey());

		requesting = true;
		// The previous value is kept so that whichever callback runs can put it back; while it is
		// raised, any other request that reads Http.kHttpTimeOut also sees 160.
		int lastTimeOut = Http.kHttpTimeOut;
		Http.kHttpTimeOut = 160;
		// No model class is passed, and success is judged only by the callback's model being
		// non-null.
		Http.post2("report/info.do", null,params, null,false, new HttpCallBack() {
			@Override
			public void onFailure(Call call, IOException e, String errorInfo, Integer errorCode) {
				showFailtureUI(errorInfo);
				Http.kHttpTimeOut = lastTimeOut;
				requesting = false;
			}

			@Override
			public void onResponse(Call call, Response response, Object model, TGPaginationVo pagination, String errorInfo, Integer errorCode) throws IOException {
				Http.kHttpTimeOut = lastTimeOut;
				if (model == null){
					Log.d(TAG, "obj is null!! ");
					requesting = false;
					return;
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(TGReportDetailActivity.this, "举报成功", Toast.LENGTH_LONG).show();
						finish();
					}
				});
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.toolbar_back:
				finish();
				break;
			case R.id.pr_finished:
				requestReport();
				break;
		}
	}
}
