package edu.sc.geography.dimension;

import java.util.ArrayList;

/**
 * A named variable with an id (e.g. a region as a row or column of a matrix). Selecting it
 * selects the matrix cells that listen to it.
 */
public class Variable {

	private String name;
	private int id;
	private boolean selected = false;
	private ArrayList<MatrixCellLight> selectionListeners = new ArrayList<MatrixCellLight>();

	public Variable(String name, int id) {
		this.name = name;
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public boolean isSelected() {
		return selected;
	}

	/** selects or unselects the variable and, with it, every cell listening to it */
	public void setSelected(boolean b) {
		selected = b;
		for (MatrixCellLight cell : selectionListeners)
			cell.setSelected(b);
	}

	public void addVariableSelectionListener(MatrixCellLight cell) {
		if (!selectionListeners.contains(cell))
			selectionListeners.add(cell);
	}
}
