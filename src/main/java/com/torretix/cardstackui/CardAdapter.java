/*
 * Shows each string of the list as the text of one inflated card_view, which must be a TextView at
 * its root.
 */
package com.torretix.cardstackui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * The demo's cards: each text of the list shown on a card_view.
 */
public class CardAdapter extends ArrayAdapter<String> {

  public CardAdapter(Context context, int resource, List<String> objects) {
    super(context, resource, objects);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    // A recycled view is reused as it is and only its text is reset; the cast fails if card_view's
    // root is not a TextView.
    TextView card = (TextView) convertView;
    if (card == null) {
      card = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.card_view, parent, false);
    }
    card.setText(getItem(position));
    return card;
  }
}
