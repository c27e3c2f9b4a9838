/*
 * Holds one question and its answer as read-only strings that only the constructor sets.
 */
package net.quasavio.faq;

public class FaqItem {
	private String question;
	private String answer;

	public String getQuestion() {
		return question;
	}

	public String getAnswer() {
		return answer;
	}

	public FaqItem(String _question, String _answer) {
		this.question = _question;
		this.answer = _answer;
	}
}
