/*
 * Holds one notification record decoded from a DataInputStream. load reads the fields in a fixed
 * order: an int, a UTF string, an int, three UTF strings and two ints. On an IOException it prints
 * the stack trace, so fields not yet read keep their previous values.
 */
package com.raldador.ko;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * notify.xd对应的类
 */
public class DefNotify {

    public int _id;
    public String _sound;
    public int _type;
    public String _title;
    public String _content;
    public String _time;
    public int _delay;
    public int _interval;

    public void load(DataInputStream dis) {
        try {
            this._id = dis.readInt();
            this._sound = dis.readUTF();
            this._type = dis.readInt();
            this._title = dis.readUTF();
            this._content = dis.readUTF();
            this._time = dis.readUTF();
            this._delay = dis.readInt();
            this._interval = dis.readInt();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
