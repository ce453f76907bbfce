/*
 * Stand-in for the maker's PaCMan server library: fields (a Hashtable of name to value) as a
 * jdom Element and back. Each value is an element with a "class" attribute: string (the
 * default), table (a Map of fields), list, array (with the component class in "type"), file
 * (a FileInfo: its domain URI, item type in "itemtype") or object (any other Serializable,
 * serialized and Base64 encoded).
 */
package com.ralnoro.ibiomatics.pacman.server;

import com.ralnoro.ibiomatics.selector.fileinfo.FileInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.jdom.Element;

public class PaCManUtils
{
	public static Element setFieldsToElement(Hashtable fields) throws Exception
	{
		return toElement("fields", fields);
	}

	public static Hashtable getFieldsFromElement(Element element) throws Exception
	{
		Hashtable fields = new Hashtable();
		List children = element.getChildren();
		for (int i = 0; i < children.size(); i++)
		{
			Element child = (Element) children.get(i);
			Object value = fromElement(child);
			if (value != null)
				fields.put(child.getAttributeValue("name"), value);
		}
		return fields;
	}

	private static Element toElement(String tag, Object value) throws Exception
	{
		Element e = new Element(tag);
		if (value == null)
			e.setAttribute("class", "null");
		else if (value instanceof String)
			e.setText((String) value);
		else if (value instanceof FileInfo)
		{
			e.setAttribute("class", "file").setText(((FileInfo) value).getDomainURI());
			if (((FileInfo) value).getItemType() != null)
				e.setAttribute("itemtype", ((FileInfo) value).getItemType());
		}
		else if (value instanceof Map)
		{
			e.setAttribute("class", "table");
			for (Iterator i = new TreeMap((Map) value).entrySet().iterator(); i.hasNext();) // by name: the same fields give the same file
			{
				Map.Entry entry = (Map.Entry) i.next();
				e.addContent(toElement("field", entry.getValue()).setAttribute("name", (String) entry.getKey()));
			}
		}
		else if (value instanceof List || value instanceof Object[])
		{
			List items = value instanceof List ? (List) value : Arrays.asList((Object[]) value);
			e.setAttribute("class", value instanceof List ? "list" : "array");
			if (value instanceof Object[])
				e.setAttribute("type", value.getClass().getComponentType().getName());
			for (int i = 0; i < items.size(); i++)
				e.addContent(toElement("item", items.get(i)));
		}
		else
			e.setAttribute("class", "object").setText(Base64.getEncoder().encodeToString(serialize(value)));
		return e;
	}

	private static Object fromElement(Element e) throws Exception
	{
		String type = e.getAttributeValue("class", "string");
		List children = e.getChildren();
		if (type.equals("table"))
			return getFieldsFromElement(e);
		if (type.equals("list") || type.equals("array"))
		{
			List items = new ArrayList();
			for (int i = 0; i < children.size(); i++)
				items.add(fromElement((Element) children.get(i)));
			if (type.equals("list"))
				return items;
			Class component = Class.forName(e.getAttributeValue("type"));
			return items.toArray((Object[]) Array.newInstance(component, items.size()));
		}
		if (type.equals("file"))
			return new FileInfo(e.getText(), e.getAttributeValue("itemtype"));
		if (type.equals("object"))
			return new ObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(e.getTextTrim()))).readObject();
		return type.equals("null") ? null : e.getText();
	}

	private static byte[] serialize(Object value) throws Exception
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes))
		{
			out.writeObject(value);
		}
		return bytes.toByteArray();
	}

	/** A deep copy of a Serializable value, as a remote call would hand it over. */
	static Object copy(Object value)
	{
		try
		{
			return value == null ? null : new ObjectInputStream(new ByteArrayInputStream(serialize(value))).readObject();
		}
		catch (Exception ex)
		{
			throw new IllegalStateException("cannot copy " + value, ex);
		}
	}
}
