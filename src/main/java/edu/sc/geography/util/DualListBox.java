/*
 * A Swing panel laid out in three columns: the source list, a column of two buttons, and the
 * destination list. Each button passes its own list and both models to move(), so the only state
 * is the two models and the sorted flag. The caller fills the source with addSourceElements() and
 * reads the result with getSelectedElements().
 */
package edu.sc.geography.util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Two lists side by side: the source choices and the chosen (destination) ones, with buttons that
 * move the selected items between them. With sorted true both lists are kept in alphabetical
 * order, otherwise items are appended in the order they arrive.
 */
public class DualListBox extends JPanel {

	private boolean sorted;
	private DefaultListModel<Object> sourceModel = new DefaultListModel<Object>();
	private DefaultListModel<Object> destModel = new DefaultListModel<Object>();
	private JList<Object> sourceList = new JList<Object>(sourceModel);
	private JList<Object> destList = new JList<Object>(destModel);
	private JLabel sourceLabel = new JLabel("Available choices");
	private JLabel destLabel = new JLabel("Your choices");

	public DualListBox(boolean sorted) {
		this.sorted = sorted;
		// One row of three equal-width cells with a 5-pixel gap, so the button column gets as much
		// width as each list.
		setLayout(new GridLayout(1, 3, 5, 0));

		JPanel left = new JPanel(new BorderLayout());
		left.add(sourceLabel, BorderLayout.NORTH);
		left.add(new JScrollPane(sourceList), BorderLayout.CENTER);

		JButton addButton = new JButton("Add >>");
		addButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				move(sourceList, sourceModel, destModel);
			}
		});
		JButton removeButton = new JButton("<< Remove");
		removeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				move(destList, destModel, sourceModel);
			}
		});
		JPanel buttons = new JPanel();
		buttons.setLayout(new BoxLayout(buttons, BoxLayout.Y_AXIS));
		buttons.add(addButton);
		buttons.add(removeButton);
		// A GridBagLayout holding one child with default constraints centres the buttons in the
		// middle cell rather than stretching them to its full height.
		JPanel middle = new JPanel(new GridBagLayout());
		middle.add(buttons);

		JPanel right = new JPanel(new BorderLayout());
		right.add(destLabel, BorderLayout.NORTH);
		right.add(new JScrollPane(destList), BorderLayout.CENTER);

		add(left);
		add(middle);
		add(right);
	}

	private void move(JList<Object> fromList, DefaultListModel<Object> from, DefaultListModel<Object> to) {
		// Selected items come back in list index order and are appended to the target in that
		// order, which is the order that stays when sorted is false.
		List<Object> selected = fromList.getSelectedValuesList();
		for (Object o : selected) {
			// removeElement drops only the first element equal to o, so one entry leaves the
			// source for each selected item.
			from.removeElement(o);
			to.addElement(o);
		}
		// Only the receiving list is re-sorted; the giving list only loses items, so a sorted list
		// stays sorted.
		if (sorted)
			sort(to);
	}

	private void sort(DefaultListModel<Object> model) {
		// Items are copied out, sorted by their toString() with String.compareTo, and put back;
		// this is case-sensitive, so "b", "A", "a" becomes "A", "a", "b".
		ArrayList<Object> items = Collections.list(model.elements());
		Collections.sort(items, new Comparator<Object>() {
			public int compare(Object a, Object b) {
				return a.toString().compareTo(b.toString());
			}
		});
		model.clear();
		for (Object o : items)
			model.addElement(o);
	}

	public void addSourceElements(Object[] elements) {
		for (int i = 0; i < elements.length; i++)
			sourceModel.addElement(elements[i]);
		// The whole source list is re-sorted, so items added earlier are merged into order with
		// the new ones.
		if (sorted)
			sort(sourceModel);
	}

	/** the items in the destination list, in its order */
	public Object[] getSelectedElements() {
		return destModel.toArray();
	}

	public void setSourceChoicesTitle(String title) {
		sourceLabel.setText(title);
	}

	public void setDestinationChoicesTitle(String title) {
		destLabel.setText(title);
	}

	public void setListBackground(Color c) {
		sourceList.setBackground(c);
		destList.setBackground(c);
	}

	public void setListForeground(Color c) {
		sourceList.setForeground(c);
		destList.setForeground(c);
	}
}
