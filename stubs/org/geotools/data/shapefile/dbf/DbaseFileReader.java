// Stand-in for GeoTools' DbaseFileReader: reads the records of the .dbf table of a shapefile one by one.
package org.geotools.data.shapefile.dbf;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.geotools.data.shapefile.ShpFiles;

public class DbaseFileReader {
	private byte[] data;
	private DbaseFileHeader header;
	private Charset charset;
	/** index of the next record to read */
	private int next = 0;
	/** start of the current record in data */
	private int record = -1;

	public DbaseFileReader(ShpFiles files, boolean useMemoryMapped, Charset charset) throws IOException {
		this.charset = charset;
		data = Files.readAllBytes(Paths.get(files.get("dbf")));
		header = new DbaseFileHeader(ByteBuffer.wrap(data), charset);
	}

	public DbaseFileHeader getHeader() {
		return header;
	}

	public boolean hasNext() {
		return next < header.numRecords;
	}

	/** Moves to the next record. */
	public void read() throws IOException {
		record = header.headerLength + next * header.recordLength;
		if (record + header.recordLength > data.length)
			throw new IOException("dbf file ends before record " + (next + 1));
		next++;
	}

	/**
	 * Value of field i of the current record, of the class the header gives; null when a number,
	 * logical or date field is blank (or the date is 00000000).
	 */
	public Object readField(int i) throws IOException {
		String s = new String(data, record + header.offsets[i], header.lengths[i], charset).trim();
		Class<?> c = header.getFieldClass(i);
		if (c == String.class)
			return s;
		if (s.length() == 0 || s.charAt(0) == '*' || s.charAt(0) == '?' || s.equals("00000000"))
			return null;
		if (c == Integer.class)
			return Integer.valueOf(s);
		if (c == Long.class)
			return Long.valueOf(s);
		if (c == Double.class)
			return Double.valueOf(s);
		if (c == Boolean.class)
			return "TtYy".indexOf(s.charAt(0)) >= 0;
		try {
			return new SimpleDateFormat("yyyyMMdd").parse(s);
		} catch (ParseException e) {
			throw new IOException("bad date " + s);
		}
	}

	public void close() {
		data = null;
	}
}
