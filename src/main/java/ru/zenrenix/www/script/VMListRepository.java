/*
 * Keeps the data scripts share between runs: numbered lists whose items map column names to typed
 * values, and a table of named parameters parsed from a configuration string. Everything lives in
 * one serializable Data object, so clearAllLists resets keys, lists and parameters together, and
 * save and load write or replace that object whole. Column and parameter names are stored in lower
 * case, which makes lookups case-insensitive. A missing list, item or key reads as an empty
 * string, 0 or false, and getters convert between the stored types where needed.
 */
package ru.zenrenix.www.script;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import ru.zenrenix.www.utils.Logger;
import ru.zenrenix.www.utils.Utils;

/**
 * Списки и именованные параметры, которые читают и пишут скрипты ScriptVM.
 * <p>
 * Список - набор элементов, элемент - именованные столбцы со значением строки, целого, float или bool.
 * Ключ списка выдаёт {@link #addList()} (с 1), элементы нумеруются с 0.
 * Параметры задаются строкой конфигурации {@link #initParams(String)}: пары "имя=значение",
 * разделённые ';' или переводом строки.
 * Всё хранится в файле приложения (как состояние таксометра в taximeter.dat) и читается при загрузке.
 */
public class VMListRepository {

    private static final String FILE_NAME_LISTS = "taximeter_lists.dat";

    /**
     * Replaced wholesale by clearAllLists and load; every method reads it through this field.
     */
    private Data data = new Data();

    public int addList() {
        // Keys start at 1, so 0 never names a list, and they are not reused until clearAllLists
        // resets the counter.
        int key = data.nextListKey++;
        data.lists.put(key, new ArrayList<HashMap<String, Serializable>>());

        return key;
    }

    public int addListItem(int listKey) {
        ArrayList<HashMap<String, Serializable>> list = getList(listKey);
        // -1 marks an unknown list key. Otherwise the result is the new item's index, for example
        // 2 for the third item.
        if (list == null)
            return -1;

        list.add(new HashMap<String, Serializable>());

        return list.size() - 1;
    }

    public void deleteListItem(int listKey, int itemIndex) {
        ArrayList<HashMap<String, Serializable>> list = getList(listKey);
        // Out-of-range indexes are ignored. Removing an item shifts the later items down by one,
        // so their indexes change.
        if (list != null && itemIndex >= 0 && itemIndex < list.size())
            list.remove(itemIndex);
    }

    public int getListItemCount(int listKey) {
        ArrayList<HashMap<String, Serializable>> list = getList(listKey);

        return list == null ? 0 : list.size();
    }

    public void setListItemCount(int listKey, int count) {
        ArrayList<HashMap<String, Serializable>> list = getList(listKey);
        // Negative counts and unknown lists are ignored.
        if (list == null || count < 0)
            return;

        // Shrinks from the end, keeping the first items, and grows by appending empty items. For
        // example, a list of 5 set to 3 keeps items 0 to 2.
        while (list.size() > count)
            list.remove(list.size() - 1);
        while (list.size() < count)
            list.add(new HashMap<String, Serializable>());
    }

    public void setListItemStr(int listKey, int itemIndex, String column, String value) {
        setListItemValue(listKey, itemIndex, column, value);
    }

    public void setListItemInt(int listKey, int itemIndex, String column, int value) {
        setListItemValue(listKey, itemIndex, column, value);
    }

    public void setListItemFloat(int listKey, int itemIndex, String column, float value) {
        setListItemValue(listKey, itemIndex, column, value);
    }

    public void setListItemBool(int listKey, int itemIndex, String column, boolean value) {
        setListItemValue(listKey, itemIndex, column, value);
    }

    public String getListItemStr(int listKey, int itemIndex, String column) {
        return toStr(getListItemValue(listKey, itemIndex, column));
    }

    public int getListItemInt(int listKey, int itemIndex, String column) {
        return toInt(getListItemValue(listKey, itemIndex, column));
    }

    public float getListItemFloat(int listKey, int itemIndex, String column) {
        return toFloat(getListItemValue(listKey, itemIndex, column));
    }

    public boolean getListItemBool(int listKey, int itemIndex, String column) {
        return toBool(getListItemValue(listKey, itemIndex, column));
    }

