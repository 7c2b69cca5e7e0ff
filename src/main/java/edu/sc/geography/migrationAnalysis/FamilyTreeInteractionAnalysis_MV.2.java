package edu.sc.geography.migrationAnalysis;
import edu.sc.geography.SOM.SomUmat;
import edu.sc.geography.SOM.SomVis;
import edu.sc.geography.dimension.DataPreprocessing;
import edu.sc.geography.map.Map;
import edu.sc.geography.somregion.TrjRegionExplorer;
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
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionListener;

/*
 * Main window: its menu, its configuration, SOM, map, PCP and table frames, and their tabs.
 */
public class FamilyTreeInteractionAnalysis_MV extends JFrame implements ListSelectionListener,
Runnable{

	
	/////controler
	public edu.sc.geography.somregion.TrjRegionExplorer familyTreeMapControl=new TrjRegionExplorer();
	
	public Map map;
	
	/**
	 * These constants are indexes into the per-layer arrays and also tab positions, since every
	 * tabbed pane adds its tabs in this same order. Changing a value or the tab order breaks that
	 * match.
	 */
	public static int UNITFLOWLAYER=0;
	public static int REGFLOWLAYER=1;
	public static int UNITLAYER=2;
	public static int REGLAYER=3;
	/**
	 * TRAJECTORY is 4 and only measureTables has a fifth entry. The other per-layer arrays hold
	 * four items, so index 4 there would throw ArrayIndexOutOfBoundsException.
	 */
	public static int TRAJECTORY=4;
	
	
	
	/**
	 * Each array holds one component per layer, indexed 0 to 3 by the layer constants above.
	 */
	private SomUmat[] somumats = {new SomUmat(), new SomUmat(), new SomUmat(), new SomUmat()};
	private SomVis[] somvises = {new SomVis(), new SomVis(), new SomVis(), new SomVis()};
	private HDClusterViewer_New[] pcps= 
		{new HDClusterViewer_New(), new HDClusterViewer_New(),new HDClusterViewer_New(), new HDClusterViewer_New()};
	private DataPreprocessing[] selVariableses= 
		{new DataPreprocessing(), new DataPreprocessing(),new DataPreprocessing(), new DataPreprocessing()};
	
	public JInternalFrame tableFrame=new JInternalFrame();

	private JPanel[] controlPanels = {new JPanel(new FlowLayout()), new JPanel(new
			FlowLayout()), new JPanel(new FlowLayout()), new JPanel(new FlowLayout())};

	private JTabbedPane somTabbedPane;
	private JTabbedPane pcpTabbedPane;
	private JTabbedPane controlTabbedPane;
	private JTabbedPane tableTabbedPane;
	private JDesktopPane desktop;

	private void initGUI() {
			setTitle("Flow Map with Regionalization and Clustering");

			final FamilyTreeInteractionAnalysis_MVMenu menu = new FamilyTreeInteractionAnalysis_MVMenu(this);
			setJMenuBar(menu.getMenuBar());
		JMenuBar iconBar = menu.getIconMenuBar();
		iconBar.setBounds(5, 2, 500, 15);

		desktop = new JDesktopPane();
		
			desktop.setBackground(new Color(204, 204, 204));

		JPanel p = new JPanel();
		p.setLayout(new BorderLayout());
		p
				.add(iconBar, java.awt.BorderLayout.NORTH);
		p.add(new JScrollPane(desktop));
		setContentPane(p);
		
/////////map configuration panel

		setConfigurePanel(familyTreeMapControl.getUnitFlwControlMsgPane(),UNITFLOWLAYER);
		setConfigurePanel(familyTreeMapControl.getRegFlwControlMsgPane(),REGFLOWLAYER);
		setConfigurePanel(familyTreeMapControl.getUnitControlMsgPane(), UNITLAYER);
		setConfigurePanel(familyTreeMapControl.getRegControlMsgPane(), REGLAYER);


		getConfigurePanel(UNITFLOWLAYER).setPreferredSize(new Dimension(330, 200));
		getConfigurePanel(REGFLOWLAYER).setPreferredSize(new Dimension(330, 200));
		getConfigurePanel(UNITLAYER).setPreferredSize(new Dimension(330, 200));
		getConfigurePanel(REGLAYER).setPreferredSize(new Dimension(330, 200));

		controlPanels[UNITFLOWLAYER].add(getConfigurePanel(UNITFLOWLAYER));
		controlPanels[REGFLOWLAYER].add(getConfigurePanel(REGFLOWLAYER));
		controlPanels[UNITLAYER].add(getConfigurePanel(UNITLAYER));
		controlPanels[REGLAYER].add(getConfigurePanel(REGLAYER));
/////////data analysis panel
		//////insert the selectVariables into the panel
		
		getMvConfigurePanel(UNITFLOWLAYER).add(selVariableses[UNITFLOWLAYER]);
		
		getMvConfigurePanel(UNITFLOWLAYER).setPreferredSize(new Dimension(340, 240));
		Border b = BorderFactory.createTitledBorder("Multivariate Flow");
		getMvConfigurePanel(UNITFLOWLAYER).setBorder(b);
		controlPanels[UNITFLOWLAYER].add(getMvConfigurePanel(UNITFLOWLAYER));

		////////////////
				getMvConfigurePanel(REGFLOWLAYER).add(selVariableses[REGFLOWLAYER]);

				getMvConfigurePanel(REGFLOWLAYER).setPreferredSize(new Dimension(340, 240));
				b = BorderFactory.createTitledBorder("Multivariate Flow");
				getMvConfigurePanel(REGFLOWLAYER).setBorder(b);
				controlPanels[REGFLOWLAYER].add(getMvConfigurePanel(REGFLOWLAYER));
				//////////unit
				getMvConfigurePanel(UNITLAYER).add(selVariableses[UNITLAYER]);

				getMvConfigurePanel(UNITLAYER).setPreferredSize(new Dimension(340, 280));
				b = BorderFactory.createTitledBorder("Multivariate Unit");
				getMvConfigurePanel(UNITLAYER).setBorder(b);
				controlPanels[UNITLAYER].add(getMvConfigurePanel(UNITLAYER));

				////////////////region
				getMvConfigurePanel(REGLAYER).add(selVariableses[REGLAYER]);

				getMvConfigurePanel(REGLAYER).setPreferredSize(new Dimension(340, 280));
				b = BorderFactory.createTitledBorder("Multivariate Region");
				getMvConfigurePanel(REGLAYER).setBorder(b);
				controlPanels[REGLAYER].add(getMvConfigurePanel(REGLAYER));
		


////////SOM panel

		b = BorderFactory.createTitledBorder("SOM Configuration(Unit Flow)");
		getSOMConfigurePanel(UNITFLOWLAYER).add (somumats[UNITFLOWLAYER]);
		getSOMConfigurePanel(UNITFLOWLAYER).setBorder(b);
		getSOMConfigurePanel(UNITFLOWLAYER).setPreferredSize(new Dimension(340, 50));
		controlPanels[UNITFLOWLAYER].add(getSOMConfigurePanel(UNITFLOWLAYER));
		
		///

		b = BorderFactory.createTitledBorder("SOM Configuration(Region Flow)");
		getSOMConfigurePanel(REGFLOWLAYER).add ( somumats[REGFLOWLAYER]);
		
		getSOMConfigurePanel(REGFLOWLAYER).setBorder(b);
		getSOMConfigurePanel(REGFLOWLAYER).setPreferredSize(new Dimension(340, 50));
		controlPanels[REGFLOWLAYER].add(getSOMConfigurePanel(REGFLOWLAYER));

		/////

		b = BorderFactory.createTitledBorder("SOM Configuration(Unit)");
		getSOMConfigurePanel(UNITLAYER).add ( somumats[UNITLAYER]);

		getSOMConfigurePanel(UNITLAYER).setBorder(b);
		getSOMConfigurePanel(UNITLAYER).setPreferredSize(new Dimension(340, 50));
		controlPanels[UNITLAYER].add(getSOMConfigurePanel(UNITLAYER));
		
		///

		b = BorderFactory.createTitledBorder("SOM Configuration(Region)");
		getSOMConfigurePanel(REGLAYER).add ( somumats[REGLAYER]);

		getSOMConfigurePanel(REGLAYER).setBorder(b);
		getSOMConfigurePanel(REGLAYER).setPreferredSize(new Dimension(340, 50));
		controlPanels[REGLAYER].add(getSOMConfigurePanel(REGLAYER));

	

		///////////////////////////////////////
		//////////////Control frame 
		setControlFrame(new JInternalFrame("Map Configurations", true, false, true, true));


		getControlFrame().setPreferredSize(new Dimension(340, 550));
		
		controlTabbedPane = new JTabbedPane();
		controlTabbedPane.add("Unit Flow", controlPanels[UNITFLOWLAYER]);
		controlTabbedPane.add("Region Flow", controlPanels[REGFLOWLAYER]);
		controlTabbedPane.add("Unit", controlPanels[UNITLAYER]);
		controlTabbedPane.add("Region", controlPanels[REGLAYER]);
		getControlFrame().setContentPane(controlTabbedPane);
		getControlFrame().setBounds(3, 2, 345, 555);

		// The control, SOM, map and PCP frames start hidden; only the table frame is made visible
		// below.
		getControlFrame().setVisible(false);
		desktop.add(getControlFrame());
		/////////control frame
		///////////////////////////////////
		/////////////som frame
		//som panel
		
		
		somvises[UNITFLOWLAYER].setPreferredSize(new Dimension(240, 240));
		somvises[REGFLOWLAYER].setPreferredSize(new Dimension(240, 240));
		somvises[UNITLAYER].setPreferredSize(new Dimension(240, 240));
		somvises[REGLAYER].setPreferredSize(new Dimension(240, 240));
		
		
		setSomFrame(new JInternalFrame("SOM", true, false, true, true));

		somTabbedPane = new JTabbedPane();
		somTabbedPane.addTab("Unit Flow", somvises[UNITFLOWLAYER]);
		somTabbedPane.addTab("Region Flow", somvises[REGFLOWLAYER]);
		somTabbedPane.addTab("Unit", somvises[UNITLAYER]);
		somTabbedPane.addTab("Region", somvises[REGLAYER]);
		JScrollPane pcpScrollPane = new JScrollPane(somTabbedPane);
		getSomFrame().setContentPane(pcpScrollPane);
		// The frame bounds are absolute desktop coordinates that place the frames side by side on
		// the desktop pane.
		getSomFrame().setBounds(5, 505, 280, 285);
		getSomFrame().setVisible(false);
		desktop.add(getSomFrame());

		/////////////////////////////
		/////////////////////map frame
		setMapFrame(new JInternalFrame("Flowmap+", true, false, true, true));

		JScrollPane scrollPane = new JScrollPane(familyTreeMapControl.getFlowMap());
		
		getMapFrame().setContentPane(scrollPane);
		getMapFrame().setBounds(345, 2, 815, 565);

		getMapFrame().setVisible(false);
		desktop.add(getMapFrame());
		//////////////////////////////
		///////pcp frame
		setPcpFrame(new JInternalFrame("PCP", true, false, true, true));

		pcpTabbedPane = new JTabbedPane();
		pcpTabbedPane.addTab("Unit Flow", pcps[UNITFLOWLAYER]);
		pcpTabbedPane.addTab("Region Flow", pcps[REGFLOWLAYER]);
		pcpTabbedPane.addTab("Unit", pcps[UNITLAYER]);
		pcpTabbedPane.addTab("Region", pcps[REGLAYER]);
		JScrollPane scrollPanePcp = new JScrollPane(pcpTabbedPane);
		
		scrollPane.setPreferredSize(new Dimension(860, 300));
		getPcpFrame().setContentPane(scrollPanePcp);
		getPcpFrame().setBounds(305, 565, 865, 305);

		getPcpFrame().setVisible(false);
		desktop.add(getPcpFrame());
		
		controlTabbedPane.setFont(new Font("Dialog", Font.BOLD, 12));
		// The listeners are attached only after every pane has its tabs, because adding the first
		// tab selects it and fires stateChanged; that listener would then reach tableTabbedPane,
		// which stays null until the table frame is built further down.
		controlTabbedPane.addChangeListener(new ChangeListener() {
			// This method is called whenever the selected tab changes
			public void stateChanged(ChangeEvent evt) {
				JTabbedPane pane = (JTabbedPane) evt.getSource();
				// Get current tab
				int sel = pane.getSelectedIndex();
				// Selecting a tab here selects the same index in the other panes. Their listeners
				// then push the index back, which ends because a JTabbedPane fires a change only
				// when the index really changes.
				pcpTabbedPane.setSelectedIndex(sel);
				somTabbedPane.setSelectedIndex(sel);
				tableTabbedPane.setSelectedIndex(sel);
				// Only tab 0 (Unit Flow) selects the unit flow layer on the map. Every other tab,
				// including Unit and Region, selects the region flow layer.
				if (sel==0){map.setSelectionLayer(familyTreeMapControl.familyTreeMap.unitFlowLayerID);}
				else
				{map.setSelectionLayer(familyTreeMapControl.familyTreeMap.regFlowLayerID);}
				
			}
		});
		
		somTabbedPane.setFont(new Font("Dialog", Font.BOLD, 12));
		somTabbedPane.addChangeListener(new ChangeListener() {
			// This method is called whenever the selected tab changes
			public void stateChanged(ChangeEvent evt) {
				JTabbedPane pane = (JTabbedPane) evt.getSource();
				// Get current tab
				int sel = pane.getSelectedIndex();
				
				// This listener syncs the other panes but does not change the map selection layer,
				// unlike the control and PCP listeners.
				pcpTabbedPane.setSelectedIndex(sel);
				tableTabbedPane.setSelectedIndex(sel);
				controlTabbedPane.setSelectedIndex(sel);
				
			}
		});
		
		pcpTabbedPane.setFont(new Font("Dialog", Font.BOLD, 12));
		pcpTabbedPane.addChangeListener(new ChangeListener() {
			// This method is called whenever the selected tab changes
			public void stateChanged(ChangeEvent evt) {
				JTabbedPane pane = (JTabbedPane) evt.getSource();
				// Get current tab
				int sel = pane.getSelectedIndex();
				somTabbedPane.setSelectedIndex(sel);
				tableTabbedPane.setSelectedIndex(sel);
				controlTabbedPane.setSelectedIndex(sel);
				if (sel==0){map.setSelectionLayer(familyTreeMapControl.familyTreeMap.unitFlowLayerID);}
				else
				{map.setSelectionLayer(familyTreeMapControl.familyTreeMap.regFlowLayerID);}
				
			}
		});
		/////table frame
		tableFrame = new JInternalFrame("Table", true, false, true, true);
		tableTabbedPane = new JTabbedPane();
		tableTabbedPane.addTab("Unit Flow", measureTables[UNITFLOWLAYER]);
		tableTabbedPane.addTab("Region Flow", measureTables[REGFLOWLAYER]);
		tableTabbedPane.addTab("Unit", measureTables[UNITLAYER]);
		tableTabbedPane.addTab("Region", measureTables[REGLAYER]);
		// The table pane has five tabs and the others four. It has no listener, so selecting
		// Trajectory here moves no other pane.
		tableTabbedPane.addTab("Trajectory", measureTables[TRAJECTORY]);
		
		
		JScrollPane scrollPaneTable = new JScrollPane(tableTabbedPane);
		scrollPaneTable.setPreferredSize(new Dimension(900, 590));
		tableFrame.setContentPane(scrollPaneTable);
		
		tableFrame.setBounds(300, 250, 900, 570);
		tableFrame.setVisible(true);
		desktop.add(tableFrame);
		
		
		
	}

	
	public boolean closeProject() {
		// Any answer but Yes, including closing the dialog, keeps the project open and returns
		// false.
		int r = JOptionPane.showConfirmDialog(this, 
				"Are you sure you want to close the project?", "Confirmation", 
				JOptionPane.YES_NO_OPTION);
		if(r != JOptionPane.YES_OPTION) return false;
		
		System.out.println("Program terminated. ");
		// System.exit does not return, so the return below is never reached and is there only to
		// satisfy the compiler.
		System.exit(0);
		return false;
	}

}
