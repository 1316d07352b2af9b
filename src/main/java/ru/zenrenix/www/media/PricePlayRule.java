/*
 * Turns a money amount into an ordered list of SoundTask resources that speak it: an opening
 * phrase, the millions, thousands and whole units each followed by their noun, the hundredths with
 * their noun, and a closing phrase. Currency.isEn chooses between the en_ resources and the
 * Russian set, which also tracks grammatical gender. Each group of up to three digits is voiced by
 * a playSectionSoundFiles method, and Section asks Currency for the noun whose form fits that
 * group's value. Each resource id passes through addToRes, which keeps only positive ids.
 */
package ru.zenrenix.www.media;

import java.util.ArrayList;

import ru.zenrenix.www.R;

public class PricePlayRule {

	private double amount;
	private Currency currency;
	private ArrayList<SoundTask> soundTasks;

	public PricePlayRule(final double amount, final Currency currency) {
		// The sign is dropped, so -12.5 is spoken as 12.5.
		this.amount = Math.abs(amount);
		this.currency = currency;

		soundTasks = new ArrayList<>();
	}

	/**
	 * Builds on every call and appends to the same list, so a second call returns the whole phrase
	 * twice.
	 */
	public ArrayList<SoundTask> getSoundTasks() {
		parcePrice();
		return soundTasks;
	}

	private void parcePrice() {
		if (currency.isEn()) {
			playPriceEn();
		} else {
			playPriceRus();
		}
	}

	private void playPriceEn() {
		addToRes(R.raw.en_topay);

		// The cast applies before the arithmetic, so the amount is truncated first: 1234567.89
		// gives 1234567, hence 1 million, 234 thousand in the next step and 567 whole units.
		// Digits from a billion upward are not voiced.
		final int nMillionPrice = (int) amount % 1000000000 / 1000000;
		if (nMillionPrice != 0) {
			playSectionSoundFilesEn(nMillionPrice, Section.n1000000);
		}

		final int n1000Price = (int) amount % 1000000 / 1000;
		if (n1000Price != 0) {
			playSectionSoundFilesEn(n1000Price, Section.n1000);
		}

		final int sotPrive = (int) amount % 1000;
		// Units are voiced when non-zero or when the amount is below a thousand, so 0 is spoken as
		// zero plus the noun; otherwise, e.g. 2000, only the currency noun is added, chosen from
		// the whole amount, whose last digits 00 give the multy_gen form.
		if (sotPrive != 0 || n1000Price == 0 && nMillionPrice == 0) {
			playSectionSoundFilesEn(sotPrive, Section.whole);
		} else {
			addToRes(currency.getWholeRaw((int) amount));
		}

		// Hundredths are rounded, so 12.5 gives 50; a whole amount gives 0 and no fraction part.
		final int kopPrice = (int) Math.round((amount - Math.floor(amount)) * 100);
		if (kopPrice != 0) {
			playSectionSoundFilesEn(kopPrice, Section.fraction);
		}

		addToRes(R.raw.en_thank);
	}

	/**
	 * Gender per group: millions masculine, thousands feminine, whole units masculine except for
	 * grivna, fractions feminine; only units 1 and 2 change form.
	 */
	private void playPriceRus() {
		addToRes(R.raw.topay);

		final int nMillionPrice = (int) amount % 1000000000 / 1000000;
		if (nMillionPrice != 0) {
			playSectionSoundFilesRus(nMillionPrice, true, Section.n1000000);
		}

		final int n1000Price = (int) amount % 1000000 / 1000;
		if (n1000Price != 0) {
			playSectionSoundFilesRus(n1000Price, false, Section.n1000);
		}

		final int sotPrive = (int) amount % 1000;
		if (sotPrive != 0 || n1000Price == 0 && nMillionPrice == 0) {
			playSectionSoundFilesRus(sotPrive, !currency.equals(Currency.grivna), Section.whole);
		} else {
			addToRes(currency.getWholeRaw((int) amount));
		}

		final int kopPrice = (int) Math.round((amount - Math.floor(amount)) * 100);
		if (kopPrice != 0) {
			playSectionSoundFilesRus(kopPrice, false, Section.fraction);
		}

		addToRes(R.raw.thank);
	}

	/**
	 * Picks the noun that follows a digit group; getSectionFinish passes the group's own value, so
	 * 2 thousand picks the gen form of thousand.
	 */
	enum Section {
		n1000000, n1000, whole, fraction;

		private int getSectionFinish(final Currency currency, final int endValue) {

			switch (this) {
			case n1000000:
				return currency.getN1000000Raw(endValue);
			case n1000:
				return currency.getN1000Raw(endValue);
			case whole:
				return currency.getWholeRaw(endValue);
			default:
				return currency.getFractionRaw(endValue);
			}
		}
	}

