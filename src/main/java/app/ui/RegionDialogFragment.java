/*
 * Builds an alert dialog from values passed as fragment arguments and reports each button press
 * back to the hosting MainActivity, tagged with the dialog id. newInstance packs the id, the
 * texts, a long item id and two doubles into a Bundle, and onCreateDialog reads them back under
 * the same keys, so the dialog can be rebuilt from its arguments alone. The positive button is
 * always added, while the neutral and negative buttons appear only when their titles are
 * non-empty.
 */
package app.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import eu.valriza.education.nationalanthems.MainActivity;
import eu.valriza.education.nationalanthems.R;

public class RegionDialogFragment extends DialogFragment {

    /**
     * Every value goes into the argument Bundle rather than a field, so it survives the fragment
     * being recreated. The keys must match those read in onCreateDialog; menuId is stored under
     * "latitude" and action under "longitude".
     */
    public static RegionDialogFragment newInstance(int dialogId, String dialogTitle, String dialogMessage, String positiveTitle, String negativeTitle, String neutralTitle, long itemId, double menuId, double action) {
        RegionDialogFragment dialogFragment = new RegionDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("id", dialogId);
        bundle.putString("title", dialogTitle);
        bundle.putString("message", dialogMessage);
        bundle.putString("positive_title", positiveTitle);
        bundle.putString("negative_title", negativeTitle);
        bundle.putString("neutral_title", neutralTitle);
        bundle.putLong("db_id", itemId);
        bundle.putDouble("latitude", menuId);
        bundle.putDouble("longitude", action);
        dialogFragment.setArguments(bundle);
        return dialogFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // getArguments() is null unless the fragment was built through newInstance or given
        // arguments some other way.
        final int id = getArguments().getInt("id");
        final String title = getArguments().getString("title");
        final String message = getArguments().getString("message");
        final String positiveTitle = getArguments().getString("positive_title");
        final String negativeTitle = getArguments().getString("negative_title");
        final String neutralTitle = getArguments().getString("neutral_title");
        final long itemId = getArguments().getLong("db_id");
        final double menuId = getArguments().getDouble("latitude");
        final double action = getArguments().getDouble("longitude");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setIcon(AppUtils.getDialogIcon());
        builder.setTitle(title);
        builder.setMessage(message);
        // The cast assumes the hosting activity is a MainActivity. The click passes the dialog id,
        // the item id and both doubles on unchanged.
        builder.setPositiveButton(positiveTitle, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((MainActivity) getActivity()).onDialogPositiveClick(id, itemId, menuId, action);
            }
        });
        // An empty neutral title suppresses this button; when shown, its click reports only the
        // dialog id.
        if (!neutralTitle.equals("")) {
            builder.setNeutralButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ((MainActivity) getActivity()).onDialogNeutralClick(id);
                }
            });
        }
        // As with the neutral button, an empty negative title means no negative button, and its
        // click reports only the dialog id.
        if (!negativeTitle.equals("")) {
            builder.setNegativeButton(negativeTitle, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ((MainActivity) getActivity()).onDialogNegativeClick(id);
                }
            });
        }
        return builder.create();
    }
}
