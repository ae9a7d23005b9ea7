package com.sina.shiye.exception;

/**
 * Raised when a server reply cannot be read into a model.
 */
public class WeiboIOException extends ShiyeException {
    private static final long serialVersionUID = -2862497611436548203L;

    public WeiboIOException(String code) {
        super(code);
    }
}
