package edu.sc.geography.dimension;

import edu.sc.geography.data.DataSetByInstances;
import edu.sc.geography.dimension.hypertree.SubspaceChooserEvent;
import edu.sc.geography.dimension.hypertree.SubspaceChooserListener;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * Panel to choose the variables (the subspace) of a data set to analyse: the user picks them in
 * the list and presses "Select"; listeners then hear subspaceSelected and read
 * getSelectedVariableIdx. Giving new data rebuilds the list and tells subspaceConstructed.
 */
public class DataPreprocessing extends JPanel {

	private static final long serialVersionUID = 1L;

	private JList varList = new JList();
	private int[] selected = null;

	public DataPreprocessing() {
		super(new BorderLayout());
		setBorder(BorderFactory.createTitledBorder("Variables"));
		varList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		add(new JScrollPane(varList), BorderLayout.CENTER);
		JButton select = new JButton("Select");
		select.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				subspaceChanged(varList.getSelectedIndices());
			}
		});
		add(select, BorderLayout.SOUTH);
	}

	/** lists the attributes of data; nothing is selected afterwards */
	public void setData(DataSetByInstances data) {
		varList.setListData(data.getAttNames());
		selected = null;
		SubspaceChooserEvent e = new SubspaceChooserEvent(this);
		for (SubspaceChooserListener l : listenerList.getListeners(SubspaceChooserListener.class))
			l.subspaceConstructed(e);
	}

	/**
	 * Chooses the variables with these indices and tells the listeners. An index may repeat:
	 * {v, v} stands for variable v alone.
	 */
	public void subspaceChanged(int[] idx) {
		selected = idx.clone();
		varList.setSelectedIndices(idx);
		SubspaceChooserEvent e = new SubspaceChooserEvent(this);
		for (SubspaceChooserListener l : listenerList.getListeners(SubspaceChooserListener.class))
			l.subspaceSelected(e);
	}

	/** indices of the chosen variables, or null before any choice */
	public int[] getSelectedVariableIdx() {
		return selected;
	}

	public void addSubspaceChooserListener(SubspaceChooserListener l) {
		listenerList.add(SubspaceChooserListener.class, l);
	}
}
