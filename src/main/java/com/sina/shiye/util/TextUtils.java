/*
 * Static string helpers: in-place trimming and sorting with shared comparator instances, checks
 * for empty text and integers, character counting, a debug view of control characters, and a width
 * measure that counts three-byte characters as one and all others as half. It also builds image
 * file names from URLs and size-specific image URLs. The URL builders keep the path up to the last
 * slash, put a fixed size token such as 171x171x75x0 in place of the file name and re-add a .jpg
 * or .png ending, falling back to the input URL when neither appears.
 */
package com.sina.shiye.util;

import android.app.Activity;
import android.util.DisplayMetrics;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 文本操作的工具集合
 */
public class TextUtils {
	
	/**
	 * Both comparators hold no state, so every sort call reuses these single instances.
	 */
	private static StringComparatorIgnoreCase stringComparatorIgnoreCase = new StringComparatorIgnoreCase();
	private static StringComparator stringComparator = new StringComparator();
	
	/**
	 * Trims each element in place and returns the same array, so every element must be non-null.
	 */
	public static String[] trim( String[] strings ) {
		
		int length = strings.length;
		
		for ( int i = 0 ; i < length ; i++ ) {
			
			strings[i] = strings[i].trim();
		}
		
		return strings;
		
	}
	
	/**
	 * Sorts the given array in place, ignoring case, and returns the same array; the list overload
	 * below works the same way.
	 */
	public static String[] sortIgnoreCase( String[] strings ) {
		
		Arrays.sort( strings , stringComparatorIgnoreCase );
		
		return strings;
	}
	
	public static List<String> sortIgnoreCase( List<String> stringlist ) {
		
		Collections.sort( stringlist ,  stringComparatorIgnoreCase );
		
		return stringlist;
	}
	
	public static String[] sort( String[] strings ) {
		
		Arrays.sort( strings , stringComparator );
		
		return strings;
	}
	
	public static List<String> sort( List<String> stringlist ) {
		
		Collections.sort( stringlist ,  stringComparator );
		
		return stringlist;
	}
	
	/**
	 * 在日志中显示所有控制字符
	 * 
	 * @param text
	 * @return
	 */
	public static String showControlCharacters( String text ) {
		
		char[] chs = text.toCharArray();
		StringBuilder sb = new StringBuilder( text.length() );
		
		for ( int i = 0, length = chs.length ; i < length; i++ ) {
			
			if ( chs[i] == 127 || ( chs[i] >= 0 && chs[i] <= 32 ) ) {
				
				sb.append("[\\u").append( (int)chs[i] ).append("]");
				
			} else {
				
				sb.append("[").append( chs[i] ).append("]");
			}
		}
		
		return sb.toString();
	}
	
	
	/**
	 * Counts how often ch occurs in str, so ("a,b,c", ',') gives 2. Null or empty input gives 0.
	 */
	public static int showCharNum( String str , char ch ) {
		
		int i = 0;
		
		if ( !isEmpty( str  ) ) {
			
			char[] chs = str.toCharArray();
			
			for ( int j = 0,length = chs.length; j < length; j++ ) {
				
				if ( ch ==  chs[j] ) {
					
					++i;
				}
			}
		}
		
		return i;
		
	}
	/**
	 * 判断字符串是否为空 
	 * 
	 * @param str
	 * @return
	 */
	public static boolean isEmpty( CharSequence str ) {

		if ( str == null || str.toString().length() == 0 )
			return true;
		else
			return false;
	}
	
	public static boolean isEmptyOrBlank( CharSequence str ) {
			
		// Blank means text made only of characters that String.trim removes, which are those up to
		// and including space.
		return ( TextUtils.isEmpty(str) || str.toString().trim().length() == 0  );
	}
	
	/** 格式化文件名
	 * 通过URL取得SD上文件临时名称
	 * @param url
	 * @return
	 */
	public static String getTempFileName( String url )
	{
		String tempFileName = "";
		try
		{
			// For a null or blank url the name keeps its initial empty value, and the later length
			// check leaves it unchanged.
			if ( null != url && ! "".equals( url.trim() ) )
			{
				// 图片 URL 强制替换成 _1.jpg 结尾
				tempFileName = url.replace( "_2.jpg" , "_1.jpg" );
				// Slashes, colons, commas and question marks become underscores so the whole URL
				// fits in one file name. For example, "img/a_2.jpg?x" becomes "img/a_1.jpg?x" and
				// then "img_a_1.jpg_x".
				tempFileName = tempFileName.replace( '/', '_' );
				tempFileName = tempFileName.replace( ':', '_' );
				tempFileName = tempFileName.replace( ',', '_' );
				tempFileName = tempFileName.replace( '?', '_' );
				
				if ( ! tempFileName.contains( ".jpg" ) 
						&& ! tempFileName.contains( ".png" ) 
						&& ! tempFileName.contains( ".gif" ) )
					tempFileName += ".jpg";
			}
			
			// 根据tempFileName长度 判断通过md5后的值再作为名字存储
			if ( tempFileName.length() > 130 )
			{
				// Keeps the text from the last dot onward and appends it to MD5.hexdigest of the
				// full name, so names over 130 characters are shortened but keep an ending.
				int index = tempFileName.lastIndexOf( "." );
				String suffix = tempFileName.substring( index, tempFileName.length() );
				tempFileName = MD5.hexdigest( tempFileName );
				tempFileName += suffix;
			}
		}
		catch ( Exception e )
		{
			// Any exception is printed, and whatever name was built so far is returned.
			e.printStackTrace();
		}
		return tempFileName;
	}
	
