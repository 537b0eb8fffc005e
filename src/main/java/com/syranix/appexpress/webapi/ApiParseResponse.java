/*
 * Converts deserialized web API response objects into the shared model types by copying fields one
 * by one. Each static method takes one response type, builds fresh model objects and returns them,
 * and nothing is kept between calls. The list-returning methods walk the response arrays in order
 * and return an empty list for an empty array. parseUpdateResponse and parsePostDataResponse
 * instead return null when the response holds no usable payload. The update parser also links
 * every article back to its parent collection and gathers the distinct tags into one sorted list.
 */
package com.syranix.appexpress.webapi;

import com.syranix.appexpress.model.AppDetails;
import com.syranix.appexpress.model.AppUpdateResponse;
import com.syranix.appexpress.model.QuoteDetails;
import com.syranix.appexpress.model.webapi.DiscoveryByCollectionsResponse;
import com.syranix.appexpress.model.webapi.DiscoveryCategoryContentsResponse;
import com.syranix.appexpress.model.webapi.DiscoveryCategoryDetails;
import com.syranix.appexpress.model.webapi.DiscoveryDetails;
import com.syranix.appexpress.model.webapi.DiscoveryResponse;
import com.syranix.appexpress.model.webapi.PostDataResponse;
import com.syranix.appexpress.model.webapi.SearchDetails;
import com.syranix.appexpress.model.webapi.SearchResponse;
import com.syranix.appexpress.utils.Utils;
import com.syranix.quotes.shared.model.Article;
import com.syranix.quotes.shared.model.Collection;
import com.syranix.quotes.shared.model.Comment;
import com.syranix.quotes.shared.model.DiscoveryCategory;
import com.syranix.quotes.shared.model.Tag;
import com.syranix.quotes.shared.model.User;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

public class ApiParseResponse {
	
	/**
	 * Reads the API response for the DISCOVERY METHOD
	 */
	@Deprecated
	public static List<Article> parseDiscoveryResponse(DiscoveryResponse response) {
		// Each DiscoveryDetails item becomes one article with its own minimal collection built
		// from the item's application fields. Two items from the same application therefore yield
		// separate Collection objects with equal ids.
		List<Article> articles = new ArrayList<Article>();
		for (int i = 0; i < response.data.length; i++) {
			DiscoveryDetails item = response.data[i];
			Collection col = new Collection(); 
			Article article = new Article();
			User contributor = new User();
			col.setId(item.getApplicationId()); 
			col.setIcon(item.getLogo()); 
			col.setTitle(item.getApplicationTitle());
			// Every collection built here gets the LIGHT theme, whatever the item holds.
			col.setTheme("LIGHT");
			article.setCollection(col);
			article.setId(item.getId());
			// Source maps to the article title and author maps to the category, the same title
			// mapping the update and post parsers use.
			article.setTitle(item.getSource());
			article.setText(item.getText());
			article.setCategory(item.getAuthor());
			article.setType(item.getType());
			article.setMediaUrl(item.getImageUrl());
			article.setThumbUrl(item.getThumbUrl());
			
			// A contributor User is attached to every article here even when its id is null or
			// empty; parseUpdateResponse attaches one only for a non-empty id.
			contributor.setId(item.getContributor());
			contributor.setNick(item.getContributorNick());
			article.setContributor(contributor);
			
			articles.add(article);
		}
		
		return articles;
	}

	public static List<Collection> parseDiscoveryResponseCollections(DiscoveryByCollectionsResponse response) {
		List<Collection> collections = new ArrayList<Collection>();
		// Only highlightedCollections is read here; the categories of the same response are
		// handled by parseDiscoveryResponseCategories.
		for (int i = 0; i < response.highlightedCollections.length; i++) {
			SearchDetails item = response.highlightedCollections[i];
			Collection c = new Collection();
			// Copies id, title, locale, both icons, description and the two counts; theme, owner
			// and articles are not set by this method.
			c.setId(item.getApplicationId());
			c.setTitle(item.getApplicationTitle());
			c.setLocale(item.getLocale());
			c.setIcon(item.getIcon());
			c.setIcon512(item.getIcon512());
			c.setDescription(item.getDescription());
			c.setCollaboratorsCount(item.getCollaboratorsCount());
			c.setSubscriptorsCount(item.getSubscriptorsCount());
			collections.add(c);
		}
		
		return collections;
	}
	
