/*
 * Drives Opav2DefaultMode through its Swing viewer and the PCGManager singleton, then checks the
 * selected initializer's options and register values, which module holds each pin, the requested
 * modules, the alerts and the generate list. Each test starts from a newly built device and a
 * newly opened mode. Building the device resets the manager's modules, pins, holders, listeners
 * and generate list, so no state leaks between tests. The tests act only as a user would: they
 * find components by text, tool tip or name, click buttons, choose combo items and press Enter in
 * text fields.
 */
package selrinix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.microchip.mplab.modules.pcg.core.Module;
import com.microchip.mplab.modules.pcg.core.PCGHost;
import com.microchip.mplab.modules.pcg.core.PCGManager;
import com.microchip.mplab.modules.pcg.core.elements.Initializer;
import com.microchip.mplab.modules.pcg.core.elements.ModuleData;
import com.microchip.mplab.modules.pcg.core.elements.Pin;
import com.microchip.mplab.modules.pcg.core.models.DefaultModuleModel;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The OPA1 default mode and its viewer, joined to the stand-in host as its start joins them. */
class Opav2DefaultModeTest {

    /**
     * Tool tip of the channel combo whose choice the tests read back as the OPACH option.
     */
    private static final String CHANNEL = "Non-inverting Channel Selection";

    /**
     * This is the process-wide singleton; only buildDevice's call to setDevice resets it, so every
     * test relies on open() running first.
     */
    private final PCGManager host = PCGManager.getManager();
    private Module opa1;
    private Opav2DefaultMode mode;

    @BeforeEach
    void open() {
        // The device must be built before the mode opens, because setDevice clears the listeners
        // and the generate list that opening registers.
        opa1 = PCGHost.buildDevice();
        // A null configuration makes open skip reloadConfiguration and go straight to enableMode
        // and additionalActions.
        mode = PCGHost.open(opa1, null);
    }

    @Test
    void openingCreatesTheDefaultInitializerAndClaimsItsPins() {
        assertEquals(List.of("initializerDefault"), names());
        assertEquals("enabled", selected().getOptionByAlias("OPAEN"));
        // OPA1CON0 adds the chosen option values: enabled 0x80, Low_GBWP_mode 0x00, OPAIN-_pin
        // 0x00 and OPA1IN 0x00 give 0x80.
        assertEquals(0x80, selected().getRegisters().get(0).getValue());
        for (Pin pin : host.getPins()) {
            assertEquals(opa1, host.getHolder(pin));
            assertEquals(pin.getFunctionName(), pin.getCustomName());
            assertFalse(pin.isDigital());
            // Only OPA1OUT ends with OUT, so it is the one output; OPA1IN- and OPA1IN+ are inputs.
            assertEquals(pin.getFunctionName().endsWith("OUT") ? Pin.OUTPUT : Pin.INPUT, pin.getDirection());
        }
        assertTrue(find(JComboBox.class, "Positive Channel Selection").isVisible());
        assertTrue(host.isOnGenerateList(mode));
        assertTrue(mode.getAlerts().isEmpty());
    }

    @Test
    void viewerHidesTheRowsOfSettingsTheModuleLacks() {
        // The module keeps only the first register, OPA1CON0, so the settings of OPA1CON1 and
        // OPA1ORS are absent and their rows must hide.
        Module bare = new Module("OPA1", new ModuleData(opa1.getModuleData().getRegistersIterator().next()));
        mode = PCGHost.open(bare, null);
        assertTrue(find(JComboBox.class, CHANNEL).isVisible());
        assertFalse(find(JComboBox.class, "Negative Channel Selection").isVisible());
        assertFalse(find(JComboBox.class, "Positive Channel Selection").isVisible());
        assertFalse(find(JComboBox.class, "Override Mode Selection bits").isVisible());
        assertFalse(find(AbstractButton.class, "Inverted Source Polarity").isVisible());
    }

