/*
 * Callback that receives a status code, the finished task and its result data.
 */
package com.sina.shiye.controller;

public interface ITaskListener
{
	public void OnTaskFinished(int code, ATask task, Object data);
}
