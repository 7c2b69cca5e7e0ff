package edu.sc.geography.map.data;

import edu.sc.geography.data.DataSetByInstances;

import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

import ucar.ma2.Array;
import ucar.nc2.Attribute;
import ucar.nc2.NetcdfFile;
import ucar.nc2.Variable;

/**
 * Reads a gridded variable of a NetCDF file (e.g. a reanalysis field over time, latitude and
 * longitude): each grid cell becomes an instance (at its longitude and latitude) whose
 * attributes are the values at the successive time steps (of the first level, if the variable
 * has levels), unpacked by scale_factor and add_offset, missing values as NaN. The cells are
 * also given as rectangles in longitude and latitude, and as background the lines of a 30-degree
 * graticule and the outline of the grid.
 */
public class NetCDFReader {

	private DataSetByInstances data;
	private Shape[] shapes;
	private Shape[] backgrounds;

	/** Reads the first variable whose last two dimensions are latitude and longitude. */
	public void setFileName(String fileName) {
		try {
			NetcdfFile nc = NetcdfFile.open(fileName);
			try {
				read(nc, fileName);
			} finally {
				nc.close();
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private void read(NetcdfFile nc, String fileName) throws IOException {
		Variable v = null;
		for (Variable var : nc.getVariables()) {
			int r = var.getRank();
			if (r >= 3 && var.getDimension(r - 2).getName().toLowerCase().startsWith("lat")
					&& var.getDimension(r - 1).getName().toLowerCase().startsWith("lon")) {
				v = var;
				break;
			}
		}
		if (v == null)
			throw new IOException("No variable over latitude and longitude in " + fileName);
		int rank = v.getRank();
		double[] lat = coordinates(nc, v.getDimension(rank - 2).getName(), v.getShape()[rank - 2]);
		double[] lon = coordinates(nc, v.getDimension(rank - 1).getName(), v.getShape()[rank - 1]);
		int nt = v.getShape()[0], nlat = lat.length, nlon = lon.length;
		double scale = attribute(v, "scale_factor", 1), offset = attribute(v, "add_offset", 0);
		double missing = attribute(v, "missing_value", attribute(v, "_FillValue", Double.NaN));
		Array a = v.read();
		// one time step holds all levels; the first level comes first
		long step = a.getSize() / nt;
		int cells = nlat * nlon;
		double[][] values = new double[cells][nt];
		double[] x = new double[cells], y = new double[cells];
		String[] names = new String[nt];
		for (int t = 0; t < nt; t++)
			names[t] = v.getShortName() + "_" + (t + 1);
		double dlat = nlat > 1 ? Math.abs(lat[1] - lat[0]) / 2 : 0.5, dlon = nlon > 1 ? Math.abs(lon[1] - lon[0]) / 2 : 0.5;
		shapes = new Shape[cells];
		for (int i = 0; i < nlat; i++)
			for (int j = 0; j < nlon; j++) {
				int c = i * nlon + j;
				x[c] = lon[j];
				y[c] = lat[i];
				for (int t = 0; t < nt; t++) {
					double raw = a.getDouble((int) (t * step + c));
					values[c][t] = raw == missing ? Double.NaN : raw * scale + offset;
				}
				shapes[c] = new GeneralPath(new Rectangle2D.Double(lon[j] - dlon, lat[i] - dlat, 2 * dlon, 2 * dlat));
			}
		data = new DataSetByInstances(values, x, y, names);

		double minLon = Math.min(lon[0], lon[nlon - 1]) - dlon, maxLon = Math.max(lon[0], lon[nlon - 1]) + dlon;
		double minLat = Math.min(lat[0], lat[nlat - 1]) - dlat, maxLat = Math.max(lat[0], lat[nlat - 1]) + dlat;
		List<Shape> lines = new ArrayList<Shape>();
		for (double g = Math.ceil(minLat / 30) * 30; g <= maxLat; g += 30)
			lines.add(new GeneralPath(new Line2D.Double(minLon, g, maxLon, g)));
		for (double g = Math.ceil(minLon / 30) * 30; g <= maxLon; g += 30)
			lines.add(new GeneralPath(new Line2D.Double(g, minLat, g, maxLat)));
		lines.add(new GeneralPath(new Rectangle2D.Double(minLon, minLat, maxLon - minLon, maxLat - minLat)));
		backgrounds = lines.toArray(new Shape[lines.size()]);
	}

	/** The values of the coordinate variable of a dimension, or 0, 1, ... if it has none. */
	private static double[] coordinates(NetcdfFile nc, String dimension, int n) throws IOException {
		double[] c = new double[n];
		Variable v = nc.findVariable(dimension);
		Array a = v == null ? null : v.read();
		for (int i = 0; i < n; i++)
			c[i] = a == null ? i : a.getDouble(i);
		return c;
	}

	private static double attribute(Variable v, String name, double otherwise) {
		Attribute a = v.findAttribute(name);
		return (a == null || a.getNumericValue() == null) ? otherwise : a.getNumericValue().doubleValue();
	}

	public DataSetByInstances getData() {
		return data;
	}

	/** the grid cells, in the order of the instances */
	public Shape[] getShapes() {
		return shapes;
	}

	/** graticule and outline of the grid (lines) */
	public Shape[] getBackgrounds() {
		return backgrounds;
	}
}
