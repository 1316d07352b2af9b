/*
 * Serializable camera angle record identified by an integer id, with an optional display name.
 */
package ru.zenrenix.www.Storage.Photo;

import java.io.Serializable;

public class CameraAngle implements Serializable {

    public String name;
    public int    id;

    public CameraAngle(int id) {
        this.id = id;
    }

    public CameraAngle(int id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Equality looks only at id, so two angles with the same id but different names are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof CameraAngle) {
            return id == ((CameraAngle) o).id;
        } else {
            return super.equals(o);
        }
    }

    /**
     * Falls back to the id as text, e.g. "7", when name is null.
     */
    @Override
    public String toString() {
        return name != null ? name : (id + "");
    }
}
