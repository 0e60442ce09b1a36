/*
 * Stand-in for the PCG host: the base of a mode's viewer. Above the mode's own panel (getIt()) it
 * holds the host's initializer bar, a list of the initializers with Add, Remove, name and comment
 * (Enter applies), and below it the label of the modules the user needs to initialize.
 */
package com.microchip.mplab.modules.pcg.core;

import com.microchip.mplab.modules.pcg.core.elements.Initializer;
import com.microchip.mplab.modules.pcg.core.events.ViewerEvent;
import com.microchip.mplab.modules.pcg.core.events.ViewerEventListener;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

public class ModeContainer extends JPanel {

    private final JPanel it = new JPanel();
    private final JPanel bar = new JPanel();
    private final DefaultListModel<String> names = new DefaultListModel<>();
    private final JList<String> list = new JList<>(names);
    private final JButton remove = new JButton("Remove");
    private final JTextField nameField = new JTextField(12);
    private final JTextField commentField = new JTextField(18);
    private final JLabel usingModuleLabel = new JLabel();
    private final List<ViewerEventListener> listeners = new ArrayList<>();
    private List<Initializer> initializers = new ArrayList<>();
    private boolean updating;

    public ModeContainer() {
        JButton add = new JButton("Add");
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        list.setVisibleRowCount(3);
        nameField.setName("initializerName");
        commentField.setName("initializerComment");
        bar.add(new JScrollPane(list));
        bar.add(add);
        bar.add(remove);
        bar.add(new JLabel("Name:"));
        bar.add(nameField);
        bar.add(new JLabel("Comment:"));
        bar.add(commentField);

        list.addListSelectionListener(e -> {
            if (!updating && !e.getValueIsAdjusting() && list.getSelectedIndex() >= 0) {
                fireViewerEvent("action", "initializerChanged", list.getSelectedIndex());
            }
        });
        add.addActionListener(e -> fireViewerEvent("action", "addInitializer", null));
        remove.addActionListener(e -> fireViewerEvent("action", "removeInit", null));
        nameField.addActionListener(e -> {
            fireViewerEvent("action", "initializerNameChanged", nameField.getText());
            showInitializers(list.getSelectedIndex());
        });
        commentField.addActionListener(e -> fireViewerEvent("action", "initializerComment", commentField.getText()));
    }

    /** Lays out the initializer bar, the mode's panel and the module label. */
    public void relayout() {
        removeAll();
        setLayout(new BorderLayout());
        add(bar, BorderLayout.NORTH);
        add(it, BorderLayout.CENTER);
        add(usingModuleLabel, BorderLayout.SOUTH);
        revalidate();
    }

    /** The panel the mode's viewer lays out its own widgets in. */
    public JPanel getIt() {
        return it;
    }

    public void setInitializers(List<Initializer> initializers) {
        this.initializers = initializers;
    }

    /** Shows the initializers with this one selected, firing no event. */
    public void setSelectedInitializer(int index) {
        showInitializers(index);
    }

    private void showInitializers(int index) {
        updating = true;
        names.clear();
        for (Initializer initializer : initializers) {
            names.addElement(initializer.getName());
        }
        list.setSelectedIndex(index);
        nameField.setText(initializers.get(index).getName());
        commentField.setText(initializers.get(index).getComment());
        remove.setEnabled(initializers.size() > 1);
        updating = false;
    }

    public void setUsingModuleLabel(String text) {
        usingModuleLabel.setText(text);
    }

    public void addViewerListener(ViewerEventListener listener) {
        listeners.add(listener);
    }

    public void removeViewerListener(ViewerEventListener listener) {
        listeners.remove(listener);
    }

    protected void fireViewerEvent(String type, String property, Object value) {
        ViewerEvent event = new ViewerEvent(this, type, property, value);
        for (ViewerEventListener listener : new ArrayList<>(listeners)) {
            listener.viewerChanged(event);
        }
    }

    protected void cleanUp() {
        listeners.clear();
    }
}
