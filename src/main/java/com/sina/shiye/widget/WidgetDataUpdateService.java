/*
 * Keeps a home-screen widget filled with one item at a time from a content section, loading the
 * items over the network or from local storage. onStart reads the intent extras into static fields
 * and takes one of two paths. One path redraws the current item from the shared CompostingData
 * list. The other finds the section and picks a network or local load by its stored update time,
 * and asynchronous Worker tasks fall back from network to local and finally to the failure view.
 * Each successful load replaces CompostingData and calls loadSucceed, which renders entry mIndex.
 * Its image loads call back into updateImageView for partial widget refreshes.
 */
package com.sina.shiye.widget;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.sina.shiye.R;
import com.sina.shiye.util.TextUtils;
import com.sina.shiye.util.Util;
import com.sina.shiye.util.Worker;
import com.sina.shiye.util.bitmapcache.ImageCache;
import com.sina.shiye.util.bitmapcache.ImageFetcher;
import com.sina.wboard.command.LocSectionUpdateCommand;
import com.sina.wboard.command.SectionInfoCommand;
import com.sina.wboard.command.SectionLoadUpdateCommand;
import com.sina.wboard.command.SectionLoadUpdateDynamicCommand;
import com.sina.wboard.command.SectionUpdateArticleIdCommand;
import com.sina.wboard.data.DataCenter;
import com.sina.wboard.data.ErrorMsg;
import com.sina.wboard.dataCenterDefine.Article;
import com.sina.wboard.dataCenterDefine.DynamicSectionStatus;
import com.sina.wboard.dataCenterDefine.GetSectionArticleIdListMsg;
import com.sina.wboard.dataCenterDefine.GetSectionInfoMsg;
import com.sina.wboard.dataCenterDefine.Section;
import com.sina.wboard.dataCenterDefine.SectionInfoPostInfo;
import com.sina.wboard.dataCenterDefine.Status;
import com.sina.wboard.dataCenterDefine.User;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

public class WidgetDataUpdateService extends Service {
    /**
     * Set to the current wall-clock time after each successful full widget render in loadSucceed.
     */
    private static long mUpdateTime;
    private static final String IMAGE_CACHE_DIR = "listthumbs";
    /**
     * Id of the section last passed to startDownload, or null when startDownload was given no
     * section.
     */
    public static String mSectionID = null;
    private static boolean isUpdateing = false;
    public static Section section;
    /**
     * Zero-based position in CompostingData of the item the widget shows, taken from the "index"
     * extra; loadSucceed resets it to 0 when it is past the end of a non-empty list.
     */
    public static int mIndex;
    private TextView mLoadingView;
    protected String mAcitivityID = WidgetDataUpdateService.class.getSimpleName();
    private ImageFetcher mImageFetcher;
    /**
     * Static, so a start without extras keeps the previous value; it also names the image cache
     * directory built in initImageFetcher.
     */
    public static String sectionid="1006";
    /**
     * Key of the cover image now on screen: mIndex joined to the image URL as a string, e.g. index
     * 2 and URL "u" give "2u"; empty when the item has no image.
     */
    public static String urlindex="";
	/**
	 * Shared item list for the widget; each successful load clears it and refills it before
	 * loadSucceed, and updateView reads from it on later starts.
	 */
	public static ArrayList<Status> CompostingData = new ArrayList<Status>();

