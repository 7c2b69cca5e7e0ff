/*
 * Provides a side control panel for a trajectory regionalization map and places both in one
 * window. setRegionlizationResult or loadNewRegResults builds the TrajectoryMap from the flow
 * matrix, trajectory data, unit-to-region assignments and unit shapes. The panel's checkboxes,
 * text field and buttons then forward settings straight to that map. A modal threshold dialog and
 * a modularity dialog pass plot values to the map, and plotChanged turns a plot threshold into a
 * map level. A copy-on-write listener list reports selections of region items.
 */
package edu.sc.geography.trajectorymapping;

import edu.psu.geovista.ui.event.SelectionEvent;
import edu.psu.geovista.ui.event.SelectionListener;
import edu.sc.geography.data.ReadCSVFile;
import edu.sc.geography.dimension.HistogramControl;
import edu.sc.geography.plot.Plot;
import edu.sc.geography.plot.PlotEvent;
import edu.sc.geography.plot.PlotListener;
import edu.sc.geography.regionalization.si.ExpectationSI;
import edu.sc.geography.regionalization.si.MeasureSI;
import edu.sc.geography.util.MyFileFilter;
import edu.sc.geography.util.SystemOutput;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

public class TrajRegionExplorer extends JPanel implements PlotListener {
	private static final long serialVersionUID = 7625554330461671626L;

	private DefaultListModel valueListModel = new DefaultListModel();

	private JList regionList = new JList(valueListModel);

	private JScrollPane valueScrollPane = new JScrollPane(regionList);

	private JScrollPane messagePane = new JScrollPane(
			SystemOutput.messageBoard);

	private JPanel buttonPanel;

	private JTextField flowThresholdTextField;

	private JButton newRegButton;

	private JButton increaseKButton;

	private JButton decreaseKButton;

	private JButton setExFlowThresholdButton;

	private JButton setExThreshPlotButton;

	private JButton setIntFlowThresholdButton;

	private JButton setIntThreshPlotButton;
	
	private JComboBox regionSelection;

	private JDialog modularityPlotDialog;

	private JDialog thresholdPlotDialog;

	private TrajectoryMap regFlowMap;

	private HistogramControl histogram;

	private Plot plot;

	private Plot modPlot;

	private boolean applyNorm = true;

	/**
	 * Indexes into attrStrings built in the constructor, so 1 selects "Gross Flow".
	 */
	private int selAttrId = 1; // Init. Selected Attribute Id; default = Gross Flow

	private int[][] regionItems; // selected items in each region

	/**
	 * Row i holds the region ids for unit i, one column per loaded regionalization set.
	 */
	private int[][] regionalization; // assignment results of item to region

	private float[][] flowMatrix; // Input Flow Matrix

	private float[][] attrArrays; // Attributes associated to units

	private Shape[] unitShapes; // Unit Polygons

	private float[][] regMetadata; // Metadata Information of Regions

	private float[][] trjData;
	
