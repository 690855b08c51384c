/*
 * Tests ReDashTree on its own, without any window. Each test starts from a root coloured red with
 * blue text and checks colour inheritance, the handling of removing the root, and the search for a
 * node's parent.
 */
package net.milerio.redash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.awt.Color;

import org.junit.Before;
import org.junit.Test;

public class ReDashTreeTest {
    /**
     * JUnit 4 creates a new instance for each test method, so every test gets a fresh tree.
     */
    private ReDashTree m_tree = new ReDashTree();
    private ReDashTree.TreeNode m_root;

    @Before
    public void makeRoot() {
        m_root = m_tree.newTreeNode();
        m_root.setColor(Color.RED);
        m_root.setTextColor(Color.BLUE);
        m_tree.setRoot(m_root);
    }

    @Test
    public void newNodeTakesParentsColours() {
        ReDashTree.TreeNode child = m_tree.addTo(m_root, "t", "d");
        assertEquals(Color.RED, child.getColor());
        assertEquals(Color.BLUE, child.getTextColor());
    }

    @Test
    public void removeNodeLeavesRoot() {
        m_tree.addTo(m_root, "t", "d");
        // Removing the root has no effect: the root stays in place and keeps its child.
        m_tree.removeNode(m_root);
        assertSame(m_root, m_tree.getRoot());
        assertEquals(1, m_root.m_children.size());
    }

    @Test
    public void findNodeParentFindsDeepNodeAndNullForRoot() {
        m_tree.addTo(m_root, "a", "");
        ReDashTree.TreeNode b = m_tree.addTo(m_root, "b", "");
        // Builds the path root, b, c, d, so d's parent is found two levels below the root, past a
        // sibling subtree under a.
        ReDashTree.TreeNode deep = m_tree.addTo(m_tree.addTo(b, "c", ""), "d", "");
        assertEquals("c", m_tree.findNodeParent(deep).getTitle());
        // The root has no parent, so the search returns null.
        assertNull(m_tree.findNodeParent(m_root));
    }
}
