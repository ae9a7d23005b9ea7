/*
 * Shows one page of comments for either a weibo or an article and lets a logged-in user post a new
 * one. isWeibo() decides the source from the intent extras: weibo comments are fetched by status
 * id, article comments by url. Both tasks run wboard commands on a background thread, then sort
 * the command's result by runtime type on the UI thread. Posting first checks the text and the
 * login state; after a successful login, action code 106 retries the post.
 */
package com.sina.shiye.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.shiye.R;
import com.sina.shiye.service.AsyncLoginProcessor;
import com.sina.shiye.ui.views.PullDownView;
import com.sina.shiye.util.TextUtils;
import com.sina.shiye.util.Util;
import com.sina.shiye.util.bitmapcache.ImageCache;
import com.sina.shiye.util.bitmapcache.ImageFetcher;
import com.sina.wboard.command.ArticleCommentsShowCommand;
import com.sina.wboard.command.WeiboCommentsCommand;
import com.sina.wboard.command.WeiboCommentsCreateCommand;
import com.sina.wboard.controller.TNF_Command;
import com.sina.wboard.data.DataCenter;
import com.sina.wboard.data.ErrorMsg;
import com.sina.wboard.dataCenterDefine.ArticleGetCommentParams;
import com.sina.wboard.dataCenterDefine.GetArticle_Comments;
import com.sina.wboard.dataCenterDefine.Message;
import com.sina.wboard.dataCenterDefine.WeiboComment;
import com.sina.wboard.dataCenterDefine.WeiboGetCommentParams;
import com.sina.wboard.dataCenterDefine.WeiboPubCommentParams;

import java.util.ArrayList;

/**
 * 评论界面: lists an article's comments and posts one.
 * 
 */
