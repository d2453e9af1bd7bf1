// Stand-in for the QQ Wallet open SDK's response listener: gets the pay result QQPayApi.handleIntent reads.
package base.qq.sdk.pay.api;

import base.qq.sdk.pay.model.resp.PayResponse;

public interface QQPayApiListener {

    void onPayFinish(PayResponse response);
}
