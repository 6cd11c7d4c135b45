package com.elvavan.scrossapp.util;

import android.content.Context;

/**
 * Made by the chat screen, which it keeps as its listener.
 */
public class ChatNotifier {

    private final ChatNotifierListener listener;

    public ChatNotifier(Context context) {
        listener = (ChatNotifierListener) context;
    }

    /** Implemented by the chat screen. */
    public interface ChatNotifierListener {
    }
}
