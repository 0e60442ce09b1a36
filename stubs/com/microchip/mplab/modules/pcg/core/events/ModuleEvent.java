/*
 * Stand-in for the PCG host: a change in a requested module. The stand-in fires none.
 */
package com.microchip.mplab.modules.pcg.core.events;

public class ModuleEvent {
}
