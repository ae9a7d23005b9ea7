/*
 * Prepares a weibo for the shared article or status and sends it. init fills the editor with the
 * title in brackets (or a media template around the section name), loads the picture preview and
 * keeps a remaining-character counter against 140. send checks for blank text, network and login
 * before starting ForwardTask. ForwardTask reposts the original weibo when the display type is
 * "weibo" and a status id is given; otherwise it posts a new status with the text, the shortened
 * link and, if already on disk, the picture. On success the screen closes; duplicate and other
 * failures only show a toast.
 */
package com.sina.shiye.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.shiye.R;
import com.sina.shiye.controller.TaskController;
import com.sina.shiye.service.AsyncLoginProcessor;
import com.sina.shiye.util.TextUtils;
import com.sina.shiye.util.Util;
import com.sina.shiye.util.bitmapcache.ImageCache;
import com.sina.shiye.util.bitmapcache.ImageFetcher;
import com.sina.wboard.command.WeiboStatusRepostCommand;
import com.sina.wboard.command.WeiboStatusUploadCommand;
import com.sina.wboard.command.WeiboUrlConvertCommand;
import com.sina.wboard.data.DataCenter;
import com.sina.wboard.data.ErrorMsg;
import com.sina.wboard.dataCenterDefine.Message;
import com.sina.wboard.dataCenterDefine.WeiboRetweetParams;
import com.sina.wboard.dataCenterDefine.WeiboUpdateParams;
import com.sina.wboard.dataCenterDefine.WeiboUrlConvertParams;

import java.io.File;

/**
 * 转发到微博: a weibo is reposted, an article or media page is posted as a new weibo with its
 * (shortened) link and picture.
 */
