package com.syranix.quotes.shared.themes;

import android.graphics.Color;
import android.view.Gravity;

import java.util.Properties;

public class ThemeProperties extends Properties {
	/**
	 * serial version
	 */
	private static final long serialVersionUID = 999L;

	/**
	 * Get the string/text of a property
	 * 
	 * @param articleType
	 * @param componentName
	 * @param orientation
	 * @param propertyName
	 * @return String
	 */
	public String getString(String articleType, String componentName, String orientation, String propertyName) {
		String fullPropertyKey = getPropertyName(articleType, componentName, orientation, propertyName);
		return getString(fullPropertyKey);
	}

	/**
	 * Get the string/text of a property
	 * 
	 * @param fullPropertyKey
	 * @return String
	 */
	public String getString(String fullPropertyKey) {
		return getProperty(fullPropertyKey);
	}

	/**
	 * Get a percentage from a property
	 * 
	 * @param articleType
	 * @param componentName
	 * @param orientation
	 * @param propertyName
	 * @return
	 */
	public Float getPercent(String articleType, String componentName, String orientation, String propertyName) {
		String fullPropertyKey = getPropertyName(articleType, componentName, orientation, propertyName);
		return getPercent(fullPropertyKey);
	}

	/**
	 * Get a percentage from a property whose name doesn't include the
	 * orientation part
	 * 
	 * @param articleType
	 * @param componentName
	 * @param propertyName
	 * @return
	 */
	public Float getPercent(String articleType, String componentName, String propertyName) {
		String fullPropertyKey = getPropertyName(articleType, componentName, propertyName);
		return getPercent(fullPropertyKey);
	}

	/**
	 * Get a percentage from a property
	 * 
	 * @param fullPropertyKey
	 * @return
	 */
	public Float getPercent(String fullPropertyKey) {
		Float percent = null;
		String value = getProperty(fullPropertyKey);
		if (value != null) {
			percent = Float.valueOf(value.replace("%", "")) / 100;
		}

		return percent;
	}

	/**
	 * Get an integer from a property
	 * 
	 * @param articleType
	 * @param componentName
	 * @param orientation
	 * @param propertyName
	 * @return
	 */
	public Integer getInt(String articleType, String componentName, String orientation, String propertyName) {
		String fullPropertyKey = getPropertyName(articleType, componentName, orientation, propertyName);
		return getInt(fullPropertyKey);
	}

	/**
	 * Get an integer from a property whose name doesn't include the orientation
	 * part
	 * 
	 * @param articleType
	 * @param componentName
	 * @param propertyName
	 * @return
	 */
	public Integer getInt(String articleType, String componentName, String propertyName) {
		String fullPropertyKey = getPropertyName(articleType, componentName, propertyName);
		return getInt(fullPropertyKey);
	}

	/**
	 * Get an integer from a property
	 * 
	 * @param fullPropertyKey
	 * @return
	 */
	public Integer getInt(String fullPropertyKey) {
		Integer integer = null;
		String value = getProperty(fullPropertyKey);
		if (value != null) {
			integer = Integer.valueOf(value);
		}

		return integer;
	}

	/**
	 * Get a color from a property
	 * 
	 * @param articleType
	 * @param componentName
	 * @param orientation
	 * @param propertyName
	 * @return
	 */
	public int getColor(String articleType, String componentName, String orientation, String propertyName) {
		String fullPropertyKey = getPropertyName(articleType, componentName, orientation, propertyName);
		return getColor(fullPropertyKey);
	}

	/**
	 * Get a color from a property
	 * 
	 * @param fullPropertyKey
	 * @return
	 */
	public int getColor(String fullPropertyKey) {
		int color = 0;
		String value = getProperty(fullPropertyKey);
		if (value != null) {
			color = Color.parseColor(value);
		}

		return color;
	}

	/**
	 * Get a gravity from a property
	 * 
	 * @param articleType
	 * @param componentName
	 * @param orientation
	 * @param propertyName
	 * @return
	 */
	public int getGravity(String articleType, String componentName, String orientation, String propertyName) {
		String fullPropertyKey = getPropertyName(articleType, componentName, orientation, propertyName);
		return getGravity(fullPropertyKey);
	}

	/**
	 * Get a gravity from a property whose name does not include an orientation part
	 * 
	 * @param articleType
	 * @param componentName
	 * @param propertyName
	 * @return
	 */
	public int getGravity(String articleType, String componentName, String propertyName) {
		String fullPropertyKey = getPropertyName(articleType, componentName, propertyName);
		return getGravity(fullPropertyKey);
	}

	/**
	 * Get a gravity from a property
	 * 
	 * @param fullPropertyKey
	 * @return
	 */
	public int getGravity(String fullPropertyKey) {
		String value = getProperty(fullPropertyKey);
		int gravity;

		if ("center".equalsIgnoreCase(value)) {
			gravity = Gravity.CENTER;
		} else if ("right".equalsIgnoreCase(value)) {
			gravity = Gravity.RIGHT;
		} else {
			// left and all defaults included
			gravity = Gravity.LEFT;
		}

		return gravity;
	}

	/**
	 * Get the full name of the property including the type combined with the
	 * component name, the orientation and the property type. e.g.
	 * TextArticleView__quote_portrait_color
	 * 
	 * @param articleType
	 * @param componentName
	 * @param orientation
	 * @param propertyName
	 * @return String
	 */
	private String getPropertyName(String articleType, String componentName, String orientation, String propertyName) {
		return ((articleType == null) ? "" : articleType + "__") + componentName + "_" + orientation + "_" + propertyName;
	}

	/**
	 * Get the full name of the property including the type combined with the
	 * component name and the property type, without an orientation part
	 * 
	 * @param articleType
	 * @param componentName
	 * @param propertyName
	 * @return String
	 */
	private String getPropertyName(String articleType, String componentName, String propertyName) {
		return ((articleType == null) ? "" : articleType + "__") + componentName + "_" + propertyName;
	}
}
