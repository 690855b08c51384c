package net.milerio.redash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InvalidClassException;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.management.UnixOperatingSystemMXBean;

public class FileControllerTest {
    @Rule
    public TemporaryFolder m_folder = new TemporaryFolder();
    private Properties m_properties;
    private ReDash m_view;
    private FileController m_files;
    private File m_file;

    @Before
    public void start() throws Exception {
        m_properties = ReDash.loadProperties();
        m_view = new ReDash(m_properties);
        m_files = m_view.m_fileController;
        // An empty file in a folder that is deleted after each test.
        m_file = m_folder.newFile("t.redash");
    }

    @After
    public void close() {
        m_view.dispose();
    }

    private ReDashTree.TreeNode root() {
        return m_view.m_doc.getRoot();
    }

    private ReDashTree.TreeNode child(ReDashTree.TreeNode node, int index) {
        return (ReDashTree.TreeNode)node.m_children.get(index);
    }

    @Test
    public void savedTreeOpensWithSameStructure() throws Exception {
        m_view.m_doc.addTo(m_view.m_doc.addTo(root(), "a", "first"), "b", "second");
        // Set so the test can check that saving clears the flag.
        m_view.setChanged(true);
        m_files.save(m_file);
        assertFalse(m_view.getChanged());
        // Replaces the tree first, so the assertions can only pass on what was read back.
        m_files.newTree();
        m_files.open(m_file);
        assertEquals(m_properties.getProperty("node_inittitle"), root().getTitle());
        assertEquals("first", child(root(), 0).getDesc());
        assertEquals("b", child(child(root(), 0), 0).getTitle());
        assertEquals(1, root().m_children.size());
    }

    @Test
    public void saveAfterOpenWritesToOpenedFile() throws Exception {
        m_files.save(m_file);
        // After saving elsewhere, open must make m_file the target of the plain save.
        m_files.save(m_folder.newFile("other.redash"));
        m_files.open(m_file);
        m_view.m_doc.addTo(root(), "added", "");
        m_files.save();
        m_files.newTree();
        m_files.open(m_file);
        assertEquals("added", child(root(), 0).getTitle());
    }

    @Test
    public void openOfAnotherClassIsRefusedAndTreeStays() throws Exception {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(m_file))) {
            // A valid serialized stream of a class that is not a tree.
            out.writeObject(new ArrayList<String>());
        }
        ReDashTree.TreeNode root = root();
        assertThrows(InvalidClassException.class, () -> m_files.open(m_file));
        // The failed open must keep the very same root object.
        assertSame(root, root());
    }

    @Test
    public void newTreeGivesLoneRootAndForgetsFile() throws Exception {
        m_view.m_doc.addTo(root(), "a", "");
        m_files.save(m_file);
        m_view.setChanged(true);
        m_files.newTree();
        assertEquals(m_properties.getProperty("node_inittitle"), root().getTitle());
        assertEquals(0, root().m_children.size());
        assertFalse(m_view.getChanged());
        assertNull(m_files.getFile());
    }

    @Test
    public void saveAndOpenLeaveNoFileOpen() throws Exception {
        // This cast only works on Unix-like JVMs.
        UnixOperatingSystemMXBean system = (UnixOperatingSystemMXBean)ManagementFactory.getOperatingSystemMXBean();
        File text = m_folder.newFile("t.txt");
        Files.writeString(text.toPath(), "not a tree");
        // Counted after the text file is written, so only the saves and opens below can change it.
        long open = system.getOpenFileDescriptorCount();
        m_files.save(m_file);
        m_files.save();
        m_files.open(m_file);
        // The stream header check fails on plain text.
        assertThrows(StreamCorruptedException.class, () -> m_files.open(text));
        assertEquals(open, system.getOpenFileDescriptorCount());
    }
}
