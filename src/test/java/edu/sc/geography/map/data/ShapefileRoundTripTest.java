/*
 * Writes three polygons and three attribute rows as a shapefile with its dbf, then reads both
 * back. The holed square and the two-part area must return exactly the same area. The ellipse is
 * checked only by its bounds, since a shapefile stores points joined by straight segments. The dbf
 * rows must come back in order with no extra row.
 */
package edu.sc.geography.map.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import edu.psu.geovista.io.geog.ShapeFile;
import edu.sc.geography.map.MapUtil;

import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.geotools.data.shapefile.ShpFiles;
import org.geotools.data.shapefile.dbf.DbaseFileReader;
import org.geotools.data.shapefile.shp.ShapeType;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ShapefileRoundTripTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void writtenShapesAndRowsAreReadBack() throws Exception {
		// a square with a square hole, two squares in one record, and a polygon of curves
		GeneralPath holed = new GeneralPath(GeneralPath.WIND_EVEN_ODD);
		// Even-odd winding makes the inner square a hole in the outer one.
		holed.append(new Rectangle2D.Double(0, 0, 10, 10), false);
		holed.append(new Rectangle2D.Double(2, 2, 3, 3), false);
		Area two = new Area(new Rectangle2D.Double(20, 0, 5, 5));
		two.add(new Area(new Rectangle2D.Double(30, 0, 5, 5)));
		Shape[] shapes = { holed, two, new Ellipse2D.Double(40, 0, 6, 6) };
		Object[][] rows = { { 1, 2.5, "a" }, { 22, -0.125, "bc" }, { 333, null, "" } };
		String base = tmp.getRoot().getAbsolutePath() + "/units";

		ShapefileDataReader.writeShapes(shapes, base, ShapeType.POLYGON);
		ShapefileDataReader.writeDbfData(new String[] { "id", "value", "name" }, rows, base);

		// In the shapefile header, shape type 5 is the polygon type.
		assertEquals(5, new ShapeFile(base + ".shp").getFileHeader().getShapeType());
		Shape[] read = MapUtil.createPolygons(base + ".shp");
		assertEquals(3, read.length);
		for (int i = 0; i < 2; i++)
			assertTrue("shape " + i, new Area(shapes[i]).equals(new Area(read[i])));
		assertEquals(new Area(shapes[2]).getBounds2D(), new Area(read[2]).getBounds2D());

		DbaseFileReader dbf = new DbaseFileReader(new ShpFiles(base + ".shp"), false, StandardCharsets.UTF_8);
		for (Object[] row : rows) {
			assertTrue(dbf.hasNext());
			dbf.read();
			Object[] got = { dbf.readField(0), dbf.readField(1), dbf.readField(2) };
			// List equality compares elements with equals, so each field must come back in the
			// same Java type as written, such as Integer for the id. The null value must also come
			// back as null.
			assertEquals(Arrays.asList(row), Arrays.asList(got));
		}
		assertEquals(false, dbf.hasNext());
		dbf.close();
	}
}
