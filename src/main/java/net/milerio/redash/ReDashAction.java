/*
 * Base for menu and toolbar commands: reads the label, tooltip and icon path from properties keyed
 * by the action word, and gives subclasses the shared document, view and properties.
 */
package net.milerio.redash;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.Properties;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;

public abstract class ReDashAction
extends AbstractAction
implements ActionListener {
	protected String m_action;
	protected ReDashDoc m_doc;
	protected ReDash m_view;
	protected Properties m_properties;
	protected boolean m_changedSinceSaved;

	public ReDashAction(String action, ReDashDoc doc, ReDash view, Properties properties, Integer mnemonic) {
		m_doc = doc;
		m_view = view;
		m_action = action;
		m_properties = properties;
		m_changedSinceSaved = false;
		// Keys are built as menu_<action>_name, _description and _icon, so the "add" action reads
		// menu_add_name, menu_add_description and menu_add_icon.
		putValue(Action.NAME, m_properties.getProperty("menu_" + m_action + "_name"));
		putValue(Action.SHORT_DESCRIPTION, m_properties.getProperty("menu_" + m_action + "_description"));
		URL iconUrl = getClass().getResource(m_properties.getProperty("menu_" + m_action + "_icon"));
		putValue(SMALL_ICON, new ImageIcon(iconUrl));
		putValue(Action.MNEMONIC_KEY, mnemonic);
	}

	public abstract void actionPerformed(ActionEvent e);
}
