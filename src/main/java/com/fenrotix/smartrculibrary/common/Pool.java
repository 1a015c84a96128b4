/*
 * Writes primitive values and length-prefixed strings into a fixed-capacity ByteBuffer and reads
 * them back. One position serves both writing and reading, so a caller either fills a pool and
 * takes array(), or builds one from received bytes and reads the values in the order they were
 * written. Multi-byte values use ByteBuffer's default big-endian order.
 */
package com.fenrotix.smartrculibrary.common;

import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class Pool {

    /**
     * Capacity is fixed at creation; a put past it throws BufferOverflowException, and a get past
     * the buffer's end throws BufferUnderflowException.
     */
    private ByteBuffer  mBuffer;
    /**
     * Set to the position after every put, so it marks the end of the data that array() returns.
     */
    private int         mDataLen;

    public Pool () {
        init(2048);
    }

    public Pool (int size) {
        init(size);
    }

    public Pool (byte[] data){
        init(data, 0, data.length);
    }

    public Pool (byte[] data, int offset, int len){
        init(data, offset, len);
    }

    private void init (int size) {
        mBuffer = ByteBuffer.allocate(size);
        mDataLen = 0;
    }

    private void init (byte[] data, int offset, int len) {
        mBuffer = ByteBuffer.allocate(len);
        // The bytes are copied, so later changes to data do not reach the pool, and the rewind
        // after the copy starts reads at offset 0.
        mBuffer.put(data, offset, len);
        mDataLen = len;
        ((Buffer) mBuffer).rewind();
    }

    public void rewind () {
        ((Buffer) mBuffer).rewind();
    }

    public byte[] array () {
        // Saving and restoring the position lets a snapshot be taken midway without disturbing
        // later puts or gets.
        int pos = mBuffer.position();
        byte[] byteArray = new byte[mDataLen];

        ((Buffer) mBuffer).rewind();
        mBuffer.get(byteArray);
        ((Buffer) mBuffer).position(pos);
        return byteArray;
    }

    public void putString (String string) {

        if (string == null)
            string = "";

        // getBytes uses the platform default charset, and getString decodes with the same default.
        byte[] btext = string.getBytes();

        // The layout is a 4-byte length, the bytes, then one zero byte, so "hi" takes 4 + 2 + 1 =
        // 7 bytes and null is written as an empty string of 5 bytes.
        mBuffer.putInt(btext.length);
        mBuffer.put(btext);
        mBuffer.put(new byte[1]);
        mDataLen = mBuffer.position();
    }

    public String getString () {
        int size = mBuffer.getInt();
        // The length is checked before allocating, so a corrupt negative or oversized value
        // throws; a missing trailing pad byte still makes the last get throw
        // BufferUnderflowException.
        if (size < 0 || size > mBuffer.remaining())
            throw new BufferUnderflowException();
        byte[] text = new byte[size];
        byte[] pendding = new byte[1];
        String string;

        mBuffer.get(text);
        string = new String(text);
        mBuffer.get(pendding);

        return string;
    }

    public void putInt (int number) {
        mBuffer.putInt(number);
        mDataLen = mBuffer.position();
    }

    public int getInt () {

        return mBuffer.getInt();
    }

    public void putChar (char data) {
        mBuffer.putChar(data);
        mDataLen = mBuffer.position();
    }

    public char getChar () {

        return mBuffer.getChar();
    }

    public void putLong (long number) {
        mBuffer.putLong(number);
        mDataLen = mBuffer.position();

    }

    public long getLong () {
        return mBuffer.getLong();
    }

    public void putShort (short data) {
        mBuffer.putShort(data);
        mDataLen = mBuffer.position();
    }

    public short getShort () {
        return mBuffer.getShort();
    }
}
