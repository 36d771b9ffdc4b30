/*
 * Holds one received topup as text: order date and amount, payment mode, topup date and amount,
 * topupBy, wtn and status. Nothing is parsed or checked; each value is stored and returned as
 * given, and fields never set stay null. TopupReceiveAdapter reads one of these per row and puts
 * each getter's value into the matching text view.
 */
package com.allmodulelib.model;

public class TopupReceiveItem {
    private String orderDate, orderAmount, paymentMode, topupDate, topupAmount, topupBy, wtn, status;

    public String getOrderDate() { return orderDate; }

    public void setOrderDate(String orderDate) { this.orderDate = orderDate; }

    public String getOrderAmount() { return orderAmount; }

    public void setOrderAmount(String orderAmount) { this.orderAmount = orderAmount; }

    public String getPaymentMode() { return paymentMode; }

    public void setPaymentMode(String paymentMode) { this.paymentMode = paymentMode; }

    public String getTopupDate() { return topupDate; }

    public void setTopupDate(String topupDate) { this.topupDate = topupDate; }

    public String getTopupAmount() { return topupAmount; }

    public void setTopupAmount(String topupAmount) { this.topupAmount = topupAmount; }

    public String getTopupBy() { return topupBy; }

    public void setTopupBy(String topupBy) { this.topupBy = topupBy; }

    public String getWtn() { return wtn; }

    public void setWtn(String wtn) { this.wtn = wtn; }

    public String getStatus() { return status; }

    public void setStatus(String status) { this.status = status; }
}
