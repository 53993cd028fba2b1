// Stand-in for Brigadier's StringReader: a cursor over a command line.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public final class StringReader {
    private final String string;
    private int cursor;

    public StringReader(String string) { this.string = string; }

    public int getCursor() { return cursor; }
    public void setCursor(int cursor) { this.cursor = cursor; }
    public boolean canRead() { return cursor < string.length(); }
    public char peek() { return string.charAt(cursor); }

    public String readUnquotedString() {
        int start = cursor;
        while (canRead() && peek() != ' ') cursor++;
        return string.substring(start, cursor);
    }

    public void expectSpace() throws CommandSyntaxException {
        if (!canRead() || peek() != ' ') throw new CommandSyntaxException("Expected whitespace at position " + cursor);
        cursor++;
    }

    /**
     * Takes the whole space-delimited word and leaves the cursor after it on failure; Brigadier
     * reads only number characters and rewinds first.
     */
    public int readInt() throws CommandSyntaxException {
        String word = readUnquotedString();
        try {
            return Integer.parseInt(word);
        } catch (NumberFormatException e) {
            throw new CommandSyntaxException("Expected integer, found '" + word + "'");
        }
    }

    public float readFloat() throws CommandSyntaxException {
        String word = readUnquotedString();
        try {
            return Float.parseFloat(word);
        } catch (NumberFormatException e) {
            throw new CommandSyntaxException("Expected float, found '" + word + "'");
        }
    }
}
