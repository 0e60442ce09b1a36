/*
 * Stand-in for the PCG host: listens to a mode's viewer.
 */
package com.microchip.mplab.modules.pcg.core.events;

import java.util.EventListener;

public interface ViewerEventListener extends EventListener {

    void viewerChanged(ViewerEvent event);
}