public class CommentsActivity extends Activity implements View.OnClickListener,
		PullDownView.UpdateHandle, AsyncLoginProcessor.onLoginFinishedListener {
	/**
	 * Subdirectory name for the avatar disk cache used by ImageFetcher.
	 */
	private static final String IMAGE_CACHE_DIR = "avator";
	/** 每次获取的评论条数 */
	private static final int COMMENT_COUNT = 20;
	/** 评论最大字数:140 */
	private static final int MAX_COUNT = 140;

	private String mSectionName;
	private String mUrl;
	private String mTitle;
	/**
	 * mStatusId identifies the weibo whose comments are fetched and is the target of every posted
	 * comment; mUrl identifies an article.
	 */
	private String mStatusId;
	private String mDisplayType;

	/**
	 * Kept as the parent view for the login pop window.
	 */
	private View mHomeView;
	private TextView mNumView;
	private PullDownView mPullDownView;
	private ListView mListView;
	private View mLoadingView;
	private View mPromptView;
	private EditText mEditText;
	private View mSendButton;
	private CommentsAdapter mAdapter;
	private ImageFetcher mImageFetcher;
	private AsyncLoginProcessor mLoginProcessor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mHomeView = LayoutInflater.from(this).inflate(R.layout.activity_comments, null);
		setContentView(mHomeView);
		findViews();
		init();
	}

	private void findViews() {
		mNumView = (TextView) findViewById(R.id.comments_num);
		mPullDownView = (PullDownView) findViewById(R.id.comments_pull_view);
		mListView = (ListView) findViewById(R.id.comments_list);
		mLoadingView = findViewById(R.id.comments_loading);
		mPromptView = findViewById(R.id.comments_prompt);
		mEditText = (EditText) findViewById(R.id.comments_edit);
		mSendButton = findViewById(R.id.comment_send_btn);
		findViewById(R.id.comments_back_button).setOnClickListener(this);
		mSendButton.setOnClickListener(this);
	}

	private void init() {
		// Reads the extras and shows the title, or section_name when the title is empty.
		Intent intent = getIntent();
		mSectionName = intent.getStringExtra("section_name");
		mUrl = intent.getStringExtra("url");
		mTitle = intent.getStringExtra("title");
		mStatusId = intent.getStringExtra("status_id");
		mDisplayType = intent.getStringExtra("displayType");
		((TextView) findViewById(R.id.comments_title)).setText(TextUtils.isEmpty(mTitle) ? mSectionName
				: mTitle);

		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this,
				IMAGE_CACHE_DIR);
		cacheParams.setMemCacheSizePercent(this, 0.1f);
		mImageFetcher = new ImageFetcher(this, -1);
		// Each avatar shows userpic_default until its own image has loaded.
		mImageFetcher.setLoadingImage(R.drawable.userpic_default);
		mImageFetcher.addImageCache(cacheParams);

		mAdapter = new CommentsAdapter();
		mListView.setAdapter(mAdapter);
		mPullDownView.setUpdateHandle(this);
		// The loading view stays until the first CommentsTask hides it in onPostExecute, whatever
		// the outcome.
		mLoadingView.setVisibility(View.VISIBLE);
		new CommentsTask().execute();
	}

	/** 微博的评论按微博id获取, 文章的评论按文章地址获取 */
	private boolean isWeibo() {
		// Example: displayType "article" with a blank url still counts as weibo and loads by
		// mStatusId; displayType "weibo" wins even when a url is set.
		return "weibo".equals(mDisplayType) || TextUtils.isEmptyOrBlank(mUrl);
	}

	@Override
	public void onUpdate() {
		// Pull-down reloads page 1 with COMMENT_COUNT items and replaces the list; there is no
		// paging to older comments.
		new CommentsTask().execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.comments_back_button:
			finish();
			overridePendingTransition(R.anim.activity_back_enter, R.anim.activity_back_exit);
			break;
		case R.id.comment_send_btn:
			sendComment();
			break;
		}
	}

	private void sendComment() {
		String comment = mEditText.getText().toString();
		// The checks run in order: blank text, then length, then login; each failure shows a toast
		// or the login window and sends nothing.
		if (TextUtils.isEmptyOrBlank(comment)) {
			Toast.makeText(this, R.string.prompt_comment, Toast.LENGTH_SHORT).show();
			return;
		}
		// The length is measured by getExactTextLength on the trimmed text, but the untrimmed text
		// is what gets sent.
		if (TextUtils.getExactTextLength(comment.trim()) > MAX_COUNT) {
			Toast.makeText(this, R.string.comment_input_exceed, Toast.LENGTH_SHORT).show();
			return;
		}
		if (!DataCenter.shareInstance().isUserLogin()) {
			// The login processor is built lazily on the first post attempted without login and is
			// reused after that.
			if (null == mLoginProcessor) {
				mLoginProcessor = new AsyncLoginProcessor(this, CommentsActivity.this);
				mLoginProcessor.setParentView(mHomeView);
				mLoginProcessor.setOnLoginFinishedListener(this);
			}
			mLoginProcessor.showPopWindow();
			// Action code 106 comes back in onLoginSuccessFinished and triggers the post again.
			mLoginProcessor.setActionCode(106);
			mLoginProcessor.setActionData(null);
			return;
		}
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
		// Send stays disabled until SendCommentTask finishes, so a second tap cannot post twice in
		// the meantime.
		mSendButton.setEnabled(false);
		new SendCommentTask().execute(comment);
	}

	@Override
	public void onLoginSuccessFinished(int actionCode, Object actionData) {
		if (actionCode == 106) {
			// Re-runs every check and reads whatever text is in the box at that moment.
			sendComment();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// mLoginProcessor stays null until a post is attempted without login.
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

	/**
	 * 获取评论列表
	 */
	private class CommentsTask extends AsyncTask<Object, Object, Object> {

		@Override
		protected Object doInBackground(Object... params) {
			// Weibo params take an int page and count, while article params take Strings; both ask
			// for page 1 of COMMENT_COUNT. The command object itself is returned so that
			// onPostExecute can read its result.
			if (isWeibo()) {
				WeiboGetCommentParams commentParams = new WeiboGetCommentParams();
				commentParams.setTweet_id(mStatusId);
				commentParams.setPage(1);
				commentParams.setCount(COMMENT_COUNT);
				return new WeiboCommentsCommand(getApplicationContext()).initWithTarget(commentParams);
			}
			ArticleGetCommentParams commentParams = new ArticleGetCommentParams();
			commentParams.setUrl(mUrl);
			commentParams.setPage("1");
			commentParams.setCount(String.valueOf(COMMENT_COUNT));
			return new ArticleCommentsShowCommand(getApplicationContext()).initWithTarget(commentParams);
		}

		@Override
		protected void onPostExecute(Object obj) {
			// A finishing activity ignores the result and leaves its views untouched.
			if (isFinishing()) {
				return;
			}
			mLoadingView.setVisibility(View.GONE);
			mPullDownView.endUpdate();
			Object result = ((TNF_Command) obj).getResult();
			ArrayList<WeiboComment> list = null;
			// Article replies wrap the list in GetArticle_Comments, while weibo replies are the
			// list itself. An ErrorMsg reading "no comments" falls through as an empty list; any
			// other result keeps the old list and shows a failure toast.
			if (result instanceof GetArticle_Comments) {
				list = ((GetArticle_Comments) result).getComments_list();
			} else if (result instanceof ArrayList) {
				list = (ArrayList<WeiboComment>) result;
			} else if (!(result instanceof ErrorMsg && "no comments".equals(((ErrorMsg) result).getErrMsg()))) {
				Toast.makeText(CommentsActivity.this, R.string.get_comment_failed,
						Toast.LENGTH_SHORT).show();
				return;
			}
			// Example: "no comments", or an article reply with a null list, yields an empty list,
			// so the count shows 0 and the prompt appears.
			if (null == list) {
				list = new ArrayList<WeiboComment>();
			}
			mAdapter.setData(list);
			mAdapter.notifyDataSetChanged();
			// The count is the size of the loaded page, not a total from the server.
			mNumView.setText(String.valueOf(list.size()));
			// 没有评论时提示抢沙发
			mPromptView.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * 发表评论
	 */
	private class SendCommentTask extends AsyncTask<String, Object, Object> {

		@Override
		protected Object doInBackground(String... params) {
			WeiboPubCommentParams commentParams = new WeiboPubCommentParams();
			// The comment always goes to mStatusId, even when the list was loaded by article url.
			commentParams.setTweet_id(mStatusId);
			commentParams.setComment(params[0]);
			return new WeiboCommentsCreateCommand(getApplicationContext()).initWithTarget(commentParams);
		}

		@Override
		protected void onPostExecute(Object obj) {
			if (isFinishing()) {
				return;
			}
			// Re-enabled whatever the outcome, so a failed post can be retried.
			mSendButton.setEnabled(true);
			Object result = ((TNF_Command) obj).getResult();
			// A Message result means success: the box is cleared and the list reloaded; on a
			// repeated or failed post, the text stays in the box.
			if (result instanceof Message) {
				Toast.makeText(CommentsActivity.this, R.string.comment_send_success,
						Toast.LENGTH_SHORT).show();
				mEditText.setText("");
				new CommentsTask().execute();
			} else if (result instanceof ErrorMsg
					&& "repeated comment text".equals(((ErrorMsg) result).getErrMsg())) {
				Toast.makeText(CommentsActivity.this, R.string.send_repeat, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(CommentsActivity.this, R.string.comment_send_failed,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	private class CommentsAdapter extends BaseAdapter {
		/**
		 * setData keeps the caller's list itself, not a copy; the list starts empty, so getCount
		 * is 0 before the first load.
		 */
		private ArrayList<WeiboComment> mData = new ArrayList<WeiboComment>();

		public void setData(ArrayList<WeiboComment> data) {
			mData = data;
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public WeiboComment getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are reused, and their child views are looked up again on each bind.
			if (null == convertView) {
				convertView = LayoutInflater.from(CommentsActivity.this).inflate(
						R.layout.vw_comments_list_item, parent, false);
			}
			// The time text is the distance from now to created_at, which Long.valueOf parses; it
			// throws NumberFormatException when created_at is not a decimal number.
			WeiboComment comment = getItem(position);
			((TextView) convertView.findViewById(R.id.comment_item_name)).setText(comment.getName());
			((TextView) convertView.findViewById(R.id.comment_item_time)).setText(Util
					.getArticleTimeLength(Util.getCurrentTime(), Long.valueOf(comment.getCreated_at())));
			((TextView) convertView.findViewById(R.id.comment_item_content)).setText(comment
					.getText());
			// Avatar loads go through the activity's ImageFetcher and its avatar cache.
			mImageFetcher.loadImage(comment.getProfile_image_url(),
					(ImageView) convertView.findViewById(R.id.comment_item_image));
			return convertView;
		}
	}
}
