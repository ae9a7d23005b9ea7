/*
 * Single-step command mapping an untyped input to an untyped result.
 */
package com.sina.shiye.controller;

public interface IProcessCommand 
{
	public Object excute(Object input);
}
