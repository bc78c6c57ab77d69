/*
 * Cursor adapter that fills each row of card_list_rowlayout with a card's name and valid-through
 * date, read from the cursor at the column positions given by Card.TD_CI. It also sets a click
 * listener on the row's add-spend button.
 */
package com.brivitix.cardfin;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.brivitix.cardfin.entity.Card;

public class CardListCursorAdapter extends SimpleCursorAdapter{
		
	private LayoutInflater mInflater; 

	/**
	 * bindView below does not call the parent's version, so the from and to arrays given here are
	 * not what fill the row.
	 */
	public CardListCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {
		super(context, layout, c, from, to);
	}
	
	@Override
	public void bindView (View view, Context context, Cursor cursor) {
		
		LinearLayout rowLayout;
		if(view == null) {
			rowLayout = (LinearLayout)mInflater.inflate(R.layout.card_list_rowlayout, null);
		} else {
			rowLayout = (LinearLayout)view;
		}
		
        //show card name and valid-through date
		TextView glTvName = (TextView) rowLayout.findViewById(R.id.clTvName);
		TextView glTvValidateDate = (TextView) rowLayout.findViewById(R.id.clTvValidateDate);
		// Views are looked up in the row on every bind; nothing is cached between rows.
		ImageView clBtnSpend = (ImageView) rowLayout.findViewById(R.id.cl_btn_add_spend);

		// Columns are read at their positions in Card.getColumnNames, so the cursor's column
		// order must match.
		String name = cursor.getString(Card.TD_CI.name);
		String validThruDate = cursor.getString(Card.TD_CI.validThruDate);
				
		glTvName.setText(name);
		glTvValidateDate.setText(validThruDate);
		
		clBtnSpend.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

			}
		});	
	}		
}
