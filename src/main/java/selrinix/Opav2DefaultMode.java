/*
 * Configures one op-amp instance. It keeps a list of initializers, which are named sets of
 * register options, and shows the selected one in a viewer. It also holds the three op-amp pins
 * and the DAC or FVR modules while some initializer needs them. enableMode makes sure an
 * initializer exists and builds the viewer; viewerChanged then sends viewer events to viewerAction
 * (add, remove, select, rename) or viewerSetting (option changes). reloadConfiguration rebuilds
 * initializers from saved data and requests their pins and modules again. The three pin fields are
 * shared by every path: the setOPA*Pin helpers set them, and deallocation, option changes, removal
 * and cleanUp clear them, while alerts are reported or removed by fixed id as pins fail or
 * succeed.
 */
package selrinix;

import com.microchip.mplab.modules.pcg.core.ModeContainer;
import com.microchip.mplab.modules.pcg.core.Module;
import com.microchip.mplab.modules.pcg.core.ModuleMode;
import com.microchip.mplab.modules.pcg.core.PCGManager;
import com.microchip.mplab.modules.pcg.core.elements.Initializer;
import com.microchip.mplab.modules.pcg.core.elements.ModuleData;
import com.microchip.mplab.modules.pcg.core.elements.Pin;
import com.microchip.mplab.modules.pcg.core.elements.Register;
import com.microchip.mplab.modules.pcg.core.elements.ReloadModuleData;
import com.microchip.mplab.modules.pcg.core.elements.SaveConfigurationData;
import com.microchip.mplab.modules.pcg.core.elements.Setting;
import com.microchip.mplab.modules.pcg.core.events.ModuleEvent;
import com.microchip.mplab.modules.pcg.core.events.ModuleEventListener;
import com.microchip.mplab.modules.pcg.core.events.PCGEvent;
import com.microchip.mplab.modules.pcg.core.events.ViewerEvent;
import com.microchip.mplab.modules.pcg.core.events.ViewerEventListener;
import com.microchip.mplab.modules.pcg.core.models.DefaultModuleModel;
import com.microchip.mplab.modules.pcg.core.models.ModuleConfigurationModel;

import java.util.ArrayList;
import java.util.Iterator;

public class Opav2DefaultMode extends ModuleMode implements ViewerEventListener, ModuleEventListener {

    /**
     * Null until enableMode creates it and again after cleanUp; displayCurrentInitializerSettings
     * and the IN+ branch of pinAllocated call it.
     */
    private Opav2DefaultModeViewer viewer;
    private DefaultModuleModel model;
    /**
     * Set by codeGenerationSuccessful and cleared by viewerChanged when a later edit puts the
     * module back on the generate list.
     */
    private boolean codeGenerated;

    /**
     * Setting aliases are looked up both in the module data and in each initializer; the value
     * constants below are compared with what getOptionByAlias returns.
     */
    public static final String OPA_CHANNEL = "OPACH";

    public static final String OPA_SPEED_POWER = "OPASP";
    public static final String OPA_LOW_GBWP = "Low_GBWP_mode";
    public static final String OPA_HIGH_GBWP = "High_GBWP_mode";

    public static final String OPA_ENABLE = "OPAEN";

    public static final String OPA_UNITY_GAIN = "OPAUG";
    public static final String OPA_UNITY_GAIN_CONNECTED = "OPA_Output";
    /**
     * This unity-gain value is the only one for which the code requests the OPA<n>IN- pin.
     */
    public static final String OPA_UNITY_GAIN_NOT_CONNECTED = "OPAIN-_pin";

    public static final String OPA_OVERRIDE_SOURCE_POLARITY = "OPAORPOL";
    public static final String OPA_OVERRIDE_SOURCE_POL_INV = "inverted";
    public static final String OPA_OVERRIDE_SOURCE_POL_NINV = "not inverted";

    public static final String OPA_OVERRIDE_MODE_SELECT = "OPAORM";

    public static final String OPA_OVERRIDE_SOURCE_SELECT = "OPAORS";
    public static final String OPA_NEG_CHANNEL_SOURCE_SELECT = "OPANCH";

    public static final String OPA_POS_CHANNEL_SOURCE_SELECT = "OPAPCH";

