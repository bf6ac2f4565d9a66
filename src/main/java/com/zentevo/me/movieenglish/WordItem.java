/*
 * Holds one word's data as plain fields with getters and setters and no logic of its own.
 * WordDatabaseHelper fills the symbols, detail, pronunciation bytes, saveTime and showTranslation
 * from its table. WordQuery fills the symbols, detail and pronunciation URLs from online lookups.
 * Any field a given path does not set stays null, zero or false.
 */
package com.zentevo.me.movieenglish;

/**
 * 对应界面上的一个单词项目
 */

public class WordItem {

    private String word;

    private String egSymbol;
    private String amSymbol;

    private String englandPronounceUrl;
    private String americaPronounceUrl;

    private String detail;

    private String lines;

    /**
     * Raw pronunciation data as stored in and read back from the database's BLOB columns, kept
     * apart from the URL strings above.
     */
    private byte[] englandPronounce;
    private byte[] americaPronounce;

    private SlideView slideView;

    /**
     * Milliseconds since the epoch, as written by WordDatabaseHelper.addWord from
     * System.currentTimeMillis.
     */
    private long saveTime;

    /**
     * Read from the show_translation column, where 1 means true; WordDatabaseHelper.updateWordItem
     * writes it back.
     */
    private boolean showTranslation;

    public WordItem(String word) {
        this.word = word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public String getWord() {
        return word;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getDetail() {
        return detail;
    }

    public String getEnglandPronounceUrl() {
        return englandPronounceUrl;
    }

    public void setEnglandPronounceUrl(String englandPronounceUrl) {
        this.englandPronounceUrl = englandPronounceUrl;
    }

    public String getAmericaPronounceUrl() {
        return americaPronounceUrl;
    }

    public void setAmericaPronounceUrl(String americaPronounceUrl) {
        this.americaPronounceUrl = americaPronounceUrl;
    }

    public void setEgSymbol(String egSymbol) {
        this.egSymbol = egSymbol;
    }

    public String getEgSymbol() {
        return egSymbol;
    }

    public void setAmSymbol(String amSymbol) {
        this.amSymbol = amSymbol;
    }

    public String getAmSymbol() {
        return amSymbol;
    }

    public String getLines() {
        return lines;
    }

    public void setLines(String lines) {
        this.lines = lines;
    }

    public void setSlideView(SlideView slideView) {
        this.slideView = slideView;
    }

    public SlideView getSlideView() {
        return slideView;
    }

    public void setSaveTime(long saveTime) {
        this.saveTime = saveTime;
    }

    public long getSaveTime() {
        return saveTime;
    }

    public void setEnglandPronounce(byte[] blob) {
        this.englandPronounce = blob;
    }

    public byte[] getEnglandPronounce() {
        return englandPronounce;
    }

    public void setAmericaPronounce(byte[] blob) {
        this.americaPronounce = blob;
    }

    public byte[] getAmericaPronounce() {
        return americaPronounce;
    }

    public void setShowTranslation(boolean showTranslation) {
        this.showTranslation = showTranslation;
    }

    public boolean getShowTranslation() {
        return showTranslation;
    }
}
