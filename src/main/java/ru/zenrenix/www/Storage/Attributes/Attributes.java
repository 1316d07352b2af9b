/*
 * A serializable list of Attribute values with a version number, lookup by id, and an ordering by
 * whether a short name is present.
 */
package ru.zenrenix.www.Storage.Attributes;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class Attributes extends ArrayList<Attribute> implements Serializable {

    /**
     * Starts at 0 in both constructors, and only setVersion changes it.
     */
    private int version;

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public Attributes() {
        super();
        version = 0;
    }

    public Attributes(int capacity) {
        super(capacity);
        version = 0;
    }

    /**
     * A linear scan that returns the first match, or null when no element has that id.
     */
    Attribute getById(int id){
        for (int i=0;i<this.size();i++){
            if (this.get(i).id == id) return this.get(i);
        }
        return null;
    }

    void sort(){
        // Attributes without a short name sort before those with one. The comparator returns 0
        // within each group and Collections.sort is stable, so the incoming order is kept inside
        // each group.
        Collections.sort(this, new Comparator<Attribute>(){
            public int compare(Attribute o1, Attribute o2){
                if (o1.isExistShortName() && (!o2.isExistShortName())) return 1;
                else if (o1.isExistShortName() == o2.isExistShortName()) return 0;
                return -1;
            }
        });
    }
}