public class ForwardActivity extends Activity implements View.OnClickListener,
		AsyncLoginProcessor.onLoginFinishedListener {
	private static final String IMAGE_CACHE_DIR = "image";
	/** 最大字数:140 */
	private static final int MAX_COUNT = 140;

	private String mSectionName;
	private String mTitle;
	private String mPicture;
	private String mUrl;
	private String mStatusId;
	private String mDisplayType;

	private View mHomeView;
	private EditText mEditText;
	private TextView mCountView;
	private Button mSendButton;
	private View mLoadingView;
	private ImageFetcher mImageFetcher;
	private AsyncLoginProcessor mLoginProcessor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mHomeView = LayoutInflater.from(this).inflate(R.layout.activity_forward, null);
		setContentView(mHomeView);
		findViews();
		init();
	}

	private void findViews() {
		mEditText = (EditText) findViewById(R.id.forward_text);
		mCountView = (TextView) findViewById(R.id.forward_count_text);
		mSendButton = (Button) findViewById(R.id.forward_send);
		mLoadingView = findViewById(R.id.forward_loading_view);
		findViewById(R.id.forward_cancel).setOnClickListener(this);
		findViewById(R.id.forward_delete_button).setOnClickListener(this);
		mSendButton.setOnClickListener(this);
	}

	private void init() {
		Intent intent = getIntent();
		mSectionName = intent.getStringExtra("section_name");
		mTitle = intent.getStringExtra("title");
		mPicture = intent.getStringExtra("picture");
		mUrl = intent.getStringExtra("url");
		mStatusId = intent.getStringExtra("status_id");
		mDisplayType = intent.getStringExtra("display_type");

		String text;
		// Media pages share the section name in a template and show it as the source; everything
		// else shows the title.
		if ("media".equals(mDisplayType)) {
			text = getString(R.string.media_forward_front) + mSectionName
					+ getString(R.string.media_forward_back);
			((TextView) findViewById(R.id.forward_src_text)).setText(mSectionName);
		} else {
			// Example: title "abc" starts the editor with "【abc】"; a blank title leaves it empty.
			text = TextUtils.isEmptyOrBlank(mTitle) ? "" : "【" + mTitle + "】";
			((TextView) findViewById(R.id.forward_src_text)).setText(mTitle);
		}
		// The preview and its cache are only set up when a picture url was passed, which is why
		// onDestroy checks for null.
		if (!TextUtils.isEmptyOrBlank(mPicture)) {
			ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this,
					IMAGE_CACHE_DIR);
			cacheParams.setMemCacheSizePercent(this, 0.1f);
			mImageFetcher = new ImageFetcher(this, -1);
			mImageFetcher.addImageCache(cacheParams);
			mImageFetcher.loadImage(mPicture, (ImageView) findViewById(R.id.forward_src_img));
		}
		mEditText.setText(text);
		// The cursor goes to the end so the user types after the prefilled text.
		mEditText.setSelection(text.length());
		// The exact length may be fractional and is rounded up; e.g. a length of 10.5 counts as 11
		// and shows 129.
		mCountView.setText(String.valueOf(MAX_COUNT - (int) Math.ceil(TextUtils.getExactTextLength(text))));

		mEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Blank text makes the button unclickable, over-limit text disabled, as in
				// FeedBackActivity.
				mSendButton.setClickable(!TextUtils.isEmptyOrBlank(s.toString()));
				// Unlike the first count in init, this one trims the text before measuring it.
				int len = MAX_COUNT - (int) Math.ceil(TextUtils.getExactTextLength(s.toString().trim()));
				mCountView.setText(String.valueOf(len));
				// A negative count disables sending and turns the counter red until the text is
				// short enough again.
				if (len < 0) {
					mSendButton.setEnabled(false);
					mCountView.setTextColor(Color.parseColor("#ff0000"));
				} else {
					mSendButton.setEnabled(true);
					mCountView.setTextColor(Color.parseColor("#c8c8c8"));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.forward_cancel:
			finish();
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			break;
		case R.id.forward_delete_button:
			mEditText.setText("");
			mEditText.setSelection(0);
			break;
		case R.id.forward_send:
			send();
			break;
		}
	}

	private void send() {
		String status = mEditText.getText().toString();
		// Blank text is refused again here, since the button can still be reached while clickable
		// state lags the text.
		if (TextUtils.isEmptyOrBlank(status)) {
			Toast.makeText(this, R.string.forward_empty, Toast.LENGTH_SHORT).show();
			return;
		}
		if (!Util.isNetworkConnected(getApplicationContext())) {
			Toast.makeText(this, R.string.network_connection_error_retry, Toast.LENGTH_SHORT).show();
			return;
		}
		// Without login, a popup opens with action 106; onLoginSuccessFinished then calls send
		// again with the text in the editor.
		if (!DataCenter.shareInstance().isUserLogin()) {
			if (null == mLoginProcessor) {
				mLoginProcessor = new AsyncLoginProcessor(this, ForwardActivity.this);
				mLoginProcessor.setParentView(mHomeView);
				mLoginProcessor.setOnLoginFinishedListener(this);
			}
			mLoginProcessor.showPopWindow();
			mLoginProcessor.setActionCode(106);
			mLoginProcessor.setActionData(null);
			return;
		}
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden and the loading view shown until onPostExecute hides it.
		imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
		mLoadingView.setVisibility(View.VISIBLE);
		new ForwardTask().execute(status);
	}

	@Override
	public void onLoginSuccessFinished(int actionCode, Object actionData) {
		if (actionCode == 106) {
			send();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (mLoginProcessor != null && mLoginProcessor.getSsoHandler() != null) {
			mLoginProcessor.getSsoHandler().authorizeCallBack(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (null != mImageFetcher) {
			mImageFetcher.closeCache();
		}
	}

	private class ForwardTask extends AsyncTask<String, Object, Object> {

		@Override
		protected Object doInBackground(String... params) {
			String status = params[0];
			// 微博直接转发
			if ("weibo".equals(mDisplayType) && !TextUtils.isEmptyOrBlank(mStatusId)) {
				WeiboRetweetParams retweetParams = new WeiboRetweetParams();
				retweetParams.setTweet_id(mStatusId);
				retweetParams.setStatus(status);
				WeiboStatusRepostCommand repostCommand = new WeiboStatusRepostCommand(
						getApplicationContext());
				repostCommand.initWithTarget(retweetParams);
				// A repost carries only the user's text; the link and picture are not added.
				return repostCommand.getResult();
			}
			// 文章以短链接发布, 短链接取不到时用原链接
			if (!TextUtils.isEmptyOrBlank(mUrl)) {
				WeiboUrlConvertParams convertParams = new WeiboUrlConvertParams();
				convertParams.setUrl(mUrl);
				// The article link is shortened before posting; if the reply is not a String, the
				// long url is used.
				convertParams.setConvert_type("long2short");
				WeiboUrlConvertCommand convertCommand = new WeiboUrlConvertCommand(
						getApplicationContext());
				convertCommand.initWithTarget(convertParams);
				Object shortUrl = convertCommand.getResult();
				// Example: text "【abc】" becomes "【abc】 " followed by the short link.
				status += " " + (shortUrl instanceof String ? (String) shortUrl : mUrl);
			}
			WeiboUpdateParams updateParams = new WeiboUpdateParams();
			updateParams.setStatus(status);
			// 已下载的图片随微博上传
			if (!TextUtils.isEmptyOrBlank(mPicture)) {
				// The picture is only attached when a file for this url already exists in the save
				// directory; otherwise the status is posted as text only.
				File picFile = new File(TaskController.getSaveDirectory(),
						TextUtils.getTempFileName(mPicture));
				if (picFile.exists()) {
					updateParams.setPic_url(picFile.getAbsolutePath());
				}
			}
			WeiboStatusUploadCommand uploadCommand = new WeiboStatusUploadCommand(
					getApplicationContext());
			uploadCommand.initWithTarget(updateParams);
			return uploadCommand.getResult();
		}

		@Override
		protected void onPostExecute(Object result) {
			// If the screen is already closing, the result is ignored.
			if (isFinishing()) {
				return;
			}
			mLoadingView.setVisibility(View.GONE);
			// Only a Message counts as success, and only then does the screen close.
			if (result instanceof Message) {
				Toast.makeText(ForwardActivity.this, R.string.send_ok, Toast.LENGTH_SHORT).show();
				finish();
			} else if (result instanceof ErrorMsg
					&& ("weibo_status_repeat".equals(((ErrorMsg) result).getErrMsg()) || "repeated comment text"
							.equals(((ErrorMsg) result).getErrMsg()))) {
				Toast.makeText(ForwardActivity.this, R.string.send_repeat, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(ForwardActivity.this, R.string.send_failed, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
