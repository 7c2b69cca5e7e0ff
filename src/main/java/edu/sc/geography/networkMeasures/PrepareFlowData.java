/*
 * Builds a square origin-to-destination flow matrix, a node ID list and, for the shape-CSV path, a
 * population array. With a node file (shape CSV or GeoJSON), readCSV or readJSON first fills ids
 * and rCnt, and then init numbers the nodes by their position in ids, cross-checks the flow IDs
 * with checkMatch and fills flowTable only for pairs whose two IDs are both known. The flow-only
 * constructors (file or CSV text) instead number the IDs in the order they first appear in the
 * flow rows and rebuild ids from reverseHash. The getters hand out the internal arrays and table,
 * not copies.
 */
package edu.sc.geography.networkMeasures;

import edu.sc.geography.data.ReadCSVFile;
import edu.sc.geography.data.ReadCSVString;
import edu.sc.geography.util.SystemOutput;
import edu.ui.geography.web.data.ReadGeoJSONToShapeObjects;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

public class PrepareFlowData
{

	/**
	 * flowTable[o][d] holds the flow from node index o to node index d, and any pair with no
	 * usable flow row stays 0.
	 */
	private float	flowTable[][]	= null;

	private float	population[]	= null;

	private String	ids[]			= null;

	/**
	 * Maps each node ID to its row and column in flowTable; reverseHash holds the inverse and is
	 * filled only by the flow-only constructors.
	 */
	public Hashtable<String, Integer> shapeIDHash = new Hashtable<String,Integer>();
	public HashMap<Integer,String> reverseHash = new HashMap<Integer, String>();
	/**
	 * Both idCol and idColName are static, so they are shared by all instances and the most recent
	 * constructor's value wins.
	 */
	private static int idCol = 0;
	private static String idColName = "";
	String shapeValues[][] = null;
	int rCnt = -1;
	ReadCSVFile shpCSV = null;

	String flowCSVName = null;
	String nodesFileName = null;

	/**
	 * readCSV must run before init, because init sizes everything from rCnt and ids.
	 */
	public PrepareFlowData(String shapeCSVFileName, int idColumn, String
			flowCSVName)
	{
		this.flowCSVName = flowCSVName;
		nodesFileName = shapeCSVFileName;
		idCol = idColumn;
		readCSV();
		init();
	}

	public PrepareFlowData(String shapeJSONFileName, String
			idColumn, String flowCSVName)
	{
		this.flowCSVName = flowCSVName;
		nodesFileName = shapeJSONFileName;
		idColName = idColumn;
		readJSON();
		init();
	}


