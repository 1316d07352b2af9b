/*
 * Maps currency text to an enum constant and picks the raw sound resource for a currency noun, a
 * fraction noun, or a thousand or million word. Each picker reduces the count to one of three
 * grammatical forms with Ending.parseEnding, then switches on the currency. Dollar, euro and pound
 * use only two forms, singular or not, while the other four use all three, except that som's
 * whole-unit noun never changes.
 */
package ru.zenrenix.www.media;

import ru.zenrenix.www.R;
import ru.zenrenix.www.utils.Utils;

public enum Currency {
	rub, tenge, som, grivna, dollar, euro, pound;

	/**
	 * Spellings accepted by parse, compared ignoring case after parse has removed dots, commas and
	 * hyphens, so entries must not contain those characters.
	 */
	private static final String[] CURRENCY_NAME_TENGE = new String[] { "тг", "тенге", "теңге", "тнг", "тңг", "т", "₸" };
	private static final String[] CURRENCY_NAME_SOM = new String[] { "сом", "сум", "so’m", "сўм" };
	private static final String[] CURRENCY_NAME_GRIVNA = new String[] { "г", "гривна", "грн", "гр", "₴" };
	private static final String[] CURRENCY_NAME_DOLLARS = new String[] { "dollar", "d", "$", "usd" };
	private static final String[] CURRENCY_NAME_EURO = new String[] { "euro", "e", "eu", "€", "eur" };
	private static final String[] CURRENCY_NAME_POUND = new String[] { "pd", "pound", "p", "£" };

	private enum Ending {
		singular, gen, multy_gen;

		private boolean isSingular() {
			return this.equals(singular);
		}

		private boolean isGen() {
			return this.equals(gen);
		}

		/**
		 * Only the last two digits matter: 21 gives tens 2 and units 1, so singular; 122 reduces
		 * to 22 and gives gen; 13 has tens 1 and gives multy_gen. Zero becomes 10, which also
		 * yields multy_gen.
		 */
		public static Ending parseEnding(final int number) {

			final int num;
			if (number == 0) {
				num = 10;
			} else {
				num = number % 100;
			}

			final int tens = num / 10;
			final int units = num % 10;

			if (units == 1 && tens != 1) {
				return singular;
			}
			if (units == 2 || units == 3 || units == 4) {
				if (tens != 1) {
					return gen;
				}
			}

			return multy_gen;
		}
	}

	/**
	 * Rub, tenge, som and grivna share the three kopeck resources; dollar and euro share one cent
	 * pair; pound has its own pair.
	 */
	public int getFractionRaw(final int end) {

		final Ending ending = Ending.parseEnding(end);
		switch (this) {
		case rub:
		case tenge:
		case som:
		case grivna:
			if (ending.isSingular()) {
				return R.raw.cur_kop;
			} else {
				if (ending.isGen()) {
					return R.raw.cur_kop_gen;
				} else {
					return R.raw.cur_kop_multi_gen;
				}
			}
		case dollar:
		case euro:
			if (ending.isSingular()) {
				return R.raw.cur_cent;
			} else {
				return R.raw.cur_cents;
			}
		case pound:
			if (ending.isSingular()) {
				return R.raw.cur_penny;
			} else {
				return R.raw.cur_pence;
			}
		default:
			return -1;
		}
	}

