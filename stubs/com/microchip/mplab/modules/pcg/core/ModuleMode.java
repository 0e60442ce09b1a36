/*
 * Stand-in for the PCG host: the base of a module's mode. It keeps the mode's alerts and the
 * modules it requested, and puts it on or takes it off the host's generate list.
 */
package com.microchip.mplab.modules.pcg.core;

import com.microchip.mplab.modules.pcg.core.elements.ModuleData;
import com.microchip.mplab.modules.pcg.core.elements.Pin;
import com.microchip.mplab.modules.pcg.core.elements.ReloadModuleData;
import com.microchip.mplab.modules.pcg.core.elements.SaveConfigurationData;
import com.microchip.mplab.modules.pcg.core.events.ModuleEventListener;
import com.microchip.mplab.modules.pcg.core.events.PCGEvent;
import com.microchip.mplab.modules.pcg.core.models.ModuleConfigurationModel;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public abstract class ModuleMode {

    protected Module moduleBase;
    private final String modeName;
    private final Map<Integer, String> alerts = new TreeMap<>();
    private final Map<String, ModuleEventListener> requestedModules = new LinkedHashMap<>();

    public ModuleMode(Module moduleBase, String modeName) {
        this.moduleBase = moduleBase;
        this.modeName = modeName;
    }

    public ModuleData getModuleData() {
        return moduleBase.getModuleData();
    }

    public String getModuleName() {
        return moduleBase.getModuleName();
    }

    public String getModeName() {
        return modeName;
    }

    public void reportAlert(int id, String message) {
        alerts.put(id, message);
        System.out.println(getModuleName() + ": alert " + message);
    }

    public void removeAlert(int id) {
        if (alerts.remove(id) != null) {
            System.out.println(getModuleName() + ": alert " + id + " cleared");
        }
    }

    public Collection<String> getAlerts() {
        return alerts.values();
    }

    public void addToGenerateList() {
        PCGManager.getManager().addToGenerateList(this);
    }

    public void removeFromGenerateList() {
        PCGManager.getManager().removeFromGenerateList(this);
    }

    public void needsFocus() {
        System.out.println(getModuleName() + ": needs focus");
    }

    public void removeAllInterrupts() {
        System.out.println(getModuleName() + ": interrupts removed");
    }

    public boolean usesModule(String moduleName) {
        return requestedModules.containsKey(moduleName);
    }

    /** True when the device has the module; the listener is kept while the module is held. */
    public boolean requestModule(String moduleName, String modeName, ModuleEventListener listener) {
        if (!PCGManager.getManager().hasModule(moduleName)) {
            System.out.println(getModuleName() + ": no module " + moduleName + " on this device");
            return false;
        }
        requestedModules.put(moduleName, listener);
        System.out.println(getModuleName() + ": requested module " + moduleName);
        return true;
    }

    public void releaseModule(String moduleName, ModuleEventListener listener) {
        if (requestedModules.remove(moduleName) != null) {
            System.out.println(getModuleName() + ": released module " + moduleName);
        }
    }

    public Set<String> getRequestedModules() {
        return requestedModules.keySet();
    }

    public abstract String pinAllocated(Pin pin);

    public abstract void pinDeallocated(Pin pin);

    public abstract ModeContainer getViewer();

    public abstract void enableMode();

    public abstract void additionalActions();

    public abstract void cleanUp();

    public abstract SaveConfigurationData getSaveConfiguration();

    public abstract String getConfigurationDescription();

    public abstract void codeGenerationSuccessful();

    public abstract void codeGenerationFailed();

    public abstract ModuleConfigurationModel getDataModel();

    public abstract String reloadConfiguration(ReloadModuleData data);

    public abstract String getCTemplate();

    public abstract String getHTemplate();

    public abstract void pcgSettingChanged(PCGEvent event);
}