    /**
     * Returns the id stored by startDownload, which may be null.
     */
    public static String getSectionID() {
        return mSectionID;
    }
    /**
     * The fetcher built here uses the sectionid value at creation time for its cache path.
     */
    @Override
    public void onCreate()
    {
        super.onCreate();
        initImageFetcher();
    }
    /**
     * A null item only clears mSectionID; a real one goes on to the update-time check in
     * getSectionUpdate.
     */
    public void startDownload(Section item) {
        System.out.println("WidgetDataUpdateService.startDownload   item = [" + item + "]");
        if(item !=null)
        {mSectionID = item.getId_();
        getSectionUpdate(item);}
        else
        {mSectionID=null;}
    }
    /**
     * Uses the legacy start callback; returns nothing, so the service's default restart behaviour
     * applies.
     */
    @Override
    public void onStart(Intent intent, int startId) {
        		 // The hour is passed to runUpdateData as read here.
        		 int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        		 boolean updateview=false;
        boolean ismanual=false;
        if(intent!=null&&intent.getExtras()!=null)
        {
            updateview=intent.getExtras().getBoolean("updateview",false);
            // When extras exist but carry no section id, "1006" is restored, so a stale id never
            // leaks from an earlier start.
            sectionid=intent.getExtras().getString("sectionid");
            if(sectionid==null)
                sectionid="1006";
            mIndex=intent.getExtras().getInt("index", 0);
            ismanual=intent.getExtras().getBoolean("ismanual",false);
        }
        // With "updateview" set, only the local redraw runs after a 100 ms delay on this thread's
        // handler, and no new data is fetched. Otherwise a full data update starts at once.
        if(updateview)
        { new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The fetcher may be gone if the service was recreated, so it is rebuilt before
                // updateView uses it.
                if(mImageFetcher==null)
                {
                    initImageFetcher();
                }
                updateView();
            }
        },100);}
        else
        runUpdateData(hour,ismanual);
        		 }

    /**
     * Without a network connection nothing is fetched and the failure view is shown. With a
     * connection, the subscribed section matching sectionid is used when found; otherwise the
     * section's info is requested first.
     */
    private void  runUpdateData(int hour,boolean ismanual){
            if(Util.isNetworkConnected(this)) {
                if (ismanual) {
                    showLoadingView();
                }
                // A new TextView is made on every run and handed to every Worker task started
                // afterwards.
                mLoadingView = new TextView(this);
                String mLoginState;
                if(DataCenter.shareInstance().isUserLogin())
                    mLoginState="user";
                else
                    mLoginState="guest";

                // The subscription list depends on whether a user is logged in, so guests and
                // users can resolve the same id differently.
                LinkedList<String > mSectionIds=Util.getSubscribedSectionList(this,mLoginState);
                for(int i=0;i<mSectionIds.size();i++)
                {
                    Section ss=DataCenter.shareInstance().getSubcribedSection(mSectionIds.get(i));
                    // The first subscribed section with a matching id wins, and the return skips
                    // the section-info request below.
                    if(ss!=null&&ss.getId_().equals(sectionid))
                    {section=ss;  startDownload(ss);
                    return;}
                }
               startReadSectionInfo(sectionid);
    } else{
                // This repeats the connectivity check, so the failure view shows only if the
                // network is still down.
                if (!Util.isNetworkConnected(this))
                    loadFailed();
            }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The cache is closed and then cleared, so a new service instance starts with a fresh
        // fetcher from onCreate.
        if (mImageFetcher != null) {
            mImageFetcher.closeCache();
            mImageFetcher.clearCache();
        }
    }

    /**
     * Memory cache gets a quarter of the app's memory, bitmaps use full ARGB_8888 colour and do
     * not fade in. The disk cache sits under sectionid/listthumbs, so each section has its own
     * folder.
     */
    private void initImageFetcher() {
        ImageCache.ImageCacheParams cacheParams =
                new ImageCache.ImageCacheParams(this, sectionid + File.separator + IMAGE_CACHE_DIR);
        cacheParams.setMemCacheSizePercent(this, 0.25f);
        mImageFetcher = new ImageFetcher(this, -1);
        mImageFetcher.setLoadingImage(R.drawable.pic_background);
        mImageFetcher.addImageCache(cacheParams);
        mImageFetcher.setImageFadeIn(false);
        mImageFetcher.setUseARGB_8888(true);
        mImageFetcher.setExitTasksEarly(false);
    }
    /**
     * Binding is not supported; the service is only started.
     */
    @Override
    public IBinder onBind(final Intent intent) {
        return null;
    }
    private void showLoadingView() {
// The loading text replaces the widget only when there is already data to hide. On a first load
// the widget keeps its current look until loadSucceed or loadFailed.
if(!CompostingData.isEmpty())
{
        RemoteViews rv = new RemoteViews(getPackageName(), R.layout.widget_main4x2);
        rv.setTextViewText(R.id.textView1, "数据载入中……");
        rv.setViewVisibility(R.id.textView1, View.VISIBLE);
        rv.setViewVisibility(R.id.data, View.GONE);
        rv.setTextViewText(R.id.page, "");

        AppWidgetManager am = AppWidgetManager.getInstance(this);
        ComponentName cn = new ComponentName(this, WidgetProvider.class);
        am.updateAppWidget(cn, rv);
}
    }


    private void loadSucceed() {
        System.out.println("WidgetDataUpdateService.loadSucceed ");
        // Example: three items and mIndex 3 gives mIndex 0. With an empty list the index stays as
        // it is, and the null check below handles that case.
        if(CompostingData.size()>0 && CompostingData.size()<=mIndex)
            mIndex=0;
        if(mImageFetcher==null)
        {
            initImageFetcher();
        }
        // an empty result is treated like missing data
        Status data = CompostingData.isEmpty() ? null : CompostingData.get(mIndex);
        // A missing item, or any exception or out-of-memory error during rendering, turns into the
        // failure view instead of a half-built widget.
        if(data!=null)
   	 {
            try{
        RemoteViews rv = new RemoteViews(getPackageName(), R.layout.widget_main4x2);
        rv.setViewVisibility(R.id.textView1, View.GONE);
        rv.setViewVisibility(R.id.data, View.VISIBLE);
        // The page label does integer addition before joining strings: mIndex 0 of 5 items reads
        // "1/5".
        rv.setTextViewText(R.id.page, mIndex+1 + "/" + CompostingData.size());
            boolean isarticle=false;
            // The displayed item's type picks the branch for the whole render, including the image
            // preloading loop below.
            if(data.getType().equals("article"))
                isarticle=true;
        // Every item's image is requested, not just the shown one. Each NewImageView forwards its
        // finished load to updateImageView, which redraws only when the URL belongs to the shown
        // item.
        for (int i = 0; i < CompostingData.size(); i++)
        {
	  	       Status status = CompostingData.get(i);
		  	  	if (!isarticle )
		  			{
		  		   if(status != null && status.getImage()!=null &&!TextUtils.isEmptyOrBlank(status.getImage().getUrl())) {
		  			   try{
                           // A failed request for one item is printed and skipped, so the other
                           // items still load.
                           mImageFetcher.loadImage(status.getImage().getUrl(), new NewImageView(this, status.getImage().getUrl()));
		  			   }
		  			   catch(Exception e)
		  			   {
		  					e.printStackTrace();
		  		    	}
		  			   catch (OutOfMemoryError e)
		  			   {
		  					e.printStackTrace();}
		  			 }
		  			}

		  			else{
		  	  	 if(status != null && status.getArticle()!=null && status.getArticle().getPic_list()!=null && !status.getArticle().getPic_list().isEmpty())
                     {
                         try{
                         mImageFetcher.loadImage(status.getArticle().getPic_list().get(0), new NewImageView(this,status.getArticle().getPic_list().get(0)));
		  				}catch(Exception e)
		  				   {
		  					  e.printStackTrace();
		  			    	} catch (OutOfMemoryError e)
		  			    	{
		  						e.printStackTrace();}
		  				}
		  			}
        }
        // Article items take title and description from the item itself and the cover from the
        // first picture in the article's list.
        if (isarticle ) {
            rv.setViewVisibility(R.id.title, View.VISIBLE);
            rv.setTextViewText(R.id.title, data.getTitle());
            rv.setTextViewText(R.id.main, data.getDesc());
            if (data != null && data.getArticle() != null && data.getArticle().getPic_list() != null && !data.getArticle().getPic_list().isEmpty()) {
                    try{
                        showImageView(rv);
                        // Recorded before the bitmap lookup, so a later callback for this URL can
                        // replace the placeholder.
                        urlindex=mIndex+data.getArticle().getPic_list().get(0);
                        // The lookup goes memory cache, then disk cache, then the bundled
                        // background drawable, so the cover is never left blank when decoding
                        // works.
                        Bitmap bitmap = mImageFetcher.getImageCache().getBitmapFromMemCache(data.getArticle().getPic_list().get(0));
                        if(bitmap==null)
                            bitmap = mImageFetcher.getImageCache().getBitmapFromDiskCache(data.getArticle().getPic_list().get(0));
                        if(bitmap==null)
                            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.pic_background);
                        if(bitmap!=null)
                             rv.setBitmap(R.id.cover, "setImageBitmap",bitmap);
                    }catch(Exception e)
                    {
                        // On any failure the image key is cleared, which stops updateImageView
                        // from drawing a cover for this item later.
                        e.printStackTrace();
                        urlindex="";
                        hideImageView(rv);
                    }
                        catch (OutOfMemoryError e)
                    {
                        e.printStackTrace();
                        urlindex="";
                        hideImageView(rv);
                    }
                }
            else
            {
                urlindex="";
                hideImageView(rv);
            }
            Article article=data.getArticle();
            String other="";
            // Example: author "A" and time "0" give "A   ", which setData trims to "A". A blank
            // author with a real time gives just the time.
            other+=(TextUtils.isEmptyOrBlank(article.getAuthor())?"":article.getAuthor()+"   ");
            other+=(article.getTime().equals("0")?"":article.getTime());
            setData(rv, other);
        } else {
            // The title comes from the first non-blank of: the attached article's title, the
            // item's title, the reposted item's text. If all are blank the title view is hidden.
            if(data.getArticle() != null  && !TextUtils.isEmptyOrBlank(data.getArticle().getTitle()))
            {
                 rv.setViewVisibility(R.id.title, View.VISIBLE);
                 rv.setTextViewText(R.id.title, data.getArticle().getTitle());
            }
          else   if(!TextUtils.isEmptyOrBlank(data.getTitle()))
            {
                  rv.setViewVisibility(R.id.title, View.VISIBLE);
                  rv.setTextViewText(R.id.title, data.getTitle());
            }
          else   if(data.getRt() != null && !TextUtils.isEmptyOrBlank(data.getRt().getText()))
            {
                rv.setViewVisibility(R.id.title, View.VISIBLE);
                rv.setTextViewText(R.id.title, data.getRt().getText());
            }
        else rv.setViewVisibility(R.id.title, View.GONE);
 // The body always shows the item's own text, even when the title came from a repost.
 rv.setTextViewText(R.id.main, data.getText());
            if(data.getImage() != null   && !TextUtils.isEmptyOrBlank(data.getImage().getUrl())) {
                try{
                    showImageView(rv);
                    // Same key rule as the article branch, here using the item's own image URL.
                    urlindex=mIndex+data.getImage().getUrl();
                    Bitmap bitmap = mImageFetcher.getImageCache().getBitmapFromMemCache(data.getImage().getUrl());
                    if(bitmap==null)
                        bitmap = mImageFetcher.getImageCache().getBitmapFromDiskCache(data.getImage().getUrl());
                    if(bitmap==null)
                        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.pic_background);
                    if(bitmap!=null)
                             rv.setBitmap(R.id.cover, "setImageBitmap",bitmap);
                }catch(Exception e)
                   {
                       e.printStackTrace();
                       urlindex="";
                       hideImageView(rv);
                      }
                    catch (OutOfMemoryError e)
                    {
                        e.printStackTrace();
                          urlindex="";
                          hideImageView(rv);
                    }
                }
            else
            {
                urlindex="";
                hideImageView(rv);
            }
            User user=data.getUser();
            String other="";
            // Builds "@name   " followed by the comment and repost counts, each behind its label.
            // Blank parts are left out and setData trims the ends.
            other+=(TextUtils.isEmptyOrBlank(user.getUsername())?"":"@"+user.getUsername()+"   ");
            other+=(TextUtils.isEmptyOrBlank(data.getComments())?"":"评论:"+data.getComments());
            other+=(TextUtils.isEmptyOrBlank(data.getReposts())?"":"转发:"+data.getReposts());
            setData(rv, other);

        }
        // A full update replaces the layout on every widget instance of this provider.
        AppWidgetManager am = AppWidgetManager.getInstance(this);
        ComponentName cn = new ComponentName(this, WidgetProvider.class);
        am.updateAppWidget(cn, rv);
           mUpdateTime = System.currentTimeMillis();
            }
            catch(Exception e){
                e.printStackTrace();
                loadFailed();
            }
           catch (OutOfMemoryError e)
            {
                e.printStackTrace();
                loadFailed();
            }
    	}
        else {
            loadFailed();
        }
	    // The flag is cleared on both the success and the failure path of this method.
	    isUpdateing = false;
    }
    /**
     * The same text goes to both origin views because showImageView and hideImageView decide which
     * one is visible. A null text becomes empty.
     */
    private void setData( RemoteViews rv,String other)
    {     if(other==null)
         other="";
        other=other.trim();
        rv.setTextViewText(R.id.origin, other);
        rv.setTextViewText(R.id.origin1, other);

    }
    /**
     * With an image, the right-hand area appears. origin1 carries the source line and origin stays
     * hidden.
     */
    private void showImageView( RemoteViews rv)
    {     rv.setViewVisibility(R.id.right, View.VISIBLE);
        rv.setViewVisibility(R.id.origin, View.GONE);
        rv.setViewVisibility(R.id.origin1, View.VISIBLE);
    }
    /**
     * Shows the failure string in place of the item view and blanks the page label for every
     * widget instance.
     */
    private void loadFailed() {
        System.out.println("WidgetDataUpdateService.loadFailed   ");
        RemoteViews rv = new RemoteViews(getPackageName(), R.layout.widget_main4x2);
        rv.setTextViewText(R.id.textView1, getText(R.string.load_failed));
        rv.setViewVisibility(R.id.textView1, View.VISIBLE);
        rv.setViewVisibility(R.id.data, View.GONE);
        rv.setTextViewText(R.id.page, "");
        AppWidgetManager am = AppWidgetManager.getInstance(this);
        ComponentName cn = new ComponentName(this, WidgetProvider.class);
        am.updateAppWidget(cn, rv);
        isUpdateing = false;
    }


    /**
     * Reads the stored update time: from the dynamic status for sections marked "1", otherwise
     * from the section's own update time. No stored value means 0, so data is fetched from the
     * network. Local data is used only while the stored time is at or after now.
     */
    private void getSectionUpdate(Section section) {
        if (section != null) {
            Long currentTime = System.currentTimeMillis();
            Long updateTime = 0L;
            if (section.getDynamic().equals("1")) {
                if (DataCenter.shareInstance().getOneDynamicSectionStatus(section.getId_()) != null) {
                    DynamicSectionStatus dSectionStatus = DataCenter.shareInstance().getOneDynamicSectionStatus(section.getId_());
                    if (dSectionStatus.getTime() != null && !dSectionStatus.getTime().equals("")) {
                        // The stored time must be numeric; Long.valueOf throws on any other text.
                        updateTime = Long.valueOf(dSectionStatus.getTime());
                    }
                }
            } else {
                String sTime = DataCenter.shareInstance().getSectionUpdateTime(section.getId_());
                if (sTime != null && !sTime.equals("")) {
                    updateTime = Long.valueOf(DataCenter.shareInstance().getSectionUpdateTime(section.getId_()));
                }
            }
            if (currentTime > updateTime) {
                startReadNetData(section);
            } else {
                startReadLocData(section);
            }
        }
    }





    /**
     * Looks up a section by id when it is not among the subscriptions. Success feeds
     * startDownload, and an error result shows the failure view.
     */
    private class SectionInfoWorkerTask extends Worker {
        private SectionInfoPostInfo param;

        public SectionInfoWorkerTask(String selectionid) {
            param = new SectionInfoPostInfo();
            param.setSection_id(selectionid);
        }

        @Override
        protected Object processResult(Object data) {
            SectionInfoCommand cmd = new SectionInfoCommand(WidgetDataUpdateService.this);
            return cmd.initWithTarget(param);
        }

        @Override
        protected void progressUpdate(Integer num) {

        }

        @Override
        protected void handResult(Object result) {
            // A null result shows the failure view; the instanceof test below is false for null,
            // so nothing else runs.
            if (result == null) {
                loadFailed();
            }
            if (result instanceof SectionInfoCommand) {
                SectionInfoCommand rs = (SectionInfoCommand) result;
                if (rs.getResult() instanceof ErrorMsg) {
                    ErrorMsg result1 = (ErrorMsg) rs.getResult();

                    loadFailed();

                } else if (rs.getResult() instanceof Section) {
                    // Stored in the shared static so later code sees the section just fetched.
                    WidgetDataUpdateService.section = (Section) rs.getResult();
                    startDownload(WidgetDataUpdateService.section);
                }
            }
        }

        @Override
        protected void handCancelled(Object result) {

        }
    }

    /**
     * An empty or null id starts nothing, so the widget keeps whatever it showed.
     */
    private void startReadSectionInfo(String sectionid) {
		if(sectionid==null||sectionid.length()==0){
			return;
		}
        new SectionInfoWorkerTask(sectionid).startRunTask(null, mLoadingView);

    }
    /**
     * Dynamic sections first fetch their article id list; other sections load the update directly.
     */
    private void startReadNetData(Section section) {
        System.out.println("WidgetDataUpdateService.startReadNetData   section = [" + section + "]");
        if (section != null) {
            String dynamic = section.getDynamic();
            if (dynamic != null && dynamic.equals("1")) {
                new SectionUpdateArticleIdWorkerTask(section).startRunTask(null, mLoadingView);
            } else {
                GetSectionInfoMsg param = new GetSectionInfoMsg();
                param.setSection(section);
                new SectionLoadUpdateWorkerTask(param).startRunTask(null, mLoadingView);
            }
        }
    }

    /**
     * First step for dynamic sections. Its id list size becomes the count for the dynamic load,
     * and any failure falls back to local data.
     */
    private class SectionUpdateArticleIdWorkerTask extends Worker {
        private Section mSection;

        public SectionUpdateArticleIdWorkerTask(Section section) {
            mSection = section;
        }

        @Override
        protected Object processResult(Object data) {
            SectionUpdateArticleIdCommand cmd = new SectionUpdateArticleIdCommand(WidgetDataUpdateService.this);
            GetSectionArticleIdListMsg params = new GetSectionArticleIdListMsg();
            params.setSection_id(mSection.getId_());
            return cmd.initWithTarget(params);
        }

        @Override
        protected void progressUpdate(Integer num) {

        }

        @Override
        protected void handResult(Object result) {
            // A null result reads local data and then skips the type checks below.
            if (result == null) {
                startReadLocData(mSection);
            }
            if (result instanceof SectionUpdateArticleIdCommand) {
                SectionUpdateArticleIdCommand rs = (SectionUpdateArticleIdCommand) result;
                if (rs.getResult() instanceof ErrorMsg) {
                    ErrorMsg result1 = (ErrorMsg) rs.getResult();

                    startReadLocData(mSection);

                } else if (rs.getResult() instanceof List) {
                    // Example: a list of 20 ids sends a count of "20" with the dynamic load
                    // request.
                    int countSize = ((List) rs.getResult()).size();
                    GetSectionInfoMsg param = new GetSectionInfoMsg();
                    param.setSection(mSection);
                    param.setSectionCount(String.valueOf(countSize));
                    new SectionLoadUpdateDynamicWorkerTask(param).startRunTask(null, mLoadingView);
                }
            }
        }

        @Override
        protected void handCancelled(Object result) {

        }
    }

    /**
     * Loads a dynamic section's items; a null or error result reads the same request from local
     * storage instead.
     */
    private class SectionLoadUpdateDynamicWorkerTask extends Worker {
        private GetSectionInfoMsg param;

        public SectionLoadUpdateDynamicWorkerTask(GetSectionInfoMsg infoMsg) {
            param = infoMsg;
        }

        @Override
        protected Object processResult(Object data) {
            SectionLoadUpdateDynamicCommand cmd = new SectionLoadUpdateDynamicCommand(WidgetDataUpdateService.this);
            return cmd.initWithTarget(param);
        }

        @Override
        protected void progressUpdate(Integer num) {

        }

        @Override
        protected void handResult(Object result) {
            if (result == null) {
                new LocSectionUpdateWorkerTask(param).startRunTask(null, mLoadingView);
            }
            if (result instanceof SectionLoadUpdateDynamicCommand) {
                SectionLoadUpdateDynamicCommand rs = (SectionLoadUpdateDynamicCommand) result;
                if (rs.getResult() instanceof ErrorMsg) {
                    ErrorMsg err = (ErrorMsg) rs.getResult();
                   System.out.println("WidgetDataUpdateService$SectionLoadUpdateDynamicWorkerTask.handResult   result = [" + err.getErrMsg() + "]");

                    new LocSectionUpdateWorkerTask(param).startRunTask(null, mLoadingView);
                } else if (rs.getResult() instanceof List) {
                    // The list is replaced as a whole before rendering, so items from an earlier
                    // section never mix in.
                    CompostingData.clear();
                    CompostingData.addAll((ArrayList<Status>) rs.getResult());
                    loadSucceed();
                }
            }
        }

        @Override
        protected void handCancelled(Object result) {

        }
    }
    /**
     * Loads a non-dynamic section's items, with the same local fallback and list replacement as
     * the dynamic task.
     */
    private class SectionLoadUpdateWorkerTask extends Worker {
        private GetSectionInfoMsg param;

        public SectionLoadUpdateWorkerTask(GetSectionInfoMsg infoMsg) {
            param = infoMsg;
            System.out.println("WidgetDataUpdateService$SectionLoadUpdateWorkerTask.SectionLoadUpdateWorkerTask   p = [" + infoMsg + "]");
        }

        @Override
        protected Object processResult(Object data) {
            SectionLoadUpdateCommand cmd = new SectionLoadUpdateCommand(WidgetDataUpdateService.this);
            return cmd.initWithTarget(param);
        }

        @Override
        protected void progressUpdate(Integer num) {

        }

        @Override
        protected void handResult(Object result) {
            if (result == null) {
                new LocSectionUpdateWorkerTask(param).startRunTask(null, mLoadingView);
            }
            if (result instanceof SectionLoadUpdateCommand) {
                SectionLoadUpdateCommand rs = (SectionLoadUpdateCommand) result;
                if (rs.getResult() instanceof ErrorMsg) {
                    ErrorMsg err = (ErrorMsg) rs.getResult();
                    System.out.println("WidgetDataUpdateService$SectionLoadUpdateWorkerTask.handResult   result = [" + err.getErrMsg() + "]");
                    new LocSectionUpdateWorkerTask(param).startRunTask(null, mLoadingView);
                } else if (rs.getResult() instanceof List) {
                    CompostingData.clear();
                    CompostingData.addAll((ArrayList<Status>) rs.getResult());
                    loadSucceed();
                }
            }
        }

        @Override
        protected void handCancelled(Object result) {

        }
    }

    /**
     * Reads the section's items from local storage, both for fresh sections and as the fallback
     * after network errors.
     */
    private void startReadLocData(Section section) {
        System.out.println("WidgetDataUpdateService.startReadLocData   section = [" + section + "]");
        GetSectionInfoMsg param = new GetSectionInfoMsg();
        param.setSection(section);
        new LocSectionUpdateWorkerTask(param).startRunTask(null, mLoadingView);
    }

    /**
     * Last step of every load chain: a list renders the widget, while null or an error shows the
     * failure view, because nothing is left to fall back to.
     */
    private class LocSectionUpdateWorkerTask extends Worker {
        private GetSectionInfoMsg param;
        public LocSectionUpdateWorkerTask(GetSectionInfoMsg infoMsg) {
            param = infoMsg;
        }
        @Override
        protected Object processResult(Object data) {
            LocSectionUpdateCommand cmd = new LocSectionUpdateCommand(WidgetDataUpdateService.this);
            return cmd.initWithTarget(param);
        }

        @Override
        protected void progressUpdate(Integer num) {

        }

        @Override
        protected void handResult(Object result) {

            System.out.println("WidgetDataUpdateService$LocSectionUpdateWorkerTask.handResult result = [" + result + "]");
            if (result == null) {
                loadFailed();
            }
            if (result instanceof LocSectionUpdateCommand) {
                LocSectionUpdateCommand rs = (LocSectionUpdateCommand) result;
                if (rs.getResult() instanceof ErrorMsg) {
                    ErrorMsg err = (ErrorMsg) rs.getResult();
                    System.out.println("WidgetDataUpdateService$SectionLoadUpdateWorkerTask.handResult   result = [" + err.getErrMsg() + "]");

                    loadFailed();
                } else if (rs.getResult() instanceof List) {
                    CompostingData.clear();
                    CompostingData.addAll((ArrayList<Status>) rs.getResult());
                    loadSucceed();
                }
            }
        }

        @Override
        protected void handCancelled(Object result) {

        }
    }

    /**
     * Called when an image load finishes. It redraws only if the URL belongs to the item now
     * shown: with mIndex 1 and url "u", urlindex must equal "1u".
     */
    private void updateImageView(String url){
        if(  urlindex!=null&&!urlindex.equals("") &&urlindex.equals(mIndex+url)){
            if(mImageFetcher==null)
            {initImageFetcher();}
        RemoteViews rv = new RemoteViews(getPackageName(), R.layout.widget_main4x2);
        // The bitmap is read again from the memory cache by URL; the bitmap passed to the callback
        // is not used.
        rv.setBitmap(R.id.cover, "setImageBitmap",mImageFetcher.getImageCache().getBitmapFromMemCache(url));
        AppWidgetManager am = AppWidgetManager.getInstance(this);
        ComponentName cn = new ComponentName(this, WidgetProvider.class);
        // A partial update changes only the cover and leaves the text set by the last full render
        // in place.
        am.partiallyUpdateAppWidget(am.getAppWidgetIds(cn), rv);
        }
    }
        /**
         * Redraws the item at mIndex from data already in memory. Images come through
         * loadImageFromLoc instead of the caches used by loadSucceed, and no network preloading
         * happens.
         */
        private void updateView()
    {
        try {
            // An index outside the list throws here and lands in the catch below, which reloads
            // the data.
            Status data = CompostingData.get(mIndex);
            if (data != null) {
                RemoteViews rv = new RemoteViews(getPackageName(), R.layout.widget_main4x2);
                rv.setViewVisibility(R.id.textView1, View.GONE);
                rv.setViewVisibility(R.id.data, View.VISIBLE);
                rv.setTextViewText(R.id.page, mIndex + 1 + "/" + CompostingData.size());
                boolean isarticle = false;
                if (data.getType().equals("article"))
                    isarticle = true;
                if (isarticle) {
                    rv.setViewVisibility(R.id.title, View.VISIBLE);
                    rv.setTextViewText(R.id.title, data.getTitle());
                    rv.setTextViewText(R.id.main, data.getDesc());
                    if (data != null && data.getArticle() != null && data.getArticle().getPic_list() != null && !data.getArticle().getPic_list().isEmpty()) {
                        showImageView(rv);
                        Bitmap bitmap = mImageFetcher.loadImageFromLoc(data.getArticle().getPic_list().get(0));
                        if (bitmap == null)
                            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.pic_background);
                        if (bitmap != null)
                            rv.setBitmap(R.id.cover, "setImageBitmap", bitmap);
                    } else {
                        hideImageView(rv);
                    }
                    Article article = data.getArticle();
                    String other = "";
                    other += (TextUtils.isEmptyOrBlank(article.getAuthor()) ? "" : article.getAuthor() + "   ");
                    // As in loadSucceed, a time of "0" is left out of the source line.
                    other += (article.getTime().equals("0") ? "" : article.getTime());
                    setData(rv, other);
                    AppWidgetManager am = AppWidgetManager.getInstance(this);
                    ComponentName cn = new ComponentName(this, WidgetProvider.class);
                    am.updateAppWidget(cn, rv);
                } else {
                    if (data.getArticle() != null && !TextUtils.isEmptyOrBlank(data.getArticle().getTitle())) {
                        rv.setViewVisibility(R.id.title, View.VISIBLE);
                        rv.setTextViewText(R.id.title, data.getArticle().getTitle());
                    } else if (!TextUtils.isEmptyOrBlank(data.getTitle())) {
                        rv.setViewVisibility(R.id.title, View.VISIBLE);
                        rv.setTextViewText(R.id.title, data.getTitle());
                    } else if (data.getRt() != null && !TextUtils.isEmptyOrBlank(data.getRt().getText())) {
                        rv.setViewVisibility(R.id.title, View.VISIBLE);
                        rv.setTextViewText(R.id.title, data.getRt().getText());
                    } else rv.setViewVisibility(R.id.title, View.GONE);
                    rv.setTextViewText(R.id.main, data.getText());
                    if (data.getImage() != null && !TextUtils.isEmptyOrBlank(data.getImage().getUrl())) {
                        showImageView(rv);
                        Bitmap bitmap = mImageFetcher.loadImageFromLoc(data.getImage().getUrl());
                        if (bitmap == null)
                            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.pic_background);
                        if (bitmap != null)
                            rv.setBitmap(R.id.cover, "setImageBitmap", bitmap);
                    } else {
                        hideImageView(rv);
                    }
                    User user = data.getUser();
                    String other = "";
                    // The count labels here carry two leading spaces; setData trims only the ends
                    // of the whole line.
                    other += (TextUtils.isEmptyOrBlank(user.getUsername()) ? "" : "@" + user.getUsername() + "   ");
                    other += (TextUtils.isEmptyOrBlank(data.getComments()) ? "" : "  评论:" + data.getComments());
                    other += (TextUtils.isEmptyOrBlank(data.getReposts()) ? "" : "  转发:" + data.getReposts());
                    setData(rv, other);
                    AppWidgetManager am = AppWidgetManager.getInstance(this);
                    ComponentName cn = new ComponentName(this, WidgetProvider.class);
                    am.updateAppWidget(cn, rv);
                }
            } else {
                loadFailed();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Any failure, including an empty list after a restart, runs a full reload as if
            // started by hand, with a fixed hour. The loading text shows only if data exists.
            runUpdateData(12, true);
        }
    }
    /**
     * Without an image the right-hand area is hidden; origin stays hidden and origin1 shows the
     * source line, as in showImageView.
     */
    private void hideImageView( RemoteViews rv)
    {       rv.setViewVisibility(R.id.right, View.GONE);
        rv.setViewVisibility(R.id.origin, View.GONE);
        rv.setViewVisibility(R.id.origin1, View.VISIBLE);
    }
    // Receives the fetched bitmap and redraws the widget cover instead of showing it itself
    class NewImageView extends ImageView{
          /**
           * URL this view stands for; updateImageView compares it against urlindex.
           */
          private String url;
         public NewImageView(Context context,String url) {
             super(context);
         this.url=url;
         }

         /**
          * The fetcher calls this when its load completes. Nothing is drawn on this view; the call
          * only triggers a widget update for the URL.
          */
         @Override
         public void setImageBitmap (Bitmap bm)
         {
             updateImageView(url);
         }

     }
}
