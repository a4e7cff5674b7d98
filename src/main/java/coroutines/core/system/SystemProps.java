/*
 * Static readers for configuration properties. The int, long and boolean lookups forward to
 * SystemPropsImpl, while the plain string lookup and the no-argument intValue go to
 * SystemPropsPlatform.
 */
package coroutines.core.system;

public final class SystemProps {
    public static final int intValue() {
        return SystemPropsPlatform.intValue();
    }

    /**
     * Takes a property name plus three ints whose meaning is set by SystemPropsImpl.intProperty;
     * nothing is checked or clamped here.
     */
    public static final int intProperty(String str, int i, int i2, int i3) {
        return SystemPropsImpl.intProperty(str, i, i2, i3);
    }

    public static final long longProperty(String str, long j, long j2, long j3) {
        return SystemPropsImpl.longProperty(str, j, j2, j3);
    }

    public static final String stringProperty(String str) {
        return SystemPropsPlatform.stringProperty(str);
    }

    public static final boolean booleanProperty(String str, boolean z) {
        return SystemPropsImpl.booleanProperty(str, z);
    }

    public static int intProperty(String str, int i, int i2, int i3, int i4, Object obj) {
        return SystemPropsImpl.intProperty(str, i, i2, i3, i4, obj);
    }

    public static long longProperty(String str, long j, long j2, long j3, int i, Object obj) {
        return SystemPropsImpl.longProperty(str, j, j2, j3, i, obj);
    }
}
