/*
 * Holds the versioned list of tariff shifts and runs a shift's script to choose a tariff.
 * setShifts replaces the list and saves it with Java serialization to tariffShifts.dat, keeping
 * the version in Preferences; load restores both. loadShiftAndRun runs the chosen shift's exec
 * bytes in a new ScriptManager. That script's variable reads and writes go to
 * TariffShiftExtReadWriter, which looks at orderForSelectTariff.
 */
package ru.zenrenix.www;

import java.io.FileNotFoundException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

import ru.zenrenix.www.misc.TMDriverClasses;
import ru.zenrenix.www.script.ScriptManager;
import ru.zenrenix.www.utils.Logger;
import ru.zenrenix.www.utils.Utils;

public class TariffShifts
{
    private static int version = 0;
    private static ArrayList<TMDriverClasses.TariffShift> shiftsList = new ArrayList<TMDriverClasses.TariffShift>();
    /**
     * When non-null, scripts read order values from this listed order instead of the taximeter's
     * current order.
     */
    public static OrderListItem orderForSelectTariff;

    public static int getVersion()
    {
        return version;
    }

    public static void setShifts(ArrayList<TMDriverClasses.TariffShift> aShiftsList, int newVersion)
    {
        shiftsList.clear();
        for (TMDriverClasses.TariffShift shift : aShiftsList)
        {
            shiftsList.add(shift);
        }
        version = newVersion;
        save();
    }

    /**
     * Changes memory only; the saved file and the stored version are left alone. The -1 differs
     * from the 0 that load falls back to.
     */
    public static void clearShifts()
    {
        version = -1;
        shiftsList.clear();
    }

    private static void save()
    {
        try
        {
            ObjectOutputStream stream = Utils.openObjectOutput(Core.getApplication(), "tariffShifts.dat");
            try
            {
                TMDriverClasses.PreservingClassTariffShifts pClass = new TMDriverClasses.PreservingClassTariffShifts(shiftsList);
                stream.writeObject(pClass);
                stream.flush();
                // Saved only after the object has been written and flushed, so a failed write
                // keeps the previous version number.
                Preferences.setValue("versionShiftsList", version);
            }
            finally
            {
                stream.close();
            }
        }
        catch (Exception e)
        {
            Logger.error(e);
        }
    }

    public static void load()
    {
        try
        {
            ObjectInputStream stream = Utils.openObjectInput(Core.getApplication(), "tariffShifts.dat");
            try
            {
                TMDriverClasses.PreservingClassTariffShifts pClass = (TMDriverClasses.PreservingClassTariffShifts) stream.readObject();
                version = Preferences.getInt("versionShiftsList", 0);
                // The list read from the file replaces the current one outright. A missing file
                // only logs a warning and keeps the state in memory.
                shiftsList = pClass.list;
            }
            finally
            {
                stream.close();
            }
        }
        catch (FileNotFoundException e)
        {
            Logger.warning("Not found storage: tariffShifts.dat");
        }
        catch (Exception e)
        {
            Logger.error(e);
        }
    }

    public static void loadShiftAndRun(int id)
    {
        if (shiftsList == null)
        {
            return;
        }

        TMDriverClasses.TariffShift currentShift = null;
        for (int i = 0; i < shiftsList.size(); i++)
        {
            // If no shift has a matching id, currentShift stays null and the method does nothing.
            if (shiftsList.get(i).id == id)
            {
                currentShift = shiftsList.get(i);
                break;
            }
        }

        if (currentShift != null)
        {
            // A shift without a script shows a warning toast instead of running.
            if ((currentShift.exec == null) || (currentShift.exec.length == 0))
            {
                Core.showToast(R.string.warn_not_exec_smen_tariff);
                return;
            }
            ScriptManager scriptManager = new ScriptManager();
            // Each run uses a new VM that is cleared before loading. The read-writer is attached
            // before runVM, so variable access from the SelectTariff entry reaches the order data.
            scriptManager.clearInfo(true);
            scriptManager.loadScript(currentShift.exec, ServerSettings.getCharsetName());
            scriptManager.setExtReadWriter(new TariffShiftExtReadWriter());
            scriptManager.runVM("SelectTariff");
        }
    }

}
