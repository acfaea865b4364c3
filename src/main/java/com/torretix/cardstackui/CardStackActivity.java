/*
 * Demo screen that shows a list of labels as cards in a SingleCardStackView through a CardAdapter
 * and changes that data on menu actions and card dismissals. Every change is followed by
 * notifyDataSetChanged so the stack redraws. Cards enter with a staggered layout animation that
 * slides each one up from below, and clicks and moves to the front are reported with toasts.
 */
package com.torretix.cardstackui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.Toast;

import com.torretix.cardstackui.library.OnCardClickListener;
import com.torretix.cardstackui.library.OnCardDismissedListener;
import com.torretix.cardstackui.library.SingleCardStackView;

import java.util.ArrayList;

public class CardStackActivity extends Activity implements OnCardDismissedListener,
        OnCardClickListener {

  private CardAdapter mAdapter;
  private ArrayList<String> mCardList;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.cardstack_view);
    mCardList = new ArrayList<String>();
    mCardList.add("1");
    mCardList.add("2");
    mCardList.add("3");
    mCardList.add("1");
    mCardList.add("2");
    mCardList.add("3");
    
    mAdapter = new CardAdapter(this, -1, mCardList);
    SingleCardStackView cardStack = (SingleCardStackView) findViewById(R.id.cardStack);
    cardStack.setOnCardDismissedListener(this);
    cardStack.setOnCardClickedListener(this);
    
    AnimationSet set = new AnimationSet(true);
    
    // The slide starts five times the card's own height below its place and ends at its place,
    // with no horizontal movement.
    Animation animation = new TranslateAnimation(
        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
        Animation.RELATIVE_TO_SELF, 5.0f, Animation.RELATIVE_TO_SELF, 0.0f
    );
    animation.setDuration(1000);
    set.addAnimation(animation);
    
    // A delay of 0.25 is a fraction of the one-second duration, so each card starts 250 ms after
    // the one before it.
    LayoutAnimationController controller = new LayoutAnimationController(set, 
        0.25f);
    // The animation is set before the adapter, so it is already in place when the first cards are
    // laid out.
    cardStack.setLayoutAnimation(controller);
    
    cardStack.setAdapter(mAdapter);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.card_stack, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if(item.getItemId() == R.id.action_add_card) {
      mAdapter.add("NEW");
      mAdapter.notifyDataSetChanged();
    }
    else if(item.getItemId() == R.id.action_remove_card) {
      // This guards the empty stack, where the index would be -1 and remove would throw.
      if(mAdapter.getCount() > 0) {
        // Removed by index, since the list repeats its labels and removal by value would take an
        // earlier card.
        mCardList.remove(mAdapter.getCount() - 1);
      }
      
      mAdapter.notifyDataSetChanged();
    }
    
    // The method returns false even for handled items, so the selection is not reported as
    // consumed.
    return false;
  }

  @Override
  public void onCardDismissed(View card, int position, int positionInStack, long id) {
    // The adapter position is used directly as an index into mCardList.
    mCardList.remove(position);
    mAdapter.notifyDataSetChanged();
  }

  @Override
  public void onCardClicked(View card, int position, int positionInStack, long id) {
    Toast.makeText(this, "Clicked card at position " + position, Toast.LENGTH_LONG).show();
  }

  @Override
  public void onCardMovedToFront(View card, int position, long id) {
    Toast.makeText(this, "Move card to front at position " + position, Toast.LENGTH_LONG).show();
  }
}
