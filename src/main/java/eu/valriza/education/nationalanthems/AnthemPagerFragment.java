/*
 * Pages through the anthems of one menu in a ViewPager (a region menu, favourites 96 or a
 * generated quiz 97) and drives playback by posting messages through the base fragment. Rows are
 * nine-column int arrays built by loadItems and shared by the adapter, the portrait controls and
 * the quiz buttons, which write answers back into column 7. initState must run after setupViews
 * has found the views. It writes any selection handed to the constructor into preferences, reads
 * preferences back, follows the playing service, loads rows, wires listeners, builds the pager and
 * refreshes controls. onPause stores mode, id, page and rows, so a quiz resumes with its answers.
 */
package eu.valriza.education.nationalanthems;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import eu.valriza.education.nationalanthems.services.ServiceMainApplication;

import app.zaldano.adapters.AnthemPagerAdapter;
import app.drawing.ActionMessage;
import app.drawing.ActionRequest;
import app.map.AnthemRecord;
import app.ui.AppUtils;
import app.ui.RegionMenus;
import preferences.AppPreferences;

import java.util.HashMap;
import java.util.Random;

/**
 * Layout for portrait and landscape orientation.
 */
public class AnthemPagerFragment extends BaseFragment {

    /**
     * Cast from the activity's application in onCreateView; recordOf reads its data manager, so it
     * must be set before any page is played.
     */
    public TMApplication app;
    /**
     * Handler from the message constructor, passed on to the page adapter; it stays null for an
     * instance made through the no-argument constructor.
     */
    private Handler parentHandler;

    /**
     * Android recreates fragments through a public no-argument constructor; such an instance has
     * no message, so its mode, id and rows come only from preferences in initState.
     */
    public AnthemPagerFragment() {
    }

    /**
     * Quiz state kept in row column 7. An unanswered question is 10 when its statement is false
     * and 20 when true. Once answered, the value becomes the question value times 100, plus 20 for
     * a correct answer or 10 for a wrong one. So pressing true on a true question turns 20 into
     * 2020, and pressing false on it gives 2010.
     */
    public enum QuizAnswer {
        qatFALSE(10),
        qatTRUE(20),
        qatFALSE_FALSE(1020),
        qatFALSE_TRUE(1010),
        qatTRUE_FALSE(2010),
        qatTRUE_TRUE(2020);
        private int value;

        public int getValue() {
            return value;
        }

        QuizAnswer(int value) {
            this.value = value;
        }
    }

    private ViewPager pager;

    // Portrait mode.
    private TextView categoryText, itemsText, soundPlayStopText, bodyText;
    private TextView previousText, nextText;
    private ImageButton previousButton, nextButton, soundPlayStopButton, bodyButton;
    /**
     * Quiz-only widgets, shown in mode 97 and hidden otherwise by setupClickListeners.
     */
    private FrameLayout quizFalseLayout, quizTrueLayout;
    private ImageButton quizFalseButton, quizTrueButton;
    private TextView answerYourTitle, answerYourCheck;
    private TextView soundNameTitle, soundNameVoice;
    private TextView flagNameTitle, flagNamePicture;

    // Statistic.
    private TextView totalResultTitle, totalResultCorrect, totalResultIncorrect;

    /**
     * Created in setupPager; refreshAdapter uses it without a check, so quiz updates in
     * updateControls rely on setupPager having run first.
     */
    private AnthemPagerAdapter pageAdapter;
    /**
     * Set when the constructor receives a selection; initState writes that selection into
     * preferences once, so the following loadPreferences returns it instead of older stored
     * values.
     */
    private boolean needsSave = false;
    /**
     * Set together with needsSave; tells initState to play the selected anthem once rows are
     * loaded. It is cleared early when the service is already playing a different item and the
     * page follows that item.
     */
    private boolean pendingSelect = false;
    /**
     * Rows of [item id, region menu 10 to 18], searched by categoryOf; null or empty means not
     * built yet.
     */
    private int[][] categoryIndex = null;
    /**
     * A value of 2 makes the code use the portrait controls whatever the device orientation.
     */
    private int displayMode;

