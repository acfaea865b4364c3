/*
 * Builds a one-button alert whose title and message come from string resource ids. The ids go into
 * the arguments bundle in newInstance, and onCreateDialog reads them back each time the dialog is
 * built, so a recreated fragment shows the same text.
 */
package com.torbezo.sportingpulse;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * One-button (OK) alert dialog whose title and message are string resource ids, stored in the
 * arguments bundle so they survive recreation.
 */
public class AlertDialogFragment extends DialogFragment {

    private static final String ARGS_TITLEID = "title_id";
    private static final String ARGS_MSGID = "message_id";

    /**
     * Callers pass resource ids, not text; each is resolved with getString only when the dialog is
     * built.
     */
    public static DialogFragment newInstance(int title, int message){
        Bundle args = new Bundle();
        args.putInt(ARGS_TITLEID, title);
        args.putInt(ARGS_MSGID, message);
        DialogFragment fragment = new AlertDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(args.getInt(ARGS_TITLEID)));
        builder.setMessage(getString(args.getInt(ARGS_MSGID)));
        // A null listener leaves the button with the dialog's default behaviour, which closes it
        // and does nothing else.
        builder.setPositiveButton(android.R.string.ok, null);

        return builder.create();
    }
}
