package eu.valriza.education.nationalanthems;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.drawing.ResourceTextLoader;
import eu.valriza.education.nationalanthems.circle.CircleLayout;
import eu.valriza.education.nationalanthems.services.ServiceMainApplication;
import zaldano.circle.CircleItemView;

/**
 * The circle menu (section 1) and the anthem text (section 2), used as a user does.
 */
@Config(qualifiers = "w360dp-h640dp")
public class CircleMenuTest extends MainScreenCase {

    private CircleLayout circle(int id) {
        return main.findViewById(id);
    }

    private String title() {
        return ((TextView) main.findViewById(R.id.amfc_tv_menu_name)).getText().toString();
    }

    private void tapItem(CircleLayout circle, int index) {
        View item = circle.getChildAt(index);
        Host.tap(circle, (item.getLeft() + item.getRight()) / 2f, (item.getTop() + item.getBottom()) / 2f);
    }

    /** Opens South America from the main circle and taps Brazil. */
    private CircleLayout playBrazil() throws Exception {
        tapItem(circle(R.id.am_cl_menu01_main_menu), 0);
        CircleLayout southAmerica = circle(R.id.am_cl_menu10_south_america);
        tapItem(southAmerica, 0);
        PlaybackTest.waitForPlaying(true);
        return southAmerica;
    }

    @Test
    public void aRegionOpensItsCircleAndACountryPlaysItsAnthem() throws Exception {
        CircleLayout mainCircle = circle(R.id.am_cl_menu01_main_menu);
        assertEquals(9, mainCircle.getChildCount());
        assertEquals(">Regions", title());
        CircleLayout southAmerica = playBrazil();
        assertEquals(View.VISIBLE, southAmerica.getVisibility());
        assertEquals(View.GONE, mainCircle.getVisibility());
        assertEquals(1001, ServiceMainApplication.getCurrentIndex());
        assertEquals("Brazil", ShadowToast.getTextOfLatestToast());
        assertEquals(">Regions>South America<Brazil>", title());

        tapItem(southAmerica, 0);
        assertFalse("a second tap stops", ServiceMainApplication.isPlaying());
        assertEquals(">Regions>South America", title());
    }

    @Test
    public void theEndOfTheAnthemDropsTheSelectionAndGoesUp() throws Exception {
        playBrazil();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(ServiceMainApplication.isPlaying());
        assertEquals(">Regions", title());
    }

    @Test
    public void theBodyPanelOpensTheTextWhoseButtonsFollowPlayback() throws Exception {
        playBrazil();
        View body = main.findViewById(R.id.amfc_fl_body);
        assertEquals(View.VISIBLE, body.getVisibility());
        body.performClick();
        Host.idle();
        assertEquals("Brazil", ((TextView) main.findViewById(R.id.aab_tv_tittle)).getText().toString());
        String text = ((TextView) main.findViewById(R.id.aab_tv_anthem)).getText().toString();
        assertTrue(text.startsWith("National anthem of Brazil"));
        assertTrue(text.contains("It is played at state ceremonies"));
        Button startStop = main.findViewById(R.id.btn_start_stop);
        Button pauseResume = main.findViewById(R.id.btn_pause_resume);
        assertEquals("Stop", startStop.getText().toString());
        pauseResume.performClick();
        Host.idle();
        assertEquals(22, ServiceMainApplication.getPlaybackState());
        assertEquals("Resume", pauseResume.getText().toString());
        startStop.performClick();
        Host.idle();
        assertEquals("Start", startStop.getText().toString());
        assertEquals(View.GONE, pauseResume.getVisibility());

        // The anthem started again ends on the text: the circle it came from is shown, and back
        // is used there.
        startStop.performClick();
        PlaybackTest.waitForPlaying(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(ServiceMainApplication.isPlaying());
        assertTrue(main.findViewById(R.id.aab_tv_anthem) == null);
        assertTrue(title().startsWith(">Regions>South America"));
        main.onBackPressed();
        Host.idle();
        assertNotEquals(main.getString(R.string.a_press_again_to_exit), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backDropsTheSelectionThenGoesUpThenIsNotUsed() throws Exception {
        playBrazil();
        main.onBackPressed();
        Host.idle();
        assertFalse(ServiceMainApplication.isPlaying());
        assertEquals(">Regions>South America", title());
        main.findViewById(R.id.amfc_fl_close).performClick();
        Host.idle();
        assertEquals(">Regions", title());
        assertEquals(View.VISIBLE, circle(R.id.am_cl_menu01_main_menu).getVisibility());
        main.onBackPressed();
        Host.idle();
        assertEquals(main.getString(R.string.a_press_again_to_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
    }

    @Test
    public void theMenuAndSelectionSurviveAPause() throws Exception {
        playBrazil();
        Host.pauseAndResume(main);
        assertEquals(View.VISIBLE, circle(R.id.am_cl_menu10_south_america).getVisibility());
        assertEquals(">Regions>South America<Brazil>", title());

        // Stopped, and left in the main circle: that circle comes back, with no selection.
        tapItem(circle(R.id.am_cl_menu10_south_america), 0);
        main.findViewById(R.id.amfc_fl_close).performClick();
        Host.idle();
        Host.pauseAndResume(main);
        assertEquals(View.VISIBLE, circle(R.id.am_cl_menu01_main_menu).getVisibility());
        assertEquals(">Regions", title());
    }

    @Test
    public void anItemDeclaredInALayoutIsInflatedWithItsAttributes() throws Exception {
        AttributeSet attributes = Robolectric.buildAttributeSet().addAttribute(R.attr.itemId, "1001").build();
        View item = main.getLayoutInflater().createView(CircleItemView.class.getName(), null, attributes);
        assertEquals(1001, ((CircleItemView) item).getCFL_Id_item_self());
    }

    @Test
    public void textLinesWithCodeGiveTheTitleAndAreLeftOutOfTheText() {
        ResourceTextLoader loader = new ResourceTextLoader(main, R.array.text_chile);
        loader.load();
        assertEquals("National anthem of Chile", loader.getTitle());
        assertFalse(loader.getContents().contains("$code$"));
        assertEquals(3, loader.getContents().split(System.lineSeparator()).length);
    }
}
