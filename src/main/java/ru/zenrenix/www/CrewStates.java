/*
 * Keeps the list of crew statuses and the id of the current one in static fields, and stores the
 * list in a serialized file whose version number lives in preferences. setCrewStatesAndVersion
 * replaces the list, records the version and writes the file. load restores the list from that
 * file, and resets the version to 0 when nothing could be read. The current status is held only as
 * an id, so every lookup scans the list, and a missing id gives null or -1 instead of failing.
 */
package ru.zenrenix.www;

import java.util.ArrayList;

import ru.zenrenix.www.Storage.Shift.ShiftManager;
import ru.zenrenix.www.misc.CrewState;
import ru.zenrenix.www.misc.TMDriverClasses;
import ru.zenrenix.www.utils.Logger;
import ru.zenrenix.www.utils.Utils;

public class CrewStates {
    private final static String FILE_NAME_CREW_STATES = "CrewStates.dat";
    private final static String CREW_STATES_VERSION = "crewStatesVersion";

    /**
     * Replaced as a whole by setCrewStatesAndVersion or load; the other methods only read it.
     */
    private static ArrayList<CrewState> crewStates = new ArrayList<>();
    /**
     * Starts at 0 until setCurCrewState is called.
     */
    private static int curCrewState;

    /**
     * Returns 0 when no version was stored, or after load or save reset it.
     */
    public static int getVersion() {
        return Preferences.getInt(CREW_STATES_VERSION, 0);
    }
    private static void setVersion(int version) {
        Preferences.setValue(CREW_STATES_VERSION, version);
    }

    public static void setCrewStatesAndVersion(ArrayList<CrewState> list, int version) {
        // Copies the caller's list, so later changes to that list do not reach the stored
        // statuses.
        crewStates = new ArrayList<>(list);
        setVersion(version);
        save();
    }

    // список статусов, на которые может перейти текущий статус
    public static ArrayList<CrewState> getAvailableCrewStates() {
        // Excludes the current status and any status with canSet false. For example, ids 1, 2 and
        // 3 all settable with current id 2 give 1 and 3.
        ArrayList<CrewState> availableStates = new ArrayList<>();

        for(int i = 0; i < crewStates.size(); i++)
            if (crewStates.get(i).canSet && curCrewState!=crewStates.get(i).id) {
                availableStates.add(crewStates.get(i));
            }

        return availableStates;
    }

    // системное состояние текущего статуса экипажа
    public static int getCurrentCrewSystemState() {
        CrewState curCrewState = getCurrentCrewState();
        // -1 signals that the current id has no entry in the list.
        return curCrewState == null ? -1 : curCrewState.systemState;
    }

    // текущий статус экипажа
    static CrewState getCurrentCrewState() {
        return getCrewState(curCrewState);
    }

    // статус экипажа с указанным идентификатором
    public static CrewState getCrewState(int crewId) {
        for (CrewState crewState : crewStates)
            if (crewState.id == crewId)
                return crewState;
        // The first match wins on duplicate ids; null when the id is absent.
        return null;
    }

    // установка текущего статуса
    public static void setCurCrewState(int crewState) {
        curCrewState = crewState;

        // на смене обновляем стоянки
        if (ShiftManager.getOnShift())
            Core.refreshParkingsAct();
    }

    // загрузка всех статусов экипажа из внутреннего хранилища
    public static void load() {
        try {
            TMDriverClasses.PreservingClassCrewState o = (TMDriverClasses.PreservingClassCrewState)Utils.loadFileBySerializable(FILE_NAME_CREW_STATES);
            // A null result also drops the version to 0, so a newer list is not held back by a
            // stale version number.
            if (o != null)
                crewStates = o.crewStates;
            else
                setVersion(0);    // если что-то пошло не так, то в след. раз перегрузим состояния экипажа
        } catch (Exception e) {
            Logger.error(e);
            setVersion(0);
        }
    }

    // сохранение всех статусов экипажа в хранилище
    private static void save() {
        try {
            // A failed write resets the version, so the in-memory list never passes for a saved
            // one.
            Utils.saveFileBySerializable(FILE_NAME_CREW_STATES, new TMDriverClasses.PreservingClassCrewState(crewStates));
        } catch (Exception e) {
            Logger.error(e);
            setVersion(0);
        }
    }
}
