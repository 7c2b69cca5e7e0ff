/*
 * Builds the Swing controls for the flow-mapping window: a menu bar with File, View and Tools
 * menus, and a second bar of icon buttons. Every handler reaches into the application object given
 * to the constructor: to reload, export or close the project, to show or hide its internal frames,
 * or to act on the map held by its flowMapControl. The configuration, map, SOM and PCP views each
 * get a check-box menu item and a toggle button that keep each other's check state in step. The
 * constructor builds everything at once, File menu first, so the load button is the first icon on
 * the icon bar.
 */
package edu.sc.geography.mvflowmapping;

import edu.sc.geography.map.Map;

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

public class TestInteractionAnalysis_MVMenu {
	/**
	 * Read by the listeners only when they fire, not when they are built, so it just has to be set
	 * before the first click; the constructor assigns it before building anything.
	 */
	TestInteractionAnalysis_MV application;
	/**
	 * Receives the File, View and Tools menus, in that order, from buildMenuBar.
	 */
	JMenuBar bar = new JMenuBar();
	/**
	 * Filled by both buildFileMenu and buildViewMenu, so its left-to-right order depends on the
	 * order in which buildMenuBar calls them.
	 */
	JMenuBar iconBar = new JMenuBar();
	/**
	 * These four check-box items are paired with configButton, mapButton, somButton and pcpButton;
	 * each pair writes the other's selected state after toggling a frame.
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
	 * Fields rather than locals, because the listener of the paired menu item refers to them by
	 * name.
	 */
	JToggleButton configButton;
	JToggleButton mapButton;
	JToggleButton somButton;
	JToggleButton pcpButton;
	
	/**
	 * Pan, zoom in, zoom out and selection are joined in one ButtonGroup in buildViewMenu, so at
	 * most one of them appears pressed.
	 */
	JToggleButton panButton;
	JToggleButton zoominButton;
	JToggleButton zoomoutButton;
	JToggleButton selectionButton;
	JButton clearselectionButton;
	JButton mapbackgroundButton;
	
	public TestInteractionAnalysis_MVMenu(TestInteractionAnalysis_MV caller) {
		super();
		this.application = caller;
		// Builds all menus and icons right away, so getMenuBar and getIconMenuBar return complete
		// bars as soon as the constructor has returned.
		buildMenuBar();
	}

	/**
	 * File must be built before View: buildFileMenu adds the load button to iconBar first, and
	 * buildViewMenu then appends the view and map-tool buttons after it.
	 */
	public void buildMenuBar(){
		// build File menu.
		bar.add(buildFileMenu());
		// build View menu.
		bar.add(buildViewMenu());
		// build Tool menu.
		bar.add(buildToolMenu());
	}

	/**
	 * Layer indices passed to the Map symbol-size methods: 0 makes the buttons act on flow lines,
	 * and NODELAYER (1) makes them act on nodes.
	 */
	static int FLOWLAYER = 0;
	static int NODELAYER = 1;
	
