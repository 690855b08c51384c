/*
 * Holds a tree of titled, colored nodes under a single root, with each node keeping its children
 * in a list. Nodes are created as inner objects of the tree, and new children copy their parent's
 * colors. Parent lookup walks down from the root because nodes keep no parent link. The whole
 * structure is Serializable, so it can be saved as one object.
 */
package net.milerio.redash;

import java.awt.Color;
import java.io.Serializable;
import java.util.LinkedList;
import java.util.ListIterator;

public class ReDashTree implements Serializable {
    private ReDashTree.TreeNode root = null;
    
    public ReDashTree() {}
    
    public ReDashTree.TreeNode getRoot() {
        return root;
    }
    
    public void setRoot(ReDashTree.TreeNode node) {
        root = node;
    }
    
    public ReDashTree.TreeNode newTreeNode() {
        return new TreeNode();
    }
    
    public void removeNode(ReDashTree.TreeNode node) {
        // The root is never removed, and null is ignored.
        if (node != null && node != root) {
            // The parent is found by a full search from the root; a node not in the tree yields
            // null, so nothing is removed.
            ReDashTree.TreeNode parent = findNodeParent(node);
            if (node.m_children.size() > 0) {
                node.removeChildren();
            }
            if (parent != null) {
                parent.removeChild(node);
            }
        }
    }
    
    public ReDashTree.TreeNode addTo(ReDashTree.TreeNode n, String t, String d) {
        ReDashTree.TreeNode newNode = new TreeNode();
        newNode.setTitle(t);
        newNode.setDesc(d);
        // Appended at the end of the child list, so it becomes the last child.
        n.m_children.add(newNode);
        // new nodes inherit the parent's colors
        newNode.setColor(n.getColor());
        newNode.setTextColor(n.getTextColor());
        return newNode;
    }
    
    public ReDashTree.TreeNode findNodeParent(ReDashTree.TreeNode node) {
        return findParentRec(root, node);
    }
    
    /**
     * Depth-first search that returns the node whose child list holds toFind, or null. It does not
     * stop at a match: every subtree is scanned, and a later match overwrites an earlier one.
     * Passing the root as toFind yields null, since the root is nobody's child.
     */
    private ReDashTree.TreeNode findParentRec(ReDashTree.TreeNode findRoot, ReDashTree.TreeNode toFind) {
        ListIterator iter = findRoot.m_children.listIterator(0);
        ReDashTree.TreeNode current = null;
        ReDashTree.TreeNode result = null;
        while (iter.hasNext()) {
            current = (ReDashTree.TreeNode)iter.next();
            if (current != null) {
                if (toFind == current) {
                    result = findRoot;
                } else {
                    ReDashTree.TreeNode search = findParentRec(current, toFind);
                    if (search != null) result = search;
                }
            }
        }
        return result;
    }
    
    /**
     * As a non-static inner class, each node holds a hidden reference to its tree, so serializing
     * a node also writes the enclosing tree.
     */
    public class TreeNode implements Serializable {
    	private String m_title = null;
        private String m_desc = null;
        public LinkedList m_children;
        private Color m_color;
        private Color m_textColor;
        /**
         * Width and height start at zero and are only stored and returned here; nothing in this
         * class computes them.
         */
        private int m_width;
        private int m_height;
        
        public TreeNode() {
            m_title = "";
            m_desc = "";
            m_children = new LinkedList();
            m_color = Color.BLACK;
            m_textColor = Color.BLACK;
        }	       
        
        public Color getColor() {
            return m_color;
        }	        
        public void setColor(Color color) {
            m_color = color;
        }	        
        public Color getTextColor() {
            return m_textColor;
        }	        
        public void setTextColor(Color color) {
            m_textColor = color;
        }	        
        public String getTitle() {
            return m_title;
        }	        
        public void setTitle(String title) {
            m_title = title;
        }	        
        public String getDesc() {
            return m_desc;
        }	        
        public void setDesc(String desc) {
            m_desc = desc;
        }	        
        public void removeChildren() {
            // does nothing; the children go away together with their removed parent
        }	        
        public void removeChild(ReDashTree.TreeNode node) {
            m_children.remove(node);
        }	        
        public int getHeight() {
            return m_height;
        }	        
        public int getWidth() {
            return m_width;
        }	        
        public void setHeight(int height) {
            m_height = height;
        }	        
        public void setWidth(int width) {
            m_width = width;
        }
    }
}
