package edu.sc.geography.migrationAnalysis.ArrowGraph;

import edu.sc.geography.util.MathUtil;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Arc2D;
import java.awt.geom.QuadCurve2D;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.JPanel;

/**
 * Draws the class flows of a KriskogramHierarchy as a Kriskogram: the classes sit in hierarchy
 * order on one axis (class 0 at the left, or at the bottom in the vertical layout) and each flow
 * between two classes is an arc (or a Bezier curve) joining them. Flows to a higher class run
 * above the axis (left of it when vertical) in red, flows to a lower class below it (right of it)
 * in blue, so every arc is read clockwise from origin to destination. Line width grows with the
 * flow. Hovering highlights a flow; pressing on a class square selects that class and releasing
 * over a flow selects it, each firing a SelectionEvent, as the arrow graph does.
 */
public class KriskogramCanvas extends JPanel implements MouseListener, MouseMotionListener
{
	private static final long serialVersionUID = 1L;

	private KriskogramHierarchy kriskogram;

	private float flows[][];
	private double[] withinClassFlows;
	private float maxFlowValue, minFlowValue;
	private float maxlinewidth = 12.5f, minlinewidth = 0.5f;

	private int left_margin = 50, right_margin = 50, top_margin = 20, bottom_margin = 40;

	// the flows drawn in the last paint: class pair, shape and width
	private ArrayList<int[]> links = new ArrayList<int[]>();
	private ArrayList<Shape> linkShapes = new ArrayList<Shape>();
	private ArrayList<Float> linkWidths = new ArrayList<Float>();

	// screen box of each class square in the last paint: x1, y1, x2, y2
	private int[][] classRectangles;

	private int indication = -1;
	private int selectedclass = -1;
	private int[][] selectedLinkPairs;

	private transient Vector selectionListeners;

	public KriskogramCanvas(KriskogramHierarchy kriskogram)
	{
		this.kriskogram = kriskogram;
		flows = kriskogram.getClassflows();
		withinClassFlows = kriskogram.getWithinClassFlows();
		maxFlowValue = MathUtil.getMax(flows);
		minFlowValue = MathUtil.getMin(flows);
		selectedclass = kriskogram.getSelectedClass();

		setBackground(Color.white);
		addMouseListener(this);
		addMouseMotionListener(this);
	}

	public void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		Graphics2D g2 = (Graphics2D) g;
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		int n = flows.length;
		boolean vertical = kriskogram.layout == KriskogramHierarchy.VERTICAL;
		boolean beizer = kriskogram.lineType == 1;
		int w = getWidth(), h = getHeight();

		// axis: position of class i along it, and where the axis crosses the other direction
		double start, step, across, room;
		if (vertical)
		{
			start = h - bottom_margin;
			step = n > 1 ? -(h - top_margin - bottom_margin) / (double) (n - 1) : 0;
			across = w / 2.0;
			room = w / 2.0 - 10;
		}
		else
		{
			start = left_margin;
			step = n > 1 ? (w - left_margin - right_margin) / (double) (n - 1) : 0;
			across = (h - bottom_margin + top_margin) / 2.0;
			room = (h - bottom_margin - top_margin) / 2.0;
		}
		// arcs are flattened when the widest one would not fit beside the axis
		double span = Math.abs(step) * (n - 1);
		double bend = span > 0 ? Math.min(1.0, room / (span / 2)) : 1.0;

		g2.setColor(Color.gray);
		g2.setStroke(new BasicStroke(1f));
		if (vertical)
			g2.drawLine((int) across, (int) start, (int) across, (int) (start + step * (n - 1)));
		else
			g2.drawLine((int) start, (int) across, (int) (start + step * (n - 1)), (int) across);