	/**
	 * Voices 0 to 999: the hundreds word, then for 20 to 99 the tens word plus any unit, below 10
	 * the unit alone, and for 10 to 19 one teen word, then the section noun. E.g. 315 gives
	 * en_n300, en_n15 and the noun; 40 gives en_n40 and the noun; zero returns early with en_n0
	 * and the noun.
	 */
	private void playSectionSoundFilesEn(final int number, final Section type) {

		if (number == 0) {
			addToRes(R.raw.en_n0);
			addToRes(type.getSectionFinish(currency, number));
			return;
		}

		final int sot = number % 1000 / 100;
		final int des = number % 100 / 10;
		final int ed = number % 10;

		switch (sot) {
		case 1:
			addToRes(R.raw.en_n100);
			break;
		case 2:
			addToRes(R.raw.en_n200);
			break;
		case 3:
			addToRes(R.raw.en_n300);
			break;
		case 4:
			addToRes(R.raw.en_n400);
			break;
		case 5:
			addToRes(R.raw.en_n500);
			break;
		case 6:
			addToRes(R.raw.en_n600);
			break;
		case 7:
			addToRes(R.raw.en_n700);
			break;
		case 8:
			addToRes(R.raw.en_n800);
			break;
		case 9:
			addToRes(R.raw.en_n900);
			break;
		default:
			break;
		}

		if (des != 0 && des != 1) {
			switch (des) {
			case 2:
				addToRes(R.raw.en_n20);
				break;
			case 3:
				addToRes(R.raw.en_n30);
				break;
			case 4:
				addToRes(R.raw.en_n40);
				break;
			case 5:
				addToRes(R.raw.en_n50);
				break;
			case 6:
				addToRes(R.raw.en_n60);
				break;
			case 7:
				addToRes(R.raw.en_n70);
				break;
			case 8:
				addToRes(R.raw.en_n80);
				break;
			case 9:
				addToRes(R.raw.en_n90);
				break;
			case 1:
				addToRes(R.raw.en_n10);
				break;
			default:
				break;
			}
			if (ed != 0) {

				switch (ed) {
				case 1:
					addToRes(R.raw.en_n1);
					break;
				case 2:
					addToRes(R.raw.en_n2);
					break;
				case 3:
					addToRes(R.raw.en_n3);
					break;
				case 4:
					addToRes(R.raw.en_n4);
					break;
				case 5:
					addToRes(R.raw.en_n5);
					break;
				case 6:
					addToRes(R.raw.en_n6);
					break;
				case 7:
					addToRes(R.raw.en_n7);
					break;
				case 8:
					addToRes(R.raw.en_n8);
					break;
				case 9:
					addToRes(R.raw.en_n9);
					break;
				default:
					break;
				}
			}
		} else if (des == 0 && ed != 0) {

			switch (ed) {
			case 1:
				addToRes(R.raw.en_n1);
				break;
			case 2:
				addToRes(R.raw.en_n2);
				break;
			case 3:
				addToRes(R.raw.en_n3);
				break;
			case 4:
				addToRes(R.raw.en_n4);
				break;
			case 5:
				addToRes(R.raw.en_n5);
				break;
			case 6:
				addToRes(R.raw.en_n6);
				break;
			case 7:
				addToRes(R.raw.en_n7);
				break;
			case 8:
				addToRes(R.raw.en_n8);
				break;
			case 9:
				addToRes(R.raw.en_n9);
				break;
			default:
				break;
			}

		} else if (des == 1) {

			// A units digit of 0 here means exactly ten, voiced by the default en_n10.
			switch (des * 10 + ed) {
			case 11:
				addToRes(R.raw.en_n11);
				break;
			case 12:
				addToRes(R.raw.en_n12);
				break;
			case 13:
				addToRes(R.raw.en_n13);
				break;
			case 14:
				addToRes(R.raw.en_n14);
				break;
			case 15:
				addToRes(R.raw.en_n15);
				break;
			case 16:
				addToRes(R.raw.en_n16);
				break;
			case 17:
				addToRes(R.raw.en_n17);
				break;
			case 18:
				addToRes(R.raw.en_n18);
				break;
			case 19:
				addToRes(R.raw.en_n19);
				break;
			default:
				addToRes(R.raw.en_n10);
				break;
			}
		}

		addToRes(type.getSectionFinish(currency, number));
	}

