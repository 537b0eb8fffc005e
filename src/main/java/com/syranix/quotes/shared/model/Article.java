/*
 * Models one article of a collection, which is text, image or video according to its one-letter
 * type, together with media data, vote, like and comment counters, and lists of answers, tags and
 * comments. The copy constructor produces a deep copy by copying each nested Collection, User,
 * Answer, Tag and Comment. Several getters compute a value on first call and cache it: blank media
 * URL cleanup, a resource name derived from the media URL, and an aspect ratio from the image
 * size. getFormattedText turns the raw text into a styled SpannableString, and equality depends on
 * the id alone.
 */
package com.syranix.quotes.shared.model;

import android.text.Html;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AlignmentSpan;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * Contains all Collection's specific fields required to manage PICS or TEXT
 * sections.
 * 
 */
public class Article {
	
	// Collection to where it belongs
	private Collection collection;
	// Used when the parent collection is not set
	private String collectionId;

	// The article's Contributor
	private User contributor;

	private String id;
	private String title;
	private String text;
	private String category;

	/**
	 * One-letter kind: "T" text, "I" image, "Y" video, as tested by isText, isImage, isVideo and
	 * getFormattedText.
	 */
	private String type;
	private String mediaUrl;
	private String thumbUrl;
	private String canonicalPostUrl;
	// Resource name derived from the media URL
	private String mediaResourceName;

	/**
	 * Zero width or height means the size is unknown, and getImageAspectRatio then falls back to
	 * 1.0.
	 */
	private int imageWidth = 0;
	private int imageHeight = 0;
	private int imageAnimated;
	/**
	 * Zero means the ratio is not computed yet; getImageAspectRatio fills it in on first call.
	 */
	private float imageAspectRatio = 0;

	private String updateTime;

	// Votes/calification/shares
	private int votesSum;

	private int votesCount;
	private int sentTimes;

	// Likes
	private int favsCount;
	private boolean favOn;

	// Comments
	private int commentsCount;
	private long timeLastUpdateComments;

	private List<Answer> answers;

	private List<Tag> tags;
	private List<Comment> comments;

	public Article() {
	}

	/**
	 * The source's getters are used, so copying can null the source's blank media URL and cache
	 * its resource name and aspect ratio before the values are taken.
	 */
	public Article(Article another) {
		if (another.getCollection() != null) {
			this.collection = new Collection(another.getCollection());
		}
		this.collectionId = another.getCollectionId();

		if (another.getContributor() != null) {
			this.contributor = new User(another.getContributor());
		}

		this.id = another.getId();
		this.title = another.getTitle();
		this.text = another.getText();
		this.category = another.getCategory();
		this.type = another.getType();
		this.mediaUrl = another.getMediaUrl();
		this.thumbUrl = another.getThumbUrl();
		this.canonicalPostUrl = another.getCanonicalPostUrl();
		this.mediaResourceName = another.getMediaResourceName();
		this.updateTime = another.getUpdateTime();
		this.imageWidth = another.getImageWidth();
		this.imageHeight = another.getImageHeight();
		this.imageAspectRatio = another.getImageAspectRatio();
		this.imageAnimated = another.getImageAnimated();

		this.favsCount = another.getFavsCount();
		this.commentsCount = another.getCommentsCount();
		this.timeLastUpdateComments = another.getTimeLastUpdateComments();
		this.favOn = another.isFavOn();

		this.votesSum = another.getVotesSum();
		this.votesCount = another.getVotesCount();
		this.sentTimes = another.getSentTimes();

		// The three lists are always created, so copying an article whose lists are null yields
		// empty lists; copied answers carry only their articleId because the Answer copy
		// constructor leaves the parent unset.
		this.answers = new ArrayList<>();
		if (another.getAnswers() != null) {
			for (Answer anAnswer : another.getAnswers()) {
				this.answers.add(new Answer(anAnswer));
			}
		}

		this.tags = new ArrayList<>();
		if (another.getTags() != null) {
			for (Tag aTag : another.getTags()) {
				this.tags.add(new Tag(aTag));
			}
		}

		this.comments = new ArrayList<>();
		if (another.getComments() != null) {
			for (Comment aComment : another.getComments()) {
				this.comments.add(new Comment(aComment));
			}
		}
	}


	public Collection getCollection() {
		return collection;
	}

	public void setCollection(Collection collection) {
		this.collection = collection;
	}
	
	public void setCollectionId(String collectionId) {
		this.collectionId = collectionId;
		// Dropping the parent collection when its id differs keeps getCollection() consistent with
		// the new collectionId.
		if (this.collection != null && !this.collection.getId().equals(collectionId)) {
			this.collection = null;
		}
	}

	public String getCollectionId() {
		// A parent collection's id takes precedence over the stored collectionId, which is used
		// only when no collection is set.
		return collection != null ? collection.getId() : collectionId;
	}
	
	public User getContributor() {
		return contributor;
	}

