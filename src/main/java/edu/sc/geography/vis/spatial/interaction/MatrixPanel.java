package edu.sc.geography.vis.spatial.interaction;

import edu.sc.geography.dimension.GroupedVariables;
import edu.sc.geography.dimension.MatrixCellLight;
import edu.sc.geography.dimension.Variable;
import edu.sc.geography.util.ColorSetting;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;

/**
 * Draws a grid of MatrixCellLight cells: columns in the order of the column variables, rows in
 * the order of the row variables, and cells[row id][column id] at their crossing. Lines mark the
 * borders between variable groups. Clicking a cell selects it (with Ctrl or Shift it is toggled
 * and the others kept), clicking a label selects all cells of that variable; the cells' matrix is
 * then told through updateMatrix. Moving over a cell indicates it through updateIndication.
 */
public class MatrixPanel extends JPanel {

	private static final long serialVersionUID = 1L;
	private static final int LABEL = 40;

	private GroupedVariables colVariables, rowVariables;
	private String[] varNames;
	private MatrixCellLight[][] cells;
	private int sizeVarIdx;
	private boolean showLabel, varyingSize, logTrans;
	private Variable[] colOrder, rowOrder;
	private int indicated = -1;

	/**
	 * @param varNames names of the values each cell holds (shown in the tool tip)
	 * @param sizeVarIdx which of the values sets the cell size when the size varies
	 */
	public MatrixPanel(GroupedVariables colVariables, GroupedVariables rowVariables, String[] varNames,
			MatrixCellLight[][] cells, int sizeVarIdx, boolean showLabel, boolean varyingSize, boolean logTrans) {
		this.colVariables = colVariables;
		this.rowVariables = rowVariables;
		this.varNames = varNames;
		this.cells = cells;
		this.sizeVarIdx = sizeVarIdx;
		this.showLabel = showLabel;
		this.varyingSize = varyingSize;
		this.logTrans = logTrans;
		setBackground(ColorSetting.background);
		setToolTipText("");
		updateOrdering();

		MouseAdapter mouse = new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				clicked(e.getX(), e.getY(), e.isControlDown() || e.isShiftDown());
			}