    /**
     * A non-null pin is held by this mode, either requested through PCGManager or handed in
     * through pinAllocated; a null pin is requested again by later paths.
     */
    private Pin pinOPAIN_NEG;
    private Pin pinOPAIN_POS;
    private Pin pinOPAOUT;
    /**
     * Alert ids pair with messages: the "already used" ids are reported when isPinAvailable
     * refuses a pin, the "not assigned" ids when a held pin is deallocated.
     */
    private static final int ALERT_ID_NO_IN_NEG_PIN = 0;
    private static final String ALERT_MESSAGE_NO_IN_NEG_PIN = "The OPAIN- pin is already used";
    private static final int ALERT_ID_NO_IN_NEG_PIN_SELECTED = 1;
    private static final String ALERT_MESSAGE_NO_IN_NEG_PIN_SELECTED = "The OPAIN- pin is not assigned";
    private static final int ALERT_ID_NO_IN_POS_PIN = 2;
    private static final String ALERT_MESSAGE_NO_IN_POS_PIN = "The OPAIN+ pin is already used";
    private static final int ALERT_ID_NO_IN_POS_PIN_SELECTED = 3;
    private static final String ALERT_MESSAGE_NO_IN_POS_PIN_SELECTED = "The OPAIN+ pin is not assigned";
    private static final int ALERT_ID_NO_OUT_PIN = 4;
    private static final String ALERT_MESSAGE_NO_OUT_PIN = "The OPAOUT pin is already used";
    private static final int ALERT_ID_NO_OUT_PIN_SELECTED = 5;
    private static final String ALERT_MESSAGE_NO_OUT_PIN_SELECTED = "The OPAOUT pin is not assigned";

    public Opav2DefaultMode(Module moduleBase) {
        super(moduleBase, "Default");
        // The instance number is the module name with its letters stripped, so "OPA1" gives "1"
        // and the pin names built later read "OPA1IN-", "OPA1IN+" and "OPA1OUT".
        model = new DefaultModuleModel("OPA", moduleBase.getModuleName().replaceAll("[aA-zZ]", ""), null);
    }

    @Override
    public String pinAllocated(Pin pin) {
        // A pin matches when its function name contains the built name; for instance 1, a pin with
        // function "OPA1IN-" matches only this first check, since it does not contain "OPA1IN+" or
        // "OPA1OUT".
        String pinName = "OPA" + model.getInstanceNumber() + "IN-";
        if (pin.getFunctionName().contains(pinName)) {
            setOPAINNegPin(pin, pinName);
            removeAlert(ALERT_ID_NO_IN_NEG_PIN);
            removeAlert(ALERT_ID_NO_IN_NEG_PIN_SELECTED);
        }

        pinName = "OPA" + model.getInstanceNumber() + "IN+";
        if (pin.getFunctionName().contains(pinName)) {
            setOPAINPosPin(pin, pinName);
            removeAlert(ALERT_ID_NO_IN_POS_PIN);
            removeAlert(ALERT_ID_NO_IN_POS_PIN_SELECTED);
            // Taking the IN+ pin also switches the channel to the pin input, in both the viewer
            // and the selected initializer, so the two show the same choice.
            viewer.setOpAmpChOption("OPA" + model.getInstanceNumber() + "IN");
            model.getSelectedInitializer().setOptionByAlias(OPA_CHANNEL, "OPA" + model.getInstanceNumber() + "IN");
        }

        pinName = "OPA" + model.getInstanceNumber() + "OUT";
        if (pin.getFunctionName().contains(pinName)) {
            setOPAOUTPin(pin, pinName);
            removeAlert(ALERT_ID_NO_OUT_PIN);
            removeAlert(ALERT_ID_NO_OUT_PIN_SELECTED);
        }

        // Always returns null.
        return null;
    }

    @Override
    public void pinDeallocated(Pin pin) {

        // Only a pin this mode holds is acted on; clearing the field lets a later option change or
        // reload request the pin again.
        if (pin.equals(pinOPAIN_NEG)) {
            // Losing IN- raises an alert only while some initializer takes the inverting input
            // from the pin, since no other unity-gain value needs it.
            if (model.anyInitializerUsesByAlias(OPA_UNITY_GAIN, OPA_UNITY_GAIN_NOT_CONNECTED)) {
                reportAlert(ALERT_ID_NO_IN_NEG_PIN_SELECTED, ALERT_MESSAGE_NO_IN_NEG_PIN_SELECTED);
            }
            pinOPAIN_NEG = null;
        } else if (pin.equals(pinOPAIN_POS)) {
            reportAlert(ALERT_ID_NO_IN_POS_PIN_SELECTED, ALERT_MESSAGE_NO_IN_POS_PIN_SELECTED);
            pinOPAIN_POS = null;
        } else if (pin.equals(pinOPAOUT)) {
            reportAlert(ALERT_ID_NO_OUT_PIN_SELECTED, ALERT_MESSAGE_NO_OUT_PIN_SELECTED);
            pinOPAOUT = null;
        }
    }

