/*
 * Builds, for a list of media cards, the flat sequence of views a timeline page shows: a header,
 * then each card, with a time divider between consecutive cards. Each card becomes one of three
 * forms: a single-article picture card, a picture-led stack of a top item and list rows, or a
 * text-only list. Which form it takes depends on how many articles it has and whether any of them
 * has an image URL. Alongside the views it collects every article view, tagged with its article,
 * and a map from image views to URLs. Callers read these through the getters. Nothing here adds
 * the built views to this View itself.
 */
package com.sina.shiye.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sina.shiye.R;
import com.sina.shiye.util.Util;
import com.sina.wboard.dataCenterDefine.MediaCardArticle;
import com.sina.wboard.dataCenterDefine.MediaCardData;
import com.sina.wboard.dataCenterDefine.MediaCardListData;

import java.util.ArrayList;
import java.util.HashMap;

public class CardView extends View{

    /**
     * Cards from the list data; when this is null or empty, no views are built.
     */
    private ArrayList<MediaCardData> mListData;
    /**
     * Page rows in order: header, card, divider, card, and so on, ending with the last card.
     */
    private ArrayList<View> mViews = new ArrayList<View>();
    /**
     * Maps each image view that needs a picture to its image URL; the views also carry the same
     * URL as their tag.
     */
    private HashMap<ImageView, String> mPicMap = new HashMap<ImageView, String>();//用于显示picture；
    /**
     * Every article view that was built, each tagged with its MediaCardArticle.
     */
    private ArrayList<View> itemViews = new ArrayList<View>();
    
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * When false, the header's tag and top parts are hidden, leaving only the time.
     */
    private boolean isFirstPage;
    
    public CardView(Context context) {
        super(context);
    }

