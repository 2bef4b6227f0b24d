/*
 * Stand-in for the request base class of the WeChat SDK (a sign-in and payment service that is
 * not rebuilt): the common type of the requests handed to b.d.b.a.g.a_2.
 */
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
}
