/*
 * An abstract base for content providers that holds a per-thread flag for a pending transaction.
 */
package com.dravinor.mikunakano.wallpapershd;

import android.content.ContentProvider;

public abstract class SQLiteContentProvider extends ContentProvider {
    private final ThreadLocal<Boolean> transactionPending = new ThreadLocal<Boolean>();
}
