/*
 * Opens the quiz from the quiz button, picks a question count in the list dialog, and checks the
 * pages against what the service actually played. Option 2 brings up the buy dialog, while option
 * 0 starts a five-page quiz under menu 97 with playback running. soundsByName maps each country
 * name to its anthem resource, so each revealed name can be matched to the resource
 * Host.playedSound reports.
 */
package eu.valriza.education.nationalanthems;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import app.ui.RegionMenus;
import eu.valriza.education.nationalanthems.services.ServiceMainApplication;

/**
 * The quiz (section 5, menu 97) from the quiz button.
 */
@Config(qualifiers = "w360dp-h640dp")
public class QuizTest extends MainScreenCase {

    /**
     * The first idle shows the list dialog; the second runs the effects of the chosen item before
     * the caller asserts.
     */
    private void chooseQuestions(int option) {
        main.findViewById(R.id.nam_fl_quiz).performClick();
        Host.idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(option);
        Host.idle();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void fiveQuestionsAreFreeTheOthersShowTheProDialog() throws Exception {
        chooseQuestions(2);
        AlertDialog pro = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.l_buy_button), shadowOf(pro).getTitle().toString());
        pro.dismiss();

        chooseQuestions(0);
        PlaybackTest.waitForPlaying(true);
        assertEquals(97, ServiceMainApplication.getMainMenu());
        assertEquals(5, ((ViewPager) main.findViewById(R.id.amfv_vp_pager)).getAdapter().getCount());
        assertEquals("1/5", text(R.id.ifv_tv_items));
        assertEquals("?", text(R.id.ifv_tv_answer_your_check));

        // While a quiz is running, the list button only shows a toast, and no country list view
        // appears.
        main.findViewById(R.id.nam_fl_list).performClick();
        assertEquals(main.getString(R.string.d_quiz_active), ShadowToast.getTextOfLatestToast());
        assertTrue("the quiz stays", main.findViewById(R.id.amfl_lv_country_list) == null);
    }

    /** The anthem of each country by its name, from the region arrays. */
    private Map<String, Integer> soundsByName() {
        // Regions 10 to 18 are scanned. In each item, index 3 is the name's string id and index 6
        // the sound resource. Names resolve in the current locale so they match the on-screen
        // text, and a repeated name keeps the last region's sound.
        Map<String, Integer> sounds = new HashMap<>();
        for (int region = 10; region <= 18; region++) {
            for (int[] item : RegionMenus.loadItemsWithFavourites(main, RegionMenus.menuArrayId(region))) {
                sounds.put(main.getString(item[3]), item[6]);
            }
        }
        return sounds;
    }

    @Test
    public void answersLockThePageAddUpAndSurviveLeaving() throws Exception {
        Map<String, Integer> sounds = soundsByName();
        chooseQuestions(0);
        int falseRows = 0;
        // Every page is answered "true". The answer must disable the button, and the revealed
        // sound name must map to the played resource. Rows whose flag names another country are
        // counted, and that country's anthem must differ from the one played.
        for (int page = 0; page < 5; page++) {
            PlaybackTest.waitForPlaying(true);
            int played = Host.playedSound();
            main.findViewById(R.id.ifv_ib_quiz_true).performClick();
            Host.idle();
            assertFalse(main.findViewById(R.id.ifv_ib_quiz_true).isEnabled());
            // The reveal names the anthem that was heard; a "false" row's flag is another country.
            String heard = text(R.id.ifv_tv_sound_name_voice);
            String flag = text(R.id.ifv_tv_flag_name_picture);
            assertEquals(heard, sounds.get(heard).intValue(), played);
            if (!heard.equals(flag)) {
                falseRows++;
                assertNotEquals(sounds.get(flag).intValue(), played);
            }
            main.findViewById(R.id.ifv_ib_next).performClick();
            Host.idle();
        }
        // Since every answer was "true", the incorrect total must equal the count of rows whose
        // flag was another country; for example, 3 correct and 2 incorrect means exactly 2 such
        // rows.
        int correct = Integer.parseInt(text(R.id.ifv_tv_total_result_quiz_correct));
        int incorrect = Integer.parseInt(text(R.id.ifv_tv_total_result_quiz_incorrect));
        assertEquals(5, correct + incorrect);
        assertTrue("true and false questions are balanced: " + correct + "/" + incorrect,
                correct >= 2 && incorrect >= 2);
        assertEquals(incorrect, falseRows);

        // Pausing and resuming the activity must leave both totals as they were.
        Host.pauseAndResume(main);
        assertEquals(String.valueOf(correct), text(R.id.ifv_tv_total_result_quiz_correct));
        assertEquals(String.valueOf(incorrect), text(R.id.ifv_tv_total_result_quiz_incorrect));
    }
}
