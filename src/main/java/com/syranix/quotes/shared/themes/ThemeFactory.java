package com.syranix.quotes.shared.themes;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;

import com.syranix.quotes.shared.model.Article;
import com.syranix.quotes.shared.views.ArticleView;
import com.syranix.quotes.shared.views.ImageArticleView;
import com.syranix.quotes.shared.views.TextArticleView;
import com.syranix.quotes.shared.views.YoutubeVideoArticleView;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class ThemeFactory {
	private static ThemeProperties themeProperties;
	private static String activeTheme;

	public static String getActiveTheme() {
		return activeTheme;
	}

	/**
	 * Set the active theme and load its properties
	 * 
	 * @param activeTheme
	 */
	public static void setActiveTheme(Context context, String activeTheme) {
		ThemeFactory.activeTheme = activeTheme;
		loadPropertiesForActiveTheme(context, activeTheme);
	}

	/**
	 * Get the appropriate view for the article so that it can be inflated and
	 * displayed to the user.
	 * 
	 * @param article
	 * @return
	 */
	public static ArticleView getArticleView(Context activityContext, Article article, int adSpaceHeightInPx) {
		ArticleView articleView;

		if ("Y".equals(article.getType())) {
			articleView = new YoutubeVideoArticleView(activityContext, article, themeProperties, adSpaceHeightInPx);
		} else if ("I".equals(article.getType())) {
			articleView = new ImageArticleView(activityContext, article, themeProperties, adSpaceHeightInPx);
		} else { // this is just fallback
			articleView = new TextArticleView(activityContext, article, themeProperties, adSpaceHeightInPx);
		}

		return articleView;
	}

	/**
	 * Get the currently active theme properties
	 * 
	 * @return ThemeProperties
	 */
	public static ThemeProperties getActiveThemeProperties() {
		return ThemeFactory.themeProperties;
	}

	/**
	 * 
	 * @param themeName
	 *            name of the theme (e.g. light, dark, red etc) whose properties
	 *            should be loaded (so that it can then be applied to relevant
	 *            views)
	 */
	private static void loadPropertiesForActiveTheme(Context activityContext, String themeName) {
		if (activeTheme != null) {
			Resources resources = activityContext.getResources();
			AssetManager am = resources.getAssets();
			String fileName = "theme_" + themeName.toLowerCase(Locale.ENGLISH) + ".properties";

			try (InputStream is = am.open(fileName)) {
				themeProperties = new ThemeProperties();
				themeProperties.load(is);
				System.out.println("The theme properties are now loaded");
				System.out.println("properties: " + themeProperties);
			} catch (IOException e) {
				System.err.println("Failed to open theme property file: " + fileName + " falling back to light");
				e.printStackTrace();

				// fallback to default theme settings
				if (!fileName.equals("theme_light.properties")) {
					loadPropertiesForActiveTheme(activityContext, "LIGHT");
				}
			}
		}
	}
}
