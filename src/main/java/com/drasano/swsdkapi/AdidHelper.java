package com.drasano.swsdkapi;

/**
 * Listener for the advertising id lookup started by GeneralUtil.GetAdid; it receives the id, or ""
 * when none could be read.
 */
public interface AdidHelper {
    void onGetAdid(String adid);
}
