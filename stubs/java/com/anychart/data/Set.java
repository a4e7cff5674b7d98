// Stand-in for AnyChart-Android's data Set: holds the entries and maps fields to series.
package com.anychart.data;

import com.anychart.chart.common.dataentry.DataEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Set {
    private final List<DataEntry> entries = new ArrayList<>();

    public static Set instantiate() {
        return new Set();
    }

    public void data(List<DataEntry> data) {
        entries.clear();
        entries.addAll(data);
    }

    public List<DataEntry> getEntries() {
        return entries;
    }

    /** Reads a mapping such as "{ x: 'x', value: 'value2' }". */
    public Mapping mapAs(String mapping) {
        return new Mapping(this, field(mapping, "x", "x"), field(mapping, "value", "value"));
    }

    private static String field(String mapping, String key, String fallback) {
        Matcher m = Pattern.compile("\\b" + key + "\\s*:\\s*'([^']*)'").matcher(mapping);
        return m.find() ? m.group(1) : fallback;
    }
}
