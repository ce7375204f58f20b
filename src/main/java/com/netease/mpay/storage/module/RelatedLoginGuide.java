package com.netease.mpay.storage.module;

import java.util.HashMap;
import java.util.Map;

/** When each related-login guide (by id) was last shown: the switch guide and the non-forced one. */
public class RelatedLoginGuide extends CloneableModule {
    private HashMap<String, String> switchTimes = new HashMap<>();
    private HashMap<String, String> nonForceTimes = new HashMap<>();

    public long getSwitchGuideTime(String id) {
        return time(switchTimes, id);
    }

    public void setSwitchGuideTime(String id, long timeMs) {
        switchTimes.put(id, String.valueOf(timeMs));
    }

    public long getNonForceGuideTime(String id) {
        return time(nonForceTimes, id);
    }

    public void setNonForceGuideTime(String id, long timeMs) {
        nonForceTimes.put(id, String.valueOf(timeMs));
    }

    private static long time(HashMap<String, String> times, String id) {
        try {
            String value = times.get(id);
            return value == null ? 0 : Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public void writeFields(HashMap map) {
        writeTimes(map, "s.", switchTimes);
        writeTimes(map, "n.", nonForceTimes);
    }

    private void writeTimes(HashMap map, String prefix, HashMap<String, String> times) {
        for (Map.Entry<String, String> e : times.entrySet()) {
            writeString(map, prefix + e.getKey(), e.getValue());
        }
    }

    @Override
    public void readFields(HashMap map, ModuleLoader.LoadContext ctx) {
        for (Object o : map.entrySet()) {
            Map.Entry e = (Map.Entry) o;
            String key = (String) e.getKey();
            if (key.startsWith("s.")) {
                switchTimes.put(key.substring(2), (String) e.getValue());
            } else if (key.startsWith("n.")) {
                nonForceTimes.put(key.substring(2), (String) e.getValue());
            }
        }
    }

    @Override
    public CloneableModule copy() {
        RelatedLoginGuide copy = (RelatedLoginGuide) cloneShallow();
        copy.switchTimes = new HashMap<>(switchTimes);
        copy.nonForceTimes = new HashMap<>(nonForceTimes);
        return copy;
    }
}
