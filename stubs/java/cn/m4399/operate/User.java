// Stand-in for the sign-in platform's account: the platform SDK is not part of this project.
package cn.m4399.operate;

public class User {
    private final String uid;
    private final String state;
    private final String nick;
    private final String name;

    public User(String uid, String state, String nick, String name) {
        this.uid = uid;
        this.state = state;
        this.nick = nick;
        this.name = name;
    }

    public String getUid() {
        return uid;
    }

    public String getState() {
        return state;
    }

    public String getNick() {
        return nick;
    }

    public String getName() {
        return name;
    }
}
