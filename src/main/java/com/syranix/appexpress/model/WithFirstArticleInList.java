/*
 * Reorders articles so the one whose id equals the stored id comes first, keeping the others in
 * order. The input list is copied, not changed, and with no match the copy keeps the original
 * order.
 */
package com.syranix.appexpress.model;

import android.util.Log;

import com.syranix.appexpress.interfaces.FirstArticleInList;
import com.syranix.quotes.shared.model.Article;

import java.util.ArrayList;
import java.util.List;

public class WithFirstArticleInList implements FirstArticleInList {
	
	private long mArticleId;

	public WithFirstArticleInList(long aArticleId) {
		mArticleId = aArticleId;
	}
	
	@Override
	public List<Article> setFirstArticleInList(List<Article> listArticles) {
		
		Log.i("WithFirstArticleInList", "mArticleId:" + mArticleId);
		int indice = 0;
		List<Article> sortArticles = new ArrayList<Article>(listArticles);
		for (Article art : listArticles) {
			
			// Ids must parse as long or NumberFormatException is thrown; a match already at index
			// 0 is left alone. For [A,B,C] with C matching, adding C first gives [C,A,B,C], and
			// removing index 2+1 gives [C,A,B].
			if ((Long.parseLong(art.getId()) == mArticleId) && (indice != 0)) {
				sortArticles.add(0, art);
				sortArticles.remove(indice+1);
				break;
			}
			indice++;
		}
		return sortArticles;
	}

}