	public static List<DiscoveryCategory> parseDiscoveryResponseCategories(DiscoveryByCollectionsResponse response) {
		List<DiscoveryCategory> categories = new ArrayList<DiscoveryCategory>();
		for (int i = 0; i < response.categories.length; i++) {
			DiscoveryCategoryDetails item = response.categories[i];

			DiscoveryCategory discoveryCat = new DiscoveryCategory();
			discoveryCat.setIcon(item.getIcon());
			discoveryCat.setLabel(item.getLabel());
			discoveryCat.setKeyword(item.getKeyword());
			// The category locale comes from the item's language field.
			discoveryCat.setLocale(item.getLanguage());
			discoveryCat.setColor(item.getColor());
			
			// The category always receives a list from this method, empty when the item has no
			// sample collections.
			List<Collection> collections = new ArrayList<Collection>();
			if (item.getSampleCollections()!=null) {
				SearchDetails colls[] = item.getSampleCollections();
				for (int h=0; h < colls.length; h++) {
					SearchDetails itemC = colls[h];
					Collection c = new Collection();
					c.setId(itemC.getApplicationId());
					c.setTitle(itemC.getApplicationTitle());
					c.setLocale(itemC.getLocale());
					c.setIcon512(itemC.getIcon512());
					c.setIcon(itemC.getIcon());
					c.setDescription(itemC.getDescription());
					c.setCollaboratorsCount(itemC.getCollaboratorsCount());
					c.setSubscriptorsCount(itemC.getSubscriptorsCount());
					collections.add(c);
				}
			}
			discoveryCat.setSampleCollections(collections);
			categories.add(discoveryCat);
		}
		
		return categories;
	}
	
	public static List<Collection> parseDiscoveryCategoryContentsResponse(DiscoveryCategoryContentsResponse response) {
		List<Collection> collections = new ArrayList<Collection>();
		// Same per-item mapping as parseSearchResponse, applied to response.collections.
		for (int i = 0; i < response.collections.length; i++) {
			SearchDetails item = response.collections[i];

			Collection c = new Collection();
			c.setId(item.getApplicationId());
			c.setTitle(item.getApplicationTitle());
			c.setLocale(item.getLocale());
			c.setIcon512(item.getIcon512());
			c.setIcon(item.getIcon());
			c.setDescription(item.getDescription());
			c.setCollaboratorsCount(item.getCollaboratorsCount());
			c.setSubscriptorsCount(item.getSubscriptorsCount());
			collections.add(c);
		}
		
		return collections;
	}
	
	/**
	 * Reads the API response for the SEARCH METHOD
	 */
	public static List<Collection> parseSearchResponse(SearchResponse response) {
		List<Collection> collections = new ArrayList<Collection>();
		// A response with zero applications gives an empty list rather than null.
		for (int i = 0; i < response.applications.length; i++) {
			SearchDetails item = response.applications[i];
			Collection c = new Collection();
			c.setId(item.getApplicationId());
			c.setTitle(item.getApplicationTitle());
			c.setLocale(item.getLocale());
			c.setIcon512(item.getIcon512());
			c.setIcon(item.getIcon());
			c.setDescription(item.getDescription());
			c.setCollaboratorsCount(item.getCollaboratorsCount());
			c.setSubscriptorsCount(item.getSubscriptorsCount());
			collections.add(c);
		}
		
		return collections;
	}
	
