/*
 * Serializable holder for one question: its text, the offered answer texts, the user's answers as
 * integers, and a type code. The type is kept as a plain int, and nothing here converts it to or
 * from the nested QuestionType enum.
 */
package org.brirelia.activities.event.fragment.entity;

import java.io.Serializable;
import java.util.List;

public class Question implements Serializable {

	/**
	 * Keep this fixed so objects serialized earlier still deserialize; changing it makes those
	 * objects unreadable.
	 */
	private static final long serialVersionUID = 8165168281647112471L;
	
	private String mQuestion;
	private List<Integer> mUserAnswers;
	private List<String> mQuestionAnswers;

	private int mQuestionType;

	public String getQuestion() {
		return mQuestion;
	}

	public void setQuestion(String question) {
		mQuestion = question;
	}

	public List<Integer> getUserAnswers() {
		return mUserAnswers;
	}

	public void setUserAnswers(List<Integer> userAnswers) {
		mUserAnswers = userAnswers;
	}

	public List<String> getQuestionAnswers() {
		return mQuestionAnswers;
	}

	public void setQuestionAnswers(List<String> questionAnswers) {
		mQuestionAnswers = questionAnswers;
	}

	public int getQuestionType() {
		return mQuestionType;
	}

	public void setQuestionType(int questionType) {
		this.mQuestionType = questionType;
	}

	public enum QuestionType {
		
                RATING_QUESTION,
		MULTI_ANSWER_QUESTION,
		ONE_ANSWER_QUESTION

	}
}
