/*
 * Builds the menu bar and the row of icon buttons for a window that shows configuration, map, SOM
 * and PCP views, and wires each control to that window or to its map. The constructor calls
 * buildMenuBar, which builds the File, View and Tools menus in that order; the File and View
 * builders also fill iconBar as they go. Each view has a check item and a toggle button that show
 * or hide the same frame and keep each other's selection in step. The map tool buttons and the
 * Tools items look up the map through the window at click time and call its actions. The window
 * installs both bars by calling the two getters.
 */
package edu.ui.somgraph;

import edu.sc.geography.map.Map;
import edu.sc.geography.mvflowmapping.TestInteractionAnalysis_MVMenu;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyVetoException;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JToggleButton;

public class TestInteractionAnalysis_MVMenuSOMGraph {
	/**
	 * Every handler reaches the window through this field when it fires, not when it is built, so
	 * each handler acts on whatever frames and map control the window holds at click time.
	 */
	TestInteractionAnalysis_SOMGraph application;
	/**
	 * Holds the File, View and Tools menus; one instance is made in the constructor and reused for
	 * the life of this object.
	 */
	JMenuBar bar;
	/**
	 * A second JMenuBar used as a row of icon buttons; buildFileMenu and buildViewMenu add to it,
	 * so its left-to-right order follows the order of those calls.
	 */
	JMenuBar iconBar;
	/**
	 * The four check items below each pair with the toggle button of the same view; a click on
	 * either one flips the frame and sets the other's selection to match.
	 */
	JCheckBoxMenuItem menuItemConfig;
	JCheckBoxMenuItem menuItemMap;
	JCheckBoxMenuItem menuItemSom;
	JCheckBoxMenuItem menuItemPcp;
	JCheckBoxMenuItem menuItemTransBack;
	
	JMenuItem menuItemExport;
	JMenuItem menuItemBackground;
	JMenuItem menuItemClear;
	JMenuItem menuItemBoundary;
	JMenuItem menuItemFlow;	
	JMenuItem menuItemAnimate;
	JMenuItem menuItemColorScheme;
	
	/**
	 * Partners of the view check items above; all four start selected, so they and the check items
	 * begin in the same state.
	 */
	JToggleButton configButton ;
	JToggleButton mapButton ;
	JToggleButton somButton;
	JToggleButton pcpButton ;
	/**
	 * These four form one button group of map modes; see where the group is built.
	 */
	JToggleButton panButton;
	JToggleButton zoominButton ;
	JToggleButton zoomoutButton ;
	JToggleButton selectionButton;
	JButton clearselectionButton;
	JButton mapbackgroundButton;
	
	/**
	 * Both bars must exist before buildMenuBar runs, because the builders add straight into them.
	 */
	public TestInteractionAnalysis_MVMenuSOMGraph(TestInteractionAnalysis_SOMGraph caller) {
		bar = new JMenuBar();
		iconBar = new JMenuBar();	
		application = caller;
		buildMenuBar();
	}

