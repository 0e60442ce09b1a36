/*
 * Stand-in for the PCG host: a saved configuration read back (see SaveConfigurationData for the
 * keys), handed to a new mode to rebuild its initializers.
 */
package com.microchip.mplab.modules.pcg.core.elements;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

public class ReloadModuleData {

    private final List<ReloadedInitializer> initializers = new ArrayList<>();

    public ReloadModuleData(Properties saved) {
        for (int i = 0; saved.containsKey(i + ".name"); i++) {
            initializers.add(new ReloadedInitializer(saved, i + "."));
        }
    }

    public Iterator<ReloadedInitializer> getInitializersIterator() {
        return initializers.iterator();
    }

    public static class ReloadedInitializer {

        private final String name;
        private final String comment;
        private final Map<String, String> options = new TreeMap<>();

        ReloadedInitializer(Properties saved, String prefix) {
            name = saved.getProperty(prefix + "name");
            comment = saved.getProperty(prefix + "comment");
            String settingPrefix = prefix + "setting.";
            for (String key : saved.stringPropertyNames()) {
                if (key.startsWith(settingPrefix)) {
                    options.put(key.substring(settingPrefix.length()), saved.getProperty(key));
                }
            }
        }

        public String getName() {
            return name;
        }

        public String getComment() {
            return comment;
        }

        /** The names of the saved settings. */
        public Iterator<String> getSettings() {
            return options.keySet().iterator();
        }

        public String getOption(String settingName) {
            return options.get(settingName);
        }
    }
}
