/*
 * Stand-in for the PCG host: its manager. It holds the device's modules and pins, which module
 * holds each pin, the modes listening to the host and the generate list, and does the host's
 * part of assigning pins, generating code, saving and reloading.
 */
package com.microchip.mplab.modules.pcg.core;

import com.microchip.mplab.modules.pcg.core.elements.Pin;
import com.microchip.mplab.modules.pcg.core.elements.ReloadModuleData;

import freemarker.template.Configuration;
import freemarker.template.TemplateException;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class PCGManager {

    private static final PCGManager manager = new PCGManager();

    private final Map<String, Module> modules = new LinkedHashMap<>();
    private final Map<String, Pin> pins = new LinkedHashMap<>();
    private final Map<Pin, Module> holders = new HashMap<>();
    private final List<ModuleMode> listeners = new ArrayList<>();
    private final List<ModuleMode> generateList = new ArrayList<>();

    public static PCGManager getManager() {
        return manager;
    }

    /** Loads a device, dropping everything held for the one before. */
    public void setDevice(List<Module> deviceModules, List<Pin> devicePins) {
        modules.clear();
        pins.clear();
        holders.clear();
        listeners.clear();
        generateList.clear();
        deviceModules.forEach(module -> modules.put(module.getModuleName(), module));
        devicePins.forEach(pin -> pins.put(pin.getFunctionName(), pin));
    }

    boolean hasModule(String moduleName) {
        return modules.containsKey(moduleName);
    }

    public Collection<Pin> getPins() {
        return pins.values();
    }

    public Module getHolder(Pin pin) {
        return holders.get(pin);
    }

    /** True when the device has a pin for the function that is free or already the module's. */
    public boolean isPinAvailable(String functionName, Module module) {
        Pin pin = pins.get(functionName);
        return pin != null && (!holders.containsKey(pin) || holders.get(pin) == module);
    }

    public Pin requestPin(String functionName, Module module) {
        Pin pin = pins.get(functionName);
        holders.put(pin, module);
        System.out.println(module.getModuleName() + ": requested pin " + pin.getName() + " (" + functionName + ")");
        return pin;
    }

    public void releasePin(Pin pin) {
        holders.remove(pin);
        System.out.println("released pin " + pin.getName() + " (" + pin.getFunctionName() + ")");
    }

    public void addPCGListener(ModuleMode mode) {
        listeners.add(mode);
    }

    public void removePCGListener(ModuleMode mode) {
        listeners.remove(mode);
    }

    /** The user gives the pin to a module in the pin manager; that module's modes are told. */
    public void assignPin(Pin pin, Module module) {
        holders.put(pin, module);
        System.out.println("pin manager: " + pin.getName() + " assigned to " + module.getModuleName());
        for (ModuleMode mode : new ArrayList<>(listeners)) {
            if (mode.moduleBase == module) {
                mode.pinAllocated(pin);
            }
        }
    }

    /** The user takes the pin away in the pin manager; the modes of the module that held it are told. */
    public void takePin(Pin pin) {
        Module holder = holders.remove(pin);
        System.out.println("pin manager: " + pin.getName() + " taken away");
        for (ModuleMode mode : new ArrayList<>(listeners)) {
            if (mode.moduleBase == holder) {
                mode.pinDeallocated(pin);
            }
        }
    }

    void addToGenerateList(ModuleMode mode) {
        if (!generateList.contains(mode)) {
            generateList.add(mode);
            System.out.println(mode.getModuleName() + ": on the generate list");
        }
    }

    void removeFromGenerateList(ModuleMode mode) {
        if (generateList.remove(mode)) {
            System.out.println(mode.getModuleName() + ": off the generate list");
        }
    }

    public boolean isOnGenerateList(ModuleMode mode) {
        return generateList.contains(mode);
    }

    /** Removes a mode from the host: it cleans up, and the host forgets it. */
    public void removeMode(ModuleMode mode) {
        mode.cleanUp();
        removeFromGenerateList(mode);
    }

    /**
     * Renders the C and H templates of each mode on the generate list into the folder, as
     * "<module>.c" and "<module>.h" in lower case, and tells the mode how it went.
     */
    public void generate(File folder) {
        Configuration configuration = new Configuration(Configuration.VERSION_2_3_34);
        configuration.setClassForTemplateLoading(PCGManager.class, "/");
        for (ModuleMode mode : new ArrayList<>(generateList)) {
            String base = mode.getModuleName().toLowerCase();
            try {
                render(configuration, mode.getCTemplate(), mode, new File(folder, base + ".c"));
                render(configuration, mode.getHTemplate(), mode, new File(folder, base + ".h"));
                mode.codeGenerationSuccessful();
            } catch (IOException | TemplateException e) {
                System.out.println(mode.getModuleName() + ": code generation failed: " + e.getMessage());
                mode.codeGenerationFailed();
            }
        }
    }

    private void render(Configuration configuration, String template, ModuleMode mode, File file)
            throws IOException, TemplateException {
        try (Writer out = Files.newBufferedWriter(file.toPath())) {
            configuration.getTemplate(template).process(mode.getDataModel(), out);
        }
        System.out.println(mode.getModuleName() + ": generated " + file);
    }

    public void save(ModuleMode mode, File file) throws IOException {
        try (Writer out = Files.newBufferedWriter(file.toPath())) {
            mode.getSaveConfiguration().getProperties().store(out, mode.getConfigurationDescription());
        }
        System.out.println(mode.getModuleName() + ": saved to " + file);
    }

    /** Reads a saved configuration, for a new mode's reloadConfiguration. */
    public ReloadModuleData load(File file) throws IOException {
        Properties saved = new Properties();
        try (Reader in = Files.newBufferedReader(file.toPath())) {
            saved.load(in);
        }
        System.out.println("loaded " + file);
        return new ReloadModuleData(saved);
    }
}
