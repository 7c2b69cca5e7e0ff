package edu.sc.geography.migrationAnalysis;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionListener;

/**
 * Frame that builds the univariate class-break panel, with one tab per layer type.
 */
public class FamilyTreeInteractionAnalysis_MV extends JFrame implements ListSelectionListener, Runnable {

	// Type definition for univariate breaks
	public static int REGFLOWLAYER = 1;
	public static int UNITLAYER = 2;
	public static int REGLAYER = 3;

	/**
	 * Layer types in the order prepareGuiUV walks them. Each value is used directly as an index
	 * into the per-layer arrays, so those arrays must be sized to cover every value listed here.
	 */
	static int[] fTypes = { FamilyTreeInteractionAnalysis_MV.UNITFLOWLAYER,
			FamilyTreeInteractionAnalysis_MV.REGFLOWLAYER,
			FamilyTreeInteractionAnalysis_MV.UNITLAYER,
			FamilyTreeInteractionAnalysis_MV.REGLAYER };
	
	// Break selection panel
	public JInternalFrame uvBrksFrame = new JInternalFrame();
	private JPanel[] brksOfClassesPanels = { new JPanel(new FlowLayout()),
			new JPanel(new FlowLayout()), new JPanel(new FlowLayout()) };
	private JTabbedPane brksOfClassesTabbedPane;
	private JDesktopPane desktop;

	/**
	 * Holds copies of the four flags as they were when the object was built. Later changes to
	 * those fields do not show up here.
	 */
	private boolean[] univariates = { this.univariateUnitFlw, this.univariateRegFlw,
			this.univariateUnit, this.univariateReg };

	/**
	 * One combo per layer, so each tab keeps its own color selection.
	 */
	JComboBox clrsUV[] = { new JComboBox(this.tunesUV), new JComboBox(this.tunesUV),
			new JComboBox(this.tunesUV) };
	
	private int[] uvClorsIndx;

	/**
	 * Break values per layer type. A null row means no breaks are known. A manual submit with an
	 * empty field also sets its layer's row to null.
	 */
	double breaksO[][];
	JTextField breaksTextField[][];
	JTextField nOfClassesTextField[];
	JLabel breaksJLabel[][];
	JComboBox methodSelection[];
	JButton submitButton[];
	JButton resetButton[];
	
	/**
	 * Upper bound on classes. It matches the "<=9" label and caps how many break fields a manual
	 * submit reads.
	 */
	static int DEFAULTCLASSES = 9;

