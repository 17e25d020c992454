/*
 * A push message whose id, title and content live in MsgInfoBase.
 */
package com.fenvidor.block.puzzle.free.relax.helper.notify;

public class MsgInfo extends MsgInfoBase {
    public MsgInfo(int id, String title, String content) {
        super(id, title, content);
    }
}
