/*
 * Entry point whose main method is empty and does nothing.
 */
package edu.sc.geography.migrationAnalysis.KeExperiments;

public class StabilityTest {


	public static void main(String[] args) {
	}

}
