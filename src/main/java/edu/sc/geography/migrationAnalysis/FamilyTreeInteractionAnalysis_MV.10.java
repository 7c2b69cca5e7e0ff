package edu.sc.geography.migrationAnalysis;
import edu.sc.geography.data.ReadCSVFile;
import edu.sc.geography.util.findDataFolder;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionListener;

import org.geotools.data.shapefile.ShpFiles;
import org.geotools.data.shapefile.dbf.DbaseFileHeader;
import org.geotools.data.shapefile.dbf.DbaseFileReader;

/**
 * Family tree interaction analysis frame. Reads family tree movement records, builds flow
 * tables and ID lookups, checks attribute matches, and sets up the dialog used to pick area
 * and population fields.
 */
public class FamilyTreeInteractionAnalysis_MV extends JFrame implements ListSelectionListener, Runnable

{
	
	public int [][]flowData;
	public String [][]indFlowIDs;// store ID information for each individual
	private DbaseFileReader dBaseReader = null;
	private DbaseFileHeader dBaseHeader = null;
	private ShpFiles shpFiles = null;
	
	public static int AREA = 0, POP = 1, WTCNT = 2;
	/**
	 * Row indices are AREA and POP, columns are unit indices, and WTCNT is the row count.
	 */
	protected float[][] weights = null; // weights for units, weights[AREA][i]: the area of unit i.
										// weights[POP][i]: the population of unit i.
	protected float[][] unitFlowTable = null; // flow table for all flows: [][count, end of previous record, start of current record]

	private JDialog fileDialog = new JDialog(this, "Launch Flow Map with Regionalization and Clustering", true);
	private ReadCSVFile shpCSV;
	private Hashtable<String, Integer> unitShapeIDHash = new Hashtable<String, Integer>();

	public String[] shapeNames = null;
	
	/*****  Variables Related to Weight Set Panel******/
	JComboBox popComboBox;
	JComboBox areaComboBox;
	JDialog attDialog = new JDialog(this, "Identify Fields for Your Spatial Objects (optional)", true);
	String[] attNames = null;
	int idxPOP = -1;
	int idxArea = -1;
	
	public boolean hasArea = false;
	public boolean hasPop = false;
	

	JButton setWtButton = new JButton(wtAction);


