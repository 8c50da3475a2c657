package com.caltelix.nitvadnetwork.nitvad;

// whether an ad unit is enabled, and the banner refresh period in ms
public class AdStatus {

    private boolean status;
    private int delayTime;

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public int getDelayTime() {
        return delayTime;
    }

    public void setDelayTime(int delayTime) {
        this.delayTime = delayTime;
    }
}