	/**
	 * Reads the API response for the UPDATE METHOD
	 */
	public static Collection parseUpdateResponse(AppUpdateResponse response) {

		Collection c = null;
		// Exactly one application is required. A null array, an empty array or more than one entry
		// all make the method return null.
		if (response.applications!=null && response.applications.length==1) {
			
			AppDetails appData = response.applications[0];
			c = new Collection();

			c.setId(appData.applicationId);
			// The bundle id is fixed to this app's package instead of being read from the
			// response.
			c.setBundleId("com.syranix.appexpress");
			c.setHashTag(appData.hashtag);
			c.setIcon(appData.icon72);
			c.setItem(appData.item);
			c.setLocale(appData.locale);
			c.setTheme(appData.theme);
			c.setTitle(appData.applicationTitle);
			c.setBackgroundSet(appData.backgroundSet);
			c.setArticle(appData.article);
			c.setFriendlyUrlName(appData.friendlyUrlName);
			
			c.setUpdateTime(String.valueOf(appData.updateTime));
			// Integer-divides the timestamp's getTime() value by 1000, so 1700000000123 becomes
			// 1700000000, then narrows it to int for the sync-updated field. The try counter
			// starts at zero for freshly parsed data.
			long currentUnix = Utils.getCurrentTimeStamp().getTime()/1000;
			c.setSyncUpdated((int)currentUnix);
			c.setSyncTries(0);
			
			c.setIcon512(appData.icon512);
			c.setIsApproved(appData.isApproved);
			c.setDescription(appData.description);
			c.setSuggestionGuide(appData.suggestionGuide);
			
			c.setCollaboratorsCount(appData.collaboratorsCount);
			c.setSubscriptorsCount(appData.subscriptorsCount);			
			
			// An owner is attached only for a non-null, non-empty owner id, together with its nick
			// and avatar.
			if (appData.owner!=null && !appData.owner.equals("")) {
				User owner = new User();
				owner.setId(appData.owner);
				owner.setNick(appData.ownerNick);
				owner.setAvatar(appData.ownerAvatar);
				c.setOwner(owner);
			}		
			
			// ----------- LOAD ARTICLES ----------------------
			// process articles
			List<Article> articles = new ArrayList<Article>();
			Article article;
			QuoteDetails quoteData;
			// The map key, not a QuoteDetails field, becomes the article id and each tag's quote
			// id. Articles are added in the order the map's key set iterates.
			Map<String, QuoteDetails> quotes = response.quotes;
			// A TreeSet drops duplicate tag strings across all quotes and keeps them in natural
			// string order. For example, tags "b", "a", "b" end up as ["a", "b"].
			TreeSet<String> tagsSet = new TreeSet<String>(); 
			Iterator<String> keys = quotes.keySet().iterator();
			while (keys.hasNext()) {
				String key = keys.next();
				quoteData = quotes.get(key);

				article = new Article();
				// Every article points to the same Collection instance that is returned, which
				// later receives this article list itself.
				article.setCollection(c);
				article.setId(key);
				article.setCategory(quoteData.author);
				article.setMediaUrl(quoteData.imageUrl);
				article.setThumbUrl(quoteData.thumbUrl);
				article.setImageWidth(quoteData.width);
				article.setImageHeight(quoteData.height);
				// The boolean animated flag is stored as 1 for true and 0 for false.
				article.setImageAnimated(quoteData.isAnimated?1:0);
				article.setCanonicalPostUrl(quoteData.canonicalPostUrl);
				article.setText(quoteData.text);
				article.setTitle(quoteData.source);
				article.setType(quoteData.type);
				article.setUpdateTime(String.valueOf(quoteData.updateTime));
				
				// Contributor data
				if (quoteData.contributor!=null && !quoteData.contributor.equals("")) {
					User contributor = new User();
					contributor.setId(quoteData.contributor);
					contributor.setNick(quoteData.contributorNick);
					contributor.setAvatar(quoteData.contributorAvatar);
					contributor.setState(quoteData.contributorState);
					contributor.setSource(quoteData.contributorSource);
					article.setContributor(contributor);
				}
				
				// update tags...
				for (int i=0; i<quoteData.tags.length; i++) {
					// Null and empty tag strings are skipped. Each remaining tag is added to the
					// article as a Tag carrying the application and quote ids, and also to the
					// collection-wide set.
					if (quoteData.tags[i]!=null && !quoteData.tags[i].equals("")) {
						Tag thisTag = new Tag();
						thisTag.setAppId(appData.applicationId);
						thisTag.setQuoteId(key);
						thisTag.setTag(quoteData.tags[i]);
						article.addTag(thisTag);
						tagsSet.add(quoteData.tags[i]);
					}
				}	
				articles.add(article);
			}		
			
			c.setArticles(articles);
			
			// Tags are set only when at least one was found, so this method never gives a
			// collection an empty tag list.
			if (tagsSet.size()>0) {
				// make the tag list
				c.setTags(new ArrayList<String>(tagsSet));
			}
		}
		
		return c;
	}

