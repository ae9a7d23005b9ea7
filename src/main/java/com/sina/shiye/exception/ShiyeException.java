/*
 * Exception that carries a code string next to its message. Depending on the constructor, the code
 * becomes the message, has its %s placeholder filled with a parameter, or comes from a wrapped
 * exception's message. getMessageInfo turns the code into a MessageInfo.
 */
package com.sina.shiye.exception;

import com.sina.shiye.model.MessageInfo;

/**
 * 底层Weibo异常类
 * */
public class ShiyeException extends Exception {
    private static final long serialVersionUID = 4172384299121648643L;

    private final String myCode;

    /**
     * Writes the text "null" in place of a null code, so this path never gives a null message.
     */
    private static String errorMessage(String code) {
        return code != null ? code : "null";
    }

    /**
     * Replaces every %s in the code with the parameter; for example, "bad %s" with "uid" gives
     * "bad uid". A null parameter is written as "null", and a null code gives "null".
     */
    private static String errorMessage(String code, String parameter) {
        return code != null ? code.replace("%s", parameter != null ? parameter : "null") : "null";
    }

    /**
     * Wraps another exception; its message becomes the code.
     */
    public ShiyeException(Exception parent) {
        super(parent);
        this.myCode = parent.getMessage();
    }

    /**
     * When messageAsCode is true, the code text becomes the message and getCode returns null;
     * otherwise the code serves as both.
     */
    public ShiyeException(boolean messageAsCode, String code, Throwable t) {
        super(messageAsCode ? code : ShiyeException.errorMessage(code), t);
        this.myCode = messageAsCode ? null : code;
    }

    public ShiyeException(boolean messageAsCode, String code) {
        super(messageAsCode ? code : ShiyeException.errorMessage(code));
        this.myCode = messageAsCode ? null : code;
    }

    public ShiyeException(String code, Throwable t) {
        this(false, code, t);
    }

    public ShiyeException(String code) {
        this(false, code);
    }

    public ShiyeException(String code, String parameter, Throwable t) {
        super(ShiyeException.errorMessage(code, parameter), t);
        this.myCode = code;
    }

    public ShiyeException(String code, String parameter) {
        super(ShiyeException.errorMessage(code, parameter));
        this.myCode = code;
    }

    public String getCode() {
        return myCode;
    }

    /**
     * Only the message comes from the code; status and statusInfo are set to empty strings.
     */
    public MessageInfo getMessageInfo() {
        MessageInfo msgInfo = new MessageInfo();
        msgInfo.setMessage(myCode);
        msgInfo.setStatus("");
        msgInfo.setStatusInfo("");
        return msgInfo;
    }
}
