/*
 * Turns a polled OBD command into display data. At construction it finds an identifier by matching
 * the command's name to an AvailableCommandNames value; later it uses that identifier to pick a
 * localised title for a "title: result" line with the title in bold.
 */
package ru.zenrenix.www.obdii;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;

import com.github.pires.obd.commands.ObdCommand;
import com.github.pires.obd.enums.AvailableCommandNames;

import ru.zenrenix.www.R;

/**
 * Один прочитанный у адаптера OBD-II параметр: какая команда и что она вернула.
 * Значение снимается при создании, поэтому задание можно отдать в UI, пока команда опрашивается снова.
 */
public class ObdCommandJob {
    private final String cmdId;
    private final String name;
    private final String result;

    ObdCommandJob(ObdCommand command) {
        // A linear search over the library enum. A name that matches no value keeps the raw name
        // as the id, and that id then has no title resource.
        AvailableCommandNames known = null;
        for (AvailableCommandNames value : AvailableCommandNames.values()) {
            if (value.getValue().equals(command.getName())) {
                known = value;
                break;
            }
        }
        // For example, a command whose name equals the value of SPEED gets the id "SPEED", which
        // getTitleRes maps to R.string.OBD_CMD_SPEED.
        this.cmdId = known != null ? known.name() : command.getName();
        this.name = command.getName();
        this.result = command.getFormattedResult();
    }

    /**
     * Идентификатор параметра, по нему OnBoardAct находит строку таблицы.
     */
    public String getCMDId() {
        return cmdId;
    }

    /**
     * "Название: значение", название выделено жирным.
     */
    public Spannable getCommandDescription(Context context) {
        int titleRes = getTitleRes();
        // 0 means there is no title resource, so the command's own name is shown instead.
        String title = titleRes != 0 ? context.getString(titleRes) : name;
        SpannableStringBuilder text = new SpannableStringBuilder(title);
        // EXCLUSIVE_EXCLUSIVE keeps the bold span from spreading over the ": result" text appended
        // next.
        text.setSpan(new StyleSpan(Typeface.BOLD), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.append(": ").append(result);
        return text;
    }

    private int getTitleRes() {
        switch (cmdId) {
            case "SPEED": return R.string.OBD_CMD_SPEED;
            case "ENGINE_RPM": return R.string.OBD_CMD_ENGINE_RPM;
            case "ENGINE_COOLANT_TEMP": return R.string.OBD_CMD_ENGINE_COOLANT_TEMP;
            case "ENGINE_LOAD": return R.string.OBD_CMD_ENGINE_LOAD;
            case "THROTTLE_POS": return R.string.OBD_CMD_THROTTLE_POS;
            case "FUEL_LEVEL": return R.string.OBD_CMD_FUEL_LEVEL;
            case "AIR_INTAKE_TEMP": return R.string.OBD_CMD_AIR_INTAKE_TEMP;
            case "CONTROL_MODULE_VOLTAGE": return R.string.OBD_CMD_CONTROL_MODULE_VOLTAGE;
            default: return 0;
        }
    }
}
