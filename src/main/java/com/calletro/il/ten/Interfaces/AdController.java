/*
 * Lets callers register or remove an AdCallback that is told when an ad should start and when it
 * has finished.
 */
package com.calletro.il.ten.Interfaces;

public interface AdController {
    interface AdCallback {
        void onAdShouldStart();

        void onADFinished();
    }

    void addAdCallback(AdCallback adCallback);

    void removeAdCallback(AdCallback adCallback);
}