    @Test
    void viewerChangesLandInTheSelectedInitializer() {
        click("Enable Op-Amp");
        click("High Gain Bandwidth Power");
        click("Unity Gain Configuration");
        assertEquals("OPA_Output", selected().getOptionByAlias("OPAUG"));
        // With unity gain the inverting input is the output, so the OPA1IN- pin is released; the
        // second click claims it again.
        assertNull(host.getHolder(pin("OPA1IN-")));
        click("Unity Gain Configuration");
        assertEquals(opa1, host.getHolder(pin("OPA1IN-")));

        JComboBox<?> source = find(JComboBox.class, "Override Source Selection bits");
        // The override source stays disabled while the override mode is at its default.
        assertFalse(source.isEnabled());
        choose("Override Mode Selection bits", "tristate");
        assertTrue(source.isEnabled());
        choose("Override Source Selection bits", "PWM3_out");
        click("Inverted Source Polarity");
        choose("Negative Channel Selection", "DAC1_out");
        choose("Positive Channel Selection", "DAC2_out");
        // The label lists the modules picked as sources: PWM3 from the override source, and DAC1
        // and DAC2 from the two channels.
        assertNotNull(find(JLabel.class, "User needs to initialize:$PWM3 DAC1 DAC2$"));

        assertEquals("disabled", selected().getOptionByAlias("OPAEN"));
        assertEquals("High_GBWP_mode", selected().getOptionByAlias("OPASP"));
        // The values come from the options chosen above. OPA1CON0 is disabled 0x00 +
        // High_GBWP_mode 0x40 + OPAIN-_pin 0x00 (unity gain clicked twice) + OPA1IN 0x00 = 0x40.
        // OPA1CON1 is DAC1_out 0x20 + DAC2_out 0x03 = 0x23. OPA1ORS is tristate 0x40 + inverted
        // 0x10 + PWM3_out 0x02 = 0x52.
        assertEquals(List.of(0x40, 0x23, 0x52), values(selected()));
    }

    @Test
    void channelRequestsItsModuleOrPinAndReleasesTheOldOne() {
        // A module source frees the OPA1IN+ pin, and each new choice releases the module before
        // it.
        choose(CHANNEL, "DAC2OUT");
        assertEquals(Set.of("DAC2"), mode.getRequestedModules());
        assertNull(host.getHolder(pin("OPA1IN+")));
        choose(CHANNEL, "FVR_Buffer2");
        assertEquals(Set.of("FVR"), mode.getRequestedModules());
        choose(CHANNEL, "OPA1IN");
        assertEquals(Set.of(), mode.getRequestedModules());
        assertEquals(opa1, host.getHolder(pin("OPA1IN+")));
    }

    @Test
    void resourcesAreReleasedOnlyWhenNoOtherInitializerUsesThem() {
        // Trace: the first initializer takes DAC2OUT. Add selects a second one, which goes through
        // DAC2OUT to FVR_Buffer2. DAC2 stays requested because the first initializer still uses
        // it. Unity gain on the second keeps OPA1IN- held for the first.
        choose(CHANNEL, "DAC2OUT");
        click("Add");
        choose(CHANNEL, "DAC2OUT");
        choose(CHANNEL, "FVR_Buffer2");
        assertEquals(Set.of("DAC2", "FVR"), mode.getRequestedModules());
        click("Unity Gain Configuration");
        assertEquals(opa1, host.getHolder(pin("OPA1IN-")));

        // Removing the second initializer drops FVR, which only it used, and keeps DAC2. After the
        // first switches to unity gain, removing a fresh initializer leaves nothing that uses
        // OPA1IN-, so the pin is freed.
        click("Remove");
        assertEquals(Set.of("DAC2"), mode.getRequestedModules());
        click("Unity Gain Configuration");
        click("Add");
        click("Remove");
        assertNull(host.getHolder(pin("OPA1IN-")));
    }

    @Test
    void unnumberedDacChannelFallsBackToDac1() {
        // DAC_Output names no DAC number, unlike DAC1OUT and DAC2OUT.
        choose(CHANNEL, "DAC_Output");
        assertEquals(Set.of("DAC1"), mode.getRequestedModules());
    }