    public CardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
    }

    public CardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Only this constructor sets the context, inflater and data that createCardViews and
     * createEachCard use.
     */
    public CardView(Context ctx, MediaCardListData list, boolean isFirstPage){
        super(ctx);
        mContext = ctx;
        this.isFirstPage = isFirstPage;
        mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mListData = list.getCardList();
        if(mListData != null && mListData.size() > 0){
            createCardViews();
        }
    }
    
    //创建media每个card，即卡片
    public void createCardViews(){
        // Example with 3 cards: header (time of card 0), card 0, divider (time of card 1), card 1,
        // divider (time of card 2), card 2, which makes six views.
        for(int i = 0; i < mListData.size(); i++){
            MediaCardData data = mListData.get(i);
            if(i == 0){//第一个分割卡片
                CardFirstArticleTopView topView = new CardFirstArticleTopView(mContext);
                String time = mListData.get(0).getTime();
                TextView t = topView.getTime();
                // The header shows the first card's time, formatted by
                // parserDataFromMediaInDisplayType.
                t.setText(Util.parserDataFromMediaInDisplayType(time));
                if(!isFirstPage){
                    View tag = topView.findViewById(R.id.tag);
                    View top = topView.findViewById(R.id.top);
                    tag.setVisibility(GONE);
                    top.setVisibility(GONE);
                }
                mViews.add(topView);
            }
            
            if(i != mListData.size() - 1){//不是最后一个，就添加卡片，与下一个卡片的分割线
                View view = createEachCard(data);
                mViews.add(view);
                View timeView = mInflater.inflate(R.layout.vw_media_timeline_between_article, null);//中间卡片间分割卡片
                // Each divider shows the time of the card that follows it, not the one before it.
                String time = mListData.get(i + 1).getTime();
                TextView t = (TextView)timeView.findViewById(R.id.time);
                t.setText(Util.parserDataFromMediaInDisplayType(time));
                mViews.add(timeView);
            }else{//最后一个卡片
                View view = createEachCard(data);
                mViews.add(view);
            }
        }
    }
    
    /**
     * create card of each listData, which has different cases: 1.without picture 2.with single 
     * and multi pictures, which have different types of cards, which don't have consistent 
     * height. 
     */
    public View createEachCard(MediaCardData data){
        String time = data.getTime();
        ArrayList<MediaCardArticle> articles = data.getArticleList();
        View view = null;
        
        
        // A card with no articles yields null, and the caller still adds that null to mViews.
        if(articles != null && articles.size() > 0){
            if(hasPicture(data)){
                // With a picture present, a single article becomes a single-picture card, while
                // two or more become a top item followed by list rows.
                if(articles.size() == 1){//单条推送
                    MediaCardArticle eachArticle = articles.get(0);
                    CardSingleArticleView card = new CardSingleArticleView(mContext, null ,eachArticle);
                    card.setTag(eachArticle);
                    itemViews.add(card);
                    view = card;
                    ImageView pic = card.getPic();
                    // hasPicture was true and this is the only article, so its image and URL are
                    // present.
                    mPicMap.put(pic, eachArticle.getImage().getUrl());
                }else{//多条推送
                    // orderList reorders a copy of the card data's list, and remove(0) below
                    // removes from that copy. Example: [A, B(pic), C] becomes [B, A, C], and the
                    // data keeps [A, B(pic), C].
                    ArrayList<MediaCardArticle> list = orderList(new ArrayList<MediaCardArticle>(articles));
                    CardTopItemView top = new CardTopItemView(mContext, null, list.get(0));
                    top.setTag(list.get(0));
                    itemViews.add(top);
                    ImageView img = top.getPic();
                    mPicMap.put(img, list.get(0).getImage().getUrl());
                    // The picture-led article is taken by the top item, so the loop builds rows
                    // only for the remaining articles.
                    list.remove(0);
                    ArrayList<CardListItemView> items = new ArrayList<CardListItemView>(list.size());
                    for(int i = 0; i < list.size(); i++){
                        MediaCardArticle article = list.get(i);
                        CardListItemView item = new CardListItemView(mContext, null, article);
                        item.setTag(article);
                        itemViews.add(item);
                        
                        // Rows without an image URL are left out of the picture map;
                        // CardListItemView has already hidden their picture container.
                        if(withPicture(article)){
                            ImageView im = item.getImage();
                            mPicMap.put(im, article.getImage().getUrl());
                        }
                        
                        // The last row gets the down background and the others the center one;
                        // e.g. 3 remaining rows get center, center, down.
                        if(i == list.size() - 1){
                            item.setBackground(R.drawable.card_down_for_mediapage);
                        }else{
                            item.setBackground(R.drawable.card_center_for_mediapage);
                        }
                        items.add(item);
                    }
                    
                    
                    
                    LinearLayout linearLayout = new LinearLayout(mContext);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    linearLayout.setLayoutParams(params);
                    linearLayout.setOrientation(LinearLayout.VERTICAL);
                    linearLayout.addView(top);
                    
                    // A vw_media_single_title layout, with its tag label hidden and horizontal
                    // padding of 15 and 22 pixels, serves as a separator; one goes after the top
                    // item and one between each pair of rows.
                    View l = mInflater.inflate(R.layout.vw_media_single_title, null);
                    TextView t = (TextView)l.findViewById(R.id.tag);
                    View parent = l.findViewById(R.id.parent);
                    parent.setPadding(15, 0, 22, 0);
                    t.setVisibility(View.GONE);
                    linearLayout.addView(l);
                    
                    for(int i = 0; i < items.size(); i++){
                        linearLayout.addView(items.get(i));
                        if(i != items.size() - 1){
                            View line = mInflater.inflate(R.layout.vw_media_single_title, null);
                            TextView t2 = (TextView)line.findViewById(R.id.tag);
                            View parent2 = line.findViewById(R.id.parent);
                            parent2.setPadding(15, 0, 22, 0);
                            t2.setVisibility(View.GONE);
                            linearLayout.addView(line);
                        }
                    }
                    
                    view = linearLayout;
                }
            }else{//纯文本列表显示
                view = createAllListView(data);
            }
        }
        return view;
    }
    
    /***
     * 判断card中是否有图片
     * 
     * 说明：时间走向中所有的card中如果article有任意一个存在图片，则以图文形式展示；否则，以纯文本列表形式显示
     */
    public boolean hasPicture(MediaCardData data){
        // Stops at the first article with a non-blank image URL; an empty list gives false.
        ArrayList<MediaCardArticle> articles = data.getArticleList();
        boolean hasPicture = false;
        for(int j = 0; j < articles.size(); j++){//判断cards中是否有图片
            MediaCardArticle article = articles.get(j);
            if(article.getImage() != null && !com.sina.wboard.util.Util.isEmptyOrBlank(article.getImage().getUrl())){
                hasPicture = true;
                break;
            }
        }
        return hasPicture;
    }
    
    public boolean withPicture(MediaCardArticle article){
        if(article.getImage() != null && !com.sina.wboard.util.Util.isEmptyOrBlank(article.getImage().getUrl())){
            return true;
        }
        return false;
    }
    
    /**
     * 直接将有图片的article放在第一条
     */
    public ArrayList<MediaCardArticle> orderList(ArrayList<MediaCardArticle> list){
        MediaCardArticle art = null;
        for(int k = 0; k < list.size(); k++){
            MediaCardArticle article = list.get(k);
            if(article.getImage() != null && !com.sina.wboard.util.Util.isEmptyOrBlank(article.getImage().getUrl())){
                art = list.get(k);
                list.remove(k);
                break;
            }
        }
        list.add(0, art);
        return list;
    }
    

    /**
     * Text-only layout: a single article gets the standalone card background. With several
     * articles, the first gets up, the last down and the rest center, e.g. 4 articles get up,
     * center, center, down.
     */
    public View createAllListView(MediaCardData data){
        LinearLayout l = new LinearLayout(mContext);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        l.setLayoutParams(params);
        l.setOrientation(LinearLayout.VERTICAL);
        
        ArrayList<MediaCardArticle> articles = data.getArticleList();
        // With no articles, the empty LinearLayout is still returned.
        if(articles != null && articles.size() > 0){
            if(articles.size() == 1){
                MediaCardArticle article = articles.get(0);
                CardListItemView item = new CardListItemView(mContext, null, article);
                item.setTag(article);
                itemViews.add(item);
                item.setBackground(R.drawable.card_for_mediapage);
                l.addView(item);
            }else{
                for(int i = 0; i < articles.size(); i++){
                    MediaCardArticle article = articles.get(i);
                    CardListItemView item = new CardListItemView(mContext, null, article);
                    item.setTag(article);
                    itemViews.add(item);
                    if(i == 0){
                        item.setBackground(R.drawable.card_up_for_mediapage);
                    }else if(i == articles.size() - 1){
                        item.setBackground(R.drawable.card_down_for_mediapage);
                    }else{
                        item.setBackground(R.drawable.card_center_for_mediapage);
                    }
                    l.addView(item);
                }
            }
        }
        return l;
    }

    public ArrayList<View> getViews() {
        return mViews;
    }

    public HashMap<ImageView, String> getPicMap() {
        return mPicMap;
    }

    public ArrayList<View> getItemViews() {
        return itemViews;
    }
    
}
