package edu.sc.geography.migrationflow.flowscan;

/**
 * likelihood ratio of flows
 */
public class FlowLikelihood {
	private double totalPop, totalFlow;
	private double averagRate;
	private double deductvalue;

	/**
	 * averagRate is flows per origin-destination population pair; for example, tf 50 and tp 100
	 * give 0.005. deductvalue is the global log likelihood term tf*ln(tf/tp²).
	 */
	public FlowLikelihood(double tp, double tf) {
		totalPop = tp;
		totalFlow = tf;
		averagRate = totalFlow / (totalPop * totalPop);
		deductvalue = totalFlow * (Math.log(totalFlow) - 2.0 * Math.log(totalPop));
	}

	public double calFlowLikelihoodRatio(double op, double dp, double f) {
		double v = Double.MIN_VALUE;
		double temp = f / (op * dp);
		// Windows not above the overall rate return Double.MIN_VALUE.
		if (temp > averagRate) {
			v = f * Math.log(temp);
			v += (totalFlow - f)
					* Math.log((totalFlow - f) / ((totalPop - op) * (totalPop - dp)));
			v -= deductvalue;
		}
		return v;
	}

	/**
	 * Kulldorff log likelihood ratio L(scanWindow)/L(G), with the expected
	 * flow derived from the outflow and inflow totals
	 * 
	 * @param outO
	 * @param inD
	 * @param f
	 * @param tf
	 * @return
	 */
	public static double calGLLR(double outO, double inD, double f, double tf) {
		double v = Double.MIN_VALUE;

		// For example, outO 20, inD 30 and tf 300 give ef 2.
		double ef = outO * inD / tf;
		if (f > ef) {
			v = f * Math.log(f / ef);
			if (tf > f) {
				v += (tf - f) * Math.log((tf - f) / (tf - ef));
			}
		}
		return v;
	}

	/**
	 * Kulldorff log likelihood ratio for a given expected flow
	 * 
	 * @param f
	 * @param ef
	 * @param tf
	 * @return
	 */
	public static double calGLLR(double f, double ef, double tf) {
		double v = Double.MIN_VALUE;

		if (f > ef) {
			// f equal to tf makes the second term 0 times log 0, which is taken as zero.
			v = f * Math.log(f / ef);
			if (tf > f) {
				v += (tf - f) * Math.log((tf - f) / (tf - ef));
			}
		}
		return v;
	}

	public static void main(String[] args) {

	}

}
