package edu.sc.geography.dimension;

/**
 * A view made of MatrixCellLight cells. The matrix panel calls it back when the user selects
 * cells (updateMatrix, after the cells' selected flags are set) or points at one
 * (updateIndication with row * number of columns + column, or -1 for none).
 */
public interface Matrix {

	void updateMatrix();

	void updateIndication(int indication);
}
