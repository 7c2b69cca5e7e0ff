// Stand-in for GeoTools' ShpFiles: the paths of the .shp, .shx and .dbf files of one shapefile.
package org.geotools.data.shapefile;

public class ShpFiles {
	private String base;
	private boolean upperCase;

	/**
	 * @param path the .shp file (or its sibling .shx or .dbf); the siblings share the base name
	 */
	public ShpFiles(String path) {
		String ext = path.length() > 4 ? path.substring(path.length() - 4) : "";
		if (ext.equalsIgnoreCase(".shp") || ext.equalsIgnoreCase(".shx") || ext.equalsIgnoreCase(".dbf")) {
			base = path.substring(0, path.length() - 4);
			upperCase = !ext.equals(ext.toLowerCase());
		} else {
			base = path;
		}
	}

	/** Path of the file with the extension ext ("shp", "shx" or "dbf"), in the case of the given path. */
	public String get(String ext) {
		return base + "." + (upperCase ? ext.toUpperCase() : ext);
	}
}
