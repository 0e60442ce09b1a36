/*
 * Stand-in for the PCG host: a device pin with the one module function it serves here, and the
 * configuration a mode gives it.
 */
package com.microchip.mplab.modules.pcg.core.elements;

public class Pin {

    public static final int OUTPUT = 0;
    public static final int INPUT = 1;

    private final String name;
    private final String functionName;
    private String customName;
    private int direction = INPUT;
    private boolean digital = true;
    private boolean startingValue;
    private boolean wpu;

    public Pin(String name, String functionName) {
        this.name = name;
        this.functionName = functionName;
    }

    public String getName() {
        return name;
    }

    public String getFunctionName() {
        return functionName;
    }

    public String getCustomName() {
        return customName;
    }

    public void setCustomName(String customName) {
        this.customName = customName;
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public boolean isDigital() {
        return digital;
    }

    public void setDigital(boolean digital) {
        this.digital = digital;
    }

    public void setStartingValue(boolean startingValue) {
        this.startingValue = startingValue;
    }

    public void enableWpu(boolean wpu) {
        this.wpu = wpu;
    }

    @Override
    public String toString() {
        return name + " " + functionName + " (" + customName + ", " + (digital ? "digital" : "analog") + " "
                + (direction == INPUT ? "input" : "output") + ", start " + (startingValue ? "high" : "low")
                + (wpu ? ", WPU" : ", no WPU") + ")";
    }
}