			public void mouseMoved(MouseEvent e) {
				MatrixCellLight c = cellAt(e.getX(), e.getY());
				int ind = c == null ? -1 : c.getY() * cells[0].length + c.getX();
				if (ind != indicated) {
					indicated = ind;
					cells[0][0].getMatrix().updateIndication(ind);
				}
			}
		};
		addMouseListener(mouse);
		addMouseMotionListener(mouse);
	}

	public void setVaryingSize(boolean b) {
		varyingSize = b;
	}

	/** takes the current order of the row and column variables (after they were reordered) */
	public void updateOrdering() {
		colOrder = colVariables.getVariables().clone();
		rowOrder = rowVariables.getVariables().clone();
		repaint();
	}

	private int margin() {
		return showLabel ? LABEL : 0;
	}

	private double cellW() {
		return (getWidth() - margin()) / (double) colOrder.length;
	}

	private double cellH() {
		return (getHeight() - margin()) / (double) rowOrder.length;
	}

	/** the cell under (px, py), or null */
	private MatrixCellLight cellAt(int px, int py) {
		int c = (int) Math.floor((px - margin()) / cellW());
		int r = (int) Math.floor((py - margin()) / cellH());
		if (c < 0 || r < 0 || c >= colOrder.length || r >= rowOrder.length)
			return null;
		return cells[rowOrder[r].getId()][colOrder[c].getId()];
	}

	private void clicked(int px, int py, boolean keep) {
		MatrixCellLight cell = cellAt(px, py);
		Variable var = null;
		if (cell == null && showLabel) {
			if (py < LABEL && px >= LABEL)
				var = colOrder[Math.min((int) ((px - LABEL) / cellW()), colOrder.length - 1)];
			else if (px < LABEL && py >= LABEL)
				var = rowOrder[Math.min((int) ((py - LABEL) / cellH()), rowOrder.length - 1)];
		}
		if (cell == null && var == null)
			return;
		boolean b = cell != null ? !cell.isSelected() : !var.isSelected();
		if (!keep) {
			for (int i = 0; i < cells.length; i++)
				for (int k = 0; k < cells[i].length; k++)
					if (cells[i][k] != null)
						cells[i][k].setSelected(false);
			for (Variable v : colOrder)
				v.setSelected(false);
			for (Variable v : rowOrder)
				v.setSelected(false);
			b = true;
		}
		if (cell != null)
			cell.setSelected(b);
		else
			var.setSelected(b);
		repaint();
		cells[0][0].getMatrix().updateMatrix();
	}

	public String getToolTipText(MouseEvent e) {
		MatrixCellLight c = cellAt(e.getX(), e.getY());
		if (c == null)
			return null;
		StringBuilder s = new StringBuilder("<html>" + c.getY() + " - " + c.getX());
		for (int i = 0; i < varNames.length && i < c.getValues().length; i++)
			s.append("<br>").append(varNames[i]).append(": ").append((float) c.getValues()[i]);
		return s.append("</html>").toString();
	}

	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		Graphics2D g2 = (Graphics2D) g;
		int m = margin();
		double w = cellW(), h = cellH();
		for (int r = 0; r < rowOrder.length; r++) {
			int y0 = m + (int) Math.round(r * h), y1 = m + (int) Math.round((r + 1) * h);
			for (int c = 0; c < colOrder.length; c++) {
				MatrixCellLight cell = cells[rowOrder[r].getId()][colOrder[c].getId()];
				int x0 = m + (int) Math.round(c * w), x1 = m + (int) Math.round((c + 1) * w);
				if (cell != null)
					cell.paint(g2, x0, y0, x1 - x0, y1 - y0, sizeVarIdx, varyingSize, logTrans);
			}
		}
		// borders between groups
		g2.setColor(Color.darkGray);
		for (int c = 1; c < colOrder.length; c++)
			if (colVariables.getGroupIndex(colOrder[c]) != colVariables.getGroupIndex(colOrder[c - 1])) {
				int x = m + (int) Math.round(c * w);
				g2.drawLine(x, m, x, getHeight());
			}
		for (int r = 1; r < rowOrder.length; r++)
			if (rowVariables.getGroupIndex(rowOrder[r]) != rowVariables.getGroupIndex(rowOrder[r - 1])) {
				int y = m + (int) Math.round(r * h);
				g2.drawLine(m, y, getWidth(), y);
			}
		if (showLabel)
			paintLabels(g2, w, h);
	}

	/** variable names along the top and left, on bands coloured by group */
	private void paintLabels(Graphics2D g2, double w, double h) {
		g2.setFont(new Font("Dialog", Font.PLAIN, 9));
		for (int c = 0; c < colOrder.length; c++) {
			int x0 = LABEL + (int) Math.round(c * w);
			int gi = colVariables.getGroupIndex(colOrder[c]);
			g2.setColor(gi < 0 ? ColorSetting.background : colVariables.getGroupColor(gi));
			g2.fillRect(x0, LABEL - 6, (int) Math.ceil(w), 6);
			g2.setColor(colOrder[c].isSelected() ? Color.red : ColorSetting.labelcolor);
			g2.drawString(colOrder[c].getName(), x0 + 1, LABEL - 8);
		}
		for (int r = 0; r < rowOrder.length; r++) {
			int y0 = LABEL + (int) Math.round(r * h);
			int gi = rowVariables.getGroupIndex(rowOrder[r]);
			g2.setColor(gi < 0 ? ColorSetting.background : rowVariables.getGroupColor(gi));
			g2.fillRect(LABEL - 6, y0, 6, (int) Math.ceil(h));
			g2.setColor(rowOrder[r].isSelected() ? Color.red : ColorSetting.labelcolor);
			g2.drawString(rowOrder[r].getName(), 1, y0 + (int) h);
		}
	}
}
