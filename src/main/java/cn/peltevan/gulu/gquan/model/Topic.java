/*
 * Topic record without setters that is Serializable, so TopicDetailFragment.newInstance can put it
 * in a Bundle. That relies on User and Date being Serializable as well. forumId and createdAt are
 * stored but have no getters here.
 */
package cn.peltevan.gulu.gquan.model;

import java.io.Serializable;
import java.util.Date;

public class Topic implements Serializable {
    private long topicId;
    private long forumId;
    private String authorId;
    private User author;
    private String title;
    private String textContent;
    private Date createdAt;

    /**
     * Every argument is stored as given, with no null checks.
     */
    public Topic(long topicId, long forumId, String authorId, User author, String title, String textContent, Date createdAt) {
        this.topicId = topicId;
        this.forumId = forumId;
        this.authorId = authorId;
        this.author = author;
        this.title = title;
        this.textContent = textContent;
        this.createdAt = createdAt;
    }

    public long getTopicId() {
        return topicId;
    }

    public String getAuthorId() {
        return authorId;
    }

    public User getAuthor() {
        return author;
    }

    public String getTitle() {
        return title;
    }

    public String getTextContent() {
        return textContent;
    }
}
