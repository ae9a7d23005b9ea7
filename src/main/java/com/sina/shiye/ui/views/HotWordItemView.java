/*
 * RelativeLayout that inflates the vw_recommend_item layout into itself and keeps its text and
 * image children; both constructors store the context and build an inflater from it before calling
 * init.
 */
package com.sina.shiye.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sina.shiye.R;

public class HotWordItemView extends RelativeLayout {
	private static final String TAG = "HotWordItemView";
	private TextView mText;
	private ImageView mImage;
	private Context mContext;
	private LayoutInflater mInflater;
	public HotWordItemView(Context context) {
		super(context);
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		init();
	}

	public HotWordItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		init();
	}

	/**
	 * Must run after mInflater is set; the findViewById lookups only find the children because
	 * inflate attaches the layout to this view first.
	 */
	private void init(){
		mInflater.inflate(R.layout.vw_recommend_item, this);
		mText = (TextView) findViewById(R.id.recommend_item_text);
		mImage = (ImageView) findViewById(R.id.recommend_item_image);
	}
}
