/*
 * Small working replacement for the option picker of the Android-PickerView library, with its
 * Builder and select listener. setPicker(options1, options2) sets a first list and, per first
 * option, a second list; show() opens a dialog listing every first/second pair, and a pick calls
 * the listener's onOptionsSelect(options1, options2, 0, null). Of the builder's look settings
 * (text size, colours, a flag, mask) only the title and the starting options are kept; the colour
 * setters b, c and e to i and the flag a(boolean) keep the short names the code calls: their calls
 * do not show which setting each is.
 */
package com.bigkoo.pickerview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.bigkoo.pickerview.model.IPickerViewData;

import java.util.ArrayList;
import java.util.List;

public class OptionsPickerView {

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    public static class Builder {

        private final Context context;
        private final OnOptionsSelectListener listener;
        private String title;
        private int option1;
        private int option2;

        public Builder(Context context, OnOptionsSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setTitleText(String title) {
            this.title = title;
            return this;
        }

        public Builder setSelectOptions(int option1, int option2) {
            this.option1 = option1;
            this.option2 = option2;
            return this;
        }

        public Builder a(boolean flag) {
            return this;
        }

        public Builder setBackgroundId(int maskColor) {
            return this;
        }

        public Builder b(int color) {
            return this;
        }

        public Builder c(int color) {
            return this;
        }

        public Builder setContentTextSize(int textSize) {
            return this;
        }

        public Builder e(int color) {
            return this;
        }

        public Builder f(int color) {
            return this;
        }

        public Builder g(int color) {
            return this;
        }

        public Builder h(int color) {
            return this;
        }

        public Builder i(int color) {
            return this;
        }

        public OptionsPickerView build() {
            return new OptionsPickerView(this);
        }
    }

    private final Builder builder;
    private List<?> options1 = new ArrayList<Object>();
    private List<? extends List<?>> options2 = new ArrayList<List<?>>();

    private OptionsPickerView(Builder builder) {
        this.builder = builder;
    }

    public void setPicker(List<?> options1, List<? extends List<?>> options2) {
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
                        builder.listener.onOptionsSelect(pairs.get(which)[0], pairs.get(which)[1], 0, null);
                    }
                })
                .show();
    }

    private static String text(Object option) {
        return option instanceof IPickerViewData ? ((IPickerViewData) option).getPickerViewText() : String.valueOf(option);
    }
}
