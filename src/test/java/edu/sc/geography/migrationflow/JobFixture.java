package edu.sc.geography.migrationflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.geotools.data.shapefile.shp.ShapeType;
import org.geotools.data.shapefile.shp.ShapefileWriter;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.Polygon;

/**
 * Test fixture for the flow statistics and scan jobs: writes small inputs at the names the jobs
 * read, runs a job's main in a working folder of its own, and calls the private steps of a job.
 */
public class JobFixture {

	/** writes a CSV (header, then one line per row) at dir/path, making the folders */
	public static File csv(File dir, String path, String header, List<String> rows) throws IOException {
		File f = new File(dir, path);
		f.getParentFile().mkdirs();
		try (PrintWriter w = new PrintWriter(f, "UTF-8")) {
			w.println(header);
			for (String r : rows)
				w.println(r);
		}
		return f;
	}

	/** polygon shapefile of cols x rows unit squares; record r*cols+c is the square at (c, r) */
	public static File gridShapefile(File dir, String path, int cols, int rows) throws IOException {
		File f = new File(dir, path);
		f.getParentFile().mkdirs();
		GeometryFactory gf = new GeometryFactory();
		Polygon[] p = new Polygon[cols * rows];
		for (int r = 0; r < rows; r++)
			for (int c = 0; c < cols; c++)
				p[r * cols + c] = gf.createPolygon(gf.createLinearRing(new Coordinate[] { new Coordinate(c, r),
						new Coordinate(c, r + 1), new Coordinate(c + 1, r + 1), new Coordinate(c + 1, r),
						new Coordinate(c, r) }), null);
		String shx = f.getPath().substring(0, f.getPath().length() - 4) + ".shx";
		try (FileOutputStream a = new FileOutputStream(f); FileOutputStream b = new FileOutputStream(shx)) {
			new ShapefileWriter(a.getChannel(), b.getChannel()).write(gf.createGeometryCollection(p), ShapeType.POLYGON);
		}
		return f;
	}

	/** queen contiguity of a cols x rows grid (unit r*cols+c), one "a,b" row per pair */
	public static List<String> queenPairs(int cols, int rows) {
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < cols * rows; i++)
			for (int j = i + 1; j < cols * rows; j++)
				if (Math.abs(i / cols - j / cols) <= 1 && Math.abs(i % cols - j % cols) <= 1)
					l.add(i + "," + j);
		return l;
	}

	/** runs cls.main in a new JVM working in dir; returns what it printed (it must end with 0) */
	public static String runMain(File dir, Class<?> cls) throws Exception {
		ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), JobFixture.class.getName(), cls.getName());
		Process p = pb.directory(dir).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(p.waitFor(120, TimeUnit.SECONDS));
		assertEquals(out, 0, p.exitValue());
		return out;
	}

	/** calls the private static method name of c */
	public static Object call(Class<?> c, String name, Object... args) throws Exception {
		for (Method m : c.getDeclaredMethods())
			if (m.getName().equals(name) && m.getParameterCount() == args.length) {
				m.setAccessible(true);
				return m.invoke(null, args);
			}
		throw new NoSuchMethodException(name);
	}

	public static void disposeWindows() {
		for (Window w : Window.getWindows())
			w.dispose();
	}

	/** runs the main of class args[0], then exits, which also closes the windows the job opened */
	public static void main(String[] args) throws Exception {
		Class.forName(args[0]).getMethod("main", String[].class).invoke(null, (Object) new String[0]);
		System.exit(0);
	}
}
