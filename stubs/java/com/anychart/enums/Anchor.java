// Stand-in for AnyChart-Android enum Anchor.
package com.anychart.enums;

public enum Anchor { LEFT_CENTER, CENTER, RIGHT_CENTER, CENTER_TOP, CENTER_BOTTOM }
