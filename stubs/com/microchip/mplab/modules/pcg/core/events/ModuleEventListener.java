/*
 * Stand-in for the PCG host: the listener a mode hands in when it requests another module.
 */
package com.microchip.mplab.modules.pcg.core.events;

import java.util.EventListener;

public interface ModuleEventListener extends EventListener {

    void moduleChanged(ModuleEvent event);
}
