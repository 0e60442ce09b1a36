/*
 * Builds a Swing panel that shows and edits one op-amp's settings, and turns every user change
 * into a fireViewerEvent("setting", key, value) call with keys such as OPAEN, OPACH or OPAORS. The
 * constructor creates the controls, binds each combo box to its Setting through
 * SettingComboBoxModel and hides rows whose Setting is null. displayCurrentInitializerSettings
 * then copies stored string values back into the controls. When a combo box selection changes,
 * whether by the user or by that method, an item listener sends the value back; for the negative,
 * positive and override-source channels it also maps the value to a module name, keeps it in three
 * shared fields and shows the known names through setUsingModuleLabel. Choosing an override mode
 * enables or disables the override source controls.
 */
package selrinix;

import com.microchip.mplab.modules.pcg.core.ModeContainer;
import com.microchip.mplab.modules.pcg.core.elements.Initializer;
import com.microchip.mplab.modules.pcg.core.elements.Setting;
import com.microchip.mplab.modules.pcg.core.models.SettingComboBoxModel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.LayoutStyle;
import javax.swing.UIManager;

/**
 * Extends ModeContainer, whose fireViewerEvent, setSelectedInitializer, setUsingModuleLabel and
 * cleanUp this class calls; the panel's own content is laid out on the container returned by
 * getIt().
 */
public class Opav2DefaultModeViewer extends ModeContainer {

    /**
     * Module names last computed by selectModuleName for the override source, negative and
     * positive channel combo boxes. Each is null until its combo box raises a SELECTED event, and
     * goes back to null when the new value has no known module. All three are passed together to
     * displayMessage, so a change in one combo box rebuilds the label from the current values of
     * the other two as well.
     */
    String overrideSourceModule;
    String negChannelModule;
    String posChannelModule;

    /**
     * initComponents runs first because every control field is null until it does; only then can
     * the Setting models be attached and rows hidden. Any of the five Setting arguments may be
     * null, which hides the matching row, and initList goes to setInitializers unchanged.
     */
    public Opav2DefaultModeViewer(List<Initializer> initList, 
            Setting channel, Setting negChannel, Setting posChannel, Setting overrideMode, Setting overrideSrc) {
        initComponents();
        super.relayout();
        super.setInitializers(initList);
        // The background comes from the Swing UI defaults under the key "PCG.backgroundColor" and
        // is applied to both this container and the inner settings panel so the two match.
        Color lightColor = (Color) UIManager.getDefaults().get("PCG.backgroundColor");
        setBackground(lightColor);
        settings.setBackground(lightColor);
        
        // The SettingComboBoxModel makes the combo box take its items from the Setting. With
        // channel null, the combo box and its label are hidden, and
        // displayCurrentInitializerSettings never sets this row visible again, whereas it does
        // re-show the negative, positive and override rows when given non-null values.
        if (channel != null) {
            this.OpAmpCh_ComboBox.setModel(new SettingComboBoxModel(channel));
        } else {
            this.OpAmpCh_ComboBox.setVisible(false);
            this.opampChannel.setVisible(false);
        }
        
        // Same pattern for the negative channel: a null Setting hides the combo box and its label
        // here, but a later display call with a non-null negChannel sets both visible again.
        if (negChannel != null) {
            this.OpAmpNegCh_ComboBox.setModel(new SettingComboBoxModel(negChannel));
        } else {
            this.OpAmpNegCh_ComboBox.setVisible(false);
            this.opampNegChannel.setVisible(false);
        }
        if (posChannel != null) {
            this.OpAmpPosCh_ComboBox.setModel(new SettingComboBoxModel(posChannel));
        } else {
            this.OpAmpPosCh_ComboBox.setVisible(false);
            this.opampPosChannel.setVisible(false);
        }
        if (overrideMode != null) {
            this.OpAmpOrMode_ComboBox.setModel(new SettingComboBoxModel(overrideMode));
        } else {
            this.OpAmpOrMode_ComboBox.setVisible(false);
            this.overridemode.setVisible(false);
            // The override panel is hidden when either override Setting is missing. Both override
            // branches do this, so one missing Setting is enough to hide the whole panel.
            this.overridePanel.setVisible(false);
        }
        if (overrideSrc != null) {
            this.OpAmpOrSrc_ComboBox.setModel(new SettingComboBoxModel(overrideSrc));
        } else {
            this.OpAmpOrSrc_ComboBox.setVisible(false);
            this.overridesource.setVisible(false);
            this.overridePanel.setVisible(false);
        }
    }

