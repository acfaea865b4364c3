/*
 * Shows the user's favourite team and competition pairs as a swipeable card stack, fed by a cursor
 * loader over the favourites next-fixtures view, with an instruction card optionally appended
 * after them. The first load builds a merge adapter and sends every loaded pair to the web service
 * for a fixtures refresh. The service's reply with the matching request id restarts the loader,
 * and each later load only swaps the cursor. Swiping a favourite card deletes its row in the
 * background and slides in an undo button; undo reinserts the last removed ids and restores the
 * card. The last-removed ids and the undo flag are shared by the swipe handler, both tasks, the
 * stack listeners and onPause.
 */
package com.torbezo.sportingpulse;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torbezo.common.adapters.MergeAdapter;
import com.torbezo.common.adapters.ViewAdapter;
import com.torbezo.sportingpulse.data.FavoritesCursorAdapter;
import com.torbezo.sportingpulse.data.PreferenceStore;
import com.torbezo.sportingpulse.data.SportingPulseContentContract;
import com.torbezo.sportingpulse.data.webservice.WebService;
import com.torbezo.sportingpulse.data.webservice.WebServiceResponseStatus;
import com.torbezo.sportingpulse.lib.WebServiceFragment;
import com.google.analytics.tracking.android.EasyTracker;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.torretix.cardstackui.library.CardStackDismissUndoHelper;
import com.torretix.cardstackui.library.OnCardDismissedListener;
import com.torretix.cardstackui.library.OnCardStackStateChangeListener;
import com.torretix.cardstackui.library.SingleCardStackView;

public class FavoritesFragment extends WebServiceFragment implements LoaderManager.LoaderCallbacks<Cursor>, OnCardDismissedListener, OnCardStackStateChangeListener {

    /**
     * The one loader id, used by initLoader, by the restart in onResume and by the restart after a
     * fixtures refresh.
     */
    private static final int TEAM_CARDS_QUERYID = 2;

    private FavoritesCursorAdapter mFavoritesAdapter;
    private CardStackDismissUndoHelper mCardDismissUndoHelper;
    private MergeAdapter mMergeAdapter;

    private InstructionCardClickedListener mInstructionCardClickedListener;

    private boolean mDoDisplayWelcome;

    /**
     * These stay -1 until the first swipe. Each swipe overwrites all three, so undo can only bring
     * back the most recent removal.
     */
    private int mLastRemovedTeamId = -1;
    private int mLastRemovedCompId = -1;
    private int mLastRemovedSportId = -1;

    /**
     * The distance in pixels that both the undo button and the card stack move. While hidden, the
     * button sits this far above its laid-out position.
     */
    private int mUndoTransitionDistance;