    private void addNewInitializer(String name) {
        // Every register interface of the module is added, so the initializer holds an option for
        // each register setting before any alias is set.
        Initializer init = new Initializer(name);
        ModuleData moduleData = super.getModuleData();
        Iterator<Register> registersIterator = moduleData.getRegistersIterator();
        while (registersIterator.hasNext()) {
            init.add(registersIterator.next().getRegisterInterface());
        }
        init.setOptionByAlias(OPA_ENABLE, "enabled");

        model.addInitializer(init);
        // The new initializer is appended, so its index is size - 1; selecting it makes the later
        // option reads and the viewer refer to it.
        model.setSelectedInitializer(model.getInitializers().size() - 1);

        // IN- is requested only when the new initializer's unity-gain option, read from the
        // register defaults, takes the inverting input from the pin.
        if (pinOPAIN_NEG == null && init.getOptionByAlias(OPA_UNITY_GAIN).equals(OPA_UNITY_GAIN_NOT_CONNECTED)) {
            String pinName = "OPA" + model.getInstanceNumber() + "IN-";

            if (PCGManager.getManager().isPinAvailable(pinName, super.moduleBase)) {
                Pin pin = PCGManager.getManager().requestPin(pinName, super.moduleBase);
                setOPAINNegPin(pin, pinName);
                removeAlert(ALERT_ID_NO_IN_NEG_PIN);
                removeAlert(ALERT_ID_NO_IN_NEG_PIN_SELECTED);

            } else {
                reportAlert(ALERT_ID_NO_IN_NEG_PIN, ALERT_MESSAGE_NO_IN_NEG_PIN);
            }
        }

        // IN+ and OUT are requested whenever they are not held, whatever the new initializer's
        // options.
        if (pinOPAIN_POS == null) {
            String pinName = "OPA" + model.getInstanceNumber() + "IN+";
            if (PCGManager.getManager().isPinAvailable(pinName, super.moduleBase)) {
                Pin pin = PCGManager.getManager().requestPin(pinName, super.moduleBase);
                setOPAINPosPin(pin, pinName);
            } else {
                reportAlert(ALERT_ID_NO_IN_POS_PIN, ALERT_MESSAGE_NO_IN_POS_PIN);
            }
        }

        if (pinOPAOUT == null) {
            String pinName = "OPA" + model.getInstanceNumber() + "OUT";
            if (PCGManager.getManager().isPinAvailable(pinName, super.moduleBase)) {
                Pin pin = PCGManager.getManager().requestPin(pinName, super.moduleBase);
                setOPAOUTPin(pin, pinName);
            } else {
                reportAlert(ALERT_ID_NO_OUT_PIN, ALERT_MESSAGE_NO_OUT_PIN);
            }
        }
    }

    private void displayCurrentInitializerSettings() {
        // Each optional setting is read only if the module data defines it, and null is passed to
        // the viewer otherwise; enable and unity gain are read without a check.
        int selectedInitializerIndex = model.getSelectedInitializerIndex();
        Initializer initializer = model.getSelectedInitializer();
        ModuleData data = super.getModuleData();

        String opachannel = null;
        String opaspeedpower = null;
        String opanegchannel = null;
        String opaposchannel = null;
        String overrideMode = null;
        String overrideSrc = null;
        String overridesrcpol = null;

        if (data.containsSettingByAlias(OPA_CHANNEL)) {
            opachannel = initializer.getOptionByAlias(OPA_CHANNEL);
        }

        if (data.containsSettingByAlias(OPA_SPEED_POWER)) {
            opaspeedpower = initializer.getOptionByAlias(OPA_SPEED_POWER);
        }

        if (data.containsSettingByAlias(OPA_NEG_CHANNEL_SOURCE_SELECT)) {
            opanegchannel = initializer.getOptionByAlias(OPA_NEG_CHANNEL_SOURCE_SELECT);
        }

        if (data.containsSettingByAlias(OPA_POS_CHANNEL_SOURCE_SELECT)) {
            opaposchannel = initializer.getOptionByAlias(OPA_POS_CHANNEL_SOURCE_SELECT);
        }

        if (data.containsSettingByAlias(OPA_OVERRIDE_MODE_SELECT)) {
            overrideMode = initializer.getOptionByAlias(OPA_OVERRIDE_MODE_SELECT);
        }

        if (data.containsSettingByAlias(OPA_OVERRIDE_SOURCE_SELECT)) {
            overrideSrc = initializer.getOptionByAlias(OPA_OVERRIDE_SOURCE_SELECT);
        }

        if (data.containsSettingByAlias(OPA_OVERRIDE_SOURCE_POLARITY)) {
            overridesrcpol = initializer.getOptionByAlias(OPA_OVERRIDE_SOURCE_POLARITY);
        }

        viewer.displayCurrentInitializerSettings(
                selectedInitializerIndex,
                opachannel,
                opaspeedpower,
                initializer.getOptionByAlias(OPA_ENABLE),
                initializer.getOptionByAlias(OPA_UNITY_GAIN),
                opanegchannel,
                opaposchannel,
                overrideMode,
                overrideSrc,
                overridesrcpol);
    }

