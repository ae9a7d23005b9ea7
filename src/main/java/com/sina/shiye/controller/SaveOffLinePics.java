/*
 * Downloads a picture from the task URL, decodes it to a bitmap and writes it to the offline
 * directory under a name derived from that URL. Nothing is requested when `Util` reports that file
 * as already present. `run(HttpClient)` is the entry point: it falls back to a new SSL client when
 * given none, retries once with a fresh client after an `IOException`, and passes the decoded
 * bitmap to `saveImageFile`. `saveImageFile` checks free space and picks PNG or JPEG from the URL.
 * The listener is called only on failure paths, always with 400, and only when one is set.
 */
package com.sina.shiye.controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Environment;

import com.sina.shiye.util.ApnUtil;
import com.sina.shiye.net.NetUtil;
import com.sina.shiye.util.Logger;
import com.sina.shiye.util.TextUtils;
import com.sina.shiye.util.Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

public final class SaveOffLinePics extends ATask {
    private static final int ADAPRER_SDK = 15;

    private static final String TAG_LOG = "SaveOffLineTask";

    public static final int TYPE_SHOW = 1001;
    public static final int TYPE_SAVE = 1002;

    private Context mContext = null;

    /**
     * Target box in pixels for `scaleImage`; `width` and `height` default to 170 each and can be
     * changed through the setters.
     */
    private int width = 170;
    private int height = 170;
    private String mActivityID = "";

    public String getmActivityID() {
        return mActivityID;
    }

