/*
 * Classifies spatial units by one attribute and rolls a unit-to-unit flow matrix up into
 * class-to-class matrices, both raw and modularity. It also derives per-unit net and efficiency
 * flows and offers Swing control panels that drive reclassification and flow-measure changes.
 * setData must be called first: it reads the attribute columns, runs a default natural-breaks
 * classification into 6 classes, computes the unit-level net matrices and builds the panels. The
 * Classify button reruns the aggregation and notifies ChangeListeners, while the flow-measure
 * combo and the net-flow check box notify FlowTypeChangeListeners. Multivariate flow files, loaded
 * through setDefaultMVDataPaths, are aggregated onto the current classification and depend on
 * regionalization, classflows and unitCounts set earlier.
 */
package edu.sc.geography.migrationAnalysis.ArrowGraph;

import edu.sc.geography.data.ReadCSVFile;
import edu.sc.geography.dimension.MatrixEvent;
import edu.sc.geography.dimension.MatrixListener;
import edu.sc.geography.map.classification.ClassificationUtil;
import edu.sc.geography.regionalization.RegUtil;
import edu.sc.geography.regionalization.si.ExpectationSI;
import edu.sc.geography.regionalization.si.ExpectationSI_FLOW;
import edu.sc.geography.regionalization.si.MeasureSI;
import edu.sc.geography.regionalization.si.MeasureSI_MODULARITY;
import edu.sc.geography.util.MathUtil;
import edu.sc.geography.util.MyFileFilter;
import edu.sc.geography.util.SortableDoubleWithID;
import edu.sc.geography.util.SystemOutput;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Getters hand out the internal arrays themselves rather than copies, so a caller sees a later
 * recomputation only by fetching again, and any write a caller makes changes this panel's state.
 */
public class ArrowGraphExplorer extends JPanel {

	private static final long serialVersionUID = 7941469942453289855L;
	private JPanel regionControlPanel = new JPanel(new GridLayout(2, 4));
	private JPanel flowControlPanel = new JPanel(new GridLayout(2, 2));
	/**
	 * The order of these labels must match NET_FLOWS, EFFICIENCY_FLOWS and MODULARITY_FLOWS,
	 * because the combo's selected index is stored directly as flowMeasureType and later used to
	 * index this array back.
	 */
	String[] flowMeasureTypes = { "Raw Flows", "Flow Efficiency", "Modularity" };
	public static final int NET_FLOWS = 0;
	public static final int EFFICIENCY_FLOWS = 1;
	public static final int MODULARITY_FLOWS = 2;
	private int flowMeasureType = NET_FLOWS;
	public JComboBox flowMeasureSelection = new JComboBox(flowMeasureTypes);

	/**
	 * Static and non-final, so all instances share them; NETFLOW (true) seeds both the check box
	 * and flowType, and flowType afterwards holds whatever the check box shows.
	 */
	public static boolean NETFLOW = true, DIRECTEDFLOW = false;
	private JCheckBox flowTypeCheckBox = new JCheckBox("Net Flows", NETFLOW);
	private boolean flowType = NETFLOW;

	// attribute classification
	String[] classificationMethods = { "Natural Breaks", "Quantile",
			"Equal Interval", "Equal Total Class Value", "Custom Classification" };
	/**
	 * Codes handed to ClassificationUtil; the method combo maps its index 0–4 onto them in order
	 * and getClassificationMethodIndex maps them back, so the label array, these codes and both
	 * mappings must change together. LOAD_CUSTOM is never passed to the classifier.
	 */
	public static final int NATURAL_BREAKS = 11111;
	public static final int QUANTILE = 22222;
	public static final int EQUAL_INTERVAL = 3333;
	public static final int EQUAL_VALUE = 4444;
	public static final int LOAD_CUSTOM = 5555;

	private JComboBox classAttributeSelection = new JComboBox();
	private int selectedAttribute = -1;
	private JComboBox classificationMethodSelection = new JComboBox(
			classificationMethods);

	/**
	 * Entry i stands for i + 4 classes; the listeners add 4 to the index and
	 * getSelectedNumberOfClasses subtracts 4, so the default of 6 classes shows as index 2.
	 */
	String[] numOfClasses = { "4", "5", "6", "7", "8", "9" };
	private JComboBox numOfClassesSelection = new JComboBox(numOfClasses);
	private int selectedMethod = NATURAL_BREAKS;
	private int selectedNumOfClasses = 6;
	private JButton classifyButton = new JButton("Classify");
	private JFileChooser fileChooser = new JFileChooser();
	/**
	 * One class id per unit, read from column 1 of a custom CSV; stays null until a file is loaded
	 * and keeps its contents if a later dialog is cancelled.
	 */
	private int[] classificationResults;
	private File fileClassification = null;
	/**
	 * Number of units in each class; its length is taken as the class count when multivariate
	 * flows are mapped onto class pairs.
	 */
	private int[] unitCounts;
	private double[] classBreaks;
	
	/**
	 * Square unit-by-unit matrix; its size sets the size of every unit-level derived matrix and of
	 * flowDirection.
	 */
	public float[][] flows;
	/**
	 * One row per unit; setData reads column 3 as the initial classification attribute and column
	 * 1 into pop, so rows need at least four values.
	 */
	public float[][] attributes;
	public double[] hierarchyAttribute = null;
	private String[] attNames = null;

	private String[] defaultMVfnames;
	private String[] varNames;
	float[][][] mvAggreFull;
	/**
	 * One row per unit and one column per level; aggregation builds it with a single column
	 * holding each unit's class id.
	 */
	private int[][] regionalization = null;
	/**
	 * Distinct id count per regionalization column; with one column, regNum[0] is the number of
	 * classes in use.
	 */
	private int[] regNum = null;
	private float[][] mvAggre_CUR = null;
	/**
	 * Class-by-class flows from RegionUtilities, diagonal included; getOrgDestPair and
	 * setMVClassFlows read its off-diagonal cells.
	 */
	public float[][] classflows;
	/**
	 * Indexed [variable][fromClass][toClass] and filled by setMVClassFlows after a multivariate
	 * load.
	 */
	public float[][][] mvClassFlows;

	private double[] hierarchyAttributeClasses;
	private int[] classifiedAttribute;

	public static boolean showUnitBoundary = true;

	/**
	 * Every cell starts at -1, the same value as DOWNFLOW, and only cells picked by
	 * getSelectedNetUnitFlows are rewritten, so marks from earlier selections remain in place.
	 */
	private int[][] flowDirection;
	private static int DOWNFLOW = -1;
	private static int UPFLOW = 1;
	/**
	 * For each unit pair these keep a value in the dominant direction only, as
	 * calculateNetUnitFlows fills them.
	 */
	private float[][] netUnitFlows;
	private float[][] efficiencyUnitFlows;
	private float[][] netModularityUnitFlows;
	/**
	 * Rows of (fromUnit, toUnit, value) from the last selection that matched at least one pair, in
	 * sorted order.
	 */
	private float[][] sortedSelectedUnitPairs;

