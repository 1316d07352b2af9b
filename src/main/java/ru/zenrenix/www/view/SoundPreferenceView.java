/*
 * A dialog preference that lets the user set a notification sound to off, default or a chosen
 * file, and stores the choice as one string. When the dialog view is built, the stored value is
 * read from Preferences for this preference's key, and the matching radio button is checked. Radio
 * changes and the file picker then update the pending value in persistantValue. The file picker
 * runs through the hosting SoundPreferencesAct, which is handed this preference and later calls
 * setFile. The pending value is persisted only when the dialog closes with a positive result.
 */
package ru.zenrenix.www.view;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import ru.zenrenix.www.Preferences;
import ru.zenrenix.www.R;
import ru.zenrenix.www.ui.Preferences.SoundPreferencesAct;

@SuppressWarnings("RedundantIfStatement")
public class SoundPreferenceView extends DialogPreference
{
    /**
     * Holds this preference so the anonymous click listener can hand it to the host activity as
     * the receiver of the picked file; set in onCreateDialogView.
     */
    SoundPreferenceView context;
    private TextView textView;
    private RadioButton radioBtnOff;
    private RadioButton radioBtnDefault;
    private RadioButton radioBtnSelect;

    /**
     * Pending value written on a positive close; its encoding depends on the key. For keys with a
     * Default option, "-" means off, "" means default and anything else is a file. For soundAlert,
     * loseLocationSound and newLocationSound, "" means off.
     */
    private String persistantValue = "";

    public SoundPreferenceView(Context context, AttributeSet attr)
    {
        super(context, attr);
    }

    public SoundPreferenceView(Context context, AttributeSet attr, int defStyle)
    {
        super(context, attr, defStyle);
    }

    @Override
    protected View onCreateDialogView()
    {
        context = this;

        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialog = inflater.inflate(R.layout.dialog_sound, null);

        textView = (TextView)dialog.findViewById(R.id.textView);

        RadioGroup radioGroup = (RadioGroup)dialog.findViewById(R.id.radioGroup);
        radioBtnOff = (RadioButton)dialog.findViewById(R.id.radioBtnOff);
        radioBtnDefault = (RadioButton)dialog.findViewById(R.id.radioBtnDefault);
        radioBtnSelect = (RadioButton)dialog.findViewById(R.id.radioBtnSelect);

        // Runs after the views are looked up, because it checks buttons and sets text. It also
        // runs before the change listener is attached, so the initial check does not overwrite the
        // stored value.
        setStartPreference();

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                switch (checkedId)
                {
                    case R.id.radioBtnOff:
                        // These three keys have no Default option, so off is stored as the empty
                        // string, matching setPreferencesSoundWithoutDefault.
                        if (getKey().equals("soundAlert") || getKey().equals("loseLocationSound") || getKey().equals("newLocationSound"))
                        {
                            persistantValue = "";
                        }
                        else
                        {
                            persistantValue = "-";
                        }
                        textView.setText("");
                    break;
                    case R.id.radioBtnDefault:
                        persistantValue = "";
                        textView.setText("");
                    break;
                    // Checking Select leaves the value as is; the file arrives later through
                    // setFile, after the click handler below opens the picker.
                    case R.id.radioBtnSelect:
                    break;
                }
            }
        });

        // A click listener rather than the check change, so tapping Select while it is already
        // checked still opens the picker.
        radioBtnSelect.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                getRingtone();
            }
        });

        return dialog;
    }

    /**
     * Registers this preference with the host activity so the picker result can be routed back to
     * setFile, then starts the picker; the host context must be a SoundPreferencesAct or the casts
     * throw.
     */
    private void getRingtone()
    {
        ((SoundPreferencesAct)getContext()).setWaiterBrowseFile(context);
        ((SoundPreferencesAct)getContext()).startRingtonManager();
    }

    /**
     * Relies on the dialog view existing, since textView is assigned only in onCreateDialogView.
     */
    public void setFile(String filename)
    {
        persistantValue = filename;
        textView.setText(filename);
    }

    /**
     * Chooses the loader and getter by key; a key not listed here leaves no button checked and
     * persistantValue unchanged.
     */
    public void setStartPreference()
    {
        if (getKey().equals("messageSound"))
        {
            setPreferencesSound(Preferences.getMessageSound());
        }
        else if (getKey().equals("orderSound"))
        {
            setPreferencesSound(Preferences.getOrderSound());
        }
        else if (getKey().equals("freeOrderSound"))
        {
            setPreferencesSound(Preferences.getFreeOrderSound());
        }
        else if (getKey().equals("refuseSound"))
        {
            setPreferencesSound(Preferences.getRefuseSound());
        }
        else if (getKey().equals("intMessageSound"))
        {
            setPreferencesSound(Preferences.getIntMessageSound());
        }
        else if (getKey().equals("disconnectSound"))
        {
            setPreferencesSound(Preferences.getDisconnectSound());
        }
        else if (getKey().equals("soundAlert"))
        {
            setPreferencesSoundWithoutDefault(Preferences.getAlertSound());
        }
        else if (getKey().equals("loseLocationSound"))
        {
            setPreferencesSoundWithoutDefault(Preferences.getLoseLocationSound());
        }
        else if (getKey().equals("newLocationSound"))
        {
            setPreferencesSoundWithoutDefault(Preferences.getNewLocationSound());
        }
    }

    /**
     * For keys with a Default option: shows that button, then maps "-" to Off, "" to Default and
     * any other value to Select with the file name shown.
     */
    private void setPreferencesSound(String value)
    {
        persistantValue = value;
        radioBtnDefault.setVisibility(View.VISIBLE);
        if (value.equals("-"))
        {
            radioBtnOff.setChecked(true);
        }
        else if (value.equals(""))
        {
            radioBtnDefault.setChecked(true);
        }
        else
        {
            radioBtnSelect.setChecked(true);
            textView.setText(value);
        }
    }

    /**
     * For keys without a Default option: hides that button and maps "" to Off; any other value
     * selects Select and shows the file name.
     */
    private void setPreferencesSoundWithoutDefault(String value)
    {
        persistantValue = value;
        radioBtnDefault.setVisibility(View.GONE);
        if (value.equals(""))
        {
            radioBtnOff.setChecked(true);
        }
        else
        {
            radioBtnSelect.setChecked(true);
            textView.setText(value);
        }
    }

    @Override
    protected void onDialogClosed(boolean positiveResult)
    {
        super.onDialogClosed(positiveResult);

        ((SoundPreferencesAct)getContext()).setWaiterBrowseFile(null);

        if (!positiveResult)
        {
            return;
        }

        if(shouldPersist())
        {
            persistString(persistantValue);
        }

        // Notifies listeners even when nothing was persisted because shouldPersist returned false.
        notifyChanged();
    }
}
