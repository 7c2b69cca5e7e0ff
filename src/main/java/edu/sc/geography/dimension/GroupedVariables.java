package edu.sc.geography.dimension;

import java.awt.Color;

/**
 * An ordered list of variables, optionally split into named groups (e.g. regions grouped by the
 * higher-level region they belong to). Group members are given by variable name.
 */
public class GroupedVariables {

	private Variable[] variables;
	private String[][] groupMembers;
	private Color[] groupColors;

	/** one group holding all variables */
	public GroupedVariables(Variable[] variables) {
		this(variables, null, null, null, null);
	}

	/**
	 * @param name name of the list, and groupNames the names of the groups (not kept: the matrix
	 *            view only marks where groups change)
	 * @param groupMembers names of the variables of each group
	 * @param groupColors colour of each group's band, or null for grey bands
	 */
	public GroupedVariables(Variable[] variables, String name, String[] groupNames, String[][] groupMembers,
			Color[] groupColors) {
		this.variables = variables;
		this.groupMembers = groupMembers;
		this.groupColors = groupColors;
	}

	public Variable[] getVariables() {
		return variables;
	}

	/** replaces the variables in place, e.g. with a new ordering of the same ones */
	public void setVariables(Variable[] variables) {
		this.variables = variables;
	}

	public int getNumberOfVariables() {
		return variables.length;
	}

	/** copies the variables, in order, into dest from position offset on; returns how many */
	public int getAllVariables(Variable[] dest, int offset) {
		System.arraycopy(variables, 0, dest, offset, variables.length);
		return variables.length;
	}

	/** index of the group holding v, or -1 when there are no groups or none holds it */
	public int getGroupIndex(Variable v) {
		if (groupMembers == null)
			return -1;
		for (int g = 0; g < groupMembers.length; g++)
			for (int k = 0; k < groupMembers[g].length; k++)
				if (groupMembers[g][k].equals(v.getName()))
					return g;
		return -1;
	}

	public Color getGroupColor(int g) {
		return groupColors == null ? Color.gray : groupColors[g];
	}
}
