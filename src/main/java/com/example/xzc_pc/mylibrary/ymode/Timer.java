/*
 * Measures elapsed wall-clock time in milliseconds. start records the start and clears the stop
 * time, stop records the end, and getTotalTime, isWorking and isExpired derive their results from
 * those two stamps and the timeout.
 */
package com.example.xzc_pc.mylibrary.ymode;

class Timer {
    private long startTime = 0;
    private long stopTime = 0;
    private long timeout;

    public Timer(long timeout) {
        this.timeout = timeout;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getStopTime() {
        return stopTime;
    }

    public long getTimeout() {
        return timeout;
    }

    public long getTotalTime() {
        long ret=stopTime - startTime;
        return ret;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() > (startTime + timeout);
    }

    public boolean isWorking() {
        // A zero start time means the timer was never started, and a nonzero stop time means it
        // has been stopped.
        return startTime != 0 && stopTime == 0;
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    public Timer start() {
        startTime = System.currentTimeMillis();
        stopTime = 0;
        return this;
    }

    public void stop() {
        stopTime = System.currentTimeMillis();
    }
}