	/**
	 * The nodes come from the flow rows themselves, so every ID that appears gets an index and no
	 * cross-check is done.
	 */
	public PrepareFlowData(String flowCSVName)
	{
		// Read the flow CSV:
		ReadCSVFile flowCSV = new ReadCSVFile(flowCSVName, true);
		flowCSV.readNumeric();

		// - flow CSV should have at least 3 columns:
		// - id_from, id_to, weight:
		int cCnt = flowCSV.colCount;
		if (cCnt < 3)
		{
			SystemOutput.error("The flow file does not contain the minimum "
					+ "(3) fields: the origin Id, the destination Id and the flow volulme. "
					+ "The program is terminated. ");
		}

		int flwrCnt = flowCSV.rowCount;
		int flowCount = 0;
		String[][] flowValues = flowCSV.values;

		// Make a id hash identifying each id from 0 and up
		int cnt = 0;
		for (int i = 0; i < flwrCnt; i++)
		{
			// A row missing any of the three fields is skipped in both passes, so the numbering
			// pass and the filling pass see the same rows.
			if(flowValues[i][0] == null || flowValues[i][1] == null ||
					flowValues[i][2] == null)
			{
				continue;
			}
			String o_Id = flowValues[i][0];
			String d_Id = flowValues[i][1];
			// A new ID takes the next index, origin before destination; rows "A,B,5" then "B,C,3"
			// give A=0, B=1, C=2, so flowTable[0][1]=5 and flowTable[1][2]=3.
			Integer iId_o = (Integer) shapeIDHash.get(o_Id);
			if(iId_o == null)
			{
				iId_o = cnt;
				shapeIDHash.put(o_Id, iId_o);
				reverseHash.put(iId_o, o_Id);
				cnt++;
			}
			Integer iId_d = (Integer) shapeIDHash.get(d_Id);
			if(iId_d == null)
			{
				iId_d = cnt;
				shapeIDHash.put(d_Id, iId_d);
				reverseHash.put(iId_d,d_Id);
				cnt++;
			}
			flowCount++;
		}

		int rCnt =  shapeIDHash.size();

		flowTable = new float[rCnt][rCnt];
		for (int i = 0; i < rCnt; i++)
		{
			Arrays.fill(flowTable[i],0.0f);
		}

		for (int i = 0; i < flwrCnt; i++)
		{
			if(flowValues[i][0] == null || flowValues[i][1] == null ||
					flowValues[i][2] == null)
			{
				continue;
			}
			int oid = (Integer) shapeIDHash.get(flowValues[i][0]);
			int did = (Integer) shapeIDHash.get(flowValues[i][1]);

			// The value is assigned, not added, so when the same origin-destination pair appears
			// twice the later row's value is the one kept.
			flowTable[oid][did] = Float.valueOf(flowValues[i][2]);
		}

		System.out.println(flowCount + "  flows were read from the flow file. ");

		ids = new String[shapeIDHash.size()];
		// ids[i] is the ID of index i, because the indices were handed out as 0, 1, 2 and so on
		// with no gaps.
		for(int i = 0; i< ids.length; i++) ids[i] = reverseHash.get(i);

	}

	/**
	 * The boolean only selects this overload, which parses CSV text instead of a file; after that
	 * the steps match the file-based flow-only constructor.
	 */
	public PrepareFlowData(String flowCSVString,boolean ReadCSVString1)
	{
		// Read the flow CSV:
		ReadCSVString flowCSV = new ReadCSVString(flowCSVString, true);
		flowCSV.readNumeric();

		// - flow CSV should have at least 3 columns:
		// - id_from, id_to, weight:
		int cCnt = flowCSV.colCount;
		if (cCnt < 3)
		{
			SystemOutput.error("The flow file does not contain the minimum "
					+ "(3) fields: the origin Id, the destination Id and the flow volulme. "
					+ "The program is terminated. ");
		}

		int flwrCnt = flowCSV.rowCount;
		int flowCount = 0;
		String[][] flowValues = flowCSV.values;

		// Make a id hash identifying each id from 0 and up
		int cnt = 0;
		for (int i = 0; i < flwrCnt; i++)
		{
			if(flowValues[i][0] == null || flowValues[i][1] == null ||
					flowValues[i][2] == null)
			{
				continue;
			}
			String o_Id = flowValues[i][0];
			String d_Id = flowValues[i][1];
			Integer iId_o = (Integer) shapeIDHash.get(o_Id);
			if(iId_o == null)
			{
				iId_o = cnt;
				shapeIDHash.put(o_Id, iId_o);
				reverseHash.put(iId_o, o_Id);
				cnt++;
			}
			Integer iId_d = (Integer) shapeIDHash.get(d_Id);
			if(iId_d == null)
			{
				iId_d = cnt;
				shapeIDHash.put(d_Id, iId_d);
				reverseHash.put(iId_d,d_Id);
				cnt++;
			}
			flowCount++;
		}

		int rCnt =  shapeIDHash.size();

		flowTable = new float[rCnt][rCnt];
		for (int i = 0; i < rCnt; i++)
		{
			Arrays.fill(flowTable[i],0.0f);
		}

		for (int i = 0; i < flwrCnt; i++)
		{
			if(flowValues[i][0] == null || flowValues[i][1] == null ||
					flowValues[i][2] == null)
			{
				continue;
			}
			int oid = (Integer) shapeIDHash.get(flowValues[i][0]);
			int did = (Integer) shapeIDHash.get(flowValues[i][1]);

			flowTable[oid][did] = Float.valueOf(flowValues[i][2]);
		}

		System.out.println(flowCount + "  flows were read from the flow file. ");

		ids = new String[shapeIDHash.size()];
		for(int i = 0; i< ids.length; i++) ids[i] = reverseHash.get(i);

	}

