/*
 * Shows a debug view of the application's event log at a chosen level, with buttons that send
 * numeric commands to the activity's handler, clear the log, change the level, and cycle a
 * configuration value. Each button handler ends by calling updateViews, which reformats the log
 * text and redraws the time, level and configuration labels. The handler comes from the
 * one-argument constructor.
 */
package eu.valriza.education.nationalanthems;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.drawing.EventLog;

import app.ui.Clock;

import preferences.AppPreferences;

public class LogsFragment extends Fragment
{
	private TextView       logsText;
	private TextView       timeText;
	private TextView       levelText;
	private TextView       confText;
	
	private TMApplication application;
	/**
	 * Detail level passed to formatMessages; the level button cycles it through 0 to 4.
	 */
	private int level = 0;
	/**
	 * Cycles through "", "A" and "B" and is saved under KEY_CONF; it is not read back here, so
	 * each new fragment starts at "".
	 */
	private String conf = "";
	
	private Handler handler = null;
	
	
    // Android recreates fragments through a public no-argument constructor
    public LogsFragment ()
    {
    }

    // constructor
    public LogsFragment (Handler h)
    {
    	this.handler = h;
    }
	
		
    @Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle bundle) 
    {
        View rootView = inflater.inflate (R.layout.fragment_logs, container, false); 
        // Wires the views before returning, so the buttons are live as soon as the view is shown.
        setupViews (rootView, bundle);
       	return rootView;
	}
    
   
    
    // Fragment - view is created
    protected void setupViews (View root, Bundle bundle)
    {
    	try
    	{
	        // get pointer to application
	    	application = (TMApplication) getActivity().getApplication();			     			      	
			
	    	// find text views
	    	logsText        = (TextView) root.findViewById(R.id.fl_tv_logs);
	    	timeText        = (TextView) root.findViewById(R.id.fl_tv_time);
	    	levelText       = (TextView) root.findViewById(R.id.fl_tv_level);
	    	confText        = (TextView) root.findViewById(R.id.fl_tv_conf);
	    	
	    	// add stats
	    	FrameLayout fla = (FrameLayout) root.findViewById(R.id.fl_fl_add_stat);
	    	fla.setOnClickListener (new View.OnClickListener() {  
				@Override
				public void onClick (View paramView) 
				{
					sendMessage(108);
					updateViews();
				}
			});
	    	// reset
	    	FrameLayout flr = (FrameLayout) root.findViewById(R.id.fl_fl_reset);
	    	flr.setOnClickListener (new View.OnClickListener() {  
				@Override
				public void onClick (View paramView) 
				{
				    // Clears the tracker's messages directly, without sending a message to the
				    // activity.
				    application.getTracker().clearMessages();
					updateViews();
				}
			});
	    	// refresh
	    	FrameLayout flrel = (FrameLayout) root.findViewById(R.id.fl_fl_refersh);
	    	flrel.setOnClickListener (new View.OnClickListener() {  
				@Override
				public void onClick (View paramView) 
				{
					updateViews();
				}
			});
	    	
	    	// cycle log level 0..4
	    	FrameLayout fll = (FrameLayout) root.findViewById(R.id.fl_fl_level);
	    	fll.setOnClickListener (new View.OnClickListener() {  
				@Override
				public void onClick (View paramView) 
				{
					// Steps 0 to 1 to 2 to 3 to 4, and any other value wraps back to 0.
					if (level == 0) {
						level = 1;
					}
					else if (level == 1) {
						level = 2;
					}
					else if (level == 2) {
						level = 3;
					}
					else if (level == 3) {
						level = 4;
					}
					else {
						level = 0;
					}
					updateViews();
				}
			});
	    	// configuration
	    	FrameLayout flcnt = (FrameLayout) root.findViewById(R.id.fl_fl_conf);
	    	flcnt.setOnClickListener (new View.OnClickListener() {  
				@Override
				public void onClick (View paramView) 
				{
					// Steps "" to "A" to "B", and any other value returns to "".
					if (conf.equals("")) {
						conf = "A";
					}
					else if (conf.equals("A")) {
						conf = "B";
					}
					else {
						conf = "";
					}
					AppPreferences prefs = new AppPreferences(getActivity().getApplicationContext());
					prefs.putString(AppPreferences.KEY_CONF, conf);
					updateViews();
				}
			});
	    	// The configuration button is hidden, so its cycle can't be reached from this screen
	    	// while it stays GONE.
	    	flcnt.setVisibility(View.GONE);
	    	// reload
	    	FrameLayout flmr = (FrameLayout) root.findViewById(R.id.fl_fl_reload);
	    	flmr.setOnClickListener (new View.OnClickListener() {  
				@Override
				public void onClick(View paramView) 
				{
					// Sends commands 109 and 110 one after the other, in that order, before the
					// views are refreshed.
					sendMessage(109);
					sendMessage(110);
					// update view
					updateViews();
				}
			});
	    	
	    	// show log
	    	FrameLayout fsl = (FrameLayout) root.findViewById(R.id.fl_fl_show);
	    	fsl.setOnClickListener (new View.OnClickListener() {  
				@Override
				public void onClick(View paramView) 
				{
					sendMessage(107);
					// update view
					updateViews();
				}
			});
	    	
	    	// switch
	    	FrameLayout fcng = (FrameLayout) root.findViewById(R.id.fl_fl_switch);
	    	fcng.setOnClickListener (new View.OnClickListener() {  
				@Override
				public void onClick(View paramView) 
				{
					sendMessage(103);
					sendMessage(106);
					// update view
					updateViews();
				}
			});
	    	
	    	// update views
	        updateViews();
    	}
    	catch (Exception e) {}
    }
    
    
    
    
    /** 
     * Update information 
     *
     */
    private void updateViews()
    {
    	EventLog log = application.getTracker();
    	String logs = log.formatMessages(level);
    	logsText.setText(logs);
    	
        // The last event shows only the time, while the log's creation time also shows the date,
        // as in "Start=2000-01-01 08:00:00 last=09:15:30".
        String dateFormat = "HH:mm:ss";
        String time = Clock.format(log.getLastTime(), dateFormat);
        dateFormat = "yyyy-MM-dd HH:mm:ss";
		String start = Clock.format (log.getCreatedTime(), dateFormat);
		    		
    	String tm = "Start=" + start + " last=" + time;
    	timeText.setText(tm);
    	
    	// Labels join the prefix and value directly, for example "Level3", or just "Conf" when
    	// conf is empty.
    	String ll = "Level" + level;
    	levelText.setText(ll);
    	
   	    String ccp = "Conf" + conf;
   	    confText.setText(ccp);
    }
    
    
    
    /** send message to activity */
	public void sendMessage (int command)
	{
		try
		{
			// Takes a message from the handler's pool and clears its args and object, so only the
			// command code carries meaning.
			Message msg = handler.obtainMessage();
			msg.what = command;
			msg.arg1 = 0;
			msg.arg2 = 0;
			msg.obj  = null;
			handler.sendMessage(msg);
		}
		catch (Exception e) {}
	}
	
	
}
