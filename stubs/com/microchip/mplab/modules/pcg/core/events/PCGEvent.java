/*
 * Stand-in for the PCG host: a change in the host's own settings. The stand-in fires none.
 */
package com.microchip.mplab.modules.pcg.core.events;

public class PCGEvent {
}
