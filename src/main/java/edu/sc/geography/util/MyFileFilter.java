/*
 * A file chooser filter that accepts any folder, plus any file whose name ends in one of the given
 * extensions.
 */
package edu.sc.geography.util;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter that shows folders and files with one of the given extensions (case is
 * ignored).
 */
public class MyFileFilter extends FileFilter {

	private String[] extensions;
	private String description;

	public MyFileFilter(String extension, String description) {
		this.extensions = new String[] { extension };
		this.description = description;
	}

	public MyFileFilter(String[] extensions) {
		this.extensions = extensions;
		description = "";
		for (int i = 0; i < extensions.length; i++)
			description += (i > 0 ? ", " : "") + "*." + extensions[i];
	}

	public boolean accept(File f) {
		if (f.isDirectory())
			return true;
		String name = f.getName().toLowerCase();
		for (int i = 0; i < extensions.length; i++)
			if (name.endsWith("." + extensions[i].toLowerCase()))
				return true;
		return false;
	}

	public String getDescription() {
		return description;
	}
}