    /**
     * Fills categoryIndex with every item of the nine region menus, in menu order 10 to 18. The
     * array is sized from countItems, so each loadItemsWithFavourites result must not hold more
     * rows than its menu counted, or the copy runs past the end.
     */
    private void buildCategoryIndex() {
        // Built once; applySelection nulls it to force a rebuild.
        if (categoryIndex != null && categoryIndex.length > 0) return;
        int total = 0;
        total += RegionMenus.countItems(getActivity().getApplicationContext(), RegionMenus.menuArrayId(10));
        total += RegionMenus.countItems(getActivity().getApplicationContext(), RegionMenus.menuArrayId(11));
        total += RegionMenus.countItems(getActivity().getApplicationContext(), RegionMenus.menuArrayId(12));
        total += RegionMenus.countItems(getActivity().getApplicationContext(), RegionMenus.menuArrayId(13));
        total += RegionMenus.countItems(getActivity().getApplicationContext(), RegionMenus.menuArrayId(14));
        total += RegionMenus.countItems(getActivity().getApplicationContext(), RegionMenus.menuArrayId(15));
        total += RegionMenus.countItems(getActivity().getApplicationContext(), RegionMenus.menuArrayId(16));
        total += RegionMenus.countItems(getActivity().getApplicationContext(), RegionMenus.menuArrayId(17));
        total += RegionMenus.countItems(getActivity().getApplicationContext(), RegionMenus.menuArrayId(18));
        categoryIndex = new int[total][2];
        int idx = 0;
        // Index i maps to menu 10 + i, the same order loadItems walks, so both lists list items
        // identically.
        for (int i = 0; i < 9; i++) {
            int arrayId = 0;
            int catId = 0;
            switch (i) {
                case 0:
                    arrayId = RegionMenus.menuArrayId(10);
                    catId = 10;
                    break;
                case 1:
                    arrayId = RegionMenus.menuArrayId(11);
                    catId = 11;
                    break;
                case 2:
                    arrayId = RegionMenus.menuArrayId(12);
                    catId = 12;
                    break;
                case 3:
                    arrayId = RegionMenus.menuArrayId(13);
                    catId = 13;
                    break;
                case 4:
                    arrayId = RegionMenus.menuArrayId(14);
                    catId = 14;
                    break;
                case 5:
                    arrayId = RegionMenus.menuArrayId(15);
                    catId = 15;
                    break;
                case 6:
                    arrayId = RegionMenus.menuArrayId(16);
                    catId = 16;
                    break;
                case 7:
                    arrayId = RegionMenus.menuArrayId(17);
                    catId = 17;
                    break;
                case 8:
                    arrayId = RegionMenus.menuArrayId(18);
                    catId = 18;
                    break;
            }
            // Only column 0, the item id, of each loaded row is kept here.
            int[][] bucket = RegionMenus.loadItemsWithFavourites(getActivity().getApplicationContext(), arrayId);
            for (int j = 0; j < bucket.length; j++) {
                categoryIndex[idx][0] = bucket[j][0];
                categoryIndex[idx][1] = catId;
                idx++;
            }
        }
    }

    /**
     * The record of an item, played under this pager's menu (a region, 96 favourites or 97 quiz),
     * which the other sections read back from the service. It plays the current row's sound
     * (column 6): a "false" quiz row carries another country's anthem.
     */
    private AnthemRecord recordOf(int id) {
        AnthemRecord record = app.getDataManager().findById(id);
        if (record == null) return null;
        record.mainMenu = mode;
        // Column 6 is taken only when id belongs to the row on screen, and currentPosition must be
        // a valid index, or the access throws. For any other id the record keeps its own sound.
        if (items[currentPosition][0] == id) record.soundRes = items[currentPosition][6];
        return record;
    }

    /**
     * Linear search giving the region of the first row with this id, or -1 when the index is empty
     * or lacks the id; initState assigns the result to mode, so mode can become -1.
     */
    private int categoryOf(int id) {
        if (categoryIndex == null || categoryIndex.length == 0) return -1;
        for (int i = 0; i < categoryIndex.length; i++) {
            if (categoryIndex[i][0] == id) return categoryIndex[i][1];
        }
        return -1;
    }

    /**
     * Returns the last row whose column 0 equals id, or -1 when none does. Quiz rows can share an
     * id when the random redraws give up, and then the later row wins.
     */
    private int indexOfId(int id) {
        int pos = -1;
        for (int i = 0; i < items.length; i++) {
            if (items[i][0] == id) pos = i;
        }
        return pos;
    }

