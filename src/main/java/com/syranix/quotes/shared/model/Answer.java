/*
 * Holds one answer to an article: its title, text, author and media URL, plus a parent Article
 * reference that setArticleId keeps consistent with the stored article id. The media URL getter
 * turns a whitespace-only value into null and reports non-absolute URLs to Crashlytics. The
 * resource-name getter derives an "ans_" name from that URL on first use and caches it.
 */
package com.syranix.quotes.shared.model;

import com.crashlytics.android.Crashlytics;

/**
 * Represents the answer model
 * 
 */
public class Answer {
	// Parent article of this answer
	private Article article;

	// parent's article id
	private String articleId;
	private String id;

	private String title;
	private String text;

	private String mediaUrl;

	private String author;
	
	// Resource name derived from the media URL
	private String mediaResourceName;

	public Answer() {
	}

	/**
	 * The parent Article reference is not copied, so the copy knows its parent only through
	 * articleId; calling the source's getters can also null a blank media URL and cache the
	 * resource name on the source.
	 */
	public Answer(Answer another) {
		this.articleId = another.getArticleId();
		this.id = another.getId();
		this.title = another.getTitle();
		this.text = another.getText();
		this.author = another.getAuthor();
		this.mediaUrl = another.getMediaUrl();
		this.mediaResourceName = another.getMediaResourceName();
	}

	public Article getArticle() {
		return article;
	}

	public void setArticle(Article article) {
		this.article = article;
	}

	public String getArticleId() {
		return articleId;
	}

	public void setArticleId(String articleId) {
		this.articleId = articleId;
		// Dropping the parent when its id differs keeps getArticle() from returning an article
		// that no longer matches articleId.
		if (this.article != null && !this.article.getId().equals(articleId)) {
			this.article = null;
		}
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
	

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getMediaUrl() {
		// The null is written back to the field, so later calls and buildResourceName treat a
		// blank URL as absent.
		if (mediaUrl != null && mediaUrl.trim().equals("")) {
			mediaUrl = null;
		}
		// Reporting only happens once the parent article and its collection are known, and the URL
		// is still returned unchanged.
		if (mediaUrl != null && this.article != null && this.article.getCollection() != null && !mediaUrl.startsWith("http://")) {
			Crashlytics.logException(new RuntimeException("mediaUrl is not absolute: '" + mediaUrl + "'. collection id: " +
			 this.article.getCollection().getId() ));
		}
		return mediaUrl;
	}

	public void setMediaUrl(String mediaUrl) {
		this.mediaUrl = mediaUrl;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}
	
	public String getMediaResourceName() {
		// Built lazily and cached; if mediaUrl is only whitespace, getMediaUrl nulls it during the
		// build and the name stays null.
		if (mediaResourceName == null && mediaUrl != null) {
			buildResourceName();
		}
		return mediaResourceName;
	}

	// Builds the image resource name from the loaded remote name,
	// URL format is ".../filename.ext"; resource name format is "ans_filename"
	private void buildResourceName() {
		try {
			String resName;
			if (getMediaUrl() != null) {
				int lastSlash = getMediaUrl().lastIndexOf('/');
				resName = getMediaUrl().substring(lastSlash + 1);
				int dot = resName.lastIndexOf('.');
				String fileName;
				if (dot == -1) {
					fileName = resName;
				} else {
					fileName = resName.substring(0, dot); 
				}
				mediaResourceName = "ans_" + fileName;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

}
