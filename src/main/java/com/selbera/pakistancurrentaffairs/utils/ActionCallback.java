package com.selbera.pakistancurrentaffairs.utils;

/**
 * Load-more hook: the list adapters call perform() when the user scrolls near the end.
 */
public interface ActionCallback {
    void perform();
}