    @Override
    public ModeContainer getViewer() {
        return viewer;
    }

    @Override
    public void enableMode() {
        ModuleData data = super.getModuleData();

        // At least one initializer exists after this step, and index 0 is selected whether it was
        // just created or reloaded.
        if (model.getInitializers().isEmpty()) {
            addNewInitializer("initializerDefault");
        }
        model.setSelectedInitializer(0);

        // Settings the module data lacks stay null, and the viewer is built with null for them.
        Setting channelSetting = null;
        Setting negchannelSetting = null;
        Setting poschannelSetting = null;
        Setting overrideModeSetting = null;
        Setting overrideSrcSetting = null;

        if (data.containsSettingByAlias(OPA_CHANNEL)) {
            channelSetting = data.getSettingByAlias(OPA_CHANNEL);
        }

        if (data.containsSettingByAlias(OPA_NEG_CHANNEL_SOURCE_SELECT)) {
            negchannelSetting = data.getSettingByAlias(OPA_NEG_CHANNEL_SOURCE_SELECT);
        }

        if (data.containsSettingByAlias(OPA_POS_CHANNEL_SOURCE_SELECT)) {
            poschannelSetting = data.getSettingByAlias(OPA_POS_CHANNEL_SOURCE_SELECT);
        }

        if (data.containsSettingByAlias(OPA_OVERRIDE_MODE_SELECT)) {
            overrideModeSetting = data.getSettingByAlias(OPA_OVERRIDE_MODE_SELECT);
        }

        if (data.containsSettingByAlias(OPA_OVERRIDE_SOURCE_SELECT)) {
            overrideSrcSetting = data.getSettingByAlias(OPA_OVERRIDE_SOURCE_SELECT);
        }

        viewer = new Opav2DefaultModeViewer(model.getInitializers(), channelSetting, negchannelSetting, poschannelSetting, overrideModeSetting, overrideSrcSetting);
        viewer.setName(super.getModuleName());
        // The listener is added after the viewer exists, and the display call comes last because
        // it writes into the new viewer.
        viewer.addViewerListener(this);
        displayCurrentInitializerSettings();
    }

    @Override
    public void additionalActions() {
        // Registers for PCG events, queues this module for generation and asks for focus.
        PCGManager.getManager().addPCGListener(this);
        super.addToGenerateList();
        super.needsFocus();
    }

    @Override
    public void cleanUp() {
        // The viewer listener is removed before the viewer is cleaned and dropped, so no viewer
        // event reaches this mode while it tears down.
        if (model != null) {
            model.cleanUp();
        }

        if (viewer != null) {
            viewer.removeViewerListener(this);
            viewer.cleanUp();
            viewer = null;
        }

        // Each held pin is released and its field nulled, then all interrupts of the module are
        // removed.
        PCGManager.getManager().removePCGListener(this);
        if (pinOPAIN_NEG != null) {
            PCGManager.getManager().releasePin(pinOPAIN_NEG);
            pinOPAIN_NEG = null;
        }

        if (pinOPAIN_POS != null) {
            PCGManager.getManager().releasePin(pinOPAIN_POS);
            pinOPAIN_POS = null;
        }

        if (pinOPAOUT != null) {
            PCGManager.getManager().releasePin(pinOPAOUT);
            pinOPAOUT = null;
        }
        super.removeAllInterrupts();
    }

    @Override
    public SaveConfigurationData getSaveConfiguration() {
        // The saved state is just the initializer list; reloadConfiguration rebuilds it from the
        // matching ReloadModuleData.
        return new SaveConfigurationData(model.getInitializers());
    }

    @Override
    public String getConfigurationDescription() {
        return super.getModeName();
    }

    @Override
    public void codeGenerationSuccessful() {
        super.removeFromGenerateList();
        codeGenerated = true;
    }

    @Override
    public void codeGenerationFailed() {
    }

    @Override
    public ModuleConfigurationModel getDataModel() {
        return model;
    }

