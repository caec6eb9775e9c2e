package com.appstrakt.android.spencer.core.data.card.view;

/**
 * A feed card as stored: its type, its configuration as JSON and when it was created.
 */
public abstract class DbCard<T> {

    private String cardType;
    private String config;
    private long creationDate = System.currentTimeMillis();

    public DbCard() {
    }

    public DbCard(String cardType, String config) {
        this.cardType = cardType;
        this.config = config;
    }

    public String getCardType() {
        return cardType;
    }

    public String getConfig() {
        return config;
    }

    public long getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(long creationDate) {
        this.creationDate = creationDate;
    }
}
