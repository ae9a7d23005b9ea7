/*
 * Test screen. It concatenates the section_id, article_id, display_type and name extras into one
 * text view. A button opens a login popup at the top offset from Configure, and the popup's login
 * button reveals the LoginView and closes the popup.
 */
package com.sina.shiye.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sina.shiye.R;
import com.sina.shiye.ui.views.LoginView;
import com.sina.shiye.util.Configure;

public class TestActivity extends Activity{
    private View mRootView;
    private Button mTestButton;
    private LayoutInflater mLayoutInflater;
    
    private PopupWindow mWindowEnter;
    private View mInputView;
    private LoginView mShowView;
    private Button mLoginButton;
    private View mLoginView;
        
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mRootView = mLayoutInflater.inflate(R.layout.vw_test_view, null);
        setContentView(mRootView);
        
        TextView test = (TextView)findViewById(R.id.test_text);
        Intent intent = getIntent();
        String section_id = intent.getStringExtra("section_id");
        String article_id = intent.getStringExtra("article_id");
        String display_type = intent.getStringExtra("display_type");
        String name = intent.getStringExtra("name");
        // Missing extras concatenate as "null". For example, "12", "34", "article" and no name
        // give "1234articlenull".
        test.setText(section_id+article_id+display_type+name);
        
        Configure.init(this);
        // The top offset is read once, after Configure.init, and captured as final for the click
        // listener.
        final int top = Configure.getCurrrentTop();
        mShowView = (LoginView)findViewById(R.id.test_login_view);
        mTestButton = (Button)findViewById(R.id.test_button);
        mTestButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // mWindowEnter is assigned later in onCreate, but clicks can only arrive after
                // onCreate returns, so it is set by then.
                mWindowEnter.showAtLocation(mRootView, Gravity.LEFT|Gravity.TOP, 0, top);
            }
        });
        
        mLoginView = mLayoutInflater.inflate(R.layout.vw_login_view, null);
        mLoginButton = (Button)mLoginView.findViewById(R.id.vw_login_btn);
        mInputView = mLoginView.findViewById(R.id.vw_login_input);
        mLoginButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                mShowView.setVisibility(View.VISIBLE);
                mWindowEnter.dismiss();
            }
        });
        
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height; true makes the popup
        // focusable.
        mWindowEnter = new PopupWindow(mLoginView, -1, -2,
                true);
        mWindowEnter.setAnimationStyle(R.style.LoginWindowEnter);
        // PopupWindow dismisses on outside touches only when a background drawable is set, so
        // setOutsideTouchable depends on this line.
        mWindowEnter.setBackgroundDrawable(new BitmapDrawable());
        mWindowEnter.setOutsideTouchable(true);
    }
    

}
