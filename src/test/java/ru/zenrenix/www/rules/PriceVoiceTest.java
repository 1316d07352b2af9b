/*
 * The price voice: which sound clips an amount becomes for the currency the server names
 * (Currency.parse, PricePlayRule), as SoundWrapper.playPrice queues them.
 */
package ru.zenrenix.www.rules;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.zenrenix.www.media.Currency;
import ru.zenrenix.www.media.PricePlayRule;
import ru.zenrenix.www.media.SoundTask;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PriceVoiceTest {

    /**
     * Turns each SoundTask's private resId into its resource entry name, so the expected strings
     * list the clips by name.
     */
    private static String clips(double amount, String currencyName) throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        StringBuilder sb = new StringBuilder();
        for (SoundTask t : new PricePlayRule(amount, Currency.parse(currencyName)).getSoundTasks())
            sb.append(res.getResourceEntryName((Integer) Wire.get(SoundTask.class, t, "resId"))).append(' ');
        return sb.toString().trim();
    }

    @Test
    public void russianAmountsTakeNumberGenderAndCaseEndings() throws Exception {
        // 302.30 becomes 300 + 2 roubles in the genitive, then 30 kopecks.
        assertEquals("topay n300 n2 cur_rub_gen n30 cur_kop_multi_gen thank", clips(302.30, "руб."));
        // 21001 voices twenty-one with the feminine one before the thousands, then a masculine
        // one.
        assertEquals("topay n20 n1_fem n1000 n1 cur_rub thank", clips(21001, ""));
        assertEquals("topay n2_fem n1000_gen cur_rub_multi_gen thank", clips(2000, "р"));
        assertEquals("topay n1 n1000000 n12 cur_rub_multi_gen thank", clips(1000012, "rub"));
        // The sign is not spoken: zero roubles, then one kopeck in the feminine.
        assertEquals("topay n0 cur_rub_multi_gen n1_fem cur_kop thank", clips(-0.01, "RUB"));
        assertEquals("topay n2_fem cur_grivna_gen n11 cur_kop_multi_gen thank", clips(2.11, "Грн."));
        assertEquals("topay n5 cur_tenge_multi_gen thank", clips(5, "ТЕНГЕ"));
    }

    @Test
    public void englishCurrenciesSpeakEnglish() throws Exception {
        // The en_ clips replace the Russian ones, and cents follow the dollars: 1012.01 becomes 1,
        // 1000, 12 dollars, then 1 cent.
        assertEquals("en_topay en_n1 en_n1000 en_n12 cur_dollars en_n1 cur_cent en_thank", clips(1012.01, "$"));
        assertEquals("en_topay en_n3 en_n1000 cur_euros en_thank", clips(3000, "EUR"));
        // 145.5 becomes 100, 40, 5 pounds, then 50 pence.
        assertEquals("en_topay en_n100 en_n40 en_n5 cur_pounds en_n50 cur_pence en_thank", clips(145.5, "£"));
    }
}
