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

	/** a polygon shapefile of one rectangle; shp is the name with ".shp" */
	void box(String shp, double x0, double y0, double x1, double y1) {
		Shape[] s = { new Rectangle2D.Double(x0, y0, x1 - x0, y1 - y0) };
		ShapefileDataReader.writeShapes(s, file(shp.substring(0, shp.length() - 4)).getPath(), ShapeType.POLYGON);
	}

	double[] gauss(double x, double y, double s) {
		return new double[] { x + rnd.nextGaussian() * s, y + rnd.nextGaussian() * s };
	}

	static String hms(double hours) {
		int s = (int) (hours * 3600);
		return String.format("%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
	}

	/** a row of the taxi flow files: destination x,y, origin x,y, time */
	static String dt(double[] o, double[] d, String time) {
		return d[0] + "," + d[1] + "," + o[0] + "," + o[1] + "," + time;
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
		EventQueue.invokeAndWait(JobFolder::describeAndClose);
		System.exit(0);
	}

	/** closes every message dialog that opens from now on, as a user would */
	static void closeDialogs() {
		Thread t = new Thread(() -> {
			while (true) {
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
	}

	/** prints the flows of the FlowMaps of the open frames, then disposes the frames */
	static void describeAndClose() {
		for (Frame f : Frame.getFrames()) {
			if (f.isShowing())
				describe(f);
			f.dispose();
		}
	}

	private static void describe(Component c) {
		if (c instanceof FlowMap) {
			float[][] w = ((FlowMap) c).getRegionFlowMatrix();
			for (int i = 0; i < w.length; i++)
				for (int j = 0; j < w[i].length; j++)
					if (w[i][j] != 0)
						System.out.println("mapflow " + i + " " + j + " " + w[i][j]);
		} else if (c instanceof Container)
			for (Component k : ((Container) c).getComponents())
				describe(k);
	}
}