    @Override
    public String reloadConfiguration(ReloadModuleData data) {
        // Each saved initializer is rebuilt with every register interface and then given its saved
        // options by setting name, not by alias; initializers are appended without changing the
        // selection.
        Iterator<ReloadModuleData.ReloadedInitializer> initializers = data.getInitializersIterator();
        ModuleData moduleData = super.getModuleData();
        while (initializers.hasNext()) {
            ReloadModuleData.ReloadedInitializer next = initializers.next();
            Initializer init = new Initializer(next.getName());
            init.setComment(next.getComment());

            Iterator<Register> registersIterator = moduleData.getRegistersIterator();
            while (registersIterator.hasNext()) {
                init.add(registersIterator.next().getRegisterInterface());
            }

            Iterator<String> settings = next.getSettings();
            while (settings.hasNext()) {
                String settingName = settings.next();
                init.setOption(settingName, next.getOption(settingName));
            }
            model.addInitializer(init);
        }
        // IN- is requested once if any reloaded initializer takes the inverting input from the
        // pin.
        if (model.anyInitializerUsesByAlias(OPA_UNITY_GAIN, OPA_UNITY_GAIN_NOT_CONNECTED)) {
            if (pinOPAIN_NEG == null) {
                String pinName = "OPA" + model.getInstanceNumber() + "IN-";
                if (PCGManager.getManager().isPinAvailable(pinName, super.moduleBase)) {
                    Pin pin = PCGManager.getManager().requestPin(pinName, super.moduleBase);
                    setOPAINNegPin(pin, pinName);
                    removeAlert(ALERT_ID_NO_IN_NEG_PIN);
                    removeAlert(ALERT_ID_NO_IN_NEG_PIN_SELECTED);
                } else {
                    reportAlert(ALERT_ID_NO_IN_NEG_PIN, ALERT_MESSAGE_NO_IN_NEG_PIN);
                }
            }
        }
        // IN+ is requested only when the channel setting exists and some initializer selects
        // "OPA<n>IN", the pin input.
        if (moduleData.containsSettingByAlias(OPA_CHANNEL) && model.anyInitializerUsesByAlias(OPA_CHANNEL, "OPA" + model.getInstanceNumber() + "IN")) {
            if (pinOPAIN_POS == null) {
                String pinName = "OPA" + model.getInstanceNumber() + "IN+";
                if (PCGManager.getManager().isPinAvailable(pinName, super.moduleBase)) {
                    Pin pin = PCGManager.getManager().requestPin(pinName, super.moduleBase);
                    setOPAINPosPin(pin, pinName);
                    removeAlert(ALERT_ID_NO_IN_POS_PIN);
                    removeAlert(ALERT_ID_NO_IN_POS_PIN_SELECTED);
                } else {
                    reportAlert(ALERT_ID_NO_IN_POS_PIN, ALERT_MESSAGE_NO_IN_POS_PIN);
                }
            }
        }

        Iterator<Initializer> savedInitializers = model.getInitializers().iterator();
        ArrayList<String> dacInstances = new ArrayList<>();
        // The DAC instance comes from stripping "_Output", "OUT", "Output" and "DAC" in that
        // order: "DAC1_Output" becomes "DAC1", then "1", and "DACOUT" becomes "", which selects
        // the unnumbered path below.
        if (moduleData.containsSettingByAlias(OPA_CHANNEL)) {
            while (savedInitializers.hasNext()) {
                String option = savedInitializers.next().getOptionByAlias(OPA_CHANNEL);
                if (option.contains("DAC")) {
                    String dacInstance = option.replaceAll("_Output", "").replaceAll("OUT", "").replaceAll("Output", "").replaceAll("DAC", "");
                    dacInstances.add(dacInstance);
                }
            }
        }

        // The list may name the same instance more than once; the usesModule checks keep a held
        // module from being requested again.
        if (dacInstances != null) {
            Iterator<String> instances = dacInstances.listIterator();
            while (instances.hasNext()) {
                String dacInstance = instances.next();
                if (!dacInstance.equals("")) {
                    boolean dacFlag = super.usesModule("DAC" + dacInstance);
                    // dacFlag is true when the numbered DAC is already held or the request for it
                    // succeeds.
                    if (!dacFlag) {
                        dacFlag = super.requestModule("DAC" + dacInstance, null, this);
                    }
                    // The unnumbered DAC is requested only when the numbered DAC is neither held
                    // nor granted.
                    if (!super.usesModule("DAC") && !dacFlag) {
                        super.requestModule("DAC", null, this);
                    }
                } else {
                    // An unnumbered option first tries "DAC" and falls back to "DAC1" only if that
                    // request is refused and DAC1 is not held.
                    if (!super.usesModule("DAC")) {
                        boolean dacFlag = super.requestModule("DAC", null, this);
                        if (!dacFlag) {
                            if (!super.usesModule("DAC1")) {
                                super.requestModule("DAC1", null, this);
                            }
                        }
                    }
                }
            }
        }

        // One initializer whose channel contains "FVR" is enough; the loop stops at the first
        // match and FVR is requested once if not held.
        boolean usesFVR = false;
        savedInitializers = model.getInitializers().iterator();
        if (moduleData.containsSettingByAlias(OPA_CHANNEL)) {
            while (savedInitializers.hasNext()) {
                String option = savedInitializers.next().getOptionByAlias(OPA_CHANNEL);
                if (option.contains("FVR")) {
                    usesFVR = true;
                    break;
                }
            }
        }
        if (usesFVR) {
            if (!super.usesModule("FVR")) {
                super.requestModule("FVR", null, this);
            }
        }

        // OUT is requested whenever it is not held, whatever the reloaded options; success clears
        // both OUT alerts.
        if (pinOPAOUT == null) {
            String pinName = "OPA" + model.getInstanceNumber() + "OUT";
            if (PCGManager.getManager().isPinAvailable(pinName, super.moduleBase)) {
                Pin pin = PCGManager.getManager().requestPin(pinName, super.moduleBase);
                setOPAOUTPin(pin, pinName);
                removeAlert(ALERT_ID_NO_OUT_PIN);
                removeAlert(ALERT_ID_NO_OUT_PIN_SELECTED);
            } else {
                reportAlert(ALERT_ID_NO_OUT_PIN, ALERT_MESSAGE_NO_OUT_PIN);
            }
        }

        // Always returns null.
        return null;
    }

