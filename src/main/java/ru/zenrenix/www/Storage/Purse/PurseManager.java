package ru.zenrenix.www.Storage.Purse;

import org.json.JSONObject;

import ru.zenrenix.www.Core;
import ru.zenrenix.www.PayGate.PayGateAPI;
import ru.zenrenix.www.R;
import ru.zenrenix.www.interfaces.UpdateListener;
import ru.zenrenix.www.utils.Utils;

/**
 * The driver's purse on the payment gateway, into which orders paid online by bank card go: whether
 * it exists, its balance, and its registration and deletion.
 */
public class PurseManager {

	private static volatile PurseManager instance = null;

	private String purseId = "";
	private boolean existPurse = false;
	private float balance = 0;
	private UpdateListener updateListener = null;

	public static PurseManager getInstance() {
		if (instance == null) {
			synchronized (PurseManager.class) {
				if (instance == null)
					instance = new PurseManager();
			}
		}
		return instance;
	}

	public void setUpdateListener(UpdateListener listener) {
		updateListener = listener;
	}

	public void request() {
		PayGateAPI.getPurse(new PayGateAPI.IPurseListener() {
			@Override
			public void onResult(boolean isSuccessful, JSONObject purse) {
				if (isSuccessful)
					setPurse(purse);
			}
		});
	}

	public void create(String phone, String email) {
		PayGateAPI.createPurse(phone, email, new PayGateAPI.IPurseListener() {
			@Override
			public void onResult(boolean isSuccessful, JSONObject purse) {
				if (isSuccessful) {
					Core.showToast(R.string.purse_create_success);
					setPurse(purse);
				} else
					Core.showMessage(R.string.purse_create_unsuccess);
			}
		});
	}

	public void delete() {
		if (!existPurse)
			return;

		PayGateAPI.deletePurse(purseId, new PayGateAPI.IPurseListener() {
			@Override
			public void onResult(boolean isSuccessful, JSONObject purse) {
				if (isSuccessful) {
					Core.showToast(R.string.purse_delete_success);
					setPurse(null);
				} else
					Core.showMessage(R.string.purse_delete_unsuccess);
			}
		});
	}

	public boolean isExistPurse() {
		return existPurse;
	}

	public float getBalance() {
		return balance;
	}

	/** The gateway's text for the purse registration screen, from its settings. */
	public boolean isUseHint() {
		return !Utils.isEmpty(getHint());
	}

	public String getHint() {
		return PayGateAPI.getSettings().getAccountRegistrationText();
	}

	private void setPurse(JSONObject purse) {
		JSONObject attributes = purse != null ? purse.optJSONObject("attributes") : null;

		existPurse = purse != null;
		purseId = purse != null ? purse.optString("id", "") : "";
		balance = attributes != null ? (float) attributes.optDouble("balance", 0) : 0;

		if (updateListener != null)
			updateListener.update();
	}
}
