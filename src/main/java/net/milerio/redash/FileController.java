/*
 * Saves and loads the document tree with Java object serialization, and can reset it to a fresh
 * tree, keeping the view's changed flag and the current file in step. save(File) records its
 * target so later save() calls reuse it. open reads through a stream that accepts only the tree's
 * own classes and a few library types. newTree clears the file, so the next save needs a target
 * again.
 */
package net.milerio.redash;

import java.awt.Color;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.LinkedList;
import java.util.Properties;

public class FileController {
    private ReDashDoc m_doc;
    private ReDash m_view;
    private Properties m_properties;
    /**
     * Null until a save(File) or open succeeds, and set back to null by newTree.
     */
    private File m_file = null;

    public FileController(ReDashDoc doc, ReDash view, Properties properties) {
        m_doc = doc;
        m_view = view;
        m_properties = properties;
    }

    public void save(File file) throws FileNotFoundException, IOException {
        try (FileOutputStream fileStream = new FileOutputStream(file);
             ObjectOutputStream objStream = new ObjectOutputStream(fileStream)) {
            m_doc.serialize(objStream);
        }
        // The flag is cleared and the file remembered only after serialization completes, because
        // any exception from the try block skips these lines.
        m_view.setChanged(false);
        m_file = file;
    }

    public void save() throws FileNotFoundException, IOException {
        try (FileOutputStream fileStream = new FileOutputStream(m_file);
             ObjectOutputStream objStream = new ObjectOutputStream(fileStream)) {
            m_doc.serialize(objStream);
        }
        m_view.setChanged(false);
    }

    public boolean changed() {
        return m_view.getChanged();
    }
    public void open(File file) throws FileNotFoundException, IOException, ClassNotFoundException {
        try (FileInputStream fileStream = new FileInputStream(file)) {
            // Every class named in the stream passes through resolveClass, so any type outside
            // isDocumentClass aborts the read with InvalidClassException before that class is
            // loaded.
            ObjectInputStream objStream = new ObjectInputStream(fileStream) {
                protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    if (!isDocumentClass(desc.getName())) {
                        throw new InvalidClassException(desc.getName(), "unexpected class in document");
                    }
                    return super.resolveClass(desc);
                }
            };
            m_view.setSelected(null);
            m_doc.deserialize(objStream);
        }
        m_file = file;
        m_view.setSelected(null);
        // An opened tree is flagged as changed, unlike newTree, which clears the flag.
        m_view.setChanged(true);
    }

    public void newTree() {
        // Each tree_basecolor property must parse as an int or NumberFormatException is thrown,
        // and Color then requires each value to lie in 0 to 255.
        int basecolR = Integer.parseInt(m_properties.getProperty("tree_basecolor_r"));
        int basecolG = Integer.parseInt(m_properties.getProperty("tree_basecolor_g"));
        int basecolB = Integer.parseInt(m_properties.getProperty("tree_basecolor_b"));
        String title = m_properties.getProperty("node_inittitle");
        String desc = m_properties.getProperty("node_initdesc");
        Color baseColor = new Color(basecolR, basecolG, basecolB);
        m_doc.getRoot().setColor(baseColor);
        m_doc.getRoot().setTextColor(baseColor);
        m_view.setSelected(null);

        m_doc.newTree(baseColor, baseColor, title, desc);
        m_view.setChanged(false);
        m_file = null;
    }

    public File getFile() {
        return m_file;
    }

    private static boolean isDocumentClass(String name) {
        // Exact-name allowlist: the tree, its inner node class, LinkedList for the child lists,
        // Color, and "[F", the JVM name of float[].
        return name.equals(ReDashTree.class.getName())
            || name.equals(ReDashTree.TreeNode.class.getName())
            || name.equals(LinkedList.class.getName())
            || name.equals(Color.class.getName())
            || name.equals("[F");
    }

}
