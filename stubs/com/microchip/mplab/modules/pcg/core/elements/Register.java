/*
 * Stand-in for the PCG host: a register and the option chosen for each of its settings. The
 * module data holds one with the defaults; each initializer holds its own copy.
 */
package com.microchip.mplab.modules.pcg.core.elements;

import java.util.LinkedHashMap;
import java.util.Map;

public class Register {

    private final String name;
    final Map<Setting, String> options = new LinkedHashMap<>();

    public Register(String name, Setting... settings) {
        this.name = name;
        for (Setting setting : settings) {
            options.put(setting, setting.getDefaultOption());
        }
    }

    /** A copy with the same settings and options, for one initializer. */
    public Register getRegisterInterface() {
        Register copy = new Register(name);
        copy.options.putAll(options);
        return copy;
    }

    public String getName() {
        return name;
    }

    /** The register value: the bits of every chosen option. */
    public int getValue() {
        int value = 0;
        for (Map.Entry<Setting, String> entry : options.entrySet()) {
            value |= entry.getKey().getBits(entry.getValue());
        }
        return value;
    }
}
