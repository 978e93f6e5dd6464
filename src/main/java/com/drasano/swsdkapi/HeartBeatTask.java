/*
 * Runs a background loop that calls the listener's onShouldSendHeartBeat right away and then after
 * every SwsdkAPI.HEARTBEAT_INTERVAL seconds, until stopTask sets the volatile stop flag.
 */
package com.drasano.swsdkapi;

import android.os.AsyncTask;

public class HeartBeatTask extends AsyncTask<String, String, String> {
    private HeartBeatCallBack listener;
    private volatile boolean isStop = false;

    public interface HeartBeatCallBack {
        void onShouldSendHeartBeat();
    }

    HeartBeatTask(HeartBeatCallBack listener){
        this.listener = listener;

    }

    public boolean isStop() {
        return isStop;
    }

    public void stopTask() {
        isStop = true;
    }

    @Override
    protected void onPreExecute(){
        super.onPreExecute();
    }
    @Override
    protected String doInBackground(String... uri){
        try
        {
            // The flag is checked only after each sleep, so a stop takes effect up to one interval
            // later. An interrupt during the sleep ends the loop through the catch.
            do {
                if (listener != null)
                    listener.onShouldSendHeartBeat();

                Thread.sleep(SwsdkAPI.HEARTBEAT_INTERVAL * 1000L);
            } while (!isStop);
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    protected void onPostExecute(String s)
    {
        listener = null;
    }
}
