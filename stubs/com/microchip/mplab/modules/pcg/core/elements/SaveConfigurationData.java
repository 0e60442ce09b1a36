/*
 * Stand-in for the PCG host: what a mode hands the host to save. Each initializer is kept as its
 * name, its comment and the option of each setting, under keys "<index>.name", "<index>.comment"
 * and "<index>.setting.<setting name>".
 */
package com.microchip.mplab.modules.pcg.core.elements;

import java.util.List;
import java.util.Properties;

public class SaveConfigurationData {

    private final Properties properties = new Properties();

    public SaveConfigurationData(List<Initializer> initializers) {
        for (int i = 0; i < initializers.size(); i++) {
            Initializer initializer = initializers.get(i);
            properties.setProperty(i + ".name", initializer.getName());
            properties.setProperty(i + ".comment", initializer.getComment());
            for (var option : initializer.getOptions().entrySet()) {
                properties.setProperty(i + ".setting." + option.getKey(), option.getValue());
            }
        }
    }

    public Properties getProperties() {
        return properties;
    }
}
