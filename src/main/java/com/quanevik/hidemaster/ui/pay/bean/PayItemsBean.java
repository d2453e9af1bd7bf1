package com.quanevik.hidemaster.ui.pay.bean;

/**
 * One item of an order: the product id and its type (10 = VIP). Boxed, so an unset value is left
 * out of the JSON.
 */
public class PayItemsBean {

    /**
     * These are boxed, so compare them with equals: == on Integers outside -128..127 compares
     * objects, not values.
     */
    public Integer pid;
    public Integer type;

    public Integer getPid() {
        return pid;
    }

    public void setPid(Integer pid) {
        this.pid = pid;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }
}