    @Override
    public String getCTemplate() {
        return "/selrinix/templates/template_c.c";
    }

    @Override
    public String getHTemplate() {
        return "/selrinix/templates/template_h.h";
    }

    @Override
    public void pcgSettingChanged(PCGEvent evt) {
    }

    @Override
    public void viewerChanged(ViewerEvent ve) {
        // Action events change the initializer list and setting events change options; the
        // property is read first so the generation check below can use it.
        String property = ve.getProperty();
        String type = ve.getType();

        if (type.equals("action")) {
            viewerAction(ve);
        } else if (type.equals("setting")) {
            viewerSetting(ve);
        }

        // Any event except selecting another initializer makes the generated code stale, so the
        // flag is cleared and the module queued again.
        if (codeGenerated) {
            if (!property.equals("initializerChanged")) {
                codeGenerated = false;
                super.addToGenerateList();
            }
        }
    }

    private void viewerAction(ViewerEvent ve) {
        String property = ve.getProperty();
        if (property.equals("addInitializer")) {
            // The new name is made unique against the existing initializers, starting from
            // "initializerNew".
            addNewInitializer(Initializer.getInitializerUniqueName("initializerNew", model.getInitializers()));
            displayCurrentInitializerSettings();
        } else if (property.equals("removeInit")) {
            // Before the selected initializer is removed, the resources only it uses are released;
            // the checks read its options, so removal has to come last.
            ModuleData moduleData = super.getModuleData();
            if (moduleData.containsSettingByAlias(OPA_CHANNEL)) {
                // The channel branches test "OPA", "DAC" and "FVR" in that order, and only the
                // first match acts.
                if (model.getSelectedInitializer().getOptionByAlias(OPA_CHANNEL).contains("OPA")) {
                    if (!(model.anyInitializerExceptSelectedUsesByAlias(OPA_CHANNEL, "OPA"))) {
                        if (pinOPAIN_POS != null) {
                            PCGManager.getManager().releasePin(pinOPAIN_POS);
                            pinOPAIN_POS = null;
                        }
                    }
                } else if (model.getSelectedInitializer().getOptionByAlias(OPA_CHANNEL).contains("DAC")) {
                    // The instance is derived as in reloadConfiguration; the DAC is released only
                    // when no other initializer has the same channel option.
                    String dacInstance = model.getSelectedInitializer().getOptionByAlias(OPA_CHANNEL);
                    dacInstance = dacInstance.replaceAll("_Output", "").replaceAll("OUT", "")
                            .replaceAll("Output", "").replaceAll("DAC", "");
                    if (!(model.anyInitializerExceptSelectedUsesByAlias(OPA_CHANNEL, model.getSelectedInitializer().getOptionByAlias(OPA_CHANNEL)))) {
                        if (!dacInstance.equals("")) {
                            if (super.usesModule("DAC" + dacInstance)) {
                                super.releaseModule("DAC" + dacInstance, this);
                            }
                        } else {
                            // For an unnumbered option, the unnumbered DAC is released if held,
                            // otherwise DAC1, which mirrors the fallback used when requesting.
                            if (super.usesModule("DAC")) {
                                super.releaseModule("DAC", this);
                            } else if (super.usesModule("DAC1")) {
                                super.releaseModule("DAC1", this);
                            }
                        }
                    }
                } else if (model.getSelectedInitializer().getOptionByAlias(OPA_CHANNEL).contains("FVR")) {
                    if (!(model.anyInitializerExceptSelectedUsesByAlias(OPA_CHANNEL, "FVR"))) {
                        super.releaseModule("FVR", this);
                    }
                }
            }

            // A pin-fed inverting input releases IN- when no other initializer also uses the pin.
            // When the selected one uses the output connection and no other initializer does, IN-
            // is requested if it is not held.
            String option = model.getSelectedInitializer().getOptionByAlias(OPA_UNITY_GAIN);
            if (option.equals(OPA_UNITY_GAIN_NOT_CONNECTED)) {
                if (!(model.anyInitializerExceptSelectedUsesByAlias(OPA_UNITY_GAIN, OPA_UNITY_GAIN_NOT_CONNECTED))) {
                    if (pinOPAIN_NEG != null) {
                        PCGManager.getManager().releasePin(pinOPAIN_NEG);
                        pinOPAIN_NEG = null;
                    }
                }
            } else if (option.equals(OPA_UNITY_GAIN_CONNECTED)) {
                if (!(model.anyInitializerExceptSelectedUsesByAlias(OPA_UNITY_GAIN, OPA_UNITY_GAIN_CONNECTED))) {
                    if (pinOPAIN_NEG == null) {
                        String pinName = "OPA" + model.getInstanceNumber() + "IN-";
                        if (PCGManager.getManager().isPinAvailable(pinName, super.moduleBase)) {
                            Pin pin = PCGManager.getManager().requestPin(pinName, super.moduleBase);
                            setOPAINNegPin(pin, pinName);
                            removeAlert(ALERT_ID_NO_IN_NEG_PIN);
                            removeAlert(ALERT_ID_NO_IN_NEG_PIN_SELECTED);
                        } else {
                            reportAlert(ALERT_ID_NO_IN_NEG_PIN, ALERT_MESSAGE_NO_IN_NEG_PIN);
                        }
                    }
                }
            }
            // The selected initializer is removed, and the viewer is refreshed from whatever the
            // model then selects.
            model.removeSelectedInitializer();
            displayCurrentInitializerSettings();

        } else if (property.equals("initializerChanged")) {
            // The event value is the new index, boxed as an Integer.
            int selectedInitializerIndex = (Integer) ve.getValue();
            model.setSelectedInitializer(selectedInitializerIndex);
            displayCurrentInitializerSettings();

        } else if (property.equals("initializerNameChanged")) {
            // Name and comment edits only update the model; viewerChanged still marks the code
            // stale afterwards.
            model.setSelectedInitializerName(ve.getValue().toString());
        } else if (property.equals("initializerComment")) {
            model.setSelectedInitializerComment(ve.getValue().toString());
        }
    }