	/*
	 *  Build File menu with following
	 *  1. Load project.
	 *  2. Export maps
	 *  3. Exit
	 */
	private JMenu buildFileMenu(){
		JMenu fileMenu = new JMenu("File");
		// Add Load file.
		JMenuItem loadProjectItem = new JMenuItem("Load Project");
		loadProjectItem.setIcon(null);
		// The Load Project item and the load button below both call reloadDataDialog, so the menu
		// and the icon bar open the same dialog.
		loadProjectItem.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						application.reloadDataDialog();
					}
				}
		);
		// add load button
		ImageIcon loadIcon = 
			new ImageIcon(getClass().getResource("resources/images/flowmap/open.png"));
		// The icon path has no leading slash, so getResource resolves it under this class's
		// package folder, edu/sc/geography/mvflowmapping/resources/images/flowmap/. A missing
		// image makes getResource return null, and the ImageIcon constructor then throws during
		// construction.
		JButton loadButton = new JButton(loadIcon);
		loadButton.setSize(new Dimension(20, 20));
		loadButton.setToolTipText("Load project");
		loadButton.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						application.reloadDataDialog();
					}
				}
		);
		// Add export option.
		menuItemExport = new JMenuItem("Export map...");
		menuItemExport.setIcon(null);
		// Export is delegated whole to application.exportMap; the transparent-background setting
		// in the Tools menu is stored on the map, not passed here.
		menuItemExport.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						application.exportMap();
					}
				}
		);
		// Exit from the application.
		JMenuItem exitItem = new JMenuItem("Exit");
		exitItem.setIcon(null);
		// Exit goes through application.closeProject rather than ending the process here, so any
		// shutdown work stays in one place.
		exitItem.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						application.closeProject();
					}
				});
		// add Exit button
		ImageIcon exitIcon = 
			new ImageIcon(getClass().getResource("resources/images/flowmap/exit1.gif"));
		JButton exitButton = new JButton(exitIcon);
		exitButton.setSize(new Dimension(20, 20));
		exitButton.setToolTipText("Exit all");
		exitButton.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						application.closeProject();
					}
				});
	

		// The load button and a two-space label open the icon bar; the label acts only as a gap
		// before the view toggles.
		iconBar.add(loadButton);
		iconBar.add(new JLabel("  "));
		
		
		// The File menu reads Load Project, Export map..., Exit.
		fileMenu.add(loadProjectItem);
		
		fileMenu.add(menuItemExport);
		fileMenu.add(exitItem);
		
		return fileMenu;
	}

	/*
	 *  Build View menu.
	 *  Show/hide only: config panel, som panel, pcp panel, map panel.
	 */
	private JMenu buildViewMenu(){
		JMenu viewMenu = new JMenu("View");
		
		// work on configuration panel
		menuItemConfig = new JCheckBoxMenuItem("Configuration View");
		menuItemConfig.setIcon(null);
		// Starts checked, as does configButton, on the assumption that the configuration frame
		// starts visible; the toggle below decides by the frame's actual visibility, not by this
		// check mark.
		menuItemConfig.setSelected(true);
		menuItemConfig.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// A null frame means there is nothing to show or hide, so the click does
						// nothing beyond the item's own check change.
						if(application.getControlFrame()!=null){
							try{
								// Restores the frame from its minimized state first, so that
								// showing it brings up a full frame rather than an icon. A vetoed
								// restore is only printed, and the show/hide step still runs.
								application.getControlFrame().setIcon(false);
							}catch(PropertyVetoException ex){
								ex.printStackTrace();
							}
							// Visibility of the frame, not the item's check state, picks the
							// branch. Example: frame visible, click hides it and clears
							// configButton; a second click shows it and sets configButton again.
							if(application.getControlFrame().isVisible()){
								application.getControlFrame().setVisible(false);
								// setSelected on a button changes its state without firing
								// ActionListeners, so configButton's own handler does not run and
								// toggle the frame a second time.
								configButton.setSelected(false);
							}
							else {
								application.getControlFrame().setVisible(true);
								configButton.setSelected(true);
							}
						}
					}//public void actionPerformed(ActionEvent e) {
				}//new ActionListener() {
		);//addActionListener(
		
		ImageIcon configIcon = 
			new ImageIcon(getClass().getResource("resources/images/flowmap/configuration.png"));
		// Assigned only now, after menuItemConfig's listener that uses it was built; that is fine
		// because the listener reads the field only when clicked.
		configButton = new JToggleButton(configIcon);
		configButton.setSelected(true);
		configButton.setSize(new Dimension(20, 20));
		configButton.setToolTipText("turn on/off configuration view");
		configButton.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						if(application.getControlFrame()!=null){
							try{
								application.getControlFrame().setIcon(false);
							}catch(PropertyVetoException ex){
								ex.printStackTrace();
							}
							// Mirror of the menu item's handler: the frame is toggled by its
							// visibility, and the menu item's check is set to match.
							if(application.getControlFrame().isVisible()){
								application.getControlFrame().setVisible(false);
								menuItemConfig.setSelected(false);
							}
							else {
								application.getControlFrame().setVisible(true);
								menuItemConfig.setSelected(true);
							}
						}
					}//public void actionPerformed(ActionEvent e) {
				}//new ActionListener() {
		);//addActionListener(

		
		// work on map panel
		menuItemMap = new JCheckBoxMenuItem("Map View");
		menuItemMap.setIcon(null);
		menuItemMap.setSelected(true);
		menuItemMap.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// Same steps as the configuration item: restore from minimized, then flip
						// visibility and set mapButton to match.
						if(application.getMapFrame()!=null){
							try{
								application.getMapFrame().setIcon(false);
							}catch(PropertyVetoException ex){
								ex.printStackTrace();
							}
							if(application.getMapFrame().isVisible()){
								application.getMapFrame().setVisible(false);
								mapButton.setSelected(false);
							}
							else {
								application.getMapFrame().setVisible(true);
								mapButton.setSelected(true);
							}
						}
					}//public void actionPerformed(ActionEvent e) {
				}//new ActionListener() {
		);//addActionListener(
		
		ImageIcon mapIcon = 
			new ImageIcon(getClass().getResource("resources/images/flowmap/map.png"));
		// Starts pressed to agree with menuItemMap, which is also selected at start.
		mapButton = new JToggleButton(mapIcon);
		mapButton.setSelected(true);
		mapButton.setSize(new Dimension(20, 20));
		mapButton.setToolTipText("turn on/off map view");
		mapButton.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						if(application.getMapFrame()!=null){
							try{
								application.getMapFrame().setIcon(false);
							}catch(PropertyVetoException ex){
								ex.printStackTrace();
							}
							if(application.getMapFrame().isVisible()){
								// Hiding the map frame clears the menu item's check without firing
								// its listener, so the frame is toggled only once per click.
								application.getMapFrame().setVisible(false);
								menuItemMap.setSelected(false);
							}
							else {
								application.getMapFrame().setVisible(true);
								menuItemMap.setSelected(true);
							}
						}
					}//public void actionPerformed(ActionEvent e) {
				}//new ActionListener() {
		);//addActionListener(

		// Work on Som panel.
		menuItemSom = new JCheckBoxMenuItem("SOM View");
		menuItemSom.setSelected(true);
		menuItemSom.setIcon(null);
		menuItemSom.addActionListener(
				new ActionListener(){
					public void actionPerformed(ActionEvent e) {
						// In univariate mode the SOM frame is never shown or hidden from here, so the
						// item keeps its state.
						if (application.getUnivariate()) {
							// Swing has already flipped the check mark before this handler runs,
							// so flipping it again undoes the click. Example: checked item, click
							// clears it, this line checks it again and returns without touching
							// the SOM frame.
							menuItemSom.setSelected(!menuItemSom.isSelected());
							return;
						}
						// Outside univariate mode the SOM pair follows the same
						// restore-then-toggle steps as the other views.
						if(application.getSomFrame()!=null){
							try{
								application.getSomFrame().setIcon(false);
							}catch(PropertyVetoException ex){
								ex.printStackTrace();
							}
							if(application.getSomFrame().isVisible()){
								application.getSomFrame().setVisible(false);
								somButton.setSelected(false);
							}
							else {
								application.getSomFrame().setVisible(true);
								somButton.setSelected(true);
							}
						}//if(getSomFrame()!=null)
					}//public void actionPerformed(ActionEvent e) {
				}//new ActionListener() {
		);//addActionListener(

		
		ImageIcon somIcon = 
			new ImageIcon(getClass().getResource("resources/images/flowmap/som.png"));
		somButton = new JToggleButton(somIcon);
		somButton.setSelected(true);
		somButton.setSize(new Dimension(20, 20));
		somButton.setToolTipText("turn on/off SOM view");
		somButton.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// The same undo as the menu item: a toggle button has changed its selected
						// state by the time actionPerformed runs, so inverting it leaves the
						// button as it was in univariate mode.
						if (application.getUnivariate()) {
							somButton.setSelected(!somButton.isSelected());
							return;
						}
						if(application.getSomFrame()!=null){
							try{
								application.getSomFrame().setIcon(false);
							}catch(PropertyVetoException ex){
								ex.printStackTrace();
							}
							if(application.getSomFrame().isVisible()){
								application.getSomFrame().setVisible(false);
								menuItemSom.setSelected(false);
							}
							else {
								application.getSomFrame().setVisible(true);
								menuItemSom.setSelected(true);
							}
						}//if(getSomFrame()!=null)
					}//public void actionPerformed(ActionEvent e) {
				}//new ActionListener() {
		);//addActionListener(

		
		// work on PCP panel
		menuItemPcp = new JCheckBoxMenuItem("PCP View");
		menuItemPcp.setSelected(true);
		menuItemPcp.setIcon(null);
		menuItemPcp.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// Same pattern for the PCP frame: restore from minimized, flip visibility
						// by isVisible, then set pcpButton to match.
						if(application.getPcpFrame()!=null){
							try{
								application.getPcpFrame().setIcon(false);
							}catch(PropertyVetoException ex){
								ex.printStackTrace();
							}
							if(application.getPcpFrame().isVisible()){
								application.getPcpFrame().setVisible(false);
								pcpButton.setSelected(false);
							}
							else {
								application.getPcpFrame().setVisible(true);
								pcpButton.setSelected(true);
							}
						}
					}//public void actionPerformed(ActionEvent e) {
				}//new ActionListener() {
		);//addActionListener(
		
		ImageIcon pcpIcon = 
			new ImageIcon(getClass().getResource("resources/images/flowmap/legend.png"));
		pcpButton = new JToggleButton(pcpIcon);
		pcpButton.setSelected(true);
		pcpButton.setSize(new Dimension(20, 20));
		pcpButton.setToolTipText("turn on/off PCP view");
		pcpButton.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						if(application.getPcpFrame()!=null){
							try{
								application.getPcpFrame().setIcon(false);
							}catch(PropertyVetoException ex){
								ex.printStackTrace();
							}
							if(application.getPcpFrame().isVisible()){
								application.getPcpFrame().setVisible(false);
								// Keeps menuItemPcp in step after the frame is hidden; setSelected
								// does not call back into the item's listener.
								menuItemPcp.setSelected(false);
							}
							else {
								application.getPcpFrame().setVisible(true);
								menuItemPcp.setSelected(true);
							}
						}
					}//public void actionPerformed(ActionEvent e) {
				}//new ActionListener() {
		);//addActionListener(

		// work on matrix panel
		JMenuItem menuItemMatrix = new JMenuItem("Matrix View");
		menuItemMatrix.setIcon(null);
		menuItemMatrix.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						if(application.getMatrixFrame()!=null){
							try{
								application.getMatrixFrame().setIcon(false);
							}catch(PropertyVetoException ex){
								ex.printStackTrace();
							}
							application.getMatrixFrame().setVisible(true);
						}//application.getMatrixFrame()!=null
					}//public void actionPerformed(ActionEvent e) {
				}//new ActionListener() {
		);//addActionListener(
		
		ImageIcon matrixIcon = 
			new ImageIcon(getClass().getResource("resources/images/flowmap/matrix1.jpg"));
		JButton matrixButton = new JButton(matrixIcon);
		matrixButton.setSize(new Dimension(20, 20));
		matrixButton.setToolTipText("turn on/off matrix view");
		matrixButton.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						if(application.getMatrixFrame()!=null){
							try{
								application.getMatrixFrame().setIcon(false);
							}catch(PropertyVetoException ex){
								ex.printStackTrace();
							}
							if(application.getMatrixFrame().isVisible()){
								application.getMatrixFrame().setVisible(false);
							}
							else {
								application.getMatrixFrame().setVisible(true);
							}
						}
					}//public void actionPerformed(ActionEvent e) {
				}//new ActionListener() {
		);//addActionListener(

		
		// work on table panel
		JMenuItem menuItemTable = new JMenuItem("Table View");
		menuItemTable.setIcon(null);
		menuItemTable.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						if(application.getDataFrame()!=null){
							try{
								application.getDataFrame().setIcon(false);
							}catch(PropertyVetoException ex){
								ex.printStackTrace();
							}
							application.getDataFrame().setVisible(true);
						}//application.getDataFrame()!=null
					}//public void actionPerformed(ActionEvent e) {
				}//new ActionListener() {
		);//addActionListener(

		
		ImageIcon tableIcon = 
			new ImageIcon(getClass().getResource("resources/images/flowmap/table1.gif"));
		JButton tableButton = new JButton(tableIcon);
		tableButton.setSize(new Dimension(20, 20));
		tableButton.setToolTipText("turn on/off table view");
		tableButton.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						if(application.getDataFrame()!=null){
							try{
								application.getDataFrame().setIcon(false);
							}catch(PropertyVetoException ex){
								ex.printStackTrace();
							}
							if(application.getDataFrame().isVisible()){
								application.getDataFrame().setVisible(false);
							}
							else {
								application.getDataFrame().setVisible(true);
							}
						}
					}//public void actionPerformed(ActionEvent e) {
				}//new ActionListener() {
		);//addActionListener(

		//  work on tool bar
		// add pan button
		ImageIcon panIcon = 
			new ImageIcon(getClass().getResource("resources/images/flowmap/pan32.gif"));
		panButton = new JToggleButton(panIcon);
		panButton.setSize(new Dimension(20, 20));
		panButton.setToolTipText("Pan");
		panButton.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// The map is looked up on every click rather than stored, so the handler
						// acts on whatever map flowMapControl returns at that moment.
						Map map = application.flowMapControl.getMap();

						map.panAction();
					}
				}
		);
		// add zoom in button
		ImageIcon zoominIcon = 
			new ImageIcon(getClass().getResource("resources/images/flowmap/ZoomIn32.gif"));
		zoominButton = new JToggleButton(zoominIcon);
		zoominButton.setSize(new Dimension(20, 20));
		zoominButton.setToolTipText("ZoomIn");
		zoominButton.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						Map map = application.flowMapControl.getMap();

						// Switching modes is left to Map; this button only calls zoominAction, and
						// its pressed look comes from the ButtonGroup below.
						map.zoominAction();
					}
				}
		);
		// add zoom out button
		ImageIcon zoomoutIcon = 
			new ImageIcon(getClass().getResource("resources/images/flowmap/ZoomOut32.gif"));
		zoomoutButton = new JToggleButton(zoomoutIcon);
		zoomoutButton.setSize(new Dimension(20, 20));
		zoomoutButton.setToolTipText("ZoomOut");
		zoomoutButton.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						Map map = application.flowMapControl.getMap();

						map.zoomoutAction();
					}
				}
		);
		
		// add full extent button
		ImageIcon fullExtentIcon = 
			new ImageIcon(getClass().getResource("resources/images/flowmap/full_extent32.gif"));
		JButton fullExtentButton = new JButton(fullExtentIcon);
		fullExtentButton.setSize(new Dimension(20, 20));
		fullExtentButton.setToolTipText("Full Extent");
		fullExtentButton.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						Map map = application.flowMapControl.getMap();

						// Full extent is a plain JButton and stays out of the tool group, so using
						// it leaves the current pan, zoom or selection tool pressed.
						map.fullExtentAction();
					}
				}
		);
		
		// add selection button
		ImageIcon selectionIcon = 
			new ImageIcon(getClass().getResource("resources/images/flowmap/map_selection32.gif"));
		selectionButton = new JToggleButton(selectionIcon);
		selectionButton.setSize(new Dimension(20, 20));
		selectionButton.setToolTipText("Selection");
		selectionButton.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						Map map = application.flowMapControl.getMap();

						map.selectAction();
					}
				}
		);
		
		// add clear selections button
		ImageIcon clearselectionIcon = 
			new ImageIcon(getClass().getResource("resources/images/flowmap/clear.png"));
		// A plain button rather than a toggle: clearing selections is a single action and does not
		// become the active map tool.
		clearselectionButton = new JButton(clearselectionIcon);
		clearselectionButton.setSize(new Dimension(20, 20));
		clearselectionButton.setToolTipText("Clear Selection");
		clearselectionButton.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						Map map = application.flowMapControl.getMap();

						map.clearselectionAction();
					}
				}
		);
		
		// Create a ButtonGroup for map tools
		ButtonGroup btGroup = new ButtonGroup();
		// Joining the group makes pressing one tool release the one pressed before. Example:
		// selection pressed, click pan, and selection is no longer pressed.
		btGroup.add(panButton);
		btGroup.add(zoominButton);
		btGroup.add(zoomoutButton);
		btGroup.add(selectionButton);
		
		// selection is the initially active map tool
		selectionButton.setSelected(true);
		
		// add mapbackground button
		ImageIcon mapbackgroundIcon = 
			new ImageIcon(getClass().getResource("resources/images/flowmap/mapbackground1.jpg"));
		mapbackgroundButton = new JButton(mapbackgroundIcon);
		mapbackgroundButton.setSize(new Dimension(20, 20));
		mapbackgroundButton.setToolTipText("Background Color");
		mapbackgroundButton.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						Map map = application.flowMapControl.getMap();

						// The background colour choice is left to Map.mapbackgroundAction; the
						// Tools menu item "Map Background..." calls the same method.
						map.mapbackgroundAction();
					}
				}
		);
		
		// add flowline increase marker button
		ImageIcon flowincreaseIcon = 
			new ImageIcon(getClass().getResource("resources/images/flowmap/arrow_up_green.png"));
		JButton flowincreaseButton = new JButton(flowincreaseIcon);
		flowincreaseButton.setSize(new Dimension(20, 20));
		flowincreaseButton.setToolTipText("Increase Flowline Width");
		flowincreaseButton.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						Map map = application.flowMapControl.getMap();

						// FLOWLAYER (0) makes the map enlarge flow-line symbols; the node buttons
						// below pass NODELAYER to the same three methods.
						map.increaseSymboleSize(FLOWLAYER);
					}
				}
		);
		// add flowline decrease marker button
		ImageIcon flowdecreaseIcon = 
			new ImageIcon(getClass().getResource("resources/images/flowmap/arrow_down_green.png"));
		JButton flowdecreaseButton = new JButton(flowdecreaseIcon);
		flowdecreaseButton.setSize(new Dimension(20, 20));
		flowdecreaseButton.setToolTipText("Decrease Flowline Width");
		flowdecreaseButton.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						Map map = application.flowMapControl.getMap();

						// Narrows flow lines through decreaseSymboleSize; the bounds on the width,
						// if any, are enforced inside Map.
						map.decreaseSymboleSize(FLOWLAYER);
					}
				}
		);
		
		// add flowline original marker button
		ImageIcon floworiginalIcon = 
			new ImageIcon(getClass().getResource("resources/images/flowmap/arrow_forward_green.png"));
		JButton floworiginalButton = new JButton(floworiginalIcon);
		floworiginalButton.setSize(new Dimension(20, 20));
		floworiginalButton.setToolTipText("Original Flowline Width");
		floworiginalButton.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						Map map = application.flowMapControl.getMap();

						// Passes the same layer index to originalSymboleSize to undo earlier
						// increases and decreases on flow lines.
						map.originalSymboleSize(FLOWLAYER);
					}
				}
		);
		
		// add node increase marker button
		ImageIcon nodeincreaseIcon = 
			new ImageIcon(getClass().getResource("resources/images/flowmap/arrow_up_cyan.png"));
		JButton nodeincreaseButton = new JButton(nodeincreaseIcon);
		nodeincreaseButton.setSize(new Dimension(20, 20));
		nodeincreaseButton.setToolTipText("Increase Node Size");
		nodeincreaseButton.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						Map map = application.flowMapControl.getMap();

						// NODELAYER (1) steers the same increase method to node symbols instead of
						// flow lines.
						map.increaseSymboleSize(NODELAYER);
					}
				}
		);
		// add node decrease marker button
		ImageIcon nodedecreaseIcon = 
			new ImageIcon(getClass().getResource("resources/images/flowmap/arrow_down_cyan.png"));
		JButton nodedecreaseButton = new JButton(nodedecreaseIcon);
		nodedecreaseButton.setSize(new Dimension(20, 20));
		nodedecreaseButton.setToolTipText("Decrease Node Size");
		nodedecreaseButton.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						Map map = application.flowMapControl.getMap();

						map.decreaseSymboleSize(NODELAYER);
					}
				}
		);
		
		// add node original marker button
		ImageIcon nodeoriginalIcon = 
			new ImageIcon(getClass().getResource("resources/images/flowmap/arrow_forward_cyan.png"));
		JButton nodeoriginalButton = new JButton(nodeoriginalIcon);
		nodeoriginalButton.setSize(new Dimension(20, 20));
		nodeoriginalButton.setToolTipText("Original Node Size");
		nodeoriginalButton.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						Map map = application.flowMapControl.getMap();

						map.originalSymboleSize(NODELAYER);
					}
				}
		);
		
		// add boundary color change button
		ImageIcon unitBoundaryIcon = 
			new ImageIcon(getClass().getResource("resources/images/flowmap/boundary.jpg"));
		JButton boundaryClrButton = new JButton(unitBoundaryIcon);
		boundaryClrButton.setSize(new Dimension(20, 20));
		boundaryClrButton.setToolTipText("Change boundary of Unit/Region/Flow Node/Flow Line");
		boundaryClrButton.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// Calls flowMapControl directly rather than the Map, the same call that
						// the "Change boundary..." menu item makes.
						application.flowMapControl.changeBoundaryColorAndSize();

					}
				}
		);
		
		// add area color change button
		ImageIcon regBoundaryIcon = 
			new ImageIcon(getClass().getResource("resources/images/flowmap/fill.jpg"));
		JButton fillColorButton = new JButton(regBoundaryIcon);
		fillColorButton.setSize(new Dimension(20, 20));
		fillColorButton.setToolTipText("Change color of Unit/Region/Flow Node/Flow Line");
		fillColorButton.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// Fill colour changes are handled by flowMapControl.changeFillColor, not
						// by the Map object.
						application.flowMapControl.changeFillColor();
					}
				}
		);

		
		// add Info button (no action attached)
		ImageIcon infoIcon = 
			new ImageIcon(getClass().getResource("resources/images/flowmap/info1.gif"));
		JButton infoButton = new JButton(infoIcon);
		infoButton.setSize(new Dimension(20, 20));
		infoButton.setToolTipText("Info");
		infoButton.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
					}
				}
		);

		
		// Icon bar layout after the load button: view toggles, a gap, map tools, a gap, then flow
		// and node size buttons, and a closing gap.
		iconBar.add(configButton);
		iconBar.add(mapButton);
		iconBar.add(somButton);
		iconBar.add(pcpButton);
		if(!"release".equals("release")){
			iconBar.add(matrixButton);
		}
		iconBar.add(new JLabel("   "));
		iconBar.add(panButton);
		iconBar.add(selectionButton);
		iconBar.add(clearselectionButton);
		iconBar.add(zoominButton);
		iconBar.add(zoomoutButton);
		iconBar.add(fullExtentButton);
		iconBar.add(new JLabel("   "));
		iconBar.add(flowincreaseButton);
		iconBar.add(flowdecreaseButton);
		iconBar.add(floworiginalButton);
		iconBar.add(nodeincreaseButton);
		iconBar.add(nodedecreaseButton);
		iconBar.add(nodeoriginalButton);
		iconBar.add(new JLabel("   "));
		// View menu order matches the first four icon-bar toggles: configuration, map, SOM, PCP.
		viewMenu.add(menuItemConfig);
		viewMenu.add(menuItemMap);
		viewMenu.add(menuItemSom);
		viewMenu.add(menuItemPcp);
		if(!"release".equals("release")){
			viewMenu.add(menuItemMatrix);
		}
		return viewMenu;
	}
	/*
	 *  Build Tool menu.
	 *  Selection, map background, boundary, flow transparency,
	 *  flow animation and color scheme tools.
	 */
	private JMenu buildToolMenu(){
		// Every Tools item acts at click time through application or flowMapControl, so the menu
		// can be built before any data is loaded.
		JMenu toolMenu = new JMenu("Tools");
		
		// Create menu item to change map background color
		menuItemBackground = new JMenuItem("Map Background...");
		menuItemBackground.setEnabled(true);
		menuItemBackground.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						Map map = application.flowMapControl.getMap();

						// Same call as the background icon in buildViewMenu, giving menu and icon
						// one shared action.
						map.mapbackgroundAction();
					}
				}
		);
		// Create menu item to change background to transparent for export
		menuItemTransBack = new JCheckBoxMenuItem("Export with Transparent Background");
		menuItemTransBack.setSelected(false);
		menuItemTransBack.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// The check mark has already been flipped when this runs, so reading the
					// source gives the new state. Example: unchecked item, click, isSelected() is
					// true and the map is told to export with a transparent background.
					JCheckBoxMenuItem source = (JCheckBoxMenuItem)e.getSource();
					Map map = application.flowMapControl.getMap();
					// Only stores the flag on the map; it takes effect when the map is exported.
					map.setTransBack(source.isSelected());
				}
			}
		);
		
		// Create menu item to clear selections
		menuItemClear = new JMenuItem("Clear selection");
		menuItemClear.setSelected(true);
		menuItemClear.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						Map map = application.flowMapControl.getMap();

						// Same action as the clear-selection icon, so both reset selections
						// through Map.clearselectionAction.
						map.clearselectionAction();
					}
				}
		);

		// Create menu item to change boundary color and size
		menuItemBoundary = new JMenuItem("Change boundary...");
		menuItemBoundary.setSelected(true);
		menuItemBoundary.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// Shares changeBoundaryColorAndSize with the boundary icon, so changes
						// made from either place act the same way.
						application.flowMapControl.changeBoundaryColorAndSize();

					}
				}
		);

		// Create menu item to change flow line transparency
		menuItemFlow = new JMenuItem("Change flow transparency...");
		menuItemFlow.setSelected(true);
		menuItemFlow.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// Transparency is set through flowMapControl; the value and any dialog
						// come from that call.
						application.flowMapControl.changeFlowTransparency();

					}
				}
		);

		// Create menu item to animate flows
		menuItemAnimate = new JMenuItem("Animate flows...");
		menuItemAnimate.setSelected(true);
		menuItemAnimate.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// Flow animation is run by application.animateFlow, not by the map or
						// flowMapControl.
						application.animateFlow();

					}
				}
		);

		// Create menu item to reload color schemes
		menuItemColorScheme = new JMenuItem("Reload color schemes");
		menuItemColorScheme.setSelected(true);
		menuItemColorScheme.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// Reloading colour schemes is left to application.reloadColorScheme.
						application.reloadColorScheme();

					}
				}
		);

		// Tools menu order: Clear selection, Map Background..., Change boundary..., Change flow
		// transparency..., Animate flows..., Reload color schemes.
		toolMenu.add(menuItemClear);
		toolMenu.add(menuItemBackground);
		toolMenu.add(menuItemBoundary);
		toolMenu.add(menuItemFlow);
		toolMenu.add(menuItemAnimate);
		toolMenu.add(menuItemColorScheme);
		
		return toolMenu;
	}
	/**
	 * Returns the bar filled in the constructor; each call gives back the same instance.
	 */
	protected JMenuBar getMenuBar() {
		return bar;
	}
	/**
	 * The icon bar is a JMenuBar used as a toolbar; it is returned as built, with no copy made.
	 */
	protected JMenuBar getIconMenuBar() {
		return iconBar;
	}
}
