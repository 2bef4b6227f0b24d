/*
 * Stand-in for the WeChat SDK payment request (a payment service that is not rebuilt), under the
 * shrunk name the code uses: c appId, d partnerId, e prepayId, f nonceStr, g timeStamp,
 * h packageValue, i sign, j extData.
 */
package b.d.b.a.f;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public class a_2 extends BaseReq {
    public String c;
    public String d;
    public String e;
    public String f;
    public String g;
    public String h;
    public String i;
    public String j;
}
