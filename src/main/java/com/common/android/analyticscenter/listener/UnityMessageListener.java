/*
 * Receives a game object name, a method name and a message string.
 */
package com.common.android.analyticscenter.listener;

public interface UnityMessageListener {
    void sendMessage(String gameObject, String method, String message);
}
