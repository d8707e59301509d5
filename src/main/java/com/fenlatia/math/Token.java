/*
 * Holds a token's text with a position and a limit, all set once in the constructor and read back
 * through getters.
 */
package com.fenlatia.math;

public class Token
{
    private String text = "";
    
    private int position = 0;
    /**
     * The only constructor replaces this default, so it never appears in a built token.
     */
    private int limit = Integer.MAX_VALUE;
    
    public Token(String t, int position, int limit)
    {
        this.text = t;
        this.position = position;
        this.limit = limit;
    }

    /**
     * @return the limit
     */
    public int getLimit() {
        return limit;
    }



    /**
     * @return the text
     */
    public String getText() {
        return text;
    }

    /**
     * @return the position
     */
    public int getPosition() {
        return position;
    }
    
    
}
