/*
 * Static helpers for an Android app: they keep small settings in one SharedPreferences file, write
 * and read text and JSON files at paths from FileManager, check network state, delete folder
 * trees, compose and save bitmaps, clean text, and copy model objects from com.sina.shiye.model
 * into dataCenterDefine types. The JSON writers build on writeToInternalStorage, and
 * readFromInternalStorage reads text back from such paths. The converters nest: changeToNewStatus
 * calls the article, image, retweet and user converters, and those call changeToNewImage. The
 * methods share no state beyond the "setting" preferences file and files on disk.
 */
package com.sina.wboard.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sina.shiye.model.Rtstatus;
import com.sina.wboard.controller.FileManager;
import com.sina.wboard.dataCenterDefine.Article;
import com.sina.wboard.dataCenterDefine.Image;
import com.sina.wboard.dataCenterDefine.MediaCardArticle;
import com.sina.wboard.dataCenterDefine.RtStatus;
import com.sina.wboard.dataCenterDefine.Status;
import com.sina.wboard.dataCenterDefine.User;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every member is static, and the public constructor sets up nothing.
 */
public class Util {

    public Util() {
    }

    /**
     * The list must hold at least one element, because the last element is appended after the loop
     * without a trailing comma; ["a","b","c"] gives "a,b,c".
     */
    public static String arraylistToString(ArrayList<String> strs) {
        StringBuilder sBuilder = new StringBuilder();
        for (int i = 0; i < strs.size() - 1; i++) {
            sBuilder.append(strs.get(i) + ",");
        }
        sBuilder.append(strs.get(strs.size() - 1));
        return sBuilder.toString();
    }

    public static boolean isEmptyOrBlank(String s) {
        return s == null || s.trim().length() == 0;
    }

    /**
     * Name of the preferences file that every preference getter and setter here opens, in mode 0,
     * which is Context.MODE_PRIVATE.
     */
    public static final String SETTING = "setting";

    static public void setSectionListMD5(Context context,
                                         String sectionMD5) {
        SharedPreferences userInfo = context.getSharedPreferences(
                SETTING, 0);
        SharedPreferences.Editor editor = userInfo.edit();
        // commit() writes to disk synchronously before returning; its boolean result is not
        // checked.
        editor.putString("CategoryMd5", sectionMD5);
        editor.commit();
    }

    static public String getSectionListMD5(Context context) {
        SharedPreferences userInfo = context.getSharedPreferences(
                SETTING, 0);
        // Returns the empty string when no MD5 has been stored yet.
        return userInfo.getString("CategoryMd5", "");
    }

    static public void setAccountUserId(Context context, String id) {
        SharedPreferences userInfo = context.getSharedPreferences(
                SETTING, 0);
        SharedPreferences.Editor editor = userInfo.edit();
        editor.putString("uid", id);
        editor.commit();
    }

    static public String getAccountUserId(Context context) {
        SharedPreferences userInfo = context.getSharedPreferences(
                SETTING, 0);
        // Returns the empty string when no user id has been stored.
        return userInfo.getString("uid", "");
    }

