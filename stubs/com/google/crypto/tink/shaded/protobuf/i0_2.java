package com.google.crypto.tink.shaded.protobuf;

import android.media.AudioDeviceInfo;
import java.util.HashMap;
import java.util.Map;

/** Stand-in for the audio plugin's device encoder: an AudioDeviceInfo as a map. */
public final class i0_2 {
    public static Map<String, Object> h(AudioDeviceInfo device) {
        Map<String, Object> map = new HashMap<>();
        map.put("id", device.getId());
        map.put("name", String.valueOf(device.getProductName()));
        map.put("address", device.getAddress());
        map.put("type", device.getType());
        map.put("isSource", device.isSource());
        map.put("isSink", device.isSink());
        return map;
    }
}
