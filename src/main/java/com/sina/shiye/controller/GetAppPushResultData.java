/*
 * Command that turns an Apache HttpResponse into an AppPushResultData by passing the entity's
 * content stream to the parser given at construction. It returns null when the input or parser is
 * null, the response has no entity, or reading throws. The entity is consumed in finally, so the
 * connection is released even after a parse error.
 */
package com.sina.shiye.controller;

import com.sina.shiye.data.AppPushResultData;
import com.sina.shiye.parser.IParser;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;

public class GetAppPushResultData implements IProcessCommand
{
    private IParser mParser;
	
	public GetAppPushResultData(IParser aParser)
	{
		mParser = aParser;
	}
	public Object excute(Object obj) 
	{
		AppPushResultData result = null;
		if (obj != null && mParser != null)
		{
			// A non-HttpResponse input throws ClassCastException here, which is not caught.
			HttpResponse response = (HttpResponse) obj;
			HttpEntity entity = response.getEntity();
			try 
			{
				if (entity != null)
				{
					InputStream input = entity.getContent();
	                result = (AppPushResultData) mParser.parser(input);
				}
			}
			catch (IllegalStateException e) 
			{
				e.printStackTrace();
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
			} 
			finally
			{
				if (entity != null)
				{
					try 
					{
						// release the underlying connection
						entity.consumeContent();
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}  
				}
			}
		}
		
		return result;
	}
}
