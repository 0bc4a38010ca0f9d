/*
 * Shows a splash screen that preloads maps in the background and opens MainActivity once both
 * loading and an app-open ad event have happened. onCreate registers this activity as consent
 * listener and asks the application to show an open ad. The consent callback decides whether to
 * start the LoadTask or go straight to MainActivity. The task's post-execute step and the ad
 * callback each set one flag and check the other, so whichever comes second opens MainActivity. A
 * start button that appears after loading is a manual way on.
 */
package eu.valriza.education.nationalanthems;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.ui.AppUtils;
import app.ui.Clock;

import ads.AdEvent;

public class SplashActivity extends AppCompatActivity implements AdManager.ConsentListener {

    public TMApplication app;

    private Button startButton = null;
    private TextView infoText = null;
    /**
     * Makes openMainActivity start MainActivity at most once, until onResume clears it after
     * loading has finished.
     */
    private boolean mainStarted = false;
    private boolean loadFinished = false;
    private boolean adLoaded = false;
    /**
     * Set in onConsentRequired so a repeated consent callback neither starts a second load nor
     * jumps straight to MainActivity.
     */
    private boolean loadStarted = false;
    private BaseApplication.EventCallback loadListener;

    public class LoadTask extends AsyncTask<Void, String, Void> {
        private Context context;

        /**
         * Lets the map loader report progress through the task's protected publishProgress, which
         * code outside LoadTask cannot call.
         */
        public class ProgressPublisher {

            private LoadTask task;

            public ProgressPublisher(LoadTask task) {
                this.task = task;
            }

            public void publish(String... progresses) {
                task.publishProgress(progresses);
            }
        }

        private ProgressPublisher publisher;

        /***
         * Loads the splash data and keeps the splash shown for at least five seconds
         * @param params no params
         * @return NULL
         */
        protected Void loadSplashData(Void... params) {
            try {
                // Each publish passes a progress string and an info text, which updateProgress
                // reads as index 0 and 1.
                publishProgress(AppUtils.toProgressString(0), "Loading");

                long start = Clock.now();
                app.getMapLoader().load(publisher);

                // For example, a 1200 ms load gives a 3800 ms delay, so the splash lasts 5 s; a
                // load over 5000 ms gives a negative delay and no sleep.
                long delay = 5000 - (Clock.now() - start);

                if (delay > 0) {
                    Thread.sleep(delay);
                }

                // Any exception, an interrupted sleep included, is swallowed and the task still
                // returns null, so finishLoading runs after a failed load.
                publishProgress(AppUtils.toProgressString(100), "Loaded");

            } catch (Exception error) {
            }

            return null;
        }

        /***
         * On splash data loaded
         * @param result no result
         */
        protected void finishLoading(Void result) {
            try {
                if (isCancelled()) {
                    return;
                }

                loadFinished = true;

                app.setConsentGiven(true);

                // if the ad callback already came open main
                if (adLoaded) {
                    openMainActivity();
                }

                // Shown whether or not MainActivity was opened above, so the user can move on
                // before any ad event arrives.
                startButton.setVisibility(View.VISIBLE);

            } catch (Exception error) {
            }
        }

        /***
         * Update progress
         * @param progresses update values
         */
        protected void updateProgress(String... progresses) {
            super.onProgressUpdate(progresses);

            try {
                Integer progress = AppUtils.parseProgress(progresses[0]);
                String info = progresses[1];


                // Clamps to 0..100, so 130 shows as 100; an exception from parsing or a missing
                // second string is swallowed and the old text stays.
                if (progress < 0) progress = 0;
                if (progress > 100) progress = 100;

                TextView timerInfo = (TextView) findViewById(R.id.timerInfo);
                timerInfo.setText(info);

                TextView timerProgress = (TextView) findViewById(R.id.timerProgress);
                timerProgress.setText(progress + "%");

            } catch (Exception error) {
            }
        }

        public LoadTask(Context context) {
            this.context = context;
            this.publisher = new ProgressPublisher(this);
        }

        @Override
        protected Void doInBackground(Void... params) {
            return loadSplashData(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            finishLoading(result);
        }

        @Override
        protected void onPreExecute() {
            // do nothing
        }

        @Override
        protected void onProgressUpdate(String... progresses) {
            updateProgress(progresses);
        }
    }

    private SplashActivity.LoadTask loadTask = null;

    public void startLoadTask() {
        try {
            // load if we need
            if (app.getMapLoader().getMaps().size() == 0) {
                loadTask = new SplashActivity.LoadTask(getApplicationContext());
                loadTask.execute();
            }

        } catch (Exception error) {
        }
    }

    /***
     * open main activity
     */
    public void openMainActivity() {
        if (mainStarted) {
            return;
        }

        mainStarted = true;

        Intent startIntent = new Intent(SplashActivity.this, MainActivity.class);
        startActivity(startIntent);

        // remove splash activity from the stack
        finish();
    }

    @Override
    public void onConsentRequired() {
        // Without consent, the first call starts the preload. Otherwise MainActivity opens
        // directly, but only if no load was started.
        if (!app.isConsentGiven() && !loadStarted) {
            loadStarted = true;

            // start background task to preload data
            startLoadTask();
        }
        else {
            if (!loadStarted) {
                openMainActivity();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // set content view
        setContentView(R.layout.activity_splash);

        // activity start button
        app = (TMApplication)this.getApplication();
        startButton = (Button) findViewById(R.id.btn_app_start);
        // Hidden until finishLoading reveals it.
        startButton.setVisibility(View.GONE);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openMainActivity();
            }
        });

        // info text
        infoText = findViewById(R.id.tv_infoText);
        infoText.setVisibility(View.GONE);

        // if not app impl
        if (!(this.getApplication() instanceof TMApplication)) {
            openMainActivity();
            return;
        }

        loadListener = new BaseApplication.EventCallback() {
            @Override
            public void onEvent(AdEvent event) {
                // Any AdEvent counts, failures and NOT_AD_AVAILABLE included, so a missing or
                // failed ad also lets the splash move on.
                adLoaded = true;

                if (loadFinished) {
                    openMainActivity();
                }
            }
        };

        app.getAdManager().setConsentListener(this);
        app.getAdManager().setActivity(this);
        app.getAdManager().showConsentDialog(this);
        // The application invokes loadListener with its open-ad events, and these set adLoaded.
        app.showOpenAd(this, loadListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Coming back after loading has finished clears mainStarted, so openMainActivity runs
            // again instead of returning early.
            if (loadFinished) {
                mainStarted = false;
                openMainActivity();
            }

        } catch (Exception error) {
        }
    }
}
