/*
 * Builds a SOM-and-regionalization workbench from linked Swing components. A NetCDF file chosen
 * through a button feeds a variable chooser, which passes the selected variable indices to a
 * data-entry converter. The converter's change events feed the SOM trainer and viewer, and the
 * viewer's events feed the parallel-coordinates view. Each step in this chain is wired as a
 * listener in the constructor, so data moves forward only when the previous stage fires. The
 * configure panel swaps its CENTER and SOUTH components as the user advances, and a coordination
 * manager links the viewer, PCP, map and region explorer.
 */
package edu.sc.geography.somregion;

import edu.psu.geovista.app.coordinator.CoordinationManagerGUI;
import edu.sc.geography.SOM.DataInstancesToDataEntries;
import edu.sc.geography.SOM.SomUmat;
import edu.sc.geography.SOM.SomVis;
import edu.sc.geography.dimension.DataPreprocessing;
import edu.sc.geography.dimension.hypertree.SubspaceChooserEvent;
import edu.sc.geography.dimension.hypertree.SubspaceChooserListener;
import edu.sc.geography.map.Map;
import edu.sc.geography.map.data.NetCDFReader;
import edu.sc.geography.vis.hd.HDClusterViewer_New;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class SomReg {
	
	JButton openFile = new JButton("Load Data Set");
	JFileChooser fileChooser = new JFileChooser();

	SomUmat somumat = new SomUmat();
	SomVis somvis = new SomVis();
	NetCDFReader netcdfReader = new NetCDFReader();
	DataInstancesToDataEntries instancesToEntries = new DataInstancesToDataEntries();
	HDClusterViewer_New pcp = new HDClusterViewer_New();
	Map map = new Map();
	CoordinationManagerGUI cm = new CoordinationManagerGUI();
	JPanel configurePanel = new JPanel(new BorderLayout());

	/**
	 * Receives the whole loaded data set and reports the user's chosen variable indices through
	 * its subspaceSelected event.
	 */
	DataPreprocessing selVariables = new DataPreprocessing();
	
	public SomReg() {
		
		// A new file resets the pipeline: both downstream panels leave the configure panel until a
		// new variable subset is selected.
		openFile.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int i = fileChooser.showOpenDialog(somumat);
				// Cancel or a dialog error returns here and leaves the current data and panels
				// untouched.
				if (i != JFileChooser.APPROVE_OPTION)
					return;
				if (i == JFileChooser.APPROVE_OPTION) {
					netcdfReader.setFileName(fileChooser.getSelectedFile()
							.getAbsolutePath());
				}

				instancesToEntries.setDataInstances(netcdfReader.getData());
				selVariables.setData(netcdfReader.getData());
				configurePanel.remove(instancesToEntries);
				configurePanel.remove(somumat);
				configurePanel.validate();

				map.addDataLayer(netcdfReader.getBackgrounds(), 3);
				map.addDataLayer(netcdfReader.getShapes(), 5);
			}
		});
		
		selVariables.addSubspaceChooserListener(new SubspaceChooserListener() {
			public void subspaceConstructed(SubspaceChooserEvent e) {
			}

			public void subspaceSelected(SubspaceChooserEvent e) {
				instancesToEntries.setSelectedDimensions(selVariables
						.getSelectedVariableIdx());
				// Container.add first removes a component already in the panel, so repeated
				// selections move the converter rather than duplicating it.
				configurePanel.add(instancesToEntries, BorderLayout.CENTER);
				// The SOM trainer is hidden because its input comes from the earlier selection
				// until the converter fires a change.
				configurePanel.remove(somumat);
				configurePanel.validate();
			}
		});
		
		instancesToEntries.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {

				// The converter's output reaches three consumers: entries go to the trainer, while
				// attribute names and cells go to the viewer.
				somumat.setInputData(instancesToEntries.getMtEntries());
				somvis.setAttNames(instancesToEntries.getAttNames());
				somvis.setDataCells(instancesToEntries.getDataCells());
				configurePanel.remove(somumat);
				// Removing and then re-adding puts the trainer in SOUTH exactly once, however many
				// times the converter fires.
				configurePanel.add(somumat, BorderLayout.SOUTH);
				configurePanel.validate();
			}
		});

		somumat.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				// Each trainer update hands its current state to the viewer, which then fires its
				// own change to refresh the PCP.
				somvis.setSomUmat(somumat.getThis());
			}
		});

		somvis.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				pcp.setAttributeNames(somvis.getAttNames());
				pcp.setCells(somvis.getDenseSOMCellsAsBasicCells());
			}
		});
		
		// The explorer must exist before it is registered, so the coordination manager can link it
		// with the other three views.
		re = new RegionExplorer();
		cm.addBean(somvis);
		cm.addBean(pcp);
		cm.addBean(map);
		cm.addBean(re);
		
		initGUI();
	}
	
	RegionExplorer re;
	
	/**
	 * Opens five frames placed side by side; only the configure frame exits the program when it is
	 * closed.
	 */
	private void initGUI() {
		JFrame f = new JFrame("Test SOM+Regionalization");

		instancesToEntries.setPreferredSize(new Dimension(200, 200));		
		f.getContentPane().setLayout(new GridLayout(1, 1));
		
		configurePanel.add(openFile,BorderLayout.NORTH);
		selVariables.setPreferredSize(new Dimension(200, 200));
		configurePanel.add(selVariables,BorderLayout.WEST);
		f.getContentPane().add(configurePanel);
		f.setSize(500, 250);
		f.setVisible(true);
		
		
		somvis.setPreferredSize(new Dimension(720, 720));

		f.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				System.out.println("Program terminated. ");
				System.exit(0);
			}
		});
		
		// f is reused for each later frame, so the exit listener stays attached to the first frame
		// only.
		f = new JFrame("SOM");
		f.getContentPane().setLayout(new GridLayout(1, 1));
		f.getContentPane().add(somvis);
		f.setSize(780, 720);
		f.setLocation(0, 250);
		f.setVisible(true);

		f = new JFrame("Map");
		f.getContentPane().add(map);
		f.setSize(700, 420);
		f.setLocation(500, 0);
		f.setVisible(true);

		f = new JFrame("PCP");
		f.getContentPane().add(pcp);
		f.setSize(800, 550);
		f.setLocation(400, 420);
		f.setVisible(true);
		
		f = new JFrame("Region Explorer");
		f.getContentPane().add(re);
		f.setSize(100, 100);
		f.setLocation(1000,0);
		f.setVisible(true);
		
	}
	
	
	public static void main(String[] args){
		SomReg somreg = new SomReg();
		// The directory is set after the frames appear, but the chooser opens only on a button
		// press, so the first dialog starts there.
		somreg.fileChooser.setCurrentDirectory(new File(
		"C:\\_DATA\\NCEP-NCAR"));
	}
	
}
