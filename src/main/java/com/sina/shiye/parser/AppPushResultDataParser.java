/*
 * Reads an XML response from a stream with a pull parser and builds one AppPushResultData from the
 * text of the status, message and notice elements found inside a root element. The outer loop
 * scans for root, and the inner loop then collects the three fields until root's end tag. Parse
 * and IO errors are logged rather than thrown, so the caller may get null or a partly filled
 * object. Once parsing begins, the finally block closes the stream whatever happens.
 */
package com.sina.shiye.parser;

import com.sina.shiye.data.AppPushResultData;
import com.sina.shiye.util.Logger;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * @ClassName: AppPushResultDataParser
 * @Description:  接口返回的AppPushResultData解析类，
 * xml格式为root，子节点为：status，message，notice。
 * 将此三个值取出，放到对应字段的对象里面。
 */
public class AppPushResultDataParser implements IParser
{

    @Override
    public Object parser(InputStream inputStream)
    {
        // Stays null, and is returned as null, unless a root element is reached.
        AppPushResultData ret = null;
        if (inputStream == null)
        {
            return ret;
        }
        int eventType;
        try
        {
            XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();
            XmlPullParser pullParser = pullParserFactory.newPullParser();
            pullParser.setInput(inputStream, "utf-8");
            eventType = pullParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT)
            {
                // getName is null for text and document events, so only a tag event named root
                // enters the inner loop.
                String name = pullParser.getName();
                if ("root".equals(name))
                {
                	// A later second root element would replace this object and drop the values
                	// gathered so far.
                	ret = new AppPushResultData();
                	
                    // The inner loop begins on root's own START_TAG, which matches none of the
                    // three names, and advances until root's END_TAG.
                    while (eventType != XmlPullParser.END_DOCUMENT)
                    {
                        if (eventType == XmlPullParser.START_TAG)
                        {
                            name = pullParser.getName();
                            if ("status".equals(name))
                            {
                                // nextText consumes through the element's END_TAG, so the next()
                                // at the loop end moves past the whole element.
                                String text = pullParser.nextText();
                                if (text != null)
                                {
                                    ret.setStatus(text);
                                }
                            }else if ("message".equals(name))
                            {
                                String text = pullParser.nextText();
                                if (text != null)
                                {
                                    ret.setMessage(text);
                                }
                            }
                            else if ("notice".equals(name))
                            {
                                String text = pullParser.nextText();
                                if (text != null)
                                {
                                	ret.setNotice(text);
                                }
                            }
                        }else if (eventType == XmlPullParser.END_TAG)
                        {
                            name = pullParser.getName();
                            if ("root".equals(name))
                            {
                                // Leaves the parser on root's END_TAG; the outer next() then steps
                                // past it so scanning resumes after root.
                                break;
                            }
                        }
                        eventType = pullParser.next();
                    }
                }
                eventType = pullParser.next();
            }
        } catch (XmlPullParserException e)
        {
            // Errors are only logged, so ret keeps whatever fields were set before the failure.
            Logger.PASER.error("xmlparser: " + e.getMessage());
        } catch (IOException e)
        {
        	Logger.PASER.error("xmlparser " + e.toString());
        } catch (Exception e)
        {
        	Logger.PASER.error("xmlparser " + e.getMessage());
        	e.printStackTrace();
        }finally 
        {
            try
            {
                // The stream is closed here, so callers must not read from it afterwards.
                inputStream.close();
            }catch (Exception e)
            {
            	Logger.PASER.error("IOStream: " + e.getMessage());
                e.setStackTrace(e.getStackTrace());
            }
        }
        return ret;
    }

}
