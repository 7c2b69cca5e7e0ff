package edu.sc.geography.trajectoryAnalysis.flowDensity;

import static org.junit.Assert.assertTrue;

import edu.sc.geography.map.data.ShapefileDataReader;
import edu.sc.geography.mvflowmapping.FlowMap;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Shape;
import java.awt.Window;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.geotools.data.shapefile.shp.ShapeType;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * Base of the flowDensity job tests: input written at the (relative) names the jobs read, in a
 * temporary folder, and the job's main run in a new JVM working there. The child closes message
 * dialogs, and prints "mapflow i j w" for each flow of the FlowMap windows the job leaves open.
 */
abstract class JobFolder {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	final Random rnd = new Random(7);

	File file(String name) {
		return new File(tmp.getRoot(), name);
	}

	/** a CSV file with a header line; parent folders are made for names with '/' */
	void csv(String name, String header, List<String> rows) throws Exception {
		file(name).getAbsoluteFile().getParentFile().mkdirs();
		rows.add(0, header);
		Files.write(file(name).toPath(), rows, StandardCharsets.UTF_8);
		rows.remove(0);
	}

	/** the data rows of a CSV file (or of job output lines) as numbers */
	List<double[]> numbers(List<String> lines) {
		List<double[]> l = new ArrayList<double[]>();
		for (String s : lines) {
			try {
				String[] c = s.split(",");
				double[] d = new double[c.length];
				for (int i = 0; i < c.length; i++)
					d[i] = Double.parseDouble(c[i]);
				l.add(d);
			} catch (NumberFormatException e) {
				// header or text line
			}
		}
		return l;
	}

	List<double[]> numbers(String name) throws Exception {
		return numbers(Files.readAllLines(file(name).toPath()));
	}

	/** a polygon shapefile of rectangles {x0, y0, x1, y1}; shp is the name with ".shp" */
	void box(String shp, double[]... r) {
		Shape[] s = new Shape[r.length];
		for (int i = 0; i < r.length; i++)
			s[i] = new Rectangle2D.Double(r[i][0], r[i][1], r[i][2] - r[i][0], r[i][3] - r[i][1]);
		ShapefileDataReader.writeShapes(s, file(shp.substring(0, shp.length() - 4)).getPath(), ShapeType.POLYGON);
	}

	double[] gauss(double x, double y, double s) {
		return new double[] { x + rnd.nextGaussian() * s, y + rnd.nextGaussian() * s };
	}

	/** the samples of the Sampler's n-cell raster over the points with more than 100 points within 0.01 */
	static List<double[]> denseSamples(List<double[]> pts, int n) {
		double x0 = 1e9, y0 = 1e9, x1 = -1e9, y1 = -1e9;
		for (double[] p : pts) {
			x0 = Math.min(x0, p[0]);
			y0 = Math.min(y0, p[1]);
			x1 = Math.max(x1, p[0]);
			y1 = Math.max(y1, p[1]);
		}
		double c = Math.sqrt((x1 - x0) * (y1 - y0) / n);
		List<double[]> l = new ArrayList<double[]>();
		for (double y = y0 + c / 2; y < y1; y += c)
			for (double x = x0 + c / 2; x < x1; x += c) {
				int near = 0;
				for (double[] p : pts)
					near += (p[0] - x) * (p[0] - x) + (p[1] - y) * (p[1] - y) <= 1e-4 ? 1 : 0;
				if (near > 100)
					l.add(new double[] { x, y });
			}
		return l;
	}

	static String hms(double hours) {
		int s = (int) (hours * 3600);
		return String.format("%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
	}

	/** a row of the taxi flow files: destination x,y, origin x,y, time */
	static String dt(double[] o, double[] d, String time) {
		return d[0] + "," + d[1] + "," + o[0] + "," + o[1] + "," + time;
	}

	/** F-STA rows (destination x,y, time, origin x,y) from consecutive point pairs */
	void sta(String name, List<double[]> pts) throws Exception {
		Collections.shuffle(pts, rnd);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i + 1 < pts.size(); i += 2)
			rows.add(pts.get(i + 1)[0] + "," + pts.get(i + 1)[1] + "," + hms(rnd.nextDouble() * 23) + "," + pts.get(i)[0] + ","
					+ pts.get(i)[1]);
		csv(name, "dx,dy,time,ox,oy", rows);
	}

