// Stand-in for the QQ Wallet open SDK's pay request (PayApi), under the name PayUI calls. Only its fields and
// the parameter check are kept; QQPayApi.d sends it.
package b.j.b.a.c.b;

import android.text.TextUtils;

public class a_2 {

    /** appId */
    public String a;
    /** serialNumber */
    public String e;
    /** callbackScheme: the scheme QQ Wallet answers on ("qwallet" + QQ app id). */
    public String f;
    /** pubAcc */
    public String g;
    /** pubAccHint */
    public String h;
    /** tokenId (the prepay id) */
    public String i;
    /** nonce */
    public String j;
    /** timeStamp, in seconds */
    public long k;
    /** bargainorId (the merchant id) */
    public String l;
    /** sigType */
    public String m;
    /** sig */
    public String n;

    /**
     * checkParams: every required field is set (the public account fields g and h are optional).
     */
    public boolean a() {
        return !TextUtils.isEmpty(a)
                && !TextUtils.isEmpty(e)
                && !TextUtils.isEmpty(f)
                && !TextUtils.isEmpty(i)
                && !TextUtils.isEmpty(j)
                && k > 0
                && !TextUtils.isEmpty(l)
                && !TextUtils.isEmpty(m)
                && !TextUtils.isEmpty(n);
    }
}
