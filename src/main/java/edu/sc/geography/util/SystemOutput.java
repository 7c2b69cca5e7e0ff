package edu.sc.geography.util;

import javax.swing.JTextArea;

/**
 * Program messages: each goes to the console and is also appended to messageBoard, a text area
 * that frames show in a scroll pane.
 */
public class SystemOutput {

	public static JTextArea messageBoard = new JTextArea();

	static {
		messageBoard.setEditable(false);
	}

	public static void println(String s) {
		System.out.println(s);
		messageBoard.append(s + "\n");
	}

	public static void print(String s) {
		System.out.print(s);
		messageBoard.append(s);
	}

	public static void error(String s) {
		System.err.println(s);
		messageBoard.append("ERROR: " + s + "\n");
	}

	public static void err(String s) {
		error(s);
	}
}
