/*
 * Stand-in for the WeChat SDK API factory (a sign-in and payment service that is not rebuilt),
 * under the shrunk name the code uses: a(context, appId, check) gives the stand-in API object,
 * which answers WeChat not installed.
 */
package b.d.b.a.g;

import android.content.Context;

public class d_2 {

    public static a_2 a(Context context, String appId, boolean checkSignature) {
        return new a_2();
    }
}
