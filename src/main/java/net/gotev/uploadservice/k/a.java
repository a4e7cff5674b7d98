/*
 * Gives each upload rate unit a small case number by its enum ordinal, filled once in a static
 * initializer, so code can branch on units with plain ints.
 */
package net.gotev.uploadservice.k;

// Switch indices for the upload rate units.
public final class a {
    /**
     * Sized from values().length so every ordinal has a slot, and any unit not listed below keeps
     * the default 0.
     */
    public static final int[] $SwitchMap$net$gotev$uploadservice$data$c_2$a = new int[net.gotev.uploadservice.data.UploadRate.UploadRateUnit.values().length];

    static {
        $SwitchMap$net$gotev$uploadservice$data$c_2$a[net.gotev.uploadservice.data.UploadRate.UploadRateUnit.BitPerSecond.ordinal()] = 1;
        $SwitchMap$net$gotev$uploadservice$data$c_2$a[net.gotev.uploadservice.data.UploadRate.UploadRateUnit.KilobitPerSecond.ordinal()] = 2;
        $SwitchMap$net$gotev$uploadservice$data$c_2$a[net.gotev.uploadservice.data.UploadRate.UploadRateUnit.MegabitPerSecond.ordinal()] = 3;
    }
}
