package com.obtarel.whalebird.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The emoji table: field fN holds the text that stands for emoji N in a message; the drawable of
 * the same name shows it. The chat screens read the fields by reflection under these names.
 */
public class r {

    public static String f1 = "[f1]", f2 = "[f2]", f3 = "[f3]", f4 = "[f4]", f5 = "[f5]", f6 = "[f6]", f7 = "[f7]", f8 = "[f8]";
    public static String f9 = "[f9]", f10 = "[f10]", f11 = "[f11]", f12 = "[f12]", f13 = "[f13]", f14 = "[f14]", f15 = "[f15]", f16 = "[f16]";
    public static String f17 = "[f17]", f18 = "[f18]", f19 = "[f19]", f20 = "[f20]", f21 = "[f21]", f22 = "[f22]", f23 = "[f23]", f24 = "[f24]";
    public static String f25 = "[f25]", f26 = "[f26]", f27 = "[f27]", f28 = "[f28]", f29 = "[f29]", f30 = "[f30]", f31 = "[f31]", f32 = "[f32]";
    public static String f33 = "[f33]", f34 = "[f34]", f35 = "[f35]", f36 = "[f36]", f37 = "[f37]", f38 = "[f38]", f39 = "[f39]", f40 = "[f40]";

    private static final Pattern TOKEN = Pattern.compile("\\[f([1-9]|[1-3][0-9]|40)\\]");

    /** The text with each emoji token shown as its picture. */
    public static Spannable toSpannable(Context context, String text) {
        SpannableString spannable = new SpannableString(text);
        Matcher matcher = TOKEN.matcher(text);
        while (matcher.find()) {
            int id = context.getResources().getIdentifier("f" + matcher.group(1), "drawable", context.getPackageName());
            if (id != 0) {
                Drawable drawable = context.getResources().getDrawable(id);
                drawable.setBounds(0, 0, 48, 48);
                spannable.setSpan(new ImageSpan(drawable), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannable;
    }

    /** Whether the text is exactly one emoji token. */
    public static boolean isExpression(String text) {
        return TOKEN.matcher(text).matches();
    }
}