    /**
     * Copies one initializer's stored values into the controls, using the same strings the event
     * handlers below send, such as "enabled", "OPA_Output" or "inverted". A null argument hides
     * the matching control; enable and unitygain are compared without a null check, so callers
     * pass them non-null. Check boxes and radio buttons listen only for action events, which
     * setSelected does not raise, so those updates send no viewer event; combo boxes listen for
     * item events, so a changed selection here does send one.
     */
    public void displayCurrentInitializerSettings(int selectedInitializer,
            String channel, 
            String speedpower, 
            String enable, 
            String unitygain, 
            String negChannel, 
            String posChannel, 
            String overrideMode, 
            String overrideSrc, 
            String overridesrcpol){
        // The selected initializer is recorded in the superclass first, before the setSelectedItem
        // calls below can raise any viewer events.
        super.setSelectedInitializer(selectedInitializer);
 
        // Only the exact string "enabled" ticks the box; "disabled" or any other value clears it.
        // For example "Enabled" with a capital E clears it, since equals is case-sensitive.
        if (enable.equals("enabled")){
            enableOpAmp.setSelected(true);
        } else {
            enableOpAmp.setSelected(false);
        }
        if (speedpower != null){
            // Only "High_GBWP_mode", the value OpAmpHighGBWPActionPerformed sends, selects the
            // high mode. Any other non-null value selects the low mode.
            if(speedpower.equals("High_GBWP_mode")) {
                OpAmpHighGBWP.setSelected(true);
            } else {
                OpAmpLowGBWP.setSelected(true);
            }
        } else {
            // A null speedpower hides both radio buttons and the "Power Mode:" label. Nothing in
            // this class sets them visible again.
            OpAmpHighGBWP.setVisible(false);
            OpAmpLowGBWP.setVisible(false);
            powerMode.setVisible(false);
        }
        // "OPA_Output" is the value enableUnityGainActionPerformed sends when the box is ticked;
        // its other value, "OPAIN-_pin", and anything else clear the box.
        if (unitygain.equals("OPA_Output")){
            enableUnityGain.setSelected(true);
        } else {
            enableUnityGain.setSelected(false);
        }

        // Unlike the rows below, this branch has no setVisible(true), so once the channel row is
        // hidden, here or in the constructor, it stays hidden.
        if (channel != null) {
            OpAmpCh_ComboBox.setSelectedItem(channel);
        } else {
            OpAmpCh_ComboBox.setVisible(false);
            opampChannel.setVisible(false);
        }

        if (negChannel != null) {
            // If the model reports the change, the item listener runs and sends the value back as
            // a viewer event. It also refreshes negChannelModule and the module label. The same
            // holds for the other setSelectedItem calls here.
            OpAmpNegCh_ComboBox.setSelectedItem(negChannel);
            // Showing the row again matters because an earlier call or the constructor may have
            // hidden it, so the visibility of this row follows the latest negChannel argument.
            OpAmpNegCh_ComboBox.setVisible(true);
            opampNegChannel.setVisible(true);
        } else {
            OpAmpNegCh_ComboBox.setVisible(false);
            opampNegChannel.setVisible(false);
        }
        if (posChannel != null) {
            OpAmpPosCh_ComboBox.setSelectedItem(posChannel);
            OpAmpPosCh_ComboBox.setVisible(true);
            opampPosChannel.setVisible(true);
        } else {
            OpAmpPosCh_ComboBox.setVisible(false);
            opampPosChannel.setVisible(false);
        }
        // When the selection changes, OpAmpOrMode_ComboBoxItemStateChanged also runs and enables
        // or disables the source combo box and polarity box. overridePanel itself is not re-shown
        // here, so if the constructor hid it, these rows stay inside a hidden panel.
        if (overrideMode != null) {
            OpAmpOrMode_ComboBox.setSelectedItem(overrideMode);
            OpAmpOrMode_ComboBox.setVisible(true);
            overridemode.setVisible(true);
        } else {
            OpAmpOrMode_ComboBox.setVisible(false);
            overridemode.setVisible(false);
        }
        if (overrideSrc != null) {
            OpAmpOrSrc_ComboBox.setSelectedItem(overrideSrc);
            OpAmpOrSrc_ComboBox.setVisible(true);
            overridesource.setVisible(true);
        } else {
            OpAmpOrSrc_ComboBox.setVisible(false);
            overridesource.setVisible(false);
        }
        // Only "inverted", the value overrideSrcPolActionPerformed sends when ticked, sets the
        // box; "not inverted" or any other value clears it. A null value hides the box, and
        // nothing here shows it again.
        if (overridesrcpol != null) {
            if (overridesrcpol.equals("inverted")){
                overrideSrcPol.setSelected(true);
            } else {
                overrideSrcPol.setSelected(false);
            }
        } else {
            overrideSrcPol.setVisible(false);
        }
    }

