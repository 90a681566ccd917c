/*
 * Runs a TvUtil network check, first reporting no network when TvUtil.sDetectTime is 1, then
 * counting the run.
 */
package com.zalmevik.tv.videoconference.util;

import java.util.TimerTask;

final class DetectNetworkTask extends TimerTask {
    @Override
    public void run() {
        if (TvUtil.sDetectTime == 1) {
            TvUtil.unavailableNetwork(true);
        }
        TvUtil.sDetectTime++;
        TvUtil.detectNetwork();
    }
}
