package com.sina.shiye.data;

/**
 * Result of the app-push registration request: the status, message and notice elements of the
 * reply.
 */
public class AppPushResultData
{

    private String status;
    private String message;
    private String notice;

    public void setStatus(String status)
    {
        this.status = status;
    }

    public String getStatus()
    {
        return status;
    }

    public void setMessage(String message)
    {
        this.message = message;
    }

    public void setNotice(String notice)
    {
        this.notice = notice;
    }

    public String getNotice()
    {
        return notice;
    }
}
