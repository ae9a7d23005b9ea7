/*
 * RelativeLayout header that inflates vw_media_top and exposes its title, description, count,
 * subscribe, avatar, info, friend and praise views through getters, so callers can fill them. The
 * two-argument constructor only inflates and looks up children; the three-argument one then fills
 * values from a User.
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
import com.sina.wboard.dataCenterDefine.User;
import com.sina.wboard.util.Util;

public class MediaInfoView extends RelativeLayout {

    private TextView mTitle;
    private TextView mDesc;
    private TextView mNum;
    private View subView;

    private ImageView headImg;
    private View infoView;
    private View friendView;
    private View praiseView;

    public MediaInfoView(Context context) {
        this(context, null);
    }

    public MediaInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater mInflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.vw_media_top, this);
        mTitle = (TextView) findViewById(R.id.title);
        mDesc = (TextView) findViewById(R.id.desc);
        mNum = (TextView) findViewById(R.id.num);
        subView = findViewById(R.id.subscribe);

        headImg = (ImageView) findViewById(R.id.head_img);
        infoView = findViewById(R.id.info);
        friendView = findViewById(R.id.friend);
        praiseView = findViewById(R.id.praise);
    }

    /**
     * The AttributeSet argument is ignored and user must be non-null. Title and description are
     * set only when the value is non-blank. The avatar's source URL is only stored as the head
     * image's tag; no image is loaded here.
     */
    public MediaInfoView(Context context, AttributeSet attrs, User user) {
        this(context, null);
        if (!Util.isEmptyOrBlank(user.getDescription()))
            setDesc(user.getDescription());
        if (!Util.isEmptyOrBlank(user.getUsername()))
            setTitle(user.getUsername());
        Image avator = user.getAvator();
        if (avator != null && !Util.isEmptyOrBlank(avator.getSource_url()))
            headImg.setTag(avator.getSource_url());
    }

    /**
     * Both setters pass the text through Util.convertToPureText before display.
     */
    public void setTitle(String title) {
        mTitle.setText(Util.convertToPureText(title));
    }

    public void setDesc(String desc) {
        mDesc.setText(Util.convertToPureText(desc));
    }

    public TextView getmTitle() {
        return mTitle;
    }

    public TextView getmDesc() {
        return mDesc;
    }

    public TextView getNum() {
        return mNum;
    }

    public View getSubView() {
        return subView;
    }

    public ImageView getHeadImg() {
        return headImg;
    }

    public View getInfoView() {
        return infoView;
    }

    public View getFriendView() {
        return friendView;
    }

    public View getPraiseView() {
        return praiseView;
    }
}
