package com.syranix.quotes.shared.model;

import com.syranix.quotes.shared.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.TreeSet;

/**
 * A collection of articles (posts): its identity and texts, counters, sync
 * state, owner, tags and articles. Articles are kept newest first and know
 * their collection.
 */
public class Collection {

	private String id;
	private String title;
	private String locale;
	private String icon;
	private String icon512;
	private String description;
	private String suggestionGuide;
	private String hashTag;
	private String friendlyUrlName;
	private String theme;
	// package that holds the collection's drawables
	private String bundleId;
	private String backgroundSet;
	private String item;
	private String article;
	private String updateTime;
	private String checkoutText;
	// "1" when approved
	private String isApproved;
	// subscribed, stored on the device
	private boolean isLocal;

	private User owner;
	private int collaboratorsCount;
	private int subscriptorsCount;

	private SyncStates syncState;
	private int syncUpdated;
	private int syncTries;
	private int syncNewItems;

	private List<Background> backgrounds;
	private List<String> tags;
	private List<Article> articles = new ArrayList<>();

	// update time of the newest article when the collection was made active
	private long activeTimeVersion;

	public Collection() {
	}

	/**
	 * Copies the collection's own data. The articles are not copied: a copied
	 * article gets a copy of its collection (Article(Article)).
	 */
	public Collection(Collection another) {
		this.id = another.getId();
		this.title = another.getTitle();
		this.locale = another.getLocale();
		this.icon = another.getIcon();
		this.icon512 = another.getIcon512();
		this.description = another.getDescription();
		this.suggestionGuide = another.getSuggestionGuide();
		this.hashTag = another.getHashTag();
		this.friendlyUrlName = another.getFriendlyUrlName();
		this.theme = another.getTheme();
		this.bundleId = another.getBundleId();
		this.backgroundSet = another.getBackgroundSet();
		this.item = another.item;
		this.article = another.article;
		this.updateTime = another.updateTime;
		this.checkoutText = another.getCheckoutText();
		this.isApproved = another.getIsApproved();
		this.isLocal = another.isLocal();
		if (another.getOwner() != null) {
			this.owner = new User(another.getOwner());
		}
		this.collaboratorsCount = another.getCollaboratorsCount();
		this.subscriptorsCount = another.getSubscriptorsCount();
		this.syncState = another.getSyncState();
		this.syncUpdated = another.getSyncUpdated();
		this.syncTries = another.syncTries;
		this.syncNewItems = another.getSyncNewItems();
		if (another.backgrounds != null) {
			this.backgrounds = new ArrayList<>(another.backgrounds);
		}
		if (another.getTags() != null) {
			this.tags = new ArrayList<>(another.getTags());
		}
		this.activeTimeVersion = another.activeTimeVersion;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLocale() {
		return locale;
	}

	public void setLocale(String locale) {
		this.locale = locale;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getIcon512() {
		return icon512;
	}

	public void setIcon512(String icon512) {
		this.icon512 = icon512;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getSuggestionGuide() {
		return suggestionGuide;
	}

	public void setSuggestionGuide(String suggestionGuide) {
		this.suggestionGuide = suggestionGuide;
	}

	public String getHashTag() {
		return hashTag;
	}

	public void setHashTag(String hashTag) {
		this.hashTag = hashTag;
	}

	public String getFriendlyUrlName() {
		return friendlyUrlName;
	}

	public void setFriendlyUrlName(String friendlyUrlName) {
		this.friendlyUrlName = friendlyUrlName;
	}

	public String getTheme() {
		return theme;
	}

	public void setTheme(String theme) {
		this.theme = theme;
	}

	public String getBundleId() {
		return bundleId;
	}

	public void setBundleId(String bundleId) {
		this.bundleId = bundleId;
	}

	public String getBackgroundSet() {
		return backgroundSet;
	}

	public void setBackgroundSet(String backgroundSet) {
		this.backgroundSet = backgroundSet;
	}

	/**
	 * @return the title as one word (letters and digits only), the name shown
	 *         as a hashtag when the collection has none
	 */
	public String getBundleDisplay() {
		return (title != null) ? title.replaceAll("[^\\p{L}\\p{N}]", "") : null;
	}

	public String getCheckoutText() {
		return checkoutText;
	}

	public void setItem(String item) {
		this.item = item;
	}

	public void setArticle(String article) {
		this.article = article;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public String getIsApproved() {
		return isApproved;
	}

	public void setIsApproved(String isApproved) {
		this.isApproved = isApproved;
	}

	public boolean isApproved() {
		return "1".equals(isApproved);
	}

	public boolean isLocal() {
		return isLocal;
	}

	public void setIsLocal(boolean isLocal) {
		this.isLocal = isLocal;
	}

	public User getOwner() {
		return owner;
	}

	public void setOwner(User owner) {
		this.owner = owner;
	}

	public int getCollaboratorsCount() {
		return collaboratorsCount;
	}

	public void setCollaboratorsCount(int collaboratorsCount) {
		this.collaboratorsCount = collaboratorsCount;
	}

	public int getSubscriptorsCount() {
		return subscriptorsCount;
	}

	public void setSubscriptorsCount(int subscriptorsCount) {
		this.subscriptorsCount = subscriptorsCount;
	}

	public SyncStates getSyncState() {
		return syncState;
	}

	public void setSyncState(SyncStates syncState) {
		this.syncState = syncState;
	}

	public int getSyncUpdated() {
		return syncUpdated;
	}

	public void setSyncUpdated(int syncUpdated) {
		this.syncUpdated = syncUpdated;
	}

	public void setSyncTries(int syncTries) {
		this.syncTries = syncTries;
	}

	public int getSyncNewItems() {
		return syncNewItems;
	}

	public void setSyncNewItems(int syncNewItems) {
		this.syncNewItems = syncNewItems;
	}

	public void setBackgrounds(List<Background> backgrounds) {
		this.backgrounds = backgrounds;
	}

	/**
	 * @return one of the backgrounds at random, null if there is none
	 */
	public Background getRandomBackground() {
		if (backgrounds == null || backgrounds.isEmpty()) {
			return null;
		}
		return backgrounds.get(new Random().nextInt(backgrounds.size()));
	}

	public List<String> getTags() {
		return tags;
	}

	public void setTags(List<String> tags) {
		this.tags = tags;
	}

	/**
	 * Adds the tags the collection does not have yet (null adds nothing)
	 */
	public void addTags(List<String> newTags) {
		if (newTags == null) {
			return;
		}
		if (tags == null) {
			tags = new ArrayList<>();
		}
		for (String aTag : newTags) {
			if (!tags.contains(aTag)) {
				tags.add(aTag);
			}
		}
	}

	/**
	 * @return the tags sorted and without repetitions
	 */
	public TreeSet<String> getStringTags() {
		TreeSet<String> set = new TreeSet<>();
		if (tags != null) {
			set.addAll(tags);
		}
		return set;
	}

	public List<Article> getArticles() {
		return articles;
	}

	/**
	 * Sets the articles (newest first); each one is linked to this collection
	 */
	public void setArticles(List<Article> newArticles) {
		articles = (newArticles != null) ? newArticles : new ArrayList<Article>();
		for (Article anArticle : articles) {
			anArticle.setCollection(this);
		}
	}

	/**
	 * Puts newer articles before the current ones, replacing the current copy of
	 * any article that comes again; each one is linked to this collection
	 */
	public void addArticlesInFront(List<Article> newArticles) {
		if (newArticles == null || newArticles.isEmpty()) {
			return;
		}
		for (Article anArticle : newArticles) {
			anArticle.setCollection(this);
		}
		List<Article> all = new ArrayList<>(newArticles);
		for (Article anArticle : articles) {
			if (!newArticles.contains(anArticle)) {
				all.add(anArticle);
			}
		}
		articles = all;
	}

	/**
	 * @return the article with that id, null if there is none
	 */
	public Article getArticle(String articleId) {
		for (Article anArticle : articles) {
			if (anArticle.getId() != null && anArticle.getId().equals(articleId)) {
				return anArticle;
			}
		}
		return null;
	}

	/**
	 * @return the articles that have the tag, in the collection's order
	 */
	public List<Article> getArticlesWithTag(String tag) {
		List<Article> tagged = new ArrayList<>();
		for (Article anArticle : articles) {
			if (anArticle.hasTag(tag)) {
				tagged.add(anArticle);
			}
		}
		return tagged;
	}

	/**
	 * Position of the article a navigation pointer (Utils.fromTwoStringToALong
	 * of update time and id) points to: the article itself or, if it is gone,
	 * the next older one (the last article if none is older). 0 when the
	 * pointer is not set (never read).
	 */
	public int getArticlePointedPosition(long pointer) {
		if (pointer <= 0 || articles.isEmpty()) {
			return 0;
		}
		for (int i = 0; i < articles.size(); i++) {
			Article anArticle = articles.get(i);
			if (Utils.fromTwoStringToALong(anArticle.getUpdateTime(), anArticle.getId()) == pointer) {
				return i;
			}
		}
		for (int i = 0; i < articles.size(); i++) {
			Article anArticle = articles.get(i);
			if (Utils.fromTwoStringToALong(anArticle.getUpdateTime(), anArticle.getId()) < pointer) {
				return i;
			}
		}
		return articles.size() - 1;
	}

	/**
	 * @return one of the articles at random, null if there is none
	 */
	public Article getRandomArticle() {
		if (articles.isEmpty()) {
			return null;
		}
		return articles.get(new Random().nextInt(articles.size()));
	}

	/**
	 * Takes the update time of the newest article as the version of the
	 * content now active (called once the articles are loaded)
	 */
	public void setActiveTimeVersion() {
		long newest = 0;
		for (Article anArticle : articles) {
			try {
				newest = Math.max(newest, Long.parseLong(anArticle.getUpdateTime()));
			} catch (NumberFormatException e) {
				// an article without a numeric update time does not count
			}
		}
		activeTimeVersion = newest;
	}
}