    @Test
    void initializersAreAddedRenamedCommentedSelectedAndRemoved() {
        choose(CHANNEL, "FVR_Buffer2");
        click("Add");
        click("Add");
        // Each Add selects its new initializer, so the second one lands at index 2, with a number
        // added to keep its name distinct.
        assertEquals(List.of("initializerDefault", "initializerNew", "initializerNew1"), names());
        assertEquals(2, model().getSelectedInitializerIndex());

        enter("initializerName", "fast");
        enter("initializerComment", "runs at boot");
        assertEquals("fast", selected().getName());
        assertEquals("runs at boot", selected().getComment());
        assertEquals("fast", find(JList.class, null).getModel().getElementAt(2));

        // Selecting a row fires the container's initializerChanged event, because updating is
        // false outside showInitializers. The viewer then shows that initializer's channel, which
        // was set before the Adds.
        find(JList.class, null).setSelectedIndex(0);
        assertEquals(0, model().getSelectedInitializerIndex());
        assertEquals("FVR_Buffer2", find(JComboBox.class, CHANNEL).getSelectedItem());

        click("Remove");
        click("Remove");
        assertEquals(List.of("fast"), names());
        // The container enables Remove only while more than one initializer is left.
        assertFalse(find(AbstractButton.class, "Remove").isEnabled());
    }

    @Test
    void powerModeIsShownAgainWhenItsInitializerIsSelected() {
        click("High Gain Bandwidth Power");
        click("Add");
        // A new initializer starts in low power, so the radio buttons follow the selected
        // initializer rather than the last click.
        assertTrue(find(AbstractButton.class, "Low Gain Bandwidth Power").isSelected());
        find(JList.class, null).setSelectedIndex(0);
        assertTrue(find(AbstractButton.class, "High Gain Bandwidth Power").isSelected());
    }

    @Test
    void pinManagerAssignmentsReachTheMode() {
        // takePin tells the modes of the module that held the pin through pinDeallocated, and
        // assignPin reaches the modes of OPA1 through pinAllocated.
        host.takePin(pin("OPA1OUT"));
        assertEquals(List.of("The OPAOUT pin is not assigned"), List.copyOf(mode.getAlerts()));
        host.assignPin(pin("OPA1OUT"), opa1);
        assertTrue(mode.getAlerts().isEmpty());

        choose(CHANNEL, "DAC2OUT");
        // Assigning the input pin while a module feeds the channel switches the channel back to
        // OPA1IN and releases DAC2.
        host.assignPin(pin("OPA1IN+"), opa1);
        assertEquals("OPA1IN", selected().getOptionByAlias("OPACH"));
        assertEquals("OPA1IN", find(JComboBox.class, CHANNEL).getSelectedItem());
        assertEquals(Set.of(), mode.getRequestedModules());

        host.takePin(pin("OPA1IN-"));
        assertEquals(List.of("The OPAIN- pin is not assigned"), List.copyOf(mode.getAlerts()));
    }

    @Test
    void pinHeldByAnotherModuleIsReportedAsUsed() {
        // The device is rebuilt before the pin is taken so that setDevice does not clear CCP1's
        // hold, which must already stand when the mode opens.
        opa1 = PCGHost.buildDevice();
        host.requestPin("OPA1OUT", new Module("CCP1", new ModuleData()));
        mode = PCGHost.open(opa1, null);
        assertEquals(List.of("The OPAOUT pin is already used"), List.copyOf(mode.getAlerts()));
    }

    @Test
    void generatedCodeFollowsTheSettingsAndOnlyAfterAChange(@TempDir Path folder) throws Exception {
        choose(CHANNEL, "DAC2OUT");
        enter("initializerComment", "DAC2 follower");
        host.generate(folder.toFile());
        String c = Files.readString(folder.resolve("opa1.c"));
        // 130 is 0x80 for enabled plus 0x02 for DAC2OUT; the initializer comment is written above
        // the generated function.
        assertTrue(c.contains("// DAC2 follower\nvoid OPA1_initializerDefault(void)\n{\n    OPA1CON0 = 130;\n"), c);
        assertTrue(Files.readString(folder.resolve("opa1.h")).contains("void OPA1_initializerDefault(void);"));
        assertFalse(host.isOnGenerateList(mode));

        // After a successful run the mode is off the generate list, so a second run writes nothing
        // until a setting changes.
        Files.delete(folder.resolve("opa1.c"));
        host.generate(folder.toFile());
        assertFalse(Files.exists(folder.resolve("opa1.c")));
        click("High Gain Bandwidth Power");
        assertTrue(host.isOnGenerateList(mode));
    }

