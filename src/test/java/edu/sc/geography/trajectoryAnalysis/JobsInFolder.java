package edu.sc.geography.trajectoryAnalysis;

import static org.junit.Assert.assertTrue;

import edu.psu.geovista.io.geog.ShapeFile;
import edu.sc.geography.map.Layer;
import edu.sc.geography.map.Map;
import edu.sc.geography.mvflowmapping.FlowMap;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.io.File;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.geotools.data.shapefile.ShpFiles;
import org.geotools.data.shapefile.dbf.DbaseFileReader;

import com.vividsolutions.jts.geom.Geometry;

/**
 * Runs a job's main in a child JVM whose working folder holds the job's input, since the jobs read
 * and write fixed relative file names; with window set, the child also prints what the job's
 * windows show ("units n", "flow i j w" per flow of a FlowMap, "layer n" per layer of a Map) and
 * closes them. Also writes and reads the files of the jobs.
 */
class JobsInFolder {

	static String run(File dir, Class<?> job, boolean window) throws Exception {
		String cp = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
		File out = new File(dir, "job.out");
		Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp", cp,
				JobsInFolder.class.getName(), job.getName(), String.valueOf(window)).directory(dir)
				.redirectErrorStream(true).redirectOutput(out).start();
		boolean ended = p.waitFor(120, TimeUnit.SECONDS);
		if (!ended)
			p.destroyForcibly();
		String text = new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
		assertTrue(job.getSimpleName() + " failed:\n" + text, ended && p.exitValue() == 0);
		return text;
	}

	public static void main(String[] a) throws Exception {
		Class.forName(a[0]).getMethod("main", String[].class).invoke(null, (Object) new String[0]);
		if (Boolean.parseBoolean(a[1]))
			EventQueue.invokeAndWait(() -> {
				for (Frame f : Frame.getFrames()) {
					describe(f);
					f.dispose();
				}
			});
		System.exit(0);
	}

	private static void describe(Component c) {
		if (c instanceof FlowMap) {
			FlowMap m = (FlowMap) c;
			System.out.println("units " + m.getUnitLayer().getShapes().length);
			float[][] w = m.getRegionFlowMatrix();
			for (int i = 0; i < w.length; i++)
				for (int j = 0; j < w[i].length; j++)
					if (w[i][j] != 0)
						System.out.println("flow " + i + " " + j + " " + w[i][j]);
		} else if (c instanceof Map) {
			for (Layer l : ((Map) c).getAllLayers())
				System.out.println("layer " + l.getShapes().length);
		} else if (c instanceof Container)
			for (Component k : ((Container) c).getComponents())
				describe(k);
	}

	/** lines of the output that start with the prefix, without it */
	static List<String> lines(String out, String prefix) {
		List<String> l = new ArrayList<String>();
		for (String s : out.split("\\R"))
			if (s.startsWith(prefix))
				l.add(s.substring(prefix.length()));
		return l;
	}

	static void csv(File dir, String name, String... lines) throws Exception {
		File f = new File(dir, name);
		f.getAbsoluteFile().getParentFile().mkdirs();
		try (PrintWriter w = new PrintWriter(f, "UTF-8")) {
			for (String l : lines)
				w.println(l);
		}
	}

	/** an SZ taxi row: destination x, y, time, origin x, y */
	static String od(double ox, double oy, double dx, double dy) {
		return dx + "," + dy + ",08:30:00," + ox + "," + oy;
	}

	static Geometry[] shapes(File dir, String base) throws Exception {
		return new ShapeFile(new File(dir, base + ".shp").getPath()).getGeometries();
	}

	/** the records of base.dbf, [record][field] */
	static Object[][] dbf(File dir, String base) throws Exception {
		DbaseFileReader r = new DbaseFileReader(new ShpFiles(new File(dir, base + ".dbf").getPath()), false,
				StandardCharsets.UTF_8);
		Object[][] rec = new Object[r.getHeader().getNumRecords()][r.getHeader().getNumFields()];
		for (int i = 0; i < rec.length; i++) {
			r.read();
			for (int f = 0; f < rec[i].length; f++)
				rec[i][f] = r.readField(f);
		}
		r.close();
		return rec;
	}
}
