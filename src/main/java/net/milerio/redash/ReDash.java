/*
 * Builds the main Swing window of a tree editor from a properties resource, which supplies the
 * base colour, the initial node text and every menu and dialog label. The constructor creates the
 * document and its file controller, then wires the File menu to the frame's file commands and
 * shares one add action and one remove action between the Edit menu and the toolbar. Document
 * changes and the Open command call redraw, and the inner panel then lays out the whole tree again
 * before sizing or painting it. The frame holds the selection: the panel sets it on a mouse click
 * and paints the selected box highlighted. Closing the window, New and Open each go through
 * dropChanges first.
 */
package net.milerio.redash;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

public class ReDash extends JFrame {
    /**
     * Spacing in pixels used all through the layout: the outer margin, the padding inside each
     * box, the gap between siblings, and half of the 2 * GAP space between a node and its
     * children.
     */
    static final int GAP = 10;

    final ReDashDoc m_doc;
    final FileController m_fileController;
    final TreePanel m_treePanel = new TreePanel();
    private Properties m_properties;
    private JTextField m_status = new JTextField();
    private JFileChooser m_chooser = new JFileChooser();
    private ReDashTree.TreeNode m_selected = null;
    private boolean m_changed = false;

    public ReDash(Properties properties) {
        super("ReDash");
        m_properties = properties;
        // The three keys must be present and hold integers from 0 to 255. A missing key makes
        // parseInt throw NumberFormatException, and a value out of range makes the Color
        // constructor throw IllegalArgumentException, so the frame is never built.
        int basecolR = Integer.parseInt(m_properties.getProperty("tree_basecolor_r"));
        int basecolG = Integer.parseInt(m_properties.getProperty("tree_basecolor_g"));
        int basecolB = Integer.parseInt(m_properties.getProperty("tree_basecolor_b"));
        Color baseColor = new Color(basecolR, basecolG, basecolB);
        m_doc = new ReDashDoc(baseColor, baseColor, m_properties.getProperty("node_inittitle"), m_properties.getProperty("node_initdesc"));
        m_fileController = new FileController(m_doc, this, m_properties);
        // Each document change lays the panel out again, so its preferred size and the scroll
        // extent follow the tree.
        m_doc.setChangeListener(e -> redraw());
        // Each action is a single object added to both the Edit menu and the toolbar, so the two
        // entries share it.
        ReDashAction addAction = new AddAction(m_doc, this, m_properties, KeyEvent.VK_A);
        ReDashAction removeAction = new RemoveAction(m_doc, this, m_properties, KeyEvent.VK_R);

        JMenu fileMenu = new JMenu(m_properties.getProperty("menu_file_name"));
        fileMenu.add(menuItem("new", e -> newTree()));
        fileMenu.add(menuItem("open", e -> open()));
        // Save asks for a file only while the controller has none yet. Save As always asks.
        fileMenu.add(menuItem("save", e -> save(m_fileController.getFile() == null)));
        fileMenu.add(menuItem("saveas", e -> save(true)));
        JMenu editMenu = new JMenu(m_properties.getProperty("menu_edit_name"));
        editMenu.add(addAction);
        editMenu.add(removeAction);
        JMenuBar menuBar = new JMenuBar();
        menuBar.add(fileMenu);
        menuBar.add(editMenu);
        setJMenuBar(menuBar);
        JToolBar toolBar = new JToolBar();
        toolBar.add(addAction);
        toolBar.add(removeAction);
        m_status.setEditable(false);
        add(toolBar, BorderLayout.NORTH);
        add(new JScrollPane(m_treePanel), BorderLayout.CENTER);
        add(m_status, BorderLayout.SOUTH);
        // The frame ignores the close request itself so that the listener below can ask about
        // unsaved changes first. Answering No keeps the window open.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                // System.exit ends the whole JVM, not just this frame.
                if (dropChanges()) System.exit(0);
            }
        });
        setSize(800, 600);
    }

    static Properties loadProperties() throws IOException {
        Properties properties = new Properties();
        // The name resolves against the package of ReDash. If the resource is absent,
        // getResourceAsStream returns null and load throws NullPointerException.
        try (InputStream in = ReDash.class.getResourceAsStream("redash.properties")) {
            properties.load(in);
        }
        return properties;
    }

    public static void main(String[] args) throws IOException {
        Properties properties = loadProperties();
        // The frame is built on the event dispatch thread, as Swing requires. An IOException while
        // loading the properties ends main before any window appears.
        SwingUtilities.invokeLater(() -> new ReDash(properties).setVisible(true));
    }

    public void setStatus(String status) {
        m_status.setText(status);
    }

    public ReDashTree.TreeNode getSelected() {
        return m_selected;
    }

    public void setSelected(ReDashTree.TreeNode node) {
        m_selected = node;
        // A repaint is enough here, because selection changes only a fill colour and never the
        // layout.
        m_treePanel.repaint();
    }

    public boolean getChanged() {
        return m_changed;
    }

    /**
     * The flag is only stored here. dropChanges asks the file controller for changes instead.
     */
    public void setChanged(boolean changed) {
        m_changed = changed;
    }

    private JMenuItem menuItem(String name, ActionListener listener) {
        // For example, the name "open" reads the key "menu_open_name".
        JMenuItem item = new JMenuItem(m_properties.getProperty("menu_" + name + "_name"));
        item.addActionListener(listener);
        return item;
    }

    // true when there are no unsaved changes or the user agrees to drop them
    private boolean dropChanges() {
        // The dialog appears only when the controller reports changes. Otherwise the short-circuit
        // returns true at once.
        return !m_fileController.changed()
            || JOptionPane.showConfirmDialog(this, m_properties.getProperty("dialog_dropchanges"), getTitle(), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
    }

    private void newTree() {
        if (dropChanges()) m_fileController.newTree();
    }

    private void open() {
        // The file chooser opens only after the drop is accepted. Cancelling either step leaves
        // the document alone.
        if (dropChanges() && m_chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            // Clears any earlier message, so the status afterwards shows only the result of this
            // attempt.
            setStatus("");
            try {
                m_fileController.open(m_chooser.getSelectedFile());
            } catch (IOException | ClassNotFoundException e) {
                setStatus(e.getMessage());
            }
            // Runs after a failure too, so the panel always shows what the document now holds.
            redraw();
        }
    }

    /**
     * With chooseFile false, saves to the controller's current file. With true, asks for a target
     * and does nothing if the dialog is cancelled.
     */
    private void save(boolean chooseFile) {
        setStatus("");
        try {
            if (!chooseFile) {
                m_fileController.save();
            } else if (m_chooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
                m_fileController.save(m_chooser.getSelectedFile());
            }
        } catch (IOException e) {
            setStatus(e.getMessage());
        }
    }

    private void redraw() {
        // revalidate makes the enclosing scroll pane ask getPreferredSize again, which lays the
        // tree out anew. repaint then draws the result.
        m_treePanel.revalidate();
        m_treePanel.repaint();
    }

    // draws the doc's tree, each node under its parent; laid out anew on every use, as the doc
    // tells its listener of a new node before the node is in the tree
    class TreePanel extends JPanel {
        /**
         * A node is put only after its whole subtree, so iteration visits children before their
         * parent. The map is cleared and refilled on each layoutTree call, so its contents hold
         * only until the next one.
         */
        private Map<ReDashTree.TreeNode, Rectangle> m_bounds = new LinkedHashMap<>();

        TreePanel() {
            setBackground(Color.WHITE);
            addMouseListener(new MouseAdapter() {
                public void mouseClicked(MouseEvent e) {
                    ReDashTree.TreeNode hit = null;
                    for (Map.Entry<ReDashTree.TreeNode, Rectangle> entry : layoutTree().entrySet()) {
                        // The loop does not stop at the first hit. A click outside every box
                        // leaves hit null, which clears the selection.
                        if (entry.getValue().contains(e.getPoint())) hit = entry.getKey();
                    }
                    setSelected(hit);
                }
            });
        }

        private Map<ReDashTree.TreeNode, Rectangle> layoutTree() {
            m_bounds.clear();
            layout(getFontMetrics(getFont()), m_doc.getRoot(), GAP, GAP);
            return m_bounds;
        }

        // places the subtree of node with its left edge at x and its top at y; returns its width
        private int layout(FontMetrics metrics, ReDashTree.TreeNode node, int x, int y) {
            // The box is as wide as the wider of title and description, plus GAP on each side, and
            // tall enough for two text lines plus GAP.
            node.setWidth(Math.max(metrics.stringWidth(node.getTitle()), metrics.stringWidth(node.getDesc())) + 2 * GAP);
            node.setHeight(2 * metrics.getHeight() + GAP);
            int childX = x;
            for (Object child : node.m_children) {
                // Each child subtree starts at the running x and sits 2 * GAP below this node's
                // bottom. For example, from x = 10, subtrees 60 and 40 wide start at 10 and then
                // 80, and childX ends at 130.
                childX += layout(metrics, (ReDashTree.TreeNode)child, childX, y + node.getHeight() + 2 * GAP) + GAP;
            }
            // With no children, childX - x - GAP is -GAP, so the node's own width wins. A node 80
            // wide over children spanning 130 - 10 - 10 = 110 gets width 110, and its box x is 10
            // + (110 - 80) / 2 = 25, which centres it.
            int width = Math.max(node.getWidth(), childX - x - GAP);
            m_bounds.put(node, new Rectangle(x + (width - node.getWidth()) / 2, y, node.getWidth(), node.getHeight()));
            return width;
        }

        public Dimension getPreferredSize() {
            Rectangle extent = new Rectangle();
            // The empty Rectangle starts at the origin, so the union reaches from (0, 0) to the
            // farthest box. Adding GAP mirrors the left and top margin on the right and bottom.
            for (Rectangle bounds : layoutTree().values()) extent.add(bounds);
            return new Dimension(extent.width + GAP, extent.height + GAP);
        }

        protected void paintComponent(Graphics g) {
            super.paintComponent(g);
            FontMetrics metrics = g.getFontMetrics();
            for (Map.Entry<ReDashTree.TreeNode, Rectangle> entry : layoutTree().entrySet()) {
                ReDashTree.TreeNode node = entry.getKey();
                Rectangle box = entry.getValue();
                g.setColor(Color.GRAY);
                for (Object child : node.m_children) {
                    // The layout is already complete, so every child's box is in m_bounds. The
                    // line joins the bottom centre of the parent to the top centre of the child.
                    Rectangle childBox = m_bounds.get(child);
                    g.drawLine((int)box.getCenterX(), box.y + box.height, (int)childBox.getCenterX(), childBox.y);
                }
                g.setColor(node == m_selected ? new Color(255, 240, 160) : Color.WHITE);
                g.fillRect(box.x, box.y, box.width, box.height);
                g.setColor(node.getColor());
                g.drawRect(box.x, box.y, box.width, box.height);
                g.setColor(node.getTextColor());
                // The first baseline is GAP / 2 below the box top plus the ascent. The description
                // sits one line height lower.
                g.drawString(node.getTitle(), box.x + GAP, box.y + GAP / 2 + metrics.getAscent());
                g.drawString(node.getDesc(), box.x + GAP, box.y + GAP / 2 + metrics.getHeight() + metrics.getAscent());
            }
        }
    }
}