    @Test
    void savedConfigurationReloadsIntoAFreshHost(@TempDir Path folder) throws Exception {
        choose(CHANNEL, "DAC2OUT");
        enter("initializerComment", "from DAC2");
        click("Add");
        choose(CHANNEL, "FVR_Buffer2");
        click("Unity Gain Configuration");
        File saved = folder.resolve("opa1.properties").toFile();
        host.save(mode, saved);

        // Rebuilding the device is the fresh host; passing the loaded data makes open call
        // reloadConfiguration before enableMode.
        opa1 = PCGHost.buildDevice();
        mode = PCGHost.open(opa1, host.load(saved));
        assertEquals(List.of("initializerDefault", "initializerNew"), names());
        Initializer first = model().getInitializers().get(0);
        Initializer second = model().getInitializers().get(1);
        assertEquals("from DAC2", first.getComment());
        assertEquals("DAC2OUT", first.getOptionByAlias("OPACH"));
        assertEquals("FVR_Buffer2", second.getOptionByAlias("OPACH"));
        assertEquals("OPA_Output", second.getOptionByAlias("OPAUG"));
        assertEquals(Set.of("DAC2", "FVR"), mode.getRequestedModules());
        assertEquals(opa1, host.getHolder(pin("OPA1IN-")));
        assertEquals(opa1, host.getHolder(pin("OPA1OUT")));
    }

    @Test
    void removingTheModuleReleasesPinsAndListeners() {
        // removeMode calls the mode's cleanUp and then takes it off the generate list.
        host.removeMode(mode);
        for (Pin pin : host.getPins()) {
            assertNull(host.getHolder(pin));
        }
        // After removal, assigning a pin must raise no alert in the removed mode.
        host.assignPin(pin("OPA1IN+"), opa1);
        assertTrue(mode.getAlerts().isEmpty());
        assertFalse(host.isOnGenerateList(mode));
    }

    private DefaultModuleModel model() {
        return (DefaultModuleModel) mode.getDataModel();
    }

    private Initializer selected() {
        return model().getSelectedInitializer();
    }

    private List<String> names() {
        return model().getInitializers().stream().map(Initializer::getName).toList();
    }

    private static List<Integer> values(Initializer initializer) {
        // One value per register, in the order OPA1CON0, OPA1CON1, OPA1ORS.
        return initializer.getRegisters().stream().map(register -> register.getValue()).toList();
    }

    private Pin pin(String function) {
        // get() throws NoSuchElementException when no pin has the function.
        return host.getPins().stream().filter(pin -> pin.getFunctionName().equals(function)).findFirst().get();
    }

    private void click(String text) {
        // A delay of zero fires the button's action listeners at once, without a visible press.
        find(AbstractButton.class, text).doClick(0);
    }

    private void choose(String toolTip, String option) {
        find(JComboBox.class, toolTip).setSelectedItem(option);
    }

    private void enter(String field, String text) {
        JTextField textField = find(JTextField.class, field);
        textField.setText(text);
        // setText alone fires nothing; the container applies the name and comment only on the
        // field's action event, as on Enter.
        textField.postActionEvent();
    }

    /** The viewer's component of the type whose text, tool tip or name is the key. */
    private <T extends JComponent> T find(Class<T> type, String key) {
        // The viewer is the container that also holds the initializer bar, so Add, Remove, the
        // list and the name fields are found from here.
        return find(mode.getViewer(), type, key);
    }

    /**
     * Depth-first search in component order that returns the first match, or null when none
     * matches. A null key matches the first component of the type, which is how the single JList
     * is found.
     */
    private static <T extends JComponent> T find(Container container, Class<T> type, String key) {
        for (Component child : container.getComponents()) {
            if (type.isInstance(child)) {
                JComponent component = (JComponent) child;
                String text = child instanceof AbstractButton ? ((AbstractButton) child).getText()
                        : child instanceof JLabel ? ((JLabel) child).getText() : null;
                // Only buttons and labels have text here; other types match by tool tip or name.
                // Arrays.asList accepts null elements, so a missing text does not fail the check.
                if (key == null || Arrays.asList(text, component.getToolTipText(), child.getName()).contains(key)) {
                    return type.cast(child);
                }
            }
            if (child instanceof Container) {
                T found = find((Container) child, type, key);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
