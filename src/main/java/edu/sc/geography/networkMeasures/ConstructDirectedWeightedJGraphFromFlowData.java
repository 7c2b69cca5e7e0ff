package edu.sc.geography.networkMeasures;

import edu.sc.geography.data.ReadCSVFile;
import edu.sc.geography.util.SystemOutput;

import org.jgrapht.Graph;
import org.jgrapht.graph.DefaultDirectedGraph;
import org.jgrapht.graph.DefaultDirectedWeightedGraph;
import org.jgrapht.graph.DefaultEdge;
import org.jgrapht.graph.DefaultUndirectedGraph;
import org.jgrapht.graph.DefaultUndirectedWeightedGraph;
import org.jgrapht.graph.DefaultWeightedEdge;

/**
 * Builds a JGraphT graph from a flow CSV where column 0 is the origin id, column 1 the destination
 * id and column 2 the flow volume; further columns are ignored.
 */
public class ConstructDirectedWeightedJGraphFromFlowData {


	private Graph graph = null;


	/**
	 * 
	 * @param flowCSVName
	 *            such as: C:/experiment/FlowPanelData/SimFlows.csv
	 * @param weighted
	 *            whether the edges are weighted.
	 * @param directed
	 *            whether the edges are directed.
	 */
	public ConstructDirectedWeightedJGraphFromFlowData(String flowCSVName,
			boolean weighted, boolean directed) {

		// The two flags pick one of four graph types; only the weighted ones use
		// DefaultWeightedEdge, which setEdgeWeight needs.
		if (weighted && directed) {
			graph = new DefaultDirectedWeightedGraph(DefaultWeightedEdge.class);
		} else if (weighted && !directed) {
			graph = new DefaultUndirectedWeightedGraph(
					DefaultWeightedEdge.class);
		} else if (!weighted && directed) {
			graph = new DefaultDirectedGraph(DefaultEdge.class);
		} else {
			graph = new DefaultUndirectedGraph(DefaultEdge.class);
		}

		// +++++++++++ read the flow file with values automatically recognized
		// as numerical

		ReadCSVFile flowCSV = new ReadCSVFile(flowCSVName, true);
		flowCSV.readNumeric();

		int cCnt = flowCSV.colCount;
		if (cCnt < 3) {
			SystemOutput
					.error("The flow file does not contain the minimum (3) fields: "
							+ "the origin Id, the destination Id and the flow volulme. The program is terminated. ");
		}
		int flwrCnt = flowCSV.rowCount;
		int cnt = 0;
		int flowCount = 0;

		String[][] flowValues = flowCSV.values;
		for (int i = 0; i < flwrCnt; i++) {
			String from_id = flowValues[i][0];
			String to_id = flowValues[i][1];

			// The volume is used only by weighted graphs, so it is parsed only for them.

			if (from_id != null && to_id != null) {
				// self-flows are counted but not added to the graph
				if (from_id.compareTo(to_id) != 0) {
					// An id already in the graph is not added again, so every row naming it reuses
					// the same vertex.
					graph.addVertex(from_id);
					graph.addVertex(to_id);

					if (weighted) {
						float weight = Float.valueOf(flowValues[i][2]);
						DefaultWeightedEdge edge = new DefaultWeightedEdge();
						graph.addEdge(from_id, to_id, edge);
						graph.addEdge(from_id, to_id, edge);
						graph.setEdgeWeight(edge, weight);
					} else {
						DefaultEdge edge = new DefaultEdge();
						graph.addEdge(from_id, to_id, edge);
					}
				}

				// Counts every row with both ids present, self-flows included; cnt counts every
				// row.
				flowCount++;
			}
			cnt++;
		} // end for flowRecordCount
		System.out.println("Total flows: " + cnt + " Between flows: "
				+ flowCount);

	}

	/**
	 * @return the graph
	 */
	public Graph getGraph() {
		return graph;
	}

}
