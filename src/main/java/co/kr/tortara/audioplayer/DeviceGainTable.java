/*
 * Maps a device model to an integer read from a fixed table, falling back to the DEFAULT entry for
 * models not listed.
 */
package co.kr.tortara.audioplayer;

import java.util.HashMap;

public final class DeviceGainTable {
    static String[][] gainEntries = {
            {"SHW-M110S","-40"},
            {"MB860","40"},
            {"DEFAULT","0"}
    };
    static HashMap<String, Integer> gainMap = null;
    static int gainFor(String model) {
        // The map is built from the table on the first call.
        if (gainMap == null && gainMap == null) {
            gainMap = new HashMap<String, Integer>();
            for(String[] kv: gainEntries){
                int value = Integer.parseInt(kv[1]);
                gainMap.put(kv[0],value);
            }
        }

        Integer gain = gainMap.get(model);
        if(gain == null){
            gain = gainMap.get("DEFAULT");
        }

        return gain;
    }

}
