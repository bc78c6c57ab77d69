/*
 * Creates a new card or edits an existing one. onCreate reads the "_id" extra (-1 means add),
 * opens the adapter, which stays open until onDestroy, and in edit mode fills the four fields from
 * the stored card. The done menu item checks the name, a statement day of 1 to 28 and an optional
 * MM/YY valid-through date, shows a dialog and stays open on the first failure, or else updates or
 * inserts the card. Reaching the end sets RESULT_OK and finishes, which CardListActivity uses as
 * its cue to reload the list.
 */
package com.brivitix.cardfin;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import com.brivitix.cardfin.entity.Bank;
import com.brivitix.cardfin.entity.Card;
import com.brivitix.cardfin.entity.CashCard;
import com.brivitix.core.app.ActivityBase;
import com.brivitix.core.db.CommonDbAdapter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CardAddEditActivity extends ActivityBase{
	
	private CommonDbAdapter dbHelper;
	private boolean isEdit = false;
	/**
	 * -1 is the "no card" marker; both the missing extra and add mode use it.
	 */
	private long cardId = -1;
	/**
	 * Loaded only in edit mode; the same object is changed and written back, so fields the form
	 * does not show stay on it.
	 */
	Card card = null;
	   
    private EditText etCardName         = null;
    private EditText etCardComment      = null;
    private EditText etStDay            = null;
    private EditText etValidThrough     = null;


	@Override
	protected void onDestroy() {
		
         // Closes the adapter opened in onCreate; it is open for the whole life of the activity.
         dbHelper.close();
		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = this.getIntent();
		cardId = intent.getLongExtra("_id", -1);
		// Any id other than -1, including 0, puts the screen in edit mode.
		isEdit = cardId != -1;

		setContentView(R.layout.add_or_edit_card);

		dbHelper = new CommonDbAdapter(this);
		dbHelper.open();
        

        etCardName         = (EditText) findViewById(R.id.etCardName);
        etCardComment      = (EditText) findViewById(R.id.etComment);
        etStDay            = (EditText) findViewById(R.id.etStDay);
        etValidThrough     = (EditText) findViewById(R.id.etValidTrough);
        
        if(isEdit) {
        	card = dbHelper.getEntry(Card.class, cardId);
            etCardName.setText(card.getName());
            etCardComment.setText(card.getNote());
            // Concatenating with an empty string turns the int day into text, for example 15
            // becomes "15".
            etStDay.setText("" + (card.getStatementDay()));
            etValidThrough.setText(card.getValidThruDate());
           
            // For a cash card only the name can be changed; the other three fields keep the values
            // loaded above.
            if(card instanceof CashCard) {
            	etStDay.setEnabled(false);
            	etValidThrough.setEnabled(false);
            	etCardComment.setEnabled(false);
            }
        }
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.add_or_edit_card_menu, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.item_add_or_edit_card_done:

	        String cardName = etCardName.getText().toString();
	        String cardComment = etCardComment.getText().toString();
	        String stDayStr = etStDay.getText().toString();
	        String validThrough = etValidThrough.getText().toString();
	        
	        // break leaves the switch with the activity still open, so the user can correct the
	        // field after the dialog.
	        if(cardName.trim().equals("")){
	        	showAlert(getResources().getString(R.string.card_name_empty));
	        	break;
	        }
	        
	        if(stDayStr.trim().equals("")){
	        	showAlert(getResources().getString(R.string.statement_day_invalid));
	        	break;
	        }
	        
	        int stDay;
	        try {
	        	// The text is trimmed before parsing, so " 5 " gives 5.
	        	stDay = Integer.parseInt(stDayStr.trim());
	        } catch (NumberFormatException e) {
	        	// Not a number an int holds: rejected below as out of range.
	        	stDay = 0;
	        }
	        
			// Only 1 to 28 is accepted, a range every month contains; "31", "0" and non-numbers
			// all fail here.
			if(!(stDay>=1 && stDay<=28)) {
				showAlert(getResources().getString(R.string.statement_day_invalid));
				break;
			}
	        
			if(!validThrough.trim().equals("")) {
				// Month 01 to 12, a slash, then a two-digit year from 10 to 99: "03/25" passes,
				// while "3/25", "13/25" and "03/05" fail. matches() needs the whole text, which is
				// not trimmed here, so " 03/25" is rejected too.
				Pattern pattern =  Pattern.compile("((0[1-9])|(1[0-2]))/([1-9][0-9])");  
				Matcher matcher = pattern.matcher(validThrough);
								
				if(!matcher.matches()) {
					showAlert(getResources().getString(R.string.valid_through_invalid));
					break;
				}
			}
	        
	        if(isEdit) {
	        	card.setName(cardName);
	        	card.setNote(cardComment);
	        	card.setValidThruDate(validThrough);
	        	card.setStatementDay(stDay);
	        	// A false result only shows a toast; the activity still finishes with RESULT_OK
	        	// below.
	        	boolean suc = dbHelper.updateEntry(cardId, card);
	        	if(!suc) {
	                Toast.makeText(this, R.string.edit_card_failed, Toast.LENGTH_LONG).show();
	        	}
	        } else {
	        	
	        	//New cards are assigned to the "unknown" bank.
	    		Card newCard = new Card();
	    		newCard.setName(cardName);
	    		newCard.setNote(cardComment);
	    		newCard.setValidThruDate(validThrough);
	    		newCard.setStatementDay(stDay);

				// Passing true makes queryBank insert the "unknown" bank the first time it is
				// needed.
				Bank bank = CardListActivity.queryBank(dbHelper, "unknown", true);
				newCard.setBank(bank);
	    		
	    		// insertEntry returns -1 when the row could not be written.
	    		long newId = dbHelper.insertEntry(newCard);
	    		if(newId == -1) {
	                Toast.makeText(this, R.string.add_card_failed, Toast.LENGTH_LONG).show();
	    		}
	          
	        } 
			
		    // The bundle is empty; the caller only looks at the result code.
		    Bundle bundle = new Bundle();
		    
		    Intent mIntent = new Intent();
		    mIntent.putExtras(bundle);
		    setResult(RESULT_OK, mIntent);
		    finish();    
			
			break;
		default:
			break;
		}
		return true;
	}
	
	/**
	 * Shows msg under the activity title; the OK button only dismisses the dialog.
	 */
	private void showAlert(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getTitle());
		builder.setMessage(msg);
		builder.setPositiveButton(R.string.ok_button_text, null);
		builder.show();
		
	}
}
