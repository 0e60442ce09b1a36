/*
 * Stand-in for the PCG host: one named set of register values, chosen by the options of their
 * settings.
 */
package com.microchip.mplab.modules.pcg.core.elements;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Initializer {

    private String name;
    private String comment = "";
    private final List<Register> registers = new ArrayList<>();

    public Initializer(String name) {
        this.name = name;
    }

    public void add(Register register) {
        registers.add(register);
    }

    public String getOptionByAlias(String alias) {
        for (Register register : registers) {
            for (Map.Entry<Setting, String> entry : register.options.entrySet()) {
                if (entry.getKey().getAlias().equals(alias)) {
                    return entry.getValue();
                }
            }
        }
        return null;
    }

    public void setOptionByAlias(String alias, String option) {
        for (Register register : registers) {
            register.options.replaceAll((setting, old) -> setting.getAlias().equals(alias) ? option : old);
        }
    }

    /** Sets an option by the setting's own name, as saved configurations store it. */
    public void setOption(String settingName, String option) {
        for (Register register : registers) {
            register.options.replaceAll((setting, old) -> setting.getName().equals(settingName) ? option : old);
        }
    }

    /** Setting name to option, over all registers. */
    public Map<String, String> getOptions() {
        Map<String, String> options = new LinkedHashMap<>();
        for (Register register : registers) {
            register.options.forEach((setting, option) -> options.put(setting.getName(), option));
        }
        return options;
    }

    public List<Register> getRegisters() {
        return registers;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    /** The base name if no initializer has it, else the base name with the first free number. */
    public static String getInitializerUniqueName(String base, List<Initializer> initializers) {
        String candidate = base;
        for (int i = 1; nameTaken(candidate, initializers); i++) {
            candidate = base + i;
        }
        return candidate;
    }

    private static boolean nameTaken(String name, List<Initializer> initializers) {
        for (Initializer initializer : initializers) {
            if (initializer.getName().equals(name)) {
                return true;
            }
        }
        return false;
    }
}
