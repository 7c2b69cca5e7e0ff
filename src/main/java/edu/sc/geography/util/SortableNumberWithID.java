package edu.sc.geography.util;

/**
 * A number (kept as a double) with two ids; sorts by ascending value. The same thing as
 * SortableDoubleWithID, under the name the flow-density code uses.
 */
public class SortableNumberWithID extends SortableDoubleWithID {
}
