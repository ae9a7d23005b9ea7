package com.sina.shiye.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sina.shiye.R;

/**
 * 下拉刷新: wraps one scrolling child (the list given in the layout) under the header
 * vw_pull_to_refresh_header. Pulling the child down from its top past the header height and
 * releasing starts an update: the header stays open and UpdateHandle.onUpdate runs until
 * endUpdate closes it again.
 */
public class PullDownView extends LinearLayout {

	private static final int STATE_DONE = 0;
	private static final int STATE_PULL = 1;
	private static final int STATE_RELEASE = 2;
	private static final int STATE_UPDATING = 3;

	private View mHeaderView;
	private TextView mHeaderText;
	private View mHeaderProgress;
	private ImageView mAdImageView;
	private int mHeaderHeight;
	private int mTouchSlop;
	private float mDownY;
	private int mState = STATE_DONE;
	private UpdateHandle mUpdateHandle;

	public PullDownView(Context context) {
		super(context);
		init(context);
	}

	public PullDownView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * The header is the first child, held above the top edge by a negative margin of its own
	 * height; the layout's own child follows it.
	 */
	private void init(Context context) {
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeaderHeight = getResources().getDimensionPixelSize(R.dimen.updatebar_height);
		mHeaderView = LayoutInflater.from(context).inflate(R.layout.vw_pull_to_refresh_header, this, false);
		mHeaderText = (TextView) mHeaderView.findViewById(R.id.pull_to_refresh_text);
		mHeaderProgress = mHeaderView.findViewById(R.id.pull_to_refresh_progress);
		mAdImageView = (ImageView) mHeaderView.findViewById(R.id.pulldown_ad);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight);
		params.topMargin = -mHeaderHeight;
		addView(mHeaderView, 0, params);
		setState(STATE_DONE);
	}

	public void setUpdateHandle(UpdateHandle aHandle) {
		mUpdateHandle = aHandle;
	}

	/**
	 * 设置下拉头部的广告图
	 */
	public void setmAdImageView(int resId) {
		mAdImageView.setImageResource(resId);
		mAdImageView.setVisibility(View.VISIBLE);
	}

	/**
	 * 设置列表间隔线
	 */
	public void setDividerToLine() {
		ListView list = (ListView) getChildAt(1);
		list.setDivider(getResources().getDrawable(R.drawable.pull_update_divider));
		list.setDividerHeight(1);
	}

	/**
	 * Opens the header in its updating state and asks the handle for new data, as a released pull
	 * does.
	 */
	public void update() {
		setHeaderMargin(0);
		setState(STATE_UPDATING);
		if (mUpdateHandle != null) {
			mUpdateHandle.onUpdate();
		}
	}

	/**
	 * Closes the header once the data has arrived (or failed), so the next pull can start.
	 */
	public void endUpdate() {
		setHeaderMargin(-mHeaderHeight);
		setState(STATE_DONE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// A downward drag becomes a pull only while the child shows its top and no update runs.
			if (mState != STATE_UPDATING && ev.getY() - mDownY > mTouchSlop
					&& !getChildAt(1).canScrollVertically(-1)) {
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mState != STATE_UPDATING) {
				// The header follows the finger at half its speed.
				int distance = Math.max(0, (int) (ev.getY() - mDownY) / 2);
				setHeaderMargin(distance - mHeaderHeight);
				setState(distance > mHeaderHeight ? STATE_RELEASE : STATE_PULL);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mState == STATE_RELEASE) {
				update();
			} else if (mState == STATE_PULL) {
				endUpdate();
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	private void setHeaderMargin(int margin) {
		LayoutParams params = (LayoutParams) mHeaderView.getLayoutParams();
		params.topMargin = margin;
		mHeaderView.setLayoutParams(params);
	}

	private void setState(int state) {
		mState = state;
		mHeaderProgress.setVisibility(state == STATE_UPDATING ? View.VISIBLE : View.GONE);
		if (state == STATE_RELEASE) {
			mHeaderText.setText(R.string.release_update);
		} else if (state == STATE_UPDATING) {
			mHeaderText.setText(R.string.doing_update);
		} else {
			mHeaderText.setText(R.string.drop_dowm);
		}
	}

	public interface UpdateHandle {
		public void onUpdate();
	}
}
