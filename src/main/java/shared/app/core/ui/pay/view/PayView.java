/*
 * Implemented by the pay screen; price, order-creation and order-status results each arrive
 * through their own method, and closeScreen lets it leave.
 */
package shared.app.core.ui.pay.view;

import app.pay.model.OrderBean;
import app.pay.model.WechatPayInfo;

/**
 * The pay screen as OrderRepository reports to it.
 */
public interface PayView {
    void onPayAmountLoaded(float price);

    void onOrderRequestError(Exception e);

    void onOrderCreated(WechatPayInfo wechatPayInfo);

    void onPaymentStatusChanged(OrderBean orderBean);

    void onPaymentError(Exception e);

    void closeScreen();
}
