package com.sina.shiye.ui.views.animation;

/**
 * Thrown when a nonexistent property is requested.
 */
public class NoSuchPropertyException extends RuntimeException {

    /**
     * @param s the detail message
     */
    public NoSuchPropertyException(String s) {
        // Unchecked, since it extends RuntimeException, so callers need not declare it.
        super(s);
    }
}
