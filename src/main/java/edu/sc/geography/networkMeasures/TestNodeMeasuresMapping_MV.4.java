package edu.sc.geography.networkMeasures;

import edu.psu.geovista.app.coordinator.CoordinationManagerGUI;
import edu.sc.geography.SOM.SomVis;
import edu.sc.geography.dimension.DataPreprocessing;
import edu.sc.geography.map.Layer;
import edu.sc.geography.map.Map;
import edu.sc.geography.vis.hd.HDClusterViewer_New;
import javax.swing.JFrame;
import javax.swing.event.ListSelectionListener;

/**
 * Keeps three parallel view sets (coordinator, SOM, PCP, preprocessing, measure table), indexed by
 * FLOWLAYER, UNITLAYER and REGLAYER.
 */
public class TestNodeMeasuresMapping_MV extends JFrame implements
		ListSelectionListener, Runnable {

	public RegionExplorer_MV flowMapControl = new RegionExplorer_MV();

	public Map map;
	/**
	 * These constants index every per-layer array, which all have three elements, so they must
	 * stay within 0 to 2.
	 */
	static public int FLOWLAYER = 0;
	static public int UNITLAYER = 1;
	static public int REGLAYER = 2;

	private CoordinationManagerGUI[] cms = { new CoordinationManagerGUI(),
			new CoordinationManagerGUI(), new CoordinationManagerGUI() };
	private SomVis[] somvises = { new SomVis(), new SomVis(), new SomVis() };
	private HDClusterViewer_New[] pcps = { new HDClusterViewer_New(),
			new HDClusterViewer_New(), new HDClusterViewer_New() };
	private DataPreprocessing[] selVariableses = { new DataPreprocessing(),
			new DataPreprocessing(), new DataPreprocessing() };
	private MeasureTable[] measureTables = {
			new MeasureTable(this, FLOWLAYER),
			new MeasureTable(this, UNITLAYER),
			new MeasureTable(this, REGLAYER) };

	private int selVarIndex[][] = new int[3][];
	/**
	 * These stay -1 until set; setInitialUV uses them as array indices only when hasArea and
	 * hasPop are both true.
	 */
	int idxPOP = -1, idxArea = -1;
	public boolean hasArea = true, hasPop = true;

	Layer unitLayer, regLayer;
	private float wt_AllVar[][];
	private int nmlzer_AllVar[][];

	/**
	 * Listeners are removed while unitLayer still refers to the old layer, so the replaced layer
	 * stops receiving color and selection events.
	 */
	public void refreshConnectionUnitlayer() {
		pcps[UNITLAYER].removeColorArrayListener(unitLayer);
		pcps[UNITLAYER].removeSelectionListener(unitLayer);
		somvises[UNITLAYER].removeSelectionListener(unitLayer);
		measureTables[UNITLAYER].removeSelectionListener(unitLayer);
		unitLayer = flowMapControl.getUnitLayer();
		pcps[UNITLAYER].addColorArrayListener(unitLayer);
		pcps[UNITLAYER].addSelectionListener(unitLayer);
		somvises[UNITLAYER].addSelectionListener(unitLayer);
		measureTables[UNITLAYER].addSelectionListener(unitLayer);
	}

	public void refreshConnectionReglayer() {
		pcps[REGLAYER].removeColorArrayListener(regLayer);
		pcps[REGLAYER].removeSelectionListener(regLayer);
		somvises[REGLAYER].removeSelectionListener(regLayer);
		measureTables[REGLAYER].removeSelectionListener(regLayer);
		regLayer = flowMapControl.getRegionLayer();
		pcps[REGLAYER].addColorArrayListener(regLayer);
		pcps[REGLAYER].addSelectionListener(regLayer);
		somvises[REGLAYER].addSelectionListener(regLayer);
		measureTables[REGLAYER].addSelectionListener(regLayer);
	}

	private void setInitialUV(int layerLevel) {
		nmlzer_AllVar[layerLevel] = this.getInstancesToEntries(layerLevel)
				.getAllNorVarIdx();

		wt_AllVar[layerLevel] = this.getInstancesToEntries(layerLevel)
				.getAllWt();

		selVarIndex[layerLevel] = new int[2];

		if (layerLevel == FLOWLAYER) {
			// use the flow map as the user view

			cms[layerLevel].removeBean(map);
			// The previous map was detached just above, while map still referred to it, so it
			// leaves the coordinator.
			map = flowMapControl.getMap();
			cms[layerLevel].addBean(map);

			// select the last variable, unnormalized, with full weight
			selVarIndex[layerLevel][0] = nmlzer_AllVar[layerLevel].length - 1;
			nmlzer_AllVar[layerLevel][nmlzer_AllVar[layerLevel].length - 1] = 0;
			wt_AllVar[layerLevel][nmlzer_AllVar[layerLevel].length - 1] = 1;
		} else if (layerLevel == UNITLAYER) {
			// Returning early skips subspaceChanged and weightsSet for this layer.
			if (!hasArea || !hasPop)
				return;
			selVarIndex[layerLevel][0] = idxPOP;
			// 0 means unnormalized, so a variable index is stored shifted by one; with idxArea 3
			// this stores 4.
			nmlzer_AllVar[layerLevel][idxPOP] = idxArea + 1; // area
			wt_AllVar[layerLevel][idxPOP] = 1.0f;
		} else if (layerLevel == REGLAYER) {
			if (!hasArea || !hasPop)
				return;
			selVarIndex[layerLevel][0] = idxPOP - 0;
			nmlzer_AllVar[layerLevel][idxPOP - 0] = idxArea + 1 - 0;// area
			wt_AllVar[layerLevel][idxArea - 0] = 1.0f;
		}
		// the selected index is copied to both slots
		selVarIndex[layerLevel][1] = selVarIndex[layerLevel][0];
		selVariableses[layerLevel].subspaceChanged(selVarIndex[layerLevel]);
		getInstancesToEntries(layerLevel).weightsSet(nmlzer_AllVar[layerLevel],
				wt_AllVar[layerLevel], selVarIndex[layerLevel]);
	}

}
