/*
 * Declares the read operations any data source must supply: each takes an Android Context plus a
 * collection, article or background-set name, and returns the matching Collection or a list of
 * model objects.
 */
package com.syranix.quotes.shared.data;

import android.content.Context;

import com.syranix.quotes.shared.model.Answer;
import com.syranix.quotes.shared.model.Article;
import com.syranix.quotes.shared.model.Background;
import com.syranix.quotes.shared.model.Collection;
import com.syranix.quotes.shared.model.Tag;

import java.util.List;

/** 
 * 
 *  Abstract class represents the data access layer contract.
 * 
 * */
public abstract class DataAccessLayer {
	/**
	 * Returns tag names as plain strings, whereas getTagsByArticle returns full Tag objects keyed
	 * by an article name.
	 */
	public abstract List<String> getCollectionTags(Context context, String collectionName);
	public abstract Collection getCollection(Context context, String collectionName);
	public abstract List<Article> getCollectionArticles(Context context, String collectionName);
	public abstract List<Tag> getTagsByArticle(Context context, String articleName);
	public abstract List<Answer> getCollectionAnswers(Context context, String collectionName);
	public abstract List<Background> getBackgroundsBySetName(Context context, String setName);
}
