/*
 * Writes ten per-person fixation CSVs where EyemovementData reads them, runs its main in the
 * temporary folder, and checks the merged trajectory table. Each person has two fixations in scene
 * 07, one saccade and one fixation in scene 12.
 */
package edu.sc.geography.trajectoryAnalysis;

import static org.junit.Assert.assertEquals;

import edu.sc.geography.trajectoryAnalysis.TrajectoryPartition.EyemovementData;

import java.util.List;

import org.junit.Test;

/** The eye-movement table: ten per-person fixation files merged into one trajectory table. */
public class EyeMovementTableJobsTest extends BatchJobSupport {

	@Test
	public void keepsSceneFixationsAndNumbersTrajectories() throws Exception {
		String dir = "C:\\_Work\\Eyemovement\\original_data\\csvdata\\";
		for (int p = 1; p <= 10; p++)
			write(dir + String.format("p%02d.csv", p), "index,time,duration,x,y,event\n"
					+ "1,100,200," + 10 * p + ",40,New Scene 07\n"
					+ "2,300,150,1,1,Saccade\n"
					+ "3,500,220," + 10 * p + ",41,New Scene 07\n"
					+ "4,700,180," + 10 * p + ",42,New Scene 12\n");
		run(EyemovementData.class);
		List<String> out = lines(dir + "eyemovement_trajectory.csv");
		assertEquals("pid,tid,x,y,timestamp,fixationDuration,tid_original,personid,fixationIndex", out.get(0));
		// 3 scene fixations per person; scenes 07 and 12 of each person are trajectories 1..20
		assertEquals(31, out.size());
		// The saccade (index 2) is dropped, so row 3 holds person 1's index-4 fixation, which
		// opens trajectory 2 in scene 12.
		assertEquals("1,1,10,40,100,200,7,1,1", out.get(1));
		assertEquals("3,2,10,42,700,180,12,1,4", out.get(3));
		assertEquals("4,3,20,40,100,200,7,2,1", out.get(4));
		// pid counts every kept fixation, 30 in all, and person 10's scene 12 is trajectory 20.
		assertEquals("30,20,100,42,700,180,12,10,4", out.get(30));
	}
}
