/*
 * Stand-in for the WeChat SDK sign-in request (a service that is not rebuilt): Req carries the
 * scope and state; nothing sends it, since the stand-in API says WeChat is not installed.
 */
package com.tencent.mm.opensdk.modelmsg;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public class SendAuth {

    public static class Req extends BaseReq {
        public String scope;
        public String state;
    }
}
