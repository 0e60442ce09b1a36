/*
 * Stand-in for the PCG host: the start. It builds one device with OPA1, DAC1, DAC2, FVR and the
 * three OPA1 pins, opens the OPA1 default mode and shows its viewer beside the host's part: the
 * pins (assign / take away), the modules the mode requested, its alerts, and Generate, Save and
 * Reload (files in the working directory). Closing the window removes the module.
 */
package com.microchip.mplab.modules.pcg.core;

import com.microchip.mplab.modules.pcg.core.elements.ModuleData;
import com.microchip.mplab.modules.pcg.core.elements.Pin;
import com.microchip.mplab.modules.pcg.core.elements.Register;
import com.microchip.mplab.modules.pcg.core.elements.ReloadModuleData;
import com.microchip.mplab.modules.pcg.core.elements.Setting;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import selrinix.Opav2DefaultMode;

public class PCGHost {

    static final File SAVE_FILE = new File("opa1.properties");

    private final JFrame frame = new JFrame();
    private final JPanel viewerPanel = new JPanel(new BorderLayout());
    private final Map<Pin, JButton> pinButtons = new LinkedHashMap<>();
    private final JTextArea status = new JTextArea(9, 60);
    private Module opa1;
    private Opav2DefaultMode mode;

    /** Loads the device into the host and returns its OPA1. */
    public static Module buildDevice() {
        Module opa1 = new Module("OPA1", new ModuleData(
                new Register("OPA1CON0",
                        new Setting("OPAEN", "OPA1EN").option("disabled", 0x00).option("enabled", 0x80),
                        new Setting("OPASP", "OPA1SP").option("Low_GBWP_mode", 0x00).option("High_GBWP_mode", 0x40),
                        new Setting("OPAUG", "OPA1UG").option("OPAIN-_pin", 0x00).option("OPA_Output", 0x10),
                        new Setting("OPACH", "OPA1CH").option("OPA1IN", 0x00).option("DAC1OUT", 0x01)
                                .option("DAC2OUT", 0x02).option("DAC_Output", 0x03).option("FVR_Buffer2", 0x04)),
                new Register("OPA1CON1",
                        new Setting("OPANCH", "OPA1NCH").option("No_Connection", 0x00).option("OPA1IN-", 0x10)
                                .option("DAC1_out", 0x20).option("DAC2_out", 0x30).option("FVR_Buffer2", 0x40),
                        new Setting("OPAPCH", "OPA1PCH").option("Vss", 0x00).option("OPA1IN+", 0x01)
                                .option("DAC1_out", 0x02).option("DAC2_out", 0x03).option("FVR_Buffer2", 0x04)),
                new Register("OPA1ORS",
                        new Setting("OPAORM", "OPA1ORM").option("disabled", 0x00)
                                .option("tristate", 0x40).option("forced", 0x80),
                        new Setting("OPAORPOL", "OPA1ORPOL").option("not inverted", 0x00).option("inverted", 0x10),
                        new Setting("OPAORS", "OPA1ORS").option("CCP1_out", 0x00).option("CCP2_out", 0x01)
                                .option("PWM3_out", 0x02).option("sync_C1OUT", 0x03))));
        PCGManager.getManager().setDevice(
                List.of(opa1, new Module("DAC1", new ModuleData()), new Module("DAC2", new ModuleData()),
                        new Module("FVR", new ModuleData())),
                List.of(new Pin("RA0", "OPA1IN-"), new Pin("RA1", "OPA1IN+"), new Pin("RA2", "OPA1OUT")));
        return opa1;
    }

    /** Opens the module's default mode, from a saved configuration when one is given. */
    public static Opav2DefaultMode open(Module module, ReloadModuleData saved) {
        System.out.println("opening " + module.getModuleName());
        Opav2DefaultMode mode = new Opav2DefaultMode(module);
        if (saved != null) {
            mode.reloadConfiguration(saved);
        }
        mode.enableMode();
        mode.additionalActions();
        return mode;
    }

    public static void main(String[] args) {
        SwingUtilities.invokeLater(() -> new PCGHost().start());
    }

    private void start() {
        opa1 = buildDevice();
        JPanel pinPanel = new JPanel(new GridLayout(0, 1));
        for (Pin pin : PCGManager.getManager().getPins()) {
            JButton button = new JButton();
            button.addActionListener(e -> {
                if (PCGManager.getManager().getHolder(pin) == null) {
                    PCGManager.getManager().assignPin(pin, opa1);
                } else {
                    PCGManager.getManager().takePin(pin);
                }
                refresh();
            });
            pinButtons.put(pin, button);
            pinPanel.add(button);
        }
        JPanel buttons = new JPanel();
        buttons.add(button("Generate", () -> PCGManager.getManager().generate(new File("."))));
        buttons.add(button("Save", () -> PCGManager.getManager().save(mode, SAVE_FILE)));
        buttons.add(button("Reload", () -> {
            ReloadModuleData saved = PCGManager.getManager().load(SAVE_FILE);
            PCGManager.getManager().removeMode(mode);
            show(open(opa1, saved));
        }));
        status.setEditable(false);
        JPanel host = new JPanel(new BorderLayout());
        host.add(pinPanel, BorderLayout.NORTH);
        host.add(status, BorderLayout.CENTER);
        host.add(buttons, BorderLayout.SOUTH);

        frame.add(viewerPanel, BorderLayout.CENTER);
        frame.add(host, BorderLayout.SOUTH);
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        frame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent e) {
                PCGManager.getManager().removeMode(mode);
            }
        });
        show(open(opa1, null));
        frame.setVisible(true);
    }

    private interface HostAction {
        void run() throws IOException;
    }

    private JButton button(String text, HostAction action) {
        JButton button = new JButton(text);
        button.addActionListener(e -> {
            try {
                action.run();
            } catch (IOException ex) {
                JOptionPane.showMessageDialog(frame, ex.toString(), text, JOptionPane.ERROR_MESSAGE);
            }
            refresh();
        });
        return button;
    }

    private void show(Opav2DefaultMode shown) {
        mode = shown;
        viewerPanel.removeAll();
        viewerPanel.add(mode.getViewer());
        mode.getViewer().addViewerListener(e -> refresh());
        frame.setTitle(mode.getModuleName() + " - " + mode.getConfigurationDescription());
        refresh();
        frame.pack();
    }

    private void refresh() {
        StringBuilder text = new StringBuilder();
        pinButtons.forEach((pin, button) -> {
            Module holder = PCGManager.getManager().getHolder(pin);
            button.setText((holder == null ? "Assign " : "Take away ") + pin.getName() + " (" + pin.getFunctionName() + ")");
            text.append(pin).append(holder == null ? ": free" : ": held by " + holder.getModuleName()).append('\n');
        });
        text.append("Requested modules: ").append(mode.getRequestedModules()).append('\n');
        text.append("On the generate list: ").append(PCGManager.getManager().isOnGenerateList(mode) ? "yes" : "no").append('\n');
        text.append("Alerts: ").append(mode.getAlerts());
        status.setText(text.toString());
    }
}
