/*
 * Stand-in for the WeChat SDK API object (a sign-in and payment service that is not rebuilt),
 * under the shrunk name the code uses; it is the type of Whalebird.wxApi. Every install check
 * answers false (WeChat not installed) and registering or sending a request answers false (not
 * sent). Only a test may put a subclass with other answers in its place.
 */
package b.d.b.a.g;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public class a_2 {

    public boolean a() {
        return false;
    }

    public boolean isWXAppInstalled() {
        return false;
    }

    public boolean isAppInstalled() {
        return false;
    }

    public boolean a(String appId) {
        return false;
    }

    public boolean a(BaseReq request) {
        return false;
    }

    public boolean sendReq(BaseReq request) {
        return false;
    }
}
