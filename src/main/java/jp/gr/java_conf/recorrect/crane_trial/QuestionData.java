/*
 * Holds one quiz session's questions as raw tab-separated lines and hands them out one at a time.
 * Lines come either from a genre-specific asset text file, optionally cut to a 1-based line
 * window, or from the "data" column of a database cursor, optionally with rows whose seventh field
 * is "0" placed before those with "1". The caller sets questionNum as the resume index, then calls
 * setQuestion for each question. setQuestion splits the line at questionNum into fields, exposes
 * them through the getters, and advances the index until the list runs out.
 */
package jp.gr.java_conf.recorrect.crane_trial;

import android.content.res.AssetManager;
import android.database.Cursor;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;

public class QuestionData implements Serializable {

    private static final long serialVersionUID = 2679338024151945026L;

    private String genre;
    private int questionNum;
    private ArrayList<String> question = new ArrayList<>();
    private final ArrayList<String> questionText;
    private final ArrayList<String> judgeText;
    private String questionLine;
    private String judge;
    public final static String CRANE = "クレーン";
    public final static String KANKEIHOUREI = "関係法令";
    public final static String GENDOUKI = "原動機";
    public final static String RIKIGAKU = "力学";

    /**
     * Reads the question lines for the genre from assets; with unlockedProgram set, the crane and
     * law genres read their "_u" file instead.
     */
    public QuestionData(AssetManager assetManager, String genre, int from, int to, boolean unlockedProgram) throws IOException {

        this.questionText = new ArrayList<>();
        this.judgeText = new ArrayList<>();
        InputStream inputStream = null;
        this.genre = genre;

        // Without an AssetManager the object keeps empty lists, so getQuestionCount is 0 and the
        // first setQuestion reports the end.
        if (assetManager == null) return;
        switch (genre) {
            case QuestionData.CRANE:
                inputStream = assetManager.open(unlockedProgram ? "crane_u.txt" : "crane.txt");
                break;
            case QuestionData.KANKEIHOUREI:
                inputStream = assetManager.open(unlockedProgram ? "kankeihourei_u.txt" : "kankeihourei.txt");
                break;
            case QuestionData.GENDOUKI:
                inputStream = assetManager.open("gendouki.txt");
                break;
            case QuestionData.RIKIGAKU:
                inputStream = assetManager.open("rikigaku.txt");
                break;
            // Any genre not matched above falls back to the crane file.
            default:
                inputStream = assetManager.open("crane.txt");
                break;
        }

        BufferedReader bufferedReader = null;
        String line;
        int count = 0;

        try {
            bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            while ((line = bufferedReader.readLine()) != null) {
                if (to == 0) {
                    questionText.add(line);
                } else if (from - 1 <= count && count < from + to - 1) {
                    questionText.add(line);
                }
                count++;
            }
        } finally {
            if (bufferedReader != null) bufferedReader.close();
        }
    }

    /**
     * Copies the "data" column of every row into questionText. The do-while reads the first row
     * before any check, so the cursor is expected to hold at least one row.
     */
    public QuestionData(Cursor cursor, String genre, Boolean unanswered_first) {
        this.genre = genre;
        this.questionText = new ArrayList<>();
        this.judgeText = new ArrayList<>();

        int initialPosition = cursor.getPosition();

        cursor.moveToFirst();

        // Two passes: rows whose seventh tab field is "0" come first, then rows with "1", and rows
        // with any other value are skipped.
        if (unanswered_first) {
            do {if (cursor.getString(cursor.getColumnIndexOrThrow("data")).split("\t")[6].equals("0"))
                    questionText.add(cursor.getString(cursor.getColumnIndexOrThrow("data")));
            } while (cursor.moveToNext());
            cursor.moveToFirst();
            do {if (cursor.getString(cursor.getColumnIndexOrThrow("data")).split("\t")[6].equals("1"))
                    questionText.add(cursor.getString(cursor.getColumnIndexOrThrow("data")));
            } while (cursor.moveToNext());
        } else {
            do {questionText.add(cursor.getString(cursor.getColumnIndexOrThrow("data")));
            } while (cursor.moveToNext());
        }

        // Restores the caller's cursor position after the scans.
        cursor.moveToPosition(initialPosition);
    }

    public void setQuestionNum(int num) {this.questionNum = num;}

    /**
     * setQuestion has already advanced past the shown question, so subtracting 2 makes the next
     * setQuestion reload the previous one: showing the 3rd (num 3) goes to 1, which reloads index
     * 1, the 2nd question.
     */
    public void backQuestionNum(){this.questionNum -= 2;}

    /**
     * Returns true when no question remains and false after loading the line at questionNum. After
     * a load, questionNum is the 1-based position of the shown question.
     */
    public boolean setQuestion() {
        questionLine = null;
        question = new ArrayList<>();

        if (this.questionNum < this.questionText.size()) {
            this.questionLine = this.questionText.get(this.questionNum);
            if (this.judgeText.size() != 0)  this.judge = this.judgeText.get(this.questionNum);
            // Each tab-separated field becomes one entry of question, in order, so index positions
            // match the line's columns.
            for (int i = 0; i < this.questionLine.split("\t").length; i++) {question.add(questionLine.split("\t")[i]);}
            this.questionNum++;
            return false;
        } else {
            return true;
        }
    }

    public String getGenre() {return this.genre;}

    public int getQuestionCount() {return this.questionText.size();}

    public int getQuestionNum() {return this.questionNum;}

    public String getQuestionLine() {return this.questionLine;}

    /**
     * Field index 6, the same column the cursor constructor sorts on; the line must have at least
     * seven fields.
     */
    public String getCommon() {return this.question.get(6);}

    public ArrayList<String> getQuestion() {return this.question;}

    public String getJudge() {return this.judge;}
}
