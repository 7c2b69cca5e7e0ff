/*
 * Builds the Swing controls for a multi-view analysis window: a text menu bar with File and View
 * menus, and a second bar of icon buttons used as a toolbar. The constructor stores the owning
 * application and calls buildMenuBar, which runs buildFileMenu and then buildViewMenu. Each
 * builder returns its JMenu and also appends its buttons to the shared iconBar, so the toolbar's
 * left-to-right order follows that call order. The menu items and buttons hold no state of their
 * own. At click time they read the owning application's frames or its familyTreeMapControl and
 * forward the request. The caller fetches both bars through getMenuBar and getIconMenuBar after
 * construction.
 */
package edu.sc.geography.migrationAnalysis;

import edu.sc.geography.map.Map;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyVetoException;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

/**
 * Owns two bars. The text menu and the icon bar offer mostly the same view commands, but they
 * behave differently: a View menu item always brings its frame up, while the matching icon button
 * toggles it between shown and hidden.
 */
public class FamilyTreeInteractionAnalysis_MVMenu {

	/**
	 * The window that owns these menus. Every listener reads it when clicked rather than caching
	 * its frames, so frames created or replaced after construction are still reached.
	 */
	FamilyTreeInteractionAnalysis_MV application;
	/**
	 * Holds the File and View menus, in that order, once the constructor has run.
	 */
	JMenuBar bar = new JMenuBar();
	/**
	 * Shared toolbar that both builder methods append to. Buttons from buildFileMenu come before
	 * those from buildViewMenu because of the call order in buildMenuBar.
	 */
	JMenuBar iconBar = new JMenuBar();

	/** Creates new menus for this GUI container */
	public FamilyTreeInteractionAnalysis_MVMenu(FamilyTreeInteractionAnalysis_MV caller) {
		application = caller;
		// Both bars are fully populated before the constructor returns, so getMenuBar and
		// getIconMenuBar can be called straight after construction.
		buildMenuBar();
	}

	/**
	 * Neither bar is cleared here, so a second call would append a second File and View menu and a
	 * second full set of toolbar buttons.
	 */
	public void buildMenuBar() {
		bar.add(buildFileMenu());
		bar.add(buildViewMenu());
	}

	/**
	 * Layer index passed to the Map symbol-size methods by the three flowline-width buttons. These
	 * fields are static and not final, so changing them affects every instance.
	 */
	static int FLOWLAYER = 0;
	/**
	 * Layer index passed to the same Map methods by the three node-size buttons. It differs from
	 * FLOWLAYER only in this value, so the button groups share one code path in Map.
	 */
	static int NODELAYER = 1;