    /**
     * Moves currentPosition to the row of currentId when that id is present, then builds the
     * adapter over items and attaches the listeners. Any exception here is swallowed silently.
     */
    private void setupPager() {
        try {
          if (currentId > 0) {
            int idx = indexOfId(currentId);
            if (idx != -1) currentPosition = idx;
          }
          pageAdapter = new AnthemPagerAdapter(getActivity().getApplicationContext(),
                R.layout.item_food_portrait,
                items,
                parentHandler,
                mode,
                displayMode,
                getActivity().getResources().getConfiguration().orientation);
          pager.setAdapter(pageAdapter);
          pager.setCurrentItem(currentPosition);
          // Each page change, whether swiped or requested by the previous and next buttons, makes
          // the new row current and starts its anthem.
          pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                // Keeps currentPosition and currentId in step with the pager; savePreferences,
                // recordOf and every button read them.
                currentPosition = i;
                currentId = items[currentPosition][0];
                updatePositionText(i);
                updateControls();

                // The button shows play, then stop once message 50 has been posted with the new
                // row's record.
                updatePlayButton(false);
                AnthemRecord anthemRecord = recordOf(items[currentPosition][0]);
                postMessage(50, anthemRecord);
                updatePlayButton(true);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
          });
          // Returning false leaves the touch to the ViewPager, so swiping still works; on
          // ACTION_UP performClick fires the empty click listener below.
          pager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent m) {
                if (m.getAction() == MotionEvent.ACTION_UP) {
                    v.performClick();
                }
                return false;
            }
          });
          pager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
          });
        } catch (Exception e) {
        }
    }

    /**
     * Both quiz buttons switch together between active and dimmed images. The brace-less outer if
     * guards the whole if-else, so in landscape without displayMode 2, where these buttons were
     * never looked up, nothing is touched.
     */
    private void updateQuizButtons(boolean activeStatus) {
        if (displayMode == 2 || getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
        if (activeStatus) {
          quizFalseButton.setImageResource(R.drawable.quiz_false);
          quizTrueButton.setImageResource(R.drawable.quiz_true);
        } else {
          quizFalseButton.setImageResource(R.drawable.quiz_false_off);
          quizTrueButton.setImageResource(R.drawable.quiz_true_off);
        }
    }

    /**
     * Shows stop while playing and play otherwise, and only when the portrait controls exist.
     */
    private void updatePlayButton(boolean play) {
      if (displayMode == 2 || getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
      if (play) {
        soundPlayStopButton.setImageResource(R.drawable.stop);
        soundPlayStopText.setText(R.string.d_stop);
      } else {
        soundPlayStopButton.setImageResource(R.drawable.play);
        soundPlayStopText.setText(R.string.d_play);
      }
    }

    /**
     * Redraws all portrait controls from currentPosition and the rows. An exception part way, such
     * as from a currentPosition of -1, is swallowed and leaves the later controls as they were.
     */
    private void updateControls() {
      try {
        if (displayMode == 2 || getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
        // Next is disabled on the last row and previous on the first; with a single row both are
        // disabled.
        if (currentPosition == items.length - 1) {
          nextButton.setEnabled(false);
          nextText.setText("");
        } else {
          nextButton.setImageResource(R.drawable.next);
          nextButton.setEnabled(true);
          nextText.setText(getResources().getString(R.string.d_next));
        }
        if (currentPosition == 0) {
          previousButton.setEnabled(false);
          previousText.setText("");
        } else {
          previousButton.setImageResource(R.drawable.previous);
          previousButton.setEnabled(true);
          previousText.setText(getResources().getString(R.string.d_previous));
        }
        // In a quiz, column 7 decides whether the answer buttons are live and whether the sound
        // and flag names are revealed.
        if (mode == 97) {
          // Not answered yet.
          if (items[currentPosition][7] == QuizAnswer.qatFALSE.getValue() ||
              items[currentPosition][7] == QuizAnswer.qatTRUE.getValue()) {
            quizFalseButton.setEnabled(true);
            quizTrueButton.setEnabled(true);
            updateQuizButtons(true);
            answerYourCheck.setText("?");
            soundNameVoice.setText(" ?");
            flagNamePicture.setText(" ?");
          } else {
            // Once answered, the buttons lock, so each question takes one answer. Column 3 names
            // the flag and column 2 the sound, which on a false question comes from another
            // country.
            quizFalseButton.setEnabled(false);
            quizTrueButton.setEnabled(false);
            flagNamePicture.setText(getResources().getString(items[currentPosition][3]));
            updateQuizButtons(false);
            // The text gives the pressed answer, then correct or incorrect, in green or red. For
            // example, 1010 is a false question answered true, shown as true incorrect in red.
            if (items[currentPosition][7] == QuizAnswer.qatFALSE_FALSE.getValue()) {
              answerYourCheck.setText(getResources().getString(R.string.d_quiz_false) + " " + getResources().getString(R.string.d_quiz_correct));
              answerYourCheck.setTextColor(AppUtils.getColor(getActivity().getApplicationContext(), R.color.color_green_1));
              soundNameVoice.setTextColor(AppUtils.getColor(getActivity().getApplicationContext(), R.color.color_green_1));
            }
            if (items[currentPosition][7] == QuizAnswer.qatFALSE_TRUE.getValue()) {
              answerYourCheck.setText(getResources().getString(R.string.d_quiz_true) + " " + getResources().getString(R.string.d_quiz_incorrect));
              answerYourCheck.setTextColor(AppUtils.getColor(getActivity().getApplicationContext(), R.color.color_red_1));
              soundNameVoice.setTextColor(AppUtils.getColor(getActivity().getApplicationContext(), R.color.color_red_1));
            }
            if (items[currentPosition][7] == QuizAnswer.qatTRUE_FALSE.getValue()) {
              answerYourCheck.setText(getResources().getString(R.string.d_quiz_false) + " " + getResources().getString(R.string.d_quiz_incorrect));
              answerYourCheck.setTextColor(AppUtils.getColor(getActivity().getApplicationContext(), R.color.color_red_1));
              soundNameVoice.setTextColor(AppUtils.getColor(getActivity().getApplicationContext(), R.color.color_red_1));
            }
            if (items[currentPosition][7] == QuizAnswer.qatTRUE_TRUE.getValue()) {
              answerYourCheck.setText(getResources().getString(R.string.d_quiz_true) + " " + getResources().getString(R.string.d_quiz_correct));
              answerYourCheck.setTextColor(AppUtils.getColor(getActivity().getApplicationContext(), R.color.color_green_1));
              soundNameVoice.setTextColor(AppUtils.getColor(getActivity().getApplicationContext(), R.color.color_green_1));
            }
            soundNameVoice.setText(getResources().getString(items[currentPosition][2]));
          }

          {
            // Totals are recounted over all rows on each call: 1020 and 2020 count as correct,
            // 1010 and 2010 as incorrect, and unanswered rows as neither.
            int totalCorrect = 0;
            int totalIncorrect = 0;
            for (int i = 0; i < items.length; i++) {
              if (items[i][7] == QuizAnswer.qatFALSE_FALSE.getValue() ||
                  items[i][7] == QuizAnswer.qatTRUE_TRUE.getValue()) {
                totalCorrect++;
              }
              if (items[i][7] == QuizAnswer.qatFALSE_TRUE.getValue() ||
                  items[i][7] == QuizAnswer.qatTRUE_FALSE.getValue()) {
                totalIncorrect++;
              }
            }
            totalResultCorrect.setText(AppUtils.intToString(totalCorrect));
            totalResultIncorrect.setText(AppUtils.intToString(totalIncorrect));
          }
          // Pushes the changed column 7 values to the adapter so the pages redraw with the
          // answers.
          refreshAdapter();
          // Body button shows the result of the current answer.
          if (items != null && currentPosition >= 0) {
            if (items[currentPosition][7] == QuizAnswer.qatFALSE_FALSE.getValue()) {
              bodyButton.setImageResource(R.drawable.quiz_true);
              bodyText.setText(getResources().getString(R.string.d_quiz_true));
            } else {
              if (items[currentPosition][7] == QuizAnswer.qatTRUE_TRUE.getValue()) {
                bodyButton.setImageResource(R.drawable.quiz_true);
                bodyText.setText(getResources().getString(R.string.d_quiz_true));
              } else {
                if (items[currentPosition][7] == QuizAnswer.qatTRUE_FALSE.getValue()) {
                  bodyButton.setImageResource(R.drawable.quiz_false);
                  bodyText.setText(getResources().getString(R.string.d_quiz_false));
                } else {
                  if (items[currentPosition][7] == QuizAnswer.qatFALSE_TRUE.getValue()) {
                    bodyButton.setImageResource(R.drawable.quiz_false);
                    bodyText.setText(getResources().getString(R.string.d_quiz_false));
                  } else {
                    bodyButton.setImageResource(R.drawable.quiz_false_off);
                    bodyText.setText("?");
                  }
                }
              }
            }
          }
        } else {
          // Outside quiz mode the body button always offers the anthem history.
          bodyButton.setImageResource(R.drawable.anthem_history);
          bodyText.setText(R.string.d_anthem_body);
        }
        updatePositionText(currentPosition);
        }
      } catch (Exception e) {
      }
    }

    /**
     * Shows a 1-based counter; for example, position 0 of 25 rows reads 1/25.
     */
    private void updatePositionText(int i) {
      if (displayMode == 2 || getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
        itemsText.setText((i + 1) + "/" + itemCount);
    }

    /**
     * Row count, reset from items.length after each load; the counter and the next button read it.
     */
    private int itemCount = 0;

    /**
     * Wires the portrait controls and shows or hides the quiz panel by mode. setOnClickListener
     * replaces an earlier listener, so a second call from applySelection does not stack handlers.
     */
    private void setupClickListeners() {

        try {
          if (displayMode == 2 || getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Category text.
            categoryText.setText(RegionMenus.regionTitle(getActivity().getApplicationContext(), mode));

            // Moving the pager fires onPageSelected, which updates position and playback;
            // updateControls then refreshes the buttons.
            previousButton.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View view) {
                try {
                  if (currentPosition > 0) {
                    pager.setCurrentItem(currentPosition - 1);
                  }
                  updateControls();
                } catch (Exception e) {
                }
              }
            });

            nextButton.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View view) {
                try {
                  // The bound is itemCount, so on the last row one more page is still requested;
                  // ViewPager clamps the index to its last page, and the next button is disabled
                  // there anyway.
                  if (currentPosition < itemCount) {
                    pager.setCurrentItem(currentPosition + 1);
                  }
                  updateControls();
                } catch (Exception e) {
                }
              }
            });

            soundPlayStopButton.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View view) {
                try {
                  // Toggles on the service's own playing flag rather than on the button image: 51
                  // stops, 50 plays the current row's record.
                  if (ServiceMainApplication.isPlaying()) {
                    postMessage(51, null);
                    updatePlayButton(false);
                  } else {
                    AnthemRecord anthemRecord = recordOf(items[currentPosition][0]);
                    postMessage(50, anthemRecord);
                    updatePlayButton(true);
                  }
                } catch (Exception e) {
                }
              }
            });

            bodyButton.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View view) {
                try {
                  // Column 8 holds the body resource; zero means none, and only a toast appears.
                  if (items[currentPosition][8] == 0) {
                    AppUtils.showToast(getActivity().getApplicationContext(), Toast.LENGTH_SHORT,
                          getResources().getString(R.string.a_this_option_is_not_available_yet));
                  } else {
                    // Action 1 carries the row's column 3 title, its column 8 resource and
                    // currentId.
                    ActionRequest request = new ActionRequest(1, 2,
                          getResources().getString(items[currentPosition][3]), items[currentPosition][8],
                          -1, 5, currentId);
                    postMessage(1, request);
                  }
                } catch (Exception e) {
                }
              }
            });

            // The body button is disabled during a quiz, though updateControls still sets its
            // image from the answer.
            if (mode != 97) {
              quizFalseLayout.setVisibility(View.GONE);
              quizTrueLayout.setVisibility(View.GONE);

              answerYourTitle.setVisibility(View.GONE);
              answerYourCheck.setVisibility(View.GONE);

              soundNameTitle.setVisibility(View.GONE);
              soundNameVoice.setVisibility(View.GONE);

              flagNameTitle.setVisibility(View.GONE);
              flagNamePicture.setVisibility(View.GONE);

              totalResultTitle.setVisibility(View.GONE);
              totalResultCorrect.setVisibility(View.GONE);
              totalResultIncorrect.setVisibility(View.GONE);
              bodyButton.setEnabled(true);
            } else {

              quizFalseLayout.setVisibility(View.VISIBLE);
              quizTrueLayout.setVisibility(View.VISIBLE);

              answerYourTitle.setVisibility(View.VISIBLE);
              answerYourCheck.setVisibility(View.VISIBLE);

              soundNameTitle.setVisibility(View.VISIBLE);
              soundNameVoice.setVisibility(View.VISIBLE);

              flagNameTitle.setVisibility(View.VISIBLE);
              flagNamePicture.setVisibility(View.VISIBLE);

              totalResultTitle.setVisibility(View.VISIBLE);
              totalResultCorrect.setVisibility(View.VISIBLE);
              totalResultIncorrect.setVisibility(View.VISIBLE);
              bodyButton.setEnabled(false);
              quizFalseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                  try {
                    // Only an unanswered row changes: a false question becomes 1020 (correct) and
                    // a true one 2010 (wrong); an answered row keeps its value.
                    if (items[currentPosition][7] == QuizAnswer.qatFALSE.getValue()) {
                      items[currentPosition][7] = QuizAnswer.qatFALSE_FALSE.getValue();
                    }
                    if (items[currentPosition][7] == QuizAnswer.qatTRUE.getValue()) {
                      items[currentPosition][7] = QuizAnswer.qatTRUE_FALSE.getValue();
                    }
                    updateControls();
                  } catch (Exception e) {
                  }
                }
              });

              quizTrueButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                  try {
                    // Pressing true on a false question gives 1010 (wrong), and on a true question
                    // 2020 (correct).
                    if (items[currentPosition][7] == QuizAnswer.qatFALSE.getValue()) {
                      items[currentPosition][7] = QuizAnswer.qatFALSE_TRUE.getValue();
                    }
                    if (items[currentPosition][7] == QuizAnswer.qatTRUE.getValue()) {
                      items[currentPosition][7] = QuizAnswer.qatTRUE_TRUE.getValue();
                    }
                    updateControls();
                  } catch (Exception e) {
                  }
                }
              });
            }
          }
        } catch (Exception e) {
      }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
          Bundle savedInstanceState) {
        try {
          app = ((TMApplication) getActivity().getApplication());
        } catch (Exception e) {
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saving on every pause lets a recreated instance, including one built by the no-argument
        // constructor, restore mode, id, page and rows.
        savePreferences();
    }

    /**
     * Number of quiz questions: the message's count when a quiz is opened, or the length of the
     * stored rows when one is restored. Zero gives an empty quiz.
     */
    private int quizCount = 0;

    @Override
    protected void setupViews(View mainView, Bundle savedInstanceState) {
        try {
            pager = (ViewPager) mainView.findViewById(R.id.amfv_vp_pager);

            // The portrait controls are looked up only under this condition; otherwise they stay
            // null, and each updater checks the same condition before touching them.
            if (displayMode == 2 || getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                categoryText = (TextView) mainView.findViewById(R.id.ifv_tv_category);
                itemsText = (TextView) mainView.findViewById(R.id.ifv_tv_items);
                previousButton = (ImageButton) mainView.findViewById(R.id.ifv_ib_previous);
                previousText = (TextView) mainView.findViewById(R.id.ifv_tv_previous);
                nextButton = (ImageButton) mainView.findViewById(R.id.ifv_ib_next);
                nextText = (TextView) mainView.findViewById(R.id.ifv_tv_next);
                soundPlayStopButton = (ImageButton) mainView.findViewById(R.id.amfv_ib_sound_play_stop);
                soundPlayStopText = (TextView) mainView.findViewById(R.id.amfv_tv_sound_play_stop);
                bodyButton = (ImageButton) mainView.findViewById(R.id.amfv_ib_body);
                bodyText = (TextView) mainView.findViewById(R.id.amfv_tv_body);
                quizFalseLayout = (FrameLayout) mainView.findViewById(R.id.ifv_fl_quiz_false);
                quizFalseButton = (ImageButton) mainView.findViewById(R.id.ifv_ib_quiz_false);
                quizTrueLayout = (FrameLayout) mainView.findViewById(R.id.ifv_fl_quiz_true);
                quizTrueButton = (ImageButton) mainView.findViewById(R.id.ifv_ib_quiz_true);
                answerYourTitle = (TextView) mainView.findViewById(R.id.ifv_tv_answer_your_title);
                answerYourCheck = (TextView) mainView.findViewById(R.id.ifv_tv_answer_your_check);
                soundNameTitle = (TextView) mainView.findViewById(R.id.ifv_tv_sound_name_title);
                soundNameVoice = (TextView) mainView.findViewById(R.id.ifv_tv_sound_name_voice);
                flagNameTitle = (TextView) mainView.findViewById(R.id.ifv_tv_flag_name_title);
                flagNamePicture = (TextView) mainView.findViewById(R.id.ifv_tv_flag_name_picture);

                totalResultTitle = (TextView) mainView.findViewById(R.id.ifv_tv_total_result_quiz_title);
                totalResultCorrect = (TextView) mainView.findViewById(R.id.ifv_tv_total_result_quiz_correct);
                totalResultIncorrect = (TextView) mainView.findViewById(R.id.ifv_tv_total_result_quiz_incorrect);
            }

            // Runs after the lookups because it fills and wires these controls.
            initState();
        } catch (Exception e) {
        }
    }

    /**
     * Set only in quiz mode by initState, so loadItems first tries the stored rows and a quiz
     * keeps its questions and answers.
     */
    boolean loadFromSaved = false;

    @Override
    public void onSaveInstanceState(Bundle savedInstance) {
          super.onSaveInstanceState(savedInstance);
    }

  /**
   * Menu shown: a region number, 96 for favourites or 97 for a quiz; 1 when nothing is stored or
   * passed.
   */
  private int mode = 1;
  /**
   * Index of the shown row in items; -1 means none.
   */
  private int currentPosition = -1;
  /**
   * Column 0 id of the shown row, or -1.
   */
  private int currentId = -1;
  /**
   * Joined rows read back from preferences; only a quiz parses them.
   */
  private String savedData;
  /**
   * Each row has nine int columns: 0 id, 2 and 3 string resources (shown as sound and flag names
   * in a quiz), 6 sound, 7 favourite flag 1 or quiz state, and 8 body resource, 0 when none.
   */
  private int[][] items;

  @Override
  protected void savePreferences() {

      // Save current position.
      AppPreferences pref = new AppPreferences(getActivity().getApplicationContext());
      pref.putInt(AppPreferences.KEY_MODE, mode);
      pref.putInt(AppPreferences.KEY_ID, currentId);
      // Uses the pager's page, which matches currentPosition once onPageSelected has run.
      pref.putInt(AppPreferences.KEY_POSITION, pager.getCurrentItem());
      // The rows, including quiz answers, go into one string that loadItems can parse back.
      String str = RegionMenus.joinItems(items);
      pref.putString(AppPreferences.KEY_ITEMS, str);
  }

  protected void initState() {
    try {
      // The selection is written before the read below, so it wins over whatever an earlier
      // session stored.
      if (needsSave) {
        AppPreferences pref = new AppPreferences(getActivity().getApplicationContext());
        pref.putInt(AppPreferences.KEY_MODE, mode);
        pref.putInt(AppPreferences.KEY_ID, currentId);
        pref.putInt(AppPreferences.KEY_POSITION, currentPosition);
        // An empty items string replaces the previous rows so they are not matched with the new
        // selection.
        pref.putString(AppPreferences.KEY_ITEMS, "");
        needsSave = false;
      }

      loadPreferences();

      // Needed before the playback check, which calls categoryOf.
      buildCategoryIndex();

      loadFromSaved = false;

      // Only a quiz restores its rows; region and favourite lists are always rebuilt.
      switch (mode) {
        case 97:
          loadFromSaved = true;
          break;
      }

      // Check if already playing.
      if (!ServiceMainApplication.isPlaying()) {
        updatePlayButton(false);
      } else {
        // Follows the service when it plays an item other than currentId, except in a quiz. With
        // mode 1 and a favourites item playing, mode becomes that id's region; in any other mode
        // but 96 it takes the service's menu. Both cases clear pendingSelect, so the playing
        // anthem is not restarted.
        if (ServiceMainApplication.getCurrentIndex() >= 0 && currentId != ServiceMainApplication.getCurrentIndex()) {
          if (mode != 97) {
            if (mode == 1 &&
                  ServiceMainApplication.getMainMenu() == 96) {
              mode = categoryOf(ServiceMainApplication.getCurrentIndex());
              currentId = ServiceMainApplication.getCurrentIndex();
              pendingSelect = false;
            } else if (mode != 96) {
              mode = ServiceMainApplication.getMainMenu();
              currentId = ServiceMainApplication.getCurrentIndex();
              pendingSelect = false;
            }
          }
        }
        // Whichever branch ran, the button shows stop while the service plays.
        updatePlayButton(true);
      }

      if (items == null) loadItems();
      // If loading left items null, this throws and the catch ends initState before the pager is
      // built.
      itemCount = items.length;

      setupClickListeners();

      boolean playFirstAnthem = false;
      // pendingSelect is used once; clearing it keeps a later initState from replaying the
      // selection.
      if (pendingSelect) {
        pendingSelect = false;
        playFirstAnthem = true;
      }
      // A pending selection stops any current playback (51) and then plays the selected anthem
      // (50). With no id, or one that no row has, the first row is used.
      if (playFirstAnthem) {
        if (ServiceMainApplication.isPlaying()) {
          postMessage(51, null);
          updatePlayButton(false);
        }
        if ((currentId == -1 || indexOfId(currentId) == -1) && items != null && items.length > 0) {
          currentId = items[0][0];
        }
        // An id of 0 or below, or an empty list, leaves nothing to play: the position becomes -1
        // and the button shows play.
        if (currentId > 0) {
          int idx = indexOfId(currentId);
          if (idx != -1) currentPosition = idx;
          AnthemRecord anthemRecord = recordOf(items[currentPosition][0]);
          postMessage(50, anthemRecord);
          updatePlayButton(true);
        } else {
          currentPosition = -1;
          updatePlayButton(false);
        }
      }

      // Runs after the position is final, so the pager opens on currentPosition.
      setupPager();

      updateControls();
    } catch (Exception e) {
    }
  }

    protected void loadPreferences() {
        AppPreferences pref = new AppPreferences(getActivity().getApplicationContext());
        int i = pref.getInt(AppPreferences.KEY_MODE);
        // mode keeps its value when the stored one is 0 or below; id and position are always
        // replaced.
        if (i > 0) mode = i;
        currentId = pref.getInt(AppPreferences.KEY_ID);
        currentPosition = pref.getInt(AppPreferences.KEY_POSITION);
        savedData = pref.getString(AppPreferences.KEY_ITEMS, "");
    }

    /**
     * Fills items for the current mode. It uses the stored rows for a restored quiz, favourites or
     * a random quiz built from the nine region menus, or one menu's rows otherwise. Exceptions
     * leave items unchanged.
     */
    private void loadItems() {
        try {
          if (loadFromSaved) {
            items = RegionMenus.parseItems(savedData);
            // quizCount takes the restored length, so regenerating later makes the same number of
            // questions.
            if (items != null) { quizCount = items.length; return; }
          }

          if (mode == 97 || mode == 96) {
              int[][] temp, allRows;
              int currRec = 0;
              int numberOfRows = 0;
              int favouriteCount = 0;
              numberOfRows += RegionMenus.countItems(getActivity().getApplicationContext(), RegionMenus.menuArrayId(10));
              numberOfRows += RegionMenus.countItems(getActivity().getApplicationContext(), RegionMenus.menuArrayId(11));
              numberOfRows += RegionMenus.countItems(getActivity().getApplicationContext(), RegionMenus.menuArrayId(12));
              numberOfRows += RegionMenus.countItems(getActivity().getApplicationContext(), RegionMenus.menuArrayId(13));
              numberOfRows += RegionMenus.countItems(getActivity().getApplicationContext(), RegionMenus.menuArrayId(14));
              numberOfRows += RegionMenus.countItems(getActivity().getApplicationContext(), RegionMenus.menuArrayId(15));
              numberOfRows += RegionMenus.countItems(getActivity().getApplicationContext(), RegionMenus.menuArrayId(16));
              numberOfRows += RegionMenus.countItems(getActivity().getApplicationContext(), RegionMenus.menuArrayId(17));
              numberOfRows += RegionMenus.countItems(getActivity().getApplicationContext(), RegionMenus.menuArrayId(18));

              // Get all items.
              allRows = new int[numberOfRows][9];
              // Copies all nine columns of every row, menu by menu, into allRows.
              for (int j = 0; j < 9; j++) {
                  int arrayId = 0;
                  switch (j) {
                      case 0:
                          arrayId = RegionMenus.menuArrayId(10);
                          break;
                      case 1:
                          arrayId = RegionMenus.menuArrayId(11);
                          break;
                      case 2:
                          arrayId = RegionMenus.menuArrayId(12);
                          break;
                      case 3:
                          arrayId = RegionMenus.menuArrayId(13);
                          break;
                      case 4:
                          arrayId = RegionMenus.menuArrayId(14);
                          break;
                      case 5:
                          arrayId = RegionMenus.menuArrayId(15);
                          break;
                      case 6:
                          arrayId = RegionMenus.menuArrayId(16);
                          break;
                      case 7:
                          arrayId = RegionMenus.menuArrayId(17);
                          break;
                      case 8:
                          arrayId = RegionMenus.menuArrayId(18);
                          break;
                  }
                  temp = RegionMenus.loadItemsWithFavourites(getActivity().getApplicationContext(), arrayId);
                  for (int i = 0; i < temp.length; i++) {
                      allRows[currRec][0] = temp[i][0];
                      allRows[currRec][1] = temp[i][1];
                      allRows[currRec][2] = temp[i][2];
                      allRows[currRec][3] = temp[i][3];
                      allRows[currRec][4] = temp[i][4];
                      allRows[currRec][5] = temp[i][5];
                      allRows[currRec][6] = temp[i][6];
                      allRows[currRec][7] = temp[i][7];
                      allRows[currRec][8] = temp[i][8];
                      // Parsed as (favourite and mode 96) or mode 97. In favourites mode only rows
                      // with column 7 equal to 1 count; in quiz mode every row counts, though only
                      // the favourites array is sized from this.
                      if (temp[i][7] == 1 && mode == 96 || mode == 97) {
                          favouriteCount++;
                      }
                      currRec++;
                  }
              }

              // Get all favourites.
              int currFavourite = 0;
              temp = null;
              if (mode == 96) {
                  temp = new int[favouriteCount][9];
                  for (int i = 0; i < numberOfRows; i++) {
                      // Keeps only rows flagged 1, in menu order; their number matches
                      // favouriteCount from the first pass.
                      if (allRows[i][7] != 1) continue;
                      temp[currFavourite][0] = allRows[i][0];
                      temp[currFavourite][1] = allRows[i][1];
                      temp[currFavourite][2] = allRows[i][2];
                      temp[currFavourite][3] = allRows[i][3];
                      temp[currFavourite][4] = allRows[i][4];
                      temp[currFavourite][5] = allRows[i][5];
                      temp[currFavourite][6] = allRows[i][6];
                      temp[currFavourite][7] = allRows[i][7];
                      temp[currFavourite][8] = allRows[i][8];
                      currFavourite++;
                  }
              }
              // Builds quizCount questions, each from one random row plus, for a false statement,
              // a second random row.
              if (mode == 97) {
                  temp = new int[quizCount][9];
                  HashMap<String, String> usedFirstRows = new HashMap<String, String>();
                  usedFirstRows.clear();
                  HashMap<String, String> usedSecondRows = new HashMap<String, String>();
                  usedSecondRows.clear();
                  Random firstRandom = new Random();
                  Random secondRandom = new Random();
                  Random randMix = new Random();
                  int answerTrue = 0;
                  int answerFalse = 0;
                  for (int i = 0; i < quizCount; i++) {
                      // Redraws at most five times while the index was already used, so a row can
                      // repeat, certainly when questions outnumber rows.
                      int firstRand = firstRandom.nextInt(allRows.length);
                      int firstRedraws = 0;
                      while (usedFirstRows.containsKey(AppUtils.intToString(firstRand))) {
                          if (firstRedraws >= 5) break;
                          firstRand = firstRandom.nextInt(allRows.length);
                          firstRedraws++;
                      }
                      usedFirstRows.put(AppUtils.intToString(firstRand), "1");
                      // Redrawn at most five times while the check holds, so after five failures
                      // it can still equal firstRand.
                      int secondRand = secondRandom.nextInt(allRows.length);
                      int secondRedraws = 0;
                      while (usedSecondRows.containsKey(AppUtils.intToString(secondRand)) || secondRand == firstRand) {
                          if (secondRedraws >= 5) break;
                          secondRand = secondRandom.nextInt(allRows.length);
                          secondRedraws++;
                      }
                      // true makes a true statement and false a false one.
                      boolean mixRand = randMix.nextBoolean();
                      int flips = 0;
                      // Keep the share of true and false questions balanced.
                      while (true) {
                          // Example: with 1 true and 3 false so far, 1/3 is below 0.4, so a false
                          // draw flips to true. At 2 true and 3 false, the ratios 0.67 and 1.5 let
                          // either stand. The loop stops after five flips.
                          boolean tooFewTrue = answerFalse > 0 && (float) answerTrue / answerFalse < 0.4F && !mixRand;
                          boolean tooFewFalse = answerTrue > 0 && (float) answerFalse / answerTrue < 0.4F && mixRand;
                          if (!tooFewTrue && !tooFewFalse)
                              break;
                          if (flips >= 5) break;
                          mixRand = !mixRand;
                          flips++;
                      }
                      // Columns 0, 1, 3, 4, 5 and 8 always come from the first row, so flag, id
                      // and body belong to it.
                      temp[i][0] = allRows[firstRand][0];
                      temp[i][1] = allRows[firstRand][1];
                      temp[i][3] = allRows[firstRand][3];
                      temp[i][4] = allRows[firstRand][4];
                      temp[i][5] = allRows[firstRand][5];
                      // A true statement pairs the row with its own name and sound and starts at
                      // 20; a false one takes the second row's name and sound and starts at 10.
                      if (mixRand) {
                          temp[i][2] = allRows[firstRand][3];
                          temp[i][6] = allRows[firstRand][6];
                          temp[i][7] = QuizAnswer.qatTRUE.getValue();
                          answerTrue++;
                      } else {
                          temp[i][2] = allRows[secondRand][3];
                          temp[i][6] = allRows[secondRand][6];
                          temp[i][7] = QuizAnswer.qatFALSE.getValue();
                          answerFalse++;
                      }
                      temp[i][8] = allRows[firstRand][8];
                  }

              }

              items = temp;
          } else {
              // Any other mode is read as a region menu number; a null result keeps the previous
              // items.
              int[][] loaded = RegionMenus.loadItemsWithFavourites(getActivity().getApplicationContext(), RegionMenus.menuArrayId(mode));
              if (loaded == null) return;
              items = loaded;
          }

        } catch (Exception e) {
        }
    }

  /**
   * Hands the current rows, activity and orientation to the adapter before redrawing; it needs
   * pageAdapter from setupPager.
   */
  public void refreshAdapter() {
    pageAdapter.setItems(items);
    pageAdapter.setContext(getActivity());
    pageAdapter.setOrientation(getActivity().getResources().getConfiguration().orientation);
    pageAdapter.notifyDataSetChanged();
  }

  /**
   * With a message and mainItem 0, rows, stored string and category index are dropped and rebuilt
   * for the current mode; other mainItem values keep them and only rewire listeners and controls.
   * mode is not taken from msg here. Without a message only the adapter is refreshed.
   */
  public void applySelection(ActionMessage msg, int mainItem) {
    if (msg != null) {
      if (mainItem == 0) {
        items = null;
        savedData = "";
        categoryIndex = null;
      }
      buildCategoryIndex();
      if (items == null) loadItems();
      itemCount = items.length;
      setupClickListeners();
      refreshAdapter();
      updateControls();
    } else {
      refreshAdapter();
    }
  }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public boolean stopPlaybackIfPlaying() {
        // Reports whether a selected item was playing and sends stop (51) only then, but always
        // resets the button to play.
        boolean was = (currentId != -1 && ServiceMainApplication.isPlaying());
        if (was && ServiceMainApplication.isPlaying()) {
            postMessage(51, null);
        }
        updatePlayButton(false);
        return was;
    }

    /**
     * Opens a selection: the message gives menu, item and, for a quiz, the question count.
     */
    public AnthemPagerFragment(Context context, int layoutId, Handler handler,
          int displayMode, ActionMessage msg) {
        super(context, layoutId, handler);

        parentHandler = handler;
        this.displayMode = displayMode;
        // Clearing position, rows and stored string makes initState rebuild the list and locate
        // the item by id.
        if (msg != null) {
            mode = msg.mainMenu;
            currentId = msg.itemId;
            currentPosition = -1;
            savedData = "";
            items = null;
            if (mode == 97) quizCount = msg.count;
            // initState consumes both flags: needsSave persists this selection before preferences
            // are read, and pendingSelect starts its anthem.
            needsSave = true;
            pendingSelect = true;
        }
    }

}