    /**
     * Returns the selected item's toString, the same text OpAmpCh_ComboBoxItemStateChanged sends
     * as the OPACH value.
     */
    public String getOpAmpChOption(){
        return this.OpAmpCh_ComboBox.getSelectedItem().toString();
    }

    /**
     * Selecting a different item raises the item listener, so this call also sends an OPACH viewer
     * event; selecting the item already chosen sends none.
     */
    public void setOpAmpChOption(String option){
        OpAmpCh_ComboBox.setSelectedItem(option);
    }

    /**
     * The superclass cleanUp runs before removeAll, so it still sees the child components;
     * removeAll then detaches every control from this container.
     */
    @Override
    protected void cleanUp() {
        super.cleanUp();
        removeAll();
    }

    /**
     * Holds the two power-mode radio buttons so that selecting one deselects the other.
     */
    private ButtonGroup powerModeGroup;
    private JComboBox OpAmpCh_ComboBox;
    private JRadioButton OpAmpHighGBWP;
    private JRadioButton OpAmpLowGBWP;
    private JCheckBox enableOpAmp;
    private JCheckBox enableUnityGain;
    private JLabel opampChannel;
    private JLabel powerMode;
    private JPanel optionsPanel;
    private JPanel overridePanel;
    private JPanel settings;
    private JLabel overridemode;
    private JComboBox OpAmpOrMode_ComboBox;
    private JLabel overridesource;
    private JComboBox OpAmpOrSrc_ComboBox;
    private JCheckBox overrideSrcPol;
    private JComboBox OpAmpNegCh_ComboBox;
    private JLabel opampNegChannel;
    private JLabel opampPosChannel;
    private JComboBox OpAmpPosCh_ComboBox;

