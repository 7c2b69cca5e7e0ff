package edu.sc.geography.networkMeasures;
import edu.sc.geography.SOM.SomUmat;
import edu.sc.geography.SOM.SomVis;
import edu.sc.geography.dimension.DataPreprocessing;
import edu.sc.geography.vis.hd.HDClusterViewer_New;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import javax.swing.BorderFactory;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionListener;

public class TestNodeMeasuresMapping_MV extends JFrame implements ListSelectionListener, Runnable {
	public RegionExplorer_MV flowMapControl = new RegionExplorer_MV();
	public OrderedMeasureMatrix measureMatrix = new OrderedMeasureMatrix(this);
	/**
	 * These values index every per-layer array and give the tab order in each tabbed pane, so they
	 * must stay 0, 1 and 2. They are not final; reassigning one would misalign the arrays and the
	 * tabs.
	 */
	public static int FLOWLAYER = 0, UNITLAYER = 1, REGLAYER = 2;

	// som
	private SomUmat somumats[] = { new SomUmat(), new SomUmat(), new SomUmat() };
	private SomVis somvises[] = { new SomVis(), new SomVis(), new SomVis() };
	private HDClusterViewer_New pcps[] = { new HDClusterViewer_New(),
			new HDClusterViewer_New(), new HDClusterViewer_New() };

	/**
	 * Like the SOM, PCP and table arrays, this holds one entry per layer at the index named by the
	 * layer constant.
	 */
	private DataPreprocessing selVariableses[] = { new DataPreprocessing(),
			new DataPreprocessing(), new DataPreprocessing() };
	private MeasureTable measureTables[] = {
			new MeasureTable(this, FLOWLAYER),
			new MeasureTable(this, UNITLAYER),
			new MeasureTable(this, REGLAYER) };
	// matrix
	public JInternalFrame matrixFrame = new JInternalFrame();
	public JInternalFrame tableFrame = new JInternalFrame();
	// Configure
	private JPanel controlPanels[] = { new JPanel(new FlowLayout()),
			new JPanel(new FlowLayout()), new JPanel(new FlowLayout()) };

	private JTabbedPane somTabbedPane, pcpTabbedPane, controlTabbedPane,
			tableTabbedPane;
	// desktop
	private JDesktopPane desktop;




