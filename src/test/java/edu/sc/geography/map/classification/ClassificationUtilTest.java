/*
 * Checks the break values and per-value class indices for three classification codes on small
 * hand-made data. Each break is the upper end of its class.
 */
package edu.sc.geography.map.classification;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class ClassificationUtilTest {

	@Test
	public void naturalBreaksEndEachCluster() {
		float[] data = { 50, 1, 11, 2, 52, 3, 10, 12 };
		double[] breaks = ClassificationUtil.getBreaks(data, 11111, 3);
		assertArrayEquals(new double[] { 3, 12, 52 }, breaks, 0);
		assertArrayEquals(new int[] { 2, 0, 1, 0, 2, 0, 1, 1 }, ClassificationUtil.getDataClasses(data, breaks));
	}

	@Test
	public void quantileBreaksSplitTheCountsEvenly() {
		double[] data = { 10, 9, 8, 7, 6, 5, 4, 3, 2, 1 };
		assertArrayEquals(new double[] { 2, 4, 6, 8, 10 }, ClassificationUtil.getBreaks(data, 22222, 5), 0);
		assertArrayEquals(new int[] { 4, 4, 3, 3, 2, 2, 1, 1, 0, 0 }, ClassificationUtil.getClassifiedData(data, 22222, 5));
	}

	@Test
	public void equalIntervalBreaksAndNoMoreClassesThanValues() {
		double[] data = { 0, 1, 10 };
		// Worked: values 0 to 10 in 2 classes break at 5 and 10. Asking for 9 classes from 3
		// values returns just the 3 values.
		assertArrayEquals(new double[] { 5, 10 }, ClassificationUtil.getBreaks(data, 3333, 2), 0);
		assertArrayEquals(new double[] { 0, 1, 10 }, ClassificationUtil.getBreaks(data, 11111, 9), 0);
	}
}
