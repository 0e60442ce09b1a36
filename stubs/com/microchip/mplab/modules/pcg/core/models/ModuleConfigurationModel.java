/*
 * Stand-in for the PCG host: what the host renders a mode's code templates from.
 */
package com.microchip.mplab.modules.pcg.core.models;

import com.microchip.mplab.modules.pcg.core.elements.Initializer;

import java.util.List;

public interface ModuleConfigurationModel {

    String getModuleName();

    List<Initializer> getInitializers();
}