    public void setmActivityID(String mActivityID) {
        this.mActivityID = mActivityID;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * 
     * 构造函数
     */
    public SaveOffLinePics(String mActivityID, String url, final Context context, boolean ifPictureList) {
        // The URL is stored through the `ATask` setter, and `run` reads it back with `getUrl`. The
        // context is kept for client creation, proxy lookup and the file checks.
        setUrl(url);
        setType(110);
        setPriority(2);

        mContext = context;
        this.mActivityID = mActivityID;

    }

    public void run() {
        // not used
    }

    /**
     * 
     * 下载图片并保存到离线目录，文件已存在时不再下载
     */
    public void run(HttpClient client) {
        // A caller may pass null; the task then builds its own SSL client from the stored context.
        if (client == null) {
            client = NetUtil.getSslHttpClient(mContext);
        }
        String currenturl = getUrl();
        // With no URL the task ends quietly, with no request and no listener call.
        if (currenturl == null || currenturl.equals("")) {
            return;
        }
        // `saveImageFile` derives the name from the same URL with the same call, so the existence
        // check and the written file agree.
        String FileName = TextUtils.getTempFileName(currenturl);
        // 首先判断文件是否存在
        if (!Util.isPicFileExist(mContext, FileName)) {
            HttpGet httpRequest = new HttpGet(currenturl);

            // 获取SDK版本
            String curApiVersion = Build.VERSION.SDK;
            Integer.valueOf(curApiVersion);

            // The proxy header is added only when `ApnUtil` returns credentials for the current
            // network.
            String usernameandpassword = ApnUtil.userProxy(mContext, client);
            if (usernameandpassword != null) {
                httpRequest.setHeader("Proxy-Authorization", usernameandpassword);
            }
           
            Bitmap pic = null;
            InputStream pis = null;
            HttpEntity he = null;
            try {
                // `ClientProtocolException` is an `IOException`, so a protocol error on the first
                // attempt is also retried here. Exceptions from the retry escape to the outer
                // catches: a protocol error reports 400, while any other `IOException` is only
                // logged and aborted.
                try {
                    HttpResponse httpResponse = client.execute(httpRequest);
                    int statusCode = httpResponse.getStatusLine().getStatusCode();
                    he = httpResponse.getEntity();
                    // A status other than 200 leaves `pic` null, which leads to the log line below
                    // with no listener call. The entity is still consumed in `finally`.
                    if (statusCode == 200) {
                        pis = he.getContent();
                        pic = Util.getPicByStream(pis,mContext);
                    }
                } catch (IOException e) {
                    // 第一次请求失败时换用新的SSL客户端重试一次
                    client = NetUtil.getSslHttpClient(mContext);
                    HttpResponse httpResponse = client.execute(httpRequest);
                    int statusCode = httpResponse.getStatusLine().getStatusCode();
                    he = httpResponse.getEntity();
                    if (statusCode == 200) {
                        pis = he.getContent();
                        pic = Util.getPicByStream(pis,mContext);
                    }
                } catch (OutOfMemoryError er) {
                    // After this handler `pic` is still null, so execution continues to the
                    // null-picture log below instead of returning.
                    Logger.IMAGE.error("SaveOffLinePics...OutOfMemoryError", er);
                    httpRequest.abort();
                    ITaskListener listener = getListener();
                    if (listener != null) {
                        listener.OnTaskFinished(400, this, null);
                    }
                    System.gc();
                    System.gc();
                    System.gc();
                }
                // The bitmap is recycled right after it is written to free its pixel memory. If
                // writing throws `OutOfMemoryError`, the recycle is skipped and 400 is reported.
                if (pic != null) {
                    try {
                        // 保存图片数据
                        saveImageFile(pic);
                        pic.recycle();
                    } catch (OutOfMemoryError er) {
                        Logger.IMAGE.error("SaveOffLinePics...OutOfMemoryError", er);
                        httpRequest.abort();
                        ITaskListener listener = getListener();
                        if (listener != null) {
                            listener.OnTaskFinished(400, this, null);
                        }
                        System.gc();
                        System.gc();
                        System.gc();
                    }

                } else {
                    Logger.IMAGE.error("SaveOffLinePics null：" + currenturl);
                }

            } catch (ClientProtocolException e) {
                httpRequest.abort();
                ITaskListener listener = getListener();
                if (listener != null) {
                    listener.OnTaskFinished(400, this, null);
                }
                return;
            } catch (IOException e) {
                Logger.IMAGE.error("SaveOffLinePics IOException：" + e.getMessage());
                httpRequest.abort();
                return;
            } catch (OutOfMemoryError er) {
                Logger.IMAGE.error("SaveOffLinePics...OutOfMemoryError", er);
                httpRequest.abort();
                ITaskListener listener = getListener();
                if (listener != null) {
                    listener.OnTaskFinished(400, this, null);
                }
                System.gc();
                System.gc();
                System.gc();
                return;
            } catch (Exception e) {
                Logger.IMAGE.error("SaveOffLinePics Exception：" + e.getMessage());
                return;

            } finally {
                // This runs on every path, including the returns above. It closes the content
                // stream and consumes the entity so the connection is released.
                if (pis != null) {
                    try {
                        pis.close();
                    } catch (IOException e) {
                        Logger.IMAGE.error("SaveOffLinePics IOException：" + e.getMessage());
                    }
                }
                if (he != null) {
                    try {
                        he.consumeContent();
                    } catch (IOException e) {
                        Logger.IMAGE.error("SaveOffLinePics IOException：" + e.getMessage());
                    }
                }
            }
        }
    }

    /**
     * 
     * 图片尺寸缩放
     */
    private Bitmap scaleImage(Bitmap bitmap) {
        // Scales by the smaller of the two box-to-image ratios, so the whole image fits inside the
        // box and keeps its aspect ratio. For example, 340x170 into 170x170 gives ratios 0.5 and
        // 1.0, so the scale is 0.5 and the result is 170x85.
        Bitmap dstBitmap = bitmap;
        int width = dstBitmap.getWidth();
        int height = dstBitmap.getHeight();
        int newWidth = getWidth();
        int newHeight = getHeight();
        float scaleH = (float) newWidth / width;
        float scaleW = (float) newHeight / height;
        float scale = -1;
        if (scaleH < scaleW) {
            scale = scaleH;
        } else {
            scale = scaleW;
        }

        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        dstBitmap = Bitmap.createBitmap(dstBitmap, 0, 0, width, height, matrix, true);
        // The input bitmap is recycled, so callers must use only the returned bitmap afterwards.
        bitmap.recycle();
        return dstBitmap;
    }

    /**
     * 
     * 保存图片到离线目录
     */
    private void saveImageFile(Bitmap pic) {

        if (pic != null) {
            // The storage state only chooses which free-space figure is checked. The file itself
            // always goes to `TaskController.getOffLineDirectory()`.
            String sdStatus = Environment.getExternalStorageState();
            long availableSize = 0;
            if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
                // 使用系统存储空间
                availableSize = Util.getSystemAvailableSpace();
            } else {
                availableSize = Util.getSDCardAvailableSpace();
            }
            // 可用空间不少于3072时才保存
            if (availableSize >= 3 * 1024) {
                // 文件名由URL生成
                File imagefile = new File(TaskController.getOffLineDirectory(), TextUtils
                        .getTempFileName(getUrl()));
                boolean isPNG = false;
                // Unlike `SaveImageTask`, this matches "png" anywhere in the URL in any case, so a
                // URL such as ".../a.PNG?x=1" is written as PNG at quality 100; all others are
                // written as JPEG at quality 95.
                if (getUrl().toLowerCase().contains("png")) {
                    isPNG = true;
                }
                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(imagefile);
                    if (isPNG) {
                        pic.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    } else {
                        pic.compress(Bitmap.CompressFormat.JPEG, 95, fos);
                    }
                    // Returning from inside `try` still runs `finally`, which flushes and closes
                    // the stream.
                    return;
                } catch (FileNotFoundException e) {
                    Logger.IMAGE.error("Bitmap compress failed:" + e.toString());
                    return;
                } catch (Exception e) {
                    Logger.IMAGE.error("Bitmap compress failed:" + e.toString());
                    return;
                } finally {
                    // A flush or close failure is only logged, and the caller never learns the
                    // save was incomplete.
                    if (fos != null) {
                        try {
                            fos.flush();
                            fos.close();
                        } catch (Exception e) {
                            Logger.IMAGE.error("Bitmap fos.close failed:" + e.toString());
                        }
                    }

                }
            }
        }

    }

}
