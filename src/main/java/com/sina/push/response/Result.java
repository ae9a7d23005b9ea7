package com.sina.push.response;

import android.text.TextUtils;

public class Result {
	private String result;
	private String gdid;
	private String conn_type;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getGdid() {
		return gdid;
	}

	public void setGdid(String gdid) {
		this.gdid = gdid;
	}
	
	public String getConn_type() {
		return conn_type;
	}

	public void setConn_type(String conn_type) {
		this.conn_type = conn_type;
	}

	public boolean isSuccessed()
	{
		return "1".equals(result);		
	}

        /**
         * Returns gdid if it is non-empty, else conn_type if non-empty, else null; isEmpty treats
         * null and "" alike.
         */
        public String getData(){
		if(!TextUtils.isEmpty(gdid)){
			return gdid;
		}
		
		if(!TextUtils.isEmpty(conn_type)){
			return conn_type;
		}
		return null;
        }
}