    /**
     * The undo button is shown only while this is true. toggleUndoButton flips it, and onPause
     * clears it without animating.
     */
    private boolean mIsUndoVisible = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.favorites_fragment_view, container, false);
        final View undoButtonView = view.findViewById(R.id.buttonUndoRemoval);
        undoButtonView.setOnClickListener(mUndoButtonClickListener);

        mUndoTransitionDistance = getResources().getDimensionPixelOffset(R.dimen.undo_button_movement);

        // Starts the button hidden, which matches mIsUndoVisible being false.
        ViewHelper.setTranslationY(undoButtonView, -mUndoTransitionDistance);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        SingleCardStackView cardStackView = (SingleCardStackView) getView().findViewById(R.id.cardStackView);
        cardStackView.setOnCardStackStateChangeListener(this);

        mCardDismissUndoHelper = new CardStackDismissUndoHelper(cardStackView);
        mCardDismissUndoHelper.setOnCardDismissedListener(this);
        // A view made again for this fragment, as on its return from the back stack, gets the
        // cards that were built for the old one.
        if (mMergeAdapter != null) {
            cardStackView.setAdapter(mMergeAdapter);
        }

        // Along with the restart in onResume, this means a fresh query runs each time the fragment
        // resumes.
        getLoaderManager().initLoader(TEAM_CARDS_QUERYID, null, this);
    }

    @Override
    public void onResume() {
        super.onResume();

        getLoaderManager().restartLoader(TEAM_CARDS_QUERYID,null,this);
    }

    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // Rows come back ordered by play_epoch, and the card order follows the row order.
        return new CursorLoader(getActivity(),SportingPulseContentContract.FAVORITES_NEXT_FIXTURES,null, null, null, "play_epoch");
    }

    public void setOnInstructionCardClickedListener(InstructionCardClickedListener instructionCardListener){
        this.mInstructionCardClickedListener = instructionCardListener;
    }

    private View.OnClickListener mInstructionCardClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mInstructionCardClickedListener != null) {
                mInstructionCardClickedListener.onInstructionCardClicked();
            }
        }
    };

    private View.OnClickListener mUndoButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            UndoFavoriteRemovalTask task = new UndoFavoriteRemovalTask();
            task.execute();
        }
    };

    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // The adapters are built only on the first load; later loads just swap the cursor, so the
        // welcome card is decided once per fragment.
        if(mMergeAdapter == null){
            mMergeAdapter = new MergeAdapter();

            if(cursor.moveToFirst()){
                // Both arrays are sized by the row count and indexed by cursor position, so entry
                // i in each refers to the same row. For example, three rows fill indexes 0, 1 and
                // 2 of two arrays of length 3.
                int[] teamIdList = new int[cursor.getCount()];
                int[] compIdList = new int[cursor.getCount()];

                do{
                    teamIdList[cursor.getPosition()] = cursor.getInt(SportingPulseContentContract.FavoritesNextFixturesView.FK_TEAM_ID_INDEX);
                    compIdList[cursor.getPosition()] = cursor.getInt(SportingPulseContentContract.FavoritesNextFixturesView.FK_COMP_ID_INDEX);
                }while(cursor.moveToNext());

                // Runs only when the cursor has rows, so an empty favourites list sends no service
                // request.
                refreshFixturesData(teamIdList, compIdList);
            }

            mFavoritesAdapter = new FavoritesCursorAdapter(getActivity(), cursor);
            mMergeAdapter.addAdapter(mFavoritesAdapter);

            PreferenceStore preferences = new PreferenceStore(getActivity());

            //if there are no favorites selected or the doDisplayWelcome flag is set then do display the welcome screen
            if(preferences.doDisplayWelcomeScreen() || cursor.getCount() == 0){
                mDoDisplayWelcome = true;
                ViewAdapter adapter = new ViewAdapter();
                adapter.addView(getActivity(),R.layout.instructioncard_view);
                ((View) adapter.getItem(0)).setOnClickListener(mInstructionCardClickListener);
                mMergeAdapter.addAdapter(adapter);
            }

            SingleCardStackView cardStackView = (SingleCardStackView) getView().findViewById(R.id.cardStackView);
            cardStackView.setAdapter(mMergeAdapter);

        }else{
            // Later loads keep the existing adapters and card layout and only replace the cursor
            // data.
            mFavoritesAdapter.swapCursor(cursor);
        }


    }

    @Override
    public void onPause() {
        // Puts both views back at their hidden-undo offsets at once, without animation, and clears
        // the flag, so the next swipe animates the button in from the hidden position again.
        final View undoButtonView = getView().findViewById(R.id.buttonUndoRemoval);
        final View cardStackView = getView().findViewById(R.id.cardStackView);
        ViewHelper.setTranslationY(undoButtonView, -mUndoTransitionDistance);
        ViewHelper.setTranslationY(cardStackView, 0);
        mIsUndoVisible = false;

        super.onPause();
    }

    private void refreshFixturesData(int[] teamIdList, int[] compIdList){
        Intent intent = new Intent(getActivity(), WebService.class);
        intent.setAction(WebService.ACTION_GET_TEAM_FIXTURES);
        intent.putExtra(WebService.EXTRA_COMPID_ARRAY,compIdList);
        intent.putExtra(WebService.EXTRA_TEAMID_ARRAY, teamIdList);
        // onServiceResponse matches this request id to reload the cards when the refresh finishes.
        intent.putExtra(WebService.EXTRA_REQUESTID, "fixturesrefresh");
        getActivity().startService(intent);
    }

    public void onLoaderReset(Loader<Cursor> loader) {
        // Releases the loader's cursor from the favourites adapter.
        mFavoritesAdapter.swapCursor(null);
    }

    public interface InstructionCardClickedListener{
        public void onInstructionCardClicked();
    }

    public void onCardDismissed(View view, int position, int positionInStack, long id) {

        // The instruction card is the last position because its adapter was added after the
        // favourites adapter. With four favourites, the count is 5 and position 4 is the card;
        // getAdapter(1) is the ViewAdapter holding it.
        if(mDoDisplayWelcome && position == mMergeAdapter.getCount()-1){
            //if the instructions card was swiped away, then don't display again!
            ((View) mMergeAdapter.getAdapter(1).getItem(0)).setVisibility(View.GONE);
            //update preferences
            new PreferenceStore(getActivity()).setDoDisplayWelcomeScreen(false);
            mDoDisplayWelcome = false;
            mMergeAdapter.notifyDataSetChanged();

        }else{
            //remove competition from favorites async!
            EasyTracker.getTracker().sendEvent(getString(R.string.analytics_category), getString(R.string.analytics_action_favorite), getString(R.string.analytics_label_favorite_removed),-1L);

            // The merged item is used as a cursor for the dismissed row, and the sport, team and
            // competition ids are read from it.
            Cursor cursor = (Cursor) mMergeAdapter.getItem(position);
            if(cursor != null){
                mLastRemovedSportId = cursor.getInt(SportingPulseContentContract.FavoritesNextFixturesView.SPORT_ID_INDEX);
                mLastRemovedTeamId = cursor.getInt(SportingPulseContentContract.FavoritesNextFixturesView.FK_TEAM_ID_INDEX);
                mLastRemovedCompId = cursor.getInt(SportingPulseContentContract.FavoritesNextFixturesView.FK_COMP_ID_INDEX);

                // The task copies the ids when it is made, so a fast second swipe cannot change the
                // favourite that the first delete removes.
                RemoveFavoriteTask task = new RemoveFavoriteTask();
                task.execute();

                // A second swipe while undo is already shown leaves the button in place and only
                // replaces the remembered ids.
                if (!mIsUndoVisible) {
                    toggleUndoButton();
                }
            }
        }
    }

    /**
     * Moves both views together over 300 ms. Showing moves the button from -d to 0 and the stack
     * from 0 to d; hiding reverses both. For example, with d = 48 px the stack ends 48 px lower
     * while undo is shown. The flag changes before the animation starts.
     */
    private void toggleUndoButton() {
        if (!mIsUndoVisible) {
            // Show the undo button with animation
            mIsUndoVisible = true;

            View undoButtonView = getView().findViewById(R.id.buttonUndoRemoval);
            View cardStackView = getView().findViewById(R.id.cardStackView);

            AnimatorSet set = new AnimatorSet();
            set.playTogether(ObjectAnimator.ofFloat(undoButtonView, "translationY", -mUndoTransitionDistance, 0),
                    ObjectAnimator.ofFloat(cardStackView, "translationY", 0, mUndoTransitionDistance));
            set.setDuration(300).start();
        } else {
            mIsUndoVisible = false;

            View undoButtonView = getView().findViewById(R.id.buttonUndoRemoval);
            View cardStackView = getView().findViewById(R.id.cardStackView);

            AnimatorSet set = new AnimatorSet();
            set.playTogether(ObjectAnimator.ofFloat(undoButtonView, "translationY", 0, -mUndoTransitionDistance),
                    ObjectAnimator.ofFloat(cardStackView, "translationY", mUndoTransitionDistance, 0));
            set.setDuration(300).start();
        }
    }

    private class RemoveFavoriteTask extends AsyncTask<Void, Void, Void> {
        private final int mCompId = mLastRemovedCompId;
        private final int mTeamId = mLastRemovedTeamId;

        @Override
        protected Void doInBackground(Void... params) {
            // Deletes only rows where both the competition id and the team id match, passed as
            // selection arguments.
            getActivity().getContentResolver().delete(SportingPulseContentContract.FAVORITES_URI,
                    "fk_comp_id=? AND fk_team_id=?"
                    , new String[]{Integer.toString(mCompId), Integer.toString(mTeamId)});
            return null;
        }
    }

    /**
     * Unlike RemoveFavoriteTask, this reads the shared last-removed fields when doInBackground
     * runs, not when the task is created.
     */
    private class UndoFavoriteRemovalTask extends AsyncTask<Integer, Void, Void> {

        @Override
        protected Void doInBackground(Integer... params) {
            ContentValues values = new ContentValues();
            values.put("sport_id", mLastRemovedSportId);
            values.put("fk_team_id", mLastRemovedTeamId);
            values.put("fk_comp_id", mLastRemovedCompId);

            getActivity().getContentResolver().insert(SportingPulseContentContract.FAVORITES_URI, values);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The card is restored only after the insert has finished. The toggle then hides the
            // undo button, because a swipe showed it.
            mCardDismissUndoHelper.restoreDismissedCard();
            toggleUndoButton();
        }
    }

    @Override
    public void onCardStackExpanded(View stackView) {
        // Expanding or contracting the stack hides a visible undo button, so undo stays available
        // only while the stack stays as it was.
        if (mIsUndoVisible) {
            toggleUndoButton();
        }
    }

    @Override
    public void onCardStackContracted(View stackView) {
        if (mIsUndoVisible) {
            toggleUndoButton();
        }
    }

    @Override
    protected boolean onServiceResponse(String requestId, WebServiceResponseStatus responseStatus) {
        boolean requestProcessed = false;

        // Only the fixtures refresh is handled. Returning true marks it as processed, and any
        // other request id returns false.
        if(requestId.equals("fixturesrefresh")){
            getLoaderManager().restartLoader(TEAM_CARDS_QUERYID,null,this);
            requestProcessed = true;
        }

        return requestProcessed;
    }

    @Override
    protected boolean onServiceError(String requestId, Exception e) {
        // Errors are not handled here; every request id returns false.
        return false;
    }

}