    private void viewerSetting(ViewerEvent ve) {
        String property = ve.getProperty();
        // Pins and modules are adjusted before the model update at the end, because the old
        // channel is read from the selected initializer and must still hold the previous value.
        String option = ve.getValue().toString();

        if (property.equals(OPA_UNITY_GAIN)) {
            // Switching to the pin-fed inverting input requests IN- if not held; switching to the
            // output connection releases IN- once no other initializer keeps the pin value.
            if (option.equals(OPA_UNITY_GAIN_NOT_CONNECTED)) {
                if (pinOPAIN_NEG == null) {
                    String pinName = "OPA" + model.getInstanceNumber() + "IN-";
                    if (PCGManager.getManager().isPinAvailable(pinName, super.moduleBase)) {
                        Pin pin = PCGManager.getManager().requestPin(pinName, super.moduleBase);
                        setOPAINNegPin(pin, pinName);
                        removeAlert(ALERT_ID_NO_IN_NEG_PIN);
                        removeAlert(ALERT_ID_NO_IN_NEG_PIN_SELECTED);
                    } else {
                        reportAlert(ALERT_ID_NO_IN_NEG_PIN, ALERT_MESSAGE_NO_IN_NEG_PIN);
                    }
                }
            } else if (option.equals(OPA_UNITY_GAIN_CONNECTED)) {
                if (!(model.anyInitializerExceptSelectedUsesByAlias(OPA_UNITY_GAIN, OPA_UNITY_GAIN_NOT_CONNECTED))) {
                    if (pinOPAIN_NEG != null) {
                        PCGManager.getManager().releasePin(pinOPAIN_NEG);
                        pinOPAIN_NEG = null;
                    }
                }
            }
        }
        if (property.equals(OPA_CHANNEL)) {
            // The old channel's resource is released only when no other initializer has that exact
            // option.
            String oldOption = model.getSelectedInitializer().getOptionByAlias(OPA_CHANNEL);
            if (oldOption.contains("FVR")) {
                if (!(model.anyInitializerExceptSelectedUsesByAlias(OPA_CHANNEL, oldOption))) {
                    super.releaseModule("FVR", this);
                }
            } else if (oldOption.contains("DAC")) {
                String dacInstance = oldOption.replaceAll("_Output", "").replaceAll("OUT", "").replaceAll("Output", "").replaceAll("DAC", "");
                if (!(model.anyInitializerExceptSelectedUsesByAlias(OPA_CHANNEL, oldOption))) {
                    if (!dacInstance.equals("")) {
                        if (super.usesModule("DAC" + dacInstance)) {
                            super.releaseModule("DAC" + dacInstance, this);
                        }
                    } else {
                        if (super.usesModule("DAC")) {
                            super.releaseModule("DAC", this);
                        } else if (super.usesModule("DAC1")) {
                            super.releaseModule("DAC1", this);
                        }
                    }
                }
            } else if (oldOption.contains("OPA")) {
                if (!(model.anyInitializerExceptSelectedUsesByAlias(OPA_CHANNEL, oldOption))) {
                    if (pinOPAIN_POS != null) {
                        PCGManager.getManager().releasePin(pinOPAIN_POS);
                        pinOPAIN_POS = null;
                    }
                }
                // Leaving a pin channel clears both IN+ alerts even if the pin is kept for another
                // initializer.
                removeAlert(ALERT_ID_NO_IN_POS_PIN_SELECTED);
                removeAlert(ALERT_ID_NO_IN_POS_PIN);
            }

            // A DAC choice follows the same request order as reloadConfiguration: the numbered
            // instance first and the unnumbered DAC as its fallback, or "DAC" then "DAC1" when no
            // number is left.
            if (option.contains("DAC")) {
                String dacInstance = option.replaceAll("_Output", "").replaceAll("OUT", "").replaceAll("Output", "").replaceAll("DAC", "");
                if (!dacInstance.equals("")) {
                    boolean dacFlag = super.usesModule("DAC" + dacInstance);
                    if (!dacFlag) {
                        dacFlag = super.requestModule("DAC" + dacInstance, null, this);
                    }
                    if (!super.usesModule("DAC") && !dacFlag) {
                        super.requestModule("DAC", null, this);
                    }
                } else {
                    if (!super.usesModule("DAC")) {
                        boolean dacFlag = super.requestModule("DAC", null, this);
                        if (!dacFlag) {
                            if (!super.usesModule("DAC1")) {
                                super.requestModule("DAC1", null, this);
                            }
                        }
                    }
                }
            } else {
                if (option.contains("FVR")) {
                    // FVR is requested here without a usesModule check, unlike in
                    // reloadConfiguration.
                    super.requestModule("FVR", null, this);
                } else {
                    // A pin channel requests IN+ only when it is not already held.
                    if (option.contains("OPA")) {
                        if (pinOPAIN_POS == null) {
                            String pinName = "OPA" + model.getInstanceNumber() + "IN+";
                            if (PCGManager.getManager().isPinAvailable(pinName, super.moduleBase)) {
                                Pin pin = PCGManager.getManager().requestPin(pinName, super.moduleBase);
                                setOPAINPosPin(pin, pinName);
                            } else {
                                reportAlert(ALERT_ID_NO_IN_POS_PIN, ALERT_MESSAGE_NO_IN_POS_PIN);
                            }
                        }
                    }
                }
            }
        }
        // The model is updated last, after both the old and the new option have been used above.
        model.updateSelectedInitializerByAlias(property, option);
    }

