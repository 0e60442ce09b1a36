/*
 * Stand-in for the PCG host: one setting of a register, with its options and the bits each option
 * sets in the register. The first option added is the default.
 */
package com.microchip.mplab.modules.pcg.core.elements;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class Setting {

    private final String alias;
    private final String name;
    private final LinkedHashMap<String, Integer> options = new LinkedHashMap<>();

    /**
     * The alias is the same for every instance of a module ("OPACH"), the name is this instance's
     * own ("OPA1CH").
     */
    public Setting(String alias, String name) {
        this.alias = alias;
        this.name = name;
    }

    public Setting option(String option, int bits) {
        options.put(option, bits);
        return this;
    }

    public String getAlias() {
        return alias;
    }

    public String getName() {
        return name;
    }

    public List<String> getOptions() {
        return new ArrayList<>(options.keySet());
    }

    public String getDefaultOption() {
        return options.keySet().iterator().next();
    }

    public int getBits(String option) {
        return options.get(option);
    }
}
