/*
 * No-op counterpart of WithFirstArticleInList: it logs and returns the very list it was given,
 * same object and order.
 */
package com.syranix.appexpress.model;

import android.util.Log;

import com.syranix.appexpress.interfaces.FirstArticleInList;
import com.syranix.quotes.shared.model.Article;

import java.util.List;

public class WithNoFirstArticleInList implements FirstArticleInList {

	public WithNoFirstArticleInList() {
		
	}
	
	@Override
	public List<Article> setFirstArticleInList(List<Article> listArticles) {
		Log.i("WithNoFirstArticleInList", "No Id.");
		return listArticles;
	}

}