	public static Article parsePostDataResponse(PostDataResponse response) {
		Article article = null;
		// Returns null when there is no response or no post; the comments are read only after this
		// check passes.
		if (response!=null && response.post!=null) {
			article = new Article();
			article.setText(response.post.getText());
			article.setMediaUrl(response.post.getImageUrl());
			article.setId(response.post.getId());
			// The collection id is set on the article directly and also on a minimal Collection
			// that holds only the id and title.
			article.setCollectionId(response.post.getApplicationId());
			
			Collection coll = new Collection();
			coll.setId(response.post.getApplicationId());
			coll.setTitle(response.post.getApplicationTitle());
			
			article.setCollection(coll);
			article.setUpdateTime(response.post.getUpdateTime());
			article.setType(response.post.getType());
			article.setCategory(response.post.getCategory());
			article.setCanonicalPostUrl(response.post.getCanonicalPostUrl());
			article.setThumbUrl(response.post.getThumbUrl());
			// Width and height arrive as strings and are parsed only when present.
			// Integer.parseInt throws NumberFormatException for a non-numeric value, which
			// propagates to the caller.
			if (response.post.getWidth()!=null)
				article.setImageWidth(Integer.parseInt(response.post.getWidth()));
			if (response.post.getHeight()!=null)
				article.setImageHeight(Integer.parseInt(response.post.getHeight()));
			article.setImageAnimated(response.post.getIsAnimated()?1:0);
			article.setTitle(response.post.getSource());
			article.setCommentsCount(response.post.getCommentsCount());
			article.setFavsCount(response.post.getFavsCount());
			// Any nonzero user-fav value counts as favourited, so 1 or 2 gives true and 0 gives
			// false.
			article.setFavOn(response.post.getUserFav()!=0);
			
			if (response.post.getContributor()!=null && !response.post.getContributor().equals("")) {
				User contributor = new User();
				contributor.setId(response.post.getContributor());
				contributor.setNick(response.post.getContributorNick());
				contributor.setAvatar(response.post.getContributorAvatar());
				article.setContributor(contributor);
			}
			
			// Comments are copied in array order, and null entries are skipped.
			for (int i=0; i< response.comments.comments.length; i++) {
				if (response.comments.comments[i]!=null && !response.comments.comments[i].equals("")) {
					Comment comment = new Comment();
					comment.setId(response.comments.comments[i].getId());
					comment.setApplicationId(response.comments.comments[i].getApplicationId());
					comment.setQuoteId(response.comments.comments[i].getQuoteId());
					comment.setUser(response.comments.comments[i].getUser());
					comment.setText(response.comments.comments[i].getText());
					comment.setCreationTime(response.comments.comments[i].getCreationTime());
					comment.setNick(response.comments.comments[i].getNick());
					comment.setAvatar(response.comments.comments[i].getAvatar());					
					article.addComment(comment);
				}
			}
		}
		
		return article;
	}
}
