/*
 * Stand-in for the JSONReader of the stringtree JSON library, which no package registry serves:
 * a small JSON parser with the one method the app calls. Written for this project.
 */
package org.stringtree.json;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads one JSON value at a time from a stream, and no further than its end, so that values may
 * follow one another with no separator. Objects are Maps, arrays Lists, whole numbers Integers
 * (Longs when too large), other numbers Doubles.
 */
public class JSONReader
{
    private BufferedReader mIn;

    public Object read(BufferedReader in) throws IOException
    {
        mIn = in;
        return value(skip());
    }

    private int next() throws IOException
    {
        int c = mIn.read();
        if (c == -1)
            throw new EOFException("End of stream");
        return c;
    }

    private int skip() throws IOException
    {
        int c = next();
        while (Character.isWhitespace(c))
            c = next();
        return c;
    }

    private IOException error(int c)
    {
        return new IOException("Unexpected character '" + (char) c + "' in JSON");
    }

    private Object value(int c) throws IOException
    {
        switch (c)
        {
        case '{':
            return object();
        case '[':
            return array();
        case '"':
            return string();
        case 't':
            return word("rue", Boolean.TRUE);
        case 'f':
            return word("alse", Boolean.FALSE);
        case 'n':
            return word("ull", null);
        default:
            if (c == '-' || (c >= '0' && c <= '9'))
                return number(c);
            throw error(c);
        }
    }

    private Object word(String rest, Object value) throws IOException
    {
        for (int i = 0; i < rest.length(); i++)
        {
            int c = next();
            if (c != rest.charAt(i))
                throw error(c);
        }
        return value;
    }

    private Map<Object, Object> object() throws IOException
    {
        Map<Object, Object> map = new LinkedHashMap<Object, Object>();
        int c = skip();
        if (c == '}')
            return map;
        while (true)
        {
            if (c != '"')
                throw error(c);
            String key = string();
            c = skip();
            if (c != ':')
                throw error(c);
            map.put(key, value(skip()));
            c = skip();
            if (c == '}')
                return map;
            if (c != ',')
                throw error(c);
            c = skip();
        }
    }

    private List<Object> array() throws IOException
    {
        List<Object> list = new ArrayList<Object>();
        int c = skip();
        if (c == ']')
            return list;
        while (true)
        {
            list.add(value(c));
            c = skip();
            if (c == ']')
                return list;
            if (c != ',')
                throw error(c);
            c = skip();
        }
    }

    private String string() throws IOException
    {
        StringBuilder s = new StringBuilder();
        for (int c = next(); c != '"'; c = next())
        {
            if (c == '\\')
            {
                c = next();
                switch (c)
                {
                case 'b': c = '\b'; break;
                case 'f': c = '\f'; break;
                case 'n': c = '\n'; break;
                case 'r': c = '\r'; break;
                case 't': c = '\t'; break;
                case 'u':
                    c = 0;
                    for (int i = 0; i < 4; i++)
                    {
                        int digit = Character.digit(next(), 16);
                        if (digit < 0)
                            throw new IOException("Bad \\u escape in JSON");
                        c = c * 16 + digit;
                    }
                    break;
                case '"': case '\\': case '/':
                    break;
                default:
                    throw error(c);
                }
            }
            s.append((char) c);
        }
        return s.toString();
    }

    private Object number(int c) throws IOException
    {
        StringBuilder s = new StringBuilder();
        s.append((char) c);
        // The character after the number belongs to what follows, so it is read under a mark and
        // given back.
        while (true)
        {
            mIn.mark(1);
            c = mIn.read();
            if (c == -1 || "0123456789+-.eE".indexOf(c) < 0)
                break;
            s.append((char) c);
        }
        if (c != -1)
            mIn.reset();
        String text = s.toString();
        try
        {
            if (text.matches("-?\\d+"))
            {
                long whole = Long.parseLong(text);
                if (whole == (int) whole)
                    return Integer.valueOf((int) whole);
                return Long.valueOf(whole);
            }
            return Double.valueOf(text);
        }
        catch (NumberFormatException e)
        {
            throw new IOException("Bad number in JSON: " + text);
        }
    }
}
