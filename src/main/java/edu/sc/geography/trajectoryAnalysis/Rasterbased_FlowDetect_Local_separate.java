/*
 * Declares an empty class with no fields or methods.
 */
package edu.sc.geography.trajectoryAnalysis;

public class Rasterbased_FlowDetect_Local_separate {

}
