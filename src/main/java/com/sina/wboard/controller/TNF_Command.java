/*
 * Base for commands that send one HTTP request and report the outcome through a shared result
 * field. A caller invokes initWithTarget, which fetches the DataCenter singleton, stores the input
 * and runs the subclass's start, which may call one of the request helpers. Each helper either
 * stores an ErrorMsg in result or passes the response body text to handleResponseData. Only a
 * failed-request response also triggers onNetworkFailed.
 */
package com.sina.wboard.controller;

import android.content.Context;

import com.sina.wboard.data.DataCenter;
import com.sina.wboard.data.ErrorMsg;
import com.sina.wboard.net.NetUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.MultipartEntity;

public abstract class TNF_Command {
	/**
	 * Outcome of the command: the helpers store an ErrorMsg here on any failure, and what a
	 * success stores is left to the subclass.
	 */
	protected Object result;
	protected Object input_;
	
    protected Object responseData_;
	protected Context mContext;
	protected DataCenter dataCenter;
	
	public TNF_Command(Context ctx)
	{
		mContext = ctx;
	}
	
	public Object initWithTarget(Object passObj) {
		// dataCenter is assigned only here, and every request helper calls it, so the helpers must
		// run after this line, from start or later.
		dataCenter = DataCenter.shareInstance();
		input_ = passObj;
		// Returns whatever start returns; this is separate from result, which getResult exposes.
		return start(input_);
	}
	
	protected abstract Object start(Object passObj);
	/**
	 * Receives the response body as a String, and only when dataCenter.isStringNull does not flag
	 * it; called only from the request helpers.
	 */
	protected abstract void handleResponseData(Object data);
	
    protected void postToUrl(String url, MultipartEntity multipartEntity){   	
    	
    	String m_url = url;
    	ErrorMsg errMsg = new ErrorMsg();
    	// A null entity fails at once with the same key as a network failure, sending nothing and
    	// skipping onNetworkFailed.
    	if(null == multipartEntity)
    	{
    		errMsg.setErrMsg("http_response_fail");
    		setResult(errMsg);
    		return;
    	}
    	// Any url that dataCenter.isStringNull flags is replaced by the fixed gateway address.
    	if(dataCenter.isStringNull(url))
    		m_url = "http://service.example/api/gateway.php";
    	  
    	
        Object response;
        
        try {           

        	 response = NetUtil.httpPostRequest(mContext, m_url, multipartEntity);      
        	 
            // a String response signals a failed request
            if (response instanceof String) {               
            	  errMsg.setErrMsg("http_response_fail"); 
            	  setResult(errMsg);
            	  // A subclass with a cached fallback replaces the error result here.
            	  onNetworkFailed();
            }
            else{
            	
            	
            	  String str = null;
            	  // A non-String response is read as an InputStream and turned into the body text.
            	  str = NetUtil.getResponseContent((InputStream) response);
            	  
            	  // An empty body gets its own key, distinct from a transport failure, so callers
            	  // can tell the two apart.
            	  if (dataCenter.isStringNull(str))
                  {
                	  errMsg.setErrMsg("response_data_is_null"); 
                	  setResult(errMsg);
                	 
                  }
            	  else
            		  handleResponseData(str);
            
            }
        } catch (IOException e) {
        	 // An IOException from sending or reading sets the same key as a String response, but
        	 // onNetworkFailed is not called on this path.
        	 errMsg.setErrMsg("http_response_fail"); 
       	  setResult(errMsg);
            
        }

    }
    
    /**
     * Same flow and error keys as the multipart overload, but a null or empty parameter list is
     * rejected before any request.
     */
    protected void postToUrl(String url, List<NameValuePair> multipartEntity)
    {
    	String m_url = url;
    	ErrorMsg errMsg = new ErrorMsg();
    	if(null == multipartEntity || multipartEntity.size() <= 0)
    	{
    		errMsg.setErrMsg("http_response_fail");
    		setResult(errMsg);
    		return;
    	}
    	
    	if(dataCenter.isStringNull(url))
    		m_url = "http://service.example/api/gateway.php";
    	  
        Object response;
        
        try {           

        	 response = NetUtil.httpPostRequest(mContext, m_url, multipartEntity);      
        	 
            // a String response signals a failed request
            if (response instanceof String) {               
            	  errMsg.setErrMsg("http_response_fail"); 
            	  setResult(errMsg);
            	  // A subclass with a cached fallback replaces the error result here.
            	  onNetworkFailed();
            }
            else{
            	
            	
            	  String str = null;
            	  str = NetUtil.getResponseContent((InputStream) response);
            	  
            	  if (dataCenter.isStringNull(str))
                  {
                	  errMsg.setErrMsg("response_data_is_null"); 
                	  setResult(errMsg);
                	 
                  }
            	  else
            		  handleResponseData(str);
            
            }
        } catch (IOException e) {
        	 errMsg.setErrMsg("http_response_fail"); 
       	  setResult(errMsg);
            
        }

    }
    
    /**
     * Same flow and error keys as the list overload of postToUrl, but the parameters go out in a
     * GET request.
     */
    protected void getToUrl(String url, List<NameValuePair> multipartEntity)
    {
    	String m_url = url;
    	ErrorMsg errMsg = new ErrorMsg();
    	if(null == multipartEntity || multipartEntity.size() <= 0)
    	{
    		errMsg.setErrMsg("http_response_fail");
    		setResult(errMsg);
    		return;
    	}
    	
    	if(dataCenter.isStringNull(url))
    		m_url = "http://service.example/api/gateway.php";
    	  
        Object response;
        
        try {           

        	 response = NetUtil.httpGetRequest(mContext, m_url, multipartEntity);      
        	 
            // a String response signals a failed request
            if (response instanceof String) {               
            	  errMsg.setErrMsg("http_response_fail"); 
            	  setResult(errMsg);
            	  // A subclass with a cached fallback replaces the error result here.
            	  onNetworkFailed();
            }
            else{
            	
            	
            	  String str = null;
            	  str = NetUtil.getResponseContent((InputStream) response);
            	  
            	  if (dataCenter.isStringNull(str))
                  {
                	  errMsg.setErrMsg("response_data_is_null"); 
                	  setResult(errMsg);
                	 
                  }
            	  else
            		  handleResponseData(str);
            
            }
        } catch (IOException e) {
        	 errMsg.setErrMsg("http_response_fail"); 
       	  setResult(errMsg);
            
        }

    }
    
    /**
     * Does nothing by default; subclasses override it to react to a failed request after the
     * error result is set.
     */
    protected void onNetworkFailed()
    {
    	
    }
    
	public Object getInput_() {
		return input_;
	}

	public void setInput_(Object input) {
		this.input_ = input;
	}


	public Object getResult() {
		return result;
	}

	/**
	 * Each call overwrites the previous value, so a later setResult, for example in an
	 * onNetworkFailed override, replaces the error.
	 */
	public void setResult(Object result) {
		this.result = result;
	}

	/**
	 * The request helpers never read or write this field.
	 */
	public Object getResponseData_() {
		return responseData_;
	}

	public void setResponseData_(Object responseData) {
		this.responseData_ = responseData;
	}
	
	

}