	/**
	 * Every handler here dereferences regFlowMap, which is assigned only in
	 * setRegionlizationResult and loadNewRegResults, so one of those must run before the controls
	 * are used. fView is a field initializer and is already built when the dialogs below take it
	 * as their owner.
	 */
	public TrajRegionExplorer() {
		JCheckBox unitBoundaryCheckBox = new JCheckBox("Unit Boundary", false);
		unitBoundaryCheckBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				boolean b = ((JCheckBox) e.getSource()).isSelected();
				regFlowMap.setUnitBoundaryVisibibility(b);

			}
		});
		
		JCheckBox regBoundaryCheckBox = new JCheckBox("Region Boundary", true);
		regBoundaryCheckBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				boolean b = ((JCheckBox) e.getSource()).isSelected();
				regFlowMap.setRegionBoundaryVisibibility(b);

			}
		});
		
		JCheckBox unitDensityCheckBox = new JCheckBox("Unit Density", true);
		unitDensityCheckBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				boolean b = ((JCheckBox) e.getSource()).isSelected();
				regFlowMap.setUnitDensityVisibibility(b);

			}
		});
		
		JCheckBox regDensityCheckBox = new JCheckBox("Region Density", true);
		regDensityCheckBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				boolean b = ((JCheckBox) e.getSource()).isSelected();
				regFlowMap.setRegDensityVisibibility(b);

			}
		});

		this.increaseKButton = new JButton("Increase regions");
		increaseKButton.setForeground(new Color(0, 104, 55));
		increaseKButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// "Increase regions" moves the map to a lower level and "Decrease regions" to a
				// higher one.
				regFlowMap.lowerLevel();
			}
		});

		this.decreaseKButton = new JButton("Decrease regions");
		decreaseKButton.setForeground(new Color(0, 104, 55));
		decreaseKButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				regFlowMap.higherLevel();
			}
		});

		setIntFlowThresholdButton = new JButton("set internal flow threshold");
		setIntFlowThresholdButton.setForeground(new Color(0, 104, 55));

		modularityPlotDialog = new JDialog(fView,
				"Set Modularity  /  # of Regions", true);
		modularityPlotDialog.getContentPane().setLayout(new BorderLayout());
		modularityPlotDialog.setSize(500, 300);

		setIntFlowThresholdButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The plot's x value is the map level plus one; plotChanged subtracts one again,
				// so current level 3 shows as 4 and choosing 4 restores level 3.
				modPlot.setThreshold(regFlowMap.getCurrentLevel() + 1);
				modPlot.setInitialYandXFromThreshold(regFlowMap
						.getCurrentLevel() + 1);

				modularityPlotDialog.validate();
				modularityPlotDialog.setVisible(true);
			}
		});

		setExThreshPlotButton = new JButton("set external flow threshold");
		setExThreshPlotButton.setForeground(new Color(0, 104, 55));

		setExThreshPlotButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				// Applies the plot's threshold to the map, closes the dialog and copies the value
				// back into the text field so both show the same number.
				regFlowMap.setFlowFilterThreshold(plot.getThreshold());
				thresholdPlotDialog.setVisible(false);
				flowThresholdTextField.setText(Float.toString(plot
						.getThreshold()));

			}
		});

		setExFlowThresholdButton = new JButton("set external flow threshold");
		setExFlowThresholdButton.setForeground(new Color(0, 104, 55));

		thresholdPlotDialog = new JDialog(fView, "Set Threshold", true);
		thresholdPlotDialog.getContentPane().setLayout(new BorderLayout());
		thresholdPlotDialog.getContentPane().add(setExThreshPlotButton,
				"South");
		thresholdPlotDialog.setSize(500, 300);

		setExFlowThresholdButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				String text = ((String) flowThresholdTextField.getText());
				// Text that is not a number makes Float.valueOf throw NumberFormatException before
				// the plot or dialog is touched.
				float x = Float.valueOf(text);

				plot.setThreshold(x);
				plot.setInitialYandXFromThreshold(x);

				thresholdPlotDialog.setVisible(true);
			}
		});

		String[] attrStrings = { "Population", "Gross Flow", "Net Flow",
				"Out-flow", "In-flow", "Link", "Out-link", "In-link" };
		JComboBox attrList = new JComboBox(attrStrings);
		attrList.setSelectedIndex(selAttrId);
		attrList.setForeground(new Color(123, 50, 148));
		attrList.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JComboBox cb = (JComboBox) e.getSource();
				int attrId = cb.getSelectedIndex();
				// Only stores the chosen attribute index; nothing else is redrawn here.
				changeDensity(attrId);
			}
		});

		newRegButton = new JButton("new regionalization");
		newRegButton.setForeground(new Color(0, 104, 55));
		newRegButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				loadNewRegResults();
			}
		});

		flowThresholdTextField = new JTextField("0");
		flowThresholdTextField.setForeground(new Color(129, 15, 124));
		flowThresholdTextField.setFont(new Font("Dialog", Font.BOLD, 12));
		flowThresholdTextField.setEditable(true);
		flowThresholdTextField.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				String text = ((String) flowThresholdTextField.getText());
				// Pressing Enter applies the typed value as the map's flow filter threshold;
				// non-numeric text throws NumberFormatException and the map keeps its old
				// threshold.
				float x = Float.valueOf(text);

				regFlowMap.setFlowFilterThreshold(x);

			}
		});
		

		JCheckBox flowsButton = new JCheckBox("Show Flows", true);
        flowsButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                boolean b = ((JCheckBox) e.getSource()).isSelected();
                regFlowMap.setFlowsVisibility(b);

            }
        });
        JCheckBox nodesButton = new JCheckBox("Show Nodes", true);
        nodesButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                boolean b = ((JCheckBox) e.getSource()).isSelected();
                regFlowMap.setNodesVisibility(b);

            }
        });

		histogram = new HistogramControl();

		// Ten rows for the ten components added below; the blank label leaves an empty row before
		// the regionalization button.
		buttonPanel = new JPanel(new GridLayout(10, 1));
		buttonPanel.add(unitBoundaryCheckBox);
		buttonPanel.add(regBoundaryCheckBox);
		buttonPanel.add(flowsButton);
		buttonPanel.add(nodesButton);

		buttonPanel.add(new JLabel("Flow Threshold: "));
		buttonPanel.add(flowThresholdTextField);
		buttonPanel.add(increaseKButton);
		buttonPanel.add(decreaseKButton);
		buttonPanel.add(new JLabel());
		buttonPanel.add(newRegButton);

	}

	/**
	 * Returns true only after a CSV file has been chosen, its row count matches flowMatrix.length
	 * and a new map has replaced the old one in fView. The first CSV column is skipped and the
	 * rest are parsed as integer region ids, so a file with 4 columns yields 3 sets per unit.
	 */
	private boolean loadNewRegResults() {
		JFileChooser chooser = new JFileChooser();
		MyFileFilter csvfilter = new MyFileFilter("csv",
				"comma separated file");
		chooser
				.setDialogTitle("Please choose the regionalization data (.csv)");
		chooser.setFileFilter(csvfilter);

		int returnVal = chooser.showOpenDialog(null);
		switch (returnVal) {
		case JFileChooser.APPROVE_OPTION:
			break;
		case JFileChooser.CANCEL_OPTION:
			return false;
		case JFileChooser.ERROR_OPTION:
			return false;
		}

		File fileReg = chooser.getSelectedFile();
		SystemOutput.println("Regionalization File: " + fileReg.getName());

		ReadCSVFile regCSV = new ReadCSVFile(fileReg, true);
		int locCnt = regCSV.rowCount;
		int setCnt = regCSV.colCount - 1;
		// Each CSV row must describe one row of flowMatrix; on mismatch the current map and
		// assignments are left as they were.
		if (locCnt != flowMatrix.length) {
			SystemOutput.println("Wrong regionalization file");
			return false;
		}

		regionalization = new int[locCnt][setCnt];
		for (int i = 0; i < locCnt; i++) {
			for (int j = 0; j < setCnt; j++) {
				// Integer.parseInt throws NumberFormatException on a non-integer cell, which stops
				// the load partway with regionalization already replaced.
				regionalization[i][j] = Integer.parseInt(regCSV.values[i][j + 1]);
			}
		}

		// The map is rebuilt from scratch with the expectation and measure saved by
		// setRegionlizationResult.
		regFlowMap = new TrajectoryMap(ex, ms);
		regFlowMap.setData(flowMatrix, trjData, regionalization, unitShapes);
		updateButtonPanel();

		// Clearing the content pane first prevents the old map from staying beside the new one in
		// the center region.
		fView.getContentPane().removeAll();
		fView.getContentPane().add(this, BorderLayout.WEST);
		fView.getContentPane().add(regFlowMap, BorderLayout.CENTER);
		fView.setVisible(true);
		fView.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
		return true;
	}

	private void changeDensity(int sel_colId) {
		selAttrId = sel_colId;
	}

	private void changeNormalization() {
		applyNorm = !applyNorm;

	}

	JFrame fView = new JFrame("Regionalization Results");

	private ExpectationSI ex;

	private MeasureSI ms;

	private transient Vector selectionListeners; // selection listeners

	/**
	 * Stores every input for later reloads, builds the map, refreshes the side panel and shows
	 * fView at 1200 by 700 with this panel on the west and the map in the center.
	 */
	public void setRegionlizationResult(float[][] flowMatrix,
			float[][] trjData, int[][] regionalization, Shape[] unitShapes, ExpectationSI ex, MeasureSI ms) {

		this.flowMatrix = flowMatrix;
		this.trjData = trjData;
		this.regionalization = regionalization;
		this.unitShapes = unitShapes;
		this.ex = ex;
		this.ms = ms;
		regFlowMap = new TrajectoryMap(ex, ms);
		regFlowMap.setData(flowMatrix, trjData, regionalization, unitShapes);

		// Must follow map creation because updateButtonPanel reads the map's current flow
		// threshold into the text field.
		updateButtonPanel();

		fView.getContentPane().setLayout(new BorderLayout());
		fView.getContentPane().add(regFlowMap, BorderLayout.CENTER);
		fView.getContentPane().add(this, BorderLayout.WEST);
		fView.setSize(1200, 700);
		fView.setLocation(100, 0);
		fView.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
		fView.setVisible(true);
	}

	/**
	 * Rebuilds this panel each time a map is created: a vertical stack of a spacer, the button
	 * grid, another spacer and the message pane. The threshold field is synced to the new map so
	 * it never shows a stale value.
	 */
	private void updateButtonPanel() {
		this.removeAll();

		this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		this.add(Box.createVerticalStrut(3));

		this.add(buttonPanel);

		this.add(Box.createVerticalStrut(3));

		messagePane.setPreferredSize(new Dimension(120, 500));

		flowThresholdTextField.setText(regFlowMap.getFlowThreshold() + "");
		this.add(messagePane);

		this.validate();

	}

	private void activeAttList_valueChanged() {
		int[] selectedRegions = regionList.getSelectedIndices();
		if (selectedRegions.length < 1) {
			return;
		}
	}

	/**
	 * Takes two passes, first summing the item counts of the selected regions and then copying
	 * them in order; regions 0 and 2 with 3 and 5 items give an array of 8. Selecting nothing
	 * shows a dialog and fires no event.
	 */
	private void regionSelected() {
		int[] selectedRegions = regionList.getSelectedIndices();
		if (selectedRegions.length < 1) {
			JOptionPane.showMessageDialog(this,
					"You need to select at least one regions!");
			return;
		}
		int selectionSize = 0;
		for (int r = 0; r < selectedRegions.length; r++) {
			selectionSize += regionItems[selectedRegions[r]].length;
		}

		int[] selected = new int[selectionSize];
		int id = 0;
		for (int r = 0; r < selectedRegions.length; r++) {
			for (int i = 0; i < regionItems[selectedRegions[r]].length; i++) {
				selected[id++] = regionItems[selectedRegions[r]][i];
			}
		}

		fireSelectionChanged(new SelectionEvent(this, selected, null, null));
	}

	/**
	 * Listeners are kept in a vector that is replaced by a modified copy on every change, and a
	 * listener already present is not added twice.
	 */
	public synchronized void addSelectionListener(SelectionListener l) {
		Vector v = selectionListeners == null ? new Vector(2)
				: (Vector) selectionListeners.clone();
		if (!v.contains(l)) {
			v.addElement(l);
			selectionListeners = v;
		}
	}

	/**
	 * Removes a selection listener.
	 * 
	 * @param l
	 *            the selection listener
	 */
	public synchronized void removeSelectionListener(SelectionListener l) {
		if (selectionListeners == null || !selectionListeners.contains(l)) {
			return;
		} else {
			Vector v = (Vector) selectionListeners.clone();
			v.removeElement(l);
			selectionListeners = v;
		}
	}

	/**
	 * Notifies selection listeners about selection changed.
	 */
	protected void fireSelectionChanged(SelectionEvent e) {
		if (selectionListeners == null)
			return;
		else {
			// Because add and remove swap in a new vector rather than changing this one, the loop
			// runs over a fixed list even if listeners register or leave during notification.
			Vector listeners = selectionListeners;
			int count = listeners.size();
			for (int i = 0; i < count; i++) {
				SelectionListener sl = (SelectionListener) listeners
						.elementAt(i);
				sl.selectionChanged(e);
			}
		}
	}

	@Override
	public void plotChanged(PlotEvent e) {
		// Converts the plot's threshold back to a map level by subtracting one and truncating, so
		// 4.7 becomes level 3.
		regFlowMap.setLevel((int) (e.getThreshold() - 1));

	}

}
