// Stand-in for GeoTools' DbaseFileHeader: record count and field layout of a dBASE III (.dbf) table.
package org.geotools.data.shapefile.dbf;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.Date;

public class DbaseFileHeader {
	int numRecords;
	int headerLength;
	int recordLength;
	String[] names;
	char[] types;
	int[] lengths;
	int[] decimals;
	/** offset of each field within a record (after the deletion flag) */
	int[] offsets;

	DbaseFileHeader(ByteBuffer b, Charset charset) {
		b.order(ByteOrder.LITTLE_ENDIAN);
		numRecords = b.getInt(4);
		headerLength = b.getShort(8) & 0xFFFF;
		recordLength = b.getShort(10) & 0xFFFF;
		int n = 0;
		while (32 + 32 * n < headerLength && b.get(32 + 32 * n) != 0x0D)
			n++;
		names = new String[n];
		types = new char[n];
		lengths = new int[n];
		decimals = new int[n];
		offsets = new int[n];
		int offset = 1;
		for (int i = 0; i < n; i++) {
			int p = 32 + 32 * i;
			int len = 0;
			while (len < 11 && b.get(p + len) != 0)
				len++;
			byte[] name = new byte[len];
			for (int k = 0; k < len; k++)
				name[k] = b.get(p + k);
			names[i] = new String(name, charset).trim();
			types[i] = (char) b.get(p + 11);
			lengths[i] = b.get(p + 16) & 0xFF;
			decimals[i] = b.get(p + 17) & 0xFF;
			offsets[i] = offset;
			offset += lengths[i];
		}
	}

	public int getNumFields() {
		return names.length;
	}

	public int getNumRecords() {
		return numRecords;
	}

	public String getFieldName(int i) {
		return names[i];
	}

	/**
	 * C: String; N without decimals: Integer (up to 9 digits) or Long (up to 18), else Double;
	 * N with decimals and F: Double; L: Boolean; D: Date; any other type: String.
	 */
	public Class<?> getFieldClass(int i) {
		switch (Character.toUpperCase(types[i])) {
		case 'N':
			if (decimals[i] == 0 && lengths[i] < 10)
				return Integer.class;
			if (decimals[i] == 0 && lengths[i] < 19)
				return Long.class;
			return Double.class;
		case 'F':
			return Double.class;
		case 'L':
			return Boolean.class;
		case 'D':
			return Date.class;
		default:
			return String.class;
		}
	}
}
