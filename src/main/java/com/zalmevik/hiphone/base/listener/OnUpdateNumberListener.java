package com.zalmevik.hiphone.base.listener;

/**
 * Told the number of apps that have an update.
 */
public interface OnUpdateNumberListener {
    void showNumber(int number);
}
