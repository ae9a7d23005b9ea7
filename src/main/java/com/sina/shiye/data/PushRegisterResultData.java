/*
 * Holds the three string fields of a push registration result: result, gdid and message. Each
 * getter returns an empty string in place of null, so callers can compare or show values without
 * checking for null.
 */
package com.sina.shiye.data;

public class PushRegisterResultData
{

    private String result;
    private String gdid;
    private String message;

    public void setResult(String result)
    {
        this.result = result;
    }

    public String getResult()
    {
        return result == null ? "" : result;
    }

    public void setGdid(String gdid)
    {
        this.gdid = gdid;
    }

    public String getGdid()
    {
        return gdid == null ? "" : gdid;
    }

    public void setMessage(String message)
    {
        this.message = message;
    }

    public String getMessage()
    {
        return message == null ? "" : message;
    }
}
