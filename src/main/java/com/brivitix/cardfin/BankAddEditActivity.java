package com.brivitix.cardfin;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.EditText;

import com.brivitix.cardfin.entity.Bank;
import com.brivitix.cardfin.entity.Card;
import com.brivitix.core.app.ActivityBase;
import com.brivitix.core.db.CommonDbAdapter;

/**
 * Screen that saves the entered name and comment as a new Card; nothing is validated, so empty
 * text is stored as empty strings.
 */
public class BankAddEditActivity extends ActivityBase {

	private CommonDbAdapter dbHelper;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_or_edit_bank);
		
        dbHelper = new CommonDbAdapter(this);		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.add_or_edit_bank_menu, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.item_add_or_edit_bank_done:
			
	        EditText etCardName = (EditText) findViewById(R.id.etCardName);
	        EditText etCardComment = (EditText) findViewById(R.id.etComment);
	        String cardName = etCardName.getText().toString();
	        String cardComment = etCardComment.getText().toString();
			
			Card newCard = new Card();
			newCard.setName(cardName);
			newCard.setNote(cardComment);
			newCard.setValidThruDate("");
			
			// The adapter is opened only around the bank lookup and this single insert and closed
			// right after, so the activity holds no open connection.
			dbHelper.open();
			// Like new cards of the card editor, it goes to the "unknown" bank.
			newCard.setBank(CardListActivity.queryBank(dbHelper, Bank.BANK_COMMON_CARD, true));
			dbHelper.insertEntry(newCard);
			dbHelper.close();
			
			// No result is set before finishing, so a caller started for result receives
			// RESULT_CANCELED.
			finish();
			
			break;
		default:
			break;
		}

		return true;
	}

}
