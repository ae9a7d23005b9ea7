package com.sina.shiye.exception;

/**
 * Raised when a server reply is not the JSON a JsonDataObject expects.
 */
public class WeiboParseException extends ShiyeException {
    private static final long serialVersionUID = 5394610838471592011L;

    public WeiboParseException(Exception parent) {
        super(parent);
    }
}