    @Override
    public void moduleChanged(ModuleEvent me) {
    }

    private void setOPAINNegPin(Pin pin, String pinName) {
        // The pin is stored and set up as an analog input named after its function, with starting
        // value false and weak pull-up off; the other two helpers do the same, and only OUT is
        // made an output.
        pinOPAIN_NEG = pin;

        pinOPAIN_NEG.setCustomName(pinName);
        pinOPAIN_NEG.setDirection(Pin.INPUT);
        pinOPAIN_NEG.setDigital(false);
        pinOPAIN_NEG.setStartingValue(false);
        pinOPAIN_NEG.enableWpu(false);
    }

    private void setOPAINPosPin(Pin pin, String pinName) {
        pinOPAIN_POS = pin;

        pinOPAIN_POS.setCustomName(pinName);
        pinOPAIN_POS.setDirection(Pin.INPUT);
        pinOPAIN_POS.setDigital(false);
        pinOPAIN_POS.setStartingValue(false);
        pinOPAIN_POS.enableWpu(false);
    }

    private void setOPAOUTPin(Pin pin, String pinName) {
        pinOPAOUT = pin;

        pinOPAOUT.setCustomName(pinName);
        // OUT is the only pin set as an output; it stays analog, with the same starting value and
        // pull-up settings as the inputs.
        pinOPAOUT.setDirection(Pin.OUTPUT);
        pinOPAOUT.setDigital(false);
        pinOPAOUT.setStartingValue(false);
        pinOPAOUT.enableWpu(false);
    }
}
