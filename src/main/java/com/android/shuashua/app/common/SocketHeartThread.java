/*
 * Runs a background loop that checks PosApplication.isSocketClosed every SOCKET_HEART_SECOND
 * seconds and ends once that flag is true. Callers can fetch a shared instance through instance()
 * and start it. stopThread and setWhileRun flip the volatile isStop flag, which the loop tests
 * before each pass, so a change made on another thread is seen there.
 */
package com.android.shuashua.app.common;

import android.util.Log;

import com.android.shuashua.app.activity.PosApplication;

/**
 * socket心跳线程
 *
 */
public class SocketHeartThread extends Thread {
    private static final String TAG = "SocketHeartThread";
    private static SocketHeartThread s_instance;
    private volatile boolean isStop = false;

    public SocketHeartThread() {
        isStop = false;
    }

    /**
     * Lazily creates one shared instance under the class lock, but the public constructor still
     * allows separate threads.
     */
    public synchronized static SocketHeartThread instance() {

        if (s_instance == null) {
            s_instance = new SocketHeartThread();
        }

        return s_instance;
    }

    public void stopThread() {
        Log.e(TAG, "stopThread(). isStop == " + isStop);
        isStop = true;
    }

    public void setWhileRun() {
        Log.e(TAG, "setWhileRun(). isStop == " + isStop);
        isStop = false;
    }

    @Override
    public void run() {
        Log.i(TAG, "run(). PosApplication.isSocketClose == " + PosApplication.isSocketClosed);
        while (!isStop) {
            Log.e(TAG, "run(). PosApplication.isSocketClose == " + PosApplication.isSocketClosed);
            if (PosApplication.isSocketClosed) {
                reConnect();
            }
            try {
                // An interrupt is only logged and the loop goes on, so stopThread takes effect
                // only after the current 60-second sleep ends.
                sleep(Const.SOCKET_HEART_SECOND * 1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private void reConnect() {
        Log.e(TAG, "reConnect(). PosApplication.isSocketClose == " + PosApplication.isSocketClosed);
        try {
            // Setting isStop lets the loop exit after its next sleep, so the thread does not poll
            // again.
            isStop = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void destroy() {
        Log.e(TAG, "destroy().");
    }

    @Override
    public State getState() {

        Log.e(TAG, "getState(). == " + super.getState());
        return super.getState();
    }


}