	public void processFamilyTreeData(File fileFamTree)
	{
		ReadCSVFile csv = new ReadCSVFile(fileFamTree,true);
		
		
		// now we filter ny records within ny state
		String folder = findDataFolder.find()+"familytree/";
		ReadCSVFile uniqueNyCSV = new ReadCSVFile(folder+"uniqueNyEn.csv",true);
		LinkedHashSet<Integer> nyIDSet = new LinkedHashSet<Integer>();
		for(int i=0;i<uniqueNyCSV.rowCount;i++)
			nyIDSet.add(Integer.valueOf(uniqueNyCSV.values[i][0]));
		
		//============compute flow table========================
		ReadCSVFile orgLocIDCSV = new ReadCSVFile(folder+"AllFAMFlows_0831_orgToLocID.csv",true);
		int []orgToLocID = new int[orgLocIDCSV.rowCount]; 
		for(int i=0;i<orgToLocID.length;i++)
			orgToLocID[i] = Integer.parseInt(orgLocIDCSV.values[i][0]);
		
		int locCnt = csv.rowCount;
		
		
		// get the columns for data values
		int inIDCol = 1, relCol=2,famCol=9, startCol = 5,endCol=6;
		
		
		int curInID = -1, moveCnt=0,inCnt=0, tempInMoveCnt = 0,maxInMoveCnt=0;
		// First pass only counts, so the arrays below can be sized. A move is two consecutive rows
		// of the same individual whose mapped location IDs are both in nyIDSet. Rows must be
		// grouped by individual. An ID that comes back after another ID is counted as a new
		// individual.
		for (int i = 0; i<locCnt; i++)
		{
			int tempInID = Integer.parseInt(csv.values[i][inIDCol]);
			
			if(tempInID==curInID)
			{
				//same ID, now check shpID
				int preLocId = orgToLocID[i-1];
				int curLocID = orgToLocID[i];
				if(nyIDSet.contains(preLocId)&&nyIDSet.contains(curLocID))
				{
					moveCnt++;
					tempInMoveCnt++;
				}
				
			}
			else
			{
				//different ID
				inCnt++;
				if(tempInMoveCnt>maxInMoveCnt)maxInMoveCnt=tempInMoveCnt;
				tempInMoveCnt=0;
			}
			curInID=tempInID;
		}
		
		flowData = new int[moveCnt][3];
		unitFlowTable = new float[moveCnt][3];
		String [] colNames =  { "OID","DID", "StartDate", "EndDate", "Count", "FAM" };
		String [][] multiVarData = new String[moveCnt][colNames.length];

		// now go to the second pass and assign values
		curInID=-1; moveCnt=0;
		int []inIDs= new int[inCnt];
		int []inMoveCnt= new int[inCnt];
		// Row layout per individual: [0] relation value, [1] family value, [2..] indices into
		// flowData of that person's moves. Unused slots stay "-1".
		indFlowIDs = new String[inCnt][maxInMoveCnt+2];
		
		for (int i = 0; i<inCnt; i++)
			Arrays.fill(indFlowIDs[i], "-1");
		
		
		// Starts at -1 so the first new ID bumps it to 0. The first row always lands in the else
		// branch because curInID starts at -1.
		inCnt=-1;
		for (int i = 0; i<locCnt; i++)
		{
			int tempInID = Integer.parseInt(csv.values[i][inIDCol]);
			
			if(tempInID==curInID)
			{
				//same ID, now check shpID
				int preLocId = orgToLocID[i-1];
				int curLocID = orgToLocID[i];
				if(nyIDSet.contains(preLocId)&&nyIDSet.contains(curLocID))
				{
					// Every location ID kept here must be a key in unitShapeIDHash, as a string.
					// Otherwise get returns null and intValue throws a NullPointerException.
					flowData[moveCnt][0] = unitShapeIDHash.get(""+preLocId).intValue();
					flowData[moveCnt][1] = unitShapeIDHash.get(""+curLocID).intValue();
					flowData[moveCnt][2] = 1;
					
					unitFlowTable[moveCnt][0] = 1;
					// Column 1 is the end value of the previous record and column 2 the start
					// value of the current one. Together they bracket the gap between two stays.
					unitFlowTable[moveCnt][1] = Float.parseFloat(csv.values[i-1][endCol]);
					unitFlowTable[moveCnt][2] = Float.parseFloat(csv.values[i][startCol]);
					
					multiVarData[moveCnt][0] = ""+preLocId;
					multiVarData[moveCnt][1] = ""+curLocID;
					multiVarData[moveCnt][2] = csv.values[i-1][endCol];
					multiVarData[moveCnt][3] = csv.values[i][startCol];
					multiVarData[moveCnt][4] = "1";
					multiVarData[moveCnt][5] = csv.values[i][famCol];
					
					indFlowIDs[inCnt][inMoveCnt[inCnt]+2] = ""+moveCnt;
					inMoveCnt[inCnt]++;
					moveCnt++;
				}
				
			}
			else
			{
				//different ID
				inCnt++;
				indFlowIDs[inCnt][0] = csv.values[i][relCol];
				indFlowIDs[inCnt][1] = csv.values[i][famCol];
				inIDs[inCnt] = tempInID;
			}
			curInID=tempInID;
		}
	
	}

	
	
	
	public Hashtable<String, Integer> getUnitShapeIDHash()
	{
		return unitShapeIDHash;
	}
	
