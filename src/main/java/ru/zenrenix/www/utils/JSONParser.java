package ru.zenrenix.www.utils;

import org.json.JSONObject;

/**
 * 
 * JSONParser класс для раборы JSON
 */
public class JSONParser {

	private JSONObject jsonObject = null;

	public JSONParser() {
	}

	public JSONParser(String json) {
		parse(json);
	}

	public JSONParser(JSONObject jObj) {
		setJSON(jObj);
	}

	public JSONObject getJSON() {
		return jsonObject;
	}

	public void setJSON(JSONObject jObj) {
		jsonObject = jObj;
	}

	public boolean parse(String json) {
		try {
			jsonObject = null;
			jsonObject = new JSONObject(json);
			return true;
		} catch (Exception ex) {
			Logger.error(ex);
			return false;
		}
	}
	

	public JSONObject getCatJSON(JSONObject jsonObject, String key) {
		try {
			return new JSONObject(jsonObject.getString(key));
		} catch (Exception ex) {
			Logger.error(ex);
			return null;
		}
	}
	
	/**
	 * Get String by Key
	 * @param key String
	 * @param defaultv Default
	 * @return String
	 */
	public String getString(String key, String defaultv) {
		try {
			return Utils.StrDef(jsonObject.getString(key), defaultv);
		} catch (Exception ex) {
			Logger.error("JSONParser: getString: key: " + key + " error: " + ex.toString());
			return defaultv;
		}
	}

	/**
	 * Get integer by Key
	 * @param key String
	 * @param defaultv Default
	 * @return int
	 */
	public int getInt(String key, int defaultv) {
		try {
			return jsonObject.getInt(key);
		} catch (Exception ex) {
			Logger.error("JSONParser: getInt: key: " + key + " error: " + ex.toString());
			return defaultv;
		}
	}
	
	public Double getDouble(String key, Double defaultv) {
		try {
			return jsonObject.getDouble(key);
		} catch (Exception ex) {
			Logger.error("JSONParser: getFloat: key: " + key + " error: " + ex.toString());
			return defaultv;
		}
	}

	/**
	 * Get String by Key
	 * @param akey Категория
	 * @param key String
	 * @param defaultv Default
	 * @return String
	 */
	public String getString(String akey, String key, String defaultv) {
		try {
			return Utils.StrDef(getCatJSON(jsonObject, akey).getString(key), defaultv);
		} catch (Exception ex) {
			Logger.error("JSONParser: getString: arrayKey: " + akey + " key: " + key + " error: " + ex.toString());
			return defaultv;
		}
	}

	/**
	 * Get integer by Key
	 * @param akey Категория
	 * @param key String
	 * @param defaultv Default
	 * @return int
	 */
	public int getInt(String akey, String key, int defaultv) {
		try {
			return getCatJSON(jsonObject, akey).getInt(key);
		} catch (Exception ex) {
			Logger.error("JSONParser: getInt: arrayKey: " + akey + " key: " + key + " error: " + ex.toString());
			return defaultv;
		}
	}
	
	public Double getDouble(String akey, String key, Double defaultv) {
		try {
			return getCatJSON(jsonObject, akey).getDouble(key);
		} catch (Exception ex) {
			Logger.error("JSONParser: getFloat: arrayKey: " + akey + " key: " + key + " error: " + ex.toString());
			return defaultv;
		}
	}
	
}
