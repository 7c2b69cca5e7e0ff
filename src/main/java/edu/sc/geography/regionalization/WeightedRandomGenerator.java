package edu.sc.geography.regionalization;

import java.util.Arrays;
import java.util.Random;

/**
 * Draws indices 0..n-1 at random with probability proportional to their (non-negative) integer
 * weights.
 */
public class WeightedRandomGenerator {

	/** cumulative weights: cum[i] = w[0] + ... + w[i] */
	private long[] cum;

	private Random random = new Random();

	public WeightedRandomGenerator(int[] weights) {
		cum = new long[weights.length];
		long sum = 0;
		for (int i = 0; i < weights.length; i++) {
			sum += weights[i];
			cum[i] = sum;
		}
	}

	public int getNext() {
		long total = cum[cum.length - 1];
		long x = (long) (random.nextDouble() * total);
		// first index whose cumulative weight is above x
		int pos = Arrays.binarySearch(cum, x + 1);
		if (pos < 0)
			pos = -pos - 1;
		while (pos > 0 && cum[pos - 1] == x + 1)
			pos--;
		return pos;
	}
}
