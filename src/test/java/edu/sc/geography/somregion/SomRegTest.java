package edu.sc.geography.somregion;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import edu.sc.geography.data.HD.BasicCell;
import edu.sc.geography.vis.hd.HDClusterViewer_New;
import ucar.ma2.ArrayFloat;
import ucar.ma2.DataType;
import ucar.nc2.Dimension;
import ucar.nc2.NetcdfFileWriteable;

/**
 * SomReg loads a NetCDF grid (one value missing) through its [Load Data Set] chooser, trains a SOM
 * on the chosen time steps, and a SOM node clicked selects its grid cells on the map.
 */
public class SomRegTest {

	// MouseEvent's static setup takes the toolkit lock, which the X event thread holds when the
	// pointer enters a new window while it waits for that same setup: done here, before any window
	static {
		MouseEvent.getMouseModifiersText(0);
	}

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void loadTrainAndSelect() throws Exception {
		File nc = tmp.newFile("air.nc");
		NetcdfFileWriteable w = NetcdfFileWriteable.createNew(nc.getPath(), false);
		Dimension[] dims = { w.addDimension("time", 3), w.addDimension("lat", 4), w.addDimension("lon", 5) };
		w.addVariable("air", DataType.FLOAT, dims);
		w.addVariableAttribute("air", "missing_value", -9999f);
		w.create();
		ArrayFloat.D3 a = new ArrayFloat.D3(3, 4, 5);
		for (int t = 0; t < 3; t++)
			for (int i = 0; i < 4; i++)
				for (int j = 0; j < 5; j++)
					a.set(t, i, j, 10 * i + j + t);
		a.set(0, 0, 0, -9999f); // missing: cell 0 has no air_1
		w.write("air", a);
		w.close();

		final SomReg s = new SomReg();
		try {
			s.fileChooser.setSelectedFile(nc);
			new Timer(100, e -> {
				if (s.fileChooser.isShowing()) {
					((Timer) e.getSource()).stop();
					s.fileChooser.approveSelection();
				}
			}).start();
			SwingUtilities.invokeAndWait(s.openFile::doClick);
			// graticule lines, then the 4 x 5 grid cells
			assertEquals(2, s.map.getAllLayers().length);
			assertEquals(20, s.map.getLayer(1).shapes.length);

			SwingUtilities.invokeAndWait(() -> {
				s.selVariables.subspaceChanged(new int[] { 0, 1, 2 });
				s.instancesToEntries.weightsSet();
				s.somumat.startTraining();
			});
			// air_1 ranges over the other cells, 1 .. 34: cell 19 gets 1 in the SOM input, the PCP axis tops at 34
			assertEquals(1, s.instancesToEntries.getMtEntries()[19][0], 1e-9);
			Field max = HDClusterViewer_New.class.getDeclaredField("max");
			max.setAccessible(true);
			assertEquals(34, ((double[]) max.get(s.pcp))[0], 1e-9);
			BasicCell[] cells = s.somvis.getDenseSOMCellsAsBasicCells();
			int n = 0;
			for (BasicCell c : cells)
				n += c.getCountOfInstances();
			assertEquals(20, n);

			// click the first node holding cells: they become the map's selection
			final JPanel viewer = s.somvis.getSomViewer();
			int node = cells[0].getId(), size = Math.min(viewer.getWidth(), viewer.getHeight()) / 10;
			final int x = node % 10 * size + size / 2, y = node / 10 * size + size / 2;
			SwingUtilities.invokeAndWait(() -> viewer.dispatchEvent(new MouseEvent(viewer, MouseEvent.MOUSE_CLICKED,
					0, 0, x, y, 1, false)));
			int[] expected = cells[0].getInstanceIndice().clone();
			Arrays.sort(expected);
			assertArrayEquals(expected, s.map.selection[1]);
		} finally {
			for (Window f : Window.getWindows())
				f.dispose();
		}
	}
}