	/**
	 * Som always gets cur_som whatever the count; the others follow the count's form, e.g. 3 with
	 * rub gives cur_rub_gen and 3 with dollar gives cur_dollars.
	 */
	public int getWholeRaw(final int end) {

		final Ending ending = Ending.parseEnding(end);
		switch (this) {
		case rub:
			if (ending.isSingular()) {
				return R.raw.cur_rub;
			} else {
				if (ending.isGen()) {
					return R.raw.cur_rub_gen;
				} else {
					return R.raw.cur_rub_multi_gen;
				}
			}
		case tenge:
			if (ending.isSingular()) {
				return R.raw.cur_tenge;
			} else {
				if (ending.isGen()) {
					return R.raw.cur_tenge_gen;
				} else {
					return R.raw.cur_tenge_multi_gen;
				}
			}
		case som:
			return R.raw.cur_som;
		case grivna:
			if (ending.isSingular()) {
				return R.raw.cur_grivna;
			} else {
				if (ending.isGen()) {
					return R.raw.cur_grivna_gen;
				} else {
					return R.raw.cur_grivna_multi_gen;
				}
			}
		case dollar:
			if (ending.isSingular()) {
				return R.raw.cur_dollar;
			} else {
				return R.raw.cur_dollars;
			}
		case euro:
			if (ending.isSingular()) {
				return R.raw.cur_euro;
			} else {
				return R.raw.cur_euros;
			}
		case pound:
			if (ending.isSingular()) {
				return R.raw.cur_pound;
			} else {
				return R.raw.cur_pounds;
			}
		default:
			return -1;
		}
	}

	/**
	 * The four non-English currencies decline the word by the count, e.g. 2 gives n1000_gen;
	 * dollar, euro and pound get en_n1000 for every count.
	 */
	public int getN1000Raw(final int end) {
		switch (this) {
		case rub:
		case tenge:
		case som:
		case grivna:
			final Ending ending = Ending.parseEnding(end);
			if (ending.isSingular()) {
				return R.raw.n1000;
			} else {
				if (ending.isGen()) {
					return R.raw.n1000_gen;
				} else {
					return R.raw.n1000_multi_gen;
				}
			}
		case dollar:
		case euro:
		case pound:
			return R.raw.en_n1000;
		default:
			return -1;
		}
	}

	/**
	 * Same scheme as getN1000Raw, for millions.
	 */
	public int getN1000000Raw(final int end) {
		switch (this) {
		case rub:
		case tenge:
		case som:
		case grivna:
			final Ending ending = Ending.parseEnding(end);
			if (ending.isSingular()) {
				return R.raw.n1000000;
			} else {
				if (ending.isGen()) {
					return R.raw.n1000000_gen;
				} else {
					return R.raw.n1000000_multi_gen;
				}
			}
		case dollar:
		case euro:
		case pound:
			return R.raw.en_n1000000;
		default:
			return -1;
		}
	}

	public boolean isEn() {
		return this.equals(dollar) || this.equals(euro) || this.equals(pound);
	}

	/**
	 * Deletes dots, commas and hyphens, lowercases and trims, then tests the lists in the order
	 * dollar, euro, pound, tenge, grivna, som; e.g. "U.S.D." becomes "usd" and gives dollar. Text
	 * Utils.isEmpty reports as empty, and any unmatched text, gives rub.
	 */
	public static Currency parse(String currency) {

		if (!Utils.isEmpty(currency)) {
			currency = currency.replaceAll("\\.", "");
			currency = currency.replaceAll(",", "");
			currency = currency.replaceAll("-", "");
			currency = currency.toLowerCase().trim();

			if (findValueInArray(currency, CURRENCY_NAME_DOLLARS)) {
				return dollar;
			} else {
				if (findValueInArray(currency, CURRENCY_NAME_EURO)) {
					return euro;
				} else {
					if (findValueInArray(currency, CURRENCY_NAME_POUND)) {
						return pound;
					} else {
						if (findValueInArray(currency, CURRENCY_NAME_TENGE)) {
							return tenge;
						} else {
							if (findValueInArray(currency, CURRENCY_NAME_GRIVNA)) {
								return grivna;
							} else {
								if (findValueInArray(currency, CURRENCY_NAME_SOM)) {
									return som;
								} else {
									return rub;
								}
							}
						}
					}
				}
			}
		} else {
			return rub;
		}
	}

	private static boolean findValueInArray(final String value, final String[] array) {

		for (final String element : array) {
			if (element.equalsIgnoreCase(value)) {
				return true;
			}
		}
		return false;
	}
}
