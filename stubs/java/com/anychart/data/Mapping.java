// Stand-in for AnyChart-Android's Mapping: which fields of a data set a series plots.
package com.anychart.data;

public class Mapping {
    final Set set;
    final String xField;
    final String valueField;

    Mapping(Set set, String xField, String valueField) {
        this.set = set;
        this.xField = xField;
        this.valueField = valueField;
    }

    public Set getSet() { return set; }
    public String getXField() { return xField; }
    public String getValueField() { return valueField; }
}
