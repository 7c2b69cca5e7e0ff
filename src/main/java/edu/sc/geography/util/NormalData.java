package edu.sc.geography.util;

import java.util.Random;

/**
 * Random numbers for simulated data: uniform in [0,1) and normal with a given mean and standard
 * deviation. A seed makes the sequence repeatable.
 */
public class NormalData {

	private Random random;

	public NormalData() {
		random = new Random();
	}

	public NormalData(int seed) {
		random = new Random(seed);
	}

	public double nextNormalValue(double mean, double stdDev) {
		return mean + stdDev * random.nextGaussian();
	}

	public double nextNormalValue(int mean, int stdDev) {
		return nextNormalValue((double) mean, (double) stdDev);
	}

	public double nextRandomValue() {
		return random.nextDouble();
	}
}
