/*
 * The lead item of a multi-article card: a picture with a title line, inflated from a layout into
 * this RelativeLayout. The article constructor sets the title as given, without convertToPureText,
 * and stores the image URL as the picture's tag for later loading.
 */
package com.sina.shiye.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sina.shiye.R;
import com.sina.wboard.dataCenterDefine.Image;
import com.sina.wboard.dataCenterDefine.MediaCardArticle;
import com.sina.wboard.util.Util;

public class CardTopItemView extends RelativeLayout{

    
    
    private TextView mTitle;
    private ImageView mPic;
    
    public CardTopItemView(Context context) {
        super(context);
    }
    
    public CardTopItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.vw_media_card_top_article, this);
        mTitle = (TextView)findViewById(R.id.head_desc);
        mPic = (ImageView)findViewById(R.id.head_img);
    }

    public CardTopItemView(Context context, AttributeSet attrs, MediaCardArticle article){
        // Passing null attrs reuses the inflating constructor, so mTitle and mPic exist before
        // they are used.
        this(context, null);
        if (Util.isEmptyOrBlank(article.getTitle()) == false) {
            mTitle.setText(article.getTitle());
        }
        Image im = article.getImage();
        // CardView builds this view only from an article chosen for having an image URL, so in
        // that path the tag is set.
        if (im != null && !Util.isEmptyOrBlank(im.getUrl())) {
            mPic.setTag(im.getUrl());
        }
        this.invalidate();
    }
    
    public void setTitle(String title){
        mTitle.setText(title);
    }

    public TextView getTitle() {
        return mTitle;
    }

    public ImageView getPic() {
        return mPic;
    }

}
