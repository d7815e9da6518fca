/*
 * Carries the fields of an order to pay. Each setter stores one value and returns the same
 * PayOrder, so a caller can chain calls, e.g. new
 * PayOrder().setBusinessOrder(no).setTotalFree(100). PicoPay.pay reads getTotalFree and sends it
 * to the balance check as decimal text, here "100".
 */
package com.cyvarel.loginpaysdk.pay.model;

/**
 * An order that the game asks to pay: its own order number, and a pay code or a total fee.
 */
public class PayOrder {

    /**
     * Null until set; the setters accept null and check no field.
     */
    private String businessOrder;
    private String payCode;
    /**
     * A plain int, so it is 0 until set and never null; negative values are not refused here.
     */
    private int totalFree;
    private String subject;
    private String body;
    private String notifyUrl;
    private String terminalType;
    private String detail;
    private String attach;
    private String timeStart;
    private String timeExpire;
    private String goodsTag;

    public String getBusinessOrder() {
        return businessOrder;
    }

    /**
     * Returns this rather than a copy, so a chain keeps changing the one object the caller holds.
     */
    public PayOrder setBusinessOrder(String businessOrder) {
        this.businessOrder = businessOrder;
        return this;
    }

    public String getPayCode() {
        return payCode;
    }

    public PayOrder setPayCode(String payCode) {
        this.payCode = payCode;
        return this;
    }

    public int getTotalFree() {
        return totalFree;
    }

    /**
     * Stores the amount as given; no rounding or unit change happens here.
     */
    public PayOrder setTotalFree(int totalFree) {
        this.totalFree = totalFree;
        return this;
    }

    public String getSubject() {
        return subject;
    }

    public PayOrder setSubject(String subject) {
        this.subject = subject;
        return this;
    }

    public String getBody() {
        return body;
    }

    public PayOrder setBody(String body) {
        this.body = body;
        return this;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public PayOrder setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
        return this;
    }

    public String getTerminalType() {
        return terminalType;
    }

    public PayOrder setTerminalType(String terminalType) {
        this.terminalType = terminalType;
        return this;
    }

    public String getDetail() {
        return detail;
    }

    public PayOrder setDetail(String detail) {
        this.detail = detail;
        return this;
    }

    public String getAttach() {
        return attach;
    }

    public PayOrder setAttach(String attach) {
        this.attach = attach;
        return this;
    }

    public String getTimeStart() {
        return timeStart;
    }

    public PayOrder setTimeStart(String timeStart) {
        this.timeStart = timeStart;
        return this;
    }

    public String getTimeExpire() {
        return timeExpire;
    }

    public PayOrder setTimeExpire(String timeExpire) {
        this.timeExpire = timeExpire;
        return this;
    }

    public String getGoodsTag() {
        return goodsTag;
    }

    public PayOrder setGoodsTag(String goodsTag) {
        this.goodsTag = goodsTag;
        return this;
    }
}
