/*
 * Parses one topic reply from a server JSON object. Every key except forum_id is required, so a
 * missing one throws JSONException from the constructor, while a missing forum_id becomes 0
 * through optLong. Of the nested author object only the nickname is kept.
 */
package cn.peltevan.gulu.gquan.model;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 话题的回复, 由服务器的 JSON 构造 (created_at 为毫秒)
 */
public class Comment {
    private long commentId;
    private long forumId;
    private long topicId;
    private String authorId;
    private User author;
    private String textContent;
    private Date createdAt;

    public Comment(JSONObject json) throws JSONException {
        commentId = json.getLong("comment_id");
        forumId = json.optLong("forum_id");
        topicId = json.getLong("topic_id");
        authorId = json.getString("author_id");
        author = new User(json.getJSONObject("author").getString("nickname"));
        textContent = json.getString("text_content");
        // A created_at given in seconds instead would produce a date in January 1970.
        createdAt = new Date(json.getLong("created_at"));
    }

    public long getCommentId() {
        return commentId;
    }

    public long getForumId() {
        return forumId;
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

    public String getTextContent() {
        return textContent;
    }

    public Date getCreatedAt() {
        return createdAt;
    }
}