		// flows
		links.clear();
		linkShapes.clear();
		linkWidths.clear();
		for (int from = 0; from < n; from++)
		{
			for (int to = 0; to < n; to++)
			{
				if (from == to || flows[from][to] <= 0)
					continue;
				double a = start + from * step, b = start + to * step;
				// +1: above the axis (left of it when vertical), for flows to a higher class
				int side = to > from ? 1 : -1;
				double len = Math.abs(b - a), lo = Math.min(a, b);
				double bulge = len / 2 * bend;
				Shape s;
				if (vertical)
				{
					if (beizer)
						s = new QuadCurve2D.Double(across, a, across - side * 2 * bulge, (a + b) / 2, across, b);
					else
						s = new Arc2D.Double(across - bulge, lo, 2 * bulge, len, side > 0 ? 90 : 270, 180, Arc2D.OPEN);
				}
				else
				{
					if (beizer)
						s = new QuadCurve2D.Double(a, across, (a + b) / 2, across - side * 2 * bulge, b, across);
					else
						s = new Arc2D.Double(lo, across - bulge, len, 2 * bulge, side > 0 ? 0 : 180, 180, Arc2D.OPEN);
				}
				links.add(new int[] { from, to });
				linkShapes.add(s);
				linkWidths.add(getFlowLineWeight(flows[from][to]));
			}
		}
		for (int k = 0; k < links.size(); k++)
		{
			int from = links.get(k)[0], to = links.get(k)[1];
			float width = linkWidths.get(k);
			if (k == indication)
			{
				g2.setColor(Color.CYAN);
				width *= 1.5f;
			}
			else if (selectedclass != -1 && selectedclass != from && selectedclass != to)
				g2.setColor(Color.GRAY);
			else if (to > from)
				g2.setColor(new Color(203, 24, 29));
			else
				g2.setColor(new Color(5, 112, 176));
			g2.setStroke(new BasicStroke(width, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
			g2.draw(linkShapes.get(k));
		}

		// classes: a square in the class colour, sized by the flow within the class
		double maxWithin = MathUtil.getMax(withinClassFlows), minWithin = MathUtil.getMin(withinClassFlows);
		classRectangles = new int[n][4];
		Font f = new Font("Verdana", Font.PLAIN, 9);
		g2.setFont(f);
		for (int i = 0; i < n; i++)
		{
			double pos = start + i * step;
			int size = 10;
			if (maxWithin > minWithin)
				size += (int) (10 * (withinClassFlows[i] - minWithin) / (maxWithin - minWithin));
			int cx = vertical ? (int) across : (int) pos;
			int cy = vertical ? (int) pos : (int) across;
			int x1 = cx - size / 2, y1 = cy - size / 2;
			classRectangles[i] = new int[] { x1, y1, x1 + size, y1 + size };
			g2.setColor(kriskogram.getUnitColors(i));
			g2.fillRect(x1, y1, size, size);
			g2.setColor(selectedclass == i ? Color.CYAN : Color.gray);
			g2.setStroke(new BasicStroke(selectedclass == i ? 3f : 1f));
			g2.drawRect(x1, y1, size, size);

			// unit count and class range
			g2.setColor(Color.black);
			String label = Integer.toString(kriskogram.getUnitCounts(i));
			if (kriskogram.getClassBreaks() != null && n > 1)
			{
				if (i == n - 1)
					label += " (> " + MathUtil.roundDouble(kriskogram.getClassBreak(i - 1), 2) + ")";
				else if (i == 0)
					label += " (<= " + MathUtil.roundDouble(kriskogram.getClassBreak(i), 2) + ")";
				else
					label += " (" + MathUtil.roundDouble(kriskogram.getClassBreak(i - 1), 2) + " - "
							+ MathUtil.roundDouble(kriskogram.getClassBreak(i), 2) + ")";
			}
			if (vertical)
				g2.drawString(label, x1 + size + 4, cy + 4);
			else
				g2.drawString(label, x1 - 10, y1 + size + 12 + (i % 2) * 10);
		}

		if (indication != -1)
		{
			int[] link = links.get(indication);
			g2.setColor(Color.black);
			g2.setFont(new Font("Verdana", Font.BOLD, 11));
			g2.drawString("FLOW VALUE: " + flows[link[0]][link[1]] + " from class " + link[0] + " to class " + link[1], 5,
					h - 5);
		}
	}

	private float getFlowLineWeight(double flow)
	{
		if (maxFlowValue <= minFlowValue)
			return maxlinewidth / 2;
		return (float) (minlinewidth + (flow - minFlowValue) / (maxFlowValue - minFlowValue) * (maxlinewidth - minlinewidth));
	}

	private void doIndication(int x, int y)
	{
		indication = -1;
		// the last drawn flow lies on top, so it is tested first
		for (int k = linkShapes.size() - 1; k >= 0; k--)
		{
			float tolerance = Math.max(linkWidths.get(k), 6f);
			Shape outline = new BasicStroke(tolerance).createStrokedShape(linkShapes.get(k));
			if (outline.contains(x, y))
			{
				indication = k;
				break;
			}
		}
		repaint();
	}

	private void doSingleSelection()
	{
		// with no flow under the pointer the link selection is cleared and no event is fired
		if (indication == -1)
		{
			selectedLinkPairs = null;
			return;
		}
		selectedLinkPairs = new int[][] { links.get(indication).clone() };
		fireSelectionChanged(new SelectionEvent(this, selectedLinkPairs, selectedclass));
	}

	public void mousePressed(MouseEvent e)
	{
		if (classRectangles == null)
			return;
		// pressing outside every class square clears the class selection
		selectedclass = -1;
		for (int i = classRectangles.length - 1; i >= 0; i--)
		{
			int[] r = classRectangles[i];
			if (e.getX() >= r[0] && e.getX() <= r[2] && e.getY() >= r[1] && e.getY() <= r[3])
			{
				selectedclass = i;
				break;
			}
		}
		fireSelectionChanged(new SelectionEvent(this, selectedLinkPairs, selectedclass));
		repaint();
	}

	public void mouseReleased(MouseEvent e)
	{
		doSingleSelection();
		repaint();
	}

	public void mouseMoved(MouseEvent e)
	{
		doIndication(e.getX(), e.getY());
	}

	public void mouseClicked(MouseEvent e)
	{
	}

	public void mouseEntered(MouseEvent e)
	{
	}

	public void mouseExited(MouseEvent e)
	{
	}

	public void mouseDragged(MouseEvent e)
	{
	}

	public synchronized void addSelectionListener(SelectionListener l)
	{
		Vector v = (selectionListeners == null) ? new Vector(2) : (Vector) selectionListeners.clone();
		if (!v.contains(l))
		{
			v.addElement(l);
			selectionListeners = v;
		}
	}

	protected void fireSelectionChanged(SelectionEvent e)
	{
		Vector listeners = selectionListeners;
		if (listeners == null)
			return;
		for (int i = 0; i < listeners.size(); i++)
			((SelectionListener) listeners.elementAt(i)).selectionChanged(e);
	}
}
