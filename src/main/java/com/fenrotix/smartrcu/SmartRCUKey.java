/*
 * Holds a static table that ties each remote-control key code to a button view id, a 0 or 1 flag
 * and a command name. It also looks up a key code from a command name, such as the one that
 * VoiceActivity gets back from voice recognition.
 */
package com.fenrotix.smartrcu;

public class SmartRCUKey {
    /**
     * Each row is {key code, button view id or 0, flag 0 or 1, command name}. Codes and names
     * repeat. For example, btn_rcu_info and btn_rcu_info2 both map to 457 and "info", and
     * "powerOn" and "powerOff" share one code. Rows with a view id of 0 have no button.
     */
    public static final Object[][] KeyCode = {
        { 409, R.id.btn_rcu_power, 0,  "powerOn"},
        { 409, R.id.btn_rcu_power, 0,  "powerOff"},
        { 122, R.id.btn_rcu_menu, 0,  "menu"},
        { 458, R.id.btn_rcu_epg, 0, "epg"},
        { 457, R.id.btn_rcu_info, 0,  "info"},
        { 457, R.id.btn_rcu_info2, 0,  "info"},
        { 27, R.id.btn_rcu_exit, 0, "exit"},
        { 27, R.id.btn_rcu_exit2, 0, "exit"},
        { 10, R.id.btn_rcu_ok, 0,  "ok"},
        { 10, R.id.btn_rcu_ok2, 0,  "ok"},
        { 449, R.id.btn_rcu_mute, 0, "mute"},
        { 120, R.id.btn_rcu_back, 0,  "back"},
        { 120, R.id.btn_rcu_back2, 0,  "back"},
        { 119, R.id.btn_rcu_return, 0, "return"},
        { 38, R.id.btn_rcu_up, 1, "up"},
        { 40, R.id.btn_rcu_down, 1,  "down"},
        { 39, R.id.btn_rcu_right, 1,  "right"},
        { 37, R.id.btn_rcu_left, 1, "left"},
        { 427, R.id.btn_rcu_chup, 1,  "channelPrevious"},
        { 428, R.id.btn_rcu_chdown, 1, "channelNext"},
        { 447, R.id.btn_rcu_volup, 1, "volumeUp"},
        { 448, R.id.btn_rcu_voldown, 1, "volumeDown"},
        { 48, R.id.btn_rcu_0, 0, "KEYCODE_0"},
        { 49, R.id.btn_rcu_1, 0, "KEYCODE_1"},
        { 50, R.id.btn_rcu_2, 0, "KEYCODE_2"},
        { 51, R.id.btn_rcu_3, 0, "KEYCODE_3"},
        { 52, R.id.btn_rcu_4, 0, "KEYCODE_4"},
        { 53, R.id.btn_rcu_5, 0, "KEYCODE_5"},
        { 54, R.id.btn_rcu_6, 0, "KEYCODE_6"},
        { 55, R.id.btn_rcu_7, 0, "KEYCODE_7"},
        { 56, R.id.btn_rcu_8, 0, "KEYCODE_8"},
        { 57, R.id.btn_rcu_9, 0, "KEYCODE_9"},
        { 403, R.id.btn_rcu_red, 0, "red"},
        { 404, R.id.btn_rcu_green, 0,  "green"},
        { 405, R.id.btn_rcu_yellow, 0, "yellow"},
        { 406, R.id.btn_rcu_blue, 0, "blue"},
        { 118, R.id.btn_rcu_smod, 0,  "smod"},
        { 415, R.id.btn_rcu_play, 0,  "play"},
        { 19, R.id.btn_rcu_pause, 0, "pause"},
        { 417, R.id.btn_rcu_ff, 0,  "forward"},
        { 412, R.id.btn_rcu_rw, 0,  "backward"},
        { 425, R.id.btn_rcu_next, 0, "forwardSkip"},
        { 424, R.id.btn_rcu_prev, 0, "backwardSkip"},
        { 413, R.id.btn_rcu_stop, 0, "stop"},
        { 416, R.id.btn_rcu_rec, 0, "record"},
        { 416, R.id.btn_rcu_rec2, 0, "record"},
        { 117, 0, 0, "recordList"},
        { 116, 0, 0, "pip"},
        { 121, 0, 0, "email"},
    };

    public static int getKeyCodeByVoiceCmd(String voice_cmd)
    {
        // 0 means that no row matched, and callers treat it that way: HandleVoiceResult only sends
        // a key when the result is not 0.
        int key_code = 0;
        // The scan runs in table order and stops at the first match. Rows with a repeated name,
        // such as "ok" or "record", carry the same code, so the result does not depend on which of
        // them is hit.
        for (final Object[] codemap : KeyCode) {
            // The match is exact and case-sensitive, so "OK" returns 0. A null command never
            // equals a String, so it also returns 0.
            if (codemap[3].equals(voice_cmd)) {
                // Column 0 holds int literals that are autoboxed into the Object array, so the
                // cast to Integer unboxes them back to int.
                key_code = (Integer)codemap[0];
                break;
            }
        }
        return key_code;
    }
}