	private float[] withinClassFlows;
	private float totalWithinClassFlows;
	private float[] betweenClassFlows;
	private float totalBetweenClassFlows;
	private float[] betweenWithinRatio;
	private float globalBetweenWithinRatio;

	/**
	 * Reused for every classification: ex receives the unit shapes and between-class flows, and
	 * only then is ms bound to ex and asked for its matrix.
	 */
	private ExpectationSI ex = new ExpectationSI_FLOW();

	private MeasureSI ms = new MeasureSI_MODULARITY();

	private float[] pop = null;
	private Shape[] shps;

	public float[][] modularityClassflows;

	/**
	 * Call first: the classification, the getters and multivariate loading all read the flows,
	 * attributes and names set here.
	 */
	public void setData(float[][] flows, Shape[] shps, float[][] attributes,
			String[] regionAttributeNames) {

		this.attributes = attributes;
		this.flows = flows;
		this.shps = shps;

		attNames = regionAttributeNames;

		// Column 3 is both the first classification attribute and, through initialAttIndex, the
		// initial selection of the attribute combo.
		selectedAttribute = 3;
		hierarchyAttribute = new double[attributes.length];
		pop = new float [attributes.length];
		for (int i = 0; i < attributes.length; i++) {
			hierarchyAttribute[i] = attributes[i][selectedAttribute];
			pop[i] = attributes[i][1];
		}
		// Reset for the new data so no direction from an earlier data set survives.
		flowDirection = new int[flows.length][flows.length];
		for (int i = 0; i < flows.length; i++) {
			for (int j = 0; j < flows.length; j++) {
				flowDirection[i][j] = -1;
			}
		}
		// Runs the current classification (natural breaks with 6 classes by default) so
		// regionalization, classflows and unitCounts exist before the panels or any getter are
		// used.
		aggregateFlowsAndAttributeBasedOnAttributeClassification(
				getSelectedMethod(), getSelectedNumOfClasses());

		calculateNetUnitFlows();
		updateRegionConfiguration(selectedAttribute);
		updateFlowConfiguration();
	}

	/**
	 * Visits each unordered pair i < j and keeps only the dominant direction. Example: flows[i][j]
	 * = 30 and flows[j][i] = 10 give net 20 and efficiency 100 * 20 / 40 = 50, both stored at
	 * [i][j] with [j][i] = 0. Swapping the two inputs stores 20 and 50 at [j][i] instead. Diagonal
	 * cells stay 0.
	 */
	private void calculateNetUnitFlows() {
		netUnitFlows = new float[flows.length][flows.length];
		efficiencyUnitFlows = new float[flows.length][flows.length];
		netModularityUnitFlows = new float[flows.length][flows.length];

		float netFlow = 0.0f, total_exchange = 0.0f, efficiency = 0.0f, netModFlowIJ = 0.0f, netModFlowJI = 0.0f;
		for (int i = 0; i < flows.length; i++) {
			for (int j = i; j < flows.length; j++) {
				if (i != j) {
					netFlow = flows[i][j] - flows[j][i];
					total_exchange = flows[i][j] + flows[j][i];
					// When both directions are 0 this is 0/0 and yields NaN, but netFlow is then 0
					// and the last branch stores 0, so NaN never reaches the matrices.
					efficiency = 100.0f * netFlow / total_exchange;

					if (netFlow > 0) {
						netUnitFlows[i][j] = netFlow;
						netUnitFlows[j][i] = 0;

						efficiencyUnitFlows[i][j] = efficiency;
						efficiencyUnitFlows[j][i] = 0;
					} else if (netFlow < 0) {
						netUnitFlows[i][j] = 0;
						netUnitFlows[j][i] = Math.abs(netFlow);

						efficiencyUnitFlows[i][j] = 0;
						// efficiency is negative in this branch, so negating it stores the same
						// positive percentage as the mirror case.
						efficiencyUnitFlows[j][i] = -efficiency;
					} else {
						netUnitFlows[i][j] = 0;
						netUnitFlows[j][i] = 0;

						efficiencyUnitFlows[i][j] = 0;
						efficiencyUnitFlows[j][i] = 0;
					}
				}
			}
		}
	}

