/*
 * Calls the listener given at construction on every broadcast it receives, whatever the intent
 * holds; which broadcasts arrive depends on how the receiver is registered.
 */
package com.selbera.pakistancurrentaffairs.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives com.matsol.pakistancurrentaffairs.UPDATE_LISTS and tells its listener to refresh.
 */
public class ListUpdateReceiver extends BroadcastReceiver {

    private ListUpdateListener listener;

    public ListUpdateReceiver(ListUpdateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        listener.refresh();
    }

    public interface ListUpdateListener {
        void refresh();
    }
}
