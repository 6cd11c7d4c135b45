package com.elvavan.scrossapp.util;

/**
 * Receives a server reply as text.
 */
public interface ResponseCallback {
    void onResponse(String response);
}
