/*
 * Plain container for one answer record: an int id and string fields for the quote, quote id,
 * image URL, source and author. Each field has one setter and one getter that store and return the
 * value unchanged, with no validation or conversion.
 */
package com.syranix.quotes.shared.model;

/**
 * 
 * The answer data structure container
 * 
 */
public class AnswerData {

	/**
	 * The id is a primitive int and reads 0 until set, while each String field reads null until
	 * set.
	 */
	private int answer_data_id;
	private String answer_data_quote;
	private String answer_data_quote_id;
	private String answer_data_imageUrl;
	private String answer_data_source;
	private String answer_data_author;

	public void setAnswerDataId(int answerDataId) {
		answer_data_id = answerDataId;
	}

	public void setAnswerDataQuote(String answerDataQuote) {
		answer_data_quote = answerDataQuote;
	}

	public void setAnswerDataQuoteId(String answerDataQuoteId) {
		answer_data_quote_id = answerDataQuoteId;
	}

	public void setAnswerDataImageUrl(String answerDataImageUrl) {
		answer_data_imageUrl = answerDataImageUrl;
	}

	public void setAnswerDataSource(String answerDataSource) {
		answer_data_source = answerDataSource;
	}

	public void setAnswerDataAuthor(String answerDataAuthor) {
		answer_data_author = answerDataAuthor;
	}

	public int getAnswerDataId() {
		return answer_data_id;
	}

	public String getAnswerDataQuote() {
		return answer_data_quote;
	}

	public String getAnswerDataQuoteId() {
		return answer_data_quote_id;
	}

	public String getAnswerDataImageUrl() {
		return answer_data_imageUrl;
	}

	public String getAnswerDataSource() {
		return answer_data_source;
	}

	public String getAnswerDataAuthor() {
		return answer_data_author;
	}

}
