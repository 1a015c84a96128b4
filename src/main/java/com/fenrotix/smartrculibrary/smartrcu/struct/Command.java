/*
 * Pairs an integer command type with its varargs parameters.
 */
package com.fenrotix.smartrculibrary.smartrcu.struct;

public class Command {
    public int mType;

    public Object[] mParams;

    public Command(int type, Object... objs) {
        mType = type;
        mParams = objs;
    }
}
