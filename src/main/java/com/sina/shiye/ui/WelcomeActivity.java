/*
 * Full-screen guide in a ViewPager with three image pages followed by a login page. A checkbox on
 * the last page sets mCheckState. The finish button starts a HomeAsyncHandler query only when that
 * state is true, then closes the screen with no transition. MyPagerAdapter serves pages straight
 * from mListViews by position.
 */
package com.sina.shiye.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.sina.shiye.R;
import com.sina.shiye.service.HomeAsyncHandler;
import com.sina.shiye.util.Util;

import java.util.ArrayList;
import java.util.List;

public class WelcomeActivity extends Activity {
    private LayoutInflater mInflater;
    private MyPagerAdapter mAdapter;
    private ViewPager mViewPager;
    private List<View> mListViews;
    /**
     * Stays true until the checkbox reports a change.
     */
    private boolean mCheckState = true;
    private HomeAsyncHandler mAsynHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.setWindowHardWareAccelerated(this);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mListViews = new ArrayList<View>();
        this.setContentView(R.layout.vw_guide_page);
        mViewPager = (ViewPager) findViewById(R.id.guide_page);
        mAdapter = new MyPagerAdapter();
        mViewPager.setAdapter(mAdapter);
        View view = mInflater.inflate(R.layout.vw_login_in_guide, null);
        mAsynHandler = new HomeAsyncHandler(getApplicationContext());
        try {
            // The three images are added to the list before the login view, so pages 0 to 2 are
            // guides and page 3 is the login page.
            ImageView[] page_pic = new ImageView[3];
            for (int i = 0; i < page_pic.length; i++) {
                page_pic[i] = new ImageView(this);
                page_pic[i].setBackgroundResource(R.drawable.login_background);
                mListViews.add(page_pic[i]);
            }
            mListViews.add(view);
            page_pic[0].setImageResource(R.drawable.guide_1);
            page_pic[1].setImageResource(R.drawable.guide_2);
            page_pic[2].setImageResource(R.drawable.guide_3);
        } catch (OutOfMemoryError o) {
            System.gc();
            return;
        } finally {
            // Runs on both paths, so the pager always learns how many views were actually added.
            mAdapter.notifyDataSetChanged();
        }
        // Page 0 shows guide_1.
        mViewPager.setCurrentItem(0);
        CheckBox checkBoxShare = (CheckBox) view.findViewById(R.id.vw_login_share_checkbox);
        checkBoxShare.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mCheckState = isChecked;
            }
        });
        Button finishButton = (Button) view.findViewById(R.id.login_finish_btn);
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCheckState) {
                    // Passes token 36 and a null argument; nothing is queried when the box is
                    // unchecked.
                    mAsynHandler.startQuery(36, null);
                }
                finish();
                // Called right after finish, this removes the exit animation.
                overridePendingTransition(0, 0);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private class MyPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mListViews.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Each page's key object is the view itself, because instantiateItem returns it.
            return arg0 == arg1;
        }

        /**
         * Removes the list view at this position from the pager; the view stays in mListViews for
         * later reuse.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(mListViews.get(position));
        }

        /**
         * Adds the stored view for this position to the pager and returns it as the page key.
         */
        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(mListViews.get(position), 0);
            return mListViews.get(position);
        }

        @Override
        public void finishUpdate(View arg0) {
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }

        @Override
        public Parcelable saveState() {
            // Returning null saves no pager state, and restoreState ignores its input.
            return null;
        }

        @Override
        public void startUpdate(View arg0) {
        }
    }
}
