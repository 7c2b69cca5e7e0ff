package edu.ui.geography.web.data;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/*
 * Reads the features of a GeoJSON FeatureCollection file (the nodes of a flow network): the id of
 * each feature and its properties as text. Row i of getAttributes() is feature i; column 0 holds
 * the id (the value of the id field), the other columns the remaining properties in the order they
 * first appear. Numbers keep the text they have in the file (an id 1001 reads "1001").
 */
public class ReadGeoJSONToShapeObjects
{
	private String[] ids;
	private String[][] attributes;

	/**
	 * @param fileName GeoJSON file
	 * @param idField property holding the feature id; when a feature lacks it, its "id" member is used
	 * @param print whether to report what was read
	 */
	public ReadGeoJSONToShapeObjects(String fileName, String idField, boolean print)
	{
		String text;
		try
		{
			text = new String(Files.readAllBytes(Paths.get(fileName)), StandardCharsets.UTF_8);
		}
		catch (IOException e)
		{
			throw new RuntimeException("cannot read " + fileName, e);
		}
		Map<String, Object> collection = (Map<String, Object>) new Parser(text).value();
		List<Object> features = (List<Object>) collection.get("features");

		// columns: the id, then every other property name in order of first appearance
		List<String> names = new ArrayList<String>();
		names.add(idField);
		for (Object f : features)
		{
			Map<String, Object> props = (Map<String, Object>) ((Map<String, Object>) f).get("properties");
			if (props == null)
				continue;
			for (String name : props.keySet())
				if (!names.contains(name))
					names.add(name);
		}

		ids = new String[features.size()];
		attributes = new String[features.size()][names.size()];
		for (int i = 0; i < features.size(); i++)
		{
			Map<String, Object> feature = (Map<String, Object>) features.get(i);
			Map<String, Object> props = (Map<String, Object>) feature.get("properties");
			Object id = props != null && props.get(idField) != null ? props.get(idField) : feature.get("id");
			ids[i] = id == null ? null : id.toString();
			attributes[i][0] = ids[i];
			for (int k = 1; k < names.size(); k++)
			{
				Object v = props == null ? null : props.get(names.get(k));
				attributes[i][k] = v == null ? null : v.toString();
			}
		}
		if (print)
			System.out.println(ids.length + " features with " + (names.size() - 1) + " properties were read from "
					+ fileName);
	}

	public String[] getIds()
	{
		return ids;
	}

	public String[][] getAttributes()
	{
		return attributes;
	}

	/**
	 * JSON reader: objects become LinkedHashMaps, arrays ArrayLists, strings Strings, numbers and
	 * true/false their literal text, null null.
	 */
	private static class Parser
	{
		private final String s;
		private int pos = 0;

		Parser(String s)
		{
			this.s = s;
		}

		Object value()
		{
			skipSpace();
			char c = s.charAt(pos);
			if (c == '{')
			{
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				pos++;
				skipSpace();
				if (s.charAt(pos) == '}')
				{
					pos++;
					return m;
				}
				while (true)
				{
					skipSpace();
					String key = string();
					skipSpace();
					expect(':');
					m.put(key, value());
					skipSpace();
					if (s.charAt(pos++) == '}')
						return m;
				}
			}
			if (c == '[')
			{
				List<Object> l = new ArrayList<Object>();
				pos++;
				skipSpace();
				if (s.charAt(pos) == ']')
				{
					pos++;
					return l;
				}
				while (true)
				{
					l.add(value());
					skipSpace();
					if (s.charAt(pos++) == ']')
						return l;
				}
			}
			if (c == '"')
				return string();
			// number, true, false or null
			int begin = pos;
			while (pos < s.length() && ",}] \t\r\n".indexOf(s.charAt(pos)) < 0)
				pos++;
			String literal = s.substring(begin, pos);
			return literal.equals("null") ? null : literal;
		}

		private String string()
		{
			expect('"');
			StringBuilder b = new StringBuilder();
			while (true)
			{
				char c = s.charAt(pos++);
				if (c == '"')
					return b.toString();
				if (c != '\\')
				{
					b.append(c);
					continue;
				}
				char e = s.charAt(pos++);
				switch (e)
				{
					case 'n': b.append('\n'); break;
					case 't': b.append('\t'); break;
					case 'r': b.append('\r'); break;
					case 'b': b.append('\b'); break;
					case 'f': b.append('\f'); break;
					case 'u':
						b.append((char) Integer.parseInt(s.substring(pos, pos + 4), 16));
						pos += 4;
						break;
					default: b.append(e); // \" \\ \/
				}
			}
		}

		private void expect(char c)
		{
			if (s.charAt(pos) != c)
				throw new IllegalArgumentException("JSON: '" + c + "' expected at " + pos);
			pos++;
		}

		private void skipSpace()
		{
			while (pos < s.length() && Character.isWhitespace(s.charAt(pos)))
				pos++;
		}
	}
}
