/*
 * Plain holder for a purchase record of three int fields, type, pid and fee, each with a getter
 * and setter and no checks.
 */
package com.quanevik.hidemaster.ui.pay.bean;

public class PurchasedStateBean {

    public int type;
    public int pid;
    public int fee;

    public int getType() {
        return type;
    }

    public int getFee() {
        return fee;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getPid() {
        return pid;
    }

    public void setFee(int fee) {
        this.fee = fee;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

}