    /**
     * Creates every control, sets texts, tooltips and initial states, wires each control to its
     * handler, and builds three GroupLayouts nested as overridePanel inside optionsPanel inside
     * settings, with settings placed on getIt(). The override source label, combo box and polarity
     * box start disabled, and only a SELECTED event in the override mode combo box can enable
     * them.
     */
    private void initComponents() {

        powerModeGroup = new ButtonGroup();
        settings = new JPanel();
        enableOpAmp = new JCheckBox();
        opampChannel = new JLabel();
        OpAmpCh_ComboBox = new JComboBox<>();
        optionsPanel = new JPanel();
        powerMode = new JLabel();
        OpAmpHighGBWP = new JRadioButton();
        OpAmpLowGBWP = new JRadioButton();
        enableUnityGain = new JCheckBox();
        overridePanel = new JPanel();
        overridemode = new JLabel();
        OpAmpOrMode_ComboBox = new JComboBox<>();
        overridesource = new JLabel();
        OpAmpOrSrc_ComboBox = new JComboBox<>();
        overrideSrcPol = new JCheckBox();
        opampNegChannel = new JLabel();
        OpAmpNegCh_ComboBox = new JComboBox<>();
        opampPosChannel = new JLabel();
        OpAmpPosCh_ComboBox = new JComboBox<>();

        // The matte border draws one-pixel black lines on the left, bottom and right and none on
        // top; the maximum size caps the panel at 370 by 376 pixels.
        settings.setBorder(BorderFactory.createMatteBorder(0, 1, 1, 1, new Color(0, 0, 0)));
        settings.setMaximumSize(new Dimension(370, 376));

        // The enable box starts ticked; displayCurrentInitializerSettings overwrites it from the
        // stored value.
        enableOpAmp.setSelected(true);
        enableOpAmp.setText("Enable Op-Amp");
        enableOpAmp.setToolTipText("Enable the OpAmp module");
        enableOpAmp.setBorder(null);
        enableOpAmp.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                enableOpAmpActionPerformed(evt);
            }
        });

        opampChannel.setText("OpAmp Channel:");
        opampChannel.setToolTipText("");

        OpAmpCh_ComboBox.setToolTipText("Non-inverting Channel Selection");
        OpAmpCh_ComboBox.setPreferredSize(null);
        // A prototype value makes Swing size the combo box from the width of this one string
        // instead of measuring every item, so the width stays the same whatever items the Setting
        // supplies.
        OpAmpCh_ComboBox.setPrototypeDisplayValue("FVR_buffer2");
        OpAmpCh_ComboBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                OpAmpCh_ComboBoxItemStateChanged(evt);
            }
        });

        powerMode.setText("Power Mode:");
        powerMode.setToolTipText("Op Amp Speed/Power Select");

        // Adding both buttons to powerModeGroup makes them exclusive; each button's own action
        // handler sends its OPASP value.
        powerModeGroup.add(OpAmpHighGBWP);
        OpAmpHighGBWP.setText("High Gain Bandwidth Power");
        OpAmpHighGBWP.setToolTipText("Comparator operates in high GBWP mode");
        OpAmpHighGBWP.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                OpAmpHighGBWPActionPerformed(evt);
            }
        });

        powerModeGroup.add(OpAmpLowGBWP);
        OpAmpLowGBWP.setText("Low Gain Bandwidth Power");
        OpAmpLowGBWP.setToolTipText("Comparator operates in low GBWP mode");
        OpAmpLowGBWP.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                OpAmpLowGBWPActionPerformed(evt);
            }
        });

        enableUnityGain.setText("Unity Gain Configuration");
        enableUnityGain.setToolTipText("OPA output is connected to inverting input. OPAxIN- pin is available for general purpose I/O.");
        enableUnityGain.setBorder(null);
        enableUnityGain.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                enableUnityGainActionPerformed(evt);
            }
        });

        overridePanel.setBorder(BorderFactory.createTitledBorder(null, "Override Control"));

        overridemode.setText("Mode:");
        overridemode.setToolTipText("Override Mode");

        OpAmpOrMode_ComboBox.setToolTipText("Override Mode Selection bits");
        OpAmpOrMode_ComboBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                OpAmpOrMode_ComboBoxItemStateChanged(evt);
            }
        });

        overridesource.setText("Source:");
        overridesource.setToolTipText("Override Source");
        // The source label starts disabled along with the combo box and polarity box below;
        // OpAmpOrMode_ComboBoxItemStateChanged enables or disables all three together.
        overridesource.setEnabled(false);

        OpAmpOrSrc_ComboBox.setToolTipText("Override Source Selection bits");
        OpAmpOrSrc_ComboBox.setEnabled(false);
        OpAmpOrSrc_ComboBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                OpAmpOrSrc_ComboBoxItemStateChanged(evt);
            }
        });

        overrideSrcPol.setText("Inverted Source Polarity");
        overrideSrcPol.setBorder(null);
        overrideSrcPol.setEnabled(false);
        overrideSrcPol.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                overrideSrcPolActionPerformed(evt);
            }
        });

        // Horizontally the override panel aligns its three rows at the left, gives both combo
        // boxes a fixed width of 90 pixels and lets a trailing gap take any extra width.
        // Vertically it puts a 12-pixel gap above the mode row, then the source row and the
        // polarity box.
        GroupLayout overridePanelLayout = new GroupLayout(overridePanel);
        overridePanel.setLayout(overridePanelLayout);
        overridePanelLayout.setHorizontalGroup(
                overridePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(overridePanelLayout.createSequentialGroup()
                        .addGroup(overridePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addComponent(overrideSrcPol)
                                .addGroup(overridePanelLayout.createSequentialGroup()
                                        .addComponent(overridesource)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(OpAmpOrSrc_ComboBox, GroupLayout.PREFERRED_SIZE, 90, GroupLayout.PREFERRED_SIZE))
                                .addGroup(overridePanelLayout.createSequentialGroup()
                                        .addComponent(overridemode)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                        .addComponent(OpAmpOrMode_ComboBox, GroupLayout.PREFERRED_SIZE, 90, GroupLayout.PREFERRED_SIZE)))
                                        .addGap(0, 0, Short.MAX_VALUE))
        );

        overridePanelLayout.setVerticalGroup(
                overridePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING, overridePanelLayout.createSequentialGroup()
                        .addGap(12, 12, 12)
                        .addGroup(overridePanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(overridemode)
                                .addComponent(OpAmpOrMode_ComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addGroup(overridePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(overridesource)
                                        .addComponent(OpAmpOrSrc_ComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(overrideSrcPol)
                                .addContainerGap())
        );

        // optionsPanel stacks the power-mode row, the unity-gain box and overridePanel, all
        // left-aligned, with a container gap on the right and bottom that absorbs extra space.
        GroupLayout optionsPanelLayout = new GroupLayout(optionsPanel);
        optionsPanel.setLayout(optionsPanelLayout);
        optionsPanelLayout.setHorizontalGroup(
                optionsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(optionsPanelLayout.createSequentialGroup()
                        .addGap(0, 0, 0)
                        .addGroup(optionsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addComponent(overridePanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addGroup(optionsPanelLayout.createSequentialGroup()
                                        .addComponent(powerMode)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(OpAmpHighGBWP)
                                        .addGap(6, 6, 6)
                                        .addComponent(OpAmpLowGBWP))
                                        .addComponent(enableUnityGain))
                                        .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        optionsPanelLayout.setVerticalGroup(
                optionsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(optionsPanelLayout.createSequentialGroup()
                        .addGap(0, 0, 0)
                        .addGroup(optionsPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(powerMode)
                                .addComponent(OpAmpHighGBWP)
                                .addComponent(OpAmpLowGBWP))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(enableUnityGain)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(overridePanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        opampNegChannel.setText("Negative Channel:");

        OpAmpNegCh_ComboBox.setToolTipText("Negative Channel Selection");
        OpAmpNegCh_ComboBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                OpAmpNegCh_ComboBoxItemStateChanged(evt);
            }
        });

        opampPosChannel.setText("Positive Channel:");
        opampPosChannel.setToolTipText("");

        OpAmpPosCh_ComboBox.setToolTipText("Positive Channel Selection");
        OpAmpPosCh_ComboBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                OpAmpPosCh_ComboBoxItemStateChanged(evt);
            }
        });

        GroupLayout settingsLayout = new GroupLayout(settings);
        settings.setLayout(settingsLayout);
        // Left column: enable box, channel row, then positive and negative rows. A fixed 75-pixel
        // gap separates it from optionsPanel on the right.
        settingsLayout.setHorizontalGroup(
                settingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(settingsLayout.createSequentialGroup()
                        .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addGroup(settingsLayout.createSequentialGroup()
                                        .addGap(10, 10, 10)
                                        .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                .addComponent(enableOpAmp)
                                                .addGroup(settingsLayout.createSequentialGroup()
                                                        .addComponent(opampChannel)
                                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                        .addComponent(OpAmpCh_ComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))))
                                                        .addGroup(settingsLayout.createSequentialGroup()
                                                                .addContainerGap()
                                                                .addComponent(opampPosChannel)
                                                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                                .addComponent(OpAmpPosCh_ComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                                                .addGroup(settingsLayout.createSequentialGroup()
                                                                        .addContainerGap()
                                                                        .addComponent(opampNegChannel)
                                                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                                        .addComponent(OpAmpNegCh_ComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                                                                        .addGap(75, 75, 75)
                                                                        .addComponent(optionsPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                                        .addContainerGap())
        );

        // Vertically, optionsPanel and the left column start together 14 pixels from the top, with
        // 10 pixels below. The left column lists negative before positive, while the horizontal
        // group lists positive before negative.
        settingsLayout.setVerticalGroup(
                settingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(settingsLayout.createSequentialGroup()
                        .addGap(14, 14, 14)
                        .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addComponent(optionsPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addGroup(settingsLayout.createSequentialGroup()
                                        .addComponent(enableOpAmp)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                        .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                                .addComponent(opampChannel)
                                                .addComponent(OpAmpCh_ComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                                        .addComponent(opampNegChannel)
                                                        .addComponent(OpAmpNegCh_ComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                        .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                                                .addComponent(opampPosChannel)
                                                                .addComponent(OpAmpPosCh_ComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))))
                                                                .addGap(10, 10, 10))
        );

        // The outer layout on getIt() lets settings stretch to any width, while vertically it
        // keeps settings at its preferred height and puts all extra height in a gap below it.
        GroupLayout layout = new GroupLayout(getIt());
        getIt().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(settings, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );

        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addComponent(settings, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
    }

    /**
     * Sends OPAEN as "enabled" or "disabled" from the box's state after the click;
     * displayCurrentInitializerSettings reads the same strings back.
     */
    private void enableOpAmpActionPerformed(ActionEvent evt) {
        fireViewerEvent("setting", "OPAEN", (enableOpAmp.isSelected() ? "enabled" : "disabled"));
    }

    /**
     * The two radio buttons send OPASP as "High_GBWP_mode" or "Low_GBWP_mode". Clicking the button
     * that is already selected still raises an action event, so its value is sent again.
     */
    private void OpAmpHighGBWPActionPerformed(ActionEvent evt) {
        fireViewerEvent("setting", "OPASP", "High_GBWP_mode");
    }

    private void OpAmpLowGBWPActionPerformed(ActionEvent evt) {
        fireViewerEvent("setting", "OPASP", "Low_GBWP_mode");
    }

    /**
     * A selection change raises a DESELECTED event for the old item and a SELECTED event for the
     * new one; acting only on SELECTED sends one OPACH event per change.
     */
    private void OpAmpCh_ComboBoxItemStateChanged(ItemEvent evt) {
        if (evt.getStateChange() == ItemEvent.SELECTED) {
            fireViewerEvent("setting", "OPACH", OpAmpCh_ComboBox.getSelectedItem().toString());
        }
    }

    /**
     * Sends OPAUG as "OPA_Output" when ticked and "OPAIN-_pin" when cleared.
     */
    private void enableUnityGainActionPerformed(ActionEvent evt) {
        fireViewerEvent("setting", "OPAUG", (enableUnityGain.isSelected() ? "OPA_Output" : "OPAIN-_pin"));
    }

    /**
     * The new value is sent first, then mapped to a module name, then the label is rebuilt from
     * all three module fields. Example: picking "DAC2_out" sends OPANCH with "DAC2_out", sets
     * negChannelModule to "DAC2" and shows DAC2 in the label; picking a name selectModuleName does
     * not know sets the field to null and drops it from the label.
     */
    private void OpAmpNegCh_ComboBoxItemStateChanged(ItemEvent evt) {
        if (evt.getStateChange() == ItemEvent.SELECTED) {
            fireViewerEvent("setting", "OPANCH", OpAmpNegCh_ComboBox.getSelectedItem().toString());
            negChannelModule = selectModuleName(OpAmpNegCh_ComboBox.getSelectedItem().toString());
            displayMessage(overrideSourceModule, negChannelModule, posChannelModule);
        }
    }

    /**
     * Same steps as the negative channel, but for OPAPCH and posChannelModule.
     */
    private void OpAmpPosCh_ComboBoxItemStateChanged(ItemEvent evt) {
        if (evt.getStateChange() == ItemEvent.SELECTED) {
            fireViewerEvent("setting", "OPAPCH", OpAmpPosCh_ComboBox.getSelectedItem().toString());
            posChannelModule = selectModuleName(OpAmpPosCh_ComboBox.getSelectedItem().toString());
            displayMessage(overrideSourceModule, negChannelModule, posChannelModule);
        }
    }

    /**
     * Sends OPAORPOL as "inverted" or "not inverted", the strings
     * displayCurrentInitializerSettings checks.
     */
    private void overrideSrcPolActionPerformed(ActionEvent evt) {
        fireViewerEvent("setting", "OPAORPOL", (overrideSrcPol.isSelected()? "inverted":"not inverted"));
    }

    /**
     * Any mode whose text contains "disabled" disables the source label, source combo box and
     * polarity box, and every other mode enables them; contains is case-sensitive, so "Disabled"
     * with a capital letter enables them. The enabled state is set before the OPAORM event is
     * sent.
     */
    private void OpAmpOrMode_ComboBoxItemStateChanged(ItemEvent evt) {
       if (evt.getStateChange() == ItemEvent.SELECTED) {
            String option = OpAmpOrMode_ComboBox.getSelectedItem().toString();
            if (option.contains("disabled")) {
                overridesource.setEnabled(false);
                OpAmpOrSrc_ComboBox.setEnabled(false);
                overrideSrcPol.setEnabled(false);
            } else {
                overridesource.setEnabled(true);
                OpAmpOrSrc_ComboBox.setEnabled(true);
                overrideSrcPol.setEnabled(true);
            }
            fireViewerEvent("setting", "OPAORM", OpAmpOrMode_ComboBox.getSelectedItem().toString());
        }
    }

    /**
     * Same pattern as the channel handlers: sends OPAORS, stores overrideSourceModule and rebuilds
     * the label. Changing only the mode does not touch overrideSourceModule, so a source chosen
     * earlier stays in the label even after the mode disables the source controls.
     */
    private void OpAmpOrSrc_ComboBoxItemStateChanged(ItemEvent evt) {
        if (evt.getStateChange() == ItemEvent.SELECTED) {
            fireViewerEvent("setting", "OPAORS", OpAmpOrSrc_ComboBox.getSelectedItem().toString());
            overrideSourceModule = selectModuleName(OpAmpOrSrc_ComboBox.getSelectedItem().toString());
            displayMessage(overrideSourceModule, negChannelModule, posChannelModule);
        }
    }

        /**
         * Builds the label text from a fixed prefix and the known module names between two "$"
         * characters. Example: ("CCP1", "DAC1", null) gives "User needs to initialize:$CCP1 DAC1
         * $", and (null, null, "FVR") gives "User needs to initialize:$ FVR$", because the space
         * after modeSrc is added even when modeSrc is null. Duplicates are kept: if the negative
         * and positive channels both map to "DAC1", DAC1 is listed twice.
         */
        void displayMessage(String modeSrc, String negChannel, String posChannel) {
            StringBuilder str = new StringBuilder("User needs to initialize:$");
            if (modeSrc != null || negChannel != null || posChannel != null) {
                if (modeSrc != null) {
                    str.append(modeSrc);
                }
                str.append(" ");
                if (negChannel != null) {
                    str.append(negChannel);
                    str.append(" ");
                }
                if (posChannel != null) {
                    str.append(posChannel);
                }
                str.append("$");
            }
            // With all three names null the label is cleared by passing null, and the prefix-only
            // text in str is never shown.
            if ((modeSrc == null) && (negChannel == null) && (posChannel == null)) {
                super.setUsingModuleLabel(null);
            } else {
                super.setUsingModuleLabel(str.toString());
            }
        }

        // Maps a signal name to the module that provides it, or null if none is known.
        String selectModuleName(String signal) {
            // signal must not be null. The names tested are all distinct, so at most one branch
            // matches. For example, "sync_C3OUT" gives "CMP3", and an unknown name returns null.
            String module = null;
            if (signal.equals("CCP1_out")) {module = "CCP1";}
            if (signal.equals("CCP2_out")) {module = "CCP2";}
            if (signal.equals("PWM3_out")) {module = "PWM3";}
            if (signal.equals("PWM4_out")) {module = "PWM4";}
            if (signal.equals("PWM5_out")) {module = "PWM5";}
            if (signal.equals("PWM6_out")) {module = "PWM6";}
            if (signal.equals("sync_C1OUT")) {module = "CMP1";}
            if (signal.equals("sync_C2OUT")) {module = "CMP2";}
            if (signal.equals("sync_C3OUT")) {module = "CMP3";}
            if (signal.equals("sync_C4OUT")) {module = "CMP4";}
            if (signal.equals("DAC1_out")) {module = "DAC1";}
            if (signal.equals("DAC2_out")) {module = "DAC2";}
            if (signal.equals("DAC3_out")) {module = "DAC3";}
            if (signal.equals("DAC4_out")) {module = "DAC4";}
            if (signal.equals("FVR_Buffer2")) {module = "FVR";}
            if (signal.equals("PRG1_OUT")) {module = "PRG1";}
            if (signal.equals("PRG2_OUT")) {module = "PRG2";}
            // Several signal names map to one module; for example "ZCD output" and "ZCD1_out" both
            // give "ZCD1". Matching is exact and case-sensitive, so "zcd1_out" returns null.
            if (signal.equals("ZCD1_Output") || signal.equals("ZCD output") || signal.equals("ZCD1_out")) {module = "ZCD1";}
            if (signal.equals("CLC1OUT") || signal.equals("CLC1DATA") || signal.equals("LC1_out")) {module = "CLC1";}
            if (signal.equals("CLC2OUT") || signal.equals("CLC2DATA") || signal.equals("LC2_out")) {module = "CLC2";}
            if (signal.equals("CLC3OUT") || signal.equals("CLC3DATA") || signal.equals("LC3_out")) {module = "CLC3";}
            // Any of the four outputs A to D of a COG instance gives that instance's module, for
            // example "COG2C" gives "COG2".
            if (signal.equals("COG1A") || signal.equals("COG1B") || signal.equals("COG1C") || signal.equals("COG1D")) {module = "COG1";}
            if (signal.equals("COG2A") || signal.equals("COG2B") || signal.equals("COG2C") || signal.equals("COG2D")) {module = "COG2";}
        // module is still null here when no branch matched; the handlers store that null as-is and
        // displayMessage then leaves the name out.
        return module;
        }
}
