/*
 * Splash ad callbacks for the failure, show, dismissal and click events.
 */
package com.ju.sdk.cmpm.listener;

public interface JuSplashAdListener {

    void onAdFail(String message);

    void onAdShow();

    void onAdDismissed();

    void onAdClicked();

}