	/** counties {id, x, y, population}: two tight groups far apart plus scattered ones */
	List<double[]> counties(String name) throws Exception {
		List<double[]> c = new ArrayList<double[]>();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < 60; i++) {
			double[] g = i < 8 ? gauss(-1.5e6, 2.5e6, 5e4) : i < 16 ? gauss(1.5e6, 0.7e6, 5e4) : new double[] { 4e6 * rnd.nextDouble() - 2e6, 3e6 * rnd.nextDouble() };
			c.add(new double[] { 1001 + 37 * i, g[0], g[1], 20000 + rnd.nextInt(300000) });
			rows.add((1001 + 37 * i) + "," + g[0] + "," + g[1] + "," + (int) c.get(i)[3]);
		}
		csv(name, "id,x,y,pop", rows);
		return c;
	}

	/** flows {origin, destination, count}: random ones, strong ones between the two groups, self flows */
	List<int[]> flows(String name, List<double[]> c) throws Exception {
		List<int[]> f = new ArrayList<int[]>();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < c.size(); i++)
			for (int j = 0; j < c.size(); j++)
				if (i == j && i % 5 == 0 || i != j && (i < 8 && j >= 8 && j < 16 || rnd.nextDouble() < 0.1)) {
					f.add(new int[] { (int) c.get(i)[0], (int) c.get(j)[0], i < 8 && j >= 8 && j < 16 ? 500 : 1 + rnd.nextInt(50) });
					rows.add(f.get(f.size() - 1)[0] + "," + f.get(f.size() - 1)[1] + "," + f.get(f.size() - 1)[2]);
				}
		csv(name, "origin,destination,count", rows);
		return f;
	}

	/** for each county the distance to the nearest counties whose population reaches 1M */
	static double[] bandwidths(List<double[]> c) {
		double[] bw = new double[c.size()];
		for (int a = 0; a < c.size(); a++) {
			double[][] d = new double[c.size()][];
			for (int i = 0; i < d.length; i++)
				d[i] = new double[] { dist(c.get(a), c.get(i)), c.get(i)[3] };
			Arrays.sort(d, (p, q) -> Double.compare(p[0], q[0]));
			double pop = 0;
			for (int i = 0; pop < 1e6; i++) {
				pop += d[i][1];
				bw[a] = d[i][0];
			}
		}
		return bw;
	}

	/** cover[a][i]: county i lies within the bandwidth of county a */
	static boolean[][] covers(List<double[]> c, double[] bw) {
		boolean[][] cover = new boolean[c.size()][c.size()];
		for (int a = 0; a < c.size(); a++)
			for (int i = 0; i < c.size(); i++)
				cover[a][i] = dist(c.get(a), c.get(i)) <= bw[a];
		return cover;
	}

	static double dist(double[] a, double[] b) {
		return Math.sqrt((a[1] - b[1]) * (a[1] - b[1]) + (a[2] - b[2]) * (a[2] - b[2]));
	}

	/** the position in counties() of the county with this id */
	static int index(int id) {
		return (id - 1001) / 37;
	}

	/** runs the job's main in a new JVM in the temporary folder and returns what it printed */
	String run(Class<?> job) throws Exception {
		String cp = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
		File out = file("job.out");
		Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp", cp,
				JobFolder.class.getName(), job.getName()).directory(tmp.getRoot()).redirectErrorStream(true)
				.redirectOutput(out).start();
		boolean ended = p.waitFor(150, TimeUnit.SECONDS);
		if (!ended)
			p.destroyForcibly();
		String text = new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
		assertTrue(job.getSimpleName() + " failed:\n" + text, ended && p.exitValue() == 0);
		return text;
	}

	/** lines of the output that start with the prefix, without it */
	static List<String> lines(String out, String prefix) {
		List<String> l = new ArrayList<String>();
		for (String s : out.split("\\R"))
			if (s.startsWith(prefix))
				l.add(s.substring(prefix.length()));
		return l;
	}

	public static void main(String[] a) throws Exception {
		closeDialogs();
		Class.forName(a[0]).getMethod("main", String[].class).invoke(null, (Object) new String[0]);
		for (String f : mapFlows())
			System.out.println("mapflow " + f);
		System.exit(0);
	}

	/** closes every message dialog that opens from now on, as a user would; interrupt to stop */
	static Thread closeDialogs() {
		Thread t = new Thread(() -> {
			while (!Thread.interrupted()) {
				for (Window w : Window.getWindows())
					if (w instanceof Dialog && w.isShowing())
						EventQueue.invokeLater(w::dispose);
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					return;
				}
			}
		});
		t.setDaemon(true);
		t.start();
		return t;
	}

	/** "i j w" for each flow of the FlowMaps of the open frames; the frames are disposed */
	static List<String> mapFlows() throws Exception {
		List<String> l = new ArrayList<String>();
		EventQueue.invokeAndWait(() -> {
			for (Frame f : Frame.getFrames()) {
				if (f.isShowing())
					describe(f, l);
				f.dispose();
			}
		});
		return l;
	}

	private static void describe(Component c, List<String> l) {
		if (c instanceof FlowMap) {
			float[][] w = ((FlowMap) c).getRegionFlowMatrix();
			for (int i = 0; i < w.length; i++)
				for (int j = 0; j < w[i].length; j++)
					if (w[i][j] != 0)
						l.add(i + " " + j + " " + w[i][j]);
		} else if (c instanceof Container)
			for (Component k : ((Container) c).getComponents())
				describe(k, l);
	}
}
