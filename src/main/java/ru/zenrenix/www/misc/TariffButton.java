package ru.zenrenix.www.misc;

/**
 * Кнопка, которую тариф (скрипт таксометра) добавляет в меню таксометра; нажатие передаётся
 * скрипту по коду кнопки.
 */
public class TariffButton {
	private final String code;
	private String text = "";
	private boolean visible = true;
	private boolean enabled = true;
	private boolean longClick = false;

	public TariffButton(String code) {
		this.code = code != null ? code : "";
	}

	public String getCode() {
		return code;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text != null ? text : "";
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/** Срабатывает по долгому нажатию. */
	public boolean isLongClick() {
		return longClick;
	}

	public void setLongClick(boolean longClick) {
		this.longClick = longClick;
	}
}
