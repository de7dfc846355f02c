package com.dorroza.quickkey.exceptions;

/**
 * An answer given for a question is rejected, for example a duplicate letter.
 */
public class InvalidQuestionAnswerException extends Exception {

    public InvalidQuestionAnswerException() {
        super();
    }

    public InvalidQuestionAnswerException(String message) {
        super(message);
    }
}
