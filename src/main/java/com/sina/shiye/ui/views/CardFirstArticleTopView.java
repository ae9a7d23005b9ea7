/*
 * A header strip for the first card of a timeline: it inflates a fixed layout into this
 * RelativeLayout and exposes the layout's time label for reading or setting.
 */
package com.sina.shiye.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sina.shiye.R;

public class CardFirstArticleTopView extends RelativeLayout{

    
    private TextView mTime;

    public CardFirstArticleTopView(Context context) {
        // Delegates so that both constructors inflate the layout; mTime is looked up only after
        // inflation.
        this(context, null);
    }
    
    public CardFirstArticleTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.vw_media_first_card_top, this);
        mTime = (TextView)findViewById(R.id.time);

    }

    public TextView getTime() {
        return mTime;
    }
    
    public void setTime(String time){
        mTime.setText(time);
    }
    


}
