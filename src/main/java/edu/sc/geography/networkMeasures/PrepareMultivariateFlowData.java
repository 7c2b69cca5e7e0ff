/*
 * Reads a shape CSV of node IDs, with population in column 1 when there is more than one column,
 * and a flow CSV whose first two columns are origin and destination IDs and whose remaining
 * columns are separate flow variables. Each variable becomes one node-by-node layer of
 * mvFlowMatrix, and mvFlowNames holds the matching column headers. Node indices come from
 * makeStringHash over the ID column, and flow rows with an unknown ID are skipped.
 */
package edu.sc.geography.networkMeasures;

import edu.sc.geography.data.ReadCSVFile;
import edu.sc.geography.util.SystemOutput;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

public class PrepareMultivariateFlowData
{

	private float	mvFlowMatrix[][][]	= null;

	private float	population[]		= null;

	/**
	 * This is static, so every instance shares it and each new construction replaces it.
	 */
	public static Hashtable<String, Integer> shapeIDHash = new Hashtable<String,Integer>();

	private String	ids[]				= null;

	private static int  idCol			= 0;

	private String[] mvFlowNames		= null;


	public PrepareMultivariateFlowData(String shpCSVName, String multivariateFlowCSVName,
			boolean includeWithinUnitFlows)
	{
		ReadCSVFile shpCSV = new ReadCSVFile(shpCSVName, true);
		String v[][] = shpCSV.values;
		int rCnt = shpCSV.rowCount;
		int cCnt = shpCSV.colCount;

		// Make a hashtable for the shape IDs:
		shapeIDHash = new Hashtable<String,Integer>(rCnt, 0.75f);
		int[] columns = {idCol};

		// A duplicate or empty ID column makes makeStringHash return null, and construction stops
		// with an exception.
		Hashtable<String,Integer> idHash = makeStringHash(v, shpCSV.rowCount, columns, "SHAPE FILE", true);
		if (idHash == null)
			throw new IllegalArgumentException("Shape file IDs are duplicated or missing: " + shpCSVName);
		shapeIDHash = idHash;

		// Read the population data if it exists
		if (cCnt > 1)
			population = new float[rCnt];

		ids = new String[rCnt];
		for (int i = 0; i < rCnt; i++)
		{
			ids[i] = shpCSV.values[i][0];
			if (cCnt > 1)
				population[i] = Float.parseFloat(shpCSV.values[i][1]);
		}
		// Read flows:
		ReadCSVFile csvF = new ReadCSVFile(multivariateFlowCSVName, true);
		csvF.readNumeric();
		// The flow columns after the first two each become a layer; five columns give three
		// layers.
		int vSels[] = new int[csvF.colCount-2];	// one entry per flow variable
		mvFlowMatrix = new float[vSels.length][rCnt][rCnt];

		for (int j = 0; j < csvF.rowCount; j++)
		{
			// Origin and destination are read as numbers, cut to int and turned back into text, so
			// 12.0 becomes "12" and only matches a shape ID written exactly as "12".
			Integer o = (Integer) shapeIDHash.get(Integer.toString((int)csvF.valuesNumeric[j][0]));
			Integer d = (Integer) shapeIDHash.get(Integer.toString((int)csvF.valuesNumeric[j][1]));

			if(o != null && d != null)
			{
				for(int k = 0; k < vSels.length; k++)
				{
					// When this is false, any flow from a node to itself is stored as 0 in every
					// layer.
					if(includeWithinUnitFlows)
					{
						mvFlowMatrix[k][o][d] = csvF.valuesNumeric[j][k+2] ;
					}
					else
					{
						// The within unit flows are compensated for!!!!
						// In other words, the within unit flows is set to
						// zero
						mvFlowMatrix[k][o][d] = (o.intValue()==d.intValue()) ? 0 : csvF.valuesNumeric[j][k+2] ;
					}
				}
			}
		}
		// Name i is the header of flow column i+2, so it names layer i of mvFlowMatrix.
		String colnames[] = new String[csvF.colCount-2];
		for(int i = 0; i < colnames.length; i++)
		{
			colnames[i] = csvF.colName[i+2];
		}
		mvFlowNames = colnames;
	}


	/**
	 * Numbers IDs in first-seen order from 0, and returns null on any duplicate or when none were
	 * added.
	 */
	private static Hashtable<String,Integer> makeStringHash(String[][] v, int r, int[] cols, String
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
	 * Returns the number of reference IDs never seen in s in r[0] and the number of cells of s
	 * whose ID is not in h in r[1], working on a clone so h itself is unchanged.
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
				Integer iId_o = (Integer) h.get(o_Id);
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

	public float[][][] getMVFlowtable()
	{
		return mvFlowMatrix;
	}

	public String[] getMVFlowNames()
	{
		return mvFlowNames;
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