	/**
	 * The call order fixes the menu order and also the start of the icon row, since buildFileMenu
	 * adds its button before buildViewMenu adds the rest. Calling this a second time would append
	 * a duplicate set of menus and icons to the same bars.
	 */
	public void buildMenuBar(){
		bar.add(this.buildFileMenu());
		bar.add(this.buildViewMenu());
		bar.add(this.buildToolMenu());		
	}

	
	/**
	 * Layer indexes passed to the map's symbol-size methods: the green flowline buttons pass
	 * FLOWLAYER and the cyan node buttons pass NODELAYER.
	 */
	static int FLOWLAYER = 0;
	static int NODELAYER = 1;
	/**
	 * Returns the File menu. As a side effect it puts the load button and a spacer label at the
	 * start of the icon row.
	 */
	private JMenu buildFileMenu(){
		JMenu fileMenu = new JMenu("File");			
		
		JMenuItem menuItem1 = new JMenuItem("Load Project");
		menuItem1.setIcon(null);
		// The menu item and the load button below call the same reloadDataDialog, so either one
		// opens the same dialog.
		menuItem1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				application.reloadDataDialog();				
			}
		});
		// A relative name given to Class.getResource resolves against the package of
		// TestInteractionAnalysis_MVMenu, not this class. Every icon in this file is looked up in
		// that way.
		ImageIcon loadIcon = new ImageIcon(TestInteractionAnalysis_MVMenu.class.getResource("resources/images/flowmap/open.png"));
		JButton loadButton = new JButton(loadIcon);
		loadButton.setSize(new Dimension(20,20));		
		
		loadButton.setToolTipText("Load project");
		loadButton.addActionListener(
			new ActionListener(){				
				public void actionPerformed(ActionEvent e){
					application.reloadDataDialog();
				}
			}
		);
		
		
		menuItemExport = new JMenuItem("Export map...");
		menuItemExport.setIcon(null);
		// Export is offered only from the menu; this file adds no icon button for it.
		menuItemExport.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {				
				application.exportMap();
			}
		});
		
		JMenuItem menuItem2 = new JMenuItem("Exit");
		menuItem2.setIcon(null);
		// Exit asks the window to close its project through closeProject.
		menuItem2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				application.closeProject();				
			}
		});
		ImageIcon exitIcon = new ImageIcon(TestInteractionAnalysis_MVMenu.class.getResource("resources/images/flowmap/exit1.gif"));
		JButton exitButton = new JButton(exitIcon);
		exitButton.setSize(new Dimension(20,20));		
		
		exitButton.setToolTipText("Exit all");
		exitButton.addActionListener(
			new ActionListener(){				
				public void actionPerformed(ActionEvent e){
					application.closeProject();
				}
			}
		);
		// The icon row starts here, before buildViewMenu adds the view buttons, so this button
		// always comes first.
		iconBar.add(loadButton);
		iconBar.add(new JLabel("  "));	
		
		
		fileMenu.add(menuItem1);
		fileMenu.add(menuItemExport);
		fileMenu.add(menuItem2);		
		return fileMenu;
	}
	
	/**
	 * Returns the View menu and adds the view toggles, map tools and size buttons to the icon row.
	 * The fields for the partner controls are assigned in this method before any listener can
	 * fire, so the listeners can refer to them.
	 */
	private JMenu buildViewMenu(){
		JMenu viewMenu = new JMenu("View");
		
		menuItemConfig = new JCheckBoxMenuItem("Configuration View");
		menuItemConfig.setIcon(null);
		menuItemConfig.setSelected(true);
		menuItemConfig.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {				
				// With no frame yet, a click does nothing to any frame and does not touch the
				// partner button.
				if(application.getControlFrame() != null){
					// setIcon(false) runs before the visibility test; a PropertyVetoException is
					// only printed, and the show or hide step still runs.
					try {
						application.getControlFrame().setIcon(false);
					} catch (PropertyVetoException e1) {
						e1.printStackTrace();
					}
					// Calling setSelected on the partner fires no ActionEvent, so the two
					// listeners never trigger each other in a loop.
					if(application.getControlFrame().isVisible()){
						application.getControlFrame().setVisible(false);
						configButton.setSelected(false);
					}
					else{
						application.getControlFrame().setVisible(true);
						configButton.setSelected(true);
					}
				}
			}
		});
		
		ImageIcon configIcon = new ImageIcon(TestInteractionAnalysis_MVMenu.class.getResource("resources/images/flowmap/configuration.png"));
		configButton = new JToggleButton(configIcon);		
		configButton.setSelected(true);
		configButton.setSize(new Dimension(20,20));		
		
		configButton.setToolTipText("turn on/off configuration view");
		// Mirrors the Configuration View item: the same frame flip, with the menu item as the
		// partner kept in step.
		configButton.addActionListener(
			new ActionListener(){
				
				
				public void actionPerformed(ActionEvent e){
					if(application.getControlFrame() != null){
						try {
							application.getControlFrame().setIcon(false);
						} catch (PropertyVetoException e1) {
							e1.printStackTrace();
						}
						if(application.getControlFrame().isVisible()){
							application.getControlFrame().setVisible(false);
							menuItemConfig.setSelected(false);
						}						
						else{
							application.getControlFrame().setVisible(true);
							menuItemConfig.setSelected(true);
						}
					}
				}
			}
		);
		
		// Same show/hide pattern as the configuration view, applied to the map frame and paired
		// with mapButton.
		menuItemMap = new JCheckBoxMenuItem("Map View");
		menuItemMap.setIcon(null);
		menuItemMap.setSelected(true);
		menuItemMap.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {				
				if(application.getMapFrame() != null){
					try {
						application.getMapFrame().setIcon(false);
					} catch (PropertyVetoException e1) {
						e1.printStackTrace();
					}
					if(application.getMapFrame().isVisible()){
						application.getMapFrame().setVisible(false);
						mapButton.setSelected(false);
					}					
					else{
						application.getMapFrame().setVisible(true);
						mapButton.setSelected(true);
					}
				}
			}
		});
		ImageIcon mapIcon = new ImageIcon(TestInteractionAnalysis_MVMenu.class.getResource("resources/images/flowmap/map.png"));
		mapButton = new JToggleButton(mapIcon);		
		mapButton.setSelected(true);
		mapButton.setSize(new Dimension(20,20));		
		
		mapButton.setToolTipText("turn on/off map view");
		// Toggles the map frame and keeps menuItemMap checked only while the frame is shown.
		mapButton.addActionListener(
			new ActionListener(){
				
				
				public void actionPerformed(ActionEvent e){
					if(application.getMapFrame() != null){
						try {
							application.getMapFrame().setIcon(false);
						} catch (PropertyVetoException e1) {
							e1.printStackTrace();
						}
						if(application.getMapFrame().isVisible()){
							application.getMapFrame().setVisible(false);
							menuItemMap.setSelected(false);
						}						
						else{
							application.getMapFrame().setVisible(true);
							menuItemMap.setSelected(true);
						}
					}
				}
			}
		);

		
		// Same pattern for the SOM frame, except that the univariate guard below comes first.
		menuItemSom = new JCheckBoxMenuItem("SOM View");
		menuItemSom.setSelected(true);
		menuItemSom.setIcon(null);
		menuItemSom.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				
				// While getUnivariate() is true the SOM frame is never shown or hidden from here,
				// so the item keeps its state.
				if(application.getUnivariate()){
					menuItemSom.setSelected(!menuItemSom.isSelected());
					return;
				}
				if(application.getSomFrame() != null){
					try {
						application.getSomFrame().setIcon(false);
					} catch (PropertyVetoException e1) {
						e1.printStackTrace();
					}
					if(application.getSomFrame().isVisible()){
						application.getSomFrame().setVisible(false);
						somButton.setSelected(false);
					}					
					else{
						application.getSomFrame().setVisible(true);
						somButton.setSelected(true);
					}
				}
			}
		});
		
		ImageIcon somIcon = new ImageIcon(TestInteractionAnalysis_MVMenu.class.getResource("resources/images/flowmap/som.png"));
		somButton = new JToggleButton(somIcon);		
		somButton.setSelected(true);
		somButton.setSize(new Dimension(20,20));		
		
		somButton.setToolTipText("turn on/off SOM view");
		somButton.addActionListener(
			new ActionListener(){
				public void actionPerformed(ActionEvent e){
					// A JToggleButton flips its own selection before its listeners run, so
					// negating it here restores the state it had before the click while the window
					// is univariate.
					if(application.getUnivariate()){
						somButton.setSelected(!somButton.isSelected());
						return;
					}
					// Outside univariate mode this follows the shared pattern and keeps
					// menuItemSom in step.
					if(application.getSomFrame() != null){
						try {
							application.getSomFrame().setIcon(false);
						} catch (PropertyVetoException e1) {
							e1.printStackTrace();
						}
						if(application.getSomFrame().isVisible()){
							application.getSomFrame().setVisible(false);
							menuItemSom.setSelected(false);
						}						
						else{
							application.getSomFrame().setVisible(true);
							menuItemSom.setSelected(true);
						}
					}
				}
			}
		);

		
		// Same show/hide pattern for the PCP frame, paired with pcpButton.
		menuItemPcp = new JCheckBoxMenuItem("PCP View");
		menuItemPcp.setSelected(true);
		menuItemPcp.setIcon(null);
		menuItemPcp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {				
				if(application.getPcpFrame() != null){	
					try {
						application.getPcpFrame().setIcon(false);
					} catch (PropertyVetoException e1) {
						e1.printStackTrace();
					}
					if(application.getPcpFrame().isVisible()){
						application.getPcpFrame().setVisible(false);
						pcpButton.setSelected(false);
					}
					else{
						application.getPcpFrame().setVisible(true);
						pcpButton.setSelected(true);
					}
				}
			}
		});
		ImageIcon pcpIcon = new ImageIcon(TestInteractionAnalysis_MVMenu.class.getResource("resources/images/flowmap/legend.png"));
		pcpButton = new JToggleButton(pcpIcon);		
		pcpButton.setSelected(true);
		pcpButton.setSize(new Dimension(20,20));		
		
		pcpButton.setToolTipText("turn on/off PCP view");
		// Toggles the PCP frame and keeps menuItemPcp in step.
		pcpButton.addActionListener(
			new ActionListener(){			
				public void actionPerformed(ActionEvent e){
					if(application.getPcpFrame() != null){	
						try {
							application.getPcpFrame().setIcon(false);
						} catch (PropertyVetoException e1) {
							e1.printStackTrace();
						}
						if(application.getPcpFrame().isVisible()){
							application.getPcpFrame().setVisible(false);
							menuItemPcp.setSelected(false);
						}						
						else{
							application.getPcpFrame().setVisible(true);
							menuItemPcp.setSelected(true);
						}
					}
				}
			}
		);
		
		JMenuItem menuItem5 = new JMenuItem("Matrix View");
		menuItem5.setIcon(null);
		menuItem5.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(application.getMatrixFrame() != null){	
					try {
						application.getMatrixFrame().setIcon(false);
					} catch (PropertyVetoException e1) {
						e1.printStackTrace();
					}					
					application.getMatrixFrame().setVisible(true);
				}
			}
		});
		ImageIcon matrixIcon = new ImageIcon(TestInteractionAnalysis_MVMenu.class.getResource("resources/images/flowmap/matrix1.jpg"));
		JButton matrixButton = new JButton(matrixIcon);
		matrixButton.setSize(new Dimension(20,20));
		
		matrixButton.setToolTipText("turn on/off matrix view");
		matrixButton.addActionListener(
			new ActionListener(){				
				public void actionPerformed(ActionEvent e){
					if(application.getMatrixFrame() != null){	
						try {
							application.getMatrixFrame().setIcon(false);
						} catch (PropertyVetoException e1) {
							e1.printStackTrace();
						}
						if(application.getMatrixFrame().isVisible())						
							application.getMatrixFrame().setVisible(false);									
						else
							application.getMatrixFrame().setVisible(true);
					}
				}
			}
		);
		
		JMenuItem menuItem6 = new JMenuItem("Table View");
		menuItem6.setIcon(null);
		menuItem6.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(application.getDataFrame() != null){	
					try {
						application.getDataFrame().setIcon(false);
					} catch (PropertyVetoException e1) {
						e1.printStackTrace();
					}					
					application.getDataFrame().setVisible(true);
				}			
			}
		});
		ImageIcon tableIcon = new ImageIcon(TestInteractionAnalysis_MVMenu.class.getResource("resources/images/flowmap/table1.gif"));
		JButton tableButton = new JButton(tableIcon);
		tableButton.setSize(new Dimension(20,20));
		
		tableButton.setToolTipText("turn on/off table view");
		tableButton.addActionListener(
			new ActionListener(){
				
				
				public void actionPerformed(ActionEvent e){
					if(application.getDataFrame() != null){						
						try {
							application.getDataFrame().setIcon(false);
						} catch (PropertyVetoException e1) {
							e1.printStackTrace();
						}
						if(application.getDataFrame().isVisible())						
							application.getDataFrame().setVisible(false);									
						else
							application.getDataFrame().setVisible(true);
					}
				}
			}
		);
		
		
		// Pan, zoom in, zoom out and selection set the map's current mode. Each one calls the
		// matching Map action when it is clicked.
		ImageIcon panIcon = new ImageIcon(TestInteractionAnalysis_MVMenu.class.getResource("resources/images/flowmap/pan32.gif"));
		panButton = new JToggleButton(panIcon);
		panButton.setSize(new Dimension(20,20));
		panButton.setToolTipText("Pan");
		panButton.addActionListener(
			new ActionListener(){				
				public void actionPerformed(ActionEvent e){
					// The map is fetched through flowMapControl on each click rather than stored,
					// so it follows any map the window loads later. flowMapControl must be set by
					// the time a map tool is used.
					Map map = application.flowMapControl.getMap();
					map.panAction();
				}
			}
		);
		
		ImageIcon zoominIcon = new ImageIcon(TestInteractionAnalysis_MVMenu.class.getResource("resources/images/flowmap/ZoomIn32.gif"));
		zoominButton = new JToggleButton(zoominIcon);
		zoominButton.setSize(new Dimension(20,20));
		zoominButton.setToolTipText("ZoomIn");
		zoominButton.addActionListener(
			new ActionListener(){				
				public void actionPerformed(ActionEvent e){
					Map map = application.flowMapControl.getMap();
					map.zoominAction();
				}
			}
		);
		
		ImageIcon zoomoutIcon = new ImageIcon(TestInteractionAnalysis_MVMenu.class.getResource("resources/images/flowmap/ZoomOut32.gif"));
		zoomoutButton = new JToggleButton(zoomoutIcon);
		zoomoutButton.setSize(new Dimension(20,20));		
		zoomoutButton.setToolTipText("ZoomOut");
		zoomoutButton.addActionListener(
			new ActionListener(){
				public void actionPerformed(ActionEvent e){
					Map map = application.flowMapControl.getMap();
					map.zoomoutAction();
				}
			}
		);		
		
		// Full extent is a one-shot action, so it is a plain JButton outside the mode group.
		ImageIcon fullExtentIcon = new ImageIcon(TestInteractionAnalysis_MVMenu.class.getResource("resources/images/flowmap/full_extent32.gif"));
		JButton fullExtentButton = new JButton(fullExtentIcon);
		fullExtentButton.setSize(new Dimension(20,20));
		fullExtentButton.setToolTipText("Full Extent");
		fullExtentButton.addActionListener(
			new ActionListener(){				
				public void actionPerformed(ActionEvent e){
					Map map = application.flowMapControl.getMap();
					map.fullExtentAction();
				}
			}
		);
		
		ImageIcon selectionIcon = new ImageIcon(TestInteractionAnalysis_MVMenu.class.getResource("resources/images/flowmap/map_selection32.gif"));
		selectionButton = new JToggleButton(selectionIcon);
		selectionButton.setSize(new Dimension(20,20));			
		selectionButton.setToolTipText("Selection");
		selectionButton.addActionListener(
			new ActionListener(){				
				public void actionPerformed(ActionEvent e){
					Map map = application.flowMapControl.getMap();
					map.selectAction();
				}
			}
		);
		
		// Clear selection is also a plain JButton, so clicking it leaves the current mode button
		// pressed.
		ImageIcon clearselectionIcon = new ImageIcon(TestInteractionAnalysis_MVMenu.class.getResource("resources/images/flowmap/clear.png"));
		clearselectionButton = new JButton(clearselectionIcon);
		clearselectionButton.setSize(new Dimension(20,20));			
		clearselectionButton.setToolTipText("Clear Selection");
		clearselectionButton.addActionListener(
			new ActionListener(){				
				public void actionPerformed(ActionEvent e){
					Map map = application.flowMapControl.getMap();
					map.clearselectionAction();
				}
			}
		);		
		// The ButtonGroup keeps at most one of the four mode buttons pressed; pressing one
		// releases the one that was pressed before.
		ButtonGroup btGroup = new ButtonGroup();		
		btGroup.add(panButton);
		btGroup.add(zoominButton);
		btGroup.add(zoomoutButton);
		btGroup.add(selectionButton);
		// setSelected fires no ActionEvent, so this only shows selection as pressed at start-up
		// and does not call selectAction on the map.
		selectionButton.setSelected(true);
		
		ImageIcon mapbackgroundIcon = new ImageIcon(TestInteractionAnalysis_MVMenu.class.getResource("resources/images/flowmap/mapbackground1.jpg"));
		mapbackgroundButton = new JButton(mapbackgroundIcon);
		mapbackgroundButton.setSize(new Dimension(20,20));			
		mapbackgroundButton.setToolTipText("Background Color");
		mapbackgroundButton.addActionListener(
			new ActionListener(){				
				public void actionPerformed(ActionEvent e){
					Map map = application.flowMapControl.getMap();
					map.mapbackgroundAction();
				}
			}
		);
		
		// The three green buttons change flowline symbol size on layer FLOWLAYER: increase,
		// decrease, and back to the original size.
		ImageIcon flowincreaseIcon = new ImageIcon(TestInteractionAnalysis_MVMenu.class.getResource("resources/images/flowmap/arrow_up_green.png"));
		JButton flowincreaseButton = new JButton(flowincreaseIcon);		
		flowincreaseButton.setSize(new Dimension(20,20));
		flowincreaseButton.setToolTipText("Increase Flowline Width");
		flowincreaseButton.addActionListener(
			new ActionListener(){				
				public void actionPerformed(ActionEvent e){
					Map map = application.flowMapControl.getMap();
					map.increaseSymboleSize(FLOWLAYER);
				}
			}
		);

		ImageIcon flowdecreaseIcon = new ImageIcon(TestInteractionAnalysis_MVMenu.class.getResource("resources/images/flowmap/arrow_down_green.png"));
		JButton flowdecreaseButton = new JButton(flowdecreaseIcon);
		flowdecreaseButton.setSize(new Dimension(20,20));
		flowdecreaseButton.setToolTipText("Decrease Flowline Width");
		flowdecreaseButton.addActionListener(
			new ActionListener(){				
				public void actionPerformed(ActionEvent e){
					Map map = application.flowMapControl.getMap();
					map.decreaseSymboleSize(FLOWLAYER);
				}
			}
		);
		
		ImageIcon floworiginalIcon = new ImageIcon(TestInteractionAnalysis_MVMenu.class.getResource("resources/images/flowmap/arrow_forward_green.png"));
		JButton floworiginalButton = new JButton(floworiginalIcon);
		floworiginalButton.setSize(new Dimension(20,20));
		floworiginalButton.setToolTipText("Original Flowline Width");
		floworiginalButton.addActionListener(
			new ActionListener(){			
				public void actionPerformed(ActionEvent e){
					Map map = application.flowMapControl.getMap();
					map.originalSymboleSize(FLOWLAYER);
				}
			}
		);

		// The three cyan buttons call the same three Map methods with NODELAYER, so they resize
		// node symbols instead of flowlines.
		ImageIcon nodeincreaseIcon = new ImageIcon(TestInteractionAnalysis_MVMenu.class.getResource("resources/images/flowmap/arrow_up_cyan.png"));
		JButton nodeincreaseButton = new JButton(nodeincreaseIcon);		
		nodeincreaseButton.setSize(new Dimension(20,20));
		nodeincreaseButton.setToolTipText("Increase Node Size");
		nodeincreaseButton.addActionListener(
			new ActionListener(){				
				public void actionPerformed(ActionEvent e){
					Map map = application.flowMapControl.getMap();
					map.increaseSymboleSize(NODELAYER);
				}
			}
		);

		ImageIcon nodedecreaseIcon = new ImageIcon(TestInteractionAnalysis_MVMenu.class.getResource("resources/images/flowmap/arrow_down_cyan.png"));
		JButton nodedecreaseButton = new JButton(nodedecreaseIcon);
		nodedecreaseButton.setSize(new Dimension(20,20));
		nodedecreaseButton.setToolTipText("Decrease Node Size");
		nodedecreaseButton.addActionListener(
			new ActionListener(){				
				public void actionPerformed(ActionEvent e){
					Map map = application.flowMapControl.getMap();
					map.decreaseSymboleSize(NODELAYER);
				}
			}
		);
		
		ImageIcon nodeoriginalIcon = new ImageIcon(TestInteractionAnalysis_MVMenu.class.getResource("resources/images/flowmap/arrow_forward_cyan.png"));
		JButton nodeoriginalButton = new JButton(nodeoriginalIcon);
		nodeoriginalButton.setSize(new Dimension(20,20));
		nodeoriginalButton.setToolTipText("Original Node Size");
		nodeoriginalButton.addActionListener(
			new ActionListener(){				
				public void actionPerformed(ActionEvent e){
					Map map = application.flowMapControl.getMap();
					map.originalSymboleSize(NODELAYER);
				}
			}
		);
		
		ImageIcon unitBoundaryIcon = new ImageIcon(TestInteractionAnalysis_MVMenu.class.getResource("resources/images/flowmap/boundary.jpg"));
		JButton boundaryClrButton = new JButton(unitBoundaryIcon);
		boundaryClrButton.setSize(new Dimension(20,20));
		boundaryClrButton.setToolTipText("Change boundary of Unit/Region/Flow Node/Flow Line");
		boundaryClrButton.addActionListener(
			new ActionListener(){				
				public void actionPerformed(ActionEvent e){
					application.flowMapControl.changeBoundaryColorAndSize();
				}
			}
		);
		
		ImageIcon regBoundaryIcon = new ImageIcon(TestInteractionAnalysis_MVMenu.class.getResource("resources/images/flowmap/fill.jpg"));
		JButton fillColorButton = new JButton(regBoundaryIcon);
		fillColorButton.setSize(new Dimension(20,20));
		fillColorButton.setToolTipText("Change color of Unit/Region/Flow Node/Flow Line");
		fillColorButton.addActionListener(
			new ActionListener(){		
				public void actionPerformed(ActionEvent e){
					application.flowMapControl.changeFillColor();
				}
			}
		);
		
		ImageIcon infoIcon = new ImageIcon(TestInteractionAnalysis_MVMenu.class.getResource("resources/images/flowmap/info1.gif"));
		JButton infoButton = new JButton(infoIcon);
		infoButton.setSize(new Dimension(20,20));
		infoButton.setToolTipText("Info");
		infoButton.addActionListener(
			new ActionListener(){				
				public void actionPerformed(ActionEvent e){
				}
			}
		);
		
		// The view toggles come right after the load button added by buildFileMenu.
		iconBar.add(configButton);		
		iconBar.add(mapButton);
		
		iconBar.add(somButton);	
		iconBar.add(pcpButton);
		// matrix view is only offered outside release builds
		if(!"release".equals("release")){
			iconBar.add(matrixButton);
		}
						
		// Each JLabel of spaces is only a visual gap between button groups: view toggles, map
		// tools, flowline sizes and node sizes.
		iconBar.add(new JLabel("   "));
		// The mode and selection buttons come first, then zoom and full extent, so the row order
		// differs from the order the buttons were built in.
		iconBar.add(panButton);			
		iconBar.add(selectionButton);
		iconBar.add(clearselectionButton);
		iconBar.add(zoominButton);			
		iconBar.add(zoomoutButton);	
		iconBar.add(fullExtentButton);
		
		iconBar.add(new JLabel("   "));
		// Flowline size buttons are followed directly by the node size buttons, with no spacer
		// between the two sets.
		iconBar.add(flowincreaseButton);
		iconBar.add(flowdecreaseButton);		
		iconBar.add(floworiginalButton);
		
		iconBar.add(nodeincreaseButton);
		iconBar.add(nodedecreaseButton);			
		iconBar.add(nodeoriginalButton);  
		iconBar.add(new JLabel("   "));
		
		// The View menu lists the four paired check items in the same order as their toggle
		// buttons in the icon row.
		viewMenu.add(menuItemConfig);
		viewMenu.add(menuItemMap);
		viewMenu.add(menuItemSom);
		viewMenu.add(menuItemPcp);
		
		if(!"release".equals("release")){
			viewMenu.add(menuItem5);
		}
		
		return viewMenu;
	}
	
	/**
	 * Returns the Tools menu. Each item either calls a Map action or hands a dialog-style task to
	 * flowMapControl or the window.
	 */
	private JMenu buildToolMenu(){
		JMenu toolMenu = new JMenu("Tools");
		
		menuItemBackground = new JMenuItem("Map Background...");
		menuItemBackground.setEnabled(true);
		// Performs the same background action as the map background icon, calling
		// mapbackgroundAction on the current map.
		menuItemBackground.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {				
				Map map = application.flowMapControl.getMap();					
				map.mapbackgroundAction();			
			}
		});	
		
		menuItemTransBack = new JCheckBoxMenuItem("Export with Transparent Background");
		menuItemTransBack.setSelected(false);
		menuItemTransBack.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {				
				JCheckBoxMenuItem source = (JCheckBoxMenuItem)e.getSource();
				Map map = application.flowMapControl.getMap();					
				map.setTransBack(source.isSelected());			
			}
		});	
		
		menuItemClear = new JMenuItem("Clear selection");
		menuItemClear.setSelected(true);
		// Same action as the Clear Selection icon; the map's current mode is left unchanged.
		menuItemClear.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {				
				Map map = application.flowMapControl.getMap();					
				map.clearselectionAction();			
			}
		});
		
		menuItemBoundary = new JMenuItem("Change boundary...");		
		menuItemBoundary.setSelected(true);
		// Changing the boundary goes through flowMapControl rather than through the Map.
		menuItemBoundary.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {	
				application.flowMapControl.changeBoundaryColorAndSize();	
			}
		});
		
		menuItemFlow = new JMenuItem("Change flow transparency...");
		menuItemFlow.setSelected(true);
		// The flow transparency change also goes through flowMapControl.
		menuItemFlow.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {	
				application.flowMapControl.changeFlowTransparency();	
			}
		});
		
		
		menuItemAnimate = new JMenuItem("Animate flows...");
		menuItemAnimate.setSelected(true);
		menuItemAnimate.addActionListener(new ActionListener() {
			// Animation is started by the window itself, not by the map or its control.
			public void actionPerformed(ActionEvent e) {	
				application.animateFlow();
			}
		});
		
		menuItemColorScheme = new JMenuItem("Reload color schemes");
		menuItemColorScheme.setSelected(true);
		menuItemColorScheme.addActionListener(new ActionListener() {
			// Asks the window to reload its color schemes.
			public void actionPerformed(ActionEvent e) {	
				application.reloadColorScheme();
			}
		});
		
		// Sets the order of the Tools menu: clear selection first, then background, boundary,
		// transparency, animation and color schemes.
		toolMenu.add(menuItemClear);
		toolMenu.add(menuItemBackground);		
		toolMenu.add(menuItemBoundary);
		toolMenu.add(menuItemFlow);
		toolMenu.add(menuItemAnimate);
		toolMenu.add(menuItemColorScheme);
		
		
		return toolMenu;
	}
	
	/**
	 * Returns the same bar built in the constructor; the caller is expected to install it on its
	 * window.
	 */
	protected JMenuBar getMenuBar(){
		return bar;
	}
	
	/**
	 * Returns the icon row built alongside the menus; it is filled only after the constructor has
	 * run.
	 */
	protected JMenuBar getIconMenuBar(){
		return iconBar;
	}
	
	
}
