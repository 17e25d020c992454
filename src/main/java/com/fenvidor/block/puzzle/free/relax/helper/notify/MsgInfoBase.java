/*
 * Holds a message's id, title and content; the fields are public and writable.
 */
package com.fenvidor.block.puzzle.free.relax.helper.notify;

public class MsgInfoBase {
    public int id;
    public String title;
    public String content;

    public MsgInfoBase(int id, String title, String content) {
        this.id = id;
        this.title = title;
        this.content = content;
    }
}
