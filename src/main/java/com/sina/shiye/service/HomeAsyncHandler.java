/*
 * Extends AsyncHandler to drop repeated requests and forward results to a listener. Each start
 * method builds a key from the token and the args hashCode. If that key is still pending it skips
 * the call, otherwise it starts the call and records the key. Each completion callback notifies
 * the listener and removes the key built from the cookie. destroy cancels every pending token
 * before the base teardown.
 */
package com.sina.shiye.service;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import com.sina.shiye.model.ArticleData;
import com.sina.shiye.model.Compose;
import com.sina.shiye.util.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * @Description: 应用框架的主async handler
 */
public class HomeAsyncHandler extends AsyncHandler {
	
	/**
	 * Held weakly, so a listener with no other references can be collected. Every callback checks
	 * get() and skips the notification when it returns null.
	 */
	private WeakReference<AsyncHandlerListener> mListener;
	
	/**
	 * Static, so every instance of this handler shares the last ids.
	 */
	private static String mCurrentSectionId = "";		// 记录最后一次操作创建的sectionid
	private static String mCurrentArticleId = "";		// 记录最后一次操作编辑的articleid
	
	/**
	 * Keys look like "85/12345": the token, a slash, then the args hashCode. An entry stays until
	 * a completion callback removes the matching key.
	 */
	private ArrayList<String> mPendingRequest = new ArrayList<String>();

	public HomeAsyncHandler(Context ctx) {
		super(ctx);
	}

	@Override
	protected void onQueryComplete(int token, Object cookie, Object result) {
		if (mListener != null) {
			Logger.TEST.debug("error token: " + token);
			if (mListener.get() != null) {
				String name = Thread.currentThread().getName();
				
				mListener.get().onQueryComplete(token, cookie, result);
			}
		}
		
		// The cookie must be non-null, and the key is removed only if the cookie hashes as the
		// args did at start. Otherwise the entry stays and blocks that request.
		int argsCode = cookie.hashCode();
		mPendingRequest.remove(String.valueOf(token)+"/"+String.valueOf(argsCode));
	}

	@Override
	protected void onInsertComplete(int token, Object cookie, int result) {
		if (mListener != null && mListener.get() != null) {
			mListener.get().onInsertComplete(token, cookie, result);
		}
		
		int argsCode = cookie.hashCode();
		mPendingRequest.remove(String.valueOf(token)+"/"+String.valueOf(argsCode));
	}

	@Override
	protected void onUpdateComplete(int token, Object cookie, int result) {
		if (mListener != null && mListener.get() != null) {
			mListener.get().onUpdateComplete(token, cookie, result);
		}
		int argsCode = cookie.hashCode();
		mPendingRequest.remove(String.valueOf(token)+"/"+String.valueOf(argsCode));
	}

	@Override
	protected void onDeleteComplete(int token, Object cookie, int result) {
		if (mListener != null && mListener.get() != null) {
			// The delete callback passes no cookie to the listener.
			mListener.get().onDeleteComplete(token, result);
		}
		int argsCode = cookie.hashCode();
		mPendingRequest.remove(String.valueOf(token)+"/"+String.valueOf(argsCode));
	}

	@Override
	public void startInsert(int token, Bundle args) {
		
		// A null args becomes a new empty Bundle so that a key can be built.
		if (args == null) {
			args = new Bundle();
		}
		int argsCode = args.hashCode();
		
		Message msg = getHandlerMessage(token);
		// If the message obtained for this token already carries args equal to these, the insert
		// is dropped before the pending check.
		if (msg.obj != null && msg.obj instanceof WorkerArgs) {
			WorkerArgs arg = (WorkerArgs)msg.obj;
			if (args.equals(arg.data)) {
				return;
			}
		}
		if (mPendingRequest.contains(String.valueOf(token)+"/"+String.valueOf(argsCode))) {
			// With a pending key, tokens 85 and 274 are dropped only when the id matches the last
			// recorded one. For example, pending section "a" and a new compose with "b" falls
			// through and starts. Other tokens with a pending key are dropped.
			if (token == 85) {
				Compose compose = (Compose)args.getSerializable("compose");
				
				if (compose.getSection_id().equals(mCurrentSectionId)) {
					mCurrentSectionId = compose.getSection_id();
					return;
				}
			} else if (token == 274) {
				ArticleData article = (ArticleData)args.getSerializable("article");
				if (article.getArticle_id().equals(mCurrentArticleId)) {
					mCurrentArticleId = article.getArticle_id();
					return;
				}
			} else {
				return;
			}
		}
		
		// Records the id before starting, so the next repeated key is compared with it.
		if (token == 85 && args.getSerializable("compose") != null) {
			mCurrentSectionId = ((Compose)args.getSerializable("compose")).getSection_id();
		} else if (token == 274 && args.getSerializable("article") != null) {
			mCurrentArticleId = ((ArticleData)args.getSerializable("article")).getArticle_id();
		}
		super.startInsert(token, args);
		mPendingRequest.add(String.valueOf(token)+"/"+String.valueOf(argsCode));
	}

	@Override
	public void startUpdate(int token, Bundle args) {
		if (args == null) {
			args = new Bundle();
		}
		int argsCode = args.hashCode();
		// Updates, deletes and queries follow the plain rule: start only when the key is not
		// pending.
		if (!mPendingRequest.contains(String.valueOf(token)+"/"+String.valueOf(argsCode))) {
			super.startUpdate(token, args);
			mPendingRequest.add(String.valueOf(token)+"/"+String.valueOf(argsCode));
		}
		
	}

	@Override
	public void startDelete(int token, Bundle args) {
		if (args == null) {
			args = new Bundle();
		}
		int argsCode = args.hashCode();
		
		if (!mPendingRequest.contains(String.valueOf(token)+"/"+String.valueOf(argsCode))) {
			super.startDelete(token, args);
			mPendingRequest.add(String.valueOf(token)+"/"+String.valueOf(argsCode));
		}
	}

	@Override
	public void startQuery(int token, Bundle args) {
		
		if (args == null) {
			args = new Bundle();
		}
		
		int argsCode = args.hashCode();
		
		if (!mPendingRequest.contains(String.valueOf(token)+"/"+String.valueOf(argsCode))) {
			String name = Thread.currentThread().getName();
			super.startQuery(token, args);
			mPendingRequest.add(String.valueOf(token)+"/"+String.valueOf(argsCode));
		}
	}

	public void setAsyncHandlerListener(AsyncHandlerListener listener) {
		mListener = new WeakReference<AsyncHandlerListener>(listener);
	}
	
	public void clearAsyncHandlerListener() {
		mListener = null;
	}
	
	@Override
	public void destroy() {
		cancelAllOperation();
		super.destroy();
	}
	
	private void cancelAllOperation() {
		// The text before the last slash is the token, so "274/987" gives 274. The list itself is
		// not cleared here.
		for (String tokenCode: mPendingRequest) {
			int index = tokenCode.lastIndexOf("/");
			String token = tokenCode.substring(0, index);
			cancelOperation(Integer.valueOf(token));
		}
	}
	
	public interface AsyncHandlerListener {
		
		public void onQueryComplete(int token, Object cookie, Object result);
		public void onInsertComplete(int token, Object cookie, int result);
		public void onUpdateComplete(int token, Object cookie, int result);
		public void onDeleteComplete(int token, Object result);
	}

}
