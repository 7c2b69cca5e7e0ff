/*
 * Builds the control panel and frame for viewing a regionalization as a FlowMap.
 * setRegionlizationResult, or the "new regionalization" button through loadNewRegResults, creates
 * a FlowMap from the shared unit shapes, attribute arrays and flow matrix. Each then makes two
 * Plots: modularity against region count, and a threshold plot built from the map's plot data.
 * Both go into modal dialogs, and the panel is rebuilt beside the map in fView. Every control
 * forwards to the current regFlowMap, so setRegionlizationResult must run before any control is
 * used, since loadNewRegResults reads the flowMatrix, attrArrays and unitShapes it stores. As a
 * PlotListener the panel moves the map level when the modularity plot changes, and it sends region
 * selections to SelectionListeners.
 */
package edu.sc.geography.somregion;

import edu.psu.geovista.ui.event.SelectionEvent;
import edu.psu.geovista.ui.event.SelectionListener;
import edu.sc.geography.data.ReadCSVFile;
import edu.sc.geography.dimension.HistogramControl;
import edu.sc.geography.mvflowmapping.FlowMap;
import edu.sc.geography.mvflowmapping.InteractionAnalysis;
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
import java.util.HashMap;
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

public class RegionExplorer extends JPanel implements PlotListener {

	private static final long serialVersionUID = 7625554330461671626L;

	/**
	 * Backs regionList; the list's selected indices are used as row indices into regionItems by
	 * regionSelected.
	 */
	private DefaultListModel	valueListModel	= new DefaultListModel();

	private JList				regionList		= new JList(valueListModel);

	private JScrollPane			valueScrollPane	= new JScrollPane(regionList);

	private JScrollPane			messagePane		= new JScrollPane(SystemOutput.messageBoard);

	private JPanel				buttonPanel;

	private JTextField			flowThresholdTextField;

	private JButton				newRegButton, increaseKButton, decreaseKButton;

	private JButton				setExFlowThresholdButton, setExThreshPlotButton;

	private JButton				setIntFlowThresholdButton, setIntThreshPlotButton;

	private JComboBox			regionSelection;

	private JDialog				modularityPlotDialog, thresholdPlotDialog;

	private FlowMap				regFlowMap;

	private HistogramControl	histogram;

	private Plot				plot, modPlot;

	/**
	 * Only flipped by changeNormalization; nothing else in this class reads it.
	 */
	private boolean				applyNorm	= true;

	/**
	 * Index into the attribute combo box entries; the starting value 1 preselects "Gross Flow".
	 */
	private int					selAttrId	= 1;

	// Characteristics of the regionalization
	private int[][]				regionItems;

	/**
	 * One row per unit and one column per regionalization; each cell holds the region id read from
	 * the CSV.
	 */
	private int[][]				regionalization;

	/**
	 * Its length is taken as the unit count; a regionalization file with any other number of rows
	 * is rejected.
	 */
	private float[][]			flowMatrix;

	/**
	 * Per-unit attribute arrays, indexed by InteractionAnalysis.POP for population and
	 * InteractionAnalysis.AREA for area.
	 */
	private float[][]			attrArrays;

	HashMap<Integer, Float>[]	flowTable;

	private Shape[]				unitShapes;

	/**
	 * Filled only by loadNewRegResults from the metadata file, with 1.0 added to every parsed
	 * value.
	 */
	private float[][]			regMetadata;

