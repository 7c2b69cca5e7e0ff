package edu.sc.geography.trajectoryAnalysis;

import edu.sc.geography.map.data.ShapefileDataReader;

import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.geotools.data.shapefile.shp.ShapeType;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * Base of the batch-job tests: input files at the names the jobs read, in a temporary working
 * folder, and the job's main run in a new JVM there (the jobs read paths relative to it).
 */
abstract class BatchJobSupport {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	File file(String name) {
		return new File(tmp.getRoot(), name);
	}

	void write(String name, String text) throws Exception {
		Files.write(file(name).toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	List<String> lines(String name) throws Exception {
		return Files.readAllLines(file(name).toPath());
	}

	/** a CSV of numbers without header as a matrix */
	double[][] matrix(String name) throws Exception {
		List<String> l = lines(name);
		double[][] m = new double[l.size()][];
		for (int i = 0; i < m.length; i++) {
			String[] c = l.get(i).split(",");
			m[i] = new double[c.length];
			for (int j = 0; j < c.length; j++)
				m[i][j] = Double.parseDouble(c[j]);
		}
		return m;
	}

	/** a polygon shapefile (.shp/.shx) of one rectangle */
	void box(String base, double x0, double y0, double x1, double y1) {
		Shape[] s = { new Rectangle2D.Double(x0, y0, x1 - x0, y1 - y0) };
		ShapefileDataReader.writeShapes(s, file(base).getPath(), ShapeType.POLYGON);
	}

	void run(Class<?> main) throws Exception {
		JobsInFolder.run(tmp.getRoot(), main, false);
	}
}
