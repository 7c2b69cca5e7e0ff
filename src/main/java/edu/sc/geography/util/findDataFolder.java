package edu.sc.geography.util;

/**
 * Finds the data folder: the Java system property "datafolder", else the environment variable
 * DATAFOLDER, else "data/" in the working folder. The result always ends with a separator, so
 * callers can append "migrationdata/...". One frame asks both find() and find(projectName) for
 * files of the same data set, so the project name does not change the result.
 */
public class findDataFolder {

	public static String find() {
		String folder = System.getProperty("datafolder");
		if (folder == null || folder.length() == 0)
			folder = System.getenv("DATAFOLDER");
		if (folder == null || folder.length() == 0)
			folder = "data";
		if (!folder.endsWith("/") && !folder.endsWith("\\"))
			folder = folder + "/";
		return folder;
	}

	public static String find(String projectName) {
		return find();
	}
}