	public RegionExplorer()	{

		JCheckBox unitBoundaryCheckBox = new JCheckBox(
		"Unit Boundary", false);
		// Every control listener dereferences regFlowMap, which stays null until
		// setRegionlizationResult or loadNewRegResults assigns it.
		unitBoundaryCheckBox.addActionListener(new ActionListener()	{

			public void actionPerformed(ActionEvent e)	{

				boolean b = ((JCheckBox)e.getSource()).isSelected();
				regFlowMap.setUnitBoundaryVisibibility(b);

			}
		});

		JCheckBox regBoundaryCheckBox = new JCheckBox(
		"Region Boundary", true);
		regBoundaryCheckBox.addActionListener(new ActionListener()	{

			public void actionPerformed(ActionEvent e)	{

				boolean b = ((JCheckBox)e.getSource()).isSelected();
				regFlowMap.setRegionBoundaryVisibibility(b);
			}
		});

		JCheckBox unitDensityCheckBox = new JCheckBox(
		"Unit Density", true);
		unitDensityCheckBox.addActionListener(new ActionListener()	{

			public void actionPerformed(ActionEvent e)	{

				boolean b = ((JCheckBox)e.getSource()).isSelected();
				regFlowMap.setUnitDensityVisibibility(b);
			}
		});

		JCheckBox regDensityCheckBox = new JCheckBox(
		"Region Density", true);
		regDensityCheckBox.addActionListener(new ActionListener()	{

			public void actionPerformed(ActionEvent e)	{

				boolean b = ((JCheckBox)e.getSource()).isSelected();
				regFlowMap.setRegDensityVisibibility(b);
			}
		});

		increaseKButton = new JButton("Increase regions");
		increaseKButton.setForeground(new Color(0, 104, 55));
		increaseKButton.addActionListener(new ActionListener()	{

			public void actionPerformed(ActionEvent e)	{

				// "Increase regions" moves to a lower level and "Decrease regions" to a higher
				// one, so level and region count run in opposite directions.
				regFlowMap.lowerLevel();
			}
		});
		decreaseKButton = new JButton("Decrease regions");
		decreaseKButton.setForeground(new Color(0, 104, 55));
		decreaseKButton.addActionListener(new ActionListener()	{

			public void actionPerformed(ActionEvent e)	{

				regFlowMap.higherLevel();
			}
		});

		setIntFlowThresholdButton = new JButton(
		"set internal flow threshold");
		setIntFlowThresholdButton.setForeground(new Color(0, 104, 55));

		// fView is a field initialised further down, but field initialisers run before the
		// constructor body, so it is already non-null here.
		modularityPlotDialog = new JDialog(fView, "Set Modularity  /  # of Regions", true);
		modularityPlotDialog.getContentPane().setLayout(new BorderLayout());
		modularityPlotDialog.setSize(500, 300);

		setIntFlowThresholdButton.addActionListener(new ActionListener()	{

			public void actionPerformed(ActionEvent e)	{

				// The plot works in level plus one and plotChanged subtracts one again; for
				// example level 4 becomes threshold 5, and moving the plot to 5 sets level 4 back.
				modPlot.setThreshold(regFlowMap.getCurrentLevel() + 1);
				modPlot.setInitialYandXFromThreshold(regFlowMap
						.getCurrentLevel() + 1);
				modularityPlotDialog.validate();
				modularityPlotDialog.setVisible(true);
			}
		});

		setExThreshPlotButton = new JButton(
		"set external flow threshold");
		setExThreshPlotButton.setForeground(new Color(0, 104, 55));

		setExThreshPlotButton.addActionListener(new ActionListener()	{

			public void actionPerformed(ActionEvent e)	{

				// Applies the threshold picked on the plot to the map, closes the dialog and
				// copies the value into the text field so both stay in step.
				regFlowMap.setFlowFilterThreshold(plot.getThreshold());
				thresholdPlotDialog.setVisible(false);
				flowThresholdTextField.setText(Float.toString(plot
						.getThreshold()));
			}
		});

		setExFlowThresholdButton = new JButton(
		"set external flow threshold");
		setExFlowThresholdButton.setForeground(new Color(0, 104, 55));

		thresholdPlotDialog = new JDialog(fView, "Set Threshold", true);
		thresholdPlotDialog.getContentPane().setLayout(new BorderLayout());
		thresholdPlotDialog.getContentPane().add(setExThreshPlotButton,
		BorderLayout.SOUTH);
		thresholdPlotDialog.setSize(500, 300);

		setExFlowThresholdButton.addActionListener(new ActionListener()	{

			public void actionPerformed(ActionEvent e)	{

				// The field text is parsed as a float, for example "12.5" gives 12.5, which seeds
				// the plot before the modal dialog opens; setVisible blocks until the dialog
				// closes.
				String text = flowThresholdTextField.getText();
				float x = Float.valueOf(text.toString())
				.floatValue();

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
		attrList.addActionListener(new ActionListener()	{

			public void actionPerformed(ActionEvent e)	{

				JComboBox cb = (JComboBox)e.getSource();
				int attrId = cb.getSelectedIndex();
				// Only records the chosen index; the map's density display is not changed here.
				changeDensity(attrId);

			}
		});

		newRegButton = new JButton("new regionalization");
		newRegButton.setForeground(new Color(0, 104, 55));
		newRegButton.addActionListener(new ActionListener()	{

			public void actionPerformed(ActionEvent e)	{

				loadNewRegResults();
			}
		});
		flowThresholdTextField = new JTextField("0");
		flowThresholdTextField.setForeground(new Color(129, 15, 124));
		flowThresholdTextField.setFont(new Font("Dialog", Font.BOLD, 12));
		flowThresholdTextField.setEditable(true);

		// Pressing Enter applies the typed threshold straight to the map, without going through
		// the threshold plot.
		flowThresholdTextField.addActionListener(new ActionListener()	{

			public void actionPerformed(ActionEvent e)	{

				String text = flowThresholdTextField.getText();
				float x = Float.valueOf(text.toString())
				.floatValue();
				regFlowMap.setFlowFilterThreshold(x);
			}
		});
		JCheckBox flowsButton = new JCheckBox("Show Flows", true);
		flowsButton.addActionListener(new ActionListener()	{

			public void actionPerformed(ActionEvent e)	{

				boolean b = ((JCheckBox)e.getSource()).isSelected();
				regFlowMap.setFlowsVisibility(b);
			}
		});

		JCheckBox nodesButton = new JCheckBox("Show Nodes", true);
		nodesButton.addActionListener(new ActionListener()	{

			public void actionPerformed(ActionEvent e)	{

				boolean b = ((JCheckBox)e.getSource()).isSelected();
				regFlowMap.setNodesVisibility(b);
			}
		});

		// show column density
		histogram = new HistogramControl();

		// Fourteen rows match the fourteen components added below; the empty label is a spacer.
		buttonPanel = new JPanel(new GridLayout(14, 1));

		buttonPanel.add(unitBoundaryCheckBox);
		buttonPanel.add(regBoundaryCheckBox);

		buttonPanel.add(unitDensityCheckBox);
		buttonPanel.add(regDensityCheckBox);

		buttonPanel.add(flowsButton);

		buttonPanel.add(nodesButton);

		buttonPanel.add(new JLabel("Flow Threshold: "));
		buttonPanel.add(flowThresholdTextField);
		buttonPanel.add(setExFlowThresholdButton);
		buttonPanel.add(setIntFlowThresholdButton);

		buttonPanel.add(increaseKButton);
		buttonPanel.add(decreaseKButton);
		buttonPanel.add(new JLabel());
		buttonPanel.add(newRegButton);
	}

	/**
	 * Returns false if the chooser is cancelled or the file's row count differs from the unit
	 * count. Otherwise it replaces the map, both plots and the frame contents, and returns true.
	 */
	private boolean loadNewRegResults() {

		JFileChooser chooser = new JFileChooser("c:/WORK/");

		MyFileFilter csvfilter = new MyFileFilter("csv", "comma separated file");
		chooser.setDialogTitle("Please choose the regionalization data (.csv)");
		chooser.setFileFilter(csvfilter);

		int returnVal = chooser.showOpenDialog(null);
		if ( returnVal != JFileChooser.APPROVE_OPTION ) {
			return false;
		}
		File fileReg = chooser.getSelectedFile();

		SystemOutput.println("Regionalization File: " + fileReg.getName());

		ReadCSVFile regCSV = new ReadCSVFile(fileReg, true);
		int locCnt = regCSV.rowCount;
		// Column 0 is skipped, so a file with 5 columns yields 4 regionalizations.
		int setCnt = regCSV.colCount - 1;
		if ( locCnt != flowMatrix.length ) {
			SystemOutput.println("Wrong regionalization file");
			return false;
		}
		// Drops the last four characters, the ".csv" extension, and appends "_metadata.csv";
		// "regions.csv" becomes "regions_metadata.csv".
		String regMetadataFileName = fileReg.getAbsolutePath().substring(0,
				(fileReg.getAbsolutePath().length() - 4))
				+ "_metadata.csv";
		File fileRegMetadata = new File(regMetadataFileName);

		regionalization = new int[locCnt][setCnt];
		for ( int i = 0; i < locCnt; i++ ) {
			for ( int j = 0; j < setCnt; j++ ) {
				regionalization[i][j] = Integer
				.parseInt(regCSV.values[i][j + 1]);
			}
		}

		SystemOutput.println("REGIONS METADATA: "
				+ fileRegMetadata.getName());
		ReadCSVFile regMDCSV = new ReadCSVFile(fileRegMetadata, true);
		// the first row is skipped
		int regCnt = regMDCSV.rowCount - 1;
		int infoCnt = regMDCSV.colCount;
		regMetadata = new float[regCnt][infoCnt];
		// Row 0 is skipped, so loop index i reads CSV row i + 1.
		for ( int i = 0; i < regCnt; i++ ) {
			for ( int j = 0; j < infoCnt; j++ ) {
				try {
					// A cell that fails to parse keeps 0.0 and is logged with its row and column;
					// otherwise the value is stored plus 1.0, so "3" becomes 4.0.
					regMetadata[i][j] = Float
					.parseFloat(regMDCSV.values[i + 1][j]) + 1.0F;
				} catch ( Exception ee ) {
					SystemOutput.println("row=" + i + ", col=" + j
							+ ", value=" + regMDCSV.values[i + 1][j] + ","
							+ regMDCSV.values[i + 1][j]);
					ee.printStackTrace();
				}
			}
		}

		float[] unitPopulation = attrArrays[InteractionAnalysis.POP];
		float[] unitAreas = attrArrays[InteractionAnalysis.AREA];
		// Reuses the expectation and measure stored by setRegionlizationResult.
		regFlowMap = new FlowMap(ex, ms);

		regFlowMap.setData(unitShapes, unitAreas, unitPopulation, flowMatrix,
				regionalization);

		int currentLevel = regFlowMap.getCurrentLevel();
		// Level 0 is raised to 1, so the modularity plot's starting threshold is at least 2.
		if ( currentLevel == 0 ) {
			currentLevel = 1;
		}
		modPlot = new Plot(regMetadata, new String[] { "# of Regions",
				"Modularity", "# of Regions" }, 0, 0, 1, currentLevel + 1);

		modPlot.addPlotListener(this);

		modularityPlotDialog.getContentPane().setLayout(new BorderLayout());
		modularityPlotDialog.getContentPane().add(modPlot,
		BorderLayout.CENTER);
		modularityPlotDialog.validate();

		// The threshold plot starts from whatever value the text field currently holds.
		String text = flowThresholdTextField.getText();
		float x = Float.valueOf(text.toString()).floatValue();

		plot = new Plot(regFlowMap.getPlotData(), new String[] { "Links",
				"Mig Pop", "Modularity", "Pop %" }, 2, 3, 0, 1, x);

		thresholdPlotDialog.getContentPane().add(plot, BorderLayout.CENTER);

		// Must follow map creation, because updateButtonPanel reads the new map's flow threshold.
		updateButtonPanel();

		// Clears the previous map and panel from the frame before adding the new ones.
		fView.getContentPane().removeAll();
		fView.getContentPane().add(this, BorderLayout.WEST);

		fView.getContentPane().add(regFlowMap, BorderLayout.CENTER);
		fView.setVisible(true);
		fView.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

		return true;
	}

	private void changeDensity(int sel_colId) {

		selAttrId = sel_colId;
	}
	private void changeNormalization() {

		applyNorm = !applyNorm;
	}

	/**
	 * Shared top-level frame that both result-loading methods fill; closing it exits the
	 * application.
	 */
	JFrame					fView	= new JFrame("Regionalization Results");

	private ExpectationSI	ex;

	private MeasureSI		ms;

	/**
	 * Never changed in place: add and remove build a new Vector and swap the reference.
	 */
	private transient Vector	selectionListeners;

	/**
	 * Stores the inputs in the shared fields and builds the map, plots and frame. The regMetadata
	 * argument only feeds the modularity plot; the field of that name is set solely by
	 * loadNewRegResults.
	 */
	public void setRegionlizationResult(int[][] reg_result, float[][] flows,
			Shape[] shps, float[][] weights, ExpectationSI ex, MeasureSI ms,
			float[][] regMetadata) {

		regionalization = reg_result;
		unitShapes = shps;

		flowMatrix = flows;
		attrArrays = weights;
		float[] unitPopulation = attrArrays[InteractionAnalysis.POP];
		float[] unitAreas = attrArrays[InteractionAnalysis.AREA];

		this.ex = ex; // set the expectation defination
		this.ms = ms; // set the measurement method

		regFlowMap = new FlowMap(ex, ms);

		regFlowMap.setData(unitShapes, unitAreas, unitPopulation, flowMatrix,
				regionalization);

		int currentLevel = regFlowMap.getCurrentLevel();
		if ( currentLevel == 0 ) {
			currentLevel = 1;
		}
		modPlot = new Plot(regMetadata, new String[] { "# of Regions",
				"Modularity", "# of Regions" }, 0, 0, 1, currentLevel + 1);

		modPlot.addPlotListener(this);

		modularityPlotDialog.getContentPane().setLayout(new BorderLayout());
		modularityPlotDialog.getContentPane().add(modPlot,
		BorderLayout.CENTER);

		String text = flowThresholdTextField.getText();
		float x = Float.valueOf(text.toString()).floatValue();

		plot = new Plot(regFlowMap.getPlotData(), new String[] { "Links",
				"Mig Pop", "Modularity", "Pop %" }, 2, 3, 0, 1, x);

		thresholdPlotDialog.getContentPane().add(plot, BorderLayout.CENTER);

		updateButtonPanel();

		fView.getContentPane().setLayout(new BorderLayout());
		fView.getContentPane().add(regFlowMap, BorderLayout.CENTER);
		fView.getContentPane().add(this, BorderLayout.WEST);
		// Size and position are set only here, on the first load; loadNewRegResults keeps the
		// frame's current geometry.
		fView.setSize(1200, 700);
		fView.setLocation(100, 0);
		fView.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		fView.setVisible(true);

	}

	private void updateButtonPanel() {

		// Clearing first keeps repeated calls from stacking the button and message panes.
		removeAll();

		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		add(Box.createVerticalStrut(3));

		add(buttonPanel);
		add(Box.createVerticalStrut(3));

		messagePane.setPreferredSize(new Dimension(120, 500));
		// Refreshes the text field from the map, so it shows the threshold the new map actually
		// uses.
		flowThresholdTextField.setText(regFlowMap.getFlowThreshold() +"");
		add(messagePane);

		validate();
	}
	private void activeAttList_valueChanged() {

		int[] selectedRegions = regionList.getSelectedIndices();

		if ( selectedRegions.length < 1 ) {
			return;
		}
	}

	private void regionSelected() {

		// regionItems must already hold one item array per list entry, or the indexing below
		// fails.
		int[] selectedRegions = regionList.getSelectedIndices();

		if ( selectedRegions.length < 1 ) {
			JOptionPane.showMessageDialog(this,
			"You need to select at least one regions!");
			return;
		}

		int selectionSize = 0;
		// First pass sums the item counts so the array can be sized; for example regions 0 and 2
		// holding 3 and 2 items give 5 slots.
		for ( int r = 0; r < selectedRegions.length; r++ ) {
			selectionSize += regionItems[selectedRegions[r]].length;
		}

		int[] selected = new int[selectionSize];

		// combine the selected items in different ranges
		int id = 0;
		for ( int r = 0; r < selectedRegions.length; r++ ) {
			for ( int i = 0; i < regionItems[selectedRegions[r]].length; i++ ) {
				selected[id++] = regionItems[selectedRegions[r]][i];
			}
		}

		fireSelectionChanged(new SelectionEvent(this, selected, null, null));

	}

	public synchronized void addSelectionListener(SelectionListener l) {

		// Duplicates are ignored, and the first listener creates a Vector of capacity 2.
		Vector v = selectionListeners == null ? new Vector(2)
		: (Vector)selectionListeners.clone();
		if ( !v.contains(l) ) {
			v.addElement(l);
			selectionListeners = v;
		}
	}

	public synchronized void removeSelectionListener(SelectionListener l) {

		if ( selectionListeners == null
				|| !selectionListeners.contains(l) ) {
			return;
		}
		// Cloning before removal leaves any Vector already handed to fireSelectionChanged
		// unchanged.
		Vector v = (Vector)selectionListeners.clone();
		v.removeElement(l);
		selectionListeners = v;
	}

	protected void fireSelectionChanged(SelectionEvent e) {

		if ( selectionListeners == null ) {
			return;
		} else {
			Vector listeners;
			// Iterates over the Vector captured at entry; listeners added or removed during
			// dispatch land in a new Vector and do not affect this loop.
			listeners = selectionListeners;
			int count = listeners.size();
			for ( int i = 0; i < count; i++ ) {
				((SelectionListener)listeners.elementAt(i)).selectionChanged(e);
			}
		}
	}

	public void plotChanged(PlotEvent e) {

		// Casting truncates, so threshold 5.0 or 5.7 both set level 4.
		regFlowMap.setLevel((int)(e.getThreshold() - 1.0F));
	}
}