	/**
	 * Same digit scheme with the Russian resources; when isMale is false units 1 and 2 use n1_fem
	 * and n2_fem, so 21 thousand gives n20, n1_fem and the singular thousand noun, while 12 keeps
	 * n12 in either gender.
	 */
	private void playSectionSoundFilesRus(final int number, final boolean isMale, final Section type) {

		if (number == 0) {
			addToRes(R.raw.n0);
			addToRes(type.getSectionFinish(currency, number));
			return;
		}

		final int sot = number % 1000 / 100;
		final int des = number % 100 / 10;
		final int ed = number % 10;

		switch (sot) {
		case 1:
			addToRes(R.raw.n100);
			break;
		case 2:
			addToRes(R.raw.n200);
			break;
		case 3:
			addToRes(R.raw.n300);
			break;
		case 4:
			addToRes(R.raw.n400);
			break;
		case 5:
			addToRes(R.raw.n500);
			break;
		case 6:
			addToRes(R.raw.n600);
			break;
		case 7:
			addToRes(R.raw.n700);
			break;
		case 8:
			addToRes(R.raw.n800);
			break;
		case 9:
			addToRes(R.raw.n900);
			break;
		default:
			break;
		}

		if (des != 0 && des != 1) {
			switch (des) {
			case 2:
				addToRes(R.raw.n20);
				break;
			case 3:
				addToRes(R.raw.n30);
				break;
			case 4:
				addToRes(R.raw.n40);
				break;
			case 5:
				addToRes(R.raw.n50);
				break;
			case 6:
				addToRes(R.raw.n60);
				break;
			case 7:
				addToRes(R.raw.n70);
				break;
			case 8:
				addToRes(R.raw.n80);
				break;
			case 9:
				addToRes(R.raw.n90);
				break;
			case 1:
				addToRes(R.raw.n10);
				break;
			default:
				break;
			}
			if (ed != 0) {

				// Masculine forms serve every unit when isMale is true, and units 3 to 9
				// otherwise.
				if (isMale || ed != 1 && ed != 2) {
					switch (ed) {
					case 1:
						addToRes(R.raw.n1);
						break;
					case 2:
						addToRes(R.raw.n2);
						break;
					case 3:
						addToRes(R.raw.n3);
						break;
					case 4:
						addToRes(R.raw.n4);
						break;
					case 5:
						addToRes(R.raw.n5);
						break;
					case 6:
						addToRes(R.raw.n6);
						break;
					case 7:
						addToRes(R.raw.n7);
						break;
					case 8:
						addToRes(R.raw.n8);
						break;
					case 9:
						addToRes(R.raw.n9);
						break;
					default:
						break;
					}

				} else {
					switch (ed) {
					case 1:
						addToRes(R.raw.n1_fem);
						break;
					case 2:
						addToRes(R.raw.n2_fem);
						break;
					default:
						break;
					}
				}
			}
		} else if (des == 0 && ed != 0) {

			if (isMale || ed != 1 && ed != 2) {
				switch (ed) {
				case 1:
					addToRes(R.raw.n1);
					break;
				case 2:
					addToRes(R.raw.n2);
					break;
				case 3:
					addToRes(R.raw.n3);
					break;
				case 4:
					addToRes(R.raw.n4);
					break;
				case 5:
					addToRes(R.raw.n5);
					break;
				case 6:
					addToRes(R.raw.n6);
					break;
				case 7:
					addToRes(R.raw.n7);
					break;
				case 8:
					addToRes(R.raw.n8);
					break;
				case 9:
					addToRes(R.raw.n9);
					break;
				default:
					break;
				}

			} else {
				switch (ed) {
				case 1:
					addToRes(R.raw.n1_fem);
					break;
				case 2:
					addToRes(R.raw.n2_fem);
					break;
				default:
					break;
				}
			}
		} else if (des == 1) {

			switch (des * 10 + ed) {
			case 11:
				addToRes(R.raw.n11);
				break;
			case 12:
				addToRes(R.raw.n12);
				break;
			case 13:
				addToRes(R.raw.n13);
				break;
			case 14:
				addToRes(R.raw.n14);
				break;
			case 15:
				addToRes(R.raw.n15);
				break;
			case 16:
				addToRes(R.raw.n16);
				break;
			case 17:
				addToRes(R.raw.n17);
				break;
			case 18:
				addToRes(R.raw.n18);
				break;
			case 19:
				addToRes(R.raw.n19);
				break;
			default:
				addToRes(R.raw.n10);
				break;
			}
		}

		addToRes(type.getSectionFinish(currency, number));
	}

	/**
	 * Only positive ids are queued, which skips the -1 that the Currency pickers return from their
	 * default case.
	 */
	private void addToRes(final int id) {
		if (id > 0) {
			soundTasks.add(new SoundTask(id, ""));
		}
	}
}
