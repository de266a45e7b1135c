/*
 * Receives an ApiClient outcome: true or false when the server answered, or null on failure, along
 * with the data.
 */
package com.selbera.pakistancurrentaffairs.utils.api;

public interface ResponseCallback<T> {
    public void onResult(Boolean result, T data);
}
