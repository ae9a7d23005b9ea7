/*
 * A card for a single article with a picture: it inflates a layout holding title, description and
 * picture views, and the article constructor fills them. The title and description go through
 * setTitle and setDesc, so markup is stripped by convertToPureText. The image URL is only stored
 * as the picture's tag, which leaves loading to whoever reads the tag or CardView's picture map.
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

public class CardSingleArticleView extends RelativeLayout{

    
    
    private TextView mTitle, mDesc;
    private ImageView mPic;
    
    public CardSingleArticleView(Context context) {
        super(context);
    }

    public CardSingleArticleView(Context context, AttributeSet attrs, MediaCardArticle article){
        // Runs the AttributeSet constructor with null so the layout is inflated and the fields are
        // found before they are filled.
        this(context, null);
        if (Util.isEmptyOrBlank(article.getTitle()) == false) {
            setTitle(article.getTitle());
        }
        if (Util.isEmptyOrBlank(article.getDesc()) == false) {
            setDesc(article.getDesc());
        }
        Image im = article.getImage();
        // Without a URL the picture view keeps its layout default; unlike the list row, it is not
        // hidden.
        if (im != null && !Util.isEmptyOrBlank(im.getUrl())) {
            mPic.setTag(im.getUrl());
        }
        this.invalidate();
    }
    
    public CardSingleArticleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.vw_media_card_single_pic_article, this);
        mTitle = (TextView)findViewById(R.id.title);
        mDesc = (TextView)findViewById(R.id.desc);
        mPic = (ImageView)findViewById(R.id.head_img);
    }
    
    public void setTitle(String title){
        mTitle.setText(Util.convertToPureText(title));
    }
    
    public void setDesc(String desc){
        mDesc.setText(Util.convertToPureText(desc));
    }

    public TextView getmTitle() {
        return mTitle;
    }

    public TextView getmDesc() {
        return mDesc;
    }

    public ImageView getPic() {
        return mPic;
    }

      

}
