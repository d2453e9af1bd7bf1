// Stand-in for the QQ Wallet open SDK's PayResponse: the result of a payment, as CallbackActivity receives it.
package base.qq.sdk.pay.model.resp;

public class PayResponse {

    /** 0 paid, -1 cancelled by the user, other values failed. */
    public int errCode;
}
