/*
 * Stand-in for the PCG host: the initializers of one module instance and which one is selected.
 */
package com.microchip.mplab.modules.pcg.core.models;

import com.microchip.mplab.modules.pcg.core.elements.Initializer;

import java.util.ArrayList;
import java.util.List;

public class DefaultModuleModel implements ModuleConfigurationModel {

    private final String moduleType;
    private final String instanceNumber;
    private final List<Initializer> initializers;
    private int selectedInitializer;

    /** A null list of initializers starts with none. */
    public DefaultModuleModel(String moduleType, String instanceNumber, List<Initializer> initializers) {
        this.moduleType = moduleType;
        this.instanceNumber = instanceNumber;
        this.initializers = initializers == null ? new ArrayList<>() : initializers;
    }

    @Override
    public String getModuleName() {
        return moduleType + instanceNumber;
    }

    public String getInstanceNumber() {
        return instanceNumber;
    }

    @Override
    public List<Initializer> getInitializers() {
        return initializers;
    }

    public void addInitializer(Initializer initializer) {
        initializers.add(initializer);
    }

    public void removeSelectedInitializer() {
        initializers.remove(selectedInitializer);
        selectedInitializer = Math.min(selectedInitializer, initializers.size() - 1);
    }

    public void setSelectedInitializer(int index) {
        selectedInitializer = index;
    }

    public int getSelectedInitializerIndex() {
        return selectedInitializer;
    }

    public Initializer getSelectedInitializer() {
        return initializers.get(selectedInitializer);
    }

    public void setSelectedInitializerName(String name) {
        getSelectedInitializer().setName(name);
    }

    public void setSelectedInitializerComment(String comment) {
        getSelectedInitializer().setComment(comment);
    }

    public void updateSelectedInitializerByAlias(String alias, String option) {
        getSelectedInitializer().setOptionByAlias(alias, option);
    }

    /** True if some initializer's option for the alias contains the text. */
    public boolean anyInitializerUsesByAlias(String alias, String text) {
        return uses(alias, text, -1);
    }

    /** As anyInitializerUsesByAlias, leaving the selected initializer out. */
    public boolean anyInitializerExceptSelectedUsesByAlias(String alias, String text) {
        return uses(alias, text, selectedInitializer);
    }

    private boolean uses(String alias, String text, int skipped) {
        for (int i = 0; i < initializers.size(); i++) {
            if (i != skipped && initializers.get(i).getOptionByAlias(alias).contains(text)) {
                return true;
            }
        }
        return false;
    }

    public void cleanUp() {
        initializers.clear();
        selectedInitializer = 0;
    }
}