	/**
	 * Takes class ids either from the chosen classifier or from a loaded custom CSV and stores
	 * them as a one-column regionalization. It then aggregates unit flows into class flows,
	 * computes modularity between classes, sums an attribute per class and counts the distinct
	 * ids.
	 */
	private void aggregateFlowsAndAttributeBasedOnAttributeClassification(
			int SelectedClassification, int SelectedNumOfClasses) {

		if (SelectedClassification != LOAD_CUSTOM) {

			classifiedAttribute = ClassificationUtil.getClassifiedData(hierarchyAttribute,
					SelectedClassification, SelectedNumOfClasses);
			classBreaks = ClassificationUtil.getBreaks(hierarchyAttribute, SelectedClassification,
					SelectedNumOfClasses);
			// Units are counted for class ids 0 to breaks.length - 1; in the custom branch
			// unitCounts comes from loadClassificationFile instead and classBreaks becomes null.
			unitCounts = new int[classBreaks.length];
			for (int i = 0; i < classBreaks.length; i++) {
				for (int j = 0; j < classifiedAttribute.length; j++) {
					if (classifiedAttribute[j] == i)
						unitCounts[i]++;
				}
			}
		} else {
			classifiedAttribute = classificationResults;
			classBreaks = null;
		}

		// Sized by the unit count, so when a custom file lists fewer units than that, the
		// remaining rows keep class 0.
		int[][] newregionalization = new int[hierarchyAttribute.length][1];
		for (int i = 0; i < classifiedAttribute.length; i++) {
			newregionalization[i][0] = classifiedAttribute[i];
		}

		this.regionalization = newregionalization;

		int num = hierarchyAttribute.length;
		int[] currentRegionIDs = new int[num];
		int[] regionDataIDs = new int[num];

		for (int j = 0; j < num; j++) {
			// Takes the last column, which with the single column built above is the class id
			// itself.
			currentRegionIDs[j] = this.regionalization[j][regionalization[0].length - 1];
		}

		RegionUtilities regUtil_flows = new RegionUtilities(flows,
				hierarchyAttribute);
		regUtil_flows.setNetworkAndMeasures(flows);

		regUtil_flows.setRegionNetwork(regionalization);

		this.classflows = regUtil_flows.getRegionFlows(currentRegionIDs);

		System.out.println("Region flows are computed!");

		// Shadows the field of the same name; it copies the class flows with the diagonal set to 0
		// so within-class flow is kept out of the modularity input.
		float[][] betweenClassFlows = new float[classflows.length][classflows.length];
		// Each class is placed in its own region, so the modularity matrix has one cell per
		// ordered class pair; dummyPop holds the class index, not a population.
		int[] dummyRegions = new int[classflows.length];
		float[] dummyPop = new float[classflows.length];
		for (int j = 0; j < classflows.length; j++) {
			dummyRegions[j] = j;
			dummyPop[j] = j;
			for (int l = 0; l < classflows.length; l++) {
				if (j!=l){
					betweenClassFlows[j][l] = classflows[j][l];
				}
				else{
					betweenClassFlows[j][l] = 0;
				}
			}
		}
		ex.setUnitShapes(shps);
		ex.setFlowData(betweenClassFlows, dummyPop);

		ms.setData(ex);
		this.modularityClassflows = ms
				.calculateMeasureMatrixForRegions(dummyRegions);

		SystemOutput.println("Modularity class flows ");
		for (int j = 0; j < modularityClassflows.length; j++) {
			for (int l = 0; l < modularityClassflows.length; l++) {
				SystemOutput.println(j + " to " + l + ": "
						+ modularityClassflows[j][l]);
			}
		}

		// regIdx is read as offsets into regionDataIDs: members of region k sit from
		// regionDataIDs[regIdx[k]] up to but not including regIdx[k + 1], so regIdx has one more
		// entry than there are regions.
		int[] regIdx = RegUtil.parseRegionResult(currentRegionIDs, regionDataIDs);

		int numRegions = regIdx.length - 1;

		int[][] regions = new int[numRegions][];
		for (int k = 0; k < numRegions; k++) {
			regions[k] = new int[regIdx[k + 1] - regIdx[k]];
			System.arraycopy(regionDataIDs, regIdx[k], regions[k], 0,
					regions[k].length);
		}

		int r = regions.length;
		double[] regionAttribute = new double[r];
		
		// Shadows the pop field; each class's value is the sum RegionUtilities computes over that
		// region's members, and the array becomes the class-level hierarchy attribute.
		double pop =0;
		for (int m = 0; m < r; m++) {
			pop = regUtil_flows.getRegionAttributeSum(regions[m], 0, regions[m].length);
			regionAttribute[m] = pop;
		}

		setHierarchyAttributeClasses(regionAttribute);

		int r0 = regionalization[0].length;
		regNum = new int[r0];
		for (int j = 0; j < r0; j++) {
			// The number of distinct ids in column j becomes regNum[j]; for example, column values
			// {2, 0, 2, 1} give 3.
			Hashtable<Integer, Integer> regIDHash = new Hashtable<Integer, Integer>(
					this.regionalization.length, 0.75f);
			int order = 0;
			for (int i1 = 0; i1 < this.regionalization.length; i1++) {
				if (!regIDHash.containsKey(this.regionalization[i1][j])) {
					regIDHash.put(new Integer(this.regionalization[i1][j]),
							order++);
				}
			}

			regNum[j] = regIDHash.size();
		}

	}

	/**
	 * Wires the classification controls and lays them out. Apart from opening a custom file, the
	 * listeners only store the method, class count and attribute, and nothing is recomputed until
	 * Classify is pressed.
	 */
	private void updateRegionConfiguration(int initialAttIndex) {
		{
			classificationMethodSelection.setForeground(new Color(0x00, 0x68,
					0x37));

			classificationMethodSelection
					.addActionListener(new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent e) {
							JComboBox cb = (JComboBox) e.getSource();
							int selectedId = cb.getSelectedIndex();

							// Combo index 0–4 follows the order of classificationMethods; keep it
							// aligned with getClassificationMethodIndex.
							if (selectedId == 1) {
								setSelectedMethod(QUANTILE);
								numOfClassesSelection.setEnabled(true);
								classAttributeSelection.setEnabled(true);

							} else if (selectedId == 2) {
								setSelectedMethod(EQUAL_INTERVAL);
								numOfClassesSelection.setEnabled(true);
								classAttributeSelection.setEnabled(true);

							} else if (selectedId == 3) {
								setSelectedMethod(EQUAL_VALUE);
								numOfClassesSelection.setEnabled(true);
								classAttributeSelection.setEnabled(true);

							} else if (selectedId == 0) {
								setSelectedMethod(NATURAL_BREAKS);
								numOfClassesSelection.setEnabled(true);
								classAttributeSelection.setEnabled(true);
							} else if (selectedId == 4) {
								// The file dialog opens as soon as Custom is chosen, and the count
								// and attribute combos are disabled because the classes then come
								// from the file.
								setSelectedMethod(LOAD_CUSTOM);
								loadClassificationFile();
								numOfClassesSelection.setEnabled(false);
								classAttributeSelection.setEnabled(false);
							}
							// Custom loading overwrites selectedNumOfClasses with the file's class
							// count, so switching back to a built-in method re-reads the count
							// combo. A 3-class file sets 3, and then picking Quantile while index
							// 2 is shown restores 6.
							if (getSelectedMethod() != LOAD_CUSTOM)
								setSelectedNumOfClasses(numOfClassesSelection.getSelectedIndex() + 4);

						}
					});
			classificationMethodSelection.setEnabled(true);

			classifyButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					// With no custom file loaded there is nothing to aggregate; a cancelled dialog
					// after an earlier load leaves the earlier ids in use.
					if (getSelectedMethod() == LOAD_CUSTOM && classificationResults == null)
						return;

					aggregateFlowsAndAttributeBasedOnAttributeClassification(
							getSelectedMethod(), getSelectedNumOfClasses());

