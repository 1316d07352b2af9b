/*
 * A lazily created, process-wide holder of the attribute list, persisted to "Attributes.dat"
 * through Java serialization. The list is loaded once, when the instance is first built, and each
 * setAttributes call sorts it and writes it back. Readers get 0 or null while no list has been
 * loaded or set.
 */
package ru.zenrenix.www.Storage.Attributes;

import ru.zenrenix.www.utils.Utils;

public class AttributesStorage {

    /**
     * volatile makes the double-checked creation in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile AttributesStorage instance = null;

    private Attributes attributes;

    private AttributesStorage() {
        load();
    }

    public static AttributesStorage getInstance() {
        if (instance == null) {
            synchronized (AttributesStorage.class) {
                if (instance == null) {
                    instance = new AttributesStorage();
                }
            }
        }
        return instance;
    }

    public int getVersion()
    {
        if (attributes != null) return attributes.getVersion();
        return 0;
    }

    public Attribute getAttributeById(int id)
    {
        if (attributes != null) return attributes.getById(id);
        return null;
    }

    /**
     * The argument must be non-null because it is sorted in place. The list object itself is
     * stored, so later changes made by the caller show here.
     */
    public void setAttributes(Attributes attributes) {
        this.attributes = attributes;
        this.attributes.sort();
        save();
    }

    private void save() {
        Utils.saveFileBySerializable("Attributes.dat", attributes);
    }

    private void load() {
        attributes = (Attributes) Utils.loadFileBySerializable("Attributes.dat");
    }

    /**
     * Empties only the in-memory list. The saved file keeps its contents until the next
     * setAttributes call.
     */
    public void clearAttributes() {
        if (attributes != null){
            attributes.clear();
        }
    }

}
