/*
 * Holds int resource ids for camera, recording, live-stream, playback and launcher icons.
 */
package vn.talrolor.golivestream;

// Launcher and icon resource ids.
public final class Icon {
    public static final int ic_camera = 2131689486;
    /**
     * Assigned in the static block rather than here, so this is not a constant expression: reads
     * are not inlined and go through class initialization.
     */
    public static final int ic_close;
    public static final int ic_close_white = 2131689490;
    public static final int ic_done = 2131689492;
    public static final int ic_drop_down_black = 2131689498;
    public static final int ic_effect = 2131689499;
    /**
     * Same as ic_close, set in the static block below.
     */
    public static final int ic_launcher;
    public static final int ic_launcher_round = 2131689506;
    public static final int ic_pause_black = 2131689526;
    public static final int ic_play_black = 2131689527;
    public static final int ic_record_audio = 2131689559;
    public static final int ic_setting = 2131689564;
    public static final int ic_start_record = 2131689569;
    public static final int ic_stop_live = 2131689570;
    public static final int ic_stop_record = 2131689571;
    public static final int ic_switch_camera = 2131689572;

    static {
        // Runs once when the class initializes, and each blank final must be assigned exactly once
        // here.
        ic_close = 2131689489;
        ic_launcher = 2131689504;
    }
}