	/**
	 * Returns the File menu with "Load Project" and "Exit", and as a side effect puts matching
	 * load and exit buttons at the start of iconBar.
	 */
	private JMenu buildFileMenu() {
		JMenu fileMenu = new JMenu("File");
		JMenuItem menuItem1 = new JMenuItem("Load Project");
		menuItem1.setIcon(null);
		// The menu item and the load button below both call reloadDataDialog, so they behave
		// identically.
		menuItem1.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				application.reloadDataDialog();
			}
		});

		// The relative path is resolved by getResource against this class's package directory, so
		// these images must sit under the same package path on the classpath.
		ImageIcon loadIcon = new ImageIcon(getClass().getResource("resources/images/flowmap/load1.gif"));
		JButton loadButton = new JButton(loadIcon);
		loadButton.setSize(new Dimension(20, 20));
		loadButton.setToolTipText("Load project");
		loadButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				application.reloadDataDialog();
			}
		});

		JMenuItem menuItem2 = new JMenuItem("Exit");
		menuItem2.setIcon(null);
		// Exit delegates entirely to closeProject on the owning application; nothing in this class
		// shuts the window down itself.
		menuItem2.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				application.closeProject();
			}
		});

		ImageIcon exitIcon = new ImageIcon(getClass().getResource("resources/images/flowmap/exit1.gif"));
		JButton exitButton = new JButton(exitIcon);
		exitButton.setSize(new Dimension(20, 20));
		exitButton.setToolTipText("Exit all");
		exitButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				application.closeProject();
			}
		});
		// Adding these here puts load and exit at the far left of the toolbar, ahead of every
		// button added in buildViewMenu.
		iconBar.add(loadButton);
		iconBar.add(exitButton);

		// A label with blank text serves only as a visual gap between button groups on the
		// toolbar. The same approach is used for each separator below.
		iconBar.add(new JLabel("  "));

		fileMenu.add(menuItem1);
		fileMenu.add(menuItem2);
		return fileMenu;
	}

	/**
	 * Returns the View menu with six items, one per analysis frame. It also appends about two
	 * dozen buttons to iconBar in four groups: frame toggles, map navigation, symbol sizing, and
	 * colour settings. Every listener looks up its target when clicked.
	 */
	private JMenu buildViewMenu() {
		JMenu viewMenu = new JMenu("View");

		JMenuItem menuItem1 = new JMenuItem("Configuration View");
		menuItem1.setIcon(null);
		menuItem1.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				// A frame can be absent, for example before a project is loaded. In that case the
				// click does nothing, with no message shown.
				if (FamilyTreeInteractionAnalysis_MVMenu.this.application.getControlFrame() != null) {
					try {
						// setIcon(false) restores the frame if it was minimised. If a listener
						// vetoes the change, the trace is printed and the method carries on to
						// setVisible, so the frame is still shown, possibly still minimised.
						FamilyTreeInteractionAnalysis_MVMenu.this.application.getControlFrame().setIcon(false);
					} catch (PropertyVetoException e1) {
						e1.printStackTrace();
					}
					FamilyTreeInteractionAnalysis_MVMenu.this.application.getControlFrame().setVisible(true);
				}
			}
		});
		ImageIcon configIcon = new ImageIcon(getClass().getResource("resources/images/flowmap/config1.jpg"));
		JButton configButton = new JButton(configIcon);
		configButton.setSize(new Dimension(20, 20));
		configButton.setToolTipText("Configure map");
		// Unlike the Configuration View item above, this button toggles the frame rather than only
		// showing it.
		configButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				if (FamilyTreeInteractionAnalysis_MVMenu.this.application.getControlFrame() != null) {
					try {
						// The frame is restored even when the next step hides it, so after a
						// hide-then-show pair it comes back un-minimised.
						FamilyTreeInteractionAnalysis_MVMenu.this.application.getControlFrame().setIcon(false);
					} catch (PropertyVetoException e1) {
						e1.printStackTrace();
					}
					// Toggle example: one click on a visible frame hides it, and a second click
					// shows it again. A frame that was hidden becomes visible on the first click.
					if (FamilyTreeInteractionAnalysis_MVMenu.this.application.getControlFrame().isVisible()) {
						FamilyTreeInteractionAnalysis_MVMenu.this.application.getControlFrame().setVisible(false);
					} else {
						FamilyTreeInteractionAnalysis_MVMenu.this.application.getControlFrame().setVisible(true);
					}
				}
			}
		});

		JMenuItem menuItem2 = new JMenuItem("Map View");
		menuItem2.setIcon(null);
		// Same show-only pattern as the Configuration View item, applied to the map frame.
		menuItem2.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				if (FamilyTreeInteractionAnalysis_MVMenu.this.application.getMapFrame() != null) {
					try {
						FamilyTreeInteractionAnalysis_MVMenu.this.application.getMapFrame().setIcon(false);
					} catch (PropertyVetoException e1) {
						e1.printStackTrace();
					}
					FamilyTreeInteractionAnalysis_MVMenu.this.application.getMapFrame().setVisible(true);
				}
			}
		});
		ImageIcon mapIcon = new ImageIcon(getClass().getResource("resources/images/flowmap/map2.png"));
		JButton mapButton = new JButton(mapIcon);
		mapButton.setSize(new Dimension(20, 20));
		mapButton.setToolTipText("Open map view");
		// Same toggle pattern as the configuration button, applied to the map frame.
		mapButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				if (FamilyTreeInteractionAnalysis_MVMenu.this.application.getMapFrame() != null) {
					try {
						FamilyTreeInteractionAnalysis_MVMenu.this.application.getMapFrame().setIcon(false);
					} catch (PropertyVetoException e1) {
						e1.printStackTrace();
					}
					if (FamilyTreeInteractionAnalysis_MVMenu.this.application.getMapFrame().isVisible()) {
						FamilyTreeInteractionAnalysis_MVMenu.this.application.getMapFrame().setVisible(false);
					} else {
						FamilyTreeInteractionAnalysis_MVMenu.this.application.getMapFrame().setVisible(true);
					}
				}
			}
		});

		JMenuItem menuItem3 = new JMenuItem("SOM View");
		menuItem3.setIcon(null);
		menuItem3.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {

				// When getUnivariate returns true, the SOM view is ignored entirely. This check
				// comes before the null check, so nothing is touched even if a SOM frame exists.
				if (FamilyTreeInteractionAnalysis_MVMenu.this.application.getUnivariate()) {
					return;
				}

				if (FamilyTreeInteractionAnalysis_MVMenu.this.application.getSomFrame() != null) {
					try {
						FamilyTreeInteractionAnalysis_MVMenu.this.application.getSomFrame().setIcon(false);
					} catch (PropertyVetoException e1) {
						e1.printStackTrace();
					}
					FamilyTreeInteractionAnalysis_MVMenu.this.application.getSomFrame().setVisible(true);
				}
			}
		});
		ImageIcon somIcon = new ImageIcon(getClass().getResource("resources/images/flowmap/som1.jpg"));
		JButton somButton = new JButton(somIcon);
		somButton.setSize(new Dimension(20, 20));
		somButton.setToolTipText("Open SOM view");
		somButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				// The button applies the same univariate guard as the SOM menu item, so both entry
				// points stay consistent.
				if (FamilyTreeInteractionAnalysis_MVMenu.this.application.getUnivariate()) {
					return;
				}
				if (FamilyTreeInteractionAnalysis_MVMenu.this.application.getSomFrame() != null) {
					try {
						FamilyTreeInteractionAnalysis_MVMenu.this.application.getSomFrame().setIcon(false);
					} catch (PropertyVetoException e1) {
						e1.printStackTrace();
					}
					if (FamilyTreeInteractionAnalysis_MVMenu.this.application.getSomFrame().isVisible()) {
						FamilyTreeInteractionAnalysis_MVMenu.this.application.getSomFrame().setVisible(false);
					} else {
						FamilyTreeInteractionAnalysis_MVMenu.this.application.getSomFrame().setVisible(true);
					}
				}
			}
		});

		JMenuItem menuItem4 = new JMenuItem("PCP View");
		menuItem4.setIcon(null);
		// Show-only handler for the PCP frame; it follows the same restore-then-show order as the
		// other menu items.
		menuItem4.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				if (FamilyTreeInteractionAnalysis_MVMenu.this.application.getPcpFrame() != null) {
					try {
						FamilyTreeInteractionAnalysis_MVMenu.this.application.getPcpFrame().setIcon(false);
					} catch (PropertyVetoException e1) {
						e1.printStackTrace();
					}
					FamilyTreeInteractionAnalysis_MVMenu.this.application.getPcpFrame().setVisible(true);
				}
			}
		});

		ImageIcon pcpIcon = new ImageIcon(getClass().getResource("resources/images/flowmap/pcp1.jpg"));
		JButton pcpButton = new JButton(pcpIcon);
		pcpButton.setSize(new Dimension(20, 20));
		pcpButton.setToolTipText("Open PCP view");
		// Toggle handler for the PCP frame with the same null guard and restore step as the other
		// buttons.
		pcpButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				if (FamilyTreeInteractionAnalysis_MVMenu.this.application.getPcpFrame() != null) {
					try {
						FamilyTreeInteractionAnalysis_MVMenu.this.application.getPcpFrame().setIcon(false);
					} catch (PropertyVetoException e1) {
						e1.printStackTrace();
					}
					if (FamilyTreeInteractionAnalysis_MVMenu.this.application.getPcpFrame().isVisible()) {
						FamilyTreeInteractionAnalysis_MVMenu.this.application.getPcpFrame().setVisible(false);
					} else {
						FamilyTreeInteractionAnalysis_MVMenu.this.application.getPcpFrame().setVisible(true);
					}
				}
			}
		});

		JMenuItem menuItem5 = new JMenuItem("Matrix View");
		menuItem5.setIcon(null);
		// Show-only handler for the matrix frame.
		menuItem5.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				if (FamilyTreeInteractionAnalysis_MVMenu.this.application.getMatrixFrame() != null) {
					try {
						FamilyTreeInteractionAnalysis_MVMenu.this.application.getMatrixFrame().setIcon(false);
					} catch (PropertyVetoException e1) {
						e1.printStackTrace();
					}
					FamilyTreeInteractionAnalysis_MVMenu.this.application.getMatrixFrame().setVisible(true);
				}
			}
		});

		ImageIcon matrixIcon = new ImageIcon(getClass().getResource("resources/images/flowmap/matrix1.jpg"));
		JButton matrixButton = new JButton(matrixIcon);
		matrixButton.setSize(new Dimension(20, 20));
		matrixButton.setToolTipText("Open matrix view");
		// Toggle handler for the matrix frame.
		matrixButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				if (FamilyTreeInteractionAnalysis_MVMenu.this.application.getMatrixFrame() != null) {
					try {
						FamilyTreeInteractionAnalysis_MVMenu.this.application.getMatrixFrame().setIcon(false);
					} catch (PropertyVetoException e1) {
						e1.printStackTrace();
					}
					if (FamilyTreeInteractionAnalysis_MVMenu.this.application.getMatrixFrame().isVisible()) {
						FamilyTreeInteractionAnalysis_MVMenu.this.application.getMatrixFrame().setVisible(false);
					} else {
						FamilyTreeInteractionAnalysis_MVMenu.this.application.getMatrixFrame().setVisible(true);
					}
				}
			}
		});

		JMenuItem menuItem6 = new JMenuItem("Table View");
		menuItem6.setIcon(null);
		// The Table View entry targets the frame returned by getDataFrame.
		menuItem6.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				if (FamilyTreeInteractionAnalysis_MVMenu.this.application.getDataFrame() != null) {
					try {
						FamilyTreeInteractionAnalysis_MVMenu.this.application.getDataFrame().setIcon(false);
					} catch (PropertyVetoException e1) {
						e1.printStackTrace();
					}
					FamilyTreeInteractionAnalysis_MVMenu.this.application.getDataFrame().setVisible(true);
				}
			}
		});
		ImageIcon tableIcon = new ImageIcon(getClass().getResource("resources/images/flowmap/table1.gif"));
		JButton tableButton = new JButton(tableIcon);
		tableButton.setSize(new Dimension(20, 20));
		tableButton.setToolTipText("Open table view");
		// Toggle handler for the data frame; it follows the same pattern as the other view
		// buttons.
		tableButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				if (FamilyTreeInteractionAnalysis_MVMenu.this.application.getDataFrame() != null) {
					try {
						FamilyTreeInteractionAnalysis_MVMenu.this.application.getDataFrame().setIcon(false);
					} catch (PropertyVetoException e1) {
						e1.printStackTrace();
					}
					if (FamilyTreeInteractionAnalysis_MVMenu.this.application.getDataFrame().isVisible()) {
						FamilyTreeInteractionAnalysis_MVMenu.this.application.getDataFrame().setVisible(false);
					} else {
						FamilyTreeInteractionAnalysis_MVMenu.this.application.getDataFrame().setVisible(true);
					}
				}
			}
		});

		// Map navigation buttons start here. None of them has a menu item counterpart, so they
		// exist only on the toolbar.
		ImageIcon panIcon = new ImageIcon(getClass().getResource("resources/images/pan32.gif"));
		JButton panButton = new JButton(panIcon);
		panButton.setSize(new Dimension(20, 20));
		panButton.setToolTipText("Pan");
		panButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				// The Map is fetched from familyTreeMapControl on every click, so the button acts
				// on whatever map is current at that moment. Unlike the frame buttons, there is no
				// null guard on familyTreeMapControl or on the map.
				Map map = FamilyTreeInteractionAnalysis_MVMenu.this.application.familyTreeMapControl.getMap();
				map.panAction();
			}
		});

		ImageIcon zoominIcon = new ImageIcon(getClass().getResource("resources/images/ZoomIn32.gif"));
		JButton zoominButton = new JButton(zoominIcon);
		zoominButton.setSize(new Dimension(20, 20));
		zoominButton.setToolTipText("ZoomIn");
		zoominButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				Map map = FamilyTreeInteractionAnalysis_MVMenu.this.application.familyTreeMapControl.getMap();
				// Zoom in, like the pan action above, is handled wholly inside Map; this class
				// passes no parameters.
				map.zoominAction();
			}
		});

		ImageIcon zoomoutIcon = new ImageIcon(getClass().getResource("resources/images/ZoomOut32.gif"));
		JButton zoomoutButton = new JButton(zoomoutIcon);
		zoomoutButton.setSize(new Dimension(20, 20));
		zoomoutButton.setToolTipText("ZoomOut");
		zoomoutButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				Map map = FamilyTreeInteractionAnalysis_MVMenu.this.application.familyTreeMapControl.getMap();
				map.zoomoutAction();
			}
		});

		ImageIcon fullExtentIcon = new ImageIcon(getClass().getResource("resources/images/fullExtent.jpg"));
		JButton fullExtentButton = new JButton(fullExtentIcon);
		fullExtentButton.setSize(new Dimension(20, 20));
		fullExtentButton.setToolTipText("Full Extent");
		fullExtentButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				Map map = FamilyTreeInteractionAnalysis_MVMenu.this.application.familyTreeMapControl.getMap();
				// fullExtentAction is forwarded with no arguments, so the extent to restore is
				// decided inside Map.
				map.fullExtentAction();
			}
		});

		ImageIcon selectionIcon = new ImageIcon(getClass().getResource("resources/images/map_selection32.gif"));
		JButton selectionButton = new JButton(selectionIcon);
		selectionButton.setSize(new Dimension(20, 20));
		selectionButton.setToolTipText("Selection");
		selectionButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				Map map = FamilyTreeInteractionAnalysis_MVMenu.this.application.familyTreeMapControl.getMap();
				// Selection and clear-selection act on the same Map instance, so a selection made
				// here is what clearselectionAction later clears.
				map.selectAction();
			}
		});
		ImageIcon clearselectionIcon = new ImageIcon(getClass().getResource("resources/images/flowmap/clear1.jpg"));
		JButton clearselectionButton = new JButton(clearselectionIcon);
		clearselectionButton.setSize(new Dimension(20, 20));
		clearselectionButton.setToolTipText("Clear Selection");
		clearselectionButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				Map map = FamilyTreeInteractionAnalysis_MVMenu.this.application.familyTreeMapControl.getMap();
				map.clearselectionAction();
			}
		});

		ImageIcon mapbackgroundIcon = new ImageIcon(getClass().getResource(
				"resources/images/flowmap/mapbackground1.jpg"));
		JButton mapbackgroundButton = new JButton(mapbackgroundIcon);
		mapbackgroundButton.setSize(new Dimension(20, 20));
		mapbackgroundButton.setToolTipText("Background Color");
		mapbackgroundButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				Map map = FamilyTreeInteractionAnalysis_MVMenu.this.application.familyTreeMapControl.getMap();
				// The background colour choice is left entirely to Map.mapbackgroundAction.
				map.mapbackgroundAction();
			}
		});

		ImageIcon flowincreaseIcon = new ImageIcon(getClass().getResource("resources/images/flowmap/flowincrease1.gif"));
		JButton flowincreaseButton = new JButton(flowincreaseIcon);
		flowincreaseButton.setSize(new Dimension(20, 20));
		flowincreaseButton.setToolTipText("Increase Flowline Width");
		flowincreaseButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				Map map = FamilyTreeInteractionAnalysis_MVMenu.this.application.familyTreeMapControl.getMap();
				// The layer index tells Map which symbols to resize. FLOWLAYER targets the
				// flowlines named in the tooltip.
				map.increaseSymboleSize(FLOWLAYER);
			}
		});

		ImageIcon flowdecreaseIcon = new ImageIcon(getClass().getResource("resources/images/flowmap/flowdecrease1.gif"));
		JButton flowdecreaseButton = new JButton(flowdecreaseIcon);
		flowdecreaseButton.setSize(new Dimension(20, 20));
		flowdecreaseButton.setToolTipText("Decrease Flowline Width");
		flowdecreaseButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				Map map = FamilyTreeInteractionAnalysis_MVMenu.this.application.familyTreeMapControl.getMap();
				// Decrease uses the same layer index as increase, so both adjust the same flowline
				// symbols.
				map.decreaseSymboleSize(FLOWLAYER);
			}
		});

		ImageIcon floworiginalIcon = new ImageIcon(
				getClass().getResource("resources/images/flowmap/floworiginal1.gif"));
		JButton floworiginalButton = new JButton(floworiginalIcon);
		floworiginalButton.setSize(new Dimension(20, 20));
		floworiginalButton.setToolTipText("Original Flowline Width");
		floworiginalButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				Map map = FamilyTreeInteractionAnalysis_MVMenu.this.application.familyTreeMapControl.getMap();
				// Resets the flowline symbol size for the layer chosen by FLOWLAYER, undoing any
				// increase or decrease clicks.
				map.originalSymboleSize(FLOWLAYER);
			}
		});

		ImageIcon nodeincreaseIcon = new ImageIcon(getClass().getResource("resources/images/flowmap/nodeincrease1.gif"));
		JButton nodeincreaseButton = new JButton(nodeincreaseIcon);
		nodeincreaseButton.setSize(new Dimension(20, 20));
		nodeincreaseButton.setToolTipText("Increase Node Size");
		nodeincreaseButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				Map map = FamilyTreeInteractionAnalysis_MVMenu.this.application.familyTreeMapControl.getMap();
				// The node buttons reuse the same three Map methods as the flowline buttons; only
				// the layer index, NODELAYER, differs.
				map.increaseSymboleSize(NODELAYER);
			}
		});

		ImageIcon nodedecreaseIcon = new ImageIcon(getClass().getResource("resources/images/flowmap/nodedecrease1.gif"));
		JButton nodedecreaseButton = new JButton(nodedecreaseIcon);
		nodedecreaseButton.setSize(new Dimension(20, 20));
		nodedecreaseButton.setToolTipText("Decrease Node Size");
		nodedecreaseButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				Map map = FamilyTreeInteractionAnalysis_MVMenu.this.application.familyTreeMapControl.getMap();
				// Decreases node symbol size, using the same NODELAYER index as the increase
				// button.
				map.decreaseSymboleSize(NODELAYER);
			}
		});

		ImageIcon nodeoriginalIcon = new ImageIcon(
				getClass().getResource("resources/images/flowmap/nodeoriginal1.gif"));
		JButton nodeoriginalButton = new JButton(nodeoriginalIcon);
		nodeoriginalButton.setSize(new Dimension(20, 20));
		nodeoriginalButton.setToolTipText("Original Node Size");
		nodeoriginalButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				Map map = FamilyTreeInteractionAnalysis_MVMenu.this.application.familyTreeMapControl.getMap();
				// Resets node symbol size for the layer chosen by NODELAYER.
				map.originalSymboleSize(NODELAYER);
			}
		});

		ImageIcon unitBoundaryIcon = new ImageIcon(getClass().getResource("resources/images/flowmap/boundary.jpg"));
		JButton unitBoundaryButton = new JButton(unitBoundaryIcon);
		unitBoundaryButton.setSize(new Dimension(20, 20));
		unitBoundaryButton.setToolTipText("Change boundary of Unit/Region/Flow Node/Flow Line");
		unitBoundaryButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				// This button and the fill button below call familyTreeMapControl directly rather
				// than its Map, so the dialogs they open belong to the control object.
				FamilyTreeInteractionAnalysis_MVMenu.this.application.familyTreeMapControl.changeBoundaryColorAndSize();
			}
		});

		ImageIcon regBoundaryIcon = new ImageIcon(getClass().getResource("resources/images/flowmap/fill.jpg"));
		JButton regBoundaryButton = new JButton(regBoundaryIcon);
		regBoundaryButton.setSize(new Dimension(20, 20));
		regBoundaryButton.setToolTipText("Change color of Unit/Region/Flow Node/Flow Line");
		regBoundaryButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				// Fill colour changes go through changeFillColor on familyTreeMapControl, which is
				// separate from the boundary call above.
				FamilyTreeInteractionAnalysis_MVMenu.this.application.familyTreeMapControl.changeFillColor();
			}
		});

		ImageIcon infoIcon = new ImageIcon(getClass().getResource("resources/images/flowmap/info1.gif"));
		JButton infoButton = new JButton(infoIcon);
		infoButton.setSize(new Dimension(20, 20));
		infoButton.setToolTipText("Info");
		infoButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
			}
		});

		// Toolbar layout continues after load and exit: six frame toggles, then a gap, seven map
		// navigation buttons, a gap, six symbol-size buttons, a gap, two colour buttons, a gap,
		// and info.
		iconBar.add(configButton);
		iconBar.add(mapButton);
		iconBar.add(somButton);
		iconBar.add(pcpButton);
		iconBar.add(matrixButton);
		iconBar.add(tableButton);

		iconBar.add(new JLabel("   "));
		// The order of these add calls, not the order the buttons were created in, decides toolbar
		// position. For example, selection sits before zoom in even though it was built later.
		iconBar.add(panButton);
		iconBar.add(selectionButton);
		iconBar.add(clearselectionButton);
		iconBar.add(zoominButton);
		iconBar.add(zoomoutButton);
		iconBar.add(fullExtentButton);
		iconBar.add(mapbackgroundButton);

		iconBar.add(new JLabel("   "));
		iconBar.add(flowincreaseButton);
		iconBar.add(flowdecreaseButton);
		iconBar.add(floworiginalButton);
		iconBar.add(nodeincreaseButton);
		iconBar.add(nodedecreaseButton);
		iconBar.add(nodeoriginalButton);

		iconBar.add(new JLabel("   "));
		iconBar.add(unitBoundaryButton);
		iconBar.add(regBoundaryButton);

		iconBar.add(new JLabel("   "));
		iconBar.add(infoButton);

		// Menu items are added in the same order as the frame toggles on the toolbar:
		// configuration, map, SOM, PCP, matrix, table.
		viewMenu.add(menuItem1);
		viewMenu.add(menuItem2);
		viewMenu.add(menuItem3);
		viewMenu.add(menuItem4);
		viewMenu.add(menuItem5);
		viewMenu.add(menuItem6);

		return viewMenu;
	}

	/**
	 * Returns the same bar instance every time; it is populated once by the constructor.
	 */
	protected JMenuBar getMenuBar() {
		return bar;
	}

	/**
	 * Returns the shared toolbar bar holding every button added by both builder methods, in
	 * insertion order.
	 */
	protected JMenuBar getIconMenuBar() {
		return iconBar;
	}
}
