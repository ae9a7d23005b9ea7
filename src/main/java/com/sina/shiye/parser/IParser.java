/*
 * Turns an input stream into a parsed result object.
 */
package com.sina.shiye.parser;

import java.io.InputStream;

public interface IParser
{
    public Object parser(InputStream inputstream);
}
