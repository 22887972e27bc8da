package com.installshield.util;

import java.awt.Color;

public class PropertyUtils
{
/**
 * Reads "r,g,b" or "#rrggbb". An empty or bad value gives the default.
 */
public static Color createColor(String value, Color dflt)
{
	try
	{
		if(value.startsWith("#"))
			return Color.decode(value);

		String[] rgb = value.split(",");
		return new Color(Integer.parseInt(rgb[0].trim()), Integer.parseInt(rgb[1].trim()), Integer.parseInt(rgb[2].trim()));
	}
	catch(RuntimeException e)
	{
		return dflt;
	}
}
}
