/*
 * A search box that inflates its own layout and forwards its text field's changes and search
 * submissions to one OnQueryTextListener. Each text change switches between showing the clear
 * button and showing the hint text and hint image. Progress sections are reference counted, so the
 * shared progress bar stays visible until every started section has ended or all are reset. The
 * keyboard is raised when search focus is requested or the window regains focus, and hidden after
 * a submitted search.
 */
package com.torbezo.sportingpulse.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbezo.sportingpulse.R;

public class SearchView extends LinearLayout implements TextWatcher, TextView.OnEditorActionListener {

	public SearchView(Context context) {
		this(context, null);
	}

	public SearchView(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflated with attachToRoot true, so the layout's children become children of this view,
		// and the later findViewById calls in other methods search them.
		View search = inflater.inflate(R.layout.search_action_view, this, true);

		View progress = search.findViewById(R.id.progressBarSearching);
		// The progress bar and clear button start hidden; the progress methods and onTextChanged
		// show them later.
		progress.setVisibility(View.INVISIBLE);

		mSearchText = (EditText) search.findViewById(R.id.editTextSearchText);
		mSearchText.addTextChangedListener(this);
		mSearchText.setOnEditorActionListener(this);

		View clearText = search.findViewById(R.id.imageViewClearText);
		clearText.setVisibility(View.INVISIBLE);
		clearText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Setting empty text fires onTextChanged, which hides this button again and brings
				// the hints back.
				mSearchText.setText("");

				mSearchText.requestFocus();
			}
		});
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);

		if (hasWindowFocus) {
			// The keyboard is raised only if the field already holds focus and the view is
			// visible, so a hidden or unfocused search box does not raise it on window focus.
			if (mSearchText.hasFocus() && getVisibility() == View.VISIBLE) {
				InputMethodManager imm = (InputMethodManager) getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);

				imm.showSoftInput(mSearchText, 0);
			}
		}
	}

	public boolean requestSearchFocus() {
		boolean focusChanged = mSearchText.requestFocus();

		Runnable runner = new Runnable() {
			@Override
			public void run() {
				InputMethodManager inputManager =
						(InputMethodManager) getContext()
								.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(mSearchText, InputMethodManager.SHOW_FORCED);
			}
		};

		// Show the keyboard after a short delay, whether or not the focus changed.
		//
		mSearchText.postDelayed(runner, 250);

		return focusChanged;
	}

	public void setQueryHint(String hint) {
		TextView queryHint = (TextView) findViewById(R.id.textViewQueryHint);
		queryHint.setText(hint);
	}

	public void startProgressSection() {
		View progressBar = findViewById(R.id.progressBarSearching);

		progressBar.setVisibility(View.VISIBLE);

		// Each start needs one matching end; for example, two starts and one end leave the count
		// at 1 and the bar visible.
		mProgressReferenceCount += 1;
	}

	public void endProgressSection() {
		mProgressReferenceCount -= 1;

		// The count is clamped at zero, so extra end calls cannot leave it negative and keep a
		// later start from showing as in progress.
		if (mProgressReferenceCount <= 0) {
			mProgressReferenceCount = 0;

			View progressBar = findViewById(R.id.progressBarSearching);
			progressBar.setVisibility(View.INVISIBLE);
		}
	}

	public boolean isInProgressSection() {
		return mProgressReferenceCount > 0;
	}

	public void setSearchQuery(String searchQuery) {
		mSearchText.setText(searchQuery);
	}

	public void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mSearchText.getWindowToken(), 0, null);
	}

	public void endAllProgressSections() {
		mProgressReferenceCount = 0;

		View progressBar = findViewById(R.id.progressBarSearching);
		progressBar.setVisibility(View.INVISIBLE);
	}

	public void setOnQueryTextListener(OnQueryTextListener queryTextListener) {
		mQueryTextListener = queryTextListener;
	}

	@Override
	public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
		// Not applicable.
	}

	@Override
	public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
		// Trimmed length is used, so a query of only spaces counts as empty and keeps the hints
		// shown and the clear button hidden.
		int queryLength = TextUtils.getTrimmedLength(charSequence);

		if (queryLength > 0) {
			View imageViewClearText = findViewById(R.id.imageViewClearText);
			imageViewClearText.setVisibility(View.VISIBLE);

			findViewById(R.id.textViewQueryHint).setVisibility(View.INVISIBLE);
			findViewById(R.id.imageViewSearchHint).setVisibility(View.INVISIBLE);
		} else {
			View imageViewClearText = findViewById(R.id.imageViewClearText);
			imageViewClearText.setVisibility(View.INVISIBLE);

			findViewById(R.id.textViewQueryHint).setVisibility(View.VISIBLE);
			findViewById(R.id.imageViewSearchHint).setVisibility(View.VISIBLE);
		}

		/*
		 * Report every change of the query text, so the listener does not
		 * depend on the user submitting the search.
		 */

		if (mQueryTextListener != null) {
			// The untrimmed text is passed, so the listener receives any surrounding whitespace.
			mQueryTextListener.onQueryTextChange(charSequence.toString());
		}
	}

	@Override
	public void afterTextChanged(Editable editable) {
		// Not applicable.
	}

	@Override
	public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {

			if (mQueryTextListener != null) {
				// The keyboard is hidden only when a listener is set.
				mQueryTextListener.onQueryTextSubmit(mSearchText.getText().toString());

				hideKeyboard();
			}

			// Note: the event is *not* consumed here.
			//
		}

		return false;
	}

	public interface OnQueryTextListener {
		public void onQueryTextChange(String queryText);

		public void onQueryTextSubmit(String querySubmitted);
	}

	/**
	 * Number of progress sections started and not yet ended; an end call never leaves it below
	 * zero.
	 */
	private int mProgressReferenceCount = 0;
	private EditText mSearchText;
	private OnQueryTextListener mQueryTextListener;
}
