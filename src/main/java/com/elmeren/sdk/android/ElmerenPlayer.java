package com.elmeren.sdk.android;

/**
 * Chainable player profile: every setter returns this. All fields stay null until set. Tier is a
 * boxed Integer, so an unset tier reads as null rather than 0. Setters store values as given, with
 * no checks on format or range.
 */
public class ElmerenPlayer {
    /**
     * A property for players that represents their email address.
     */
    public String getEmail() {
        return this.email;
    }

    /**
     * A property for players that represents the ID used to identify them in your system.
     */
    public String getId() {
        return this.id;
    }

    /**
     * A property for players that represents their name.
     */
    public String getName() {
        return this.name;
    }

    /**
     * A property for players that represents their tier in your system.
     */
    public Integer getTier() {
        return this.tier;
    }

    /**
     * A property for players that represents their email address.
     */
    public String email;

    /**
     * A property for players that represents the ID used to identify them in your system.
     */
    public String id;

    /**
     * A property for players that represents their name.
     */
    public String name;

    /**
     * A property for players that represents their tier in your system.
     */
    public Integer tier;

    /**
     * A property for players that represents their email address.
     */
    public ElmerenPlayer setEmail(String email) {
        this.email = email;
        return this;
    }


    /**
     * A property for players that represents the ID used to identify them in your system.
     */
    public ElmerenPlayer setId(String id) {
        this.id = id;
        return this;
    }


    /**
     * A property for players that represents their name.
     */
    public ElmerenPlayer setName(String name) {
        this.name = name;
        return this;
    }


    /**
     * A property for players that represents their tier in your system.
     */
    public ElmerenPlayer setTier(Integer tier) {
        this.tier = tier;
        return this;
    }

}