	/**
	 * Builds a panel per layer type, wires its listeners, and puts the panels in a tabbed pane
	 * inside an internal frame on the desktop. The combos, buttons, field and label arrays,
	 * uvClorsIndx and desktop must already exist. Only the panels, labels and text fields are
	 * created here.
	 */
	private void prepareGuiUV() {
		for (int i = 0; i < fTypes.length; i++) {
			// 1st row: color tuning
			this.brksOfClassesPanels[fTypes[i]] = new JPanel(
					new GridLayout(13, 2));

			// The 13x2 grid holds 3 setting rows, one row per break and a button row: 3 + 9 + 1 =
			// 13 when breaksJLabel[0] has 9 entries.
			brksOfClassesPanels[fTypes[i]].add(new JLabel("Colors: "));
			brksOfClassesPanels[fTypes[i]].add(clrsUV[fTypes[i]]);
			clrsUV[fTypes[i]].setSelectedIndex(uvClorsIndx[fTypes[i]]);

			// 2nd row: method selection
			brksOfClassesPanels[fTypes[i]].add(new JLabel("Method: "));
			brksOfClassesPanels[fTypes[i]]
					.add(methodSelection[fTypes[i]]);
			// Index 0 is the manual method, as the listeners below show.
			this.methodSelection[fTypes[i]].setSelectedIndex(2);// default method

			// 3rd row: number of classes
			this.brksOfClassesPanels[fTypes[i]].add(new JLabel(
					"Classes#(<=9): "));
			this.nOfClassesTextField[fTypes[i]] = new JTextField();
			// Without loaded breaks the class-count field starts empty.
			if (breaksO != null) {
				this.nOfClassesTextField[fTypes[i]].setText(Integer
						.toString(breaksO[fTypes[i]].length));
			}
			this.brksOfClassesPanels[fTypes[i]]
					.add(this.nOfClassesTextField[fTypes[i]]);

			// Following rows: classification results
			for (int j = 0; j < this.breaksJLabel[0].length; j++) {
				// Show the number of breaks for class classification
				this.breaksJLabel[fTypes[i]][j] = new JLabel(
						new StringBuilder(" Break ").append(j + 1).append(":")
								.toString());
				this.brksOfClassesPanels[fTypes[i]]
						.add(this.breaksJLabel[fTypes[i]][j]);

				// Show break value for class classification, initially
				// uneditable result, editable when manual method is selected
				this.breaksTextField[fTypes[i]][j] = new JTextField();
				this.breaksTextField[fTypes[i]][j]
						.setForeground(new Color(129, 15, 124));
				this.breaksTextField[fTypes[i]][j].setFont(new Font("Dialog",
						Font.PLAIN, 12));
				// Read-only until the manual method (index 0) is chosen.
				this.breaksTextField[fTypes[i]][j].setEditable(false);
				if (breaksO != null) {
					// Only as many fields as there are breaks get a value. The rest stay empty.
					if (j < breaksO[fTypes[i]].length) {
						this.breaksTextField[fTypes[i]][j].setText(Double
								.toString(breaksO[fTypes[i]][j]));
					}
				}
				this.brksOfClassesPanels[fTypes[i]]
						.add(this.breaksTextField[i][j]);
			}

			// Add submit button
			this.brksOfClassesPanels[fTypes[i]].add(this.submitButton[fTypes[i]]);
			// Add reset button
			this.brksOfClassesPanels[fTypes[i]].add(this.resetButton[fTypes[i]]);
		}

		// Action for break selection
		this.methodSelection[REGFLOWLAYER].addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				// Toggles every break field, whatever the class count is.
				int regIdx = methodSelection[REGFLOWLAYER].getSelectedIndex();
				if (regIdx == 0) {
					for (int j = 0; j < breaksTextField[REGFLOWLAYER].length; j++) {
						breaksTextField[REGFLOWLAYER][j].setEditable(true);
					}
				} else {
					for (int j = 0; j < breaksTextField[REGFLOWLAYER].length; j++) {
						breaksTextField[REGFLOWLAYER][j].setEditable(false);
					}
				}

			}

		});

		// Action for break selection
		this.methodSelection[UNITLAYER].addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int regIdx = methodSelection[UNITLAYER].getSelectedIndex();
				if (regIdx == 0) {
					for (int j = 0; j < breaksTextField[UNITLAYER].length; j++) {
						breaksTextField[UNITLAYER][j].setEditable(true);
					}
				} else {
					for (int j = 0; j < breaksTextField[UNITLAYER].length; j++) {
						breaksTextField[UNITLAYER][j].setEditable(false);
					}
				}
			}

		});

		// Action for break selection
		this.methodSelection[REGLAYER].addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int regIdx = methodSelection[REGLAYER].getSelectedIndex();
				if (regIdx == 0) {
					for (int j = 0; j < breaksTextField[REGLAYER].length; j++) {
						breaksTextField[REGLAYER][j].setEditable(true);
					}
				} else {
					for (int j = 0; j < breaksTextField[REGLAYER].length; j++) {
						breaksTextField[REGLAYER][j].setEditable(false);
					}
				}
			}

		});

		// Action for button submit
		this.submitButton[REGFLOWLAYER].addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				final int m = methodSelection[REGFLOWLAYER].getSelectedIndex();
				final int c = clrsUV[REGFLOWLAYER].getSelectedIndex();
				// Integer.valueOf throws NumberFormatException on empty or non-numeric text, and
				// nothing catches it here.
				int n = Integer.valueOf(nOfClassesTextField[REGFLOWLAYER].getText());

				if (m == 0) // manual cutoffs
				{
					// Replaces the stored row before any field is read, so the old breaks are gone
					// even if reading stops. For n = 12 the array has 12 entries, but only the
					// first 9 fields are read and the last 3 stay 0.0.
					breaksO[REGFLOWLAYER] = new double[n]; // define class size of manual
																		// cutoffs

					n = breaksO[REGFLOWLAYER].length < DEFAULTCLASSES ? breaksO[REGFLOWLAYER].length
							: DEFAULTCLASSES; // Make sure the number is at most
																			// DEFAULTCLASSES.
					for (int j = 0; j < n; j++) {
						// Any empty field among those read drops the whole row and leads to the
						// warning below. Non-numeric text makes Double.valueOf throw instead.
						if (breaksTextField[REGFLOWLAYER][j].getText().isEmpty()) {
							breaksO[REGFLOWLAYER] = null;
							break;
						}
						breaksO[REGFLOWLAYER][j] = Double
								.valueOf(breaksTextField[REGFLOWLAYER][j].getText());
					}

					// The count passed is the allocated length, not the capped number of fields
					// read.
					if (breaksO[REGFLOWLAYER] != null) {
						reclassifyUV(REGFLOWLAYER, c, m, breaksO[REGFLOWLAYER].length,
								breaksO[REGFLOWLAYER]);
					} else {
						JOptionPane
								.showMessageDialog(
										null,
										"Warning: NO manual breaks or automatic classfication is specified.");
					}
				} else {
					// Automatic methods compute their own breaks from the requested class count.
					reclassifyUV(REGFLOWLAYER, c, m, n, null);
				}

			}

		});

		// Action for button reset
		this.resetButton[REGFLOWLAYER].addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				for (int j = 0; j < breaksTextField[REGFLOWLAYER].length; j++) {
					// Writing "0" instead of clearing means a later manual submit reads zeros
					// rather than showing the empty-field warning.
					breaksTextField[REGFLOWLAYER][j].setText("0");
				}

			}

		});

		// Action for button submit
		this.submitButton[UNITLAYER].addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int m = methodSelection[UNITLAYER].getSelectedIndex();
				int c = clrsUV[UNITLAYER].getSelectedIndex();
				int n = Integer.valueOf(nOfClassesTextField[UNITLAYER].getText());

				if (m == 0) // manual cutoffs
				{
					// Same manual and automatic rules as the Flow tab's submit handler.
					breaksO[UNITLAYER] = new double[n]; // define class size of manual
																		// cutoffs
					n = breaksO[UNITLAYER].length < DEFAULTCLASSES ? breaksO[UNITLAYER].length
							: DEFAULTCLASSES; // Make sure the number is at most
																	// DEFAULTCLASSES.
					for (int j = 0; j < n; j++) {
						if (breaksTextField[UNITLAYER][j].getText().isEmpty()) {
							breaksO[UNITLAYER] = null;
							break;
						}
						breaksO[UNITLAYER][j] = Double
								.valueOf(breaksTextField[UNITLAYER][j].getText());
					}

					if (breaksO[UNITLAYER] != null) {
						reclassifyUV(UNITLAYER, c, m, breaksO[UNITLAYER].length,
								breaksO[UNITLAYER]);
					} else {
						JOptionPane
								.showMessageDialog(
										null,
										"Warning: NO manual breaks or automatic classfication is specified.");
					}
				} else {
					reclassifyUV(UNITLAYER, c, m, n, null);
				}
			}

		});

		// Action for button reset
		this.resetButton[UNITLAYER].addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				for (int j = 0; j < breaksTextField[UNITLAYER].length; j++) {
					breaksTextField[UNITLAYER][j].setText("0");
				}

			}

		});

		// Action for button submit
		this.submitButton[REGLAYER].addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int m = methodSelection[REGLAYER].getSelectedIndex();
				int c = clrsUV[REGLAYER].getSelectedIndex();
				int n = Integer.valueOf(nOfClassesTextField[REGLAYER].getText());
				if (m == 0) // manual cutoffs
				{
					breaksO[REGLAYER] = new double[n]; // define class size of manual
																		// cutoffs
					n = breaksO[REGLAYER].length < DEFAULTCLASSES ? breaksO[REGLAYER].length
							: DEFAULTCLASSES; // Make sure the number is at most
																	// DEFAULTCLASSES.
					for (int j = 0; j < n; j++) {
						if (breaksTextField[REGLAYER][j].getText().isEmpty()) {
							breaksO[REGLAYER] = null;
							break;
						}
						breaksO[REGLAYER][j] = Double
								.valueOf(breaksTextField[REGLAYER][j].getText());
					}

					if (breaksO[REGLAYER] != null) {
						reclassifyUV(REGLAYER, c, m, breaksO[REGLAYER].length,
								breaksO[REGLAYER]);
					} else {
						JOptionPane
								.showMessageDialog(
										null,
										"Warning: NO manual breaks or automatic classfication is specified.");
					}
				} else {
					reclassifyUV(REGLAYER, c, m, n, null);
				}
			}

		});

		// Action for button reset
		this.resetButton[REGLAYER].addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				for (int j = 0; j < breaksTextField[REGLAYER].length; j++) {
					breaksTextField[REGLAYER][j].setText("0");
				}

			}

		});

		this.brksOfClassesTabbedPane = new JTabbedPane();
		this.brksOfClassesTabbedPane.setFont(new Font("Dialog", Font.BOLD,
				12));
		this.brksOfClassesTabbedPane.add("Flow",
				brksOfClassesPanels[REGFLOWLAYER]);
		this.brksOfClassesTabbedPane.add("Unit",
				brksOfClassesPanels[UNITLAYER]);
		this.brksOfClassesTabbedPane.add("Region",
				brksOfClassesPanels[REGLAYER]);

		this.brksOfClassesTabbedPane
				.addChangeListener(new ChangeListener() {
					@Override
					public void stateChanged(ChangeEvent evt) {
						JTabbedPane pane = (JTabbedPane) evt.getSource();
						int sel = pane.getSelectedIndex();
						// The tab index is used directly as an index into univariates. Moving to
						// the first enabled layer fires this listener again with that index. If no
						// flag is set, the selection stays put after the warning.
						if (univariates[sel] == false) {
							JOptionPane
									.showMessageDialog(
											null,
											"Warning: Univeraity analysis is not available for this feature. Try other layers");
							for (int i = 0; i < univariates.length; i++) {
								if (univariates[i] == true) {
									((JTabbedPane) evt.getSource())
											.setSelectedIndex(i);
									return;
								}
							}
						}
					}
				});

		for (int i = 0; i < fTypes.length; i++) {
			// Disabled layers keep their tab, but its content is hidden.
			if (univariates[fTypes[i]]) {
				this.brksOfClassesPanels[fTypes[i]].setVisible(true);
			} else {
				this.brksOfClassesPanels[fTypes[i]].setVisible(false);
			}
		}
		
		// Resizable, maximizable and iconifiable, but not closable.
		this.uvBrksFrame = new JInternalFrame("UV breaks", true, false, true,
				true);
		JScrollPane scrollPane = new JScrollPane(this.brksOfClassesTabbedPane);
		scrollPane.setPreferredSize(new Dimension(190, 400));
		this.getBreaksUVFrame().setContentPane(scrollPane);
		this.getBreaksUVFrame().setBounds(400, 80, 195, 405);
		// Starts hidden and must be made visible explicitly.
		this.getBreaksUVFrame().setVisible(false);//invisible initially
		desktop.add(this.getBreaksUVFrame());
	}

}
