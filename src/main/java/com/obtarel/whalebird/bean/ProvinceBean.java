package com.obtarel.whalebird.bean;

import com.bigkoo.pickerview.model.IPickerViewData;

/**
 * One option of the weight-difference picker; the picker shows its name (id, description and
 * others are not used).
 */
public class ProvinceBean implements IPickerViewData {
    private String name;

    /**
     * Stores only name, so the display text is the only thing that can be read back from an
     * option.
     */
    public ProvinceBean(long id, String name, String description, String others) {
        this.name = name;
    }

    @Override
    public String getPickerViewText() {
        return name;
    }
}
