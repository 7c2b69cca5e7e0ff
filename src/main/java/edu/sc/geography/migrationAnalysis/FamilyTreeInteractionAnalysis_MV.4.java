package edu.sc.geography.migrationAnalysis;

import edu.psu.geovista.app.coordinator.CoordinationManagerGUI;
import edu.sc.geography.SOM.SomVis;
import edu.sc.geography.dimension.DataPreprocessing;
import edu.sc.geography.map.Layer;
import edu.sc.geography.map.Map;
import edu.sc.geography.somregion.TrjRegionExplorer;
import edu.sc.geography.vis.hd.HDClusterViewer_New;
import javax.swing.JFrame;
import javax.swing.event.ListSelectionListener;

/**
 * Per-layer arrays hold four slots and are indexed by the layer constants below, so each constant
 * must stay between 0 and 3.
 */
public class FamilyTreeInteractionAnalysis_MV extends JFrame implements ListSelectionListener, Runnable {

	public TrjRegionExplorer familyTreeMapControl = new TrjRegionExplorer();
	public Map map;
	public static int REGFLOWLAYER = 1;
	public static int UNITLAYER = 2;
	public static int REGLAYER = 3;
	private CoordinationManagerGUI[] cms = { new CoordinationManagerGUI(), new CoordinationManagerGUI(),
			new CoordinationManagerGUI(), new CoordinationManagerGUI() };
	private SomVis[] somvises = { new SomVis(), new SomVis(), new SomVis(), new SomVis() };
	private HDClusterViewer_New[] pcps = { new HDClusterViewer_New(), new HDClusterViewer_New(), new HDClusterViewer_New(),
			new HDClusterViewer_New() };
	private DataPreprocessing[] selVariableses = { new DataPreprocessing(), new DataPreprocessing(),
			new DataPreprocessing(), new DataPreprocessing() };
	private int[][] selVarIndex = new int[4][];
	/**
	 * Stay -1 until set; the unit and region branches of setInitialUV only index with these once
	 * hasArea and hasPop are both true.
	 */
	int idxPOP = -1;
	int idxArea = -1;
	public boolean hasArea = false;
	public boolean hasPop = false;
	Layer unitLayer;
	Layer regLayer;
	private float[][] wt_AllVar;
	private int[][] nmlzer_AllVar;

	/*
	 * refresh unit layer
	 */
	public void refreshConnectionUnitlayer() {
		// remove connection
		pcps[UNITLAYER].removeColorArrayListener(unitLayer);
		pcps[UNITLAYER].removeSelectionListener(unitLayer);
		somvises[UNITLAYER].removeSelectionListener(unitLayer);
		measureTables[UNITLAYER].removeSelectionListener(unitLayer);

		// add connection
		unitLayer = familyTreeMapControl.getUnitLayer();
		// The removals above must run before unitLayer is reassigned, or the previous layer would
		// keep receiving colour and selection events.
		pcps[UNITLAYER].addColorArrayListener(unitLayer);
		pcps[UNITLAYER].addSelectionListener(unitLayer);
		somvises[UNITLAYER].addSelectionListener(unitLayer);
		measureTables[UNITLAYER].addSelectionListener(unitLayer);
	}

	public void refreshConnectionReglayer() {
		// remove connection
		pcps[REGLAYER].removeColorArrayListener(regLayer);
		pcps[REGLAYER].removeSelectionListener(regLayer);
		somvises[REGLAYER].removeSelectionListener(regLayer);
		measureTables[REGLAYER].removeSelectionListener(regLayer);

		// add connection
		regLayer = familyTreeMapControl.getRegionLayer();
		pcps[REGLAYER].addColorArrayListener(regLayer);
		pcps[REGLAYER].addSelectionListener(regLayer);
		somvises[REGLAYER].addSelectionListener(regLayer);
		measureTables[REGLAYER].addSelectionListener(regLayer);
	}

	// Sets the initially selected variable, its normalizer and its weight for the given layer level
	private void setInitialUV(int layerLevel) {
		nmlzer_AllVar[layerLevel] = getInstancesToEntries(layerLevel).getAllNorVarIdx();
		wt_AllVar[layerLevel] = getInstancesToEntries(layerLevel).getAllWt();

		// Both entries end up holding the same variable index.
		selVarIndex[layerLevel] = new int[2];

		if (layerLevel == REGFLOWLAYER) {
			cms[layerLevel].removeBean(map);
			map = familyTreeMapControl.getMap();
			cms[layerLevel].addBean(map);

			// Selects the last variable, e.g. length 5 selects index 4, with normalizer 0 and
			// weight 1.
			selVarIndex[layerLevel][0] = nmlzer_AllVar[layerLevel].length - 1;

			nmlzer_AllVar[layerLevel][nmlzer_AllVar[layerLevel].length - 1] = 0;

			wt_AllVar[layerLevel][nmlzer_AllVar[layerLevel].length - 1] = 1;

		} else if (layerLevel == UNITLAYER) {
			// Returning here leaves the new array as {0, 0} and skips subspaceChanged and
			// weightsSet, though normalizers and weights were already refreshed.
			if (!hasArea || !hasPop) {
				return;
			}
			selVarIndex[layerLevel][0] = idxPOP;

			// Stores the area index plus one, e.g. idxArea 2 gives 3.
			nmlzer_AllVar[layerLevel][idxPOP] = idxArea + 1;

			wt_AllVar[layerLevel][idxPOP] = 1;

		} else if (layerLevel == REGLAYER) {
			if (!hasArea || !hasPop) {
				return;
			}
			selVarIndex[layerLevel][0] = (idxPOP - 0);

			nmlzer_AllVar[layerLevel][idxPOP - 0] = idxArea + 1 - 0;

			wt_AllVar[layerLevel][idxArea - 0] = 1;

		}
		selVarIndex[layerLevel][1] = selVarIndex[layerLevel][0];
		selVariableses[layerLevel].subspaceChanged(selVarIndex[layerLevel]);
		getInstancesToEntries(layerLevel).weightsSet(nmlzer_AllVar[layerLevel], wt_AllVar[layerLevel],
				selVarIndex[layerLevel]);
	}

}
