package com.syranix.quotes.shared.interfaces;

public interface AnswerBaseActivity {
	/** Event trigger: hide the B side of an Answer */
	public void hideBSide();
}
