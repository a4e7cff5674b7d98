// Stand-in for AnyChart-Android enum MarkerType.
package com.anychart.enums;

public enum MarkerType { CIRCLE, SQUARE, DIAMOND }
