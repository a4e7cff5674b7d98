// Stand-in for AnyChart-Android's Cartesian chart: keeps the title, the line series and the settings the code makes.
package com.anychart.charts;

import com.anychart.data.Mapping;
import com.anychart.enums.Anchor;
import com.anychart.enums.MarkerType;
import com.anychart.enums.TooltipPositionMode;

import java.util.ArrayList;
import java.util.List;

public class Cartesian {
    private final List<Line> lines = new ArrayList<>();
    private final Crosshair crosshair = new Crosshair();
    private final Tooltip tooltip = new Tooltip();
    private final Legend legend = new Legend();
    private final Axis yAxis = new Axis();
    private final Axis xAxis = new Axis();
    private String title;
    private boolean animation;
    private double[] padding = new double[4];

    public void animation(Boolean enabled) { animation = enabled; }
    public void padding(Number top, Number right, Number bottom, Number left) {
        padding = new double[]{top.doubleValue(), right.doubleValue(), bottom.doubleValue(), left.doubleValue()};
    }
    public Crosshair crosshair() { return crosshair; }
    public Tooltip tooltip() { return tooltip; }
    public void title(String text) { title = text; }
    /**
     * The index is ignored, so every index gives back this one y axis. In AnyChart each index
     * names its own axis.
     */
    public Axis yAxis(Number index) { return yAxis; }
    /**
     * The x axis index is dropped too: every index returns the same single axis object. AnyChart
     * keeps a separate axis per index.
     */
    public Axis xAxis(Number index) { return xAxis; }
    public Legend legend() { return legend; }

    public Line line(Mapping mapping) {
        Line line = new Line(mapping);
        lines.add(line);
        return line;
    }

    public String getTitle() { return title; }
    public List<Line> getLines() { return lines; }
    public double[] getPadding() { return padding; }

    public static class Crosshair {
        boolean enabled;
        boolean yLabel;
        public Crosshair enabled(Boolean value) { enabled = value; return this; }
        public Crosshair yLabel(Boolean value) { yLabel = value; return this; }
        /**
         * All five stroke arguments are ignored here and nothing is stored. In AnyChart this call
         * sets the stroke of the crosshair's y line.
         */
        public Crosshair yStroke(Object color, Number thickness, String dashPattern, Object lineJoin, Object lineCap) { return this; }
    }

    public static class Tooltip {
        TooltipPositionMode positionMode;
        String position;
        Anchor anchor;
        double offsetX, offsetY;
        public Tooltip positionMode(TooltipPositionMode mode) { positionMode = mode; return this; }
        public Tooltip position(String value) { position = value; return this; }
        public Tooltip anchor(Anchor value) { anchor = value; return this; }
        public Tooltip offsetX(Number value) { offsetX = value.doubleValue(); return this; }
        public Tooltip offsetY(Number value) { offsetY = value.doubleValue(); return this; }
    }

    public static class Axis {
        String title;
        final Labels labels = new Labels();
        public Axis title(String text) { title = text; return this; }
        public Labels labels() { return labels; }
        public String getTitle() { return title; }
    }

    public static class Labels {
        double[] padding = new double[4];
        public Labels padding(Number top, Number right, Number bottom, Number left) {
            padding = new double[]{top.doubleValue(), right.doubleValue(), bottom.doubleValue(), left.doubleValue()};
            return this;
        }
    }

    public static class Legend {
        boolean enabled;
        double fontSize = 13;
        public Legend enabled(Boolean value) { enabled = value; return this; }
        public Legend fontSize(Number value) { fontSize = value.doubleValue(); return this; }
        /**
         * The four padding values are dropped and only this legend is returned. AnyChart applies
         * them to the legend.
         */
        public Legend padding(Number top, Number right, Number bottom, Number left) { return this; }
        public boolean isEnabled() { return enabled; }
        public double getFontSize() { return fontSize; }
    }

    public static class Markers {
        boolean enabled;
        MarkerType type;
        double size;
        public Markers enabled(Boolean value) { enabled = value; return this; }
        public Markers type(MarkerType value) { type = value; return this; }
        public Markers size(Number value) { size = value.doubleValue(); return this; }
    }

    public static class State {
        final Markers markers = new Markers();
        public Markers markers() { return markers; }
    }

    public static class Line {
        final Mapping mapping;
        final State hovered = new State();
        final Tooltip tooltip = new Tooltip();
        String name;
        Line(Mapping mapping) { this.mapping = mapping; }
        public Line name(String value) { name = value; return this; }
        public State hovered() { return hovered; }
        public Tooltip tooltip() { return tooltip; }
        public String getName() { return name; }
        public Mapping getMapping() { return mapping; }
    }
}
