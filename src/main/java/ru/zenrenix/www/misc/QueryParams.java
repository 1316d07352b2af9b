/*
 * Collects name/value pairs in two parallel lists and renders them as "a=1&b=2" in toString. Names
 * and values are URL-encoded as UTF-8 unless the object was built with false. add returns this so
 * calls can be chained, and size and getName read the names list by index.
 */
package ru.zenrenix.www.misc;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import ru.zenrenix.www.utils.Logger;

public class QueryParams {
    private ArrayList<Object> names = new ArrayList<>();
    private ArrayList<Object> values = new ArrayList<>();
    /**
     * true makes toString URL-encode names and values; the no-argument constructor sets it to
     * true.
     */
    private boolean needDecode;

    public QueryParams() {
        this.needDecode = true;
    }

    public QueryParams(boolean code) {
        this.needDecode = code;
    }

    public String toString() {
        try {
            QueryString result = new QueryString();
            for (int c = 0; c < names.size(); c++)
                result.add(names.get(c), values.get(c), needDecode);
            return result.toString();
        } catch (UnsupportedEncodingException e) {
            Logger.error(e);
            // An encoding failure yields an empty query string.
            return "";
        }
    }

    public int size() {
        return names.size();
    }

    public String getName(int index) throws NullPointerException {
        // An index at or past the end returns an empty string; a negative index throws from
        // ArrayList.
        if (index < names.size())
            return names.get(index).toString();
        else
            new NullPointerException("QueryParams: getName: not actual param index > values.size()");
        return "";
    }

    public QueryParams add(Object name, Object value) throws UnsupportedEncodingException {
        if (name == null || value == null)
            new UnsupportedEncodingException("QueryParams: add: not actual param");

        // Both lists grow together to keep pairs aligned; duplicate names are kept and each one is
        // rendered.
        names.add(name);
        values.add(value);
        return this;
    }

    class QueryString {
        private StringBuilder query = new StringBuilder();

        public QueryString add(Object name, Object value, boolean needDecode) throws UnsupportedEncodingException {
            // "&" is added only once the query already has content. For example, add("q","a b")
            // then add("n",1) gives "q=a+b&n=1" when encoding.
            if (!query.toString().trim().equals("")) query.append("&");
            query.append(needDecode ? URLEncoder.encode(name.toString(), "UTF-8") : name.toString());
            query.append("=");
            query.append(needDecode ? URLEncoder.encode(value.toString(), "UTF-8") : value.toString());
            return this;
        }

        public String toString() {
            return query.toString();
        }
    }
}