	private static class StringComparatorIgnoreCase implements Comparator< String > , Serializable {

		private static final long serialVersionUID = -7885288744567606076L;
		

		@Override
		public int compare(String object1, String object2) {
			
			
			return object1.compareToIgnoreCase( object2 );
		}
		
	}
	
	private static class StringComparator implements Comparator< String > , Serializable {

		private static final long serialVersionUID = 4900701236481733031L;
		

		@Override
		public int compare(String object1, String object2) {
			
			return object1.compareTo( object2 );
		}
		
	}
	
    /** 根据设备密度返回适配的url
     * @param context 上下文环境
     * @param url 图片url
     * @param type 图片类型 weibo：微博图       photo：组图
     * @return
     */
    public static String getAdaptiveUrl(Activity context , String url , String type)
    {
        // Reads the density of the activity's default display and passes it to the float overload.
        DisplayMetrics dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay()
                .getMetrics(dm);
        float density = dm.density;
        return getAdaptiveUrl( density, url, type );
    }
    
    /** 根据密度返回适配的图片url
     * @param density 密度
     * @param url 图片路径
     * @param type 图片类型 weibo：微博图       photo：组图
     * @return
     */
    public static String getAdaptiveUrl(float density,  String url , String type)
    {
        // Keeps the URL up to and including its last slash. With no slash, lastIndexOf gives -1
        // and the prefix is empty.
        String adaptiveUrl = url.substring(0,url.lastIndexOf("/")+1);
        // Only a density of exactly 1.0 picks the smaller tokens; any other density picks the
        // larger ones. For example, density 2.0 with type "photo" and "img/p.jpg" gives
        // "img/171x171x75x0.jpg".
        if (density == 1.0)
        {
            if(type.equals("photo")){
                adaptiveUrl += "114x114x75x0";
            }else{
                adaptiveUrl += "90x66x75x0";
            }
        }
        else
        {
            if ( type != null && type.equals( "photo" ) )
            {
                adaptiveUrl += "171x171x75x0";
            }
            else
            {
                adaptiveUrl += "135x99x75x0";
            }
        }
        if ( url.contains( ".jpg" ) )
        {
            adaptiveUrl += ".jpg";
        }
        else if ( url.contains( ".png" ) )
        {
            adaptiveUrl += ".png";
        }
        else
        {
            // With neither .jpg nor .png in the URL, the size token is dropped and the original
            // URL is returned.
            adaptiveUrl = url;
        }
        return adaptiveUrl;
    }
    
    /**
     * 根据不同 内容页 返回不同的图片url
     * 
     * @param url 图片地址
     * @param displayType 内容页样式 如：weibo(微博)  news（新闻）
     * @return
     */
    public static String getContentAdaptiveUrl(String url, String displayType){
    	
    	String picUrl=url;
		// Any type other than "weibo" gets the 300x300x75x0 token with the same .jpg/.png
		// fallback. "weibo" URLs keep their name and only have "thumbnail", or failing that
		// "bmiddle", replaced by "large".
		if (!displayType.equals("weibo")){
			picUrl = url.substring(0,
					url.lastIndexOf("/") + 1);
			picUrl += "300x300x75x0";
			if (url.contains(".jpg")) {
				picUrl += ".jpg";
			} else {
				if (url.contains(".png")) {
					picUrl += ".png";
				}else{
					picUrl = url;
				}
			}
		} else {
			if (url.contains("thumbnail")){
				picUrl = picUrl.replace("thumbnail", "large");
			} else if ( url.contains( "bmiddle" ) ) {
				picUrl = picUrl.replace("bmiddle", "large");
			}
		}
		return picUrl;
    }
    /**
     * 获取汉字字符串长度
     * 
     * @param str
     * @return
     */
    public static float getExactTextLength(String str) {
    	float count = 0;
        for (int i = 0; i < str.length(); i++) {
            String tempStr = String.valueOf(str.charAt(i));
            // getBytes uses the platform default charset, UTF-8 on Android, where common CJK
            // characters take three bytes. So "ab中" measures 0.5 + 0.5 + 1 = 2.0.
            if (tempStr.getBytes().length == 3) {
                count+=1;
            } else {
                count+=0.5f;
            }
        }
        return count;
    }
    
    /**
     * 判断字符串是否为数字
     * @param str
     * @return
     */
    public static boolean isInteger(String str) {
    	boolean integer = true; 
    	try {
    		// Any text that Integer.parseInt rejects gives false, including null, "12a" and values
    		// past the int range such as "2147483648".
    		Integer.parseInt(str);  
    	} catch (NumberFormatException e) {  
    		integer = false;  
    	}
    	
    	return integer;
    }
}
