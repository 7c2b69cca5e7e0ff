/*
 * Lets the user pick an ID list CSV (labelled "shape file") and a long-format flow CSV in a
 * dialog, then reshapes the flow rows into one wide row per origin-destination pair and writes the
 * result to fixed CSV paths. The Open buttons call loadFile, which sets shpPath, mvPath and
 * folder. The combo box sets MODE. Start runs start(), which uses getIDhash to build the set of
 * known IDs, drops flow rows naming other IDs, and then takes the nativity or nativity-poverty
 * branch chosen by MODE.
 */
package edu.sc.geography.migrationAnalysis.KeExperiments;

import edu.sc.geography.data.ReadCSVFile;
import edu.sc.geography.util.MyFileFilter;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Arrays;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class FormatCensusMigrationMVdata extends JFrame {
	String shpPath = null;
	String mvPath = null;

	/**
	 * Serial Version ID
	 */
	private static final long serialVersionUID = 1L;

	JPanel filePanel = new JPanel();

	JPanel controlPanel = new JPanel();

	JDialog fileDialog = new JDialog();

	JTextField shpText = new JTextField();

	JTextField mvText = new JTextField();

	/**
	 * Starting directory for both file choosers; loadFile replaces it with the parent of each
	 * chosen file.
	 */
	String folder = "d:/User Documents/JAVA/cvstampusc/data/migrationdata/TransformedToList";

	/**
	 * These output paths are built once from the initial folder value, so choosing input files
	 * elsewhere does not move the outputs.
	 */
	String mvList_nav = folder + "/continental_cnty_Migrationflows_MVNativity15_combined.csv";
	String mvList_shrt = folder + "/continental_cnty_Migrationflows_MVNativity3_combined.csv";
	String mvList_nav_pov = folder + "/continental_cnty_Migrationflows_MVNativity_Pov6_combined.csv";

	// Configurator
	static String[] modes = new String[] { "nativity", "nativity-poverty", "race-nativity" };
	/**
	 * These values are indexes into modes, so the combo box's selected index can be stored
	 * straight into MODE.
	 */
	static int NATIVITY = 0;
	static int NAT_POVERTY = 1;
	static int RACE_NATIVITY = 2;
	
	int MODE = NATIVITY;
	JComboBox mvModeBox;

	public FormatCensusMigrationMVdata() {

		loadFileDiaolog();
	}

	private void loadFileDiaolog() {
		filePanel.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.weightx = 0.1;
		c.gridx = 0;
		c.gridy = 0;
		c.insets = new Insets(10, 0, 0, 0);
		c.fill = GridBagConstraints.NONE;
		JLabel shpfileLabel = new JLabel("Shape file:");
		filePanel.add(shpfileLabel, c);

		c.gridx = 1;
		c.gridy = 0;
		c.weightx = 0.8;
		c.fill = GridBagConstraints.HORIZONTAL;
		filePanel.add(shpText, c);

		c.gridx = 2;
		c.gridy = 0;
		c.weightx = 0.1;
		c.fill = GridBagConstraints.NONE;
		JButton reg1Button = new JButton("Open");
		reg1Button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				shpPath = loadFile(folder, "Open shpae file (.csv):");
				if (shpPath != null) {
					// Only the part after the last separator is shown; getAbsolutePath uses the
					// platform separator, so this matches File.separator.
					shpText.setText(shpPath.substring(shpPath.lastIndexOf(File.separator) + 1));
				}
			}
		});
		filePanel.add(reg1Button, c);

		c.weightx = 0.1;
		c.gridx = 0;
		c.gridy = 1;
		c.insets = new Insets(10, 0, 0, 0);
		c.fill = GridBagConstraints.NONE;
		JLabel reg2Label = new JLabel("MV flow file:");
		filePanel.add(reg2Label, c);

		c.gridx = 1;
		c.gridy = 1;
		c.weightx = 0.8;
		c.fill = GridBagConstraints.HORIZONTAL;
		filePanel.add(mvText, c);

		c.gridx = 2;
		c.gridy = 1;
		c.weightx = 0.1;
		c.fill = GridBagConstraints.NONE;
		JButton reg2Button = new JButton("Open");
		reg2Button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				mvPath = loadFile(folder, "Open MV flow file (.csv):");
				if (mvPath != null) {
					mvText.setText(mvPath.substring(mvPath.lastIndexOf(File.separator) + 1));
				}
			}

		});
		filePanel.add(reg2Button, c);

		// control panel
		controlPanel.setLayout(new GridBagLayout());

		c.gridx = 0;
		c.gridy = 0;
		c.ipadx = 55;
		c.weightx = 0.7;
		c.anchor = GridBagConstraints.LINE_END;
		c.insets = new Insets(10, 0, 10, 0); // top and bottom padding
		c.fill = GridBagConstraints.NONE;

		// MV mode configuration
		mvModeBox = new JComboBox(modes);
		// The selection is set before the listener is attached, so this does not fire it; MODE
		// stays at its default until the user picks a mode.
		mvModeBox.setSelectedIndex(this.MODE);
		mvModeBox.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				// getSelectedIndex returns -1 when nothing is selected; returning keeps the
				// previous MODE instead of storing an index outside modes.
				if (mvModeBox.getSelectedIndex() < 0) {
					return;
				}
				MODE = mvModeBox.getSelectedIndex();
			}

		});
		controlPanel.add(mvModeBox, c);

		c.gridx = 1;
		c.gridy = 0;
		c.ipadx = 55;
		c.weightx = 0.2;
		c.anchor = GridBagConstraints.LINE_END;
		c.insets = new Insets(10, 0, 10, 0); // top and bottom padding
		c.fill = GridBagConstraints.NONE;

		JButton startButton = new JButton();
		startButton.setText("Start");
		controlPanel.add(startButton, c);

		startButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				start();
			}
		});

		c.gridx = 2;
		c.gridy = 0;
		c.ipadx = 30;
		c.weightx = 0.1;
		c.anchor = GridBagConstraints.CENTER;
		c.fill = GridBagConstraints.NONE;
		JButton cancelButton = new JButton();
		cancelButton.setText("Cancel");

		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Only hides the dialog; the process keeps running, unlike Exit, which calls
				// System.exit.
				fileDialog.setVisible(false);
			}

		});

		controlPanel.add(cancelButton, c);

		c.gridx = 3;
		c.gridy = 0;
		c.ipadx = 30;
		c.weightx = 0.1;
		c.anchor = GridBagConstraints.CENTER;
		c.fill = GridBagConstraints.NONE;
		JButton exitButton = new JButton();
		exitButton.setText("Exit");

		exitButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				System.out.println("Program terminated. ");
				System.exit(0);
			}

		});

		controlPanel.add(exitButton, c);

		fileDialog.setTitle("Loading Files");
		fileDialog.setLayout(new BorderLayout());
		fileDialog.add(filePanel, BorderLayout.CENTER);
		fileDialog.add(controlPanel, BorderLayout.SOUTH);
		fileDialog.setBounds(300, 300, 800, 150);
		fileDialog.setVisible(true);

	}

	/**
	 * Returns the absolute path of the chosen file, or null if the chooser is cancelled or closed,
	 * and as a side effect moves folder to that file's directory so the next chooser opens there.
	 */
	private String loadFile(String path, String title) {
		MyFileFilter filter = new MyFileFilter(new String[] { "csv" });

		JFileChooser fileChooser = new JFileChooser();
		if (path != null)
			fileChooser.setCurrentDirectory(new File(path));

		fileChooser.setFileFilter(filter);
		fileChooser.setDialogTitle(title);

		int fopen = fileChooser.showOpenDialog(this);
		if (fopen == JFileChooser.APPROVE_OPTION) {
			folder = fileChooser.getSelectedFile().getParent();
			return fileChooser.getSelectedFile().getAbsolutePath();
		}

		return null;
	}

	/**
	 * Each size must equal the length of its name array: start sizes the string rows from
	 * varSize_* and the int rows and headers from varNames_*.length.
	 */
	int varSize_nav = 15;
	String[] varNames_nav = new String[] { "Foreign-born", "FrgnCtzn95_00", "FrgnCtzn90-94", "FrgnCtzn80-89",
			"FrgnCtzn70-79", "FrgnCtzn60-69", "FrgnCtzn50-59", "FrgnCtzn_Before50", "FrgnNonCtzn95_00",
			"FrgnNonCtzn90-94", "FrgnNonCtzn80-89", "FrgnNonCtzn70-79", "FrgnNonCtzn60-69", "FrgnNonCtzn50-59",
			"FrgnNonCtzn_Before50" };

	int varSize_shrt_nav = 3;
	String[] varNames_shrt_nav = new String[] { "Foreign-born", "FrgnCtzn", "FrgnNonCtzn" };

	int varSize_nav_pov = 6;
	/**
	 * The six names form two runs of three, matching the nativity-poverty index formula of first
	 * code times 3 plus second code.
	 */
	String[] varNames_nav_pov = new String[] { "Foreign-born-undermined", "Foreign-born-belowPoverty",
			"Foreign-born-abovePoverty", "Foreign-born-undermined", "Foreign-born-belowPoverty",
			"Foreign-born-abovePoverty" };

	private void start() {

		// read shape file
		Hashtable<String, Integer> shpIDHash = getIDhash(shpPath);
		// A null table means the ID file could not be read; getIDhash has already printed the
		// stack trace.
		if (shpIDHash == null) {
			return;
		}

		if (MODE == NATIVITY) {
			int flowCnt = 0; // index of the current flow row

			// Get mv matrix file
			ReadCSVFile mvCSV = new ReadCSVFile(mvPath, false);
			String[][] mvValues = mvCSV.values;

			// assume data ordered by origin
			String[][] mvFlowList = new String[mvCSV.rowCount][varSize_nav + 2];
			// Seeding the previous pair from row 0 means the flow file must contain at least one
			// row.
			String oldTo = mvValues[0][0].trim();
			String oldFrom = mvValues[0][1].trim();
			Arrays.fill(mvFlowList[0], null);
			for (int i = 0; i < mvCSV.rowCount; i++) {
				String to = mvValues[i][0].trim();
				String from = mvValues[i][1].trim();

				if (!shpIDHash.containsKey(to) || !shpIDHash.containsKey(from)) {
					// skip flows whose IDs are not in the geographic data
					continue;
				}

				// Rows are grouped by adjacency: a new output row starts only when the current one
				// is already filled and the case-insensitive pair differs from the last kept row.
				// For example, input (A,B,1,5), (A,B,2,7), (A,C,1,3) gives row 0 = A,B,5,7 and row
				// 1 = A,C,3. The same pair appearing again later, after another pair, gets a
				// second row.
				if (mvFlowList[flowCnt][0] != null
						&& (!to.equalsIgnoreCase(oldTo) || !from.equalsIgnoreCase(oldFrom))) {
					// new OD, new row
					flowCnt++;
					Arrays.fill(mvFlowList[flowCnt], null);
				}
				mvFlowList[flowCnt][0] = to;
				mvFlowList[flowCnt][1] = from;

				// Variable codes run from 1 to 15 and map to columns 2 to 16; code 1 lands in
				// column 2. A repeated code for the same pair overwrites the earlier value.
				int varindx = Integer.parseInt(mvValues[i][2].trim()) - 1;
				mvFlowList[flowCnt][varindx + 2] = mvValues[i][3].trim();

				oldTo = to;
				// Skipped rows never reach here, so the comparison above is always against the
				// last kept row.
				oldFrom = from;

			}

			// IDs and counts are parsed as int, so every kept ID and value must be numeric;
			// variables absent for a pair become 0.
			int[][] mvFlowListInt = new int[flowCnt + 1][varNames_nav.length + 2];
			for (int i = 0; i <= flowCnt; i++) {
				mvFlowListInt[i][0] = Integer.parseInt(mvFlowList[i][0]);
				mvFlowListInt[i][1] = Integer.parseInt(mvFlowList[i][1]);
				for (int j = 2; j < mvFlowListInt[0].length; j++) {
					if (mvFlowList[i][j] == null) {
						mvFlowListInt[i][j] = 0;
					} else {
						mvFlowListInt[i][j] = Integer.parseInt(mvFlowList[i][j].trim());
					}
				}
			}

			String[] fldNames = new String[varNames_nav.length + 2];
			fldNames[0] = "to";
			fldNames[1] = "from";
			System.arraycopy(varNames_nav, 0, fldNames, 2, varNames_nav.length);
			ReadCSVFile.writeToCSV(fldNames, null, mvFlowListInt, mvList_nav);
			System.out.println("Finished writing long nativity file.");

			// write short nativity
			// version------------------------------------------------------------------------------------------------------------
			int[][] mvFlowListInt_shrt = new int[flowCnt + 1][varSize_shrt_nav + 2];
			for (int i = 0; i <= flowCnt; i++) {
				mvFlowListInt_shrt[i][0] = Integer.parseInt(mvFlowList[i][0].trim());
				mvFlowListInt_shrt[i][1] = Integer.parseInt(mvFlowList[i][1].trim());
				// Collapses the 15 columns to 3. Column 2 (code 1) is copied as is, columns 3-9
				// (codes 2-8) are summed into column 3, and columns 10-16 (codes 9-15) into column
				// 4.
				for (int j = 2; j < mvFlowList[0].length; j++) {
					if (mvFlowList[i][j] == null) {

						// this step prevents null elements from adding up to values and other steps.
						continue;
					} else if (j == 2) {
						mvFlowListInt_shrt[i][2] = Integer.parseInt(mvFlowList[i][j].trim());
					} else if (j < 10) {
						mvFlowListInt_shrt[i][3] += Integer.parseInt(mvFlowList[i][j].trim());
					} else if (j >= 10) {
						mvFlowListInt_shrt[i][4] += Integer.parseInt(mvFlowList[i][j].trim());
					}
				}
			}

			String[] fldNames_shrt = new String[varSize_shrt_nav + 2];
			fldNames_shrt[0] = "to";
			fldNames_shrt[1] = "from";
			System.arraycopy(varNames_shrt_nav, 0, fldNames_shrt, 2, varNames_shrt_nav.length);
			ReadCSVFile.writeToCSV(fldNames_shrt, null, mvFlowListInt_shrt, mvList_shrt);

			System.out.println("Finished writing short nativity file.");

		} else if (MODE == NAT_POVERTY) {
			int flowCnt = 0; // index of the current flow row

			// Get mv matrix file
			ReadCSVFile mvCSV = new ReadCSVFile(mvPath, false);
			String[][] mvValues = mvCSV.values;

			// assume data ordered by origin
			String[][] mvFlowList = new String[mvCSV.rowCount][varSize_nav_pov + 2];
			String oldTo = mvValues[0][0].trim();
			String oldFrom = mvValues[0][1].trim();
			Arrays.fill(mvFlowList[0], null);
			for (int i = 0; i < mvCSV.rowCount; i++) {
				String to = mvValues[i][0].trim();
				String from = mvValues[i][1].trim();

				if (!shpIDHash.containsKey(to) || !shpIDHash.containsKey(from)) {
					// skip flows whose IDs are not in the geographic data
					continue;
				}

				if (mvFlowList[flowCnt][0] != null
						&& (!to.equalsIgnoreCase(oldTo) || !from.equalsIgnoreCase(oldFrom))) {
					// new OD, new row
					flowCnt++;
					Arrays.fill(mvFlowList[flowCnt], null);
				}
				mvFlowList[flowCnt][0] = to;
				mvFlowList[flowCnt][1] = from;

				// Combines two codes into one slot: the first code (1-2) picks a block of three
				// and the second code (1-3) picks a position in it. For example, codes 2 and 3
				// give (1*3)+2 = 5, stored in column 7. The value comes from input column 4.
				int varindx = (Integer.parseInt(mvValues[i][2].trim()) - 1) * 3
						+ (Integer.parseInt(mvValues[i][3].trim()) - 1);
				mvFlowList[flowCnt][varindx + 2] = mvValues[i][4].trim();

				oldTo = to;
				oldFrom = from;

			}

			// The header reuses the nativity-poverty name array, whose length must match
			// varSize_nav_pov for the copy below to fill every column.
			int[][] mvFlowListInt = new int[flowCnt + 1][varNames_nav_pov.length + 2];
			for (int i = 0; i <= flowCnt; i++) {
				mvFlowListInt[i][0] = Integer.parseInt(mvFlowList[i][0]);
				mvFlowListInt[i][1] = Integer.parseInt(mvFlowList[i][1]);
				for (int j = 2; j < mvFlowListInt[0].length; j++) {
					if (mvFlowList[i][j] == null) {
						mvFlowListInt[i][j] = 0;
					} else {
						mvFlowListInt[i][j] = Integer.parseInt(mvFlowList[i][j].trim());
					}
				}
			}

			String[] fldNames = new String[varNames_nav_pov.length + 2];
			fldNames[0] = "to";
			fldNames[1] = "from";
			System.arraycopy(varNames_nav_pov, 0, fldNames, 2, varNames_nav_pov.length);
			ReadCSVFile.writeToCSV(fldNames, null, mvFlowListInt, mvList_nav_pov);
			System.out.println("Finished writing long nativity file.");

		}

	}// end start

	/**
	 * Maps each distinct first-column value of the ID CSV to the order in which it first appears.
	 * For example, IDs 45001, 45003, 45001 give 45001→0 and 45003→1. Returns null if reading
	 * throws. Keys are stored untrimmed, while start looks up trimmed flow IDs, so the two files'
	 * IDs must match exactly.
	 */
	public Hashtable<String, Integer> getIDhash(String shpFilePath) {
		// read shape file and parse into components
		ReadCSVFile shpF = null;
		int shpCount = -1;
		try {
			shpF = new ReadCSVFile(shpFilePath, true);
			shpCount = shpF.rowCount;
		} catch (Exception ee) {
			ee.printStackTrace();
			return null;
		}

		String[][] values = shpF.values;

		// ID, ID index hashtable
		int cnt = 0; // ID hashtable
		// Sizing the table from the row count avoids rehashing while it is filled.
		Hashtable<String, Integer> h = new Hashtable<String, Integer>(shpCount);
		for (int k = 0; k < shpCount; k++) {
			if (h != null) {
				if (!h.containsKey(values[k][0])) {
					h.put(values[k][0], cnt);
					cnt++;
				}
			} else {
				h.put(values[k][0], cnt);
				cnt++;
			}
		}

		return h;
	}// end getIDhash

	public static void main(String[] args) {

		// Construction alone builds and shows the file dialog; the Swing event thread keeps the
		// program alive until Exit.
		new FormatCensusMigrationMVdata();
	}
}
