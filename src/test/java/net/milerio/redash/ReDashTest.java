/*
 * Drives a real ReDash frame built from the bundled properties, with a fresh frame for each test
 * that is disposed afterwards. Tests press menu items found by their property label and send mouse
 * clicks straight to the tree panel. They then check the document's root, the frame's selection
 * and its changed flag.
 */
package net.milerio.redash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.Properties;

import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ReDashTest {
    private Properties m_properties;
    private ReDash m_view;
    private ReDashTree.TreeNode m_root;

    @Before
    public void start() throws Exception {
        m_properties = ReDash.loadProperties();
        m_view = new ReDash(m_properties);
        m_root = m_view.m_doc.getRoot();
    }

    @After
    public void close() {
        m_view.dispose();
    }

    // presses the menu item whose label the properties give for the action
    private void choose(String action) {
        String label = m_properties.getProperty("menu_" + action + "_name");
        JMenuBar menuBar = m_view.getJMenuBar();
        for (int i = 0; i < menuBar.getMenuCount(); i++) {
            for (Component item : menuBar.getMenu(i).getMenuComponents()) {
                // The cast holds because every entry in these menus is a JMenuItem, including
                // those made by adding an action. All menus are searched, and every item whose
                // text matches is clicked.
                if (label.equals(((JMenuItem)item).getText())) ((JMenuItem)item).doClick();
            }
        }
    }

    private void click(int x, int y) {
        // The arguments give a click at (x, y) with no modifiers, a click count of 1 and no popup
        // trigger. dispatchEvent delivers it to the panel's mouse listener before returning.
        m_view.m_treePanel.dispatchEvent(new MouseEvent(m_view.m_treePanel, MouseEvent.MOUSE_CLICKED, 0, 0, x, y, 1, false));
    }

    @Test
    public void startShowsTheInitialRoot() {
        assertEquals(m_properties.getProperty("node_inittitle"), m_root.getTitle());
        assertTrue(m_root.m_children.isEmpty());
    }

    @Test
    public void clickSelectsNodeAndEmptySpaceClears() {
        // A lone root is laid out with its box corner at (GAP, GAP), so one pixel further in lands
        // inside it. (500, 500) lies outside that single box.
        click(ReDash.GAP + 1, ReDash.GAP + 1);
        assertSame(m_root, m_view.getSelected());
        click(500, 500);
        assertNull(m_view.getSelected());
    }

    @Test
    public void addPutsChildUnderSelectedNodeOnly() {
        // With nothing selected, add leaves both the tree and the changed flag untouched.
        choose("add");
        assertTrue(m_root.m_children.isEmpty());
        assertFalse(m_view.getChanged());
        m_view.setSelected(m_root);
        choose("add");
        choose("add");
        assertEquals(2, m_root.m_children.size());
        // The second added child carries the configured initial description, like the first.
        assertEquals(m_properties.getProperty("node_initdesc"), ((ReDashTree.TreeNode)m_root.m_children.get(1)).getDesc());
        assertTrue(m_view.getChanged());
    }

    @Test
    public void removeDeletesSelectedSubtree() {
        // The subtree is built through the document directly, without the actions. Removing the
        // child must drop the grandchild with it and clear the selection.
        ReDashTree.TreeNode child = m_view.m_doc.addTo(m_root, "child", "");
        m_view.m_doc.addTo(child, "grandchild", "");
        m_view.setSelected(child);
        choose("remove");
        assertTrue(m_root.m_children.isEmpty());
        assertNull(m_view.getSelected());
        assertTrue(m_view.getChanged());
    }
}
