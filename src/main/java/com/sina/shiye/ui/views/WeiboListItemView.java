/*
 * Builds a list row by inflating a shared layout into this RelativeLayout, hiding its title view,
 * and filling in a description and a picture slot. The Status constructor first runs the
 * two-argument constructor. It then sets the text, stores the picture URL as the ImageView's tag,
 * and shows or hides a GIF marker. When there is no image URL it hides the picture area instead.
 */
package com.sina.shiye.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sina.shiye.R;
import com.sina.wboard.dataCenterDefine.Image;
import com.sina.wboard.dataCenterDefine.Status;
import com.sina.wboard.util.Util;

public class WeiboListItemView extends RelativeLayout {

    private ImageView mPic;

    private TextView mDesc;
    
    private TextView origin;
    
    private View picView;
    
    private View gifTagView;

    /**
     * Delegates to the two-argument constructor, which inflates the layout and looks up the child
     * views.
     */
    public WeiboListItemView(Context context) {
        this(context, null);

    }

    public WeiboListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as the root attaches the layout's views as children, which is why
        // the findViewById calls below can reach them.
        inflater.inflate(R.layout.vw_compose_listview_item, this);
        mPic = (ImageView) findViewById(R.id.cover);
        ((TextView)findViewById(R.id.title)).setVisibility(GONE);
        this.mDesc = (TextView) findViewById(R.id.main);
        this.origin = (TextView) findViewById(R.id.origin);
        this.picView=findViewById(R.id.right);
        this.gifTagView=findViewById(R.id.gif);
        
    }

    /**
     * Unlike the Status constructor, which sets the status text as it is, this passes the text
     * through Util.convertToPureText first.
     */
    public void setDesc(String desc) {
        this.mDesc.setText(Util.convertToPureText(desc));
    }

    /**
     * @return the mPic
     */
    public ImageView getPic() {
        return mPic;
    }

    /**
     * @return the mDesc
     */
    public TextView getmDesc() {
        return mDesc;
    }

	public WeiboListItemView(Context context, AttributeSet attrs,
			Status status) {
		// Chains with null rather than attrs, so the attrs passed here never reach the superclass.
		this(context,null);
		if(!Util.isEmptyOrBlank(status.getText())){
			mDesc.setText(status.getText());
		}
		Image img = status.getImage();
		if(img!=null && !Util.isEmptyOrBlank(img .getUrl())){
			// Only the URL is kept, as the tag; this class loads no picture into mPic.
			mPic.setTag(img.getUrl());
			// The suffix check is case-sensitive, so a URL ending in ".GIF" leaves the marker
			// hidden.
			if(img .getUrl().endsWith(".gif")){
				this.gifTagView.setVisibility(VISIBLE);
			}else{
				this.gifTagView.setVisibility(GONE);
			}
		}else{
			this.picView.setVisibility(GONE);
		}
		this.invalidate();
	}

    
}
