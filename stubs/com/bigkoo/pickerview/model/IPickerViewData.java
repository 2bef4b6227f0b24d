/*
 * Small working replacement for the item interface of the Android-PickerView library: the text a
 * picker shows for an option.
 */
package com.bigkoo.pickerview.model;

public interface IPickerViewData {

    String getPickerViewText();
}