	private int[] checkMatch(Hashtable<String, Integer> h, String[][] s, int rCnt, int [] cols, String refName, String fName, boolean print)
	{
		int[] r = new int[2];
		// The clone is modified instead of h, so the caller's table is unchanged. Whatever is left
		// in it at the end are reference IDs never seen in s.
		Hashtable<String, Integer> h_c = (Hashtable<String, Integer>) h.clone();
		for (int i = 0; i<rCnt; i++)
		{
			for (int j = 0; j<cols.length; j++)
			{
				String o_Id = s[i][cols[j]];

				Integer iId_o = (Integer) h.get(o_Id);
				if (iId_o == null)
				{
					System.out.println("Row (" + i + ")" + o_Id + " in " + fName + " does not exist in the " + refName);
					// r[1] counts cells, not distinct IDs, so an unknown ID repeated in three rows
					// adds 3.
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
			Set<String> v = h_c.keySet();
			Iterator<String> it = v.iterator();
			String ids = " ";
			int cnt = 0;
			while (it.hasNext())
			{
				String id = it.next();
				cnt++;
				// cnt starts at 1 here, so the warning lists at most the first 4 IDs, in the
				// table's unordered key order.
				if (cnt < 5) 
					ids = ids + id + ",";

				System.out.println("ID: " + id + " in " + refName + " does not exist in " + fName);
			}
			
			if (print) 
			{
				String w = "Warning:" + r[0] + " IDs in " + refName + " do(es) not exist in " + fName 
						+ " , including: " + ids;
				JOptionPane.showMessageDialog(this, w);
			}
		}
		
		if (r[1] > 0) 
		{
			// This warning is shown even when print is false.
			String w = "Warning: One or more IDs in " + fName + " do(es) not exist in " + refName + " .";
			JOptionPane.showMessageDialog(this, w);
		}
		
		return r;
	}
	
	/**
	 * Gives each distinct ID the next index in first-seen order. shapeNames is the inverse, with
	 * shapeNames[index] = ID. For example, IDs A, B, A give A=0, B=1 and one duplicate. shapeNames
	 * is replaced even when null is returned.
	 */
	private Hashtable<String, Integer> makeShpIdHash(String[][] v, int r, int []cols, String name, boolean print)
	{
		int cnt = 0, duplicates = 0;
		String[] tempS = new String[r];
		Hashtable<String, Integer> h = new Hashtable<String, Integer>();
		for (int i = 0; i<r; i++)
		{
			for(int k=0;k<cols.length;k++)
			{
		
				// Hashtable rejects null keys, so a null ID cell throws a NullPointerException
				// here.
				if (h.containsKey(v[i][cols[k]]))
				{
					duplicates++;
					if (print) System.out.println("Duplicate IDs in: " + name + v[i][cols[k]]);
				}
				else 
				{
					h.put(v[i][cols[k]], cnt);
					tempS[cnt] = v[i][cols[k]];
					cnt++;
				}
			}
		}
		
		shapeNames = new String[cnt];
		System.arraycopy(tempS, 0, shapeNames, 0, cnt);
		

		if (duplicates > 0)
		{
			if (print) 
			{
				String m = " Error: " + name + " contains " + duplicates + "duplicated IDs.";
				JOptionPane.showMessageDialog(this, m);
			}
			// Any duplicate makes the whole table unusable, so callers must handle null.
			return null;
		}
		else if (h.size() == 0)
		{
			if (print) 
			{
				String m = " Error: " + name + " contains " + "NO valid IDs.";
				JOptionPane.showMessageDialog(this, m);
			}
			
			return null;
		}
		else return h;
	}


	/**
	 * Same rules as the overload above, for a plain list of IDs.
	 */
	private Hashtable<String, Integer> makeShpIdHash(String[] v, String name, boolean print)
	{
		int cnt = 0, duplicates = 0;
		String[] tempS = new String[v.length];
		Hashtable<String, Integer> h = new Hashtable<String, Integer>();
		for (int i = 0; i<v.length; i++)
		{
			if (h.containsKey(v[i]))
			{
				duplicates++;
				if (print) System.out.println("Duplicate IDs in: " + name + v[i]);
			}
			else 
			{
				h.put(v[i], cnt);
				tempS[cnt] = v[i];
				cnt++;
			}
		}
		
		shapeNames = new String[cnt];
		System.arraycopy(tempS, 0, shapeNames, 0, cnt);

		if (duplicates > 0)
		{
			if (print) 
			{
				String m = " Error: " + name + " contains " + duplicates + "duplicated IDs.";
				JOptionPane.showMessageDialog(this, m);
			}
			return null;
		}
		else if (h.size() == 0)
		{
			if (print) 
			{
				String m = " Error: " + name + " contains " + "NO valid IDs.";
				JOptionPane.showMessageDialog(this, m);
			}
			
			return null;
		}
		else return h;
	}
	
	
	private void setWeightsAndFocus ()
	{
		if (shpCSV != null)
		{
			int locCnt = shpCSV.rowCount;
			
			weights = new float[WTCNT][locCnt];
			
			// An index of -1 means no field was chosen. Every unit then gets weight 1.0, so later
			// code can use weights without checking. hasArea records which case applied.
			if (idxArea != -1)
			{
				for (int i = 0; i<locCnt; i++)
					weights[AREA][i] = Float.parseFloat(shpCSV.values[i][idxArea]);
				hasArea = true;
			}
			else
			{
				for (int i = 0; i<locCnt; i++)
					weights[AREA][i] = (float) 1.0;
				hasArea = false;
			}
				
			if (idxPOP != -1)
			{
				for (int i = 0; i<locCnt; i++)
					weights[POP][i] = (int) Float.parseFloat(shpCSV.values[i][idxPOP]);
				hasPop = true;
			}
			else
			{
				for (int i = 0; i<locCnt; i++)
					weights[POP][i] = (float) 1.0;
				hasPop = false;
			}
		}
		else
		{
			try
			{
				dBaseReader = new DbaseFileReader( shpFiles, true, Charset.forName("ISO-8859-1") );
				dBaseHeader = dBaseReader.getHeader();
				int locCnt = dBaseHeader.getNumRecords();

				weights = new float[WTCNT][locCnt];

				int recordNum = 0;
				if (idxArea != -1)
				{	
					hasArea = true;
					recordNum = 0;
					// Only Double, Integer and Long fields are read. Any other field type falls
					// back to weight 1.0 and clears hasArea.
					if (dBaseHeader.getFieldClass(idxArea).equals(Double.class))
					{
						while (dBaseReader.hasNext())
						{
							dBaseReader.read(); 
							weights[AREA][recordNum] = ((Double) dBaseReader.readField( idxArea )).floatValue();
							recordNum++;
						}	
					}
					else if (dBaseHeader.getFieldClass(idxArea).equals(Integer.class))
					{
						while (dBaseReader.hasNext())
						{
							dBaseReader.read(); 
							weights[AREA][recordNum] = ((Integer) dBaseReader.readField( idxArea )).floatValue();
							recordNum++;
						}	
					}
					else if (dBaseHeader.getFieldClass(idxArea).equals(Long.class))
					{
						while (dBaseReader.hasNext())
						{
							dBaseReader.read(); 
							weights[AREA][recordNum] = ((Long) dBaseReader.readField( idxArea )).floatValue();
							recordNum++;
						}	
					}
					else
					{
						for (int i = 0; i<locCnt; i++)
							weights[AREA][i] = (float) 1.0;
						hasArea = false;
					}
				}
				else 
				{
					for (int i = 0; i<locCnt; i++)
						weights[AREA][i] = (float) 1.0;
					hasArea = false;
				}
				
				
				// The first loop read every record and the reader only moves forward, so it is
				// reopened before the population field is read.
				dBaseReader.close();
				dBaseReader = new DbaseFileReader( shpFiles, true, Charset.forName("ISO-8859-1") );
				dBaseHeader = dBaseReader.getHeader();
				
				if (idxPOP != -1)
				{
					hasPop = true;
					recordNum = 0;
					if (dBaseHeader.getFieldClass(idxPOP).equals(Double.class))
					{
						while (dBaseReader.hasNext())
						{
							dBaseReader.read(); 
							weights[POP][recordNum] = ((Double) dBaseReader.readField( idxPOP )).floatValue();
							recordNum++;
						}	
					}
					else if (dBaseHeader.getFieldClass(idxPOP).equals(Integer.class))
					{
						while (dBaseReader.hasNext())
						{
							dBaseReader.read(); 
							weights[POP][recordNum] = ((Integer) dBaseReader.readField( idxPOP )).floatValue();
							recordNum++;
						}	
					}
					else if (dBaseHeader.getFieldClass(idxPOP).equals(Long.class))
					{
						while (dBaseReader.hasNext())
						{
							dBaseReader.read(); 
							weights[POP][recordNum] = ((Long) dBaseReader.readField( idxPOP )).floatValue();
							recordNum++;
						}	
					}
					else
					{
						for (int i = 0; i<locCnt; i++)
							weights[POP][i] = (float) 1.0;
						hasPop = false;
					}
				}
				else
				{
					for (int i = 0; i<locCnt; i++)
						weights[POP][i] = (float) 1.0;
					hasPop = false;
				}
				
			}		

			catch (IOException e)
			{
				e.printStackTrace();
			}
		}

	}
	private void loadWtSetDialog(int initialAreaIdx, int initialPopIdx)
	{
		// Add existing fields
		String[] attListArea = new String[attNames.length+1];
		// Slot 0 is the "none" choice, so combo index = field index + 1. An initial index of -1
		// selects "No Area".
		attListArea[0] = "No Area"; 
		System.arraycopy(attNames, 0, attListArea, 1, attNames.length);
		areaComboBox = new JComboBox(attListArea);
		areaComboBox.setSelectedIndex(initialAreaIdx + 1);
		areaComboBox.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// getSelectedIndex returns -1 when nothing is selected. Such events leave idxArea
				// unchanged.
				if (areaComboBox.getSelectedIndex() < 0)
					return;
		
				if (areaComboBox.getSelectedIndex() == 0)
				{
					idxArea = -1; // No Area field was selected.
				}
				else
					idxArea = areaComboBox.getSelectedIndex() - 1;
			}
		});



