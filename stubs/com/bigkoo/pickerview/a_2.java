/*
 * Small working replacement for the option picker of the Android-PickerView library, under the
 * shrunk names the code uses: a_2 is the picker, a_2.a_3 its builder, a_2.b_2 its select
 * listener. a(options1, options2) sets a first list and, per first option, a second list; show()
 * opens a dialog listing every first/second pair, and a pick calls the listener's
 * a(options1, options2, 0, null). Of the builder's look settings (text size, colours, label,
 * mask) only the title and the starting options are kept.
 */
package com.bigkoo.pickerview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.bigkoo.pickerview.model.IPickerViewData;

import java.util.ArrayList;
import java.util.List;

public class a_2 {

    public interface b_2 {
        void a(int options1, int options2, int options3, View v);
    }

    public static class a_3 {

        private final Context context;
        private final b_2 listener;
        private String title;
        private int option1;
        private int option2;

        public a_3(Context context, b_2 listener) {
            this.context = context;
            this.listener = listener;
        }

        public a_3 a(String title) {
            this.title = title;
            return this;
        }

        public a_3 a(int option1, int option2) {
            this.option1 = option1;
            this.option2 = option2;
            return this;
        }

        public a_3 a(boolean centerLabel) {
            return this;
        }

        public a_3 a(int maskColor) {
            return this;
        }

        public a_3 b(int color) {
            return this;
        }

        public a_3 c(int color) {
            return this;
        }

        public a_3 d(int textSize) {
            return this;
        }

        public a_3 e(int color) {
            return this;
        }

        public a_3 f(int color) {
            return this;
        }

        public a_3 g(int color) {
            return this;
        }

        public a_3 h(int color) {
            return this;
        }

        public a_3 i(int color) {
            return this;
        }

        public a_2 a() {
            return new a_2(this);
        }
    }

    private final a_3 builder;
    private List<?> options1 = new ArrayList<Object>();
    private List<? extends List<?>> options2 = new ArrayList<List<?>>();

    private a_2(a_3 builder) {
        this.builder = builder;
    }

    public void a(List<?> options1, List<? extends List<?>> options2) {
        this.options1 = options1;
        this.options2 = options2;
    }

    public void show() {
        final List<int[]> pairs = new ArrayList<int[]>();
        List<String> labels = new ArrayList<String>();
        int checked = -1;
        for (int i = 0; i < options1.size(); i++) {
            for (int j = 0; j < options2.get(i).size(); j++) {
                if (i == builder.option1 && j == builder.option2) {
                    checked = pairs.size();
                }
                pairs.add(new int[]{i, j});
                labels.add(text(options1.get(i)) + " " + text(options2.get(i).get(j)));
            }
        }
        new AlertDialog.Builder(builder.context)
                .setTitle(builder.title)
                .setSingleChoiceItems(labels.toArray(new String[0]), checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        builder.listener.a(pairs.get(which)[0], pairs.get(which)[1], 0, null);
                    }
                })
                .show();
    }

    private static String text(Object option) {
        return option instanceof IPickerViewData ? ((IPickerViewData) option).getPickerViewText() : String.valueOf(option);
    }
}
