package com.evrovel.fengzhan.bean;

/**
 * Config value of the "notify" setting: delay_time in minutes (0 = no delay), push_type 0 or 1;
 * id is the configId of the setting it was read from.
 */
public class NotifySetting {
    private Integer id;
    private int delay_time;
    private int push_type;

    public NotifySetting() {
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public int getDelay_time() {
        return delay_time;
    }

    public void setDelay_time(int delay_time) {
        this.delay_time = delay_time;
    }

    public int getPush_type() {
        return push_type;
    }

    public void setPush_type(int push_type) {
        this.push_type = push_type;
    }
}
