/*
 * Handles the remove command: deletes the selected node and its subtree through the document, then
 * clears the selection and marks the view changed; with no selection it does nothing.
 */
package net.milerio.redash;

import java.awt.event.ActionEvent;
import java.util.Properties;

public class RemoveAction extends ReDashAction {
    RemoveAction(ReDashDoc doc, ReDash view, Properties properties, Integer mnemonic) {
        super("remove", doc, view, properties, mnemonic);
    }

    public void actionPerformed(ActionEvent e) {
        m_view.setStatus("");
        ReDashTree.TreeNode sel = m_view.getSelected();
        if (sel != null) {
            m_doc.removeNode(sel);
            m_view.setSelected(null);
            m_view.setChanged(true);
        }
    }
}
