/*
 * Builds a two-button confirmation dialog. Its title, message and button labels come either as
 * literal strings or as string resource ids, which one of two factory methods stores in the
 * fragment arguments and onCreateDialog reads back. A listener set by the caller receives clicks
 * on both buttons, and the negative button also dismisses the fragment. The listener lives only in
 * a field and not in the arguments, so call setOnClickListener after newInstance.
 */
package com.torbezo.sportingpulse;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class ConfirmationDialogFragment extends DialogFragment {



    /**
     * The *_ID keys hold string resource ids written by the int factory. The plain keys below hold
     * literal text written by the String factory.
     */
    private static final String ARGS_TITLEID = "title_id";
    private static final String ARGS_ACTIONID = "action_id";
    private static final String ARGS_MSGID = "message_id";
    private static final String ARGS_CANCELID = "cancel_id";

    private static final String ARGS_TITLE = "title";
    private static final String ARGS_ACTION = "action";
    private static final String ARGS_MSG = "message";
    private static final String ARGS_CANCEL = "cancel";


    private DialogInterface.OnClickListener mOnClickListener;

    /**
     * The title key is stored even when the title is null. onCreateDialog checks only for the
     * presence of that key, so this factory always selects the literal-text branch.
     */
    public static DialogFragment newInstance(String title, String message, String actionButtonMessage, String cancelButtonMessage){
        Bundle args = new Bundle();
        args.putString(ARGS_TITLE, title);
        args.putString(ARGS_MSG, message);
        args.putString(ARGS_ACTION, actionButtonMessage);
        args.putString(ARGS_CANCEL, cancelButtonMessage);
        DialogFragment fragment = new ConfirmationDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Each value must be a real string resource id, because onCreateDialog passes every one of
     * them to getString.
     */
    public static DialogFragment newInstance(int title, int message, int actionButtonMsgId, int cancelButtonMsgId){
        Bundle args = new Bundle();
        args.putInt(ARGS_TITLEID, title);
        args.putInt(ARGS_MSGID, message);
        args.putInt(ARGS_ACTIONID, actionButtonMsgId);
        args.putInt(ARGS_CANCELID, cancelButtonMsgId);
        DialogFragment fragment = new ConfirmationDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Null is accepted; both button handlers check for it and then skip the callback.
     */
    public void setOnClickListener(DialogInterface.OnClickListener listener){
        this.mOnClickListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        String title;
        String msg;
        String action;
        String cancel;

        // The presence of the title key tells the two factories apart. Without it, the int ids are
        // read, and getInt returns 0 for any key that was never stored.
        if (args.containsKey(ARGS_TITLE)) {
            title = args.getString(ARGS_TITLE);
            msg = args.getString(ARGS_MSG);
            action = args.getString(ARGS_ACTION);
            cancel = args.getString(ARGS_CANCEL);

        }else{
            title = getString(args.getInt(ARGS_TITLEID));
            msg = getString(args.getInt(ARGS_MSGID));
            action = getString(args.getInt(ARGS_ACTIONID));
            cancel = getString(args.getInt(ARGS_CANCELID));
        }


        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton(action, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(mOnClickListener != null){
                    // Forwards the fragment's own dialog from getDialog() rather than the
                    // handler's dialog argument, together with the builder's button code in which.
                    mOnClickListener.onClick(getDialog(), which);
                }
            }
        });
        builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(mOnClickListener != null){
                    mOnClickListener.onClick(getDialog(), which);
                }
                // Dismissal comes after the callback, so the listener runs while the dialog is
                // still attached.
                dismiss();
            }
        });

        Dialog dialog = builder.create();
        return dialog;
    }
}