	/**
	 * Row i of the shape CSV becomes node i. Column 1 is parsed with Float.parseFloat, so a
	 * decimal population such as "1.5" is accepted.
	 */
	private void readCSV()
	{
		//  Read the shape CSV into a rowCountXcolCount String array:
		shpCSV = new ReadCSVFile(nodesFileName, true);
		shapeValues = shpCSV.values;

		rCnt = shpCSV.rowCount;
		System.out.println(rCnt + "  nodes (locations) were read from the shape file.");

		// Read the population data if it exists
		population = new float[rCnt];
		ids = new String[rCnt];
		for (int i = 0; i < rCnt; i++)
		{
			if(shpCSV!=null)
			{
				ids[i] = shpCSV.values[i][idCol];
				// The column count is taken from the first row, and with a single column the
				// population array stays all zeros.
				if(shpCSV.values[0].length > 1)
					population[i] = Float.parseFloat(shpCSV.values[i][1]);
			}
		}
		System.out.println(rCnt + "  population data were read from the shape csv.");

	}

	private void readJSON()
	{
		ReadGeoJSONToShapeObjects json = new ReadGeoJSONToShapeObjects(nodesFileName,
				idColName, false);
		ids = json.getIds();
		// This path sets no population, so getPopulation returns null.
		shapeValues = (String[][]) json.getAttributes();
		rCnt = shapeValues.length;
	}

	/**
	 * Builds the ID index, reads the flow CSV, reports mismatches and fills flowTable; ids and
	 * rCnt must already be set.
	 */
	private void init()
	{

		// Make a hashtable for the shape IDs:
		shapeIDHash = new Hashtable<String,Integer>(rCnt, 0.75f);
		int[] columns = {0};
		String[][] idValues = new String[rCnt][1];
		// The hash is built from ids, so index i refers to ids[i] and to row and column i of
		// flowTable.
		for (int i = 0; i < rCnt; i++) idValues[i][0] = ids[i];

		shapeIDHash = makeStringHash(idValues, rCnt, columns, "SHAPE FILE", true);

		// Read the flow CSV:
		ReadCSVFile flowCSV = new ReadCSVFile(flowCSVName, true);
		flowCSV.readNumeric();
		// - flow CSV should have at least 3 columns:
		// - id_from, id_to, weight:
		int cCnt = flowCSV.colCount;
		if (cCnt < 3)
		{
			SystemOutput.error("The flow file does not contain the minimum "
					+ "(3) fields: the origin Id, the destination Id and the flow volulme. "
					+ "The program is terminated. ");
		}

		flowTable = new float[rCnt][rCnt];
		for (int i = 0; i < rCnt; i++)
		{
			Arrays.fill(flowTable[i],0.0f);
		}

		int flwrCnt = flowCSV.rowCount;
		int flowCount = 0;
		int commonIds = 0;
		String[][] flowValues = flowCSV.values;

		String temp = flowCSVName;
		// The label drops the directory and the last four characters, so ".../flows.csv" becomes
		// "flows"; if there is no separator, lastIndexOf gives -1 and the whole name is kept apart
		// from those last four characters.
		String ff = temp.substring(temp.lastIndexOf(File.separator)+1, temp.length()-4);

		columns = new int[2];
		columns[1] = 1;

		Hashtable<String,Integer> commonIDs = new Hashtable<String,Integer>();
		// The check only prints reports; rows whose origin or destination is unknown are left out
		// by the loop below.
		checkMatch(shapeIDHash, flowValues, flowCSV.rowCount, columns, "SHAPE File", ff+" (Flow File)", true);
		for (int i = 0; i < flwrCnt; i++)
		{
			String o_Id = flowValues[i][0];
			String d_Id = flowValues[i][1];
			if(o_Id == null || d_Id == null) continue;
			Integer iId_o = (Integer) shapeIDHash.get(o_Id);
			Integer iId_d = (Integer) shapeIDHash.get(d_Id);
			if(iId_o == null || iId_d == null) continue;
			commonIDs.put(o_Id, commonIds++);
			commonIDs.put(d_Id, commonIds++);

			// When a pair repeats, the later row overwrites the earlier one.
			flowTable[iId_o][iId_d] = Float.parseFloat(flowValues[i][2]);
			flowCount++;

		}

		System.out.println(flowCount + "  flows were read from the flow file. ");
	}

