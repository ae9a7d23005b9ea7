/*
 * A list row showing an article title, a description and an optional cover picture, inflated from
 * a layout into this RelativeLayout. The three-argument constructor fills the row from a
 * MediaCardArticle: it stores the image URL as the cover's tag for later loading, or hides the
 * picture container when there is no URL. The setters strip markup through convertToPureText,
 * while the article constructor sets the title and description as given.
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
import com.sina.wboard.dataCenterDefine.MediaCardArticle;
import com.sina.wboard.util.Util;

public class CardListItemView extends RelativeLayout{

    
    
    
    private TextView mTitle, mDesc;
    private RelativeLayout mPic, mBackground;
    private ImageView image;

    
    /**
     * This constructor inflates nothing, so the child fields stay null and the setters and getters
     * need the AttributeSet constructor.
     */
    public CardListItemView(Context context) {
        super(context);
    }
    
    public CardListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.vw_media_card_list_article, this);
        mPic = (RelativeLayout)findViewById(R.id.right);
        mTitle = (TextView)findViewById(R.id.title);
        mDesc = (TextView)findViewById(R.id.main);
        mBackground = (RelativeLayout)findViewById(R.id.background);
        image = (ImageView)findViewById(R.id.cover);
    }

    /**
     * Blank titles and descriptions keep whatever text the layout provides.
     */
    public CardListItemView(Context context, AttributeSet attrs, MediaCardArticle article){
        this(context, null);
        if (Util.isEmptyOrBlank(article.getTitle()) == false) {
            mTitle.setText(article.getTitle());
        }
        if (Util.isEmptyOrBlank(article.getDesc()) == false) {
            mDesc.setText(article.getDesc());
        }
        Image im = article.getImage();
        // The URL is only placed in the tag, not loaded here; CardView also records this image
        // view with its URL in its picture map.
        if (im != null && !Util.isEmptyOrBlank(im.getUrl())) {
            image.setTag(im.getUrl());
        } else {
            mPic.setVisibility(View.GONE);
        }
        this.invalidate();
    }
    
    public void setTitle(String title){
        mTitle.setText(Util.convertToPureText(title));
    }
    
    public void setDesc(String desc){
        mDesc.setText(Util.convertToPureText(desc));
    }
    
    public void removeImage(){
        mPic.setVisibility(View.GONE);
    }
    
    public ImageView getImage(){
        return image;
    }
    
    public TextView getmTitle(){
        return mTitle;
    }
    
    public TextView getmDesc(){
        return mDesc;
    }
    
    public void setBackground(int resId){
        mBackground.setBackgroundResource(resId);
    }
}
