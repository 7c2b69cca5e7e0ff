/*
 * A Swing panel that holds a MeasureMap for a set of unit shapes, with their areas and
 * populations, and a separate control panel for flow controls above a scrolling view of the shared
 * SystemOutput message board. setData must be called before getMap, which reaches through
 * measureMap. MatrixListeners are kept in a copy-on-write Vector.
 */
package edu.sc.geography.networkMeasures;

import edu.sc.geography.dimension.MatrixEvent;
import edu.sc.geography.dimension.MatrixListener;
import edu.sc.geography.map.Map;
import edu.sc.geography.util.SystemOutput;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Shape;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class RegionExplorer extends JPanel
{
	private static final long serialVersionUID = 7941469942453289855L;
	/**
	 * SystemOutput.messageBoard is a single shared component, and Swing lets a component have only
	 * one parent, so adding it here takes it out of any earlier container.
	 */
	private JScrollPane		messagePane	= new JScrollPane(SystemOutput.messageBoard);

	private JPanel		controlPanel = new JPanel(new BorderLayout());
	private JPanel		flowControl     = new JPanel(new GridLayout(6,2));

	private MeasureMap 	measureMap = null;

	private float       unitAreas[] = null;
	private float       unitPopulation[] = null;
	private Shape       unitShapes[] = null;
	private String measureNames[] = null;

	private transient Vector matrixListeners;

	public RegionExplorer()
	{
		controlPanel.add(flowControl, BorderLayout.CENTER);
		messagePane.setPreferredSize(new Dimension(200,120));
		controlPanel.add(messagePane, BorderLayout.SOUTH);
	}

	/**
	 * Each call replaces measureMap with a new MeasureMap, so a reference taken earlier from
	 * getMeasureMap no longer reflects the panel's data.
	 */
	public void setData(Shape shps[], float areas[], float population[])
	{
		unitShapes = shps;
		unitAreas = areas;
		unitPopulation = population;

		measureMap = new MeasureMap();
		measureMap.setData(unitShapes, unitAreas, unitPopulation);
	}

	public JPanel getControlPane()
	{
		return controlPanel;
	}

	public MeasureMap getMeasureMap()
	{
		return measureMap;
	}

	public Map getMap()
	{
		return measureMap.getMap();
	}

	public String[] getMeasureNames()
	{
		return measureNames;
	}

	 // --- Event handling ---------------------------------------------
	public synchronized void addMatrixListener(MatrixListener l)
	{
		// The list is cloned before each addition, so a fire loop already running keeps iterating
		// its own unchanged Vector; a listener that is already present is not added again.
		Vector v = (matrixListeners == null) ? new Vector(2) : (Vector)matrixListeners.clone();
	    if (!v.contains(l))
	    {
	    	v.addElement(l);
	    	matrixListeners = v;
	    }
	}
	private void fireMVDataChangeEvent(MatrixEvent e)
	{
		if(matrixListeners != null)
		{
			// A local reference is taken so the loop works on one snapshot even if a listener is
			// added during delivery.
			Vector listeners = matrixListeners;
			int count = listeners.size();
			for (int i = 0; i < count; i++)
			{
				((MatrixListener)listeners.elementAt(i)).matrixDataChanged(e);
			}
		}
	}
}
