/*
 * Serializable nickname holder, so it can travel inside a serialized Topic.
 */
package cn.peltevan.gulu.gquan.model;

import java.io.Serializable;

public class User implements Serializable {
    private String nickname;

    public User(String nickname) {
        this.nickname = nickname;
    }

    public String getNickname() {
        return nickname;
    }
}
