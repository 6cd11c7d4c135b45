/*
 * Holds one question and answer pair, set once and read through two getters.
 */
package com.elvavan.scrossapp.model;

/**
 * A question and its answer, both HTML.
 */
public class Faq {

    private String question;
    private String answer;

    public Faq(String question, String answer) {
        this.question = question;
        this.answer = answer;
    }

    public String getQuestion() {
        return question;
    }

    public String getAnswer() {
        return answer;
    }
}
