/*
 * Handles the add command: when a node is selected, appends a child under it titled and described
 * by the node_inittitle and node_initdesc properties, then marks the view changed.
 */
package net.milerio.redash;

import java.awt.event.ActionEvent;
import java.util.Properties;

public class AddAction extends ReDashAction {
    public AddAction(ReDashDoc doc, ReDash view, Properties properties, Integer mnemonic) {
        super("add", doc, view, properties, mnemonic);
    }

    public void actionPerformed(ActionEvent e) {
        m_view.setStatus("");
        if (m_view.getSelected() != null) {
            m_doc.addTo(m_view.getSelected(), m_properties.getProperty("node_inittitle"), m_properties.getProperty("node_initdesc"));
            m_view.setChanged(true);
        }
    }
}