    /**
     * Stores today's date as text under the section id itself, so each section keeps its own
     * entry; a later call for the same id overwrites it.
     */
    static public void setSaveTime(Context context, String sectionId) {
        try {
            SharedPreferences userInfo = context.getSharedPreferences(
                    SETTING, 0);
            SharedPreferences.Editor editor = userInfo.edit();
            // The pattern has day precision, and the non-ASCII characters between its fields are
            // copied literally into the output.
            SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy\u5e74MM\u6708dd\u65e5");
            editor.putString(sectionId, dateTimeFormat.format(new Date()));
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getLastAquireCelebrityTime(Context context) {
        SharedPreferences userInfo = context.getSharedPreferences(SETTING, 0);
        // Returns the empty string when nothing is stored under this key.
        return userInfo.getString("getSectionCelebrityTime", "");
    }

    /**
     * Replaces any existing file, because FileOutputStream opens without append. The content is
     * encoded with the platform default charset, and failures are printed rather than thrown.
     */
    public static void writeToInternalStorage(String path, String content) {
        File file = new File(path);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            fos.write(content.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.flush();
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns the whole file as one string with line breaks removed, because readLine strips them;
     * "a\nb" reads back as "ab". A missing file or read error gives "".
     */
    public static String readFromInternalStorage(String path) {
        File file = new File(path);
        StringBuilder content = new StringBuilder();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            String tempString = null;
            while ((tempString = reader.readLine()) != null) {
                content.append(tempString);
            }
            reader.close();
        } catch (IOException e) {
            content = new StringBuilder();
            e.printStackTrace();
        } catch (OutOfMemoryError error) {
            System.gc();
            content = new StringBuilder();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e1) {
            }
        }
        return content.toString();
    }

    /**
     * Each call replaces the whole file with a one-element array such as [{"key":"value"}], so
     * only the latest key/value pair is kept.
     */
    public static void writeUserInfoToInternalStorage(String key, String value) {
        File file = new File(FileManager.getUserInfoPlistPath());
        try {
            JSONArray array = new JSONArray();
            JSONObject object = new JSONObject();
            object.put(key, value);
            array.put(object);
            writeToInternalStorage(file.getAbsolutePath(), array.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * value must be JSON array text. It is stored as that array, which DataCenter reads back. If it
     * fails to parse, nothing is written and the old file stays. Clearing writes an empty file.
     */
    public static void writeReadHistoryToInternalStorage(String value,
                                                         boolean isClearStatus) {
        File file = new File(FileManager.getReadHistoryPlistPath());
        if (isClearStatus) {
            writeToInternalStorage(file.getAbsolutePath(), "");
        } else {
            try {
                // Parsing first means only valid array text is written, and the stored form is the
                // array re-serialized by JSONArray rather than the caller's exact text.
                JSONArray array = new JSONArray(value);
                writeToInternalStorage(file.getAbsolutePath(), array.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Checks only the first character; leading whitespace makes this false, and a null argument
     * throws.
     */
    public static boolean isJsonArray(String data) {
        return data.startsWith("[");
    }

    public static boolean isJsonObject(String data) {
        return data.startsWith("{");
    }

    /**
     * Returns true if the mobile or Wi-Fi network is connected or connecting.
     */
    public static boolean isNetworkConnected(Context aContext) {
        // Stays false if any exception is thrown while querying, so an error reads as "not
        // connected".
        boolean connected = false;
        try {
            ConnectivityManager conMan;
            conMan = (ConnectivityManager) aContext
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            // Starts as UNKNOWN so that a missing NetworkInfo for a type counts as not connected.
            NetworkInfo.State mobile = NetworkInfo.State.UNKNOWN;
            NetworkInfo.State wifi = NetworkInfo.State.UNKNOWN;

            NetworkInfo networkInfo = conMan
                    .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (networkInfo != null) {
                mobile = networkInfo.getState();
            }
            networkInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (networkInfo != null) {
                wifi = networkInfo.getState();
            }
            if ((mobile == NetworkInfo.State.CONNECTED)
                    || (mobile == NetworkInfo.State.CONNECTING)) {
                connected = true;
            }
            if ((wifi == NetworkInfo.State.CONNECTED)
                    || (wifi == NetworkInfo.State.CONNECTING)) {
                connected = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return connected;
    }

    /**
     * Stored as a string under "push_switch" in the shared settings file.
     */
    public static void setPushState(Context context, String state) {
        SharedPreferences userInfo = context.getSharedPreferences(
                SETTING, 0);
        SharedPreferences.Editor editor = userInfo.edit();
        editor.putString("push_switch", state);
        editor.commit();
    }

    public static ArrayList<String> convertToArray(String[] params) {
        ArrayList<String> array = new ArrayList<String>();
        for (int i = 0; i < params.length; i++) {
            array.add(params[i]);
        }
        return array;
    }

    /**
     * Deletes all files under the given folder.
     *
     * @param path absolute path of the folder
     * @return true if at least one subfolder was removed
     */
    public static boolean delAllFile(String path) {
        // The given folder itself is never removed here, only its contents; delFolder removes the
        // folder too.
        boolean flag = false;
        File file = new File(path);
        if (!file.exists()) {
            return flag;
        }
        if (!file.isDirectory()) {
            return flag;
        }
        String[] tempList = file.list();
        File temp = null;
        for (int i = 0; i < tempList.length; i++) {
            // Avoids a doubled separator when the caller's path already ends with one.
            if (path.endsWith(File.separator)) {
                temp = new File(path + tempList[i]);
            } else {
                temp = new File(path + File.separator + tempList[i]);
            }
            if (temp.isFile()) {
                temp.delete();
            }
            // A subfolder is emptied by the recursive call, then delFolder empties it again and
            // removes it, because File.delete only removes an empty directory.
            if (temp.isDirectory()) {
                delAllFile(path + "/" + tempList[i]);// delete the folder's contents first
                delFolder(path + "/" + tempList[i]);// then the empty folder
                flag = true;
            }
        }
        return flag;
    }

    /**
     * Deletes a folder together with its contents.
     *
     * @param folderPath absolute path of the folder
     */
    public static void delFolder(String folderPath) {
        // Exceptions are printed and swallowed, so a caller cannot tell whether the folder was
        // removed.
        try {
            delAllFile(folderPath); // delete everything inside
            String filePath = folderPath;
            filePath = filePath.toString();
            File myFilePath = new File(filePath);
            myFilePath.delete(); // delete the empty folder

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stacks the bitmaps vertically from the top, each one scaled to the full target width. With
     * width 300 and heights 100 and 50, the first lands in (0,0,300,100) and the second in
     * (0,100,300,150). Anything below height is clipped by the canvas.
     */
    public static Bitmap createBigBitmap(int width, int height,
                                         Bitmap... params) {
        Bitmap newBitmap = null;
        try {
            newBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(newBitmap);
            int length = params.length;
            int desTop = 0;
            int desLeft = 0;
            int desBottom = 0;

            for (int i = 0; i < length; ++i) {
                // desBottom accumulates the running total of heights, so each destination
                // rectangle starts where the previous one ended.
                desBottom += params[i].getHeight();
                // desLeft stays 0, so the source rectangle always covers the whole bitmap.
                Rect sourceRect = new Rect(desLeft, 0, params[i].getWidth(),
                        params[i].getHeight());
                Rect desRect = new Rect(desLeft, desTop, width, desBottom);
                canvas.drawBitmap(params[i], sourceRect, desRect, null);
                desTop += params[i].getHeight();
            }
        } catch (OutOfMemoryError error) {
            // After an OutOfMemoryError the result is null if allocation failed, or a partly drawn
            // bitmap if a later step failed.
            System.gc();
        }
        return newBitmap;
    }

    /**
     * Puts the top bitmap at the top edge, the bottom bitmap at the bottom edge and the picture
     * between them. The top and bottom heights together must be less than height, or createBitmap
     * throws IllegalArgumentException, which is not caught.
     */
    public static Bitmap createBigBitmap(int width, int height,
                                         Bitmap topIndicatorBitmap, Bitmap bottomIndicatorBitmap,
                                         Picture picture) {
        Bitmap resultBitmap = null;
        Bitmap centerBitmap = null;
        try {
            resultBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(resultBitmap);

            // Centre height is height minus both indicator heights; with height 800, top 40 and
            // bottom 60 it is 700, drawn at y 40 to 740, with the bottom bitmap at 740 to 800.
            centerBitmap = Bitmap.createBitmap(width, height
                    - topIndicatorBitmap.getHeight()
                    - bottomIndicatorBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas centerCanvas = new Canvas(centerBitmap);
            // The picture is drawn from the centre bitmap's origin, so anything beyond its width
            // or the centre height is clipped.
            picture.draw(centerCanvas);

            Rect topSrcRect = new Rect(0, 0, topIndicatorBitmap.getWidth(),
                    topIndicatorBitmap.getHeight());
            Rect topDesRect = new Rect(0, 0, width,
                    topIndicatorBitmap.getHeight());

            Rect centerSrcRect = new Rect(0, 0, width, height
                    - bottomIndicatorBitmap.getHeight()
                    - topIndicatorBitmap.getHeight());
            Rect centerRect = new Rect(0, topIndicatorBitmap.getHeight(),
                    width, height - bottomIndicatorBitmap.getHeight());

            Rect bottomSrcRect = new Rect(0, 0,
                    bottomIndicatorBitmap.getWidth(),
                    bottomIndicatorBitmap.getHeight());
            Rect bottomDesRect = new Rect(0, height
                    - bottomIndicatorBitmap.getHeight(), width, height);

            canvas.drawBitmap(topIndicatorBitmap, topSrcRect, topDesRect, null);
            canvas.drawBitmap(centerBitmap, centerSrcRect, centerRect, null);
            canvas.drawBitmap(bottomIndicatorBitmap, bottomSrcRect,
                    bottomDesRect, null);
        } catch (OutOfMemoryError error) {
            System.gc();
        }
        // The centre bitmap is only a staging surface; its pixels are already drawn onto
        // resultBitmap, so it is recycled to free memory, including after an OutOfMemoryError.
        if (null != centerBitmap && !centerBitmap.isRecycled()) {
            centerBitmap.recycle();
        }
        return resultBitmap;
    }

    public static boolean saveBitmap(Bitmap image, int option,
                                     String fullSavePath) {
        // A null image writes nothing and still returns true.
        boolean errFlag = false;
        if (image != null) {
            new File(fullSavePath);
            OutputStream out = null;
            try {
                out = new FileOutputStream(fullSavePath);
                // Always saves as JPEG at quality 75.
                image.compress(Bitmap.CompressFormat.JPEG, 75, out);
            } catch (FileNotFoundException e1) {
                errFlag = true;
            } catch (IOException e1) {
                errFlag = true;
            } finally {
                if (out != null) {
                    try {
                        out.flush();
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return !errFlag;
    }

    /**
     * Replaces each newline with a space and prefixes six spaces, so "a\nb" becomes "      a b".
     */
    public static String convertToPureText(String origin) {
        Pattern pattern = Pattern.compile("\n", Pattern.CASE_INSENSITIVE);
        Matcher m = pattern.matcher(origin);
        StringBuffer buf = new StringBuffer("      ");
        while (m.find()) {
            m.appendReplacement(buf, " ");
        }
        m.appendTail(buf);
        return buf.toString();
    }

    /**
     * Copies seven fields into a new Article, taking content from getContentString; the argument
     * must not be null.
     */
    public static Article changeToArticle(MediaCardArticle mediaArticle) {
        Article article = new Article();
        article.setAuthor(mediaArticle.getAuthor());
        article.setContent(mediaArticle.getContentString());
        article.setImage(mediaArticle.getImage());
        article.setSource(mediaArticle.getSource());
        article.setTime(mediaArticle.getTime());
        article.setTitle(mediaArticle.getTitle());
        article.setUrl(mediaArticle.getUrl());
        return article;
    }

    /**
     * Scans every installed package for an exact name match; a null package list gives false.
     */
    public static boolean isAvailable(Context ctx, String packageName) {
        PackageManager pm = ctx.getPackageManager();
        List<PackageInfo> infoList = pm.getInstalledPackages(0);
        List<String> infoPackageNames = new ArrayList<String>();
        if (infoList != null) {
            for (int i = 0; i < infoList.size(); i++) {
                String packname = infoList.get(i).packageName;
                infoPackageNames.add(packname);
            }
        }
        return infoPackageNames.contains(packageName);
    }

    /**
     * A null status gives an empty Status. Nested article, image, retweet and user are converted
     * only when present and are otherwise left unset on the new object.
     */
    public static Status changeToNewStatus(
            com.sina.shiye.model.Status status) {
        Status newStatus = new Status();
        if (status != null) {
            newStatus.setComments(status.getComments());
            newStatus.setDesc(status.getDesc());
            newStatus.setId_(status.getId());
            newStatus.setReposts(status.getReposts());
            newStatus.setText(status.getText());
            newStatus.setTime(status.getTime());
            newStatus.setTitle(status.getTitle());
            newStatus.setType(status.getType());
            newStatus.setWeight(status.getWeight());
            if (status.getArticle() != null) {
                newStatus.setArticle(changeToNewArticle(status.getArticle()));
            }
            if (status.getImage() != null) {
                newStatus.setImage(changeToNewImage(status.getImage()));
            }
            if (status.getRtStatus() != null) {
                newStatus.setRt(changeToNewRtStatus(status.getRtStatus()));
            }
            if (status.getUser() != null) {
                newStatus.setUser(changeToNewUser(status.getUser()));
            }
        }
        return newStatus;
    }

    public static Article changeToNewArticle(
            com.sina.shiye.model.Article article) {
        Article newArticle = new Article();
        if (article != null) {
            newArticle.setAuthor(article.getAuthor());
            newArticle.setContent(article.getContent());
            // changeToNewImage returns an empty Image for null, so the new article always has an
            // image object.
            newArticle.setImage(changeToNewImage(article.getImage()));
            newArticle.setPic_list(article.getPicList());
            newArticle.setSource(article.getSource());
            // String.valueOf turns the source time into text; a null reference becomes "null".
            newArticle.setTime(String.valueOf(article.getTime()));
            newArticle.setTitle(article.getTitle());
            newArticle.setUrl(article.getUrl());
            // The video list always holds exactly one element, which is null when the source has
            // no video URL.
            ArrayList<String> list = new ArrayList<String>();
            list.add(article.getVideoUrl());
            newArticle.setVideo(list);
        }
        return newArticle;
    }

    /**
     * Copies only source_url and url into a new Image; a null argument gives an empty Image.
     */
    public static Image changeToNewImage(Image image) {
        Image newImage = new Image();
        if (image != null) {
            newImage.setSource_url(image.getSource_url());
            newImage.setUrl(image.getUrl());
        }
        return newImage;
    }

    /**
     * Unlike changeToNewStatus, the image and user are always set, as empty objects when the
     * source fields are null.
     */
    public static RtStatus changeToNewRtStatus(
            Rtstatus rtstatus) {
        RtStatus newRtstatus = new RtStatus();
        if (rtstatus != null) {
            newRtstatus.setImage(changeToNewImage(rtstatus.getImage()));
            newRtstatus.setText(rtstatus.getText());
            newRtstatus.setTime(String.valueOf(rtstatus.getTime()));
            newRtstatus.setUser(changeToNewUser(rtstatus.getUser()));
        }
        return newRtstatus;
    }

    /**
     * The source's user_id becomes uid, and the avatar goes through changeToNewImage, so it is
     * never null.
     */
    public static User changeToNewUser(com.sina.shiye.model.User user) {
        User newUser = new User();
        if (user != null) {
            newUser.setAvator(changeToNewImage(user.getAvator()));
            newUser.setDescription(user.getDescription());
            newUser.setUid(user.getUser_id());
            newUser.setUsername(user.getUsername());
            newUser.setVerified(user.getVerified());
        }
        return newUser;
    }
}
