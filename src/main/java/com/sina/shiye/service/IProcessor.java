/*
 * Contract for token-driven processors: an int token selects the action, and a Bundle carries its
 * arguments.
 */
package com.sina.shiye.service;

import android.os.Bundle;

public interface IProcessor {
    int delete(int token, Bundle extras);

    int insert(int token, Bundle extras);

    int update(int token, Bundle extras);

    <T> T query(int token, Bundle extras);
}