	/**
	 * Numbers the values in the given columns in first-seen order, counting from 0, and returns
	 * null if any value repeats or none were added, printing the reason when print is set.
	 */
	private Hashtable<String,Integer> makeStringHash(String[][] v, int r, int[] cols, String
			name, boolean print)
	{
		int cnt = 0;
		int duplicates = 0;
		Hashtable<String,Integer> h = new Hashtable<String,Integer>();

		for (int i = 0; i < r; i++)
		{
			for(int k = 0; k < cols.length; k++)
			{
				if (h.isEmpty())
				{
					h.put(v[i][cols[k]], cnt++);
				}
				else
				{
					if (h.containsKey(v[i][cols[k]]))
					{
						duplicates++;
						if(print)System.out.println("Duplicate IDs in: "+name+v[i][cols[k]]);
					}
					else
					{
						h.put(v[i][cols[k]], cnt++);
					}
				}
			}
		}
		if(duplicates>0)
		{
			if(print)
			{
				String m = " Error: " + name + " contains " + duplicates + "duplicated IDs.";
				SystemOutput.println(m);
			}
			return null;
		}
		if (h.size() == 0)
		{
			if(print)
			{
				String m = " Error: " + name + " contains " + "NO valid IDs.";
				SystemOutput.println(m);
			}
			return null;
		}
		return h;
	}

	/**
	 * Works on a clone of h, removing each ID as it is matched; r[0] counts reference IDs never
	 * seen in s, and r[1] counts cells of s whose ID is null or not in h.
	 */
	private static int[] checkMatch(Hashtable<String,Integer> h, String s[][], int rCnt,
			int[] cols, String refName, String fName, boolean print)
	{
		int[] r = new int[2];
		Hashtable<String,Integer> h_c = (Hashtable<String,Integer>) h.clone();

		for (int i = 0; i < rCnt; i++)
		{
			for(int j = 0; j < cols.length; j++)
			{
				String o_Id = s[i][cols[j]];
				Integer iId_o = (o_Id == null) ? null : (Integer) h.get(o_Id);
				if(iId_o == null)
				{
					// Error
					System.out.println("Row (" + i + ")" + o_Id + " in " +
							fName + " does not exist in the " + refName);
					r[1]++;
				}
				else
				{
					h_c.remove(o_Id);
				}
			}
		}
		r[0] = h_c.size();
		if (r[0] > 0)
		{
			// Some reference IDs do not occur in the checked file
			Set<String> keys = h_c.keySet();
			Iterator<String> it = keys.iterator();
			String ids = " ";
			int cnt = 0;
			while (it.hasNext())
			{
				String id = (String) it.next();
				cnt++;
				// The warning lists at most the first four unmatched IDs (cnt 1 to 4), while every
				// one of them is printed on its own line.
				if ((cnt) < 5)
				{
					ids += id + ",";
				}
				System.out.println("ID: " + id + " in " + refName + " does not exist in " + fName);
			}
			if(print)
			{
				String w = "Warning:" + r[0] + " IDs in " + refName + " do(es) not exist in " +
						fName + " , including: " + ids;
				SystemOutput.println(w);
			}
		}
		if(r[1]>0)
		{
			String w = "Warning: One or more IDs in " + fName + " do(es) not exist in " +
					refName + " .";
			SystemOutput.println(w);
		}
		return r;
	}


	public float[] getPopulation()
	{
		return population;
	}

	public float[][] getFlowtable()
	{
		return flowTable;
	}

	public String[] getIDs()
	{
		return ids;
	}

	public Hashtable<String, Integer> getShapeIDHash()
	{
		return shapeIDHash;
	}
}