	public void setContributor(User contributor) {
		this.contributor = contributor;
	}
	
	/**
	 * A contributor counts only when the nick is non-null and not blank after trimming.
	 */
	public boolean hasContributor() {
		return (contributor != null && contributor.getNick() != null && 
				!contributor.getNick().trim().equals(""));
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
	
	/**
	 * @return true if the title is not null and not empty
	 */
	public boolean hasTitle() {
		return (getTitle() != null && !getTitle().trim().equals(""));
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
	
	public boolean hasText() {
		return (getText() != null && !getText().trim().equals(""));
	}
	
	/**
	 * @return textviews formated text (applies an HTML format) 
	 */
	public SpannableString getFormattedText() {
		// We want to allow "\n" to be "<br />,
		// NOTE we don't take care of any other HTML down-scaling
		String texto = unescapeToHtmlNewLine(getText());
		SpannableString styledResultText;
		// Text articles wrap the body in a paragraph and, when a title exists, append it in
		// italics after two line breaks; other types pass the converted text to Html.fromHtml
		// without wrapping.
		if (getType().equals("T")) {
			if (this.hasTitle()) {
				// Copies to a SpannableString
				Spanned textSpann = Html.fromHtml("<p>" + texto + "</p>");
				Spanned resultText = Html.fromHtml("<p>" + texto + "</p><br /><br /><i>" + this.getTitle() + "</i>");
				styledResultText = new SpannableString(resultText);
				styledResultText.setSpan(new AlignmentSpan.Standard(
						Layout.Alignment.ALIGN_OPPOSITE),
						textSpann.length(), resultText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else {
				Spanned resultText = Html.fromHtml("<p>" + texto + "</p>");
				styledResultText = new SpannableString(resultText);
			}
		} else {
			Spanned resultText = Html.fromHtml(texto);
			styledResultText = new SpannableString(resultText);
		}
		return styledResultText;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getType() {
		return type;
	}

	public boolean isText() {
		return type.equals("T");
	}

	public boolean isImage() {
		return type.equals("I");
	}

	public boolean isVideo() {
		return type.equals("Y");
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getMediaUrl() {
		if (mediaUrl != null && mediaUrl.trim().equals("")) {
			mediaUrl = null;
		}
		if (mediaUrl != null && this.collection != null && !mediaUrl.startsWith("http://")) {
			Crashlytics.logException(new RuntimeException("mediaUrl is not absolute: '" + mediaUrl + "'. collection id: " +
			 this.collection.getId() ));
		}
		return mediaUrl;
	}

	public void setMediaUrl(String mediaUrl) {
		this.mediaUrl = mediaUrl;
	}

	public String getThumbUrl() {
		return thumbUrl;
	}

	public void setThumbUrl(String url) {
		thumbUrl = url;
	}

	public String getCanonicalPostUrl() {
		return canonicalPostUrl;
	}

	public void setCanonicalPostUrl(String aCanonicalUrl) {
		canonicalPostUrl = aCanonicalUrl;
	}
	
	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}
	
	public int getVotesSum() {
		return votesSum;
	}

	public void setVotesSum(int votesSum) {
		this.votesSum = votesSum;
	}

	public int getVotesCount() {
		return votesCount;
	}

	public void setVotesCount(int votesCount) {
		this.votesCount = votesCount;
	}

	public int getSentTimes() {
		return sentTimes;
	}

	public void setSentTimes(int sentTimes) {
		this.sentTimes = sentTimes;
	}

	public int getImageWidth() {
		return imageWidth;
	}

	public void setImageWidth(int width) {
		imageWidth = width;
	}

	public int getImageHeight() {
		return imageHeight;
	}

	public void setImageHeight(int height) {
		imageHeight = height;
	}
	
	public int getImageAnimated() {
		return imageAnimated;
	}
	
	public void setImageAnimated(int isAnimated) {
		imageAnimated = isAnimated;
	}

	/**
	 * Example: 800 by 600 gives 1.3333; a missing size gives 1.0. Once cached the ratio is not
	 * recomputed, even if the width or height is set later.
	 */
	public float getImageAspectRatio() {
		if (imageAspectRatio == 0) {
			if (imageWidth > 0 && imageHeight > 0) {
				imageAspectRatio = (float)imageWidth / (float)imageHeight;
			} else {
				imageAspectRatio = 1.0f;
			}
		}
		return imageAspectRatio;
	}
	
	public List<Answer> getAnswers() {
		return answers;
	}

	/**
	 * Returns null when there are no answers, the only answer when there is one, and otherwise an
	 * index drawn uniformly from 0 to size minus 1.
	 */
	public Answer getRandomAnswer() {
		Answer randomAns = null;
		if (answers != null && !answers.isEmpty()) {
			if (answers.size() == 1) {
				randomAns = answers.get(0);
			} else {
				Random rand = new Random();
				int randomNumber = rand.nextInt(answers.size());
				randomAns = answers.get(randomNumber);
			}
		}
		return randomAns;
	}

	public void setAnswers(List<Answer> answers) {
		this.answers = answers;
	}

	/**
	 * The list is created on demand; the added answer's parent article reference is not set here.
	 */
	public void addAnswer(Answer theAnswer) {
		if (answers == null) {
			answers = new ArrayList<>();
		}
		answers.add(theAnswer);
	}


	/**
	 * @return the complete Tags collection of the article
	 */
	public List<Tag> getTags() {
		return tags;
	}

	/**
	 * Add a single Tag to the Tag collection
	 */
	public void addTag(Tag newTag) {
		if (tags == null) {
			tags = new ArrayList<>();
		}
		tags.add(newTag);
	}
	
	/**
	 * Indicates if the article has the given tag
	 * 
	 * @param theTag the tag to look for in the article
	 * @return true if the tag exists
	 */
	public boolean hasTag(String theTag) {
		// Compares each tag's getTag() value with String.equals, so the match is case-sensitive,
		// and returns at the first hit.
		if (this.getTags() != null) {
			Iterator<Tag> iter = this.getTags().iterator();
			while (iter.hasNext()) {
				if (theTag.equals(iter.next().getTag())) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * @return the associated Youtube video ID, from a specific node's field
	 */
	public String getYTVideoId() {
		String videoId = null;
		if (this.mediaUrl != null && this.mediaUrl.startsWith("http://www.youtube.com") && this.mediaUrl.contains("v=")) {
			int idStart = this.mediaUrl.indexOf("v=") + 2;
			int idEnd = this.mediaUrl.indexOf("&amp;", idStart) != -1 ?
			        this.mediaUrl.indexOf("&amp;", idStart) : this.mediaUrl.length();
			videoId = this.mediaUrl.substring(idStart, idEnd);
		}
		return videoId;
	}
	
	/**
	 * @return true if the article has any answer
	 */
	public boolean hasAnswers() {
		return (answers != null && answers.size() > 0);
	}
	
	/**
	 * @return true if the article has any tag
	 */
	public boolean hasTags() {
		return (tags != null && tags.size() > 0);
	}

	public String getMediaResourceName() {
		// Built lazily and cached in the same way as Answer, using the "img_" prefix instead.
		if (mediaResourceName == null && mediaUrl != null) {
			buildResourceName();
		}
		return mediaResourceName;
	}

	// Builds the image resource name from the loaded remote name,
	// URL format is ".../filename.ext"; resource name format is "img_filename"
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
				mediaResourceName = "img_" + fileName;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Turns each newline into a line-break tag so Html.fromHtml, which treats raw newlines as
	 * plain whitespace, keeps the line breaks.
	 */
	private String unescapeToHtmlNewLine(String description) {
		return description
			.replaceAll("\n","<br />");
	}

	/**
	 * Equality and hash use only the id, so a deep copy equals its source and duplicates collapse
	 * in sets; both methods require a non-null id, and equals casts its argument to Article.
	 */
	@Override
	public boolean equals(Object anArticle) {
		Article art = (Article)anArticle;
		return this.getId().equals(art.getId());
	}
	@Override
	public int hashCode() {
		return this.getId().hashCode();
	}
	
	public int getFavsCount() {
		return favsCount;
	}
	
	public void setFavsCount(int favs) {
		favsCount = favs;
	}
	
	public int getCommentsCount() {
		return commentsCount;
	}
	
	public void setCommentsCount(int comments) {
		this.commentsCount = comments;
	}
	
	public boolean isFavOn() {
		return favOn;
	}
	
	public void setFavOn(boolean isSet) {
		favOn = isSet;
	}
	
	public List<Comment> getComments() {
		return comments;
	}
	
	/**
	 * Initialize the comment collection
	 */
	public void setNoComments() {
		// An existing list is cleared in place, so any list reference obtained earlier from
		// getComments also becomes empty.
		if (comments == null) {
			comments = new ArrayList<>();
		} else {
			comments.clear();
		}
	}

	public void addComment(Comment newComment) {
		if (comments == null) {
			comments = new ArrayList<>();
		}
		comments.add(newComment);
	}
	
	public void addAllComments(List<Comment> comments) {
		// A null or empty argument changes nothing; the Comment objects are appended by reference,
		// not copied.
		if (comments != null && comments.size() > 0) {
			if (this.comments == null) {
				this.comments = new ArrayList<>();
			}
			this.comments.addAll(comments);
		}
	}

	/**
	 * @return true if the article has any comment
	 */
	public boolean hasComments() {
		return (comments != null && comments.size() > 0);
	}
	
	public long getTimeLastUpdateComments() {
		return this.timeLastUpdateComments;
	}
	
	public void setTimeLastUpdateComments(long timeLastUpdate) {
		this.timeLastUpdateComments = timeLastUpdate;
	}

}