		String[] attListPop = new String[attNames.length+1];
		attListPop[0] = "No Population";
		System.arraycopy(attNames, 0, attListPop, 1, attNames.length);
		popComboBox = new JComboBox(attListPop);
		popComboBox.setSelectedIndex(initialPopIdx + 1);
		popComboBox.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				if (popComboBox.getSelectedIndex() < 0)
					return;
				if (popComboBox.getSelectedIndex() == 0)
				{
					idxPOP = -1;

				}
				else
					idxPOP = popComboBox.getSelectedIndex()-1;


			}
		});

		// The drop-down shows at most 5 rows. Both lists have the same length, so one test covers
		// both.
		if (attListArea.length <= 5) 
		{
			areaComboBox.setMaximumRowCount(attListArea.length);
			popComboBox.setMaximumRowCount(attListPop.length);
		}
		else
		{
			areaComboBox.setMaximumRowCount(5);
			popComboBox.setMaximumRowCount(5);
		}

		setWtButton.setText(" Done! ");
		JPanel attPanel = new JPanel();
		attPanel.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();	
		c.gridx = 0; c.gridy = 0; 
		c.insets = new Insets(10, 20, 5, 20); c.weightx = 0.25; c.weighty = 0.2;  c.fill = GridBagConstraints.NONE; c.anchor = GridBagConstraints.LINE_START;
		JLabel area = new JLabel("Select a Field as the AREA:     "); area.setFont(new Font("Tahoma", Font.PLAIN, 11));
		
		attPanel.add(area, c);
		c.gridy = 1; c.gridheight = 5; c.weightx = 0.25; c.weighty = 0.2;  c.fill = GridBagConstraints.BOTH; 
		c.insets = new Insets(0, 20, 0, 10);
		attPanel.add(areaComboBox, c);
		
		c = new GridBagConstraints();
		c.gridx = 1; c.gridy = 0; c.weightx = 0.25; c.weighty = 0.2; 
		c.insets = new Insets(10, 10, 5, 10);
		c.fill = GridBagConstraints.NONE; c.anchor = GridBagConstraints.LINE_START;
		JLabel pop = new JLabel("Select a Field as the POPULATION: "); pop.setFont(new Font("Tahoma", Font.PLAIN, 11));
		attPanel.add(pop, c);
		c = new GridBagConstraints();
		c.gridx = 1; c.gridy = 1; c.gridheight = 5; c.weightx = 0.25; c.weighty = 0.2;  c.fill = GridBagConstraints.BOTH; 
		c.insets = new Insets(0, 10, 0, 20);
		attPanel.add(popComboBox, c);
		
		c = new GridBagConstraints();
		c.gridx = 0; c.gridy = 10; c.ipadx = 100; c.weighty = 0.2;  c.weightx = 0.5;
		c.gridwidth = 2; c.fill = GridBagConstraints.HORIZONTAL; c.anchor = GridBagConstraints.CENTER;
		c.fill = GridBagConstraints.NONE; c.insets = new Insets(10, 0, 5, 10); 
		attPanel.add(setWtButton, c);

		attDialog.setLayout(new BorderLayout());
		attDialog.add(attPanel, BorderLayout.CENTER);

		// The dialog is only placed beside fileDialog while that dialog is showing. Otherwise the
		// default bounds are kept.
		if (fileDialog != null && fileDialog.isVisible())
			attDialog.setBounds(fileDialog.getX()+450 , fileDialog.getY()+200, 400, 120);

		// attDialog is modal, so this call blocks until the dialog is closed.
		attDialog.setVisible(true);
	}

	
}