    /**
     * Прочитать параметры из строки конфигурации
     *
     * @param configuration - пары "имя=значение", разделённые ';' или переводом строки
     * @return число прочитанных параметров
     */
    public int initParams(String configuration) {
        // Parameters from earlier calls are discarded even when configuration is null.
        data.params.clear();

        if (configuration == null)
            return 0;

        // Splits on ';', '\r' and '\n', so "\r\n" line endings only add empty pieces, which the
        // '=' check then drops.
        for (String pair : configuration.split("[;\r\n]")) {
            int n = pair.indexOf('=');
            // n <= 0 drops pieces with no '=' and pieces that start with one.
            if (n <= 0)
                continue;

            String name = pair.substring(0, n).trim();
            // For example, "Rate=12,5; Night = 1\nx" stores rate as "12,5" and night as "1", skips
            // x, and returns 2. A repeated name overwrites the value but keeps its first position
            // in the map.
            if (name.length() > 0)
                data.params.put(name.toLowerCase(), pair.substring(n + 1).trim());
        }

        return data.params.size();
    }

    public String getStr(String name) {
        return toStr(getParam(name));
    }

    public int getInt(String name) {
        return toInt(getParam(name));
    }

    public float getFloat(String name) {
        return toFloat(getParam(name));
    }

    public boolean getBool(String name) {
        return toBool(getParam(name));
    }

    public void clearAllLists() {
        // Also clears the parameters and restarts list keys at 1.
        data = new Data();
    }

    public void save() {
        Utils.saveFileBySerializable(FILE_NAME_LISTS, data);
    }

    public void load() {
        // Anything that is not a Data object, such as null, leaves the current contents unchanged.
        Object loaded = Utils.loadFileBySerializable(FILE_NAME_LISTS);
        if (loaded instanceof Data)
            data = (Data) loaded;
    }

    private ArrayList<HashMap<String, Serializable>> getList(int listKey) {
        return data.lists.get(listKey);
    }

    private HashMap<String, Serializable> getItem(int listKey, int itemIndex) {
        ArrayList<HashMap<String, Serializable>> list = getList(listKey);
        if (list == null || itemIndex < 0 || itemIndex >= list.size())
            return null;

        return list.get(itemIndex);
    }

    private void setListItemValue(int listKey, int itemIndex, String column, Serializable value) {
        HashMap<String, Serializable> item = getItem(listKey, itemIndex);
        // Writes to a missing list or item are dropped; items are not created on demand.
        if (item != null)
            item.put(column.toLowerCase(), value);
    }

    private Object getListItemValue(int listKey, int itemIndex, String column) {
        HashMap<String, Serializable> item = getItem(listKey, itemIndex);

        return item == null ? null : item.get(column.toLowerCase());
    }

    private Object getParam(String name) {
        return data.params.get(name.toLowerCase());
    }

    /**
     * Booleans become "1" or "0", which toInt and toBool read back as the same truth value.
     */
    private static String toStr(Object value) {
        if (value == null)
            return "";
        if (value instanceof Float)
            return Utils.convertFloatToString((Float) value);
        if (value instanceof Boolean)
            return (Boolean) value ? "1" : "0";

        return value.toString();
    }

    /**
     * Strings are tried as integers first, then as floats truncated toward zero. For "12,5",
     * parseInt fails, toFloat reads 12.5, and the result is 12. "true" gives 1, while "false" and
     * other text give 0.
     */
    private static int toInt(Object value) {
        if (value instanceof Number)
            return ((Number) value).intValue();
        if (value instanceof Boolean)
            return (Boolean) value ? 1 : 0;
        if (value instanceof String) {
            String s = ((String) value).trim();
            if (s.equalsIgnoreCase("true"))
                return 1;
            try {
                return Integer.parseInt(s);
            } catch (NumberFormatException e) {
                return (int) toFloat(s);
            }
        }

        return 0;
    }

    private static float toFloat(Object value) {
        if (value instanceof Number)
            return ((Number) value).floatValue();
        if (value instanceof Boolean)
            return (Boolean) value ? 1 : 0;
        if (value instanceof String) {
            try {
                // A comma is accepted as the decimal separator, and unparsable text gives 0.
                return Float.parseFloat(((String) value).trim().replace(',', '.'));
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        return 0;
    }

    private static boolean toBool(Object value) {
        if (value instanceof String) {
            String s = ((String) value).trim();

            // Text is true if it is "true" in any case or a nonzero number, so "0", "false" and ""
            // are false and "2,5" is true.
            return s.equalsIgnoreCase("true") || toFloat(s) != 0;
        }

        return toFloat(value) != 0;
    }

    // Сохраняемое содержимое хранилища
    private static class Data implements Serializable {
        /**
         * Fixed so that files saved earlier still deserialize as long as the field layout stays
         * compatible.
         */
        private static final long serialVersionUID = 1L;

        int nextListKey = 1;
        /**
         * Maps each list key to its items; each item maps lower-case column names to values.
         */
        HashMap<Integer, ArrayList<HashMap<String, Serializable>>> lists = new HashMap<>();
        /**
         * A LinkedHashMap, so parameters keep the order in which they were first seen.
         */
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
    }
}
