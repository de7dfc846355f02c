package com.dorroza.quickkey.api.v2.responsemodels;

/**
 * This class manages the AllQuizSheetsResults Response model: {"quiz_sheets": [...]}.
 */
public class AllQuizSheetsResults {

    QuizSheetResponse[] quiz_sheets = new QuizSheetResponse[0];

    public AllQuizSheetsResults() {
    }

    /**
     * Never null: a missing or null "quiz_sheets" reads as an empty array.
     */
    public QuizSheetResponse[] getAllSheets() {
        return quiz_sheets == null ? new QuizSheetResponse[0] : quiz_sheets;
    }

    public void setQuizSheets(QuizSheetResponse[] quiz_sheets) {
        this.quiz_sheets = quiz_sheets;
    }
}
