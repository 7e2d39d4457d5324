/*
 * A plain record for one device in the device list. DeviceManagerAdapter reads its public fields
 * directly, and each setter only assigns its field. isconnect and isexpand are view state, not
 * device data.
 */
package com.sylalix.sbs.electrombile.module.device.bean;

public class DeviceInfo {
    public String deviceid;
    public String name;
    public String fender;
    /**
     * The adapter treats only "0" as offline.
     */
    public String online;
    public String status;
    /**
     * When this is empty, the adapter shows only deviceid; otherwise it appends the plate in
     * parentheses.
     */
    public String plate;
    public String thumb;
    public String expiretime;
    public boolean isOpen;
    public String need_deposit;
    public String is_deposit;
    public String deposit;
    /**
     * Selects which action label array the adapter shows and whether the connected marker is
     * visible.
     */
    public boolean isconnect;
    /**
     * Drives the rotation of the expand arrow.
     */
    public boolean isexpand;

    public void setDeviceid(String deviceid) {
        this.deviceid = deviceid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setFender(String fender) {
        this.fender = fender;
    }

    public void setOnline(String online) {
        this.online = online;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setPlate(String plate) {
        this.plate = plate;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public void setExpiretime(String expiretime) {
        this.expiretime = expiretime;
    }

    public void setOpen(boolean open) {
        isOpen = open;
    }

    public void setNeed_deposit(String need_deposit) {
        this.need_deposit = need_deposit;
    }

    public void setIs_deposit(String is_deposit) {
        this.is_deposit = is_deposit;
    }

    public void setDeposit(String deposit) {
        this.deposit = deposit;
    }

    public void setIsconnect(boolean isconnect) {
        this.isconnect = isconnect;
    }

    public void setIsexpand(boolean isexpand) {
        this.isexpand = isexpand;
    }
}
