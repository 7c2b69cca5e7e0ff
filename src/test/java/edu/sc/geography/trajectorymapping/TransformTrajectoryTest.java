/*
 * A sample trajectory folder of three CSV tables is written under a temporary data-folder root,
 * and transformTrajectory.main runs on it. The test then reads back the trjReg.csv it writes and
 * checks the header and two of the joined rows.
 */
package edu.sc.geography.trajectorymapping;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * transformTrajectory joins each trajectory point with its centroid row and the regions of that
 * centroid's aggregated unit.
 */
public class TransformTrajectoryTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void clearDataFolder() {
		// Removes the data folder again, so later tests in the same JVM do not read a temporary
		// root that JUnit has already deleted.
		System.clearProperty("datafolder");
	}

	@Test
	public void pointsGetCentroidAndRegionColumns() throws Exception {
		File dir = tmp.newFolder("trajectory");
		Files.write(new File(dir, "Trucks_pts_java_interpolated_trajectories.csv").toPath(),
				"trjID,cenID,time\n1,0,0\n1,2,1\n2,1,0\n".getBytes());
		Files.write(new File(dir, "Trucks_pts_java_centroids_aggregated.csv").toPath(),
				"cenID,X,Y,agrID,cnt\n0,100,200,0,4\n1,101,201,1,5\n2,102,202,1,6\n".getBytes());
		Files.write(new File(dir, "Trucks_pts_centroids_fullordW1h_alk_TABU_truehk_10.csv").toPath(),
				"ID,2,3\n0,0,0\n1,0,1\n".getBytes());
		// The property names the root; the input tables sit in its trajectory subfolder.
		System.setProperty("datafolder", tmp.getRoot().getPath());
		transformTrajectory.main(null);
		List<String> out = Files.readAllLines(new File(dir, "trjReg.csv").toPath());
		assertEquals("trjID,cenID,time,cenID,X,Y,agrID,cnt,ID,2,3", out.get(0));
		// Point (trajectory 1, centroid 2, time 1) matches centroid row 2 (102, 202, aggregated
		// unit 1, count 6), and unit 1 matches region row 1 (0, 1); every value comes out as a
		// double.
		assertEquals("1.0,2.0,1.0,2.0,102.0,202.0,1.0,6.0,1.0,0.0,1.0", out.get(2));
		assertEquals("2.0,1.0,0.0,1.0,101.0,201.0,1.0,5.0,1.0,0.0,1.0", out.get(3));
	}
}
