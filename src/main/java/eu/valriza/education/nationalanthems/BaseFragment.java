/*
 * Serves as a base for fragments built from a layout resource, a Handler and a Context given at
 * construction. onCreateView opens an AppPreferences instance before calling the setupViews hook.
 * postMessage lets subclasses send a code and an object to the constructor's handler.
 */
package eu.valriza.education.nationalanthems;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import preferences.AppPreferences;

import app.ui.AppUtils;

/**
 * Inflates the layoutId given to the constructor and passes the view to setupViews.
 * savePreferences is called from onPause. Subclasses override both hooks.
 */
public class BaseFragment extends Fragment {
	
	public BaseFragment() {
	}

	public  int layoutId = 0;
	public  Handler handler = null;
	AppPreferences prefs = null;
	public Context context = null;
	

	/**
	 * layoutId must name a layout resource before onCreateView runs. The no-argument constructor leaves it
	 * 0.
	 */
	public BaseFragment(Context context, int layoutId, Handler handler) {
		try {
			this.context = context;
			this.layoutId = layoutId;
			this.handler = handler;
		} catch (Exception e) {
		}
	}
	
        private void initLayout(View rootView) {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
                View rootView = inflater.inflate(layoutId, container, false);
		// Needs the fragment to be attached to an activity. prefs is set before setupViews, so a
		// subclass can use it there.
		prefs = new AppPreferences(getActivity().getApplicationContext());
                initLayout(rootView);
                setupViews(rootView, savedInstanceState);
                return rootView;
        }

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}

	protected void savePreferences() {
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onPause() {
		super.onPause();
		// An exception from savePreferences is caught here and also skips the log call.
		try {
			savePreferences();
                	AppUtils.log(1, "onPause");
		} catch (Exception e) {
		}
	}

        protected void setupViews(View rootView, Bundle savedInstanceState) {
        }

	/**
	 * Builds a Message with what set to code, both args zero and o as obj. A null handler throws
	 * inside the try, so nothing is sent.
	 */
	public void postMessage(int code, Object o) {
		try {
			Message message = handler.obtainMessage();
			message.what = code;
			message.arg1 = 0;
			message.arg2 = 0;
			message.obj = o;
			handler.sendMessage(message);
		} catch (Exception ev) {
		}
	}


}