	/**
	 * Builds the desktop and its internal frames. Only the matrix and table frames start visible;
	 * the control, SOM, map and PCP frames are added hidden.
	 */
	private void initGUI() {
		setTitle("Flow Map with Regionalization and Clustering");
		desktop = new JDesktopPane();
		desktop.setBackground(new Color(204, 204, 204));

		JPanel p = new JPanel();
		p.setLayout(new BorderLayout());
		p.add(new JScrollPane(desktop));
		setContentPane(p);
		
		// setup the flowmap explorer configure panel
		setConfigurePanel(flowMapControl.getFlwControlMsgPane(), FLOWLAYER);
		setConfigurePanel(flowMapControl.getUnitControlMsgPane(), UNITLAYER);
		setConfigurePanel(flowMapControl.getRegControlMsgPane(), REGLAYER);
		getConfigurePanel(FLOWLAYER).setPreferredSize(new Dimension(330, 200));
		getConfigurePanel(UNITLAYER).setPreferredSize(new Dimension(330, 200));
		getConfigurePanel(REGLAYER).setPreferredSize(new Dimension(330, 200));

		//put the flowmap explorer panel into control tab panel
		controlPanels[FLOWLAYER].add(getConfigurePanel(FLOWLAYER));
		controlPanels[UNITLAYER].add(getConfigurePanel(UNITLAYER));
		controlPanels[REGLAYER].add(getConfigurePanel(REGLAYER));

		// setup multivariate configuration panel
		getMvConfigurePanel(FLOWLAYER).add(selVariableses[FLOWLAYER]);
		getMvConfigurePanel(FLOWLAYER).setPreferredSize(new Dimension(340, 240));
		Border b = BorderFactory.createTitledBorder("Multivariate Flow");
		getMvConfigurePanel(FLOWLAYER).setBorder(b);
		controlPanels[FLOWLAYER].add(getMvConfigurePanel(FLOWLAYER));

		getMvConfigurePanel(UNITLAYER).add(selVariableses[UNITLAYER]);
		getMvConfigurePanel(UNITLAYER).setPreferredSize(new Dimension(340, 280));
		b = BorderFactory.createTitledBorder("Multivariate Unit");
		getMvConfigurePanel(UNITLAYER).setBorder(b);
		controlPanels[UNITLAYER].add(getMvConfigurePanel(UNITLAYER));

		getMvConfigurePanel(REGLAYER).add(selVariableses[REGLAYER]);
		getMvConfigurePanel(REGLAYER).setPreferredSize(new Dimension(340, 280));
		b = BorderFactory.createTitledBorder("Multivariate Region");
		getMvConfigurePanel(REGLAYER).setBorder(b);
		controlPanels[REGLAYER].add(getMvConfigurePanel(REGLAYER));

		//put the SOM configure panel into Tab for FLOW
		b = BorderFactory.createTitledBorder("SOM Configuration(Flow)");
		getSOMConfigurePanel(FLOWLAYER).add(somumats[FLOWLAYER]);
		getSOMConfigurePanel(FLOWLAYER).setBorder(b);
		getSOMConfigurePanel(FLOWLAYER).setPreferredSize(new Dimension(340, 50));
		controlPanels[FLOWLAYER].add(getSOMConfigurePanel(FLOWLAYER));
		//put the SOM configure panel into Tab for UNIT
		b = BorderFactory.createTitledBorder("SOM Configuration(Unit)");
		getSOMConfigurePanel(UNITLAYER).add(somumats[UNITLAYER]);
		getSOMConfigurePanel(UNITLAYER).setBorder(b);
		getSOMConfigurePanel(UNITLAYER).setPreferredSize(new Dimension(340, 50));
		controlPanels[UNITLAYER].add(getSOMConfigurePanel(UNITLAYER));
		//put the SOM configure panel into Tab for REGION
		b = BorderFactory.createTitledBorder("SOM Configuration(Region)");
		getSOMConfigurePanel(REGLAYER).add(somumats[REGLAYER]);
		getSOMConfigurePanel(REGLAYER).setBorder(b);
		getSOMConfigurePanel(REGLAYER).setPreferredSize(new Dimension(340, 50));
		controlPanels[REGLAYER].add(getSOMConfigurePanel(REGLAYER));

		//set up control frame
		setControlFrame(new JInternalFrame("Map Configurations", true,
				false, true, true));

		getControlFrame().setPreferredSize(new Dimension(340, 550));
		controlTabbedPane = new JTabbedPane();
		// Tabs go in layer order in all four tabbed panes, so a tab index equals the layer
		// constant. The listeners below pass raw indices between panes and rely on this.
		controlTabbedPane.add("Flow", controlPanels[FLOWLAYER]);
		controlTabbedPane.add("Unit", controlPanels[UNITLAYER]);
		controlTabbedPane.add("Region", controlPanels[REGLAYER]);
		getControlFrame().setContentPane(controlTabbedPane);
		getControlFrame().setBounds(3, 2, 345, 555);
		getControlFrame().setVisible(false);
		desktop.add(getControlFrame());

		// setup the SOM viewer
		somvises[FLOWLAYER].setPreferredSize(new Dimension(240, 240));
		somvises[UNITLAYER].setPreferredSize(new Dimension(240, 240));
		somvises[REGLAYER].setPreferredSize(new Dimension(240, 240));


		//setup the SOM frame
		setSomFrame(new JInternalFrame("SOM", true, false, true,
				true));
		somTabbedPane = new JTabbedPane();
		somTabbedPane.addTab("Flow", somvises[FLOWLAYER]);
		somTabbedPane.addTab("Unit", somvises[UNITLAYER]);
		somTabbedPane.addTab("Region", somvises[REGLAYER]);
		JScrollPane scrollPane = new JScrollPane(somTabbedPane);
		getSomFrame().setContentPane(scrollPane);
		getSomFrame().setBounds(5, 505, 280, 285);
		getSomFrame().setVisible(false);
		desktop.add(getSomFrame());

	
		//setup the map frame
		setMapFrame(new JInternalFrame("Flowmap+", true, false, true, true));
		scrollPane = new JScrollPane(flowMapControl.getFlowMap());
		getMapFrame().setContentPane(scrollPane);
		// With x = 345, the map frame starts at the right edge of the 345-wide control frame.
		getMapFrame().setBounds(345, 2, 815, 565);
		getMapFrame().setVisible(false);
		desktop.add(getMapFrame());

		// setup the PCP viewer
		setPcpFrame(new JInternalFrame("PCP", true, false, true, true));
		pcpTabbedPane = new JTabbedPane();
		pcpTabbedPane.addTab("Flow", pcps[FLOWLAYER]);
		pcpTabbedPane.addTab("Unit", pcps[UNITLAYER]);
		pcpTabbedPane.addTab("Region", pcps[REGLAYER]);

		JScrollPane scrollPanePcp = new JScrollPane(pcpTabbedPane);
		scrollPane.setPreferredSize(new Dimension(860, 300));
		getPcpFrame().setContentPane(scrollPanePcp);
		getPcpFrame().setBounds(305, 565, 865, 305);
		getPcpFrame().setVisible(false);
		desktop.add(getPcpFrame());


		// keep the selected tab in step across the tabbed panes
		controlTabbedPane.setFont(new Font("Dialog", Font.BOLD, 12));
		// The listeners are added only after each pane's tabs exist. Adding the first tab to a
		// JTabbedPane fires a change event, and at that point tableTabbedPane is still null.
		controlTabbedPane.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent evt) {
				JTabbedPane pane = (JTabbedPane) evt.getSource();
				int sel = pane.getSelectedIndex();
				// Each listener sets the same index on the other panes, which fires their
				// listeners in turn. The chain stops because a selection model only fires when the
				// index actually changes.
				pcpTabbedPane.setSelectedIndex(sel);
				somTabbedPane.setSelectedIndex(sel);
				// tableTabbedPane is created near the end of initGUI. This listener only works
				// because no tab change happens before that point.
				tableTabbedPane.setSelectedIndex(sel);
			}
		});

		somTabbedPane.setFont(new Font("Dialog", Font.BOLD, 12));
		somTabbedPane.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent evt) {
				JTabbedPane pane = (JTabbedPane) evt.getSource();
				int sel = pane.getSelectedIndex();
				pcpTabbedPane.setSelectedIndex(sel);
				tableTabbedPane.setSelectedIndex(sel);
				controlTabbedPane.setSelectedIndex(sel);
			}
		});

		pcpTabbedPane.setFont(new Font("Dialog", Font.BOLD, 12));
		pcpTabbedPane.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent evt) {
				JTabbedPane pane = (JTabbedPane) evt.getSource();
				int sel = pane.getSelectedIndex();
				somTabbedPane.setSelectedIndex(sel);
				tableTabbedPane.setSelectedIndex(sel);
				controlTabbedPane.setSelectedIndex(sel);
			}
		});

		// The flags make the frame resizable, maximizable and iconifiable but not closable, so
		// users can hide its view but never dispose of it.
		matrixFrame = new JInternalFrame("FlowMatrix", true, false, true, true);
		scrollPane = new JScrollPane(measureMatrix);
		scrollPane.setPreferredSize(new Dimension(700, 700));
		matrixFrame.add(scrollPane);
		matrixFrame.setBounds(15, 610, 700, 700);
		matrixFrame.setVisible(true);
		desktop.add(matrixFrame);

		tableFrame = new JInternalFrame("Table", true, false, true, true);
		tableTabbedPane = new JTabbedPane();
		tableTabbedPane.addTab("Flow", measureTables[FLOWLAYER]);
		tableTabbedPane.addTab("Unit", measureTables[UNITLAYER]);
		tableTabbedPane.addTab("Region", measureTables[REGLAYER]);
		JScrollPane scrollPaneTable = new JScrollPane(tableTabbedPane);
		scrollPaneTable.setPreferredSize(new Dimension(900, 590));
		tableFrame.setContentPane(scrollPaneTable);
		tableFrame.setBounds(300, 250, 900, 570);
		tableFrame.setVisible(true);
		desktop.add(tableFrame);
	}

	/**
	 * Returns false if the user does not answer Yes. A Yes ends the JVM, so this method does not
	 * return on that path.
	 */
	public boolean closeProject() {
		int ok = JOptionPane.showConfirmDialog(this,
				"Are you sure you want to close the project?", "Confirmation",
				JOptionPane.YES_NO_OPTION);
		if (ok != JOptionPane.YES_OPTION) {
			return false;
		} else {
			System.out.println("Program terminated. ");
			System.exit(0);
		}
		// This line only runs if System.exit returns abruptly instead of ending the program.
		return false;
	}
}
