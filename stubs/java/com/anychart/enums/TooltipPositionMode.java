// Stand-in for AnyChart-Android enum TooltipPositionMode.
package com.anychart.enums;

public enum TooltipPositionMode { POINT, FLOAT, CHART }
