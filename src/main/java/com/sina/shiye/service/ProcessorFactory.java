package com.sina.shiye.service;

import android.content.Context;

/**
 * Picks the processor that handles a token. A new processor is made per request, so it reads the
 * login state current at that time. Unknown tokens get null.
 */
public class ProcessorFactory {

    public static IProcessor get(int token, Context context) {
        switch (token) {
            case 1: case 2: case 3: case 5: case 6: case 7: case 8: case 9:
            case 11: case 12: case 13: case 14: case 15:
            case 18: case 19:
            case 21: case 22: case 23: case 24: case 25:
            case 34: case 35: case 36: case 37: case 39: case 40: case 42: case 43:
            case 52: case 53: case 54: case 57: case 67: case 72: case 73:
            case 80: case 81: case 82: case 83: case 86: case 87: case 90: case 91:
            case 6145: case 6146: case 6147: case 21249: case 21250:
                return new HomeProcessor(context);
            case 68: case 69: case 70: case 71:
                return new CollectProcessor(context);
            case 64: case 65: case 66:
                return new CommentsProcessor(context);
            case 20: case 33: case 38: case 88:
                return new FriendsReadProcessor(context);
            case 48: case 49: case 55: case 85: case 546:
                return new HtmlProcessor(context);
            case 50: case 51: case 56: case 274:
                return new ArticleProcessor(context);
            default:
                return null;
        }
    }
}
