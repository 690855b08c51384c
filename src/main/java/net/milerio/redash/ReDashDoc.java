/*
 * Wraps a ReDashTree as the editable document and informs one optional listener of edits. Tree
 * creation, removal and insertion go through here so notifyListeners fires, while serialize and
 * deserialize write or replace the whole tree object.
 */
package net.milerio.redash;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class ReDashDoc  {
	private ReDashTree tree;

	/**
	 * Only one listener is kept; setChangeListener replaces any earlier one, and null means no
	 * notification.
	 */
	private ActionListener m_changeListener = null;

	public ReDashTree.TreeNode getRoot() {
		return tree.getRoot();
	}

	public ReDashTree.TreeNode findNodeParent(ReDashTree.TreeNode node) {
		return tree.findNodeParent(node);
	}
	
	public void newTree(Color color, Color textColor, String title, String desc) {
		tree = new ReDashTree();
		// The node must come from tree.newTreeNode() because TreeNode is an inner class bound to
		// an instance of its enclosing tree.
		ReDashTree.TreeNode node = tree.newTreeNode();
		node.setColor(color);
		node.setTextColor(textColor);
		node.setTitle(title);
		node.setDesc(desc);
		
		tree.setRoot(node);
		notifyListeners();
	}
	
	public void removeNode(ReDashTree.TreeNode node) {
		tree.removeNode(node);
		notifyListeners();
	}
	public ReDashTree.TreeNode addTo(ReDashTree.TreeNode parent, String t, String d) {
		notifyListeners();
		return tree.addTo(parent, t, d);
	}

	public ReDashTree.TreeNode addTo(ReDashTree.TreeNode parent, ReDashTree.TreeNode child, int index) {
		notifyListeners();
		// LinkedList.add throws IndexOutOfBoundsException unless index lies between 0 and the
		// current child count inclusive.
		parent.m_children.add(index, child);
		return child;
	}
	
	public ReDashDoc(Color color, Color textColor, String title, String desc) {
		newTree(color, textColor, title, desc);
	}
	public void setChangeListener(ActionListener listener) {
		m_changeListener = listener;
	}

	public void notifyListeners() {
		if (m_changeListener != null) {
			m_changeListener.actionPerformed(new ActionEvent(this, 0, ""));
		}
	}
	
	void serialize(ObjectOutputStream objStream) throws IOException {
		objStream.writeObject(tree);
	}
	
	void deserialize(ObjectInputStream objStream) throws IOException, ClassNotFoundException {
		// The field changes only if readObject returns, so a failed read keeps the old tree.
		tree = (ReDashTree)objStream.readObject();
	}
}