					// Fired after aggregation so listeners read the new class flows; inside this
					// anonymous listener, this is the listener, so it becomes the event source
					// rather than the panel.
					fireStateChanged(new ChangeEvent(this));
				}
			});

			numOfClassesSelection.setForeground(new Color(0x00, 0x68, 0x37));

			numOfClassesSelection.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					JComboBox cb = (JComboBox) e.getSource();
					setSelectedNumOfClasses(cb.getSelectedIndex() + 4);
				}
			});

			// Converts the stored count back to a combo index, e.g. 6 classes to index 2.
			numOfClassesSelection
					.setSelectedIndex(Integer
							.valueOf(getSelectedNumberOfClasses()).intValue() - 4);
			numOfClassesSelection.setEnabled(true);

			// The combo created with the field is replaced here by one listing attNames; the other
			// listeners read the field when they run, so they reach this new combo.
			classAttributeSelection = new JComboBox(this.attNames);

			classAttributeSelection.setSelectedIndex(initialAttIndex);
			classAttributeSelection.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// getSelectedIndex is -1 when nothing is selected.
					if (classAttributeSelection.getSelectedIndex() < 0)
						return;

					// Copies the chosen column into hierarchyAttribute in place; the classes
					// change only at the next Classify.
					selectedAttribute = classAttributeSelection
							.getSelectedIndex();
					for (int i = 0; i < attributes.length; i++) {
						hierarchyAttribute[i] = attributes[i][selectedAttribute];
					}

				}
			});

			Label lbl1 = new Label("Region Attribute");
			Label lbl2 = new Label("Classification Method");
			Label lbl3 = new Label("Number of Classes");
			Font f = new Font("Verdana", Font.PLAIN, 10);
			lbl1.setFont(f);
			lbl2.setFont(f);
			lbl3.setFont(f);
			
			// Clears earlier components so repeated calls do not stack them in the grid.
			regionControlPanel.removeAll();
			regionControlPanel.add(lbl1);
			regionControlPanel.add(lbl2);
			regionControlPanel.add(lbl3);
			// The 2 x 4 grid fills row by row, so this combo takes the fourth cell of the first
			// row. That places the three labels above the three combos, with the button in the
			// second row.
			JComboBox jb = new JComboBox(new String[] { "adaf", "dafa", "daf" });
			regionControlPanel.add(jb);
			regionControlPanel.add(classAttributeSelection);
			regionControlPanel.add(classificationMethodSelection);
			regionControlPanel.add(numOfClassesSelection);
			regionControlPanel.add(classifyButton);

		}
	}

	/**
	 * Wires the flow-measure combo and the net-flow check box. Both store the choice and notify
	 * FlowTypeChangeListeners with the anonymous listener as event source, leaving any
	 * recomputation to those listeners.
	 */
	private void updateFlowConfiguration() {
		{
			flowMeasureSelection.setForeground(new Color(0x00, 0x68, 0x37));

			flowMeasureSelection.setPreferredSize(new Dimension(50, 10));

			flowMeasureSelection.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					JComboBox cb = (JComboBox) e.getSource();
					// The index is stored unchanged, so index 1 selects EFFICIENCY_FLOWS.
					setflowMeasureType(cb.getSelectedIndex());
					fireflowStateChanged(new FlowTypeChangeEvent(this));
				}
			});

			// Index 0 matches the NET_FLOWS default of flowMeasureType.
			flowMeasureSelection.setSelectedIndex(0);
			flowMeasureSelection.setEnabled(true);

			Font f = new Font("Verdana", Font.PLAIN, 10);
			Label lbl1 = new Label("Select Flow Type");
			lbl1.setFont(f);
			flowControlPanel.add(lbl1);
			flowControlPanel.add(flowMeasureSelection);

			flowTypeCheckBox.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					setFlowType(((JCheckBox) e.getSource()).isSelected());
					fireflowStateChanged(new FlowTypeChangeEvent(this));

				}
			});
			flowControlPanel.add(flowTypeCheckBox);

		}

	}

	public int[] getUnitCountsForAllClasses() {
		return unitCounts;
	}

	public double[] getclassBreaks() {
		return classBreaks;
	}

	public int getflowMeasureType() {
		return flowMeasureType;
	}

	private void setflowMeasureType(int flowtype) {
		this.flowMeasureType = flowtype;
	}

	public String getSelectedFlowMeasureType() {
		return flowMeasureTypes[getflowMeasureType()];
	}

	/**
	 * A custom file may hold any number of classes, so its count is turned into text directly;
	 * otherwise the label comes from the combo entries, where 6 maps to entry 2, "6".
	 */
	public String getSelectedNumberOfClasses() {
		if (getSelectedMethod() == LOAD_CUSTOM) {

			return String.valueOf(getSelectedNumOfClasses());
		}
		return numOfClasses[getSelectedNumOfClasses() - 4];
	}

	public String getSelectedMethodName() {
		return (classificationMethods[getClassificationMethodIndex()]);
	}

	/**
	 * Inverse of the method combo's mapping; an unknown code falls back to index 0.
	 */
	private int getClassificationMethodIndex() {
		if (getSelectedMethod() == NATURAL_BREAKS) {
			return 0;
		} else if (getSelectedMethod() == QUANTILE) {
			return 1;
		} else if (getSelectedMethod() == EQUAL_INTERVAL) {
			return 2;
		} else if (getSelectedMethod() == EQUAL_VALUE) {
			return 3;
		} else if (getSelectedMethod() == LOAD_CUSTOM) {
			return 4;
		}
		return 0;
	}

	/**
	 * A custom classification comes from a file rather than from an attribute, so no attribute
	 * name applies.
	 */
	public String getSelectedAttributeName() {
		if (getSelectedMethod() == LOAD_CUSTOM) {

			return "";
		}
		return (attNames[selectedAttribute]);
	}

	public float[] getWithinClassFlows() {
		return withinClassFlows;
	}

	public float[] getBetweenClassFlows() {
		return betweenClassFlows;
	}

	public float[] getBetweenWithinClassFlowRatio() {
		return betweenWithinRatio;
	}

	public float getTotalWithinClassFlows() {
		return totalWithinClassFlows;
	}

	public float getTotalBetweenClassFlows() {
		return totalBetweenClassFlows;
	}

	public float getGlobalBetweenWithinRatio() {
		return globalBetweenWithinRatio;
	}

	/**
	 * Efficiency has no class-level matrix here and falls through to the raw class flows.
	 */
	public float[][] getClassFlows() {
		if (flowMeasureType == NET_FLOWS)
			return classflows;
		else if (flowMeasureType == MODULARITY_FLOWS)
			return modularityClassflows;

		return classflows;
	}

	/**
	 * Under the modularity measure the unit level still shows net unit flows.
	 */
	public float[][] getOneWayAllUnitFlows() {
		float[][] oneWayUnitFlows = null;
		if (flowMeasureType == NET_FLOWS)
			oneWayUnitFlows = getNetUnitFlows();
		else if (flowMeasureType == EFFICIENCY_FLOWS)
			oneWayUnitFlows = getEfficiencyUnitFlows();
		else if (flowMeasureType == MODULARITY_FLOWS)
			oneWayUnitFlows = getNetUnitFlows();


		return oneWayUnitFlows;
	}

	public float[][] getNetUnitFlows() {
		return this.netUnitFlows;
	}

	public float[][] getEfficiencyUnitFlows() {
		return this.efficiencyUnitFlows;
	}

	public float[][] getNetModularityUnitFlows() {
		return this.netModularityUnitFlows;
	}

	/**
	 * Both one-way variants delegate to getSelectedNetUnitFlows with the same pairs.
	 */
	public float[][] getOneWaySelectedUnitFlows(int[][] selectedPairs) {

		float[][] oneWayUnitFlows = getSelectedNetUnitFlows(selectedPairs);
		return oneWayUnitFlows;

	}

	public float[][] getOneWayMVSelectedUnitFlows(int[][] selectedPairs,
			int MVAttributeIndex) {

		float[][] oneWayMVUnitFlows = getSelectedNetUnitFlows(selectedPairs);
		return oneWayMVUnitFlows;

	}

	/**
	 * Keeps the current measure's unit flows for ordered unit pairs i ≠ j whose classes match a
	 * requested [fromClass, toClass] pair and whose value is positive. Each kept pair is recorded
	 * as (i, j, value), its direction is marked in flowDirection, and the records are sorted into
	 * sortedSelectedUnitPairs. Reads regionalization, so a classification must exist.
	 */
	public float[][] getSelectedNetUnitFlows(int[][] selectedClassPairs) {
		float[][] net_UnitFlows = null;
		if (flowMeasureType == EFFICIENCY_FLOWS)
			net_UnitFlows = getEfficiencyUnitFlows();
		else if (flowMeasureType == NET_FLOWS)
			net_UnitFlows = getNetUnitFlows();
		else if (flowMeasureType == MODULARITY_FLOWS)
			net_UnitFlows = getNetUnitFlows();

		// Room for every ordered unit pair; cnt counts the rows actually used.
		float[][] selectedUnitPairsTemp = new float[net_UnitFlows.length
				* net_UnitFlows.length][3];
		int cnt = 0;

		for (int i = 0; i < net_UnitFlows.length; i++) {
			for (int j = 0; j < net_UnitFlows.length; j++) {
				if (i != j) {
					for (int k = 0; k < selectedClassPairs.length; k++) {
						if (regionalization[i][0] == selectedClassPairs[k][0]
								&& regionalization[j][0] == selectedClassPairs[k][1]) {
							if (net_UnitFlows[i][j] > 0) {
								selectedUnitPairsTemp[cnt][0] = i;
								selectedUnitPairsTemp[cnt][1] = j;
								selectedUnitPairsTemp[cnt][2] = net_UnitFlows[i][j];
								// Flows from a higher class id to a lower one are DOWNFLOW, e.g.
								// pair {3, 1}; equal or rising ids such as {1, 3} are UPFLOW.
								if (selectedClassPairs[k][0] > selectedClassPairs[k][1])
									flowDirection[i][j] = DOWNFLOW;
								else
									flowDirection[i][j] = UPFLOW;
								cnt++;

							}
						}
					}
				}
			}
		}
		float[][] selectedNetUnitFlows = new float[net_UnitFlows.length][net_UnitFlows.length];
		// With no match the result is all zeros and sortedSelectedUnitPairs keeps its previous
		// value.
		if (cnt > 0) {
			float[][] selectedUnitPairs = new float[cnt][3];
			for (int m = 0; m < cnt; m++) {
				selectedUnitPairs[m][0] = selectedUnitPairsTemp[m][0];
				selectedUnitPairs[m][1] = selectedUnitPairsTemp[m][1];
				selectedUnitPairs[m][2] = selectedUnitPairsTemp[m][2];
			}
			sortedSelectedUnitPairs = getSortedSelectedPairs(selectedUnitPairs);

			// The result equals net_UnitFlows on the recorded cells and 0 elsewhere; each cell
			// costs one pass over the records.
			for (int i = 0; i < selectedNetUnitFlows.length; i++) {
				for (int j = 0; j < selectedNetUnitFlows.length; j++) {
					for (int m = 0; m < sortedSelectedUnitPairs.length; m++) {
						if (i == (int) sortedSelectedUnitPairs[m][0]
								&& j == (int) sortedSelectedUnitPairs[m][1]) {
							selectedNetUnitFlows[i][j] = net_UnitFlows[i][j];
						}
					}
				}
			}

			return selectedNetUnitFlows;
		} else {
			return selectedNetUnitFlows;

		}
	}

	public float[][] getSortedSelectedUnitPairs() {
		// sorted
		return sortedSelectedUnitPairs;
	}

	/**
	 * Sorts the (from, to, value) rows with Arrays.sort and takes them from the end, so the last
	 * elements in SortableDoubleWithID order come first. When there are fewer rows than rank, the
	 * remaining result rows stay {0, 0}.
	 */
	public int[][] getRankedSelectedPairs(float[][] selectedUnitPairs, int rank) {
		SortableDoubleWithID[] sortedPairs = new SortableDoubleWithID[selectedUnitPairs.length];
		for (int i = 0; i < selectedUnitPairs.length; i++) {
			int from = (int) selectedUnitPairs[i][0];
			int to = (int) selectedUnitPairs[i][1];
			float flow = selectedUnitPairs[i][2];
			sortedPairs[i] = new SortableDoubleWithID();
			sortedPairs[i].setValueAndID(flow, from, to);
		}
		Arrays.sort(sortedPairs);
		int[][] rankedSelectedPairs = new int[rank][2];
		int cnt = 0;
		int last = sortedPairs.length - 1;
		while (cnt < rank && last >= 0) {
			rankedSelectedPairs[cnt][0] = sortedPairs[last].getId();
			rankedSelectedPairs[cnt++][1] = sortedPairs[last--].getID2();
		}
		return rankedSelectedPairs;
	}

	/**
	 * Same conversion, but keeps every row in sorted order, with the unit indices turned back into
	 * floats beside the value.
	 */
	private float[][] getSortedSelectedPairs(float[][] selectedUnitPairs) {
		SortableDoubleWithID[] sortedPairs = new SortableDoubleWithID[selectedUnitPairs.length];
		for (int i = 0; i < selectedUnitPairs.length; i++) {
			int from = (int) selectedUnitPairs[i][0];
			int to = (int) selectedUnitPairs[i][1];
			float flow = selectedUnitPairs[i][2];
			sortedPairs[i] = new SortableDoubleWithID();
			sortedPairs[i].setValueAndID(flow, from, to);
		}
		Arrays.sort(sortedPairs);
		float[][] sortedSelectedPairs = new float[sortedPairs.length][3];
		for (int i = 0; i < sortedPairs.length; i++) {
			sortedSelectedPairs[i][0] = sortedPairs[i].getId();
			sortedSelectedPairs[i][1] = sortedPairs[i].getID2();
			sortedSelectedPairs[i][2] = (float) sortedPairs[i].getVal();
		}
		return sortedSelectedPairs;
	}

	public int[][] getFlowDirection() {
		return flowDirection;
	}

	/**
	 * Applies the net rule of calculateNetUnitFlows to one variable's class matrix, keeping only
	 * the positive difference in the dominant direction. Requires a multivariate load so
	 * mvClassFlows exists; the size comes from the first variable's matrix.
	 */
	public float[][] getMVNetRegionFlows(int mVAttIndex) {
		float[][] netMVRegionFlows = new float[mvClassFlows[0].length][mvClassFlows[0].length];
		float netFlow = 0.0f;
		for (int i = 0; i < mvClassFlows[0].length; i++) {
			for (int j = i; j < mvClassFlows[0].length; j++) {

				if (i != j) {
					netFlow = mvClassFlows[mVAttIndex][i][j]
							- mvClassFlows[mVAttIndex][j][i];
					if (netFlow > 0) {
						netMVRegionFlows[i][j] = netFlow;
						netMVRegionFlows[j][i] = 0;
					} else if (netFlow < 0) {
						netMVRegionFlows[i][j] = 0;
						netMVRegionFlows[j][i] = Math.abs(netFlow);
					} else {

						netMVRegionFlows[i][j] = 0;
						netMVRegionFlows[j][i] = 0;

					}

				}
			}
		}
		return netMVRegionFlows;
	}

	/**
	 * Loads immediately, so it must follow setData, because the aggregation reads regionalization,
	 * classflows and unitCounts from the current classification.
	 */
	public void setDefaultMVDataPaths(String[] fNames) {
		this.defaultMVfnames = fNames;
		automaticMVDataload(regNum);
	}

	
	public String[] getVarNames() {
		return varNames;
	}

	/**
	 * Reads one class id per CSV row from column 1 and assigns it to the unit at the same row
	 * position, so rows must follow unit order. Rows that fail to parse are logged and left at
	 * class 0, and the number of distinct ids becomes the class count.
	 */
	protected void loadClassificationFile() {

		MyFileFilter filter = new MyFileFilter(new String[] { "csv" });
		fileChooser.setFileFilter(filter);
		fileChooser.setDialogTitle("Load Classification File (.csv)");

		int fopen = fileChooser.showOpenDialog(this);

		if (fopen == JFileChooser.APPROVE_OPTION) {

			fileClassification = fileChooser.getSelectedFile();
			SystemOutput.println("Custom Classification: "
					+ fileClassification.getName());

			ReadCSVFile classificationCSV = new ReadCSVFile(
					fileClassification, true);

			int locCnt = classificationCSV.rowCount;
			classificationResults = new int[locCnt];
			ArrayList<Integer> classes = new ArrayList<Integer>();

			for (int i = 0; i < locCnt; i++) {
				try {

					classificationResults[i] = Integer
							.parseInt(classificationCSV.values[i][1]);
					boolean match = false;
					if (!classes.isEmpty()) {
						for (int j = 0; j < classes.size(); j++) {
							if (classes.get(j)
									.compareTo(classificationResults[i]) == 0) {
								match = true;
								break;
							}
						}
						if (!match) {
							classes.add(classificationResults[i]);
							SystemOutput.println(classificationResults[i] + "");

						}

					} else
						classes.add(classificationResults[i]);
				} catch (Exception ee) {
					SystemOutput.println("row=" + i + ", col=" + 0 + ", value="
							+ classificationCSV.values[i][1] + ","
							+ classificationCSV.values[i][1]);
					ee.printStackTrace();
				}
			}
			// An id j is counted only when 0 ≤ j < the number of distinct ids, so ids numbered 0,
			// 1, 2, … are all counted, while a file using ids {1, 2} counts only the units of
			// class 1.
			unitCounts = new int[classes.size()];
			for (int i = 0; i < locCnt; i++) {
				for (int j = 0; j < classes.size(); j++) {
					if (j == classificationResults[i]) {
						unitCounts[j]++;
						break;
					}
				}
			}

			setSelectedNumOfClasses(classes.size());

		}
	}

	/**
	 * Returns true only when file names were set and processMVData reports success.
	 */
	public boolean automaticMVDataload(int[] regNum) {

		boolean success = false;
		success = processMVData(defaultMVfnames, regNum);

		if (defaultMVfnames != null && success == true)
			return true;

		return false;
	}

	/**
	 * Aggregates each CSV onto the last regionalization column, joins all files' variables side by
	 * side into mvAggreFull, and then maps them onto class pairs. Each file needs an origin id, a
	 * destination id and at least one variable column.
	 */
	private boolean processMVData(String[] fNames, int[] regNum) {
		SystemOutput.println("Aggregating multivariate data...");

		int lastRegSet = regionalization[0].length;
		this.mvAggreFull = new float[lastRegSet][][];

		int[] regID = new int[regionalization.length];

		for (int i = 0; i < regionalization.length; i++) {
			regID[i] = regionalization[i][lastRegSet - 1];
		}

		int fCnt = fNames.length;
		int varCnt = 0;
		int flowCnt = 0;
		int[] varCntInFile = new int[fCnt];
		int varCntSum = 0;

		float[][][] mvAggr_f = new float[fCnt][][];
		String[][] varNamesInFiles = new String[fCnt][];
		int[][] orgDestPair = getOrgDestPair();
		for (int file = 0; file < fCnt; file++) {
			ReadCSVFile mvCSV = new ReadCSVFile(fNames[file], true);

			if (mvCSV.colCount < 3) {
				SystemOutput.error("The MV file" + fNames[file]
						+ " does not contain the minimum of attributes: "
						+ "the origin Id, the destination Id and the flow volulme");
				// A file that is too narrow gets a two-entry name array and a variable count of 0,
				// so the copy loops below pass over it.
				varNamesInFiles[file] = new String[2];
			} else {
				int minRegID = MathUtil.getMin(regID);
				File mvFile = new File(fNames[file]);
				SystemOutput.print("minRegionID=" + minRegID + "  Region set# = "
						+ lastRegSet + "  Variables: " + mvFile.getName());

				mvAggr_f[file] = aggregateMVData(regID, mvCSV, orgDestPair);

				varNamesInFiles[file] = mvCSV.colNameNumeric;
				varCntInFile[file] = mvCSV.colNameNumeric.length - 2;
				varCntSum += varCntInFile[file];
			}
		}

		// The first file with data sets the row count; every table is aggregated with the same
		// regID and so has regCnt * regCnt rows, which lets rows from all files line up.
		int firstFile = 0;
		while (firstFile < fCnt - 1 && mvAggr_f[firstFile] == null)
			firstFile++;
		flowCnt = mvAggr_f[firstFile].length;
		varNames = new String[varCntSum];
		String[] varNames_wIDs = new String[varCntSum + 2];
		varNames_wIDs[0] = "fromID";
		varNames_wIDs[1] = "toID";
		int varN = 0;
		// Variables are appended file by file: files with 2 and 1 variables give a varNames of
		// length 3, and a five-column table once fromID and toID are added.
		for (int k = 0; k < fCnt; k++){
			System.arraycopy(varNamesInFiles[k], 2, varNames, varN,
					varCntInFile[k]);
			System.arraycopy(varNamesInFiles[k], 2, varNames_wIDs, 2 + varN,
					varCntInFile[k]);
			varN += varCntInFile[k];
		}
		float[][] mvAggr_MAX_all_wIDs = new float[flowCnt][varCntSum + 2];
		mvAggreFull[lastRegSet - 1] = new float[flowCnt][varCntSum];
		// Origin and destination ids are taken from the first file with data, since all files
		// share the same row order of class pairs.
		for (int i = 0; i < flowCnt; i++) {
			mvAggr_MAX_all_wIDs[i][0] = mvAggr_f[firstFile][i][0];
			mvAggr_MAX_all_wIDs[i][1] = mvAggr_f[firstFile][i][1];
		}

		for (int i = 0; i < flowCnt; i++) {
			// copy mv results
			int v = 2;
			for (int k = 0; k < fCnt; k++) {
				for (int j = 2; j < varCntInFile[k] + 2; j++) {
					mvAggreFull[lastRegSet - 1][i][v - 2] = mvAggr_f[k][i][j];
					mvAggr_MAX_all_wIDs[i][v] = mvAggr_f[k][i][j];
					v++;
				}
			}
		}

		// mvAggre_CUR refers to the same array as the last level of mvAggreFull.
		this.mvAggre_CUR = mvAggreFull[lastRegSet - 1];

		setMVClassFlows();
		return true;
	}

	/**
	 * Assume that mvAggreFull has been re-aggregated
	 */
	private void setMVClassFlows() {
		// For each variable and each class pair with positive class flow, reads row from +
		// classCount * to, the layout aggregateMVData writes, so the two agree when class ids run
		// from 0 to classCount - 1. For example, with 6 classes, from 2 and to 3 reads row 20.
		// Pairs without class flow stay 0, and the bound check passes over rows the table lacks.
		int[][] orgDestPair = getOrgDestPair();

		int classCount = unitCounts.length;

		this.mvClassFlows = new float[varNames.length][classCount][classCount];
		for (int i = 0; i < varNames.length; i++){
			if (orgDestPair != null) {
				int pairCnt = orgDestPair.length;
				for (int j = 0; j < pairCnt; j++) {
					int from = orgDestPair[j][0];
					int to = orgDestPair[j][1];
					int idx = from + classCount * to;
					if (idx < mvAggre_CUR.length){
						mvClassFlows[i][from][to] = mvAggre_CUR[idx][i];
					}
				}
			}
		}
	}

	/**
	 * Lists ordered class pairs i ≠ j with positive flow, row by row. With classflows[0][1] = 5,
	 * classflows[2][0] = 1 and nothing else, the result is {{0, 1}, {2, 0}}. With no such pair it
	 * returns an empty array.
	 */
	public int[][] getOrgDestPair() {
		int[][] orgDestPair = null;
		int[][] temporgDestPair = new int[classflows.length * classflows.length][2];
		int cnt = 0;
		for (int i = 0; i < classflows.length; i++) {
			for (int j = 0; j < classflows.length; j++) {
				if (i != j) {
					if (classflows[i][j] > 0) {
						temporgDestPair[cnt][0] = i;
						temporgDestPair[cnt++][1] = j;
					}
				}
			}
		}
		orgDestPair = new int[cnt][2];
		for (int j = 0; j < orgDestPair.length; j++) {
			orgDestPair[j][0] = temporgDestPair[j][0];
			orgDestPair[j][1] = temporgDestPair[j][1];
		}
		
		return orgDestPair;
	}

	public float[][] getMVAggreFlowData() {
		return mvAggre_CUR;
	}

	/**
	 * True when each column j ≥ 1 nests in column j - 1, meaning every id in column j maps to a
	 * single id in column j - 1. A null or one-column result is not a hierarchy. Example: two
	 * units sharing id 4 in column 1 but holding 2 and 3 in column 0 give false.
	 */
	private boolean isHierarchy(int[][] regResult) {
		if (regResult == null)
			return false;

		if (regResult[0] != null && regResult[0].length == 1)
			return false;

		// maxID covers only columns 1 onward, the ones used as indices into superRegID; -999 marks
		// an id not yet seen in the current column.
		int maxID = -999;
		for (int j = 1; j < regResult[0].length; j++) {
			{
				for (int i = 0; i < regResult.length; i++) {
					if (regResult[i][j] > maxID)
						maxID = regResult[i][j];
				}
			}
		}

		int[] superRegID = new int[maxID + 1];
		for (int j = 1; j < regResult[0].length; j++) {
			Arrays.fill(superRegID, -999);
			for (int i = 0; i < regResult.length; i++) {
				int regID = regResult[i][j];
				if (superRegID[regID] == -999)
					superRegID[regID] = regResult[i][j - 1];
				else if (superRegID[regID] != regResult[i][j - 1])
					return false;
			}
		}

		return true;
	}

	/**
	 * Sums one CSV's variable columns into one row per ordered class pair. CSV ids are matched as
	 * text against TestArrowGraph.shapeIDHash to find unit indices, and rows whose origin or
	 * destination is absent are logged and skipped.
	 */
	public float[][] aggregateMVData(int[] reg, ReadCSVFile mvCSV,
			int[][] orgDestPair) {

		Hashtable<Integer, Integer> regIDHash = getOrderedHash(reg);
		int regCnt = regIDHash.size();

		mvCSV.readNumeric();
		// The column count includes the two id columns, so table columns line up with CSV columns;
		// the CSV needs at least one row.
		int varCnt = mvCSV.valuesNumeric[0].length;
		int aggreFlowCnt = regCnt * regCnt; // (fromID + toID*regCnt )
		float[][] mvFlowAggreTable = new float[aggreFlowCnt][varCnt];
		for (int i = 0; i < aggreFlowCnt; i++){
			// -1 marks a class pair that no CSV row has reached yet.
			mvFlowAggreTable [i][0]= -1;
			mvFlowAggreTable [i][1]= -1;
		}
		Integer iID_o = 0, iID_d = 0;

		Hashtable<String, Integer> shpIDHash = TestArrowGraph.shapeIDHash;

		int countFlows = 0;
		for (int i = 0; i < mvCSV.rowCount; i++) {
			Integer o = shpIDHash.get(Integer.toString((int) mvCSV.valuesNumeric[i][0]));
			if (o == null){
				System.out.println("The following ID (as an origion) in the flow file does not exist in the shape CSV: "
						+ (int) mvCSV.valuesNumeric[i][0]);
			}else{
				Integer d = shpIDHash.get(Integer.toString((int) mvCSV.valuesNumeric[i][1]));
				if (d == null){
					System.out.println("The following ID (as a destination) in the flow file does not exist in the shape CSV: "
							+ (int) mvCSV.valuesNumeric[i][1]);
				}else{
					iID_o = o;
					iID_d = d;
					int fromRegOrder = regIDHash.get(reg[iID_o]).intValue(); 
					int toRegOrder = regIDHash.get(reg[iID_d]).intValue();
					// Row index is fromOrder + regCnt * toOrder; with 4 classes, orders 1 and 2
					// give row 9.
					int idx = fromRegOrder + regCnt * toRegOrder;
					
					if (mvFlowAggreTable[idx][0] == -1){
						countFlows++;
						mvFlowAggreTable[idx][0] = reg[iID_o];
						mvFlowAggreTable[idx][1] = reg[iID_d];
					}
	
					for (int j = 2; j < varCnt; j++) {
						// Each value is cast to int before it is added, so 2.7 adds 2.
						mvFlowAggreTable[idx][j] += (int) mvCSV.valuesNumeric[i][j];
					}
				}
			}
		}
		// fill region pairs that received no flows
		for (int i = 0; i < regCnt; i++){
			for (int j = 0; j < regCnt; j++){
				int idx = i + j*regCnt;
				// Pairs still at -1 get the order indices i and j as ids, which equal the class
				// ids when ids run from 0 to regCnt - 1, and their variables are set to 0.
				if (mvFlowAggreTable[idx][0] == -1 || mvFlowAggreTable[idx][1] == -1){
					mvFlowAggreTable[idx][0] = i;
					mvFlowAggreTable[idx][1] = j;
					for (int k = 2; k < varCnt; k++){
						mvFlowAggreTable[idx][k] = 0;
					}
					countFlows++;

				}
			}
		}
		regIDHash.clear();
		return mvFlowAggreTable;
	}

	/**
	 * Maps each distinct id to its rank in ascending order, so {5, 2, 5, 9} gives 2→0, 5→1, 9→2. A
	 * copy is sorted, which leaves the caller's array in its original order.
	 */
	private Hashtable<Integer, Integer> getOrderedHash(int[] reg) {

		int[] reg_copy = Arrays.copyOf(reg, reg.length);
		Arrays.sort(reg_copy);
		Hashtable<Integer, Integer> regIDHash = new Hashtable<Integer, Integer>(
				reg.length, 0.75f);

		int order = 0;
		for (int i = 0; i < reg_copy.length; i++) {
			if (!regIDHash.containsKey(reg_copy[i]))
				regIDHash.put(reg_copy[i], order++);
		}
		return regIDHash;
	}

	public JPanel getRegionPane() {
		return regionControlPanel;
	}

	public JPanel getFlowPane() {
		return flowControlPanel;
	}

	public int[] getClassifiedData() {
		return classifiedAttribute;
	}

	public int[][] getCurRegResults() {
		return regionalization;
	}

	/**
	 * Returns the row count of regionalization, which is the number of units, not classes.
	 */
	public int getCurRegionCount() {
		return regionalization.length;
	}

	public float[][] getFlows() {
		return flows;
	}

	/**
	 * Copy-on-write lists: add and remove clone the vector and swap the reference while holding
	 * the lock, so the fire methods iterate a snapshot without locking.
	 */
	private transient Vector matrixListeners;
	private transient Vector changeListeners;
	private transient Vector flowchangeListeners;

	/**
	 * A listener already present is not added twice.
	 */
	public synchronized void addMatrixListener(MatrixListener l) {
		Vector v = matrixListeners == null ? new Vector(2) : (Vector) matrixListeners
				.clone();
		if (!v.contains(l)) {
			v.addElement(l);
			matrixListeners = v;
		}
	}

	private void fireMVDataChangeEvent(MatrixEvent e) {
		if (matrixListeners != null) {
			Vector listeners = matrixListeners;
			int count = listeners.size();
			for (int i = 0; i < count; i++) {
				((MatrixListener) listeners.elementAt(i)).matrixDataChanged(e);
			}
		}
	}

	public synchronized void removeChangeListener(ChangeListener l) {
		if (changeListeners != null && changeListeners.contains(l)) {
			Vector v = (Vector) changeListeners.clone();
			v.removeElement(l);
			changeListeners = v;
		}
	}

	public synchronized void addChangeListener(ChangeListener l) {
		Vector v = changeListeners == null ? new Vector(2) : (Vector) changeListeners
				.clone();
		if (!v.contains(l)) {
			v.addElement(l);
			changeListeners = v;
		}
	}

	/**
	 * Listeners run on the calling thread, which for the Classify button is the Swing event
	 * thread.
	 */
	protected void fireStateChanged(ChangeEvent e) {
		if (changeListeners != null) {
			Vector listeners = changeListeners;
			int count = listeners.size();
			for (int i = 0; i < count; i++) {
				((ChangeListener) listeners.elementAt(i)).stateChanged(e);
			}
		}
	}

	public synchronized void removeflowChangeListener(FlowTypeChangeListener l) {
		if (flowchangeListeners != null && flowchangeListeners.contains(l)) {
			Vector v = (Vector) flowchangeListeners.clone();
			v.removeElement(l);
			flowchangeListeners = v;
		}
	}

	public synchronized void addflowChangeListener(FlowTypeChangeListener l) {
		Vector v = flowchangeListeners == null ? new Vector(2)
				: (Vector) flowchangeListeners.clone();
		if (!v.contains(l)) {
			v.addElement(l);
			flowchangeListeners = v;
		}
	}

	protected void fireflowStateChanged(FlowTypeChangeEvent changeEvent) {
		if (flowchangeListeners != null) {
			Vector listeners = flowchangeListeners;
			int count = listeners.size();
			for (int i = 0; i < count; i++) {
				((FlowTypeChangeListener) listeners.elementAt(i))
						.stateChanged(changeEvent);
			}
		}
	}

	/**
	 * No range check: a custom file may set a count outside 4–9, which getSelectedNumberOfClasses
	 * handles through its custom branch.
	 */
	private void setSelectedNumOfClasses(int selectedNumOfClasses) {
		this.selectedNumOfClasses = selectedNumOfClasses;

	}

	public int getSelectedNumOfClasses() {
		return selectedNumOfClasses;
	}

	private void setSelectedMethod(int selectedMethod) {
		this.selectedMethod = selectedMethod;

	}

	public int getSelectedMethod() {
		return selectedMethod;
	}

	/**
	 * Receives the per-class attribute sums computed during aggregation.
	 */
	public void setHierarchyAttributeClasses(double[] classLevelHierarchyAttribute) {
		this.hierarchyAttributeClasses = classLevelHierarchyAttribute;
	}

	public double[] getClassHierarchyAttribute() {
		return this.hierarchyAttributeClasses;
	}

	/**
	 * Only stored here; consumers read it through getFlowType after a FlowTypeChangeEvent.
	 */
	public void setFlowType(boolean flowType) {
		this.flowType = flowType;
	}

	public boolean getFlowType() {
		return flowType;
	}

	/**
	 * The same instances are reconfigured on each classification, so they reflect the latest class
	 * flows.
	 */
	public MeasureSI getMeasure() {
		return ms;
	}

	public ExpectationSI getExpectation() {
		return ex;
	}

}
