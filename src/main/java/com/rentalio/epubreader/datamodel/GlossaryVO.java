/*
 * Mutable bean for one glossary row, made only of strings. Each field is written and read through
 * its own getter and setter pair. There is no validation, default value or conversion, so every
 * field stays null until it is set.
 */
package com.rentalio.epubreader.datamodel;

/**
 * A glossary entry of an EPUB book (Glossary table).
 */
public class GlossaryVO {

    /**
     * The id is kept as a string, unlike HighlightVO, whose row id is an int.
     */
    private String mGlossary_id;
    private String mTerm;
    private String mDefination;
    /**
     * Audio, video, url and image hold whatever strings were set; nothing here resolves them to
     * files or checks that they exist.
     */
    private String mAudio;
    private String mVideo;
    private String mUrl;
    private String mPronouncition;
    private String mImage;
    private String mTranslation;

    public String getGlossary_id() {
        return mGlossary_id;
    }

    public void setGlossary_id(String glossary_id) {
        mGlossary_id = glossary_id;
    }

    public String getTerm() {
        return mTerm;
    }

    public void setTerm(String term) {
        mTerm = term;
    }

    public String getDefination() {
        return mDefination;
    }

    public void setDefination(String defination) {
        mDefination = defination;
    }

    public String getAudio() {
        return mAudio;
    }

    public void setAudio(String audio) {
        mAudio = audio;
    }

    public String getVideo() {
        return mVideo;
    }

    public void setVideo(String video) {
        mVideo = video;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public String getPronouncition() {
        return mPronouncition;
    }

    public void setPronouncition(String pronouncition) {
        mPronouncition = pronouncition;
    }

    public String getImage() {
        return mImage;
    }

    public void setImage(String image) {
        mImage = image;
    }

    public String getTranslation() {
        return mTranslation;
    }

    public void setTranslation(String translation) {
        mTranslation = translation;
    }
}
