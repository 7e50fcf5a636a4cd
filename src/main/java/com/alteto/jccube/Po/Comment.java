/*
 * Holds one comment's fields as plain bean properties filled through setters; being Serializable,
 * the whole object can be put into a Bundle or Intent extra.
 */
package com.alteto.jccube.Po;

import java.io.Serializable;

/**
 * One comment on an image, as the server sends it.
 */
public class Comment implements Serializable {

    /**
     * The id is a String, and nothing here parses or checks it.
     */
    private String id;
    private String userAvatar;
    private String fromNickname;
    private String toNickname;
    private String content;
    private boolean mine;
    /**
     * The time is kept as the text it was set to; no parsing or time zone is applied.
     */
    private String time;
    /**
     * votes and voted are independent: setting one never changes the other, so a caller changing a
     * vote must update both.
     */
    private int votes;
    private boolean voted;
    private boolean stick;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    public String getFromNickname() {
        return fromNickname;
    }

    public void setFromNickname(String fromNickname) {
        this.fromNickname = fromNickname;
    }

    public void setToNickname(String toNickname) {
        this.toNickname = toNickname;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setMine(boolean mine) {
        this.mine = mine;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getVotes() {
        return votes;
    }

    public void setVotes(int votes) {
        this.votes = votes;
    }

    public boolean isVoted() {
        return voted;
    }

    public void setVoted(boolean voted) {
        this.voted = voted;
    }

    public void setStick(boolean stick) {
        this.stick = stick;
    }
}
