/*
 * Callbacks shared by feed ad listeners: a failure message and a dislike click.
 */
package com.ju.sdk.cmpm.listener;

public interface JuFeedAdBaseListener {

    void onFail(String message);

    void onDislikeClick();
}
