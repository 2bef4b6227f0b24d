/*
 * Finds a child view by id under a given root view.
 */
package com.obtarel.whalebird.utils;

import android.view.View;

public class ViewUtils {

    public static View findView(View root, int id) {
        return root.findViewById(id);
    }
}
